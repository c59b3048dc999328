/*
 * Decodes 16- and 32-bit integers and 32-bit floats from NODE frames at a given offset, in big- or
 * little-endian order. Each read needs 2 or 4 bytes starting at offset.
 */
package com.welnemex.math;

/**
 * Reads numbers out of the byte frames a NODE sends.
 */
public final class ByteUtilities {

    private ByteUtilities() {
    }

    public static short byteArrayToShortBE(byte[] data, int offset) {
        // Masking with 0xFF stops sign extension. For example, 0x12, 0x34 gives 0x1234, and 0xFF,
        // 0xFE gives -2 after the short cast.
        return (short) (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
    }

    public static short byteArrayToShortLE(byte[] data, int offset) {
        return (short) (((data[offset + 1] & 0xFF) << 8) | (data[offset] & 0xFF));
    }

    /**
     * @return unsigned 16-bit big-endian value
     */
    public static char byteArrayToCharBE(byte[] data, int offset) {
        // Reads the same bits as unsigned, so 0xFF, 0xFE gives 65534.
        return (char) byteArrayToShortBE(data, offset);
    }

    public static int byteArrayToIntBE(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    public static int byteArrayToIntLE(byte[] data, int offset) {
        return ((data[offset + 3] & 0xFF) << 24) | ((data[offset + 2] & 0xFF) << 16)
                | ((data[offset + 1] & 0xFF) << 8) | (data[offset] & 0xFF);
    }

    public static float byteArrayToFloatLE(byte[] data, int offset) {
        // Reinterprets the four little-endian bytes as IEEE 754 float bits, with no numeric
        // conversion.
        return Float.intBitsToFloat(byteArrayToIntLE(data, offset));
    }
}
