/*
 * Attaches command handling to a WebView that has JavaScript enabled. It looks up the view's
 * current WebViewClient through JavaScriptClientFinder. If the lookup succeeds, it installs a
 * CommandUrlClient whose prefix is the given url, wrapping it together with the found client in a
 * DelegatingWebViewClient when one is present, and returns true. If JavaScript is off or the
 * lookup fails, the view is left unchanged and false is returned.
 */
package com.ixdenor.webbridge;

import android.content.Context;
import android.util.Pair;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.viewability.sdk.webbridge.internal.util.OptionalValue;

final class WebViewInterceptor implements UrlInterceptor {
    
    private final ViewClientResolver clientResolver;
    private final TrackerConfig config;

    WebViewInterceptor(final Context context, final TrackerConfig config) {
        this.config = config;
        clientResolver = new JavaScriptClientFinder(context);
    }

    @Override
    public final boolean shouldIntercept(final String url, final WebView sourceView, final CommandHandler commandHandler) {
        if(!sourceView.getSettings().getJavaScriptEnabled()) {
            return false; // can't do JS stuff without JS enabled
        }

        // Otherwise, we're probably good-to-go.
        final Pair<ResolveResult, OptionalValue<WebViewClient>> result = clientResolver.resolveClient(sourceView);
        final ResolveResult resolveResult = result.first;
        final OptionalValue<WebViewClient> client = result.second;

        if(resolveResult == ResolveResult.FAIL) {
            return false;
        } else {
            final CommandUrlClient loadClient = new CommandUrlClient(url, commandHandler, config);

            try {
                // Unless tracking is OFF, a script setting a global page flag runs first; an
                // exception here does not stop the client from being installed.
                if (loadClient.config.getMode() != TrackingMode.OFF) {
                    sourceView.loadUrl("javascript:window.__zMoatInit__ = window.__zMoatInit__ || true");
                }
            } catch (Exception ignored) {}

            final WebViewClient toUse;
            if(client.isPresent()) {
                toUse = new DelegatingWebViewClient(client.get(), loadClient);
            } else {
                toUse = loadClient;
            }
            sourceView.setWebViewClient(toUse);
            return true;
        }
    }
    
}
