package com.welnemex.framework.node.interfaces;

import java.util.EventListener;

/**
 * Reports how far a long transfer has come.
 */
public interface PercentProgressListener extends EventListener {

    /**
     * @param source          the object doing the transfer
     * @param percentComplete 0 to 100
     */
    void onProgressUpdate(Object source, float percentComplete);
}
