/*
 * Hosts a product list screen. On creation it reads a store id and a default-tab flag from the
 * launching intent, copies both into the arguments of a new ProductListFragment and places that
 * fragment in the content view. The toolbar's up arrow acts as back.
 */
package com.ss.fashion.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.valtatec.R;
import com.ss.fashion.fragment.ProductListFragment;

public class AllProductActivity extends BaseActivity implements View.OnClickListener {
    public int storeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_product);

        initContent();
    }

    private void initContent() {
        setToolbarTitle("");

        showProductList();
    }

    private void showProductList() {

        // A launch without a store_id extra gives 0, and that 0 is passed on unchanged to the
        // fragment.
        storeId = getIntent().getIntExtra("store_id", 0);

        boolean useDefaultList = getIntent().getBooleanExtra("default_tab_list",false);

        Bundle bundle = new Bundle();
        bundle.putInt("store_id", storeId);
        bundle.putBoolean("default_tab_list", useDefaultList);
        ProductListFragment productListFragment = new ProductListFragment();
        // Arguments are set before the fragment is handed to replaceFragment, so they are already
        // in place when the fragment is attached.
        productListFragment.setArguments(bundle);

        replaceFragment(productListFragment, R.id.content_view, false);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onLocationUpdated(double lat, double lon) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
