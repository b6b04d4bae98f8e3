/*
 * Stand-in for the Unity Ads SDK (an outside ad SDK): what the app gave at initialization.
 */
package com.unity3d.ads.properties;

public final class ClientProperties {
    private static String gameId;

    private ClientProperties() {
    }

    public static String getGameId() {
        return gameId;
    }

    public static void setGameId(String id) {
        gameId = id;
    }
}
