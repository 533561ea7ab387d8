/*
 * Supplies a two-page pager in which each page is a new ServicesFragment. The position_tag
 * argument tells the fragment its page and is one more than the page index, so it is 1 or 2.
 */
package com.fenvolin.emergency321.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvolin.emergency321.fragments.ServicesFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = new ServicesFragment();

        Bundle args = new Bundle();
        args.putInt("position_tag", i + 1);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return "EMERGENCY SERVICES";
        }
        else if (position == 1) {
            return "OTHER SERVICES";
        }

        // Any other position falls back to the base class title, which is null by default.
        return super.getPageTitle(position);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
