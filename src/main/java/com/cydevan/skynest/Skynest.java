package com.cydevan.skynest;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cydevan.fusion.Globals;

/**
 * Entry point the game activity calls: lays a full-size RelativeLayout over the game view, in
 * which ads and forms are placed.
 */
public class Skynest {
	/**
	 * A later setContentView would remove this layer along with the ads and forms in it.
	 */
	public static void setActivity(Activity activity) {
		RelativeLayout root = new RelativeLayout(activity);
		// addContentView adds the layout above the views already in the content area; each call
		// adds another layer and repoints Globals to it.
		activity.addContentView(root, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Globals.setActivity(activity, root);
	}

	/** Nothing of Skynest's waits for an activity result, so none is taken. */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
