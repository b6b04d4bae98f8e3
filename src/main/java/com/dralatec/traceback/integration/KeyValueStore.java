/*
 * Wraps one Keeva instance, opened with the app context, a store name and a secret. Counting,
 * querying, reading, writing and removing all go through Keeva's non-encrypted key and query
 * methods.
 */
package com.dralatec.traceback.integration;

import com.dralatec.keeva.Keeva;
import com.dralatec.keeva.KeevaConfig;
import com.dralatec.traceback.LogUtils;

import java.util.HashMap;

public final class KeyValueStore {
    private Keeva keeva;

    public KeyValueStore(String name, String secret) {
        // The OR only ever turns Keeva's static debug flag on, never off, and it affects every
        // instance.
        KeevaConfig.logDebug |= LogUtils.logDebug;
        this.keeva = new Keeva(AdActionsManager.getInstance().getContext(), name, secret);
    }

    public final int count(String prefix) {
        return this.keeva.countForNonEncryptedQuery(prefix);
    }

    /**
     * Returns every entry matching the prefix, with no cap.
     */
    public final HashMap<String, String> queryAll(String prefix) {
        return this.keeva.getForNonEncryptedQuery(prefix);
    }

    /**
     * Same as queryAll but capped at 40 entries.
     */
    public final HashMap<String, String> queryLimited(String prefix) {
        return this.keeva.getForNonEncryptedQuery(prefix, 40);
    }

    public final String getValue(String key) {
        return this.keeva.getForNonEncryptedKey(key);
    }

    public final void removeKey(String key) {
        this.keeva.removeForNonEncryptedKey(key);
    }

    public final void putValue(String key, String value) {
        this.keeva.putForNonEncryptedKey(key, value);
    }
}
