/*
 * Reports whether two prefix bytes, with caller-supplied state, can be read.
 */
package com.welnemex.framework.node.interfaces;

public interface PrefixAnalyzer
{
    boolean canRead(byte prefixHi, byte prefixLo, Object[] state);
}
