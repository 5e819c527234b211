/*
 * Keeps the screen resolution, the user's own ID and the public key in the private "km30Pref"
 * preferences file, through one lazily created instance. Each setter or remove call writes through
 * one shared editor and commits at once. The resolution is measured from the display the first
 * time it is read and is served from storage after that.
 */
package com.lorbevel.km30.hu.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

public class PreferenceManager {
	
	public static final String RESOLUTION = "resolution";
	public static final String MY_ID = "my_id";
	public static final String PUBLIC_KEY = "public_key";
	
	public static final String APP_PREFERENCES = "km30Pref";
	
	private static PreferenceManager instance;
		
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	/**
	 * The instance is built from the first caller's context; contexts passed on later calls are
	 * not used.
	 */
	public static synchronized PreferenceManager getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceManager(context);
		}
		return instance;
	}
	
	private PreferenceManager (Context context) {
		preferences = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		// This one editor is reused for every write, and each put or remove is followed by
		// commit(), so values are saved synchronously before the call returns.
		editor = preferences.edit();
	}
		
	/**
	 * If nothing is stored yet, the display is measured and saved, then read back, so the first
	 * call must pass an Activity for the cast in setResolution.
	 */
	public String getResolution(Context context) {
		String resolution = null;
		if (preferences.getString(RESOLUTION, resolution) == null) {
			setResolution(context);
			resolution = preferences.getString(RESOLUTION, resolution);
		} else {
			resolution = preferences.getString(RESOLUTION, resolution);
		}
		return resolution;
	}
	
	public void setResolution(Context context) {
		DisplayMetrics met = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(met);
		// Width comes before height, for example 1080 by 1920 pixels is stored as "1080x1920".
		String res = met.widthPixels + "x" + met.heightPixels;
		editor.putString(RESOLUTION, res).commit();
	}
	
	public void setMyID(String myID) {
		editor.putString(MY_ID, myID).commit();
	}
	
	public String getMyID() {
		return preferences.getString(MY_ID, null);
	}
	
	public void setPublicKey(String publicKey) {
		editor.putString(PUBLIC_KEY, publicKey).commit();
	}
	
	public String getPublicKey() {
		return preferences.getString(PUBLIC_KEY, null);
	}
	
	public void removeMyID() {
		editor.remove(MY_ID).commit();
	}
	
	public void removePublicKey() {
		editor.remove(PUBLIC_KEY).commit();
	}
}
