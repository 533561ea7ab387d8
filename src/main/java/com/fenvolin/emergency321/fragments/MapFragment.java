/*
 * Shows one chosen contact from a list of distance results: its name and address, its extra phone
 * numbers, a list of the other contacts, and a map with one marker at the contact and one at the
 * position stored in SharedPrefUtils. newInstance packs the results, the chosen index and the
 * industry into the arguments, and onCreate unpacks them. onCreateView then fills the views and
 * asks for the map; the map callback, onMapReady, places the markers and fits the camera. onAttach
 * keeps the host activity, which must be MainActivity and implement Listeners, and onDetach drops
 * it. A snackbar warns when no network is found.
 */
package com.fenvolin.emergency321.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.fenvolin.emergency321.Listeners;
import com.fenvolin.emergency321.MainActivity;
import com.fenvolin.emergency321.R;
import com.fenvolin.emergency321.SharedPrefUtils;
import com.fenvolin.emergency321.adapters.OtherContactsListAdapter;
import com.fenvolin.emergency321.adapters.OtherNumListAdapter;
import com.fenvolin.emergency321.models.ContactDistance;
import com.fenvolin.emergency321.models.Industry;
import com.fenvolin.emergency321.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment implements OnMapReadyCallback {

    private static final String TAG = "MapFragment";

    private Activity mActivity;
    private Listeners mListeners;
    private Context mContext;
    private View mRootView;
    private int mPosition;
    private Industry mIndustry;
    private List<ContactDistance> mResults;

    /**
     * The values go in the arguments, which the system keeps when it recreates the fragment;
     * onCreate reads them into the fields. position must be a valid index into results, because
     * init and onMapReady both read results.get(position).
     */
    public static MapFragment newInstance(List<ContactDistance> results, int position, Industry industry) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        // Copying into an ArrayList gives putSerializable a Serializable list, whatever List type
        // the caller passed.
        args.putSerializable("results", new ArrayList<>(results));
        args.putInt("position", position);
        args.putSerializable("industry", industry);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The unchecked cast relies on newInstance storing an ArrayList of ContactDistance under
        // this key.
        mResults = (List<ContactDistance>) getArguments().getSerializable("results");
        mPosition = getArguments().getInt("position");
        mIndustry = (Industry) getArguments().getSerializable("industry");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_maps, container, false);

        // mContext is set only here, and only when the fragment is attached and has results;
        // isNetworkAvailable treats a null context as no network.
        if (mActivity != null && mResults != null) {
            ((MainActivity)mActivity).setToolbarHeader(mResults.get(mPosition).getContact().getName());
            ((MainActivity)mActivity).setToolbarExpandable(false);

            mContext = mActivity;
        }

        // Get map view
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // getMapAsync returns at once and onMapReady runs later with the map, so no markers exist
        // yet when init runs.
        mapFragment.getMapAsync(this);

        // Set map view correctly if Google Play is Available
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity().getApplicationContext()) == ConnectionResult.SUCCESS) {
            // Align the location button at the top of parent
            View locationButton = ((View)mapFragment.getView().findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("4"));
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)locationButton.getLayoutParams();
            // The rule is added to the button's existing layout params object, the one
            // getLayoutParams returned.
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        }

        init();
        checkNetwork();

        return mRootView;
    }

    private void checkNetwork() {
        if (!isNetworkAvailable()) {
            // The snackbar attaches to MainActivity's main container, not to this fragment's view.
            Snackbar snackbar = Snackbar.make(((MainActivity)mContext).getMainContainer(), mContext.getString(R.string.feedback_error), Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(mContext.getResources().getColor(R.color.white));

            View snackbarView = snackbar.getView();
            TextView tvFeedback = snackbarView.findViewById(R.id.snackbar_text);

            Util.initSnackbarLayout(getContext().getResources(), snackbarView, tvFeedback);

            snackbar.show();
        }
    }

    private boolean isNetworkAvailable() {
        boolean isAvailable = false;

        if (mContext != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // isConnectedOrConnecting also counts a network that is still connecting, so the
            // warning shows only when there is no active network or it is neither connected nor
            // connecting.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                isAvailable = true;
            }
        }

        return isAvailable;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // When the fragment is destroyed, the activity's search is shown again through showSearch.
        if (mActivity != null) {
            ((MainActivity)mActivity).showSearch();
        }
    }

    private void init() {
        TextView tvContactName = mRootView.findViewById(R.id.tv_map_contact_name);
        TextView tvAddress = mRootView.findViewById(R.id.tv_map_address);
        TextView tvOtherTitle = mRootView.findViewById(R.id.tv_map_other_title);

        // This is read outside the try, so an out-of-range mPosition or a null contact throws here
        // instead of being logged.
        String contactName = mResults.get(mPosition).getContact().getName();

        try {
            tvContactName.setText(contactName);
            tvAddress.setText(mResults.get(mPosition).getContact().getAddress());
            // The industry name is lower-cased before it goes into the map_other_title format
            // string; a null industry or name throws inside the try.
            tvOtherTitle.setText(String.format(getResources().getString(R.string.map_other_title), mIndustry.getName().toLowerCase()));
        }
        catch(Exception e) {
            // A failure while setting the texts is logged and ends init early, so neither the
            // number list nor the other contacts list gets set up.
            Util.log(TAG, e.getMessage());
            return;
        }

        shouldShowOtherNumber();

        RecyclerView otherContactList = mRootView.findViewById(R.id.other_contact_list);
        // setHasFixedSize lets the list skip re-measuring itself when its adapter content changes.
        otherContactList.setHasFixedSize(true);
        otherContactList.setLayoutManager(new LinearLayoutManager(mActivity));

        // The adapter gets the whole results list, the chosen contact included.
        OtherContactsListAdapter adapter = new OtherContactsListAdapter(mActivity, mResults);
        adapter.setActivityListener(mListeners);
        otherContactList.setAdapter(adapter);

        ViewCompat.setNestedScrollingEnabled(otherContactList, false);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // The user's position comes from SharedPrefUtils, not from the map's own location
            // layer.
            LatLng myLatLng = new LatLng(SharedPrefUtils.getLatitude(mActivity), SharedPrefUtils.getLongitude(mActivity));
            LatLng contactLatLng = new LatLng(mResults.get(mPosition).getContact().getLat(), mResults.get(mPosition).getContact().getLon());

            // A bounds built from both points is the smallest box holding the user and the
            // contact; newLatLngBounds then fits that box with map_padding pixels on each side.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(myLatLng);
            builder.include(contactLatLng);

            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), getResources().getInteger(R.integer.map_padding));

            if (googleMap != null) {
                // The padding is set before moveCamera, so the bounds fit is made inside the
                // padded area.
                googleMap.setPadding(getResources().getDimensionPixelSize(R.dimen.map_view_padding_left),
                        getResources().getDimensionPixelSize(R.dimen.map_view_padding_top),
                        getResources().getDimensionPixelSize(R.dimen.map_view_padding_right),
                        getResources().getDimensionPixelSize(R.dimen.map_view_padding_bottom));

                MarkerOptions contact = new MarkerOptions()
                        .position(contactLatLng)
                        .title(mResults.get(mPosition).getContact().getName());

                MarkerOptions me = new MarkerOptions()
                        .position(myLatLng)
                        .title("You're here")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));

                googleMap.addMarker(contact);
                // Only the blue marker for the user gets its info window opened, because a map
                // shows one info window at a time.
                Marker myMarker = googleMap.addMarker(me);
                if (myMarker != null) {
                    myMarker.showInfoWindow();
                }

                googleMap.moveCamera(cu);
            }
        }
        catch(Exception e) {
            // Any exception is logged, and the steps before it stay applied, so markers may be
            // present while the camera was never moved.
            Util.log(TAG, e.getMessage());
        }
    }

    private void shouldShowOtherNumber() {
        ListView contactNumberList = mRootView.findViewById(R.id.contact_number_list);

        // With no extra numbers, the list keeps the visibility set in the layout and gets no
        // adapter.
        if (mResults.get(mPosition).getNumbers().size() > 0) {
            contactNumberList.setVisibility(View.VISIBLE);

            OtherNumListAdapter numberListAdapter = new OtherNumListAdapter(mContext, mResults.get(mPosition).getNumbers(), mListeners);
            numberListAdapter.setSkipFormat(true);
            contactNumberList.setAdapter(numberListAdapter);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        if (activity != null) {
            mActivity = activity;
            // The cast throws ClassCastException if the host does not implement Listeners.
            mListeners = (Listeners) mActivity;
        }

        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // After detach, mActivity, mContext and mListeners are null, so code guarded by null
        // checks, such as isNetworkAvailable, skips its work.
        if (mActivity != null) {
            mActivity = null;
            mContext = null;
            mListeners = null;
        }

        super.onDetach();
    }
}
