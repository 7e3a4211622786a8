/*
 * Gives native code a handle to an age and gender query view. The constructor stores the caller's
 * handle and queues the view's creation on the UI thread. Every setter also goes through
 * runOnUiThread and applies only while the view exists, so calls made after construction reach the
 * created view. When the view finishes, onCancel or onCompleted removes it and passes the outcome,
 * tagged with the handle, to native code on the GL thread.
 */
package com.cydevan.skynest;

import android.util.Log;
import android.widget.RelativeLayout;

import com.cydevan.fusion.Globals;

//////////////////////////////////////////////////////////////////////////////////////////////
// AgeGenderQuery - Native handler for AgeGenderQuery
//////////////////////////////////////////////////////////////////////////////////////////////
public class AgeGenderQuery {
	/**
	 * Only gates the log line in destroy.
	 */
	private static final boolean VERBOSE_LOGGING = true;
	private static final String TAG = "AgeGenderQuery";

	/**
	 * Never interpreted here; it is passed back unchanged in both native callbacks.
	 */
	private long m_handle = 0;
	private AgeGenderQueryUI m_ageGenderQueryUI = null;
	
	public AgeGenderQuery(long handle) {
        m_handle = handle;
        
        // Views must be created on the UI thread, so creation is posted rather than done in the
        // constructor.
        Globals.getActivity().runOnUiThread(new Runnable() { public void run() {
            createView();
		}});
	}
	
	public void show() {
		Globals.getActivity().runOnUiThread(new Runnable() { public void run() {
			// After the view is removed by a cancel or completion, later calls are silently
			// dropped.
			if (m_ageGenderQueryUI != null) {
				m_ageGenderQueryUI.show();
			}
		}});
	}
	
	public void setCancellable(final boolean cancellable) {
		Globals.getActivity().runOnUiThread(new Runnable() { public void run() {
			if (m_ageGenderQueryUI != null) {
				m_ageGenderQueryUI.setCancellable(cancellable);
			}
		}});
	}
	
	public void setTitleText(final String text) {
		Globals.getActivity().runOnUiThread(new Runnable() { public void run() {	
			if (m_ageGenderQueryUI != null) {
				m_ageGenderQueryUI.setTitleText(text);
			}
		}});
	}
	
	public void setTextColor(final byte r, final byte g, final byte b, final byte a) {
		Globals.getActivity().runOnUiThread(new Runnable() { public void run() {	
			if (m_ageGenderQueryUI != null) {
				m_ageGenderQueryUI.setTextColor(r, g, b, a);
			}
		}});
	}
	
	public void setButtonTextColor(final byte r, final byte g, final byte b, final byte a) {
		Globals.getActivity().runOnUiThread(new Runnable() { public void run() {	
			if (m_ageGenderQueryUI != null) {
				m_ageGenderQueryUI.setButtonTextColor(r, g, b, a);
			}
		}});
	}
	
	public void setHighlightColor(final byte r, final byte g, final byte b, final byte a) {
		Globals.getActivity().runOnUiThread(new Runnable() { public void run() {	
			if (m_ageGenderQueryUI != null) {
				m_ageGenderQueryUI.setHighlightColor(r, g, b, a);
			}
		}});
	}	
	
	public void setRequiresGender(final boolean requiresGender) {
		Globals.getActivity().runOnUiThread(new Runnable() { public void run() {	
			if (m_ageGenderQueryUI != null) {
				m_ageGenderQueryUI.setRequiresGender(requiresGender);
			}
		}});
	}
	
	/**
	 * This touches the view tree directly without posting, so it must be called on the UI thread.
	 */
	public void removeView() {
		if (m_ageGenderQueryUI != null) {
			Globals.getRootViewGroup().removeView(m_ageGenderQueryUI);
			m_ageGenderQueryUI = null;
		}
	}
	
	public void createView() {
		// The guard prevents a second copy from being added. After removeView clears the field, a
		// new call creates a fresh view.
		if (m_ageGenderQueryUI == null) {
		    // Create UI
			m_ageGenderQueryUI = new AgeGenderQueryUI(Globals.getActivity());
			
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            
			// Gives the view a reference back to this object.
			m_ageGenderQueryUI.setHandle(this);
			layout.addRule(RelativeLayout.CENTER_IN_PARENT);
            Globals.getRootViewGroup().addView(m_ageGenderQueryUI, layout);
		}
	}
	
	public void onCancel() {
		// The view is removed first, and the native callback is then queued on the GL thread with
		// the values captured here.
		removeView();
		Globals.runOnGLThread(new Runnable() { public void run() {
			onNativeCancel(m_handle);
		}});
	}
	
	public void onCompleted(final int age, final String dateOfBirth, final String gender) {
		removeView();
		Globals.runOnGLThread(new Runnable() { public void run() {
			onNativeCompleted(m_handle, age, dateOfBirth, gender);
		}});
	}
	
    /**
     * Logs the call and has no other effect.
     */
    public void destroy() {
        if (VERBOSE_LOGGING) { Log.d(TAG, "destroy()"); }
    }

	/**
	 * These are implemented natively and receive the handle that was given to the constructor.
	 */
	private native void onNativeCancel(long handle);
	private native void onNativeCompleted(long handle, int age, String dateOfBirth, String gender);

}
