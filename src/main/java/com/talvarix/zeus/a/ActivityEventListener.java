/*
 * A listener for one activity event; returning true stops triggerEvent from delivering it to later
 * listeners.
 */
package com.talvarix.zeus.a;

public interface ActivityEventListener {
    public boolean onActivityEvent();
}
