/*
 * Serves one pager page per best-sale product of a single category, chosen by categoryPosition in
 * the model. Each page fragment is created on first request, given the whole model, its own
 * product and the click listener, then kept in a SparseArray keyed by position. getCount, titles
 * and item ids all come from the same product list, which is read once in the constructor.
 */
package com.ss.fashion.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.ss.fashion.fragment.BestSaleProductFragment;
import com.ss.fashion.model.BestSaleProductModel;

import java.util.List;

public class BestSaleFragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private BestSaleProductModel model;
    private List<BestSaleProductModel.BestSaleProduct> products;
    /**
     * Position-to-fragment cache, so getItem hands back the same instance for a position after its
     * first creation.
     */
    private SparseArray<BestSaleProductFragment> pageFragments = new SparseArray<>();
    private BestSaleAdapter.OnBestSaleProductClickListener productListener;
    private int categoryPosition;

    public BestSaleFragmentPagerAdapter(FragmentManager fm, BestSaleProductModel model, BestSaleAdapter.OnBestSaleProductClickListener listener, int categoryPosition) {
        super(fm);

        this.productListener = listener;
        this.model = model;
        this.categoryPosition = categoryPosition;
        // categoryPosition must be a valid index into model.getContents(), or construction fails.
        products = model.getContents().get(categoryPosition).getBestProductList();
    }

    @Override
    public Fragment getItem(int position) {
        BestSaleProductFragment productFragment;

        if(pageFragments.get(position) == null) {
            productFragment = new BestSaleProductFragment();
            productFragment.setProductModel(model);
            // Each page is told which product it stands for; the full model is passed along with
            // it.
            productFragment.selectProduct(products.get(position));
            productFragment.setProductListener(productListener);
            pageFragments.put(position, productFragment);
        } else {
            productFragment = pageFragments.get(position);
        }

        return productFragment;
    }

    /** Pages are named by product, so a new adapter's product gets its own page, not an old one at that position. */
    @Override
    public long getItemId(int position) {
        return products.get(position).getProductId();
    }

    @Override
    public int getCount() {
        // The page count follows the product list taken at construction; a later change to the
        // model is not seen here.
        return products.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The tab title is the product's name.
        return products.get(position).getProductName();
    }

    public List<BestSaleProductModel.BestSaleProduct> getProducts() {
        return products;
    }
}
