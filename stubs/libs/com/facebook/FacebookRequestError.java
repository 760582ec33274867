// Stand-in for Facebook's SDK. The SDK itself is served, but its log-in and Graph API need Facebook's app and
// servers, which are not here: a plain replacement under the SDK's names, written from this project's calls only
// (com.talvarix.zeus.socialnetwork.facebook.Facebook), not from the real SDK.
package com.facebook;

/** A request error. */
public class FacebookRequestError {

    private final Category category;

    FacebookRequestError(Category category) {
        this.category = category;
    }

    public Category getCategory() {
        return category;
    }

    /** The categories of a request error. */
    public enum Category {
        /**
         * Only two categories here; the SDK has more.
         */
        PERMISSION, OTHER
    }
}
