// Plain stand-in for the Tapjoy ad service's SDK, which is not here: written from this project's
// calls only. Its logging switch; the stand-in logs nothing.
package com.tapjoy;

public class TapjoyLog {

    public static void setDebugEnabled(boolean enabled) {
    }
}
