// Plain stand-in for the Tapjoy ad service's SDK, which is not here: written from this project's
// calls only. Why a request failed.
package com.tapjoy;

public class TJError {

    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
