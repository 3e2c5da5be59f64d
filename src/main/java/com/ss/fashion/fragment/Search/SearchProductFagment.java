/*
 * Shows paged product search results in a FabyListView that can switch between a three-column grid
 * and a list. loadProducts builds an AdvancedSearchPostModel from location, keyword, filters, page
 * offset and sort type, then posts it. The reply listener builds a new ProductAdapter for page 0
 * or passes the new rows to the existing adapter for later pages. It advances pageIndex only after
 * a non-empty page, and reaching the end of the scroll calls loadProducts again. allContents keeps
 * the results in the same order as the adapter rows so that clicks can be resolved. onCreateView
 * must run before any reply arrives, because it sets the weak references and views that the
 * listeners read.
 */
package com.ss.fashion.fragment.Search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valtatec.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ss.fashion.activity.ProductDetailsActivity;
import com.ss.fashion.adapter.ProductAdapter;
import com.ss.fashion.fragment.BaseFragment;
import com.ss.fashion.model.BestSaleProductModel;
import com.ss.fashion.model.searchmodel.AdvancedSearchPostModel;
import com.ss.fashion.model.searchmodel.ResultSearch;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.custom.FabyListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductFagment extends BaseFragment  implements ProductAdapter.ProductClickListener {

    private FabyListView listView;
    private ProductAdapter adapter;

    /**
     * The next page to request. Because it is public, other code can set it; when it is 0, the
     * next reply rebuilds the adapter and the result list.
     */
    public  int pageIndex;

    /**
     * pageContents holds only the latest page. allContents holds every result received so far, in
     * adapter order.
     */
    private List<ResultSearch.Content> pageContents;
    private List<ResultSearch.Content> allContents;

    private boolean saleOnly;
    /**
     * The value under the key "catIds" goes into the model's category list. Every other key is
     * copied into the request JSON as a top-level field.
     */
    private HashMap<String, Integer> filters;
    private Integer catId;
    public Double latitude;
    public Double longitude;
    public String keyword;
    private TextView emptyView;
    /**
     * Both are weak, so the reply listeners held by the request queue do not keep the fragment or
     * activity alive. A reply that arrives after either has been cleared is dropped.
     */
    private WeakReference<SearchProductFagment> fragmentRef;
    private WeakReference<FragmentActivity> activityRef;
    /**
     * Sent as "sortType" in every request body.
     */
    private String sortType = "distance";
    private Menu menu;
    private int groupId;
    /**
     * Rebuilt from each page-0 reply and handed to the new adapter.
     */
    List<BestSaleProductModel.BestSaleProduct> bestSaleProducts = new ArrayList<>();
    /**
     * Comes from the "store_id" argument and is passed to every adapter construction and update.
     */
    private int  storeId ;

    /**
     * mode 0 shows a grid, mode 1 a list
     */
    private void switchLayout(int mode) {
        switch (mode) {
            case 1:
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                listView.setLayoutManager(layoutManager);
                adapter.setGridMode(false);
                listView.setAdapter(adapter);
                if (menu == null) {
                    return;
                }
                menu.getItem(1).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_view_list_pressed, null));
                menu.getItem(0).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_grid_on_black_24dp, null));
                break;
            case 0:
                // The grid uses three columns.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
                listView.setLayoutManager(gridLayoutManager);
                adapter.setGridMode(true);
                listView.setAdapter(adapter);

                if (menu == null) {
                    return;
                }
                menu.getItem(0).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_grid_on_pressed, null));
                menu.getItem(1).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_view_list_black_24dp, null));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_product, container, false);
        setHasOptionsMenu(true);
        fragmentRef = new WeakReference<>(this);
        activityRef = new WeakReference<>(getActivity());
        listView = (FabyListView) view.findViewById(R.id.rv_all_product);
        emptyView = (TextView) view.findViewById(R.id.tv_no_product_available);
        // getInt returns 0 when "store_id" is absent. A fragment without any arguments fails here.
        storeId = getArguments().getInt("store_id");
        // Loading is driven only by scroll end or by an outside call to loadProducts; creating the
        // view does not fetch anything.
        listView.setShouldLoadMore(true);
        listView.setOnScrollEndListener(new FabyListView.ScrollEndListener() {
            @Override
            public void onScrollEnd() {
                loadProducts();
            }
        });

        return view;
    }

    /**
     * paginationIndex starts from 0
     */
    public void loadProducts() {

        // These are reset on every call, so the category and group branches below are not taken.
        // The only criterion this method adds is the keyword, and only when StringUtils.isBlank
        // rejects it.
        groupId = 0;
        catId = 0;
        saleOnly = false;
        Log.e("depplink fb main", "Refcode from FB: " + keyword);
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        AdvancedSearchPostModel model = new AdvancedSearchPostModel();
        model.setLat(latitude);
        model.setLng(longitude);
        // At most one criterion is set, checked in order: category, then keyword, then group with
        // its sale flag.
        if (catId > 0) {
            List<Integer> catIds = new ArrayList<Integer>() {{
                add(catId);
            }};
            model.setCatIds(catIds);
        } else if (!StringUtils.isBlank(keyword)) {
            model.setKeyword(keyword);

        } else if (groupId > 0) {
            model.setSale(saleOnly);
            model.setGroupId(groupId);
        }
        // A "catIds" filter is added to the model's list; it is created first when no category was
        // set. For example, filters {catIds: 5} with no catId give a list [5].
        if (filters != null) {
            for (String key : filters.keySet()) {
                if ("catIds".equalsIgnoreCase(key)) {
                    if (model.getCatIds() == null) {
                        model.setCatIds(new ArrayList<Integer>());
                    }
                    model.getCatIds().add(filters.get(key));
                }
            }
        }
        // Offset equals page number times DEFAULT_SIZE. For example, with a size of 20, page 2
        // requests from 40. The reply reads the page it asked for, not pageIndex, which a later
        // request may reset.
        final int requestPage = pageIndex;
        model.setFrom(pageIndex * AdvancedSearchPostModel.DEFAULT_SIZE);
        String json = gson.toJson(model, AdvancedSearchPostModel.class);
        try {
            // The model is reparsed into a JSONObject to add fields it does not model. If that
            // throws, json keeps the plain Gson output, without the other filters or sortType.
            JSONObject obj = new JSONObject(json);
            if (filters != null) {
                for (String key : filters.keySet()) {
                    if (!"catIds".equalsIgnoreCase(key)) {
                        obj.put(key, filters.get(key));
                    }
                }
            }
            // This is written after the filters, so it replaces any filter that uses the same key.
            obj.put("sortType", sortType);
            json = obj.toString();
        } catch (JSONException e) {}
        Logger.debug("paginationIndex: " + pageIndex);
        JsonObjectRequest jsonRequest = null;
        try {
            // This constructor takes no method, so Volley picks POST because the body is non-null.
            jsonRequest = new JsonObjectRequest(
                    NetworkConfig.getPrefixedString(304),
                    new JSONObject(json),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (fragmentRef.get() == null || activityRef.get() == null) {
                                // component is already collect by GC (meaning we can't use that any more)
                                return;
                            }
                            Gson gson = new Gson();
                            ResultSearch results = gson.fromJson(response.toString(), ResultSearch.class);
                            // Page 0 starts a fresh result list. Later pages append to it, keeping
                            // it in the same order as the adapter rows that onProductClick indexes.
                            if (requestPage == 0) {
                                allContents = new ArrayList<>();
                            }
                            // pageContents is cleared before the code check. A reply that is not
                            // 200 changes neither the list, the views nor pageIndex.
                            pageContents = new ArrayList<>();
                            if (200 == results.getCode()) {
                                if (results.getContents() != null) {
                                    pageContents = results.getContents();
                                    if (requestPage == 0) {
                                        // On page 0, allContents becomes the very list that Gson
                                        // returned, which is shared with pageContents. Later pages
                                        // are copied into it one by one.
                                        allContents = results.getContents();
                                        bestSaleProducts.clear();
                                        for (int i = 0 ; i < pageContents.size() ; i ++){
                                            bestSaleProducts.add(pageContents.get(i).getProduct());
                                        }

                                        // A new adapter is created on every page-0 reply.
                                        // switchLayout attaches it to the list in the mode set by
                                        // the "default_tab_list" argument.
                                        fragmentRef.get().adapter = new ProductAdapter(activityRef.get(), BestSaleProductModel.ResponseContainer.convert(bestSaleProducts), false,storeId, true);
                                        fragmentRef.get().adapter.setClickListener(fragmentRef.get());
                                        if (fragmentRef.get().getArguments().getBoolean("default_tab_list")) {
                                            fragmentRef.get().switchLayout(1);
                                        } else {
                                            fragmentRef.get().switchLayout(0);
                                        }
                                    } else {
                                        List<BestSaleProductModel.BestSaleProduct> products = new ArrayList<>();
                                        for (int i = 0 ; i <pageContents.size() ; i ++){
                                            products.add(pageContents.get(i).getProduct());
                                            allContents.add(pageContents.get(i));
                                        }
                                        // Only this page's products are passed to updateProducts.
                                        // allContents grows by the same rows in the same order.
                                        fragmentRef.get().adapter.updateProducts(activityRef.get(), BestSaleProductModel.ResponseContainer.convert(products), false,storeId, true);
                                    }

                                    // For example, a reply to page 2 with 20 items sets pageIndex
                                    // to 3, so the next load starts at 3 × DEFAULT_SIZE. An empty
                                    // page stops further loads but keeps the list visible; null
                                    // contents swaps the list for the empty view.
                                    if (results.getContents().size() > 0) {
                                        fragmentRef.get().listView.setShouldLoadMore(true);
                                        pageIndex = requestPage + 1;
                                    } else {
                                        fragmentRef.get().listView.setShouldLoadMore(false);
                                    }
                                } else {
                                    fragmentRef.get().listView.setShouldLoadMore(false);
                                    fragmentRef.get().listView.setVisibility(View.GONE);
                                    fragmentRef.get().emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any failure, even on a later page, hides the list, shows the empty view and
                    // stops further loads before calling handleRequestError. Unlike the success
                    // path, only the fragment reference is checked here.
                    Logger.error(error);
                    if (fragmentRef.get() != null) {
                        fragmentRef.get().listView.setShouldLoadMore(false);
                        fragmentRef.get().listView.setVisibility(View.GONE);
                        fragmentRef.get().emptyView.setVisibility(View.VISIBLE);
                        fragmentRef.get().handleRequestError();
                    }
                }
            });
        } catch (JSONException e) { }

        // The request runs asynchronously, so this method returns before any listener runs.
        RequestManager.getInstance().add(jsonRequest);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.all_product_menu, menu);
        // Kept so that switchLayout can update the grid and list icons.
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When isDetached() is true the item is consumed here and the layout is left unchanged.
        if (isDetached()) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.grid:
                // The classes are compared exactly because GridLayoutManager extends
                // LinearLayoutManager, so an instanceof test would treat a grid as a list. Both
                // cases wait for the adapter, which exists only after the first page arrives.
                if (adapter != null && listView.getLayoutManager().getClass() != GridLayoutManager.class) {
                    switchLayout(0);
                }
                break;
            case R.id.list:
                if (adapter != null && listView.getLayoutManager().getClass() != LinearLayoutManager.class) {
                    switchLayout(1);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProductClick(int position) {
        Intent i = new Intent(getActivity(), ProductDetailsActivity.class);
        // position indexes allContents, so it depends on that list staying aligned with the
        // adapter rows.
        i.putExtra("PRODUCT_ID", allContents.get(position).getProduct().getSearchProductId());
        i.putExtra("fromBestSaleProduct", true);
        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again each time the fragment resumes.
        this.setActionBarTitle(getString(R.string.product));
    }
}
