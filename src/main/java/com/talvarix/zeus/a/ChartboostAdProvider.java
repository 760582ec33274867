/*
 * Rewarded-video provider built on the Chartboost SDK, handling one ad type (slot 0) under generic
 * codes 3000 to 3004. initialize creates a single instance. Its constructor posts SDK start-up,
 * delegate setup and lifecycle listener registration to the UI thread. Delegate callbacks feed
 * AdProvider's report methods. The load and show hooks only post cache and show requests for the
 * fixed location "Default" and return at once, so their outcome arrives later through the
 * delegate. The Destroy listener drops the instance so the next initialize builds a new one.
 */
package com.talvarix.zeus.a;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.talvarix.zeus.core.ZeusUtils;

public class ChartboostAdProvider extends AdProvider
{

    /**
     * Private; initialize is the only way to construct it.
     */
    private ChartboostAdProvider(Activity activity, final String appId, final String appKey)
    {
        // One ad type, with generic codes starting at 3000.
        super(activity, "ZeusChartboost", "Chartboost", 1, 3000);
        this.appId = appId;
        this.appKey = appKey;

        // Every SDK call below runs later on the UI thread, so the constructor returns before
        // Chartboost is started.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logDebug("Chartboost init");
                Chartboost.startWithAppId(activity, appId, appKey);

                // Set delegate
                Chartboost.setDelegate(new ChartboostDelegate() {
                    @Override
                    public boolean shouldDisplayRewardedVideo(String location) {
                        return true;
                    }

                    @Override
                    public void didCacheRewardedVideo(String location) {
                        logDebug("didCacheRewardedVideo(), loc=" + location);
                        // Only rewarded video is handled, so every cached video fills slot 0.
                        onAdLoaded(0);
                    }

                    @Override
                    public void didCompleteRewardedVideo(String location, int reward) {
                        logDebug("didCompleteRewardedVideo, loc=" + location + ", reward=" + Integer.toString(reward));
                        // The status is set before the reward is added; the next
                        // getStatusAndReward returns both together.
                        onViewingFinished();
                        addReward(reward);
                    }

                    @Override
                    public void didDismissRewardedVideo(String location) {
                        logDebug("didDismissRewardedVideo()");
                        onViewingCancelled();
                    }

                    @Override
                    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
                        // One SDK callback covers both failures; a slot still being shown means
                        // the failure happened while viewing rather than caching.
                        if (isViewing()) {
                            onViewFailed("didFailToLoadRewardedVideo (view failed), loc=" + location + ", error=" + error.name());
                        }
                        else {
                            onAdLoadFailed(0, "didFailToLoadRewardedVideo (load failed), loc=" + location + ", error=" + error.name());
                        }
                    }
                });

                Chartboost.setImpressionsUseActivities(true);

                // Verbose SDK logging only in debuggable builds.
                CBLogging.Level level = ZeusUtils.isDebuggable(activity) ? CBLogging.Level.INTEGRATION : CBLogging.Level.NONE;
                logDebug("Chartboost.setLoggingLevel(" + level.toString() + ")");
                Chartboost.setLoggingLevel(level);

                logDebug("Chartboost.onCreate()");
                Chartboost.onCreate(activity);

                logDebug("AddActivityEventListener()");
                // These lifecycle listeners return false so the event still reaches any other
                // provider's listeners.
                addListener(ActivityEvent.Start, new ActivityEventListener() {
                    @Override
                    public boolean onActivityEvent() {
                        logDebug("onStart()");
                        Chartboost.onStart(getActivity());
                        return false;
                    }
                });

                addListener(ActivityEvent.Stop, new ActivityEventListener() {
                    @Override
                    public boolean onActivityEvent() {
                        logDebug("onStop()");
                        Chartboost.onStop(getActivity());
                        return false;
                    }
                });

                addListener(ActivityEvent.Pause, new ActivityEventListener() {
                    @Override
                    public boolean onActivityEvent() {
                        logDebug("onPause()");
                        Chartboost.onPause(getActivity());
                        return false;
                    }
                });

                addListener(ActivityEvent.Resume, new ActivityEventListener() {
                    @Override
                    public boolean onActivityEvent() {
                        logDebug("onResume()");
                        Chartboost.onResume(getActivity());
                        return false;
                    }
                });

                addListener(ActivityEvent.Destroy, new ActivityEventListener() {
                    @Override
                    public boolean onActivityEvent() {
                        logDebug("onDestroy()");
                        Chartboost.onDestroy(getActivity());
                        // Clearing the singleton lets initialize build a new provider after the
                        // activity is destroyed.
                        instance = null;
                        return false;
                    }
                });

                addListener(ActivityEvent.BackPressed, new ActivityEventListener() {
                    @Override
                    public boolean onActivityEvent() {
                        // The only listener here that can consume its event: true when Chartboost
                        // handled the back press, which stops triggerEvent there.
                        boolean res = Chartboost.onBackPressed();
                        logDebug("onBackPressed() returning " + Boolean.toString(res));
                        return res;
                    }
                });



                logDebug("Chartboost initialisation complete");
            }
        });
    }

    @Override
    final void onReset() {
    }

    @Override
    final void onStopViewing() {
        logMessage("StopViewing() not supported with this provider");
    }

    @Override
    final boolean onStartViewing(int adType) {
        assert adType == 0;
        // Returns true at once because the show is only posted; a failure to show arrives later
        // through didFailToLoadRewardedVideo.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logDebug("Show Video");
                Chartboost.showRewardedVideo("Default");
            }
        });
        return true;
    }

    @Override
    final boolean onStartLoading(final String placementId, final int adType) {
        if (adType != 0) {
            // Returning false makes loadAd mark the slot AdFailedToLoad.
            logMessage("Unsupported ad type " + adType);
            return false;
        }

        else {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logDebug("Start loading video");
                    Chartboost.cacheRewardedVideo("Default");
                }
            });
            return true;
        }
    }


    /**
     * Singleton set by initialize and cleared by the Destroy listener.
     */
    private static ChartboostAdProvider instance = null;

    public static void initialize(Activity activity, String appId, String appKey) {
        if (instance == null) {
            instance = new ChartboostAdProvider(activity, appId, appKey);
        }
        else {
            // A second initialize keeps the existing instance and ignores the new arguments.
            instance.logTrace("CreateSingleton(): singleton already present");
        }
    }

    /**
     * Credentials kept from construction; the SDK start-up uses the constructor arguments
     * directly.
     */
    String appId;
    String appKey;

}
