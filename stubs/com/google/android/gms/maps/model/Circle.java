// Stand-in for the maps library's Circle, which can't be had here: draws nothing, keeps its
// centre, radius and colours, and leaves its map's list on remove().
package com.google.android.gms.maps.model;

import java.util.List;

public class Circle {

    private final List<Circle> owner;
    private final LatLng center;
    private double radius;
    private int strokeColor;
    private float strokeWidth;
    private int fillColor;

    /** Made by GoogleMap.addCircle; owner is the map's circle list. */
    public Circle(List<Circle> owner, CircleOptions options) {
        this.owner = owner;
        this.center = options.center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void remove() {
        owner.remove(this);
    }
}
