/*
 * Runs the app's main screen. It asks for location and call permissions, and once both are
 * granted, initialize looks up the location, sends first-run users to the age, terms and enable
 * screens, and adds the main fragment. Fragments report back through the Listeners methods, which
 * open results, map and search fragments through startNewFragment or place calls. A static
 * PhoneStateListener records an off-hook state, and together with from321Call this lets onResume
 * or the permission result show a feedback dialog after a contact call. The static isInitialized
 * flag is set by onCreate and initialize and cleared in onPause and onDestroy, so onResume repeats
 * the first-run routing only when nothing has just set it.
 */
package com.fenvolin.emergency321;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.fenvolin.emergency321.fragments.MainFragment;
import com.fenvolin.emergency321.fragments.MapFragment;
import com.fenvolin.emergency321.fragments.ResultsFragment;
import com.fenvolin.emergency321.fragments.ServicesFragment;
import com.fenvolin.emergency321.helpers.APIManager;
import com.fenvolin.emergency321.helpers.AddressInfoManager;
import com.fenvolin.emergency321.helpers.ContactDatabase;
import com.fenvolin.emergency321.helpers.UserLocation;
import com.fenvolin.emergency321.models.Contact;
import com.fenvolin.emergency321.models.ContactDistance;
import com.fenvolin.emergency321.models.Industry;
import com.fenvolin.emergency321.onboarding.AgeVerificationActivity;
import com.fenvolin.emergency321.onboarding.EnableActivity;
import com.fenvolin.emergency321.onboarding.TermsAndConditionsActivity;
import com.fenvolin.emergency321.update.ScheduleAlarm;
import com.fenvolin.emergency321.util.FirebaseAnalyticsUtil;
import com.fenvolin.emergency321.util.Util;
import com.fenvolin.emergency321.views.FeedbackDialog;
import com.xfinity.dahdit.DottedLine;

import java.util.List;

public class MainActivity extends AppCompatActivity implements Listeners {

    /**
     * Both permissions are requested together in onCreate. onRequestPermissionsResult continues
     * only when every returned result is granted.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE,
    };
    /**
     * Request code that onRequestPermissionsResult matches to recognise the result of this
     * permission request.
     */
    private static final int REQUEST = 0;
    private static final String TAG = "MainActivity";
    /**
     * Static because the static listener writes it. It becomes true when any call goes off-hook,
     * and only the feedback paths in onResume and onRequestPermissionsResult reset it to false.
     */
    private static boolean fromOutgoingCall;
    /**
     * Set only by the contact-call overload of callEmergencyHotline. Calls to 911 or from
     * onResultsClicked leave it false, so they never lead to a feedback dialog.
     */
    private boolean from321Call;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Stays Constants.DEFAULT_POSITION until setCurrentPosition stores a selection. Search results
     * receive it together with selectedService.
     */
    private int selectedServiceId = Constants.DEFAULT_POSITION;
    private Industry selectedService;
    private List<Industry> industryArrayList;
    /**
     * Read by removePhoneStateListener to skip unregistering. setPhoneStateListener sets it even
     * on the path where listen was not called.
     */
    private static boolean isListening;
    public ImageView btnBack;
    /**
     * Limits the disabled-app alert to one showing per activity instance. Both initialize and
     * onResume check it before showing the alert.
     */
    private boolean isDialogShown = false;
    private ImageView btnSearch, btnMore, btnDelete;
    private AppBarLayout appBar;
    public ImageView toolbarHeader;
    public View mainContainer, mainBottom;
    public View searchContainer;
    /**
     * Flipped only by toggleSearchBarVisibility. It is true from the start of expand until the end
     * of the collapse animation, and back handling, the search button and the overflow button all
     * read it.
     */
    public boolean isSearching;
    private EditText editTextSearch;
    public TextView emergencyTabText;
    public TextView othersTabText;
    public DottedLine emergencyDottedLine;
    public DottedLine othersDottedLine;
    public TextView mainTitle;
    /**
     * Holds only the alert from showAlertIfDisabled, so that onActivityResult can dismiss it.
     */
    private AlertDialog dialog;
    /**
     * Set in onCreate and read again in onRequestPermissionsResult to decide whether the settings
     * snackbar applies.
     */
    private int currentApiVersion;
    /**
     * Static, so it is shared across instances. onPause and onDestroy clear it, and onResume uses
     * it to decide whether to repeat the onboarding checks.
     */
    private static boolean isInitialized;
    /**
     * Refreshed on every onResume from the launching intent's action, and public so that other
     * classes can read it.
     */
    public static boolean isShowFromLockScreen;

    /**
     * Latest vertical offset of the app bar: 0 when fully expanded, growing more negative as it
     * collapses. displayOverflow adds it when placing the popup.
     */
    int popupHeight;
    /**
     * Id of the contact last called through the contact-call overload. It is passed to
     * FeedbackDialog.
     */
    private int mContactId;

    /**
     * One static instance, so that the same object is registered and later unregistered with
     * LISTEN_NONE. Only the off-hook state is recorded and other states are ignored, so the flag
     * stays true after the call ends.
     */
    public static PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    fromOutgoingCall = true;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The toolbar views must exist before initialize or initSnackbar run, because both change
        // the visibility of views found here.
        initToolbar();

        /**
         * Sets the current API version of the device
         */
        currentApiVersion = android.os.Build.VERSION.SDK_INT;

        /**
         * Since we need to access phone and location
         */
        if (canAccessLocation() && canAccessPhone()) {
            initialize();
        } else {
            // Below M, permissions are granted at install time, so the first branch applies there
            // and this branch does nothing.
            if (currentApiVersion >= Build.VERSION_CODES.M) {
                // Check if user denied the permissions to stop showing the request
                if (!SharedPrefUtils.getFirstRunPreference(this, true) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // This branch runs on a later run when no rationale is offered for either
                    // permission, the usual state after the user denied with "don't ask again". A
                    // new request would show nothing, so the snackbar leads to app settings
                    // instead.
                    initSnackbar();

                } else {
                    requestPermissions(PERMISSIONS, REQUEST);
                    // Marks the activity as initialized so the onResume that directly follows
                    // onCreate does not start onboarding screens while the permission dialog is
                    // pending.
                    isInitialized = true;
                }
            }
        }
    }

    private void initialize() {
        // The callback fetches address info only for a non-null location, and both of its outcomes
        // are only logged. The boolean return value decides below whether the stored coordinates
        // are checked.
        boolean isAddressLocationExists = new UserLocation().getLocation(MainActivity.this, new UserLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                if (location != null) {
                    AddressInfoManager.getInstance(getApplicationContext()).getAddressInfo(getApplicationContext(), TAG, location, new AddressInfoManager.OnAddressUpdatedListener() {
                        @Override
                        public void onAddressUpdated() {
                            Util.log(TAG, "Address updated!");
                        }

                        @Override
                        public void onError(String error) {
                            Util.log(TAG, "Error finding location. " + error);
                        }
                    });
                }

            }
        });

        if (!isAddressLocationExists) {
            double latitude = SharedPrefUtils.getLatitude(this);
            double longitude = SharedPrefUtils.getLongitude(this);
            // A stored pair within 1e-9 of (0, 0) counts as never saved. For example, 0.0/0.0
            // shows the location alert, while 37.5/0.0 does not.
            if (Math.abs(latitude - 0.0) < 1e-09 && Math.abs(longitude - 0.0) < 1e-09)
                showAlertForLocation();
        }

        // On first run at most one onboarding path applies. If the age is unverified and the terms
        // are unaccepted, age verification opens. If the age is verified but the terms are not
        // accepted, the terms open. If the terms are accepted and the enable flag is off, the
        // enable screen opens. An unverified age with accepted terms starts only the enable check.
        if (SharedPrefUtils.getFirstRunPreference(this, true)) {
            boolean isNetworkAvailable = isNetworkAvailable();
            boolean isTermsAndConditionsAccepted = SharedPrefUtils.getTermsAndConditionsAccepted(MainActivity.this, false);
            boolean isAgeVerified = SharedPrefUtils.getAgeVerified(MainActivity.this, false);
            if (!isNetworkAvailable)
                showAlertForNetworkConnection();
            if (!isAgeVerified && !isTermsAndConditionsAccepted) {
                Intent intent = new Intent(this, AgeVerificationActivity.class);
                // With NO_HISTORY the onboarding activity leaves the back stack as soon as the
                // user navigates away from it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
            if (isAgeVerified && !isTermsAndConditionsAccepted) {
                Intent intent = new Intent(this, TermsAndConditionsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
            if (!isSamsung321Enabled() && isTermsAndConditionsAccepted) {
                Intent intent = new Intent(this, EnableActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
            // Tells onResume that the first-run routing has already run for this activity.
            isInitialized = true;
        } else {
            // On later runs the disabled alert is shown only when the settings intent checked by
            // isAppSettingsAvailable resolves. Otherwise the terms screen is shown again whenever
            // shouldForceTnc reads false.
            if (!isSamsung321Enabled() && isAppSettingsAvailable()) {
                isDialogShown = true;
                showAlertIfDisabled();
            } else if (!SharedPrefUtils.shouldForceTnc(MainActivity.this, false)) {
                Intent intent = new Intent(this, TermsAndConditionsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        }

        // The main fragment is added only from initialize, which runs only once both permissions
        // are granted. The search and overflow buttons, hidden in initToolbar, become visible at
        // the same point. A recreated activity already holds its restored main fragment.
        fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag("fragment_main") == null) {
            MainFragment mainFragment = new MainFragment();
            fragmentTransaction = fragmentManager.beginTransaction();
            // viewFragment looks the main fragment up by the tag "fragment_main".
            fragmentTransaction.add(R.id.fragment_container, mainFragment, "fragment_main");
            fragmentTransaction.commit();
        }
        btnSearch.setVisibility(View.VISIBLE);
        btnMore.setVisibility(View.VISIBLE);
        new ContactDatabase(MainActivity.this).createDataBase();
    }

    /**
     * Tab numbers 1 and 2 become the ServicesFragment's position_tag and pick the matching tab
     * styling in tabSelected.
     */
    public void onClickBottomBar(View view) {
        switch (view.getId()) {
            case R.id.btn_911: {
                callEmergencyHotline();
                break;
            }

            case R.id.emergency_tab: {
                viewFragment(1);
                break;
            }

            case R.id.others_tab: {
                viewFragment(2);
                break;
            }
        }
    }

    /**
     * ACTION_CALL dials directly, which relies on CALL_PHONE. from321Call stays false, so
     * returning from this call shows no feedback dialog.
     */
    private void callEmergencyHotline() {
        FirebaseAnalyticsUtil.get(getApplicationContext()).logCall911Event();
        setPhoneStateListener();
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:911"));
        MainActivity.this.startActivity(call);
    }


    /**
     * Works only while the main fragment is visible; otherwise the tap is ignored. The replace is
     * not added to the back stack, so Back does not return to the previous tab.
     */
    private void viewFragment(int tag) {
        FragmentManager manager = getSupportFragmentManager();
        MainFragment mainFragment = (MainFragment) manager.findFragmentByTag("fragment_main");
        if (mainFragment != null && mainFragment.isVisible()) {
            Fragment newFragment = new ServicesFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position_tag", tag);
            newFragment.setArguments(bundle);
            tabSelected(tag);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.fragment_view, newFragment, "ServicesFragment");
            transaction.commit();
        }
    }

    /**
     * Any value other than 1 or 2 leaves the tab styling unchanged.
     */
    public void tabSelected(int tag) {
        switch (tag) {
            case 1:
                emergencyDottedLine.setVisibility(View.VISIBLE);
                othersDottedLine.setVisibility(View.INVISIBLE);
                othersTabText.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.one_ui_not_selected));
                emergencyTabText.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.one_ui_header));
                break;
            case 2:
                emergencyDottedLine.setVisibility(View.INVISIBLE);
                othersDottedLine.setVisibility(View.VISIBLE);
                othersTabText.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.one_ui_header));
                emergencyTabText.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.one_ui_not_selected));
                break;
        }
    }

    public void setToolbarHeader(String title) {
        mainTitle.setText(title);
    }

    private void showAlertForNetworkConnection() {
        Util.showAlertDialog(Constants.DIALOG_TYPE_NO_CONNECTION, "Internet connection is required", "Please turn on your mobile data or connect to a WiFi connection to use this service", this);
    }

    /**
     * Reads row 1 of the app's settings provider and returns true only for a non-zero isEnabled. A
     * null cursor or an empty result gives false.
     */
    private boolean isSamsung321Enabled() {
        final Uri AUTHORITY_URI = Uri.parse("content://com.fenvolin.emergency321.settings/settings/1");
        Cursor cursor = getContentResolver().query(AUTHORITY_URI, new String[]{"_ID", "isEnabled"}, null, null, null);
        if (cursor != null) {
            try {
                int isEnabledIndex = cursor.getColumnIndex("isEnabled");
                int isEnabled = 0;
                if (cursor.moveToFirst()) {
                    isEnabled = cursor.getInt(isEnabledIndex);
                }
                Util.log(TAG, "Samsung321 - Query successful");
                // The finally block closes the cursor before this value is returned.
                return isEnabled != 0;
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    private void showAlertIfDisabled() {
        // The returned dialog is kept so that an OK result in onActivityResult can close it.
        dialog = Util.showAlertDialog(Constants.DIALOG_TYPE_ENABLE321, "Samsung321 is disabled", "Please enable Samsung 321 in Menu > Settings > Applications > Samsung 321 > Enable Emergency321 ", this);
    }

    private void showAlertForLocation() {
        Util.showAlertDialog(Constants.DIALOG_TYPE_NO_LOCATION, "Turn Location on", "Please select High accuracy location mode in Menu > Settings > Location", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isInitialized = false;
    }

    /**
     * Lets the window appear over the lock screen and keeps the screen on. onResume clears these
     * flags once the keyguard no longer restricts input.
     */
    private void showAppWhenLocked() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key opens the same popup as the overflow button, and the event still
        // reaches the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            displayOverflow();
        }
        return super.onKeyUp(keyCode, event);
    }

    private void initToolbar() {
        mainTitle = findViewById(R.id.tv_main_title);
        toolbarHeader = findViewById(R.id.toolbar_header);
        appBar = findViewById(R.id.ab_main_activity);
        toolbarHeader.setVisibility(View.VISIBLE);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Worked example: with a total scroll range of 200 and an offset of -50 the ratio
                // is 0.25, so the title alpha is 0.75 and the header alpha is 0.25. An offset of 0
                // gives 1 and 0.
                popupHeight = verticalOffset;
                mainTitle.setAlpha(1 - (Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange())));
                toolbarHeader.setAlpha(Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
            }
        });
        btnSearch = findViewById(R.id.btn_search);
        btnMore = findViewById(R.id.btn_more);
        editTextSearch = findViewById(R.id.editText_search);

        // Tints the search field's background gray; SRC_ATOP keeps the drawable's shape.
        editTextSearch.getBackground().setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
        searchContainer = findViewById(R.id.search_container);
        emergencyTabText = findViewById(R.id.emergency_tab_text);
        othersTabText = findViewById(R.id.others_tab_text);
        emergencyDottedLine = findViewById(R.id.emergency_tab_strip);
        othersDottedLine = findViewById(R.id.others_tab_strip);
        mainBottom = findViewById(R.id.main_bottom);
        setToolbarHeader("Samsung 321");

        btnDelete = findViewById(R.id.btn_delete);
        mainContainer = findViewById(R.id.main_container);
        btnBack = findViewById(R.id.btn_back);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPress();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button toggles the box. collapse flips isSearching only when its
                // animation ends.
                if (isSearching) {
                    collapse(searchContainer);
                } else {
                    expand(searchContainer);
                }
            }
        });

        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The delete button is visible only while the field holds any text.
                btnDelete.setVisibility(charSequence.toString().isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the keyboard's search action or a hardware Enter; event is null for
                // keyboard actions. Every other action also returns true, which consumes it.
                if (EditorInfo.IME_ACTION_SEARCH == actionId ||
                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
                    String searchKeyword = editTextSearch.getText().toString().trim();
                    // Input that trims to empty shows a toast and returns false, so no search
                    // starts.
                    if (searchKeyword.equals("")) {
                        Toast.makeText(MainActivity.this, "Invalid Keyword", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    FirebaseAnalyticsUtil.get(getApplicationContext()).logSearchEvent(searchKeyword);
                    // Uses the service selected last through setCurrentPosition, or the default
                    // position with a null service if none has been selected yet.
                    ResultsFragment resultsFragment = ResultsFragment.newInstance(selectedServiceId, selectedService, true, searchKeyword);
                    startNewFragment(resultsFragment, "fragment_search");
                    View view = MainActivity.this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // The collapse animation also clears the text and hides the delete button when
                    // it ends.
                    collapse(searchContainer);
                }
                return true;
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextSearch.setText("");
            }
        });

        // This listener replaces the one set earlier. It closes an open search and hides the
        // keyboard before showing the popup.
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSearching) {
                    if (MainActivity.this.getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    collapse(searchContainer);
                }
                displayOverflow();
            }
        });

        // Both buttons stay hidden until initialize makes them visible, which happens only after
        // the permissions are granted.
        btnSearch.setVisibility(View.GONE);
        btnMore.setVisibility(View.GONE);
    }

    /**
     * Replaces the whole container and records the change on the back stack. When a search
     * fragment already exists and another search starts, the top back-stack entry is popped first.
     * For example, results then search1 plus a new search leaves results then search2. The bottom
     * bar and header are hidden and the back button is shown.
     */
    private void startNewFragment(Fragment fragment, String tag) {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment, tag);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        if (fragmentManager.findFragmentByTag("fragment_search") != null) {
            if (tag.equals("fragment_search")) {
                fragmentManager.popBackStackImmediate();
            }
        }
        fragmentTransaction.commit();
        mainBottom.setVisibility(View.GONE);
        toolbarHeader.setVisibility(View.GONE);
        btnBack.setVisibility(View.VISIBLE);
    }

    public void showSearch() {
        btnSearch.setVisibility(View.VISIBLE);
    }

    @Override
    public void onServiceSelected(int position, Industry service) {
        // The selection is stored first so that a later keyword search runs inside this service.
        setCurrentPosition(position, service);
        setToolbarHeader(service.getName());
        startNewFragment(ResultsFragment.newInstance(position, service, false, ""), "fragment_results");
    }

    @Override
    public void onDateSelected() {

    }

    /**
     * The tapped view's tag must hold a ContactDistance, and which indexes its number list. This
     * path records neither a contact id nor from321Call.
     */
    @Override
    public void onResultsClicked(View view, int which) {
        ContactDistance contactDistance = (ContactDistance) view.getTag();
        String mNumber = contactDistance.getNumbers().get(which);
        Contact contact = contactDistance.getContact();
        FirebaseAnalyticsUtil.get(getApplicationContext()).logCallEvent(contact.getName(), contact.getCity());
        setPhoneStateListener();
        Intent call = new Intent(Intent.ACTION_CALL);
        call.setData(Uri.parse("tel:" + mNumber));
        startActivity(call);
    }

    @Override
    public void onLocationClicked(List<ContactDistance> contact, int currentPosition,
                                  String contactName) {
        // The service comes from the contact's type minus one, so type 3 maps to index 2 of the
        // list from onServiceListUpdate. The assignment inside the argument list also replaces
        // selectedService, which later searches use.
        MapFragment mapFragment = MapFragment.newInstance(contact, currentPosition,
                selectedService = industryArrayList.get(contact.get(currentPosition).getContact().getType() - 1));
        if (contact.size() > currentPosition && selectedService != null) {
            startNewFragment(mapFragment, "fragment_map");
            FirebaseAnalyticsUtil.get(getApplicationContext()).logLocationSelectedEvent(contactName);
        }
    }

    /**
     * Sets from321Call and the contact id so that the return from this call can show a feedback
     * dialog for that contact. Uri.encode escapes characters such as '#' in the tel URI.
     */
    @Override
    public void callEmergencyHotline(int id, String number, String name, String city) {
        FirebaseAnalyticsUtil.get(getApplicationContext()).logCallEvent(name, city);
        from321Call = true;
        mContactId = id;
        setPhoneStateListener();
        Intent call = new Intent(Intent.ACTION_CALL);
        call.setData(Uri.parse("tel:" + Uri.encode(number)));
        startActivity(call);
    }

    @Override
    public void onServiceListUpdate(List<Industry> list) {
        // onLocationClicked reads this list, so it has to arrive before any map request.
        industryArrayList = list;
    }

    @Override
    public void onShareButtonClicked(String message) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");
        // A null title gives the chooser its default heading.
        startActivity(Intent.createChooser(intent, null));
    }

    /**
     * The toggle runs first, which sets isSearching, hides the header and shows the field. The box
     * is measured for its target width and then grows from 0 over 150 ms, anchored right of the
     * back button. With a target of 600 px, a frame at 0.5 is 300 px, and the final frame switches
     * to WRAP_CONTENT. When it ends, the field takes focus and the keyboard opens.
     */
    private void expand(final View v) {
        toggleSearchBarVisibility();
        v.measure(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        final int targetWidth = v.getMeasuredWidth();
        v.getLayoutParams().width = 0;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.btn_back);
        layoutParams.removeRule(RelativeLayout.LEFT_OF);
        v.setLayoutParams(layoutParams);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().width = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetWidth * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(150);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                editTextSearch.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editTextSearch, InputMethodManager.SHOW_IMPLICIT);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        v.startAnimation(a);
    }

    /**
     * Anchoring the box left of the overflow button makes it shrink toward that button. Each
     * frame's width is initial × (1 − t), so 600 px at t = 0.25 gives 450 px, and the last frame
     * sets the btn_search_width dimension. When the animation ends, the keyboard is hidden,
     * isSearching flips back and the text is cleared.
     */
    public void collapse(final View v) {
        final int initialWidth = v.getMeasuredWidth();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.btn_more);
        layoutParams.removeRule(RelativeLayout.RIGHT_OF);
        v.setLayoutParams(layoutParams);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.btn_search_width);
                } else {
                    v.getLayoutParams().width = (int) (initialWidth - (initialWidth * interpolatedTime));
                }
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(150);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                View view = MainActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                toggleSearchBarVisibility();
                btnDelete.setVisibility(View.GONE);
                editTextSearch.setText("");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(a);
    }

    /**
     * Only expand at its start and collapse at its end call this, so the two calls must stay
     * paired for isSearching to match what is on screen.
     */
    private void toggleSearchBarVisibility() {
        isSearching = !isSearching;

        toolbarHeader.setVisibility(!isSearching ? View.VISIBLE : View.GONE);

        editTextSearch.setVisibility(isSearching ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean isFirstRun = SharedPrefUtils.getFirstRunPreference(this, true);
        boolean hasUserCountRegistered = SharedPrefUtils.getUserCountRegistered(this, false);
        boolean isAgeVerified = SharedPrefUtils.getAgeVerified(this, false);

        // The flag is saved right away rather than in the response callback, so a failed post is
        // not sent again on a later resume.
        if (!hasUserCountRegistered) {
            postNewUser();
            SharedPrefUtils.setUserCountRegistered(this, true);
        }

        // Only this custom launch action turns on the lock-screen flags. Any other action clears
        // isShowFromLockScreen.
        if ("com.fenvolin.emergency321.START".equals(getIntent().getAction())) {
            isShowFromLockScreen = true;
            showAppWhenLocked();
        } else {
            isShowFromLockScreen = false;
        }

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Once the keyguard no longer restricts input, the lock-screen flags are removed so the
        // screen can turn off normally.
        if (!keyguardManager.inKeyguardRestrictedInputMode()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Repeats the first-run routing whenever onPause or onDestroy cleared isInitialized, for
        // example on returning from an onboarding screen before the first run is marked finished.
        if (isFirstRun && !isInitialized) {
            boolean isNetworkAvailable = isNetworkAvailable();
            boolean areTermsAndConditionsAccepted = SharedPrefUtils.getTermsAndConditionsAccepted(MainActivity.this, false);
            if (!isNetworkAvailable)
                showAlertForNetworkConnection();
            if (!isAgeVerified && !areTermsAndConditionsAccepted) {
                Intent intent = new Intent(this, AgeVerificationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
            if (isAgeVerified && !areTermsAndConditionsAccepted) {
                Intent intent = new Intent(this, TermsAndConditionsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
            if (!isSamsung321Enabled() && areTermsAndConditionsAccepted) {
                Intent intent = new Intent(this, EnableActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }

        } else if (!isFirstRun && !isDialogShown && !isSamsung321Enabled() && isAppSettingsAvailable()) {
            // Shows the disabled-app alert at most once per activity instance, and only on later
            // runs.
            isDialogShown = true;
            showAlertIfDisabled();
        } else {
            // On later runs the terms screen is shown again whenever the activity has not been
            // initialized and shouldForceTnc reads false.
            if (!isFirstRun && !isInitialized && !SharedPrefUtils.shouldForceTnc(MainActivity.this, false)) {
                Intent intent = new Intent(this, TermsAndConditionsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
            // A feedback dialog needs the call permission, an observed off-hook state and a
            // contact call. Clearing both flags and unregistering afterwards limits it to one
            // dialog per call.
            if (canAccessPhone() && fromOutgoingCall && from321Call) {
                createFeedbackDialog();
                fromOutgoingCall = false;
                from321Call = false;
                removePhoneStateListener();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The next onResume therefore treats the activity as not yet initialized.
        isInitialized = false;
    }

    private boolean isAppSettingsAvailable() {
        Intent intent = new Intent();
        intent.setAction("com.sec.android.intent.action.SEC_APPLICATION_SETTINGS");
        intent.addCategory("com.sec.android.intent.category.SEC_APPLICATION_SETTINGS");
        // Returns true only when some installed activity handles this action and category.
        return (intent.resolveActivity(getPackageManager()) != null);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available. With no active network the info
        // is null and the result is false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void createFeedbackDialog() {
        // Without a network no dialog appears, yet the callers still clear the call flags.
        if (isNetworkAvailable()){
            FeedbackDialog dialog = new FeedbackDialog(this, mContactId);
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // While the search box is open, Back only closes it and nothing is popped.
        if (isSearching) {
            collapse(searchContainer);
            return;
        }
        super.onBackPressed();
    }

    public View getMainContainer() {
        return mainContainer;
    }

    /**
     * The popup is pinned to the top right. Its y is the toolbar's current height plus popupHeight
     * minus the item height. For example, 300 + (−100) − 60 gives 140 px.
     */
    private void displayOverflow() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.overflow_layout, null);

        int width = getResources().getDimensionPixelSize(R.dimen.overflow_item_width);
        int height = getResources().getDimensionPixelSize(R.dimen.overflow_item_height);

        final PopupWindow popupWindow = new PopupWindow(popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT);

        View settings = popupView.findViewById(R.id.action_settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                popupWindow.dismiss();
            }
        });

        View terms = popupView.findViewById(R.id.action_terms_conditions);
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertDialogForTerms();
                popupWindow.dismiss();
            }
        });

        CollapsingToolbarLayout toolbarLayout = findViewById(R.id.tb_main);
        int toolbarCollapsedHeight = toolbarLayout.getHeight();

        int locationY = toolbarCollapsedHeight + popupHeight;

        // If the PopupWindow should be focusable
        popupWindow.setFocusable(true);
        // A non-null background together with focusability lets a touch outside the popup or the
        // back key dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.getContentView().setFocusableInTouchMode(true);

        popupWindow.showAtLocation(mainContainer,
                Gravity.RIGHT | Gravity.TOP, 0, locationY - height);
    }

    private void showAlertDialogForTerms() {
        Util.showAlertDialog(Constants.DIALOG_TYPE_TERMS_AND_CONDITIONS, getString(R.string.terms_header), getString(R.string.terms_text_new), this);
    }

    /**
     * Stored for later keyword searches from the toolbar.
     */
    public void setCurrentPosition(int selectedServiceId, Industry selectedService) {
        this.selectedServiceId = selectedServiceId;
        this.selectedService = selectedService;
    }

    private void checkScheduledAlarm() {
        boolean freq = SharedPrefUtils.isFrequencyUpdateSet(this, false);
        // The alarm is scheduled only once; the stored flag blocks any later scheduling.
        if (!freq) {
            ScheduleAlarm sa = new ScheduleAlarm(this);
            sa.setAlarm(SharedPrefUtils.getUpdateFrequencyValue(this, Constants.DEFAULT_FREQUENCY_VALUE));
            SharedPrefUtils.setFrequencyUpdateSet(MainActivity.this, true);
        }
    }


    /**
     * ContextCompat.checkSelfPermission works on every API level. The annotation only affects
     * lint.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean canAccessLocation() {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean canAccessPhone() {
        return hasPermission(Manifest.permission.CALL_PHONE);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasPermission(String perm) {
        return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, perm));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST:
                // A cancelled request returns empty arrays and does nothing. Otherwise every
                // result must be granted: with 2 results and 1 granted, the snackbar is shown
                // instead.
                if (permissions != null && permissions.length > 0) {
                    int permissionsCount = 0;
                    for (int result : grantResults) {
                        if (result == PackageManager.PERMISSION_GRANTED)
                            permissionsCount++;
                    }
                    Log.d(TAG, "S321: " + grantResults.length + " " + permissionsCount);
                    if (grantResults.length == permissionsCount) {
                        initialize();
                        // Shows feedback for a contact call that was still pending when the
                        // permission result arrived.
                        if (fromOutgoingCall && from321Call) {
                            createFeedbackDialog();
                            fromOutgoingCall = false;
                            from321Call = false;
                            removePhoneStateListener();
                        }

                    } else {
                        if (currentApiVersion >= Build.VERSION_CODES.M) {
                            initSnackbar();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The snackbar is indefinite, and the bottom bar stays hidden while permissions are missing.
     * REQUEST_APP_SETTINGS brings the result back to onActivityResult, which re-checks both
     * permissions.
     */
    private void initSnackbar() {
        mainBottom.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(getMainContainer(), getString(R.string.request_access), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("SETTINGS", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // No new task: a result started in another task comes back at once as cancelled.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, Constants.REQUEST_APP_SETTINGS);
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.white));
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        // Allows up to four lines so that the longer access message fits.
        textView.setMaxLines(4);
        Util.initSnackbarLayout(getResources(),sbView,textView);
        snackbar.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.REQUEST_APP_SETTINGS) {
            // Coming back from app settings, initialize runs only if both permissions are now
            // granted; otherwise the activity closes.
            if (canAccessLocation() && canAccessPhone()) {
                initialize();
            } else {
                finish();
            }
        }

        // dialog is assigned only by showAlertIfDisabled. An OK result for REQUEST_SETTINGS removes
        // that alert.
        if(requestCode == Constants.REQUEST_SETTINGS && resultCode == RESULT_OK){
            if(dialog != null){
                dialog.dismiss();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void backPress() {
        // Sends a full down and up pair so the toolbar back button follows the same path as the
        // hardware key, through onBackPressed.
        this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    public void setToolbarExpandable(boolean isExpandable) {
        // Expands or collapses the app bar, and marks it activated with the same value.
        appBar.setExpanded(isExpandable);
        appBar.setActivated(isExpandable);
    }

    private void setPhoneStateListener(){
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // From API 31, listening to the call state needs READ_PHONE_STATE. Without it nothing is
        // registered, fromOutgoingCall stays unset and no feedback dialog follows the call.
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } else {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        isListening = true;
    }

    private void removePhoneStateListener(){
        if (!isListening)
            return;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE unregisters the shared listener. isListening prevents a second removal.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        isListening = false;
    }

    public void postNewUser() {
        Util.log(TAG, "Getting nearest contacts...");
        // Both outcomes are only logged. onResume marks the user as registered before this request
        // completes.
        APIManager.getInstance().postNewUser(this, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Util.log(TAG, "postNewUser: Successful");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.log(TAG, "postNewUser: Error");

            }
        });
    }
}
