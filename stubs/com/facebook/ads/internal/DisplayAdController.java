// Stand-in for the outside Facebook Audience Network SDK, written from this project's callers: not the
// vendor's code. Keeps one placement's loaded ad for a banner or an interstitial:
// its markup as the app passed it (there is no server).
package com.facebook.ads.internal;

public final class DisplayAdController {
    private final String placementId;
    private String markup;
    private boolean loaded;

    public DisplayAdController(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void load(String markup) {
        this.markup = markup;
        this.loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Hands out the loaded markup once: a shown ad is used up. */
    public String takeMarkup() {
        String taken = markup;
        markup = null;
        loaded = false;
        return taken;
    }

    public String getMarkup() {
        return markup;
    }
}
