// Plain stand-in for the Tapjoy ad service's SDK, which is not here: written from this project's
// calls only. connect always succeeds. The user's currency is a plain in-memory account: each
// placement's content is one offer that credits OFFER_AMOUNT of CURRENCY (the only placement the
// app asks for is "EarnCoins"); getCurrencyBalance answers the balance, first telling the
// earned-currency listener what was earned since the last answer. Callbacks come on the main looper.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class Tapjoy {

    static final String CURRENCY = "Coins";
    static final int OFFER_AMOUNT = 25;

    static boolean connected;
    /**
     * Resets per process; the real balance lives on Tapjoy's servers.
     */
    private static int balance;
    private static int earned;
    private static TJEarnedCurrencyListener earnedListener;

    public static void connect(Context context, String sdkKey, Hashtable<String, ?> flags, final TJConnectListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.onConnectSuccess();
            }
        });
    }

    /**
     * Empty here; the real SDK uses these for session tracking.
     */
    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }

    /** The stand-in's content plays no video, so this listener is never called. */
    public static void setVideoListener(TJVideoListener listener) {
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
        earnedListener = listener;
    }

    public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    listener.onGetCurrencyBalanceResponseFailure("Not connected");
                    return;
                }
                if (earned != 0 && earnedListener != null) {
                    earnedListener.onEarnedCurrency(CURRENCY, earned);
                }
                earned = 0;
                listener.onGetCurrencyBalanceResponse(CURRENCY, balance);
            }
        });
    }

    static void credit(int amount) {
        balance += amount;
        earned += amount;
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
