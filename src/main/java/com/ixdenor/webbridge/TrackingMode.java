package com.ixdenor.webbridge;

/**
 * Whether tracking runs.
 */
enum TrackingMode {
    /**
     * OFF makes every monitor check answer false, whatever the view shows.
     */
    OFF,
    ON
}
