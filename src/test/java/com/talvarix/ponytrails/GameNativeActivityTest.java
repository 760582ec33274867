/*
 * Checks that GameNativeActivity runs through its whole lifecycle without an error dialog. It also
 * checks that the activity registers itself as ZeusNativeActivity.zeusNativeActivity and reports
 * its name and version from the package info.
 */
package com.talvarix.ponytrails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talvarix.zeus.core.ZeusNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameNativeActivityTest {

    @Test
    public void startsAndIsDestroyedWithoutFatalError() {
        ActivityController<GameNativeActivity> controller = Robolectric.buildActivity(GameNativeActivity.class).setup();
        GameNativeActivity activity = controller.get();
        // A null latest dialog means that no error dialog appeared during setup.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertSame(activity, ZeusNativeActivity.zeusNativeActivity);
        assertEquals("Pony Trails", activity.getGameName());
        assertEquals("1.0", activity.getGameVersion());
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }
}
