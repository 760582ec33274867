// Plain stand-in for the Chartboost ad service's SDK, which is not here: written from this project's
// calls only. The logging levels; the stand-in logs nothing.
package com.chartboost.sdk.Libraries;

public class CBLogging {

    public enum Level {
        NONE,
        INTEGRATION
    }
}
