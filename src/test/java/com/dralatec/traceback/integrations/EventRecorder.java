package com.dralatec.traceback.integrations;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Listens on the bus for the given event names and keeps what was posted, in order. */
public final class EventRecorder {
    private final List<String> names = new ArrayList<>();
    private final List<JSONObject> data = new ArrayList<>();
    /** The data of the events the last take() handed back. */
    public final List<JSONObject> taken = new ArrayList<>();

    public EventRecorder(String... events) {
        for (final String event : events) {
            LocalEventManager.register(event, new LocalEvent() {
                @Override
                public void onEvent(JSONObject json, Object... params) {
                    names.add(event);
                    data.add(json);
                }
            });
        }
    }

    /** Runs the main looper (bus deliveries, posted runnables), then hands back and forgets what came. */
    public List<String> take() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> takenNames = new ArrayList<>(names);
        taken.clear();
        taken.addAll(data);
        names.clear();
        data.clear();
        return takenNames;
    }
}
