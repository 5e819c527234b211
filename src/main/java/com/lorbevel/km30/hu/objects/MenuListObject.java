/*
 * Holds the text, image resource id and enabled flag for one menu entry.
 */
package com.lorbevel.km30.hu.objects;

public class MenuListObject {
	private String text;
	private int imageResource;
	private boolean enabled;

	public MenuListObject(String _text, int _resourceID, boolean _enabled) {
		text = _text;
		imageResource = _resourceID;
		enabled = _enabled;
	}

	/**
	 * Entries built without the flag are enabled.
	 */
	public MenuListObject(String _text, int _resourceID) {
		this(_text, _resourceID, true);
	}

	public int getImageResource() {
		return imageResource;
	}

	public String getText() {
		return text;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
