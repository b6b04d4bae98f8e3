/*
 * Stand-in for the Vungle SDK (an outside ad SDK): the dagger factory that provides the ad to play.
 */
package com.vungle.publisher;

import dagger.internal.Factory;

final class AdFactory implements Factory<Ad> {
    private Ad ad;

    void setAd(Ad ad) {
        this.ad = ad;
    }

    @Override
    public Ad get() {
        return ad;
    }
}
