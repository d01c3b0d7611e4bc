// Stand-in for the analytics library's Tracker, which can't be had here: views, events and
// custom dimensions are accepted and logged; nothing is sent.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    private static final String TAG = "Tracker";
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void sendView(String screen) {
        Log.d(TAG, trackingId + " view " + screen);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.d(TAG, trackingId + " event " + category + "/" + action + "/" + label + "/" + value);
    }

    public void setCustomDimension(int index, String value) {
        Log.d(TAG, trackingId + " dimension " + index + "=" + value);
    }
}
