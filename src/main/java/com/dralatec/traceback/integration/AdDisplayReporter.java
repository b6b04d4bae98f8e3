/*
 * Posts an ad-displayed event for one ad: reportDisplayed writes a debug log line, then posts to
 * LocalEventManager an event name made of a fixed constant, a one-char piece from unscramble and
 * the stored ad id, along with an empty JSONObject and the ad view.
 */
package com.dralatec.traceback.integration;

import android.view.View;

import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

public final class AdDisplayReporter {
    private String adId;

    public AdDisplayReporter(String adId) {
        this.adId = adId;
    }

    protected final void reportDisplayed(View adView) {
        LogUtils.LogDebug(unscramble("",
                4, 285, 25).intern(), unscramble("",
                4, 287, 12).intern());

        LocalEventManager.post(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + unscramble("", 1, 249, 1).intern() + adId, new JSONObject(), adView);
    }

    private static int x = 191;

    // Shifts each char by z - x, then rotates the result left by y positions.
    private static String unscramble(String x, int y, int z, int k) {
        char[] c1 = x.toCharArray();
        char[] c2 = new char[k];
        for (int i = 0; i < k; i++)
            c2[i] = (char) (c1[i] + z);
        for (int i = 0; i < k; i++)
            c2[i] -= AdDisplayReporter.x;
        // Rotation example: with y = 1, abc becomes bca, because the first y chars move to the
        // end.
        if (y > 0) {
            char[] c3 = new char[c2.length];
            System.arraycopy(c2, 0, c3, 0, c3.length);
            System.arraycopy(c3, 0, c2, c2.length - y, y);
            System.arraycopy(c3, y, c2, 0, c2.length - y);
        }
        return new String(c2);
    }
}
