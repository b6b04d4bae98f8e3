package com.dralatec.traceback;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dralatec.traceback.integration.DeviceInfo;

import org.json.JSONObject;

/**
 * The in-process event bus. An event is an intent sent through the app's LocalBroadcastManager:
 * its JSON under {@link LocalEventConsts#EVENT_KEY_USER_INFO} and the objects posted with it kept
 * by {@link DeviceInfo#storeObject} under {@link LocalEventConsts#EVENT_KEY_OBJECT_UUID}.
 */
public final class LocalEventManager {

    private LocalEventManager() {
    }

    /**
     * Registers a handler for every event posted under this name.
     */
    public static void register(String name, LocalEvent handler) {
        DeviceInfo.registerLocalEvent(IntegrationUtils.getApplicationContext(), name, handler);
    }

    /**
     * Posts an event to the handlers registered for its name; they run on the main thread.
     */
    public static void post(String name, JSONObject data, Object... objects) {
        Context context = IntegrationUtils.getApplicationContext();
        Intent intent = new Intent(name);
        if (data != null) {
            intent.putExtra(LocalEventConsts.EVENT_KEY_USER_INFO, data.toString());
        }
        if (objects != null && objects.length > 0) {
            intent.putExtra(LocalEventConsts.EVENT_KEY_OBJECT_UUID, DeviceInfo.storeObject(objects, name));
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
