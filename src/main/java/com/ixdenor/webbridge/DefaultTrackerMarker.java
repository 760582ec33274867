/*
 * Empty default implementation of the TrackerMarker interface.
 */
package com.ixdenor.webbridge;

final class DefaultTrackerMarker implements TrackerMarker {
}
