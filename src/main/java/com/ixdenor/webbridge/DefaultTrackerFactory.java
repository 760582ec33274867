package com.ixdenor.webbridge;

import android.app.Activity;
import android.webkit.WebView;

import com.viewability.sdk.webbridge.internal.errors.SdkException;

/**
 * The factory for a host Activity. Its web-view trackers share one session that watches the host.
 */
final class DefaultTrackerFactory extends TrackerFactory {

    private final Activity host;
    private final TrackerConfig config;
    private final ActivityTracker hostSession;

    DefaultTrackerFactory(final Activity host) throws SdkException {
        // Sessions watch the host through its Application, so a host without one can't be tracked.
        if(host == null || host.getApplication() == null) {
            throw new SdkException("The host has no Application to watch it through.");
        }
        this.host = host;
        config = new TrackerConfig(TrackingMode.ON);
        // Made once here and shared by every tracker this factory creates.
        hostSession = newSession();
    }

    private ActivityTracker newSession() {
        final ActivityTrackerSession session = new ActivityTrackerSession(host, null);
        // Without registering, the session never hears pause or resume and isPaused stays
        // unchanged.
        session.registerCallbacks();
        return session;
    }

    @Override
    public final WebViewTracker createWebViewTracker(final WebView view) {
        return new AdViewabilityChecker(view, hostSession, config);
    }

    @Override
    public final TrackerSession createSession(final String sessionId) {
        // Each call registers a new session; the id does not select an existing one.
        return newSession();
    }

}
