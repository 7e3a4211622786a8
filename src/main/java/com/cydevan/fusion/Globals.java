package com.cydevan.fusion;

import android.app.Activity;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The activity and the view group the Skynest views are added to; filled by Skynest.setActivity.
 */
public class Globals {
	private static Activity s_activity;
	private static ViewGroup s_rootViewGroup;

	/**
	 * activity must be a Cocos2dxActivity, because runOnGLThread casts to it; until this runs,
	 * both getters return null.
	 */
	public static void setActivity(Activity activity, ViewGroup rootViewGroup) {
		s_activity = activity;
		s_rootViewGroup = rootViewGroup;
	}

	public static Activity getActivity() {
		return s_activity;
	}

	public static ViewGroup getRootViewGroup() {
		return s_rootViewGroup;
	}

	/** Native callbacks belong on the game's GL thread. */
	public static void runOnGLThread(Runnable runnable) {
		((Cocos2dxActivity) s_activity).runOnGLThread(runnable);
	}
}
