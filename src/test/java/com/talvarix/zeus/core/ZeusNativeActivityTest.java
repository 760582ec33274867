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
    static final String W = Manifest.permission.WRITE_EXTERNAL_STORAGE, G = Manifest.permission.GET_ACCOUNTS,
            C = Manifest.permission.CAMERA;
    ActivityController<GameNativeActivity> c;
    GameNativeActivity a;
    StringBuilder s = new StringBuilder();

    @Before
    public void setUp() {
        ZeusUtils.activityResultListener = null;
        ZeusGenericCall.handlers = null;
        c = Robolectric.buildActivity(GameNativeActivity.class).setup();
        a = c.get();
    }

    @Test
    public void lifecycle() {
        assertEquals(ZeusUtils.getSystemUiFlags(), a.getWindow().getDecorView().getSystemUiVisibility());
        assertFalse(ZeusGenericCall.MethodExists(1));
        a.addReleasable(new Releasable() {
            public void release() {
                s.append('a');
                a.removeReleasable(this);
            }
        });
        a.addReleasable(() -> s.append('b'));
        a.onBackPressed();
        assertTrue(a.wasBackButtonPressed());
        assertFalse(a.wasBackButtonPressed() || a.isFinishing());
        a.quitGame();
        assertTrue(a.isFinishing());
        c.destroy();
        assertEquals("ab", s.toString());
        assertNull(ZeusGenericCall.handlers);
    }

    ActivityResultListener l(char n, int code) {
        return (q, r, d) -> s.append(n).length() > 0 && q == code;
    }

    @Test
    public void activityResults() {
        a.addActivityResultListener(l('a', 1));
        a.addActivityResultListener(l('b', 2));
        a.addActivityResultListener(l('c', 3));
        a.onActivityResult(2, 0, null);
        a.onActivityResult(4, 0, null);
        assertEquals("ababc", s.toString());
    }

    void asked(int code, String... p) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(code, r.requestCode);
        assertArrayEquals(p, r.requestedPermissions);
    }

    @Test
    public void permissions() throws Exception {
        assertEquals(1, ZeusNativeActivity.requestAppPermissions("CAMERA|RECORD_AUDIO"));
        asked(3434, G);
        int[][] results = {{0}, {-1}, {0, -1}};
        String[] got = {G, G, W + " " + C};
        for (int i = 0; i < 3; i++) {
            a.onRequestPermissionsResult(3434, got[i].split(" "), results[i]);
            assertEquals(i + 2, ZeusNativeActivity.getAppPermissionsStatus());
        }
        ZeusNativeActivity.permissionsStatus = 0;
        ZeusNativeActivity.requestAppPermissions("WRITE_EXTERNAL_STORAGE");
        asked(3434, W, G);
        assertEquals(1, ZeusNativeActivity.requestAppEssentialPermission("CAMERA"));
        asked(3435, C);
        int[][] essential = {{-1}, {0}, {}};
        for (int i = 0; i < 3; i++) {
            a.onRequestPermissionsResult(3435, new String[] {C}, essential[i]);
            assertEquals(4 - i % 2 * 2, ZeusNativeActivity.getAppEssentialPermissionStatus());
        }
        shadowOf(a.getApplication()).grantPermissions(W, G);
        ShadowActivity.PermissionsRequest last = shadowOf(a).getLastRequestedPermission();
        ZeusNativeActivity.permissionsStatus = 0;
        assertEquals(2, ZeusNativeActivity.requestAppPermissions(""));
        assertSame(last, shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void genericCalls() {
        ZeusGenericCall.register(42, (p, q) -> (p + q).length());
        assertEquals(3, ZeusGenericCall.FromNative(42, "ab", "c"));
        assertTrue(ZeusGenericCall.MethodExists(42));
        assertFalse(ZeusGenericCall.MethodExists(43));
        assertEquals(0, ZeusGenericCall.FromNative(43, "", ""));
    }

    @Test
    public void shareImage() {
        File f = new File(a.getCacheDir(), "shot.jpg");
        ZeusUtils.ShareImage(a, f.getPath(), "hi", "Share");
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(58423, r.requestCode);
        Intent i = r.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_CHOOSER + Intent.ACTION_SEND + "hiimage/jpeg",
                r.intent.getAction() + i.getAction() + i.getStringExtra(Intent.EXTRA_TEXT) + i.getType());
        assertEquals(FileProvider.getUriForFile(a, "com.talvarix.zeus.core.ZeusNativeActivity", f),
                i.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        for (int code : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED, 5}) {
            shadowOf(a).receiveResult(r.intent, code, null);
        }
        assertEquals(Arrays.asList(0, 1, 2), ShadowZeusUtils.shareResults);
    }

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
    public void deviceFactsCommandLineUrlAndXor() {
        assertEquals(3, ZeusUtils.GetMemoryFree());
        assertEquals(1 << 30, ZeusUtils.GetMemoryUsed());
        assertEquals(35, ZeusUtils.GetDeviceAPILevel());
        assertEquals("en_US", ZeusUtils.GetSystemLocale());
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", ZeusUtils.getDeviceId(a));
        ShadowBuild.setManufacturer("google");
        ShadowBuild.setModel("google Pixel");
        assertEquals("Google Pixel", ZeusUtils.getDeviceName());
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("S9");
        assertEquals("Samsung S9", ZeusUtils.getDeviceName());
        assertTrue(ZeusUtils.hasActivity(a, GameNativeActivity.class.getName()));
        assertFalse(ZeusUtils.hasActivity(a, "x.Missing"));
        assertFalse(ZeusUtils.isDebuggable(a));
        a.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(ZeusUtils.isDebuggable(a));
        assertEquals(1, ZeusUtils.getApplicationMetaDataInt(a, "obbversion"));
        assertEquals(0, ZeusUtils.getApplicationMetaDataInt(a, "none"));
        assertEquals("", ZeusUtils.getApplicationMetaDataString(a, "commandline", "d"));
        assertEquals("d", ZeusUtils.getApplicationMetaDataString(a, "none", "d"));
        assertEquals(160, ZeusNativeActivity.GetDeviceXDPI());
        assertEquals(160, ZeusNativeActivity.GetDeviceYDPI());
        shadowOf(a.getWindowManager().getDefaultDisplay()).setRotation(1);
        assertEquals(1, a.getDeviceOrientation());
        assertEquals("com.talvarix.ponytrails", ZeusNativeActivity.getAppPackageName());

        Bundle m = shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).applicationInfo.metaData;
        m.putString("commandline", "-a 1");
        a.requestCommandLine();
        m.remove("commandline");
        a.requestCommandLine();
        assertEquals(Arrays.asList("-a 1", ""), ShadowZeusNativeActivity.commandLines);

        ZeusUtils.OpenURLInBrowser(a, "http://x.org/p");
        Intent v = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + "http://x.org/p", v.getAction() + v.getData());

        byte[] t = "hello".getBytes(), k = {1, 2, 3}, x = ZeusUtils.xor(t, k);
        assertArrayEquals(new byte[] {'h' ^ 1, 'e' ^ 2, 'l' ^ 3, 'l' ^ 1, 'o' ^ 2}, x);
        assertArrayEquals(t, ZeusUtils.xor(x, k));
    }

    @Test
    public void googleAccount() {
        assertNull(ZeusUtils.getGoogleAccountName(a));
        AccountManager am = AccountManager.get(a);
        shadowOf(am).addAccount(new Account("o@x", "other"));
        shadowOf(am).addAccount(new Account("me@g", "com.google"));
        shadowOf(am).addAccount(new Account("you@g", "com.google"));
        assertEquals("me@g", ZeusUtils.getGoogleAccountName(a));
        ZeusNativeActivity.chooseGoogleAccount();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(80478487, r.requestCode);
        assertArrayEquals(new String[] {"com.google"}, r.intent.getStringArrayExtra("allowableAccountTypes"));
    }

    @Test
    public void preferences() {
        StringPreference p = new StringPreference(a, "k", "d");
        assertEquals("d", p.value);
        p.value = "v";
        p.save();
        assertEquals("v", new StringPreference(a, "k", "d").value);
        a.getPreferences(0).edit().putBoolean("b", true).commit();
        assertTrue(new BooleanPreference(a, "b").value);
        assertFalse(new BooleanPreference(a, "c").value);
    }
}
