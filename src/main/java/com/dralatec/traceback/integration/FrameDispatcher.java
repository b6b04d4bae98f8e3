/*
 * Keeps a duplicate-free list of frame listeners and runs one loop on the main looper that
 * notifies them each frame. The posted flag keeps at most one loop scheduled. FrameRunnable clears
 * the flag when the app leaves the foreground, and the app-to-foreground event then restarts the
 * loop. Locks are taken on the listener list first and on the dispatcher second.
 */
package com.dralatec.traceback.integration;

import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;

import java.util.ArrayList;

import org.json.JSONObject;

public class FrameDispatcher {

    ArrayList<FrameListener> listeners = new ArrayList<FrameListener>();
    FrameCallbackAdapter frameCallback;
    /**
     * True while a loop is scheduled. Only FrameRunnable resets it, when it finds the app in the
     * background.
     */
    boolean posted;

    Handler handler = new Handler(Looper.getMainLooper());
    static boolean stopped;

    FrameDispatcher() {
        DeviceInfo.registerReceiver(AdActionsManager.getInstance().getContext(), LocalEventConsts.EVENT_APP_TO_FOREGROUND, new LocalEvent() {
            @Override
            public final void onEvent(JSONObject jsonObject, Object... params) {
                FrameDispatcher.this.postFrame();
            }
        });
    }

    /**
     * Takes the class lock, the same one FrameRunnable takes to read this flag. Once the flag is
     * set, running loops stop rescheduling. Posted stays true, so later postFrame calls post
     * nothing.
     */
    public static synchronized void stop() {
        FrameDispatcher.stopped = true;
    }

    public final void addListener(FrameListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        postFrame();
    }

    private void postFrame() {
        synchronized (listeners) {
            // With no listeners there is nothing to notify, so no loop starts. A later addListener
            // starts it.
            if (listeners.isEmpty()) {
                return;
            }
        }

        synchronized (this) {
            if (posted) {
                return;
            }
            posted = true;
        }

        handler.post(new FrameRunnable(this));

    }

}
