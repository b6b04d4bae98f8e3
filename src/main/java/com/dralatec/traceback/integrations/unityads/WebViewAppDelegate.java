/*
 * Wraps a Unity Ads WebViewApp and forwards every overridden method to the wrapped instance, so
 * callers see its state and results unchanged. sendEvent is the only method that inspects its
 * arguments first: for a completed web request event it parses the third argument as JSON and
 * hands the object to UnityAdsIntegration.loadConfig, then forwards the event regardless.
 * decodeString rebuilds the debug log texts from the byte table when that parse fails.
 */
package com.dralatec.traceback.integrations.unityads;

import com.dralatec.traceback.LogUtils;
import com.unity3d.ads.configuration.Configuration;
import com.unity3d.ads.request.WebRequestEvent;
import com.unity3d.ads.webview.WebView;
import com.unity3d.ads.webview.WebViewApp;
import com.unity3d.ads.webview.WebViewEventCategory;
import com.unity3d.ads.webview.bridge.Invocation;
import com.unity3d.ads.webview.bridge.NativeCallback;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a delegate class implementing a proxy pattern on the real WebViewApp
 * instance of UnityAds (wrapped).  Completed web request events are inspected
 * and their JSON payload is handed to UnityAdsIntegration.
 */
final class WebViewAppDelegate extends WebViewApp {

    private static int decodeCounter = 0;
    private static int decodeRound = 1;
    /**
     * Byte table read by decodeString; every entry it reads is a difference added to the previous
     * character.
     */
    private static final byte[] encodedStrings = {50, 90, 43, -16, -2, 2, 0, 1, -9, -31, 54, -16, 23, 16, -1, -10, 21,
            -2, 20, -52, 49, 2, 47, 2, -1, 5, -80, 82, -13, 19, 3, -8, 7, -5, -69, 82, -2, -9, 4, 4, 10, -6, 11, 8,
            -82, 76, 11, -2, 1, -50, -24};

    /**
     * Must not be null, since every overridden method dereferences it without a check.
     */
    private WebViewApp delegate;

    WebViewAppDelegate(WebViewApp webViewApp) {
        super();
        delegate = webViewApp;
    }

    @Override
    public final void setWebAppLoaded(boolean b) {
        delegate.setWebAppLoaded(b);
    }

    @Override
    public final boolean isWebAppLoaded() {
        return delegate.isWebAppLoaded();
    }

    @Override
    public final void setWebAppInitialized(boolean b) {
        delegate.setWebAppInitialized(b);
    }

    @Override
    public final boolean isWebAppInitialized() {
        return delegate.isWebAppInitialized();
    }

    @Override
    public final WebView getWebView() {
        return delegate.getWebView();
    }

    @Override
    public final void setWebView(WebView webView) {
        delegate.setWebView(webView);
    }

    @Override
    public final Configuration getConfiguration() {
        return delegate.getConfiguration();
    }

    @Override
    public final void setConfiguration(Configuration configuration) {
        delegate.setConfiguration(configuration);
    }

    @Override
    public final boolean sendEvent(Enum category, Enum event, Object... objects) {
        // Enum constants are compared by identity. Other categories or events, and a null varargs
        // array, skip inspection and go straight to forwarding.
        if (category == WebViewEventCategory.REQUEST && event == WebRequestEvent.COMPLETE && objects != null) {
            try {
                // The payload is read from index 2; shorter arrays or a non-String there are
                // silently passed through.
                if (objects.length > 2) {
                    if (objects[2] instanceof String) {
                        String configJson = (String) objects[2];
                        JSONObject configObj = new JSONObject(configJson);
                        UnityAdsIntegration.loadConfig(configObj);
                    }
                }
            } catch (JSONException e2) {
                // A payload that is not a JSON object is logged at debug level with the exception
                // message appended and otherwise swallowed, so the event is still forwarded.
                LogUtils.LogDebug(decodeString(encodedStrings[7], encodedStrings[7], encodedStrings[6]).intern(),
                        decodeString(encodedStrings[6], encodedStrings[6], encodedStrings[7]).intern()
                                + e2.getLocalizedMessage());
            }
        }
        // Forwarding happens after inspection, so loadConfig sees the payload before the wrapped
        // app does; the wrapped app's return value is passed back unchanged.
        return delegate.sendEvent(category, event, objects);
    }

    @Override
    public final boolean invokeMethod(String s, String s1, Method method, Object... objects) {
        return delegate.invokeMethod(s, s1, method, objects);
    }

    @Override
    public final boolean invokeCallback(Invocation invocation) {
        return delegate.invokeCallback(invocation);
    }

    @Override
    public final void addCallback(NativeCallback nativeCallback) {
        delegate.addCallback(nativeCallback);
    }

    @Override
    public final void removeCallback(NativeCallback nativeCallback) {
        delegate.removeCallback(nativeCallback);
    }

    @Override
    public final NativeCallback getCallback(String s) {
        return delegate.getCallback(s);
    }

    // Decodes an obfuscated string from encodedStrings.
    private static String decodeString(int offsetKey, int valueKey, int lengthKey) {
        // Builds lengthKey * 11 + 19 characters, so lengthKey 1 gives 30. The first byte is
        // valueKey * 14 + 69, and each later one is the previous plus the next table entry minus
        // 2, reading from index 22 - offsetKey * 18 onward; offsetKey 1 starts at index 4.
        int length = lengthKey * 11 + 19;
        byte[] source = encodedStrings;
        byte[] result = new byte[length];
        int last = length - 1;
        int index = 21 - offsetKey * 18;
        int value = valueKey * 14 + 69;
        int position = 0;
        while (true) {
            result[position] = (byte) value;
            if (position == last) {
                // The String(byte[], int) high-byte constructor turns each byte into one char with
                // a zero high byte, applying no charset.
                return new String(result, 0);
            }
            position++;
            index++;
            byte delta = source[index];
            decodeCounter = (decodeRound + 7) % 128;
            value = value + delta - 2;
            decodeRound = (decodeCounter + 93) % 128;
        }
    }
}
