/*
 * Stand-in for the Vungle SDK (an outside ad SDK): the app's listener for a played ad.
 */
package com.vungle.publisher;

public interface AdEventListener {
    void onAdStart();

    void onAdClick();

    void onVideoCompleted();

    void onAdEnd(boolean wasCallToActionClicked);
}
