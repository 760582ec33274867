// Stand-in for Facebook's SDK. The SDK itself is served, but its log-in and Graph API need Facebook's app and
// servers, which are not here: a plain replacement under the SDK's names, written from this project's calls only
// (com.talvarix.zeus.socialnetwork.facebook.Facebook), not from the real SDK.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * A Graph request. The stand-in serves one: posting a photo to me/photos, which needs an open
 * session holding publish_actions.
 */
public class Request {

    private final Session session;
    private final String graphPath;
    private final Bundle params;
    private final HttpMethod method;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle params, HttpMethod method, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.params = params;
        this.method = method;
        this.callback = callback;
    }

    /** Runs the request asynchronously and answers on the main looper. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(execute());
            }
        });
    }

    /**
     * Answers locally with no network call, unlike the SDK, which sends the request to the Graph
     * API.
     */
    private Response execute() {
        if (!"me/photos".equals(graphPath) || method != HttpMethod.POST || !params.containsKey("picture")) {
            return new Response(new FacebookRequestError(FacebookRequestError.Category.OTHER));
        }
        if (session == null || !session.isOpened() || !session.getPermissions().contains("publish_actions")) {
            return new Response(new FacebookRequestError(FacebookRequestError.Category.PERMISSION));
        }
        return new Response(null);
    }

    /** Hears a request's response. */
    public interface Callback {
        void onCompleted(Response response);
    }
}
