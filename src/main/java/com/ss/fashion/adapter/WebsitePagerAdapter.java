/*
 * Supplies a two-page ViewPager in which each page is a WebViewFragment given a fixed site address
 * in its "URL" argument. The titles array sets both the page count and the page titles. getItem
 * creates fragments lazily and caches them in a SparseArray, so the same position always returns
 * the same instance.
 */
package com.ss.fashion.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.ss.fashion.fragment.WebViewFragment;

public class WebsitePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private String[] titles = new String[]{};
    private Context context;
    private SparseArray<Fragment> fragments = new SparseArray<>();

    public WebsitePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        titles = new String[]{"elle.vn","bestie.vn"};
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (fragments.get(position) == null) {
            Bundle bundle = new Bundle();
            switch (position) {
                case 0:
                    fragment = new WebViewFragment();
                    bundle.putString("URL", "http://elle.vn");
                    break;
                case 1:
                    fragment = new WebViewFragment();
                    bundle.putString("URL", "http://bestie.vn");
                    break;

                // Any position past 1 gets a fragment with an empty bundle and no URL, but
                // getCount limits positions to 0 and 1.
                default:
                    fragment = new WebViewFragment();
                    break;
            }
            fragment.setArguments(bundle);
            fragments.put(position, fragment);
        } else {
            fragment = fragments.get(position);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

}
