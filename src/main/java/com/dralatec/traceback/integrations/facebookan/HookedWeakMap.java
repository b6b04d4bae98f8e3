/*
 * View registry that runs tracking whenever NativeAd stores a view-to-ad entry, then stores the
 * entry as usual.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.os.Handler;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.dralatec.traceback.IntegrationUtils;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

// Replaces NativeAd's view registry so every registered ad gets tracked
final class HookedWeakMap extends WeakHashMap<View, WeakReference<NativeAd>> {

	private WeakMapHook owner;

	HookedWeakMap(WeakMapHook owner, WeakHashMap<View, WeakReference<NativeAd>> previousMap) {
		super();
		this.owner = owner;
		// WeakHashMap.putAll goes through put, so ads registered before the hook are processed
		// too. owner must be set first, because put reads it.
		putAll(previousMap);
	}

	@Override
	public final WeakReference<NativeAd> put(View key, WeakReference<NativeAd> value) {
		if (value != null) {
			NativeAd ad = value.get();
			// Only an ad that has just been given a wrapper is tracked, so re-registering a
			// wrapped ad reports no second display.
			if (ad != null && owner.owner.installAdListener(ad)) {
				new Handler().post(new AdListenerInstaller(owner.owner, ad));

				View nativeAdView = FacebookNativeIntegration.findNativeAdView(ad);
				// A missing or already visible view counts as displayed now. Otherwise the display
				// is reported on the first visible frame.
				if (nativeAdView != null && !IntegrationUtils.isViewVisible(nativeAdView)) {
					IntegrationUtils.setupFrameListener(new FrameVisibilityListener(owner.owner, nativeAdView, ad));
				} else {
					owner.owner.onAdDisplayed(ad);
				}
			}
		}
		return super.put(key, value);
	}
}
