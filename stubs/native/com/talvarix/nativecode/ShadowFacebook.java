// Stand-in for the game engine's native code (a Robolectric shadow compiled with the tests): it
// receives Facebook.OnPublishPhotoComplete and records each outcome (tests clear the record).
package com.talvarix.nativecode;

import com.talvarix.zeus.socialnetwork.facebook.Facebook;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Facebook.class)
public class ShadowFacebook {

    public static final List<Boolean> publishResults = new ArrayList<>();

    @Implementation
    protected static void OnPublishPhotoComplete(boolean success) {
        publishResults.add(success);
    }
}
