/*
 * Holds a category's id, name and picture read from JSON, together with a mutable list of Type
 * entries. The list starts empty and can be filled one entry at a time with addType or replaced as
 * a whole with setTypes.
 */
package com.lorbevel.km30.hu.objects;

import android.content.Context;

import com.rainy.networkhelper.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Category {
	private String id, name, picture;
	/**
	 * getTypes returns this same list rather than a copy, and after setTypes, addType appends to
	 * the list that was passed in.
	 */
	private List<Type> types = new ArrayList<Type>();

	public Category(String id,
			String name, String picture) {
		this.id = id;
		this.name = name;
		this.picture = picture;
		
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPicture() {
		return picture;
	}

	public List<Type> getTypes() {
		return types;
	}

	public void addType(Type type) {
		this.types.add(type);
	}
	
	public void setTypes(List<Type> types){
		this.types = types;
	}

	public static synchronized Category createCategoryFromJSON(Context c,
			JSONObject jsonCategory) {
		// The Context argument is unused and the types list stays empty; types are attached
		// afterwards.
		String id = JSONUtils.getString(jsonCategory, "id");
		String name = JSONUtils.getString(jsonCategory, "name");
		String picture = JSONUtils.getString(jsonCategory, "picture");

		return new Category(id, name, picture);
	}
}
