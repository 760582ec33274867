/*
 * One poll step of a VideoAdTracker. It reposts itself after pollIntervalMs while updateProgress
 * returns true. It stops tracking once the player is gone, tracking has finished, or
 * updateProgress returns false.
 */
package com.ixdenor.webbridge;

final class PollTask implements Runnable {
    
    final VideoAdTracker tracker;
    
    PollTask(final VideoAdTracker tracker) {
        this.tracker = tracker;
    }
    
    @Override
    public final void run() {
        try {
            if(tracker.playerRef.get() == null || tracker.isFinished()) {
                tracker.stopTracking();
            } else if(tracker.updateProgress()) {
                tracker.handler.postDelayed(this, tracker.pollIntervalMs);
            } else {
                tracker.stopTracking();
            }
        } catch(final Exception ignored) {}
    }
    
}
