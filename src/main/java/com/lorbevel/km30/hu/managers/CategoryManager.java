/*
 * Loads the category list from the server once and caches it in this singleton, attaching to each
 * category the types listed beside it. getCategories answers from the cache or fetches and fills
 * it. getCategoryById and getTypeById only search the cache, so they return null until a load has
 * succeeded.
 */
package com.lorbevel.km30.hu.managers;

import android.content.Context;

import com.rainy.networkhelper.HTTPManager;
import com.rainy.networkhelper.JSONParser;
import com.rainy.networkhelper.JSONUtils;
import com.lorbevel.km30.hu.interfaces.IObjects;
import com.lorbevel.km30.hu.interfaces.LoadListener;
import com.lorbevel.km30.hu.managers.RequestManager.RequestManagerListener;
import com.lorbevel.km30.hu.objects.Category;
import com.lorbevel.km30.hu.objects.Type;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class CategoryManager {

	private static CategoryManager uniqInstance;

	/**
	 * Null means not loaded yet. It stays null after a failed request, so the next getCategories
	 * call retries.
	 */
	private List<Category> categories = null;

	private CategoryManager() {

	}

	public static synchronized CategoryManager getInstance() {

		if (uniqInstance == null) {
			uniqInstance = new CategoryManager();

		}

		return uniqInstance;
	}

	public void getCategories(final Context context,
			final LoadListener<List<Category>> listener) {
		if (categories != null) {
			if (listener != null) {
				listener.onLoaded(categories);
			}
			return;
		}
		RequestManager.parseUrlArray(context, HTTPManager.HttpMethod.GET,
				"/categories", null,
				new RequestManagerListener<List<JSONObject>>() {

					@Override
					public void onSuccess(List<JSONObject> result) {
						categories = new ArrayList<Category>();
						// Each element carries the category under the Category node plus a sibling
						// Type array, as in {"Category":{...},"Type":[{...},{...}]}.
						for (JSONObject jsonObject : result) {
							Category category = Category
									.createCategoryFromJSON(
											context,
											JSONUtils.getJSONObject(jsonObject,
													IObjects.JSON_NODE_CATEGORY));
							// set the types of the category
							List<JSONObject> typesArray = JSONParser
									.jsonToArray(JSONUtils.getJSONArray(
											jsonObject, IObjects.JSON_NODE_TYPE));
							List<Type> types = new ArrayList<Type>();
							for (JSONObject typeJSON : typesArray) {
								types.add(Type.createTypeFromJSON(context,
										typeJSON));
							}
							category.setTypes(types);

							categories.add(category);
						}
						if (listener != null) {
							listener.onLoaded(categories);
						}
					}

					@Override
					public void onFail(Exception ex) {
						if (listener != null) {
							listener.onLoadingFailed(ex);
						}
					}
				});

	}

	/**
	 * Returns the first cached category whose id equals catID, or null when none matches or
	 * nothing is loaded.
	 */
	public Category getCategoryById(String catID) {

		if (categories != null) {

			for (Category cat : categories) {
				if (cat.getID().equals(catID)) {
					return cat;
				}
			}

		}

		return null;
	}

	/**
	 * A type is searched for only inside the category matching catID. A valid typeID paired with
	 * the wrong catID therefore yields null.
	 */
	public Type getTypeById(String catID, String typeID) {

		if (categories != null) {

			for (Category cat : categories) {
				if (cat.getID().equals(catID)) {

					for (Type type : cat.getTypes()) {
						if (type.getID().equals(typeID)) {
							return type;
						}
					}

				}
			}

		}

		return null;
	}

}
