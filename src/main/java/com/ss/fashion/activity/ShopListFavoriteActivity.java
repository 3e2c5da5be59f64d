/*
 * Shows a paged list of favorite stores for the user id kept in preferences. onCreate sets up an
 * animated placeholder, the toolbar and a category background image, then requests the first page;
 * each scroll to the end of the list requests the next one. loadFavorites posts the location, user
 * id and a from/size window. It builds the StoreListAdapter on the first non-empty page and
 * appends later pages to it, advancing page only after a page arrives. The response handlers reach
 * the activity through a WeakReference and stop when it is gone.
 */
package com.ss.fashion.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtatec.R;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.fashion.adapter.StoreListAdapter;
import com.ss.fashion.model.searchmodel.AdvancedSearchPostModel;
import com.ss.fashion.model.searchmodel.ResultSearch;
import com.ss.fashion.utils.KeyboardUtils;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.JsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.custom.FabyListView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopListFavoriteActivity extends BaseActivity {

    private FabyListView listView;
    /**
     * Zero-based index of the next page to request; it advances only after a non-empty page is
     * shown, so a failed request asks for the same page again.
     */
    private int page = 0;
    private StoreListAdapter adapter;
    private TextView emptyText;
    private WeakReference<ShopListFavoriteActivity> activityRef;
    private SimpleDraweeView placeholderImage;
    private SimpleDraweeView catBackground;

    @Override
    public void onLocationUpdated(double lat, double lng) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list_favorite);
        activityRef = new WeakReference<>(this);

        emptyText = (TextView)findViewById(R.id.tv_no_favorite_store);

        placeholderImage = (SimpleDraweeView)findViewById(R.id.iv_placeholder);

        // Plays an animated placeholder from a raw resource until the first reply replaces it with
        // the list or the empty message.
        ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(R.raw.store_list_place_holder).build();
        DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(request.getSourceUri()).setAutoPlayAnimations(true).build();
        placeholderImage.setController(controller);

        listView = (FabyListView)findViewById(R.id.listview);

        // Each time the list reports reaching its end, the next window is fetched.
        listView.setOnScrollEndListener(new FabyListView.ScrollEndListener() {
            @Override
            public void onScrollEnd() {
                loadFavorites();
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        KeyboardUtils.hideKeyboard(this);

        setToolbarTitle(getString(R.string.favorite));

        catBackground = (SimpleDraweeView)findViewById(R.id.iv_cat_bg);

        // The background uses the category image URI last stored in preferences.
        catBackground.setImageURI(SharedPrefs.getStringOrDefault("latestcategoryImage"));

        loadFavorites();
    }

    /**
     * The request window is from = page × DEFAULT_SIZE with size = DEFAULT_SIZE, so after two
     * pages have arrived (page 2) the third request starts at 2 × DEFAULT_SIZE.
     */
    private void loadFavorites(){

        // Cleared after a non-empty page has been added, or when the request fails.
        listView.setLoading(true);
        String url = NetworkConfig.getPrefixedString(248);

        JSONObject newRequest = new JSONObject();

        try {
            newRequest.put("lat", getLatitude());
            newRequest.put("lng", getLongitude());


            // Identifies whose favorites are requested, using the stored user id.
            newRequest.put("userId",SharedPrefs.getIntOrDefault("userid"));
            newRequest.put("from", page * AdvancedSearchPostModel.DEFAULT_SIZE);
            newRequest.put("size", AdvancedSearchPostModel.DEFAULT_SIZE);

        } catch (JSONException e) {
        }

        JsonRequest<ResultSearch> storeRequest =
                new JsonRequest<>(url, newRequest.toString(), ResultSearch.class,
                        new Response.Listener<ResultSearch>() {
                            @Override
                            public void onResponse(ResultSearch resultSearch) {

                                // The activity may have been collected before the reply arrives;
                                // in that case the page is dropped.
                                if (activityRef.get() == null) {
                                    return;
                                }

                                if(resultSearch != null && resultSearch.getContents() != null
                                        && resultSearch.getContents().size() > 0){

                                    // The adapter and layout manager are created once, on the
                                    // first non-empty page; later pages go through addResults so
                                    // the rows already shown stay in place.
                                    if(activityRef.get().adapter == null
                                            && activityRef.get().page == 0){
                                        activityRef.get().placeholderImage.setVisibility(View.GONE);
                                        activityRef.get().listView.setVisibility(View.VISIBLE);
                                        activityRef.get().adapter = new StoreListAdapter(activityRef.get(),
                                                resultSearch.getContents(), false);
                                        LinearLayoutManager llm = new LinearLayoutManager(activityRef.get(),
                                                LinearLayoutManager.VERTICAL, false);
                                        activityRef.get().listView.setLayoutManager(llm);
                                        activityRef.get().listView.setAdapter(activityRef.get().adapter);
                                    }else {
                                        activityRef.get().adapter.addResults(resultSearch.getContents());
                                    }
                                    activityRef.get().page ++;
                                    // A full page of exactly DEFAULT_SIZE rows means more may
                                    // exist, so loading on scroll stays on; any shorter page marks
                                    // the last one and stops further loads.
                                    activityRef.get().listView.setShouldLoadMore(resultSearch.getContents().size() == AdvancedSearchPostModel.DEFAULT_SIZE);
                                    activityRef.get().listView.setLoading(false);
                                }else if (activityRef.get().adapter == null) {
                                    // Reached for an empty first page. page is not advanced.
                                    activityRef.get().placeholderImage.setVisibility(View.GONE);
                                    activityRef.get().emptyText.setVisibility(View.VISIBLE);
                                }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(activityRef.get() != null) {
                            // Scrolling to the end again asks for the same page.
                            activityRef.get().listView.setLoading(false);
                            activityRef.get().showVolleyError(error);
                        }
                        // Logged even when the activity is already gone.
                        Logger.debug("error: "+ error.getLocalizedMessage());
                    }
                });
        RequestManager.getInstance().add(storeRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up finishes the screen, and the item is still passed on to super.
        if (id == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
