// Stand-in for Google Maps' UiSettings. The stand-in map is a plain view with no zoom controls or
// gestures, so these settings change nothing.
package com.google.android.gms.maps;

public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
