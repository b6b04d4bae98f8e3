/*
 * Tracks when Facebook native ads are shown and clicked, and posts a local event for each. The
 * constructor schedules a WeakMapHook on the main thread, after which ad registrations lead to
 * installAdListener and onAdDisplayed. onAdDisplayed stores the ad's destination and final URL in
 * extras, keyed by a hex hash of the ad. The wrapper's onAdClicked reads that entry back, so click
 * events carry the same data. Failures are reported through IntegrationUtils, not thrown.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;

import org.json.JSONObject;

class FacebookNativeIntegration extends FacebookAdInfo {

	private static Field listenerField;

	// Encoded string table read by decodeString
	private static final byte[] STRING_DATA = {64, 114, 40, -116, -43, 2, 5, -1, 84, -81, 16, -13, 2, 13, -3, 9, 73, -70, 9, -16,
			13, 74, -71, -3, 80, -72, -7, 6, 3, 80, -68, -7, -1, 84, -76, 15, -17, 13, -11, 19, 71, -63, -1, 5, -3, 5,
			6, 3, -1, 44, 13, 2, -62, 1, 13, -7, 17, -11, 5, -3, 5, 46, -43, 2, 5, -1, 84, -69, 4, -13, 2, 13, -3, 9,
			73, -76, 15, -17, 13, -11, 19, 71, -63, -1, 70, -84, 15, 6, -16, -43, 2, 5, -1, 84, -80, 15, -9, 6, 13, 0,
			-4, -3, 9, 73, -76, 15, -17, 13, -11, 19, 71, -63, -1, 70, -74, 5, -8, 1, 17, -7, 11, -11, 3, 16, 27, -9,
			-10, 4, 65, -54, 7, 0, 0, 5, -11, 2, 6, 63, 6, 2, 4, 3, 13, 35, -36, -25, 0, 0, 5, -11, 2, 6, 31, -17, -17,
			13, -11, 19, 27, -27, -8, 1, 17, -7, 11, -11, -25, 0, 0, 5, -11, 2, 6, -43, 2, 5, -1, 84, -63, -1, 2, -3,
			-3, 9, 73, -66, 1, -12, 1, 33, -27, 8, 78, -82, 7, 81, -72, -7, 6, 3};

	/**
	 * Posts the hook to the main looper instead of running it here, so the static registry is
	 * replaced on the main thread after this constructor returns.
	 */
	FacebookNativeIntegration() {
		new Handler(Looper.getMainLooper()).post(new WeakMapHook(this));
	}

	/**
	 * Reads the first View-typed field of NativeAd by reflection. Returns null if the lookup or
	 * the read fails, after reporting the error.
	 */
	static View findNativeAdView(NativeAd ad) {
		View nativeAdView = null;
		try {
			Field f = IntegrationUtils.getFirstFieldOfType(NativeAd.class, View.class, true);
			f.setAccessible(true);
			nativeAdView = (View) f.get(ad);
		} catch (Exception e) {
			IntegrationUtils.sendErrorForIntegration(
					decodeString((short) STRING_DATA[143], (byte) -STRING_DATA[145], (byte) -STRING_DATA[145]),
					decodeString((short) 111, (byte) 39, 24),
					decodeString((short) STRING_DATA[130], (byte) 38, (byte) STRING_DATA[68]), e);
		}
		return nativeAdView;
	}

	void onAdDisplayed(NativeAd ad) {
		// Both objects are built from the same ad and share one hash. adInfo becomes the event
		// payload, while cachedInfo collects URL data and is kept in extras for later clicks.
		JSONObject adInfo = buildAdInfo(ad);
		JSONObject cachedInfo = buildAdInfo(ad);
		// Drops any entry left by an earlier display of this ad. If no Uri is found below, neither
		// this display nor later clicks reuse old URLs.
		extras.remove(cachedInfo.optString(LocalEventConsts.EVENT_KEY_AD_HASH));

		// Searches the ad's fields, with a limit of 4, for one that UriFieldChecker accepts: a
		// Uri-typed field whose non-null value starts with its prefix.
		IntegrationUtils.ObjectField adUri = IntegrationUtils.getObjectField(ad,
				new UriFieldChecker(),
				new FieldsGetter(),
				Arrays.asList(decodeString((short) (STRING_DATA[61] + 1), (byte) STRING_DATA[15], (byte) STRING_DATA[15])),
				4
		);

		String adUriStr = adUri != null ? ((Uri) adUri.getValue()).toString() : null;
		if (adUriStr != null) {
			try {
				cachedInfo.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, adUriStr);

				// Only URIs with this prefix carry a query parameter that is URL-decoded into the
				// final URL. Other URIs keep just the destination URL.
				if (adUriStr.startsWith(decodeString((short) 127, (byte) STRING_DATA[27], (byte) STRING_DATA[13]))) {
					cachedInfo.put(LocalEventConsts.EVENT_KEY_FINAL_URL, URLDecoder.decode(IntegrationUtils.getQueryParameter(adUriStr,
							decodeString((short) 130, (byte) STRING_DATA[99], (byte) STRING_DATA[99])),
							decodeString((short) 51, (byte) 23, (byte) STRING_DATA[53])));
				}
			} catch (Exception e) {
				IntegrationUtils.sendErrorForIntegration(
						decodeString((short) STRING_DATA[143], (byte) -STRING_DATA[145], (byte) -STRING_DATA[145]),
						decodeString((short) STRING_DATA[99], (byte) (STRING_DATA[99] | 0x27), 24),
						decodeString((short) STRING_DATA[130], (byte) 38, (byte) STRING_DATA[68]), e);
			}

			extras.put(cachedInfo.optString(LocalEventConsts.EVENT_KEY_AD_HASH), cachedInfo);
		}

		if (extras.get(adInfo.optString(LocalEventConsts.EVENT_KEY_AD_HASH)) != null) {
			IntegrationUtils.copyJSONEntries(adInfo, (JSONObject) extras.get(adInfo.optString(LocalEventConsts.EVENT_KEY_AD_HASH)));
		}
		LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, putAdInfo(adInfo, Advertising.AdType.NATIVE, ad.getPlacementId()));
	}

	/**
	 * Returns true only when it installs a new wrapper. It returns false when the current listener
	 * is already a ListenerWrapper or when reflection fails. The listener field is looked up once,
	 * under the class lock, and shared by all instances. A null previous listener is still
	 * wrapped, because every wrapper method checks its delegate.
	 */
	final boolean installAdListener(NativeAd ad) {
		try {
			synchronized (FacebookNativeIntegration.class) {
				if (listenerField == null) {
					listenerField = IntegrationUtils.getFirstFieldOfType(ad, AdListener.class);
					listenerField.setAccessible(true);
				}
			}
			AdListener previousListener = (AdListener) listenerField.get(ad);
			if (!(previousListener instanceof ListenerWrapper)) {
				ad.setAdListener(new ListenerWrapper(previousListener));
				return true;
			}
		} catch (Exception e) {
			IntegrationUtils.sendErrorForIntegration(
					decodeString((short) STRING_DATA[143], (byte) -STRING_DATA[145], (byte) -STRING_DATA[145]),
					decodeString((short) STRING_DATA[8], (byte) (STRING_DATA[2] - 1), (byte) (STRING_DATA[152] - 1)),
					decodeString((short) STRING_DATA[130], (byte) 38, (byte) STRING_DATA[68]), e);
		}
		return false;
	}

	/**
	 * The key is the hex form of ad.hashCode(); for example, 255 gives "ff". Display and click for
	 * the same ad therefore find the same extras entry, as long as its hash stays the same.
	 */
	private static JSONObject buildAdInfo(NativeAd ad) {
		JSONObject adInfo = new JSONObject();
		try {
			adInfo.put(LocalEventConsts.EVENT_KEY_AD_HASH, Integer.toHexString(ad.hashCode()));
		} catch (Exception e) {
			IntegrationUtils.sendErrorForIntegration(
					decodeString((short) STRING_DATA[143], (byte) -STRING_DATA[145], (byte) -STRING_DATA[145]),
					decodeString((short) 169, (byte) (STRING_DATA[2] - 1), (byte) -STRING_DATA[144]),
					decodeString((short) STRING_DATA[130], (byte) 38, (byte) STRING_DATA[68]), e);
		}
		return adInfo;
	}

	// Decodes a string of (length + 4) characters from STRING_DATA
	private static String decodeString(short offset, byte start, int length) {
		// The first char is 108 - start. Each next char is the previous one minus the next
		// STRING_DATA value, read from index 173 - offset onward, plus 2. The hibyte-0 String
		// constructor turns each byte into an unsigned char from 0 to 255.
		int size = length + 4;
		byte[] chars = new byte[size];
		int dataIndex = 172 - offset;
		int current = 108 - start;
		int pos = 0;
		while (true) {
			dataIndex++;
			chars[pos] = (byte) current;
			if (pos == size - 1) {
				return new String(chars, 0).intern();
			}
			pos++;
			current = current - STRING_DATA[dataIndex] + 2;
		}
	}

	/**
	 * Stands in for the app's listener and forwards each callback to it when one existed. Only
	 * clicks are also reported.
	 */
	private final class ListenerWrapper implements AdListener {

		private AdListener delegate;

		public ListenerWrapper(AdListener delegate) {
			this.delegate = delegate;
		}

		@Override
		public final void onError(Ad ad, AdError error) {
			if (delegate != null) {
				delegate.onError(ad, error);
			}
		}

		@Override
		public final void onAdLoaded(Ad ad) {
			if (delegate != null) {
				delegate.onAdLoaded(ad);
			}
		}

		@Override
		public final void onLoggingImpression(Ad ad) {
			if (delegate != null) {
				delegate.onLoggingImpression(ad);
			}
		}

		@Override
		public final void onAdClicked(Ad ad) {
			// Only native ads produce a click event, and it is posted before the app's own
			// listener runs.
			if (ad instanceof NativeAd) {
				NativeAd nativeAd = (NativeAd) ad;
				JSONObject adInfo = buildAdInfo(nativeAd);
				// An entry exists only if onAdDisplayed found a Uri for this ad. Otherwise the
				// event carries just the hash and ad info.
				if (extras.get(adInfo.optString(LocalEventConsts.EVENT_KEY_AD_HASH)) != null) {
					IntegrationUtils.copyJSONEntries(adInfo, (JSONObject) extras.get(adInfo.optString(LocalEventConsts.EVENT_KEY_AD_HASH)));
				}
				LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, putAdInfo(adInfo, Advertising.AdType.NATIVE, nativeAd.getPlacementId()));
			}

			if (delegate != null) {
				delegate.onAdClicked(ad);
			}
		}
	}

}
