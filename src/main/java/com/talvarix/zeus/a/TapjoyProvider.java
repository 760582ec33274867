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
    static TapjoyProvider instance;
    static float decayStep;
    String sdkKey;
    private boolean connected;
    private TJPlacement placement2;
    private float timer;
    private float cooldown;
    private final float initialCooldown;
    private final float retryDelay;
    private final float maxCooldown;
    private boolean canRequest;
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
        placement2 = null;
        canRequest = false;
        balancePending = false;

        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                final Hashtable<String, String> hashtable = new Hashtable<String, String>();
                if (ZeusUtils.isDebuggable(context)) {
                    hashtable.put("TJC_OPTION_ENABLE_LOGGING", "true");
                }
                logDebug("TapjoyConnect.connect(" + TapjoyProvider.this.sdkKey + ")");
                Tapjoy.connect(context, TapjoyProvider.this.sdkKey, hashtable, TapjoyProvider.this);
                TapjoyLog.setDebugEnabled(ZeusUtils.isDebuggable(context));

                addLifecycleListener(LifecycleEvent.Start, new LifecycleListener() {
                    @Override
                    public final boolean onEvent() {
                        logDebug("onStart()");
                        Tapjoy.onActivityStart(getActivity());

                        return false;
                    }
                });
                addLifecycleListener(LifecycleEvent.Stop, new LifecycleListener() {
                    @Override
                    public final boolean onEvent() {
                        logDebug("onStop()");
                        Tapjoy.onActivityStop(getActivity());

                        return false;
                    }
                });
                addLifecycleListener(LifecycleEvent.Destroy, new LifecycleListener() {
                    @Override
                    public final boolean onEvent() {
                        logDebug("onDestroy()");
                        instance = null;

                        return false;
                    }
                });
            }
        });
    }
    public static void create(Activity activity, String sdkKey) {
        if (instance == null) {
            String string = "Creating singleton, sdkKey=" + sdkKey;
            instance = new TapjoyProvider(activity, sdkKey);
            return;
        }
        instance.logInfo("CreateSingleton(): singleton already present");
    }
    private void finishBalanceCheck() {
        assert balancePending;
        timer = cooldown;
        cooldown = Math.max(cooldown + retryDelay, cooldown);
        balancePending = false;
    }
    @Override
    final boolean scramble(int adtype) {
        assert adtype == 0;
        placement2.showContent();
        return true;
    }

    @Override
    final boolean load(String placementName, int adtype) {
        boolean result = false;
        if (adtype == 0) {
            if (connected) {
                placement2 = new TJPlacement(context, "EarnCoins", this);
                placement2.requestContent();
                result = true;
            } else {
                logWarning("Can't load ad of type " + adtype + ", Tapjoy not yet connected");
            }
        } else {
            logWarning("Unsupported ad type " + adtype);
        }
        return result;
    }
    @Override
    final void tick() {
        // Counts the timer down and polls the currency balance once it runs out
        if (canRequest && !balancePending) {
            timer -= TapjoyProvider.decayStep;
            if (timer < 0.0f) {
                balancePending = true;
                logDebug("Tapjoy.getCurrencyBalance()");
                Tapjoy.getCurrencyBalance(this);
            }
        }
    }
    @Override
    final void stopViewing() {
        logWarning("StopViewing() not supported with this provider");
    }

    @Override
    public void onConnectFailure() {
        this.logWarning("Tapjoy.connect() failed");
    }

    @Override
    public void onConnectSuccess() {
        if (!connected) {
            logInfo("Tapjoy.connect() succeeded");
            Tapjoy.setVideoListener(TapjoyProvider.this);
            Tapjoy.setEarnedCurrencyListener(TapjoyProvider.this);
            connected = true;

            balancePending = true;
            logDebug("Tapjoy.getCurrencyBalance()");
            Tapjoy.getCurrencyBalance(TapjoyProvider.this);
        }
        else {
            logInfo("onConnectSuccess() called when Tapjoy is already connected - ignoring");
        }
    }

    @Override
    public void onContentDismiss(TJPlacement tjPlacement) {
        placement2 = null;
        logInfo("Ad closed for event'" + tjPlacement.getName() + "'");
        canRequest = true;
        cooldown = 5.0F;
        onAdClosed();
    }

    @Override
    public void onContentReady(TJPlacement tjPlacement) {
        logDebug("onContentReady() for '" + tjPlacement.getName() + "'");
        onAdLoaded(0);
    }

    @Override
    public void onContentShow(TJPlacement tjPlacement) {
        logInfo("Ad opened for event'" + tjPlacement.getName() + "'");
    }

    @Override
    public void onEarnedCurrency(String currency, int amount) {
        logInfo("onEarnedCurrency(): currency='" + currency + "', amount=" + Integer.toString(amount));

        grantReward(amount);
        canRequest = false;
    }

    @Override
    public void onGetCurrencyBalanceResponse(String currency, int balance) {
        logInfo("onGetCurrencyBalanceResponse(): currency='" + currency + "', balance=" + Integer.toString(balance));
        finishBalanceCheck();
    }

    @Override
    public void onGetCurrencyBalanceResponseFailure(String s) {
        logInfo("GetCurrencyBalance() failed: " + s);
        finishBalanceCheck();
    }

    @Override
    public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
        logWarning("onRewardRequest() called but isn't supported (itemID='" + s + "')");
    }

    @Override
    public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
        placement2 = null;
        onAdLoadFailed(0, "onRequestFailure() for '" + tjPlacement.getName() + "', error=" + Integer.toString(tjError.code) + "(" + tjError.message + ")");
    }

    @Override
    public void onRequestSuccess(TJPlacement tjPlacement) {
        if (tjPlacement.isContentAvailable()) {
            logDebug("onRequestSuccess() for '" + tjPlacement.getName() + "'");
        }
        else {
            onAdLoadFailed(0, "onRequestSuccess(): No content available, this is a loading error");
        }
    }

    @Override
    public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
        logWarning("onRewardRequest() called but isn't supported (itemID='" + s + "', quantity=" + Integer.toString(i) + ")");
    }

    @Override
    public void onVideoComplete() {
        logInfo("onVideoComplete()");
    }

    @Override
    public void onVideoError(int errorcode) {
        logWarning("Failed to play video, statusCode=" + Integer.toString(errorcode));
    }

    @Override
    public void onVideoStart() {
        logInfo("onVideoStart()");
    }
}
