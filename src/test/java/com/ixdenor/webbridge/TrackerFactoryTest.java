/*
 * Robolectric tests of TrackerFactory.forActivity. A set-up Activity yields a
 * DefaultTrackerFactory, while an unattached Activity yields a NoOpTrackerFactory whose trackers
 * answer false. The tests check that web-view trackers follow pause, stop and visibility, and that
 * a session stays registered on the Application until its own host is destroyed. show() places a
 * WebView as the host's content, and watched() reads the Application's callback list by
 * reflection.
 */
package com.ixdenor.webbridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TrackerFactoryTest {

    /**
     * setup() creates, starts and resumes the Activity, so each test begins with a resumed host
     * that is attached to an Application.
     */
    private final ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();

    @Test
    public void givesDefaultFactoryOrNoOpWhenHostCannotBeWatched() {
        assertTrue(TrackerFactory.forActivity(host.get()) instanceof DefaultTrackerFactory);
        // An Activity that was never attached has no Application to watch it through.
        final TrackerFactory noOp = TrackerFactory.forActivity(new Activity());
        assertTrue(noOp instanceof NoOpTrackerFactory);
        // The no-op factory's tracker answers false even for a WebView that is really shown.
        assertFalse(noOp.createWebViewTracker(show()).a());
    }

    @Test
    public void webViewIsViewableOnlyWhenShownInResumedHost() {
        final WebView view = show();
        final WebViewTracker tracker = TrackerFactory.forActivity(host.get()).createWebViewTracker(view);
        assertTrue(tracker.a());
        host.pause();
        assertFalse(tracker.a());
        host.stop();
        assertFalse(tracker.a());
        host.start().resume();
        assertTrue(tracker.a());
        view.setVisibility(View.GONE);
        // Runs pending main-looper work before the check that follows the visibility change.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tracker.a());
        // A tracker made for a null view answers false instead of throwing.
        assertFalse(TrackerFactory.forActivity(host.get()).createWebViewTracker(null).a());
    }

    @Test
    public void sessionWatchesHostUntilDestroyed() {
        final ActivityTracker session = (ActivityTracker) TrackerFactory.forActivity(host.get()).createSession("s");
        host.pause();
        assertTrue(session.isPaused());
        host.resume();
        assertFalse(session.isPaused());
        host.pause().stop();
        assertTrue(session.isPaused());
        host.start();
        assertFalse(session.isPaused());
        assertTrue(watched(session));
        // Destroying a different Activity leaves the session registered, which shows that
        // unregistering is tied to the session's own host.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        assertTrue(watched(session));
        host.pause().stop().destroy();
        assertFalse(watched(session));
    }

    private WebView show() {
        // Robolectric's WebView provider ignores setFrame; the real one applies it as below.
        final WebView view = new WebView(host.get()) {
            @Override
            protected boolean setFrame(final int l, final int t, final int r, final int b) {
                // Applies the frame so the view gets real bounds. Without bounds the view has no
                // visible area, and the tracker could not answer true.
                return new PrivateAccess().super_setFrame(l, t, r, b);
            }
        };
        host.get().setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static boolean watched(final ActivityTracker session) {
        // Reads a private field of the Application by name, so this helper depends on the
        // platform's internal field name.
        final List<?> callbacks = ReflectionHelpers.getField(session.getActivity().getApplication(), "mActivityLifecycleCallbacks");
        for(final Object callback : callbacks) {
            // Matches the session by identity, so a watcher for any other session does not count.
            if(callback instanceof ActivityLifecycleWatcher && ((ActivityLifecycleWatcher) callback).session == session) {
                return true;
            }
        }
        return false;
    }

}
