/*
 * Runs each added request on one background thread, in the order added, by posting its JSON body
 * to the request's URL. It then hands the parsed reply or the failure to the request's callback on
 * the main thread. Callers only call add; send does the blocking network work.
 */
package com.fenlania.internal.network;

import android.os.Handler;
import android.os.Looper;

import com.fenlania.internal.network.requests.BaseRequest;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests to the survey server one at a time, in the order added, on a background
 * thread, and hands each result to its callback on the main thread.
 */
public class RequestQueue {
    private static final RequestQueue instance = new RequestQueue();

    /**
     * One worker thread means requests never overlap, and a slow request delays all later ones;
     * the daemon flag lets the process exit while a request is still pending.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "fenlania-requests");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static RequestQueue getInstance() {
        return instance;
    }

    public void add(final BaseRequest request) {
        executor.execute(() -> {
            try {
                final JSONObject response = send(request);
                mainHandler.post(() -> request.getCallback().onSuccess(request, response));
            } catch (final Exception e) {
                // Any failure lands here: connection errors, an error status thrown by send, or a
                // reply body that is not a JSON object.
                mainHandler.post(() -> request.getCallback().onError(request, e));
            }
        });
    }

    private static JSONObject send(BaseRequest request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) request.getUrl().openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBody().toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // A status such as 404 becomes an IOException naming it, e.g. "HTTP 404", and the body
            // is never read.
            if (status >= 400) {
                throw new java.io.IOException("HTTP " + status);
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(text);
            }
            // An empty body gives a null response rather than a parse error.
            return text.size() == 0 ? null : new JSONObject(text.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
