/*
 * Catches navigations to URLs that start with the configured prefix plus a colon. It hands the
 * rest of the URL to a CommandHandler and runs any returned script in the same WebView. Other URLs
 * get the default WebViewClient handling.
 */
package com.ixdenor.webbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class CommandUrlClient extends WebViewClient {
    
    final TrackerConfig config;
    
    private final String prefix;
    private final CommandHandler handler;

    // Handles URLs of the form "<urlPrefix>:<command>" by passing the command to the handler
    CommandUrlClient(final String urlPrefix, final CommandHandler handler, final TrackerConfig config) {
        this.config = config;
        // For example, prefix "bridge" matches "bridge:ping", and "ping" is passed to the handler.
        this.prefix = urlPrefix + ":";
        this.handler = handler;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        try {
            final String strUrl = url == null ? "" : url;
            if(!strUrl.startsWith(prefix)) {
                return super.shouldOverrideUrlLoading(view, strUrl);
            }
            // With tracking OFF, a matching URL is still consumed so the page does not navigate,
            // but no command runs.
            if(config.getMode() == TrackingMode.OFF) {
                return true;
            }

            final String command = strUrl.substring(prefix.length());
            final CommandResult callResult = handler.handleCommand(command);
            if(!callResult.isEmpty()) {
                view.loadUrl("javascript:" + callResult.getScript());
            }

            return true;
        } catch(final Exception ignored) {}
        // Reached only after an exception, which leaves the WebView free to load the URL itself.
        return false;
    }
    
}
