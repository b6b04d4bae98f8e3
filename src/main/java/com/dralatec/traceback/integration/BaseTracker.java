/*
 * Watches an ad display's web views and turns their page activity into integration events.
 * sendEventWithParams registers a web view by finding its current client through reflection and
 * wrapping it in a TrackingWebViewClient. That client reports page starts and finishes back
 * through onPageStateChanged, which completes a display still waiting for its web view and runs
 * the page script. It also splits URLs into messages from the page script and navigations that may
 * count as clicks. Every event goes through post with the shared state (owner, hash, pending and
 * click flags), which resetTracking clears. A hash set by trackHash before posting is added to
 * later event data.
 */
package com.dralatec.traceback.integration;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks the web views of one ad display: wraps each web view's client ({@link TrackingWebViewClient}) to hear
 * its page loads, link clicks and the page script's messages, and posts the integration's events,
 * {@code LocalEventConsts.EVENT_INTG_*} + {@link #EVENT_SEPARATOR} + {@link #trackerName}, with the web view
 * and the display's owner (activity or ad view).
 */
abstract class BaseTracker {

    // Our own separator: the one the integrations put between an event name and their suffix is hidden.
    static final String EVENT_SEPARATOR = "_";

    // Where the field search for a web view's client goes: the web view and its engine's classes.
    private static final List<String> CLIENT_FIELD_PREFIXES = Arrays.asList("android.webkit.", "com.android.webview.");
    private static final int CLIENT_FIELD_DEPTH = 4;
    private static final String TAG = BaseTracker.class.getSimpleName();

    boolean enabled;
    /**
     * Matched with String.startsWith; read directly by TrackingWebViewClient.
     */
    List<String> clickPatterns;
    String trackerName;

    private String script;
    private List<String> excludedClasses;
    private boolean redirectTracked;
    private boolean keepsWebView;

    /**
     * Weak references, so the tracker never keeps a web view alive; cleared references stay in the
     * list until resetTracking empties it.
     */
    private ArrayList<WeakReference<WebView>> webViews = new ArrayList<WeakReference<WebView>>();
    private WeakReference<WebView> webView;
    /**
     * The display's owner, posted with every later event until a reset.
     */
    private Object eventParam;
    /**
     * Added to event data by createEventData only when the params carry no hash of their own.
     */
    private String hash;
    /**
     * True while the last display event went out with a null web view; only then does
     * trackWebView(WebView) repost it.
     */
    private boolean pendingView;
    /**
     * Set by dispatchEvent and cleared on close or reset; while it is set, a navigation does not
     * capture the client's initial URL.
     */
    private boolean clickActive;

    /**
     * @param trackerName     the integration's suffix of the posted event names
     * @param script          script run in the tracked page once it is loaded (null: none)
     * @param enabled         the display's web views and their clicks are tracked
     * @param clickPatterns   URL prefixes that count as clicks (null or empty: every link)
     * @param excludedClasses web view classes left alone
     * @param redirectTracked the page's data is sent as a redirect's
     * @param keepsWebView    the web views are looked for even when not tracked
     */
    BaseTracker(String trackerName, String script, boolean enabled, List<String> clickPatterns, List<String> excludedClasses, boolean redirectTracked, boolean keepsWebView) {
        this.trackerName = trackerName;
        this.script = script;
        this.enabled = enabled;
        this.clickPatterns = clickPatterns;
        this.excludedClasses = excludedClasses;
        this.redirectTracked = redirectTracked;
        this.keepsWebView = keepsWebView;
    }

    protected abstract boolean isDestroyed();

    protected abstract boolean isPersistent();

    /** Starts a display: posts the display event with the web view (null while none is shown yet). */
    protected void trackWebView(WebView webView, Object eventParam) {
        // Unlike the repost from trackWebView(WebView), these params carry no
        // EVENT_KEY_DO_NOT_SEND_EVENT flag.
        sendEventWithParams(new JSONObject(), webView, eventParam);
    }

    /** A registered web view was laid out: it completes a display that waited for its web view. */
    final void trackWebView(WebView webView) {
        // Page starts and finishes call this as well, but it returns at once unless a display is
        // still waiting for its web view.
        if (webView == null || !hasPendingView() || isDestroyed()) {
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put(LocalEventConsts.EVENT_KEY_DO_NOT_SEND_EVENT, true);
        } catch (JSONException e) {
            LogUtils.LogError(TAG, e.getLocalizedMessage());
        }
        // The stored owner is reused; since the web view is non-null, sendEventWithParams clears
        // pendingView, so only the first layout or page event completes the display.
        sendEventWithParams(params, webView, this.eventParam);
    }

    protected void sendEventWithParams(JSONObject params, WebView webView, Object eventParam) {
        this.eventParam = eventParam;
        // Recomputed on every display; a null web view leaves the previous weak reference in
        // this.webView untouched.
        this.pendingView = webView == null;
        if (webView != null) {
            // Registration may skip an excluded class, yet the web view is still kept as the
            // display's web view below.
            registerWebView(webView);
            this.webView = new WeakReference<WebView>(webView);
        }

        post(LocalEventConsts.EVENT_INTG_AD_DISPLAYED, createEventData(this, params), displayObjects(webView, eventParam));
    }

    /** The objects posted with a display event. */
    Object[] displayObjects(WebView webView, Object eventParam) {
        return new Object[]{webView, eventParam};
    }

    protected void onWebViewClosed(WebView webView, Object eventParam) {
        // Posted before any reset, so createEventData still adds the display's hash.
        post(LocalEventConsts.EVENT_INTG_AD_CLOSED, createEventData(this, new JSONObject()), webView, eventParam);
        this.pendingView = false;
        this.clickActive = false;
        // A persistent tracker keeps its web views, owner and hash for the next display.
        if (!isPersistent()) {
            resetTracking();
        }
    }

    /** A page finished loading in a tracked web view: the tracker's script runs in it. */
    protected void onWebViewLoaded(WebView webView) {
        if (this.script != null && !isDestroyed()) {
            // onPageStateChanged calls this on both page start and page finish, so the script can
            // run twice for one page.
            webView.evaluateJavascript(this.script, null);
        }
    }

    /** Called by the wrapped client when a page starts or finishes loading. */
    final void onPageStateChanged(WebView webView) {
        if (isDestroyed()) {
            return;
        }
        trackWebView(webView);
        onWebViewLoaded(webView);
    }

    final void resetTracking() {
        // Only the tracker's own state is dropped; wrapped clients and layout listeners stay
        // attached to their web views.
        this.webViews.clear();
        this.webView = null;
        this.eventParam = null;
        this.hash = null;
        this.pendingView = false;
        this.clickActive = false;
    }

    /** The hash that identifies the display in its events. */
    final void trackHash(String hash) {
        this.hash = hash;
    }

    final boolean isEnabled() {
        return this.enabled;
    }

    final boolean keepsWebView() {
        return this.keepsWebView;
    }

    final boolean hasPendingView() {
        return this.pendingView;
    }

    final boolean isRedirectTracked() {
        return this.redirectTracked;
    }

    final boolean isClickTrackingActive() {
        return this.clickActive;
    }

    final WebView getWebView() {
        return this.webView != null ? this.webView.get() : null;
    }

    /** Wraps the web view's client, once, and watches its layout. */
    final void registerWebView(WebView webView) {
        // Excluded classes are matched by exact class name, so a subclass not listed is still
        // tracked.
        if (webView == null || isRegistered(webView)
                || (this.excludedClasses != null && this.excludedClasses.contains(webView.getClass().getName()))) {
            return;
        }
        this.webViews.add(new WeakReference<WebView>(webView));

        WebViewClient client = findWebViewClient(webView);
        // A client that is already a wrapper with this tracker's tag is left alone, so wrappers do
        // not stack for the same name. String.valueOf turns a null name into "null".
        if (!(client instanceof WrappedWebViewClient) || !String.valueOf(this.trackerName).equals(((WrappedWebViewClient) client).getTag())) {
            webView.setWebViewClient(new TrackingWebViewClient(this, client, String.valueOf(this.trackerName)));
        }
        // Added once per new registration, since registered web views return above.
        webView.addOnLayoutChangeListener(new WebViewLayoutListener(this, webView));
    }

    private boolean isRegistered(WebView webView) {
        for (WeakReference<WebView> ref : this.webViews) {
            // Identity comparison; a cleared reference yields null and never matches the non-null
            // web view.
            if (ref.get() == webView) {
                return true;
            }
        }
        return false;
    }

    private WebViewClient findWebViewClient(WebView webView) {
        // Searches the instance fields of the web view and its superclasses for one declared
        // exactly as WebViewClient.
        IntegrationUtils.ObjectField field = IntegrationUtils.getObjectField(webView, new WebViewClientFieldChecker(this), new AllFieldsGetter(this), CLIENT_FIELD_PREFIXES, CLIENT_FIELD_DEPTH);
        if (field != null) {
            return (WebViewClient) field.getValue();
        }
        // WebView.getWebViewClient exists from API 26 on; before that a failed search gives null,
        // and the new wrapper then wraps null.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? webView.getWebViewClient() : null;
    }

    /** The page's data, sent as a redirect's. */
    final void sendRedirectEvent(JSONObject params, WebView webView, String tag) {
        try {
            // The caller's params object is changed in place.
            params.put(LocalEventConsts.EVENT_KEY_IS_REDIRECT, true);
        } catch (JSONException e) {
            LogUtils.LogError(TAG, e.getLocalizedMessage());
        }
        sendDirectEvent(this, params, webView, tag);
    }

    /** The page's data (URLs, advertiser) for the display. */
    static void sendDirectEvent(BaseTracker tracker, JSONObject params, WebView webView, String tag) {
        tracker.post(LocalEventConsts.EVENT_INTG_AD_DISPLAYED_EXTRA, createEventData(tracker, params), webView, tracker.eventParam, tag);
    }

    /** A click in the tracked page. */
    static void dispatchEvent(BaseTracker tracker, JSONObject params, WebView webView, WrappedWebViewClient client, String tag) {
        tracker.clickActive = true;
        // When the web view's tag is not a String, the tag falls back to the client's tag, which
        // is the tracker name.
        tracker.post(LocalEventConsts.EVENT_INTG_AD_CLICKED, createEventData(tracker, params), webView, tracker.eventParam, tag != null ? tag : client.getTag());
    }

    /** A copy of the params with the display's hash and time. */
    static JSONObject createEventData(BaseTracker tracker, JSONObject params) {
        // A new object, so the caller's params never get the hash or time. For example {"a":1}
        // with hash "h" becomes {"a":1, hash:"h", timestamp:now}. Any timestamp already in the
        // params is replaced.
        JSONObject data = new JSONObject();
        try {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // opt keeps JSONObject.NULL values as they are.
                data.put(key, params.opt(key));
            }
            if (tracker.hash != null && !data.has(LocalEventConsts.EVENT_KEY_AD_HASH)) {
                data.put(LocalEventConsts.EVENT_KEY_AD_HASH, tracker.hash);
            }
            data.put(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis());
        } catch (JSONException e) {
            LogUtils.LogError(TAG, e.getLocalizedMessage());
        }
        return data;
    }

    /** The params after '?' in the page script's message: URL-encoded JSON (empty when not JSON). */
    static JSONObject parseJsonParams(String paramString) {
        try {
            // For example "%7B%22k%22%3A1%7D" decodes to {"k":1}. An empty string throws
            // JSONException and gives an empty object.
            return new JSONObject(Uri.decode(paramString));
        } catch (JSONException e) {
            LogUtils.LogError(TAG, e.getLocalizedMessage());
            return new JSONObject();
        }
    }

    static String getViewTag(WebView webView) {
        Object tag = webView.getTag();
        // Tags of any other type are ignored.
        return tag instanceof String ? (String) tag : null;
    }

    private void post(String event, JSONObject data, Object... objects) {
        // For example event "X" with tracker name "n" is posted as "X_n".
        LocalEventManager.post(event + EVENT_SEPARATOR + this.trackerName, data, objects);
    }

    static final class AllFieldsGetter implements IntegrationUtils.FieldGetter {
        private BaseTracker tracker;

        AllFieldsGetter(BaseTracker baseTracker) {
            this.tracker = baseTracker;
        }

        @Override
        public final Field[] get(Object obj) {
            // Static fields are left out; superclass fields are included.
            return DeviceInfo.getAllFields(obj, true);
        }
    }

    static final class TrackingWebViewClient extends WrappedWebViewClient {
        private static long decodeKey = 1924579068588599239L;
        private static char[] encodedChars = {};
        /**
         * Set when the URL was a script message; onPageFinished then skips the tracker callback
         * until the next page start resets it.
         */
        private boolean handledByScheme = false;
        private boolean pageLoading = false;
        /**
         * True when the wrapped client let the WebView load the URL itself and no page has
         * finished since then.
         */
        private boolean urlLoadPending = false;
        /**
         * Set on any finish or navigation and never cleared.
         */
        private boolean pageFinished = false;
        /**
         * The first original URL seen; clicks are compared against it to detect navigation.
         */
        private String initialUrl = null;
        private BaseTracker tracker;

        // Decodes an obfuscated string from the shared character table.
        private static String decode(int length, char key, int offset) {
            char[] chars = new char[length];
            for (int i = 0; i < length; i++) {
                chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
            }
            return new String(chars);
        }

        TrackingWebViewClient(BaseTracker baseTracker, WebViewClient webViewClient, String tag) {
            super(webViewClient, tag);
            this.tracker = baseTracker;
        }

        @Override
        public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            // The wrapped client hears the event before the tracker does.
            super.onPageStarted(webView, url, bitmap);
            this.handledByScheme = false;
            this.pageLoading = true;
            this.tracker.onPageStateChanged(webView);
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            if (!this.handledByScheme) {
                this.tracker.onPageStateChanged(webView);
            }
            this.pageLoading = false;
            this.urlLoadPending = false;
            this.pageFinished = true;
            if (this.initialUrl == null) {
                // Only the first finished page sets this, unless a page-data message resets it.
                this.initialUrl = webView.getOriginalUrl();
            }
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // URLs with this prefix are messages from the page script, not navigations.
            if (url.startsWith(decode(9, '\uc039', 0).intern())) {
                this.handledByScheme = true;
                // The rest has the form command?params. For example "cmd?%7B%7D" gives command
                // "cmd" and params "%7B%7D"; without a '?', all of it is the command and the
                // params are empty.
                String message = url.substring(url.indexOf(decode(9, '\uc039', 0).intern()) + decode(9, '\uc039', 0).intern().length());
                int queryStart = message.indexOf('?');
                String command = queryStart < 0 ? message : message.substring(0, queryStart);
                String paramString = queryStart < 0 ? "" : message.substring(queryStart + 1);
                // An unknown command is ignored but still goes through the return below.
                if (command.equals(decode(6, '\ub25e', 28).intern())) {
                    JSONObject params = BaseTracker.parseJsonParams(paramString);
                    WebMessageHandler.handle(params.optString(decode(6, '\u6109', 34).intern()), params.optString(decode(6, '\u6349', 40).intern()), params.optString(decode(6, '\u1d3c', 46).intern()), params.optString(decode(6, '\0', 52).intern()));
                } else if (command.equals(decode(6, '\u8720', 15).intern())) {
                    JSONObject params = BaseTracker.parseJsonParams(paramString);
                    BaseTracker.dispatchEvent(this.tracker, params, webView, this, BaseTracker.getViewTag(webView));
                } else if (command.equals(decode(6, '\ucb33', 9).intern())) {
                    // The page sending its data becomes the base URL for later navigation checks.
                    this.initialUrl = webView.getOriginalUrl();
                    JSONObject params = BaseTracker.parseJsonParams(paramString);
                    if (this.tracker.isRedirectTracked()) {
                        this.tracker.sendRedirectEvent(params, webView, BaseTracker.getViewTag(webView));
                    } else {
                        BaseTracker.sendDirectEvent(this.tracker, params, webView, BaseTracker.getViewTag(webView));
                    }
                } else if (command.equals(decode(6, '\u499a', 21).intern())) {
                    JSONObject params = BaseTracker.parseJsonParams(paramString);
                    LocalEventManager.post(LocalEventConsts.EVENT_CUSTOM + decode(1, '\u27c7', 27).intern() + this.tracker.trackerName, BaseTracker.createEventData(this.tracker, params), webView, BaseTracker.getViewTag(webView));
                }
                // If the wrapped client is not itself a wrapper, true stops the WebView from
                // loading the message URL. Otherwise the inner wrapper decides.
                return !(getWrappedWebViewClient() instanceof WrappedWebViewClient) ? true : getWrappedWebViewClient().shouldOverrideUrlLoading(webView, url);
            }
            // A disabled tracker skips click detection but still forwards the URL.
            if (this.tracker.enabled) {
                if (!this.tracker.isClickTrackingActive()) {
                    if (this.initialUrl == null) {
                        this.initialUrl = webView.getOriginalUrl();
                    }
                }
                // A null or empty pattern list makes every URL a click. Otherwise only the first
                // matching prefix sends one click.
                if (!(this.tracker.clickPatterns == null || this.tracker.clickPatterns.isEmpty())) {
                    Iterator<String> it = this.tracker.clickPatterns.iterator();
                    while (it.hasNext()) {
                        if (url.startsWith(it.next())) {
                            // Evaluated before the flags below change, so it reflects the state
                            // before this URL.
                            sendClickEvent(webView, url, isNavigating(webView));
                            break;
                        }
                    }
                } else {
                    sendClickEvent(webView, url, isNavigating(webView));
                }
            }
            this.pageFinished = true;
            this.pageLoading = false;
            boolean shouldOverrideUrlLoading = super.shouldOverrideUrlLoading(webView, url);
            // False from the wrapped client means the WebView will load the URL. A further
            // override before the page finishes is then reported as a redirect.
            this.urlLoadPending = !shouldOverrideUrlLoading;
            return shouldOverrideUrlLoading;
        }

        private boolean isNavigating(WebView webView) {
            // For example, a click lets the WebView load its URL, so urlLoadPending is set. If
            // that load leads to another override, this returns true and the click is marked as a
            // redirect.
            if (this.urlLoadPending || (this.pageLoading && this.pageFinished)) {
                return true;
            }
            // An unknown URL on either side counts as no navigation. A page whose original URL
            // differs from the initial one does count.
            if (webView.getOriginalUrl() == null || this.initialUrl == null || webView.getOriginalUrl().equals(this.initialUrl)) {
                return false;
            }
            return true;
        }

        private void sendClickEvent(WebView webView, String url, boolean isRedirect) {
            JSONObject params = new JSONObject();
            try {
                params.put(LocalEventConsts.EVENT_KEY_CLICK_URL, url);
                params.put(LocalEventConsts.EVENT_KEY_CLICK_SOURCE, decode(3, '\0', 58).intern());
                params.put(LocalEventConsts.EVENT_KEY_ORIGINAL_URL, webView.getOriginalUrl());
                if (isRedirect) {
                    params.put(LocalEventConsts.EVENT_KEY_IS_REDIRECT, true);
                }
            } catch (JSONException e) {
                LogUtils.LogError(decode(22, '\uc96f', 61).intern(), decode(27, '\u29c6', 83).intern() + e.getLocalizedMessage());
            }
            // As in the message branch, a non-String view tag falls back to the client's tag.
            BaseTracker.dispatchEvent(this.tracker, params, webView, this, BaseTracker.getViewTag(webView));
        }
    }

    static final class WebViewClientFieldChecker implements IntegrationUtils.ObjectFieldChecker {
        private BaseTracker tracker;

        WebViewClientFieldChecker(BaseTracker baseTracker) {
            this.tracker = baseTracker;
        }

        @Override
        public final boolean check(IntegrationUtils.ObjectField objectField) {
            // Only fields declared exactly as WebViewClient match, not fields of a subclass type.
            return WebViewClient.class.equals(objectField.getField().getType());
        }
    }
}
