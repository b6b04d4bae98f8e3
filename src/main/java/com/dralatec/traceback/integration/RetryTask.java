/*
 * Retries the manager's next entry through its queue, holding the queue's monitor for the whole
 * call.
 */
package com.dralatec.traceback.integration;

import com.dralatec.traceback.SafeRunnable;

final class RetryTask extends SafeRunnable {

	private AdActionsManager owner;
	RetryTask(AdActionsManager owner) {
		this.owner = owner;
    }
    @Override
    public final void safeRun() {
        synchronized (owner.queue) {
            owner.queue.retry(owner.nextEntry());
        }
    }
}
