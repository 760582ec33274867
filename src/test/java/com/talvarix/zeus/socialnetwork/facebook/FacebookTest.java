package com.talvarix.zeus.socialnetwork.facebook;

import static com.talvarix.nativecode.ShadowFacebook.publishResults;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.Session;
import com.facebook.SessionState;
import com.talvarix.ponytrails.GameNativeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    private ActivityController<GameNativeActivity> controller;
    private GameNativeActivity activity;

    @Before
    public void setUp() {
        Facebook.instance = null;
        publishResults.clear(); // the shadow's @Resetter is not run between tests
        // Legacy graphics (no native runtime on Arm) would decode any file.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        controller = Robolectric.buildActivity(GameNativeActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Destroys the singleton and initialises it again on the same activity, so whatever the
     * session keeps shows up in the new instance.
     */
    private Facebook restart() {
        Facebook.destroy();
        return Facebook.InitialiseFacebook(activity);
    }

    /**
     * With image false, the file holds plain text, which must then fail to decode as a bitmap.
     */
    private String file(boolean image) throws Exception {
        File f = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (image) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write("not an image".getBytes());
            }
        }
        return f.getPath();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logInIsKeptUntilLogOut() {
        Facebook fb = Facebook.InitialiseFacebook(activity);
        assertFalse(fb.IsLoggedIn());
        fb.Login();
        assertTrue(fb.IsLoggedIn());
        fb.Logout();
        assertFalse(fb.IsLoggedIn());
        // After Logout, a fresh instance is not logged in. After Login, it is.
        assertFalse(restart().IsLoggedIn());
        Facebook.instance.Login();
        assertTrue(restart().IsLoggedIn());
    }

    @Test
    public void photoIsPostedOnceWithOrAfterPublishPermission() throws Exception {
        Facebook fb = Facebook.InitialiseFacebook(activity);
        fb.Login();
        fb.PublishPhoto(file(true), "first");
        // Posting without the publish permission first asks for publish_actions. Nothing is
        // reported until the looper idles.
        assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
        assertTrue(publishResults.isEmpty());
        idle();
        assertEquals(asList(true), publishResults);
        // The new instance already holds the permission and posts right away. pendingPhoto is
        // cleared once the post is done.
        restart().PublishPhoto(file(true), "second");
        idle();
        assertEquals(asList(true, true), publishResults);
        assertNull(Facebook.instance.pendingPhoto);
    }

    @Test
    public void failuresReportFalse() throws Exception {
        Facebook fb = Facebook.InitialiseFacebook(activity);
        fb.PublishPhoto(file(true), "logged out");
        fb.Login();
        fb.PublishPhoto(file(false), "undecodable");
        // A post while logged out and a post of an undecodable file are both reported false at
        // once, with no looper idle needed.
        assertEquals(asList(false, false), publishResults);
        // A declined or cancelled publish permission request ends with the session's error.
        fb.pendingPhoto = new Bundle();
        fb.sessionCallback.call(Session.getActiveSession(), SessionState.OPENED, new Exception("cancelled"));
        // The session error clears the pending photo and is reported as the third false.
        assertNull(fb.pendingPhoto);
        // Without publish_actions the post is answered with a PERMISSION error.
        fb.pendingPhoto = new Bundle();
        fb.pendingPhoto.putString("picture", "p");
        fb.publishPendingPhoto();
        idle();
        // The post's PERMISSION error is reported as the fourth false. By the end the session is
        // no longer logged in.
        assertEquals(asList(false, false, false, false), publishResults);
        assertFalse(fb.IsLoggedIn());
    }

    @Test
    public void destroyReleasesFacebook() {
        Facebook.InitialiseFacebook(activity);
        Facebook.destroy();
        assertNull(Facebook.instance);
        // destroy() must take Facebook off the activity's private releasable and result-listener
        // lists, which are read here by reflection.
        assertTrue(((List<?>) ReflectionHelpers.getField(activity, "releasables")).isEmpty());
        assertTrue(((List<?>) ReflectionHelpers.getField(activity, "activityResultListeners")).isEmpty());
        Facebook fb = Facebook.InitialiseFacebook(activity);
        controller.destroy();
        // Destroying the activity also clears the singleton and the instance's reference to the
        // activity.
        assertNull(Facebook.instance);
        assertNull(fb.activity);
    }
}
