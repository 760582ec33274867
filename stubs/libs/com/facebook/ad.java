// Stand-in for Facebook's log-in and Graph API, which are not here (no registry serves them): a plain
// replacement written from this project's calls only (com.talvarix.zeus.socialnetwork.facebook.Facebook),
// not from the real SDK.
package com.facebook;

/** A request error. */
public class ad {

    private final ae category;
    private final String message;

    ad(ae category, String message) {
        this.category = category;
        this.message = message;
    }

    public ae a() {
        return category;
    }

    @Override
    public String toString() {
        return category + ": " + message;
    }
}
