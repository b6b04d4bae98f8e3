/*
 * Deferred task that calls the owner's installAdListener on one ad. It wraps the ad again only if
 * its listener was replaced after the first wrap.
 */
package com.dralatec.traceback.integrations.facebookan;

import com.facebook.ads.NativeAd;
import com.dralatec.traceback.SafeRunnable;

final class AdListenerInstaller extends SafeRunnable {

	private FacebookNativeIntegration owner;
	private NativeAd ad;

	AdListenerInstaller(FacebookNativeIntegration owner, NativeAd ad) {
		this.owner = owner;
		this.ad = ad;
	}

	@Override
	public final void safeRun() {
		owner.installAdListener(ad);
	}
}
