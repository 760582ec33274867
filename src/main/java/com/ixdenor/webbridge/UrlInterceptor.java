package com.ixdenor.webbridge;

import android.webkit.WebView;

/**
 * Lets an interceptor take over a WebView's URL loading.
 */
interface UrlInterceptor {
    
    // This method is responsible for deciding whether the given URL string necessitates action from
    // this interceptor on the given WebView, and if so, the method will take the necessary action.
    // It returns true if the interceptor has taken some action on the WebView, and false otherwise.
    public abstract boolean shouldIntercept(final String url, final WebView sourceView, final CommandHandler commandHandler);
    
}
