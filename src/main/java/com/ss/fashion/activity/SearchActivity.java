/*
 * Hosts a two-page search screen for stores and products under one search box, plus a bottom
 * navigation bar with a voucher count badge. setupViews first runs initViews to style the bar and
 * refresh the voucher count, then builds both search fragments, wires them into the ViewPager and
 * attaches the input listeners. The typed text is copied into keyword on every change, but a
 * search runs only when Enter is pressed (or the search button fakes that key) or when the page
 * changes, and only if keyword is not blank. Each search hands keyword to the fragment of the
 * current page, resets its pageIndex to 0 and asks it to load.
 */
package com.ss.fashion.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtatec.MyAccountActivity;
import com.valtatec.R;
import com.ss.fashion.fragment.Search.SearchProductFagment;
import com.ss.fashion.fragment.Search.SearchStoreFagment;
import com.ss.fashion.model.voucher.VoucherListResponse;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Latest text of the search box, kept current by the TextWatcher; null until the first text
     * change.
     */
    private String keyword;
    /**
     * Index of the page last selected in the ViewPager (0 for stores, 1 for products); it decides
     * which fragment the Enter key searches.
     */
    private Integer currentTab;
    private WeakReference<SearchActivity> activityRef;
    private TextView voucherCount;

    private LinearLayout homeTab;
    private LinearLayout productTab;
    private LinearLayout saleTab;
    private LinearLayout accountTab;
    private LinearLayout searchTab;

    private ImageView homeIcon;
    private ImageView productIcon;
    private ImageView accountIcon;
    private ImageView saleIcon;
    private ImageView searchIcon;

    private TextView homeLabel;
    private TextView productLabel;
    private TextView accountLabel;
    private TextView saleLabel;
    private TextView searchLabel;

    /**
     * Finds the bottom bar views and marks the search item as the current one with a red label. It
     * then shows the cached voucher count and starts a fresh voucher fetch.
     */
    private void initViews() {

        homeTab = (LinearLayout) findViewById(R.id.ll_home);
        productTab = (LinearLayout) findViewById(R.id.ll_product);
        saleTab = (LinearLayout) findViewById(R.id.ll_SaleTab);
        searchTab = (LinearLayout) findViewById(R.id.ll_SeachTab);
        accountTab = (LinearLayout) findViewById(R.id.ll_account);

        homeTab.setOnClickListener(this);
        productTab.setOnClickListener(this);
        saleTab.setOnClickListener(this);
        accountTab.setOnClickListener(this);


        // Voucher count badge
        voucherCount = (TextView) findViewById(R.id.vouchercount);
        voucherCount.setVisibility(View.GONE);

        homeIcon = (ImageView) findViewById(R.id.btn_home);
        productIcon = (ImageView) findViewById(R.id.btn_product);
        accountIcon = (ImageView) findViewById(R.id.btn_account);
        saleIcon = (ImageView) findViewById(R.id.btn_SaleTab);
        searchIcon = (ImageView) findViewById(R.id.btn_SearchTab);

        homeIcon.setImageResource(R.drawable.icon_store);
        productIcon.setImageResource(R.drawable.ic_best_seller_black);
        accountIcon.setImageResource(R.drawable.ic_outline_account_black_24px);
        saleIcon.setImageResource(R.drawable.ic_hot_sale);
        searchIcon.setImageResource(R.drawable.icon_search_read);

        homeLabel = (TextView) findViewById(R.id.tv_home);
        productLabel = (TextView) findViewById(R.id.tv_product);
        accountLabel = (TextView) findViewById(R.id.tv_account);
        saleLabel = (TextView) findViewById(R.id.tv_SaleTab);
        searchLabel = (TextView) findViewById(R.id.tv_SearchTab);


        homeLabel.setTextColor(Color.BLACK);
        productLabel.setTextColor(Color.BLACK);
        saleLabel.setTextColor(Color.BLACK);
        searchLabel.setTextColor(Color.RED);
        accountLabel.setTextColor(Color.BLACK);


        // Shows the count cached by the last successful loadVouchers right away, so a stored 5
        // shows "5" and a stored 0 keeps the badge hidden; loadVouchers replaces it once the
        // server answers.
        if (SharedPrefs.getInt("VOUCHERCount", 0) > 0) {
            findViewById(R.id.vouchercount).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.vouchercount)).setText(SharedPrefs.getInt("VOUCHERCount", 0) + "");
        } else
            findViewById(R.id.vouchercount).setVisibility(View.GONE);
        loadVouchers();
    }

    /**
     * Must run after setContentView, because every view lookup depends on the inflated layout.
     * Both fragments start with an empty keyword and the location known at creation time.
     */
    private void setupViews() {
        initViews();
        tabLayout = (TabLayout) findViewById(R.id.Search_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.Search_viewpager);
        tabLayout.setupWithViewPager(viewPager);

        searchButton = (ImageButton) findViewById(R.id.ib_search_btn_t);
        searchText = (EditText) findViewById(R.id.id_search_text_t);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends an Enter key-down to the text field so the OnKeyListener below runs the
                // same search path as the keyboard's Enter key.
                searchText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            }
        });

        TabAdapter adapter = new TabAdapter(getSupportFragmentManager());

        storeFragment = new SearchStoreFagment();
        storeFragment.keyword = "";
        storeFragment.latitude = getLatitude();
        storeFragment.longitude = getLongitude();

        // Intent flag, false when absent, forwarded only to the product fragment through its
        // arguments.
        boolean defaultTabList = getIntent().getBooleanExtra("default_tab_list", false);

        Bundle bundle = new Bundle();
        bundle.putInt("store_id", 24349);
        bundle.putBoolean("default_tab_list", defaultTabList);

        productFragment = new SearchProductFagment();
        productFragment.setArguments(bundle);
        productFragment.keyword = "";
        productFragment.latitude = getLatitude();
        productFragment.longitude = getLongitude();

        // Order matters: position 0 must be the store fragment and position 1 the product
        // fragment, because currentTab and onPageSelected map those positions to them.
        adapter.addFragment(storeFragment, "Cửa hàng");
        adapter.addFragment(productFragment, "Sản phẩm");

        // Starts on the store page, matching the pager's first item.
        currentTab = 0;

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Switching pages reruns the search on the newly shown fragment from its first
                // page. For example, typing "shirt" on the store page and swiping to products
                // reloads products for "shirt" with pageIndex 0; with a blank keyword only
                // currentTab changes.
                currentTab = position;
                if (position == 0) {
                    if (!StringUtils.isBlank(keyword)) {
                        storeFragment.keyword = keyword;
                        storeFragment.pageIndex = 0;
                        storeFragment.loadSearchResults();
                    }
                } else {
                    if (!StringUtils.isBlank(keyword)) {
                        productFragment.keyword = keyword;
                        productFragment.pageIndex = 0;
                        productFragment.loadProducts();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Attached after both addFragment calls because TabAdapter.getCount always reports 2 and
        // getItem reads its list directly.
        viewPager.setAdapter(adapter);

        searchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int inputKeyCode, KeyEvent keyEvent) {
                // If the event is a key-down event on the "enter" button
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) &&
                        (inputKeyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Only an Enter key-down is consumed by returning true; every other key
                    // returns false so the EditText still handles normal typing.
                    if (currentTab == 0) {
                        if (!StringUtils.isBlank(keyword)) {
                            storeFragment.keyword = keyword;
                            storeFragment.pageIndex = 0;
                            storeFragment.loadSearchResults();
                        }
                    } else {
                        if (!StringUtils.isBlank(keyword)) {
                            productFragment.keyword = keyword;
                            productFragment.pageIndex = 0;
                            productFragment.loadProducts();
                        }
                    }

                    return true;
                }
                return false;
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records the text on each change without searching; a search only fires on Enter
                // or a page change.
                keyword = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Requests the voucher list through Volley and refreshes both the badge and the cached
     * "VOUCHERCount" that initViews reads. A non-empty list shows getTotalItem rather than the
     * number of items returned: 3 items back with a total of 12 shows "12" and stores 12. A null
     * or empty reply hides the badge and stores 0, while a network error only hides the badge and
     * leaves the cached count as it was.
     */
    public void loadVouchers() {

        // The arguments 0 and 100 fill the format placeholders of the configured URL string.
        String urlString = String.format(NetworkConfig.getPrefixedString(307), 0, 100);

        GsonRequest<VoucherListResponse> voucherRequest =
                new GsonRequest<>(urlString, VoucherListResponse.class,
                        new Response.Listener<VoucherListResponse>() {
                            @Override
                            public void onResponse(VoucherListResponse voucherList) {

                                if (voucherList != null && voucherList.getContents() != null && voucherList.getContents().size() > 0) {
                                    voucherCount.setText(voucherList.getTotalItem() + "");
                                    voucherCount.setVisibility(View.VISIBLE);
                                    SharedPrefs.putInt("VOUCHERCount", voucherList.getTotalItem());
                                } else {
                                    voucherCount.setVisibility(View.GONE);
                                    SharedPrefs.putInt("VOUCHERCount", 0);
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError==>", error.getMessage() + "");

                        voucherCount.setVisibility(View.GONE);

                    }
                });

        RequestManager.getInstance().add(voucherRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        activityRef = new WeakReference<>(this);
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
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

    @Override
    public void onLocationUpdated(double lat, double lng) {

    }

    /**
     * Pager adapter backed by parallel fragment and title lists that addFragment fills. getCount
     * is fixed at 2, so exactly two fragments must be added before the adapter is attached;
     * getItem and getPageTitle index both lists by the same position.
     */
    public class TabAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private List<String> titles;

        public TabAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
            titles = new ArrayList<>();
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

    private SearchStoreFagment storeFragment;
    private SearchProductFagment productFragment;
    private ImageButton searchButton;
    private EditText searchText;

    /**
     * Handles the bottom bar. Product, account and home start their screen and finish this one, so
     * Back does not return here, while the sale item leaves this activity on the back stack.
     */
    @Override
    public void onClick(View view) {
        Intent intent;

        switch (view.getId()) {
            case R.id.ll_product:
                intent = new Intent(SearchActivity.this, BestSaleProductsActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.ll_SaleTab:
                intent = new Intent(SearchActivity.this, HotSaleActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_account:
                intent = new Intent(SearchActivity.this, MyAccountActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.ll_home:
                intent = new Intent(SearchActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
                break;

        }
    }
}
