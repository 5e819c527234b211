/*
 * Holds a type's id and name as read from a JSON object; there are only getters, so a Type keeps
 * the values it was built with.
 */
package com.lorbevel.km30.hu.objects;

import android.content.Context;

import com.rainy.networkhelper.JSONUtils;

import org.json.JSONObject;

public class Type {
	private String id;
	private String name;
	
	public Type(String _id, String _name){
		this.id = _id;
		this.name = _name;
	}

	public String getID(){
		return this.id;
	}
		
	public String getName(){
		return this.name;
	}
	
	/**
	 * Because the method is static and synchronized, concurrent calls take turns on the lock of
	 * the Type class object.
	 */
	public synchronized static Type createTypeFromJSON(Context context, JSONObject j){
		String id = JSONUtils.getString(j, "id");
		String name = JSONUtils.getString(j, "name");
		
		return new Type(id, name);
	}
}
