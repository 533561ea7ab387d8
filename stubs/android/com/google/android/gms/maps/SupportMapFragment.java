/*
 * Stand-in for the Google Maps SDK (not served by Maven Central, and it draws nothing without
 * Google Play services on a device). Only the members MapFragment calls.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

/**
 * Its view holds a view with id 1 whose parent holds the location button, id 4, in a
 * RelativeLayout, as the real map view does. The map is handed to callbacks once the view exists.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout root = new RelativeLayout(inflater.getContext());
        RelativeLayout controls = new RelativeLayout(inflater.getContext());
        View mapView = new View(inflater.getContext());
        mapView.setId(1);
        View locationButton = new View(inflater.getContext());
        locationButton.setId(4);
        controls.addView(mapView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        controls.addView(locationButton, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(controls);
        return root;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
