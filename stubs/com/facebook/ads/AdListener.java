// Stand-in for the outside Facebook Audience Network SDK, written from this project's callers: not the
// vendor's code. The callbacks of a banner or native ad.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
