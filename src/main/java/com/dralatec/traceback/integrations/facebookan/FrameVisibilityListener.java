/*
 * Checks on each frame whether the ad view has become visible. On the first visible frame it
 * reports the display and unregisters itself. If the view loses its parent while still invisible,
 * it unregisters without reporting, so a detached view is not watched forever.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.view.View;

import com.facebook.ads.NativeAd;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IntegrationUtils;

final class FrameVisibilityListener implements FrameListener {

	private FacebookNativeIntegration owner;
	private View view;
	private NativeAd ad;

	FrameVisibilityListener(FacebookNativeIntegration owner, View view, NativeAd ad) {
		this.owner = owner;
		this.view = view;
		this.ad = ad;
	}

	@Override
	public final void onFrameChanged() {
		if (IntegrationUtils.isViewVisible(view)) {
			owner.onAdDisplayed(ad);
			IntegrationUtils.removeFrameListener(this);
		} else if (view.getParent() == null) {
			IntegrationUtils.removeFrameListener(this);
		}
	}
}
