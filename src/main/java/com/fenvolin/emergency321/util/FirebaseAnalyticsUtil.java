/*
 * Wraps one shared FirebaseAnalytics instance and turns each app action into a named analytics
 * event with a Bundle of parameters. get() builds the wrapper on first use and switches collection
 * on. Each log method then creates a fresh Bundle, fills it with the keys held in the constants
 * below, and sends it with logEvent. Nothing else is shared between calls, so once get() has
 * returned the log methods can be called in any order.
 */
package com.fenvolin.emergency321.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvolin.emergency321.Constants;

import java.util.Calendar;

public class FirebaseAnalyticsUtil {

    private final FirebaseAnalytics firebaseAnalytics;
    /**
     * Set by the first get() call and kept for the life of the process; the context passed to
     * later calls is not used.
     */
    private static FirebaseAnalyticsUtil INSTANCE = null;
    // params
    private static final String LOCATION_NAME = "location_name";
    private static final String FREQUENCY = "frequency";
    private static final String SERVICE = "service_type";
    private static final String RATING = "rating";
    private static final String CALLS_MADE = "calls_made";
    private static final String CONTACT_NAME = "contact_name";
    private static final String CONTACT_CITY = "contact_city";
    private static final String SEARCH_QUERY = "search_query";
    private static final String SEARCH_COUNT = "search_count";
    private static final String CONTACT_TIMESTAMP = "contact_timestamp";
    private static final String REGION = "region";

    private FirebaseAnalyticsUtil(final Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Collection is switched on whenever the wrapper is built, which happens once per process
        // because the wrapper is a singleton.
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    public static FirebaseAnalyticsUtil get(final Context context) {
        if(INSTANCE == null) {
            INSTANCE = new FirebaseAnalyticsUtil(context);
        }
        return INSTANCE;
    }

    public void logLocationSelectedEvent(final String locationName) {
        Bundle bundle = new Bundle();
        bundle.putString(LOCATION_NAME, locationName);
        firebaseAnalytics.logEvent("location_selected", bundle);
    }

    public void logFaqSelectedEvent() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("faq_selected", bundle);
    }

    public void logUpdateFrequencyEvent(final String frequency) {
        Bundle bundle = new Bundle();
        bundle.putString(FREQUENCY, frequency);
        firebaseAnalytics.logEvent("update_frequency", bundle);
    }

    public void logServicesEvent(final String serviceName) {
        Bundle bundle = new Bundle();
        bundle.putString(SERVICE, serviceName);
        firebaseAnalytics.logEvent("service_selected", bundle);
    }

    public void logCall911Event() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("call_911", bundle);
    }

    public void logFeedbackEvent(final String postFeedback) {
        Bundle bundle = new Bundle();
        // A null rating is recorded as the text "No Feedback", so the rating key is present in
        // every feedback event.
        if (postFeedback != null) {
            bundle.putString(RATING, postFeedback);
        } else {
            bundle.putString(RATING, "No Feedback");
        }
        firebaseAnalytics.logEvent("feedback", bundle);
    }

    public void logCallEvent(final String name, final String location) {
        Bundle bundle = new Bundle();
        // Each event carries a count of 1, so summing calls_made across events gives the number of
        // calls; search_count below works the same way.
        bundle.putInt(CALLS_MADE, 1);
        bundle.putString(CONTACT_NAME, name);
        bundle.putString(CONTACT_CITY, location);
        // The current hour, 0 to 23, indexes Constants.TIME_STAMP, so that array needs at least 24
        // entries; at 14:30 the entry at index 14 is sent.
        bundle.putString(CONTACT_TIMESTAMP, Constants.TIME_STAMP[Calendar.getInstance().get(Calendar.HOUR_OF_DAY)]);
        firebaseAnalytics.logEvent("contacts_called", bundle);
    }

    public void logSearchEvent(final String query) {
        Bundle bundle = new Bundle();
        bundle.putInt(SEARCH_COUNT, 1);
        bundle.putString(SEARCH_QUERY, query);
        firebaseAnalytics.logEvent("search_made", bundle);
    }

    public void logUserRegion(final String eventRegion) {
        Bundle bundle = new Bundle();
        bundle.putString(REGION, eventRegion);
        firebaseAnalytics.logEvent("user_region", bundle);
    }
}
