/*
 * Relays each layout change to a DisplayHandler's onLayout and sends any Exception to
 * ErrorReporter.logError with false, so it stays out of the layout callback. decode XORs the input
 * chars with a key stream that CipherBlock.mixBlock advances once per char.
 */
package com.dralatec.traceback.integration;

import android.view.View;

final class DisplayLayoutListener implements View.OnLayoutChangeListener {

    private ViewMonitor.DisplayHandler target;

    private static char x = '\u1105';
    private static int tick = 0, tock = 1;
    DisplayLayoutListener(ViewMonitor.DisplayHandler target) {
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        try {
            target.onLayout(view);
        } catch (Exception e) {
            ErrorReporter.logError(decode("", "\0\0\0\0", 0, "", '\ub9f4').intern(), decode("", "\0\0\0\0",
                    -946180064, "", '\0').intern(), e, false);
        }
    }

    // XORs each char of a with a key stream seeded from d and b.
    private static String decode(String a, String b, int c, String d, char e) {
        tock = (tick + 3) % 128;
        char[] e1;
        if (tock % 2 == 0)
            e1 = d.toCharArray();
        else
            e1 = d.toCharArray();
        char[] f1 = e1;
        tock = (tick + 65) % 128;
        char[] e2;
        if (tock % 2 == 0)
            e2 = b.toCharArray();
        else
            e2 = b.toCharArray();
        char[] f2 = e2;
        tock = (tick + 87) % 128;
        char[] a1 = a.toCharArray();
        char[] g1 = f1.clone();
        char[] g2 = f2.clone();
        // The first key char is XORed with e and the third is raised by c, so b must hold at least
        // three chars.
        g1[0] = (char) (g1[0] ^ e);
        g2[2] = (char) (g2[2] + c);
        char[] a2 = new char[a1.length];
        for (int i = 0; i < a1.length; i++) {
            tick = (tock + 13) % 128;
            if (tick % 2 == 0)
                CipherBlock.mixBlock(g1, g2, i);
            else
                CipherBlock.mixBlock(g1, g2, i);
            // Each output char uses key slot (i + 3) % 4, so char 0 reads slot 3 and char 1 reads
            // slot 0. The result is then masked with x.
            a2[i] = (char) (a1[i] ^ g1[(i + 3) % 4] ^ x);
        }
        return new String(a2);
    }
}
