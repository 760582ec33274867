/*
 * Wraps a WebView's existing client so that a second, command client can claim URL loads first.
 * Both shouldOverrideUrlLoading overloads ask the command client, and they ask the found client
 * only when the command client declines. Because of the || short-circuit, the found client never
 * sees a URL that the command client took. Every other callback goes straight to the found client
 * alone. Page-load, error, SSL, auth, key and render-process events therefore reach it just as
 * they would without the wrapper.
 */
package com.ixdenor.webbridge;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Offers each URL to the command client first. Every URL it does not take, and every other call,
 * goes on to the client the WebView had before.
 */
final class DelegatingWebViewClient extends WebViewClient {

    /**
     * The client the WebView had before wrapping. It gets every callback except the URLs that the
     * command client claims. Each method calls it without a null check, so it must not be null.
     */
    private final WebViewClient found;
    /**
     * Consulted only for URL loading. This wrapper never forwards any other callback to it.
     */
    private final WebViewClient commands;

    DelegatingWebViewClient(final WebViewClient found, final WebViewClient commands) {
        this.found = found;
        this.commands = commands;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // Order matters here. When the command client takes a URL, the call returns true and the
        // found client never sees it. Otherwise the found client's answer decides whether the
        // WebView loads the URL.
        return commands.shouldOverrideUrlLoading(view, url) || found.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        // The command client is asked through the String overload with the request's URL, so that
        // overload is the only one it needs. The found client still gets the full request, so it
        // keeps access to headers and redirect details.
        return commands.shouldOverrideUrlLoading(view, request.getUrl().toString()) || found.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        found.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        found.onPageFinished(view, url);
    }

    @Override
    public final void onLoadResource(final WebView view, final String url) {
        found.onLoadResource(view, url);
    }

    @Override
    public final void onPageCommitVisible(final WebView view, final String url) {
        found.onPageCommitVisible(view, url);
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
        // Whatever response the found client returns is passed back unchanged. A null from it lets
        // the WebView load the resource itself.
        return found.shouldInterceptRequest(view, request);
    }

    @Override
    public final void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
        found.onReceivedError(view, request, error);
    }

    @Override
    public final void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse) {
        found.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public final void onFormResubmission(final WebView view, final Message dontResend, final Message resend) {
        found.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public final void doUpdateVisitedHistory(final WebView view, final String url, final boolean isReload) {
        found.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public final void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        // The SslErrorHandler goes only to the found client, so cancelling or proceeding on a bad
        // certificate is its decision alone.
        found.onReceivedSslError(view, handler, error);
    }

    @Override
    public final void onReceivedClientCertRequest(final WebView view, final ClientCertRequest request) {
        found.onReceivedClientCertRequest(view, request);
    }

    @Override
    public final void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
        found.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public final boolean shouldOverrideKeyEvent(final WebView view, final KeyEvent event) {
        return found.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public final void onUnhandledKeyEvent(final WebView view, final KeyEvent event) {
        found.onUnhandledKeyEvent(view, event);
    }

    @Override
    public final void onScaleChanged(final WebView view, final float oldScale, final float newScale) {
        found.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public final void onReceivedLoginRequest(final WebView view, final String realm, final String account, final String args) {
        found.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public final boolean onRenderProcessGone(final WebView view, final RenderProcessGoneDetail detail) {
        // The boolean tells the WebView whether the app handled the loss of the render process.
        // Passing it through keeps the found client's answer.
        return found.onRenderProcessGone(view, detail);
    }

    @Override
    public final void onSafeBrowsingHit(final WebView view, final WebResourceRequest request, final int threatType, final SafeBrowsingResponse callback) {
        found.onSafeBrowsingHit(view, request, threatType, callback);
    }

}
