/*
 * Wraps a JSONObject whose nested object and required fields are checked once by validate during
 * construction. Field names and error texts are decoded at runtime by decryptString from a static
 * character table, and each accessor decodes its key again. Equality and hashing use one top-level
 * string field, while ordering uses a nested long and then a nested revision, so two entries can
 * compare as 0 and still be unequal.
 */
package com.dralatec.traceback.integration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * A wrapper class for JSONObjects whose structure is validated on construction
 *
 */
public final class JsonEntry implements Comparable {

    // Key and character table used to decode the obfuscated strings
    private static long key = -5944792362132853616L;
    private static char[] encrypted = {};

    /**
     * Constructor.
     * @param json the json to be used
     */
    public JsonEntry(JSONObject json, boolean pending)
            throws JSONException {
        // Validation runs before any field is set, so a rejected object produces no instance.
        validate(json);
        this.json = json;
        this.pending = pending;
    }

    /** Getters **/

    public synchronized JSONObject getJson() {
        return json;
    }

    /**
     * optJSONObject returns null for a missing nested object, but validate has already required
     * that object.
     */
    public JSONObject getPayload() {
        return getJson().optJSONObject(decryptString(8, '\0', 0).intern());
    }

    /**
     * Reads a long from the nested object; optLong gives 0 for a missing key.
     */
    private long getTimestamp() {
        return getJson().optJSONObject(decryptString(8, '\0', 0).intern()).optLong(decryptString(2, '\0', 12).intern());
    }

    private long getRevision() {
        // The value is read with optInt and widened to long.
        return getJson().optJSONObject(decryptString(8, '\0', 0).intern()).optInt(decryptString(2, '\0', 14).intern());
    }

    public String getId() {
        return getJson().optString(decryptString(4, '\0', 16).intern());
    }

    @Override
    public String toString() {
        return getJson().toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // Entries are equal when their top-level strings under the same decoded key match; the
        // rest of the JSON is ignored.
        return getJson().optString(decryptString(4, '\0', 16).intern()).equals(((JsonEntry) o).getJson().optString(decryptString(4, '\0', 16).intern()));
    }

    @Override
    public int hashCode() {
        // Agrees with equals because both go through the same key that getId reads.
        return getJson() != null ? getId().hashCode() : 0;
    }

    @Override
    public int compareTo(Object o) {
        // The cast has no type check, so comparing with anything other than a JsonEntry throws
        // ClassCastException.
        JsonEntry other = (JsonEntry) o;
        final long timestamp = getTimestamp();
        final long otherTimestamp = other.getTimestamp();

        // Example: timestamps 5 and 5 with revisions 2 and 3 give -1, while timestamps 7 and 5
        // reach the final return 1 whatever the revisions.
        if (timestamp < otherTimestamp) {
            return -1;
        }

        if (timestamp == otherTimestamp) {
            final long revision = getRevision();
            final long otherRevision = other.getRevision();

            if (revision < otherRevision) {
                return -1;
            }

            if (revision == otherRevision) {
                return 0;
            }
        }

        return 1;
    }

    /**
     * getJSONObject, getString and getLong throw JSONException themselves when a key is missing or
     * has the wrong type, so those cases fail inside the conditions; the long read by getTimestamp
     * is also rejected when it equals 0.
     */
    private static void validate(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            throw new NullPointerException(decryptString(24, '\uee9b', 20).intern());
        } else if (jsonObject.getJSONObject(decryptString(8, '\0', 0).intern()) == null) {
            throw new JSONException(decryptString(32, '\0', 44).intern());
        } else if (jsonObject.getJSONObject(decryptString(8, '\0', 0).intern()).getString(
                decryptString(4, '\0', 8).intern()) == null) {
            throw new JSONException(decryptString(24, '\0', 76).intern());
        } else if (jsonObject.getJSONObject(decryptString(8, '\0', 0).intern()).getLong(
                decryptString(2, '\0', 12).intern()) == 0) {
            throw new JSONException(decryptString(21, '\0', 100).intern());
        } else if (jsonObject.getString(decryptString(4, '\0', 16).intern()) == null) {
            throw new JSONException(decryptString(24, '\0', 121).intern());
        }
    }

    // Decodes an obfuscated string from the character table
    private static String decryptString(int length, char mask, int offset) {
        // Each character is the table character at offset plus i, XORed with i times key and with
        // mask, then cut to 16 bits; the same arguments always give the same string, which intern
        // then shares.
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (int) (encrypted[offset + i] ^ i * key ^ mask);
        }
        return new String(result);
    }

    /** Private Members **/

    private boolean pending;

    /**
     * Assigned only in the constructor, after validation.
     */
    private JSONObject json;
}
