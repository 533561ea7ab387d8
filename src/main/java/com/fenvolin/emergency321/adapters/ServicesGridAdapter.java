/*
 * Feeds a grid with services taken from a string array resource, pairing each string with an icon
 * from a fixed drawable list. The constructor picks the icon list by the array id: array_services
 * gets six icons and any other id gets two. getView indexes both arrays with the same position, so
 * the icon list must be at least as long as the string array.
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

public class ServicesGridAdapter extends BaseAdapter {

    private final Context mContext;
    private final String[] mServicesArray;
    private int[] mServicesArrayImg;

    public ServicesGridAdapter(Context context, int array) {
        mContext = context;
        mServicesArray = mContext.getResources().getStringArray(array);

        // Example: another array with three strings gets only two icons, so getView at position 2
        // throws ArrayIndexOutOfBoundsException.
        if (array == R.array.array_services) {
            setServiceImages();
        }
        else {
            setServiceImagesOther();
        }
    }

    private void setServiceImages() {
        // Order matters here: icon i is shown beside string i of array_services.
        mServicesArrayImg = new int[] {
                R.drawable.ic_police, R.drawable.ic_medical,
                R.drawable.ic_fire, R.drawable.ic_motor,
                R.drawable.ic_disaster, R.drawable.ic_redcross
        };
    }

    private void setServiceImagesOther() {
        mServicesArrayImg = new int[] {
                R.drawable.ic_mobile, R.drawable.ic_appliance
        };
    }

    @Override
    public int getCount() {
        return mServicesArray.length;
    }

    @Override
    public Object getItem(int position) {
        return mServicesArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        final LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only inflate view once
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.services_grid_item, null);
            viewHolder = new ViewHolder();

            viewHolder.ivService = convertView.findViewById(R.id.iv_service);
            viewHolder.tvService = convertView.findViewById(R.id.tv_service);

            // The holder is stored on the view, so a recycled convertView skips the findViewById
            // lookups and takes the else branch.
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.ivService.setImageResource(mServicesArrayImg[position]);
        viewHolder.tvService.setText(mServicesArray[position]);

        return convertView;
    }

    static class ViewHolder {
        ImageView ivService;
        TextView tvService;
    }
}
