package com.ixdenor.webbridge;

import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;

import com.viewability.sdk.webbridge.internal.errors.SdkException;

import java.lang.ref.WeakReference;

/**
 * Checks a view shown for a WebView ad. The view is held only weakly, so the monitor does not keep
 * it alive.
 */
final class WebViewMonitor implements ViewMonitor {

    private final WeakReference<View> viewRef;
    private final ActivityTracker activityTracker;
    private final TrackerConfig config;

    WebViewMonitor(final View view, final WebView webView, final ActivityTracker activityTracker, final TrackerConfig config) {
        viewRef = new WeakReference<>(view);
        this.activityTracker = activityTracker;
        this.config = config;
    }

    /**
     * Viewable means attached, shown, with a visible area on screen, while the host is not paused
     * and tracking is not OFF.
     */
    @Override
    public final boolean track() throws SdkException {
        final View view = viewRef.get();
        if(view == null) {
            // Throws rather than answering false, so callers can tell a collected view from a
            // hidden one.
            throw new SdkException("The tracked view is gone.");
        }
        // Checked only after the view is known to be alive, so a collected view throws even while
        // the host is paused or tracking is OFF.
        if(config.getMode() == TrackingMode.OFF || activityTracker.isPaused()) {
            return false;
        }
        // A window token means the view is attached. getGlobalVisibleRect is false when no part of
        // the view is on screen.
        return view.getWindowToken() != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

}
