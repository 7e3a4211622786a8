// Stand-in for the Adjust SDK (not served by any registry): the answer to a tracked event; the
// tracker name is the install referrer the ReferrerReceiver stand-in got, if any.
package com.adjust.sdk;

public class ResponseData {
    private final boolean success;
    private final String trackerToken;
    private final String trackerName;

    ResponseData(boolean success, String trackerToken, String trackerName) {
        this.success = success;
        this.trackerToken = trackerToken;
        this.trackerName = trackerName;
    }

    public boolean wasSuccess() {
        return success;
    }

    public String getTrackerToken() {
        return trackerToken;
    }

    public String getTrackerName() {
        return trackerName;
    }
}
