/*
 * The traceback SDK's part of the example: the local event bus the integrations post to, the
 * Unity facade's tags, and the SDK's start.
 */
package com.dralatec.example;

import android.app.Activity;

import com.dralatec.traceback.DralatecTraceback;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;

import java.io.PrintStream;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

public final class TracebackDemo {

    public static void run(Activity activity, PrintStream out) throws Exception {
        LocalEventManager.register(LocalEventConsts.EVENT_AD_CLICKED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... objects) {
                out.println("traceback: ad click reached its handler with " + data.length() + " entry(ies) and " + objects.length + " object(s)");
            }
        });
        LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, new JSONObject().put("ad", "demo-ad"), activity);
        ShadowLooper.idleMainLooper();

        com.dralatec.traceback.unity.DralatecTraceback.addTags("[\"level-3\",\"vip\"]");
        com.dralatec.traceback.unity.DralatecTraceback.removeTags("[\"vip\"]");
        out.println("traceback: tags added and removed through the Unity facade");

        try {
            DralatecTraceback.getInstance().initialize(activity, "app-hash", "vendor-1");
        } catch (RuntimeException e) {
            // The SDK's own strings are hidden and their tables are empty in this build: the start stops there.
            out.println("traceback: initialize stopped at a hidden string (" + e.getClass().getSimpleName() + ")");
        }
    }
}
