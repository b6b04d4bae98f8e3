/*
 * Copies the four fields of one reward entry out of the server JSON when it is built. It
 * implements Serializable so that stored lists of rewards can be written by PersistentStorage and
 * read back by RewardsReceivedRequest.
 */
package com.fenlania.internal.network.models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A reward the server granted for a completed survey.
 */
public class Reward implements Serializable {
    /**
     * Saved rewards are checked against this number when read back. A different number makes bytes
     * saved earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private final int quantity;
    private final String transactionIdentifier;
    private final String placementIdentifier;
    private final String placementName;

    public Reward(JSONObject json) {
        // Absent keys give 0 from optInt and "" from optString, so no field is ever null.
        quantity = json.optInt("quantity");
        transactionIdentifier = json.optString("transaction_identifier");
        placementIdentifier = json.optString("placement_identifier");
        placementName = json.optString("placement_name");
    }

    public int getQuantity() {
        return quantity;
    }

    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    public String getPlacementIdentifier() {
        return placementIdentifier;
    }

    public String getPlacementName() {
        return placementName;
    }
}
