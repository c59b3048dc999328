package com.welnemex.framework.node.interfaces;

import java.util.EventListener;

/**
 * The return value of process_message is either one of these negative status codes or, presumably,
 * a non-negative byte count.
 */
public interface MessageConsumer extends EventListener {
    public static final int RESET_BUFFER_POSITION_AND_LENGTH = -3;
    public static final int MESSAGE_INCOMPLETE = -1;
    public static final int MESSAGE_COMPLETE = -2;

    /**
     * offset and length describe the window of data to parse.
     */
    public int process_message(byte[] data, int offset, int length);
}
