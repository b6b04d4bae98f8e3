/*
 * Stand-in for the AppsFlyer attribution SDK (an outside SDK): its stored properties. The install
 * referrer is saved when the store hands it over (saveReferrer) and read back from the app's
 * preferences.
 */
package com.appsflyer;

import android.content.Context;

public final class AppsFlyerProperties {
    private static final String REFERRER_KEY = "referrer";

    private static final AppsFlyerProperties instance = new AppsFlyerProperties();

    private AppsFlyerProperties() {
    }

    public static AppsFlyerProperties getInstance() {
        return instance;
    }

    public String getReferrer(Context context) {
        return context.getSharedPreferences(AppsFlyerLib.PREFS_NAME, Context.MODE_PRIVATE).getString(REFERRER_KEY, null);
    }

    public void saveReferrer(Context context, String referrer) {
        context.getSharedPreferences(AppsFlyerLib.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(REFERRER_KEY, referrer).apply();
    }
}
