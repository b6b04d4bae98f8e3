/*
 * Wraps another WebViewClient and forwards every callback to it, so that client keeps deciding how
 * pages load while this object carries a tag string. Each method checks wrapped for null at call
 * time and otherwise falls back to the base WebViewClient behaviour, so a null client is allowed.
 * getWrappedWebViewClient and getTag satisfy WebViewClientWrapper, which lets other code reach the
 * original client or read the tag.
 */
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

    /**
     * May be null; every forwarding method tests it before use.
     */
    private WebViewClient wrapped;
    private String identifier;

    WrappedWebViewClient(WebViewClient wrapped, String identifier) {
        this.wrapped = wrapped;
        this.identifier = identifier;
    }

    public WebViewClient getWrappedWebViewClient() {
        return this.wrapped;
    }

    /**
     * The tag is the identifier string given at construction; no method here changes it.
     */
    public final String getTag() {
        return identifier;
    }


    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return this.wrapped != null ? this.wrapped.shouldOverrideUrlLoading(webView, url):super.shouldOverrideUrlLoading(webView, url);
    }


    /**
     * The returned boolean decides whether WebView abandons the navigation, so the wrapped
     * client's answer passes through unchanged.
     */
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        return this.wrapped != null ?wrapped.shouldOverrideUrlLoading(webView, webResourceRequest):super.shouldOverrideUrlLoading(webView, webResourceRequest);
    }


    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        if(this.wrapped != null)
            this.wrapped.onPageStarted(webView, url, bitmap);
        else
            super.onPageStarted(webView, url, bitmap);
    }


    public void onPageFinished(WebView webView, String url) {
        if(this.wrapped != null)
            this.wrapped.onPageFinished(webView, url);
        else
            super.onPageFinished(webView, url);

    }



    public void onLoadResource(WebView webView, String url) {
        if(this.wrapped != null)
            this.wrapped.onLoadResource(webView, url);
        else
            super.onLoadResource(webView, url);

    }


    /**
     * A null result, which the base class returns, lets WebView load the resource itself. A
     * non-null response from the wrapped client replaces the network load.
     */
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        return this.wrapped != null?this.wrapped.shouldInterceptRequest(webView, url):super.shouldInterceptRequest(webView, url);
    }


    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        return this.wrapped != null?this.wrapped.shouldInterceptRequest(webView, webResourceRequest):super.shouldInterceptRequest(webView, webResourceRequest);
    }


    /**
     * With no wrapped client, the base class handles the redirect messages, and by default it
     * cancels the load.
     */
    public void onTooManyRedirects(WebView webView, Message cancelMsg, Message continueMsg) {
        if(this.wrapped != null)
            this.wrapped.onTooManyRedirects(webView, cancelMsg, continueMsg);
        else
            super.onTooManyRedirects(webView, cancelMsg, continueMsg);

    }


    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        if(this.wrapped != null)
            this.wrapped.onReceivedError(webView, errorCode, description, failingUrl);
        else
            super.onReceivedError(webView, errorCode, description, failingUrl);

    }



    /**
     * The base behaviour here does not resend the form data.
     */
    public void onFormResubmission(WebView webView, Message dontResend, Message resend) {
        if(this.wrapped != null)
            this.wrapped.onFormResubmission(webView, dontResend, resend);
        else
            super.onFormResubmission(webView, dontResend, resend);

    }


    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        if(this.wrapped != null)
            this.wrapped.doUpdateVisitedHistory(webView, url, isReload);
        else
            super.doUpdateVisitedHistory(webView, url, isReload);

    }


    /**
     * Only the wrapped client can let a page with a certificate error proceed; the base class
     * cancels the load.
     */
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        if(this.wrapped != null)
            this.wrapped.onReceivedSslError(webView, sslErrorHandler, sslError);
        else
            super.onReceivedSslError(webView, sslErrorHandler, sslError);

    }


    /**
     * With no wrapped client, the base class cancels the request for a client certificate.
     */
    public void onReceivedClientCertRequest(WebView webView, ClientCertRequest clientCertRequest) {
        if(this.wrapped != null)
            this.wrapped.onReceivedClientCertRequest(webView, clientCertRequest);
        else
            super.onReceivedClientCertRequest(webView, clientCertRequest);

    }


    /**
     * The base class cancels the authentication request when no client is wrapped.
     */
    public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
        if(this.wrapped != null)
            this.wrapped.onReceivedHttpAuthRequest(webView, httpAuthHandler, host, realm);
        else
            super.onReceivedHttpAuthRequest(webView, httpAuthHandler, host, realm);

    }


    /**
     * Returning true keeps the key event from WebView; the base class returns false.
     */
    public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
        return this.wrapped != null?this.wrapped.shouldOverrideKeyEvent(webView, keyEvent):super.shouldOverrideKeyEvent(webView, keyEvent);
    }


    public void onUnhandledKeyEvent(WebView webView, KeyEvent keyEvent) {
        if(this.wrapped != null)
            this.wrapped.onUnhandledKeyEvent(webView, keyEvent);
        else
            super.onUnhandledKeyEvent(webView, keyEvent);

    }


    public void onScaleChanged(WebView webView, float oldScale, float newScale) {
        if(this.wrapped != null)
            this.wrapped.onScaleChanged(webView, oldScale, newScale);
        else
            super.onScaleChanged(webView, oldScale, newScale);

    }


    public void onReceivedLoginRequest(WebView webView, String realm, String account, String args) {
        if(this.wrapped != null)
            this.wrapped.onReceivedLoginRequest(webView, realm, account, args);
        else
            super.onReceivedLoginRequest(webView, realm, account, args);

    }


    public void onPageCommitVisible(WebView webView, String url) {
        if(this.wrapped != null)
            this.wrapped.onPageCommitVisible(webView, url);
        else
            super.onPageCommitVisible(webView, url);

    }


    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        if(this.wrapped != null)
            this.wrapped.onReceivedError(webView, webResourceRequest, webResourceError);
        else
            super.onReceivedError(webView, webResourceRequest, webResourceError);

    }


    /**
     * HTTP error status responses are forwarded unchanged; the base version does nothing with
     * them.
     */
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        if(this.wrapped != null)
            this.wrapped.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        else
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);

    }


}
