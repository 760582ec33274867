package com.ixdenor.webbridge;

import com.viewability.sdk.webbridge.internal.errors.SdkException;

/**
 * Checks whether a view is viewable.
 */
interface ViewMonitor {

    // True when the view is viewable now. Throws when the view can no longer be checked.
    public abstract boolean track() throws SdkException;

}
