// Stand-in for Google Maps' Marker: a marker on the stand-in GoogleMap, with an id of the form
// "m" plus a number, as the map hands them out.
package com.google.android.gms.maps.model;

public class Marker {

    private final String id;
    private final LatLng position;
    private BitmapDescriptor icon;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        position = options.getPosition();
        icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
