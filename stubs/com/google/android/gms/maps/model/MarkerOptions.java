// Stand-in for the maps library's MarkerOptions, which can't be had here: holds the position a
// marker is to be added at.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
