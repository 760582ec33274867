/*
 * Robolectric tests for GameNativeActivity and the static helpers it leans on: releasables,
 * activity-result listeners, permission requests and statuses, generic calls by id, sharing,
 * device facts, preferences and Google accounts. Much of this state is static, and setUp clears it
 * before each activity is built. Shadows record what would be handed on, such as share results and
 * command lines, and several tests assert against those recordings.
 */
package com.talvarix.zeus.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.talvarix.nativecode.ShadowZeusNativeActivity;
import com.talvarix.nativecode.ShadowZeusUtils;
import com.talvarix.ponytrails.GameNativeActivity;
import com.talvarix.zeus.a.ActivityEvent;
import com.talvarix.zeus.a.AdProvider;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ZeusNativeActivityTest {
    /**
     * Full permission names, so the requests the shadow recorded can be compared with what the
     * code asked for.
     */
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE, ACCOUNTS = Manifest.permission.GET_ACCOUNTS,
            CAMERA = Manifest.permission.CAMERA;
    ActivityController<GameNativeActivity> controller;
    GameNativeActivity activity;
    /**
     * Each listener or releasable appends its letter here, so one string records which ran and in
     * what order.
     */
    StringBuilder heard = new StringBuilder();

    @Before
    public void setUp() {
        // The static fields and shadow recordings reset below keep their values from earlier
        // tests. Clearing them before setup() gives each test the same start.
        AdProvider.triggerEvent(ActivityEvent.Destroy);
        ZeusUtils.activityResultListener = null;
        ZeusGenericCall.handlers = null;
        ShadowZeusUtils.shareResults.clear();
        ShadowZeusNativeActivity.commandLines.clear();
        controller = Robolectric.buildActivity(GameNativeActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void lifecycle() {
        assertEquals(ZeusUtils.getSystemUiFlags(), activity.getWindow().getDecorView().getSystemUiVisibility());
        assertFalse(ZeusGenericCall.MethodExists(1));
        activity.addReleasable(new Releasable() {
            public void release() {
                heard.append('a');
                // Removing itself while being released must not stop later releasables: "ab" at
                // the end shows that 'b' still ran.
                activity.removeReleasable(this);
            }
        });
        activity.addReleasable(() -> heard.append('b'));
        activity.onBackPressed();
        assertTrue(activity.wasBackButtonPressed());
        // Reading the back-press flag clears it, so the second read is false, and a back press
        // alone does not finish the activity.
        assertFalse(activity.wasBackButtonPressed() || activity.isFinishing());
        activity.quitGame();
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertEquals("ab", heard.toString());
        // Destroying the activity also drops the registered generic-call handlers.
        assertNull(ZeusGenericCall.handlers);
    }

    /** A listener that notes its name and consumes only the given request code. */
    ActivityResultListener listener(char name, int code) {
        // The append always runs, because length() is at least 1, so every listener that gets
        // called leaves its mark, even one that does not consume.
        return (requestCode, resultCode, data) -> heard.append(name).length() > 0 && requestCode == code;
    }

    @Test
    public void activityResults() {
        activity.addActivityResultListener(listener('a', 1));
        activity.addActivityResultListener(listener('b', 2));
        activity.addActivityResultListener(listener('c', 3));
        activity.onActivityResult(2, 0, null);
        activity.onActivityResult(4, 0, null);
        // Listeners run in the order they were added and stop at the first that consumes. Code 2
        // calls 'a', which declines, then 'b', which consumes, so 'c' is skipped. Code 4 calls all
        // three. That gives "ab" + "abc".
        assertEquals("ababc", heard.toString());
    }

    void asked(int code, String... permissions) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);
    }

    @Test
    public void permissions() throws Exception {
        // The request returns 1, and GET_ACCOUNTS is asked for with code 3434 even though only
        // CAMERA and RECORD_AUDIO were named. Those two are not in the request at all.
        assertEquals(1, ZeusNativeActivity.requestAppPermissions("CAMERA|RECORD_AUDIO"));
        asked(3434, ACCOUNTS);
        activity.onRequestPermissionsResult(3434, new String[0], new int[0]);
        // An answer with no permissions in it sets the status to 4.
        assertEquals(4, ZeusNativeActivity.getAppPermissionsStatus());
        int[][] results = {{0}, {-1}, {0, -1}};
        String[] got = {ACCOUNTS, ACCOUNTS, STORAGE + " " + CAMERA};
        for (int i = 0; i < 3; i++) {
            activity.onRequestPermissionsResult(3434, got[i].split(" "), results[i]);
            // Status by answer: ACCOUNTS granted gives 2, ACCOUNTS denied gives 3, and STORAGE
            // granted with CAMERA denied gives 4.
            assertEquals(i + 2, ZeusNativeActivity.getAppPermissionsStatus());
        }
        // The status is cleared by hand so the next request starts fresh.
        ZeusNativeActivity.permissionsStatus = 0;
        ZeusNativeActivity.requestAppPermissions("WRITE_EXTERNAL_STORAGE");
        // Naming WRITE_EXTERNAL_STORAGE adds it ahead of GET_ACCOUNTS in the same request.
        asked(3434, STORAGE, ACCOUNTS);
        assertEquals(1, ZeusNativeActivity.requestAppEssentialPermission("CAMERA"));
        asked(3435, CAMERA);
        int[][] essential = {{-1}, {0}, {}};
        for (int i = 0; i < 3; i++) {
            activity.onRequestPermissionsResult(3435, new String[] {CAMERA}, essential[i]);
            // The essential permission has its own code, 3435. The formula gives 4, 2, 4: denied
            // gives 4, granted gives 2, and an empty answer gives 4.
            assertEquals(4 - i % 2 * 2, ZeusNativeActivity.getAppEssentialPermissionStatus());
        }
        shadowOf(activity.getApplication()).grantPermissions(STORAGE, ACCOUNTS);
        ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
        ZeusNativeActivity.permissionsStatus = 0;
        // With every needed permission already granted, the call returns 2 and asks for nothing.
        // The last recorded request stays the same object.
        assertEquals(2, ZeusNativeActivity.requestAppPermissions(""));
        assertSame(last, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void genericCalls() {
        // The handler returns the length of its two joined arguments, so "ab" and "c" give 3.
        ZeusGenericCall.register(42, (p, q) -> (p + q).length());
        assertEquals(3, ZeusGenericCall.FromNative(42, "ab", "c"));
        assertTrue(ZeusGenericCall.MethodExists(42));
        assertFalse(ZeusGenericCall.MethodExists(43));
        // Calling an id with no handler returns 0.
        assertEquals(0, ZeusGenericCall.FromNative(43, "", ""));
    }

    @Test
    public void shareImage() {
        File image = new File(activity.getCacheDir(), "shot.jpg");
        ZeusUtils.ShareImage(activity, image.getPath(), "hi", "Share");
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser is started for a result with code 58423, and it wraps a SEND intent that
        // carries the text "hi" and the type image/jpeg.
        assertEquals(58423, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_CHOOSER + Intent.ACTION_SEND + "hiimage/jpeg",
                chooser.intent.getAction() + send.getAction() + send.getStringExtra(Intent.EXTRA_TEXT) + send.getType());
        // The stream must be the FileProvider content URI of the image, under the authority shown.
        assertEquals(FileProvider.getUriForFile(activity, "com.talvarix.zeus.core.ZeusNativeActivity", image),
                send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        for (int code : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED, 5}) {
            shadowOf(activity).receiveResult(chooser.intent, code, null);
        }
        // The three result codes are recorded as OK → 0, CANCELED → 1 and any other code (here 5)
        // → 2.
        assertEquals(Arrays.asList(0, 1, 2), ShadowZeusUtils.shareResults);
    }

    /**
     * Fixes the native heap at 2^40 bytes in total and 3072 bytes free, so the memory figures
     * below can be checked.
     */
    @Implements(Debug.class)
    public static class HeapShadow {
        @Implementation
        protected static long getNativeHeapSize() {
            return 1L << 40;
        }

        @Implementation
        protected static long getNativeHeapFreeSize() {
            return 3072;
        }
    }

    @Test
    @Config(shadows = HeapShadow.class)
    public void deviceFacts() {
        // 3072 free bytes are reported as 3, that is, divided by 1024.
        assertEquals(3, ZeusUtils.GetMemoryFree());
        // The expected used figure, 1 << 30, equals the shadowed heap size 2^40 divided by 1024.
        assertEquals(1 << 30, ZeusUtils.GetMemoryUsed());
        assertEquals(35, ZeusUtils.GetDeviceAPILevel());
        assertEquals("en_US", ZeusUtils.GetSystemLocale());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", ZeusUtils.getDeviceId(activity));
        ShadowBuild.setManufacturer("google");
        ShadowBuild.setModel("google Pixel");
        // The model already begins with the manufacturer, so the name is not repeated, only
        // capitalised.
        assertEquals("Google Pixel", ZeusUtils.getDeviceName());
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("S9");
        // Here the model lacks the manufacturer, so the manufacturer is put in front and
        // capitalised.
        assertEquals("Samsung S9", ZeusUtils.getDeviceName());
        assertTrue(ZeusUtils.hasActivity(activity, GameNativeActivity.class.getName()));
        assertFalse(ZeusUtils.hasActivity(activity, "x.Missing"));
        assertFalse(ZeusUtils.isDebuggable(activity));
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(ZeusUtils.isDebuggable(activity));
        assertEquals(1, ZeusUtils.getApplicationMetaDataInt(activity, "obbversion"));
        assertEquals(0, ZeusUtils.getApplicationMetaDataInt(activity, "none"));
        // A metadata key that is present but empty returns "" rather than the default. Only a
        // missing key gives "d".
        assertEquals("", ZeusUtils.getApplicationMetaDataString(activity, "commandline", "d"));
        assertEquals("d", ZeusUtils.getApplicationMetaDataString(activity, "none", "d"));
        assertEquals(160, ZeusNativeActivity.GetDeviceXDPI());
        assertEquals(160, ZeusNativeActivity.GetDeviceYDPI());
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(1);
        assertEquals(1, activity.getDeviceOrientation());
        assertEquals("com.talvarix.ponytrails", ZeusNativeActivity.getAppPackageName());
    }

    @Test
    public void commandLine() {
        Bundle metaData = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        metaData.putString("commandline", "-a 1");
        activity.requestCommandLine();
        metaData.remove("commandline");
        activity.requestCommandLine();
        // requestCommandLine reads the "commandline" metadata on each call. Once the key is
        // removed it hands on "" rather than nothing.
        assertEquals(Arrays.asList("-a 1", ""), ShadowZeusNativeActivity.commandLines);
    }

    @Test
    public void openUrl() {
        ZeusUtils.OpenURLInBrowser(activity, "http://x.org/p");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + "http://x.org/p", view.getAction() + view.getData());
    }

    @Test
    public void xor() {
        byte[] text = "hello".getBytes(), key = {1, 2, 3}, xored = ZeusUtils.xor(text, key);
        // The key repeats over the text: the fourth byte uses key[0] again. XOR with the same key
        // a second time gives back the original.
        assertArrayEquals(new byte[] {'h' ^ 1, 'e' ^ 2, 'l' ^ 3, 'l' ^ 1, 'o' ^ 2}, xored);
        assertArrayEquals(text, ZeusUtils.xor(xored, key));
    }

    @Test
    public void googleAccount() {
        assertNull(ZeusUtils.getGoogleAccountName(activity));
        AccountManager accounts = AccountManager.get(activity);
        shadowOf(accounts).addAccount(new Account("o@x", "other"));
        shadowOf(accounts).addAccount(new Account("me@g", "com.google"));
        shadowOf(accounts).addAccount(new Account("you@g", "com.google"));
        // Accounts of other types are skipped, and the first "com.google" account wins over the
        // later one.
        assertEquals("me@g", ZeusUtils.getGoogleAccountName(activity));
        ZeusNativeActivity.chooseGoogleAccount();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(80478487, chooser.requestCode);
        // The account picker is started with code 80478487 and limited to Google accounts.
        assertArrayEquals(new String[] {"com.google"}, chooser.intent.getStringArrayExtra("allowableAccountTypes"));
    }

    @Test
    public void preferences() {
        StringPreference preference = new StringPreference(activity, "k", "d");
        assertEquals("d", preference.value);
        preference.value = "v";
        preference.save();
        // save() persists the value, so a new instance with the same key reads "v" instead of the
        // default.
        assertEquals("v", new StringPreference(activity, "k", "d").value);
        activity.getPreferences(0).edit().putBoolean("b", true).commit();
        // BooleanPreference reads the activity's own preferences, where the test wrote "b". A
        // missing key reads false.
        assertTrue(new BooleanPreference(activity, "b").value);
        assertFalse(new BooleanPreference(activity, "c").value);
    }
}
