package com.dralatec.traceback.integrations;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.integration.FrameMonitor;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Records the generic ad events the integrations post, by the LocalEventConsts constant's name. */
public final class PostedEvents {
    public final List<String> names = new ArrayList<>();
    public final List<JSONObject> data = new ArrayList<>();

    public PostedEvents() {
        watch("EVENT_AD_DISPLAYED", LocalEventConsts.EVENT_AD_DISPLAYED);
        watch("EVENT_IMP_EXTRA", LocalEventConsts.EVENT_IMP_EXTRA);
        watch("EVENT_AD_CLICKED", LocalEventConsts.EVENT_AD_CLICKED);
        watch("EVENT_I_CLICKED", LocalEventConsts.EVENT_I_CLICKED);
        watch("EVENT_VIDEO_COMPLETED", LocalEventConsts.EVENT_VIDEO_COMPLETED);
        watch("EVENT_AD_CLOSED", LocalEventConsts.EVENT_AD_CLOSED);
    }

    /**
     * A fresh frame dispatcher: the static one may still count as posted from a frame loop that another test's
     * main looper dropped, and would then never call a new frame listener.
     */
    public static void freshFrameDispatcher() throws Exception {
        Field dispatcher = FrameMonitor.class.getDeclaredField("dispatcher");
        dispatcher.setAccessible(true);
        dispatcher.set(null, null);
    }

    private void watch(final String constant, String name) {
        LocalEventManager.register(name, new LocalEvent() {
            @Override
            public void onEvent(JSONObject json, Object... objects) {
                names.add(constant);
                data.add(json);
            }
        });
    }
}
