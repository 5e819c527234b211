/*
 * Extends User with a producer's shop data: company, contact details, address, opening hours,
 * description, banner, an optional map location, product, badge and rating lists, and a rating
 * summary. An instance is built by copying each field of an already parsed User.
 * createUserFromJSON gets that User by running the parent parser on the unwrapped "Producer"
 * object before it reads the producer fields. The lists start empty, and
 * User.createUserOrProducerFromJSON replaces them through the setters after construction.
 * getPostValues appends data[Producer][...] and data[Badge][i] pairs to the parent's list.
 */
package com.lorbevel.km30.hu.objects;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.rainy.networkhelper.JSONUtils;

import hu.km30.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserProducer extends User{
	private String companyName;
	private String phone;
	private String address;
	/**
	 * This is set only through setLocation, because the parser puts latitude and longitude into
	 * the Distance part instead; it stays null until a caller sets it.
	 */
	private LatLng location;
	private String bannerPicture;
	private String openHours;
	private String description;
	
	private List<Product> products;
	private List<Badge> badges;
	private List<Rating> ratings;
	private RatingSummary ratingSummary;
	
	/**
	 * Fields are copied through the getters, so a null zip code arrives as "". The password is
	 * copied only when the source user has one set.
	 */
	public UserProducer(Context context, User user, String _companyName, String _phone
			, String _address, String _bannerPicture, String _openHours, String _description, Distance distance) {		
		
		super(context, user.getID(), user.getFirstName(), user.getLastName(), user.getEmail(), user.getProfilePicture(),
				user.getGender(), user.getBirthOfYear(), user.getZipCode(), user.getLocale(), user.getPublicKey(),
				distance
				);
								
		if(user.getPassword() !=null)
			super.setPassword(user.getPassword());
		 
		this.companyName = _companyName;
		this.phone = _phone;
		this.address = _address;
				
		this.bannerPicture = _bannerPicture;	
	
		this.openHours = _openHours;		
		this.description = _description;
		
		// The lists start empty, so the getters and the badge loop in getPostValues work before
		// any setter runs.
		this.products = new ArrayList<Product>();
		this.badges = new ArrayList<Badge>();
		this.ratings = new ArrayList<Rating>();
	
	}

	public String getCompanyName(){
		// Returns "" for a missing company name, while getPostValues sends the raw field, which
		// may be null.
		return (this.companyName==null) ? "" : this.companyName;
	}
	
	public String getPhone(){
		return this.phone;
	}
	
	public String getAddress(){
		return this.address;
	}
	
	public String getBannerPicture(){
		return this.bannerPicture;
	}
	
	public String getOpenHours(){
		return this.openHours;
	}
	
	public String getIntroduction(){
		return this.description;
	}
	
	public LatLng getLocationMe(){
		// Returns null until setLocation has been called.
		return this.location;
	}
	
	public void setLocation(LatLng _location){
		this.location = _location;
	}
	public void setAddress(String _address){
		this.address = _address;
	}
	
	public void setProducts(List<Product> p){
		this.products = p;
	}
	
	public List<Product> getProducts(){
		return this.products;
	}
	
	public void setBadges(List<Badge> b){
		this.badges = b;
	}
	
	public List<Badge> getBadges(){
		return this.badges;
	}
	
	public void setRatings(List<Rating> r){
		this.ratings = r;
	}
	
	public List<Rating> getRatings(){
		return this.ratings;
	}
	
	public void setRatingSummary(RatingSummary r){
		this.ratingSummary = r;
	}
	
	public RatingSummary getRatingSummary(){
		return this.ratingSummary;
	}
	
	public String getUrl(){
		// The producer id is inserted into a fixed producer URL template.
		return String.format("https://market.example//producers/%s", super.getID());
	}
	

	/**
	 * Pairs are appended to the list that User builds, so the user fields come first. Latitude and
	 * longitude are sent only when a location is set. badges must not be null, because the loop
	 * calls size() on it; e.g. two badges add data[Badge][0] and data[Badge][1], each holding its
	 * badge id.
	 */
	public List<NameValuePair> getPostValues() {
		List<NameValuePair> nameValuePairs = super.getPostValues();
		nameValuePairs.add(new BasicNameValuePair("data[Producer][company_name]", this.companyName));
		nameValuePairs.add(new BasicNameValuePair("data[Producer][address]", this.address));
				
		if(this.location != null){
			nameValuePairs.add(new BasicNameValuePair("data[Producer][latitude]", Double.toString(this.location.latitude)));
			nameValuePairs.add(new BasicNameValuePair("data[Producer][longitude]", Double.toString(this.location.longitude)));
		}
		
		nameValuePairs.add(new BasicNameValuePair("data[Producer][open_hours]", this.openHours));
		nameValuePairs.add(new BasicNameValuePair("data[Producer][description]", this.description));
		nameValuePairs.add(new BasicNameValuePair("data[Producer][phone]", this.phone));		
		
		if(this.bannerPicture != null)
		nameValuePairs.add(new BasicNameValuePair("data[Producer][banner_picture]", this.bannerPicture));
		
		for(int i=0; i< this.badges.size(); i++){
			nameValuePairs.add(new BasicNameValuePair("data[Badge][" +i + "]", this.badges.get(i).getBadgeID()));
		}
		
		return nameValuePairs;
	}

	/**
	 * Unwraps "Producer" if it is present and reuses the User parser for the shared fields, then
	 * reads the producer fields from the same object.
	 */
	protected static UserProducer createUserFromJSON(Context context, JSONObject j){
		JSONObject jObjUser = JSONUtils.getJSONObject(j, "Producer");
		jObjUser = (jObjUser != null) ? jObjUser: j;		
				
		User user = User.createUserFromJSON(context, jObjUser);
		
		String companyName 		= JSONUtils.getString(jObjUser, "company_name");
		String addressStr 		= JSONUtils.getString(jObjUser, "address");
		// A missing address, description or opening hours falls back to the localized no_data
		// text, while company name, phone and banner stay null.
		String address = (addressStr != null) ? addressStr: context.getResources().getString(R.string.no_data);
				
		String latitude = JSONUtils.getString(jObjUser, "latitude");
		String longitude = JSONUtils.getString(jObjUser,"longitude");
		String distance = JSONUtils.getString(jObjUser, "distance");
		// Latitude and longitude must be numeric strings, because Double.parseDouble throws on
		// null or other text, and a missing distance becomes 0; e.g. "47.5" and "19.0" with no
		// distance give new Distance(context, 47.5, 19.0, 0).
		Distance d = new Distance(context, Double.parseDouble(latitude), Double.parseDouble(longitude), distance != null ? Double.parseDouble(distance) : 0);
				
		String descriptionStr = JSONUtils.getString(jObjUser,"description");		
		String description = (descriptionStr != null) ? descriptionStr: context.getResources().getString(R.string.no_data);
		
		String bannerPicture = JSONUtils.getString(jObjUser,"banner_picture");
		
		String openHoursStr = JSONUtils.getString(jObjUser,"open_hours");
		String openHours = (openHoursStr != null) ? openHoursStr : context.getResources().getString(R.string.no_data);
		
		String phone = JSONUtils.getString(jObjUser,"phone");
		
		return new UserProducer(context, user, companyName, phone, address,
				bannerPicture, openHours, description, d);
	}	
}
