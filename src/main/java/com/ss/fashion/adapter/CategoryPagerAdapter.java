package com.ss.fashion.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.ss.fashion.fragment.HomeCategoryFragment;
import com.ss.fashion.model.response.store.CatListResponse.Contents;

import java.util.List;
import java.util.Map;

public class CategoryPagerAdapter extends FragmentPagerAdapter {

    private Map<Integer, List<Contents>> contentsByTab;
    /**
     * One fragment per position is created on first request, and the same instance is returned
     * afterwards. getFragment returns null for positions not yet shown; one the fragment manager
     * restores after a recreation counts too.
     */
    private SparseArray<HomeCategoryFragment> fragments = new SparseArray<>();

    public CategoryPagerAdapter(FragmentManager fm, Map<Integer, List<Contents>> contentsByTab) {
        super(fm);
        this.contentsByTab = contentsByTab;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments.get(position) == null) {
            HomeCategoryFragment fragment = HomeCategoryFragment.newInstance(position);
            fragments.put(position, fragment);
            return fragment;
        } else {
            return fragments.get(position);
        }
    }

    @Override
    public int getCount() {
        // Counts the list stored under key 0; a map without key 0 makes this throw.
        return contentsByTab.get(0).size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A restored fragment comes back without getItem, so it is recorded here as well.
        HomeCategoryFragment fragment = (HomeCategoryFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    public HomeCategoryFragment getFragment(int position) {
        return fragments.get(position);
    }
}
