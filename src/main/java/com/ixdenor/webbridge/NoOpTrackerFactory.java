package com.ixdenor.webbridge;

import android.webkit.WebView;

/**
 * Used when the default factory can't be built: its trackers always answer false and its sessions
 * watch nothing.
 */
final class NoOpTrackerFactory extends TrackerFactory {

    @Override
    public final WebViewTracker createWebViewTracker(final WebView view) {
        // With no view to monitor, the checker answers false.
        return new AdViewabilityChecker(null, null, null);
    }

    @Override
    public final TrackerSession createSession(final String sessionId) {
        // An empty session: it registers no callbacks and is not an ActivityTracker, so it watches
        // nothing.
        return new TrackerSession() {};
    }

}
