/*
 * Package-private marker interface that declares no members.
 */
package com.ixdenor.webbridge;

interface TrackerMarker {
}
