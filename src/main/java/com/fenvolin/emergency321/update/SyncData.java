/*
 * Brings the local contact and industry tables up to date with the web service through two chains
 * of Volley callbacks. sync() only checks: the contacts version response starts the industries
 * version request, and the listener hears onAlreadyUpdated or onUpdateAvailable only after both
 * are compared with the stored database versions. callApi() downloads: contact changes are merged
 * and their version saved, then industry changes are fetched, their images loaded, and the
 * industries merged once every image task has finished. The server versions saved after a download
 * are the ones sync() recorded, so both must run on the same instance, with the check first.
 */
package com.fenvolin.emergency321.update;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.fenvolin.emergency321.helpers.ContactDatabase;
import com.fenvolin.emergency321.helpers.ImageLoadTask;
import com.fenvolin.emergency321.helpers.IndustryDatabase;
import com.fenvolin.emergency321.helpers.NetworkSingleton;
import com.fenvolin.emergency321.helpers.URLManager;
import com.fenvolin.emergency321.models.ContactDistance;
import com.fenvolin.emergency321.models.Industry;
import com.fenvolin.emergency321.models.IndustryList;
import com.fenvolin.emergency321.models.QueryList;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.fenvolin.emergency321.util.Util.log;
import static com.fenvolin.emergency321.util.Util.logError;

/**
 * Sync service Contact/Industry table with the web service
 */
public class SyncData {

    private static final String TAG = "SyncData";
    private final Context context;

    /**
     * Industries from the last industry download. The image tasks' finish listener compares its
     * count with this list's size and then hands the list to the merge.
     */
    private List<Industry> industries;
    private List<ContactDistance> contacts;

    /**
     * Set by the two version listeners, each true when the stored database version is at least the
     * server's. Both must be true for onAlreadyUpdated.
     */
    private boolean isContactsUpdated, isIndustriesUpdated;

    /**
     * Server versions parsed by the check listeners and written into the databases after a
     * download. They stay 0 until a version check has run on this instance.
     */
    private int latestContactsVersion, latestIndustriesVersion;
    /**
     * Number of industry image tasks that have reported finishing. It is reset to 0 before a new
     * batch of tasks starts.
     */
    private int industryIndex;

    // Time to wait for timeout
    private final int TIMEOUT = 120000;

    // How many times to retry
    private final int MAX_RETRY = 1;

    // How much multiplier applied
    private final int BACKOFF_MULT = 1;

    /**
     * Told of each outcome, because none of the public methods return a result themselves.
     */
    private final SyncListener listener;

    /**
     * onAlreadyUpdated and onUpdateAvailable end a version check, and onSyncCompleted ends a
     * download. onErrorOccurred can end either one, since every request shares the same error
     * listener.
     */
    public interface SyncListener {
        void onSyncCompleted(int industryVersion, int contactVersion);

        void onErrorOccurred();

        void onAlreadyUpdated();

        void onUpdateAvailable();
    }

    public SyncData(Context context, SyncListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Checks for updates first.
     * <p/>
     * First, checks the contacts version, then checks the industries version.
     *
     * Calls listener if update available or already updated; no update required.
     */
    public void sync() {
        //check if there are updates for the contacts first
        URL url = URLManager.getInstance().getCheckContactsVersionURL();
        // First step of the check. The response goes to latestContactsVersionListener, which then
        // starts the industries check.
        StringRequest request = new StringRequest(Request.Method.GET, url.toString(),
                latestContactsVersionListener, apiCallErrorListener());
        log(TAG, url.toString());
        // A new request queue is built for each call here, while the industry download uses the
        // shared NetworkSingleton queue.
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.add(request);
    }

    /**
     * Call api for updates.
     */
    public void callApi() {
        // The stored contact version is placed in the URL of the contact changes request.
        final int contactsVer = ContactDatabase.getDbVersion(context);
        URL url = URLManager.getInstance().getContactsVersionURL(contactsVer);
        log(TAG, "DB Version : " + contactsVer + " url : " + url.toString());
        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.GET,
                url.toString(), null, downloadContactUpdatesListener, apiCallErrorListener());
        // Only this request gets a custom policy: a 120000 ms timeout, one retry and a multiplier
        // of 1. Under Volley's rule, that multiplier raises the timeout to 240000 ms for the
        // retry.
        arrayRequest.setRetryPolicy(
                new DefaultRetryPolicy(TIMEOUT, MAX_RETRY, BACKOFF_MULT)
        );

        log(TAG, url.toString());

        RequestQueue queue = Volley.newRequestQueue(context);
        queue.add(arrayRequest);
    }

    /**
     * Second step of sync(), reached only after the contacts listener has set isContactsUpdated.
     * For example, stored contacts 5 against server 5 and stored industries 3 against server 4
     * gives onUpdateAvailable.
     */
    private final Response.Listener<String> latestIndustryVersionListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String versionString) {
            // The response body must be a plain integer, or Integer.parseInt throws
            // NumberFormatException in this callback.
            latestIndustriesVersion = Integer.parseInt(versionString);
            log(TAG, "latest industries version : " + latestIndustriesVersion
                    + " current industries version : "
                    +  IndustryDatabase.getDbVersion(context));
            // Because of >=, a local version ahead of the server also counts as up to date.
            isIndustriesUpdated =
                    IndustryDatabase.getDbVersion(context) >= latestIndustriesVersion;

            if (isContactsUpdated && isIndustriesUpdated) {
                listener.onAlreadyUpdated();
            } else {
                listener.onUpdateAvailable();
            }
        }
    };

    /**
     * First response of sync(). It records the contact comparison and then chains the industries
     * version request, so the outcome is reported only after both responses arrive.
     */
    private final Response.Listener<String> latestContactsVersionListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String versionString) {
            latestContactsVersion = Integer.parseInt(versionString);
            log(TAG, "latest contacts version : " + latestContactsVersion
                    + " current contacts version : "
                    + ContactDatabase.getDbVersion(context));
            isContactsUpdated = ContactDatabase.getDbVersion(context) >= latestContactsVersion;

            URL url = URLManager.getInstance().getCheckIndustriesVersionURL();
            StringRequest request = new StringRequest(Request.Method.GET, url.toString(),
                    latestIndustryVersionListener, apiCallErrorListener());
            log(TAG, url.toString());
            RequestQueue queue = Volley.newRequestQueue(context);
            queue.add(request);
        }
    };

    /**
     * Each ImageLoadTask calls back once. With 3 industries, the merge runs on the third call,
     * when industryIndex goes from 2 to 3.
     */
    private final ImageLoadTask.OnIndustryFinishListener industryFinishListener =
            new ImageLoadTask.OnIndustryFinishListener() {
                @Override
                public void onDownloadFinished() {
                    log(TAG, "Incrementing Data");
                    industryIndex++;
                    if (industryIndex >= industries.size()) {
                        log(TAG, "All Download Finished");
                        integrateIndustriesToDatabase(industries);
                    }
                }
            };

    /**
     * Last step of callApi(), started by the contact download listener.
     */
    private final Response.Listener<JSONArray> downloadIndustryUpdatesListener =
            new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // Volley delivers a bare array, so it is wrapped under a "list" key before
                    // Gson parses it into IndustryList.
                    JSONObject object = new JSONObject();

                    try {
                        object.put("list", response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String responseString = object.toString();
                    industries = new ArrayList<>();
                    Gson gson = new Gson();
                    if (responseString != null) {
                        IndustryList industryList = gson.fromJson(responseString, IndustryList.class);
                        // A missing or empty list skips the image tasks and the merge, but the
                        // industry version is still saved below.
                        if (industryList.getIndustries() != null
                                && !industryList.getIndustries().isEmpty()) {
                            industries.clear();
                            industries = industryList.getIndustries();

                            // Reset before any task starts, so the count is compared against this
                            // list's size.
                            industryIndex = 0;

                            // The images load asynchronously. The database merge waits until
                            // industryFinishListener has counted every task.
                            for (Industry industry : industries) {
                                ImageLoadTask imageLoadTask = new ImageLoadTask(industry, industryFinishListener);
                                imageLoadTask.execute();
                            }
                        }
                        // update our version
                        IndustryDatabase.setDbVersion(context, latestIndustriesVersion);
                        log(TAG, "Latest version contacts : " + latestContactsVersion + " industry : " + latestIndustriesVersion);

                        // Reported as soon as the tasks have been started, so the industry merge
                        // may still be pending when the listener hears of completion.
                        listener.onSyncCompleted(latestIndustriesVersion, latestContactsVersion);
                    } else {
                        log(TAG, "Query failed");
                        listener.onErrorOccurred();
                    }
                }
            };

    /**
     * Answer to callApi(). It merges the contacts, saves the contact version, and then starts the
     * industry download. The industry request is sent on both branches below.
     */
    private final Response.Listener<JSONArray> downloadContactUpdatesListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            JSONObject object = new JSONObject();

            try {
                object.put("list", response);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String responseString = object.toString();
            Gson gson = new Gson();
            contacts = new ArrayList<>();
            log(TAG, responseString);
            if (responseString != null) {
                QueryList queryList = gson.fromJson(responseString, QueryList.class);
                // Only a non-empty result is merged, which keeps the id list in
                // integrateContactsToDatabase from being empty.
                if (!queryList.getResults().isEmpty()) {
                    contacts.clear();
                    contacts.addAll(queryList.getResults());
                    integrateContactsToDatabase(contacts);
                }
                // update our version
                ContactDatabase.setDbVersion(context, latestContactsVersion);
            } else {
                logError(TAG, "Query failed");
            }

            // The industry download is chained here, so it always follows the contact merge.
            final int industryDbVersion = IndustryDatabase.getDbVersion(context);
            URL url = URLManager.getInstance().getIndustriesVersionURL(industryDbVersion);

            JsonArrayRequest industryRequest = new JsonArrayRequest(Request.Method.GET,
                    url.toString(), null,
                    downloadIndustryUpdatesListener, apiCallErrorListener());

            log(TAG, url.toString());

            // No retry policy is set on this request, so Volley's defaults apply.
            NetworkSingleton.getInstance(context).addToRequestQueue(industryRequest);
        }
    };

    /**
     * A new listener is created for each request. Any failure, whether in a check or a download,
     * ends in onErrorOccurred.
     */
    private Response.ErrorListener apiCallErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorOccurred();
                logError(TAG, "Error in calling API : " + error.getMessage());
            }
        };
    }

    /**
     * Run this method to insert new contact or update existing contact
     * to the contact database
     * @param contactList contact to be update or insert
     */

    private void integrateContactsToDatabase(List<ContactDistance> contactList) {

        log(TAG, "integrateContactsToDatabase");

        // Builds the id list for the SQL IN clause. For ids 3 and 7 the loop gives "(3,7," and the
        // trailing comma is then replaced to give "(3,7)".
        StringBuilder tempId = new StringBuilder();

        // Extract id from the contactList
        tempId.append("(");
        for (ContactDistance contact : contactList) {
            tempId.append(contact.getContact().getId() + ",");
        }

        // This step needs at least one contact. With an empty list it would produce just ")", but
        // the only caller passes non-empty lists.
        tempId = new StringBuilder(tempId.substring(0, tempId.length() - 1)).append(")");

        // TODO: Move DB operations to AsyncTask since we could be blocking the UI thread
        ContactDatabase contactDb = new ContactDatabase(context);
        // Yields for example "SELECT * from Contacts WHERE ID IN(3,7)"; only valid, non-deleted
        // stored rows come back. The others are inserted again, replacing the stored row.
        List<ContactDistance> storedContacts = contactDb.queryDB("SELECT * from Contacts WHERE ID IN" + tempId);

        boolean itemFound;
        // Create two ArrayLists, new records to be inserted and existing records to be updated

        ArrayList<ContactDistance> newRecords = new ArrayList<>();
        ArrayList<ContactDistance> updateRecords = new ArrayList<>();

        log(TAG, "contactList is empty: " + contactList.isEmpty());

        // Each incoming contact is matched by id against the stored rows. A match goes to the
        // update list and the inner scan stops; anything else is inserted. An id repeated in
        // contactList is placed once for each occurrence.
        for (ContactDistance contact : contactList) {

            itemFound = false;
            for (ContactDistance storedContact : storedContacts) {
                if (contact.getContact().getId() == storedContact.getContact().getId()) {
                    updateRecords.add(contact);
                    itemFound = true;
                    break;
                }
            }

            if (!itemFound) {
                newRecords.add(contact);
            }
        }

        log(TAG, "updateRecords is empty: " + updateRecords.isEmpty());

        // Update existing contacts
        for (ContactDistance updateContact : updateRecords) {
            // All updates run before any inserts, and both use the single ContactDatabase opened
            // above.
            contactDb.upDateExistingContact(updateContact);
        }

        log(TAG, "newRecords is empty: " + newRecords.isEmpty());

        // Insert new records in the ArrayList to Database
        for (ContactDistance newContact : newRecords) {
            contactDb.addNewContact(newContact);
        }
    }

    /**
     * Run this method to insert new industry or update existing industry
     * to the industry database
     * @param industryList industries to be update or insert
     */
    private void integrateIndustriesToDatabase(List<Industry> industryList) {

        // Same id list as for contacts: industries with ids 2 and 5 give "(2,5)".
        StringBuilder tempId = new StringBuilder();

        // Extract id from the industryList
        tempId.append("(");
        for (Industry industry : industryList) {
            tempId.append(industry.getId() + ",");
        }

        // This step needs a non-empty list. It is only called when industryIndex reaches the size
        // of a non-empty industries list.
        tempId = new StringBuilder(tempId.substring(0, tempId.length() - 1)).append(")");

        // TODO: Move DB operations to AsyncTask since we could be blocking the UI thread
        IndustryDatabase industryDb = new IndustryDatabase(context);
        List<Industry> storedIndustries = industryDb.queryDB("SELECT * from Industry WHERE type IN" + tempId);

        boolean itemFound;
        // Create two ArrayLists, new records to be inserted and existing records to be updated

        ArrayList<Industry> newRecords = new ArrayList<>();
        ArrayList<Industry> updateRecords = new ArrayList<>();

        // Same split as for contacts: industries whose id is found among the returned rows are
        // updated, and the rest are inserted.
        for (Industry industry: industryList) {

            itemFound = false;
            for (Industry storedIndustry: storedIndustries) {
                if (industry.getId() == storedIndustry.getId()) {
                    updateRecords.add(industry);
                    itemFound = true;
                    break;
                }
            }

            if (!itemFound) {
                newRecords.add(industry);
                log(TAG, "Add contact to List of new records : " + industry.getName());
            }
        }

        // Update existing industries
        for (Industry updateIndustry : updateRecords) {
            industryDb.updateExistingIndustry(updateIndustry);
        }

        // Insert new records in the ArrayList to Database
        for (Industry newIndustry : newRecords) {
            // Inserts run after all updates.
            industryDb.addNewIndustry(newIndustry);
        }
    }
}
