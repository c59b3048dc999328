package com.welnemex.framework.node.interfaces;

/**
 * The link a NODE's commands go through; one per device, shared by its sensors.
 */
public interface CommunicationController {

    /**
     * Opens the link to the device with this address.
     */
    void connect(String address);

    /**
     * Closes the link to the device with this address.
     */
    void disconnect(String address);

    /**
     * Writes an ASCII command such as "$VER$".
     *
     * @return true when the link took the bytes
     */
    default boolean sendString(String data) {
        // getBytes() uses the platform default charset; for the ASCII commands this link takes,
        // each character becomes one byte.
        byte[] bytes = data.getBytes();
        // Sends the whole encoded array, so the byte count can differ from data.length() only for
        // non-ASCII text.
        return sendBytes(bytes, 0, bytes.length);
    }

    /**
     * Writes len bytes of data from off. Replies are never fed back from inside this call.
     *
     * @return true when the link took the bytes
     */
    boolean sendBytes(byte[] data, int off, int len);
}
