package com.ixdenor.webbridge;

// This enumeration represents the various states that a video ad can be in,
// for the purpose of distinguishing events from one another and detecting
// jumps in the playhead (i.e. a completion event received too early).
public enum PlaybackState {
    /**
     * Polling starts in UNINITIALIZED. It moves to PLAYING when the ad starts and to PAUSED when
     * playback stops. STOPPED and COMPLETED are set only when the completion payload is built.
     */
    UNINITIALIZED,
    PAUSED,
    PLAYING,
    STOPPED,
    COMPLETED
}
