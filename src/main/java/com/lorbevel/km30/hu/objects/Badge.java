/*
 * Holds one badge read from JSON: its id, name, description and picture value, plus an image
 * drawable that is set separately. createBadgeFromJSON reads the four string fields by key, and
 * setListener wires an ImageView so that a tap shows the badge description as a short toast.
 */
package com.lorbevel.km30.hu.objects;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.rainy.networkhelper.JSONUtils;

import org.json.JSONObject;

public class Badge {
	private String badgeID;
	private String name;
	private String description;
	private String picture;
	/**
	 * Not filled from JSON; stays null until setDrawable is called.
	 */
	private Drawable drawable;

	// constructor
	public Badge(String _bid,
			String _name, String _description,
			String _picture) {
		this.badgeID = _bid;
		this.name = _name;
		this.description = _description;
		this.picture = _picture;
	}

	public String getBadgeID() {
		return badgeID;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getPicture() {
		return picture;
	}
	
	// create Badge from JSON
	public static synchronized Badge createBadgeFromJSON(Context c,
			JSONObject jsonBadge) {
		// The Context argument is unused; the fields are read by the keys id, name, description
		// and picture.
		String bid = JSONUtils.getString(jsonBadge, "id");
		String name = JSONUtils.getString(jsonBadge, "name");
		String description = JSONUtils.getString(jsonBadge, "description");
		String picture = JSONUtils.getString(jsonBadge, "picture");
		return new Badge(bid, name, description, picture);
	}
	
	public void setDrawable(Drawable d){
		drawable = d;
	}
	
	public Drawable getDrawable(){
		return drawable;
	}
	/**
	 * The Context is captured by the click handler and used for the toast on every tap; calling
	 * this again on the same image replaces its earlier click listener.
	 */
	public void setListener(final Context c, ImageView image){
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Toast.makeText(c, getDescription(), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
