/*
 * Loads, creates and updates products on the server through RequestManager.parseUrl. The three
 * methods share the same response handling: the single content object carries a "Product" section
 * and a "Producer" section. These are combined into one Product, badges are attached, and the
 * result or the error goes to an optional LoadListener. The methods differ only in HTTP method,
 * path and request body.
 */
package com.lorbevel.km30.hu.managers;

import android.content.Context;

import com.rainy.networkhelper.HTTPManager;
import com.rainy.networkhelper.JSONUtils;
import com.lorbevel.km30.hu.interfaces.LoadListener;
import com.lorbevel.km30.hu.objects.Product;
import com.lorbevel.km30.hu.objects.User;
import com.lorbevel.km30.hu.objects.UserProducer;
import com.lorbevel.km30.hu.utils.UtilJsonArrayParser;

import org.json.JSONObject;

public final class ProductManager {

	private static ProductManager uniqInstance;
	
	private ProductManager() {
	}
	
	public static synchronized ProductManager getInstance() {
		if (uniqInstance == null) {
			uniqInstance = new ProductManager();
		}
		return uniqInstance;
	}
	
	/**
	 * Sends a GET to "/products/{id}", for example productId "42" gives "/products/42", which
	 * RequestManager prefixes with Constants.HOST.
	 */
	public void getProductById(final Context context, String productId, final LoadListener<Product> listener) {
		RequestManager.parseUrl(context, HTTPManager.HttpMethod.GET, String.format("/products/%s", productId), null, new RequestManager.RequestManagerListener<JSONObject>() {
			
			public void onSuccess(JSONObject json) {
				// The producer is built first from the "Producer" section and cast to
				// UserProducer, so the cast assumes that section describes a producer. It is then
				// passed in as the owner of the product built from "Product".
				Product product = Product.createProductFromJSONByUserProducer(
					context,
					JSONUtils.getJSONObject(json, "Product"),
					(UserProducer) User.createUserOrProducerFromJSON(
							context,
							JSONUtils.getJSONObject(json, "Producer")
					)
				);
				// Badges are read from the whole response object, not from its "Product" section.
				product.setBadges(UtilJsonArrayParser.getBadgeList(context, json));
				
				if (listener != null) {
					listener.onLoaded(product);
				}
			}
			
			public void onFail(Exception ex) {
				if (listener != null) {
					listener.onLoadingFailed(ex);
				}
			}
		});
	}
	
	/**
	 * Sends a POST under the producer path of the ID saved by setMyID. If no ID has been saved,
	 * String.format writes the text "null" into the path.
	 */
	public void uploadProduct(final Context context, Product product, final LoadListener<Product> listener) {
		RequestManager.parseUrl(
			context, 
			HTTPManager.HttpMethod.POST, 
			String.format("/producers/%s/products", PreferenceManager.getInstance(context).getMyID()), 
			product.getPostValues(), 
			new RequestManager.RequestManagerListener<JSONObject>() {

				public void onSuccess(JSONObject json) {
					// The listener receives a new Product built from the server's answer, not the
					// object that was passed in.
					Product savedProduct = Product.createProductFromJSONByUserProducer(
						context,	
						JSONUtils.getJSONObject(json, "Product"), 
						(UserProducer) User.createUserOrProducerFromJSON(
								context,
								JSONUtils.getJSONObject(json, "Producer")
						)
					);
					savedProduct.setBadges(UtilJsonArrayParser.getBadgeList(context, json));
					
					if (listener != null) {
						listener.onLoaded(savedProduct);
					}
				}
				
				public void onFail(Exception ex) {
					if (listener != null) {
						listener.onLoadingFailed(ex);
					}
				}
			}
		);
	}
	
	/**
	 * Sends a PUT to "/products/{product ID}" with the same post values as uploadProduct. The
	 * updated product again comes back as a new object.
	 */
	public void updateProduct(final Context context, Product product, final LoadListener<Product> listener) {
		RequestManager.parseUrl(context, HTTPManager.HttpMethod.PUT, String.format("/products/%s", product.getID()), product.getPostValues(), new RequestManager.RequestManagerListener<JSONObject>() {

			public void onSuccess(JSONObject json) {
				Product savedProduct = Product.createProductFromJSONByUserProducer(
					context, 
					JSONUtils.getJSONObject(json, "Product"), 
					(UserProducer) User.createUserOrProducerFromJSON(
							context, 
							JSONUtils.getJSONObject(json, "Producer")
					)
				);
				savedProduct.setBadges(UtilJsonArrayParser.getBadgeList(context, json));
				
				if (listener != null) {
					listener.onLoaded(savedProduct);
				}
			}
			
			public void onFail(Exception ex) {
				if (listener != null) {
					listener.onLoadingFailed(ex);
				}
			}
		});
	}
}
