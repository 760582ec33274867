package com.ixdenor.webbridge;

import android.util.Pair;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.viewability.sdk.webbridge.internal.util.OptionalValue;

/**
 * Locates the WebViewClient that is set on a WebView.
 */
interface ViewClientResolver {
    
    // Finds the WebViewClient of the given WebView and returns it with OKAY,
    // or FAIL with an empty optional if the search failed.
    public abstract Pair<ResolveResult, OptionalValue<WebViewClient>> resolveClient(final WebView view);
    
}
