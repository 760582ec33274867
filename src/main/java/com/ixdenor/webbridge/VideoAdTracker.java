/*
 * Base for video ad trackers that poll a player and turn its playhead, duration and playing state
 * into ad events. beginTracking schedules a PollTask, which calls updateProgress every
 * pollIntervalMs. updateProgress emits start, resume, pause and quartile events as the state
 * changes, and it records the furthest playhead and the first duration seen. buildPayload uses
 * those two values to tell a real completion from an early stop.
 */
package com.ixdenor.webbridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

abstract class VideoAdTracker<PlayerOrIMAAd> extends AdTracker<PlayerOrIMAAd> {

    protected int pollIntervalMs = 200;

    /**
     * maxPlayHead and duration stay -1 until the first poll with a positive playhead; errorCount
     * counts polls that threw.
     */
    private int
            maxPlayHead = -1,
            duration = -1,
            errorCount = 0;

    protected PlaybackState state = PlaybackState.UNINITIALIZED;

    public VideoAdTracker(final String partnerCode, final ActivityTracker tracker, final TrackerConfig config) {
        super(partnerCode, tracker, config);
    }

    protected abstract Integer getPlayHead();

    /**
     * Construct the json for video events.
     */
    @Override
    protected final JSONObject buildPayload(final Map<String, Object> data) {
        final int remaining = duration - maxPlayHead;
        
        if(data.get("type").equals("AdVideoComplete")) {
            // A completion with 250 or more left is sent as AdStopped instead. For example,
            // duration 15000 and furthest playhead 14700 leave 300, so the type is rewritten.
            if(remaining >= 250) {
                state = PlaybackState.STOPPED;
                data.put("type", "AdStopped");
            } else {
                state = PlaybackState.COMPLETED;
            }
        }

        if(!data.containsKey("playHead")) {
            Integer playHead;
            try {
                playHead = getPlayHead();
            } catch (Exception e) {
                // If the subclass cannot report a playhead, the furthest one seen is sent instead.
                playHead = maxPlayHead;
            }

            data.put("playHead", playHead);
        }
        return super.buildPayload(data);
    }

    protected abstract boolean isPlaying();
    protected abstract Integer getDuration();

    @Override
    protected final void beginTracking() {
        super.beginTracking();
        final PollTask pollTask = new PollTask(this);
        handler.postDelayed(pollTask, pollIntervalMs);
    }
    
    // Returns true if controller should continue the poll loop, false otherwise
    protected final boolean updateProgress() {
        if(playerRef.get() == null || isFinished()) {
            return false;
        }

        try {
            final int playHead = getPlayHead();
            // A playhead of zero or below means no progress yet, so nothing is recorded or sent.
            if (playHead > 0) {
                final int adDuration = getDuration();
                final boolean isPlaying = isPlaying();
                final double quartile = adDuration / 4.0;
                final double volume = getVolume();

                final Map<String, Object> data = new HashMap<>();

                if(playHead > maxPlayHead) {
                    maxPlayHead = playHead;
                }

                if(duration < 0) {
                    duration = adDuration;
                }

                if(isPlaying) {
                    if(state == PlaybackState.UNINITIALIZED) {
                        data.put("type", "AdVideoStart");
                        state = PlaybackState.PLAYING;
                    } else if (state == PlaybackState.PAUSED) {
                        data.put("type", "AdPlaying");
                        state = PlaybackState.PLAYING;
                    } else {
                        // With a duration of 20000 each quartile spans 5000, so playhead 12000
                        // gives index 2 and the second quartile event. Only indexes 1 to 3 fire,
                        // and firedEvents keeps each one to a single send.
                        final int next = (int) Math.floor(playHead / quartile);

                        if(next >= 1 && next < 4) {
                            final String adEventType = VideoAdTracker.QUARTILE_EVENTS[next - 1];
                            if (!firedEvents.containsKey(adEventType)) {
                                data.put("type", adEventType);
                                firedEvents.put(adEventType, 1);
                            }
                        }
                    }
                } else if(state != PlaybackState.PAUSED) {
                    data.put("type", "AdPaused");
                    state = PlaybackState.PAUSED;
                }

                if(data.containsKey("type")) {
                    data.put("adVolume", volume);
                    data.put("playHead", playHead);
                    dispatchEvent(data);
                }
            }
        } catch(Exception e) {
            // The count is compared before it is incremented, so the fifth failing poll ends the
            // loop.
            if (errorCount++ > 3) {
                return false;
            }
        }

        return true;
    }
    
}
