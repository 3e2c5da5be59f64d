package com.ss.fashion.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.ss.fashion.fragment.IntroFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private int[] tabIds;
    /**
     * Fragments are created once per position and reused. getFragment returns null until a
     * position has been shown; one the fragment manager restores after a recreation counts too.
     */
    private SparseArray<IntroFragment> fragments = new SparseArray<>();

    public TabPagerAdapter(FragmentManager fm, int[] tabIds) {
        super(fm);
        this.tabIds = tabIds;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments.get(position) == null) {
            // position must be a valid index into tabIds. The fragment receives the tab id, not
            // the position.
            IntroFragment fragment = IntroFragment.newInstance(tabIds[position]);
            fragments.put(position, fragment);
            return fragment;
        } else {
            return fragments.get(position);
        }
    }

    @Override
    public int getCount() {
        return tabIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A restored fragment comes back without getItem, so it is recorded here as well.
        IntroFragment fragment = (IntroFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    public IntroFragment getFragment(int position) {
        return fragments.get(position);
    }
}
