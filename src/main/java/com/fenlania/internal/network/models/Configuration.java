/*
 * Wraps the parsed server JSON. The "offers" array is turned into a list of Offer objects once, in
 * the constructor. Every other setting is read straight from the kept JSON object on each call.
 * Offer lookups scan that list in order, so the first offer with a matching identifier wins.
 */
package com.fenlania.internal.network.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's configuration as the survey server sent it: its offers and its settings.
 */
public class Configuration {
    private final JSONObject json;
    private final List<Offer> offers = new ArrayList<>();

    public Configuration(JSONObject json) {
        this.json = json;
        JSONArray list = json.optJSONArray("offers");
        // A missing "offers" key gives a null array, so the loop runs zero times and leaves the
        // list empty instead of throwing.
        for (int i = 0; list != null && i < list.length(); i++) {
            offers.add(new Offer(list.optJSONObject(i)));
        }
    }

    public List<Offer> getOffers() {
        return offers;
    }

    /**
     * Runs a linear scan. Identifiers come from optString, which gives "" rather than null, so
     * equals is never called on null. A null or unknown identifier returns null.
     */
    public Offer getOffer(String identifier) {
        for (Offer offer : offers) {
            if (offer.getIdentifier().equals(identifier)) {
                return offer;
            }
        }
        return null;
    }

    public boolean hasOffer() {
        return !offers.isEmpty();
    }

    public boolean hasOffer(String identifier) {
        return getOffer(identifier) != null;
    }

    public boolean isServerToServerPostbackEnabled() {
        // optBoolean gives false when the key is absent or is not a boolean.
        return json.optBoolean("server_to_server_postback");
    }

    public String getString(String key) {
        // An absent key yields "" from optString, not null.
        return json.optString(key);
    }

    /**
     * One survey offer; the abandon URL is null when the server sent none.
     */
    public static class Offer {
        private final String identifier;
        private final String abandonUrl;

        public Offer(JSONObject json) {
            identifier = json.optString("identifier");
            // isNull is true both for a missing key and for a JSON null, so either case stores
            // null. Any other value is kept as its string form.
            abandonUrl = json.isNull("abandon_url") ? null : json.optString("abandon_url");
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getAbandonUrl() {
            return abandonUrl;
        }
    }
}
