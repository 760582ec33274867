package com.talvarix.zeus.core;

import android.content.Intent;

/**
 * Interface to an object that can be notified of activity results.
 */
public interface ActivityResultListener {
    /**
     * Return true to consume the result and stop later listeners from seeing it.
     */
    public boolean handleActivityResult(
            int requestCode,
            final int resultCode,
            final Intent data);
}
