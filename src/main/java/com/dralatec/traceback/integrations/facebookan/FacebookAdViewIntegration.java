package com.dralatec.traceback.integrations.facebookan;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class hooks into a Facebook AdView's ad listener in order to observe
 * when a banner ad was shown and clicked.  In order to observe clicks,
 * this class wraps the AdView's ad listener with its own ad listener object, intercepting the
 * "onAdClicked" event and propagating Traceback events to reflect the user's click.
 * The wrapper also forwards all events to the previously-set ad listener.
 * The ad's click URL is stored per web view and checked to decide whether a click
 * event gets posted.
 */
final class FacebookAdViewIntegration extends FacebookAdInfo {

    /**
     * These three tables are keyed by the web view's hash code in hex, so a web view with hash
     * code 305419896 is stored under "12345678". A web view's entries are only replaced or cleared
     * when that web view displays another ad.
     */
    private HashMap displayDataByHash = new HashMap();      // Ad display data by web view hash
    private HashMap clickUrlByHash = new HashMap();         // Click url by web view hash
    private HashSet clickedHashes = new HashSet();          // Web view hashes of handled clicks

    FacebookAdViewIntegration() {
        // Set up an integration information packet to associate the AdView with this integration object
        IntegrationUtils.setupViewListeners(buildIntegrationInfo());

        // Register Traceback observer for ad display events of the FB AdView integration
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED
                + decodeString((short) encodedData2[13], (byte) -encodedData2[171], (byte) encodedData2[172])
                + decodeString((short) (salt & 0x380), (byte) encodedData2[173], (byte) encodedData2[24]), new LocalEvent() {
            // Display handler. A failure while hooking the listener is reported and then ignored,
            // so the display event is still stored and posted.
            @Override
            public void onEvent(JSONObject eventData, Object... eventParams) {

                // Get a reference to the relevant web view
                WebView webView = (WebView) getParam(0, eventParams);

                // Hook existing ad listener into wrapper to listen
                // to ad load events, click events, and more
                try {

                    // Find a reference to the AdView that owns this web view
                    AdView adView = findAdView(webView);
                    // A web view that is not inside an AdView is left unhooked, but its display is
                    // still recorded and posted.
                    if (adView != null) {

                        // Get the original AdListener before wrapping it
                        Field listenerField = IntegrationUtils.getFirstFieldOfType(adView, AdListener.class);
                        // The listener field may be private, so it is made accessible before being
                        // read. Any reflection failure is caught by the handler's catch block.
                        listenerField.setAccessible(true);
                        AdListener adListener = (AdListener) listenerField.get(adView);

                        // Check if the ad listener was already hooked earlier, if not
                        // proceed to replace it with an ad listener wrapper object
                        if (!(adListener instanceof AdListenerWrapper)) {

                            // Set the AdView to use the wrapper
                            adView.setAdListener(new AdListenerWrapper(adListener, webView));
                        }
                    }

                } catch (Exception e) {

                    // Report the error for this integration
                    IntegrationUtils.sendErrorForIntegration(decodeString(156, (byte) -encodedData2[84], (byte) (salt & 0x3f)),
                            decodeString(74, (byte) encodedData2[13], (byte) encodedData2[65]) + e.getLocalizedMessage(),
                            decodeString((short) -encodedData2[171], (byte) (encodedData2[39] - 1), (byte) encodedData2[24]), e);
                }

                // Register event display data with unique hash
                String uniqueHash = Integer.toHexString(webView.hashCode());
                // The copy is stored without its timestamp, so a click built from it later does
                // not inherit the display time.
                JSONObject displayData = IntegrationUtils.copyJSONObject(eventData);
                displayData.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);
                displayDataByHash.put(uniqueHash, displayData);
                // A reused web view must not carry the previous ad's click URL or handled-click
                // mark into the new ad. Either one would make the wrapper skip or mislabel the
                // next click.
                clickUrlByHash.remove(uniqueHash);
                clickedHashes.remove(uniqueHash);

                // Remove the old ad data associated with this ad hash
                extras.remove(eventData.optString(LocalEventConsts.EVENT_KEY_AD_HASH));

                // If any additional data is relevant, store it for future use
                if (eventData.has(LocalEventConsts.EVENT_KEY_FINAL_URL) ||
                        eventData.has(LocalEventConsts.EVENT_KEY_DESTINATION_URL) ||
                        eventData.has(LocalEventConsts.EVENT_KEY_ADVERTISER_ID)) {

                    // Remove the timestamp field and copy all data fields to ad info
                    JSONObject adInfo = IntegrationUtils.copyJSONObject(eventData);
                    adInfo.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);
                    // Extras for an ad hash are stored only when the event has a final URL,
                    // destination URL or advertiser ID. The earlier removal makes sure a display
                    // without them does not reuse stale extras.
                    extras.put(eventData.optString(LocalEventConsts.EVENT_KEY_AD_HASH), adInfo);
                }

                // Apply any stored extras to this event
                if (extras.get(eventData.optString(LocalEventConsts.EVENT_KEY_AD_HASH)) != null) {
                    IntegrationUtils.copyJSONEntries(eventData, (JSONObject) extras.get(eventData.optString(LocalEventConsts.EVENT_KEY_AD_HASH)));
                }

                // Send out traceback event for ad display
                LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, putAdInfo(eventData, Advertising.AdType.BANNER, findPlacementId(webView)));
            }
        });

        // Register Traceback observer for ad click events of the FB AdView integration
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED
                + decodeString((short) encodedData2[13], (byte) -encodedData2[171], (byte) encodedData2[172])
                + decodeString((short) (salt & 0x380), (byte) encodedData2[173], (byte) encodedData2[24]), new LocalEvent() {
            // Clicks to a Facebook URL are posted here and marked as handled, so the wrapper's
            // onAdClicked does not post them a second time. Other clicks only record their URL,
            // and posting is left to the wrapper.
            @Override
            public void onEvent(JSONObject eventData, Object... eventParams) {


                // Get a reference to the relevant web view
                WebView webView = (WebView) getParam(0, eventParams);

                // Retrieve the click url from the event
                String clickUrl = eventData.optString(LocalEventConsts.EVENT_KEY_CLICK_URL);

                // Generate the unique hash to isolate this click
                String uniqueHash = Integer.toHexString(webView.hashCode());

                // Save the click URL so the ad listener wrapper can check it later
                if (!TextUtils.isEmpty(clickUrl)) {
                    // An empty click URL leaves any previously stored URL for this web view in
                    // place.
                    clickUrlByHash.put(uniqueHash, clickUrl);
                }

                // Check whether or not this click is proceeding to a Facebook URL
                if (isFacebookUrl(clickUrl)) {

                    // Apply any stored extras to this event
                    if (extras.get(eventData.optString(LocalEventConsts.EVENT_KEY_AD_HASH)) != null) {
                        IntegrationUtils.copyJSONEntries(eventData, (JSONObject) extras.get(eventData.optString(LocalEventConsts.EVENT_KEY_AD_HASH)));
                    }

                    // Send out traceback event for ad click
                    LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, putAdInfo(eventData, Advertising.AdType.BANNER, findPlacementId(webView)));

                    // Indicate that this ad click was handled
                    clickedHashes.add(uniqueHash);
                }
            }
        });
    }

    /**
     * Ad listener wrapper for Facebook's AdView that forwards all events to the
     * original listener and reports clicks.
     */
    private final class AdListenerWrapper implements AdListener {

        private WeakReference<WebView> webViewRef;  // The click-generating web view
        private AdListener wrappedListener;         // The original ad listener before wrapping

        // Constructor
        public AdListenerWrapper(AdListener originalListener, WebView webView) {
            // The original listener may be null when none was set, which is why every forwarding
            // method checks it.
            this.wrappedListener = originalListener;
            // A weak reference keeps the AdView's listener from holding the web view in memory.
            this.webViewRef = new WeakReference<>(webView);
        }

        // Forwards ad load errors to the original listener
        public void onError(Ad ad, AdError error) {

            // Update the original ad listener
            if (wrappedListener != null) {

                // Propagate the error
                wrappedListener.onError(ad, error);
            }
        }

        // Forwards ad load events to the original listener
        public void onAdLoaded(Ad ad) {

            // Update the original ad listener
            if (wrappedListener != null) {

                // Propagate the loaded event
                wrappedListener.onAdLoaded(ad);
            }
        }

        // Reports the click on the main thread, then forwards it to the original listener
        public void onAdClicked(Ad ad) {

            // Process the click after the pending main thread work has run
            (new Handler(Looper.getMainLooper())).post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    // Clicks on a web view already marked as handled are ignored here until that
                    // web view displays a new ad, because the mark is only cleared by the display
                    // handler.
                    try {
                        WebView webView = webViewRef.get();
                        // The web view is only weakly held, so once it is collected the click is
                        // dropped without an event.
                        if (webView == null) {
                            return;
                        }

                        // Generate the unique hash to isolate this click
                        String uniqueHash = Integer.toHexString(webView.hashCode());

                        // Check to see if the click was intercepted and dealt with
                        if (!clickedHashes.contains(uniqueHash)) {

                            // Post a click event unless the stored click URL is a link URL
                            if (!isLinkUrl((String) clickUrlByHash.get(uniqueHash))) {

                                // Create the default ad display data
                                JSONObject adEventData = IntegrationUtils.copyJSONObject((JSONObject) displayDataByHash.get(uniqueHash));
                                // If the JSON puts fail, the click is still posted, just without
                                // its source or URL.
                                try {

                                    // Store the click source and URL
                                    byte sourceValue = (byte) clickEncodedData[5];
                                    // The decoded source string is interned so equal values share
                                    // one instance.
                                    adEventData.put(LocalEventConsts.EVENT_KEY_CLICK_SOURCE, decodeClickString(sourceValue, (byte) (sourceValue | 0x1c), (byte) clickEncodedData[5]).intern());
                                    // When no click URL was stored, the value is null and
                                    // org.json's put removes the key instead of storing it.
                                    adEventData.put(LocalEventConsts.EVENT_KEY_CLICK_URL, clickUrlByHash.get(uniqueHash));
                                } catch (JSONException e) {
                                }

                                // Apply any stored extras to this event
                                if (extras.get(adEventData.optString(LocalEventConsts.EVENT_KEY_AD_HASH)) != null) {
                                    IntegrationUtils.copyJSONEntries(adEventData, (JSONObject) extras.get(adEventData.optString(LocalEventConsts.EVENT_KEY_AD_HASH)));
                                }

                                // Send out traceback event for ad click
                                LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, putAdInfo(adEventData, Advertising.AdType.BANNER, findPlacementId(webView)));
                            } else {

                                // Remove the click URL for this ad
                                clickUrlByHash.remove(uniqueHash);
                            }
                        }
                    } catch (Exception e) {

                        // Report the error for this integration
                        IntegrationUtils.sendErrorForIntegration(decodeClickString((byte) -clickEncodedData[44], (byte) -clickEncodedData[38], (byte) clickEncodedData[11]).intern(),
                                decodeClickString(43, (byte) clickEncodedData[5], (byte) clickEncodedData[57]).intern() + e.getLocalizedMessage(),
                                decodeClickString((byte) -clickEncodedData[43], (byte) clickEncodedData[27], (byte) -clickEncodedData[48]).intern(), e);
                    }
                }
            });

            // Update the original ad listener
            if (wrappedListener != null) {

                // Propagate the click event
                wrappedListener.onAdClicked(ad);
            }
        }

        // Impression observer hook event
        @Override
        public void onLoggingImpression(Ad ad) {

            // Update the original ad listener
            if (wrappedListener != null) {

                // Propagate the event
                wrappedListener.onLoggingImpression(ad);
            }
        }

    }

    /**
     * Builds the view listener setup information for Facebook's AdView.
     * @return The setup information for this integration.
     */
    private static JSONObject buildIntegrationInfo() {
        JSONObject tagInfo = new JSONObject();
        try {
            tagInfo.put(decodeString(170, (byte) (encodedData2[173] + 1), (byte) encodedData2[122]), AdView.class.getName());
            tagInfo.put(decodeString((short) encodedData2[29], 22, (byte) (encodedData2[2] + 1)),
                    decodeString((short) (salt & 0x380), (byte) encodedData2[173], (byte) encodedData2[24]));
            tagInfo.put(decodeString((short) (salt & 0x17d), (byte) encodedData2[172], (byte) 74), EVENT_TEMPLATE);
            // The same encoded byte is used both as the length argument and, combined with a mask,
            // as the start character.
            short keyStart = (short) (encodedData2[39] - 1);
            byte keyLength = (byte) encodedData2[173];
            tagInfo.put(decodeString(keyStart, keyLength, (byte) (keyLength | 0x41)), true);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(156, (byte) -encodedData2[84], (byte) (salt & 0x3f)),
                    decodeString(102, (byte) -encodedData2[84], (byte) encodedData2[65]) + e
                    + decodeString(104, (byte) -encodedData2[23], (byte) encodedData2[13]) + e.getLocalizedMessage());
        }
        // If a put threw, the packet is returned with only the entries added before the failure.
        return tagInfo;
    }

    /**
     * Returns the AdView's placement ID. If the SDK lacks getPlacementId, the ID is extracted from
     * the view. If the web view has no AdView ancestor, a fixed decoded value is returned.
     */
    private String findPlacementId(WebView webView) {
        String placementId;

        // Get a reference to the ad view
        AdView adView = findAdView(webView);
        if (adView != null) {

            try {

                // Retrieve the ad view's placement ID
                placementId = adView.getPlacementId();
            } catch (NoSuchMethodError e) {

                // This SDK version lacks getPlacementId, extract the ID from the ad view instead
                placementId = extractUrl(adView);
            }
        } else {
            // Fallback used when the web view is not inside an AdView.
            placementId = decodeString((short) (encodedData2[24] + 1), (byte) encodedData2[33], (byte) 69);
        }

        // Return the ad unit ID
        return placementId;
    }

    /**
     * Returns the nearest AdView, starting with the web view itself and walking up through its
     * parents. Returns null when no ancestor is an AdView.
     */
    private static AdView findAdView(WebView webView) {

        // Walk up the view hierarchy, looking for a FB ad view
        AdView adView = null;
        for (View currentView = webView; currentView != null;
                currentView = currentView.getParent() instanceof View ? (View) currentView.getParent() : null) {

            // Stop as soon as the current view is a FB AdView
            if (currentView instanceof AdView) {
                adView = (AdView) currentView;
                break;
            }
        }

        // Return the ad view if it exists; null, if not
        return adView;
    }

    private static final byte[] encodedData2 = //encoded string data
            {41, -93, 72, -89, 3, -14, 19, -4, 18, -52, 41, -11, 18, 0, -37, 19, 12, -8, -4, 0,
            -2, -1, -11, -33, 38, 27, 2, 2, -3, 13, 0, -4, -41, 31, 13, 0, -9, 13, -38, 29, 10, 1,
            -15, 9, -9, 13, 27, 2, 2, -3, 13, 0, -4, -42, 13, -12, 31, 13, 0, -9, 13, 9, -31, 27,
            -38, 37, -4, -5, -2, 17, 13, -13, 45, 0, -3, 3, -82, 67, 15, -13, -4, 19, -11, 5, -7,
            -71, 83, -14, 15, 1, -5, -80, 80, -15, 17, -17, 12, 6, -57, -26, 45, 0, -3, 3, -82,
            82, -13, 11, -4, -11, 2, 6, 5, -7, -71, 66, -1, 13, 0, -9, 13, -82, 65, 3, -68, 76,
            -3, 10, 1, -15, 9, -9, 13, -56, -26, 13, 0, -3, 3, 27, 2, 2, -3, 13, 0, -4, -2, -14,
            -14, 14, -3, -12, 19, -4, 18, -52, 41, -3, -4, 9, 6, 5, 6, -15, 2, 11, -17, 19, -11,
            6, -1, -35, 26, 20};

    // Encoded string data used by the click handler
    private static final byte[] clickEncodedData =
            {86, 55, -59, -97, -4, 0, -2, -1, -11, -33, 38, 27, 2, 2, -3, 13, 0,
            -4, -41, 31, 13, 0, -9, 13, -38, 29, 10, 1, -15, 9, -9, 13, 45, 0, -3, 3, -82, 83, -14, 9, -10,
            5, 5, -7, -71, 67, 9, -3, -6, 8, -75, 70, 12, -3, -2, -77, 33, 35, -24, 29, 10, 1, -15, 9, -9,
            13, -56, -26, 27, 2, 2, -3, 13, 0, -4, 11};

    private static int salt=243, tempIndexA =0, tempIndexB =1;

    //method for decoding encoded strings
    private static String decodeString(int startIndex, int lengthOffset, byte startCharValue) {
        // Output length is 36 - lengthOffset. For example, lengthOffset 33 produces a 3-byte
        // string.
        int count = 36 - lengthOffset;
        byte[] encodedArr = encodedData2;
        byte[] decodedArr = new byte[count];
        int lastIndex = count - 1;
        // Reading starts one position after 173 - startIndex, because the index is incremented
        // before each read.
        int dataIndex = 173 - startIndex;
        // The first byte is startCharValue + 32. Each later byte is the previous one plus the next
        // signed delta from the table, truncated to a byte.
        int charValue = startCharValue + 32;
        int iterator = 0;
        while (true) {
            dataIndex++;
            decodedArr[iterator] = (byte) charValue;
            if (iterator == lastIndex) {
                // The result is interned, so equal decoded strings are the same instance.
                return new String(decodedArr, 0).intern();
            }
            iterator++;
            byte nextCharVal = encodedArr[dataIndex];
            int iterValA = tempIndexB + 51;
            tempIndexA = iterValA % 128;
            charValue += nextCharVal;
        }
    }

    // Decodes a string from the click handler's encoded data
    private static String decodeClickString(int startIndex, byte startCharValue, short lengthOffset) {
        // Output length is lengthOffset + 2, so lengthOffset 1 yields 2 bytes.
        int count = lengthOffset + 2;
        byte[] encodedArr = clickEncodedData;
        byte[] decodedArr = new byte[count];
        int lastIndex = count - 1;
        int dataIndex = 74 - startIndex;
        // The first byte is startCharValue + 69. Each later byte adds the next delta from the
        // click table, starting at index 75 - startIndex.
        int charValue = startCharValue + 69;
        int iterator = 0;
        while (true) {
            decodedArr[iterator] = (byte) charValue;
            dataIndex++;
            if (iterator == lastIndex) {
                // Unlike decodeString, this result is not interned here, so callers intern it
                // themselves.
                return new String(decodedArr, 0);
            }
            iterator++;
            charValue += encodedArr[dataIndex];
        }
    }


}
