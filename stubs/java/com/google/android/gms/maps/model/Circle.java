/* Stand-in for Google Maps Android API (model): a circle on the map. Small code written for this app, not the real library. */
package com.google.android.gms.maps.model;

/**
 * Made by GoogleMap.addCircle. Each change runs the map's callback so the map view redraws.
 */
public final class Circle {

    private LatLng center;
    private final double radius;
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;
    private boolean visible = true;
    private final Runnable onChange;

    /** Stand-in plumbing: the map passes what to do when the circle changes. */
    public Circle(CircleOptions options, Runnable onChange) {
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.fillColor = options.getFillColor();
        this.strokeColor = options.getStrokeColor();
        this.strokeWidth = options.getStrokeWidth();
        this.onChange = onChange;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        changed();
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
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
