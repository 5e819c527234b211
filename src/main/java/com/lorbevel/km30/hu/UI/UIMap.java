/*
 * Drives a GoogleMap: it centers the camera, tracks the device position through a GPSController,
 * and shows producers and products as markers whose info windows and clicks open their detail
 * screens. Two maps from Marker to object tie each drawn marker to its producer or product, and
 * the info-window adapter and click listener read them. A shaded circle with a 30 km radius marks
 * the position; a long press moves it to another point and sets iAmElseWhere so GPS fixes no
 * longer move it, until the my-location button clears the flag. Callers run start() to fetch a
 * controller and install the listeners, and stop() to close the controller.
 */
package com.lorbevel.km30.hu.UI;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lorbevel.km30.hu.activities.ActivityProducer;
import com.lorbevel.km30.hu.activities.ActivityProduct;
import com.lorbevel.km30.hu.fragments.FragmentHomeMap;
import com.lorbevel.km30.hu.helper.ImageLoader;
import com.lorbevel.km30.hu.interfaces.IConstants;
import com.lorbevel.km30.hu.moduls.GPSController;
import com.lorbevel.km30.hu.objects.Distance;
import com.lorbevel.km30.hu.objects.Product;
import com.lorbevel.km30.hu.objects.UserProducer;

import hu.km30.R;

import java.util.HashMap;
import java.util.List;

/**
 * Class for the map manipulation
 *
 * 
 */
public class UIMap implements IConstants {
	// ---------------------------------------------------------------------------------------------
	// Private members
	private Context context;
	private GoogleMap map;
	private GPSController gpsController;
	/**
	 * Keys are the markers now drawn; removeMarkers takes each one off the map and then clears
	 * both maps.
	 */
	private HashMap<Marker, UserProducer> producerMap;
	private HashMap<Marker, Product> productMap;
	/**
	 * Last GPS position, null until the first fix; it is set together with the circle, so a
	 * non-null value means the circle exists.
	 */
	private LatLng currentLocation;
	private Circle circle;
	private LayoutInflater inflater;
	/**
	 * True after a long press placed the circle at a chosen point; while set, GPS fixes are
	 * dropped and currentLocation keeps its last value.
	 */
	private boolean iAmElseWhere = false;
	private ImageLoader imageLoader;
	/**
	 * May be null; every callback checks it before use.
	 */
	private FragmentHomeMap.OnMapInteractionListener listener;
	private static final float DEFAULT_ZOOM = 9;

	// ---------------------------------------------------------------------------------------------
	// Constructor and initializers
	public UIMap(Context _context, GoogleMap _map, GPSController _gpsController,
			FragmentHomeMap.OnMapInteractionListener _listener) {
		context = _context;
		map = _map;
		listener = _listener;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		gpsController = _gpsController;
		producerMap = new HashMap<Marker, UserProducer>();
		productMap = new HashMap<Marker, Product>();
		map.setMyLocationEnabled(true);
		// The camera starts at fixed coordinates from IConstants and stays there until the first
		// GPS fix arrives.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(INITIAL_LATITUDE, INITIAL_LONGITUDE), DEFAULT_ZOOM));

		imageLoader = ImageLoader.getInstance(_context);

		// The listener receives this instance before start() runs, so at that point no map
		// listeners or GPS listener are installed.
		if (listener != null)
			listener.OnMapControlCreated(this);
	}

	/**
	 * The first fix draws the circle, animates the camera there and reports the position; later
	 * fixes only move the circle's center, and fixes are dropped while iAmElseWhere is set.
	 */
	private void initGPSController() {
		gpsController.setListener(new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (!iAmElseWhere) {
					currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
					if (circle == null) {
						drawMarkerWithCircle(currentLocation);
						map.animateCamera(CameraUpdateFactory.newLatLng(currentLocation));
						if (listener != null)
							listener.OnMyPositionChanged(new LatLng(location.getLatitude(), location.getLongitude()));
					} else
						updateCircle(currentLocation);
				}
			}
		});
	}

	/**
	 * Runs from start(), so each start installs new listeners in place of the earlier ones.
	 */
	private void initMap() {
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.getUiSettings().setZoomControlsEnabled(true);
		map.getUiSettings().setCompassEnabled(true);
		map.getUiSettings().setMyLocationButtonEnabled(true);

		// Set info window adapter
		map.setInfoWindowAdapter(new MapInfoWindowAdapter());

		// Set onInfoWindowClick
		map.setOnInfoWindowClickListener(new InfoWindowClickListener());

		// Set onLongClick listener to move the markers to another location
		map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng point) {
				// Long presses before the first fix are ignored, because updateCircle needs the
				// circle that fix draws.
				if (currentLocation != null) {
					iAmElseWhere = true;
					updateCircle(point);
					if (listener != null)
						listener.OnMapLongClick(point);
				}
			}
		});

		// Set the location button listener to recenter the markers
		map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
			@Override
			public boolean onMyLocationButtonClick() {
				// Going back to the real position: the listener hears the last known fix and the
				// circle returns to it.
				if (iAmElseWhere) {
					iAmElseWhere = false;
					if (listener != null)
						listener.OnMyPositionChanged(currentLocation);
					updateCircle(currentLocation);
				}
				if (currentLocation != null) {
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, DEFAULT_ZOOM));
				}
				// Returning true consumes the click, so the map's own recentering does not run;
				// the camera move above takes its place.
				return true;
			}
		});
	}

	// ---------------------------------------------------------------------------------------------
	// Public Methods
	/**
	 * Return the google map object
	 * 
	 * @return
	 */
	public GoogleMap getMap() {
		return map;
	}

	// ---------------------------------------------------------------------------------------------
	// Private methods
	private void stopGPSController() {
		gpsController.close();
	}

	/**
	 * The circle must already exist; each caller reaches this only after the first fix has drawn
	 * it.
	 */
	private void updateCircle(LatLng position) {
		circle.setCenter(position);
		circle.setVisible(true);
	}

	private void drawMarkerWithCircle(LatLng position) {
		// A radius of 30000 m gives a circle 30 km across from center to edge; stroke width 0
		// draws no outline.
		double radiusInMeters = 30000.0;
		int shadeColor = 0x4082BB4E; // semi-transparent fill

		CircleOptions circleOptions = new CircleOptions().center(position).radius(radiusInMeters)
				.fillColor(shadeColor).strokeWidth(0);
		circle = map.addCircle(circleOptions);
	}

	/**
	 * Load the icons from the map on a specific position
	 * 
	 * @param targets
	 * @param center
	 *            The center of the camera view. Can be null
	 */
	public void refreshMarkers(List<Distance> targets, LatLng center) {
		// The camera always moves, to center or else to the last fix; markers are rebuilt only
		// when targets is non-null, so a null list keeps the current markers while an empty list
		// clears them.
		if (map != null) {
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(center == null ? currentLocation : center, DEFAULT_ZOOM));
			if (targets != null) {
				removeMarkers();
				// Each target is routed by its runtime type; other Distance subtypes get no
				// marker.
				for (Distance object : targets) {
					if (object instanceof UserProducer)
						addProducerMarker((UserProducer) object);
					else if (object instanceof Product)
						addProductMarker((Product) object);
				}
			}
		}
	}

	private void addProducerMarker(UserProducer producer) {
		// Since the maps were just cleared, this check only drops a producer that appears twice in
		// the same list, compared with equals.
		if (!producerMap.containsValue(producer)) {
			producerMap.put(
					map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker))
							.position(producer.getLocation())), producer);
		}
	}

	private void addProductMarker(Product product) {
		if (!productMap.containsValue(product)) {
			productMap.put(
					map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker2))
							.position(product.getProductLocation())), product);
		}
	}

	private void removeMarkers() {
		for (Marker m : producerMap.keySet()) {
			removeProducerMarker(m);
		}
		producerMap.clear();

		for (Marker m : productMap.keySet())
			removeProductMarker(m);
		productMap.clear();
	}

	private void removeProducerMarker(Marker m) {
		m.remove();
	}

	private void removeProductMarker(Marker m) {
		m.remove();
	}

	// ---------------------------------------------------------------------------------------------
	// Inner Classes
	class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		/**
		 * The image loads through ImageLoader with a default picture, and the helper objects fill
		 * the text views in their constructors. A marker in neither map gets null, which leaves
		 * the map's default contents for it.
		 */
		@Override
		public View getInfoContents(Marker marker) {
			View v = inflater.inflate(R.layout.layout_marker_info, null, false);
			// Products are checked first, so a marker found in both maps is treated as a product.
			if (productMap.containsKey(marker)) {
				imageLoader.displayImage(productMap.get(marker).getPicture(),
						(ImageView) v.findViewById(R.id.marker_window_image), DEFAULT_PRODUCT_PICTURE);
				new InfoWindowProduct(productMap.get(marker), (TextView) v.findViewById(R.id.marker_window_text_category),
						(TextView) v.findViewById(R.id.marker_window_text_distance),
						(TextView) v.findViewById(R.id.marker_window_text_price_currency_unit),
						(TextView) v.findViewById(R.id.marker_window_text_name));
			} else if (producerMap.containsKey(marker)) {
				imageLoader.displayImage(producerMap.get(marker).getProfilePicture(),
						(ImageView) v.findViewById(R.id.marker_window_image), DEFAULT_PROFILE_PICTURE);
				new InfoWindowProducer(producerMap.get(marker), (TextView) v.findViewById(R.id.marker_window_text_category),
						(TextView) v.findViewById(R.id.marker_window_text_distance),
						(TextView) v.findViewById(R.id.marker_window_text_price_currency_unit),
						(TextView) v.findViewById(R.id.marker_window_text_name));
			} else {
				return null;
			}
			return v;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// Null here keeps the map's default window frame around the contents from
			// getInfoContents.
			return null;
		}

	}

	private class InfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
		@Override
		public void onInfoWindowClick(Marker marker) {
			Intent intent = null;

			if (productMap.containsKey(marker)) {
				intent = new Intent(context, ActivityProduct.class);
				intent.putExtra(ActivityProduct.PRODUCT_ID, productMap.get(marker).getID());
			} else if (producerMap.containsKey(marker)) {
				intent = new Intent(context, ActivityProducer.class);
				intent.putExtra(ActivityProducer.PRODUCER_ID, producerMap.get(marker).getID());
			}

			context.startActivity(intent);
		}
	}

	/**
	 * Fills the shared marker layout for a producer: the category view shows the address, and the
	 * price line is hidden.
	 */
	class InfoWindowProducer {
		private UserProducer userProducer;
		private TextView priceText, nameText, distanceText, addressText;

		private InfoWindowProducer(UserProducer prod, TextView a, TextView d, TextView p, TextView n) {
			userProducer = prod;
			addressText = a;
			distanceText = d;
			priceText = p;
			nameText = n;
			setUI();
		}

		private void setUI() {
			priceText.setVisibility(View.GONE);
			nameText.setText(userProducer.getFullName());
			addressText.setText(userProducer.getAddress());
			distanceText.setText(userProducer.getDistanceString());
		}
	}

	class InfoWindowProduct {
		private Product product;
		private TextView categoryText, distanceText, priceText, nameText;

		private InfoWindowProduct(Product prod, TextView c, TextView d, TextView p, TextView n) {
			product = prod;
			categoryText = c;
			distanceText = d;
			priceText = p;
			nameText = n;
			setUI();
		}

		private void setUI() {
			categoryText.setText(product.getCategoryName());
			distanceText.setText(product.getDistanceString());
			// For price 250, currency EUR and unit kg this renders a bold "250" followed by small
			// "EUR/kg".
			priceText.setText(Html.fromHtml("<strong>" + product.getPrice() + "</strong> <small>" + product.getCurrency()
					+ "/" + product.getUnit() + "</small>"));
			nameText.setText(product.getName());
		}

	}

    // ---------------------------------------------------------------------------------------------
    // Public Methods
    public void start(){
        // Does nothing without a map; otherwise it replaces the controller given to the
        // constructor with the one from getInstance, then installs the GPS listener and the map
        // listeners.
        if (map != null){
            // stop() closed the previous controller, so a new start takes the running one.
            gpsController = GPSController.getInstance(context);
            initGPSController();
            initMap();
        }
    }

    /**
     * The controller is closed on every call, even without a map; the map check only gates the log
     * line.
     */
    public void stop(){
        if (map != null){
            Log.d("logging", "stopGPSController");
        }
        stopGPSController();
    }
}
