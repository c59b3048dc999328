package com.welnemex.framework.node.interfaces;

public interface PrefixAnalyzer
{
    /**
     * state is a caller-owned array that an implementation may use to carry data between calls.
     */
    boolean canRead(byte length_bytes, final byte array_bytes, Object [] state);
}
