/*
 * Shows a paged list of stores returned by a search request. onCreateView reads the saved system
 * config to get the default sort type. initViews then binds the views, picks a header image and
 * ties the list's scroll-end callback to loadSearchResults. Each load builds a JSON body from the
 * category, keyword or group, the extra params, the sort type and an offset taken from pageIndex,
 * and queues it on RequestManager. The reply either shows an alert or replaces or appends to the
 * adapter. It then advances pageIndex and, when a page comes back empty, may chain another
 * request. The public keyword, latitude, longitude and pageIndex fields are read by each request.
 */
package com.ss.fashion.fragment.Search;

import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.slider.library.SliderLayout;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valtatec.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ss.fashion.adapter.StoreListAdapter;
import com.ss.fashion.activity.SearchActivity;
import com.ss.fashion.fragment.BaseFragment;
import com.ss.fashion.model.SystemConfigModel;
import com.ss.fashion.model.searchmodel.AdvancedSearchPostModel;
import com.ss.fashion.model.searchmodel.ResultSearch;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.custom.FabyListView;
import com.ss.fashion.view.custom.FabySpinner;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchStoreFagment extends BaseFragment implements View.OnClickListener {

    /**
     * onCreateView sets both ids to 0. loadSearchResults uses categoryId first, then keyword, then
     * groupId together with sale.
     */
    private int groupId;
    private Integer categoryId;

    private boolean sale;

    private SliderLayout banner;

    private Button sortButton, filterButton;

    private FabyListView listView;

    private LinearLayout noResultLayout;

    private FabySpinner sortSpinner, filterSpinner;

    /**
     * sortType starts as "distance" unless the system config supplies a default, and it is sent as
     * "sortType" in every request body.
     */
    private String sortType = "distance", query = "";
    /**
     * Zero-based page of results; each successful reply sets it to the page it asked for plus one.
     */
    public int pageIndex;
    private int distanceLimit = 330;


    public Double latitude, longitude;

    /**
     * A "catIds" key, in any case, is merged into the category list; every other key becomes a
     * top-level field of the request JSON.
     */
    private HashMap<String, Integer> extraParams;

    private String filterKey, filterValue;

    private boolean locationGranted = false;

    /**
     * Counts consecutive empty replies; a reply with any stores resets it to 0.
     */
    private int emptyPageCount = 0;

    /**
     * Callbacks read state through these references and stop early once the activity has been
     * released.
     */
    private WeakReference<SearchStoreFagment> weakFragment;
    private WeakReference<SearchActivity> weakActivity;

    private StoreListAdapter storeAdapter;
    /**
     * Read only in the reply: when true, an empty reply with no stores already shown raises the
     * no-store alert.
     */
    private boolean showEmptyState;
    public String keyword;
    private SearchActivity activity;
    private SystemConfigModel systemConfig;
    private LinearLayout filterSortContainer;
    private ImageView categoryBackground;

    private void initViews(View v) {
        noResultLayout = (LinearLayout) v.findViewById(R.id.ll_no_result);
        banner = (SliderLayout) v.findViewById(R.id.slider_banner);
        filterSortContainer = (LinearLayout) v.findViewById(R.id.ll_filter_sort_container);
        categoryBackground = (ImageView) v.findViewById(R.id.iv_cat_bg);
        // The background image comes from the "latestcategoryImage" preference.
        categoryBackground.setImageURI(Uri.parse(SharedPrefs.getStringOrDefault("latestcategoryImage")));
        SimpleDraweeView categoryImage = (SimpleDraweeView) v.findViewById(R.id.iv_category_image);
        Uri imageUri = null;
        if (StringUtils.isBlank(keyword)) {
            AssetManager assetManager = getResources().getAssets();
            boolean isExist = false;
            // If listing the assets throws, isExist stays false and the logo is shown.
            try {
                isExist = Arrays.asList(assetManager.list("packedimages")).contains(categoryId + ".jpg");
            } catch (IOException error) {
                // nothing to do
            }
            if (isExist) {
                imageUri = Uri.parse("asset:///packedimages/" + categoryId + ".jpg");
            } else {
                imageUri = UriUtil.getUriForResourceId(R.drawable.logo_fashion);
            }
        } else {
            imageUri = UriUtil.getUriForResourceId(R.drawable.logo_fashion);
        }
        categoryImage.setImageURI(imageUri);
        sortButton = (Button) v.findViewById(R.id.btn_sort);
        filterButton = (Button) v.findViewById(R.id.btn_filter);
        listView = (FabyListView) v.findViewById(R.id.lv_shop_list_search);
        // Loading more starts enabled; each reply turns it on or off depending on whether its page
        // had stores.
        listView.setShouldLoadMore(true);
        listView.setOnScrollEndListener(new FabyListView.ScrollEndListener() {
            @Override
            public void onScrollEnd() {
                // Requests the page at the current pageIndex, which the previous reply has already
                // advanced.
                SearchStoreFagment.this.loadSearchResults();
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_search_store_fagment, container, false);
        activity = (SearchActivity) getActivity();
        weakActivity = new WeakReference<SearchActivity>(activity);
        weakFragment = new WeakReference<SearchStoreFagment>(SearchStoreFagment.this);
        // These ids must be set before initViews, because initViews builds the asset name from
        // categoryId.
        categoryId = 0;
        groupId = 0;
        try {
            // Any exception here, such as a missing or malformed config, leaves sortType at its
            // default and may leave systemConfig null.
            systemConfig = new Gson().fromJson(SharedPrefs.getStringOrDefault("systemConfig"), SystemConfigModel.class);
            sortType = systemConfig.getContents().getDefaultAdvSearchValue();
        } catch (Exception e) {

        }
        initViews(v);
        return v;
    }

    public void loadSearchResults() {
        Log.e("depplink fb main", "Refcode from FB: " + keyword);
        // The list stays busy until the reply or the error listener clears it.
        listView.setLoading(true);
        final Gson gson = new GsonBuilder().setPrettyPrinting().create();
        final AdvancedSearchPostModel request = new AdvancedSearchPostModel();
        request.setLat(latitude);
        request.setLng(longitude);
        // Only one criterion is set, in this priority. For example, categoryId 5 with a keyword
        // sends only catIds [5].
        if (categoryId > 0) {
            request.setCatIds(new ArrayList<Integer>() {{
                add(categoryId);
            }});
        } else if (!StringUtils.isBlank(keyword)) {
            request.setKeyword(keyword);
        } else if (groupId > 0) {
            request.setSale(sale);
            request.setGroupId(groupId);
        }
        if (extraParams != null) {
            // An extra "catIds" value is appended to any category already set. For example,
            // categoryId 5 with extra catIds 9 sends [5, 9].
            for (String key : extraParams.keySet()) {
                if ("catIds".equalsIgnoreCase(key)) {
                    if (request.getCatIds() != null) {
                        request.getCatIds().add(extraParams.get(key));
                    } else {
                        request.setCatIds(new ArrayList<Integer>());
                        request.getCatIds().add(extraParams.get(key));
                    }
                }
            }
        }
        // Result offset. With pageIndex 2 the request starts at 2 * DEFAULT_SIZE, the third page.
        // The reply reads the page it asked for, not pageIndex, which a later request may reset.
        final int requestPage = pageIndex;
        request.setFrom(pageIndex * AdvancedSearchPostModel.DEFAULT_SIZE);
        // Gson output is reparsed as a JSONObject so that extra keys and sortType can be added as
        // raw fields.
        String jsonRequest = gson.toJson(request, AdvancedSearchPostModel.class);
        try {
            // If parsing fails, jsonRequest keeps the plain Gson output, without the extras or
            // sortType.
            JSONObject objRequest = new JSONObject(jsonRequest);
            if (extraParams != null) {
                for (String key : extraParams.keySet()) {
                    if (!"catIds".equalsIgnoreCase(key)) {
                        objRequest.put(key, extraParams.get(key));
                    }
                }
            }
            objRequest.put("sortType", sortType);
            jsonRequest = objRequest.toString();
        } catch (JSONException e) {
        }
        Logger.debug("paginationIndex: " + pageIndex);
        JsonObjectRequest searchRequest = null;
        try {
            // Posts the body to the search endpoint with a success listener and an error listener.
            searchRequest = new JsonObjectRequest(NetworkConfig.getPrefixedString(227), new JSONObject(jsonRequest),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Replies that arrive after the activity has been released are
                            // dropped.
                            if (weakActivity.get() == null) {
                                return;
                            }
                            ResultSearch result = new Gson().fromJson(response.toString(), ResultSearch.class);
                            listView.setLoading(false);
                            // Code 1001 while locationGranted is false shows only the location
                            // alert and leaves the list untouched.
                            if (1001 == result.getCode() && !locationGranted) {
                                weakActivity.get().showAlert(R.string.request_turnon_location_message, R.string.turn_on_location);
                            } else if ((result.getContents() == null || result.getContents().size() == 0) && weakFragment.get().showEmptyState && (weakFragment.get().storeAdapter == null || weakFragment.get().storeAdapter.getItemCount() == 0)) {
                                weakActivity.get().showAlert(R.string.no_store_nearby_message, R.string.lb_yes);
                            } else if (result.getContents() != null && weakFragment.get() != null) {
                                weakFragment.get().listView.setVisibility(View.VISIBLE);
                                weakFragment.get().noResultLayout.setVisibility(View.GONE);
                                // For page 0, or with no adapter yet, a new adapter replaces the
                                // whole list. Otherwise the page is appended.
                                if (weakFragment.get().storeAdapter != null && requestPage != 0) {
                                    weakFragment.get().storeAdapter.addResults(result.getContents());
                                } else {
                                    weakFragment.get().storeAdapter = new StoreListAdapter(weakActivity.get(), result.getContents(), false);
                                    weakFragment.get().storeAdapter.setColors(weakFragment.get().filterKey, weakFragment.get().filterValue);
                                    if (weakFragment.get().systemConfig == null || !"true".equalsIgnoreCase(weakFragment.get().systemConfig.getContents().getGoogleAd())) {
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(weakActivity.get(), LinearLayoutManager.VERTICAL, false);
                                        weakFragment.get().listView.setLayoutManager(layoutManager);
                                        weakFragment.get().listView.setAdapter(weakFragment.get().storeAdapter);
                                    }
                                }
                                // For example, a reply for page 2 sets pageIndex to 3.
                                weakFragment.get().pageIndex = requestPage + 1;

                                // An empty page disables load-more and adds to the empty count; a
                                // page with stores re-enables load-more and resets the count.
                                if (result.getContents().size() > 0) {
                                    weakFragment.get().emptyPageCount = 0;
                                    listView.setShouldLoadMore(true);
                                } else {
                                    weakFragment.get().emptyPageCount++;
                                    listView.setShouldLoadMore(false);
                                }

                                // Keep requesting the next page until five empty pages in a row
                                if (weakFragment.get().emptyPageCount < 5 && result.getContents().size() == 0) {
                                    // Starting from page 0 with every reply empty, pages 0 to 4
                                    // are fetched. The reply for page 4 brings the count to 5 and
                                    // stops the chain.
                                    loadSearchResults();
                                } else if (weakFragment.get().emptyPageCount >= 5 && weakFragment.get().storeAdapter.getItemCount() <= 0) {
                                    weakFragment.get().listView.setVisibility(View.GONE);
                                    weakFragment.get().noResultLayout.setVisibility(View.VISIBLE);
                                }
                                listView.setLoading(false);
                                // Both spinners are closed after every reply that reached the
                                // list.
                                if (weakFragment.get() != null && weakFragment.get().filterSpinner != null) {
                                    weakFragment.get().filterSpinner.close();
                                }
                                if (weakFragment.get().sortSpinner != null) {
                                    weakFragment.get().sortSpinner.close();
                                }
                            }
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.error(error);
                            VolleyLog.e("Error: ", error.getMessage());
                            if (weakFragment.get() != null) {
                                // Errors stop further loading and hand the error to showError;
                                // pageIndex is left unchanged.
                                listView.setShouldLoadMore(false);
                                listView.setLoading(false);
                                weakFragment.get().showError(error);
                            }
                        }
                    });
        } catch (JSONException e) {
        }
        // Queued on the shared RequestManager, so the reply arrives later through the listeners
        // above.
        RequestManager.getInstance().add(searchRequest);
    }

    @Override
    public void onClick(View v) {

    }
}
