/*
 * Lists stores for the signed-in user or for a chosen user, and lets privileged users search,
 * filter, approve, reject, delete, clone and open them. The store list loads in pages:
 * loadStores(true) resets to page 0 and clears the adapter, and the adapter's load-more callback
 * calls loadStores(false) to fetch the next page. Keyword search replaces the list with a single
 * result set and turns paging off. The filter spinner, the per-filter dialogs and the user search
 * dialog share activeFilters, filterSelections, userId and userName, and each of them ends by
 * refreshing the spinner labels and reloading page 0. Network callbacks reach the activity through
 * activityRef and return early once that reference is cleared.
 */
package com.ss.fashion.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.swipe.SwipeLayout;
import com.valtatec.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ss.fashion.adapter.FilterOptionAdapter;
import com.ss.fashion.adapter.FilterSpinnerAdapter;
import com.ss.fashion.adapter.SortAdapter;
import com.ss.fashion.adapter.StoreAdapter;
import com.ss.fashion.model.CommonModel;
import com.ss.fashion.model.SearchUserResponse;
import com.ss.fashion.model.Store;
import com.ss.fashion.model.request.store.MyStoreRequest;
import com.ss.fashion.model.response.store.FilterModel;
import com.ss.fashion.model.searchmodel.AdvancedSearchPostModel;
import com.ss.fashion.model.searchmodel.ResultSearch;
import com.ss.fashion.utils.AppUtils;
import com.ss.fashion.utils.LooperHandler;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.ScreenUtils;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.JsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.custom.FabySpinner;
import com.ss.fashion.view.widget.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's row-action listeners, so swipe actions on a store row come back to
 * onApprove, onClone, onDelete, onReject and onViewDetail with the row position.
 */
public class ShopManagerActivity extends BaseActivity implements StoreAdapter.OnApproveListener, StoreAdapter.OnCloneListener, StoreAdapter.OnDeleteListener, StoreAdapter.OnRejectListener, StoreAdapter.OnDetailListener {
    private RecyclerView            recyclerView;
    private FloatingActionButton    fabAdd;
    private SimpleDraweeView        placeholderImage;
    private TextView                emptyMessageView;
    private StoreAdapter            storeAdapter;
    private SearchView              searchView;
    private SearchView.OnQueryTextListener queryListener;
    private Toolbar                 toolbar;
    /**
     * Set by showIntroHints, so the swipe hints run at most once per activity instance even though
     * every first-page load with results reaches the hint check.
     */
    private boolean                 introShown;
    private FabySpinner             filterSpinner;
    private ArrayList<String>       filterLabels;
    private ArrayList<FilterModel.Type> filterTypes;
    /**
     * Maps a filter's request name to the chosen option value; stays null until the first OK in a
     * filter dialog, and loadStores reads only the "status" entry from it.
     */
    private HashMap<String, Integer>        activeFilters;
    /**
     * One slot per filter type, filled with null by setupFilters; showFilterDialog builds a dialog
     * on first use and reuses the cached one afterwards.
     */
    private ArrayList<AlertDialog>          filterDialogs;
    private FilterSpinnerAdapter            filterSpinnerAdapter;
    /**
     * Rows asked for per page; a page with fewer rows than this ends paging.
     */
    private int pageSize = 10;
    /**
     * Zero-based page index; refresh resets it to 0, load-more increments it, and a failed
     * load-more decrements it again.
     */
    private int currentPage = 0;
    /**
     * Pending option index per filter type, written by the option list's callback and read when OK
     * is pressed; setupFilters starts every slot at 0 and Cancel sets the slot to -1.
     */
    private ArrayList<Integer>              filterSelections;
    /**
     * Id of the user picked in the user search dialog; loadStores sends it only while userName is
     * not blank.
     */
    private int                             userId;
    /**
     * Full name of the picked user; a blank value makes loadStores fall back to the signed-in
     * user's id from SharedPrefs.
     */
    private String                          userName;
    private ListView                        userListView;
    private EditText                        userSearchEdit;

    /**
     * Network callbacks read the activity through this reference and stop when get() returns null.
     */
    private WeakReference<ShopManagerActivity> activityRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list_by_user);
        // Created before initViews and before any request can be queued, so every callback finds
        // it set.
        activityRef = new WeakReference<ShopManagerActivity>(this);
        initViews();
    }

    /**
     * Binds the toolbar, list, add button and empty-state views; the adapter itself is created
     * later by the first loadStores(true).
     */
    private void initViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbarTitle(getString(R.string.lb_shop_manager));

        recyclerView = findViewById(R.id.rv_shop_list);
        fabAdd = findViewById(R.id.add);
        // The add button opens the store editor in create mode through the "isCreateStore" extra.
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShopManagerActivity.this, ShopperActivity.class);
                intent.putExtra("isCreateStore", true);
                startActivity(intent);
            }
        });

        placeholderImage = (SimpleDraweeView) findViewById(R.id.iv_list_placeholder);
        // The placeholder plays an animated raw resource through Fresco, so it shows as a loading
        // animation while a request is in flight.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithResourceId(R.raw.store_list_place_holder).build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(imageRequest.getSourceUri())
                .setAutoPlayAnimations(true)
                .build();
        placeholderImage.setController(controller);
        emptyMessageView = (TextView) findViewById(R.id.tv_no_item_message);
        Typeface sfUiRegular = Typeface.createFromAsset(getAssets(), "fonts/SF-UI-Text-Regular.otf");
        emptyMessageView.setTypeface(sfUiRegular);
    }

    @Override
    public void onLocationUpdated(double latitude, double longitude) {

    }

    /**
     * Posts the keyword together with the current location to the search endpoint and replaces the
     * whole list with the results.
     */
    private void searchStoresByName(String name) {
        // Loading state: only the placeholder is visible until the response or the error arrives.
        placeholderImage.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyMessageView.setVisibility(View.GONE);

        GsonBuilder gsonBuilder = new GsonBuilder();
        final Gson gson = gsonBuilder.setPrettyPrinting().create();

        AdvancedSearchPostModel searchModel = new AdvancedSearchPostModel();
        searchModel.setLat(getLatitude());
        searchModel.setLng(getLongitude());
        searchModel.setKeyword(name);
        // The result count is fixed by the model's default size, and the response handler turns
        // load-more off, so search results come as a single batch.
        searchModel.setSize(AdvancedSearchPostModel.DEFAULT_SIZE);

        String json = gson.toJson(searchModel, AdvancedSearchPostModel.class);
        Logger.info("searchStoreByName POST JSON : " + json);
        try {
            // The Gson-serialized model is parsed back into a JSONObject because JsonObjectRequest
            // takes a JSONObject body; a parse failure ends in the catch below, and then no
            // request is queued.
            JsonObjectRequest request = new JsonObjectRequest(NetworkConfig.getPrefixedString(228), new JSONObject(json), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (activityRef.get() == null) return;
                    ResultSearch resultSearch = gson.fromJson(response.toString(), ResultSearch.class);

                    // A null or empty contents list shows the empty message instead of the list.
                    if (resultSearch.getContents() != null && resultSearch.getContents().size() > 0) {
                        activityRef.get().placeholderImage.setVisibility(View.GONE);
                        activityRef.get().recyclerView.setVisibility(View.VISIBLE);
                        activityRef.get().emptyMessageView.setVisibility(View.GONE);

                        // Clearing first means search results replace the paged rows rather than
                        // being appended after them.
                        activityRef.get().storeAdapter.clearStores();
                        activityRef.get().storeAdapter.addSearchResults(resultSearch);
                        // Stops the scroll listener from calling loadStores(false), which would
                        // otherwise append paged rows under the search results.
                        activityRef.get().storeAdapter.disableLoadMore();
                    } else {
                        activityRef.get().placeholderImage.setVisibility(View.GONE);
                        activityRef.get().recyclerView.setVisibility(View.GONE);
                        activityRef.get().emptyMessageView.setVisibility(View.VISIBLE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (activityRef.get() == null) return;
                    activityRef.get().placeholderImage.setVisibility(View.GONE);
                    activityRef.get().recyclerView.setVisibility(View.GONE);
                    activityRef.get().emptyMessageView.setVisibility(View.VISIBLE);
                    activityRef.get().showVolleyError(error);
                }
            });

            RequestManager.getInstance().add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With refresh true it starts over at page 0 and empties the list; with refresh false it
     * appends the next page. Both paths build the same request from location, paging, the status
     * filter and the target user.
     */
    private void loadStores(final boolean refresh) {
        if (refresh) {
            // The page counter is reset before the request body is built, so the from offset below
            // becomes 0.
            currentPage = 0;
            placeholderImage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyMessageView.setVisibility(View.GONE);

            // The adapter, layout manager, divider and listeners are set up only on the first
            // refresh; later refreshes reuse them and only clear the rows.
            if (storeAdapter == null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(layoutManager);
                storeAdapter = new StoreAdapter(ShopManagerActivity.this, new ArrayList<Store>(), recyclerView);
                recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
                recyclerView.setAdapter(storeAdapter);

                storeAdapter.setDeleteListener(this);
                storeAdapter.setCloneListener(this);
                storeAdapter.setRejectListener(this);
                storeAdapter.setApproveListener(this);
                storeAdapter.setDetailListener(this);

                // Scrolling to the end triggers the next page through loadStores(false).
                storeAdapter.setLoadMoreListener(new StoreAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        ShopManagerActivity.this.loadStores(false);
                    }
                });
            } else {
                // Old rows are removed before the request goes out, so the list stays empty until
                // the new first page arrives.
                storeAdapter.clearStores();
            }
        } else {
            // Advancing before the request is built means the offset below points at the next
            // page.
            currentPage++;
        }

        MyStoreRequest requestModel = new MyStoreRequest();
        requestModel.setLat(getLatitude());
        requestModel.setLng(getLongitude());
        requestModel.setSize(pageSize);
        // Offset is page times page size; with pageSize 10, page 0 asks from 0, and the third
        // load-more (page 3) asks from 30.
        requestModel.setFrom(currentPage * pageSize);

        // Only the "status" entry affects the request; the other filter type here, the name
        // filter, is applied through userId and userName instead.
        if (activeFilters != null && activeFilters.size() > 0) {
            for (String requestName : activeFilters.keySet()) {
                if ("status".equalsIgnoreCase(requestName)) {
                    int status = activeFilters.get(requestName);
                    // Option values start at 1 while the request expects them shifted down by one:
                    // Rejected, value 3, is sent as status 2, and a stored value of 0 becomes -1
                    // and is not sent at all.
                    status -= 1;
                    if (status > -1)
                        requestModel.setStatus(status);
                }
            }
        } else {
            // With no active filters the request carries status -1. If the map holds entries but
            // none of them is "status", no status is set here at all.
            requestModel.setStatus(-1);
        }

        // A picked user's stores are shown while userName is set; otherwise the list belongs to
        // the signed-in user whose id is kept in SharedPrefs under "userid".
        requestModel.setUserId(StringUtils.isBlank(userName) ?
                SharedPrefs.getIntOrDefault("userid") : userId);

        Gson gson = new Gson();
        String request = gson.toJson(requestModel, MyStoreRequest.class);
        Logger.info("Mystore request --> " + request);

        final JsonRequest<ResultSearch> getItemsRequest = new JsonRequest<ResultSearch>(
                NetworkConfig.getPrefixedString(231), request,
                ResultSearch.class, new Response.Listener<ResultSearch>() {
            @Override
            public void onResponse(ResultSearch response) {
                if (activityRef.get() == null) return;

                if (response.getContents() != null && response.getContents().size() > 0) {
                    // The list is swapped in only on a refresh; on load-more it is already visible
                    // and the new rows are just appended.
                    if (refresh) {
                        activityRef.get().placeholderImage.setVisibility(View.GONE);
                        activityRef.get().recyclerView.setVisibility(View.VISIBLE);
                        activityRef.get().emptyMessageView.setVisibility(View.GONE);
                    }

                    activityRef.get().storeAdapter.addSearchResults(response);
                    activityRef.get().storeAdapter.finishLoadMore();
                    // A short page marks the end: with pageSize 10, a page of 7 rows turns
                    // load-more off, while a full page of 10 leaves it on for the next scroll.
                    if (response.getContents().size() < activityRef.get().pageSize) {
                        activityRef.get().storeAdapter.disableLoadMore();
                    } else {
                        activityRef.get().storeAdapter.enableLoadMore();
                    }

                    // "introcount" persists across launches, so the hints appear on at most two
                    // screen visits in total, and introShown keeps them from appearing twice
                    // within the same visit.
                    int shownCount = SharedPrefs.getInt("introcount", 0);

                    if (!activityRef.get().introShown &&
                            shownCount < 2) {
                        activityRef.get().showIntroHints();
                        shownCount++;
                        SharedPrefs.putInt("introcount", shownCount);
                    }
                } else if (!refresh) {
                    // An empty next page ends the paging; the rows shown stay.
                    activityRef.get().storeAdapter.finishLoadMore();
                    activityRef.get().storeAdapter.disableLoadMore();
                } else {
                    activityRef.get().placeholderImage.setVisibility(View.GONE);
                    activityRef.get().recyclerView.setVisibility(View.GONE);
                    activityRef.get().emptyMessageView.setVisibility(View.VISIBLE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The message is logged before the reference check so the error is recorded even
                // after the activity is gone.
                Log.e("VolleyError==>", error.getMessage() + "");
                if (activityRef.get() == null) return;

                if (refresh) {
                    activityRef.get().placeholderImage.setVisibility(View.GONE);
                    activityRef.get().recyclerView.setVisibility(View.GONE);
                    activityRef.get().emptyMessageView.setVisibility(View.VISIBLE);
                } else {
                    // The failed page is asked for again on the next scroll.
                    activityRef.get().currentPage--;
                    activityRef.get().storeAdapter.finishLoadMore();
                }

                activityRef.get().showVolleyError(error);
            }
        });

        // Ten-second timeout with no retries, so a failed page surfaces once instead of being sent
        // again by Volley.
        getItemsRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0.0f));
        RequestManager.getInstance().add(getItemsRequest);
    }

    /**
     * Looks up users matching the typed term and fills the dialog's user list; it is called on
     * every text change in the user search field.
     */
    private void searchUsers(String term){
         // The term is URL-encoded and appended directly to the endpoint string, so it must come
         // last in that query.
         GsonRequest request = new GsonRequest<SearchUserResponse>(NetworkConfig.getPrefixedString(254) + Uri.encode(term),
                SearchUserResponse.class, new Response.Listener<SearchUserResponse>() {
            @Override
            public void onResponse(final SearchUserResponse response) {
                if (activityRef.get() == null) return;

                final String[] userNames = response.getUserNameArray();
                // When no names match, the list keeps whatever adapter it had from the previous
                // term.
                if (userNames.length > 0) {
                    // The first match becomes the target id as soon as results arrive, before any
                    // row is tapped; userName stays unchanged, so loadStores ignores this id until
                    // a row is picked.
                    activityRef.get().userId = response.getUserIdByFullName(userNames[0]);
                    FilterOptionAdapter optionAdapter = new FilterOptionAdapter(activityRef.get(),
                            userNames, new SortAdapter.OnSortSelectedListener() {
                        @Override
                        public void onSelect(final int position) {
                            // Picking a row sets both id and name, which makes loadStores use this
                            // user and makes the Name label show the name.
                            activityRef.get().userId = response.getUserIdByFullName(userNames[position]);
                            activityRef.get().userName = userNames[position];

                            activityRef.get().refreshFilterLabels();
                            // Called directly to close the spinner's popup before the list reloads
                            // with the new user.
                            activityRef.get().filterSpinner.onDetachedFromWindow();
                            activityRef.get().loadStores(true);
                        }
                    }, activityRef.get().userListView, R.color.colorPrimary);

                    activityRef.get().userListView.setAdapter(optionAdapter);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError==>", error.getMessage() + "");
                if (activityRef.get() == null) { return;}
                activityRef.get().hideProgress();
                activityRef.get().showVolleyError(error);

                // The labels are refreshed and the popup is closed on failure too, so the spinner
                // does not stay open after an error.
                activityRef.get().refreshFilterLabels();
                activityRef.get().filterSpinner.onDetachedFromWindow();
            }
        });

        RequestManager.getInstance().add(request);
    }

    /**
     * Show filter dialog from position
     */
    private void showFilterDialog(final int position) {
        // The dialog for each filter position is built only once; later calls skip straight to
        // show(), and the option list keeps its state between openings.
        if (filterDialogs.get(position) == null){
            String[] options = AppUtils.toOptionNames(filterTypes.get(position).getOptions());

            ListView  optionList = new ListView(this);
            optionList.setBackgroundColor(ContextCompat.getColor(this, R.color.filter_dialog_background));
            optionList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Tapping an option only records its index in filterSelections; nothing is applied
            // until OK is pressed.
            final FilterOptionAdapter adapter = new FilterOptionAdapter(this, options, new SortAdapter.OnSortSelectedListener() {
                @Override
                public void onSelect(int selected) {
                    // Stores the option index for this filter position, to be read by the OK
                    // handler.
                    filterSelections.set(position, selected);
                }
            }, optionList, R.color.colorPrimary);

            optionList.setAdapter(adapter);

            AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(optionList)
                    .setPositiveButton(R.string.com_accountkit_button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (activeFilters == null) {
                                activeFilters = new HashMap<>();
                            }

                            // An index of 0 or below clears this filter; a positive index selects
                            // an option.
                            if (filterSelections.get(position) > 0) {
                                Integer filterValue;

                                // The index is one-based against the options list: with the status
                                // filter, index 3 reads options.get(2), which is Rejected, value
                                // 3.
                                if (filterTypes.get(position).getOptions().size() > (filterSelections.get(position) - 1)) {
                                    filterValue = filterTypes.get(position).getOptions().get(filterSelections.get(position) - 1).getValue();
                                } else {
                                    filterValue = filterTypes.get(position).getOptions().get(filterSelections.get(position) - 2).getValue();

                                }

                                // Keyed by request name, so picking another option of the same
                                // filter replaces the earlier value instead of adding a second
                                // one.
                                activeFilters.put(filterTypes.get(position).getRequestName(), filterValue);
                            } else {
                                // Removing the key makes loadStores drop the filter; if the map
                                // becomes empty, status -1 is sent again.
                                if (activeFilters.containsKey(filterTypes.get(position).getRequestName())) {
                                    activeFilters.remove(filterTypes.get(position).getRequestName());
                                }
                            }

                            // Each applied choice updates the spinner text, closes its popup and
                            // reloads page 0 with the new filters.
                            refreshFilterLabels();
                            filterSpinner.onDetachedFromWindow();
                            loadStores(true);
                        }
                    }).setNegativeButton(R.string.com_accountkit_button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel resets the option list and marks the pending selection as -1,
                            // which the OK handler treats like no selection.
                            adapter.refresh();
                            filterSelections.set(position, -1);
                        }
                    });

            AlertDialog filterDialog = builder.create();
            // Cached at its position, so the null check above is false from the second opening on.
            filterDialogs.set(position, filterDialog);

        }

        // Background and button colors are set after show(), because AlertDialog creates its
        // window content and buttons only when it is shown and getButton returns null before that.
        filterDialogs.get(position).show();
        filterDialogs.get(position).getWindow()
                .setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.filter_dialog_background)));
        filterDialogs.get(position).getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(Color.WHITE);
        filterDialogs.get(position).getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(Color.WHITE);

    }

    /**
     * Runs two timed hints: after 2 s a hint focused on the toolbar, then after another 2 s it
     * dismisses that hint, opens the first row's swipe actions and shows a second hint.
     */
    private void showIntroHints() {
        introShown = true;
        // Posted on the main looper, since the intro views and the swipe layout are touched from
        // these runnables.
        LooperHandler handler = new LooperHandler(getMainLooper());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The usage id is built from the current time so it differs on every call, letting
                // the hint show again each time instead of being marked as already seen.
                final co.mobiwise.materialintro.view.MaterialIntroView introView = new co.mobiwise.materialintro.view.MaterialIntroView.Builder(ShopManagerActivity.this)
                        .enableDotAnimation(true)
                        .setFocusGravity(co.mobiwise.materialintro.shape.FocusGravity.CENTER)
                        .setFocusType(co.mobiwise.materialintro.shape.Focus.ALL)
                        .enableFadeAnimation(true)
                        .setInfoText("Trượt từ phải sang trái để thấy các options")
                        .setShape(co.mobiwise.materialintro.shape.ShapeType.RECTANGLE)
                        .setTarget(toolbar)
                        .setUsageId("" + System.currentTimeMillis())
                        .performClick(true)
                        .show();

                // The second delay starts only after the first hint is shown, so the two steps run
                // 2 s apart.
                LooperHandler handler = new LooperHandler(getMainLooper());

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        introView.dismiss();
                        // The second hint opens the first row's swipe layout to show its actions,
                        // when the list still has a row by then.
                        final View firstItem = recyclerView.getLayoutManager().getChildAt(0);
                        if (firstItem != null) {
                            final SwipeLayout swipeLayout = (SwipeLayout) firstItem.findViewById(R.id.swipe);
                            swipeLayout.open(true, SwipeLayout.DragEdge.Right);
                        }

                        // The second hint also targets the toolbar; only its text and the opened
                        // row differ from the first.
                        new co.mobiwise.materialintro.view.MaterialIntroView.Builder(ShopManagerActivity.this)
                                .enableDotAnimation(true)
                                .setFocusGravity(co.mobiwise.materialintro.shape.FocusGravity.CENTER)
                                .setFocusType(co.mobiwise.materialintro.shape.Focus.ALL)
                                .enableFadeAnimation(true)
                                .setInfoText("Clone hoặc delete cửa hàng")
                                .setShape(co.mobiwise.materialintro.shape.ShapeType.RECTANGLE)
                                .setTarget(toolbar)
                                .performClick(true)
                                .setUsageId("" + System.currentTimeMillis())
                                .show();
                    }
                }, 2000L);
            }
        }, 2000L);
    }

    /**
     * Creates filters
     */
    private void setupFilters()
    {
        // Builds the fixed filter set: a Name filter with no options, handled by the user search
        // dialog, and a Status filter with three options valued 1 to 3.
        filterLabels = new ArrayList<>();
        filterTypes = new ArrayList<>();

        // The Name type sits at index 0, which the spinner callback sends to showUserSearchDialog
        // instead of an option dialog.
        FilterModel.Type type = new FilterModel.Type();
        type.setRequestName("name");
        type.setTitle("Name");
        filterTypes.add(type);

        type = new FilterModel.Type();
        type.setRequestName("status");
        type.setTitle("Status");

        // These values are what activeFilters stores; loadStores subtracts one before sending them
        // as the status.
        ArrayList<FilterModel.Option> options = new ArrayList<>();
        FilterModel.Option option = new FilterModel.Option();
        option.setName("Pending");
        option.setValue(1);
        options.add(option);

        option = new FilterModel.Option();
        option.setName("Aproved");
        option.setValue(2);
        options.add(option);

        option = new FilterModel.Option();
        option.setName("Rejected");
        option.setValue(3);
        options.add(option);

        type.setOptions(options);
        filterTypes.add(type);

        // Labels start as plain titles, and refreshFilterLabels later rebuilds them in the same
        // order as filterTypes.
        for (FilterModel.Type ft : filterTypes){
            filterLabels.add(ft.getTitle());
        }

        filterSpinner = (FabySpinner) findViewById(R.id.spinner_filter);
        // The dropdown is as wide as the screen, in pixels from the display metrics.
        filterSpinner.setDropDownWidth(ScreenUtils.getDisplayMetrics(this).widthPixels);

        // The selection is reset to 0 so the spinner always shows its first entry while the chosen
        // position opens the matching dialog.
        filterSpinnerAdapter = new FilterSpinnerAdapter(this, filterLabels, new FilterSpinnerAdapter.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position) {
                filterSpinner.setSelection(0);

                if (position ==  0) {
                    showUserSearchDialog();
                } else {
                    showFilterDialog(position);
                }
            }
        });

        filterSpinner.setAdapter(filterSpinnerAdapter);

        ColorDrawable dropDownBackground = new ColorDrawable(ContextCompat.getColor(this, R.color.com_facebook_button_login_background_color));
        // Alpha 229 of 255 leaves the popup background about 90 percent opaque.
        dropDownBackground.setAlpha(229);
        filterSpinner.setPopupBackgroundDrawable(dropDownBackground);
        filterSpinner.setSpinnerEventsListener(new FabySpinner.SpinnerEventsListener() {
            @Override
            public void onOpened() {

            }

            @Override
            public void onClosed() {

            }
        });


        // Filled with null so showFilterDialog can call get and set for every position; a capacity
        // alone would leave the list empty and make get throw.
        filterDialogs = new ArrayList<AlertDialog>(filterTypes.size()) {{
            for (int i = 0; i < filterTypes.size(); i++){
                add(null);
            }
        }};

        // One pending selection per filter, starting at 0, the value that means no option chosen.
        filterSelections = new ArrayList<Integer>(filterTypes.size()) {{
            for (int i = 0; i < filterTypes.size(); i++){
                add(0);
            }
        }};
    }

    /**
     * Refresh labels of filter spinners after selection
     */
    private void refreshFilterLabels(){
        // Rebuilds every label from activeFilters and userName in filterTypes order; an active
        // option shows as "Title: option name" and the picked user as "Name: user name".
        filterLabels.clear();
        for (FilterModel.Type type : filterTypes) {
            if (activeFilters != null && activeFilters.get(type.getRequestName()) != null &&
                    activeFilters.get(type.getRequestName()) > 0){
                String value = "";
                for (FilterModel.Option option : type.getOptions()) {
                    // Matches the stored value against each option; with value 2 the label becomes
                    // the title followed by the name of the option valued 2, and if nothing
                    // matches the text after the colon stays empty.
                    if (activeFilters.get(type.getRequestName()).intValue() == option.getValue()) {
                        value = option.getName();
                    }
                }

                filterLabels.add(type.getTitle() + ": " + value);
            } else {
                // The Name filter never has an entry in activeFilters, so its label comes from
                // userName instead.
                if(type.getRequestName().equalsIgnoreCase("name") && !StringUtils.isBlank(userName)) {
                    filterLabels.add(type.getTitle() + ": " + userName);
                } else {
                    filterLabels.add(type.getTitle());
                }
            }
        }

        // Notifying the adapter is required because the list was changed in place and the spinner
        // keeps the same adapter.
        filterSpinnerAdapter.notifyDataSetChanged();
    }

    /**
     * Opens a fresh dialog on each call, with a search field and a user list that searchUsers
     * fills.
     */
    private void showUserSearchDialog(){
        LayoutInflater inflater = LayoutInflater.from(this);
        // The list and edit fields are stored on the activity so searchUsers' callback can set the
        // adapter on the currently open dialog.
        final View dialogView = inflater.inflate(R.layout.faby_search_user, null);
        userListView = (ListView) dialogView.findViewById(R.id.list_user);
        userSearchEdit = (EditText) dialogView.findViewById(R.id.edt_search_user);

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(dialogView)
                .setPositiveButton(R.string.lb_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.lb_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Exit clears the picked user, so loadStores goes back to the signed-in
                        // user's id, and the list is reloaded from page 0.
                        userName = null;
                        userId = 0;

                        refreshFilterLabels();
                        filterSpinner.onDetachedFromWindow();
                        loadStores(true);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.filter_dialog_background)));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(Color.WHITE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(Color.WHITE);

        // The listener is added after show(), and each keystroke sends its own request with the
        // full current text.
        userSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchUsers(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu, the search view and the filters exist only for a super user or the "data
        // reviewer" role; for others filterSpinner stays null and setupFilters is never called.
        if (SharedPrefs.getBoolean("superUser") ||
                "data reviewer".equalsIgnoreCase(SharedPrefs.getStringOrDefault("userRole"))) {
            getMenuInflater().inflate(R.menu.search_menu, menu);

            MenuItem searchItem = menu.findItem(R.id.action_search);

            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

            if (searchItem != null) {
                searchView = (SearchView) searchItem.getActionView();
            }
            // The search view may be missing if the menu item has no action view, in which case
            // only the filters are set up.
            if (searchView != null) {

                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                queryListener = new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        Log.i("onQueryTextChange", newText);
                        return true;

                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submitting a blank query returns to the paged list; any other text runs
                        // the keyword search.
                        if (StringUtils.isBlank(query)) {
                            loadStores(true);
                        } else {
                            searchStoresByName(query);
                        }
                        return true;
                    }
                };

                searchView.setOnQueryTextListener(queryListener);

                // Closing the search view reloads the paged list; returning false lets SearchView
                // also run its own close handling.
                searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                    @Override
                    public boolean onClose() {
                        loadStores(true);
                        return false;
                    }
                });
            }

            // Filters are built here rather than in onCreate because the filter entry belongs to
            // the options menu that only privileged users receive.
            setupFilters();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // Re-attaches the same query listener built in onCreateOptionsMenu; searchView is
                // only set for users who got the menu.
                searchView.setOnQueryTextListener(queryListener);
                break;
            case R.id.action_filter:
                // filterSpinner is null for users without the menu, hence the check before opening
                // it.
                if (filterSpinner != null) {
                    filterSpinner.performClick();
                }
                break;
            case android.R.id.home:
                this.finish();
                break;
        }

        // The super call still runs after a handled item, including after finish() for the home
        // button.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("aaaa", "onResume: ");
        // Coming back to the screen repeats the current keyword search if the search view holds
        // text, otherwise it reloads page 0, so changes made in other screens appear.
        if (searchView != null && !StringUtils.isBlank(searchView.getQuery().toString())) {
            searchStoresByName(searchView.getQuery().toString());
        } else {
            loadStores(true);
        }
    }

    /**
     * Fetches the full store by id and opens the store editor with it in clone mode; the list
     * itself is not changed here.
     */
    @Override
    public void onClone(final int position) {
        showProgress();
        // The id is read when the action starts, so the request does not depend on the row
        // position staying valid.
        final int storeId = storeAdapter.getStore(position).getId();

        final GsonRequest<CommonModel<Store>> request =
                new GsonRequest<>(NetworkConfig.getPrefixedString(261) + storeId,
                        new TypeToken<CommonModel<Store>>() {}.getType(), new Response.Listener<CommonModel<Store>>() {
                    @Override
                    public void onResponse(CommonModel<Store> store) {
                        if (activityRef.get() == null) {
                            return;
                        }

                        activityRef.get().hideProgress();

                        // Success needs both a parsed body and code 200; a body with another code
                        // shows its message in an error dialog.
                        if (store != null && store.getCode() == 200) {
                            Intent intent = new Intent(activityRef.get(), ShopperActivity.class);
                            // Passed as an intent extra, so the store model must be serializable
                            // or parcelable for the intent to carry it.
                            intent.putExtra("store", store.getContents());
                            intent.putExtra("isCreateStore", false);
                            intent.putExtra("isCloneStore", true);
                            intent.putExtra("storeId", store.getContents().getId());

                            activityRef.get().startActivity(intent);
                        } else {
                            // Without a body, the generic error text is shown instead of the
                            // server message.
                            activityRef.get().showTitledDialog(R.string.lb_error,
                                    ((store != null) ? store.getMessage().toString() :
                                            activityRef.get().getString(R.string.msg_general_error)),
                                    R.string.lb_ok);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.debug("Clone store: " + error.getMessage());
                        if (activityRef.get() != null) {
                            activityRef.get().hideProgress();
                            Toast.makeText(activityRef.get(), R.string.err_orclone_store, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        RequestManager.getInstance().add(request);
    }

    @Override
    public void onDelete(final int position, final String reason) {
        showProgress();
        // Builds a body holding the store id and the reason entered for the delete action.
        int storeId = storeAdapter.getStore(position).getId();
        JSONObject request = new JSONObject();

        try {
            request.put("storeId", storeId);
            request.put("reason", reason);
        } catch (JSONException e) {
            // If a put fails, the request is still sent with the fields added before the failure.
            e.printStackTrace();
        }

        JsonRequest<CommonModel<String>> jsonRequest = new JsonRequest<>(NetworkConfig.getPrefixedString(268),
                request.toString(), new TypeToken<CommonModel<String>>() {}.getType(), new Response.Listener<CommonModel<String>>() {
            @Override
            public void onResponse(CommonModel<String> response) {
                if (activityRef.get() != null) {
                    activityRef.get().hideProgress();
                    if (response != null && response.getCode() == 200) {
                        // The row is removed at the position captured when the action started, and
                        // only after the server confirms with code 200.
                        activityRef.get().storeAdapter.removeStore(position);
                    } else {
                        Toast.makeText(activityRef.get(), R.string.error_delete_store, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug("Delete store: " + error.getMessage());
                if (activityRef.get() != null) {
                    activityRef.get().hideProgress();
                    Toast.makeText(activityRef.get(), R.string.error_delete_store, Toast.LENGTH_SHORT).show();
                }
            }
        });

        RequestManager.getInstance().add(jsonRequest);
    }

    @Override
    public void onReject(int position, String reason) {
        showProgress();
        // The admin id is the signed-in user from SharedPrefs, defaulting to 0, and not the userId
        // field chosen in the user search.
        int userId = SharedPrefs.getInt("userid", 0);
        int storeId = storeAdapter.getStore(position).getId();
        // The store id is wrapped in an array because the request takes a list of store ids, here
        // holding just one.
        JSONArray storeIds = new JSONArray();
        storeIds.put(storeId);

        JSONObject request = new JSONObject();

        try {
            request.put("adminId", userId);
            request.put("storeIds", storeIds);
            request.put("reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonRequest<CommonModel> jsonRequest = new JsonRequest<>(NetworkConfig.getPrefixedString(269),
                request.toString(), CommonModel.class, new Response.Listener<CommonModel>() {
            @Override
            public void onResponse(CommonModel model) {
                if (activityRef.get() == null) {
                    return;
                }
                activityRef.get().hideProgress();

                // On success only a toast is shown; the list is not reloaded, so the row keeps its
                // old status until the next refresh.
                if (model != null && model.getCode() == 200) {
                    Toast.makeText(activityRef.get(), "Store is rejected", Toast.LENGTH_SHORT).show();
                } else {
                    activityRef.get().showTitledDialog(R.string.lb_error,
                            ((model != null) ? model.getMessage().toString() :
                                    activityRef.get().getString(R.string.msg_general_error)),
                            R.string.lb_ok);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug("Reject store: " + error.getMessage());
                if (activityRef.get() != null) {
                    activityRef.get().hideProgress();
                    Toast.makeText(activityRef.get(), R.string.err_reject_store, Toast.LENGTH_SHORT).show();
                }
            }
        });

        RequestManager.getInstance().add(jsonRequest);
    }

    @Override
    public void onViewDetail(int position) {
        Intent intent = new Intent(this, ViewShopDetailActivity.class);
        intent.putExtra("storeId", storeAdapter.getStore(position).getId());
        startActivity(intent);
    }

    @Override
    public void onApprove(final int position) {
        showProgress();
        int storeId = storeAdapter.getStore(position).getId();

        // Store id and admin id are appended as query parameters to the endpoint string, with the
        // store id first.
        GsonRequest<CommonModel> request = new GsonRequest<>(NetworkConfig
                .getPrefixedString(262) + storeId
                + "&adminId=" + SharedPrefs.getInt("userid", 0),
                new TypeToken<CommonModel>() {}.getType(), new Response.Listener<CommonModel>() {
            @Override
            public void onResponse(CommonModel commonModel) {
                if (activityRef.get() == null) {
                    return;
                }

                activityRef.get().hideProgress();
                // Same handling as reject: a toast on code 200, otherwise the server message or
                // the generic error in a titled dialog.
                if( commonModel != null && commonModel.getCode() == 200) {
                    Toast.makeText(activityRef.get(), "Store is approved", Toast.LENGTH_SHORT).show();
                } else {
                    activityRef.get().showTitledDialog(
                            R.string.lb_error, (commonModel != null ? commonModel.getMessage().toString() :
                                    activityRef.get().getString(R.string.msg_general_error)), R.string.lb_ok);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug("Approve store: " + error.getMessage());

                if (activityRef.get() != null) {
                    activityRef.get().hideProgress();
                    Toast.makeText(activityRef.get(), R.string.err_approve_store, Toast.LENGTH_SHORT).show();
                }
            }
        });

        RequestManager.getInstance().add(request);
    }
}
