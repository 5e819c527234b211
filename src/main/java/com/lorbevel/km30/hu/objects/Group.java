/*
 * Represents a group parsed from JSON and turns its editable fields back into form parameters for
 * posting. The JSON may hold the fields directly or nested under a "Group" key. Comments and users
 * start null and are attached later through their setters.
 */
package com.lorbevel.km30.hu.objects;

import android.content.Context;

import com.rainy.networkhelper.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Group {
	private String id, userId, name, description, memberCount;
	/**
	 * Null until setComments is called; getComments returns the list that was set, not a copy.
	 */
	private List<GroupComment> comments;
	private List<User> users;
	public static final String GROUP = "Group";
	/**
	 * Field names follow the data[Model][field] form, giving e.g. data[Group][name].
	 */
	private static final String FIELD_NAME = "data[" + GROUP + "][name]",
			FIELD_DESCRIPTION = "data[" + GROUP + "][description]";

	// Constructor
	public Group(String _id, String _userId, String _name, String _description,
			String _memberCount) {
		this.id = _id;
		this.userId = _userId;
		this.name = _name;
		this.description = _description;
		this.memberCount = _memberCount;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getMemberCount() {
		return memberCount;
	}
	
	public String getUserId(){
		return userId;
	}
	
	public void setComments(List<GroupComment> comments){
		this.comments = comments;
	}
	
	public List<GroupComment> getComments(){
		return comments;
	}
	
	public void setUsers(List<User> users){
		this.users = users;
	}
	
	public List<User> getUsers(){
		return users;
	}
	
	public static synchronized Group createGroupFromJSON(Context c,
			JSONObject jsonGroup) {
		// Unwraps {"Group": {...}} when that key exists and otherwise reads the object itself, so
		// both response shapes parse the same way.
		JSONObject json = jsonGroup.has(GROUP)?JSONUtils.getJSONObject(jsonGroup, GROUP):jsonGroup;
		String groupId = JSONUtils.getString(json, "id");
		String userId = JSONUtils.getString(json, "user_id");
		String groupName = JSONUtils.getString(json, "name");
		String groupDescription = JSONUtils.getString(json, "description");
		// The member count is read from the "count" key and kept as text.
		String groupCount = JSONUtils.getString(json, "count");
		return new Group(groupId, userId, groupName, groupDescription, groupCount);
	}
	
	/**
	 * Only name and description are posted; id, user id and count are left out.
	 */
	public List<NameValuePair> getPostValues() {
		List<NameValuePair> res = new ArrayList<NameValuePair>();
		res.add( new BasicNameValuePair(FIELD_NAME, name) );
		res.add( new BasicNameValuePair(FIELD_DESCRIPTION, description) );
		return res;
	}
}
