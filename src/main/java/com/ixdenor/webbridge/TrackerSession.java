package com.ixdenor.webbridge;

/**
 * A session that a TrackerFactory creates for its host.
 */
public interface TrackerSession {
}
