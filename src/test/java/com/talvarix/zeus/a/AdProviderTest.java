/*
 * Robolectric tests of AdProvider and its providers, driven the way native code drives them:
 * through ZeusGenericCall.FromNative with numeric call ids. A status answer packs an AdStatus
 * ordinal above bit 24 and a reward in the low 24 bits. setUp first clears static state by firing
 * Destroy and dropping the static provider instance, so no test sees flags, ids or listeners left
 * over from another.
 */
package com.talvarix.zeus.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.talvarix.ponytrails.GameNativeActivity;
import com.talvarix.zeus.core.ZeusGenericCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdProviderTest {

    private ActivityController<GameNativeActivity> controller;
    private GameNativeActivity activity;

    @Before
    public void setUp() {
        // Destroy resets static state, including the started flag and the cached id, as later
        // tests show. Without it, that state would leak between tests.
        AdProvider.triggerEvent(ActivityEvent.Destroy);
        TapjoyProvider.instance = null;
        controller = Robolectric.buildActivity(GameNativeActivity.class).setup();
        activity = controller.get();
    }

    private static int call(int id, String first, String second) {
        return ZeusGenericCall.FromNative(id, first, second);
    }

    private static int status(AdStatus status, int reward) {
        // For example, an ordinal of 1 with a reward of 25 gives 1 << 24 | 25 = 16777241.
        return status.ordinal() << 24 | reward;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chartboostRewardedVideoIsLoadedViewedAndRewarded() {
        ChartboostAdProvider.initialize(activity, "app", "signature");
        // The load call with "1" is refused with 0. The same location with "0" is accepted, and
        // its status is then polled as slot "0".
        assertEquals(0, call(3000, "Default", "1"));
        assertEquals(1, call(3000, "Default", "0"));
        idle();
        assertEquals(status(AdStatus.AdIsLoaded, 0), call(3003, "0", null));
        assertEquals(1, call(3001, "0", null));
        idle();
        // The stand-in rewards every location with 10.
        assertEquals(status(AdStatus.ViewingIsFinished, 10), call(3003, "0", null));
        // A finished status is reported once, and the next poll shows the slot back at NotLoaded.
        assertEquals(status(AdStatus.NotLoaded, 0), call(3003, "0", null));
        assertEquals(1, call(3004, null, null));
    }

    @Test
    public void tapjoyOfferPaysEarnedCurrencyThroughStatusPolls() {
        TapjoyProvider.create(activity, "key");
        assertEquals(0, call(4000, "EarnCoins", "0"));
        idle();
        assertEquals(0, call(4000, "EarnCoins", "1"));
        assertEquals(1, call(4000, "EarnCoins", "0"));
        idle();
        assertEquals(status(AdStatus.AdIsLoaded, 0), call(4003, "0", null));
        assertEquals(1, call(4001, "0", null));
        idle();
        assertEquals(status(AdStatus.ViewingIsFinished, 0), call(4003, "0", null));
        int reward = 0;
        // Polls up to 500 times, idling between polls, because the earned currency arrives after
        // viewing finishes. The loop stops at the first non-zero answer.
        for (int i = 0; i < 500 && reward == 0; i++) {
            idle();
            reward = call(4003, "0", null);
        }
        // The stand-in's offer credits 25.
        assertEquals(status(AdStatus.NotLoaded, 25), reward);
    }

    @Test
    public void statusRulesGuardLoadingAndViewing() {
        ChartboostAdProvider.initialize(activity, "app", "signature");
        // Call 100 reports whether the SDK is marked started: 0 before markSdkStarted and 1 after
        // it.
        assertEquals(0, call(100, null, null));
        AdProvider.markSdkStarted();
        assertEquals(1, call(100, null, null));

        call(3000, "Default", "0");
        idle();
        call(3001, "0", null);
        // A load on a slot that is being viewed is refused, and it is still refused after idling.
        assertEquals(0, call(3000, "Default", "0"));
        idle();
        assertEquals(0, call(3000, "Default", "0"));
        call(3003, "0", null);

        // Nothing is cached, so the view fails, and the slot loads again.
        assertEquals(1, call(3001, "0", null));
        idle();
        // Once the view has failed, the same slot accepts a new load and answers 1.
        assertEquals(status(AdStatus.ViewingFailed, 0), call(3003, "0", null));
        assertEquals(1, call(3000, "Default", "0"));
        idle();

        call(3001, "0", null);
        call(3002, null, null);
        // Call 3002 stops the ad on screen, and the slot then reports ViewingIsCancelled.
        assertEquals(status(AdStatus.ViewingIsCancelled, 0), call(3003, "0", null));
        // With no ad on screen, stopping leaves the slot free to load.
        call(3002, null, null);
        assertEquals(1, call(3000, "Default", "0"));
    }

    @Test
    public void advertisingIdIsRandomWithoutPlayServicesAndKeptUntilDestroy() throws Exception {
        String random = fetchId();
        // Without the gms package, the id is a random 16-character string that is kept across
        // calls until Destroy replaces it.
        assertEquals(16, random.length());
        assertEquals(random, fetchId());
        AdProvider.triggerEvent(ActivityEvent.Destroy);
        assertNotEquals(random, fetchId());

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        // With the gms package installed, the id stays the same across Destroy.
        AdProvider.triggerEvent(ActivityEvent.Destroy);
        String device = fetchId();
        AdProvider.triggerEvent(ActivityEvent.Destroy);
        assertEquals(device, fetchId());
    }

    private String fetchId() throws InterruptedException {
        final String[] id = new String[1];
        final CountDownLatch ready = new CountDownLatch(1);
        // The latch waits up to 10 seconds so the callback can arrive from another thread, and the
        // one-element array carries the value out of the lambda.
        AdProvider.fetchAdvertisingId(activity, s -> {
            id[0] = s;
            ready.countDown();
        });
        assertTrue(ready.await(10, TimeUnit.SECONDS));
        return id[0];
    }

    @Test
    public void activityEventsGoToListenersInOrderUntilConsumed() {
        ChartboostAdProvider.initialize(activity, "app", "signature");
        call(3000, "Default", "0");
        idle();
        call(3001, "0", null);
        // The showing ad consumes the first back press, so it does not reach the activity. After
        // idling, the next press gets through.
        activity.onBackPressed();
        assertFalse(activity.wasBackButtonPressed());
        idle();
        activity.onBackPressed();
        assertTrue(activity.wasBackButtonPressed());

        List<String> heard = new ArrayList<>();
        // Listeners run in registration order and stop at the first one that returns true. "first"
        // returns false, "second" returns true from List.add, so "third" never runs.
        AdProvider.addListener(ActivityEvent.Pause, () -> {
            heard.add("first");
            return false;
        });
        AdProvider.addListener(ActivityEvent.Pause, () -> heard.add("second"));
        AdProvider.addListener(ActivityEvent.Pause, () -> heard.add("third"));
        controller.pause();
        assertEquals(Arrays.asList("first", "second"), heard);

        AdProvider.markSdkStarted();
        // Destroy clears the started flag and the listeners, so a later Pause reaches no one and
        // answers false.
        controller.stop().destroy();
        assertFalse(AdProvider.isSdkStarted());
        assertFalse(AdProvider.triggerEvent(ActivityEvent.Pause));
        assertEquals(2, heard.size());
    }
}
