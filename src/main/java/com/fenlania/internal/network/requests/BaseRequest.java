package com.fenlania.internal.network.requests;

import com.fenlania.internal.SdkManager;
import com.fenlania.internal.network.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A POST of a JSON body to one path of the survey server. Every body carries the app's api
 * token and the user identifier. The server address is the system property
 * {@value #SERVER_URL_PROPERTY}, read when a request is sent.
 */
public class BaseRequest {
    public static final String SERVER_URL_PROPERTY = "fenlania.server.url";
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8750/";

    private final String path;
    private final JSONObject body;
    private final RequestCallback callback;

    public BaseRequest(String path, JSONObject body, RequestCallback callback) {
        this.path = path;
        this.body = body;
        this.callback = callback;
        try {
            body.put("api_token", SdkManager.getInstance().getApiToken());
            body.put("user_identifier", SdkManager.getInstance().getUserIdentifier());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getServerUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
    }

    public URL getUrl() throws MalformedURLException {
        return new URL(getServerUrl() + path);
    }

    public JSONObject getBody() {
        return body;
    }

    public RequestCallback getCallback() {
        return callback;
    }
}
