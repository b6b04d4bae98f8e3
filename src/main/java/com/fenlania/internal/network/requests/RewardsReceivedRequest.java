/*
 * Builds the body of the "rewards_received" POST: the transaction identifiers of the rewards saved
 * in persistent storage, sent as one array.
 */
package com.fenlania.internal.network.requests;

import com.fenlania.internal.network.RequestCallback;
import com.fenlania.internal.network.models.Reward;
import com.fenlania.internal.util.PersistentStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reports to the server that the rewards kept under "TR Rewards Key" reached the app.
 */
public class RewardsReceivedRequest extends BaseRequest {

    public RewardsReceivedRequest(RequestCallback callback) {
        super("rewards_received", body(), callback);
    }

    /**
     * This is static because it must run before the super call. When nothing is stored, or the
     * stored value is not a List, the array stays empty. Each list element is cast to Reward.
     */
    private static JSONObject body() {
        JSONArray identifiers = new JSONArray();
        Object stored = PersistentStorage.load("TR Rewards Key");
        if (stored instanceof List) {
            for (Object reward : (List<?>) stored) {
                identifiers.put(((Reward) reward).getTransactionIdentifier());
            }
        }
        try {
            // The base constructor then adds api_token and user_identifier to this same object.
            return new JSONObject().put("transaction_identifiers", identifiers);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
