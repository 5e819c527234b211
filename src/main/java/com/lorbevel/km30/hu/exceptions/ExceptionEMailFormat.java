/*
 * Checked exception that looks up its own user-facing message from the app's string resources via
 * the supplied Context.
 */
package com.lorbevel.km30.hu.exceptions;

import android.content.Context;

import hu.km30.R;

public class ExceptionEMailFormat extends Exception {
	private static final long serialVersionUID = 1L;

	public String getExceptionsMessage(Context context){
		return context.getResources().getString(R.string.exception_email_number_format);
	}
}
