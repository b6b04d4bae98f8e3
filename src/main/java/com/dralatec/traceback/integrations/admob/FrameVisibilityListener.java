/*
 * A per-frame callback, installed when a native ad was not yet visible on its first check. On each
 * frame it either gives up because the ad view has no parent, releasing the ad hash so a later
 * impression can be counted again, or reports the display once the view is visible. In both cases
 * it unregisters itself so it stops running.
 */
package com.dralatec.traceback.integrations.admob;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IntegrationUtils;

final class FrameVisibilityListener implements FrameListener {
    private ViewVisibleRunnable parentRunnable;

    FrameVisibilityListener(ViewVisibleRunnable parentRunnable) {
        this.parentRunnable = parentRunnable;
    }

    @Override
    public final void onFrameChanged() {
        if (parentRunnable.impression.view.getParent() == null) {
            parentRunnable.impression.owner.removeHash(parentRunnable.hash);
            IntegrationUtils.removeFrameListener(this);
            return;
        }
        if (IntegrationUtils.isViewVisible(parentRunnable.impression.view)) {
            parentRunnable.impression.owner.postAdDisplayed(parentRunnable.impression.eventData, parentRunnable.adKey, parentRunnable.adData, parentRunnable.finalData);
            IntegrationUtils.removeFrameListener(this);
        }
    }
}
