/*
 * Shows current and used vouchers in two tabs, a ViewPager tied to a TabLayout, plus a bottom bar
 * that jumps to other screens. setupTabs builds both fragments once, and the adapter serves them
 * in the order they were added. Each page selection asks the matching fragment to load again, and
 * location updates are ignored.
 */
package com.ss.fashion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.valtatec.MyAccountActivity;
import com.valtatec.R;
import com.ss.fashion.fragment.voucher.ListHistoryVoucherFragment;
import com.ss.fashion.fragment.voucher.ListVoucherFragment;

import java.util.ArrayList;
import java.util.List;

public class VoucherPageActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ListVoucherFragment voucherFragment;
    private ListHistoryVoucherFragment historyVoucherFragment;

    @Override
    public void onLocationUpdated(double lat, double lng) {

    }

    /**
     * Must run after setContentView, because it looks up the tab layout, pager and toolbar views.
     */
    private void setupTabs() {
        setToolbarTitle("Voucher");
        tabLayout = ((TabLayout) findViewById(R.id.voucher_tab_layout));
        viewPager = (ViewPager) findViewById(R.id.voucher_viewpager);
        tabLayout.setupWithViewPager(viewPager);

        VoucherPagerAdapter pagerAdapter = new VoucherPagerAdapter(getSupportFragmentManager());
        historyVoucherFragment = new ListHistoryVoucherFragment();
        voucherFragment = new ListVoucherFragment();
        pagerAdapter.addFragment(voucherFragment, "Voucher");
        // The order of addFragment calls sets the positions: vouchers at 0 and used vouchers at 1,
        // which is what onPageSelected assumes.
        pagerAdapter.addFragment(historyVoucherFragment, "Voucher đã sử dụng");

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // onPageSelected does not fire for the page shown first, so page 0 is loaded here
                // only when the user comes back to it.
                if (position == 0) {
                    // Called with 0 on every selection, so switching tabs loads the list again
                    // each time.
                    voucherFragment.loadVouchers(0);
                } else {
                    historyVoucherFragment.loadHistoryVouchers(0);
                }


            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_home:
                intent = new Intent(this, HomeActivity.class);
                break;

            case R.id.ll_account:
                intent = new Intent(this, MyAccountActivity.class);
                break;

            case R.id.ll_product:
                intent = new Intent(this, BestSaleProductsActivity.class);
                break;


            case R.id.ll_SaleTab:
                startActivity(new Intent(this, HotSaleActivity.class));
                break;
        }

        if (null != intent) {
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_page);
        setupTabs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * getCount always returns 2, so exactly two addFragment calls must come before setAdapter. The
     * fragment and title lists are parallel and indexed by page position.
     */
    public class VoucherPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();


        public VoucherPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }


        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
