package com.lorbevel.km30.hu.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lorbevel.km30.hu.UI.UIMap;
import com.lorbevel.km30.hu.moduls.GPSController;

import hu.km30.R;

/**
 * Home page with the map. Once the map is ready it is handed to a UIMap driven by the GPS
 * controller, which reports to the host activity when the host implements
 * OnMapInteractionListener.
 */
public class FragmentHomeMap extends Fragment {
	private SupportMapFragment mapFragment;
	private UIMap uiMap;
	private TextView waitingGpsText;
	private OnMapInteractionListener listener;

	public interface OnMapInteractionListener {
		void OnMapControlCreated(UIMap map);

		void OnMyPositionChanged(LatLng location);

		void OnMapLongClick(LatLng position);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the listener still gets a working map, only without
		// callbacks.
		if (activity instanceof OnMapInteractionListener) {
			listener = (OnMapInteractionListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_map, container, false);

		waitingGpsText = (TextView) view.findViewById(R.id.fragment_home_map_waiting_gps);

		initMap();

		return view;
	}

	private void initMap() {
		// The map is a child fragment declared in this fragment's layout, so it is looked up
		// through the child fragment manager after inflation.
		mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_home_map_map);
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				// A map that becomes ready after this fragment left its activity is not used.
				if (getActivity() == null) {
					return;
				}
				// The UIMap constructor already hands itself to the listener; start attaches
				// the GPS and map listeners.
				uiMap = new UIMap(getActivity(), googleMap, GPSController.getInstance(getActivity()), listener);
				uiMap.start();
			}
		});
	}

	/**
	 * Shows or hides the "waiting for GPS" text; visibility is View.VISIBLE, INVISIBLE or GONE.
	 * Does nothing before the view is created.
	 */
	public void handleWaitingForGpsTextView(int visibility) {
		if (waitingGpsText != null) {
			waitingGpsText.setVisibility(visibility);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// ActivityHome.onStop stopped the map, so it takes GPS fixes again when home comes back.
		if (uiMap != null) {
			uiMap.start();
		}
	}
}
