// Stand-in for Google Maps' CircleOptions: a circle's centre, radius (metres) and colours.
package com.google.android.gms.maps.model;

public class CircleOptions {

    private LatLng center;
    private double radius;
    /**
     * Unset stroke colour and width stay 0 here; the real CircleOptions defaults to a black,
     * 10-pixel stroke.
     */
    private int strokeColor;
    private int fillColor;
    private float strokeWidth;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
