// Stand-in for Facebook's log-in and Graph API, which are not here (no registry serves them): a plain
// replacement written from this project's calls only (com.talvarix.zeus.socialnetwork.facebook.Facebook),
// not from the real SDK.
package com.facebook;

/** A request's response: an error, or the result. */
public class ay {

    private final ad error;
    private final String result;

    ay(ad error, String result) {
        this.error = error;
        this.result = result;
    }

    public ad a() {
        return error;
    }

    public String b() {
        return result;
    }
}
