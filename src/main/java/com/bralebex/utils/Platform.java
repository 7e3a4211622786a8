package com.bralebex.utils;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.bralebex.app.AppActivity;
import com.r.jollyjam.R;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Device helpers for the game activity: immersive full screen and the launcher shortcut. init must
 * run before the other calls.
 */
public class Platform {
    private static final String TAG = Platform.class.getName();
    public static String sPackageName;
    private static Cocos2dxActivity sActivity;

    public static void init(Cocos2dxActivity activity) {
        // Every other method uses sActivity without a null check.
        sActivity = activity;
    }

    /** Hides the navigation and status bars until the user swipes them back in. */
    public static void hideNavBar() {
        // Posted to the UI thread, since a window's views may only be changed there.
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With IMMERSIVE_STICKY a swipe shows the bars only for a while, without clearing
                // these flags.
                sActivity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }

    /** Asks the launcher for a home screen shortcut to the game; it adds no second one. */
    public static void createShortcut() {
        Log.d(TAG, "createShortcut");
        Intent launch = new Intent(sActivity, AppActivity.class);
        launch.setAction(Intent.ACTION_MAIN);
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, sActivity.getString(R.string.app_name));
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(sActivity, R.drawable.icon));
        // The "duplicate" extra is what asks the launcher not to add the shortcut again.
        install.putExtra("duplicate", false);
        // sendBroadcast reports no result, so whether a launcher added the shortcut is not known
        // here.
        sActivity.sendBroadcast(install);
    }
}
