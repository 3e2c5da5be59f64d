/*
 * Shows the stores for a category, a search keyword or a group as a paged list, with filter and
 * sort controls that the server provides. onCreate reads the intent extras, builds the views and
 * starts the filter request; the first page loads only when the title slide-in animation ends.
 * loadShops posts a search body built from pageIndex, sortType and selectedFilters, and its
 * callback either fills or extends the adapter or asks for more. Filter dialogs, the sort spinner,
 * scrolling to the end, the place picker and returning from location settings all reset or advance
 * pageIndex and then call loadShops again.
 */
package com.ss.fashion.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.slider.library.SliderLayout;
import com.valtatec.R;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ss.fashion.adapter.FilterOptionAdapter;
import com.ss.fashion.adapter.FilterSpinnerAdapter;
import com.ss.fashion.adapter.SortAdapter;
import com.ss.fashion.adapter.StoreListAdapter;
import com.ss.fashion.fragment.store.CreateStoreFragment;
import com.ss.fashion.model.SystemConfigModel;
import com.ss.fashion.model.response.store.FilterModel;
import com.ss.fashion.model.searchmodel.AdvancedSearchPostModel;
import com.ss.fashion.model.searchmodel.ResultSearch;
import com.ss.fashion.utils.AppUtils;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.ScreenUtils;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.HotSaleBannerLoader;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.MessageDialog;
import com.ss.fashion.view.custom.FabyListView;
import com.ss.fashion.view.custom.FabySpinner;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopListByCategoryActivity extends BaseActivity {

    /**
     * Taken from the "id" extra with a default of 0; it is forced to 0 for keyword searches so
     * that loadShops takes the keyword branch instead of the category branch.
     */
    private Integer categoryId;
    private boolean isSale;
    private String searchKeyword;
    /**
     * Server sort value sent with every search; onCreate may replace it with the configured
     * default, and the sort spinner changes it.
     */
    private String sortType = "distance";
    private Button sortButton;
    private Button filterButton;
    private FabyListView listView;
    private String title = "";
    private StoreListAdapter shopListAdapter;
    /**
     * Zero-based page counter; loadShops sends pageIndex times the page size as the offset, and
     * each answered request moves it on by one.
     */
    private int pageIndex;

    /**
     * Request code for the location settings screen; onActivityResult matches it to set
     * locationSettingsOpened.
     */
    private int locationRequestCode = 330;
    /**
     * Set when the user comes back from location settings; it stops the location dialog from
     * showing again and lets onLocationUpdated reload the list once.
     */
    private boolean locationSettingsOpened = false;

    private int groupId;

    /**
     * Network and dialog callbacks reach the activity through this reference and stop if it has
     * been cleared, so they don't keep the activity alive.
     */
    private WeakReference<ShopListByCategoryActivity> activityRef;
    /**
     * Counts empty pages in a row; after five empty pages the automatic requests stop.
     */
    private int emptyPageCount = 0;
    private SystemConfigModel systemConfig;

    private SliderLayout bannerSlider;

    private ImageView categoryBackground;

    private String backgroundColor;
    private String headerColor;
    private String filterSortColor;
    private boolean isFromHomeScreen;

    private LinearLayout noResultLayout;

    private FabySpinner filterSpinner;
    private FabySpinner sortSpinner;

    private ArrayList<String> filterTitles;
    private ArrayList<FilterModel.Type> filterTypes;
    private FilterSpinnerAdapter filterAdapter;

    private ArrayList<FilterModel.SortOption> sortOptions;
    /**
     * One dialog slot per filter type, filled lazily by showFilterDialog and reused when the same
     * filter opens again.
     */
    private ArrayList<AlertDialog> filterDialogs;
    /**
     * Pending list position for each filter dialog: 0 means no choice and -1 means cancelled; it
     * is read when OK is pressed.
     */
    private ArrayList<Integer> filterSelections;
    /**
     * Request parameter name mapped to the chosen option value; it stays null until the first OK
     * press and is merged into each search body.
     */
    private HashMap<String, Integer> selectedFilters;
    private LinearLayout filterSortContainer;

    /**
     * Must run before initViews, which reads title, searchKeyword and the three colour fields set
     * here.
     */
    private void readIntentExtras() {
        //read extras
        categoryId = getIntent().getIntExtra("id", 0);

        searchKeyword = getIntent().getStringExtra("searchKeyword");

        groupId = getIntent().getIntExtra("groupId", 0);
        isSale = getIntent().getBooleanExtra("isSale", false);

        // A non-blank keyword makes it the toolbar title and clears the category, so a keyword
        // search never sends a category id.
        if (StringUtils.isBlank(searchKeyword)) {
            title = getIntent().getStringExtra("title");
        } else {
            title = searchKeyword;
            categoryId = 0;
        }

        // A group id above 0 puts the title extra back, even for a keyword search.
        if (groupId > 0) {
            title = getIntent().getStringExtra("title");
        }

        backgroundColor = getIntent().getStringExtra("backgroundColor");
        // Any colour extra that is missing or has no '#' falls back to black, so Color.parseColor
        // later receives a string in '#' form.
        if (backgroundColor == null || !backgroundColor.contains("#")) {
            backgroundColor = "#000000";
        }
        headerColor = getIntent().getStringExtra("headerColor");
        if (headerColor == null || !headerColor.contains("#")) {
            headerColor = "#000000";
        }

        filterSortColor = getIntent().getStringExtra("filterSortColor");
        if (filterSortColor == null || !filterSortColor.contains("#")) {
            filterSortColor = "#000000";
        }

        isFromHomeScreen = getIntent().getBooleanExtra("isFromHomeScreen", false);
    }

    /**
     * Opens the option dialog for one filter type, building it on first use from that type's
     * option names and caching it in filterDialogs. Choosing a row only records the position in
     * filterSelections; OK turns it into a value in selectedFilters, refreshes the labels and
     * reloads from page 0, while Cancel resets the adapter and marks the slot -1.
     */
    private void showFilterDialog(final int filterIndex) {

        if (activityRef.get() == null) {
            return;
        }

        if (filterDialogs.get(filterIndex) == null) {
            String[] filterArray = AppUtils.toOptionNames(filterTypes.get(filterIndex).getOptions());
            ListView listView = new ListView(activityRef.get());
            listView.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.filter_dialog_background));
            listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


            FilterOptionAdapter adapter = new FilterOptionAdapter(activityRef.get(),
                    filterArray, new SortAdapter.OnSortSelectedListener() {
                @Override
                public void onSelect(int position) {
                    filterSelections.set(filterIndex, position);
                }
            }, listView, Color.parseColor(filterSortColor));


            listView.setAdapter(adapter);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityRef.get())
                    .setView(listView)
                    .setPositiveButton(R.string.com_accountkit_button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (selectedFilters == null) {
                                selectedFilters = new HashMap<>();
                            }
                            // Position 0 means no choice, so the filter is removed. Position p
                            // selects option p-1, and falls back to p-2 when p-1 is past the end;
                            // for example, with three options, p=2 selects index 1, the second
                            // option.
                            if (filterSelections.get(filterIndex) > 0) {
                                Integer selectedValue = filterTypes.get(filterIndex).getOptions().size() > filterSelections.get(filterIndex) - 1 ?

                                        filterTypes.get(filterIndex).getOptions().get(filterSelections.get(filterIndex) - 1).getValue() :
                                        filterTypes.get(filterIndex).getOptions().get(filterSelections.get(filterIndex) - 2).getValue();


                                selectedFilters.put(filterTypes.get(filterIndex).getRequestName(), selectedValue);
                            } else {
                                if (selectedFilters.containsKey(filterTypes.get(filterIndex).getRequestName())) {
                                    selectedFilters.remove(filterTypes.get(filterIndex).getRequestName());
                                }
                            }

                            refreshFilterLabels();
                            filterSpinner.onDetachedFromWindow();

                            // A changed filter starts the list again from the first page.
                            pageIndex = 0;
                            loadShops();
                        }
                    }).setNegativeButton(R.string.com_accountkit_button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            adapter.refresh();
                            // Setting -1 makes a later OK press without a new choice count as no
                            // choice and remove this filter.
                            filterSelections.set(filterIndex, -1);
                        }
                    });

            AlertDialog alert = alertDialog.create();
            filterDialogs.set(filterIndex, alert);
        }

        // The window background and button colours are set after show(), because the dialog's
        // window content and buttons exist only once it is shown.
        filterDialogs.get(filterIndex).show();
        filterDialogs.get(filterIndex).getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(
                activityRef.get(), R.color.filter_dialog_background)));
        filterDialogs.get(filterIndex).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
        filterDialogs.get(filterIndex).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);

    }

    /**
     * Called from the filter response. It fills the filter spinner with filter titles and the sort
     * spinner with sort names, and sizes the per-filter holders. It must finish before any filter
     * dialog opens, because showFilterDialog indexes filterTypes, filterDialogs and
     * filterSelections.
     */
    private void populateFilters(FilterModel filterModel) {
        if (activityRef.get() == null) {
            return;
        }
        filterTitles = new ArrayList<>();
        filterTypes = filterModel.getContents().getFilterInfos();
        for (FilterModel.Type type : filterTypes) {
            filterTitles.add(type.getTitle());
        }

        filterAdapter = new FilterSpinnerAdapter(activityRef.get(), filterTitles, new FilterSpinnerAdapter.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position) {
                // The spinner goes back to its first entry; the chosen filter itself is handled by
                // the dialog that opens next.
                filterSpinner.setSelection(0);
                showFilterDialog(position);
            }
        });

        filterSpinner.setAdapter(filterAdapter);
        // Adds 20 to the packed colour integer, and setAlpha(229) then makes the popup about 90%
        // opaque; both spinners share this drawable.
        ColorDrawable popupBackground = new ColorDrawable(Color.parseColor(filterSortColor) + 20);
        popupBackground.setAlpha(229);
        filterSpinner.setPopupBackgroundDrawable(popupBackground);

        filterSpinner.setSpinnerEventsListener(new FabySpinner.SpinnerEventsListener() {
            @Override
            public void onOpened() {

            }

            @Override
            public void onClosed() {

            }
        });

        //initialize filter dialog holder
        filterDialogs = new ArrayList<AlertDialog>(filterTypes.size()) {
            {
                // ArrayList.set needs the index to exist already, so each filter gets a null
                // placeholder that showFilterDialog replaces later.
                for (int i = 0; i < filterTypes.size(); i++) {
                    add(null);
                }
            }
        };

        //initialize filter dialog default selection
        filterSelections = new ArrayList<Integer>(filterTypes.size()) {
            {
                // Each filter starts at position 0, which counts as no choice.
                for (int i = 0; i < filterTypes.size(); i++) {
                    add(0);
                }
            }
        };


        //populate sort
        sortOptions = filterModel.getContents().getSortOptions();

        ArrayList<String> sortOptionList = new ArrayList<>();
        // Stays -1 when the current sortType matches none of the server's sort values, so no row
        // is marked as selected.
        int selectedIndex = -1;
        for (FilterModel.SortOption option : sortOptions) {
            sortOptionList.add(option.getSortName());
            if (this.sortType.equals(option.getSortValue()))
                selectedIndex = sortOptions.indexOf(option);
        }

        final SortAdapter sortAdapter = new SortAdapter(activityRef.get(), sortOptionList.toArray(new String[sortOptionList.size()]));
        sortSpinner.setAdapter(sortAdapter);

        sortSpinner.setPopupBackgroundDrawable(popupBackground);

        sortSpinner.setSpinnerEventsListener(new FabySpinner.SpinnerEventsListener() {
            @Override
            public void onOpened() {
            }

            @Override
            public void onClosed() {
            }
        });

        sortAdapter.setSelectedPosition(selectedIndex);

        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // While the adapter reports itself unlocked, a selection event only locks it and
                // is ignored, so no reload happens. Later selections go through.
                if (!sortAdapter.isSelectionLocked()) {
                    sortAdapter.setSelectionLocked(true);
                    return;
                }
                sortAdapter.setSelectedPosition(position);
                // A new sort order restarts paging at 0, so the adapter is rebuilt instead of
                // extended.
                sortType = sortOptions.get(position).getSortValue();

                pageIndex = 0;

                loadShops();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.debug("Nothing selected");
            }
        });
    }

    /**
     * Binds the views and applies the colours. It also chooses the category image and starts the
     * title animation, whose end triggers the first loadShops call.
     */
    private void initViews() {

        noResultLayout = (LinearLayout) findViewById(R.id.ll_no_result);

        sortSpinner = (FabySpinner) findViewById(R.id.spinner_sort);
        // Both spinner drop-downs use the full screen width in pixels.
        sortSpinner.setDropDownWidth(ScreenUtils.getDisplayMetrics(this).widthPixels);

        filterSpinner = (FabySpinner) findViewById(R.id.spinner_filter);
        filterSpinner.setDropDownWidth(ScreenUtils.getDisplayMetrics(this).widthPixels);

        bannerSlider = (SliderLayout) findViewById(R.id.slider_banner);
        filterSortContainer = (LinearLayout) findViewById(R.id.ll_filter_sort_container);

        categoryBackground = (ImageView) findViewById(R.id.iv_cat_bg);
        categoryBackground.setImageURI(Uri.parse(SharedPrefs.getStringOrDefault("latestcategoryImage")));


        setToolbarTitle(title);
        SimpleDraweeView catImage = (SimpleDraweeView) findViewById(R.id.iv_category_image);

        Uri uri;
        // Image source, in order: the categoryPhoto extra joined to the base URL; then
        // packedimages/<id>.jpg if the asset list contains it; then the app logo. A keyword search
        // always uses the logo.
        if (StringUtils.isBlank(searchKeyword)) {
            String url = getIntent().getStringExtra("categoryPhoto");
            if (url != null) {
                url = NetworkConfig.baseUrl + url;
                uri = Uri.parse(url);
            } else {

                AssetManager mgr = getResources().getAssets();
                boolean isExist = true;
                try {
                    isExist = Arrays.asList(mgr.list("packedimages")).contains(categoryId + ".jpg");
                } catch (IOException ex) {
                    // An unreadable asset folder counts as a missing image, so the logo is used.
                    isExist = false;
                }

                if (!isExist) {
                    uri = UriUtil.getUriForResourceId(R.drawable.logo_fashion);
                } else {
                    uri = Uri.parse("asset:///packedimages/" + categoryId + ".jpg");
                }
            }
        } else {
            uri = UriUtil.getUriForResourceId(R.drawable.logo_fashion);
        }
        catImage.setImageURI(uri);

        final android.view.animation.Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
        slideIn.setDuration(1500);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {

            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {

                // The first page is requested only after the 1500 ms slide-in ends.
                loadShops();
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {

            }
        });

        findViewById(R.id.ll_title_layout).startAnimation(slideIn);


        //set header background
        if (headerColor != null && headerColor.contains("#"))
        {
            Window window = getWindow();
            // Coloring the status bar needs the window to draw system bar backgrounds and not to
            // be translucent.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(headerColor));
        }

        if (backgroundColor != null && backgroundColor.contains("#"))
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(backgroundColor)));

        if (filterSortColor != null && filterSortColor.contains("#"))
            filterSortContainer.setBackgroundColor(Color.parseColor(filterSortColor));

        sortButton = (Button) findViewById(R.id.btn_sort);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSort();
            }
        });

        filterButton = (Button) findViewById(R.id.btn_filter);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilter();
            }
        });

        listView = (FabyListView) findViewById(R.id.lv_shop_list);
        listView.setShouldLoadMore(true);
        // Reaching the end of the list asks for the page that pageIndex now points to.
        listView.setOnScrollEndListener(new FabyListView.ScrollEndListener() {
            @Override
            public void onScrollEnd() {
                loadShops();
            }
        });

    }

    /**
     * Requests the filter and sort definitions for the current category. A response with code 200
     * goes to populateFilters, and any error is shown through showVolleyError. The controls stay
     * empty until this request succeeds.
     */
    private void fetchFilters() {
        GsonRequest<FilterModel> fetchReq = new GsonRequest<>(
                NetworkConfig.getPrefixedString(247) + categoryId,
                FilterModel.class,
                new Response.Listener<FilterModel>() {
                    @Override
                    public void onResponse(FilterModel response) {
                        if (response.getCode() == 200) {
                            Logger.debug(response.getContents().toString());
                            if (activityRef.get() != null)
                                activityRef.get().populateFilters(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (activityRef.get() != null)
                            activityRef.get().showVolleyError(error);
                        Logger.debug(error.getLocalizedMessage());
                    }
                });

        RequestManager.getInstance().add(fetchReq);

    }

    /**
     * Builds and queues one search request for page pageIndex. The callback replaces or extends
     * the adapter and moves pageIndex on. It may chain further calls when pages come back empty.
     */
    private void loadShops() {
        listView.setLoading(true);

        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        final AdvancedSearchPostModel model = new AdvancedSearchPostModel();
        model.setLat(getLatitude());
        model.setLng(getLongitude());

        // Only one search scope is used, in this order: the category id, then the keyword, then
        // the group id with the sale flag.
        if (categoryId > 0) {
            model.setCatIds(new ArrayList<Integer>() {
                {
                    add(categoryId);
                }
            });
        } else if (!StringUtils.isBlank(searchKeyword)) {
            model.setKeyword(searchKeyword);
        } else if (groupId > 0) {
            model.setSale(isSale);
            model.setGroupId(groupId);
        }

        if (selectedFilters != null) {
            Set<String> keys = selectedFilters.keySet();
            for (String key : keys) {
                // A filter named catIds, in any letter case, joins the category list, so a
                // category filter and the screen's own category are both sent.
                if ("catIds".equalsIgnoreCase(key)) {
                    if (model.getCatIds() == null)
                        model.setCatIds(new ArrayList<Integer>());
                    model.getCatIds().add(selectedFilters.get(key));
                }
            }
        }

        // The offset grows by one page size per page; for example, pageIndex 2 skips two full
        // pages.
        model.setFrom(pageIndex * AdvancedSearchPostModel.DEFAULT_SIZE);

        String requestBody = gson.toJson(model, AdvancedSearchPostModel.class);


        // Other filters and sortType are added to the Gson output as plain JSON keys. If parsing
        // fails, the Gson body is sent without them.
        try {
            JSONObject jsonObject = new JSONObject(requestBody);

            if (selectedFilters != null) {
                Set<String> keys = selectedFilters.keySet();
                for (String key : keys) {
                    if (!"catIds".equalsIgnoreCase(key)) {
                        jsonObject.put(key, selectedFilters.get(key));
                    }
                }
            }


            jsonObject.put("sortType", sortType);
            requestBody = jsonObject.toString();
        } catch (JSONException ex) {

        }

        Logger.debug("paginationIndex: " + pageIndex);

        JsonObjectRequest jsonReq = null;
        try {
            jsonReq = new JsonObjectRequest(
                    NetworkConfig.getPrefixedString(227),
                    new JSONObject(requestBody),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            if (activityRef.get() == null)
                                return;

                            Gson gson = new Gson();

                            ResultSearch model = gson.fromJson(response.toString(), ResultSearch.class);
                            // The request is over whichever way the answer is taken below.
                            activityRef.get().listView.setLoading(false);
                            // A response code of 1001 opens the location dialog unless the user
                            // has just come back from location settings; no list update is made.
                            if (1001 == model.getCode() && !locationSettingsOpened) {
                                activityRef.get().showChoiceDialogRes(R.string.request_turnon_location_message, R.string.turn_on_location, R.string.select_location,
                                        activityRef.get().locationSettingsHandler, activityRef.get().locationPickerHandler);
                                return;
                            }

                            // An empty first result, when opened from the home screen, offers the
                            // place picker instead of showing the empty list.
                            if ((model.getContents() == null || model.getContents().size() == 0)
                                    && isFromHomeScreen && (activityRef.get().shopListAdapter == null || activityRef.get().shopListAdapter.getItemCount() == 0)) {
                                activityRef.get().showChoiceDialogRes(R.string.no_store_nearby_message, R.string.lb_yes, R.string.lb_no, activityRef.get().locationPickerHandler, null);
                                return;
                            }

                            if (model.getContents() == null || activityRef.get() == null)
                                return;


                            activityRef.get().listView.setVisibility(View.VISIBLE);
                            activityRef.get().noResultLayout.setVisibility(View.GONE);

                            // Page 0, or no adapter yet, builds a new adapter; later pages are
                            // appended. The adapter is attached to the list only when the system
                            // config does not set the Google ad flag to "true".
                            if (activityRef.get().shopListAdapter == null || activityRef.get().pageIndex == 0) {
                                activityRef.get().shopListAdapter = new StoreListAdapter(activityRef.get(), model.getContents(), false);
                                activityRef.get().shopListAdapter.setColors(headerColor, backgroundColor);

                                if (!(activityRef.get().systemConfig != null && "true".equalsIgnoreCase(activityRef.get().systemConfig.getContents().getGoogleAd()))) {
                                    LinearLayoutManager llm = new LinearLayoutManager(activityRef.get(), LinearLayoutManager.VERTICAL, false);
                                    activityRef.get().listView.setLayoutManager(llm);
                                    activityRef.get().listView.setAdapter(activityRef.get().shopListAdapter);


                                }
                            } else {
                                activityRef.get().shopListAdapter.addResults(model.getContents());
                            }

                            // The counter moves on even for an empty page, so the next call asks
                            // for the page after it.
                            activityRef.get().pageIndex++;

                            if (model.getContents().size() > 0) {
                                activityRef.get().emptyPageCount = 0;
                                activityRef.get().listView.setShouldLoadMore(true);
                            } else {
                                activityRef.get().emptyPageCount++;
                                activityRef.get().listView.setShouldLoadMore(false);
                            }

                            // Empty pages trigger more requests until five in a row come back
                            // empty. For example, if pages 0 to 4 are empty, the fifth response
                            // stops the chain, and with no items the no-result layout replaces the
                            // list.
                            if (activityRef.get().emptyPageCount < 5 && model.getContents().size() == 0) {
                                //load next page
                                activityRef.get().loadShops();
                            } else if (activityRef.get().emptyPageCount >= 5 && activityRef.get().shopListAdapter.getItemCount() <= 0) {
                                activityRef.get().listView.setVisibility(View.GONE);
                                activityRef.get().noResultLayout.setVisibility(View.VISIBLE);
                            }

                            activityRef.get().listView.setLoading(false);

                            if (activityRef.get() != null && activityRef.get().sortSpinner != null) {
                                activityRef.get().sortSpinner.close();
                            }

                            if (activityRef.get().filterSpinner != null) {
                                activityRef.get().filterSpinner.close();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On error, load-more is turned off, so scrolling to the end won't
                            // retry until something else calls loadShops.
                            Logger.error(error);
                            VolleyLog.d("Error: ", error.getMessage());
                            if (activityRef.get() != null) {
                                activityRef.get().listView.setShouldLoadMore(false);
                                activityRef.get().listView.setLoading(false);
                                activityRef.get().showVolleyError(error);
                            }
                        }
                    });
        } catch (JSONException ex) {

        }
        // Adding request to request queue

        RequestManager.getInstance().add(jsonReq);
    }

    private void openSort() {
        if (sortSpinner != null) {
            sortSpinner.performClick();
        }
    }

    private void openFilter() {
        if (filterSpinner != null)
            filterSpinner.performClick();
    }

    /**
     * Rebuilds filter titles in place, adding ": name" for a filter whose chosen value is above 0.
     * The last option with a matching value gives the name. Needs selectedFilters to be non-null,
     * which the OK handler makes sure of.
     */
    private void refreshFilterLabels() {
        //update filter label
        filterTitles.clear();
        for (FilterModel.Type type : filterTypes) {
            if (selectedFilters.get(type.getRequestName()) != null && selectedFilters.get(type.getRequestName()) > 0) {
                String name = "";
                for (FilterModel.Option option : type.getOptions()) {
                    if (selectedFilters.get(type.getRequestName()).intValue() == option.getValue()) {
                        name = option.getName();
                    }
                }
                filterTitles.add(type.getTitle() + ": " + name);
            } else {
                filterTitles.add(type.getTitle());
            }
        }
        filterAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the system location settings with locationRequestCode, so onActivityResult can note
     * that the user went there.
     */
    private MessageDialog.ButtonClickListener locationSettingsHandler = new MessageDialog.ButtonClickListener() {
        @Override
        public void onButtonClick() {
            if (activityRef.get() != null) {
                //Open location settings
                activityRef.get().startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), locationRequestCode);
            }
        }
    };

    /**
     * Opens the place picker. When both stored coordinates are non-zero, the picker's bounds are
     * set around that point; Play Services exceptions are only printed.
     */
    private MessageDialog.ButtonClickListener locationPickerHandler = new MessageDialog.ButtonClickListener() {
        @Override
        public void onButtonClick() {
            PlacePicker.IntentBuilder intentBuilder = new PlacePicker.IntentBuilder();
            try {
                if (getLatitude() != 0 && getLongitude() != 0) {
                    LatLng latLng = new LatLng(getLatitude(), getLongitude());

                    intentBuilder.setLatLngBounds(LatLngBounds.builder().include(latLng).build());
                }

                if (activityRef.get() != null) {
                    Intent pickerIntent = intentBuilder.build(activityRef.get());
                    activityRef.get().startActivityForResult(pickerIntent, CreateStoreFragment.PLACE_REQUEST_CODE);
                }
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reloads from page 0 with a new adapter only after a return from location settings, then
     * clears the flag, so other location updates leave the list as it is.
     */
    @Override
    public void onLocationUpdated(double latitude, double longitude) {
        //Load shop list
        if (locationSettingsOpened) {
            shopListAdapter = null;
            pageIndex = 0;
            loadShops();
        }
        locationSettingsOpened = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picked place becomes the stored location, and the list restarts from page 0 with a new
        // adapter.
        if (requestCode == CreateStoreFragment.PLACE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            // The user has selected a place; use its coordinates.
            final Place place = PlacePicker.getPlace(getApplicationContext(), data);

            setLatitude(place.getLatLng().latitude);
            setLongitude(place.getLatLng().longitude);

            onLocationUpdated(getLatitude(), getLongitude());

            shopListAdapter = null;
            pageIndex = 0;
            loadShops();

        } else if (requestCode == locationRequestCode) {
            locationSettingsOpened = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_list_by_category);

        // The reference must exist before initViews and fetchFilters, because their callbacks
        // dereference it.
        activityRef = new WeakReference<>(this);

        // If the stored config can't be parsed or read, sortType keeps its earlier value,
        // "distance", because the assignment is the last step in the block.
        try {
            Gson g = new Gson();

            systemConfig = g.fromJson(SharedPrefs.getStringOrDefault("systemConfig"), SystemConfigModel.class);
            sortType = systemConfig.getContents().getDefaultAdvSearchValue();
        } catch (Exception ex) {

        }

        readIntentExtras();
        initViews();
        fetchFilters();
        // Loads the banner slider for this category id, with both other placeholders filled with
        // "0".
        HotSaleBannerLoader.load(String.format(NetworkConfig.getPrefixedString(229), "" + categoryId, "0", "0"), bannerSlider, activityRef.get());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen; the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Stops the banner's automatic cycling while the screen is not in the foreground.
        if (bannerSlider != null) {
            bannerSlider.stopAutoCycle();
        }
        super.onPause();
    }
}
