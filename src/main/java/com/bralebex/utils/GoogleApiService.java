/*
 * Connects the game to Google Play games services through one shared GameHelper and registers the
 * device for Google Cloud Messaging push. The activity forwards its lifecycle: onCreate sets up
 * the helper and starts push registration, onStart signs in silently only if the user chose to
 * sign in before, and onStop and onActivityResult are passed through. Sign-in results and the push
 * registration id go to native code. sActivity must be set first, and onCreate must run before
 * onStart, onStop, signIn or signOut, which use mHelper without creating it.
 */
package com.bralebex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.bralebex.googleplaygames.GameHelper;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GoogleApiService {
    /**
     * Request code for the achievements screen; onActivityResult passes results for every code,
     * this one included, to mHelper.
     */
    public final static int RC_SHOWACHIEVEMENT = 35329;
    private static final String TAG = GoogleApiService.class.getName();
    private static final String PreferenceName = "pref";
    public static Cocos2dxActivity sActivity;

    static GameHelper mHelper;

    private static boolean mDebugLog = true;
    /** API clients requested from the game helper. */
    private static int mRequestedClients = GameHelper.CLIENT_GAMES | GameHelper.CLIENT_PLUS;

    /**
     * Creates the helper on first use, asking for the games and Plus clients, and returns that
     * same instance afterwards.
     */
    public static GameHelper getGameHelper() {
        if (mHelper == null) {
            mHelper = new GameHelper(sActivity, mRequestedClients);
            mHelper.enableDebugLog(mDebugLog);
        }
        return mHelper;
    }

    public static void onCreate(Bundle savedState)
    {
        // Setup happens once; a later onCreate keeps the existing helper and listener, but push
        // registration runs on every call.
        if (mHelper == null)
        {
            getGameHelper();
            Log.d(TAG,"setup gamehelper");
            mHelper.setup(new GameHelper.GameHelperListener() {

                @Override
                public void onSignInSucceeded() {
                    onSignInComplete(true);
                }

                @Override
                public void onSignInFailed() {
                    onSignInComplete(false);
                }
            });
        }
        registerInBackground();
    }

    /**
     * Posts to the GL thread so native code receives the sign-in result there.
     */
    protected static void onSignInComplete(final boolean signedIn) {
        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"signin complete "+signedIn);
                onSignInCompleteNative(signedIn);
            }

        });
    }

    /**
     * The flag is set by signIn and cleared by signOut, so a player who signed out is not signed
     * in again at start.
     */
    public static void onStart() {
        if (getAutoLogin()) {
            Log.d(TAG,"auto login");
            mHelper.onStart(sActivity);
        }
    }

    /**
     * Defaults to false, so the first start does not sign in.
     */
    private static boolean getAutoLogin()
    {
        return sActivity.getSharedPreferences(PreferenceName,Context.MODE_PRIVATE).getBoolean("autologin",false);
    }

    private static void setAutoLogin(boolean enabled) {
        // commit writes the value synchronously.
        sActivity.getSharedPreferences(PreferenceName,Context.MODE_PRIVATE).edit().putBoolean("autologin",enabled).commit();
    }

    public static void onStop() {
        Log.d(TAG,"gamehelper stop");
        mHelper.onStop();
    }

    public static void onActivityResult(int request, int response,
                                        Intent data) {
        mHelper.onActivityResult(request, response, data);
    }

    public static void signIn() {
        Log.d(TAG,"user initiated sign in");
        mHelper.beginUserInitiatedSignIn();
        setAutoLogin(true);
    }

    public static void signOut() {
        Log.d(TAG,"user initiated sign out");
        mHelper.signOut();
        setAutoLogin(false);
    }

    /**
     * name is a string resource name whose value is the achievement id. An unknown name, or not
     * being signed in, only logs.
     */
    public static void gameUnlockAchievement(String name) {
        Log.d(TAG,"unlock achievement "+name);
        if (isSignedIn())
        {
            String achid = getResourceStringByName(name);
            if (achid != null) {
                Games.Achievements.unlock(mHelper.getApiClient(), achid);
            }
        }
        else {
            Log.w(TAG,"unlock achievement without signed in");
        }
    }

    public static void gameShowAchievements() {
        // Opens the achievements screen with RC_SHOWACHIEVEMENT as the request code.
        if (isSignedIn()) {
            sActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getApiClient()), RC_SHOWACHIEVEMENT);
        }
        else
            Log.e(TAG,"show achievement befored sign in");
    }

    /**
     * getIdentifier returns 0 when the app's package has no string with that name, and this method
     * then returns null.
     */
    private static String getResourceStringByName(String name) {
        String packageName = sActivity.getPackageName();
        int identifier = sActivity.getResources().getIdentifier(name, "string", packageName);
        String string;
        if (identifier != 0)
            string = sActivity.getString(identifier);
        else {
            Log.e(TAG, "Can not find resource by name "+name);
            string = null;
        }
        return string;
    }

    public static boolean isSignedIn() {
        // Checks Play services first, so the helper is not asked when they are unusable.
        return isPlayAvailable() && getGameHelper().isSignedIn();
    }

    public static boolean isPlayAvailable() {
        // Any result other than SUCCESS, such as an update being required, counts as unavailable.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(sActivity)
                == ConnectionResult.SUCCESS;
    }
    private static GoogleCloudMessaging gcm = null;
    private static String regid;
    static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Returns the stored push id, or an empty string when none is saved; empty means the device
     * must register.
     */
    private static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Discard the stored ID if it was saved by another app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    // these here deal with GCM Push notifications
    private static SharedPreferences getGCMPreferences(Context context) {
        // Stored in a preferences file named after this class, apart from the auto-login flag.
        return sActivity.getSharedPreferences(GoogleApiService.class.getSimpleName(), Context.MODE_PRIVATE);
    }
    /**
     * Returns the installed package's versionCode, which is saved with the id so getRegistrationId
     * can tell when the app has changed.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Runs only when Play services are available. regid first gets the stored value, but the
     * background task registers again each time, sends the new id to native code and stores it. On
     * IOException nothing is sent or stored, and the error is only logged.
     */
    private static void registerInBackground() {
        if (isPlayAvailable()) {
            gcm = GoogleCloudMessaging.getInstance(sActivity);
            regid = getRegistrationId(sActivity.getApplicationContext());
            new AsyncTask() {

                @Override
                protected Object doInBackground(Object... params) {
                    String msg = "";
                    try {
                        gcm = GoogleCloudMessaging.getInstance(sActivity);
                        regid = gcm.register(SENDER_ID);
                        sendRegistrationIdToBackend();
                        storeRegistrationId(sActivity, regid);
                        msg = "Device registered";
                    } catch (IOException ex) {
                        msg = "Error :" + ex.getMessage();
                    }
                    Log.i(TAG, "registerInBackground\tmsg=" + msg);
                    return msg;
                }
            }.execute(null, null, null);
        }
    }


    /**
     * Hands the current regid to native code; it is called from the AsyncTask's background thread,
     * not the GL thread.
     */
    public static void sendRegistrationIdToBackend() {
        remoteNotificationChange(regid);
    }

    /**
     * Saves the id together with the current versionCode so that it is rejected after an update.
     */
    private static void storeRegistrationId(Context context, String regId) {
        SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }


    /**
     * Implemented in native code and called on the GL thread through onSignInComplete.
     */
    protected native static void onSignInCompleteNative(boolean signedIn);

    protected native static void remoteNotificationChange(String regid);
}
