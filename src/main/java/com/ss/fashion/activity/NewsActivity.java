/*
 * Shows the pages supplied by WebsitePagerAdapter as swipeable tabs, with the tab layout mirroring
 * the pager. The back key is offered to the current web page before the screen is left.
 */
package com.ss.fashion.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.valtatec.R;
import com.ss.fashion.adapter.WebsitePagerAdapter;
import com.ss.fashion.fragment.WebViewFragment;

public class NewsActivity extends BaseActivity {

	private TabLayout tabLayout;
	private ViewPager viewPager;
	private WebsitePagerAdapter pagerAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		setToolbarTitle(getString(R.string.lb_news));
		pagerAdapter = new WebsitePagerAdapter(getSupportFragmentManager(), this);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//Lets the current page handle the back key first.
			Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
			// If the page cannot go back, the key falls through to default handling. When the
			// current page is not a WebViewFragment, the key is consumed and nothing else happens.
			if (fragment instanceof WebViewFragment)if (!((WebViewFragment) fragment).handleBackPress()) return super.onKeyDown(keyCode, event);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		//triggered when the toolbar home button is pressed
		if (id == android.R.id.home) {
			// Home closes the screen directly instead of going through the back-key handling
			// above.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onLocationUpdated(double lat, double lng) {

	}
}
