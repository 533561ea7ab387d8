/*
 * Shows a two-column grid of industries read from the local industry database, filtered by the
 * "position_tag" argument, and reacts to a tap by notifying the host and restyling the host
 * activity's header. onCreate reads the position and looks up the header views, onCreateView
 * inflates the layout and wires a RecyclerView to an adapter backed by mIndustries, and
 * onViewCreated fills that list through populateIndustries and refreshes the adapter. The host
 * activity must implement Listeners and be a MainActivity, since the fragment casts to both.
 * Pending requests on the network singleton are cancelled in onPause.
 */
package com.fenvolin.emergency321.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.emergency321.Constants;
import com.fenvolin.emergency321.Listeners;
import com.fenvolin.emergency321.MainActivity;
import com.fenvolin.emergency321.R;
import com.fenvolin.emergency321.adapters.ServicesAdapter;
import com.fenvolin.emergency321.helpers.IndustryDatabase;
import com.fenvolin.emergency321.helpers.NetworkSingleton;
import com.fenvolin.emergency321.models.Industry;
import com.fenvolin.emergency321.util.FirebaseAnalyticsUtil;
import com.fenvolin.emergency321.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ServicesFragment extends Fragment {

    private static final String TAG = "ServicesFragment";

    private Listeners mCallback;

    private View mRootView;

    private Activity mActivity;

    private Context context;

    private List<Industry> mIndustries;

    private ServicesAdapter mServicesAdapter;

    private int mPosition;

    private View main_bottom;

    private ImageView image_main;

    private TextView main_title;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mCallback = (Listeners) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity
                    + " must implement OnHeadlineSelectedListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
        mActivity = getActivity();

        if (getArguments() != null) {
            mPosition = getArguments().getInt("position_tag");
        }
        
        // These views are looked up in the activity, not in the fragment's layout, so the
        // activity's content view must already hold these ids when the fragment is created.
        main_bottom = getActivity().findViewById(R.id.main_bottom);
        main_title = getActivity().findViewById(R.id.tv_main_title);
        image_main = getActivity().findViewById(R.id.iv_service_main);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_main, container, false);


        dynamicInit();

        return mRootView;
    }

    private void dynamicInit() {
        final RecyclerView services = mRootView.findViewById(R.id.services_recycler);


        mIndustries = new ArrayList<>();
        // The adapter shares this list instance, and populateIndustries clears and refills it in
        // place, so the adapter sees new rows after notifyDataSetChanged without being rebuilt.
        mServicesAdapter = new ServicesAdapter(mIndustries);

        services.setLayoutManager(new GridLayoutManager(mActivity, 2));

        View.OnClickListener recyclerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view's tag is expected to hold its ViewHolder, which maps the click
                // back to a row in mIndustries.
                int adapterPosition = ((RecyclerView.ViewHolder) view.getTag()).getAdapterPosition();
                // Industry ids are passed shifted down by one, so an industry with id 3 is
                // reported as index 2, followed by the industry itself.
                mCallback.onServiceSelected(mIndustries.get(adapterPosition).getId()-1, mIndustries.get(adapterPosition));
                FirebaseAnalyticsUtil.get(getContext()).logServicesEvent(mIndustries.get(adapterPosition).getName());

                main_title.setText(mIndustries.get(adapterPosition).getName());
                // The size is given in raw pixels because getDimensionPixelOffset has already
                // converted the dimension resource.
                main_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelOffset(R.dimen.toolbar_title_text_size_search));
                main_bottom.setVisibility(View.GONE);
                image_main.setVisibility(View.VISIBLE);
                image_main.setImageBitmap(mIndustries.get(adapterPosition).getBmpImage());
                // The search container is collapsed only while MainActivity reports that a search
                // is open.
                if(((MainActivity)getActivity()).isSearching)
                ((MainActivity)getActivity()).collapse(((MainActivity)getActivity()).searchContainer);

            }
        };


        services.setAdapter(mServicesAdapter);
        mServicesAdapter.setOnItemClickListener(recyclerClickListener);

        services.setNestedScrollingEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();

       
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity)mActivity).setToolbarHeader(getString(R.string.main_title));
        
        // context was captured in onCreate, and the list is filled only when it was available
        // there.
        if (context != null) {
            populateIndustries();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the callback keeps the fragment from holding the detached activity.
        mCallback = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Requests on the shared network queue are cancelled whenever the fragment leaves the
        // foreground.
        NetworkSingleton.getInstance(mActivity).cancelAll();
        Util.log(TAG, "onPause: clear threads.");
    }

    private void notifyDataSetChanged() {
        if ((mActivity != null) && (mServicesAdapter != null)) {
            // The adapter refresh is posted to the UI thread and skipped if the activity or
            // adapter is not yet set.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mServicesAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Position 1 keeps only emergency services. Any other position keeps non-emergency services
     * except INDUSTRY_DFA.
     */
    private void populateIndustries() {
        IndustryDatabase industryDatabase = new IndustryDatabase(context);
        mIndustries.clear();

        List<Industry> industries = industryDatabase.queryDB("");

        for (Industry industry : industries) {
            if (mPosition == 1) {
                if (industry.getIsEmergencyService()) {
                    mIndustries.add(industry);
                }
            } else {
                if ((!industry.getIsEmergencyService()) && (industry.getId() != Constants.INDUSTRY_DFA)) {
                    mIndustries.add(industry);
                }
            }
        }

        // The host receives the full unfiltered query result, not the filtered mIndustries.
        mCallback.onServiceListUpdate(industries);
        notifyDataSetChanged();
    }


}
