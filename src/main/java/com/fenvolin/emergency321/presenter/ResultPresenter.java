/*
 * Looks up emergency contacts and barangay data through APIManager's Volley requests and hands the
 * parsed results to the ResultView, falling back to the local ContactDatabase when a request
 * errors or yields nothing usable. Each public lookup returns at once, and the view is updated
 * later from the Volley listeners. Coordinates come from getLastKnownLocation, which reads the
 * position saved in preferences; region, province and city for barangay lookups also come from
 * preferences.
 */
package com.fenvolin.emergency321.presenter;

import android.content.Context;
import android.location.Location;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenvolin.emergency321.SharedPrefUtils;
import com.fenvolin.emergency321.helpers.APIManager;
import com.fenvolin.emergency321.helpers.ContactDatabase;
import com.fenvolin.emergency321.models.AddressInfo;
import com.fenvolin.emergency321.models.BarangayList;
import com.fenvolin.emergency321.models.ContactDistance;
import com.fenvolin.emergency321.models.QueryList;
import com.fenvolin.emergency321.models.SearchList;
import com.fenvolin.emergency321.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultPresenter implements IResult.Presenter {

  private static final String TAG = "ResultPresenter";

  private final IResult.ResultView resultView;

  private final Context context;

  private boolean isConnected;

  /**
   * filterContacts tries distance cutoffs of 5, 10 and 15 in turn: it starts here, adds
   * THRESHOLD_INCREMENT after each pass and stops once the cutoff exceeds FINAL_THRESHOLD.
   */
  private static final double INITIAL_THRESHOLD = 5;

  private static final double FINAL_THRESHOLD = 15;

  private static final double THRESHOLD_INCREMENT = 5;

  public ResultPresenter(IResult.ResultView resultView, Context context) {
    this.resultView = resultView;
    this.context = context;
  }

  @Override public void getNearestContactsPost(final int type) {
    Util.log(TAG, "Getting nearest contacts...");
    // The saved position is used, not a live fix, so results are only as current as the last
    // stored coordinates.
    final Location location = getLastKnownLocation();
    Map<String, String> params = new HashMap<>();
    params.put("latitude", Double.toString(location.getLatitude()));
    params.put("longitude", Double.toString(location.getLongitude()));
    params.put("region", "");
    // The request type is one more than the caller's, so type 0 is sent as "1"; the offline
    // fallback keeps the unshifted type.
    params.put("type", Integer.toString(type + 1));
    Util.log(TAG, params.toString());
    APIManager.getInstance().postFetchContacts(context, params, new Response.Listener<String>() {

      @Override public void onResponse(String response) {
        Gson gson = new Gson();
        if (response != null) {
          Util.log(TAG, "Nearby contacts found!! ");
          Util.log(TAG, response);
          QueryList queryList = gson.fromJson(response, QueryList.class);
          // An empty list is treated like a failure and also runs the offline filter, so the view
          // gets exactly one result callback on every path.
          if (queryList != null && !queryList.getResults().isEmpty()) {
            resultView.setContactsResult(queryList.getResults());
          } else {
            Util.log(TAG, "Results empty! Will try getting offline contact just in case");
            filterContacts(type);
          }
        } else {
          Util.log(TAG, "Query failed");
          filterContacts(type);
        }
      }
    }, new Response.ErrorListener() {

      @Override public void onErrorResponse(VolleyError error) {
        Util.logError(TAG, "Error getting nearest contacts : " + error);
        filterContacts(type);
      }
    });
  }

  /**
   * Builds the offline nearby list from contacts of the given type in the saved region. Each pass
   * keeps excluded types plus contacts whose nonzero distance is below the cutoff, and the first
   * pass that keeps anything ends the loop. For example, with contacts at 7 and 12, the pass at 5
   * keeps none and the pass at 10 keeps the one at 7. Any excluded-type contact ends the loop on
   * the first pass, keeping only those plus contacts under 5.
   */
  private void filterContacts(int type) {
    ContactDatabase db = new ContactDatabase(context);
    String region = SharedPrefUtils.getRegion(context);
    List<ContactDistance> temp = new ArrayList<>(db.getType(type, region));
    boolean flag;
    // contact types that are kept regardless of distance
    int[] exclusion = { 5, 6 };
    double threshold = INITIAL_THRESHOLD;
    Util.log(TAG, "is filtering");
    List<ContactDistance> toFilter = new ArrayList<>();
    while (threshold <= FINAL_THRESHOLD) {
      // A fresh list per pass stops a wider pass from duplicating contacts kept by a narrower one.
      toFilter = new ArrayList<>();
      Util.log(TAG, "threshold: " + threshold);
      for (ContactDistance contact : temp) {
        flag = false;
        for (int aExclusion : exclusion) {
          if (aExclusion == contact.getContact().getType()) {
            flag = true;
            break;
          }
        }
        if (flag) {
          Util.log(TAG, "is excluded");
          toFilter.add(contact);
        } else if (contact.getDistance() < threshold && contact.getDistance() != 0) {
          toFilter.add(contact);
        }
      }
      threshold += THRESHOLD_INCREMENT;
      // If no pass keeps anything, toFilter ends empty and the view receives an empty list rather
      // than no callback.
      if (!toFilter.isEmpty()) {
        break;
      }
    }
    temp.clear();
    temp.addAll(toFilter);
    resultView.setContactsResult(temp);
  }

  @Override public void searchApiPost(final String keyword, final int type) {
    Util.log(TAG, "Searching online...");
    final Location location = getLastKnownLocation();
    Map<String, String> params = new HashMap<>();
    params.put("latitude", Double.toString(location.getLatitude()));
    params.put("longitude", Double.toString(location.getLongitude()));
    params.put("query", keyword.trim());
    // A type of -1 passes through unchanged while any other is shifted up by one, so 2 is sent as
    // "3" and -1 as "-1"; the offline search receives the unshifted type.
    int parsedType = (-1 != type) ? type + 1 : -1;
    params.put("type", Integer.toString(parsedType));
    Util.log(TAG, params.toString());
    APIManager.getInstance()
        .postSearchContacts(context, params, new Response.Listener<String>() {

          @Override public void onResponse(String response) {
            Gson gson = new Gson();
            if (response != null) {
              Util.log(TAG, "Nearby contacts found!! ");
              Util.log(TAG, response);
              SearchList list = gson.fromJson(response, SearchList.class);
              // Unlike the nearby lookup, a null response or null parse result gives neither a
              // view callback nor an offline fallback, and an empty result list is passed on as
              // is.
              if (list != null) {
                resultView.setContactsResult(list.getResults());
              }
            } else {
              Util.log(TAG, "Query failed");
            }
          }
        }, new Response.ErrorListener() {

          @Override public void onErrorResponse(VolleyError error) {
            // The keyword goes to the offline search as typed; ContactDatabase quotes it.
            Util.log(TAG, "keyword : " + keyword + " type : " + type);
            Util.logError(TAG, "Error getting nearest contacts : " + error.getMessage());
            ContactDatabase db = new ContactDatabase(context);
            resultView.setContactsResult(db.searchData(keyword, type));
          }
        });
  }

  /**
   * The list is scoped to the region, province and city saved in preferences. A null response or
   * an error falls back to the local database with the keyword as typed.
   */
  @Override public void getBarangayList(final String keyword) {
    Util.log(TAG, "Getting barangay list...");
    AddressInfo addressInfo = new AddressInfo();
    addressInfo.region = SharedPrefUtils.getRegion(context);
    addressInfo.province = SharedPrefUtils.getProvince(context);
    addressInfo.city = SharedPrefUtils.getCity(context);
    APIManager.getInstance()
        .getBarangayList(context, keyword.trim(), addressInfo,
            new Response.Listener<String>() {

              @Override public void onResponse(String response) {
                Util.log(TAG, "List found.");
                Util.log(TAG, response);
                Gson gson = new Gson();
                if (response != null) {
                  BarangayList list = gson.fromJson(response, BarangayList.class);
                  // A body that Gson parses to null leaves the view without a callback; only a
                  // null response or a request error reaches the offline list.
                  if (list != null) {
                    resultView.setBarangayListResult(list.getBarangayList());
                  }
                } else {
                  Util.log(TAG, "keyword : " + keyword);
                  Util.logError(TAG, "Query failed. Getting offline list.");
                  getBarangayListOffline(keyword);
                }
              }
            }, new Response.ErrorListener() {

              @Override public void onErrorResponse(VolleyError error) {
                Util.log(TAG, "keyword : " + keyword);
                Util.logError(TAG, "Query failed. Getting offline list.");
                getBarangayListOffline(keyword);
              }
            });
  }

  /**
   * Collects phone numbers for the named barangay and hands them to the call or share callback
   * chosen by handlerType. The keyword is sent untrimmed and reused as the contact name in the
   * callback. A null response, a JSON error or a request error each switch to the offline lookup.
   */
  @Override public void getBarangayContacts(final String keyword, final int handlerType) {
    Util.log(TAG, "Getting barangay contacts from + " + keyword);
    AddressInfo addressInfo = new AddressInfo();
    addressInfo.region = SharedPrefUtils.getRegion(context);
    addressInfo.province = SharedPrefUtils.getProvince(context);
    addressInfo.city = SharedPrefUtils.getCity(context);
    APIManager.getInstance()
        .getBarangayContacts(context, keyword, addressInfo,
            new Response.Listener<JSONArray>() {

              @Override public void onResponse(JSONArray response) {
                if (response != null) {
                  // numbers gathers the numbers of all array elements, and the view is called once
                  // with all of them. An empty array produces no view callback at all.
                  final List<String> numbers = new ArrayList<>();
                  try {
                    for (int ndx = 0; ndx < response.length(); ndx++) {
                      final JSONObject barangay = response.getJSONObject(ndx);
                      // Each element is parsed as a ContactDistance only to read its numbers; its
                      // other fields are discarded.
                      ContactDistance contact =
                          new Gson().fromJson(barangay.toString(), ContactDistance.class);
                      if (contact != null) {
                        numbers.addAll(contact.getNumbers());
                      }
                    }
                    if (response.length() > 0) {
                      // A handlerType other than the two constants produces no callback, here or
                      // in the offline fallback.
                      switch (handlerType) {
                        case BARANGAY_CONTACT_CALL:
                          resultView.callBarangayContact(keyword, numbers);
                          break;
                        case BARANGAY_CONTACT_SHARE:
                          resultView.shareBarangayContact(keyword, numbers);
                          break;
                      }
                    }
                  } catch (JSONException e) {
                    // An exception partway through discards the numbers gathered so far and
                    // repeats the whole lookup offline, which can still produce a callback.
                    e.printStackTrace();
                    Util.logError(TAG, "Query failed. Getting offline contacts.");
                    Util.log(TAG, "keyword : " + keyword);
                    getBarangayContactsOffline(keyword, handlerType);
                  }
                } else {
                  Util.logError(TAG, "Query failed. Getting offline contacts.");
                  Util.log(TAG, "keyword : " + keyword);
                  getBarangayContactsOffline(keyword, handlerType);
                }
              }
            }, new Response.ErrorListener() {

              @Override public void onErrorResponse(VolleyError error) {
                Util.logError(TAG, "Query failed. Getting offline contacts.");
                Util.log(TAG, "keyword : " + keyword);
                getBarangayContactsOffline(keyword, handlerType);
              }
            });
  }

  private void getBarangayListOffline(String query) {
    ContactDatabase db = new ContactDatabase(context);
    resultView.setBarangayListResult(db.getBarangayList(query));
  }

  /**
   * Dispatches on handlerType the same way as the online path; only the matching case queries the
   * database.
   */
  private void getBarangayContactsOffline(final String keyword, final int handlerType) {
    ContactDatabase db = new ContactDatabase(context);
    switch (handlerType) {
      case BARANGAY_CONTACT_CALL:
        resultView.callBarangayContact(keyword, db.getBarangayContacts(keyword));
        break;
      case BARANGAY_CONTACT_SHARE:
        resultView.shareBarangayContact(keyword, db.getBarangayContacts(keyword));
        break;
    }
  }

  /**
   * Builds a Location with an empty provider name from the coordinates and timestamp saved in
   * preferences. With a null context the fields stay at their zero defaults, so callers would send
   * 0,0 as the position.
   */
  @Override public Location getLastKnownLocation() {
    Location location = new Location("");
    if (context != null) {
      location.setLatitude(SharedPrefUtils.getLatitude(context));
      location.setLongitude(SharedPrefUtils.getLongitude(context));
      location.setTime(SharedPrefUtils.getLocationTimestamp(context));
    }
    return location;
  }

  @Override public void setIsConnected(boolean state) {
    isConnected = state;
  }
}
