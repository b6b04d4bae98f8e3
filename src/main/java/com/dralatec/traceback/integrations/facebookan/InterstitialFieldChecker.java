/*
 * Accepts a field only when its declared type is exactly InterstitialAd and its current value is
 * non-null; subtype declarations fail the equals check.
 */
package com.dralatec.traceback.integrations.facebookan;

import com.facebook.ads.InterstitialAd;
import com.dralatec.traceback.IntegrationUtils;

final class InterstitialFieldChecker implements IntegrationUtils.ObjectFieldChecker {

    @Override
    public boolean check(IntegrationUtils.ObjectField objectField) {
        return objectField.getField().getType().equals(InterstitialAd.class) && objectField.getValue() != null;
    }

}
