// Stand-in for the Adjust SDK (not served by any registry): the listener told when tracking finished.
package com.adjust.sdk;

public interface OnFinishedListener {
    void onFinishedTracking(ResponseData responseData);
}
