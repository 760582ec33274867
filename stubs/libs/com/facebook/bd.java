// Stand-in for Facebook's log-in and Graph API, which are not here (no registry serves them): a plain
// replacement written from this project's calls only (com.talvarix.zeus.socialnetwork.facebook.Facebook),
// not from the real SDK.
package com.facebook;

import android.app.Activity;

/** A request for more permissions on the active session. */
public class bd {

    final String[] permissions;

    public bd(Activity activity, String... permissions) {
        this.permissions = permissions;
    }
}
