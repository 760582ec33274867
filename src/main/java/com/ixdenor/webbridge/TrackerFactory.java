/*
 * Builds trackers and sessions. forActivity falls back to NoOpTrackerFactory when constructing
 * DefaultTrackerFactory throws SdkException.
 */
package com.ixdenor.webbridge;

import android.app.Activity;
import android.webkit.WebView;

import com.viewability.sdk.webbridge.internal.errors.SdkException;

public abstract class TrackerFactory {
    
    public abstract WebViewTracker createWebViewTracker(final WebView view);
    public abstract TrackerSession createSession(final String sessionId);
    
    public static TrackerFactory forActivity(final Activity host) {
        try {
            return new DefaultTrackerFactory(host);
        } catch(SdkException e) {
            return new NoOpTrackerFactory();
        }
    }
    
}
