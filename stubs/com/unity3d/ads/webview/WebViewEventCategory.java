/*
 * Stand-in for the Unity Ads SDK (an outside ad SDK): categories of events sent to the web app.
 */
package com.unity3d.ads.webview;

public enum WebViewEventCategory {
    REQUEST
}
