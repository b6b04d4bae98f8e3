package com.dralatec.traceback.integration;

import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.FrameListener;

/**
 * Calls its listeners on the main thread once per frame while the app is in the foreground,
 * through the SDK's FrameDispatcher.
 */
public final class FrameMonitor {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static FrameDispatcher dispatcher;

    private FrameMonitor() {
    }

    private static synchronized FrameDispatcher getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new FrameDispatcher();
        }
        return dispatcher;
    }

    public static void addFrameListener(FrameListener listener) {
        getDispatcher().addListener(listener);
    }

    /** Removed between frames: a listener may remove itself while it is called. */
    public static void removeFrameListener(FrameListener listener) {
        handler.post(new RemoveFrameListener(getDispatcher(), listener));
    }
}
