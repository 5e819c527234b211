/* Stand-in for Google Maps Android API (model): a marker image. Small code written for this app, not the real library. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Stand-in plumbing: the drawable resource the map view shows for a marker. */
    public int getResourceId() {
        return resourceId;
    }
}
