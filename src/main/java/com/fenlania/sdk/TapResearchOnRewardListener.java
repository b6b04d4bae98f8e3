package com.fenlania.sdk;

/**
 * Told of each reward the user earned.
 */
public interface TapResearchOnRewardListener {
    void onDidReceiveReward(int quantity, String transactionIdentifier, String placementIdentifier, String placementName);
}
