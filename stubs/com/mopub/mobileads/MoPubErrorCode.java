// Stand-in for the MoPub SDK's error codes (not served by any registry); the stand-in's loads
// don't fail, so only the code a failed load would carry is here.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
