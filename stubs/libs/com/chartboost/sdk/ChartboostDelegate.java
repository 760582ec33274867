// Plain stand-in for the Chartboost ad service's SDK, which is not here: written from this project's
// calls only. The app's answers and the rewarded-video events that Chartboost reports to it.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public interface ChartboostDelegate {

    boolean shouldDisplayRewardedVideo(String location);

    void didCacheRewardedVideo(String location);

    void didCompleteRewardedVideo(String location, int reward);

    void didDismissRewardedVideo(String location);

    void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error);
}
