/*
 * Stand-in for the Unity Ads SDK (an outside ad SDK): the web app's configuration. Without an ad
 * server there is nothing to hold.
 */
package com.unity3d.ads.configuration;

public class Configuration {
}
