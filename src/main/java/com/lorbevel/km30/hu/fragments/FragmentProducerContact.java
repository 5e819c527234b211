/*
 * Shows the address, opening hours and map location of the producer taken from the hosting
 * ActivityProducer. The map is a child SupportMapFragment declared in the layout. It is configured
 * once it becomes ready and is removed again when this fragment's view is destroyed.
 */
package com.lorbevel.km30.hu.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lorbevel.km30.hu.activities.ActivityProducer;
import com.lorbevel.km30.hu.objects.UserProducer;

import hu.km30.R;

public class FragmentProducerContact extends Fragment {
	private UserProducer producer;
	
	private TextView addressText;
	private TextView openHoursText;
	
	private SupportMapFragment mapFragment;
	private GoogleMap map;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an ActivityProducer. The producer is needed both for the texts and for
		// the marker placed later in onMapReady.
		producer = ((ActivityProducer)activity).getProducer();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_producer_contact, container, false);
		
		addressText = (TextView) view.findViewById(R.id.fragment_producer_contact_address);
		openHoursText = (TextView) view.findViewById(R.id.fragment_producer_contact_open_hours);
		
		initMap();
		set(producer);
		
		return view;
	}
	
	private void initMap() {
		// Looked up through the child fragment manager because the map is nested in this
		// fragment's layout.
		mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.fragment_producer_contact_map);
		// The callback runs later, after onCreateView has returned, so map stays null until then.
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				map = googleMap;
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				
				map.getUiSettings().setZoomControlsEnabled(true);
				map.getUiSettings().setCompassEnabled(true);
				map.getUiSettings().setMyLocationButtonEnabled(true);
				
				// Turns off touch panning and zooming, while the zoom buttons enabled above still
				// change the zoom.
				map.getUiSettings().setAllGesturesEnabled(false);
				
				map.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker2))
				.position(producer.getLocation()));
				// Centres the camera on the same location as the marker, at zoom level 14.
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(producer.getLocation(), 14));
			}
		});
	}

	private void set(UserProducer producer) {
		addressText.setText(producer.getAddress());
		openHoursText.setText(producer.getOpenHours());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try{
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Removing the map child lets the layout create a fresh one with the next view. State
			// loss is allowed because the child manager may already have saved its state, and any
			// exception is printed rather than thrown.
			ft.remove(mapFragment).commitAllowingStateLoss();
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
