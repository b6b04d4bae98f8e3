/*
 * Runs one tick of the frame loop. It notifies every listener, then reschedules itself while the
 * app is in the foreground and the dispatcher is not stopped.
 */
package com.dralatec.traceback.integration;

import android.view.Choreographer;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.SafeRunnable;

import java.util.Iterator;

final class FrameRunnable extends SafeRunnable {

    private FrameDispatcher owner;

    FrameRunnable(FrameDispatcher owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void safeRun() {
        synchronized (owner.listeners) {
            Iterator<FrameListener> it = owner.listeners.iterator();
            while (it.hasNext()) {
                it.next().onFrameChanged();
            }
        }

        synchronized (owner) {
            if (AdActionsManager.getInstance().getState().isForeground()) {
                synchronized (FrameDispatcher.class) {
                    if (owner.stopped) {
                        return;
                    }
                }

                // From API 16 the next tick follows the Choreographer frame callback, reusing one
                // cached adapter. Older versions poll every 50 ms instead.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    if (owner.frameCallback == null) {
                        owner.frameCallback = new FrameCallbackAdapter(this);
                    }

                    Choreographer.getInstance().postFrameCallback(owner.frameCallback);
                } else {
                    owner.handler.postDelayed(this, 50);
                }
            } else {
                // In the background the loop ends here. Clearing posted and the cached adapter
                // lets the next postFrame start a fresh loop.
                owner.posted = false;
                owner.frameCallback = null;
            }
        }
    }

}
