/*
 * Supplies the fragments and tab titles for a fragment pager, taking the titles from one of two
 * string arrays depending on whether the user is a super user. getItem creates each position's
 * fragment only once and keeps it in a SparseArray, so later calls and getCachedFragment return
 * that same instance. With limitedTabs set, only the first two tabs are offered.
 */
package com.ss.fashion.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.valtatec.R;
import com.ss.fashion.fragment.store.BusinessInfoFragment;
import com.ss.fashion.fragment.store.CreateStoreFragment;
import com.ss.fashion.fragment.store.ProductListFragment;
import com.ss.fashion.fragment.store.StoreRatingFragment;
import com.ss.fashion.fragment.store.StoreSummaryFragment;
import com.ss.fashion.fragment.store.StoreTagFragment;

public class OrderTabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private Context context;

    private String[] titles = new String[0];
    private boolean limitedTabs;
    /**
     * Cache of created fragments keyed by tab position; filled only by getItem.
     */
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public OrderTabPagerAdapter(FragmentManager fm, Context context, boolean limitedTabs, boolean isShopperSuperUser) {
        super(fm);
        titles = isShopperSuperUser ? context.getResources().getStringArray(R.array.shoper_tabs_super_user) : context.getResources().getStringArray(R.array.shoper_tabs);
        this.context = context;
        this.limitedTabs = limitedTabs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (fragments.get(position) == null) {
            switch (position) {
                // Position 1 gets a BusinessInfoFragment numbered 2, and positions 2 to 5 each get
                // their own fragment type.
                case 1:
                    fragment = BusinessInfoFragment.newInstance( position + 1);
                    break;
                case 2:
                    fragment =   ProductListFragment.newInstance();
                    break;
                case 3:
                    fragment = new StoreTagFragment();
                    break;
                case 4:
                    fragment = new StoreSummaryFragment();
                    break;
                case 5:
                    fragment = new StoreRatingFragment();
                    break;
                // Position 0 and any position above 5 get a CreateStoreFragment numbered one past
                // the position, so tab 0 is numbered 1.
                default:
                    fragment =  CreateStoreFragment.newInstance( position + 1);
                    break;
            }
            fragments.put(position, fragment);
        } else {
            fragment = fragments.get(position);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // limitedTabs caps the pager at two pages whatever the number of titles; otherwise there
        // is one page per title.
        return limitedTabs ? 2 : titles.length;
    }

    public Fragment getCachedFragment(int position) {
        // Returns null for a position whose fragment getItem has not yet created.
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from the array chosen in the constructor, indexed directly by position.
        return titles[position];
    }
}
