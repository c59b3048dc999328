/*
 * Receives progress updates, plus a finished task's object with its success flag.
 */
package com.welnemex.framework.node.interfaces;

public interface ProgressUpdateListener<MutatingObject, UpdateType> {
    public void onProgressUpdated(UpdateType update);
    public void onTaskFinished(MutatingObject mutableObject, boolean success);
}
