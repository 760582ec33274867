// Plain stand-in for the Tapjoy ad service's SDK, which is not here: written from this project's
// calls only.
package com.tapjoy;

public interface TJConnectListener {

    void onConnectFailure();

    void onConnectSuccess();
}
