package com.dralatec.traceback;

/**
 * A Runnable whose failure is logged instead of ending the thread or the looper that runs it.
 */
public abstract class SafeRunnable implements Runnable {

    public abstract void safeRun();

    @Override
    public void run() {
        try {
            safeRun();
        } catch (Exception e) {
            LogUtils.LogError("SafeRunnable", "task failed", e);
        }
    }
}
