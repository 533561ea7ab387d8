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

import java.util.List;

/**
 * Adapter over the Industry list given to the constructor, read by position.
 */
public class ServicesListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Industry> mIndustries;
    private static View.OnClickListener mOnItemClickListener;

    public ServicesListAdapter(Context context, List<Industry> industries) {
        mContext = context;
        mIndustries = industries;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        mOnItemClickListener = listener;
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
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        final LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.services_list_item, null);

            holder = new ViewHolder();
            holder.ivService = convertView.findViewById(R.id.iv_service);
            holder.tvService = convertView.findViewById(R.id.tv_service);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row is filled again for its new position.
        // getImage() must hold a decimal resource id string; anything else throws
        // NumberFormatException here.
        holder.ivService.setImageResource(Integer.valueOf(mIndustries.get(position).getImage()));
        holder.tvService.setText(mIndustries.get(position).getName());

        // Only the first row keeps the background from services_list_item (white), also when it
        // is a recycled row. A resource id of 0 removes it from every other row.
        if (position != 0) {
            convertView.setBackgroundResource(0);
        } else {
            convertView.setBackgroundResource(R.color.white);
        }

        return convertView;
    }

    public static class ViewHolder {
        ImageView ivService;
        TextView tvService;
    }
}
