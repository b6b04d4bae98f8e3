/*
 * Stand-in for the Unity Ads SDK (an outside ad SDK): events of a web request made for the web app.
 */
package com.unity3d.ads.request;

public enum WebRequestEvent {
    COMPLETE
}
