package com.dralatec.traceback.integration;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.UserAdActionsCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns tracked events into stored entries and uploads them in batches; requests the user's ad actions.
 */
public final class AdActionsManager {

    // Keys and names of the event and report formats: plain values of our own.
    private static final String[] keys = {"name", "timestamp", "revision", "data", "meta", "appsflyer_uid",
            "adjust_adid", "error", "type", "message", "trace", "details", "token", "vendor", "tags", "events",
            "events", "actions"};
    private static final int KEY_NAME = 0, KEY_TIMESTAMP = 1, KEY_REVISION = 2, KEY_DATA = 3, KEY_META = 4,
            KEY_APPSFLYER_UID = 5, KEY_ADJUST_ADID = 6, KEY_ERROR_EVENT = 7, KEY_ERROR_TYPE = 8, KEY_ERROR_MESSAGE = 9,
            KEY_ERROR_TRACE = 10, KEY_ERROR_DETAILS = 11, KEY_TOKEN = 12, KEY_VENDOR = 13, KEY_TAGS = 14,
            KEY_EVENTS = 15, KEY_EVENTS_PATH = 16, KEY_ACTIONS_PATH = 17;

    private static final String STORAGE_NAME = "traceback_storage";
    private static final String EVENTS_NAME = "traceback_events";
    private static final String EVENT_KEY_PREFIX = "event_";
    private static final int BATCH_SIZE = 40;

    private static final String TAG = "AdActionsManager";

    private static AdActionsManager instance;

    private Context context;
    private String vendorId;
    private Storage storage;
    private final State state = new State();
    private final LinkedHashSet<String> tags = new LinkedHashSet<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Thread waitLoop;
    private boolean flushing;
    private boolean uploaded;
    private boolean requesting;
    private boolean mirrorEnabled;
    private int revision;

    Handler handler;
    EventStore store;
    final RetryQueue queue = new RetryQueue();
    final ArrayList<JsonEntry> pendingEntries = new ArrayList<>();

    public static synchronized AdActionsManager getInstance() {
        if (instance == null) {
            instance = new AdActionsManager();
        }
        return instance;
    }

    private static String key(int index) {
        return keys[index];
    }

    /** Keeps the app's context and token; the app counts as in the foreground again whenever it comes back. */
    public void init(Context context, String token, String vendorId) {
        this.context = context.getApplicationContext();
        this.handler = new Handler(Looper.getMainLooper());
        this.vendorId = vendorId;
        TrackerConfig.getInstance().setToken(token);
        DeviceInfo.registerReceiver(this.context, LocalEventConsts.EVENT_APP_TO_FOREGROUND, new LocalEvent() {
            @Override
            public void onEvent(JSONObject extra, Object... objects) {
                state.foreground = true;
            }
        });
    }

    /** Opens the event store, queues what earlier runs left in it and starts the upload loop. */
    public synchronized void startUploads() {
        store = new EventStore(EVENTS_NAME, EVENT_KEY_PREFIX, new KeyValueStore(EVENTS_NAME, EVENTS_NAME));
        PriorityQueue stored = store.getEvents();
        if (stored != null) {
            synchronized (queue) {
                queue.addAll(stored);
            }
        }
        if (waitLoop == null) {
            waitLoop = new Thread(new WaitLoopTask(this));
            waitLoop.start();
        }
        notifyAll();
    }

    public Context getContext() {
        return context;
    }

    public Handler getHandler() {
        return handler;
    }

    public State getState() {
        return state;
    }

    public boolean isMirrorEnabled() {
        return mirrorEnabled;
    }

    public synchronized Storage getStorage() {
        if (storage == null) {
            storage = new Storage(new KeyValueStore(STORAGE_NAME, STORAGE_NAME));
        }
        return storage;
    }

    public synchronized void addTags(Collection tags) {
        this.tags.addAll(tags);
    }

    public synchronized void removeTags(Collection tags) {
        this.tags.removeAll(tags);
    }

    synchronized ArrayList<String> getTags() {
        return new ArrayList<>(tags);
    }

    public boolean isPackageInstalled(String packageName) {
        return getInstallTime(packageName) > 0;
    }

    /** The time the package was first installed, 0 if it is not installed. */
    public long getInstallTime(String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public void trackEvent(String name, JSONObject event, JSONObject meta) throws JSONException {
        JSONObject payload = new JSONObject();
        synchronized (this) {
            payload.put(key(KEY_NAME), name);
            payload.put(key(KEY_TIMESTAMP), DeviceInfo.getCurrentTimeMillis());
            payload.put(key(KEY_REVISION), revision++);
        }
        payload.put(key(KEY_DATA), event);
        payload.put(key(KEY_META), meta);
        JsonEntry entry = new JsonEntry(EventStore.wrapEvent(payload), true);
        synchronized (this) {
            store.addEvent(entry);
            synchronized (queue) {
                queue.add(entry);
            }
            notifyAll();
        }
    }

    /** An install's attribution, with the AppsFlyer id. */
    public void trackEvent(String name, Map data, String appsFlyerUid) {
        trackAttribution(name, data, KEY_APPSFLYER_UID, appsFlyerUid);
    }

    /** An install's attribution, with the Adjust id. */
    public void sendAttribution(String name, HashMap data, String adid) {
        trackAttribution(name, data, KEY_ADJUST_ADID, adid);
    }

    private void trackAttribution(String name, Map data, int idKey, String id) {
        try {
            JSONObject meta = new JSONObject();
            meta.put(key(idKey), id);
            trackEvent(name, new JSONObject(data), meta);
        } catch (JSONException e) {
            LogUtils.LogError(TAG, name, e);
        }
    }

    public void sendEvent(String name, JSONObject event) {
        try {
            trackEvent(name, event, new JSONObject());
        } catch (JSONException e) {
            LogUtils.LogError(TAG, name, e);
        }
    }

    /** An error of the SDK, sent as an event. */
    public void record(String type, String message, String trace, String details) {
        try {
            JSONObject error = new JSONObject();
            error.put(key(KEY_ERROR_TYPE), type);
            error.put(key(KEY_ERROR_MESSAGE), message);
            error.put(key(KEY_ERROR_TRACE), trace);
            error.put(key(KEY_ERROR_DETAILS), details);
            trackEvent(key(KEY_ERROR_EVENT), error, new JSONObject());
        } catch (JSONException e) {
            // an error report that can't be built is dropped: reporting it would loop
        }
    }

    /** The app went to the background: what is queued goes out now. */
    public synchronized void handleBackground() {
        state.foreground = false;
        notifyAll();
    }

    /** Asks the server for the user's ad actions; the answer goes to the callback. One request at a time. */
    public void requestAdActions(UserAdActionsCallback callback) {
        synchronized (this) {
            if (requesting) {
                return;
            }
            requesting = true;
        }
        final AdActionsResponseHandler responseHandler = new AdActionsResponseHandler(this, callback);
        worker.execute(new SafeRunnable() {
            @Override
            public void safeRun() {
                HttpResponse response = null;
                JSONObject body = null;
                try {
                    response = ReportUploader.sendRequest(buildReport(null),
                            TrackerConfig.getInstance().buildPath(key(KEY_ACTIONS_PATH)));
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        body = new JSONObject(ReportUploader.readBody(response));
                    }
                } catch (Exception e) {
                    body = null;
                }
                if (body != null) {
                    responseHandler.onJsonResponse(body);
                } else {
                    responseHandler.onHttpResponse(response);
                }
            }
        });
    }

    static synchronized void finishRequest(AdActionsManager manager) {
        manager.requesting = false;
    }

    /** The ad actions are the objects of the answer's list (its first array). */
    static ArrayList parseAdActions(JSONObject response) {
        ArrayList<JSONObject> actions = new ArrayList<>();
        Iterator<String> keys = response.keys();
        while (keys.hasNext()) {
            JSONArray list = response.optJSONArray(keys.next());
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject action = list.optJSONObject(i);
                    if (action != null) {
                        actions.add(action);
                    }
                }
                break;
            }
        }
        return actions;
    }

    private JSONObject buildReport(Collection<JsonEntry> entries) throws JSONException {
        JSONObject report = new JSONObject();
        report.put(key(KEY_TOKEN), TrackerConfig.getInstance().getToken());
        report.put(key(KEY_VENDOR), vendorId);
        report.put(key(KEY_TAGS), new JSONArray(getTags()));
        if (entries != null) {
            JSONArray events = new JSONArray();
            for (JsonEntry entry : entries) {
                events.put(entry.getJson());
            }
            report.put(key(KEY_EVENTS), events);
        }
        return report;
    }

    // Upload loop: WaitLoopTask waits on this manager and posts checkPosted; checkPosted hands a batch to a FlushTask.
    // Lock order: this manager, then queue, then pendingEntries.

    /** In the foreground, the events of one moment are sent together. */
    static boolean shouldDelay(AdActionsManager manager) {
        return manager.state.isForeground();
    }

    /** Starts a FlushTask with the next batch, unless one is running. Called holding this manager's lock. */
    void checkPosted() {
        if (flushing || !TrackerConfig.getInstance().isConfigured()) {
            return;
        }
        synchronized (queue) {
            synchronized (pendingEntries) {
                while (pendingEntries.size() < BATCH_SIZE && !queue.isEmpty()) {
                    pendingEntries.add(queue.poll());
                }
                if (pendingEntries.isEmpty()) {
                    return;
                }
            }
        }
        flushing = true;
        worker.execute(new FlushTask(this));
    }

    /** Uploads the pending batch; true when the server took it. */
    boolean uploadPendingEntries() {
        try {
            HttpResponse response = ReportUploader.sendRequest(buildReport(pendingEntries),
                    TrackerConfig.getInstance().buildPath(key(KEY_EVENTS_PATH)));
            uploaded = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
        } catch (Exception e) {
            uploaded = false;
        }
        return uploaded;
    }

    /** A batch is done; a failed one goes back to the queue, entry by entry. */
    static void onFlushFinished(AdActionsManager manager) {
        manager.flushing = false;
        if (!manager.uploaded) {
            for (int i = 0; i < manager.pendingEntries.size(); i++) {
                manager.handler.post(new RetryTask(manager));
            }
        }
    }

    /** After a batch went through: the next one, if any. */
    synchronized void flushPending() {
        synchronized (pendingEntries) {
            pendingEntries.clear();
        }
        notifyAll();
    }

    /** The next entry of a failed batch (RetryTask hands it back to the queue). */
    JsonEntry nextEntry() {
        synchronized (pendingEntries) {
            return pendingEntries.isEmpty() ? null : pendingEntries.remove(0);
        }
    }

    static void onWaitInterrupted(AdActionsManager manager) {
        manager.waitLoop = null;
    }

    /** Whether the app is in the foreground. */
    public static final class State {
        private volatile boolean foreground = true;

        public boolean isForeground() {
            return foreground;
        }
    }

    /** The entries waiting for upload, oldest first. */
    static final class RetryQueue extends PriorityQueue<JsonEntry> {
        void retry(JsonEntry entry) {
            if (entry != null && !contains(entry)) {
                add(entry);
            }
        }
    }

    /** Key-value storage of the SDK's own data (cached ad actions, cached install events). */
    public static final class Storage {
        private final KeyValueStore store;

        Storage(KeyValueStore store) {
            this.store = store;
        }

        public void put(String key, String value) {
            store.putValue(key, value);
        }

        public void remove(String key) {
            store.removeKey(key);
        }

        public Map<String, String> getAllWithPrefix(String prefix) {
            return store.queryAll(prefix);
        }
    }
}
