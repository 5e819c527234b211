/*
 * Holds a point's latitude and longitude together with a distance value, and orders instances by
 * that distance. Product extends it, and the copy constructor lets a subclass take its position
 * from another Distance.
 */
package com.lorbevel.km30.hu.objects;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

public class Distance implements Comparable<Distance>{
	private Context context;
	private double latitude, longitude;
	private double distance;
	// Constructor
	public Distance(Context c, double lat, double lon, double dis) {
		context = c;
		latitude = lat;
		longitude = lon;
		distance = dis;
	}
	//copy constructor
	public Distance(Distance dis){
		// A null source leaves both coordinates and the distance at 0.0 and the context null.
		if(dis != null){
			context = dis.getContext();
			latitude = dis.getLatitude();
			longitude = dis.getLongitude();
			distance = dis.getDistance();
		}
	}
	
	public String getDistanceString(){
		// Two decimals in the default locale, e.g. 3.14159 gives "3.14 km"; the value is printed
		// as stored, with no conversion.
		return String.format("%.2f", distance)+" km";
	}
	public Context getContext(){
		return context;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
	
	public double getDistance() {
		return distance;
	}
	public LatLng getLocation(){
		return new LatLng(latitude, longitude);
	}

	@Override
	public int compareTo(Distance another) {
		// Sorts ascending by distance, e.g. 1.5 before 2.0; Double.compare gives a total order
		// that also covers NaN.
		return Double.compare(getDistance(), another.getDistance());
	}

}
