/*
 * Lists phone numbers in a dialog, each row with a button that passes its number to
 * Listeners.callEmergencyHotline. A ViewHolder is made once for each inflated row and stored as
 * the call button's tag. Every bind reads it back and updates its number, so the listener attached
 * only at inflation always uses the number the row now shows.
 */
package com.fenvolin.emergency321.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.emergency321.Listeners;
import com.fenvolin.emergency321.R;
import com.fenvolin.emergency321.util.StringUtil;

import java.util.List;

public class OtherNumListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> mOtherNumbers;
    private final Listeners mListeners;
    /**
     * When false, which is the default, rows show StringUtil.formatNumber output; either way, a
     * tap passes on the raw string from the list.
     */
    private boolean skipFormat;

    public OtherNumListAdapter(Context context, List<String> otherNumbers, Listeners listeners) {
        mContext = context;
        mOtherNumbers = otherNumbers;
        mListeners = listeners;
    }

    /**
     * Takes effect for rows drawn after the call; rows already on screen keep their text until
     * they are bound again.
     */
    public void setSkipFormat(boolean skipFormat) {
        this.skipFormat = skipFormat;
    }

    @Override
    public int getCount() {
        return mOtherNumbers.size();
    }

    @Override
    public String getItem(int position) {
        return mOtherNumbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.other_num_item, null);
            ViewHolder holder = new ViewHolder();
            holder.tvNumber = convertView.findViewById(R.id.text);
            holder.number = mOtherNumbers.get(position);
            holder.callButton = convertView.findViewById(R.id.btn_enable321);
            holder.callButton.setTag(holder);
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    // Only the number is known here, so the id is 0 and the name and city are
                    // empty.
                    mListeners.callEmergencyHotline(0, holder.number, "", "");
                }
            });
        }

        TextView tv = convertView.findViewById(R.id.text);
        String num = mOtherNumbers.get(position);

        // A recycled row must call the number it now shows
        ViewHolder rowHolder = (ViewHolder) convertView.findViewById(R.id.btn_enable321).getTag();
        rowHolder.number = num;

        tv.setText(!skipFormat ? StringUtil.formatNumber(num) : num);
        return convertView;
    }

    public static class ViewHolder {
        TextView tvNumber;
        LinearLayout callButton;
        String number;
    }
}
