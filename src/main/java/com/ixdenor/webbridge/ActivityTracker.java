package com.ixdenor.webbridge;

import android.app.Activity;

/**
 * A session that watches its host Activity's lifecycle.
 */
interface ActivityTracker extends TrackerSession {

    // True while the host is paused or stopped
    public abstract boolean isPaused();

    // Starts receiving the host's lifecycle events
    public abstract void registerCallbacks();

    // The host, or null once it has been garbage collected
    public abstract Activity getActivity();

}
