/*
 * Plugs the Tapjoy SDK into the AdProvider framework as one shared instance that serves only ad
 * type 0, through the placement named EarnCoins. create builds the instance. Its constructor
 * connects to Tapjoy on the UI thread and forwards activity start and stop to the SDK, and
 * onConnectSuccess then allows loading. onStartLoading requests content, onContentReady reports it
 * loaded, onStartViewing shows it and onContentDismiss finishes viewing. After a dismiss, repeated
 * onReset calls count a timer down and poll the currency balance with a growing delay, until
 * onEarnedCurrency adds the reward and stops the polling.
 */
package com.talvarix.zeus.a;

import android.app.Activity;

import com.talvarix.zeus.core.ZeusUtils;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyLog;

import java.util.Hashtable;

public class TapjoyProvider extends AdProvider implements TJConnectListener, TJEarnedCurrencyListener, TJGetCurrencyBalanceListener, TJPlacementListener, TJVideoListener {
    /**
     * The sole instance, set by create and cleared when the activity is destroyed, so that a later
     * create builds a fresh one.
     */
    static TapjoyProvider instance;
    /**
     * Amount taken off timer on each onReset call; with timer at 5, the 151st call takes it below
     * zero, since 150 × 0.0333 = 4.995.
     */
    static float decayStep;
    String sdkKey;
    private boolean connected;
    private TJPlacement placement;
    /**
     * Countdown to the next balance poll, reloaded from cooldown each time a poll finishes.
     */
    private float timer;
    /**
     * Value the next finished poll loads into timer; it is reset to initialCooldown on dismiss and
     * raised by retryDelay after each poll, capped at maxCooldown.
     */
    private float cooldown;
    private final float initialCooldown;
    private final float retryDelay;
    private final float maxCooldown;
    /**
     * True from a dismiss until currency is earned; onReset counts down and polls only while it is
     * set.
     */
    private boolean canRequest;
    /**
     * Set while a getCurrencyBalance call awaits its answer, so onReset starts no second call.
     */
    private boolean balancePending;

    static {
        instance = null;
        decayStep = 0.0333F;
    }
    private TapjoyProvider(final Activity activity, final String sdkKey) {
        super(activity, "", "", 5, 4000);
        initialCooldown = 5.0F;
        retryDelay = 1.0F;
        maxCooldown = 30.0f;

        this.sdkKey = sdkKey;
        connected = false;
        placement = null;
        canRequest = false;
        balancePending = false;

        // Connecting and registering listeners are posted to the UI thread, so connected stays
        // false and loads are refused until onConnectSuccess arrives later.
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                final Hashtable<String, String> hashtable = new Hashtable<String, String>();
                // The logging option is added only for debuggable apps; otherwise connect gets an
                // empty options table.
                if (ZeusUtils.isDebuggable(activity)) {
                    hashtable.put("TJC_OPTION_ENABLE_LOGGING", "true");
                }
                logDebug("TapjoyConnect.connect(" + TapjoyProvider.this.sdkKey + ")");
                Tapjoy.connect(activity, TapjoyProvider.this.sdkKey, hashtable, TapjoyProvider.this);
                TapjoyLog.setDebugEnabled(ZeusUtils.isDebuggable(activity));

                addListener(ActivityEvent.Start, new ActivityEventListener() {
                    @Override
                    public final boolean onActivityEvent() {
                        logDebug("onStart()");
                        Tapjoy.onActivityStart(getActivity());

                        return false;
                    }
                });
                addListener(ActivityEvent.Stop, new ActivityEventListener() {
                    @Override
                    public final boolean onActivityEvent() {
                        logDebug("onStop()");
                        Tapjoy.onActivityStop(getActivity());

                        return false;
                    }
                });
                addListener(ActivityEvent.Destroy, new ActivityEventListener() {
                    @Override
                    public final boolean onActivityEvent() {
                        logDebug("onDestroy()");
                        // Clearing the singleton lets create build a new provider for the next
                        // activity.
                        instance = null;

                        return false;
                    }
                });
            }
        });
    }
    /**
     * Builds the instance only once; later calls keep the first instance, with its first sdkKey,
     * and just log.
     */
    public static void create(Activity activity, String sdkKey) {
        if (instance == null) {
            instance = new TapjoyProvider(activity, sdkKey);
            return;
        }
        instance.logDebug("CreateSingleton(): singleton already present");
    }
    /**
     * Called by both balance callbacks, on success or failure: loads timer with the current
     * cooldown and grows cooldown by retryDelay up to maxCooldown, so after a dismiss the waits
     * run 5, 6, 7 and so on up to 30. The assert requires a poll to be pending.
     */
    private void finishBalanceCheck() {
        assert balancePending;
        timer = cooldown;
        cooldown = Math.min(cooldown + retryDelay, maxCooldown);
        balancePending = false;
    }
    @Override
    final boolean onStartViewing(int adtype) {
        // Requires that onStartLoading has set placement; a dismiss or a request failure clears it
        // again.
        assert adtype == 0;
        placement.showContent();
        return true;
    }

    @Override
    final boolean onStartLoading(String placementName, int adtype) {
        boolean result = false;
        if (adtype == 0) {
            if (connected) {
                // Each load makes a new placement that replaces any earlier one; the outcome
                // arrives later through onRequestSuccess, onContentReady or onRequestFailure.
                placement = new TJPlacement(activity, "EarnCoins", this);
                placement.requestContent();
                result = true;
            } else {
                logMessage("Can't load ad of type " + adtype + ", Tapjoy not yet connected");
            }
        } else {
            logMessage("Unsupported ad type " + adtype);
        }
        return result;
    }
    @Override
    final void onReset() {
        // Counts the timer down and polls the currency balance once it runs out
        if (canRequest && !balancePending) {
            timer -= TapjoyProvider.decayStep;
            // Once timer drops below zero a poll starts, and balancePending halts the countdown
            // until finishBalanceCheck reloads timer.
            if (timer < 0.0f) {
                balancePending = true;
                logDebug("Tapjoy.getCurrencyBalance()");
                Tapjoy.getCurrencyBalance(this);
            }
        }
    }
    @Override
    final void onStopViewing() {
        logMessage("StopViewing() not supported with this provider");
    }

    @Override
    public void onConnectFailure() {
        this.logMessage("Tapjoy.connect() failed");
    }

    @Override
    public void onConnectSuccess() {
        // Keeps a repeated success callback from registering the listeners and polling a second
        // time.
        if (!connected) {
            logDebug("Tapjoy.connect() succeeded");
            Tapjoy.setVideoListener(this);
            Tapjoy.setEarnedCurrencyListener(this);
            connected = true;

            // Polls once right after connecting; when this poll finishes, timer gets cooldown,
            // which is still 0 here, and cooldown rises to 1.
            balancePending = true;
            logDebug("Tapjoy.getCurrencyBalance()");
            Tapjoy.getCurrencyBalance(this);
        }
        else {
            logDebug("onConnectSuccess() called when Tapjoy is already connected - ignoring");
        }
    }

    @Override
    public void onContentDismiss(TJPlacement tjPlacement) {
        placement = null;
        logDebug("Ad closed for event'" + tjPlacement.getName() + "'");
        // Setting canRequest and resetting cooldown to 5 starts the onReset polling; timer is not
        // reset, so the first poll comes as soon as its leftover value runs out.
        canRequest = true;
        cooldown = initialCooldown;
        onViewingFinished();
    }

    @Override
    public void onContentReady(TJPlacement tjPlacement) {
        logDebug("onContentReady() for '" + tjPlacement.getName() + "'");
        onAdLoaded(0);
    }

    @Override
    public void onContentShow(TJPlacement tjPlacement) {
        logDebug("Ad opened for event'" + tjPlacement.getName() + "'");
    }

    @Override
    public void onEarnedCurrency(String currency, int amount) {
        logDebug("onEarnedCurrency(): currency='" + currency + "', amount=" + Integer.toString(amount));

        // Clearing canRequest after the reward stops onReset polling until the next dismiss.
        addReward(amount);
        canRequest = false;
    }

    @Override
    public void onGetCurrencyBalanceResponse(String currency, int balance) {
        logDebug("onGetCurrencyBalanceResponse(): currency='" + currency + "', balance=" + Integer.toString(balance));
        finishBalanceCheck();
    }

    @Override
    public void onGetCurrencyBalanceResponseFailure(String s) {
        logDebug("GetCurrencyBalance() failed: " + s);
        finishBalanceCheck();
    }

    @Override
    public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
        logMessage("onRewardRequest() called but isn't supported (itemID='" + s + "')");
    }

    @Override
    public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
        placement = null;
        // The failure message carries the SDK error code and text.
        onAdLoadFailed(0, "onRequestFailure() for '" + tjPlacement.getName() + "', error=" + Integer.toString(tjError.code) + "(" + tjError.message + ")");
    }

    @Override
    public void onRequestSuccess(TJPlacement tjPlacement) {
        // A success without content counts as a load failure; with content, onContentReady reports
        // the load later.
        if (tjPlacement.isContentAvailable()) {
            logDebug("onRequestSuccess() for '" + tjPlacement.getName() + "'");
        }
        else {
            onAdLoadFailed(0, "onRequestSuccess(): No content available, this is a loading error");
        }
    }

    @Override
    public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
        logMessage("onRewardRequest() called but isn't supported (itemID='" + s + "', quantity=" + Integer.toString(i) + ")");
    }

    @Override
    public void onVideoComplete() {
        logDebug("onVideoComplete()");
    }

    @Override
    public void onVideoError(int errorcode) {
        logMessage("Failed to play video, statusCode=" + Integer.toString(errorcode));
    }

    @Override
    public void onVideoStart() {
        logDebug("onVideoStart()");
    }
}
