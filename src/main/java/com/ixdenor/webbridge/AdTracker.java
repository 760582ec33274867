package com.ixdenor.webbridge;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the ad trackers. The player and the view are held only weakly, so the tracker does not
 * keep them alive.
 */
abstract class AdTracker<T> {

    /**
     * Quartile events in playback order: the first quartile, the midpoint and the third quartile.
     */
    static final String[] QUARTILE_EVENTS = {"AdVideoFirstQuartile", "AdVideoMidpoint", "AdVideoThirdQuartile"};

    final String partnerCode;
    final ActivityTracker activityTracker;
    final TrackerConfig config;
    /**
     * Bound to the main looper, so posted work such as the WebView cleanup runs on the main thread
     * whichever thread calls stopTracking.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    // Events already fired, so each fires at most once
    final Map<String, Integer> firedEvents = new HashMap<>();
    // Payloads of the events dispatched so far, oldest first
    final List<JSONObject> dispatchedEvents = new ArrayList<>();

    /**
     * Starts as an empty reference rather than null, so get() can be called before anything is
     * tracked.
     */
    WeakReference<T> playerRef = new WeakReference<>(null);
    WeakReference<View> viewRef = new WeakReference<>(null);
    WebView webView;
    ViewMonitor monitor;
    boolean stopped;

    AdTracker(final String partnerCode, final ActivityTracker activityTracker, final TrackerConfig config) {
        this.partnerCode = partnerCode;
        this.activityTracker = activityTracker;
        this.config = config;
    }

    // A new monitor is built for the tracked view after each page load of the WebView.
    protected void beginTracking() {
        if(webView != null) {
            // Replaces whatever WebViewClient the view had, so it must run before anything else
            // sets one.
            webView.setWebViewClient(new PageLoadClient(this));
        }
    }

    // Stops tracking and releases the WebView on the handler's thread.
    protected void stopTracking() {
        // Set before the post, so isFinished answers true at once, even before the cleanup has
        // run.
        stopped = true;
        handler.post(new WebViewCleanup(this));
    }

    protected boolean isFinished() {
        return stopped;
    }

    protected JSONObject buildPayload(final Map<String, Object> data) {
        return new JSONObject(data);
    }

    protected void dispatchEvent(final Map<String, Object> data) {
        dispatchedEvents.add(buildPayload(data));
    }

    /**
     * The media volume of the host's device, from 0 to 1, or 0 once the host is gone.
     */
    protected double getVolume() {
        final Activity host = activityTracker.getActivity();
        if(host == null) {
            return 0;
        }
        final AudioManager audio = (AudioManager) host.getSystemService(Context.AUDIO_SERVICE);
        final int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A max of 0 would divide by zero. Otherwise the int is widened before dividing: volume 5
        // of max 15 gives 0.333, not 0.
        return max > 0 ? (double) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / max : 0;
    }

    // Called by PageLoadClient when a page has loaded, before the new monitor is built
    protected void handlePageFinished() {}

    // Called by PageLoadClient once the new monitor has checked the view
    protected void onWebViewReady() {}

    void clearWebView() {
        webView = null;
    }

}
