package com.dralatec.traceback.integration;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Creates the trackers for the integrations' listener descriptions (IntegrationUtils.setupActivityListener,
 * setupDialogListener and setupViewListeners hand them over once the SDK start has set it as their hook)
 * and follows the ad views found under the root views.
 *
 * A description is keyed by hidden strings, so it is read by its entries' order and type only:
 * the strings are the watched class, the tracker name (the integration's event-name suffix) and the
 * page script; the first array the click URL prefixes, the second the excluded web view classes;
 * the first number the most web views looked for; the booleans: tracked, one web view only.
 */
public final class ViewMonitor implements IntegrationUtils.ListenerSetupHook {

    private static final WeakHashMap<View, AdHandler> adHandlers = new WeakHashMap<View, AdHandler>();

    public ViewMonitor() {
    }

    /** A tracker for the ad activity class named in the description, fed by the activity events. */
    @Override
    public void setupActivityListener(JSONObject description) {
        ListenerInfo info = new ListenerInfo(description);
        WebViewTracker tracker = new WebViewTracker(info.string(0), info.string(1), info.string(2), info.flag(0),
                info.list(0), null, info.number(0, -1), info.flag(1), info.list(1), false, false, false);

        LocalEventManager.register(LocalEventConsts.EVENT_ACTIVITY_CREATED, new ActivityEvent(tracker, ActivityEvent.CREATED));
        LocalEventManager.register(LocalEventConsts.EVENT_ACTIVITY_STARTED, new ActivityEvent(tracker, ActivityEvent.STARTED));
        LocalEventManager.register(LocalEventConsts.EVENT_ACTIVITY_SAVE_INSTANCE_STATE, new ActivityEvent(tracker, ActivityEvent.SAVED));
        LocalEventManager.register(LocalEventConsts.EVENT_ACTIVITY_PAUSED, new ActivityEvent(tracker, ActivityEvent.PAUSED));
        LocalEventManager.register(LocalEventConsts.EVENT_ACTIVITY_STOPPED, new ActivityEvent(tracker, ActivityEvent.STOPPED));
        LocalEventManager.register(LocalEventConsts.EVENT_ACTIVITY_DESTROYED, new ActivityEvent(tracker, ActivityEvent.DESTROYED));
    }

    /** A dialog is a root view of its own: its ad views are looked for like any other's. */
    @Override
    public void setupDialogListener(JSONObject description) {
        setupViewListeners(description);
    }

    /** Watches every root view's layout for views of the class named in the description. */
    @Override
    public void setupViewListeners(JSONObject description) {
        new Handler(Looper.getMainLooper()).post(new AddListenerTask(ViewTracker.getInstance(),
                new LayoutListenerRegistrar(new JsonLayoutListener(description))));
    }

    /** A root view was laid out: each new view of the watched class under it gets its handlers. */
    static void handleLayoutChange(JSONObject description, View root) throws ClassNotFoundException {
        ListenerInfo info = new ListenerInfo(description);
        Class<? extends View> type = Class.forName(info.string(0)).asSubclass(View.class);
        for (View adView : ViewFinder.findViews(root, type, -1, null, false, false)) {
            AdHandler handler;
            synchronized (adHandlers) {
                if (adHandlers.containsKey(adView)) {
                    continue;
                }
                handler = new AdHandler(info, adView);
                adHandlers.put(adView, handler);
            }
            DisplayHandler display = new DisplayHandler(handler);
            adView.addOnLayoutChangeListener(new AdLayoutListener(handler));
            adView.addOnLayoutChangeListener(new DisplayLayoutListener(display));
            handler.onLayout(adView);
            display.onLayout(adView);
        }
    }

    /** The tracker of one ad view: registers the web views under it. */
    static final class AdHandler extends BaseTracker {
        private WeakReference<View> adView;
        private int maxViews;

        AdHandler(ListenerInfo info, View adView) {
            super(info.string(1), info.string(2), info.flag(0), info.list(0), info.list(1), false, false);
            this.adView = new WeakReference<View>(adView);
            this.maxViews = info.number(0, -1);
            trackHash(Integer.toHexString(adView.hashCode()));
        }

        final void onLayout(View view) {
            if (isEnabled()) {
                for (WebView webView : ViewFinder.findViews(view, WebView.class, this.maxViews, null, false, false)) {
                    registerWebView(webView);
                }
            }
        }

        /** The ad view is shown: the display, with its first web view when tracked. */
        final void onDisplayed(View view) {
            ArrayList<WebView> webViews = isEnabled() ? ViewFinder.findViews(view, WebView.class, 1, null, false, false) : new ArrayList<WebView>();
            trackWebView(webViews.isEmpty() ? null : webViews.get(0), view);
        }

        @Override
        final Object[] displayObjects(WebView webView, Object eventParam) {
            return new Object[]{eventParam, webView};
        }

        @Override
        protected final boolean isDestroyed() {
            return this.adView.get() == null;
        }

        @Override
        protected final boolean isPersistent() {
            return true;
        }
    }

    /** Posts an ad view's display the first time it is laid out shown. */
    static final class DisplayHandler {
        private AdHandler handler;
        private boolean displayed;

        DisplayHandler(AdHandler handler) {
            this.handler = handler;
        }

        final void onLayout(View view) {
            if (!this.displayed && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
                this.displayed = true;
                this.handler.onDisplayed(view);
            }
        }
    }

    /** Hands one activity event of the bus to the tracker. */
    static final class ActivityEvent extends LocalEvent {
        static final int CREATED = 0, STARTED = 1, SAVED = 2, PAUSED = 3, STOPPED = 4, DESTROYED = 5;

        private WebViewTracker tracker;
        private int kind;

        ActivityEvent(WebViewTracker tracker, int kind) {
            this.tracker = tracker;
            this.kind = kind;
        }

        @Override
        public final void onEvent(JSONObject json, Object... objects) {
            Activity activity = find(Activity.class, objects);
            Bundle state = find(Bundle.class, objects);
            switch (this.kind) {
                case CREATED:
                    this.tracker.onActivityCreated(activity, state);
                    break;
                case STARTED:
                    this.tracker.onActivityStarted(activity);
                    break;
                case SAVED:
                    this.tracker.onActivitySaveInstanceState(activity, state);
                    break;
                case PAUSED:
                    this.tracker.onActivityFinishing(activity);
                    break;
                case STOPPED:
                    this.tracker.sendActivityEvent(activity);
                    break;
                default:
                    this.tracker.onRestoredActivityFinishing(activity);
                    break;
            }
        }

        private static <T> T find(Class<T> type, Object[] objects) {
            if (objects != null) {
                for (Object object : objects) {
                    if (type.isInstance(object)) {
                        return type.cast(object);
                    }
                }
            }
            return null;
        }
    }

    /** A listener description's entries, by insertion order and type. */
    static final class ListenerInfo {
        private ArrayList<String> strings = new ArrayList<String>();
        private ArrayList<List<String>> lists = new ArrayList<List<String>>();
        private ArrayList<Integer> numbers = new ArrayList<Integer>();
        private ArrayList<Boolean> flags = new ArrayList<Boolean>();

        ListenerInfo(JSONObject description) {
            Iterator<String> keys = description.keys();
            while (keys.hasNext()) {
                Object value = description.opt(keys.next());
                if (value instanceof String) {
                    this.strings.add((String) value);
                } else if (value instanceof Boolean) {
                    this.flags.add((Boolean) value);
                } else if (value instanceof Number) {
                    this.numbers.add(((Number) value).intValue());
                } else if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray) value;
                    ArrayList<String> list = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.optString(i));
                    }
                    this.lists.add(list);
                }
            }
        }

        String string(int index) {
            return index < this.strings.size() ? this.strings.get(index) : null;
        }

        List<String> list(int index) {
            return index < this.lists.size() ? this.lists.get(index) : null;
        }

        int number(int index, int absent) {
            return index < this.numbers.size() ? this.numbers.get(index) : absent;
        }

        boolean flag(int index) {
            return index < this.flags.size() && this.flags.get(index);
        }
    }
}
