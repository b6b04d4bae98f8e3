/*
 * Checks at startup which of two AppLovin ad classes can be loaded, and starts the matching
 * Traceback integration for each one present. initialize picks a lookup strategy: direct class
 * references in production, otherwise Class.forName on names rebuilt from a byte table. It then
 * asks that strategy for each class in turn. Debug messages and the error text are built at
 * runtime by decode from the shared encodedStrings table. If neither class loads, initialize
 * throws.
 */
package com.dralatec.traceback.integrations.applovin;

import com.applovin.sdk.AppLovinAd;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LogUtils;

abstract class ClassLookup {

    /**
     * Shared by every decode call; each message reads a run of consecutive entries, and some
     * entries also serve as decode arguments.
     */
    private static final byte[] encodedStrings = {126, 94, 30, 22, -33, 79, -65, -15, 0, 4, -3, -7, 13, -5, 78, -83, 15, -7, 75,
            -70, -9, -6, 7, 10, -47, 0, 36, -35, -7, 13, -5, 78, -70, -9, -3, 82, -38, -47, 2, 14, 69, -83, 15, -7, 75,
            -78, -1, -5, 84, -65, -21, 21, -8, -3, 11, -1, -10, 7, 55, 4, 0, 2, 1, 11, 33, -52, -30, 17, -2, -2, 3, 1,
            -2, -8, 42, -47, 0, 36, -35, -7, 13, -5, 37, -37, -6, 15, -2, -11, 17, -19, 11, -6, 1, 33, -20, -13, 13, -6,
            2, -13, -47, 0, 36, -35, -7, 13, -5, 78, -83, 15, -7, 75, -68, -1, -15, 15, 2, -17, 15, 1, 54, -19, -2, -14,
            9, 11, -17, 82, -33, -47, 0, 36, -35, -7, 13, -5, 78, -83, 15, -7, 75, -78, -1, -5, 84, -65, -21, 21, -8,
            -3, 11, -1, -10, 7, 55, -47, 0, 36, -35, -7, 13, -5, 78, -70, -9, -3, 82, -38, -47, 2, 14, 69, -83, 15, -7,
            75, -68, -1, -15, 15, 2, -17, 15, 1, 54};

    private static int keyMask = 247;

    /**
     * Returns the class or throws; the has* probes treat any throw as absence.
     */
    protected abstract Class getPrimaryAdClass() throws ClassNotFoundException;

    protected abstract Class getSecondaryAdClass() throws ClassNotFoundException;

    /**
     * Catches Throwable rather than Exception because DirectClassLookup's class literal raises
     * NoClassDefFoundError, an Error, when the class is absent at runtime.
     */
    private boolean hasPrimaryAdClass() {
        try {
            getPrimaryAdClass();

            LogUtils.LogDebug(decode((short) (keyMask & 0x168), encodedStrings[51], encodedStrings[8]),
                    decode((short) encodedStrings[58], encodedStrings[62], (byte) (keyMask & 0x1a)));
            return true;
        } catch (Throwable e) {
            LogUtils.LogDebug(decode((short) (keyMask & 0x168), encodedStrings[51], encodedStrings[8]),
                    decode((short) (keyMask & 0x2a), encodedStrings[39], encodedStrings[62]));
            return false;
        }
    }

    /**
     * Same probe as hasPrimaryAdClass, logging a different pair of messages.
     */
    private boolean hasSecondaryAdClass() {
        try {
            getSecondaryAdClass();

            LogUtils.LogDebug(decode((short) (keyMask & 0x168), encodedStrings[51], encodedStrings[8]),
                    decode((short) encodedStrings[8], encodedStrings[23], (byte) (keyMask & 0x1a)));
            return true;
        } catch (Throwable e) {
            LogUtils.LogDebug(decode((short) (keyMask & 0x168), encodedStrings[51], encodedStrings[8]),
                    decode((short) (keyMask & 0x38b), encodedStrings[16], (byte) (encodedStrings[16] + 3)));
            return false;
        }
    }

    /**
     * Both probes always run, so both integrations can start together; the exception is thrown
     * only when both probes fail.
     */
    static void initialize() {
        ClassLookup classLookup;
        if (IntegrationUtils.isProduction()) {
            classLookup = new DirectClassLookup();
        } else {
            classLookup = new EncodedClassLookup();
        }

        boolean hasAdClass = false;
        if (classLookup.hasPrimaryAdClass()) {
            AppLovinEvents.start();
            hasAdClass = true;
        }
        if (classLookup.hasSecondaryAdClass()) {
            AppLovinIntegration.setup();
            hasAdClass = true;
        }

        // if there is neither ad interface available - throw an error
        if (!hasAdClass) {
            throw new RuntimeException(decode((short) (keyMask & 0x39f), encodedStrings[8], (byte) -encodedStrings[13]));
        }
    }

    // Each decoded byte is the previous one minus the next value of encodedStrings
    private static String decode(short offset, short length, short seed) {
        // index is incremented before its first use, so the first subtraction reads
        // encodedStrings[155 - offset].
        int index = 154 - offset;
        int value = 83 - seed;
        // The output is always length + 21 bytes, so a length of 0 still yields 21 characters.
        byte[] out = new byte[length + 21];
        int pos = 0;
        while (true) {
            out[pos] = (byte) value;
            index++;
            // The check comes before the subtraction, so the last byte is written without reading
            // a further table entry.
            if (pos == out.length - 1) {
                // String(byte[], int hibyte) with hibyte 0 maps each byte straight to a char in
                // the range 0 to 255; intern returns the canonical instance.
                return new String(out, 0).intern();
            }
            value -= encodedStrings[index];
            pos++;
        }
    }

    /**
     * Class literals here resolve when the method first runs, which is why a missing SDK surfaces
     * as an Error inside the probe.
     */
    private static final class DirectClassLookup extends ClassLookup {
        @Override
        protected final Class getPrimaryAdClass() {
            return AppLovinAd.class;
        }

        @Override
        protected final Class getSecondaryAdClass() {
            return com.upsight.mediation.al.sdk.AppLovinAd.class;
        }
    }

    private static final class EncodedClassLookup extends ClassLookup {
        private final static byte[] encodedNames = {
                74, -104, -116, -105, 12, -2, -63, 71, -5, 3, -10, -2, 1, 12, -70, 63, -8, -1,
                5, -8, 19, -11, 6, -1, -64, 51, 11, -62, 69, -15, 7, -61, 19, 47, 0, -36, 35, 7,
                -13, 5, -45, 35, 12, -2, -63, 51, 15, 0, -4, 3, 7, -13, 5, -64, 69, -15, 7, -61,
                19, 47, 0, -36, 35, 7, -13, 5, -45, 35
        };

        @Override
        protected final Class getPrimaryAdClass() throws ClassNotFoundException {
            // Primary and secondary swap the first two arguments, so they produce names of
            // different lengths from different parts of encodedNames.
            return Class.forName(decodeClassName(encodedNames[12], encodedNames[34], encodedNames[34]).intern());
        }

        @Override
        protected final Class getSecondaryAdClass() throws ClassNotFoundException {
            return Class.forName(decodeClassName(encodedNames[34], encodedNames[12], encodedNames[34]).intern());
        }

        // Each decoded byte is the previous one plus the next value of encodedNames
        private static String decodeClassName(short lengthKey, int offsetKey, byte seed) {
            // Each step of lengthKey removes 12 bytes, for example lengthKey 2 gives 39 - 24 = 15
            // bytes.
            byte[] ret = new byte[39 - lengthKey * 12];
            // Unlike decode, the addition reads encodedNames[index] before incrementing, so the
            // first value added comes from the starting index.
            int index = 42 - offsetKey * 38;
            int value = seed * 2 + 99;

            int i = 0;
            while (true) {
                ret[i] = (byte) value;
                if (i == ret.length - 1) {
                    break;
                }

                i++;
                value += encodedNames[index];
                index++;
            }

            // Uses the same hibyte-0 byte-to-char mapping as decode.
            return new String(ret, 0);
        }
    }
}
