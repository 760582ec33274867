/*
 * Outcome of looking up a WebView's client: it either succeeded or failed.
 */
package com.ixdenor.webbridge;

public enum ResolveResult {
    OKAY,
    FAIL
}
