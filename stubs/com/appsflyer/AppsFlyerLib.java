/*
 * Stand-in for the AppsFlyer attribution SDK (an outside SDK): keeps this install's AppsFlyer id and
 * the registered conversion listener. Without an attribution server, the server's answer is handed
 * in by the app or test (deliverConversionData / deliverConversionFailure) and goes to the listener.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class AppsFlyerLib {
    static final String PREFS_NAME = "appsflyer-data";
    private static final String UID_KEY = "uid";

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;
    private Map<String, String> conversionData;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** The id made for this install on first use and kept in the app's preferences. */
    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uid = prefs.getString(UID_KEY, null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Long.toHexString(new SecureRandom().nextLong());
            prefs.edit().putString(UID_KEY, uid).apply();
        }
        return uid;
    }

    /** A listener registered after the data arrived is told at once. */
    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        Map<String, String> data;
        synchronized (this) {
            conversionListener = listener;
            data = conversionData;
        }
        if (listener != null && data != null) {
            listener.onInstallConversionDataLoaded(new HashMap<>(data));
        }
    }

    public void deliverConversionData(Map<String, String> data) {
        AppsFlyerConversionListener listener;
        synchronized (this) {
            conversionData = new HashMap<>(data);
            listener = conversionListener;
        }
        if (listener != null) {
            listener.onInstallConversionDataLoaded(new HashMap<>(data));
        }
    }

    public void deliverConversionFailure(String errorMessage) {
        AppsFlyerConversionListener listener;
        synchronized (this) {
            listener = conversionListener;
        }
        if (listener != null) {
            listener.onInstallConversionFailure(errorMessage);
        }
    }
}
