/*
 * Stand-in for the ironSource SDK (an outside ad SDK): the app's listener for shown ads.
 */
package com.ironsource.mediationsdk;

public interface IronSourceAdListener {
    void onAdOpened(String placement);

    void onAdClicked(String placement);

    void onVideoCompleted(String placement);

    void onAdClosed(String placement);
}
