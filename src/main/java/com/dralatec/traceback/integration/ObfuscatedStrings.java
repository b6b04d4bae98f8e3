/*
 * Builds sixty-three public string constants when the class loads, by XOR-decoding slices of one
 * shared char table. The static block first calls initKeys to set the seed and the table. It then
 * calls decodeString once per constant, passing a per-string key, a length and a start offset into
 * the table, and interns each result. Within the shown code, keySeed and keyTable are written only
 * by initKeys and read by every decode. The constants are non-final public static fields assigned
 * once in the static block.
 */
package com.dralatec.traceback.integration;

public final class ObfuscatedStrings {
    // region 64-bit XOR encryption
    private static long keySeed;
    /**
     * Each constant reads a contiguous run of this array, so the array must be at least as long as
     * the largest start plus its length, 1327 + 19 = 1346 chars.
     */
    private static char[] keyTable;
    static {
      // This call must come before any decode, because decodeString reads keySeed and keyTable.
      // Until initKeys runs, keyTable is null and the first decode would throw
      // NullPointerException.
      initKeys();

      // A start offset usually equals the previous start plus the previous length, for example 0 +
      // 47 = 47 for the next call. The target fields are declared after this block with no
      // initializer; adding one would overwrite these values, because static initializers run in
      // textual order.
      encodedString01 = decodeString((char)54134, 47, 0).intern();
      encodedString02 = decodeString((char)43704, 48, 47).intern();
      // A key of 0 drops out of the XOR, leaving only the table entry and the index-times-seed
      // term.
      encodedString03 = decodeString((char)0, 48, 95).intern();
      encodedString04 = decodeString((char)0, 48, 143).intern();
      encodedString05 = decodeString((char)0, 48, 191).intern();
      // Calling intern returns the pooled instance, so a decoded value that equals a string
      // literal elsewhere is the same object and compares equal with ==.
      encodedString06 = decodeString((char)44799, 50, 239).intern();
      encodedString07 = decodeString((char)47264, 58, 289).intern();
      encodedString08 = decodeString((char)5739, 54, 347).intern();
      encodedString09 = decodeString((char)0, 59, 401).intern();
      encodedString10 = decodeString((char)0, 52, 460).intern();
      encodedString11 = decodeString((char)18949, 51, 512).intern();
      encodedString12 = decodeString((char)38621, 48, 563).intern();
      encodedString13 = decodeString((char)10867, 48, 611).intern();
      encodedString14 = decodeString((char)0, 49, 659).intern();
      encodedString15 = decodeString((char)32947, 52, 708).intern();
      encodedString16 = decodeString((char)58739, 8, 760).intern();
      encodedString17 = decodeString((char)218, 10, 768).intern();
      encodedString18 = decodeString((char)0, 8, 778).intern();
      encodedString19 = decodeString((char)0, 11, 786).intern();
      encodedString20 = decodeString((char)0, 4, 797).intern();
      encodedString21 = decodeString((char)0, 4, 801).intern();
      encodedString22 = decodeString((char)25383, 2, 805).intern();
      encodedString23 = decodeString((char)858, 3, 807).intern();
      encodedString24 = decodeString((char)55429, 13, 810).intern();
      encodedString25 = decodeString((char)0, 13, 823).intern();
      encodedString26 = decodeString((char)0, 9, 836).intern();
      encodedString27 = decodeString((char)13379, 8, 845).intern();
      encodedString28 = decodeString((char)0, 7, 853).intern();
      encodedString29 = decodeString((char)61184, 8, 860).intern();
      encodedString30 = decodeString((char)44320, 6, 868).intern();
      encodedString31 = decodeString((char)17048, 6, 874).intern();
      encodedString32 = decodeString((char)0, 6, 880).intern();
      encodedString33 = decodeString((char)0, 14, 886).intern();
      encodedString34 = decodeString((char)23622, 14, 900).intern();
      encodedString35 = decodeString((char)29877, 11, 914).intern();
      encodedString36 = decodeString((char)10323, 2, 925).intern();
      encodedString37 = decodeString((char)42242, 6, 927).intern();
      encodedString38 = decodeString((char)0, 6, 933).intern();
      encodedString39 = decodeString((char)0, 8, 939).intern();
      encodedString40 = decodeString((char)0, 6, 947).intern();
      encodedString41 = decodeString((char)0, 6, 953).intern();
      encodedString42 = decodeString((char)0, 5, 959).intern();
      encodedString43 = decodeString((char)0, 5, 964).intern();
      encodedString44 = decodeString((char)55963, 5, 969).intern();
      encodedString45 = decodeString((char)0, 5, 974).intern();
      encodedString46 = decodeString((char)0, 23, 979).intern();
      encodedString47 = decodeString((char)10905, 17, 1002).intern();
      encodedString48 = decodeString((char)0, 23, 1019).intern();
      encodedString49 = decodeString((char)0, 14, 1042).intern();
      encodedString50 = decodeString((char)0, 15, 1056).intern();
      encodedString51 = decodeString((char)0, 17, 1071).intern();
      encodedString52 = decodeString((char)0, 16, 1088).intern();
      encodedString53 = decodeString((char)0, 14, 1104).intern();
      encodedString54 = decodeString((char)0, 16, 1131).intern();
      encodedString55 = decodeString((char)49702, 14, 1147).intern();
      encodedString56 = decodeString((char)0, 16, 1161).intern();
      encodedString57 = decodeString((char)50750, 16, 1177).intern();
      encodedString58 = decodeString((char)34321, 18, 1229).intern();
      encodedString59 = decodeString((char)61227, 18, 1247).intern();
      encodedString60 = decodeString((char)59285, 20, 1265).intern();
      encodedString61 = decodeString((char)29360, 22, 1285).intern();
      encodedString62 = decodeString((char)0, 20, 1307).intern();
      encodedString63 = decodeString((char)0, 19, 1327).intern();
 
    }

    // Each char is the table entry XORed with (index * seed) and the per-string key.
    private static String decodeString(char key, int len, int tableStart) {
        // The output length comes only from len, so a len of 0 returns an empty string without
        // reading the table.
        char[] field_chars = new char[len];
        for(int i=0;i<len;i++) {
            // The XOR promotes to long, and the char cast keeps the low 16 bits. At i = 0 the seed
            // term is zero, so the first char is just the table entry XORed with key.
            field_chars[i] = (char)(keyTable[tableStart + i] ^ (keySeed * i) ^ key);
        }
        return new String(field_chars);
    }

    /**
     * Sets both shared inputs in one place. Changing either value changes every decoded constant,
     * since each decode mixes in the seed and reads from this table.
     */
    private static void initKeys() {
        keySeed = -7594363956100018032L;
        keyTable = new char[] {  };
    }
    // endregion

public static String encodedString01;

/**
 * Each numbered field takes the result of the decode call with the same number in the static
 * block; this one reads 48 chars from offset 47.
 */
public static String encodedString02;

public static String encodedString03;

public static String encodedString04;

public static String encodedString05;

public static String encodedString06;

public static String encodedString07;

public static String encodedString08;

public static String encodedString09;

public static String encodedString10;

public static String encodedString11;

public static String encodedString12;

public static String encodedString13;

public static String encodedString14;

public static String encodedString15;

public static String encodedString16;

public static String encodedString17;

public static String encodedString18;

public static String encodedString19;

public static String encodedString20;

public static String encodedString21;

public static String encodedString22;

public static String encodedString23;

public static String encodedString24;

public static String encodedString25;

public static String encodedString26;

public static String encodedString27;

public static String encodedString28;

public static String encodedString29;

public static String encodedString30;

public static String encodedString31;

public static String encodedString32;

public static String encodedString33;

public static String encodedString34;

public static String encodedString35;

public static String encodedString36;

public static String encodedString37;

public static String encodedString38;

public static String encodedString39;

public static String encodedString40;

public static String encodedString41;

public static String encodedString42;

public static String encodedString43;

public static String encodedString44;

public static String encodedString45;

public static String encodedString46;

public static String encodedString47;

public static String encodedString48;

public static String encodedString49;

public static String encodedString50;

public static String encodedString51;

public static String encodedString52;

public static String encodedString53;

public static String encodedString54;

public static String encodedString55;

public static String encodedString56;

public static String encodedString57;

public static String encodedString58;

public static String encodedString59;

public static String encodedString60;

public static String encodedString61;

public static String encodedString62;

/**
 * Holds the last slice, 19 chars starting at offset 1327, which is the highest start used and so
 * sets the minimum table size.
 */
public static String encodedString63;

}
