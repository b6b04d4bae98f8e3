package com.dralatec.traceback.integration;

import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;

import java.util.HashMap;
import java.util.PriorityQueue;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventStore {
    private static char cipherKey0 = '\ua5df';
    private static char cipherKey2 = '\u8502';
    private static char cipherKey3 = '\u3732';
    private static char cipherKey1 = '\ua1f7';
    private boolean busy = false;
    private KeyValueStore store;
    private KeyValueStore mirrorStore;
    private String name = "";
    private String keyPrefix = "";
    private int maxEvents = 0;
    private boolean canStore = true;

    public EventStore(String str, String str2, KeyValueStore keyValueStore) {
        this.keyPrefix = str2;
        this.maxEvents = 10000;
        this.name = str;
        this.store = keyValueStore;
        if (AdActionsManager.getInstance().isMirrorEnabled()) {
            this.mirrorStore = new KeyValueStore(TrackerConfig.getInstance().getHost(), decode("").intern());
        }
        refreshCanStore();
    }

    public static JSONObject wrapEvent(JSONObject jSONObject) throws JSONException {
        JSONObject jSONObject2 = new JSONObject();
        jSONObject2.put(decode("").intern(), UUID.randomUUID().toString());
        jSONObject2.put(decode("").intern(), jSONObject);
        return jSONObject2;
    }

    public final PriorityQueue getEvents() {
        PriorityQueue priorityQueue = null;
        HashMap<String, String> queryLimited = this.store.queryLimited(this.keyPrefix + decode("").intern());
        if (queryLimited.size() != 0) {
            priorityQueue = new PriorityQueue();
            for (String str : queryLimited.values()) {
                try {
                    priorityQueue.add(new JsonEntry(new JSONObject(str), true));
                } catch (Exception e) {
                    LogUtils.LogError(getLogTag(), decode("").intern() + str);
                }
            }
        } else {
            setCanStore(true);
        }
        return priorityQueue;
    }

    public final int getCount() {
        return this.store.count(this.keyPrefix + decode("").intern());
    }

    public final void addEvent(JsonEntry jsonEntry) {
        if (this.store.count(this.keyPrefix + decode("").intern()) < this.maxEvents) {
            String jSONObject = jsonEntry.getJson().toString();
            LogUtils.LogDebug(getLogTag(), decode("").intern() + jSONObject);
            String str = this.keyPrefix + jsonEntry.getId();
            if (TextUtils.isEmpty(str)) {
                LogUtils.LogError(getLogTag(), decode("").intern());
                return;
            }
            this.store.putValue(str, jSONObject);
            if (AdActionsManager.getInstance().isMirrorEnabled()) {
                this.mirrorStore.putValue(str, jSONObject);
            }
            setCanStore(false);
        }
    }

    // Decodes an obfuscated string two characters at a time; the first decoded character holds the length.
    private static String decode(String str) {
        char[] chars = str.toCharArray();
        char[] decoded = new char[chars.length];
        char[] pair = new char[2];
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

    public final void removeEvent(JsonEntry jsonEntry) {
        this.store.removeKey(this.keyPrefix + jsonEntry.getId());
    }

    private synchronized void setCanStore(boolean z) {
        this.canStore = z;
    }

    private void refreshCanStore() {
        setCanStore(this.store.count(new StringBuilder().append(this.keyPrefix).append(decode("").intern()).toString()) <= 0);
    }

    private String getLogTag() {
        return decode("").intern() + this.name + decode("").intern();
    }
}
