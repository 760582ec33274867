package com.ixdenor.webbridge;

/**
 * Tells whether a tracked WebView is viewable.
 */
public interface WebViewTracker {

    // True when the tracked view is viewable now
    public abstract boolean a();

}
