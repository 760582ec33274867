/*
 * Receives the encoded advertising identifier once fetchAdvertisingId has produced it.
 */
package com.talvarix.zeus.a;

public interface AdIdCallback {
    void onIdReady(String id);
}
