/*
 * Lists the host activity's lifecycle events that ad providers can react to.
 */
package com.talvarix.zeus.a;

public enum ActivityEvent {
    Start,
    Stop,
    Pause,
    Resume,
    BackPressed,
    Destroy
}
