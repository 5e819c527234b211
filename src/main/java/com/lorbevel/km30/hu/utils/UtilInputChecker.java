/*
 * Turns a validation result into a toast by mapping each failure kind to its string resource.
 */
package com.lorbevel.km30.hu.utils;

import android.content.Context;
import android.widget.Toast;

import com.lorbevel.km30.hu.interfaces.Validator;

import hu.km30.R;

public class UtilInputChecker {

	/**
	 * Shows a long toast naming the failure; OK (and null) show nothing.
	 */
	public static void handleValidationResult(Context context,
			Validator.ValidationResult result) {
		if (result == null) {
			return;
		}

		// Holds a string resource id, which makeText resolves through the context.
		int message;
		switch (result) {
		case NO_CONTENT:
			message = R.string.exception_no_content;
			break;
		case PASSWORDS_DOES_NOT_MATCH:
			message = R.string.exception_passwords_do_not_match;
			break;
		case BLANK_REQUIRED_FIELDS:
			message = R.string.exception_blank_required_fields;
			break;
		case NOT_ACCEPTED_CONDITIONS:
			message = R.string.exception_not_accepted_conditions;
			break;
		case INVALID_INPUT:
			message = R.string.exception_invalid_input;
			break;
		// Any other result falls through here and shows no toast.
		default:
			return;
		}

		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
