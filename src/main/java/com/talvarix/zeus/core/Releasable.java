package com.talvarix.zeus.core;

/**
 * Interface for things that need to be released.
 */
public interface Releasable {
    /**
     * Called once from the activity's onDestroy while the object is still registered.
     */
    void release();
}
