/*
 * Lets a FrameRunnable be posted to the Choreographer, so it runs once for each frame callback it
 * receives.
 */
package com.dralatec.traceback.integration;

import android.view.Choreographer;

final class FrameCallbackAdapter implements Choreographer.FrameCallback {

    private FrameRunnable runnable;

    FrameCallbackAdapter(FrameRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        this.runnable.run();
    }

}
