/*
 * Lifecycle states of one ad slot; each ordinal is the code getStatusAndReward reports in its
 * upper bits, so the order matters.
 */
package com.talvarix.zeus.a;

enum AdStatus {
    NotLoaded,
    AdIsLoading,
    AdIsLoaded,
    AdFailedToLoad,
    IsViewing,
    ViewingIsFinished,
    ViewingIsCancelled,
    ViewingFailed
}
