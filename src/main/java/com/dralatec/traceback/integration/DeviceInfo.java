package com.dralatec.traceback.integration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local event delivery over the app's LocalBroadcastManager, and the reflection, JSON and URL
 * helpers the core and the integrations share.
 */
public final class DeviceInfo {

    private static final String TAG = "DeviceInfo";

    /** Names that have a registered handler: only their events keep objects. */
    private static final HashSet<String> registeredEvents = new HashSet<>();

    /** Objects posted with events, by the id their intent carries, until delivered. */
    private static final HashMap<String, Object> storedObjects = new HashMap<>();

    private static Handler mainHandler;

    private DeviceInfo() {
    }

    /**
     * Registers a handler for the local events of this name.
     */
    public static void registerLocalEvent(Context context, String event, LocalEvent handler) {
        registerReceiver(context, event, handler);
    }

    /**
     * Registers a handler for the intents of this action sent through the LocalBroadcastManager.
     * @return the receiver that calls the handler
     */
    public static BroadcastReceiver registerReceiver(Context context, String event, LocalEvent handler) {
        synchronized (DeviceInfo.class) {
            registeredEvents.add(event);
        }
        BroadcastReceiver receiver = new EventReceiver(handler);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(event));
        return receiver;
    }

    /**
     * Keeps an object that goes with an event until the event's handlers have read it. An event
     * nobody handles keeps nothing.
     * @return the id to put in the event's intent, or null when nothing was kept
     */
    public static synchronized String storeObject(Object object, String event) {
        if (!registeredEvents.contains(event)) {
            return null;
        }
        String id = UUID.randomUUID().toString();
        storedObjects.put(id, object);
        return id;
    }

    /**
     * The objects kept under this id. The first read of an id drops it once the current delivery
     * (all handlers of one intent run in one main-thread pass) is over.
     */
    static synchronized Object[] readObjects(final String id) {
        if (id == null || !storedObjects.containsKey(id)) {
            return new Object[0];
        }
        Object stored = storedObjects.get(id);
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new ObjectRelease(id));
        return (stored instanceof Object[]) ? (Object[]) stored : new Object[]{stored};
    }

    static synchronized void releaseObject(String id) {
        storedObjects.remove(id);
    }

    /**
     * The fields of an object's class, without static ones; with its superclasses' when asked.
     */
    public static Field[] getAllFields(Object object, boolean withSuperclasses) {
        List<Field> fields = new ArrayList<>();
        if (object != null) {
            for (Class cls = object.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
                for (Field field : cls.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        fields.add(field);
                    }
                }
                if (!withSuperclasses) {
                    break;
                }
            }
        }
        return fields.toArray(new Field[0]);
    }

    /**
     * Puts every entry of source into target, replacing entries of the same key.
     */
    public static JSONObject mergeJson(JSONObject target, JSONObject source) {
        if (target == null || source == null) {
            return target;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                target.put(key, source.opt(key));
            } catch (JSONException e) {
                LogUtils.LogError(TAG, "merge failed for " + key, e);
            }
        }
        return target;
    }

    /**
     * @return a new object with the same entries; an empty one for null
     */
    public static JSONObject copyJson(JSONObject source) {
        return mergeJson(new JSONObject(), source);
    }

    /**
     * The app package a store link points to: the id of a market: link or a Google Play page.
     */
    public static String extractPackageName(String url) {
        Uri uri = parse(url);
        if (uri == null) {
            return null;
        }
        String scheme = lower(uri.getScheme());
        String host = lower(uri.getHost());
        if ("market".equals(scheme) || "play.google.com".equals(host)) {
            return emptyToNull(uri.getQueryParameter("id"));
        }
        return null;
    }

    /**
     * The Amazon app id (ASIN) an Amazon Appstore link points to.
     */
    public static String extractAmazonId(String url) {
        Uri uri = parse(url);
        if (uri == null) {
            return null;
        }
        String scheme = lower(uri.getScheme());
        String host = lower(uri.getHost());
        if ("amzn".equals(scheme) || (host != null && (host.startsWith("amazon.") || host.contains(".amazon.")))) {
            return emptyToNull(uri.getQueryParameter("asin"));
        }
        return null;
    }

    /**
     * The host of a web link, without a leading "www.".
     */
    public static String extractDomain(String url) {
        Uri uri = parse(url);
        if (uri == null) {
            return null;
        }
        String scheme = lower(uri.getScheme());
        String host = lower(uri.getHost());
        if (!("http".equals(scheme) || "https".equals(scheme)) || TextUtils.isEmpty(host)) {
            return null;
        }
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * @return the SHA-256 digest of the text, in lower-case hex
     */
    public static String signString(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            LogUtils.LogError(TAG, "signing failed", e);
            return null;
        }
    }

    private static Uri parse(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url.trim());
        return uri.isHierarchical() ? uri : null;
    }

    private static String lower(String text) {
        return text == null ? null : text.toLowerCase(Locale.US);
    }

    private static String emptyToNull(String text) {
        return TextUtils.isEmpty(text) ? null : text;
    }

    /**
     * Hands a local event's intent to its handler: the JSON, and the objects posted with it.
     */
    static final class EventReceiver extends BroadcastReceiver {
        private final LocalEvent handler;

        EventReceiver(LocalEvent handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String json = intent.getStringExtra(LocalEventConsts.EVENT_KEY_USER_INFO);
                JSONObject data = json != null ? new JSONObject(json) : new JSONObject();
                handler.deliver(data, readObjects(intent.getStringExtra(LocalEventConsts.EVENT_KEY_OBJECT_UUID)));
            } catch (Exception e) {
                LogUtils.LogError(TAG, "handler of " + intent.getAction() + " failed", e);
            }
        }
    }

    static final class ObjectRelease implements Runnable {
        private final String id;

        ObjectRelease(String id) {
            this.id = id;
        }

        @Override
        public void run() {
            releaseObject(id);
        }
    }
}
