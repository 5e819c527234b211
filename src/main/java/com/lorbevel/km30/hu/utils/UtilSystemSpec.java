package com.lorbevel.km30.hu.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

public class UtilSystemSpec {

	/**
	 * Hides the soft keyboard of the focused view; does nothing without an activity or focus.
	 */
	public static void hideKeyboard(Activity activity) {
		if (activity == null) {
			return;
		}
		View focus = activity.getCurrentFocus();
		if (focus == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * The default locale as text, e.g. "hu_HU".
	 */
	public static String getPhoneLocale() {
		return Locale.getDefault().toString();
	}
}
