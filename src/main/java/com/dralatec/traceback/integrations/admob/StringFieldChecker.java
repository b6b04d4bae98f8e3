/*
 * Accepts a reflected field declared exactly as String whose value is non-null and for which
 * NativeAdIntegration.extractPackageFromUrl returns non-null. findAdKey uses it to locate the ad
 * key.
 */
package com.dralatec.traceback.integrations.admob;

import com.dralatec.traceback.IntegrationUtils;

final class StringFieldChecker implements IntegrationUtils.ObjectFieldChecker {

    @Override
    public final boolean check(IntegrationUtils.ObjectField objectField) {
        if (! objectField.getField().getType().equals(String.class)) {
            return false;
        }
        return objectField.getValue() != null && NativeAdIntegration.extractPackageFromUrl((String) objectField.getValue()) != null;
    }
}
