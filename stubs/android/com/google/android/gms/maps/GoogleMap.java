/*
 * Stand-in for the Google Maps SDK (not served by Maven Central, and it draws nothing without
 * Google Play services on a device). Only the members MapFragment calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the padding, markers and camera it is given.
 */
public class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private final int[] padding = new int[4];
    private CameraUpdate camera;

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public int[] getPadding() {
        return padding;
    }

    public CameraUpdate getCamera() {
        return camera;
    }
}
