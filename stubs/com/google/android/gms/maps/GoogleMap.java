// Stand-in for the maps library's GoogleMap, which can't be had here: draws nothing; keeps the
// markers, circles and camera target it is given. SupportMapFragment's view hands a long press
// to the OnMapLongClickListener with the current camera target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    final List<Marker> markers = new ArrayList<Marker>();
    final List<Circle> circles = new ArrayList<Circle>();
    LatLng cameraTarget = new LatLng(0, 0);
    float cameraZoom;
    boolean myLocationEnabled;
    OnMapLongClickListener onMapLongClickListener;

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(circles, options);
        circles.add(circle);
        return circle;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    /** Moves at once, with no animation. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Called by SupportMapFragment's view on a long press. */
    void longPress() {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(cameraTarget);
        }
    }
}
