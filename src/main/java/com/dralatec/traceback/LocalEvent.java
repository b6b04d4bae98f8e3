package com.dralatec.traceback;

import org.json.JSONObject;

/**
 * A handler of a local event, registered by name with {@link LocalEventManager#register}. Each
 * delivery hands it the event's JSON and the objects posted with it.
 */
public abstract class LocalEvent {

    private JSONObject data;
    private Object[] params;

    public abstract void onEvent(JSONObject data, Object... params);

    /**
     * Delivers one event: keeps its data for {@link #getData()} and calls {@link #onEvent}.
     */
    public final synchronized void deliver(JSONObject data, Object[] params) {
        this.data = data;
        this.params = params;
        onEvent(data, params);
    }

    /**
     * @return the object posted at this index, or null when fewer were posted
     */
    public final Object getParam(int index, Object[] params) {
        if (params == null || index < 0 || index >= params.length) {
            return null;
        }
        return params[index];
    }

    /**
     * @return the JSON of the event being delivered
     */
    public final Object getData() {
        return data;
    }
}
