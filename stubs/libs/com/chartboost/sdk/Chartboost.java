// Plain stand-in for the Chartboost ad service's SDK, which is not here: written from this project's
// calls only. Once started with an app id, caching a rewarded video for a location marks it cached;
// showing a cached one, when the delegate allows it, plays it to the end and reports it complete with
// the location's reward (REWARD for every location). Callbacks come on the main looper.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {

    static final int REWARD = 10;

    private static final Set<String> cached = new HashSet<String>();
    private static boolean started;
    private static boolean showing;
    private static ChartboostDelegate delegate;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        started = appId != null;
    }

    public static void setDelegate(ChartboostDelegate d) {
        delegate = d;
    }

    public static void setImpressionsUseActivities(boolean useActivities) {
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void cacheRewardedVideo(final String location) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    delegate.didFailToLoadRewardedVideo(location, CBImpressionError.NOT_STARTED);
                } else {
                    cached.add(location);
                    delegate.didCacheRewardedVideo(location);
                }
            }
        });
    }

    public static void showRewardedVideo(final String location) {
        if (!cached.contains(location) || !delegate.shouldDisplayRewardedVideo(location)) {
            post(new Runnable() {
                @Override
                public void run() {
                    delegate.didFailToLoadRewardedVideo(location, CBImpressionError.NOT_CACHED);
                }
            });
            return;
        }
        cached.remove(location);
        showing = true;
        post(new Runnable() {
            @Override
            public void run() {
                showing = false;
                // didDismissRewardedVideo is never called here; the SDK reports the dismissal too.
                delegate.didCompleteRewardedVideo(location, REWARD);
            }
        });
    }

    /** Consumes the press only while a video shows. */
    public static boolean onBackPressed() {
        return showing;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** Ends the session: nothing stays started, cached or showing. */
    public static void onDestroy(Activity activity) {
        started = false;
        showing = false;
        cached.clear();
    }
}
