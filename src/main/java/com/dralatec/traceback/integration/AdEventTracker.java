package com.dralatec.traceback.integration;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local-event based tracker of AdActions events.
 */
public final class AdEventTracker {
    private static char[] encodedChars;
    private static long decodeKey;

    private long displayStartTime;
    private long lastCloseTime;
    private AdListener listener;
    private HashSet displayedAdHashes;
    private HashMap impressionCounts;
    private boolean videoStarted;
    private int videoPlayCount;
    private HashSet extenders;

    public interface EventExtender {
        public JSONObject extend(JSONObject event);
    }

    static {
        initDecodeTable();
    }

    // 7 days in ms
    private final static long retentionMillis = TimeUnit.DAYS.toMillis(7);

    public AdEventTracker() {
        this.displayStartTime = System.currentTimeMillis();
        this.lastCloseTime = 0;
        this.displayedAdHashes = new HashSet();
        this.impressionCounts = new HashMap();
        this.videoStarted = false;
        this.videoPlayCount = 0;
        this.extenders = new HashSet();
    }

    private void sendEvent(String eventName, JSONObject event) {
        if (event.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "").equals("")) {
            event.remove(LocalEventConsts.EVENT_KEY_AD_HASH);
        }

        boolean useSafeMode = event.optBoolean(LocalEventConsts.EVENT_KEY_USE_SAFE_MODE, false);
        event.remove(LocalEventConsts.EVENT_KEY_USE_SAFE_MODE);
        applyExtenders(event);

        try {
            JSONObject meta = new JSONObject();
            meta.put(LocalEventConsts.EVENT_KEY_INTEGRATION, event.remove(LocalEventConsts.EVENT_KEY_INTEGRATION));
            meta.put(LocalEventConsts.EVENT_KEY_IV, event.remove(LocalEventConsts.EVENT_KEY_IV));
            AdActionsManager.getInstance().trackEvent(eventName, event, meta);
        } catch (JSONException e) {
            LogUtils.LogError(decode(0x0008, '\uc865', 0x0000).intern(), decode(0x0027, '\u0000', 0x0008).intern() + eventName);
        }
    }

    private synchronized void applyExtenders(JSONObject event) {
        Iterator iterator = extenders.iterator();
        while (iterator.hasNext()) {
            EventExtender extender = (EventExtender) iterator.next();
            JSONObject extension = extender.extend(event);
            if (extension != null) {
                DeviceInfo.mergeJson(event, extension);
            }
        }
    }

    // decodes a string from the encoded character table
    private static String decode(int length, char key, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    public void registerListeners(Context context) {
        DeviceInfo.registerLocalEvent(context, LocalEventConsts.EVENT_START_DISPLAY_TIMER, new LocalEvent() {
            @Override
            public void onEvent(JSONObject extra, Object... objects) {
                startDisplayTimer();
            }
        });

        DeviceInfo.registerLocalEvent(context, LocalEventConsts.EVENT_AD_DISPLAYED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject extra, Object... objects) {
                onAdDisplayed(extra);
            }
        });

        DeviceInfo.registerLocalEvent(context, LocalEventConsts.EVENT_AD_DISPLAYED_CANCEL, new LocalEvent() {
            @Override
            public void onEvent(JSONObject extra, Object... objects) {
                onAdDisplayedCancel(extra);
            }
        });

        DeviceInfo.registerLocalEvent(context, LocalEventConsts.EVENT_IMP_EXTRA, new LocalEvent() {
            @Override
            public void onEvent(JSONObject extra, Object... objects) {
                onImpExtra(extra);
            }
        });

        DeviceInfo.registerLocalEvent(context, LocalEventConsts.EVENT_AD_CREDITED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject extra, Object... objects) {
                onAdCredited(extra);
            }
        });

        DeviceInfo.registerLocalEvent(context, LocalEventConsts.EVENT_AD_REWARDED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject extra, Object... objects) {
                onAdRewarded(extra);
            }
        });


        DeviceInfo.registerLocalEvent(context, LocalEventConsts.EVENT_AD_CLICKED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject extra, Object... objects) {
                onAdClicked(extra);
            }
        });

        DeviceInfo.registerLocalEvent(context, LocalEventConsts.EVENT_AD_COLLAPSED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject extra, Object... objects) {
                onAdCollapsed(extra);
            }
        });

        DeviceInfo.registerLocalEvent(context, LocalEventConsts.EVENT_AD_EXPANDED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject extra, Object... objects) {
                onAdExpanded(extra);
            }
        });

        DeviceInfo.registerLocalEvent(context, LocalEventConsts.EVENT_I_CLICKED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject extra, Object... objects) {
                onIClicked(extra);
            }
        });

        DeviceInfo.registerLocalEvent(context, LocalEventConsts.EVENT_CLICK_EXTRA, new LocalEvent() {
            @Override
            public void onEvent(JSONObject extra, Object... objects) {
                onClickExtra(extra);
            }
        });

        DeviceInfo.registerLocalEvent(context, LocalEventConsts.EVENT_AD_CLOSED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject extra, Object... objects) {
                onAdClosed(extra);
            }
        });


        DeviceInfo.registerLocalEvent(context, LocalEventConsts.EVENT_VIDEO_STARTED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject extra, Object... objects) {
                onVideoStarted(extra);
            }
        });

        DeviceInfo.registerLocalEvent(context, LocalEventConsts.EVENT_VIDEO_SKIPPED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject extra, Object... objects) {
                onVideoSkipped(extra);
            }
        });

        DeviceInfo.registerLocalEvent(context, LocalEventConsts.EVENT_VIDEO_COMPLETED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject extra, Object... objects) {
                onVideoCompleted(extra);
            }
        });


        DeviceInfo.registerLocalEvent(context, LocalEventConsts.EVENT_BROWSER_DISPLAYED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject extra, Object... objects) {
                onBrowserDisplayed(extra);
            }
        });

        DeviceInfo.registerLocalEvent(context, LocalEventConsts.EVENT_BROWSER_CLICKED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject extra, Object... objects) {
                onBrowserClicked(extra);
            }
        });

        DeviceInfo.registerLocalEvent(context, LocalEventConsts.EVENT_BROWSER_CLOSED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject extra, Object... objects) {
                onBrowserClosed(extra);
            }
        });
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public synchronized void addExtender(EventExtender extender) {
        extenders.add(extender);
    }

    public void startDisplayTimer() {
        displayStartTime = System.currentTimeMillis();
    }

    public void onAdDisplayed(JSONObject details) {
        final String hash = details.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "");
        boolean forceSend = details.optBoolean(LocalEventConsts.EVENT_KEY_FORCE_SEND_EVENT);
        details.remove(LocalEventConsts.EVENT_KEY_FORCE_SEND_EVENT);
        details.remove(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED);

        int adType = details.optInt(LocalEventConsts.EVENT_KEY_AD_TYPE);

        if (!forceSend && displayedAdHashes.contains(hash) && Advertising.AdType.fromInt(adType) != Advertising.AdType.BANNER && Advertising.AdType.fromInt(adType) != Advertising.AdType.NATIVE && Advertising.AdType.fromInt(adType) != Advertising.AdType.NATIVE_HTML) {
            return;
        }

        impressionCounts.put(hash, 0);

        if (Advertising.AdType.fromInt(adType) != Advertising.AdType.BANNER && Advertising.AdType.fromInt(adType) != Advertising.AdType.NATIVE && Advertising.AdType.fromInt(adType) != Advertising.AdType.NATIVE_HTML) {
            displayStartTime = details.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis());
            videoPlayCount = 0;
            videoStarted = false;
        }

        displayedAdHashes.add(hash);

        if (!details.has(LocalEventConsts.EVENT_KEY_DO_NOT_SEND_EVENT)) {
            if (listener != null) {
                listener.adDisplayed(details.optString(LocalEventConsts.EVENT_KEY_INTEGRATION), Advertising.AdType.fromInt(adType));
            }

            fillAdvertiserId(details);
            String eventName = decode(0x000c, '\u0000', 0x002f).intern();
            sendEvent(eventName, details);
        }
    }

    public void onAdDisplayedCancel(JSONObject details) {
        String eventName = decode(0x0013, '\u7b8d', 0x003b).intern();
        sendEvent(eventName, details);
    }

    public void onImpExtra(JSONObject details) {
        putTimeDisplayed(details);
        fillAdvertiserId(details);

        try {
            if (details.has(LocalEventConsts.EVENT_KEY_TIMESTAMP)) {
                details.put(LocalEventConsts.EVENT_KEY_TIMESTAMP, details.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP) + 5);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(0x0008, '\uc865', 0x0000).intern(), decode(0x0017, '\u0000', 0x004e).intern(), e);
        }

        new Handler().postDelayed(new SafeRunnable() {
            private final char[] table = {};
            private final char gridSize = '\u0003';

            @Override
            public void safeRun() {
                // decodes the event name pairwise through the character grid
                char[] encoded = "".toCharArray();
                char[] decoded = new char[9];
                decoded[8] = (char) (encoded[8] - 1);
                for (int i = 0; i < 8; i += 2) {
                    char first = encoded[i];
                    char second = encoded[i + 1];
                    if (first == second) {
                        decoded[i] = (char) (first - 1);
                        decoded[i + 1] = (char) (second - 1);
                    } else {
                        int row1 = first / gridSize;
                        int col1 = first % gridSize;
                        int row2 = second / gridSize;
                        int col2 = second % gridSize;
                        if (col1 == col2) {
                            int prevRow1 = (row1 + gridSize - 1) % gridSize;
                            int prevRow2 = (row2 + gridSize - 1) % gridSize;
                            decoded[i] = table[prevRow1 * gridSize + col1];
                            decoded[i + 1] = table[prevRow2 * gridSize + col2];
                        } else if (row1 != row2) {
                            decoded[i] = table[row1 * gridSize + col2];
                            decoded[i + 1] = table[col1 + row2 * gridSize];
                        } else {
                            int prevCol1 = (col1 + gridSize - 1) % gridSize;
                            int prevCol2 = (col2 + gridSize - 1) % gridSize;
                            decoded[i] = table[prevCol1 + row1 * gridSize];
                            decoded[i + 1] = table[prevCol2 + row2 * gridSize];
                        }
                    }
                }
                sendEvent(new String(decoded).intern(), details);
            }
        }, 5);
    }

    public void onAdCredited(JSONObject details) {
        sendEvent(decode(0x000b, '\uae67', 0x0065).intern(), details);
    }

    public void onAdRewarded(JSONObject details) {
        putTimeDisplayed(details);
        sendEvent(decode(0x000b, '\uc7a4', 0x0070).intern(), details);
    }

    public void onClickExtra(JSONObject details) {
        fillAdPackage(details);

        try {
            Advertising.AdType type = Advertising.AdType.fromInt(details.getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
            boolean isBannerLike = (type == Advertising.AdType.BANNER || type == Advertising.AdType.NATIVE || type == Advertising.AdType.NATIVE_HTML);
            if (!details.has(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED) && !isBannerLike) {
                details.put(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED, details.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - displayStartTime);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(0x0008, '\uc865', 0x0000).intern(),
                    decode(0x0032, '\uf9fa', 0x007b).intern());
        }

        sendEvent(decode(0x000b, '\u0000', 0x00ad).intern(), details);
    }

    public void onAdClicked(JSONObject details) {
        JSONObject detailsWithExtras = DeviceInfo.copyJson(details);

        String hash = details.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "");
        boolean isRedirect = details.optBoolean(LocalEventConsts.EVENT_KEY_IS_REDIRECT);
        if (!isRedirect) {
            Integer count = (Integer) impressionCounts.get(hash);
            if (count == null) {
                count = 0;
            }

            impressionCounts.put(hash, count + 1);
        }

        fillAdvertiserId(details);
        fillAdPackage(details);

        boolean isBannerLike = true;

        try {
            Advertising.AdType type = Advertising.AdType.fromInt(details.getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
            isBannerLike = (type == Advertising.AdType.BANNER || type == Advertising.AdType.NATIVE || type == Advertising.AdType.NATIVE_HTML);
            if (!details.has(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED) && !isBannerLike) {
                details.put(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED, details.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - displayStartTime);
            }

            if (!isRedirect && (Integer) impressionCounts.get(hash) > 1) {
                details.put(decode(0x0008, '\u43d0', 0x00b8).intern(), impressionCounts.get(hash));
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(0x0008, '\uc865', 0x0000).intern(),
                    decode(0x0031, '\u0000', 0x00c0).intern());
        }

        boolean useSafeMode = details.optBoolean(LocalEventConsts.EVENT_KEY_USE_SAFE_MODE);
        if (useSafeMode && !isBannerLike && !displayedAdHashes.contains(hash)) {
            // in safe mode a click on an ad not yet displayed reports the display first
            onAdDisplayed(detailsWithExtras);
        }

        String eventName = decode(0x000a, '\u0000', 0x00f1).intern();
        if (isRedirect) {
            eventName = decode(0x000b, '\u0000', 0x00ad).intern();
        }

        sendEvent(eventName, details);
    }

    public void onAdCollapsed(JSONObject details) {
        try {
            Advertising.AdType type = Advertising.AdType.fromInt(details.getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
            boolean isBannerLike = (type == Advertising.AdType.BANNER || type == Advertising.AdType.NATIVE || type == Advertising.AdType.NATIVE_HTML);
            if (!details.has(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED) && !isBannerLike) {
                details.put(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED, details.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - displayStartTime);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(0x0008, '\uc865', 0x0000).intern(),
                    decode(0x0033, '\ueffa', 0x00fb).intern());
        }

        sendEvent(decode(0x000c, '\u0a53', 0x012e).intern(), details);
    }

    public void onAdExpanded(JSONObject details) {
        try {
            Advertising.AdType type = Advertising.AdType.fromInt(details.getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
            boolean isBannerLike = (type == Advertising.AdType.BANNER || type == Advertising.AdType.NATIVE || type == Advertising.AdType.NATIVE_HTML);
            if (!details.has(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED) && !isBannerLike) {
                details.put(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED, details.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - displayStartTime);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(0x0008, '\uc865', 0x0000).intern(),
                    decode(0x0032, '\u957d', 0x013a).intern());
        }

        sendEvent(decode(0x000b, '\u6522', 0x016c).intern(), details);
    }

    public void onIClicked(JSONObject details) {
        try {
            Advertising.AdType type = Advertising.AdType.fromInt(details.getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
            boolean isBannerLike = (type == Advertising.AdType.BANNER || type == Advertising.AdType.NATIVE || type == Advertising.AdType.NATIVE_HTML);
            if (!details.has(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED) && !isBannerLike) {
                details.put(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED, details.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - displayStartTime);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(0x0008, '\uc865', 0x0000).intern(),
                    decode(0x0030, '\u0000', 0x0177).intern());
        }

        sendEvent(decode(0x0009, '\u0000', 0x01a7).intern(), details);
    }

    private static void fillAdPackage(JSONObject details) {
        if (details.has(LocalEventConsts.EVENT_KEY_CLICK_URL)) {
            if (!details.has(LocalEventConsts.EVENT_KEY_AD_PACKAGE)) {
                try {
                    details.put(LocalEventConsts.EVENT_KEY_AD_PACKAGE, DeviceInfo.extractPackageName(details.optString(LocalEventConsts.EVENT_KEY_CLICK_URL)));
                } catch (JSONException e) {
                    LogUtils.LogError(decode(0x0008, '\uc865', 0x0000).intern(),
                            decode(0x0023, '\ub175', 0x01b0).intern() + e.getLocalizedMessage());
                }
            }
        }

        String packageName = details.optString(LocalEventConsts.EVENT_KEY_AD_PACKAGE, null);

        if (TextUtils.isEmpty(packageName) && details.optInt(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, -1) == Advertising.AdvertiserIdType.PACKAGE_NAME.getValue()) {
            packageName = details.optString(LocalEventConsts.EVENT_KEY_ADVERTISER_ID);
        }

        if (!TextUtils.isEmpty(packageName)) {
            if (AdActionsManager.getInstance().isPackageInstalled(packageName)) {
                try {
                    details.put(decode(0x0009, '\u0000', 0x01d3).intern(), true);
                } catch (JSONException e) {
                    LogUtils.LogError(decode(0x0008, '\uc865', 0x0000).intern(),
                            decode(0x0026, '\u6e19', 0x01dc).intern() + e.getLocalizedMessage());
                }
            } else {
                cacheEvent(packageName, details);
            }
        }
    }

    private static void fillAdvertiserId(JSONObject details) {
        if (!details.has(LocalEventConsts.EVENT_KEY_ADVERTISER_ID)) {
            try {
                String url = details.optString(LocalEventConsts.EVENT_KEY_FINAL_URL);
                if (TextUtils.isEmpty(url)) {
                    url = details.optString(LocalEventConsts.EVENT_KEY_DESTINATION_URL);
                }

                String appPackage = DeviceInfo.extractPackageName(url);
                if (!TextUtils.isEmpty(appPackage)) {
                    details.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, appPackage);
                    details.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
                } else {
                    String amznId = DeviceInfo.extractAmazonId(url);
                    if (!TextUtils.isEmpty(amznId)) {
                        details.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, amznId);
                        details.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.AMAZON_ID.getValue());
                    } else {
                        String domain = DeviceInfo.extractDomain(url);
                        if (!TextUtils.isEmpty(domain)) {
                            details.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, domain);
                            details.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.DOMAIN.getValue());
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtils.LogError(decode(0x0008, '\uc865', 0x0000).intern(),
                        decode(0x0021, '\u0000', 0x0202).intern(), e);
            }
        }
    }

    private static void cacheEvent(String packageName, JSONObject event) {
        JSONObject eventWithExtras = DeviceInfo.copyJson(event);
        eventWithExtras.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);

        Long deleteTimestamp = event.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) + retentionMillis;

        try {
            eventWithExtras.put(decode(0x0009, '\u0000', 0x0223).intern(), deleteTimestamp);
            eventWithExtras.put(decode(0x0003, '\u0000', 0x022c).intern(), event.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()));
        } catch (JSONException e) {
            LogUtils.LogError(decode(0x0008, '\uc865', 0x0000).intern(),
                    decode(0x0026, '\uf665', 0x022f).intern() + e.getLocalizedMessage());
        }

        String key = toCacheKey(packageName);
        String value = eventWithExtras.toString();

        AdActionsManager.getInstance().getStorage().put(key, value);
    }

    public void onAdClosed(JSONObject details) {
        final String hash = details.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "");
        boolean useSafeMode = details.optBoolean(LocalEventConsts.EVENT_KEY_USE_SAFE_MODE);
        if (useSafeMode && !displayedAdHashes.contains(hash)) {
            // in safe mode an ad closed without a display is reported as displayed first
            if (details.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - lastCloseTime > 2000) {
                onAdDisplayed(DeviceInfo.copyJson(details));
            }
        }

        putTimeDisplayed(details);
        fillAdvertiserId(details);

        if (listener != null) {
            listener.adClosed(details.optString(LocalEventConsts.EVENT_KEY_INTEGRATION), Advertising.AdType.fromInt(details.optInt(LocalEventConsts.EVENT_KEY_AD_TYPE)));
        }

        String eventName = decode(0x0009, '\u21a7', 0x0255).intern();
        sendEvent(eventName, details);
        displayedAdHashes.remove(hash);
        lastCloseTime = details.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis());
    }

    public void onVideoStarted(JSONObject details) {
        videoStarted = true;
        videoPlayCount++;

        if (videoPlayCount > 1) {
            putVideoPlayCount(details);
        }

        putTimeDisplayed(details);

        String eventName = decode(0x000d, '\u0000', 0x025e).intern();
        sendEvent(eventName, details);
    }

    public void onVideoSkipped(JSONObject details) {
        if (videoPlayCount > 1) {
            putVideoPlayCount(details);
        }

        putTimeDisplayed(details);

        String eventName = decode(0x000d, '\u0000', 0x026b).intern();
        sendEvent(eventName, details);
    }

    public void onVideoCompleted(JSONObject details) {
        if (!videoStarted) {
            videoPlayCount++;
        }

        if (videoPlayCount > 1) {
            putVideoPlayCount(details);
        }

        putTimeDisplayed(details);
        fillAdvertiserId(details);

        String eventName = decode(0x000f, '\u1989', 0x0278).intern();
        sendEvent(eventName, details);
    }


    public void onBrowserDisplayed(JSONObject details) {
        String eventName = decode(0x000d, '\ud77b', 0x0287).intern();
        sendEvent(eventName, details);
    }

    public void onBrowserClicked(JSONObject details) {
        fillAdPackage(details);
        String eventName = decode(0x000b, '\u0000', 0x0294).intern();
        sendEvent(eventName, details);
    }

    public void onBrowserClosed(JSONObject details) {
        String eventName = decode(0x000a, '\u9061', 0x029f).intern();
        sendEvent(eventName, details);
    }

    private void putVideoPlayCount(JSONObject details) {
        try {
            details.put(decode(0x0007, '\uafcf', 0x02a9).intern(), videoPlayCount);
        } catch (JSONException e) {
            LogUtils.LogError(decode(0x0008, '\uc865', 0x0000).intern(),
                    decode(0x001e, '\u0000', 0x02b0).intern() + e.getLocalizedMessage());
        }
    }

    public void reportInstalledApps(List<ApplicationInfo> packages) {
        String cacheKey = toCacheKey(decode(0x0001, '\u0000', 0x02ce).intern());
        Map cached = AdActionsManager.getInstance().getStorage().getAllWithPrefix(cacheKey);
        for (ApplicationInfo app : packages) {
            String pkgCacheKey = toCacheKey(app.packageName);
            if (cached.containsKey(pkgCacheKey)) {
                String eventStr = (String) cached.get(toCacheKey(app.packageName));
                AdActionsManager.getInstance().getStorage().remove(toCacheKey(app.packageName));
                long installTime = AdActionsManager.getInstance().getInstallTime(app.packageName);

                try {
                    JSONObject event = new JSONObject(eventStr);

                    if (installTime > 0) {
                        event.put(decode(0x000e, '\u0000', 0x02cf).intern(), installTime - (event.getLong(decode(0x0009, '\u0000', 0x0223).intern()) - retentionMillis));
                    } else {
                        event.put(decode(0x000f, '\u2e59', 0x02dd).intern(), System.currentTimeMillis() - (event.getLong(decode(0x0009, '\u0000', 0x0223).intern()) - retentionMillis));
                    }
                    event.remove(decode(0x0009, '\u0000', 0x0223).intern());

                    String eventName = decode(0x000d, '\u0000', 0x034f).intern();
                    sendEvent(eventName, event);
                } catch (JSONException e) {
                    LogUtils.LogError(decode(0x0008, '\uc865', 0x0000).intern(),
                            decode(0x0031, '\u1aed', 0x02ec).intern() + e.getLocalizedMessage());
                }
            }
        }

        dropExpiredCachedEvents();
    }

    // drops cached events whose expiry time has passed
    private static void dropExpiredCachedEvents() {
        String cacheKey = toCacheKey(decode(0x0001, '\u0000', 0x02ce).intern());
        Map cached = AdActionsManager.getInstance().getStorage().getAllWithPrefix(cacheKey);

        for (Object pkgCacheKey : cached.keySet()) {
            try {
                JSONObject event = new JSONObject((String) cached.get(pkgCacheKey));
                if (System.currentTimeMillis() > event.optLong(decode(0x0009, '\u0000', 0x0223).intern())) {
                    AdActionsManager.getInstance().getStorage().remove((String) pkgCacheKey);
                }
            } catch (JSONException e) {
                LogUtils.LogError(decode(0x0008, '\uc865', 0x0000).intern(),
                        decode(0x0032, '\ub32e', 0x031d).intern() + e.getLocalizedMessage());
            }
        }
    }

    private void putTimeDisplayed(JSONObject details) {
        try {
            if (!details.has(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED)) {
                Advertising.AdType type = Advertising.AdType.fromInt(details.getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
                boolean isBannerLike = (type == Advertising.AdType.BANNER || type == Advertising.AdType.NATIVE || type == Advertising.AdType.NATIVE_HTML);
                if (!isBannerLike) {
                    details.put(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED, details.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - displayStartTime);
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(0x0008, '\uc865', 0x0000).intern(),
                    decode(0x000d, '\ua3cc', 0x035c).intern() + LocalEventConsts.EVENT_KEY_TIME_DISPLAYED
                            + decode(0x000a, '\u45e4', 0x0369).intern() + e.getLocalizedMessage());
        }
    }

    private static String toCacheKey(String packageName) {
        return decode(0x0013, '\u0000', 0x0373).intern() + packageName;
    }

    private static void initDecodeTable() {
        decodeKey = -8130861239365876199L;
        encodedChars = new char[]{};
    }
}
