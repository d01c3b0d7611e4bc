// Stand-in for the maps library's CircleOptions, which can't be had here: holds the centre a
// circle is to be added at.
package com.google.android.gms.maps.model;

public class CircleOptions {

    LatLng center;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }
}
