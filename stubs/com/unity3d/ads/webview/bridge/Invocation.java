/*
 * Stand-in for the Unity Ads SDK (an outside ad SDK): one batch of native calls made by the web app,
 * with their answers, which go back to the web app under the batch's callback id.
 */
package com.unity3d.ads.webview.bridge;

import org.json.JSONArray;

public class Invocation {
    private final String callbackId;
    private final JSONArray responses = new JSONArray();

    public Invocation(String callbackId) {
        this.callbackId = callbackId;
    }

    public void setInvocationResponse(String status, Object... params) {
        JSONArray response = new JSONArray().put(status);
        for (Object param : params) {
            response.put(param);
        }
        responses.put(response);
    }

    public String getCallbackId() {
        return callbackId;
    }

    public JSONArray getResponses() {
        return responses;
    }
}
