/*
 * Shows a list of Industry items in a RecyclerView, each row built from services_grid_item with
 * the item's bitmap and name. The click listener lives in a static field, so every instance of
 * this adapter shares it, and each ViewHolder reads it only once, when the holder is built.
 * setOnItemClickListener must therefore run before rows are created, or those rows keep the
 * earlier listener.
 */
package com.fenvolin.emergency321.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.emergency321.R;
import com.fenvolin.emergency321.models.Industry;

import java.util.List;

public class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.ViewHolder> {

    private final List<Industry> mIndustries;
    private static View.OnClickListener mOnItemClickListener;

    public ServicesAdapter(List<Industry> industries) {
        mIndustries = industries;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.services_grid_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both values are read again on every bind, since a recycled holder may have shown another
        // position before.
        holder.ivService.setImageBitmap(mIndustries.get(position).getBmpImage());
        holder.tvService.setText(mIndustries.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return mIndustries.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivService;
        TextView tvService;

        public ViewHolder(View itemView) {
            super(itemView);

            ivService = itemView.findViewById(R.id.iv_service);
            tvService = itemView.findViewById(R.id.tv_service);

            // The view carries its holder as its tag, so a click listener that gets only the view
            // can reach the holder.
            itemView.setTag(this);
            itemView.setOnClickListener(mOnItemClickListener);
        }
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        mOnItemClickListener = listener;
    }
}
