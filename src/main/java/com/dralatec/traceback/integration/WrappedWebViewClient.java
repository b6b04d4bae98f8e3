package com.dralatec.traceback.integration;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatec.traceback.WebViewClientWrapper;

class WrappedWebViewClient extends WebViewClient implements WebViewClientWrapper {

    private WebViewClient wrapped;
    private String identifier;

    WrappedWebViewClient(WebViewClient wrapped, String identifier) {
        this.wrapped = wrapped;
        this.identifier = identifier;
    }

    public WebViewClient getWrappedWebViewClient() {
        return this.wrapped;
    }

    public final String getTag() {
        return identifier;
    }


    public boolean shouldOverrideUrlLoading(WebView webView, String s) {
        return this.wrapped != null ? this.wrapped.shouldOverrideUrlLoading(webView, s):super.shouldOverrideUrlLoading(webView, s);
    }


    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        return this.wrapped != null ?wrapped.shouldOverrideUrlLoading(webView, webResourceRequest):super.shouldOverrideUrlLoading(webView, webResourceRequest);
    }


    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        if(this.wrapped != null)
            this.wrapped.onPageStarted(webView, s, bitmap);
        else
            super.onPageStarted(webView, s, bitmap);
    }


    public void onPageFinished(WebView webView, String s) {
        if(this.wrapped != null)
            this.wrapped.onPageFinished(webView, s);
        else
            super.onPageFinished(webView, s);

    }



    public void onLoadResource(WebView webView, String s) {
        if(this.wrapped != null)
            this.wrapped.onLoadResource(webView, s);
        else
            super.onLoadResource(webView, s);

    }


    public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
        return this.wrapped != null?this.wrapped.shouldInterceptRequest(webView, s):super.shouldInterceptRequest(webView, s);
    }


    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        return this.wrapped != null?this.wrapped.shouldInterceptRequest(webView, webResourceRequest):super.shouldInterceptRequest(webView, webResourceRequest);
    }


    public void onTooManyRedirects(WebView webView, Message message, Message message2) {
        if(this.wrapped != null)
            this.wrapped.onTooManyRedirects(webView, message, message2);
        else
            super.onTooManyRedirects(webView, message, message2);

    }


    public void onReceivedError(WebView webView, int i, String s, String s1) {
        if(this.wrapped != null)
            this.wrapped.onReceivedError(webView, i, s, s1);
        else
            super.onReceivedError(webView, i, s, s1);

    }



    public void onFormResubmission(WebView webView, Message message, Message message2) {
        if(this.wrapped != null)
            this.wrapped.onFormResubmission(webView, message, message2);
        else
            super.onFormResubmission(webView, message, message2);

    }


    public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
        if(this.wrapped != null)
            this.wrapped.doUpdateVisitedHistory(webView, s, b);
        else
            super.doUpdateVisitedHistory(webView, s, b);

    }


    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        if(this.wrapped != null)
            this.wrapped.onReceivedSslError(webView, sslErrorHandler, sslError);
        else
            super.onReceivedSslError(webView, sslErrorHandler, sslError);

    }


    public void onReceivedClientCertRequest(WebView webView, ClientCertRequest clientCertRequest) {
        if(this.wrapped != null)
            this.wrapped.onReceivedClientCertRequest(webView, clientCertRequest);
        else
            super.onReceivedClientCertRequest(webView, clientCertRequest);

    }


    public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String s, String s1) {
        if(this.wrapped != null)
            this.wrapped.onReceivedHttpAuthRequest(webView, httpAuthHandler, s, s1);
        else
            super.onReceivedHttpAuthRequest(webView, httpAuthHandler, s, s1);

    }


    public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
        return this.wrapped != null?this.wrapped.shouldOverrideKeyEvent(webView, keyEvent):super.shouldOverrideKeyEvent(webView, keyEvent);
    }


    public void onUnhandledKeyEvent(WebView webView, KeyEvent keyEvent) {
        if(this.wrapped != null)
            this.wrapped.onUnhandledKeyEvent(webView, keyEvent);
        else
            super.onUnhandledKeyEvent(webView, keyEvent);

    }


    public void onScaleChanged(WebView webView, float v, float v1) {
        if(this.wrapped != null)
            this.wrapped.onScaleChanged(webView, v, v1);
        else
            super.onScaleChanged(webView, v, v1);

    }


    public void onReceivedLoginRequest(WebView webView, String s, String s1, String s2) {
        if(this.wrapped != null)
            this.wrapped.onReceivedLoginRequest(webView, s, s1, s2);
        else
            super.onReceivedLoginRequest(webView, s, s1, s2);

    }


    public void onPageCommitVisible(WebView webView, String s) {
        if(this.wrapped != null)
            this.wrapped.onPageCommitVisible(webView, s);
        else
            super.onPageCommitVisible(webView, s);

    }


    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        if(this.wrapped != null)
            this.wrapped.onReceivedError(webView, webResourceRequest, webResourceError);
        else
            super.onReceivedError(webView, webResourceRequest, webResourceError);

    }


    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        if(this.wrapped != null)
            this.wrapped.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        else
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);

    }


}
