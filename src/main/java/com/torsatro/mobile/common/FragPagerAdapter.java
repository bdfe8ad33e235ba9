/*
 * Backs a ViewPager with a fixed array of fragments: the page count is the array length and each
 * page is the fragment at that index.
 */
package com.torsatro.mobile.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torsatro.mobile.base.BaseFragment;

/**
 * ViewPager pages from a fixed array of fragments.
 */
public class FragPagerAdapter extends FragmentPagerAdapter {

    private final BaseFragment[] fragments;

    public FragPagerAdapter(FragmentManager fm, BaseFragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Hands back the same instance each time; position runs from 0 to the array length minus
        // one.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
