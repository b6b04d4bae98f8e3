/*
 * Checks on each frame change whether Unity Ads has a current web view app. Once one exists, it
 * swaps in a delegate unless one is already installed, wraps the ads listener, and unregisters
 * itself, so the hook is set up only once.
 */
package com.dralatec.traceback.integrations.unityads;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IntegrationUtils;
import com.unity3d.ads.webview.WebViewApp;

final class FrameChangeListener implements FrameListener
{
    @Override
    public final void onFrameChanged() {
        final WebViewApp currentApp = WebViewApp.getCurrentApp();
        if (currentApp != null) {
            if (!(currentApp instanceof WebViewAppDelegate)) {
                WebViewApp.setCurrentApp(new WebViewAppDelegate(currentApp));
            }
            UnityAdsIntegration.instance.wrapListener();
            IntegrationUtils.removeFrameListener(this);
        }
    }
}
