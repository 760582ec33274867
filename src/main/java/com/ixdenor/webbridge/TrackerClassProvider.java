/*
 * Supplies WebViewTracker as the tracked class. When the class loads, it also looks up that type's
 * public no-argument method "a" once, keeping an absent value if the lookup fails.
 */
package com.ixdenor.webbridge;

import com.viewability.sdk.webbridge.internal.util.OptionalValue;

import java.lang.reflect.Method;

final class TrackerClassProvider implements ClassProvider<WebViewTracker> {
    
    private static final OptionalValue<Method> trackedMethod;
    static {
        OptionalValue<Method> method = OptionalValue.absent();
        try {
            method = OptionalValue.of(WebViewTracker.class.getMethod("a"));
        } catch(NoSuchMethodException e) {}
        trackedMethod = method;
    }

    @Override
    public final Class<WebViewTracker> getTrackedClass() {
        return WebViewTracker.class;
    }
    
}
