/*
 * Lets the user pick a map position and return it to the caller. The map opens on a marker at the
 * position held in the static location field, or else at the signed-in producer's stored location.
 * With neither, it opens on a fixed coordinate with no marker. A long press moves the single
 * marker and stores the point in location. The add button returns latitude and longitude extras
 * with RESULT_OK and closes, or shows a toast when no point is stored.
 */
package com.lorbevel.km30.hu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lorbevel.km30.hu.managers.UserManager;
import com.lorbevel.km30.hu.objects.UserProducer;

import hu.km30.R;

public class ActivityProducerLocation extends BaseActivity {

  private GoogleMap map;
  private SupportMapFragment mapFragment;

  private Marker marker;
  /**
   * Static, so a value outlives an instance of this screen; initMap clears it whenever it has
   * drawn a marker from it or from the producer's position.
   */
  private static LatLng location;

  private Button addPosition;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_producer_location_map);

    addPosition = (Button) findViewById(R.id.add_position_button);
    addPosition.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Because initMap clears location, it is non-null here only after a long press on this
        // screen.
        if (location != null) {
          Intent result = new Intent();
          result.putExtra("latitude", location.latitude);
          result.putExtra("longitude", location.longitude);

          setResult(RESULT_OK, result);
          finish();
        } else {
          Toast.makeText(getBaseContext(), R.string.new_position, Toast.LENGTH_LONG).show();
        }
      }
    });

    // The map object must exist before the long-press listener is attached to it below.
    initMap();

    map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
      @Override
      public void onMapLongClick(LatLng latLng) {
        // At most one marker is kept: the previous one, from initMap or an earlier press, is
        // removed before the new one is added.
        if (marker != null) {
          marker.remove();
        }

        location = latLng;
        marker = map.addMarker(new MarkerOptions()
            .position(latLng));

        map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
      }
    });
  }

  private void initMap() {
    // A signed-in user who is not a producer has no stored location, so is taken as none.
    UserProducer user = UserManager.getInstance().getUser() instanceof UserProducer
        ? (UserProducer) UserManager.getInstance().getUser() : null;

    // The map comes from the fragment declared in the layout and is used straight after this, both
    // here and in onCreate.
    mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
    map = mapFragment.getMap();
    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

    map.getUiSettings().setZoomControlsEnabled(true);
    map.getUiSettings().setCompassEnabled(true);
    map.getUiSettings().setMyLocationButtonEnabled(true);
    map.getUiSettings().setAllGesturesEnabled(true);

    if (user != null) {
      // A position held in location takes precedence over the producer's saved one; both branches
      // zoom to 12.
      if (location == null) {
        /* Add marker + center to user default position */
        marker = map.addMarker(new MarkerOptions()
            .position(user.getLocation()));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(user.getLocation(), 12));
        location = null;
      } else {
        /* Add marker + center to user new position */
        marker = map.addMarker(new MarkerOptions()
            .position(location));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 12));
        location = null;
      }
    } else if (location != null) { /* Add marker + center to user new position location is != null */
      marker = map.addMarker(new MarkerOptions()
          .position(location));
      map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 12));
      location = null;
    } else {
      /* Center to default location */
      map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(47.4984056, 19.040757799999938), 8));
    }
  }
}
