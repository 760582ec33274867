package com.viewability.sdk.webbridge.internal.errors;

/**
 * Raised when the SDK cannot do what was asked of it. Checked, so callers must decide how to fail.
 */
public class SdkException extends Exception {

    public SdkException(final String message) {
        // Carries a message only, no cause.
        super(message);
    }

}
