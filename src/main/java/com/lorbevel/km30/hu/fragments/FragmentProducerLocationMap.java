package com.lorbevel.km30.hu.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

import hu.km30.R;

/**
 * Hosts a layout containing a map, and removes the map fragment when its view is destroyed.
 */
public class FragmentProducerLocationMap extends Fragment {
	
	private SupportMapFragment mapFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_producer_location_map, container, false);
		// The map in this layout is a child fragment, so it is found and removed through the
		// child fragment manager.
		mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try{
			// Any exception from the removal is swallowed so the view teardown still completes.
			// The child manager counts as saved once this fragment has stopped, so the removal
			// allows state loss; the layout makes a new map with the next view.
			FragmentManager fm = getChildFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        ft.remove(mapFragment).commitAllowingStateLoss();
		} catch(Exception ex){
		}
	}
}
