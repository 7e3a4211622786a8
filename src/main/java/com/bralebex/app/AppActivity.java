/*
 * Hosts the Cocos2d-x game activity and relays each Android lifecycle callback to the ad,
 * analytics, social and store SDKs the game uses. onCreate first stores static references (package
 * name, activity, Facebook event logger) in the helper classes, then starts the SDKs, then handles
 * any inbound app link. The later callbacks (start, resume, pause, stop, destroy, activity result,
 * saved state) forward to those same SDKs, so the UiLifecycleHelper built in onCreate must exist
 * before any of them run. The navigation bar is hidden again on resume, on window focus change and
 * on every touch of the GL view.
 */
package com.bralebex.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import bolts.AppLinks;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnFinishedListener;
import com.adjust.sdk.ResponseData;
import com.applovin.sdk.AppLovinSdk;
import com.chartboost.sdk.Chartboost;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.bralebex.utils.AdjustService;
import com.bralebex.utils.AndroidAppLovinService;
import com.bralebex.utils.DialogService;
import com.bralebex.utils.FacebookService;
import com.bralebex.utils.FlurryAnalytics;
import com.bralebex.utils.GoogleApiService;
import com.bralebex.utils.GooglePlayStoreService;
import com.bralebex.utils.LocalNotification;
import com.bralebex.utils.Platform;
import com.nanigans.android.sdk.NanigansEventManager;
import com.cydevan.skynest.Skynest;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    // Used for debugging
    protected final static String TAG = AppActivity.class.getName();

    static {
        // Runs once when the class loads, before onCreate, so the Skynest native code is loaded
        // before any SDK call made from the activity.
        System.loadLibrary("SkynestSDK");
    }
    // Facebook
    private UiLifecycleHelper fbUiHelper;

    /**
     * Receives every Facebook session change from the UiLifecycleHelper created in onCreate and
     * hands it unchanged to FacebookService.
     */
    private Session.StatusCallback fbSessionStateCallback =
            new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    FacebookService.onSessionState(session, state, exception);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "AppActivity\tonCreate");
        // hideNavBar at the end of this method reads getGLSurfaceView, which comes from the
        // Cocos2dxActivity base class, so super.onCreate runs first.
        super.onCreate(savedInstanceState);
        Platform.sPackageName = this.getApplication().getPackageName();
        // Facebook
        fbUiHelper = new UiLifecycleHelper(this, fbSessionStateCallback);
        // The helper gets the same saved state as the activity, and every later lifecycle method
        // forwards to it as well.
        fbUiHelper.onCreate(savedInstanceState);

        // Google Api Service
        GoogleApiService.sActivity = this;
        GoogleApiService.onCreate(savedInstanceState);
        Platform.init(this);
        LocalNotification.init(getApplicationContext());

        DialogService.init(this);

        FacebookService.sActivity = this;
        // The logger is taken from fbUiHelper, so this assignment has to come after the helper is
        // created above.
        FacebookService.sEventLogger = fbUiHelper.getAppEventsLogger();

        Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
        Chartboost.onCreate(this);

        // Initialize Nanigans
        Log.d(TAG,"nanigans on create");
        // Registers the application context with the Nanigans singleton; onStart tracks launches
        // and onDestroy shuts it down through the same instance.
        NanigansEventManager.getInstance().onApplicationCreate(this.getApplicationContext(),"YOUR_FACEBOOK_APP_ID",76842);

        Log.d(TAG,"nanigans set debug false");
        NanigansEventManager.getInstance().setDebug(false);

        // App links
        handleAppLinks();

        // Keeps the display awake for as long as this window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Skynest.setActivity(this);
        FlurryAnalytics.init(this,"YOUR_FLURRY_API_KEY");
        AppLovinSdk.initializeSdk(this);
        AndroidAppLovinService.init(this);
        GooglePlayStoreService.onCreate(this);
        hideNavBar();

    }

    /**
     * Reads the app-link extras from the launching intent and returns after logging if there are
     * none. When the Facebook session is already open the extras go straight to FacebookService;
     * otherwise they are passed on only when handleAppLinkToken accepts the intent, and in neither
     * case does anything else use them.
     */
    protected void handleAppLinks(){
        Intent intent = getIntent();
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, intent);

        Log.d(TAG, "App Link intent " + intent);
        Log.d(TAG, "App Link Target URL: " + targetUrl);

        Bundle data = AppLinks.getAppLinkExtras(intent);
        Log.d(TAG, "App Link extras: " + data);
        if (data == null)
            return;

        if (FacebookService.isOpened()) {
            FacebookService.handleAppLinkData(data);
        } else if (FacebookService.handleAppLinkToken(intent)) {
            FacebookService.handleAppLinkData(data);
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "AppActivity\tonResume");
        super.onResume();
        fbUiHelper.onResume();
        Chartboost.onResume(this);
        Platform.hideNavBar();

        // Adjust
        Adjust.onResume(this);
        Log.d(AdjustService.TAG, "enable = " + Adjust.isEnabled());

        // The listener is registered again on every resume and only logs the tracking response;
        // nothing from it reaches the game.
        Adjust.setOnFinishedListener(new OnFinishedListener() {

            @Override
            public void onFinishedTracking(ResponseData responseData) {
                Log.d(AdjustService.TAG, "ResponseData: " +
                        "wasSuccess = " + responseData.wasSuccess() +
                        ", getTrackerToken = " + responseData.getTrackerToken() +
                        ", getTrackerName = " + responseData.getTrackerName());
            }
        });

    }

    public UiLifecycleHelper getFbUiHelper() {
        return fbUiHelper;
    }

    @Override
    public void onPause() {
        Log.d(TAG, "AppActivity\tonPause");
        super.onPause();
        fbUiHelper.onPause();
        Chartboost.onPause(this);

        // Adjust
        Adjust.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to all four handlers whatever its requestCode, so each of them sees
        // codes it did not start.
        super.onActivityResult(requestCode, resultCode, data);
        fbUiHelper.onActivityResult(requestCode, resultCode, data);
        GoogleApiService.onActivityResult(requestCode, resultCode, data);
        Skynest.onActivityResult(requestCode,resultCode,data);
        GooglePlayStoreService.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "AppActivity\tonDestroy");
        super.onDestroy();
        fbUiHelper.onDestroy();
        Chartboost.onDestroy(this);
        NanigansEventManager.getInstance().onDestroy();
        GooglePlayStoreService.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fbUiHelper.onSaveInstanceState(outState);
    }

    /**
     * Default back handling runs only when Chartboost reports it did not use the press.
     */
    @Override
    public void onBackPressed() {
        // If an interstitial is on screen, close it.
        if (Chartboost.onBackPressed())
            return;
        else
            super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Platform.hideNavBar();
    }

    @SuppressLint({ "NewApi", "ClickableViewAccessibility" })
    private void hideNavBar() {
        // Hides the navigation bar, also again on every touch
        getGLSurfaceView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Platform.hideNavBar();
                // Returning false leaves the touch unconsumed, so the GL view still handles it
                // after the bar is hidden.
                return false;
            }
        });
        Platform.hideNavBar();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "AppActivity\tonStart");
        Log.d(TAG, "start");
        super.onStart();
        GoogleApiService.onStart();
        Chartboost.onStart(this);

        // Runs on each onStart, not only on first launch, so a launch is tracked every time the
        // activity comes back to the foreground; the call is kept off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NanigansEventManager.getInstance().trackAppLaunch(null);
            }
        }).start();

        Platform.createShortcut();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "AppActivity\tonStop");
        super.onStop();
        GoogleApiService.onStop();
        Chartboost.onStop(this);
    }
}
