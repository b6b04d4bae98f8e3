package com.dralatec.traceback.integration;

import android.webkit.WebViewClient;

import com.dralatec.traceback.IntegrationUtils;

final class BaseTracker$4 implements IntegrationUtils.ObjectFieldChecker {
    private BaseTracker tracker;

    BaseTracker$4(BaseTracker baseTracker) {
        this.tracker = baseTracker;
    }

    @Override
    public final boolean check(IntegrationUtils.ObjectField objectField) {
        return WebViewClient.class.equals(objectField.getField().getType());
    }
}
