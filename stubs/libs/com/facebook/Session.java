// Stand-in for Facebook's SDK. The SDK itself is served, but its log-in and Graph API need Facebook's app and
// servers, which are not here: a plain replacement under the SDK's names, written from this project's calls only
// (com.talvarix.zeus.socialnetwork.facebook.Facebook), not from the real SDK.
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
public class Session {

    private static final String PREFS = "com.facebook.standin";
    private static final String PERMISSIONS = "permissions";

    private static Session active;

    private final SharedPreferences prefs;
    private final StatusCallback callback;
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state = SessionState.CREATED;

    private Session(Context context, StatusCallback callback) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.callback = callback;
    }

    /** Makes a new active session, opens it from a kept log-in or by logging in, and reports its state. */
    public static void openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity, callback);
        active = session;
        String kept = session.prefs.getString(PERMISSIONS, null);
        if (kept != null) {
            session.permissions.addAll(Arrays.asList(kept.split(",")));
        } else if (allowLoginUI) {
            session.permissions.add("basic_info");
        }
        if (!session.permissions.isEmpty()) {
            session.keep();
            session.state = SessionState.OPENED;
        }
        callback.call(session, session.state, null);
    }

    public static Session getActiveSession() {
        return active;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    /** Nothing to take: the stand-in starts no activity of its own. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    /** Grants the requested permissions at once and reports the updated token. */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        for (String permission : request.permissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        keep();
        state = SessionState.OPENED_TOKEN_UPDATED;
        callback.call(this, state, null);
    }

    /** Closes the session; the log-in stays kept. */
    public void close() {
        state = SessionState.CLOSED;
        callback.call(this, state, null);
    }

    /** Closes the session and forgets the log-in. */
    public void closeAndClearTokenInformation() {
        prefs.edit().remove(PERMISSIONS).apply();
        close();
    }

    private void keep() {
        prefs.edit().putString(PERMISSIONS, TextUtils.join(",", permissions)).apply();
    }

    /** Hears the session's state changes. */
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /** A request for more permissions on the active session. */
    public static final class NewPermissionsRequest {

        final String[] permissions;

        /**
         * The activity is ignored here; the SDK uses it to show the permissions dialog.
         */
        public NewPermissionsRequest(Activity activity, String... permissions) {
            this.permissions = permissions;
        }
    }
}
