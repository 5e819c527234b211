/* Stand-in for Google Maps Android API (model): a circle on the map. Small code written for this app, not the real library. */
package com.google.android.gms.maps.model;

/**
 * Made by GoogleMap.addCircle. Each change runs the map's callback so the map view redraws.
 */
public final class Circle {

    private final CircleOptions options;
    private boolean visible = true;
    private final Runnable onChange;

    /** Stand-in plumbing: the map passes what to do when the circle changes. */
    public Circle(CircleOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
    }

    public void setCenter(LatLng center) {
        options.center(center);
        changed();
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }

    public int getFillColor() {
        return options.getFillColor();
    }

    public int getStrokeColor() {
        return options.getStrokeColor();
    }

    public float getStrokeWidth() {
        return options.getStrokeWidth();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    public boolean isVisible() {
        return visible;
    }

    private void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }
}
