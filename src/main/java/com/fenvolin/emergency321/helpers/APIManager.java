/*
 * Builds Volley requests for the app's backend and for a reverse-geocoding lookup, and queues them
 * on the request queue held by NetworkSingleton. Each public method asks URLManager for its URL
 * and does nothing when that URL is null, so neither listener fires in that case. The four form
 * posts share postRequest, which sends the params map as the form body and returns the reply as a
 * string; the two barangay lookups are GETs. Results and failures arrive only through the caller's
 * Volley listeners.
 */
package com.fenvolin.emergency321.helpers;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.fenvolin.emergency321.R;
import com.fenvolin.emergency321.models.AddressInfo;
import com.fenvolin.emergency321.util.Util;

import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class APIManager {
    private static final String TAG = APIManager.class.getName();

    /**
     * Two minutes in milliseconds, used as the first-attempt timeout of DefaultRetryPolicy.
     */
    private final static int REQUEST_TIMEOUT = 2 * 60 * 1000;
    /**
     * With one retry and a backoff multiplier of 1, Volley doubles the timeout for the retry, so a
     * request that keeps timing out waits 2 and then 4 minutes before the error listener runs.
     */
    private final int MAX_RETRY = 1;
    private final int BACKOFF_MULT = 1;

    private static APIManager instance;

    private APIManager() {

    }

    /**
     * Lazily creates the single shared instance on first use.
     */
    public static APIManager getInstance() {
        if (instance == null) {
            instance = new APIManager();
        }

        return instance;
    }

    public void postFetchContacts(Context context, final Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        URL url = URLManager.getInstance().getFetchDataPostURL();
        if (url != null) {
            postRequest(context, url, params, listener, errorListener);
        }
    }

    public void postSearchContacts(Context context, final Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        URL url = URLManager.getInstance().getSearchPostURL();
        if (url != null) {
            postRequest(context, url, params, listener, errorListener);
        }
    }

    public void postFeedback(Context context, final Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        URL url = URLManager.getInstance().getPostCommentURL();
        if (url != null) {
            postRequest(context, url, params, listener, errorListener);
        }
    }

    /**
     * Passes null params, so getParams yields null and Volley sends no form body.
     */
    public void postNewUser(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        URL url = URLManager.getInstance().getNewUserURL();
        if (url != null) {
            postRequest(context, url, null, listener, errorListener);
        }
    }

    /**
     * URLManager puts the token and address into the URL, and the raw response body reaches the
     * listener as a string.
     */
    public void getBarangayList(Context context, String userToken, AddressInfo addressInfo, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        URL url = URLManager.getInstance().getBarangayListURL(userToken, addressInfo);
        if (url != null) {
            StringRequest request = new StringRequest(Request.Method.GET, url.toString(), listener, errorListener);
            request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT, MAX_RETRY, BACKOFF_MULT));
            NetworkSingleton.getInstance(context).addToRequestQueue(request);
        }
    }

    /**
     * Same pattern as getBarangayList, but Volley parses the body as a JSON array; a body that
     * does not parse reaches the error listener instead.
     */
    public void getBarangayContacts(Context context, String userToken, AddressInfo addressInfo, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        URL url = URLManager.getInstance().getBarangayContactsURL(userToken, addressInfo);
        if (url != null) {
            JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url.toString(), null, listener, errorListener);
            request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT, MAX_RETRY, BACKOFF_MULT));
            NetworkSingleton.getInstance(context).addToRequestQueue(request);
        }
    }

    public void getAddressInfo(Context context, String latlng, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The geocoding key is read from string resources and handed to URLManager with the
        // "lat,lng" text.
        String key = context.getResources().getString(R.string.google_maps_geocoding_key);
        URL url = URLManager.getInstance().getReverseGeocodingURL(latlng, key);
        if (url != null) {
            // A GET with no body. This request keeps Volley's default retry policy, not the
            // two-minute timeout.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url.toString(), null, listener, errorListener);
            NetworkSingleton.getInstance(context).addToRequestQueue(request);
        }
    }

    /**
     * Shared by the four post methods: the anonymous subclass overrides getParams so Volley
     * form-encodes the map into the POST body. The listener is the raw type and receives the
     * response as a String.
     */
    private void postRequest(Context context, URL url, final Map<String, String> params, Response.Listener listener, Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(Request.Method.POST, url.toString(), listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT, MAX_RETRY, BACKOFF_MULT));

        // Only the URL is logged, not the params.
        Util.log(TAG, request.getUrl());
        NetworkSingleton.getInstance(context).addToRequestQueue(request);
    }

}
