/*
 * Stand-in for the Google Maps SDK (not served by Maven Central, and it draws nothing without
 * Google Play services on a device). Only the members MapFragment calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
