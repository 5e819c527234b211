/*
 * Holds one group comment: id, message text and creation time, with optional links to its group
 * and author. createCommentFromJSON accepts the fields either directly or nested under a "Comment"
 * key, and getPostValues sends only the message, as data[Comment][message].
 */
package com.lorbevel.km30.hu.objects;

import android.content.Context;

import com.rainy.networkhelper.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GroupComment {
	
	public static final String COMMENT = "Comment";
	private static final String FIELD_MESSAGE = "data["+COMMENT+"][message]";
	/**
	 * When the three-argument constructor is used, user and group stay null until setUser or
	 * setGroup is called.
	 */
	private User user;
	private Group group;
	private String id, message, created;
	
	public GroupComment(String _id,String _message, String _created){
		this.id = _id;
		this.message = _message;
		this.created = _created;
	}
	
	public GroupComment(String _id,String _message, String _created, Group _group, User _user){
		this(_id, _message, _created);
		this.group = _group;
		this.user = _user;
	}
	
	public String getId(){
		return id;
	}

	public String getMessage(){
		return message;
	}
	
	public String getCreatedDate(){
		return created;
	}
	
	public Group getGroup(){
		return group;
	}
	
	public User getUser(){
		return user;
	}
	
	public void setUser(User u){
		this.user = u;
	}
	
	public void setGroup(Group g){
		this.group = g;
	}
	
	public static synchronized GroupComment createCommentFromJSON(Context c,
			JSONObject jsonComment) {
		// Only id, message and created are read here; group and user are left for the caller to
		// set.
		JSONObject json = jsonComment.has(COMMENT)?JSONUtils.getJSONObject(jsonComment, COMMENT):jsonComment;
		String id = JSONUtils.getString(json, "id");
		String message = JSONUtils.getString(json, "message");
		String created = JSONUtils.getString(json, "created");
		return new GroupComment(id, message, created);
	}
	
	public List<NameValuePair> getPostValues() {
		List<NameValuePair> res = new ArrayList<NameValuePair>();
		res.add( new BasicNameValuePair(FIELD_MESSAGE, message) );
		return res;
	}
}
