/*
 * Reports whether a WebView is currently viewable by delegating to a WebViewMonitor built for that
 * view with the given activity tracker and config. A null WebView leaves the monitor absent, so
 * every check returns false.
 */
package com.ixdenor.webbridge;

import android.webkit.WebView;

import com.viewability.sdk.webbridge.internal.errors.SdkException;
import com.viewability.sdk.webbridge.internal.util.OptionalValue;

final class AdViewabilityChecker implements WebViewTracker {
    
    private final OptionalValue<? extends ViewMonitor> viewableSession;

    AdViewabilityChecker(final WebView adView, final ActivityTracker tracker, final TrackerConfig config) {
        if(adView == null) {
            viewableSession = OptionalValue.absent();
        } else {
            viewableSession = OptionalValue.of(new WebViewMonitor(adView, adView, tracker, config));
        }
    }
    
    // Named "a" because TrackerClassProvider looks this method up by that name
    @Override
    public final boolean a() {
        boolean viewable;
        try {
            // An SdkException thrown by track is reported as not viewable instead of being
            // propagated.
            viewable = viewableSession.isPresent() && viewableSession.get().track();
        } catch(SdkException e) {
            viewable = false;
        }
        return viewable;
    }
    
}
