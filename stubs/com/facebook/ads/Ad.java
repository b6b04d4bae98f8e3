// Stand-in for the outside Facebook Audience Network SDK, written from this project's callers: not the
// vendor's code. What every ad of the network is: a placement that loads.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void loadAd();
}
