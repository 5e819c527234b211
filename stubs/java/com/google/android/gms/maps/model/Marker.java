/* Stand-in for Google Maps Android API (model): a marker on the map. Small code written for this app, not the real library. */
package com.google.android.gms.maps.model;

/**
 * Made by GoogleMap.addMarker. remove() takes it off its map (the map's own callback).
 */
public final class Marker {

    private final LatLng position;
    private final Runnable onRemove;
    private boolean removed;

    /** Stand-in plumbing: the map passes what to do when the marker is removed. */
    public Marker(MarkerOptions options, Runnable onRemove) {
        this.position = options.getPosition();
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        if (removed) {
            return;
        }
        removed = true;
        if (onRemove != null) {
            onRemove.run();
        }
    }

    @Override
    public String toString() {
        return "Marker{" + position + (removed ? ", removed" : "") + "}";
    }
}
