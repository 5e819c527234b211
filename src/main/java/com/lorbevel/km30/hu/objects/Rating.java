/*
 * Holds one rating read from JSON: id, score text, message, creation time and, when the JSON
 * includes one, the user who rated. The score is kept as text and parsed on demand, and
 * getPostValues sends only score and message as form fields.
 */
package com.lorbevel.km30.hu.objects;

import android.content.Context;

import com.rainy.networkhelper.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Rating {
	private String ratingID;
	private String rating;
	private String message;
	private String created;
	/**
	 * Set only when the JSON carries a "User" object or setUser is called.
	 */
	private User user;

	// constructor
	public Rating(String _rid, String _rating, String _message, String _created) {
		this.ratingID = _rid;
		this.rating = _rating;
		this.message = _message;
		this.created = _created;
	}

	public String getRatingID() {
		return ratingID;
	}

	public Integer getRating() {
		// Returns null instead of throwing when the text isn't an integer, e.g. "4" gives 4, while
		// "" gives null after the stack trace is printed.
		Integer res = null;
		try {
			res = Integer.parseInt(rating);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public String getMessage() {
		return message;
	}

	public String getCreated() {
		return created;
	}
	
	public User getUser() {
		return user;
	}

	public void setUser(User u) {
		this.user = u;
	}
	
	// create Rating from JSON
	public static synchronized Rating createRatingFromJSON(Context c,
			JSONObject jsonRating) {
		String rid = JSONUtils.getString(jsonRating, "id");
		String rating = JSONUtils.getString(jsonRating, "rating");
		String message = JSONUtils.getString(jsonRating, "message");
		String created = JSONUtils.getString(jsonRating, "created");
		Rating r = new Rating(rid, rating, message, created);		
		// The nested user is optional; without that key, user stays null.
		if (jsonRating.has("User")) {
			JSONObject jsonUser = JSONUtils.getJSONObject(jsonRating, "User");
			r.setUser(User.createUserFromJSON(c, jsonUser));
		}
		return r;
	}
	// build post values
	public List<NameValuePair> getPostValues(Context c) {
		final String 
		FIELD_RATING = "data[Rating][rating]",
		FIELD_MSG = "data[Rating][message]";

		List<NameValuePair> res = new ArrayList<NameValuePair>();
		// The raw score text is posted unparsed, and the Context argument is unused.
		res.add(new BasicNameValuePair(FIELD_RATING, rating));
		res.add(new BasicNameValuePair(FIELD_MSG, message));
		return res;
	}
}
