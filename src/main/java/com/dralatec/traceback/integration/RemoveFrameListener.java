/*
 * Removes one listener from the dispatcher as a SafeRunnable. It holds the same lock FrameRunnable
 * holds while iterating, so a removal never overlaps a notification pass on another thread.
 */
package com.dralatec.traceback.integration;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.SafeRunnable;

final class RemoveFrameListener extends SafeRunnable {

    private FrameDispatcher owner;
    private FrameListener listener;

    RemoveFrameListener(FrameDispatcher owner, FrameListener listener) {
        super();
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void safeRun() {
        synchronized (owner.listeners) {
            owner.listeners.remove(listener);
        }
    }

}
