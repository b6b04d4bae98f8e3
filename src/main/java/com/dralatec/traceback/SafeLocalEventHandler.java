package com.dralatec.traceback;

import org.json.JSONObject;

/**
 * A local event handler whose failure is logged and goes no further. It is handed the event
 * itself, whose {@link LocalEvent#getData()} holds the delivered data.
 */
public abstract class SafeLocalEventHandler extends LocalEvent {

    public abstract void safeHandleEvent(LocalEvent event);

    @Override
    public final void onEvent(JSONObject data, Object... params) {
        try {
            safeHandleEvent(this);
        } catch (Exception e) {
            LogUtils.LogError("SafeLocalEventHandler", "handler failed", e);
        }
    }
}
