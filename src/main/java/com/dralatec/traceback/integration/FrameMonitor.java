package com.dralatec.traceback.integration;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;

/**
 * Calls its listeners on the main thread once per frame while it has any.
 */
public final class FrameMonitor {

    private static final ArrayList<FrameListener> listeners = new ArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final FrameTick tick = new FrameTick();
    private static boolean running;

    private FrameMonitor() {
    }

    public static void addFrameListener(FrameListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            if (running) {
                return;
            }
            running = true;
        }
        handler.post(tick);
    }

    public static void removeFrameListener(FrameListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * One frame: calls the listeners (a listener may remove itself), then waits for the next frame
     * while any are left.
     */
    static final class FrameTick implements Runnable, Choreographer.FrameCallback {
        @Override
        public void run() {
            ArrayList<FrameListener> current;
            synchronized (listeners) {
                current = new ArrayList<>(listeners);
            }
            for (FrameListener listener : current) {
                try {
                    listener.onFrameChanged();
                } catch (Exception e) {
                    LogUtils.LogError("FrameMonitor", "frame listener failed", e);
                }
            }
            synchronized (listeners) {
                if (listeners.isEmpty()) {
                    running = false;
                    return;
                }
            }
            Choreographer.getInstance().postFrameCallback(this);
        }

        @Override
        public void doFrame(long frameTimeNanos) {
            run();
        }
    }
}
