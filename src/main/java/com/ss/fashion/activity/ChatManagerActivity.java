/*
 * Shows the chat screen as two tabs, a ViewPager filled by ChatPagerAdapter and linked to a
 * TabLayout. Selecting tab 0 reloads the chat list, and selecting tab 1 reloads the friend list.
 * The toolbar's up arrow finishes the activity.
 */
package com.ss.fashion.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.valtatec.R;
import com.ss.fashion.adapter.ChatPagerAdapter;
import com.ss.fashion.fragment.chat.ChatFragment;
import com.ss.fashion.fragment.chat.FriendSearchFragment;

import java.lang.ref.WeakReference;

public class ChatManagerActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ChatPagerAdapter pagerAdapter;

    private WeakReference<ChatManagerActivity> activityRef;

    private void setupTabs() {
        setToolbarTitle(getString(R.string.message));
        tabLayout = (TabLayout) findViewById(R.id.chat_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.chat_viewpager);
        pagerAdapter = new ChatPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        // The TabLayout builds its tabs from the pager adapter's pages and keeps selection in step
        // both ways.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The casts rely on the adapter returning a ChatFragment at position 0 and a
                // FriendSearchFragment at position 1. If that order changes, these casts throw
                // ClassCastException, and any other position does nothing.
                if (position == 0) {
                    ((ChatFragment) pagerAdapter.getItem(position)).reload();
                } else if (position == 1) {
                    ((FriendSearchFragment) pagerAdapter.getItem(position)).reloadFriends();
                }
            }
        });
    }

    @Override
    public void onLocationUpdated(double lat, double lon) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_manager);
        activityRef = new WeakReference<>(this);
        // Progress is shown before the tabs and their adapter are created.
        showProgress();

        setupTabs();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow finishes this activity directly instead of going through onBackPressed.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
