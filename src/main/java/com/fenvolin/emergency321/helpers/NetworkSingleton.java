package com.fenvolin.emergency321.helpers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley queue that the app's requests go through.
 */
public class NetworkSingleton {

    private static NetworkSingleton instance;

    private final RequestQueue requestQueue;

    private NetworkSingleton(Context context) {
        // The application context keeps the queue from holding on to an activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized NetworkSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkSingleton(context);
        }

        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /**
     * Cancels every pending request; their listeners are not called.
     */
    public void cancelAll() {
        requestQueue.cancelAll(request -> true);
    }
}
