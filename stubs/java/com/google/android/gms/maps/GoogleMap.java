/* Stand-in for Google Maps Android API: GoogleMap, a map kept in memory and shown by a plain view (no tiles, no GL, no network). Small code written for this app, not the real library. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the markers, circles, camera and listeners. The methods longPress, clickMarker,
 * clickInfoWindow and clickMyLocationButton do what the same user action on the map view does;
 * getMarkers, getCircle(s), getCameraTarget and getCameraZoom let a test look at the map.
 */
public final class GoogleMap {

    private static final String TAG = "GoogleMap";

    public static final int MAP_TYPE_NORMAL = 1;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final List<Marker> markers = new ArrayList<Marker>();
    private final Map<Marker, BitmapDescriptor> icons = new IdentityHashMap<Marker, BitmapDescriptor>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final UiSettings uiSettings = new UiSettings(this);
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = MIN_ZOOM;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;

    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;

    private Marker infoWindowMarker;
    private View infoWindowView;

    private Context context;
    private MapSurfaceView view;

    GoogleMap() {
    }

    // --- wiring with SupportMapFragment and its view ---

    void setContext(Context context) {
        this.context = context;
    }

    void setView(MapSurfaceView view) {
        this.view = view;
        refresh();
    }

    void refresh() {
        if (view != null) {
            view.rebuild();
        }
    }

    BitmapDescriptor iconOf(Marker marker) {
        return icons.get(marker);
    }

    Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    View getInfoWindowView() {
        return infoWindowView;
    }

    boolean isMyLocationButtonShown() {
        return myLocationEnabled && uiSettings.isMyLocationButtonEnabled();
    }

    void hideInfoWindow() {
        if (infoWindowMarker != null) {
            infoWindowMarker = null;
            infoWindowView = null;
            refresh();
        }
    }

    // --- the API the app calls ---

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        refresh();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        if (update == null) {
            throw new NullPointerException("CameraUpdate must not be null");
        }
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        }
        refresh();
    }

    /** No animation here: the camera ends up where the animation would end. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        MarkerRemoval removal = new MarkerRemoval();
        Marker marker = new Marker(options, removal);
        removal.marker = marker;
        markers.add(marker);
        icons.put(marker, options.getIcon());
        refresh();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
        circles.add(circle);
        refresh();
        return circle;
    }

    private final class MarkerRemoval implements Runnable {
        Marker marker;

        @Override
        public void run() {
            markers.remove(marker);
            icons.remove(marker);
            if (infoWindowMarker == marker) {
                infoWindowMarker = null;
                infoWindowView = null;
            }
            refresh();
        }
    }

    // --- user actions (also called by the map view) ---

    /** A long press on the map at the given point. */
    public void longPress(LatLng point) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(point);
        }
    }

    /** A tap on a marker of this map: shows its info window from the InfoWindowAdapter. */
    public void clickMarker(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = infoWindowAdapter.getInfoContents(marker);
                if (contents != null) {
                    window = frame(contents);
                }
            }
        }
        // Without contents (the markers here have no title) no window opens.
        if (window == null) {
            hideInfoWindow();
            return;
        }
        final Marker clicked = marker;
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickInfoWindow(clicked);
            }
        });
        infoWindowMarker = marker;
        infoWindowView = window;
        refresh();
    }

    private static View frame(View contents) {
        Context c = contents.getContext();
        FrameLayout frame = new FrameLayout(c);
        frame.setBackgroundColor(Color.WHITE);
        int pad = Math.round(8 * c.getResources().getDisplayMetrics().density);
        frame.setPadding(pad, pad, pad, pad);
        if (contents.getParent() != null) {
            ((ViewGroup) contents.getParent()).removeView(contents);
        }
        frame.addView(contents, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return frame;
    }

    /** A tap on the info window of a marker of this map. */
    public void clickInfoWindow(Marker marker) {
        if (markers.contains(marker) && onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /**
     * A press on the my-location button, which is there only while my-location and its button
     * are enabled. Unless the listener consumes it, the camera moves to the last known fix.
     */
    public void clickMyLocationButton() {
        if (!isMyLocationButtonShown()) {
            Log.w(TAG, "my-location button is not shown");
            return;
        }
        if (onMyLocationButtonClickListener != null && onMyLocationButtonClickListener.onMyLocationButtonClick()) {
            return;
        }
        Location last = lastLocation();
        if (last != null) {
            animateCamera(CameraUpdateFactory.newLatLng(new LatLng(last.getLatitude(), last.getLongitude())));
        }
    }

    private Location lastLocation() {
        Context c = view != null ? view.getContext() : context;
        if (c == null) {
            return null;
        }
        LocationManager manager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
        for (String provider : providers) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException e) {
                Log.w(TAG, "no location permission for " + provider, e);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "no provider " + provider, e);
            }
        }
        return null;
    }

    // --- read accessors for tests ---

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    public List<Circle> getCircles() {
        return Collections.unmodifiableList(new ArrayList<Circle>(circles));
    }

    /** The circle added last, or null. */
    public Circle getCircle() {
        return circles.isEmpty() ? null : circles.get(circles.size() - 1);
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }
}
