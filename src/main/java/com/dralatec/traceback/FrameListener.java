package com.dralatec.traceback;

/**
 * Called on the main thread once per frame while registered.
 */
public interface FrameListener {
    void onFrameChanged();
}
