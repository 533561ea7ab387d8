/*
 * Stand-in for the Google Maps SDK (not served by Maven Central, and it draws nothing without
 * Google Play services on a device). Only the members MapFragment calls.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
