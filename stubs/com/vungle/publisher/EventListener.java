// Stand-in for the Vungle SDK's event listener (not served by any registry).
package com.vungle.publisher;

public interface EventListener {
    void onAdEnd(boolean wasCallToActionClicked);

    void onAdStart();

    void onAdUnavailable(String reason);

    void onCachedAdAvailable();

    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
}
