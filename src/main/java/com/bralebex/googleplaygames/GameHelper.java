/*
 * The activity drives it: onStart connects, onStop disconnects, and beginUserInitiatedSignIn
 * connects with mUserInitiated set. The client answers through onConnected or onConnectionFailed.
 * During a user-initiated attempt, a failure that has a resolution opens the resolution screen,
 * and the activity must pass that screen's answer to onActivityResult, which reconnects or gives
 * up. Each ending reaches the listener given to setup, so setup must come before the first
 * connection. Each ending also clears mUserInitiated, so a later automatic connect fails quietly
 * instead of showing a screen.
 */
package com.bralebex.googleplaygames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

/**
 * Play Games sign-in on a GoogleApiClient: connects on start, lets the user resolve a failed
 * user-initiated sign-in on the sign-in screen, and tells its listener the outcome.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Bit flags for the constructor's clients mask, so they can be combined with a bitwise OR.
     */
    public static final int CLIENT_GAMES = 1;
    public static final int CLIENT_PLUS = 2;
    /**
     * Tags the resolution screen, so onActivityResult can ignore results meant for other requests.
     */
    private static final int RC_RESOLVE = 9001;
    private static final String TAG = "GameHelper";

    public interface GameHelperListener {
        void onSignInSucceeded();

        void onSignInFailed();
    }

    private Activity mActivity;
    private final GoogleApiClient mClient;
    private GameHelperListener mListener;
    /**
     * True only from beginUserInitiatedSignIn until the next success or failure; only then may a
     * failed connection open a resolution screen.
     */
    private boolean mUserInitiated;
    private boolean mDebugLog;

    public GameHelper(Activity activity, int clients) {
        mActivity = activity;
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity, this, this);
        // Example: CLIENT_GAMES | CLIENT_PLUS (3) adds both APIs, 1 adds only Games, and 0 adds
        // neither.
        if ((clients & CLIENT_GAMES) != 0)
            builder.addApi(Games.API);
        if ((clients & CLIENT_PLUS) != 0)
            builder.addApi(Plus.API);
        mClient = builder.build();
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
    }

    private void debugLog(String message) {
        if (mDebugLog)
            Log.d(TAG, message);
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }

    public boolean isSignedIn() {
        return mClient.isConnected();
    }

    public void onStart(Activity activity) {
        // Keeps the activity now in front, since a resolution screen is started from mActivity.
        mActivity = activity;
        debugLog("onStart: connecting");
        mClient.connect();
    }

    public void onStop() {
        debugLog("onStop: disconnecting");
        mClient.disconnect();
    }

    public void beginUserInitiatedSignIn() {
        debugLog("beginUserInitiatedSignIn: connecting");
        mUserInitiated = true;
        mClient.connect();
    }

    public void signOut() {
        debugLog("signOut");
        if (mClient.isConnected())
            Games.signOut(mClient);
        mClient.disconnect();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_RESOLVE)
            return;
        debugLog("onActivityResult: resolution answered " + resultCode);
        // RESULT_OK means the user dealt with the problem, so a fresh connect is tried;
        // mUserInitiated is still true, so another resolvable failure opens another screen. Any
        // other result ends the attempt as a failure.
        if (resultCode == Activity.RESULT_OK)
            mClient.connect();
        else
            signInFailed();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        debugLog("onConnected: signed in");
        mUserInitiated = false;
        mListener.onSignInSucceeded();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        debugLog("onConnectionFailed: error " + result.getErrorCode());
        // Connects from onStart arrive here with mUserInitiated false, so they report failure
        // without showing any screen.
        if (mUserInitiated && result.hasResolution())
            result.startResolutionForResult(mActivity, RC_RESOLVE);
        else
            signInFailed();
    }

    private void signInFailed() {
        mUserInitiated = false;
        mListener.onSignInFailed();
    }
}
