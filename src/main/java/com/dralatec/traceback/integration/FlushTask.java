/*
 * Runs one upload pass for AdActionsManager. After a successful upload it removes the sent entries
 * from the store. It then marks the flush finished under the owner's lock, and on success calls
 * flushPending again so entries queued during the upload are sent too.
 */
package com.dralatec.traceback.integration;

import com.dralatec.traceback.SafeRunnable;

final class FlushTask extends SafeRunnable {

    private AdActionsManager owner;

    FlushTask(AdActionsManager owner) {
        this.owner = owner;
    }

    @Override
    public final void safeRun() {
        boolean success = owner.uploadPendingEntries();
        if (success) {
            for (JsonEntry entry : owner.pendingEntries) {
                owner.store.removeEvent(entry);
            }
        }

        synchronized (owner) {
            AdActionsManager.onFlushFinished(owner);
        }

        if (success) {
            owner.flushPending();
        }
    }
}
