/*
 * Gets one device location and hands it to a LocationResult callback, and also computes distances
 * between coordinates. getLocation registers a listener on each enabled provider and starts a
 * 20-second timer. The first fix from either listener cancels the timer, delivers the location and
 * unregisters both listeners. If the timer fires first, GetLastLocation unregisters the listeners
 * and delivers the newest last-known location, or null. The listener, the timer task and
 * cancelTimer all share the LocationManager, the callback and the timer.
 */
package com.fenvolin.emergency321.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.fenvolin.emergency321.util.Util;

import java.util.Timer;
import java.util.TimerTask;

public class UserLocation {

	private static final String TAG = "UserLocation";

	private LocationManager lm;
	public interface LocationResult{
	    void gotLocation(Location location);
	}
	private LocationResult locationResult;
	private boolean gpsEnabled = false;
	/**
	 * Starts as true, so if the provider check throws, the network provider is treated as enabled.
	 * Both flags keep their last value across calls when a check throws.
	 */
	private boolean networkEnabled = true;
	// Timer helper
	private Timer mTimer;

	/**
	 * Returns false when no provider is enabled or neither location permission is granted; in that
	 * case no callback follows. A true result means exactly one gotLocation call will follow,
	 * unless cancelTimer runs first.
	 */
	public boolean getLocation(Context context, LocationResult result) {
		//I use LocationResult callback class to pass location value from UserLocation to user code.
		locationResult = result;
		if (lm == null) {
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		//exceptions will be thrown if provider is not permitted.
		try {
			gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ignored) {
		}
		try {
			networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ignored) {
		}

		if (!gpsEnabled && !networkEnabled) {
			return false;
		} else {
			if (gpsEnabled) {
				// TODO: Refactor and fix the permission warning
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(context, "First enable LOCATION ACCESS in settings.", Toast.LENGTH_LONG).show();
					return false;
				}
				// A minimum time and distance of 0 ask for every update. Without a Looper
				// argument, callbacks come on the calling thread's Looper, so this must be called
				// from a Looper thread.
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
			}

			if (networkEnabled) {
				// TODO: Refactor and fix the permission warning
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(context, "First enable LOCATION ACCESS in settings.", Toast.LENGTH_LONG).show();
					return false;
				}
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
			}

			// A timer left from an earlier request would still deliver its stale result.
			if (mTimer != null) {
				mTimer.cancel();
			}
			mTimer = new Timer();
			// 20000 ms is the fallback delay before the last-known locations are used.
			mTimer.schedule(new GetLastLocation(), 20000);
			return true;
		}
	}

	/**
	 * Stops the timer and both listeners so that no callback arrives later. It has no effect
	 * before getLocation has reached the point of creating a timer.
	 */
	public void cancelTimer() {
		if (mTimer != null && lm != null) {
			mTimer.cancel();
			lm.removeUpdates(locationListenerGps);
			lm.removeUpdates(locationListenerNetwork);
		}
	}

	// Location helpers
	private final LocationListener locationListenerGps = new LocationListener() {
		// The GPS listener and the network listener are mirror images: whichever gets a fix first
		// delivers it and removes both listeners, so the other never reports.
		public void onLocationChanged(Location location) {
			mTimer.cancel();
			locationResult.gotLocation(location);
			lm.removeUpdates(this);
			lm.removeUpdates(locationListenerNetwork);
		}
		public void onProviderDisabled(String provider){}
		public void onProviderEnabled(String provider){}
		public void onStatusChanged(String provider, int status, Bundle extras){}
	};

	private final LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			mTimer.cancel();
			locationResult.gotLocation(location);
			lm.removeUpdates(this);
			lm.removeUpdates(locationListenerGps);
		}
		public void onProviderDisabled(String provider){}
		public void onProviderEnabled(String provider){}
		public void onStatusChanged(String provider, int status, Bundle extras){}
	};

	/**
	 * Runs on the Timer's own background thread, so on this path gotLocation is called off the
	 * thread that requested updates.
	 */
	class GetLastLocation extends TimerTask {

		@Override
		public void run() {
			lm.removeUpdates(locationListenerGps);
			lm.removeUpdates(locationListenerNetwork);

			Location net_loc = null;
			Location gps_loc = null;

			if (gpsEnabled) {
				gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

				if (gps_loc != null) {
					Util.log(TAG, "GPS Location: " + gps_loc.getLatitude() + " " + gps_loc.getLongitude());
				} else {
					Util.log(TAG, "GPS Location: null");
				}
			}
			if (networkEnabled) {
				net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (net_loc != null) {
					Util.log(TAG, "Network Location: " + net_loc.getLatitude() + " " + net_loc.getLongitude());
				} else {
					Util.log(TAG, "Network Location: null");
				}
			}

			// if there are both values use the latest one.
			if (gps_loc != null && net_loc != null) {
				Util.log(TAG, "Last known location found");
				if (gps_loc.getTime() > net_loc.getTime()) {
					locationResult.gotLocation(gps_loc);
				} else {
					locationResult.gotLocation(net_loc);
				}
				return;
			}

			if (gps_loc != null) {
				locationResult.gotLocation(gps_loc);
				return;
			}
			if (net_loc != null) {
				locationResult.gotLocation(net_loc);
				return;
			}
			// Reached when no enabled provider has a last-known location, so the callback must
			// handle null.
			locationResult.gotLocation(null);
		}
	}

	/**
	 * Calculate the distance between a two locations, and returns a numerical value.
	 */
	public static double getDistance(double lat1, double lon1, double lat2, double lon2, String unit) {
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		// Rounding can put the same point's cosine just above 1, where acos gives NaN.
		dist = Math.acos(Math.min(dist, 1));
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;
		if (unit.equals("K")) {
			dist = dist * 1.609344;
		} else if (unit.equals("N")) {
			dist = dist * 0.8684;
		}
		return dist;
	}

	private static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	private static double rad2deg(double rad) {
		return (rad * 180 / Math.PI);
	}
}
