/*
 * When a page finishes loading and the tracker is not stopped, this notifies the tracker and
 * replaces its monitor with a new WebViewMonitor. It then runs one tracking pass and signals that
 * the WebView is ready. An exception at any step skips the steps after it.
 */
package com.ixdenor.webbridge;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PageLoadClient extends WebViewClient {
    
    final AdTracker tracker;
    
    PageLoadClient(final AdTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        if(!tracker.stopped) {
            try {
                tracker.handlePageFinished();
                tracker.monitor = new WebViewMonitor((View) tracker.viewRef.get(), tracker.webView, tracker.activityTracker, tracker.config);
                tracker.monitor.track();
                tracker.onWebViewReady();
            } catch(Exception ignored) {}
        }
    }
    
}
