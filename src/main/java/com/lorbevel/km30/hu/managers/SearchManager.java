/*
 * Runs a search built from a Search object and turns the mixed result list into Distance objects,
 * which are either producers or products. A non-empty search word is reported to analytics first.
 * getFormattedUrl fills the Constants.GET_SEARCH template, and RequestManager.parseUrlArray
 * returns every element of the reply's content. Each element is converted by which top-level key
 * it has.
 */
package com.lorbevel.km30.hu.managers;

import android.content.Context;

import com.rainy.networkhelper.HTTPManager;
import com.rainy.networkhelper.JSONUtils;
import com.lorbevel.km30.hu.interfaces.LoadListener;
import com.lorbevel.km30.hu.objects.Distance;
import com.lorbevel.km30.hu.objects.Product;
import com.lorbevel.km30.hu.objects.Search;
import com.lorbevel.km30.hu.objects.User;
import com.lorbevel.km30.hu.objects.UserProducer;
import com.lorbevel.km30.hu.utils.UtilJsonArrayParser;
import com.lorbevel.km30.hu.utils.Constants;
import com.lorbevel.km30.hu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchManager {
	private static SearchManager uniqInstance;
	
	private SearchManager() {
	}
	
	public static synchronized SearchManager getInstance() {
		if (uniqInstance == null) {
			uniqInstance = new SearchManager();
		}
		return uniqInstance;
	}

	/**
	 * The search word is checked only for null and "", so a word of spaces is still reported to
	 * analytics.
	 */
	public void getSearchResult(final Context context, Search searchArguments, final LoadListener<List<Distance>> listener) {
		if (searchArguments.getSearchWord() != null && !searchArguments.getSearchWord().equals("")) {
			Utils.sendEventToAnalytics(context, "search_event", "button_press", searchArguments.getSearchWord(), null);
		}
		RequestManager.parseUrlArray(context, HTTPManager.HttpMethod.GET, getFormattedUrl(Constants.GET_SEARCH, searchArguments), null, new RequestManager.RequestManagerListener<List<JSONObject>>() {
			@Override
			public void onSuccess(List<JSONObject> jsonList) {
				// The object list to return. This object list may contain Producer and Product 
				List<Distance> returnObjList = new ArrayList<Distance>();
				
				// "Producer" is tested first, so an element with both keys becomes a producer and
				// one with neither is skipped. Producers are built from the whole element, while
				// products use only their "Product" section.
				for (JSONObject json : jsonList) {
					// Producer
					if (json.has("Producer")) {
						UserProducer producer = (UserProducer) User.createUserOrProducerFromJSON(context, json);
						returnObjList.add(producer);
					} 
					// Product
					else if (json.has("Product")) {
						Product product = Product.createProductFromJSONByLatLng(
			                context, 
							JSONUtils.getJSONObject(json, "Product")
					    );
						// As in ProductManager, badges come from the whole element rather than its
						// "Product" section.
						product.setBadges(UtilJsonArrayParser.getBadgeList(context, json));
						returnObjList.add(product);
					}
				}
				
				if (listener != null) {
					listener.onLoaded(returnObjList);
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
	 * The values are passed by position: query, latitude, longitude, distance, product, producer,
	 * discount, offset and limit. The template's format specifiers must follow this order and
	 * these types. getPosition() must not be null, because both coordinates are read from it.
	 */
	private String getFormattedUrl(String urlAppendage, Search searchArguments) {
		return String.format(
				urlAppendage, 
				searchArguments.getQuery(),
				searchArguments.getPosition().latitude,
				searchArguments.getPosition().longitude,
				searchArguments.getDistance(),
				searchArguments.getProduct(),
				searchArguments.getProducer(),
				searchArguments.getDiscount(),
				searchArguments.getOffset(),
				searchArguments.getLimit()
		);
	}

}
