/*
 * Persists JSON events in a key-value store under keys made of a fixed prefix plus each entry's
 * id, capping the stored count at maxEvents. addEvent writes an entry, and also writes it to a
 * second store when mirroring is enabled. getEvents reads back a bounded batch as JsonEntry
 * objects in a PriorityQueue, and removeEvent deletes one entry by the same key. An empty flag is
 * refreshed at construction and updated on reads and writes.
 */
package com.dralatec.traceback.integration;

import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;

import java.util.HashMap;
import java.util.PriorityQueue;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventStore {
    /**
     * These four chars are the key parts that decode passes to TeaCipher.decipher, in the order
     * key0, key1, key2, key3, not their declaration order.
     */
    private static char cipherKey0 = '\ua5df';
    private static char cipherKey2 = '\u8502';
    private static char cipherKey3 = '\u3732';
    private static char cipherKey1 = '\ua1f7';
    private boolean busy = false;
    private KeyValueStore store;
    private KeyValueStore mirrorStore;
    private String name = "";
    private String keyPrefix = "";
    /**
     * Starts at 0, but the constructor always sets it to 10000.
     */
    private int maxEvents = 0;
    /**
     * Starts true and is written only through the synchronized setEmpty.
     */
    private boolean empty = true;

    public EventStore(String name, String keyPrefix, KeyValueStore keyValueStore) {
        this.keyPrefix = keyPrefix;
        this.maxEvents = 10000;
        this.name = name;
        this.store = keyValueStore;
        // The mirror store exists only if mirroring was enabled at construction, and it is named
        // after the tracker host.
        if (AdActionsManager.getInstance().isMirrorEnabled()) {
            this.mirrorStore = new KeyValueStore(TrackerConfig.getInstance().getHost(), decode("").intern());
        }
        refreshEmpty();
    }

    /**
     * Each call yields a new wrapper holding a fresh random UUID string and the given payload
     * under two fixed keys.
     */
    public static JSONObject wrapEvent(JSONObject payload) throws JSONException {
        JSONObject wrapper = new JSONObject();
        wrapper.put(decode("").intern(), UUID.randomUUID().toString());
        wrapper.put(decode("").intern(), payload);
        return wrapper;
    }

    /**
     * Returns null rather than an empty queue when nothing is stored, and reads at most 40 entries
     * per call through queryLimited. Entries that fail to parse are logged and skipped, so the
     * queue can hold fewer items than were read.
     */
    public final PriorityQueue getEvents() {
        PriorityQueue events = null;
        HashMap<String, String> stored = this.store.queryLimited(this.keyPrefix + decode("").intern());
        if (stored.size() != 0) {
            events = new PriorityQueue();
            for (String json : stored.values()) {
                try {
                    events.add(new JsonEntry(new JSONObject(json), true));
                } catch (Exception e) {
                    LogUtils.LogError(getLogTag(), decode("").intern() + json);
                }
            }
        } else {
            setEmpty(true);
        }
        return events;
    }

    public final int getCount() {
        return this.store.count(this.keyPrefix + decode("").intern());
    }

    public final void addEvent(JsonEntry jsonEntry) {
        // Once the count reaches maxEvents the event is dropped without any log; with 10000
        // stored, the next call writes nothing.
        if (this.store.count(this.keyPrefix + decode("").intern()) < this.maxEvents) {
            String json = jsonEntry.getJson().toString();
            LogUtils.LogDebug(getLogTag(), decode("").intern() + json);
            // The same prefix and id map to the same key, so a second write with that id
            // overwrites the first.
            String key = this.keyPrefix + jsonEntry.getId();
            if (TextUtils.isEmpty(key)) {
                LogUtils.LogError(getLogTag(), decode("").intern());
                return;
            }
            this.store.putValue(key, json);
            // The mirror receives the identical key and JSON.
            if (AdActionsManager.getInstance().isMirrorEnabled()) {
                this.mirrorStore.putValue(key, json);
            }
            setEmpty(false);
        }
    }

    // Decodes an obfuscated string two characters at a time; the first decoded character holds the length.
    private static String decode(String str) {
        char[] chars = str.toCharArray();
        char[] decoded = new char[chars.length];
        char[] pair = new char[2];
        // Input is consumed in pairs, so its length must be even. For four input chars, decoded[0]
        // gives a length n, and n must be at most 3.
        for (int i = 0; i < chars.length; i += 2) {
            pair[0] = chars[i];
            pair[1] = chars[i + 1];
            TeaCipher.decipher(pair, cipherKey0, cipherKey1, cipherKey2, cipherKey3);
            decoded[i] = pair[0];
            decoded[i + 1] = pair[1];
        }
        char length = decoded[0];
        return new String(decoded, 1, length);
    }

    /**
     * Deletes from the primary store only and leaves the empty flag unchanged.
     */
    public final void removeEvent(JsonEntry jsonEntry) {
        this.store.removeKey(this.keyPrefix + jsonEntry.getId());
    }

    private synchronized void setEmpty(boolean empty) {
        this.empty = empty;
    }

    private void refreshEmpty() {
        setEmpty(this.store.count(this.keyPrefix + decode("").intern()) <= 0);
    }

    private String getLogTag() {
        return decode("").intern() + this.name + decode("").intern();
    }
}
