/*
 * Sets up the main screen. When its view is created, it shows the activity's bottom bar and
 * toolbar header, hides the service icon and sets a large title. It then replaces the
 * fragment_view container with a ServicesFragment for the first tab. It relies on its host being
 * MainActivity with those views in its layout, and on onAttach having stored the activity before
 * onCreateView runs. On each resume it resets the activity's current position to the default.
 */
package com.fenvolin.emergency321.fragments;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvolin.emergency321.Constants;
import com.fenvolin.emergency321.MainActivity;
import com.fenvolin.emergency321.R;

public class MainFragment extends Fragment {

    private Activity mActivity;
    private boolean mVersionUpToDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_pager_fragment, container, false);

        // These views belong to the activity's layout, not to v, so they are looked up through
        // getActivity().
        View mainBottom = getActivity().findViewById(R.id.main_bottom);
        TextView tvTitle = getActivity().findViewById(R.id.tv_main_title);
        ImageView toolbarHeader = getActivity().findViewById(R.id.toolbar_header);
        ImageView ivService = getActivity().findViewById(R.id.iv_service_main);

        mainBottom.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.main_title);
        // The dimension is read as pixels, so COMPLEX_UNIT_PX keeps setTextSize from scaling it a
        // second time.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelOffset(R.dimen.toolbar_title_text_size_large));

        toolbarHeader.setVisibility(View.VISIBLE);
        ivService.setVisibility(View.GONE);

        // Check version code
        checkVersion();

        // If version code is already up to date, execute the following
        if (isVersionUpToDate()) {
            downloadIndustries();
        }

        // Set fragment
        viewFragment();

        // The casts below need the host to be MainActivity; any other host throws
        // ClassCastException.
        if (mActivity != null) {
            ((MainActivity)mActivity).setToolbarExpandable(false);
            ((MainActivity)mActivity).mainBottom.setVisibility(View.VISIBLE);
            ((MainActivity)mActivity).btnBack.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        if (activity != null) {
            mActivity = getActivity();
        }

        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, not only on creation, so returning to this screen sets the
        // activity's position back to Constants.DEFAULT_POSITION.
        if (mActivity != null) {
            ((MainActivity)mActivity).setCurrentPosition(Constants.DEFAULT_POSITION, null);
        }
    }

    /**
     * Checks if the Application contains the given permission
     *
     * @param permission
     * @return boolean
     */
    private boolean hasPermission(String permission) {
        return (ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Marks the local version as not up to date
     *
     */
    private void checkVersion() {
        mVersionUpToDate = false;
    }

    /**
     * Checks if the version of this local repository is up to date
     *
     * @return boolean
     */
    private boolean isVersionUpToDate() {
        return mVersionUpToDate;
    }

    /**
     * Replaces the current view with the services layout
     *
     */
    private void viewFragment() {
        Fragment fragment = new ServicesFragment();

        Bundle args = new Bundle();
        // The value 1 matches the first pager page, where ViewPagerAdapter passes index 0 plus
        // one.
        args.putInt("position_tag", 1);
        fragment.setArguments(args);

        ((MainActivity)mActivity).tabSelected(1);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // replace removes any fragment currently added to fragment_view; the tag lets the new
        // fragment be found later with findFragmentByTag("ServicesFragment").
        fragmentTransaction.replace(R.id.fragment_view, fragment, "ServicesFragment");
        fragmentTransaction.commit();
    }

    private void downloadIndustries() {
    }

}
