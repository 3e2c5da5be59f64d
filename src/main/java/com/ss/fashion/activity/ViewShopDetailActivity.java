/*
 * Shows the detail screen for one store, whose id comes from the launching intent. One Volley
 * request loads the store; its response fills the header, contact, opening-hours, map and sale
 * views, then starts the comment, product and live-stream requests in that order. Most network
 * callbacks reach the activity through activityRef and return early once it is cleared. Like,
 * dislike and favorite taps change their views at once and post the new state, while reports,
 * feedback and chat each send their own request. Static fields shared with the nested phone-state
 * receiver hold the dialed store number and a counter, so one call record is posted per tap of the
 * call button.
 */
package com.ss.fashion.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.transition.TransitionManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valtatec.LoginActivity;
import com.valtatec.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.ss.fashion.adapter.FeedbackAdapter;
import com.ss.fashion.adapter.FilterOptionAdapter;
import com.ss.fashion.adapter.ProductAdapter;
import com.ss.fashion.adapter.SaleImageAdapter;
import com.ss.fashion.adapter.SortAdapter;
import com.ss.fashion.model.CommonModel;
import com.ss.fashion.model.Store;
import com.ss.fashion.model.StoreDetailModel;
import com.ss.fashion.model.StoreStatusModel;
import com.ss.fashion.model.response.store.FeedbackModel;
import com.ss.fashion.model.searchmodel.ProductModel;
import com.ss.fashion.utils.DateUtils;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.JsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.MessageDialog;
import com.ss.fashion.view.blur.RenderScriptBlurPostprocessor;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewShopDetailActivity extends BaseActivity
        implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener, ProductAdapter.ProductClickListener, FeedbackAdapter.ReplyListener, FeedbackAdapter.ViewMoreListener {
    /**
     * Static so the static receiver can read it without an activity instance. It is set together
     * with phoneNumber from the store's tel when call is tapped, and it is compared with its
     * spaces removed.
     */
    private static String hotlinePhone;
    private static String phoneNumber;
    /**
     * Reset to 0 on every call tap. sendCallRecord posts only while it is still 0 and then
     * increments it, so only the first off-hook broadcast after a tap sends a record.
     */
    private static int callCount;
    /**
     * Static, so every instance of this activity and the receiver share it. It is read from the
     * "storeId" extra, with -1 when the extra is absent, and is used for the detail, chat,
     * live-stream and call-record requests.
     */
    private static int storeId;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;

    private TextView localDetailView;
    private TextView addressView;
    private TextView websiteView;
    private TextView emailView;
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView toolbarTitleView;
    private TextView openTimeView;
    private TextView openingStatusView;
    private TextView viewCountView;
    private TextView followCountView;
    private RatingBar ratingBar;

    private SimpleDraweeView toolbarImageView;
    private TextView infoView;
    private TextView productInfoView;
    private TextView facebookView;
    private TextView requestOwnerView;
    private TextView reportView;

    private TextView likeView;
    private TextView dislikeView;
    private TextView favoriteView;
    private TextView commentView;
    private TextView liveStreamView;

    private RecyclerView commentsRecyclerView;
    private RecyclerView productRecyclerView;


    private FeedbackAdapter commentAdapter;
    private TextView phoneView;
    private GoogleMap map;
    /**
     * Holds at most four products once a response with videos arrives. onProductClick reads item 0
     * of this list to decide whether a tap plays a video.
     */
    List<ProductModel.ProductContent> productList = new ArrayList<>();
    private PhoneStateReciver phoneStateReceiver;
    /**
     * Created first in onCreate. Request callbacks call get() and give up when it returns null, so
     * a late response never touches a torn-down activity.
     */
    private WeakReference<ViewShopDetailActivity> activityRef;
    /**
     * Set only after the store detail and its follow-up requests have started, so onResume
     * refreshes the live-stream status only after a full load.
     */
    private boolean loaded;
    /**
     * Stays null until loadStoreDetail gets a successful response. onClick ignores every tap
     * except chat while it is null, because most handlers dereference it.
     */
    private Store store;
    /**
     * The product display type from the detail response. Only the exact value "list" changes what
     * openAllProducts sends.
     */
    private String displayType;
    /**
     * The reason chosen in the report dialog. When it is blank, sendReport sends nothing.
     */
    private String reportContent = "";

    /**
     * Flips the favorite state from the view's selected flag, swaps the star icon and changes the
     * push topic subscription. A store with id 12 uses the topic "12_favorite_users". The new
     * state is then posted under the key "favorite".
     */
    private void toggleFavorite() {
        boolean favorited;
        if (favoriteView.isSelected()) {
            favoriteView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_star_border_grey, 0, 0);
            favoriteView.setSelected(false);
            FirebaseMessaging.getInstance().unsubscribeFromTopic(store.getId() + "_favorite_users");
            favorited = false;
        } else {
            favoriteView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_star_border_yellow, 0, 0);
            favoriteView.setSelected(true);
            FirebaseMessaging.getInstance().subscribeToTopic(store.getId() + "_favorite_users");
            favorited = true;
        }

        // A JSONException while building the body is only printed, and the view keeps its new
        // state either way.
        try {
            sendStatusUpdate("favorite", favorited);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the report reasons from a string array as a list inside an AlertDialog styled with the
     * filter-dialog background. Send posts the current choice, and Exit clears it.
     */
    private void showReportDialog() {
        ListView listView = new ListView(this);
        listView.setBackgroundColor(ContextCompat.getColor(this, R.color.filter_dialog_background));
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        String[] options = getResources().getStringArray(R.array.report_store_option);
        // Pre-selects the first reason, so pressing Send without tapping any row reports option 0.
        reportContent = options[0];
        FilterOptionAdapter adapter = new FilterOptionAdapter(this, options, new SortAdapter.OnSortSelectedListener() {
            @Override
            public void onSelect(int position) {
                // position is the adapter row, and it indexes the same options array the adapter
                // shows.
                reportContent = options[position];
            }
        }, listView, Color.parseColor("#000000"));
        listView.setAdapter(adapter);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(listView)
                .setPositiveButton(R.string.lb_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            sendReport();
                        } catch (JSONException e) {
                            Logger.error(e);
                        }
                        // Runs after sendReport even when building the body threw, because that
                        // exception is caught just above.
                        adapter.refresh();
                    }
                })
                .setNegativeButton(R.string.lb_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the choice on exit, so reportContent stays blank until the dialog
                        // is opened again.
                        reportContent = "";
                        adapter.refresh();
                    }
                }).create();

        // The window and buttons are configured after show(), because an AlertDialog creates its
        // buttons only when it is shown.
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.filter_dialog_background)));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
    }

    /**
     * Posts a JSON body with storeId, reportBy (the stored "userid", or 0 when absent) and
     * content. A blank reason sends nothing and shows no progress. The success alert needs a
     * non-null response with code 200. Any other response, or a Volley error, shows the failure
     * alert, and progress is hidden while the activity is still referenced.
     */
    private void sendReport() throws JSONException {
        if (!StringUtils.isBlank(reportContent)) {
            showProgress();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("storeId", store.getId());
            jsonObject.put("reportBy", SharedPrefs.getInt("userid", 0));
            jsonObject.put("content", reportContent);


            JsonRequest<CommonModel> request = new JsonRequest<>(NetworkConfig.getPrefixedString(280), jsonObject.toString(), CommonModel.class, new Response.Listener<CommonModel>() {
                @Override
                public void onResponse(CommonModel response) {
                    if (activityRef.get() == null) return;
                    activityRef.get().hideProgress();
                    if (response != null && 200 == response.getCode()) {
                        activityRef.get().showAppAlert(R.string.lb_report_store_success, R.string.lb_ok);
                    } else {
                        activityRef.get().showAppAlert(R.string.lb_report_store_fail, R.string.lb_ok);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.debug(error.getLocalizedMessage());
                    if (activityRef.get() != null) {
                        activityRef.get().showAppAlert(R.string.lb_report_store_fail, R.string.lb_ok);
                        activityRef.get().hideProgress();

                    }
                }
            });

            RequestManager.getInstance().add(request);

        }
    }

    // Records an outgoing call once the line goes off-hook with the store's number.
    static class PhoneStateReciver extends BroadcastReceiver {

        /**
         * Acts only on the OFFHOOK state, and only when the broadcast's number equals hotlinePhone
         * with spaces removed, ignoring case; for example, a tel of "12 34" is matched against
         * "1234". A missing number extra or a hotlinePhone never set throws a
         * NullPointerException, which the empty catch absorbs, so nothing is sent in that case.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

                String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                Logger.info("calll ---- + state " + state + "  incomingNumber " + incomingNumber);

                if (TelephonyManager.EXTRA_STATE_OFFHOOK.equalsIgnoreCase(state)) {
                    if (incomingNumber.equalsIgnoreCase(hotlinePhone.replace(" ", ""))) {
                        sendCallRecord();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    // Sends the call record only for the first call since the call button was pressed.
    private static void sendCallRecord() throws JSONException {

        // The body is always built, but the request goes out only while callCount is below 1. For
        // example, a tap sets the count to 0, the first off-hook sends and raises it to 1, and a
        // second off-hook only raises it to 2. The response body is ignored, and errors are only
        // logged.
        Logger.info("Call count = " + callCount);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("storeId", storeId);
        jsonObject.put("userId", SharedPrefs.getInt("userid", 0));
        jsonObject.put("phoneNumber", phoneNumber);
        if (callCount < 1) {
            JsonRequest<CommonModel> request = new JsonRequest<>(NetworkConfig.getPrefixedString(289), jsonObject.toString(), CommonModel.class, new Response.Listener<CommonModel>() {
                @Override
                public void onResponse(CommonModel response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.debug(error.getLocalizedMessage());
                }
            });

            RequestManager.getInstance().add(request);
        }
        callCount++;
    }


    /**
     * Opens the live stream with the store id and name only when both permission checks pass.
     * Because of the short circuit, the audio check runs only after the camera check has returned
     * true. When checkCallPermission has to ask, the grant under code 211 comes back through
     * onRequestPermissionsResult, which calls this method again.
     */
    private void openLiveStream() {
        if (checkCameraPermission() && checkCallPermission()) {
            Intent intent = new Intent(this, ViewLiveStreamActivity.class);
            intent.putExtra("store_id", storeId);
            intent.putExtra("storeName", store.getStoreName());
            startActivity(intent);
        }
    }

    /**
     * Copies the text into a builder and, when the label occurs in it, makes the label's first
     * occurrence clickable. A click restores the full text from the view's tag and truncates
     * again. With viewMore true, it shows all lines plus "View Less". With viewMore false, it
     * returns to two lines plus "View More".
     */
    private SpannableStringBuilder addViewMoreSpan(Spanned spannable,
                                                   final TextView textView, int lastIndex,
                                                   final String compareString,
                                                   final boolean viewMore) {

        final String mainString = spannable.toString();
        SpannableStringBuilder spanString = new SpannableStringBuilder(
                spannable);
        if (mainString.contains(compareString)) {
            spanString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    // Re-applying the view's own layout params requests a new layout pass, which
                    // the global-layout listener that setTruncatedText registers is waiting for.
                    textView.setLayoutParams(textView.getLayoutParams());
                    textView.setText(textView.getTag().toString(),
                            TextView.BufferType.SPANNABLE);
                    textView.invalidate();
                    if (viewMore) {
                        setTruncatedText(textView, -1, "View Less", false);
                    } else {
                        setTruncatedText(textView, 2, "View More", true);
                    }
                    // Animates the height change of the text view within its parent.
                    TransitionManager
                            .beginDelayedTransition((ViewGroup) textView
                                    .getParent());
                }
            }, mainString.indexOf(compareString), mainString.indexOf(compareString) + compareString.length(), 0);
        }
        return spanString;
    }

    /**
     * The body holds a single key; for example, action "like" with status true gives
     * {"like":true}. The URL is a format string filled with the stored user id and the store id,
     * so store must be loaded first. The response is only logged.
     */
    private void sendStatusUpdate(String action, boolean status) throws JSONException {
        int userID = SharedPrefs.getInt("userid", 0);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(action, status);
        String requestJson = jsonObject.toString();
        JsonRequest request = new JsonRequest<CommonModel>(String.format(NetworkConfig.getPrefixedString(236), userID, store.getId()), requestJson, CommonModel.class, new Response.Listener<CommonModel>() {
            @Override
            public void onResponse(CommonModel response) {
                Logger.debug("change status " + response.getMessage());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug("change status " + error.getMessage());
            }
        });
        RequestManager.getInstance().add(request);
    }

    /**
     * A missing storeId extra leaves -1, which loadStoreDetail treats as an error. The status bar
     * is tinted only when headerColor contains "#", because Color.parseColor expects forms such as
     * "#RRGGBB".
     */
    private void readIntentExtras() {
        storeId = getIntent().getIntExtra("storeId", -1);
        String headerColor = getIntent().getStringExtra("headerColor");

        if (headerColor != null && headerColor.contains("#")) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(headerColor));
        }
    }

    /**
     * Order matters here. The weak reference and storeId must exist before bindViews, because
     * bindViews starts requests whose callbacks use them. The phone-state receiver stays
     * registered for the activity's lifetime and is unregistered in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(this);
        setContentView(R.layout.activity_shopdetail);
        readIntentExtras();
        bindViews();
        phoneStateReceiver = new PhoneStateReciver();
        registerReceiver(phoneStateReceiver, new IntentFilter(
                "android.intent.action.PHONE_STATE"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(phoneStateReceiver);
    }

    /**
     * Looks up the views and routes their taps to onClick. It then starts the chat-availability
     * and store-detail requests, so it must run after readIntentExtras.
     */
    private void bindViews() {
        Window window = getWindow();
        // ADJUST_NOTHING keeps the collapsing layout from resizing when a keyboard appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        localDetailView = (TextView) findViewById(R.id.tv_local_store_detail);
        addressView = (TextView) findViewById(R.id.tv_shop_address);
        websiteView = (TextView) findViewById(R.id.tv_shop_website);
        emailView = (TextView) findViewById(R.id.tv_shop_email);
        facebookView = (TextView) findViewById(R.id.tv_shop_facebook);
        avatarView = (SimpleDraweeView) findViewById(R.id.circular_avatar);
        nameView = (TextView) findViewById(R.id.tv_detail_name_store);
        openTimeView = (TextView) findViewById(R.id.tv_open_time);
        infoView = (TextView) findViewById(R.id.tv_shop_info);
        requestOwnerView = (TextView) findViewById(R.id.tv_request_owner);
        reportView = (TextView) findViewById(R.id.tv_report_store);
        viewCountView = (TextView) findViewById(R.id.tv_view_count);
        followCountView = (TextView) findViewById(R.id.tv_follow_count);
        phoneView = (TextView) findViewById(R.id.tv_phone_number);
        toolbarTitleView = (TextView) findViewById(R.id.toolbar_title);
        toolbarImageView = (SimpleDraweeView) findViewById(R.id.iv_toolbar_image);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        // Each scroll of the app bar calls onOffsetChanged, which fades the compact toolbar in or
        // out.
        appBarLayout.addOnOffsetChangedListener(this);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(
                R.id.collapsing_toolbar);

        findViewById(R.id.tv_call).setOnClickListener(this);
        liveStreamView = (TextView) findViewById(R.id.tv_view_live_stream);
        commentsRecyclerView = (RecyclerView) findViewById(R.id.lv_comments);
        productRecyclerView = (RecyclerView) findViewById(R.id.rv_all_product_in_store);
        findViewById(R.id.tv_more_product).setOnClickListener(this);
        openingStatusView = (TextView) findViewById(R.id.tv_is_opening);
        commentView = (TextView) findViewById(R.id.tv_comment);
        likeView = (TextView) findViewById(R.id.tv_like);
        dislikeView = (TextView) findViewById(R.id.tv_dislike);
        favoriteView = (TextView) findViewById(R.id.tv_favorite);
        commentView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        dislikeView.setOnClickListener(this);
        favoriteView.setOnClickListener(this);
        ratingBar = (RatingBar) findViewById(R.id.rt_rating);
        productInfoView = (TextView) findViewById(R.id.tv_product_info);

        reportView.setOnClickListener(this);
        requestOwnerView.setOnClickListener(this);
        facebookView.setOnClickListener(this);
        findViewById(R.id.tv_chat).setOnClickListener(this);
        loadChatAvailability();
        loadStoreDetail();

    }

    private void loadStoreDetail() {
        if (storeId == -1) {
            // With no store id, no request is made. The dialog's button closes the screen.
            showMessageDialog(R.string.error_get_store_detail, new MessageDialog.ButtonClickListener() {
                @Override
                public void onButtonClick() {
                    finish();
                }
            });
            return;
        }
        boolean isHotSale = getIntent().getBooleanExtra("isHotSale", false);
        // The hot-sale flag is appended as an extra query part after the id; for example, id 57
        // gives "...57&callFromScreen=HotSales".
        String suffix = isHotSale ? "&callFromScreen=HotSales" : "";
        // This progress is hidden on a failed, empty or error response. On success it is left
        // shown, and loadProducts shows it again and hides it when its own response arrives.
        showProgress();

        GsonRequest<StoreDetailModel> request = new GsonRequest<>(NetworkConfig.getPrefixedString(230) + storeId + suffix, StoreDetailModel.class, new Response.Listener<StoreDetailModel>() {
            @Override
            public void onResponse(StoreDetailModel response) {
                if (response == null || response.getCode() != 200) {
                    if (activityRef.get() != null) activityRef.get().hideProgress();
                    return;
                }
                if (activityRef.get() != null) {
                    // Both fields are set before showStoreDetail, because that method reads store
                    // and openAllProducts later reads displayType.
                    activityRef.get().displayType = response.getContents().getProDisplayType();
                    activityRef.get().store = response.getContents().getStore();

                    activityRef.get().showStoreDetail();
                    // Without a store, showStoreDetail has said so and nothing more is loaded.
                    if (activityRef.get().store == null) {
                        activityRef.get().hideProgress();
                        return;
                    }
                    // All three requests need a non-null store. loaded is set last, so onResume's
                    // refresh starts only after this point.
                    activityRef.get().loadComments();
                    activityRef.get().loadProducts();
                    activityRef.get().checkLiveStreamStatus();
                    activityRef.get().loaded = true;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug(error.getLocalizedMessage());
                if (activityRef.get() != null) {
                    activityRef.get().hideProgress();
                }
            }
        });

        RequestManager.getInstance().add(request);

    }


    /**
     * GETs the live status with storeId appended and compares the body with "true", ignoring case.
     * A match makes the icon blink, shows the live drawable and routes taps to onClick. Any other
     * body, or an error, shows the off drawable and removes the click listener. The icon becomes
     * visible in every case.
     */
    private void checkLiveStreamStatus() {
        StringRequest request =
                new StringRequest(
                        Request.Method.GET,
                        NetworkConfig.concatStrings(111, 220) + storeId,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (activityRef.get() == null) return;
                                if ("true".equalsIgnoreCase(response)) {
                                    activityRef.get().liveStreamView.setVisibility(View.VISIBLE);
                                    final Animation fadeInAnimation = AnimationUtils.loadAnimation(activityRef.get(), R.anim.fade_in_hot_sale);
                                    final Animation fadeOutAnimation = AnimationUtils.loadAnimation(activityRef.get(), R.anim.fade_out_hot_sale);
                                    // The two animations restart each other so the live icon keeps blinking.
                                    fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            activityRef.get().liveStreamView.startAnimation(fadeOutAnimation);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });

                                    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            activityRef.get().liveStreamView.startAnimation(fadeInAnimation);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });

                                    // Starts with the fade-out. The two listeners then keep
                                    // alternating the pair.
                                    activityRef.get().liveStreamView.startAnimation(fadeOutAnimation);
                                    // onClick maps this view to openLiveStream, which checks
                                    // permissions first.
                                    activityRef.get().liveStreamView.setOnClickListener(activityRef.get());
                                    activityRef.get().liveStreamView.setBackground(getDrawable(R.drawable.icon_live_stream));
                                } else {
                                    activityRef.get().liveStreamView.setVisibility(View.VISIBLE);
                                    activityRef.get().liveStreamView.setBackground(getDrawable(R.drawable.icon_live_stream_off));
                                    activityRef.get().liveStreamView.setOnClickListener(null);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (activityRef.get() != null) {
                            activityRef.get().liveStreamView.setVisibility(View.VISIBLE);
                            activityRef.get().liveStreamView.setBackground(getDrawable(R.drawable.icon_live_stream_off));
                            activityRef.get().liveStreamView.setOnClickListener(null);
                        }
                    }
                });
        RequestManager.getInstance().add(request);
    }


    /**
     * A null store shows an error dialog that closes the screen and stops here. Otherwise it
     * requests the like and dislike counts and the current user's flags, and fills every detail
     * view from store. The last step builds the hot-sale section.
     */
    private void showStoreDetail() {
        final int userId = SharedPrefs.getIntOrDefault("userid");

        if (store == null) {
            showMessageDialog(R.string.error_get_store_detail, new MessageDialog.ButtonClickListener() {
                @Override
                public void onButtonClick() {
                    finish();
                }
            });
            return;
        } else {

            GsonRequest<StoreStatusModel> request = new GsonRequest<>(String.format(NetworkConfig.getPrefixedString(243), store.getId(), userId), StoreStatusModel.class, new Response.Listener<StoreStatusModel>() {
                @Override
                public void onResponse(StoreStatusModel response) {
                    if (activityRef.get() == null) return;
                    // The counts are shown as bare numbers, because toggleLike and toggleDislike
                    // parse this text back with Integer.parseInt.
                    activityRef.get().likeView.setText(response.getContents().getCount().getLikeCounter() + "");
                    activityRef.get().dislikeView.setText(response.getContents().getCount().getDislikeCounter() + "");

                    // The flags only ever set the selected state. Views start unselected, so
                    // nothing here clears them.
                    if (response.getContents().getCheck().isLikeStore()) {
                        activityRef.get().likeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_thumb_up_blue, 0, 0);
                        activityRef.get().likeView.setSelected(true);
                    }
                    if (response.getContents().getCheck().isDislikeStore()) {
                        activityRef.get().dislikeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_thumb_down_red, 0, 0);
                        activityRef.get().dislikeView.setSelected(true);
                    }

                    if (response.getContents().getCheck().isFavorite()) {
                        activityRef.get().favoriteView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_star_border_yellow, 0, 0);
                        activityRef.get().favoriteView.setSelected(true);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.debug(error.getLocalizedMessage());
                }
            });

            RequestManager.getInstance().add(request);
        }
        SimpleDraweeView imageHeader = (SimpleDraweeView) findViewById(R.id.imv_header_blur);
        String imageUrl;

        // A non-empty poster path is prefixed with the base URL. Otherwise a bundled drawable
        // resource is used.
        if (store.getPoster() != null && !store.getPoster().isEmpty()) {

            imageUrl = NetworkConfig.baseUrl + store.getPoster();
        } else {
            imageUrl = getResourceUri(R.drawable.zara).toString();
        }

        // Images are not loaded into a screen that is finishing or already destroyed.
        if (!isFinishing() && !isDestroyed()) {

            avatarView.setImageURI(imageUrl);
            toolbarImageView.setImageURI(imageUrl);

            // The same image is shown plainly in the avatar and toolbar and, through a
            // RenderScript blur postprocessor, in the header. Passing the old controller lets
            // Fresco reuse it.
            RenderScriptBlurPostprocessor renderScriptBlurPostprocessor = new RenderScriptBlurPostprocessor(this, 6, 30);
            ImageRequest imageRequest =
                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                            .setPostprocessor(renderScriptBlurPostprocessor)
                            .build();
            PipelineDraweeController controller = (PipelineDraweeController)
                    Fresco.newDraweeControllerBuilder()
                            .setImageRequest(imageRequest)
                            .setOldController(imageHeader.getController())
                            .build();
            imageHeader.setController(controller);

        }

        if (store.getStoreName() != null) {
            nameView.setText(store.getStoreName());
            toolbarTitleView.setText(store.getStoreName());
            setToolbarTitle(store.getStoreName());
        }
        // A rating of 0 or below leaves the bar at its layout default.
        if (store.getRating() > 0.0) {
            ratingBar.setRating((float) store.getRating());
        }
        if (null != store.getAddress()) {
            localDetailView.setText(store.getAddress());
            // The short view shows the address alone, and the full view adds the district; for
            // example, "12 Main St" with district "D1" becomes "12 Main St, D1".
            String fullAddress = store.getAddress() + ((store.getDistrict() != null) ? ", " + store.getDistrict() : "");
            addressView.setText(fullAddress);
        }
        // Blank website, email or social fields hide their views. The website links only web URLs,
        // while the email view runs every link pattern.
        if (!StringUtils.isBlank(store.getWebsite())) {
            websiteView.setText(store.getWebsite());
            Linkify.addLinks(websiteView, Linkify.WEB_URLS);
        } else {
            websiteView.setVisibility(View.GONE);
        }
        if (!StringUtils.isBlank(store.getEmail())) {
            emailView.setText(store.getEmail());
            Linkify.addLinks(emailView, Linkify.ALL);
        } else {
            emailView.setVisibility(View.GONE);
        }
        // Only underlined here. A tap is resolved into a profile address in onClick.
        if (!StringUtils.isBlank(store.getFacebook())) {
            SpannableString content = new SpannableString(store.getFacebook());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            facebookView.setText(content);

        } else {
            facebookView.setVisibility(View.GONE);
        }

        // The counts are followed by fixed local-language labels.
        viewCountView.setText(store.getViewCounter() + " lượt xem");
        followCountView.setText(store.getFollowerCounter() + " người theo dõi");
        if (!StringUtils.isBlank(store.getDescription())) {
            infoView.setVisibility(View.VISIBLE);
            infoView.setText(store.getDescription());
            // Posted so it runs after layout, when getLineCount reflects the rendered lines. Text
            // longer than one line is cut to two lines with a label.
            infoView.post(new Runnable() {
                @Override
                public void run() {
                    if (infoView.getLineCount() > 1) {
                        setTruncatedText(infoView, 2, "View more", true);
                    }
                }
            });

        } else {
            infoView.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(store.getNewProductInfo())) {
            productInfoView.setVisibility(View.VISIBLE);
            productInfoView.setText(store.getNewProductInfo());
            // The same post-layout truncation as the description.
            productInfoView.post(new Runnable() {
                @Override
                public void run() {
                    if (productInfoView.getLineCount() > 1) {
                        setTruncatedText(productInfoView, 2, "View more", true);
                    }
                }
            });

        } else {
            productInfoView.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the space of the ownership request, so the layout does not shift for
        // owned stores.
        if (store.isOwned()) {
            requestOwnerView.setVisibility(View.INVISIBLE);
        } else {
            requestOwnerView.setVisibility(View.VISIBLE);
        }

        // If either time is missing, a placeholder label is shown and the open/closed badge is
        // hidden. Otherwise DateUtils.isInTimeRange picks the badge text and color.
        if (StringUtils.isBlank(store.getOpenTime()) || StringUtils.isBlank(store.getCloseTime())) {

            openTimeView.setText("Mở cửa từ:         Đến: ");
            openingStatusView.setVisibility(View.INVISIBLE);

        } else {

            if (DateUtils.isInTimeRange(store.getOpenTime(), store.getCloseTime())) {
                openingStatusView.setText(R.string.is_opening);
                openingStatusView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.text_store_is_openning,
                        null));
            } else {
                openingStatusView.setText(R.string.is_closed);
                openingStatusView.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.holo_red_light,
                        null));
            }
            String openTime = getString(R.string.open_time) + " " + store.getOpenTime() + "    " +
                    getString(R.string.close_time) + " " + store.getCloseTime();
            openTimeView.setText(openTime);
        }
        // A blank tel shows a fallback text. A null tel also makes the call tap show a toast
        // instead of dialing.
        if (StringUtils.isBlank(store.getTel())) {
            phoneView.setText(R.string.no_phone_number_textview);
        } else {
            phoneView.setText(store.getTel());
        }
        MapFragment mapFragment =
                (MapFragment) getFragmentManager().findFragmentById(
                        R.id.mapFragment);
        // The map stays without a marker when either coordinate is null or not a number. Otherwise
        // it places a marker at zoom 15, hides the zoom and compass controls, and a tap opens
        // ShopMapActivity with the raw coordinate strings and the store name.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                if (activityRef.get() == null) return;
                if (activityRef.get().store.getLatitude() == null || activityRef.get().store.getLongitude() == null) {
                    return;
                }
                // Kept so onStop can drop the click listener and markers.
                map = googleMap;
                LatLng latLng = null;
                try {
                    latLng = new LatLng(
                            Double.valueOf(activityRef.get().store.getLatitude()),
                            Double.valueOf(activityRef.get().store.getLongitude())
                    );
                } catch (NumberFormatException e) {
                    return;
                }
                googleMap.addMarker(new MarkerOptions().position(latLng));
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setCompassEnabled(false);
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        if (activityRef.get() == null) {
                            return;
                        }
                        Intent intent = new Intent(activityRef.get(), ShopMapActivity.class);
                        intent.putExtra("lat", activityRef.get().store.getLatitude());
                        intent.putExtra("long", activityRef.get().store.getLongitude());
                        intent.putExtra("ShopName", activityRef.get().store.getStoreName());
                        startActivity(intent);
                    }
                });
            }
        });
        // A sale date that does not match the expected pattern hides the whole hot-sale block.
        try {
            showHotSaleSection();
        } catch (ParseException e) {
            findViewById(R.id.ll_hot_sale_layout).setVisibility(View.GONE);
        }

    }

    /**
     * Passes the store id. Only a displayType of exactly "list" (case-sensitive) asks the product
     * screen to open on its list tab.
     */
    private void openAllProducts() {

        Intent intent = new Intent(this, AllProductActivity.class);
        intent.putExtra("store_id", store.getId());
        if (!StringUtils.isBlank(displayType) && displayType.equals("list")) {
            intent.putExtra("default_tab_list", true);
        }
        startActivity(intent);
    }


    /**
     * An unselected like becomes selected and its count goes up by one. If dislike was selected,
     * dislike is cleared and its count goes down. For example, like 10 and a selected dislike of 3
     * become 11 and 2. A selected like is cleared and decremented. Only the like state is posted;
     * the body carries no dislike key.
     */
    private void toggleLike() {
        boolean isLike;
        if (likeView.isSelected()) {
            likeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_thumb_up_black_24px, 0, 0);
            String number = String.valueOf(Integer.parseInt(likeView.getText().toString()) - 1);
            likeView.setText(number);
            likeView.setSelected(false);
            isLike = false;
        } else {
            likeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_thumb_up_blue, 0, 0);
            String number = String.valueOf(Integer.parseInt(likeView.getText().toString()) + 1);
            likeView.setText(number);
            likeView.setSelected(true);
            isLike = true;
            if (dislikeView.isSelected()) {
                dislikeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_thumb_down_black_24px, 0, 0);
                number = String.valueOf(Integer.parseInt(dislikeView.getText().toString()) - 1);
                dislikeView.setText(number);
                dislikeView.setSelected(false);
            }
        }
        try {
            sendStatusUpdate("like", isLike);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors toggleLike. Selecting dislike clears a selected like and lowers its count, and only
     * the "dislike" key is posted.
     */
    private void toggleDislike() {
        boolean isDislike;
        if (dislikeView.isSelected()) {
            dislikeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_thumb_down_black_24px, 0, 0);
            String number = String.valueOf(Integer.parseInt(dislikeView.getText().toString()) - 1);
            dislikeView.setText(number);
            dislikeView.setSelected(false);
            isDislike = false;
        } else {
            dislikeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_thumb_down_red, 0, 0);
            String number = String.valueOf(Integer.parseInt(dislikeView.getText().toString()) + 1);
            dislikeView.setText(number);
            dislikeView.setSelected(true);
            isDislike = true;
            if (likeView.isSelected()) {
                likeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_thumb_up_black_24px, 0, 0);
                number = String.valueOf(Integer.parseInt(likeView.getText().toString()) - 1);
                likeView.setText(number);
                likeView.setSelected(false);
            }
        }
        try {
            sendStatusUpdate("dislike", isDislike);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationUpdated(double lat, double lng) {

    }

    /**
     * Loads the next page of comments. loadComments takes its offset from the existing adapter.
     */
    @Override
    public void onViewMore() {
        loadComments();
    }

    /**
     * offset is 0 when the bar is fully expanded and negative as it collapses, so height plus
     * offset is the visible part. With height 600 and minimum height 112, the threshold is 224; an
     * offset of -400 leaves 200, so the toolbar fades in over 600 ms.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        if ((collapsingToolbar.getHeight() + offset) < (2 * ViewCompat.getMinimumHeight(collapsingToolbar))) {
            toolbar.animate()
                    .alpha(1.0f)
                    .setDuration(600);
        } else {
            toolbar.animate()
                    .alpha(0.0f)
                    .setDuration(600);

        }
    }

    // Cuts the text to the given number of lines and appends a clickable toggle label.
    public void setTruncatedText(final TextView textView, final int lineNumber, final String compareString,
                                 final boolean changeValue) {

        // Only the first call stores the text in the tag, so the tag keeps the untruncated text
        // that the click in addViewMoreSpan restores.
        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }
        ViewTreeObserver vto = textView.getViewTreeObserver();
        // Waits for a layout pass so getLayout() is non-null and the line ends are known. The
        // listener removes itself, so each call acts once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = textView.getViewTreeObserver();

                obs.removeOnGlobalLayoutListener(this);
                String text = null;
                if (lineNumber == 0) {
                    int lineEndIndex = textView.getLayout().getLineEnd(0);
                    text = textView.getText().subSequence(0, lineEndIndex
                            - compareString.length() + 1)
                            + " " + compareString;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());

                    // The text passes through Html.fromHtml before the label becomes clickable.
                    // LinkMovementMethod is what lets the ClickableSpan receive taps.
                    textView.setText(addViewMoreSpan(Html.fromHtml(textView
                                    .getText().toString()), textView, lineNumber,
                            compareString, changeValue), TextView.BufferType.SPANNABLE);
                } else if (lineNumber > 0
                        && textView.getLineCount() >= lineNumber) {
                    int lineEndIndex = textView.getLayout().getLineEnd(
                            lineNumber - 1);
                    text = textView.getText().subSequence(0,
                            lineEndIndex - compareString.length() + 1)
                            + " " + compareString;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            addViewMoreSpan(
                                    Html.fromHtml(textView.getText().toString()), textView, lineNumber, compareString, changeValue), TextView.BufferType.SPANNABLE);

                } else {
                    // Takes the end of the last rendered line, so nothing is cut.
                    int lineEndIndex = textView.getLayout().getLineEnd(
                            textView.getLayout().getLineCount() - 1);
                    text = textView.getText().subSequence(0, lineEndIndex)
                            + " " + compareString;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());

                    textView.setText(addViewMoreSpan(Html.fromHtml(textView
                                    .getText().toString()), textView, lineEndIndex,
                            compareString, changeValue), TextView.BufferType.SPANNABLE);

                }
            }
        });
    }

    /**
     * Only a tap on the first cell, when the first product in productList has a video, plays a
     * video. The part of the video name before the first "_" is parsed as a long, formatted by
     * DateUtils as "yyyy/MM/dd" and used as a folder. For example, "123_x.mp4" becomes that
     * formatted folder plus "/123_x.mp4", opened under a base address with "api/" removed, as
     * video/mp4. Every other tap opens the full product list.
     */
    @Override
    public void onProductClick(int position) {
        Logger.debug("post comment success" + position);

        if (productList.size() > 0 && productList.get(0).getVideoList().size() > 0 && position == 0) {
            String videoName = productList.get(0).getVideoList().get(0).getVideoName();
            String dateStr = videoName.split("_")[0];
            long time = Long.parseLong(dateStr);
            String videoUrl = DateUtils.formatDate(time, "yyyy/MM/dd") + "/" + videoName;

            if (!StringUtils.isBlank(videoUrl)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(NetworkConfig.getPrefixedString(301).replace("api/", "") + videoUrl), "video/mp4");
                startActivity(intent);
            }
        } else {
            openAllProducts();
        }
    }

    /**
     * Request code 1000 is what onActivityResult checks before posting the feedback with this
     * parent id.
     */
    @Override
    public void onReply(int parentId) {
        Intent intent = new Intent(this, InputFeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("PARENT_ID", parentId);
        startActivityForResult(intent, 1000);
    }

    /**
     * The response's untyped contents are read as a list of numbers. Gson turns JSON numbers in
     * untyped content into Doubles, so the user id is converted to match; for example, user 7 is
     * looked up as 7.0. An empty or null list disables chat with a grey icon and no listener. A
     * list that contains the current user hides the button, and any other list shows it. Errors
     * are only logged.
     */
    public void loadChatAvailability() {

        GsonRequest<CommonModel> gsonRequest = new GsonRequest<>(
                String.format(NetworkConfig.getPrefixedString(277), storeId), CommonModel.class, new Response.Listener<CommonModel>() {
            @Override
            public void onResponse(CommonModel response) {
                List<Double> chatUserIds = (List<Double>) response.getContents();
                Integer currentUserId = SharedPrefs.getIntOrDefault("userid");
                if (activityRef.get() == null) return;
                TextView chat = (TextView) findViewById(R.id.tv_chat);

                if (chatUserIds == null || chatUserIds.size() == 0) {
                    chat.setOnClickListener(null);
                    Drawable img = ContextCompat.getDrawable(activityRef.get(), R.drawable.ic_chat_disable_24px);
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                    chat.setCompoundDrawables(img, null, null, null);
                } else if (chatUserIds.contains(Double.parseDouble(currentUserId.toString()))) {
                    chat.setVisibility(View.GONE);
                } else {
                    chat.setVisibility(View.VISIBLE);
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
     * Requests one page of 5 feedback entries, starting at the adapter's scroll offset, or 0
     * before the first page. The number of top-level entries returned goes to addScrollDelta, and
     * the adapter supplies the next offset from it. A failed, empty or error response resets the
     * comment label.
     */
    public void loadComments() {
        GsonRequest<FeedbackModel> request = new GsonRequest<>(String.format(NetworkConfig.getPrefixedString(234),
                store.getId(), commentAdapter != null ? commentAdapter.getScrollOffset() : 0, 5), FeedbackModel.class,
                new Response.Listener<FeedbackModel>() {
                    @Override
                    public void onResponse(FeedbackModel response) {
                        if (activityRef.get() == null) return;
                        if (200 != response.getCode() || null == response.getContents()) {

                            activityRef.get().commentView.setText(activityRef.get().getString(R.string.comment));
                            return;
                        }

                        int addedSize = response.getContents().size();
                        // The first page creates the adapter, with the activity as its listeners,
                        // and the RecyclerView setup. Later pages append flattened entries.
                        // onActivityResult nulls the adapter to force a reload from offset 0.
                        if (activityRef.get().commentAdapter == null) {
                            activityRef.get().commentAdapter = new FeedbackAdapter(response.flat(), activityRef.get(), activityRef.get(), activityRef.get());
                            LinearLayoutManager layoutManager = new LinearLayoutManager(activityRef.get(), LinearLayoutManager.VERTICAL, false);
                            activityRef.get().commentsRecyclerView.setLayoutManager(layoutManager);
                            activityRef.get().commentsRecyclerView.setAdapter(activityRef.get().commentAdapter);
                        } else {
                            activityRef.get().commentAdapter.addFeedbacks(response.flat());
                        }
                        activityRef.get().commentAdapter.addScrollDelta(addedSize);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (activityRef.get() == null) return;
                activityRef.get().commentView.setText(activityRef.get().getString(R.string.comment));
            }
        });
        RequestManager.getInstance().add(request);
    }

    /**
     * Both sale dates must be present, or the section is hidden. Dates are parsed with "yyyy-MM-dd
     * hh:mm:ss" and shown as a "dd/MM" range. A ParseException is handled by showStoreDetail. The
     * discount uses "0.#", so 15.0 shows "15%" and 33.33 shows "33.3%". A value of 0 or below
     * hides the amount.
     */
    @SuppressLint("SimpleDateFormat")
    public void showHotSaleSection() throws ParseException {
        if (store.getSaleStartDate() == null || store.getSaleEndDate() == null) {
            findViewById(R.id.ll_hot_sale_layout).setVisibility(View.GONE);
        } else {
            SimpleDraweeView saleImage = (SimpleDraweeView) findViewById(R.id.iv_sale_image);
            saleImage.setImageURI(Uri.parse(NetworkConfig.baseUrl + store.getSalePhoto()));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            SimpleDateFormat format = new SimpleDateFormat("dd/MM");

            Date startDate = sdf.parse(store.getSaleStartDate());
            Date endDate = sdf.parse(store.getSaleEndDate());
            TextView timeLeftView = (TextView) findViewById(R.id.tv_sale_time_left);
            String timeLeftText = "Từ " + format.format(startDate) + " đến " + format.format(endDate);
            timeLeftView.setText(timeLeftText);

            TextView saleAmountView = (TextView) findViewById(R.id.tv_sale_amount);
            if (store.getSaleValue() > 0) {
                DecimalFormat df = new DecimalFormat("0.#");
                String saleValueText = df.format(store.getSaleValue());
                saleAmountView.setText(saleValueText + "%");
            } else {
                saleAmountView.setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.tv_sale_description)).setText(store.getSaleContent());
        }
    }

    /**
     * Shows progress until the response. No contents or a non-200 code hides the product block.
     * Otherwise up to four products are shown in a horizontal grid of 3 rows, where position 0
     * spans all 3 rows as the large cell. The adapter also gets the total product count.
     */
    public void loadProducts() {
        showProgress();
        GsonRequest<ProductModel> gsonRequest = new GsonRequest<>(
                NetworkConfig.getPrefixedString(238) + store.getId(), ProductModel.class, new Response.Listener<ProductModel>() {
            @Override
            public void onResponse(ProductModel response) {
                if (activityRef.get() == null) return;
                activityRef.get().hideProgress();
                if (200 != response.getCode() || null == response.getContents() || response.getContents().size() <= 0) {
                    activityRef.get().findViewById(R.id.ll_all_product).setVisibility(View.GONE);
                    return;
                }

                SaleImageAdapter adapter;
                GridLayoutManager layoutManager;
                List<ProductModel.ProductContent> productContentsWithVideo = new ArrayList<>();
                for (int i = 0; i < response.getContents().size(); i++) {
                    ProductModel.ProductContent productContent = response.getContents().get(i);
                    if (productContent.getVideoList().size() > 0) {
                        productContentsWithVideo.add(productContent);
                    }
                }
                if (productContentsWithVideo.size() > 0) {
                    // Make sure the first (large) cell shows a product that has a video. The total is
                    // taken first: an insert through the four-item view reaches the response's list.
                    int total = response.getContents().size();
                    productList = response.getContents().size() > 4 ? response.getContents().subList(0, 4) : response.getContents();
                    if (productList.size() > 0) {
                        // The first product already has a video, so the first four stay in their
                        // order.
                        if (productList.get(0).getVideoList().size() > 0) {
                            productList = response.getContents().size() > 4 ? response.getContents().subList(0, 4) : response.getContents();
                        } else {
                            // A random product with a video is moved to the front. It is removed
                            // first if it is already among the four, so it is not listed twice.
                            int randomIndex = new Random().nextInt(productContentsWithVideo.size());
                            if (productList.contains(productContentsWithVideo.get(randomIndex)))
                                productList.remove(productContentsWithVideo.get(randomIndex));
                            productList.add(0, productContentsWithVideo.get(randomIndex));
                        }
                    }
                    // An insertion can leave five items. For example, ten products where only the
                    // eighth has a video give [p7,p0,p1,p2,p3], which is trimmed to [p7,p0,p1,p2].
                    if (productList.size() > 4) {
                        productList = productList.subList(0, 4);
                    }

                    adapter = new SaleImageAdapter(activityRef.get()
                            , productList
                            , total);
                    layoutManager = new GridLayoutManager(
                            activityRef.get(), 3, GridLayoutManager.HORIZONTAL, false);
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return position == 0 ? 3 : 1;
                        }

                    });
                } else {
                    // Without videos, the first four products are shown in the same layout.
                    // productList keeps its earlier value here; on a first load it is empty, so
                    // every tap opens the full list.
                    adapter = new SaleImageAdapter(
                            activityRef.get(),
                            response.getContents().size() > 4 ? response.getContents().subList(0, 4) : response.getContents(), response.getContents().size());
                    layoutManager = new GridLayoutManager(
                            activityRef.get(), 3, GridLayoutManager.HORIZONTAL, false);
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return position == 0 ? 3 : 1;
                        }

                    });

                }
                activityRef.get().productRecyclerView.setLayoutManager(layoutManager);
                // Product taps arrive in onProductClick.
                adapter.setListener(activityRef.get());
                activityRef.get().productRecyclerView.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (activityRef.get() != null) {

                    activityRef.get().hideProgress();
                }
            }
        });
        RequestManager.getInstance().add(gsonRequest);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the reply screen's code 1000 with RESULT_OK. An empty comment is dropped.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            final String comment = data.getStringExtra("COMMENT");
            final float rating = data.getFloatExtra("Rating", 0);

            if (comment.isEmpty()) {
                return;
            }

            // The user and store ids are sent as strings, a missing rating is 0 and a missing
            // parent id is 0. The model is serialized with Gson.
            FeedbackModel.FeedbackUploadModel feedback = new FeedbackModel.FeedbackUploadModel();
            feedback.setUserId("" + SharedPrefs.getInt("userid", 0));
            feedback.setStoreId(String.valueOf(store.getId()));
            feedback.setContent(comment);
            feedback.setRate(rating);
            feedback.setParentId(data.getIntExtra("PARENT_ID", 0));
            Gson gson = new Gson();
            String feedbackString = gson.toJson(feedback);

            JsonRequest<CommonModel> request = new JsonRequest<>(NetworkConfig.getPrefixedString(241), feedbackString, CommonModel.class,
                    new Response.Listener<CommonModel>() {
                        @Override
                        public void onResponse(CommonModel response) {
                            // Nulling the adapter makes loadComments rebuild the list from offset
                            // 0, so the new entry appears in place.
                            activityRef.get().commentAdapter = null;
                            activityRef.get().loadComments();
                            Logger.debug("post comment success");
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.debug(error.getLocalizedMessage());
                }
            });
            RequestManager.getInstance().add(request);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Until the store has loaded, only the chat, which needs the store id alone, answers a tap.
        if (store == null && v.getId() != R.id.tv_chat) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                return;
            // Resets the counter and stores the number that the receiver and the call record use.
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed.
            case R.id.tv_call:
                callCount = 0;
                // The number the receiver waits for and the record sends.
                hotlinePhone = phoneNumber = store.getTel();
                if (store.getTel() != null) {
                    intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + store.getTel()));
                } else {
                    Toast.makeText(this, R.string.no_phone_number, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case R.id.tv_request_owner:
                // A logged-in user, where "isLogin" equals "YES" in any case, goes to the
                // ownership request. Otherwise the login screen gets the same extras plus a
                // redirect code of 2.
                if ("YES".equalsIgnoreCase(SharedPrefs.getStringOrDefault("isLogin"))) {
                    intent = new Intent(this, TakeStoreOwnershipActivity.class);
                    intent.putExtra("storeId", store.getId());
                    intent.putExtra("storeName", store.getStoreName());
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("storeId", store.getId());
                    intent.putExtra("storeName", store.getStoreName());
                    intent.putExtra("redirectScreen", 2);
                }

                break;

            case R.id.tv_more_product:
                openAllProducts();
                return;
            case R.id.tv_like:
                toggleLike();
                return;
            case R.id.tv_dislike:
                toggleDislike();
                return;
            case R.id.tv_favorite:
                toggleFavorite();
                return;

            case R.id.tv_shop_facebook:
                // A handle with "@" that does not start with "http" has the "@" removed and is
                // appended to the profile base address. A value starting with "http" is used as it
                // is, and any other value is appended unchanged.
                String url = "";
                if (store.getFacebook().contains("@") && !store.getFacebook().startsWith("http")) {
                    url = "https://facebook.com/" + store.getFacebook().replace("@", "");
                } else if (store.getFacebook().startsWith("http")) {
                    if (store.getFacebook().startsWith("http"))
                        url = store.getFacebook();

                } else {
                    url = "https://facebook.com/" + store.getFacebook();
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return;
            case R.id.tv_report_store:
                showReportDialog();
                return;
            case R.id.tv_view_live_stream:
                openLiveStream();
                return;
            case R.id.tv_chat:
                // Asks the server for a conversation between this user and storeId; the contents
                // are read as the conversation id string for the chat room.
                int userId = SharedPrefs.getIntOrDefault("userid");
                GsonRequest<CommonModel> conversationRequest = new GsonRequest<>(
                        String.format(NetworkConfig.getPrefixedString(270), userId, storeId, 0), CommonModel.class, new Response.Listener<CommonModel>() {
                    @Override
                    public void onResponse(CommonModel response) {
                        if (activityRef.get() == null) return;
                        String conversationId = (String) response.getContents();
                        Intent intent = new Intent(activityRef.get(), ChatRoomActivity.class);
                        intent.putExtra("conversationId", conversationId);
                        activityRef.get().startActivity(intent);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.debug(error.getMessage());
                    }
                });

                RequestManager.getInstance().add(conversationRequest);
                return;
            default:
                return;
        }
        // Reached only from the call and ownership cases, which break with an intent set. Every
        // other case returns earlier.
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. Code 211 retries openLiveStream, which checks
        // both permissions again, and code 212 dials the store's tel.
        if (requestCode == 211 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openLiveStream();
        } else if (requestCode == 212 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + store.getTel()));
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume comes before loading finishes, so the status is not requested twice.
        // Later resumes refresh it.
        if (loaded) {
            checkLiveStreamStatus();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the map's tap listener and markers. onMapReady is what adds them.
        if (map != null) {
            map.setOnMapClickListener(null);
            map.clear();
        }
    }

    /**
     * Below Android M it always returns true. From M on, it checks only RECORD_AUDIO; when that is
     * missing, it requests RECORD_AUDIO and MODIFY_AUDIO_SETTINGS under code 211 and returns
     * false, leaving the retry to onRequestPermissionsResult.
     */
    public boolean checkCallPermission() {
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS},
                        211);
                result = false;
            }
        }
        return result;
    }
}
