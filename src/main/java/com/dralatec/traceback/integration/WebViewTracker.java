/*
 * Follows the lifecycle of activities matching one configured class and tracks their WebViews. On
 * start it sends an event, finds up to maxViews WebViews with the given tag, and tracks the first
 * one. If none are present yet, it watches content layout changes until they appear. The tracked,
 * restoring, stateSaved and activityShown flags separate a real finish, which closes tracking,
 * from a recreation after saved state, which resumes it. The tracked flag survives recreation
 * through the saved-instance Bundle.
 */
package com.dralatec.traceback.integration;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebViewTracker extends BaseTracker {

    /**
     * Stays null if the configured class cannot be loaded; isTrackedClass then rejects every
     * activity.
     */
    private Class targetClass;
    private String viewTag;
    private int maxViews;
    private boolean singleViewOnly;
    private boolean exactClass;

    /**
     * True once trackWebView has forwarded to the base tracker for the current activity. Later
     * calls only send flagged parameters.
     */
    private boolean tracked = false;
    private boolean destroyed = false;
    private boolean activityShown = false;
    private boolean stateSaved = false;
    /**
     * Set when the activity is recreated from saved state, so onActivityStarted proceeds even
     * though tracked is already true.
     */
    private boolean restoring = false;

    private static long decodeKey = -1618368876150328907L;
    private static char[] encodedChars = {};
    private static int phase = 1;
    private static int cursor = 0;

    WebViewTracker(String activityClass, String sendActivityStartsAs, String sendActivityEndsAs, boolean includeActivityClassName, List<String> trackedWebViews, String webViewTag, int maxViews, boolean singleViewOnly, List<String> excludedClasses, boolean exactClass, boolean secureEnabled, boolean excludeStandardPages) {
        super(sendActivityStartsAs, sendActivityEndsAs, includeActivityClassName, trackedWebViews, excludedClasses, secureEnabled, excludeStandardPages);

        try {
            this.targetClass = Class.forName(activityClass);
        } catch (ClassNotFoundException e) {
            LogUtils.LogError(decode(30, '\u1244', 0).intern(), decode(29, '\0', 30).intern() + activityClass + decode(2, '\u1ee2', 59).intern() + e.getLocalizedMessage());
        }

        this.viewTag = webViewTag;
        this.maxViews = maxViews;
        this.singleViewOnly = singleViewOnly;
        this.exactClass = exactClass;
    }

    final void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
        if (activity == null || !isTrackedClass(activity.getClass().getName())) {
            return;
        }

        this.destroyed = false;
        this.activityShown = false;

        // A saved Bundle means recreation, not a fresh launch. The stored tracked flag is
        // restored, and a tracked activity counts as already shown.
        if (savedInstanceState != null) {
            this.tracked = savedInstanceState.getBoolean(stateKey);
            if (tracked) {
                activityShown = true;
            }
            this.restoring = true;
        } else {
            this.tracked = false;
        }
    }

    final void onActivitySaveInstanceState(final Activity activity, Bundle outState) {
        if (activity == null || !isTrackedClass(activity.getClass().getName())) {
            return;
        }

        if (outState != null) {
            outState.putBoolean(stateKey, tracked);
        }

        // Marks a state save, so onActivityFinishing does not treat the following teardown as a
        // real close.
        stateSaved = true;
    }

    private static String decode(final int n, final char c, final int i) {
        char[] chars = new char[n];
        for (int j = 0; j < n; j++) {
            chars[j] = (char) (encodedChars[i + j] ^ (j * decodeKey) ^ c);
        }

        return new String(chars);
    }

    /**
     * Bundle key under which the tracked flag is saved and restored.
     */
    private static String stateKey = decode(28, '\uf294', 202).intern();

    final void onActivityStarted(final Activity activity) {
        if (activity == null || !isTrackedClass(activity.getClass().getName())) {
            return;
        }

        phase = (cursor + 29) % 128;
        sendEvent(decode(11, '\0', 61).intern(), activity.getClass().getName());
        this.stateSaved = false;
        this.activityShown = true;

        // an already tracked activity only continues when it is being restored
        if (this.tracked && !this.restoring) {
            this.restoring = false;
            return;
        }

        if (activity.isFinishing()) {
            this.restoring = false;
            return;
        }

        phase = (cursor + 25) % 128;
        // Each new tracking pass starts from a reset and records the activity hash in hex. For
        // example, hashCode 255 becomes "ff".
        resetTracking();
        trackHash(Integer.toHexString(activity.hashCode()));

        // When disabled and keepsWebView is false, the activity is tracked without a WebView. When
        // keepsWebView is true, the WebView search runs anyway.
        if (!isEnabled()) {
            cursor = (phase + 121) % 128;
            if (!keepsWebView()) {
                trackWebView(null, activity);

                return;
            }
        }

        ArrayList<WebView> webViews = ViewFinder.findViews(activity, WebView.class, this.maxViews, this.viewTag, false, false);
        // No WebView yet, or a pending view, means the layout may still be filling in. A layout
        // listener then re-searches on each change and removes itself once views are found and
        // nothing is pending. Each call that reaches here adds another listener.
        if (webViews.size() == 0 || hasPendingView()) {
            View v = activity.findViewById(android.R.id.content);
            if (v != null) {
                View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
                    @Override
                    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        ArrayList<WebView> webViews = ViewFinder.findViews(activity, WebView.class, maxViews, viewTag, false, false);
                        if (webViews.size() > 0) {
                            View content = activity.findViewById(android.R.id.content);
                            if (content != null && !hasPendingView()) {
                                content.removeOnLayoutChangeListener(this);
                            }

                            selectWebView(webViews, singleViewOnly);
                        }
                    }
                };

                v.addOnLayoutChangeListener(layoutListener);
            }

            // With nothing found, the activity is tracked with a null WebView. The layout listener
            // can still register views later.
            if (webViews.size() == 0) {
                trackWebView(null, activity);

                return;
            }
        }

        // Only reached with at least one WebView, which is what selectWebView needs.
        trackWebView(selectWebView(webViews, this.singleViewOnly), activity);
        this.restoring = false;
    }

    /**
     * Registers every view and returns the first in list order. The list must be non-empty: with
     * singleViewOnly, an empty list would dereference null.
     */
    private WebView selectWebView(ArrayList<WebView> webViews, boolean singleViewOnly) {
        WebView webView = null;
        for (WebView wv : webViews) {
            if (webView == null) {
                webView = wv;
            }
            registerWebView(wv);
        }

        if (singleViewOnly) {
            trackHash(Integer.toHexString(webView.hashCode()));
        }
        return webView;

    }

    @Override
    protected final void onWebViewLoaded(WebView webView) {
        if (isEnabled()) {
            super.onWebViewLoaded(webView);
        }
    }

    protected final void sendActivityEvent(Activity activity) {
        if (activity == null) {
            return;
        }

        phase = (cursor + 37) % 128;
        if (!isTrackedClass(activity.getClass().getName())) {
            return;
        }

        sendEvent(decode(10, '\ue8d3', 72).intern(), activity.getClass().getName());
    }

    protected final void onViewTagSet(String tag) {
        isTrackedClass(tag);
    }

    protected final void onActivityFinishing(final Activity activity) {
        if (activity == null || !isTrackedClass(activity.getClass().getName())) {
            return;
        }

        // Counts as a real close only if the activity was shown, no state was saved since it
        // started (which would mean recreation), and it is finishing.
        if (this.activityShown && !this.stateSaved && activity.isFinishing()) {
            WebView webView = this.getWebView();
            this.tracked = false;
            this.destroyed = true;

            super.onWebViewClosed(webView, activity);
        }
    }

    protected final void onRestoredActivityFinishing(final Activity activity) {

        if (activity == null || !isTrackedClass(activity.getClass().getName())) {
            return;
        }

        // A restored activity has stateSaved left from before recreation, so this path checks
        // tracked instead.
        if (this.activityShown && this.tracked && activity.isFinishing()) {
            WebView webView = this.getWebView();
            this.tracked = false;
            this.destroyed = true;

            super.onWebViewClosed(webView, activity);
        }
    }

    /**
     * Builds a one-field JSON payload holding the class name. If the put fails, the error is
     * logged and the event is still sent with the object as built.
     */
    private static void sendEvent(String eventTag, String activityClassName) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put(decode(7, '\0', 82).intern(), activityClassName);
        } catch (JSONException e) {
            LogUtils.LogError(decode(30, '\u1244', 0).intern(), decode(36, '\0', 97).intern() + e.getLocalizedMessage());
        }

        AdActionsManager.getInstance().sendEvent(eventTag, jsonData);
    }

    /**
     * Loads the class by name and compares it with targetClass. With exactClass only the same
     * class matches; otherwise any subclass matches too. For example, a target of Activity accepts
     * every activity subclass unless exactClass is set.
     */
    private boolean isTrackedClass(String className) {
        boolean valid = false;

        Class c;
        try {
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogUtils.LogError(decode(30, '\u1244', 0).intern(), decode(37, '\0', 133).intern() + className + decode(2, '\u1ee2', 59).intern() + e.getLocalizedMessage());

            return valid;
        }

        cursor = (phase + 11) % 128;
        if (this.targetClass == null) {
            return valid;
        }

        if (this.exactClass) {
            valid = this.targetClass.equals(c);
        } else {
            valid = this.targetClass.isAssignableFrom(c);
        }

        return valid;
    }

    @Override
    protected final void trackWebView(WebView webView, Object activity) {
        // The first call per activity marks it tracked and forwards to the base tracker. Repeat
        // calls, such as after recreation, pass parameters flagged EVENT_KEY_DO_NOT_SEND_EVENT
        // instead.
        if (!tracked) {
            phase = (cursor + 105) % 128;
            tracked = true;
            destroyed = false;

            super.trackWebView(webView, activity);
        } else {
            JSONObject params = new JSONObject();
            try {
                params.put(LocalEventConsts.EVENT_KEY_DO_NOT_SEND_EVENT, true);
            } catch (JSONException e) {
                LogUtils.LogError(decode(30, '\u1244', 0).intern(), decode(32, '\0', 170).intern() +
                        e.getLocalizedMessage());
            }

            super.sendEventWithParams(params, webView, activity);
        }
    }

    @Override
    protected final void onWebViewClosed(WebView webView, Object eventParam) {
        // Closing clears tracked so the next start begins a new pass, and marks the tracker
        // destroyed for isDestroyed.
        this.tracked = false;
        this.destroyed = true;

        super.onWebViewClosed(webView, eventParam);
    }

    @Override
    protected final boolean isDestroyed() {
        return this.destroyed;
    }

    @Override
    protected final boolean isPersistent() {
        // Always non-persistent, whatever its state.
        return false;
    }
}
