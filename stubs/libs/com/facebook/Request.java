// Stand-in for Facebook's log-in and Graph API, which are not here (no registry serves them): a plain
// replacement written from this project's calls only (com.talvarix.zeus.socialnetwork.facebook.Facebook),
// not from the real SDK.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * A Graph request. The stand-in serves one: posting a photo to me/photos, which needs an open
 * session holding publish_actions.
 */
public class Request {

    private static int posted;

    private final az session;
    private final String graphPath;
    private final Bundle params;
    private final ai method;
    private final an callback;

    public Request(az session, String graphPath, Bundle params, ai method, an callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.params = params;
        this.method = method;
        this.callback = callback;
    }

    /** Runs the request asynchronously and answers on the main looper. */
    public void h() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(execute());
            }
        });
    }

    private ay execute() {
        if (!"me/photos".equals(graphPath) || method != ai.POST || !params.containsKey("picture")) {
            return new ay(new ad(ae.OTHER, "not served: " + method + " " + graphPath), null);
        }
        if (session == null || !session.a() || !session.f().contains("publish_actions")) {
            return new ay(new ad(ae.PERMISSION, "publish_actions not granted"), null);
        }
        return new ay(null, "{\"id\":\"" + ++posted + "\"}");
    }
}
