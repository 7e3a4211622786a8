/*
 * Tests the AgeGenderQuery dialog under Robolectric and checks the native calls that the
 * NativeCalls.AgeGender shadow records. open builds a query, finds its view added hidden as the
 * root's last child, shows it, and checks the title colour and whether the gender and Cancel
 * controls are shown. click presses a control found by its text and compares the recorded calls.
 * born sets the date picker relative to 30 years ago, so the reported age and date can be
 * predicted.
 */
package com.cydevan.skynest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import com.bralebex.NativeCalls;
import com.bralebex.app.AppActivity;
import com.cydevan.fusion.Globals;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeCalls.AgeGender.class)
public class AgeGenderQueryTest {
	View ui;

	@Before
	public void setUp() {
		Robolectric.buildActivity(AppActivity.class).setup();
		NativeCalls.calls.clear();
	}

	void open(long handle, boolean gender, boolean cancellable) {
		AgeGenderQuery q = new AgeGenderQuery(handle);
		q.setTitleText("Birthday");
		// As signed bytes, 200 is -56, yet the expected colour is argb(128, 200, 100, 50), so the
		// query must read the arguments as unsigned red, green, blue and alpha.
		q.setTextColor((byte) 200, (byte) 100, (byte) 50, (byte) 128);
		q.setRequiresGender(gender);
		q.setCancellable(cancellable);
		shadowOf(getMainLooper()).idle();
		ViewGroup root = Globals.getRootViewGroup();
		ui = root.getChildAt(root.getChildCount() - 1);
		assertEquals(View.GONE, ui.getVisibility());
		q.show();
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, ui.getVisibility());
		assertEquals(Color.argb(128, 200, 100, 50), ((TextView) find(ui, "Birthday")).getCurrentTextColor());
		assertEquals(gender, find(ui, "Male").isShown());
		assertEquals(cancellable, find(ui, "Cancel").isShown());
	}

	View find(View v, Object key) {
		// A Class key matches by type, any other key by the exact text of a TextView; the search
		// is depth-first and returns the first match.
		if (key instanceof Class ? ((Class<?>) key).isInstance(v) : v instanceof TextView && ((TextView) v).getText().toString().equals(key)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), key);
			if (f != null) return f;
		}
		return null;
	}

	void click(String text, String... calls) {
		View v = find(ui, text);
		assertTrue(v.isEnabled() && v.performClick());
		shadowOf(getMainLooper()).idle();
		assertEquals(Arrays.asList(calls), NativeCalls.calls);
		// Once a native call is reported, the dialog's view must already be detached.
		if (calls.length > 0) assertNull(ui.getParent());
		NativeCalls.calls.clear();
	}

	/**
	 * Sets the picker to exactly 30 years ago plus daysAfter days and returns that date as
	 * yyyy-MM-dd for the expected call.
	 */
	String born(int daysAfter) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -30);
		c.add(Calendar.DAY_OF_MONTH, daysAfter);
		((DatePicker) find(ui, DatePicker.class)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		return String.format("%tF", c);
	}

	@Test
	public void completedWithGender() {
		open(5, true, false);
		// OK starts disabled while a gender is still required.
		assertFalse(find(ui, "OK").isEnabled());
		click("Male");
		click("Female");
		// born(1) runs before the click because it builds the argument, so the date is set first;
		// one day short of 30 years gives age 29, and only the last gender picked counts.
		click("OK", "onNativeCompleted 5 29 " + born(1) + " female");
	}

	@Test
	public void withoutGenderAndCancelled() {
		open(6, false, false);
		// born(0) is the 30th birthday itself, so age 30, and the gender field is empty.
		click("OK", "onNativeCompleted 6 30 " + born(0) + " ");
		open(7, false, true);
		click("Cancel", "onNativeCancel 7");
	}
}
