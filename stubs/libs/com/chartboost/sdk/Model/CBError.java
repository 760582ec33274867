// Plain stand-in for the Chartboost ad service's SDK, which is not here: written from this project's
// calls only. Why a rewarded video failed to load or show.
package com.chartboost.sdk.Model;

public class CBError {

    public enum CBImpressionError {
        NOT_STARTED,
        NOT_CACHED
    }
}
