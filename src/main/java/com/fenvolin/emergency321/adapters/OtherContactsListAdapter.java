/*
 * Lists contacts with a name, an address, a call button and, when a location is known, a tappable
 * distance. Calls and location taps go to the Listeners given to setActivityListener, which must
 * be set before any row is tapped. When a contact has more than one number, the call button opens
 * a dialog listing the numbers after the first instead of calling directly.
 */
package com.fenvolin.emergency321.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.emergency321.Listeners;
import com.fenvolin.emergency321.R;
import com.fenvolin.emergency321.models.ContactDistance;

import java.util.ArrayList;
import java.util.List;

public class OtherContactsListAdapter extends RecyclerView.Adapter<OtherContactsListAdapter.ViewHolderRV> {

    /**
     * Scales to an integer, rounds and scales back, with halves rounding upward: round(3.14159, 2)
     * gives 314.159, then 314, then 3.14. Negative places throw IllegalArgumentException.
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
    /**
     * A latitude within this distance of 0.0 counts as no known location.
     */
    private final double acceptableError = 1e-9;
    private Listeners mListener;

    public OtherContactsListAdapter(Context context, List<ContactDistance> results) {
        mContext = context;
        mResults = results;
    }

    @NonNull
    @Override
    public ViewHolderRV onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.results_list_item_maps, parent, false);
        return new ViewHolderRV(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolderRV holder, final int position) {
        final String name = mResults.get(position).getContact().getName();

        // Only the last row hides its divider.
        if (position == mResults.size() - 1) {
            holder.listDivider.setVisibility(View.GONE);
        } else {
            holder.listDivider.setVisibility(View.VISIBLE);
        }

        holder.tvName.setText(name);
        holder.tvAddress.setText(mResults.get(position).getContact().getAddress());
        holder.ivCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check for other numbers
                List<String> othernumbers = new ArrayList<>();
                // subList(1, size) drops the first number and the rest are copied into a new list;
                // with exactly one number the list stays empty and the else branch calls that
                // number. Numbers [A, B, C] show a dialog with B and C only.
                if (mResults.get(position).getNumbers().size() > 1) {
                    othernumbers = new ArrayList<>(mResults.get(position).getNumbers().subList(1, mResults.get(position).getNumbers().size()));
                }
                if (othernumbers.size() > 0) {
                    // The dialog is built fresh on each tap and its views are looked up only after
                    // show(), when its content exists. The dialog adapter reuses mListener, so a
                    // tapped number there reaches callEmergencyHotline with id 0 and an empty name
                    // and city.
                    OtherNumListAdapter othernumberAdapter = new OtherNumListAdapter(mContext, othernumbers, mListener);

                    // Show other numbers dialog
                    final AlertDialog dialog = new AlertDialog.Builder(mContext)
                            .setView(R.layout.other_number_dialog)
                            .show();
                    ((TextView) dialog.getWindow().findViewById(R.id.tv_other_number_title)).setText(name);
                    ((ListView) dialog.getWindow().findViewById(R.id.lv_other_number_list)).setAdapter(othernumberAdapter);
                    dialog.getWindow().findViewById(R.id.tv_other_number_dismiss).
                            setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                }

                else {
                    // With a single number, the contact's id, that number, the name and the city
                    // go straight to the listener.
                    mListener.callEmergencyHotline(mResults.get(position).getContact().getId(), mResults.get(position).getNumbers().get(0), name, mResults.get(position).getContact().getCity());
                }
            }
        });
        // A distance appears only when the latitude is not zero and the distance is under 10000;
        // otherwise the row shows the not-available text.
        if (Math.abs(mResults.get(position).getContact().getLat() - 0.0) > acceptableError && mResults.get(position).getDistance() < 10000) {
            holder.tvNotAvailable.setVisibility(View.GONE);
            holder.tvDist.setVisibility(View.VISIBLE);
            // Trimming after rounding to 2 places: "123.45" (6 chars) becomes "123.4", and
            // "1234.56" and "1075.3" become "1234" and "1075". Shorter strings such as "12.34" or
            // "5.0" stay as they are.
            String dist = Double.toString(round(mResults.get(position).getDistance(), 2));
            // Order matters: "123.45" also has length 6, so this test must come before the >= 6
            // branch, which would cut it to "123".
            if (dist.length() == 6 && dist.indexOf('.') < 4) {
                dist = dist.substring(0, dist.length() - 1);
            } else if (dist.length() >= 6) {
                dist = dist.substring(0, dist.indexOf('.'));
            }

            holder.tvDist.setText(dist);
            holder.locContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onLocationClicked(mResults, position, name);
                }
            });
        } else {
            // Rows are recycled, so a row that once had a location would keep forwarding taps if
            // the listener and clickability were not cleared here.
            holder.locContainer.setOnClickListener(null);
            holder.locContainer.setClickable(false);
            holder.tvDist.setVisibility(View.GONE);
            holder.tvNotAvailable.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mResults.size();
    }

    public void setActivityListener(Listeners listener){
        mListener = listener;
    }

    public static class ViewHolderRV extends RecyclerView.ViewHolder {

        TextView tvName;
        TextView tvAddress;
        TextView tvDist;
        TextView tvNotAvailable;
        ImageView ivCallButton;
        RelativeLayout locContainer;
        View listDivider;

        public ViewHolderRV(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_result_name);
            tvAddress = itemView.findViewById(R.id.tv_address);
            tvDist = itemView.findViewById(R.id.tv_dist);
            tvNotAvailable = itemView.findViewById(R.id.tv_no_dist);
            ivCallButton = itemView.findViewById(R.id.call_button);
            locContainer = itemView.findViewById(R.id.loc_container);
            listDivider = itemView.findViewById(R.id.list_divider);
        }
    }
}
