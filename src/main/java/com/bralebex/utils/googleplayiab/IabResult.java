package com.bralebex.utils.googleplayiab;

/** Outcome of a billing operation: a Play billing response code (0 = OK) or a helper error below 0. */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        // Only code 0 is success; USER_CANCELED and every negative helper code count as failure.
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
