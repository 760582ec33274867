/*
 * Callback contract for being told that the tracked host Activity was destroyed.
 */
package com.ixdenor.webbridge;

import android.app.Activity;

public interface ActivityDestroyListener {
    
    public abstract void onHostActivityDestroyed(final Activity host);
    
}
