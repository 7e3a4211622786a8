/*
 * Built hidden and made visible by show. setHandle must give it an AgeGenderQuery before the user
 * presses OK or Cancel, because both report through it. The gender buttons and Cancel appear only
 * when turned on through setRequiresGender and setCancellable, and update keeps the highlights and
 * OK's enabled state in step with m_gender and m_requiresGender. OK reports the age in whole
 * years, the birth date as yyyy-MM-dd, and the chosen gender or an empty string. Colors arrive as
 * four bytes per channel from the native side.
 */
package com.cydevan.skynest;

import android.content.Context;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

//////////////////////////////////////////////////////////////////////////////////////////////
// AgeGenderQueryUI - Form asking for the date of birth and, when required, the gender
//////////////////////////////////////////////////////////////////////////////////////////////
public class AgeGenderQueryUI extends RelativeLayout implements View.OnClickListener {
	private AgeGenderQuery m_handle = null;
	private TextView m_title;
	private DatePicker m_datePicker;
	private Button m_male, m_female, m_cancel, m_ok;
	private boolean m_requiresGender = false;
	private String m_gender = "";
	/**
	 * Opaque blue by default; it fills the background of the selected gender button.
	 */
	private int m_highlightColor = 0xFF33B5E5;

	public AgeGenderQueryUI(Context context) {
		// A light theme, so the picker's and the buttons' own texts are dark on the white panel.
		super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light));
		setVisibility(GONE);
		// Dims the game and keeps its touches away while the form is up.
		setBackgroundColor(0x80000000);
		setClickable(true);

		// 12 dp in pixels: at density 2.0 that is 24 px.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		LinearLayout panel = new LinearLayout(getContext());
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		panel.setPadding(padding, padding, padding, padding);
		m_title = new TextView(getContext());
		m_title.setTextColor(Color.BLACK);
		m_title.setTextSize(20);
		panel.addView(m_title);
		m_datePicker = new DatePicker(getContext());
		m_datePicker.setCalendarViewShown(false);
		// Dates after today cannot be picked, so the computed age is never negative.
		m_datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
		panel.addView(m_datePicker);
		LinearLayout buttons = new LinearLayout(getContext());
		m_male = addButton(buttons, "Male");
		m_female = addButton(buttons, "Female");
		m_cancel = addButton(buttons, "Cancel");
		m_ok = addButton(buttons, "OK");
		panel.addView(buttons);

		LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.addRule(CENTER_IN_PARENT);
		addView(panel, layout);
		// Defaults to no Cancel and no gender buttons; setRequiresGender also runs update, so OK
		// starts enabled.
		setCancellable(false);
		setRequiresGender(false);
	}

	public void setHandle(AgeGenderQuery handle) {
		m_handle = handle;
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void setCancellable(boolean cancellable) {
		m_cancel.setVisibility(cancellable ? VISIBLE : GONE);
	}

	public void setTitleText(String text) {
		m_title.setText(text);
	}

	public void setTextColor(byte r, byte g, byte b, byte a) {
		m_title.setTextColor(color(r, g, b, a));
	}

	public void setButtonTextColor(byte r, byte g, byte b, byte a) {
		for (Button button : new Button[] { m_male, m_female, m_cancel, m_ok }) {
			button.setTextColor(color(r, g, b, a));
		}
	}

	public void setHighlightColor(byte r, byte g, byte b, byte a) {
		m_highlightColor = color(r, g, b, a);
		update();
	}

	public void setRequiresGender(boolean requiresGender) {
		m_requiresGender = requiresGender;
		m_male.setVisibility(requiresGender ? VISIBLE : GONE);
		m_female.setVisibility(requiresGender ? VISIBLE : GONE);
		update();
	}

	/**
	 * All four buttons route here; anything other than OK or Cancel is a gender button.
	 */
	public void onClick(View view) {
		if (view == m_ok) {
			// Commits a value still being typed into the picker.
			m_datePicker.clearFocus();
			// getMonth is zero-based, with January as 0, like Calendar.MONTH below.
			int year = m_datePicker.getYear(), month = m_datePicker.getMonth(), day = m_datePicker.getDayOfMonth();
			Calendar today = Calendar.getInstance();
			int age = today.get(Calendar.YEAR) - year;
			// Takes a year off when this year's birthday is still ahead. Example: born in month 7
			// on day 15, and today is month 2, day 10, 24 years later: 210 is below 715, so the
			// age is 23.
			if (today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH) < month * 100 + day) {
				age--;
			}
			// month + 1 turns the zero-based month into 1 to 12. A gender picked while none is
			// required is not reported.
			m_handle.onCompleted(age, String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day),
					m_requiresGender ? m_gender : "");
		} else if (view == m_cancel) {
			m_handle.onCancel();
		} else {
			m_gender = view == m_male ? "male" : "female";
			update();
		}
	}

	private void update() {
		m_male.setBackgroundColor(m_gender.equals("male") ? m_highlightColor : Color.LTGRAY);
		m_female.setBackgroundColor(m_gender.equals("female") ? m_highlightColor : Color.LTGRAY);
		// With gender required, OK stays disabled until a gender button is pressed, since m_gender
		// starts empty.
		m_ok.setEnabled(!m_requiresGender || m_gender.length() > 0);
	}

	private Button addButton(LinearLayout row, String text) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(this);
		row.addView(button);
		return button;
	}

	/** The native side's bytes are unsigned. */
	private static int color(byte r, byte g, byte b, byte a) {
		// Masking with 0xFF undoes sign extension: a byte of -1 becomes 255.
		return Color.argb(a & 0xFF, r & 0xFF, g & 0xFF, b & 0xFF);
	}
}
