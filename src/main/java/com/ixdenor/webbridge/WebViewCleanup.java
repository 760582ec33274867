/*
 * Clears the tracker's monitor. If a WebView is still held, it destroys that WebView and clears
 * the tracker's reference to it.
 */
package com.ixdenor.webbridge;

final class WebViewCleanup implements Runnable {
    
    final AdTracker tracker;
    
    WebViewCleanup(final AdTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void run() {
        tracker.monitor = null;
        if(tracker.webView != null) {
            tracker.webView.destroy();
            tracker.clearWebView();
        }
    }
    
}
