/*
 * Stand-in for the AppLovin SDK as bundled by a mediation SDK (an outside SDK): only its presence is
 * checked by the project's code.
 */
package com.upsight.mediation.al.sdk;

public interface AppLovinAd {
}
