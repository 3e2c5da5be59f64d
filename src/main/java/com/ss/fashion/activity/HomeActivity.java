/*
 * Runs the store's home screen. In onCreate it sets the weak self-reference and shows progress,
 * then builds the views and queues requests for the categories, cart count, voucher count, message
 * count and device token. Displayed categories are grouped by parent id, and the list under parent
 * id 0 drives the pager, the status bar color, the category name and the promotion strip. Badges
 * are shown from SharedPrefs values at once and then refreshed from the server. Push-notification
 * extras and deferred app links open other screens. onResume and onPause register and unregister
 * receivers and the pager observer in pairs.
 */
package com.ss.fashion.activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.applinks.AppLinkData;
import com.valtatec.LoginActivity;
import com.valtatec.MyAccountActivity;
import com.valtatec.R;
import com.valtatec.ShoppingCartActivity;
import com.valtatec.ViewOderDetailActivity;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.gson.Gson;
import com.ss.fashion.adapter.CategoryImageAdapter;
import com.ss.fashion.adapter.CategoryPagerAdapter;
import com.ss.fashion.fragment.HomeCategoryFragment;
import com.ss.fashion.fragment.store.CreateStoreFragment;
import com.ss.fashion.model.CommonModel;
import com.ss.fashion.model.Config;
import com.ss.fashion.model.SystemConfigModel;
import com.ss.fashion.model.cart.CartDetailResponse;
import com.ss.fashion.model.response.store.CatListResponse;
import com.ss.fashion.model.response.store.CatListResponse.Contents;
import com.ss.fashion.model.response.store.CatListResponse.Contents.PhotoList;
import com.ss.fashion.model.response.store.CatListResponse.Contents.PromotionList;
import com.ss.fashion.model.voucher.VoucherListResponse;
import com.ss.fashion.notification.PushNotificationReceiver;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.SearchDialogUtils;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.JsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.MessageDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for most of its views, which onClick dispatches by view id, and as
 * the push listener whose onIntentReceived refreshes the notification badge.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, PushNotificationReceiver.OnPushListener {

    private CircleIndicator indicator;
    private Button searchButton;
    private Button favButton;
    private Button hotSaleButton;
    private ObjectAnimator hotSaleAnimator;
    private ImageView cartIcon;
    private TextView locationText, cartCountText;
    private TextView voucherCount;
    /**
     * Held weakly, so every use checks get() for null before touching the view.
     */
    private WeakReference<TextView> notificationCountRef;
    /**
     * Set in onCreate before any request is queued. Each network callback checks get() for null
     * and returns early if so, before it reaches views or calls populateCategories.
     */
    private WeakReference<HomeActivity> activityRef;
    private ViewPager viewPager;
    private CategoryPagerAdapter pagerAdapter;
    private PushNotificationReceiver pushReceiver;
    private RecyclerView categoryImageList;
    private CategoryImageAdapter categoryImageAdapter;
    private LinearLayout categoryImageLayout, categoryImageBackground;
    private TextView categoryNameView;
    /**
     * Displayed categories grouped by parent id. Key 0 holds the top-level pages in pager order.
     * fetchCategories replaces the map with a new one before each request.
     */
    private Map<Integer, List<Contents>> contentsByParent;
    /**
     * Displayed categories keyed by their own id. It is filled in the same pass as
     * contentsByParent and replaced at the same time.
     */
    private Map<Integer, Contents> contentsById;
    private Animation slideInAnimation, slideOutAnimation;
    /**
     * Request code passed when the location text opens the place picker.
     */
    int placeRequestCode = 1;
    /**
     * Assigned in onCreate after the views are built. Volley delivers responses on the main thread
     * once onCreate has returned, so the color set from the category response finds it assigned;
     * updateStatusBarColor skips the call while it is null.
     */
    private Window window;

    // tab bar views
    private LinearLayout homeTab, productTab, accountTab, saleTab,
            searchTab;
    private TextView homeLabel, productLabel, accountLabel, saleLabel,
            searchLabel;
    private ImageView homeIcon, productIcon, accountIcon, saleIcon,
            searchIcon;
    private FrameLayout videoContainer ;
    /**
     * Read by the player's init listener, not captured, so if two videos start quickly the id set
     * last is the one loaded.
     */
    private String currentVideoId;
    /**
     * Set only when player initialization succeeds, which is why each pause is guarded by a null
     * check.
     */
    private YouTubePlayer youTubePlayer ;
    /**
     * Refilled in place with clear and addAll on each page change, so any holder of this list sees
     * the current page's photos.
     */
    private List<PhotoList> photoList = new ArrayList<>();
    /**
     * CategoryImageAdapter is built over this same list object. It must be mutated in place and
     * followed by notifyDataSetChanged; assigning a new list would leave the adapter showing the
     * old one.
     */
    private List<PromotionList> promotionList = new ArrayList<>();
    /**
     * Parsed from the "systemConfig" SharedPrefs string in initViews and used only for the startup
     * image dialog.
     */
    private SystemConfigModel systemConfig;

    /**
     * Registered for the local "chat-event" action in onResume and unregistered in onPause. Each
     * broadcast issues a fresh message-count request.
     */
    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMessageCount();
        }
    };

    /**
     * Colors the window's status bar with the header color of the top-level category at the given
     * pager position.
     */
    private void updateStatusBarColor(int position) {
        try {
            // Pages are read as the list stored under parent id 0, indexed by pager position. A
            // missing list or a missing header color is absorbed by the NullPointerException
            // catch, a color that Color.parseColor rejects by the IllegalArgumentException catch.
            String statusBarColor = contentsByParent.get(0).get(position).getHeaderColor();
            // Only strings containing "#" reach parseColor. For example "#FF0000" is applied,
            // while a named color such as "red" is skipped even though parseColor would accept it.
            if (statusBarColor != null && statusBarColor.contains("#")) {
                if(window != null)
                    window.setStatusBarColor(Color.parseColor(statusBarColor));

            }
        } catch (NullPointerException | IllegalArgumentException e) {
            Logger.error(e);
        }
    }

    /**
     * Adds the response's categories to the current maps and wires a new pager adapter, indicator
     * and page listener. The maps are not cleared here, so each call appends to what they already
     * hold. fetchCategories creates fresh maps before each request.
     */
    private void populateCategories(CatListResponse response) {
        for (Contents contents : response.getContents()) {
            // A list is created for every parent id seen, even when none of its children is
            // displayed, so a parent can map to an empty list.
            if (contentsByParent.get(contents.getParentId()) == null) {
                contentsByParent.put(contents.getParentId(), new ArrayList<Contents>());
            }
            // Hidden categories go into neither map, so pager positions count displayed top-level
            // categories only.
            if (contents.isDisplayed()) {
                contentsByParent.get(contents.getParentId()).add(contents);
                contentsById.put(contents.getId(), contents);
            }
        }

        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), contentsByParent);
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        // The indicator observer is registered here and again in onResume, and unregistered in
        // onPause.
        pagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());
        // Keeps one page on each side of the current one alive, so neighbouring fragments are not
        // rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The status bar changes for every selection. The image, photo list, promotion
                // strip and category name change only when the adapter has a fragment for the
                // position; otherwise they keep the previous page's values.
                updateStatusBarColor(position);
                if (pagerAdapter.getFragment(position) != null) {
                    pagerAdapter.getFragment(position).loadNextImage();
                    photoList.clear();
                    // Position indexes the parent-0 list, the same list the adapter pages over, so
                    // pager position and list index agree.
                    photoList.addAll(contentsByParent.get(0).get(position).getPhotoList());
                    promotionList.clear();
                    promotionList.addAll(contentsByParent.get(0).get(position).getPromotionList());
                    setCategoryName(contentsByParent.get(0).get(position).getCategoryName());
                    categoryImageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // onPageSelected does not fire for the initial page, so the first fragment's image load is
        // started here by hand.
        HomeCategoryFragment homeCategoryFragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (homeCategoryFragment != null) {
            homeCategoryFragment.loadNextImage();
        }

        // Mirrors onPageSelected for page 0, because the listener is not called for the initial
        // position.
        updateStatusBarColor(0);

        // Requires at least one displayed top-level category. With an empty or missing parent-0
        // list, get(0) throws here and the strip is never filled.
        photoList.clear();
        photoList.addAll(contentsByParent.get(0).get(0).getPhotoList());
        promotionList.clear();
        promotionList.addAll(contentsByParent.get(0).get(0).getPromotionList());
        setCategoryName(contentsByParent.get(0).get(0).getCategoryName());
        categoryImageAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up the views and sets their listeners, starts the hot-sale pulse, may show the startup
     * image dialog, and queues the message-count and voucher requests. onCreate must set
     * activityRef before calling this, because those callbacks read it.
     */
    private void initViews() {
        initTabs();

        categoryNameView = (TextView) findViewById(R.id.tv_cat_name);

        categoryImageLayout = (LinearLayout) findViewById(R.id.ll_category_image);
        categoryImageBackground = (LinearLayout) findViewById(R.id.ll_category_image_background);
        categoryImageBackground.setOnClickListener(this);
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);
        // The background stays visible for the whole slide-out and is hidden only in
        // onAnimationEnd, so the animation remains visible while it plays.
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                categoryImageBackground.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        searchButton = (Button) findViewById(R.id.search);
        searchButton.setOnClickListener(this);

        favButton = (Button) findViewById(R.id.fav);
        favButton.setOnClickListener(this);

        hotSaleButton = (Button) findViewById(R.id.btn_hot_sale);
        hotSaleButton.setOnClickListener(this);
        cartIcon = (ImageView) findViewById(R.id.cart_icon);
        cartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, ShoppingCartActivity.class));
            }
        });
        cartCountText = (TextView) findViewById(R.id.cartCount);
        // Pulses the button's alpha between 1 and 0.3, 1.5 s each way, reversing until onDestroy
        // cancels it. One full cycle takes 3 s.
        ObjectAnimator anim = ObjectAnimator.ofFloat(hotSaleButton, "alpha", 1f, 0.3f);
        anim.setDuration(1500);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setRepeatMode(ObjectAnimator.REVERSE);
        anim.start();
        // Kept in a field so onDestroy can cancel the infinite animation.
        hotSaleAnimator = anim;
        locationText = (TextView) findViewById(R.id.tv_location);
        locationText.setOnClickListener(this);
        findViewById(R.id.notification_icon).setOnClickListener(this);
        findViewById(R.id.message_icon).setOnClickListener(this);
        notificationCountRef = new WeakReference<>((TextView) findViewById(R.id.txtCount));
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.pager);

        // Shows a borderless image dialog when the stored config's startup flag equals 1. If
        // nothing is stored, Gson yields null and the following call throws. Any exception in this
        // block is swallowed, so the screen continues without the dialog.
        try {
            systemConfig = new Gson().fromJson(SharedPrefs.getString("systemConfig"), SystemConfigModel.class);
            if(1 == systemConfig.getContents().getStartupMessage()) {
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                // Window features must be requested before content is added, so this comes before
                // setView and show.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                View dialogView = getLayoutInflater().inflate(R.layout.faby_view_product_image_dialog, null);
                dialog.setView(dialogView);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ImageView imageView = (ImageView) dialogView.findViewById(R.id.image);

                showProgress();
                // The dialog appears only after Glide delivers the image. On a load failure the
                // progress is hidden and the dialog is never shown.
                Glide.with(this)
                        .load(systemConfig.getContents().getStartupMessageImage())
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                HomeActivity.this.hideProgress();
                                dialog.show();
                                // Returning false lets Glide go on to place the drawable into the
                                // ImageView.
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                HomeActivity.this.hideProgress();
                                return false;
                            }
                        })
                        .into(imageView);

                dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Only the top cancel control is left to dismiss the dialog.
                dialogView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
            }
        }catch (Exception ex){

        }

        // Queued after the WeakReference fields are set, since the callback reads activityRef.
        updateMessageCount();
        categoryImageList = (RecyclerView) findViewById(R.id.category_image_list);
        // The adapter shares the promotionList field, which the page handlers refill in place.
        categoryImageAdapter = new CategoryImageAdapter(this, promotionList);
        categoryImageAdapter.setOnPromotionClickListener(new CategoryImageAdapter.OnPromotionClickListener() {
            @Override
            public void onPromotionClick(PromotionList promotion) {
                // Acts on the fragment of the current pager page, and does nothing if the adapter
                // has none. A type of "video" plays the promotion's YouTube id. Any other type
                // first hides a playing video, then shows the promotion image in that fragment.
                HomeCategoryFragment homeCategoryFragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
                if (homeCategoryFragment != null) {
                    if (!"video".equals(promotion.getType())) {
                        hideCategoryVideo();
                        homeCategoryFragment.showPromotionImage(promotion);
                    } else {
                        playCategoryVideo(promotion.getYoutubeVideoId());
                    }
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        categoryImageList.setLayoutManager(linearLayoutManager);
        categoryImageList.setAdapter(categoryImageAdapter);
    }

    /**
     * Fetches the user's cart and shows its total as the cart badge. The total is also stored
     * under "cartCount", which onResume shows before any network reply. The URL template from key
     * 291 is formatted with the user id and the values 0 and 100.
     */
    private void fetchCartCount() {
        int userId = SharedPrefs.getIntOrDefault("userid");
        String url = String.format(NetworkConfig.getPrefixedString(291), userId,0,100);
        GsonRequest gsonRequest = new GsonRequest<>(url
                , CartDetailResponse.class, new Response.Listener<CartDetailResponse>() {
            @Override
            public void onResponse(CartDetailResponse response) {
                if (activityRef.get() == null) {
                    return;
                }
                // A null response or a total of 0 hides the badge and stores 0. For example, a
                // total of 3 shows "3" and stores 3.
                if(response != null && response.getTotalItem()>0){
                    activityRef.get().cartCountText.setVisibility(View.VISIBLE);
                    activityRef.get().cartCountText.setText(""+response.getTotalItem());
                    SharedPrefs.putInt("cartCount",response.getTotalItem());
                }else{
                    activityRef.get().cartCountText.setText("");
                    activityRef.get().cartCountText.setVisibility(View.GONE);
                    SharedPrefs.putInt("cartCount",0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only a log line is written, so the badge keeps whatever onResume last
                // set from the stored count.
                Log.e("VolleyError==>",""+error.getMessage());
            }
        });
        RequestManager.getInstance().add(gsonRequest);
    }
    /**
     * Loads the category tree for the stored user id, using 0 when none is stored. A reply with
     * code 200 is shown and cached as JSON under "catResponse". Any other code, or a network
     * error, falls back to that cache. Both callbacks end the progress that onCreate started.
     */
    private void fetchCategories() {
        contentsByParent = new HashMap<>();
        contentsById = new HashMap<>();
        String url = NetworkConfig.getPrefixedString(224) + "?userId=" + SharedPrefs.getInt("userid", 0);
        GsonRequest gsonRequest = new GsonRequest<>(url
                , CatListResponse.class, new Response.Listener<CatListResponse>() {
            @Override
            public void onResponse(CatListResponse response) {
                if (activityRef.get() == null) {
                    return;
                }
                Gson gson = new Gson();
                if(200==response.getCode()) {
                    activityRef.get().populateCategories(response);
                    SharedPrefs.putString("catResponse", gson.toJson(response));
                }else{
                    // If no cached response parses, nothing is populated and the pager keeps no
                    // adapter. onResume checks for that state.
                    CatListResponse cachedCategoryList = gson.fromJson(SharedPrefs.getString("catResponse"), CatListResponse.class);
                    if (cachedCategoryList != null) {
                        activityRef.get().populateCategories(cachedCategoryList);
                    }
                }
                activityRef.get().hideProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug("VolleyError ==> " + error.getMessage());
                if (activityRef.get() == null) {
                    return;
                }
                Gson gson = new Gson();
                CatListResponse cachedCategoryList = gson.fromJson(SharedPrefs.getString("catResponse"), CatListResponse.class);
                if (cachedCategoryList != null) {
                    activityRef.get().populateCategories(cachedCategoryList);
                }
                activityRef.get().hideProgress();
                // The cached categories are populated before the error is shown, so a stale page
                // list can appear together with the error message.
                activityRef.get().showVolleyError(error);
            }
        });
        // Uses a 5000 ms first timeout with one retry. Volley grows the timeout by timeout ×
        // multiplier, so the retry gets 5000 + 5000 = 10000 ms, and a silent server reaches the
        // error listener after about 15 s.
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000,1,1.0f));
        RequestManager.getInstance().add(gsonRequest);
    }




    /**
     * Requests the voucher list with the template from key 307, formatted with 0 and 100, and sets
     * the voucher badge. Unlike the other callbacks, it does not check activityRef.
     */
    public void fetchVouchers() {
        String url = String.format(NetworkConfig.getPrefixedString(307),0,100);
        GsonRequest gsonRequest = new GsonRequest<>(url
                , VoucherListResponse.class, new Response.Listener<VoucherListResponse>() {
            @Override
            public void onResponse(VoucherListResponse response) {
                // The badge appears only when the contents list is non-empty, but it shows
                // getTotalItem rather than the list size.
                if (response != null && response.getContents() != null && response.getContents().size() > 0) {
                    voucherCount.setText(""+response.getTotalItem());
                    voucherCount.setVisibility(View.VISIBLE);
                }
                else{
                    voucherCount.setVisibility(View.GONE);
                }
                // The stored count is what initTabs shows at once on the next launch, before this
                // request answers.
                SharedPrefs.putInt("VOUCHERCount",response.getTotalItem());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError==>",""+error.getMessage());
                voucherCount.setVisibility(View.GONE);
            }
        });
        RequestManager.getInstance().add(gsonRequest);
    }


    /**
     * Looks up the address for the given coordinates with the geocoding web service
     * and shows it without its first part.
     *
     * @param latitude
     * @param longitude
     */
    private void fetchAddress(double latitude, double longitude) {

        // With %f each coordinate gets six decimals. For example, latitude 10.5 becomes
        // "10.500000" in the query string.
        String url = String.format("https://maps.googleapis.com/maps/api/geocode/json?latlng=%f,%f&sensor=true", latitude, longitude);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                Logger.debug("Response: " + response.toString());

                if (activityRef.get() == null) {
                    return;
                }

                if (response.has("results")) {
                    try {
                        JSONArray results = (JSONArray) response.get("results");
                        // An empty results array makes getJSONObject(0) throw JSONException. That
                        // is caught below, and the location text stays unchanged.
                        JSONObject firstAddress = results.getJSONObject(0);
                        String formattedAddress = firstAddress.get("formatted_address").toString();
                        String fullAddress = "";
                        // Drops the first comma-separated part and rejoins the rest with ", ". For
                        // example, "A,B,C" splits into [A, B, C] and yields "B, C". An address
                        // with no comma yields an empty string.
                        String[] splitAddress = formattedAddress.split(",");
                        for (int i = 1; i < splitAddress.length; i++) {
                            if (i == splitAddress.length - 1) {
                                fullAddress += splitAddress[i];
                            } else {
                                fullAddress += splitAddress[i] + ", ";
                            }
                        }
                        final String finalFullAddress = fullAddress;
                        // The text is set through the view's message queue, and the reference is
                        // checked again when the runnable runs.
                        activityRef.get().locationText.post(new Runnable() {
                            @Override
                            public void run() {
                                if (activityRef.get() != null) {
                                    activityRef.get().locationText.setText(finalFullAddress);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug("Error.Response: " + error);
            }
        });

        RequestManager.getInstance().add(request);

    }

    /**
     * Posts the stored user id and "regId" token to the endpoint for key 257. The outcome is only
     * logged. JSONException from building the body propagates to onCreate, which catches it.
     */
    private void sendDeviceToken() throws JSONException {
        Logger.debug("Sending reg id token");
        JSONObject postData = new JSONObject();
        postData.put("userId", SharedPrefs.getInt("userid", 0));
        postData.put("deviceToken", SharedPrefs.getString("regId"));
        JsonRequest gsonRequest = new JsonRequest<>(NetworkConfig.getPrefixedString(257), postData.toString(), CommonModel.class, new Response.Listener<CommonModel>() {
            @Override
            public void onResponse(CommonModel commonModel) {
                Logger.debug("Update device token success");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug("Update device token: " + error);
            }
        });
        RequestManager.getInstance().add(gsonRequest);
    }

    /**
     * Shows the stored notification count on the badge. A zero or negative count hides the badge,
     * and a negative count is also written back as 0.
     */
    private void updateNotificationBadge() {
        int count = SharedPrefs.getInt("NOTIFICATION_COUNT", 0);
        if (count <= 0) {
            SharedPrefs.putInt("NOTIFICATION_COUNT", 0);
            if (notificationCountRef.get() != null) {
                notificationCountRef.get().setVisibility(View.GONE);
            }
        } else {
            if (notificationCountRef.get() != null) {
                notificationCountRef.get().setVisibility(View.VISIBLE);
                notificationCountRef.get().setText(String.valueOf(count));
            }
        }
    }

    /**
     * Asks the server for the user's message count and updates the chat badge. It is called from
     * initViews, onResume and every "chat-event" broadcast.
     */
    private void updateMessageCount() {
        int userId = SharedPrefs.getIntOrDefault("userid");
        String url = String.format(NetworkConfig.getPrefixedString(278), userId);
        GsonRequest gsonRequest = new GsonRequest<>(url
                , CommonModel.class, new Response.Listener<CommonModel>() {
            @Override
            public void onResponse(CommonModel commonModel) {
                if (activityRef.get() == null) {
                    return;
                }
                // The cast assumes a numeric JSON value in an untyped field, which Gson maps to
                // Double. For example, 3.0 is shown as "3", and null or 0 hides the badge.
                Double count = (Double) commonModel.getContents();
                // The view is looked up again on each response instead of being kept in a field.
                WeakReference<TextView> messageCountRef = new WeakReference<>((TextView) activityRef.get().findViewById(R.id.txtCountMessage));
                if (messageCountRef.get() == null) {
                    return;
                } else {
                    if (count == null || count == 0) {
                        messageCountRef.get().setVisibility(View.GONE);
                    } else {
                        messageCountRef.get().setVisibility(View.VISIBLE);
                        messageCountRef.get().setText(String.valueOf(count.intValue()));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug(error.getLocalizedMessage());
            }
        });

        RequestManager.getInstance().add(gsonRequest);
    }

    /**
     * The home tab is drawn in red and gets no click listener. The other four tabs are black and
     * are routed through onClick.
     */
    private void initTabs() {

        homeTab = (LinearLayout) findViewById(R.id.ll_home);
        productTab = (LinearLayout) findViewById(R.id.ll_product);
        accountTab = (LinearLayout) findViewById(R.id.ll_account);
        saleTab = (LinearLayout) findViewById(R.id.ll_SaleTab);
        searchTab = (LinearLayout) findViewById(R.id.ll_SeachTab);

        productTab.setOnClickListener(this);
        searchTab.setOnClickListener(this);
        saleTab.setOnClickListener(this);
        accountTab.setOnClickListener(this);

        voucherCount = (TextView) findViewById(R.id.vouchercount);
        voucherCount.setVisibility(View.GONE);

        homeIcon = (ImageView) findViewById(R.id.btn_home);
        productIcon = (ImageView) findViewById(R.id.btn_product);
        accountIcon = (ImageView) findViewById(R.id.btn_account);
        saleIcon = (ImageView) findViewById(R.id.btn_SaleTab);
        searchIcon = (ImageView) findViewById(R.id.btn_SearchTab);
        homeIcon.setImageResource(R.drawable.icon_store_red);
        productIcon.setImageResource(R.drawable.ic_best_seller_black);
        accountIcon.setImageResource(R.drawable.ic_outline_account_black_24px);
        saleIcon.setImageResource(R.drawable.ic_hot_sale);
        searchIcon.setImageResource(R.drawable.icon_search_black);
        homeLabel = (TextView) findViewById(R.id.tv_home);
        productLabel = (TextView) findViewById(R.id.tv_product);
        accountLabel = (TextView) findViewById(R.id.tv_account);
        saleLabel = (TextView) findViewById(R.id.tv_SaleTab);
        searchLabel = (TextView) findViewById(R.id.tv_SearchTab);
        homeLabel.setTextColor(Color.RED);
        productLabel.setTextColor(Color.BLACK);
        saleLabel.setTextColor(Color.BLACK);
        searchLabel.setTextColor(Color.BLACK);
        accountLabel.setTextColor(Color.BLACK);



        // Shows the voucher count stored by the last fetchVouchers, then refreshes it from the
        // server.
        if (SharedPrefs.getInt("VOUCHERCount", 0) > 0) {
            findViewById(R.id.vouchercount).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.vouchercount)).setText("" + SharedPrefs.getInt("VOUCHERCount", 0));
        } else {
            findViewById(R.id.vouchercount).setVisibility(View.GONE);
        }
        fetchVouchers();


    }

    /**
     * Builds the location text from the device geocoder's first match. Each non-blank part is
     * appended as ", part", then the first ", " is removed. For example, "12", "Main St" and "IL"
     * give "12, Main St, IL". No match gives an empty text. An IOException falls back to the web
     * geocoding request.
     */
    @Override
    public void onLocationUpdated(double latitude, double longitude) {
        final android.location.Geocoder geocoder = new android.location.Geocoder(this, Locale.getDefault());
        String addressString = "";
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses.size() > 0) {
                if (!StringUtils.isBlank(addresses.get(0).getSubThoroughfare())) {
                    addressString += ", " + addresses.get(0).getSubThoroughfare();
                }
                if (!StringUtils.isBlank(addresses.get(0).getThoroughfare())) {
                    addressString += ", " + addresses.get(0).getThoroughfare();
                }
                if (!StringUtils.isBlank(addresses.get(0).getSubLocality())) {
                    addressString += ", " + addresses.get(0).getSubLocality();
                }
                if (!StringUtils.isBlank(addresses.get(0).getSubAdminArea())) {
                    addressString += ", " + addresses.get(0).getSubAdminArea();
                }
                if (!StringUtils.isBlank(addresses.get(0).getAdminArea())) {
                    addressString += ", " + addresses.get(0).getAdminArea();
                }
            }
            // replaceFirst removes only the leading separator added before the first part present,
            // whichever field that was.
            final String finalAddressString = addressString.replaceFirst(", ", "");
            // The text is set through the view's queue, so the geocoder lookup above may run off
            // the main thread.
            locationText.post(new Runnable() {
                @Override
                public void run() {
                    locationText.setText(finalAddressString);
                }
            });
        } catch (IOException e) {
            fetchAddress(latitude, longitude);
        }


    }

    /**
     * Push intents only refresh the badge from the stored count; the intent's contents are not
     * read here.
     */
    @Override
    public void onIntentReceived(Intent intent) {
        updateNotificationBadge();
    }

    /**
     * Reads the update settings stored under "CONFIGDATA". When forceUpdate is 1, the suggest flag
     * is never looked at. The force dialog offers only the store button. The suggestion appears
     * only while showUpdateCache is true, and either of its buttons stores "0", so it shows until
     * the user answers once.
     */
    public void checkAppUpdate(Boolean showUpdateCache) {
        Config.ConfigAndroid.InforDataConfig inforDataConfig;
        Gson gson = new Gson();
        inforDataConfig = gson.fromJson(SharedPrefs.getString("CONFIGDATA"), Config.ConfigAndroid.InforDataConfig.class);
        if (inforDataConfig != null) {
            if (inforDataConfig.getForceUpdate() == 1) {
                // The installed build's version code is compared against the range, which is
                // inclusive at both ends.
                int vercode = getVersionCode();
                if (vercode >= inforDataConfig.getMinVersion() && vercode <= inforDataConfig.getMaxVersion()) {
                    showAlert(inforDataConfig.getTitle(), inforDataConfig.getMessage(), new MessageDialog.ButtonClickListener() {
                        // The anonymous listener keeps its own field reference to the config for
                        // use when the button is pressed.
                        Config.ConfigAndroid.InforDataConfig tempItem = inforDataConfig;

                        @Override
                        public void onButtonClick() {
                            openPlayStore(tempItem.getStoreUrl());
                        }
                    });
                }
            } else if (inforDataConfig.getSuggestUpdate() == 1) {
                // For example, with min 10 and max 20, version 15 shows the dialog, while 9 or 21
                // does not.
                if (showUpdateCache) {
                    int vercode = getVersionCode();
                    if (vercode >= inforDataConfig.getMinVersion() && vercode <= inforDataConfig.getMaxVersion()) {
                        showYesNoDialog(inforDataConfig.getTitle(), inforDataConfig.getMessage(), new MessageDialog.ButtonClickListener() {
                                    Config.ConfigAndroid.InforDataConfig tempItem = inforDataConfig;

                                    @Override
                                    public void onButtonClick() {
                                        openPlayStore(tempItem.getStoreUrl());
                                        SharedPrefs.putString("SHOWUPDATECACHE", "0");
                                    }
                                },
                                new MessageDialog.ButtonClickListener() {
                                    @Override
                                    public void onButtonClick() {
                                        SharedPrefs.putString("SHOWUPDATECACHE", "0");
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * Puts a new YouTube player fragment into the video container and shows the container. The
     * image strip is set INVISIBLE, so it keeps its space. Initialization is asynchronous: the
     * player is stored and the video loaded only on success. On failure nothing is done, and the
     * container stays visible with no video.
     */
    public void playCategoryVideo(String videoUrl) {
        currentVideoId = videoUrl;
        String apiKey = getString(R.string.google_youtube_api_key);
        YouTubePlayerSupportFragment youtubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.vv_video_cat_bg,youtubePlayerFragment)
                .commit();
        categoryImageLayout.setVisibility(View.INVISIBLE);
        categoryImageBackground.setVisibility(View.VISIBLE);
        videoContainer = (FrameLayout) findViewById(R.id.vv_video_cat_bg);
        videoContainer.setVisibility(View.VISIBLE);
        youtubePlayerFragment.initialize(apiKey, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer
                    player, boolean wasRestored) {
                player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                player.loadVideo(currentVideoId);
                player.setFullscreenControlFlags(4);
                youTubePlayer = player;
            }
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {

            }
        });
    }

    /**
     * Tries the market: scheme first. When no activity handles it, ActivityNotFoundException falls
     * back to the web store page with the same id. checkAppUpdate passes the config's store URL
     * value as the id.
     */
    public void openPlayStore(String app_package_name) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_package_name)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app_package_name)));
        }
    }

    public void setCategoryName(String categoryName) {
        categoryNameView.setText(categoryName);
    }

    /**
     * Replaces the location text with the disabled-provider message, set through the view's queue.
     */
    @Override
    protected void onGpsDisabled() {
        super.onGpsDisabled();
        locationText.post(new Runnable() {
            @Override
            public void run() {
                locationText.setText(R.string.location_provider_disabled);
            }
        });
    }

    /**
     * Hides the video container and the main video layout and pauses the player if one exists. The
     * player fragment stays attached, so a later call to playCategoryVideo replaces it.
     */
    public void hideCategoryVideo() {
        RelativeLayout mainVideoLayout = (RelativeLayout) findViewById(R.id.rl_main_category_video);
        if(videoContainer != null)
            videoContainer.setVisibility(View.GONE);
        mainVideoLayout.setVisibility(View.GONE);
        if(youTubePlayer != null)
            youTubePlayer.pause();
    }

    /**
     * Returns the live map. fetchCategories assigns a new map on each call, so a reference taken
     * earlier keeps pointing at the old map.
     */
    public Map<Integer, List<Contents>> getContentsByParent() {
        return contentsByParent;
    }

    public Map<Integer, Contents> getContentsById() {
        return contentsById;
    }

    /**
     * Acts only while the background is GONE, so repeated calls do not restart the slide-in. Any
     * video is hidden before the strip slides in.
     */
    public void showCategoryImages() {
        if (categoryImageBackground.getVisibility() == View.GONE) {
            if(videoContainer != null)
                videoContainer.setVisibility(View.GONE);
            categoryImageBackground.setVisibility(View.VISIBLE);
            categoryImageLayout.setVisibility(View.VISIBLE);
            categoryImageLayout.startAnimation(slideInAnimation);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result whose code equals CreateStoreFragment.PLACE_REQUEST_CODE is
        // handled. The picked coordinates are stored, turned into address text at once, and the
        // inherited locationUpdatesPaused flag is set to true.
        if (requestCode == CreateStoreFragment.PLACE_REQUEST_CODE && resultCode == RESULT_OK) {
            com.google.android.gms.location.places.Place place = com.google.android.gms.location.places.ui.PlacePicker.getPlace(this, data);
            setLatitude(place.getLatLng().latitude);
            setLongitude(place.getLatLng().longitude);
            onLocationUpdated(getLatitude(), getLongitude());
            locationUpdatesPaused = true;
        }
    } 

    /**
     * Cases that break share the startActivity at the end. Cases that return either show a dialog
     * or launch on their own: the account and product tabs also finish this activity, and the
     * location text starts the picker for a result.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.notification_icon:
                intent = new Intent(this, NotificationActivity.class);
                break;
            case R.id.message_icon:
                intent = new Intent(this, ChatManagerActivity.class);
                break;
            case R.id.iv_user:
                intent = new Intent(this, ProfileActivity.class);
                break;
            case R.id.search:
                SearchDialogUtils.showSearchDialog(this, null);
                return;

            case R.id.fav:
                intent = new Intent(this, ShopListFavoriteActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing favourites screen in the task forward
                // instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case R.id.tv_sign_in:
                // The login screen opens only when "isLogin" is not "YES", compared ignoring case.
                // Otherwise intent stays null and nothing starts.
                if (!"YES".equalsIgnoreCase(SharedPrefs.getString("isLogin"))) {
                    intent = new Intent(this, LoginActivity.class);
                }
                break;

            case R.id.ll_account:
                intent = new Intent(this, MyAccountActivity.class);
                startActivity(intent);
                finish();
                return;

            case R.id.ll_product:
                intent = new Intent(this, BestSaleProductsActivity.class);
                startActivity(intent);
                finish();
                return;


            case R.id.ll_category_image_background:
                if (categoryImageBackground.getVisibility() == View.VISIBLE) {
                    // If a video is showing over the hidden strip, the tap switches back to the
                    // strip. Otherwise the strip slides out and the animation listener hides the
                    // background. In both cases the player is paused.
                    if(videoContainer != null && videoContainer.getVisibility() == View.VISIBLE && categoryImageLayout.getVisibility() == View.INVISIBLE) {
                        categoryImageLayout.setVisibility(View.VISIBLE);
                        videoContainer.setVisibility(View.GONE);
                        categoryImageLayout.setAnimation(slideInAnimation);
                    } else {
                        categoryImageLayout.startAnimation(slideOutAnimation);
                    }
                    if(youTubePlayer != null) {
                        youTubePlayer.pause();
                    }
                }
                break;
            case R.id.tv_location:
                com.google.android.gms.location.places.ui.PlacePicker.IntentBuilder builder = new com.google.android.gms.location.places.ui.PlacePicker.IntentBuilder();
                try {
                    // Bounds are set only when both coordinates are non-zero. They hold the single
                    // current point, which gives the picker a zero-size box centred there.
                    if (getLatitude() != 0 && getLongitude() !=0){
                        LatLng center = new LatLng(getLatitude(), getLongitude());
                        LatLngBounds bounds = LatLngBounds.builder().include(center).build();
                        builder.setLatLngBounds(bounds);
                    }
                    startActivityForResult(builder.build(this), placeRequestCode);
                } catch (com.google.android.gms.common.GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                return;

            case R.id.ll_SaleTab:
                intent = new Intent(this, HotSaleActivity.class);
                break;

            case R.id.ll_SeachTab:
                intent = new Intent(this, SearchActivity.class);
                break;

            case R.id.btn_hot_sale:
                intent = new Intent(this, ScanQRCodeActivity.class);
                break;
        }
        if (intent != null)
            startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            searchButton.setVisibility(View.VISIBLE);
            favButton.setVisibility(View.VISIBLE);
            hotSaleButton = (Button) findViewById(R.id.btn_hot_sale);
            hotSaleButton.setVisibility(View.VISIBLE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            searchButton.setVisibility(View.GONE);
            favButton.setVisibility(View.GONE);
            hotSaleButton = (Button) findViewById(R.id.btn_hot_sale);
            hotSaleButton.setVisibility(View.GONE);
        }
    }

    /**
     * The order matters. activityRef must be set before initViews queues requests whose callbacks
     * read it. showProgress precedes fetchCategories, whose callbacks hide it. window is read
     * after these calls, but the responses arrive only after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        activityRef = new WeakReference<>(this);
        showProgress();
        initViews();
        fetchCategories();
        fetchCartCount();

        window = getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


        // onResume registers this receiver only while it has no listener, and onPause unregisters
        // it.
        pushReceiver = new PushNotificationReceiver(this);
        try {
            sendDeviceToken();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (getIntent().getBundleExtra("DATA_PUSHFIREBASE") != null) {
            Bundle bundleIntent = getIntent().getBundleExtra("DATA_PUSHFIREBASE");
            // Concatenating with "" turns a missing key into the text "null". That is why each
            // check below also tests the raw bundle value for null instead of relying on the
            // string alone.
            String conversationId = bundleIntent.get("conversationId") + "";
            if (conversationId != null &&!conversationId.isEmpty()&& bundleIntent.get("conversationId") != null){
                String fromUserId = bundleIntent.get("fromUserId") + "";
                String fromUserName = bundleIntent.get("fromUserName") + "";
                String fromUserAvatar = bundleIntent.get("fromUserAvatar") + "";
                String storeId = bundleIntent.get("storeId") + "";
                String storeName = bundleIntent.get("storeName") + "";
                String storeAvatar = bundleIntent.get("storeAvatar") + "";
                String message = bundleIntent.get("message") + "";

                Log.d("DATA_PUSHFIREBASE", "onNewIntent: " + fromUserId);
                Log.d("DATA_PUSHFIREBASE", "onNewIntent: " + fromUserName);
                Log.d("DATA_PUSHFIREBASE", "onNewIntent: " + storeId);
                Log.d("DATA_PUSHFIREBASE", "onNewIntent: " + fromUserAvatar);
                Log.d("DATA_PUSHFIREBASE", "onNewIntent: " + storeName);
                Log.d("DATA_PUSHFIREBASE", "onNewIntent: " + storeAvatar);
                Log.d("DATA_PUSHFIREBASE", "onNewIntent: " + message);

                    // Opens the chat room for the conversation, then sends "chat-event" both as a
                    // global broadcast and through LocalBroadcastManager. The local one reaches
                    // chatReceiver while it is registered.
                    Intent intentRoomChat = new Intent(getApplicationContext(), ChatRoomActivity.class);
                    intentRoomChat.putExtra("conversationId", conversationId);
                    startActivity(intentRoomChat);
                    Intent chatEventIntent = new Intent("chat-event");
                    sendBroadcast(chatEventIntent);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(chatEventIntent);
            } else {
            String title = bundleIntent.get("title") + "";
            String body = bundleIntent.get("body") + "";
            String storeId = bundleIntent.get("storeId") + "";
            String orderId = bundleIntent.get("orderId") + "";
            String productId = bundleIntent.get("productId") + "";
            String voucherId = bundleIntent.get("voucherId") + "";

            Log.d("DATA_PUSHFIREBASE", "onNewIntent: " + title);
            Log.d("DATA_PUSHFIREBASE", "onNewIntent: " + body);
            Log.d("DATA_PUSHFIREBASE", "onNewIntent: " + storeId);
            Log.d("DATA_PUSHFIREBASE", "onNewIntent: " + orderId);
            Log.d("DATA_PUSHFIREBASE", "onNewIntent: " + productId);
            Log.d("DATA_PUSHFIREBASE", "onNewIntent: " + voucherId);

            Intent intent;
            // Targets are tried in order: voucher, then order with store (opened as shopper), then
            // order alone (not shopper), then product, then store, and otherwise this screen. For
            // example, a payload with orderId 5 and storeId 9 opens the order screen with
            // isShopper true.
            if(!StringUtils.isBlank(voucherId) && bundleIntent.get("voucherId") != null){
                intent = new Intent(getApplicationContext(), VoucherPageActivity.class);
            }else if ((!StringUtils.isBlank(orderId) && !StringUtils.isBlank(storeId))
                    && (bundleIntent.get("orderId") != null && bundleIntent.get("storeId") != null)){
                intent = new Intent(getApplicationContext(), ViewOderDetailActivity.class);
                intent.putExtra("isShopper", true);
            }else if (!StringUtils.isBlank(orderId) && bundleIntent.get("orderId") != null){
                intent = new Intent(getApplicationContext(), ViewOderDetailActivity.class);
                intent.putExtra("isShopper", false);
            }else if (!StringUtils.isBlank(productId) && bundleIntent.get("productId") != null){
                intent = new Intent(getApplicationContext(), ProductDetailsActivity.class);
                intent.putExtra("fromBestSaleProduct", false);
            }else if (!StringUtils.isBlank(storeId) && bundleIntent.get("storeId") != null){
                intent = new Intent(getApplicationContext(), ViewShopDetailActivity.class);
            }else {
                intent = new Intent(getApplicationContext(), HomeActivity.class);
            }
            // Every id present is attached, whatever target was chosen. The ids must be decimal
            // integers, since parseInt throws NumberFormatException on anything else.
            if (!StringUtils.isBlank(storeId) && bundleIntent.get("storeId") != null){
                intent.putExtra("storeId", Integer.parseInt(storeId));
            }
            if (!StringUtils.isBlank(orderId) && bundleIntent.get("orderId") != null) {
                // The order id is passed under the key "oderId", as written.
                intent.putExtra("oderId", Integer.parseInt(orderId));
            }
            if (!StringUtils.isBlank(productId) && bundleIntent.get("productId") != null){
                intent.putExtra("PRODUCT_ID", Integer.parseInt(productId));
            }
            if (!StringUtils.isBlank(voucherId) && bundleIntent.get("voucherId") != null){
                intent.putExtra("VOUCHER_ID", Integer.parseInt(voucherId));
            }
            startActivity(intent);
            }
        }


        // Checks for a deferred app link once per onCreate. A link that matches the pattern opens
        // the category, product or store screen for the first positive id in that order.
        AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                if (appLinkData != null) {
                    Uri deepLinkUrl = appLinkData.getTargetUri();
                    Log.e("depplink fb main", "Refcode from FB: " + deepLinkUrl.toString());
                    String url = deepLinkUrl.toString();
                    // Requires three non-empty path segments after "/data_url/". For example,
                    // ".../data_url/0/57/3" gives cid 0 and prId 57, so the product screen opens.
                    if (url.matches(".*/data_url/[^/]+/[^/]+/[^/]+.*")) {
                        // link format: .../data_url/<categoryId>/<productId>/<storeId>
                        String[] split = url.split("/data_url/");
                        String cateId = split[1].split("/")[0];
                        String productId = split[1].split("/")[1];
                        String storeId = split[1].split("/")[2];
                        try {
                            // NumberFormat parses only the leading number of the segment in the
                            // default locale. For example, "3?x=1" gives 3. A segment with no
                            // leading digits throws ParseException, which is caught below, and
                            // nothing opens.
                            int cid = NumberFormat.getInstance().parse(cateId).intValue();
                            int prId = NumberFormat.getInstance().parse(productId).intValue();
                            int stId = NumberFormat.getInstance().parse(storeId).intValue();

                            Log.e("deep fb main cid", String.valueOf(cid) + String.valueOf(prId) + String.valueOf(stId));
                            if (cid > 0) {
                                Intent intent = new Intent(HomeActivity.this, ShopListByCategoryActivity.class);
                                intent.putExtra("id", cid);
                                intent.putExtra("title", "Modella");
                                intent.putExtra("backgroundColor", "#000000");
                                intent.putExtra("headerColor", "#000000");
                                intent.putExtra("filterSortColor", "#000000");
                                startActivity(intent);

                            } else if (prId > 0) {
                                Intent intent = new Intent(HomeActivity.this, ProductDetailsActivity.class);
                                intent.putExtra("PRODUCT_ID", prId);
                                intent.putExtra("fromBestSaleProduct", true);
                                startActivity(intent);

                            } else if (stId > 0) {
                                Intent intent = new Intent(HomeActivity.this, ViewShopDetailActivity.class);
                                intent.putExtra("storeId", stId);
                                startActivity(intent);
                            }


                        } catch (ParseException e) {
                            e.printStackTrace();
                        }


                    }
                }
            }
        });


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // -1 marks an absent extra. Any other value, including 0, opens the store screen.
        int storeId = intent.getIntExtra("storeId", -1);
        if (storeId != -1) {
            Intent viewShopIntent = new Intent(this, ViewShopDetailActivity.class);
            viewShopIntent.putExtra("storeId", storeId);
            startActivity(viewShopIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume. The null checks cover a pause before the
        // category response has built the adapter.
        if (pagerAdapter != null && indicator != null) {
            pagerAdapter.unregisterDataSetObserver(indicator.getDataSetObserver());
        }

        // Every receiver registered in onResume is undone here, so no updates arrive while the
        // screen is paused.
        pushReceiver.unregister();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(chatReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the endless pulse started in initViews.
        hotSaleAnimator.cancel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        // Re-arms the receivers and refreshes the badges each time the screen returns. It also
        // re-runs the address lookup with the stored coordinates and shows the cached cart count
        // before checking for an update.
        super.onResume();
        if (pushReceiver.getListener() == null) {
            pushReceiver.setListener(this);
            pushReceiver.register();
        }
        updateNotificationBadge();
        updateMessageCount();

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(chatReceiver,
                new IntentFilter("chat-event"));
        if (viewPager != null && pagerAdapter != null) {
            if (pagerAdapter.getFragment(viewPager.getCurrentItem()) != null)
                pagerAdapter.getFragment(viewPager.getCurrentItem()).loadNextImage();
            try {
                // Registering an observer that is already registered throws IllegalStateException.
                // The catch absorbs that case, for example when populateCategories has just
                // registered it.
                pagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());
            }catch (Exception ex){

            }
        }
        else if(viewPager != null && viewPager.getChildCount() > 0 && pagerAdapter == null){
            // pager has views but no adapter: restart this screen
            Intent finalIntent = getIntent();
            // Relaunches this activity's own intent with CLEAR_TOP and no animation.
            // overridePendingTransition(0, 0) also suppresses the transition, so the rebuild is
            // not visible.
            finalIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(finalIntent);
            overridePendingTransition(0, 0);
        }
        // When no location has been stored, this runs with whatever coordinates the base class
        // holds.
        onLocationUpdated(getLatitude(), getLongitude());

        //set cart count
        if(SharedPrefs.getInt("cartCount", 0)>0){
            // Uses the count last stored by fetchCartCount. For example, 2 shows "2", and 0 or a
            // missing value hides the badge.
            cartCountText.setVisibility(View.VISIBLE);
            cartCountText.setText(""+SharedPrefs.getInt("cartCount", 0));
        }else{
            cartCountText.setVisibility(View.GONE);
        }

        //check update
        Boolean showCacheVersion = "1".equals(SharedPrefs.getString("SHOWUPDATECACHE")) ? true : false;
        // The suggestion flag is true only when the stored string is exactly "1". A missing value
        // or "0" suppresses the optional dialog but not the forced one.
        checkAppUpdate(showCacheVersion);
    }

}
