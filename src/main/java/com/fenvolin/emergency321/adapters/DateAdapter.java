/*
 * Shows date strings in a RecyclerView that works as a drop-down for a separate TextView. Tapping
 * a row notifies the hosting activity, hides the list, copies the date into that TextView and
 * makes the TextView reopen the list on its next tap. The list, the TextView and the RecyclerView
 * all belong to the caller and are changed in place.
 */
package com.fenvolin.emergency321.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.emergency321.Listeners;
import com.fenvolin.emergency321.R;

import java.util.ArrayList;

public class DateAdapter extends RecyclerView.Adapter<DateAdapter.ViewHolder> {

    private Listeners mCallback;
    private TextView textView;
    private RecyclerView recyclerView;
    private ArrayList<String> list;

    public DateAdapter(ArrayList<String> list, TextView textView, RecyclerView recyclerView, String date, Activity activity) {
        this.list = list;
        this.textView = textView;
        this.recyclerView = recyclerView;
        // The activity is cast directly to Listeners, so passing one that does not implement it
        // throws ClassCastException here.
        this.mCallback = (Listeners) activity;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ViewHolder(View itemView) {
            super(itemView);
            this.textView = itemView.findViewById(R.id.text);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.date_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final String date = list.get(position);
        holder.textView.setText(date);
        holder.textView.setOnClickListener(view -> {
            mCallback.onDateSelected();
            recyclerView.setVisibility(View.INVISIBLE);
            textView.setText(date);
            textView.setBackgroundResource(R.drawable.bg_rounded_rectangle_with_arrow);
            // Each date tap replaces the TextView's listener, so only one reopen handler is
            // attached at a time; reopening switches to the no-bottom background and shows the
            // list again.
            textView.setOnClickListener(view1 -> {
                textView.setBackgroundResource(R.drawable.bg_rounded_rectangle_no_bottom_with_arrow);
                recyclerView.setVisibility(View.VISIBLE);
            });
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return list == null ? 0 : list.size();
    }
}
