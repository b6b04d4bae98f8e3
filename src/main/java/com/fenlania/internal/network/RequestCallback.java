package com.fenlania.internal.network;

import com.fenlania.internal.network.requests.BaseRequest;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Told on the main thread how a queued request ended; the response is null when the server sent no body.
 */
public interface RequestCallback extends Serializable {
    void onSuccess(BaseRequest request, JSONObject response);

    void onError(BaseRequest request, Throwable throwable);
}
