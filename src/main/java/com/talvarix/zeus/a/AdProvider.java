/*
 * Base class that keeps a status for each ad type and exposes it through numbered generic calls
 * registered in the constructor. A caller loads an ad with loadAd, shows it with startViewing,
 * then polls getStatusAndReward. That poll reports the slot's state and any reward so far, and
 * resets finished or cancelled slots to NotLoaded. Subclasses do the SDK work in the four abstract
 * hooks and report results through the protected on... methods, which move the slot's status.
 * Static state shared by all providers holds the SDK-started flag, the cached advertising id and
 * the listener lists for each event that triggerEvent walks; a Destroy event clears all three.
 */
package com.talvarix.zeus.a;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.talvarix.zeus.core.GenericCallback;
import com.talvarix.zeus.core.ZeusGenericCall;
import com.talvarix.zeus.core.ZeusUtils;

import java.io.IOException;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public abstract class AdProvider {

    private String providerName;
    Activity activity;
    /**
     * Reported by generic call firstCode+4; the status array below has four slots whatever this
     * count is.
     */
    private int adTypeCount;
    private String logPrefix;
    /**
     * Index of the slot most recently started with success; after the first success it is only
     * ever set again, never put back to -1.
     */
    private int viewingAdType;
    /**
     * Reward summed by addReward until getStatusAndReward returns it and zeroes it; shared by all
     * ad types of this provider.
     */
    private int pendingReward;
    /**
     * One status per ad type, indexed directly by adType, so any adType outside 0..3 throws
     * ArrayIndexOutOfBoundsException.
     */
    private AdStatus[] adStatuses = new AdStatus[]{AdStatus.NotLoaded, AdStatus.NotLoaded, AdStatus.NotLoaded, AdStatus.NotLoaded};

    /**
     * Static fields are shared by every provider instance and are cleared by a Destroy event.
     */
    private static boolean sdkStarted = false;
    private static String advertisingId = null;

    /**
     * Built lazily by getRecipients; null after a Destroy, so the next lookup starts with empty
     * lists.
     */
    private static EnumMap<ActivityEvent, EventRecipients> recipientsByEvent = null;

    /**
     * Hooks the subclass implements; a false return from onStartViewing or onStartLoading marks
     * the slot ViewingFailed or AdFailedToLoad.
     */
    abstract void onStopViewing();
    abstract boolean onStartViewing(int adType);
    abstract boolean onStartLoading(String placementId, int adType);
    abstract void onReset();



    public AdProvider(Activity activity, String providerName, String logPrefix, int adTypeCount, int firstCode)
    {

        this.activity = activity;
        this.providerName = providerName;
        this.logPrefix = "(" + logPrefix + ") ";
        this.adTypeCount = adTypeCount;
        // -1 means no ad has been started; isViewing() also needs that ad's slot to be IsViewing.
        viewingAdType = -1;
        pendingReward = 0;
        // Code 100 reports isSdkStarted as 1 or 0; every provider registers it under the same
        // code.
        ZeusGenericCall.register(100, new GenericCallback() {
            @Override
            public int handle(String first, String second) {
                return isSdkStarted() ? 1 : 0;
            }
        });
        // The next five codes map onto this provider's operations, e.g. with firstCode 3000: 3000
        // loadAd(placement, type), 3001 startViewing, 3002 stopViewing, 3003 getStatusAndReward,
        // 3004 getAdTypeCount; two providers whose firstCode values are under five apart would
        // share codes.
        ZeusGenericCall.register(firstCode + 0, new GenericCallback() {
            @Override
            public int handle(String first, String second) {
                // Integer.parseInt throws NumberFormatException if the argument is not a decimal
                // integer; boolean results come back as 1 or 0.
                return loadAd(first, Integer.parseInt(second)) ? 1 : 0;
            }
        });
        ZeusGenericCall.register(firstCode + 1, new GenericCallback() {
            @Override
            public int handle(String first, String second) {
                return startViewing(Integer.parseInt(first)) ? 1 : 0;
            }
        });
        ZeusGenericCall.register(firstCode + 2, new GenericCallback() {
            @Override
            public int handle(String first, String second) {
                stopViewing();
                return 1;
            }
        });
        ZeusGenericCall.register(firstCode + 3, new GenericCallback() {
            @Override
            public int handle(String first, String second) {
                // Returns the packed status-and-reward word, not a 1/0 flag.
                return getStatusAndReward(Integer.parseInt(first));
            }
        });
        ZeusGenericCall.register(firstCode + 4, new GenericCallback() {
            @Override
            public int handle(String first, String second) {
                return getAdTypeCount();
            }
        });
    }

    public final int getAdTypeCount() {
        return adTypeCount;
    }

    /**
     * Acts only while the started slot is still IsViewing; the subclass hook runs first, then the
     * slot is marked ViewingIsCancelled even if the hook cannot stop playback.
     */
    public final void stopViewing() {
        if (isViewing()) {
            logDebug("StopViewing");
            onStopViewing();
            this.adStatuses[this.viewingAdType] = AdStatus.ViewingIsCancelled;
        }
        else {
            logDebug("StopViewing(): Not currently viewing ad, ignored");
        }
    }

    public final boolean startViewing(int adType) {
        // The assert is checked only with assertions enabled; otherwise onStartViewing is called
        // whatever the slot's state.
        assert adStatuses[adType] == AdStatus.AdIsLoaded;
        if (onStartViewing(adType)) {
            logDebug("StartViewing(adType=" + adType + ") succeeded");
            this.adStatuses[adType] = AdStatus.IsViewing;
            // viewingAdType changes only on success, so a failed start leaves it pointing at the
            // previous slot.
            this.viewingAdType = adType;
            return true;
        }
        else {
            logDebug("StartViewing(adType=" + adType + ") failed");
            this.adStatuses[adType] = AdStatus.ViewingFailed;
            return false;
        }
    }

    /**
     * Returns true when a load was started or one is already pending or done; false when the hook
     * refused, or the slot is being shown or holds an unread result.
     */
    public final boolean loadAd(String placementId, int adType) {

        switch(adStatuses[adType]) {
            case NotLoaded:
            case AdFailedToLoad:
            case ViewingFailed:
                // Set before calling the hook, so a load callback delivered during onStartLoading
                // is not overwritten by this method.
                adStatuses[adType] = AdStatus.AdIsLoading;
                if (onStartLoading(placementId, adType)) {
                    logDebug("StartLoadingAd('" + placementId + "'," + adType + ")");
                }
                else {
                    logDebug("StartLoadingAd(" + placementId + "'," + adType + ") failed");
                    adStatuses[adType] = AdStatus.AdFailedToLoad;
                    return false;
                }
                break;
            case AdIsLoading:
            case AdIsLoaded:
                logDebug("Status=" + adStatuses[adType].toString() + ", ignoring request to load ad");
                break;
            // Finished and cancelled slots become loadable again only after getStatusAndReward
            // resets them to NotLoaded.
            case IsViewing:
            case ViewingIsFinished:
            case ViewingIsCancelled:
                logMessage("Status=" + adStatuses[adType].toString() + ", unable to load ad at this time");
                return false;
            default:
                logMessage("Status=" + adStatuses[adType].toString() + ", invalid value");
                return false;
        }

        return true;
    }

    /**
     * Packs the status ordinal into bits 24 and up and the pending reward into the low bits; e.g.
     * a finished view (ordinal 5) with reward 10 gives (5 << 24) | 10 = 83886090. The two stay
     * separate only while the reward is below 2^24 = 16777216.
     */
    public final int getStatusAndReward(int adType) {
        onReset();
        int res = this.pendingReward;
        AdStatus status = adStatuses[adType];
        // Cleared on every call, so a reward is reported once, whichever adType is queried.
        pendingReward = 0;
        // The status was read before this reset, so the caller sees the finished or cancelled
        // state once and NotLoaded afterwards.
        if (status == AdStatus.ViewingIsFinished ||
                status == AdStatus.ViewingIsCancelled) {
            adStatuses[adType] = AdStatus.NotLoaded;
        }
        res |= (status.ordinal() << 24);
        return res;
    }

    // The log helpers only compose their messages; nothing is written out.
    protected final void logTrace(String message) {
        if (ZeusUtils.isDebuggable(activity)) {
            String tag = providerName;
            String line = logPrefix + message;
        }
    }

    protected final void logDebug(String message) {
        if (ZeusUtils.isDebuggable(activity)) {
            String tag = this.providerName;
            String line = this.logPrefix + message;
        }
    }

    protected final void logMessage(String message) {
        String tag = this.providerName;
        String line = this.logPrefix + message;
    }

    /**
     * Called by subclasses from SDK callbacks; none of these report methods checks the slot's
     * current state before overwriting it.
     */
    protected final void onAdLoaded(int adType) {
        logDebug("Ad (type=" + adType + ") has finished loading");
        adStatuses[adType] = AdStatus.AdIsLoaded;
    }

    /**
     * Finished, cancelled and view-failed reports act on viewingAdType, so they assume the view
     * was started through startViewing.
     */
    protected final void onViewingFinished() {
        logDebug("Ad viewing finished");
        assert isViewing();
        adStatuses[viewingAdType] = AdStatus.ViewingIsFinished;
    }

    protected final void onViewingCancelled() {
        logDebug("Ad viewing cancelled");
        assert isViewing();
        adStatuses[viewingAdType] = AdStatus.ViewingIsCancelled;
    }

    protected final void onAdLoadFailed(int adType, String message) {
        logMessage("Error when loading ad (type=" + adType + "): " + message);
        adStatuses[adType] = AdStatus.AdFailedToLoad;
    }

    protected final void onViewFailed(String message) {
        logMessage("Error when viewing ad: " + message);
        assert isViewing();
        adStatuses[viewingAdType] = AdStatus.ViewingFailed;
    }

    protected final Activity getActivity() {
        return this.activity;
    }

    /**
     * Needs both a started slot and that slot still being IsViewing, since viewingAdType is not
     * reset when viewing ends.
     */
    final boolean isViewing() {
        return viewingAdType != -1 && adStatuses[viewingAdType] == AdStatus.IsViewing;
    }

    /**
     * Holds the listeners for one event in the order they were added.
     */
    static final class EventRecipients
    {
        List<ActivityEventListener> listeners = new LinkedList<ActivityEventListener>();

        private EventRecipients() {}
    }

    /**
     * Accumulates, so several completions before one poll are summed.
     */
    protected final void addReward(int reward) {
        pendingReward += reward;
    }

    /**
     * Blocking lookup cached in a static field; when it throws or the user has limited ad
     * tracking, a random UUID is cached instead and returned until a Destroy event clears it.
     * Checking failed first keeps adInfo from being dereferenced after an exception.
     */
    public static String getAdvertisingId(final Activity context) {
        if (advertisingId == null) {
            boolean failed = false;
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
            }
            catch (IOException e) {
                failed = true;
            }
            catch (GooglePlayServicesNotAvailableException e) {
                failed = true;
            } catch (GooglePlayServicesRepairableException e) {
                failed = true;
            }

            if (failed || adInfo.isLimitAdTrackingEnabled()) {
                advertisingId = UUID.randomUUID().toString();
            }
            else {
                advertisingId = adInfo.getId();
            }
        }
        return advertisingId;
    }

    /**
     * Reported only through generic code 100; triggerEvent(Destroy) clears it again.
     */
    public static void markSdkStarted() {
        sdkStarted = true;
    }

    /**
     * Delivers a 16-character Base64 string: the id folded into 12 bytes encodes to exactly 16
     * characters with padding off. The first fetch runs the blocking lookup on a new thread and
     * calls back there; once cached, the callback runs on the caller's thread.
     */
    public static void fetchAdvertisingId(final Activity context, final AdIdCallback callback) {
        if (advertisingId == null) {
            Thread t = new Thread(new Runnable()
            {
              // length * 3 / 4 = 12 bytes, the same fold size the cached branch uses.
              final int length = 16;

              @Override
              public void run() {
                  String id = getAdvertisingId(context);
                  callback.onIdReady(new String(android.util.Base64.encode(xorFold(id.getBytes(), length * 3 / 4),  android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP)));
              }
            });
            t.start();
        }
        else {
            callback.onIdReady(new String(android.util.Base64.encode(xorFold(advertisingId.getBytes(), 12),  android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP)));
        }
    }

    /**
     * Listeners are static and shared, so every provider's listeners for an event run in the order
     * they were added.
     */
    protected static void addListener(ActivityEvent event, ActivityEventListener listener) {
        getRecipients(event).listeners.add(listener);
    }

    /**
     * Stops at the first listener that returns true and reports true. A Destroy clears the tables,
     * the started flag and the cached id whether or not a listener handled it, so providers must
     * add their listeners again afterwards.
     */
    public static boolean triggerEvent(ActivityEvent event) {
        EventRecipients recipients = getRecipients(event);
        for (ActivityEventListener listener : recipients.listeners) {
            if (listener.onActivityEvent()) {
                if (event == ActivityEvent.Destroy) {
                    recipientsByEvent = null;
                    sdkStarted = false;
                    advertisingId = null;
                }
                return true;
            }
        }
        if (event == ActivityEvent.Destroy) {
            recipientsByEvent = null;
            sdkStarted = false;
            advertisingId = null;
        }
        return false;
    }

    /**
     * Creates an entry for each of the six events on first use, so lookups after a reset start
     * from empty lists.
     */
    private static EventRecipients getRecipients(ActivityEvent event) {
        if (recipientsByEvent == null) {
            recipientsByEvent = new EnumMap<ActivityEvent, EventRecipients>(ActivityEvent.class);
            recipientsByEvent.put(ActivityEvent.Start, new EventRecipients());
            recipientsByEvent.put(ActivityEvent.Stop, new EventRecipients());
            recipientsByEvent.put(ActivityEvent.Pause, new EventRecipients());
            recipientsByEvent.put(ActivityEvent.Resume, new EventRecipients());
            recipientsByEvent.put(ActivityEvent.BackPressed, new EventRecipients());
            recipientsByEvent.put(ActivityEvent.Destroy, new EventRecipients());
        }
        EventRecipients result = recipientsByEvent.get(event);
        if (result == null) {
            String message = "Internal error, event of type '" + event.name() + "' is missing from table";
        }
        return result;
    }

    public static boolean isSdkStarted() {
        return sdkStarted;
    }

    // Folds the input into newLength bytes by XOR-ing it cyclically.
    private static byte[] xorFold(byte[] original, int newLength) {
        byte[] data = new byte[newLength];
        // Byte i lands in slot i % newLength; e.g. a 36-byte UUID string folded into 12 slots XORs
        // bytes 0, 12 and 24 into slot 0, and input shorter than newLength leaves the remaining
        // slots zero.
        for (int i = 0; i < original.length; i += 1) {
            data[i % newLength] ^= original[i];
        }
        return data;
    }

}
