/*
 * Feeds a grid of Industry items, each drawn as a rounded card with the industry's bitmap and
 * name. Views are reused through a holder: a ViewHolder is built once for each inflated card,
 * stored as the view's tag and read back on every bind.
 */
package com.fenvolin.emergency321.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.emergency321.R;
import com.fenvolin.emergency321.models.Industry;
import com.fenvolin.emergency321.views.CustomRoundedCornerLayout;

import java.util.List;

public class DynamicServicesGridAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Industry> mIndustries;

    public DynamicServicesGridAdapter(Context context, List<Industry> industries) {
        mContext = context;
        mIndustries = industries;
    }

    @Override
    public int getCount() {
        return mIndustries.size();
    }

    @Override
    public Object getItem(int position) {
        return mIndustries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        if (convertView == null) {
            // The layout's root must be a CustomRoundedCornerLayout because it is cast to one
            // below; stroke and round mode are set only here, so recycled cards keep them.
            convertView = inflater.inflate(R.layout.services_grid_item, null);

            CustomRoundedCornerLayout roundedCornerLayout = (CustomRoundedCornerLayout) convertView;
            roundedCornerLayout.setStrokeEnabled(true);
            roundedCornerLayout.setRoundMode(15);

            holder = new ViewHolder();
            holder.ivService = convertView.findViewById(R.id.iv_service);
            holder.tvService = convertView.findViewById(R.id.tv_service);
            convertView.setTag(holder);
        }

        // The tag is read back on both paths, so new and recycled cards bind the same way.
        holder = (ViewHolder) convertView.getTag();
        holder.ivService.setImageBitmap(mIndustries.get(position).getBmpImage());
        holder.tvService.setText(mIndustries.get(position).getName());

        return convertView;
    }

    static class ViewHolder {
        ImageView ivService;
        TextView tvService;
    }
}
