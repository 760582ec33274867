/*
 * Mirrors the lifecycle of one host Activity into the paused flag of a shared
 * ActivityTrackerSession. Pause and stop set the flag, while start and resume clear it. Each
 * callback first checks the Activity against the session's weak reference, so events from other
 * Activities change nothing. When the host is destroyed, the watcher clears the flag, removes
 * itself from the Application and notifies the session's listener if one was given.
 */
package com.ixdenor.webbridge;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class ActivityLifecycleWatcher implements Application.ActivityLifecycleCallbacks {
    
    final ActivityTrackerSession session;
    
    ActivityLifecycleWatcher(final ActivityTrackerSession session) {
        this.session = session;
    }

    /**
     * Returns false once the host has been garbage collected, because the weak reference then
     * yields null.
     */
    private boolean isTrackedActivity(final Activity activity) {
        final Activity host = session.activityRef.get();
        return host != null && host.equals(activity);
    }

    @Override
    public final void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {}

    @Override
    public final void onActivityDestroyed(final Activity activity) {
        // Any exception is swallowed, including one from a cleared Application reference, so this
        // framework callback never throws.
        try {
            if(isTrackedActivity(activity)) {
                session.paused = false;
                // Unregisters only when the host is destroyed; other Activities are ignored.
                session.applicationRef.get().unregisterActivityLifecycleCallbacks(this);
                if(session.listener != null) {
                    session.listener.onHostActivityDestroyed(activity);
                }
            }
        } catch(Exception ignored) {}
    }

    @Override
    public final void onActivityPaused(final Activity activity) {
        if(isTrackedActivity(activity)) {
            session.paused = true;
        }
    }

    @Override
    public final void onActivityResumed(final Activity activity) {
        if(isTrackedActivity(activity)) {
            session.paused = false;
        }
    }

    @Override
    public final void onActivitySaveInstanceState(final Activity activity, final Bundle outState) {}

    @Override
    public final void onActivityStarted(final Activity activity) {
        if(isTrackedActivity(activity)) {
            session.paused = false;
        }
    }

    @Override
    public final void onActivityStopped(final Activity activity) {
        if(isTrackedActivity(activity)) {
            session.paused = true;
        }
    }
    
}
