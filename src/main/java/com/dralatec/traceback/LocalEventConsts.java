/*
 * Declares only static final strings. Event names are one shared prefix plus a suffix, and the
 * extra and data keys are bare literal strings. Posters and handlers match each other only through
 * these exact values, so editing a value silently disconnects every sender or receiver that relies
 * on it. No constant depends on another except through the shared prefix.
 */
package com.dralatec.traceback;

/**
 * Names of the local events posted through {@link LocalEventManager} and the keys of the JSON and
 * intent extras they carry.
 */
public final class LocalEventConsts {

    /**
     * Every event name starts with this prefix, so EVENT + "AD_CLICKED" yields
     * "com.dralatec.traceback.event.AD_CLICKED". LocalEventManager.post uses the whole string as
     * the intent action, so changing the prefix renames every event at once.
     */
    private static final String EVENT = "com.dralatec.traceback.event.";

    // Activity and app state, posted by the activity tracker
    public static final String EVENT_ACTIVITY_CREATED = EVENT + "ACTIVITY_CREATED";
    public static final String EVENT_ACTIVITY_STARTED = EVENT + "ACTIVITY_STARTED";
    public static final String EVENT_ACTIVITY_RESUMED = EVENT + "ACTIVITY_RESUMED";
    public static final String EVENT_ACTIVITY_PAUSED = EVENT + "ACTIVITY_PAUSED";
    public static final String EVENT_ACTIVITY_STOPPED = EVENT + "ACTIVITY_STOPPED";
    public static final String EVENT_ACTIVITY_SAVE_INSTANCE_STATE = EVENT + "ACTIVITY_SAVE_INSTANCE_STATE";
    public static final String EVENT_ACTIVITY_DESTROYED = EVENT + "ACTIVITY_DESTROYED";
    /**
     * AdActionsManager.init registers a handler under this name that sets its State back to
     * foreground on each delivery.
     */
    public static final String EVENT_APP_TO_FOREGROUND = EVENT + "APP_TO_FOREGROUND";
    public static final String EVENT_APP_TO_BACKGROUND = EVENT + "APP_TO_BACKGROUND";
    public static final String EVENT_NETWORK_CONNECTED = EVENT + "NETWORK_CONNECTED";
    public static final String EVENT_NETWORK_DISCONNECTED = EVENT + "NETWORK_DISCONNECTED";

    // Generic ad events, posted by the integrations and tracked by the core
    public static final String EVENT_START_DISPLAY_TIMER = EVENT + "START_DISPLAY_TIMER";
    public static final String EVENT_AD_DISPLAYED = EVENT + "AD_DISPLAYED";
    public static final String EVENT_AD_DISPLAYED_CANCEL = EVENT + "AD_DISPLAYED_CANCEL";
    public static final String EVENT_IMP_EXTRA = EVENT + "IMP_EXTRA";
    public static final String EVENT_AD_CREDITED = EVENT + "AD_CREDITED";
    public static final String EVENT_AD_REWARDED = EVENT + "AD_REWARDED";
    public static final String EVENT_AD_CLICKED = EVENT + "AD_CLICKED";
    public static final String EVENT_AD_COLLAPSED = EVENT + "AD_COLLAPSED";
    public static final String EVENT_AD_EXPANDED = EVENT + "AD_EXPANDED";
    public static final String EVENT_I_CLICKED = EVENT + "I_CLICKED";
    public static final String EVENT_CLICK_EXTRA = EVENT + "CLICK_EXTRA";
    public static final String EVENT_AD_CLOSED = EVENT + "AD_CLOSED";
    public static final String EVENT_VIDEO_STARTED = EVENT + "VIDEO_STARTED";
    public static final String EVENT_VIDEO_SKIPPED = EVENT + "VIDEO_SKIPPED";
    public static final String EVENT_VIDEO_COMPLETED = EVENT + "VIDEO_COMPLETED";
    public static final String EVENT_BROWSER_DISPLAYED = EVENT + "BROWSER_DISPLAYED";
    public static final String EVENT_BROWSER_CLICKED = EVENT + "BROWSER_CLICKED";
    public static final String EVENT_BROWSER_CLOSED = EVENT + "BROWSER_CLOSED";
    public static final String EVENT_CUSTOM = EVENT + "CUSTOM";

    // Integration events: the view trackers post these with a per-integration suffix
    public static final String EVENT_INTG_AD_DISPLAYED = EVENT + "INTG_AD_DISPLAYED";
    public static final String EVENT_INTG_AD_DISPLAYED_EXTRA = EVENT + "INTG_AD_DISPLAYED_EXTRA";
    public static final String EVENT_INTG_AD_CLICKED = EVENT + "INTG_AD_CLICKED";
    public static final String EVENT_INTG_AD_CLOSED = EVENT + "INTG_AD_CLOSED";

    // Intent extras of a local event
    public static final String EVENT_KEY_USER_INFO = "user_info";
    /**
     * LocalEventManager.post sets this extra only when at least one object is posted, holding the
     * value DeviceInfo.storeObject returns for them. EVENT_KEY_USER_INFO is likewise set only for
     * non-null data and holds the JSON as a string.
     */
    public static final String EVENT_KEY_OBJECT_UUID = "object_uuid";

    // Event data keys
    public static final String EVENT_KEY_ACTIVITY = "activity";
    /**
     * These keys carry no prefix, unlike the event names. Each value is the literal field name
     * inside an event's JSON, so a handler reads it with, for example,
     * data.optString("click_url").
     */
    public static final String EVENT_KEY_ADVERTISER_ID = "advertiser_id";
    public static final String EVENT_KEY_ADVERTISER_ID_SOURCE = "advertiser_id_source";
    public static final String EVENT_KEY_ADVERTISER_ID_TYPE = "advertiser_id_type";
    public static final String EVENT_KEY_AD_HASH = "ad_hash";
    public static final String EVENT_KEY_AD_PACKAGE = "ad_package";
    public static final String EVENT_KEY_AD_TYPE = "ad_type";
    public static final String EVENT_KEY_CLICK_SOURCE = "click_source";
    public static final String EVENT_KEY_CLICK_URL = "click_url";
    public static final String EVENT_KEY_DESTINATION_URL = "destination_url";
    public static final String EVENT_KEY_DO_NOT_SEND_EVENT = "do_not_send_event";
    public static final String EVENT_KEY_FINAL_URL = "final_url";
    public static final String EVENT_KEY_FORCE_SEND_EVENT = "force_send_event";
    public static final String EVENT_KEY_IMP_EXTRA_SOURCE = "imp_extra_source";
    public static final String EVENT_KEY_INTEGRATION = "integration";
    public static final String EVENT_KEY_INTG = "intg";
    public static final String EVENT_KEY_IS_REDIRECT = "is_redirect";
    public static final String EVENT_KEY_IV = "iv";
    public static final String EVENT_KEY_MEDIATION = "mediation";
    public static final String EVENT_KEY_ORIGINAL_URL = "original_url";
    public static final String EVENT_KEY_REWARD = "reward";
    public static final String EVENT_KEY_REWARD_TYPE = "reward_type";
    public static final String EVENT_KEY_SIV = "siv";
    public static final String EVENT_KEY_TIMESTAMP = "timestamp";
    public static final String EVENT_KEY_TIME_DISPLAYED = "time_displayed";
    public static final String EVENT_KEY_USE_SAFE_MODE = "use_safe_mode";
    public static final String EVENT_KEY_WEBVIEW = "webview";

    /**
     * Private and empty, so code outside this class cannot create an instance and uses only the
     * static fields.
     */
    private LocalEventConsts() {
    }
}
