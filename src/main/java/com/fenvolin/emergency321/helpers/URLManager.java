/*
 * Builds the java.net.URL for each endpoint of the app's server and for Google reverse geocoding.
 * Each public getter fills a path template, then passes it with scheme, host and port to the
 * private url() helper. If the URL cannot be built, the getter logs the MalformedURLException and
 * returns null, so callers must check for null. The only shared state is the single instance,
 * which is created on first use.
 */
package com.fenvolin.emergency321.helpers;

import android.net.Uri;

import com.fenvolin.emergency321.models.AddressInfo;
import com.fenvolin.emergency321.util.Util;

import java.net.MalformedURLException;
import java.net.URL;

public class URLManager {
    private static final String TAG = URLManager.class.getName();
    /**
     * Host that getBaseURL returns, so every server endpoint here goes over plain HTTP on port 80.
     */
    private static final String URL = "web.emergency-hotline.example";
    private static final String URL_DEV = "beta.emergency-hotline.example";
    private static final String URL_INDUSTRY = "fetchhttp://industry-lb.emergency-hotline.example/industry";

    private static final String HTTP = "http";
    private static final String HTTPS = "https";
    private static final int PORT_HTTP = 80;
    private static final int PORT_SSL = 443;

    private static URLManager instance;

    private static final String FETCHDATAPOST = "/v1/fetchdatapost";
    private static final String SEARCHPOST = "/v1/searchpost";
    private static final String POSTCOMMENT = "/v1/postcomment";

    private static final String MAP_URL = "maps.googleapis.com";
    /**
     * Filled with latLng and then apiKey. Neither value is URL-encoded, so callers must pass them
     * ready for a query string.
     */
    private static final String MAP_URL_GEOCODE = "/maps/api/geocode/json?latlng=%s&key=%s";

    private static final String CHECK_CONTACTS_VERSION = "/v1/checkversion";
    private static final String GET_CONTACTS_VERSION = "/v1/getversion?ver=%s";
    private static final String CHECK_INDUSTRIES_VERSION = "/v1/checkiversion";
    private static final String GET_INDUSTRIES_VERSION = "/v1/getiversion?ver=%s";

    private static final String NEWUSER = "/v2/newuser";

    /**
     * The four %s take region, province, city and the search text, in that order. The page and
     * limit are fixed, so one request returns at most 1000 names.
     */
    private static final String GETBRGYLIST = "/v2/getbrgylist?region=%s&province=%s&city=%s&search=%s&page=1&limit=1000";
    private static final String GETBRGYCONTACTS = "/v2/getbrgycontacts?region=%s&province=%s&city=%s&brgy=%s";


    private URLManager() {
    }

    /**
     * Get the single instance of URLManager
     */
    public static URLManager getInstance() {
        // Lazy creation with no locking; the class holds no other mutable state.
        if (instance == null) {
            instance = new URLManager();
        }

        return instance;
    }

    /**
     * Returns null when the URL is malformed; the other getters follow the same contract.
     */
    public URL getFetchDataPostURL() {
        URL url = null;

        try {
            url = url(HTTP, getBaseURL(), PORT_HTTP, FETCHDATAPOST);
        } catch (MalformedURLException me) {
            Util.logError(TAG, me.getMessage());
        }

        return url;
    }

    public URL getSearchPostURL() {
        URL url = null;

        try {
            url = url(HTTP, getBaseURL(), PORT_HTTP, SEARCHPOST);
        } catch (MalformedURLException me) {
            Util.logError(TAG, me.getMessage());
        }

        return url;
    }

    public URL getPostCommentURL() {
        URL url = null;

        try {
            url = url(HTTP, getBaseURL(), PORT_HTTP, POSTCOMMENT);
        } catch (MalformedURLException me) {
            Util.logError(TAG, me.getMessage());
        }

        return url;
    }

    /**
     * Unlike the server endpoints, this one uses HTTPS on port 443 and a fixed host. For example,
     * latLng "14.5,121.0" gives the path /maps/api/geocode/json?latlng=14.5,121.0&key=<apiKey>.
     */
    public URL getReverseGeocodingURL(String latLng, String apiKey) {
        URL url = null;

        try {
            url = url(HTTPS, MAP_URL, PORT_SSL, String.format(MAP_URL_GEOCODE, latLng, apiKey));
        } catch (MalformedURLException me) {
            Util.logError(TAG, me.getMessage());
        }

        return url;
    }

    public URL getNewUserURL() {
        URL url = null;

        try {
            url = url(HTTP, getBaseURL(), PORT_HTTP, NEWUSER);
        } catch (MalformedURLException e) {
            Util.logError(TAG, e.getMessage());
        }

        return url;
    }

    /**
     * The AddressInfo getters return "" for missing fields, so absent parts become empty query
     * values, not "null". Uri.encode escapes spaces and reserved characters, so "San Jose" becomes
     * "San%20Jose".
     */
    public URL getBarangayListURL(String barangay, AddressInfo addressInfo) {
        URL url = null;

        try {
            url = url(HTTP, getBaseURL(), PORT_HTTP, String.format(GETBRGYLIST, Uri.encode(addressInfo.getRegion()), Uri.encode(addressInfo.getProvince()), Uri.encode(addressInfo.getCity()), Uri.encode(barangay)));
        } catch (MalformedURLException e) {
            Util.logError(TAG, e.getMessage());
        }

        return url;
    }

    /**
     * Same encoding and argument order as getBarangayListURL, but the barangay fills the brgy
     * parameter and no paging is added.
     */
    public URL getBarangayContactsURL(String barangay, AddressInfo addressInfo) {
        URL url = null;

        try {
            url = url(HTTP, getBaseURL(), PORT_HTTP, String.format(GETBRGYCONTACTS, Uri.encode(addressInfo.getRegion()), Uri.encode(addressInfo.getProvince()), Uri.encode(addressInfo.getCity()), Uri.encode(barangay)));
        } catch (MalformedURLException e) {
            Util.logError(TAG, e.getMessage());
        }

        return url;
    }
    public URL getCheckContactsVersionURL() {
        URL url = null;

        try {
            url = url(HTTP, getBaseURL(), PORT_HTTP, CHECK_CONTACTS_VERSION);
        } catch (MalformedURLException me) {
            Util.logError(TAG, me.getMessage());
        }

        return url;
    }

    /**
     * The int is formatted as decimal text, so a version of 7 gives /v1/getversion?ver=7.
     */
    public URL getContactsVersionURL(int version) {
        URL url = null;

        try {
            url = url(HTTP, getBaseURL(), PORT_HTTP, String.format(GET_CONTACTS_VERSION, version));
        } catch (MalformedURLException me) {
            Util.logError(TAG, me.getMessage());
        }

        return url;
    }

    public URL getCheckIndustriesVersionURL() {
        URL url = null;

        try {
            url = url(HTTP, getBaseURL(), PORT_HTTP, CHECK_INDUSTRIES_VERSION);
        } catch (MalformedURLException me) {
            Util.logError(TAG, me.getMessage());
        }

        return url;
    }

    public URL getIndustriesVersionURL(int version) {
        URL url = null;

        try {
            url = url(HTTP, getBaseURL(), PORT_HTTP, String.format(GET_INDUSTRIES_VERSION, version));
        } catch (MalformedURLException me) {
            Util.logError(TAG, me.getMessage());
        }

        return url;
    }

    /**
     * The one place that picks the server host for all endpoints except geocoding.
     */
    private String getBaseURL() {
        return URL;
    }

    /**
     * The system property "emergency321.server" (a base URL such as http://127.0.0.1:8321) sends
     * every request, the reverse geocoding one too, to that server with the same path. Without it
     * the URL is built as given.
     */
    private static URL url(String protocol, String host, int port, String file) throws MalformedURLException {
        String server = System.getProperty("emergency321.server");
        // With the override, protocol, host and port are ignored and file is appended as it is.
        // The property value should therefore not end in "/", or the path gets a double slash.
        return server == null ? new URL(protocol, host, port, file) : new URL(server + file);
    }
}
