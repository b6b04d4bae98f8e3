/*
 * Stand-in for the Unity Ads SDK (an outside ad SDK): a native method the web app answers to, by id.
 */
package com.unity3d.ads.webview.bridge;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

public class NativeCallback {
    private static final AtomicInteger nextId = new AtomicInteger();

    private final String id;
    private final Method callback;

    public NativeCallback(Method callback) {
        this.id = callback.getName() + "_" + nextId.incrementAndGet();
        this.callback = callback;
    }

    public String getId() {
        return id;
    }

    public void invoke(Object... params) throws Exception {
        callback.invoke(null, params);
    }
}
