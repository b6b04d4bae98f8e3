package com.dralatec.traceback.integration;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class BaseTracker$3 extends WrappedWebViewClient {
    private static long decodeKey = 1924579068588599239L;
    private static char[] encodedChars = {};
    private boolean handledByScheme = false;
    private boolean pageLoading = false;
    private boolean urlLoadPending = false;
    private boolean pageFinished = false;
    private String initialUrl = null;
    private BaseTracker tracker;

    // Decodes an obfuscated string from the shared character table.
    private static String decode(int length, char key, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    BaseTracker$3(BaseTracker baseTracker, WebViewClient webViewClient, String str) {
        super(webViewClient, str);
        this.tracker = baseTracker;
    }

    @Override
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        super.onPageStarted(webView, str, bitmap);
        this.handledByScheme = false;
        this.pageLoading = true;
        this.tracker.onPageStateChanged(webView);
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        if (!this.handledByScheme) {
            this.tracker.onPageStateChanged(webView);
        }
        this.pageLoading = false;
        this.urlLoadPending = false;
        this.pageFinished = true;
        if (this.initialUrl == null) {
            this.initialUrl = webView.getOriginalUrl();
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        if (str.startsWith(decode(9, '\uc039', 0).intern())) {
            this.handledByScheme = true;
            String substring = str.substring(str.indexOf(decode(9, '\uc039', 0).intern()) + decode(9, '\uc039', 0).intern().length());
            int query = substring.indexOf('?');
            String command = query < 0 ? substring : substring.substring(0, query);
            String paramString = query < 0 ? "" : substring.substring(query + 1);
            if (command.equals(decode(6, '\ub25e', 28).intern())) {
                JSONObject params = BaseTracker.parseJsonParams(paramString);
                WebMessageHandler.handle(params.optString(decode(6, '\u6109', 34).intern()), params.optString(decode(6, '\u6349', 40).intern()), params.optString(decode(6, '\u1d3c', 46).intern()), params.optString(decode(6, '\0', 52).intern()));
            } else if (command.equals(decode(6, '\u8720', 15).intern())) {
                JSONObject params = BaseTracker.parseJsonParams(paramString);
                BaseTracker.dispatchEvent(this.tracker, params, webView, this, BaseTracker.getViewTag(webView));
            } else if (command.equals(decode(6, '\ucb33', 9).intern())) {
                this.initialUrl = webView.getOriginalUrl();
                JSONObject params = BaseTracker.parseJsonParams(paramString);
                if (this.tracker.isRedirectTracked()) {
                    this.tracker.sendRedirectEvent(params, webView, BaseTracker.getViewTag(webView));
                } else {
                    BaseTracker.sendDirectEvent(this.tracker, params, webView, BaseTracker.getViewTag(webView));
                }
            } else if (command.equals(decode(6, '\u499a', 21).intern())) {
                JSONObject params = BaseTracker.parseJsonParams(paramString);
                JSONObject createEventData = BaseTracker.createEventData(this.tracker, params);
                LocalEventManager.post(LocalEventConsts.EVENT_CUSTOM + decode(1, '\u27c7', 27).intern() + this.tracker.trackerName, createEventData, webView, BaseTracker.getViewTag(webView));
            }
            boolean shouldOverrideUrlLoading = !(getWrappedWebViewClient() instanceof WrappedWebViewClient) ? true : getWrappedWebViewClient().shouldOverrideUrlLoading(webView, str);
            return shouldOverrideUrlLoading;
        }
        boolean loadPending;
        if (this.tracker.enabled) {
            if (!this.tracker.isClickTrackingActive()) {
                if (this.initialUrl == null) {
                    this.initialUrl = webView.getOriginalUrl();
                }
            }
            if (!(this.tracker.clickPatterns == null || this.tracker.clickPatterns.isEmpty())) {
                Iterator it = this.tracker.clickPatterns.iterator();
                while (it.hasNext()) {
                    if (str.startsWith((String) it.next())) {
                        sendClickEvent(webView, str, isNavigating(webView));
                        break;
                    }
                }
            } else {
                sendClickEvent(webView, str, isNavigating(webView));
            }
        }
        this.pageFinished = true;
        this.pageLoading = false;
        boolean shouldOverrideUrlLoading = super.shouldOverrideUrlLoading(webView, str);
        if (shouldOverrideUrlLoading) {
            loadPending = false;
        } else {
            loadPending = true;
        }
        this.urlLoadPending = loadPending;
        return shouldOverrideUrlLoading;
    }

    private boolean isNavigating(WebView webView) {
        if (this.urlLoadPending || (this.pageLoading && this.pageFinished)) {
            return true;
        }
        if (webView.getOriginalUrl() == null || this.initialUrl == null || webView.getOriginalUrl().equals(this.initialUrl)) {
            return false;
        }
        return true;
    }

    private void sendClickEvent(WebView webView, String str, boolean z) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put(LocalEventConsts.EVENT_KEY_CLICK_URL, str);
            jSONObject.put(LocalEventConsts.EVENT_KEY_CLICK_SOURCE, decode(3, '\0', 58).intern());
            jSONObject.put(LocalEventConsts.EVENT_KEY_ORIGINAL_URL, webView.getOriginalUrl());
            if (z) {
                jSONObject.put(LocalEventConsts.EVENT_KEY_IS_REDIRECT, true);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(22, '\uc96f', 61).intern(), decode(27, '\u29c6', 83).intern() + e.getLocalizedMessage());
        }
        BaseTracker.dispatchEvent(this.tracker, jSONObject, webView, this, BaseTracker.getViewTag(webView));
    }
}
