/*
 * Feeds a replaceable list of fragments to a ViewPager. setFragments swaps the list and notifies
 * the pager. Because getItemPosition answers POSITION_NONE, the pager drops and recreates every
 * page instead of keeping the old fragments.
 */
package com.lormevio.push2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Fragment 列表的 ViewPager 适配器，setFragments 后页面整体重建
 */
public class FragmentsAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    public FragmentsAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager never calls getItem on it.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
