/* Stand-in for Google Maps Android API: map-ready callback. Small code written for this app, not the real library. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
