/*
 * Shows one store's products in a RecyclerView, which the user can switch between a three-column
 * grid and a list from the options menu. onCreateView reads store_id from the arguments and queues
 * a GsonRequest whose URL is NetworkConfig.getPrefixedString(238) followed by that id. Its
 * response listener stores the ProductModel, builds a ProductAdapter from the contents and picks
 * the starting layout from the default_tab_list argument. If there are no contents, it shows the
 * empty-state text instead. switchLayout and onOptionsItemSelected share the adapter, recycler
 * view and menu fields, and tapping a product opens ProductDetailsActivity with that product's id.
 */
package com.ss.fashion.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtatec.R;
import com.ss.fashion.activity.ProductDetailsActivity;
import com.ss.fashion.adapter.ProductAdapter;
import com.ss.fashion.model.searchmodel.ProductModel;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ProductListFragment extends BaseFragment implements ProductAdapter.ProductClickListener {

    private RecyclerView recyclerView;
    private ProductAdapter adapter;
    /**
     * Weak references let the network callbacks skip their work once the fragment or the getActivity()
     * result has been collected.
     */
    private WeakReference<ProductListFragment> fragmentRef;
    private WeakReference<FragmentActivity> activityRef;
    /**
     * Saved in onCreateOptionsMenu. switchLayout treats item 0 as the grid item and item 1 as the
     * list item, so the item order in all_product_menu matters.
     */
    private Menu menu;
    private TextView tvNoProductAvailable;
    private int storeId;
    /**
     * Last response from the product request. onProductClick reads ids from it, so it stays null
     * until a response arrives.
     */
    private ProductModel productModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_all_product, container, false);

        setHasOptionsMenu(true);

        // Set on each onCreateView, so the listeners below hold only weak references to this
        // fragment and its activity.
        fragmentRef = new WeakReference<>(this);
        activityRef = new WeakReference<>(getActivity());

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_all_product);
        tvNoProductAvailable = (TextView) view.findViewById(R.id.tv_no_product_available);

        Bundle bundle = getArguments();
        // Throws if getArguments() returns null; a missing "store_id" key reads as 0.
        storeId = bundle.getInt("store_id");


        // The request is sent on every onCreateView, so recreating the view fetches the list
        // again.
        GsonRequest<ProductModel> request = new GsonRequest<>(NetworkConfig.getPrefixedString(238) + storeId,
                ProductModel.class,
                new Response.Listener<ProductModel>() {
                    @Override
                    public void onResponse(ProductModel response) {
                        if (fragmentRef.get() == null || activityRef.get() == null) {
                            return;
                        }

                        // Stored before the code check, so a response with a code other than 200
                        // is still kept in productModel.
                        fragmentRef.get().productModel = response;

                        // Any code other than 200 leaves the views as inflated: no adapter is set
                        // and no empty-state text is shown.
                        if(200 == response.getCode()) {
                             if(response.getContents() != null) {
                                 // A new adapter is built for each response, with the store id and
                                 // this fragment as click listener; switchLayout then attaches it.
                                 fragmentRef.get().adapter = new ProductAdapter(activityRef.get(),
                                         ProductModel.convert(response.getContents()),false, fragmentRef.get().storeId);
                                 fragmentRef.get().adapter.setClickListener(fragmentRef.get());
                                 // true starts in list mode (1), while false or a missing key
                                 // starts in grid mode (0). getArguments() is read again here, so
                                 // it must still be non-null when the response arrives.
                                 if (fragmentRef.get().getArguments().getBoolean("default_tab_list")) {
                                     fragmentRef.get().switchLayout(1);
                                 } else {
                                     fragmentRef.get().switchLayout(0);
                                 }
                             } else {
                                 fragmentRef.get().recyclerView.setVisibility(View.GONE);
                                 fragmentRef.get().tvNoProductAvailable.setVisibility(View.VISIBLE);
                             }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the error is logged even if the fragment is gone. If the fragment is
                // still reachable, the list is hidden, the empty-state text is shown and the
                // network error dialog opens.
                Logger.error(error);
                if (fragmentRef.get() != null) {
                    fragmentRef.get().recyclerView.setVisibility(View.GONE);
                    fragmentRef.get().tvNoProductAvailable.setVisibility(View.VISIBLE);
                    fragmentRef.get().showNetworkError();
                }
            }
        });

        RequestManager.getInstance().add(request);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(getString(R.string.product));
    }

    // 0 shows the products as a grid, 1 as a list
    private void switchLayout(int layout) {
        switch (layout) {
            case 1:
                // A fresh layout manager is made on each switch, and the adapter is set again
                // after setGridMode, so the items are rebound in the new mode.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(layoutManager);
                adapter.setGridMode(false);
                recyclerView.setAdapter(adapter);

                // menu stays null until onCreateOptionsMenu has run; the icons are then left as
                // inflated.
                if (menu != null) {
                    menu.getItem(1).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_view_list_pressed,null));
                    menu.getItem(0).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_grid_on_black_24dp,null));
                }
                break;
            case 0:
                // Three columns per row in grid mode.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
                recyclerView.setLayoutManager(gridLayoutManager);
                adapter.setGridMode(true);
                recyclerView.setAdapter(adapter);

                if (menu != null) {
                    menu.getItem(0).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_grid_on_pressed,null));
                    menu.getItem(1).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_view_list_black_24dp,null));
                }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.all_product_menu, menu);
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When isDetached() is true the item is consumed without switching layout.
        if(isDetached()) {
            return true;
        }
        int id = item.getItemId();
        switch (id) {
            case R.id.list:
                // Switches only once an adapter exists, that is after a 200 response with
                // contents, and when the manager is not exactly LinearLayoutManager. The exact
                // class check matters because GridLayoutManager extends LinearLayoutManager, so
                // instanceof would also match a grid.
                if (adapter != null && !(recyclerView.getLayoutManager().getClass() == LinearLayoutManager.class)) {
                    switchLayout(1);
                }
                break;
            case R.id.grid:
                // Same guard for the grid: an exact class match means grid mode is already
                // showing.
                if (adapter != null && !(recyclerView.getLayoutManager().getClass() == GridLayoutManager.class)) {
                    switchLayout(0);
                }
                break;
        }
        // The superclass result is returned even when the item was handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProductClick(int position) {
        List<String> imageList = new ArrayList<>();
        // Each photo name is prefixed with NetworkConfig.baseUrl to form a full image address.
        for(ProductModel.Photo photo : adapter.getProducts().get(position).getPhotoList()) {
            imageList.add(NetworkConfig.baseUrl + photo.getPhotoName());
        }
        Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
        // The product id comes from productModel's contents at the tapped position.
        intent.putExtra("PRODUCT_ID", productModel.getContents().get(position).getId());
        intent.putExtra("fromBestSaleProduct", false);
        startActivity(intent);
    }
}
