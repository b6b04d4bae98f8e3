/*
 * On any layout change of the view it is attached to, asks BaseTracker to track the stored WebView
 * rather than the view passed in. Any Exception goes to ErrorReporter.logError with false. decode
 * builds message strings as a running sum over the data table, XORing each step with c.
 */
package com.dralatec.traceback.integration;

import android.view.View;
import android.webkit.WebView;

final class WebViewLayoutListener implements View.OnLayoutChangeListener {

    private BaseTracker tracker;
    private WebView webView;

    WebViewLayoutListener(BaseTracker tracker, WebView webView) {
        this.tracker = tracker;
        this.webView = webView;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        try {
            tracker.trackWebView(this.webView);
        } catch (Exception e) {
            ErrorReporter.logError(decode(-501484586, 1782728655,
                    (byte) -85, -43, (short) -104).intern(),
                    decode(-501484559, 1782728641, (byte) -106, -48, (short) -47).intern(), e, false);
        }
    }


    private static int keyA = 501484586;
    private static int keyB = 71;
    private static int keyC = -1782728572;
    private static int tick = 0, tock = 1;
    private static byte[] data = {};

    // Builds a string by walking the data table backwards from a start char.
    private static String decode(int a, int b, byte c, int d, short e) {
        boolean z = true;
        StringBuilder sb = new StringBuilder();
        // With keyB at 71, the calls pass d as -43 and -48, giving lengths 28 and 23. Only d = -72
        // would give -1 and read the length from data instead.
        int i = keyB + d;

        if (i != -1) z = false;
        if (z) {
            tock = (tick + 79) % 128;
            tick = (tock + 15) % 128;
            if (data != null)
                i = (byte) (data[keyA + a] + keyB);
            else
                i = (short) (((short[]) null)[keyA + a] + keyB);
        }

        if (i > 0) { //positive number
            tick = (tock + 85) % 128;

            // For the first call, a + keyA is 0 and i is 28, so pos starts at 26 and moves
            // downward.
            int pos = a + i - 2 + keyA + (z ? 1 : 0), count = 1;

            char base = (char) (keyC + b);
            sb.append(base);
            while (count < i) {
                if (data != null)
                    base = (char) (((byte) (data[pos--] + e) ^ c) + base);
                else
                    base = (char) (((short) (((short[]) null)[pos--] + e) ^ c) + base);
                sb.append(base);
                count++;
            }
            return sb.toString();
        }
        return sb.toString();
    }
}
