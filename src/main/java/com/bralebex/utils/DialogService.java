/*
 * Shows a native alert dialog when the game asks for one and reports the pressed button back
 * through the native onClick. init must be called with the activity first. The dialog is built on
 * the UI thread and the click is posted to the GL thread, where the game code runs.
 */
package com.bralebex.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;

public class DialogService {
    private static Cocos2dxActivity sActivity;
    private static final String TAG = DialogService.class.getName();

    public static void init(Cocos2dxActivity activity) {
        sActivity = activity;
    }

    /**
     * btns is a JSON array of button labels; label i goes into dialog slot -(i+1), so
     * ["OK","Cancel"] puts OK in slot -1 (positive) and Cancel in slot -2 (negative).
     */
    public static void showMessageBox(final String title, final String msg, final String btns) {
        Log.d(TAG, "showMessageBox " + title);
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(sActivity)
                        .setTitle(title)
                        .setMessage(msg)
                        .create();

                try {
                    JSONArray jbtns = new JSONArray(btns);

                    for (int i = 0; i < jbtns.length(); i++) {
                        final int buttonIndex = i;
                        dialog.setButton(-(i+1), jbtns.getString(i), new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d(TAG, "dialog button clicked " + which);
                                sActivity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Sends the zero-based label index captured in the loop,
                                        // not the slot number that which holds, so pressing Cancel
                                        // in the example above reports 1.
                                        DialogService.onClick(buttonIndex);
                                    }
                                });
                            }
                        });
                    }
                }
                catch(Exception e) {
                    // If btns does not parse, the error is logged and the dialog is still shown
                    // with whatever buttons were added before the failure.
                    Log.e(TAG, "Error in DialogService showMessageBox " + e);
                    e.printStackTrace();
                }
                dialog.show();
            }
        });
    }

    protected static native void onClick(int btn);
}
