package com.dralatec.traceback.integration;

import com.dralatec.keeva.Keeva;
import com.dralatec.keeva.KeevaConfig;
import com.dralatec.traceback.LogUtils;

import java.util.HashMap;

public final class KeyValueStore {
    private Keeva keeva;

    public KeyValueStore(String str, String str2) {
        KeevaConfig.logDebug |= LogUtils.logDebug;
        this.keeva = new Keeva(AdActionsManager.getInstance().getContext(), str, str2);
    }

    public final int count(String str) {
        return this.keeva.countForNonEncryptedQuery(str);
    }

    public final HashMap<String, String> queryAll(String str) {
        return this.keeva.getForNonEncryptedQuery(str);
    }

    public final HashMap<String, String> queryLimited(String str) {
        return this.keeva.getForNonEncryptedQuery(str, 40);
    }

    public final String getValue(String str) {
        return this.keeva.getForNonEncryptedKey(str);
    }

    public final void removeKey(String str) {
        this.keeva.removeForNonEncryptedKey(str);
    }

    public final void putValue(String str, String str2) {
        this.keeva.putForNonEncryptedKey(str, str2);
    }
}
