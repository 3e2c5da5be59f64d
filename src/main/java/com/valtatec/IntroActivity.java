/*
 * Shows the intro images in a swipeable pager, with a dot indicator that follows the current page.
 * When a page is selected, its fragment shows the gender buttons only on the last page. The
 * indicator's observer is attached in onCreate, removed in onPause and added back in onResume.
 */
package com.valtatec;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.ss.fashion.activity.BaseActivity;
import com.ss.fashion.adapter.TabPagerAdapter;

import me.relex.circleindicator.CircleIndicator;

/**
 * Intro screen
 */

public class IntroActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabPagerAdapter adapter;
    private CircleIndicator indicator;
    /**
     * Four entries, so the gender buttons appear only at index 3.
     */
    private int[] imageIds = {
            R.drawable.intro1,
            R.drawable.intro2,
            R.drawable.intro3,
            R.drawable.intro3};


    @Override
    public void onLocationUpdated(double latitude, double longitude) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        indicator = (CircleIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new TabPagerAdapter(getSupportFragmentManager(), imageIds);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        // Lets the indicator redraw its dots when the adapter's data set changes.
        adapter.registerDataSetObserver(indicator.getDataSetObserver());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // getFragment can return null for a page with no fragment yet, and that case is
                // skipped. With four images, position 3 gives 3 == 4 - 1, so the buttons show;
                // position 2 hides them.
                if (adapter.getFragment(position) != null) {
                    adapter.getFragment(position).setGenderButtonsVisible(position == imageIds.length - 1);
                }
            }
        });
    }

    /**
     * The observer is unregistered here and registered again in onResume, so it is attached only
     * while visible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The null checks cover a pause before the views were set.
        if (adapter != null && indicator != null) {
            adapter.unregisterDataSetObserver(indicator.getDataSetObserver());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (viewPager != null && adapter != null) {
            try {
                adapter.registerDataSetObserver(indicator.getDataSetObserver());
            } catch (Exception e) {

            }
        }
    }
}
