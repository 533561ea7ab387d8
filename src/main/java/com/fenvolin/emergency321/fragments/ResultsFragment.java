/*
 * Shows emergency contacts or barangay names for one service or one search keyword, and loads them
 * through a presenter once a recent device location is known. onAttach stores the host, onCreate
 * reads the position, industry, search flag and keyword, and onCreateView builds the views and
 * adapter in init. onResume then checks the last location: a fresh fix loads the list at once,
 * while a stale one first requests a new fix and an address lookup. The presenter answers through
 * setContactsResult and setBarangayListResult, which append to the two lists and refresh the
 * progress, empty and list views. On tablets a services pane is also shown beside the results.
 */
package com.fenvolin.emergency321.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenvolin.emergency321.Constants;
import com.fenvolin.emergency321.Listeners;
import com.fenvolin.emergency321.MainActivity;
import com.fenvolin.emergency321.R;
import com.fenvolin.emergency321.SharedPrefUtils;
import com.fenvolin.emergency321.adapters.OtherNumListAdapter;
import com.fenvolin.emergency321.adapters.ResultsListAdapter;
import com.fenvolin.emergency321.adapters.ServicesListAdapter;
import com.fenvolin.emergency321.helpers.AddressInfoManager;
import com.fenvolin.emergency321.helpers.NetworkSingleton;
import com.fenvolin.emergency321.helpers.UserLocation;
import com.fenvolin.emergency321.models.ContactDistance;
import com.fenvolin.emergency321.models.Industry;
import com.fenvolin.emergency321.presenter.IResult;
import com.fenvolin.emergency321.presenter.ResultPresenter;
import com.fenvolin.emergency321.util.Util;
import com.fenvolin.emergency321.views.CustomRoundedCornerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the view side of IResult: ResultPresenter is given this fragment and calls back into the
 * set, call and share methods below.
 */
public class ResultsFragment extends Fragment implements IResult.ResultView {
    private static final String TAG = "ResultsFragment";
    /**
     * Shown only when both contacts and barangayList are empty after a load, and hidden when a new
     * location request starts.
     */
    private LinearLayout mNotFoundView;
    private View mRootView;
    private RecyclerView mResultsList;
    private ResultsListAdapter mResultsListAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    //listeners
    private Listeners mListener;
    /**
     * mActivity, mContext and mListener are set in onAttach and nulled in onDetach, so code that
     * runs after detach checks them for null first.
     */
    private Activity mActivity;
    private Context mContext;
    //fab
    private FloatingActionButton mScrollUpFab;
    //data
    private ArrayList<ContactDistance> contacts;
    private ArrayList<String> barangayList;
    /**
     * Service index passed to the presenter's requests; if it equals Constants.DEFAULT_POSITION
     * and no search is active, populateContactList requests nothing.
     */
    private int mPosition;
    private Industry mIndustry;
    /**
     * When true, the list comes from keyword: a barangay lookup for the LGU industry, otherwise a
     * search request.
     */
    private boolean isSearching;
    private String keyword = "";
    private List<Industry> mIndustries;
    private IResult.Presenter mPresenter;
    private int[] mServicesArrayImg;
    private SlidingPaneLayout servicesSlidingPaneLayout;
    private RelativeLayout leftPane, rightPane;
    /**
     * Card that is only made visible for the DFA industry, filled by setDFAHeader.
     */
    private CustomRoundedCornerLayout mDFAContainer;
    private ListView sevicesTabListview;
    private UserLocation userLocation;
    private ServicesListAdapter mServicesListAdapter;
    String mServicesArray[];

    /**
     * Made visible while a request or location fix is pending; notifyDataSetChanged hides it once
     * results arrive.
     */
    private LinearLayout mProgressBar;
    /**
     * A last known location younger than this, 300000 ms or five minutes, is reused in onResume
     * instead of requesting a new fix.
     */
    private static final int TIMEOUT = 1000 * 60 * 5;

    public static ResultsFragment newInstance(int position, Industry industry, boolean isSearching, String keyword) {
        ResultsFragment fragment = new ResultsFragment();

        // The values go in the arguments, which the system keeps when it recreates the fragment;
        // onCreate reads them into the fields.
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("industry", industry);
        args.putBoolean("isSearching", isSearching);
        args.putString("keyword", keyword);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() holds these keys only when the fragment was built by newInstance, which
        // is the contract this read relies on.
        mPosition = getArguments().getInt("position");
        mIndustry = (Industry) getArguments().getSerializable("industry");
        isSearching = getArguments().getBoolean("isSearching");
        keyword = getArguments().getString("keyword");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_results, container, false);

        // init runs after inflation because it looks up every child view in mRootView.
        init();
        // Phones get an expandable toolbar and tablets a fixed one.
        if (mActivity != null){
            ((MainActivity)mActivity).setToolbarExpandable(!Util.isTablet(mActivity));
        }
        return mRootView;
    }

    private void showAlertForFirstLocation() {
        Util.showAlertDialog(Constants.DIALOG_TYPE_NO_CONNECTION, "Internet connection is required", "Please turn on your mobile data or connect to a WiFi connection to use this service", getContext());
    }

    private void showAlertForLocation(){
        // The alert appears when either the GPS or the network location provider is off, not only
        // when both are.
        if (getContext() != null && (!Util.isGPSEnabled(getContext()) || !Util.isNetworkEnabled(getContext()))){
            Util.showAlertDialog(Constants.DIALOG_TYPE_NO_LOCATION, "Turn Location on", "Please select High accuracy location mode in Menu > Settings > Location", getContext());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Util.log(TAG, " SAMSUNG 321 : ON VIEW CREATED");
    }

    private void populateIndustries(){
        mIndustries = new ArrayList<>();
        // Requires array_services to hold at least six entries, one for each icon below, or the
        // loop indexes past its end.
        mServicesArray = mContext.getResources().getStringArray(R.array.array_services);
        int c = 0;
        mServicesArrayImg = new int[]{R.drawable.ic_police, R.drawable.ic_medical, R.drawable.ic_fire,
        R.drawable.ic_motor, R.drawable.ic_disaster, R.drawable.ic_redcross};

        for (; c < mServicesArrayImg.length; c++) {
            // Ids run from 1 to 6, so the item click handler subtracts 1 to get back the list
            // index; the icon is stored as the resource id turned into a string.
            mIndustries.add(new Industry(c + 1, mServicesArray[c], mServicesArrayImg[c] + ""));
        }

        // When called from init this runs before mResultsListAdapter is created, so on a first
        // creation it does nothing.
        notifyDataSetChanged();
    }

    private void populateContactList() {
        // Posted to the UI thread so it can be called from the location and address callbacks in
        // onResume, which may run elsewhere.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Util.log(TAG, "is populating");

                // Results are appended by setContactsResult and setBarangayListResult, so both
                // lists are cleared first to keep a reload from duplicating rows.
                barangayList.clear();
                contacts.clear();
                mResultsListAdapter.notifyDataSetChanged();
                boolean isConnected = Util.isInternetConnected(mContext);
                Util.log(TAG, "is connected = " + isConnected);

                // Connectivity is checked just before each request so the presenter knows whether
                // it can go online.
                mPresenter.setIsConnected(isConnected);

                if (isSearching) {
                    // Meaning we were brought from the Search interface
                    Util.log(TAG, "is searching");
                    // LGU results are barangay names looked up by the keyword; every other
                    // industry, or no industry, uses the search request for mPosition.
                    if(mIndustry != null && Constants.INDUSTRY_LGU == mIndustry.getId()){
                        mPresenter.getBarangayList(keyword);
                    } else {
                        mPresenter.searchApiPost(keyword,   mPosition);
                    }

                } else if (mPosition != Constants.DEFAULT_POSITION) {
                    Util.log(TAG, "is not searching: ");
                    // Outside search, LGU reuses the barangay last chosen and stored in shared
                    // preferences, and DFA shows its card before fetching contacts.
                    if(mIndustry != null && Constants.INDUSTRY_LGU == mIndustry.getId()){
                        mPresenter.getBarangayList(SharedPrefUtils.getLastChosenBarangay(getContext()));
                    } else if(mIndustry != null && Constants.INDUSTRY_DFA == mIndustry.getId()){
                        setDFAHeader();
                    } else {
                        mPresenter.getNearestContactsPost(mPosition);
                    }
                }
            }
        });
    }

    private void setDFAHeader(){
        // The card is shown at once and filled with fixed text, while the contact list below it
        // still loads through the request at the end of this method.
        mDFAContainer.setVisibility(View.VISIBLE);
        // round all four corners
        mDFAContainer.setRoundMode(15);
        TextView name = mDFAContainer.findViewById(R.id.tv_result_name);
        name.setText("Department of Foreign Affairs");
        TextView address = mDFAContainer.findViewById(R.id.tv_address);
        address.setText("2330 Roxas Boulevard, Pasay City, 1300, Philippines \n\n dfa.gov.ph");
        // Call, location share and divider are hidden; only the messenger button stays as the way
        // to reach this office.
        mDFAContainer.findViewById(R.id.call_button).setVisibility(View.GONE);
        mDFAContainer.findViewById(R.id.location_share_container).setVisibility(View.GONE);
        mDFAContainer.findViewById(R.id.list_divider).setVisibility(View.GONE);
        mDFAContainer.findViewById(R.id.btn_connect_with_messenger).setVisibility(View.VISIBLE);
        mDFAContainer.findViewById(R.id.btn_connect_with_messenger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = "https://m.facebook.com/messages/thread/138743156280527/";
                // The web thread link is the fallback; when either messenger app is installed its
                // app link is opened instead.
                if(Util.isFacebookMessengerInstalled(getContext()) ||  Util.isFacebookMessengerLiteInstalled(getContext())){
                    link = "fb-messenger://user/138743156280527";
                }

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(i);
            }
        });

        // Fetches the nearest contacts for this position, the same request used for the other
        // services.
        mPresenter.getNearestContactsPost(mPosition);
    }

    private void notifyDataSetChanged() {
        Util.log(TAG, "Data Set Changed");
        Util.log(TAG, SharedPrefUtils.getLatitude(getActivity()) + "");
        Util.log(TAG, SharedPrefUtils.getLongitude(getActivity()) + "");
        // Both checks are needed: after onDetach mActivity is null, and before init builds the
        // adapter mResultsListAdapter is null.
        if (mActivity != null) {
            if(mResultsListAdapter != null){
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mResultsListAdapter.notifyDataSetChanged();
                        boolean isEmpty = contacts == null || contacts.isEmpty();
                        Util.log(TAG, isEmpty + "");
                        mProgressBar.setVisibility(View.GONE);
                        // Either list alone is enough to hide the empty view; for example a
                        // barangay search with five names and no contacts still shows the list.
                        if ((contacts == null || contacts.isEmpty()) && (barangayList == null || barangayList.isEmpty())){
                            mNotFoundView.setVisibility(View.VISIBLE);
                        } else {
                            mNotFoundView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping these references stops later callbacks from reaching the detached host, since
        // they check for null first.
        mListener = null;
        mActivity = null;
        mContext = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending network requests and the location timer are stopped, so results only arrive
        // while the fragment is resumed; onResume starts them again if the list is still empty.
        NetworkSingleton.getInstance(getActivity()).cancelAll();
        if (userLocation != null){
            userLocation.cancelTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.log(TAG, "onResume()");

        if (mActivity != null) {
            // The industry name is used only when the fragment carries the tag fragment_results;
            // otherwise a search shows the keyword as its header.
            if (mIndustry != null && "fragment_results".equals(getTag())) {
                ((MainActivity) mActivity).setToolbarHeader(mIndustry.getName());
            } else if (isSearching) {
                ((MainActivity) mActivity).setToolbarHeader("Search Results for \"" + keyword + "\"");
            }
        }

        if (mContext != null){
            Location currentLoc = mPresenter.getLastKnownLocation();
            long lastLocationMills = System.currentTimeMillis() - currentLoc.getTime();
            Util.log(TAG, " SAMSUNG 321 : " + System.currentTimeMillis() + " | " + currentLoc.getTime() + " | " + lastLocationMills);
            // A fix is treated as usable when it is younger than TIMEOUT and has a non-zero
            // altitude or latitude; for example a fix two minutes old gives 120000 < 300000 and is
            // reused.
            if (TIMEOUT > lastLocationMills && (currentLoc.getAltitude() != 0 || currentLoc.getLatitude() != 0)/*current location is valid*/){
                Util.log(TAG, " SAMSUNG 321 : GOT LOCATION : POP CONT LIST");
                // Reloads only when nothing is listed yet and the empty view is not showing, so
                // resuming over a loaded or empty result keeps what is on screen.
                if ((mResultsListAdapter == null || mResultsListAdapter.getItemCount() <= 0) && mNotFoundView.getVisibility() != View.VISIBLE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    populateContactList();
                }
            } else {
                Util.log(TAG, "current loc is 0,0");
                // Old rows and the empty view are cleared so only the progress view shows while
                // the new fix is awaited.
                contacts.clear();
                mResultsListAdapter.notifyDataSetChanged();
                if (mNotFoundView.getVisibility() == View.VISIBLE){
                    mNotFoundView.setVisibility(View.GONE);
                }
                mProgressBar.setVisibility(View.VISIBLE);
                // Kept in a field so onPause can cancel its timer.
                userLocation = new UserLocation();
                try {
                    // getLocation returns false when it cannot start a request, and the location
                    // alert is shown then; otherwise the result arrives later in gotLocation.
                    if (!userLocation.getLocation(getContext(), new UserLocation.LocationResult() {
                        @Override
                        public synchronized void gotLocation(Location location) {
                            Util.log(TAG, " SAMSUNG 321 : GOT LOCATION");
                            if (location != null) {
                                Util.log(TAG, "" + location.getLatitude());
                                Util.log(TAG, "" + SharedPrefUtils.getLatitude(getActivity()));
                                Util.log(TAG, "" + location.getLongitude());
                                Util.log(TAG,  "" + SharedPrefUtils.getLongitude(getActivity()));

                                // The address is looked up before the list loads so that data is
                                // up to date for the requests; the list loads on both success and
                                // error.
                                AddressInfoManager.getInstance(getContext()).getAddressInfo(getContext(), TAG, location, new AddressInfoManager.OnAddressUpdatedListener() {
                                    @Override
                                    public void onAddressUpdated() {
                                        populateContactList();
                                    }

                                    @Override
                                    public void onError(String message) {
                                        Util.logError(TAG, message);
                                        populateContactList();
                                    }
                                });
                            } else {
                                // A null fix means no location was found, and the alert is shown
                                // on the UI thread because this callback may run elsewhere.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAlertForLocation();
                                    }
                                });
                            }
                        }
                    })) {
                        showAlertForLocation();
                    }
                } catch (Exception e){
                    Util.logError(TAG, e.getMessage());
                    // No request runs, so the progress view is hidden here.
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void setContactsResult(List<ContactDistance> data) {
        // Appends to the list the adapter was built with, then refreshes the adapter, progress and
        // empty views.
        contacts.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void setBarangayListResult(List<String> data) {
        // Same path as setContactsResult, but for barangay names.
        barangayList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void callBarangayContact(String brgyName, List<String> contacts) {
        // More than one number opens a chooser dialog; a single number is called directly, so the
        // list must hold at least one entry.
        if(contacts.size() > 1){
            showBarangayContactsDialog(brgyName, contacts);
        }  else {
            mListener.callEmergencyHotline(0, contacts.get(0), brgyName, "");
        }
    }

    //for brgy contact
    private void showBarangayContactsDialog(String brgyName, List<String> otherContacts) {

        // Each number row goes through mListener, so tapping one places the call through the host
        // activity.
        OtherNumListAdapter adapter = new OtherNumListAdapter(mContext, otherContacts, mListener);
        adapter.setSkipFormat(true);
        // The dialog is shown first because its layout views only exist in the window after
        // show(), and the two lookups below need them.
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setView(R.layout.other_number_dialog).show();

        ((TextView)alertDialog.getWindow().findViewById(R.id.tv_other_number_title)).setText("LGU Contact - " + brgyName);
        ((ListView)alertDialog.getWindow().findViewById(R.id.lv_other_number_list)).setAdapter(adapter);

        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Pinned to the bottom edge and stretched to the full width of the screen.
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        window.findViewById(R.id.tv_other_number_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // A transparent window background leaves only the layout's own background visible.
        window.setBackgroundDrawableResource(R.color.transparent);


    }

    @Override
    public void shareBarangayContact(String brgy, List<String> contacts) {
        // Builds a text with the barangay name, an empty second field and the numbers, and hands
        // it to the host to share.
        mListener.onShareButtonClicked(Util.generateTextForSharing(brgy, "", contacts));
    }

    private void init() {
        Util.log(getTag(), "results fragment is here");

        // New lists each time the view is created; the adapter below is built on these, and
        // results are added to them in place before it is notified.
        contacts = new ArrayList<>();
        barangayList = new ArrayList<>();
        // Built with mContext, which onAttach set before onCreateView ran.
        mPresenter = new ResultPresenter(this, mContext);

        // Without an industry the flag stays false and the adapter receives industry id -1.
        boolean isRequestLocation = false;
        if (mIndustry != null){
            isRequestLocation = mIndustry.getIsGenericService();
        }

        mNotFoundView = mRootView.findViewById(R.id.not_found_container);
        mNotFoundView.setVisibility(View.GONE);
        mProgressBar = mRootView.findViewById(R.id.progress_container);
        mProgressBar.setVisibility(View.GONE);

        mResultsList = mRootView.findViewById(R.id.result_list);
        mResultsList.setHasFixedSize(false);

        /** services sliding pane layout**/
        servicesSlidingPaneLayout = mRootView.findViewById(R.id.services_sliding_pane_layout);
        /** left and right pane**/
        leftPane = mRootView.findViewById(R.id.left_pane);
        rightPane = mRootView.findViewById(R.id.right_pane);

        // Tablets list the services in the left pane beside the results; phones hide that pane and
        // show only the results.
        if(Util.isTablet(mContext)) {
            populateIndustries();
            sevicesTabListview = mRootView.findViewById(R.id.sevices_tab_listview);
            mServicesListAdapter = new ServicesListAdapter(mContext, mIndustries);
            sevicesTabListview.setAdapter(mServicesListAdapter);
            mResultsList.setNestedScrollingEnabled(false);
            leftPane.setVisibility(View.VISIBLE);
            // The pane is opened before its widths are set, so adjustRightPaneWidth takes the open
            // branch.
            servicesSlidingPaneLayout.openPane();
            adjustRightPaneWidth();
            sevicesTabListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    // Converts the 1-based industry id back to its index and passes the chosen
                    // industry to the host.
                    mListener.onServiceSelected(mIndustries.get(position).getId() - 1, mIndustries.get(position));
                }
            });

            // Each open or close recomputes the right pane width; slide progress is ignored.
            servicesSlidingPaneLayout.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View view, float v) {

                }
                @Override
                public void onPanelOpened(View view) {
                    adjustRightPaneWidth();
                }

                @Override
                public void onPanelClosed(View view) {
                    adjustRightPaneWidth();
                }
            });
        } else {
            // On phones the list takes part in nested scrolling, which is likely what the
            // expandable toolbar set in onCreateView responds to.
            mResultsList.setNestedScrollingEnabled(true);
            rightPane.setVisibility(View.VISIBLE);
            leftPane.setVisibility(View.GONE);
        }

        mLayoutManager = new LinearLayoutManager(getActivity());
        mResultsList.setLayoutManager(mLayoutManager);

        mResultsListAdapter = new ResultsListAdapter(
                getActivity(),
                isRequestLocation,
                contacts,
                barangayList,
                mIndustry != null ? mIndustry.getId() : -1
        );
        // The adapter gets the host listener and the presenter so row actions reach both.
        mResultsListAdapter.setActivityListener(mListener);

        mResultsListAdapter.setResultPresenter(mPresenter);

        mResultsList.setAdapter(mResultsListAdapter);

        // The listener reads mScrollUpFab only when the list scrolls, by which point it has been
        // assigned below.
        mResultsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager)mResultsList.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // The button appears once the first row has scrolled off screen and hides again
                // when row 0 is visible.
                if (firstVisibleItemPosition > 0){
                    if (!mScrollUpFab.isShown()){
                        mScrollUpFab.show();
                    }
                } else {
                    if (mScrollUpFab.isShown()){
                        mScrollUpFab.hide();
                    }
                }
            }

        });

        /*scroll up fab*/
        mScrollUpFab = mRootView.findViewById(R.id.scroll_fab);
        mScrollUpFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mResultsList.scrollToPosition(0);
            }
        });
        // Looked up here so setDFAHeader can fill it later.
        mDFAContainer = mRootView.findViewById(R.id.dfa_container);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement Listeners; any other host fails here with a ClassCastException
        // that names it.
        try {
            mContext = context;
            mActivity = this.getActivity();
            mListener = (Listeners) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnResultClickedListener");
        }
    }

    /**
     * On a screen 1200 px wide the left pane gets 600 px, and the right pane gets 605 px while the
     * sliding pane is open or 1200 px when it is closed.
     */
    private void adjustRightPaneWidth(){
        try {
            int sizeX = Util.getScreenSize(mContext);

            ViewGroup.LayoutParams leftPaneParams = this.leftPane.getLayoutParams();
            leftPaneParams.width = sizeX / 2;
            this.leftPane.setLayoutParams(leftPaneParams);

            ViewGroup.LayoutParams rightPaneParams = this.rightPane.getLayoutParams();
            // When closed, the right pane spans the whole screen width, since the left pane slides
            // out of view.
            if (servicesSlidingPaneLayout.isOpen()) {
                rightPaneParams.width = sizeX / 2 + 5;
                this.rightPane.setLayoutParams(rightPaneParams);
            } else {
                rightPaneParams.width = sizeX;
                this.rightPane.setLayoutParams(rightPaneParams);
            }
        } catch (Exception e){

        }
    }
}
