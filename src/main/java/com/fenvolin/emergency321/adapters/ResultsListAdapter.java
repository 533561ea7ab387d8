/*
 * Binds search-result rows with call and share buttons and, for non-generic results, a distance
 * that opens the location. Contact calls, shares and location taps go to the Listeners from
 * setActivityListener, and barangay taps go to the IResult.Presenter from setResultPresenter, so
 * the matching setter must run before rows are tapped. A contact with several numbers opens a
 * dialog anchored at the bottom that lists them all through OtherNumListAdapter.
 */
package com.fenvolin.emergency321.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.emergency321.Constants;
import com.fenvolin.emergency321.Listeners;
import com.fenvolin.emergency321.R;
import com.fenvolin.emergency321.SharedPrefUtils;
import com.fenvolin.emergency321.models.ContactDistance;
import com.fenvolin.emergency321.presenter.IResult;
import com.fenvolin.emergency321.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Two modes. When `industryId` is INDUSTRY_LGU, rows are names from `mBarangayList` and
 * `mResults` is not read. Otherwise rows are `ContactDistance` entries from `mResults`.
 */
public class ResultsListAdapter extends RecyclerView.Adapter<ResultsListAdapter.ViewHolderRV> {

    /**
     * Scales to an integer, rounds and scales back: round(7.126, 2) gives 712.6, then 713, then
     * 7.13. Negative places throw IllegalArgumentException.
     */
    private static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);

        return (double) tmp / factor;
    }

    private final Context mContext;
    private final List<ContactDistance> mResults;
    private final List<String> mBarangayList;
    /**
     * A latitude within this distance of 0.0 counts as no known location.
     */
    private final double acceptableError = 1e-9;
    /**
     * When true, no distance is shown and the location container is not clickable, whatever the
     * coordinates.
     */
    private final boolean isGenericService;
    private final int industryId;
    private Listeners mListener;
    /**
     * Must be set before a row in the INDUSTRY_LGU mode is tapped, since both buttons there
     * call it.
     */
    private IResult.Presenter presenter;

    public ResultsListAdapter(Context context, boolean isGenericService, List<ContactDistance> results, List<String> barangayList, int industryId) {
        mContext = context;
        mResults = results;
        mBarangayList = barangayList;
        this.isGenericService = isGenericService;
        this.industryId = industryId;
    }

    @NonNull
    @Override
    public ViewHolderRV onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.results_list_item_maps, parent, false);
        return new ViewHolderRV(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolderRV holder, final int position) {
        // Only the last row ends up hiding its divider: with 3 rows, rows 0 and 1 show it and row
        // 2 hides it, and a single row, position 0 of 1, hides it too.
        if (position == 0) {
            if (getItemCount() == 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

        } else if (position == getItemCount() - 1) {
            holder.divider.setVisibility(View.GONE);

        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Address is `INVISIBLE` rather than `GONE`, so the row keeps its height. The call button
        // passes BARANGAY_CONTACT_CALL and the share button BARANGAY_CONTACT_SHARE to
        // `getBarangayContacts`.
        if (Constants.INDUSTRY_LGU == industryId) {
            holder.tvDist.setVisibility(View.GONE);
            holder.tvNotAvailable.setVisibility(View.VISIBLE);
            holder.tvAddress.setVisibility(View.INVISIBLE);

            final String name = mBarangayList.get(position);
            holder.tvName.setText(name);
            holder.ivCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.getBarangayContacts(name, IResult.Presenter.BARANGAY_CONTACT_CALL);
                    // Only the call path records the name as the last chosen barangay; the share
                    // path leaves that preference alone.
                    SharedPrefUtils.setLastChosenBarangay(mContext, name);
                }
            });

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.getBarangayContacts(name, IResult.Presenter.BARANGAY_CONTACT_SHARE);
                }
            });

        } else {
            final String name = mResults.get(position).getContact().getName();
            final String address = mResults.get(position).getContact().getAddress();

            holder.tvName.setText(name);
            holder.tvAddress.setText(address);
            holder.ivCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Check for other numbers
                    if (mResults.get(position).getNumbers().size() > 1) {
                        showOtherNumbers(position, name);
                    } else {
                        mListener.callEmergencyHotline(mResults.get(position).getContact().getId(), mResults.get(position).getNumbers().get(0), name, mResults.get(position).getContact().getCity());
                    }
                }
            });

            // For generic service search
            if (isGenericService) {
                // Generic-service rows look like rows without a location: no distance, the
                // not-available text shown and no taps on the location container.
                holder.locContainer.setOnClickListener(null);
                holder.locContainer.setClickable(false);
                holder.tvDist.setVisibility(View.GONE);
                holder.tvNotAvailable.setVisibility(View.VISIBLE);
            } else {
                // A distance appears only when the latitude is not zero and the distance is under
                // 10000. Both else paths clear the listener and clickability because a recycled
                // row may carry them from an earlier bind; setting a listener again makes the
                // container clickable again.
                if (Math.abs(mResults.get(position).getContact().getLat() - 0.0) > acceptableError && mResults.get(position).getDistance() < 10000) {
                    holder.tvNotAvailable.setVisibility(View.GONE);
                    holder.tvDist.setVisibility(View.VISIBLE);
                    // "123.45" becomes "123.4", "1234.56" and "1075.3" become "1234" and "1075",
                    // and "12.34" stays, then " KM" is appended.
                    String dist = Double.toString(round(mResults.get(position).getDistance(), 2));
                    // Order matters: "123.45" also has length 6, so this check must precede the >=
                    // 6 branch, which would cut it to "123".
                    if (dist.length() == 6 && dist.indexOf('.') < 4) {
                        dist = dist.substring(0, dist.length() - 1);
                    } else if (dist.length() >= 6) {
                        dist = dist.substring(0, dist.indexOf('.'));
                    }


                    holder.tvDist.setText(dist + " KM");
                    holder.locContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mListener.onLocationClicked(mResults, position, name);
                        }
                    });
                } else {
                    holder.locContainer.setOnClickListener(null);
                    holder.locContainer.setClickable(false);
                    holder.tvDist.setVisibility(View.GONE);
                    holder.tvNotAvailable.setVisibility(View.VISIBLE);
                }
            }

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The share text is built from the name, the address and all of the contact's
                    // numbers, then handed to the listener.
                    mListener.onShareButtonClicked(Util.generateTextForSharing(name, address, mResults.get(position).getNumbers()));
                }
            });
        }
    }

    /**
     * Unlike a single-number tap, this dialog lists every number, including the first, from a new
     * copy of the contact's list.
     */
    private void showOtherNumbers(int position, String name) {
        List<String> othernumbers = new ArrayList<>(mResults.get(position).getNumbers());

        OtherNumListAdapter othernumberAdapter = new OtherNumListAdapter(mContext, othernumbers, mListener);

        // show() runs before the lookups because the dialog's content view is installed only once
        // it is shown; looking the views up earlier would return null.
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(R.layout.other_number_dialog)
                .show();

        ((TextView) dialog.getWindow().findViewById(R.id.tv_other_number_title)).setText(name);
        ((ListView) dialog.getWindow().findViewById(R.id.lv_other_number_list)).setAdapter(othernumberAdapter);

        // Places the dialog at the bottom of the screen at full width; the transparent background
        // set below replaces the window's default one.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        window.findViewById(R.id.tv_other_number_dismiss).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
        window.setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    public int getItemCount() {
        // The mode decides which list is counted, so the list unused in that mode is never read
        // here.
        if (Constants.INDUSTRY_LGU == industryId) {
            return mBarangayList.size();
        } else {
            return mResults.size();
        }
    }

    public void setActivityListener(Listeners listener) {
        mListener = listener;
    }

    public void setResultPresenter(IResult.Presenter presenter) {
        this.presenter = presenter;
    }


    /**
     * Ids equal positions, so they change whenever rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolderRV extends RecyclerView.ViewHolder {

        TextView tvName;
        TextView tvAddress;
        ImageView ivCallButton;
        ImageView shareButton;
        TextView tvDist;
        TextView tvNotAvailable;
        RelativeLayout locContainer;
        View divider;
        FrameLayout cardView;

        /**
         * The share view must be an ImageView and contact_container a FrameLayout in the layout,
         * since the fields take those types.
         */
        public ViewHolderRV(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_result_name);
            tvAddress = itemView.findViewById(R.id.tv_address);
            ivCallButton = itemView.findViewById(R.id.call_button);
            shareButton = itemView.findViewById(R.id.share_container);
            tvDist = itemView.findViewById(R.id.tv_dist);
            tvNotAvailable = itemView.findViewById(R.id.tv_no_dist);
            locContainer = itemView.findViewById(R.id.loc_container);
            cardView = itemView.findViewById(R.id.contact_container);
            divider = itemView.findViewById(R.id.list_divider);
        }
    }
}
