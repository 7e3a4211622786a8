// Stand-in for Google Play services' GoogleApiClient and its sign-in service (Play services is not
// served by any registry): connect answers on the main looper, connected when an account has been
// signed in on the device, else SIGN_IN_REQUIRED with the sign-in screen as resolution. The screen's
// part, the user choosing an account, is chooseAccount.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";
    private static String sAccount;

    public final List<Object> apis = new ArrayList<Object>();
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private boolean mConnected;

    /**
     * The Play services interface also has onConnectionSuspended(int), which this stub lacks and
     * never calls.
     */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** The sign-in screen's part: the user picks an account (null: no account signed in). */
    public static void chooseAccount(String account) {
        sAccount = account;
    }

    private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        mCallbacks = callbacks;
        mFailedListener = failedListener;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mConnected = sAccount != null;
                if (mConnected)
                    mCallbacks.onConnected(null);
                else
                    mFailedListener.onConnectionFailed(new ConnectionResult(
                            ConnectionResult.SIGN_IN_REQUIRED, new Intent(ACTION_SIGN_IN)));
            }
        });
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public static class Builder {
        private final GoogleApiClient mClient;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            mClient = new GoogleApiClient(callbacks, failedListener);
        }

        public Builder addApi(Object api) {
            mClient.apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return mClient;
        }
    }
}
