/*
 * Turns a device Location into a region, province and city by reverse geocoding, then stores them
 * with the coordinates and fix time in shared preferences. getAddressInfo sends the "lat,lng"
 * request through APIManager; a response is parsed by getAddressInfoFromLocation, which normalises
 * the names through the getCorrect helpers and a region table built in the constructor from two
 * string-array resources. When the place differs from the stored one, the last chosen barangay is
 * cleared. Results reach the caller through OnAddressUpdatedListener: onAddressUpdated after a
 * save, onError otherwise.
 */
package com.fenvolin.emergency321.helpers;

import android.content.Context;
import android.location.Location;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenvolin.emergency321.R;
import com.fenvolin.emergency321.SharedPrefUtils;
import com.fenvolin.emergency321.models.AddressInfo;
import com.fenvolin.emergency321.util.FirebaseAnalyticsUtil;
import com.fenvolin.emergency321.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressInfoManager {
    private static final String TAG = "AddressInfoManager";
    /**
     * Number of key/value pairs copied into REGIONS; region_key and region_value must each have at
     * least this many entries, or the constructor throws ArrayIndexOutOfBoundsException.
     */
    private static final int REGIONS_LENGTH = 28;

    private static AddressInfoManager instance;

    /**
     * Maps a geocoder short region name to the name the app stores; filled once in the constructor
     * and only read afterwards.
     */
    private final HashMap<String, String> REGIONS = new HashMap<>();
    /**
     * Replaced by every getAddressInfo call and read by the success path, so a response to an
     * earlier call is reported to the most recent listener.
     */
    private OnAddressUpdatedListener listener;

    public interface OnAddressUpdatedListener {
        void onAddressUpdated();

        void onError(String message);
    }

    private AddressInfoManager(Context context) {
        String[] regionKeys = context.getResources().getStringArray(R.array.region_key);
        String[] regionValues = context.getResources().getStringArray(R.array.region_value);

        for (int i = 0; i < REGIONS_LENGTH; ++i) {
            REGIONS.put(regionKeys[i], regionValues[i]);
        }
    }

    /**
     * The context is used only on the first call, to read the region arrays; later calls ignore
     * it.
     */
    public static AddressInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new AddressInfoManager(context);
        }

        return instance;
    }

    /**
     * Reads address_components of the first geocoding result only; an empty or missing results
     * array throws JSONException and lands in the catch branch.
     */
    private void getAddressInfoFromLocation(final Context context, final String TAG, final JSONObject response, final Location location) {
        try {
            JSONArray addressComponents = response
                    .getJSONArray("results")
                    .getJSONObject(0)
                    .getJSONArray("address_components");

            boolean found = false;
            AddressInfo addressInfo = new AddressInfo();

            // Both loops stop as soon as an administrative_area_level_1 type is seen, so later
            // components are never read; city and province stay null unless they appear earlier,
            // and the getCorrect helpers then turn null into "".
            for (int i = 0; i < addressComponents.length() && !found; ++i) {
                JSONObject address = addressComponents.getJSONObject(i);
                JSONArray addressTypes = address.getJSONArray("types");

                for (int j = 0; j < addressTypes.length() && !found; ++j) {
                    if (addressTypes.getString(j).equals("locality")) {
                        addressInfo.city = address.getString("long_name");
                    }
                    if (addressTypes.getString(j).equals("administrative_area_level_2")) {
                        addressInfo.province = address.getString("short_name");
                    }
                    if (addressTypes.getString(j).equals("administrative_area_level_1")) {
                        addressInfo.region = address.getString("short_name");
                        found = true;
                    }
                }
            }

            if (found) {
                addressInfo.province = getCorrectProvinceString(addressInfo.province);
                addressInfo.city = getCorrectCityString(addressInfo.city);
                addressInfo.region = getCorrectRegionString(addressInfo.region);

                Util.log(TAG, "Region found! " + addressInfo);

                // Reset last chosen barangay
                if (!isSameAddressInfo(context, addressInfo)) {
                    Util.log(TAG, "Address updated! " + addressInfo + " Resetting barangay list");
                    SharedPrefUtils.setLastChosenBarangay(context, "");
                }

                SharedPrefUtils.setLocationSharedPreferences(
                        context,
                        location.getLatitude(),
                        location.getLongitude(),
                        addressInfo.getRegion(),
                        addressInfo.getProvince(),
                        addressInfo.getCity(),
                        location.getTime());

                FirebaseAnalyticsUtil.get(context).logUserRegion(addressInfo.region);

                if (listener != null) {
                    listener.onAddressUpdated();
                }
            } else {
                Util.logError(TAG, "Region not found");

                if (listener != null) {
                    listener.onError("Address not found. Invalid coordinates");
                }
            }
        } catch (JSONException e) {
            Util.logError(TAG, "Region not found");

            // A fix with a latitude or longitude of exactly 0.0 is not saved; otherwise the
            // coordinates and time are kept with empty region, province and city.
            if (location.getLongitude() != 0.0 && location.getLatitude() != 0.0) {
                SharedPrefUtils.setLocationSharedPreferences(context, location.getLatitude(), location.getLongitude(), "", "", "", location.getTime());
            }

            if (listener != null) {
                listener.onError(e.getMessage());
            }
        }
    }

    private boolean isSameAddressInfo(Context context, AddressInfo addressInfo) {
        // Case-insensitive match on all three fields; any difference counts as a new place.
        return addressInfo.getRegion().equalsIgnoreCase(SharedPrefUtils.getRegion(context)) &&
                addressInfo.getCity().equalsIgnoreCase(SharedPrefUtils.getCity(context)) &&
                addressInfo.getProvince().equalsIgnoreCase(SharedPrefUtils.getProvince(context));
    }

    public void getAddressInfo(final Context context, final String TAG, final Location location, final OnAddressUpdatedListener listener) {
        final String latlng = location.getLatitude() + "," + location.getLongitude();
        this.listener = listener;

        APIManager.getInstance().getAddressInfo(context, latlng, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                getAddressInfoFromLocation(context, TAG, response, location);
            }
        }, new Response.ErrorListener() {
            // A network or HTTP failure takes the same save-and-report path as the JSON failure
            // branch, but reports to the listener argument rather than the field.
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.logError(TAG, "Region not found");

                if (location.getLongitude() != 0.0 && location.getLatitude() != 0.0) {
                    SharedPrefUtils.setLocationSharedPreferences(context, location.getLatitude(), location.getLongitude(), "", "", "", location.getTime());
                }

                if (listener != null) {
                    listener.onError(error.getMessage());
                }
            }
        });
    }

    /**
     * Replaces ñ with n, then removes at most one affix: a trailing "city", or a leading "lungsod
     * ng" or "bayan ng".
     */
    private String getCorrectCityString(String currentCity) {
        if (currentCity == null) {
            return "";
        }

        if (currentCity.contains("ñ")) {
            currentCity = currentCity.replace("ñ", "n");
        }

        if (currentCity.length() > 4 && currentCity.substring(currentCity.length() - 4).equalsIgnoreCase("city")) {
            // Drops the four letters and the one character before them, e.g. "Makati City" (length
            // 11) becomes substring(0, 6) = "Makati".
            String correctString = currentCity.substring(0, currentCity.length() - 5);
            Util.log(TAG, "Correct string: " + correctString);
            return correctString;
        } else if (currentCity.length() > 11 && currentCity.substring(0, 10).equalsIgnoreCase("lungsod ng")) {
            // Skips the ten prefix letters plus one separator, e.g. "Lungsod ng Maynila" becomes
            // "Maynila".
            String correctString = currentCity.substring(11);
            Util.log(TAG, "Correct string: " + correctString);
            return correctString;
        } else if (currentCity.length() > 9 && currentCity.substring(0, 8).equalsIgnoreCase("bayan ng")) {
            currentCity = currentCity.substring(9);
            Util.log(TAG, "Correct string: " + currentCity);
        }

        return currentCity;
    }

    /**
     * Removes a leading "lalawigan ng" plus one separator, e.g. "Lalawigan ng Bulacan" becomes
     * "Bulacan"; other names pass through unchanged and null becomes "".
     */
    private String getCorrectProvinceString(String currentProvince) {
        if (currentProvince == null) {
            return "";
        }

        if (!currentProvince.isEmpty() && currentProvince.length() > 13 && currentProvince.substring(0, 12).equalsIgnoreCase("lalawigan ng")) {
            currentProvince = currentProvince.substring(13);
            Util.log(TAG, "Correct string: " + currentProvince);
        }

        return currentProvince;
    }

    /**
     * A name with no entry in REGIONS, including null, is returned unchanged.
     */
    private String getCorrectRegionString(String currentRegion) {
        String r = REGIONS.get(currentRegion);
        return r != null ? r : currentRegion;
    }
}
