/*
 * Holds weak references to a host Activity and its Application, an optional destroy listener, and
 * the paused flag that ActivityLifecycleWatcher writes. registerCallbacks attaches at most one
 * watcher per session, guarded by the registered flag.
 */
package com.ixdenor.webbridge;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;

final class ActivityTrackerSession implements ActivityTracker {
    
    final WeakReference<Application> applicationRef;
    final WeakReference<Activity> activityRef;
    final ActivityDestroyListener listener;
    
    /**
     * Package-private so the watcher can set it directly; it starts false.
     */
    boolean paused;
    private boolean registered;
    
    ActivityTrackerSession(final Activity host, final ActivityDestroyListener listener) {
        applicationRef = new WeakReference<>(host.getApplication());
        activityRef = new WeakReference<>(host);
        this.listener = listener;
        registered = false;
    }

    @Override
    public final boolean isPaused() {
        return paused;
    }

    @Override
    public final void registerCallbacks() {
        if(!registered) {
            final ActivityLifecycleWatcher watcher = new ActivityLifecycleWatcher(this);
            applicationRef.get().registerActivityLifecycleCallbacks(watcher);
            registered = true;
        }
    }

    @Override
    public final Activity getActivity() {
        return activityRef.get();
    }
    
}
