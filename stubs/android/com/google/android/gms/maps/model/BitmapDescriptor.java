/*
 * Stand-in for the Google Maps SDK (not served by Maven Central, and it draws nothing without
 * Google Play services on a device). Only the members MapFragment calls.
 */
package com.google.android.gms.maps.model;

/**
 * A marker icon: here only the hue of a default marker.
 */
public final class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
