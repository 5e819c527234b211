package com.lorbevel.km30.hu.utils;

import android.content.Intent;
import android.net.Uri;

public class UtilIntentProvider {

	/**
	 * Opens the privacy policy page in a browser.
	 */
	public static Intent getPrivacyPolicyIntent() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.WEBPAGE_HOST
				+ "privacy"));
	}

	/**
	 * Opens the dialer with the number filled in; it does not call by itself.
	 */
	public static Intent getCallIntent(String phone) {
		return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
	}
}
