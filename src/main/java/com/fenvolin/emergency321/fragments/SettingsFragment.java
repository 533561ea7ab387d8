/*
 * Builds the settings screen from an XML preference resource and handles clicks on four keys:
 * toggling the 321 feature, a manual database sync, the FAQ and the update frequency. onCreate
 * builds a non-cancelable loading dialog and calls init, which reads the stored frequency and the
 * local database versions into preference summaries and creates a SyncData bound to syncListener.
 * A click on "update_now" starts the sync and shows the animated dialog, and each terminal
 * listener callback dismisses it and shows a toast. The 321 toggle writes its state to a content
 * provider and sets the activity result, and onResume re-reads the frequency summary after
 * FrequencyActivity returns.
 */
package com.fenvolin.emergency321.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.emergency321.Constants;
import com.fenvolin.emergency321.FaqActivity;
import com.fenvolin.emergency321.FrequencyActivity;
import com.fenvolin.emergency321.R;
import com.fenvolin.emergency321.SharedPrefUtils;
import com.fenvolin.emergency321.helpers.ContactDatabase;
import com.fenvolin.emergency321.helpers.IndustryDatabase;
import com.fenvolin.emergency321.update.SyncData;
import com.fenvolin.emergency321.util.FirebaseAnalyticsUtil;
import com.fenvolin.emergency321.util.Util;
import com.fenvolin.emergency321.views.DividerItemDecorator;

public class SettingsFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener {

    private static final String TAG = "SettingsFragment";

    private ProgressDialog progressDialog;
    private Preference updateFrequencyPreference;
    private Preference syncPreference;
    private SyncData syncData;
    private int frequency;

    /**
     * SyncData reports sync progress through these callbacks, and every outcome except
     * onUpdateAvailable ends the loading dialog.
     */
    private final SyncData.SyncListener syncListener = new SyncData.SyncListener() {
        @Override
        public void onUpdateAvailable() {
            // When a newer version exists the data is fetched with callApi, and the dialog stays
            // up until a later callback reports the outcome.
            syncData.callApi();
        }

        @Override
        public void onSyncCompleted(int industryVersion, int contactVersion) {
            dismissProgressDialog();
            // With industry version 5 and contact version 12 the summary reads "Database Version :
            // 5.12".
            syncPreference.setSummary("Database Version : " + industryVersion + "." + contactVersion);
            showToast("Updated Successfully.");
        }

        @Override
        public void onAlreadyUpdated() {
            Util.log(TAG, "Already updated.");
            dismissProgressDialog();
            showToast("Database is already updated");
        }

        @Override
        public void onErrorOccurred() {
            dismissProgressDialog();
            showToast("Error Sync. Please check internet connection.");
        }

        private void showToast(String message) {
            // Callbacks can arrive after the fragment has left its activity, in which case
            // getActivity returns null and no toast is shown.
            final Context context = getActivity();
            if (context != null) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } else {
                Util.log(TAG, "Not showing toast for destroyed activity");
            }
        }

    };

    /**
     * Builds and configures the dialog but does not show it; the caller shows it when a sync
     * starts.
     */
    public static ProgressDialog showLoadingDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);

        if (progressDialog.getWindow() != null) {
            // A transparent window background leaves only the custom animated content visible.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setIndeterminate(true);
        progressDialog.getWindow().setGravity(Gravity.CENTER);
        // The dialog cannot be dismissed by back or by an outside touch, so it stays up until a
        // sync callback or onDestroy dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        return progressDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = showLoadingDialog(getActivity());
        // init must run after super.onCreate, because PreferenceFragmentCompat calls
        // onCreatePreferences there and the preference screen it looks up only exists afterwards.
        init();
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.settings_layout);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTheme(R.style.AppTheme);

        /*Changes in the padding for list divider and item padding*/
        RecyclerView listView = getListView();
        int lateralPadding = getResources().getDimensionPixelSize(R.dimen.settings_padding_start);
        // Converting 0 dip always yields 0 pixels, so the list gets side padding only.
        int verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                0, getResources().getDisplayMetrics());
        listView.setPadding(lateralPadding, verticalPadding, lateralPadding,
                verticalPadding);

        int[] attrs = new int[]{android.R.attr.listDivider};
        TypedArray a = getActivity().obtainStyledAttributes(attrs);
        Drawable divider = a.getDrawable(0);
        int lateralPaddingDivider = getResources().getDimensionPixelSize(R.dimen.settings_divider_padding_start);
        // The divider is inset by the divider padding on the left and right only.
        divider = new InsetDrawable(divider, lateralPaddingDivider, 0, lateralPaddingDivider, 0);
        listView.addItemDecoration(new DividerItemDecorator(divider));
        a.recycle();
        // The default preference divider is removed so that only the inset decorator draws
        // separators.
        setDivider(null);
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the fragment is destroyed so that no dialog window stays
        // showing.
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on resume because FrequencyActivity may have changed it. The value indexes
        // FREQUENCY_VALUE, so it must stay within that array's bounds; weekly is the default.
        frequency = SharedPrefUtils.getUpdateFrequencyValue(getContext(),
                Constants.DEFAULT_FREQUENCY_VALUE);
        updateFrequencyPreference.setSummary(Constants.FREQUENCY_VALUE[frequency]);

    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void init() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        updateFrequencyPreference = preferenceScreen.findPreference("update_frequency");
        // The stored value indexes FREQUENCY_VALUE to pick the summary text, the same lookup
        // onResume repeats.
        frequency = SharedPrefUtils.getUpdateFrequencyValue(getContext(),
                Constants.DEFAULT_FREQUENCY_VALUE);
        updateFrequencyPreference.setSummary(Constants.FREQUENCY_VALUE[frequency]);
        syncPreference = preferenceScreen.findPreference("update_now");
        // All sync results for this screen arrive through syncListener.
        syncData = new SyncData(getActivity(), syncListener);

        // Set a summary text to tell user the version of data stored locally
        int dbVersionIndustry = IndustryDatabase.getDbVersion(getActivity());
        int dbVersionContact = ContactDatabase.getDbVersion(getActivity());
        String dbVersion = dbVersionIndustry + "." + dbVersionContact;
        syncPreference.setSummary("Database Version : " + dbVersion);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();

        if ("321_enabler".equals(key)) {
            // The flag is re-read from shared preferences, and the content provider update and
            // activity result below both follow that stored value.
            boolean bChecked = SharedPrefUtils.get321Enabled(getActivity(), false);
            // The content provider column takes an integer, so true is stored as 1 and false as 0.
            int boolToInt = bChecked ? 1 : 0;

            // Create an AlertDialog for user
            if (bChecked) {
                Util.showAlertDialog(Constants.DIALOG_TYPE_TERMS_AND_CONDITIONS,
                        getString(R.string.terms_header), getString(R.string.terms_text_new), getContext());
            }

            // update the enabled flag in the settings content provider
            ContentValues values = new ContentValues();
            values.put("isEnabled", boolToInt);

            getActivity().getContentResolver().update(
                    Uri.parse(Constants.CONTENT_URI + "/settings/1"),
                    values,
                    null, null);

            Intent data = new Intent();
            data.putExtra("result", bChecked);

            // Enabled gives RESULT_OK and disabled gives RESULT_CANCELED, and the "result" extra
            // carries the same boolean in both cases.
            if (bChecked) {
                getActivity().setResult(Activity.RESULT_OK, data);
            } else {
                getActivity().setResult(Activity.RESULT_CANCELED, data);
            }
        } else if ("update_now".equals(key)) {
            // The sync is started before the dialog appears, and the listener dismisses the dialog
            // once it ends.
            syncData.sync();

            // progress animation
            progressDialog.show();
            // The custom layout is set after show(), when the dialog's window content has been
            // created, so it replaces the progress dialog's own layout.
            progressDialog.setContentView(R.layout.progress_dialog);
            ImageView imageView = progressDialog.findViewById(R.id.progress_bar);
            imageView.setBackgroundResource(R.drawable.progress_bar);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            //animation
            AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
            animation.start();
        } else if ("faq".equals(key)) {
            FirebaseAnalyticsUtil.get(getContext()).logFaqSelectedEvent();
            Intent intent = new Intent(getActivity(), FaqActivity.class);
            startActivity(intent);
        } else if ("update_frequency".equals(key)) {
            Intent intent = new Intent(getActivity(), FrequencyActivity.class);
            startActivity(intent);
        }

        // Every click is reported as handled, including keys that match no branch.
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // If this listener is registered on a preference, returning false makes that preference
        // reject every new value.
        return false;
    }

}
