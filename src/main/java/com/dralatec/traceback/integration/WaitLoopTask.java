/*
 * A long-running loop that sleeps on the owner's monitor until notified. Each wake-up clears the
 * manager handler's pending work and posts one checkPosted run, after 100 ms when shouldDelay is
 * true or immediately otherwise. An interrupt ends the loop after logging and calling
 * onWaitInterrupted under the owner's lock.
 */
package com.dralatec.traceback.integration;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

final class WaitLoopTask extends SafeRunnable {

    private static int keyIndex = 1;
    /**
     * XORed into every output char by decode; only its low 16 bits reach the result because of the
     * char cast.
     */
    private static long key = -504323011571675442L;

    // Decodes an obfuscated string constant.
    private static String decode(int delta, String seedText, char mask, String data, String keyText) {
        char[] keyChars = keyText.toCharArray();
        if ((113 + keyIndex) % 2 != 0) ;
        char[] dataChars = data.toCharArray();
        char[] seedChars = (77 + keyIndex) % 2 != 0 ? seedText.toCharArray() : seedText.toCharArray();
        char[] seedSource = seedChars;
        char[] block = (char[]) keyChars.clone();
        char[] counter = (char[]) seedSource.clone();
        // The mask alters the first key char and delta the third seed char before mixing, so
        // seedText needs at least three chars.
        block[0] = (char) (block[0] ^ mask);
        counter[2] = (char) (counter[2] + delta);
        int length = dataChars.length;
        char[] result = new char[length];
        for (int n = 0; n < length; n++) {
            CipherBlock.mixBlock(block, counter, n);
            // Indexes block by (n + 3) % 4, so the key text must hold at least four chars.
            result[n] = (char) (dataChars[n] ^ block[(n + 3) % 4] ^ key);
        }
        return new String(result);
    }

    final AdActionsManager owner;

    WaitLoopTask(AdActionsManager owner) {
        this.owner = owner;
    }

    @Override
    public final void safeRun() {
        LogUtils.LogDebug(decode(0X00, "" + "", (char) 0X292D, "", "" + "").intern(), decode(0X0, "" + "", (char) 0xDA76, "", "" + "").intern());
        while (!Thread.currentThread().isInterrupted()) {
            try {
                synchronized (owner) {
                    // wait releases the owner's lock until another thread calls notify on the same
                    // object while holding it.
                    owner.wait();
                    // The handler is fetched lazily. If it is still null, this wake-up is skipped
                    // and the loop waits for the next notify.
                    if (owner.handler == null) {
                        owner.handler = AdActionsManager.getInstance().getHandler();
                        if (owner.handler == null) {
                            continue;
                        }
                    }

                    // Removing every pending callback first means a burst of notifications
                    // collapses into a single scheduled checkPosted.
                    owner.handler.removeCallbacksAndMessages(null);
                    owner.handler.postDelayed(new SafeRunnable() {
                        @Override
                        public void safeRun() {
                            // checkPosted runs on the handler's thread but still under the owner's
                            // lock, matching the lock held by code that notifies this loop.
                            synchronized (owner) {
                                owner.checkPosted();
                            }
                        }
                    }, AdActionsManager.shouldDelay(owner) ? 100 : 0);
                }
            } catch (InterruptedException e) {
                LogUtils.LogError(decode(0X00, "" + "", (char) 0X292D, "", "" + "").intern(), decode(199957265, "" + "", (char) 0X0, "", "" + "").intern());
                synchronized (owner) {
                    AdActionsManager.onWaitInterrupted(owner);
                }
                return;
            }
        }
    }
}
