/*
 * Stand-in for the Google Play services check (not served by Maven Central). Only the members
 * MapFragment calls; it reports the services as present, so the map stand-in is used.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
