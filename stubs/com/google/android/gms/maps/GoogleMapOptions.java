// Stand-in for Google Maps' GoogleMapOptions. The stand-in map is a plain view, so how its
// surface stacks (zOrderOnTop) changes nothing.
package com.google.android.gms.maps;

public class GoogleMapOptions {

    public GoogleMapOptions zOrderOnTop(boolean zOrderOnTop) {
        return this;
    }
}
