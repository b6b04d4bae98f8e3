/*
 * Stand-in for the Unity Ads SDK (an outside ad SDK): the native side of the web app that runs the
 * ads. It holds the web view and configuration, sends events and method calls to the web app as
 * script calls, and keeps the native callbacks the web app answers to. The SDK always reaches it
 * through getCurrentApp.
 */
package com.unity3d.ads.webview;

import com.unity3d.ads.configuration.Configuration;
import com.unity3d.ads.webview.bridge.Invocation;
import com.unity3d.ads.webview.bridge.NativeCallback;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the web view, the configuration and the native callbacks by id, the last under a lock.
 * Each send method returns false unless the web app is marked loaded and has a web view. Otherwise
 * it writes its arguments into a JSON array and posts one script call; for example,
 * sendEvent(REQUEST, COMPLETE, "x") runs
 * window.nativebridge.handleEvent(["REQUEST","COMPLETE","x"]);.
 */
public class WebViewApp {
    private static WebViewApp currentApp;

    private boolean webAppLoaded;
    private boolean webAppInitialized;
    private WebView webView;
    private Configuration configuration;
    private final HashMap<String, NativeCallback> nativeCallbacks = new HashMap<>();

    public WebViewApp() {
    }

    public WebViewApp(Configuration configuration) {
        this.configuration = configuration;
    }

    public static WebViewApp getCurrentApp() {
        return currentApp;
    }

    public static void setCurrentApp(WebViewApp app) {
        currentApp = app;
    }

    public void setWebAppLoaded(boolean loaded) {
        webAppLoaded = loaded;
    }

    public boolean isWebAppLoaded() {
        return webAppLoaded;
    }

    public void setWebAppInitialized(boolean initialized) {
        webAppInitialized = initialized;
    }

    public boolean isWebAppInitialized() {
        return webAppInitialized;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public boolean sendEvent(Enum eventCategory, Enum eventId, Object... params) {
        if (!webAppLoaded || webView == null) {
            return false;
        }
        JSONArray event = new JSONArray().put(eventCategory.name()).put(eventId.name());
        for (Object param : params) {
            event.put(param);
        }
        webView.invokeJavascript("window.nativebridge.handleEvent(" + event + ");");
        return true;
    }

    public boolean invokeMethod(String className, String methodName, Method callback, Object... params) {
        if (!webAppLoaded || webView == null) {
            return false;
        }
        String callbackId = null;
        if (callback != null) {
            NativeCallback nativeCallback = new NativeCallback(callback);
            addCallback(nativeCallback);
            callbackId = nativeCallback.getId();
        }
        JSONArray args = new JSONArray();
        for (Object param : params) {
            args.put(param);
        }
        JSONArray call = new JSONArray().put(className).put(methodName).put(args).put(callbackId == null ? JSONObject.NULL : callbackId);
        webView.invokeJavascript("window.nativebridge.handleInvocation(" + call + ");");
        return true;
    }

    public boolean invokeCallback(Invocation invocation) {
        if (!webAppLoaded || webView == null) {
            return false;
        }
        webView.invokeJavascript("window.nativebridge.handleCallback(" + JSONObject.quote(invocation.getCallbackId()) + ", "
                + invocation.getResponses() + ");");
        return true;
    }

    public void addCallback(NativeCallback callback) {
        synchronized (nativeCallbacks) {
            nativeCallbacks.put(callback.getId(), callback);
        }
    }

    public void removeCallback(NativeCallback callback) {
        synchronized (nativeCallbacks) {
            nativeCallbacks.remove(callback.getId());
        }
    }

    public NativeCallback getCallback(String id) {
        synchronized (nativeCallbacks) {
            return nativeCallbacks.get(id);
        }
    }
}
