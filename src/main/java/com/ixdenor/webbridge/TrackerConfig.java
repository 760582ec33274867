package com.ixdenor.webbridge;

/**
 * Settings shared by a factory's trackers.
 */
final class TrackerConfig {

    /**
     * Fixed at construction. The default factory passes ON.
     */
    private final TrackingMode mode;

    TrackerConfig(final TrackingMode mode) {
        this.mode = mode;
    }

    TrackingMode getMode() {
        return mode;
    }

}
