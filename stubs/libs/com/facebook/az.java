// Stand-in for Facebook's log-in and Graph API, which are not here (no registry serves them): a plain
// replacement written from this project's calls only (com.talvarix.zeus.socialnetwork.facebook.Facebook),
// not from the real SDK.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The session. There is no log-in screen: a log-in with UI allowed succeeds at once with the basic
 * permission. The log-in and its permissions are kept in the app's preferences until log-out.
 */
public class az {

    private static final String PREFS = "com.facebook.standin";
    private static final String PERMISSIONS = "permissions";

    private static az active;

    private final SharedPreferences prefs;
    private final bh callback;
    private final List<String> permissions = new ArrayList<String>();
    private bm state = bm.CREATED;

    private az(Context context, bh callback) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.callback = callback;
    }

    /** Makes a new active session, opens it from a kept log-in or by logging in, and reports its state. */
    public static void a(Activity activity, boolean allowLoginUI, bh callback) {
        az session = new az(activity, callback);
        active = session;
        String kept = session.prefs.getString(PERMISSIONS, null);
        if (kept != null) {
            session.permissions.addAll(Arrays.asList(kept.split(",")));
        } else if (allowLoginUI) {
            session.permissions.add("basic_info");
        }
        if (!session.permissions.isEmpty()) {
            session.keep();
            session.state = bm.OPENED;
        }
        callback.a(session, session.state, null);
    }

    public static az i() {
        return active;
    }

    public boolean a() {
        return state == bm.OPENED || state == bm.OPENED_TOKEN_UPDATED;
    }

    /** Nothing to take: the stand-in starts no activity of its own. */
    public boolean a(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public List<String> f() {
        return permissions;
    }

    /** Grants the requested permissions at once and reports the updated token. */
    public void a(bd request) {
        for (String permission : request.permissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        keep();
        state = bm.OPENED_TOKEN_UPDATED;
        callback.a(this, state, null);
    }

    /** Closes the session; the log-in stays kept. */
    public void g() {
        state = bm.CLOSED;
        callback.a(this, state, null);
    }

    /** Closes the session and forgets the log-in. */
    public void h() {
        prefs.edit().remove(PERMISSIONS).apply();
        g();
    }

    private void keep() {
        prefs.edit().putString(PERMISSIONS, TextUtils.join(",", permissions)).apply();
    }
}
