/*
 * Keeps one shared fused-location client that feeds position updates to a single registered
 * listener. getInstance builds the controller on its first call, and it builds and connects a
 * GoogleApiClient only when Google Play Services reports success; otherwise no update is ever
 * delivered. Once connected, onConnected registers for periodic updates and passes the last known
 * fix to the listener. Each later update is stored as the current location and forwarded. close
 * disconnects and clears the shared instance, so the next getInstance call builds a fresh
 * controller and connection.
 */
package com.lorbevel.km30.hu.moduls;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.lorbevel.km30.hu.interfaces.IConstants;

public class GPSController implements IConstants,
		LocationListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

	/**
	 * Shared instance; null until the first getInstance call, and null again after close.
	 */
	private static GPSController instance = null;
	private LocationRequest mLocationRequest;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Set only in onLocationChanged, so it stays null until the first live update even if a last
	 * known fix was already forwarded.
	 */
	private Location currentLocation;
	/**
	 * Only one listener is kept; setListener replaces any earlier one.
	 */
	private LocationListener listener;
	
	
	private GPSController(Context c){
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(c);
		Log.d("logging", "gpsController status:"+status);
		// Without Play Services the client stays null, so no callbacks ever arrive and
		// getCurrentLocation keeps returning null.
		if(status == ConnectionResult.SUCCESS){
			mGoogleApiClient = new GoogleApiClient.Builder(c)
			.addApi(LocationServices.API)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.build();
			// Connect the client.
			mGoogleApiClient.connect();
		}
	}
	
	/**
	 * The Context is used only when the instance is created; later calls ignore it.
	 */
	public static GPSController getInstance(Context c){
		if(instance == null){
			instance = new GPSController(c);
		}
		return instance;
	}
	
	public void setListener(LocationListener l){
		listener = l;
	}
	
	public Location getCurrentLocation(){
		return currentLocation;
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}
	
	@Override
	public void onConnected(Bundle bundle) {
	    // Updates are requested only once the connection is up, since the fused API needs a
	    // connected client; the interval and minimum displacement come from IConstants.
	    mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		mLocationRequest.setInterval(GPS_MIN_TIME);
		mLocationRequest.setSmallestDisplacement(GPS_MIN_DISTANCE);
	    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		checkLastKnownLocation();
	}
	
	/**
	 * Gives the listener a position before the first periodic update arrives; if there is no fix
	 * yet or no listener set, the last known location is dropped.
	 */
	private void checkLastKnownLocation(){
		Location lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		if(lastKnownLocation != null){
			if(listener != null){
	  	        Log.d("logging", "last known location:"+lastKnownLocation);
	  	        listener.onLocationChanged(lastKnownLocation);
			}
		}
	}
	
	@Override
	public void onConnectionSuspended(int i) {
	}
	
	@Override
	public void onLocationChanged(Location location) {
		Log.d("logging", "location changed:"+location);
		currentLocation = location;
		if(listener != null){
			listener.onLocationChanged(location);
		}
	}
	
	public void close(){
		Log.d("logging", "gpsController closed");
		// the client is only built when Play Services are available
		if(mGoogleApiClient != null){
			mGoogleApiClient.disconnect();
		}
		// Clearing the instance makes the next getInstance build and connect a new client instead
		// of returning this disconnected one.
		instance=null;
	}

}
