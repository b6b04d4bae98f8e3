/*
 * Relays each layout change of a view to an AdHandler's onLayout. Any Exception from it goes to
 * ErrorReporter.logError with false, so the failure stays out of the layout callback. decode
 * builds the two message strings from the static key fields and the data table.
 */
package com.dralatec.traceback.integration;

import android.view.View;

final class AdLayoutListener implements View.OnLayoutChangeListener {

    private ViewMonitor.AdHandler target;

    AdLayoutListener(ViewMonitor.AdHandler target) {
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        try {
            target.onLayout(view);
        } catch (Exception e) {
            ErrorReporter.logError(decode(-1595073398, -678473260, (short) 92).intern(), decode(-1595073370, -678473274, (short) 82).intern(), e,
                    false);
        }
    }

    private static int keyA = 1595073398;
    private static int keyB = 116;
    private static int keyC = 678473343;
    private static int tick = 0, tock = 1;
    private static byte[] data = {};

    // Builds a string by walking the data table backwards from a start char.
    private static String decode(int a, int b, short c) {
        boolean z = true;
        StringBuilder sb = new StringBuilder();
        // keyB - 117 is -1 while keyB is 116, so z stays true and the string length is read from
        // data at index keyA + a.
        int i = keyB - 117;

        if (i != -1) z = false;
        if (z) {
            tick = (tock + 107) % 128;
            if (data != null)
                i = (byte) (data[keyA + a] + keyB);
            else
                i = (short) (((short[]) null)[keyA + a] + keyB);
        }

        if (i > 0) { //positive number
            tick = (tock + 17) % 128;
            // With z true, pos ends up at keyA + a + i - 1, and the loop reads the table backwards
            // from there.
            int pos = keyA + (a + i - 2);
            if (z) {
                tock = (tick + 27) % 128;
                pos++;
            }
            int count = 1;

            char base = (char) (keyC + b);
            sb.append(base);
            // count starts at 1 because base is already appended, so the result holds i chars.
            // Each char is the previous one plus a table byte plus c.
            while (count < i) {
                if (data != null) {
                    tick = (tock + 23) % 128;
                    base = (char) ((byte) (data[pos--] + c) + base);
                } else {
                    base = (char) ((short) (((short[]) null)[pos--] + c) + base);
                }
                sb.append(base);
                count++;
            }
            return sb.toString();
        }
        return sb.toString();
    }

}
