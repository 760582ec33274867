// Plain stand-in for the Tapjoy ad service's SDK, which is not here: written from this project's
// calls only. A placement's content is available once requested while connected; showing it
// shows it, credits the offer to the user's currency (see Tapjoy) and dismisses it.
package com.tapjoy;

import android.content.Context;

public class TJPlacement {

    private final String name;
    private final TJPlacementListener listener;
    private boolean contentAvailable;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public void requestContent() {
        Tapjoy.post(new Runnable() {
            @Override
            public void run() {
                if (!Tapjoy.connected) {
                    listener.onRequestFailure(TJPlacement.this, new TJError(1, "Not connected"));
                    return;
                }
                // Content is always available once connected; the real SDK can succeed with no
                // content.
                contentAvailable = true;
                listener.onRequestSuccess(TJPlacement.this);
                listener.onContentReady(TJPlacement.this);
            }
        });
    }

    /** Does nothing unless content is available. */
    public void showContent() {
        if (!contentAvailable) {
            return;
        }
        contentAvailable = false;
        Tapjoy.post(new Runnable() {
            @Override
            public void run() {
                listener.onContentShow(TJPlacement.this);
                Tapjoy.credit(Tapjoy.OFFER_AMOUNT);
                listener.onContentDismiss(TJPlacement.this);
            }
        });
    }
}
