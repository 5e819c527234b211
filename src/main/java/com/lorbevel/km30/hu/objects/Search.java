/*
 * Carries the parameters of one search: text, map position, distance, product, producer and
 * discount values, and paging offset and limit. Numeric values arrive as int and are boxed on
 * construction, and getQuery turns the search text into a URL-encoded query-string fragment.
 */
package com.lorbevel.km30.hu.objects;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

public class Search {
	private String query;
	private LatLng position;
	private Integer distance, product, producer, discount, offset, limit;
	/**
	 * The ints are boxed here, so the numeric getters never return null; query and position may
	 * still be null.
	 */
	public Search(String _query, LatLng _position, int _distance, int _product, int _producer, int _discount, int _offset, int _limit){
		query = _query;
		position = _position;
		distance = _distance;
		product = _product;
		producer = _producer;
		discount = _discount;
		offset = _offset;
		limit = _limit;
	}
	
	public Integer getDistance(){
		return distance;
	}
	public Integer getProduct(){
		return product;
	}
	public Integer getProducer(){
		return producer;
	}
	public Integer getDiscount(){
		return discount;
	}
	public Integer getOffset(){
		return offset;
	}
	public Integer getLimit(){
		return limit;
	}
	public LatLng getPosition(){
		return position;
	}
	public String getSearchWord(){
		return query;
	}
	/**
	 * Returns a query-string fragment with a trailing ampersand, e.g. "query=apple&", or "" when
	 * query is null. The word is URL-encoded.
	 */
	public String getQuery(){
		return query == null?"":"query="+Uri.encode(query)+"&";
	}
}
