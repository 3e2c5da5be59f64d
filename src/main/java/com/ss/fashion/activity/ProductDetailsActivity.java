/*
 * Shows one product's details and lets the user react to it, order it and comment on it. The
 * product comes either as JSON in the launching intent or from a request by id. bindProductData
 * then fills the views and starts two more requests: one for the user's like status and one for a
 * page of feedback. Like, dislike, add-to-cart and comment posts go as JSON bodies through the
 * shared RequestManager queue, and the Volley callbacks reach the activity through activityRef, so
 * initViews must run before any request is sent. Taps go through one onClick switch, and the cart
 * badge follows the cartCount value kept in SharedPrefs.
 */
package com.ss.fashion.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtatec.LoginActivity;
import com.valtatec.R;
import com.valtatec.ShoppingCartActivity;
import com.valtatec.ViewProduct360Activity;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.ss.fashion.adapter.FeedbackAdapter;
import com.ss.fashion.adapter.FilterSpinnerAdapter;
import com.ss.fashion.adapter.PhotoAdapter;
import com.ss.fashion.model.CommonModel;
import com.ss.fashion.model.response.store.FeedbackModel;
import com.ss.fashion.model.searchmodel.ProductDetailsModel;
import com.ss.fashion.model.searchmodel.ProductModel;
import com.ss.fashion.utils.DateUtils;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.NumberUtils;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.JsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.MessageDialog;
import com.ss.fashion.view.widget.SpaceItemDecoration;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself as the listener to the feedback and photo adapters, so their
 * callbacks arrive at onReply, onViewMore and onOptionSelected.
 */
public class ProductDetailsActivity extends BaseActivity implements View.OnClickListener, FeedbackAdapter.ReplyListener,
        FeedbackAdapter.ViewMoreListener, FilterSpinnerAdapter.OnOptionSelectedListener {

    private TextView nameView;
    private TextView likeView;
    private TextView dislikeView;
    private TextView descriptionView;
    private RecyclerView imagesList;
    private TextView priceView;
    private TextView salePriceView;
    private TextView shopLinkView;
    /**
     * Current product, set from the intent JSON or from the details response. bindProductData,
     * loadFeedback, loadLikeStatus and onActivityResult all read it, so they need it to be
     * non-null.
     */
    private ProductModel.ProductContent product;
    private RecyclerView commentsList;
    private FeedbackAdapter commentAdapter;
    private TextView viewCountView;
    private TextView orderCountView;
    /**
     * Id used for the details request and the cart request; it is -1 when the intent carries
     * neither PRODUCT nor PRODUCT_ID.
     */
    private int productId;
    private TextView placeOrderView;
    private TextView videoView;
    private TextView view360View;
    private TextView homeView;
    /**
     * Store that owns the product; it stays 0 until known, and the shop link opens a store only
     * when the value is positive.
     */
    private int storeId;
    /**
     * Relative path of the first video: the dated folder plus the file name. Only
     * loadProductDetails sets it, and while it is blank the video tap does nothing.
     */
    private String videoPath;
    /**
     * Name of the 360 zip file; only loadProductDetails sets it, and while it is blank the 360 tap
     * does nothing.
     */
    private String fileZipName;
    /**
     * Response callbacks reach the activity through this reference, and most of them return early
     * when it has been cleared.
     */
    private WeakReference<ProductDetailsActivity> activityRef;

    /**
     * Sends one reaction change: the key is like or dislike depending on the first argument, and
     * its value is the new state. For example (true, false) sends userId, productId and "like":
     * false. A missing userid preference sends 0. The reply is only logged, so the counts the
     * click handlers changed stay as they were.
     */
    private void updateProductStatus(boolean like, boolean status) throws JSONException {
        int userId = SharedPrefs.getInt("userid", 0);
        JSONObject body = new JSONObject();
        body.put("userId", userId);
        body.put("productId", product.getId());
        body.put(like ? "like" : "dislike", status);
        String rawBody = body.toString();
        Logger.debug("change product status body: " + rawBody);
        JsonRequest<CommonModel> changeStatusRequest = new JsonRequest<>(NetworkConfig.getPrefixedString(237),
                rawBody, CommonModel.class, new Response.Listener<CommonModel>() {
            @Override
            public void onResponse(CommonModel response) {
                Logger.debug("change status " + response.getMessage());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug("change status error " + error.getMessage());
            }
        });
        RequestManager.getInstance().add(changeStatusRequest);
    }

    /**
     * Posts one unit of this product, with the user's note, to the store's cart. On a 200 reply
     * the locally cached cartCount goes up by one (2 becomes 3) and the badge shows the new value.
     * Any other code, or a null reply, shows an error dialog, using the server message when a
     * reply exists.
     */
    private void addToCart(String note) {
        JSONObject object = new JSONObject();
        try {
            object.put("storeId", storeId);
            object.put("productId", productId);
            object.put("userId", SharedPrefs.getIntOrDefault("userid"));
            object.put("quantity", 1);
            object.put("note", note);
        } catch (Exception e) {
        }
        JsonRequest<CommonModel> request = new JsonRequest<>(NetworkConfig.getPrefixedString(290), object.toString(),
                new TypeToken<CommonModel>() {
                }.getType(), new Response.Listener<CommonModel>() {
            @Override
            public void onResponse(CommonModel response) {
                if (response == null || response.getCode() != 200) {
                    activityRef.get().showTitledDialog(R.string.lb_error, response != null ? String.valueOf(response.getMessage()) : activityRef.get().getString(R.string.msg_general_error), R.string.lb_ok);
                    return;
                }
                activityRef.get().showAppAlert(R.string.add_to_cart_confirm_msg, R.string.lb_ok);
                // The cart count is kept on the device rather than read back from the server, and
                // onResume shows this same stored value.
                SharedPrefs.putInt("cartCount", SharedPrefs.getInt("cartCount", 0) + 1);
                if (SharedPrefs.getInt("cartCount", 0) > 0) {
                    activityRef.get().findViewById(R.id.cartCount).setVisibility(View.VISIBLE);
                    ((TextView) activityRef.get().findViewById(R.id.cartCount)).setText("" + SharedPrefs.getInt("cartCount", 0));
                } else {
                    activityRef.get().findViewById(R.id.cartCount).setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug(error.getMessage());
            }
        });
        RequestManager.getInstance().add(request);
    }

    /**
     * Looks up the views and wires their listeners, then chooses where the product data comes
     * from.
     */
    private void initViews() {
        // Must be set before either request path below, because every response callback reads the
        // activity through it.
        activityRef = new WeakReference<>(this);
        nameView = (TextView) findViewById(R.id.tv_product_name);
        likeView = (TextView) findViewById(R.id.tv_like);
        dislikeView = (TextView) findViewById(R.id.tv_dislike);
        descriptionView = (TextView) findViewById(R.id.tv_product_description);
        imagesList = (RecyclerView) findViewById(R.id.rv_product_images);
        priceView = (TextView) findViewById(R.id.tv_product_price);
        salePriceView = (TextView) findViewById(R.id.tv_product_pricesale);
        shopLinkView = (TextView) findViewById(R.id.tv_goto_shop);
        commentsList = (RecyclerView) findViewById(R.id.lv_comments);
        viewCountView = (TextView) findViewById(R.id.tv_view);
        orderCountView = (TextView) findViewById(R.id.tv_order);
        placeOrderView = (TextView) findViewById(R.id.tv_place_order);
        videoView = (TextView) findViewById(R.id.tv_video);
        view360View = (TextView) findViewById(R.id.tv_360);
        homeView = (TextView) findViewById(R.id.iv_home);
        likeView.setOnClickListener(this);
        dislikeView.setOnClickListener(this);
        shopLinkView.setOnClickListener(this);
        placeOrderView.setOnClickListener(this);
        videoView.setOnClickListener(this);
        view360View.setOnClickListener(this);
        homeView.setOnClickListener(this);
        // The store link is offered only when the caller passes fromBestSaleProduct as true.
        if (getIntent().getBooleanExtra("fromBestSaleProduct", false))
            shopLinkView.setVisibility(View.VISIBLE);
        else
            shopLinkView.setVisibility(View.GONE);
        // A full product passed as JSON is bound at once, with no details request. On this path
        // videoPath and fileZipName are never set, so taps on the video and 360 icons do nothing.
        if (getIntent() != null && getIntent().getStringExtra("PRODUCT") != null) {
            Gson gson = new Gson();
            product = gson.fromJson(getIntent().getStringExtra("PRODUCT"), ProductModel.ProductContent.class);
            storeId = product.getStoreId();
            productId = product.getId();
            bindProductData();
        } else {
            // Without PRODUCT, the id comes from PRODUCT_ID (default -1) and the details are
            // fetched.
            productId = getIntent().getIntExtra("PRODUCT_ID", -1);
            loadProductDetails();
        }
        findViewById(R.id.fl_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ProductDetailsActivity.this, ShoppingCartActivity.class));
            }
        });
    }

    /**
     * Fetches the details by appending productId to the prefixed URL. Progress stays visible until
     * one of the callbacks runs. On success it copies the store id, product, video path and 360
     * file name into the activity before binding.
     */
    private void loadProductDetails() {
        showProgress();
        GsonRequest<ProductDetailsModel> request = new GsonRequest<>(NetworkConfig.getPrefixedString(288) + productId,
                ProductDetailsModel.class, new Response.Listener<ProductDetailsModel>() {
            @Override
            public void onResponse(ProductDetailsModel response) {
                // Stops when the activity is gone; in that case the progress indicator is not
                // touched.
                if (activityRef.get() == null) return;
                activityRef.get().storeId = response.getContents().getStoreId();
                activityRef.get().product = response.getContents();
                // Only the first video in the list is used, and the icon switches to its active
                // drawable when one exists.
                if (response.getContents().getVideoList() != null && response.getContents().getVideoList().size() > 0) {
                    String videoName = response.getContents().getVideoList().get(0).getVideoName();
                    // video names start with a timestamp that gives the dated upload folder
                    long timeStamp = Long.parseLong(videoName.split("_")[0]);
                    activityRef.get().videoPath = DateUtils.formatDate(timeStamp, "yyyy/MM/dd") + "/" + videoName;
                    activityRef.get().videoView.setCompoundDrawablesWithIntrinsicBounds(null,
                            activityRef.get().getDrawable(R.drawable.ic_outline_subscriptions_24px_active), null, null);
                } else {
                    activityRef.get().videoView.setCompoundDrawablesWithIntrinsicBounds(null,
                            activityRef.get().getDrawable(R.drawable.ic_outline_subscriptions_24px), null, null);
                }
                // A 360 view is offered only when the contents carry a zip file; its name is later
                // handed to the 360 screen.
                if (response.getContents().getFileZip() != null) {
                    activityRef.get().fileZipName = response.getContents().getFileZip().getFileName();
                    activityRef.get().view360View.setCompoundDrawablesWithIntrinsicBounds(null,
                            activityRef.get().getDrawable(R.drawable.ic_outline_360_24px_active), null, null);
                } else {
                    activityRef.get().view360View.setCompoundDrawablesWithIntrinsicBounds(null,
                            activityRef.get().getDrawable(R.drawable.ic_outline_360_24px), null, null);
                }
                // Binding comes before hiding progress, and bindProductData itself starts the
                // like-status and feedback requests.
                activityRef.get().bindProductData();
                activityRef.get().hideProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (activityRef.get() != null) {
                    activityRef.get().hideProgress();
                }
                Logger.error(error);
            }
        });
        RequestManager.getInstance().add(request);
    }

    /**
     * Fills the text views from product, starts the dependent requests, chooses how the price is
     * shown and sets up the swipeable photo strip.
     */
    private void bindProductData() {
        nameView.setText(product.getProductName());
        likeView.setText("" + product.getProductLike());
        descriptionView.setText(product.getDescription());
        viewCountView.setText("" + product.getProductViewCounter());
        orderCountView.setText("" + product.getProductOrderCounter());
        loadLikeStatus();
        loadFeedback();
        // A sale price is shown only when the sale flag is non-zero and the sale value is
        // positive. The old price is then struck through and shown without the currency suffix;
        // with no positive sale value the regular price shows.
        if (product.isSale() != 0) {
            if (product.getSaleValue() > 0) {
                salePriceView.setVisibility(View.VISIBLE);
                // A sale-off price of 12500.5 formats as "12,500.5 đ" in an English locale; the
                // pattern keeps at most one decimal place, and the grouping symbol follows the
                // default locale.
                String newPrice = new DecimalFormat("###,###.#").format(product.getSaleOffPrice()) + " đ";
                salePriceView.setText(newPrice);
                String oldPrice = "" + new DecimalFormat("###,###.#").format(product.getPrice());
                SpannableString spannableString = new SpannableString(oldPrice);
                spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), 0);
                priceView.setText(spannableString);
            } else {
                salePriceView.setVisibility(View.GONE);
                priceView.setText(NumberUtils.formatNumber(product.getPrice()) + " đ");
            }
        } else {
            salePriceView.setVisibility(View.GONE);
            // Without a sale, a price of 10 or less hides the price view entirely. For example 10
            // is hidden, while 11 is shown through NumberUtils.formatNumber with the suffix.
            if (product.getPrice() > 10) {
                String price = NumberUtils.formatNumber(product.getPrice()) + " đ";
                priceView.setText(price);
            } else {
                priceView.setVisibility(View.GONE);
            }
        }

        // The snap helper makes the horizontal list stop on one photo per swipe.
        PhotoAdapter photoAdapter = new PhotoAdapter(this, product.getPhotoList());
        photoAdapter.setListener(this);
        new PagerSnapHelper().attachToRecyclerView(imagesList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        imagesList.setLayoutManager(layoutManager);
        imagesList.addItemDecoration(new SpaceItemDecoration());
        imagesList.setAdapter(photoAdapter);
    }

    /**
     * Requests the next page of five feedback items. The URL template is filled with the product
     * id, the offset the adapter reports (0 when no adapter exists yet) and the page size. The
     * first good reply creates the adapter and the list layout; later replies append to it.
     */
    private void loadFeedback() {
        GsonRequest<FeedbackModel> request = new GsonRequest<>(String.format(NetworkConfig.getPrefixedString(235),
                product.getId(), commentAdapter != null ? commentAdapter.getScrollOffset() : 0, 5),
                FeedbackModel.class, new Response.Listener<FeedbackModel>() {
            @Override
            public void onResponse(FeedbackModel response) {
                if (activityRef.get() == null) return;
                // A reply is used only when its code is 200 and its contents are non-null;
                // otherwise nothing changes and the offset stays where it was.
                if (200 == response.getCode() && response.getContents() != null) {
                    if (activityRef.get().commentAdapter == null) {
                        activityRef.get().commentAdapter = new FeedbackAdapter(response.flat(), activityRef.get(),
                                activityRef.get(), activityRef.get());
                        LinearLayoutManager layoutManager = new LinearLayoutManager(activityRef.get(),
                                LinearLayoutManager.VERTICAL, false);
                        activityRef.get().commentsList.setLayoutManager(layoutManager);
                        activityRef.get().commentsList.setAdapter(activityRef.get().commentAdapter);
                    } else {
                        activityRef.get().commentAdapter.addFeedbacks(response.flat());
                    }
                    // The delta is the size of getContents(), not of the flat() list handed to the
                    // adapter, and getScrollOffset is what the next request sends.
                    activityRef.get().commentAdapter.addScrollDelta(response.getContents().size());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug(error.getMessage());
            }
        });
        RequestManager.getInstance().add(request);
    }

    /**
     * Resets both counters from product, then asks the server whether this user already likes or
     * dislikes the product.
     */
    private void loadLikeStatus() {
        int userId = SharedPrefs.getIntOrDefault("userid");
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("productId", product.getId());
        bodyMap.put("userId", userId);
        String body = new Gson().toJson(bodyMap);
        likeView.setText(String.valueOf(product.getProductLike()));
        dislikeView.setText(String.valueOf(product.getProductDislike()));
        JsonRequest<CommonModel> getLikeStatusRequest = new JsonRequest<>(NetworkConfig.getPrefixedString(244),
                body, CommonModel.class, new Response.Listener<CommonModel>() {
            @Override
            public void onResponse(CommonModel response) {
                if (activityRef.get() == null) return;
                // Gson leaves untyped contents as a LinkedTreeMap, so the two flags are read by
                // key; a missing key makes the Boolean unboxing throw.
                LinkedTreeMap statusJson = (LinkedTreeMap) response.getContents();
                // Flags here only ever turn selection on; a false flag leaves the view as it is,
                // and the click handlers read the selected state as the user's current reaction.
                if ((Boolean) statusJson.get("likeProduct")) {
                    activityRef.get().likeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_thumb_up_blue, 0, 0);
                    activityRef.get().likeView.setSelected(true);
                }
                if ((Boolean) statusJson.get("dislikeProduct")) {
                    activityRef.get().dislikeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_thumb_down_red, 0, 0);
                    activityRef.get().dislikeView.setSelected(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug(error.getLocalizedMessage());
            }
        });
        RequestManager.getInstance().add(getLikeStatusRequest);
    }

    /**
     * Changes the like on screen first, using the view's selected state as the current reaction
     * and its text as the count, and then sends the new state. For example, selected "12" becomes
     * unselected "11", and unselected "12" becomes selected "13".
     */
    private void onLikeClicked() {
        boolean likeStatus = likeView.isSelected();
        if (likeStatus) {
            //unlike already liked product
            likeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_thumb_up_black_24px, 0, 0);
            // The count is parsed back from the view text, so this needs that text to be a plain
            // integer, as loadLikeStatus sets it.
            String likeCount = String.valueOf(Integer.parseInt(likeView.getText().toString()) - 1);
            likeView.setText(likeCount);
            likeView.setSelected(false);
        } else {
            likeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_thumb_up_blue, 0, 0);
            String likeCount = String.valueOf(Integer.parseInt(likeView.getText().toString()) + 1);
            likeView.setText(likeCount);
            likeView.setSelected(true);
            // Liking also clears a selected dislike and lowers its count, but only on screen; the
            // request below carries the like key alone.
            if (dislikeView.isSelected()) {
                dislikeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_thumb_down_black_24px, 0, 0);
                String dislikeCount = String.valueOf(Integer.parseInt(dislikeView.getText().toString()) - 1);
                dislikeView.setText(dislikeCount);
                dislikeView.setSelected(false);
            }
        }
        try {
            updateProductStatus(true, !likeStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors onLikeClicked with the roles swapped. An unselected dislike of "4" becomes selected
     * "5", and a selected like drops by one on screen, while only the dislike change is sent.
     */
    private void onDislikeClicked() {
        boolean dislikeStatus = dislikeView.isSelected();
        if (dislikeStatus) {
            //undislike already disliked product
            dislikeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_thumb_down_black_24px, 0, 0);
            String dislikeCount = String.valueOf(Integer.parseInt(dislikeView.getText().toString()) - 1);
            dislikeView.setText(dislikeCount);
            dislikeView.setSelected(false);
        } else {
            dislikeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_thumb_down_red, 0, 0);
            String dislikeCount = String.valueOf(Integer.parseInt(dislikeView.getText().toString()) + 1);
            dislikeView.setText(dislikeCount);
            dislikeView.setSelected(true);
            if (likeView.isSelected()) {
                likeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_thumb_up_black_24px, 0, 0);
                String likeCount = String.valueOf(Integer.parseInt(likeView.getText().toString()) - 1);
                likeView.setText(likeCount);
                likeView.setSelected(false);
            }
        }
        try {
            updateProductStatus(false, !dislikeStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a free-text note in a one-line input. The positive button passes the note to
     * addToCart, even when it is empty. The negative button only cancels, so nothing is sent.
     */
    private void showNoteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Ghi chú");
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint("Ghi chú size, màu...");
        builder.setView(input);
        builder.setPositiveButton("Gửi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addToCart(input.getText().toString());
            }
        });
        builder.setNegativeButton("Thoát", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Loads the next feedback page; the offset comes from the existing adapter, so repeated calls
     * move forward through the pages.
     */
    @Override
    public void onViewMore() {
        loadFeedback();
    }

    /**
     * Empty override; this screen ignores location updates.
     */
    @Override
    public void onLocationUpdated(double latitude, double longitude) {
    }

    /**
     * Opens the feedback input screen to reply to parentId. onActivityResult posts the result only
     * for request code 1000, which is the code used here.
     */
    @Override
    public void onReply(int parentId) {
        Intent intent = new Intent(ProductDetailsActivity.this, InputFeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("PARENT_ID", parentId);
        startActivityForResult(intent, 1000);
    }

    /**
     * Current full-screen photo viewer, kept so the overlay's close button can dismiss it.
     */
    private com.stfalcon.frescoimageviewer.ImageViewer imageViewer;
    /**
     * Overlay inflated once and reused by every viewer opened after it.
     */
    private View imageOverlay;
    private TextView imageOrderView;

    /**
     * Opens a full-screen viewer over product's photos, starting at position. The overlay carries
     * a close button and a counter.
     */
    @Override
    public void onOptionSelected(int position) {
        // The overlay is created on first use. On later opens it is first detached from the
        // previous viewer's container, because a view can have only one parent.
        if (this.imageOverlay == null) {
            this.imageOverlay = LayoutInflater.from(this).inflate(R.layout.layout_product_image_overlay, null);
            imageOverlay.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (imageViewer != null) {
                        imageViewer.onDismiss();
                    }
                }
            });
            imageOrderView = (TextView) imageOverlay.findViewById(R.id.tv_image_order_number);
        } else {
            ((ViewGroup) imageOverlay.getParent()).removeView(imageOverlay);
        }
        // The viewer gets its URLs from the formatter below, and the change listener keeps the
        // counter current; for example, index 0 of 4 photos shows "1/4".
        imageViewer = new com.stfalcon.frescoimageviewer.ImageViewer.Builder<>(this, product.getPhotoList())
                .setFormatter(new com.stfalcon.frescoimageviewer.ImageViewer.Formatter<ProductModel.Photo>() {
                    @Override
                    public String format(ProductModel.Photo photo) {
                        // The photo URL is baseUrl followed directly by the stored photo name,
                        // with no separator added.
                        return NetworkConfig.baseUrl + photo.getPhotoName();
                    }
                }).setStartPosition(position).setOverlayView(imageOverlay).setImageChangeListener(new com.stfalcon.frescoimageviewer.ImageViewer.OnImageChangeListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onImageChange(int index) {
                        imageOrderView.setText((index + 1) + "/" + product.getPhotoList().size());
                    }
                }).show();
    }

    /**
     * Acts only on request 1000 with RESULT_OK. It builds a feedback upload from the returned
     * COMMENT, Rating and PARENT_ID extras (rating and parent are 0 when absent) and posts it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                FeedbackModel.FeedbackUploadModel uploadModel = new FeedbackModel.FeedbackUploadModel();
                // The user id is sent as a string, and it is "0" when no userid preference is
                // stored.
                uploadModel.setUserId("" + SharedPrefs.getInt("userid", 0));
                uploadModel.setProductId(String.valueOf(product.getId()));
                uploadModel.setContent(data.getStringExtra("COMMENT"));
                uploadModel.setRate(data.getFloatExtra("Rating", 0));
                uploadModel.setParentId(data.getIntExtra("PARENT_ID", 0));
                JsonRequest<CommonModel> postCommentRequest = new JsonRequest<>(NetworkConfig.getPrefixedString(241),
                        new Gson().toJson(uploadModel),
                        CommonModel.class, new Response.Listener<CommonModel>() {
                    @Override
                    public void onResponse(CommonModel response) {
                        // Dropping the adapter makes the next loadFeedback use offset 0 and build
                        // a new adapter, so the list reloads from the first page.
                        activityRef.get().commentAdapter = null;
                        activityRef.get().loadFeedback();
                        Logger.debug("post comment success");
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.debug(error.getLocalizedMessage());
                    }
                });
                RequestManager.getInstance().add(postCommentRequest);
            }
        }
    }

    /**
     * Each case either acts at once or prepares an intent, which is started once after the switch.
     * A case that leaves the intent null does nothing, for example a store id of 0 or a blank
     * video path.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_like:
                onLikeClicked();
                break;
            case R.id.tv_dislike:
                onDislikeClicked();
                break;
            case R.id.tv_goto_shop:
                if (storeId > 0) {
                    intent = new Intent(ProductDetailsActivity.this, ViewShopDetailActivity.class);
                    intent.putExtra("storeId", storeId);
                }
                break;
            case R.id.tv_place_order:
                // Ordering needs the isLogin preference to equal YES, ignoring case. Otherwise a
                // message dialog leads to the login screen, with redirectScreen set to 0.
                if ("YES".equalsIgnoreCase(SharedPrefs.getStringOrDefault("isLogin"))) {
                    //User is logged in
                    showNoteDialog();
                } else {
                    //User not logged in yet, redirect to Login screen
                    showMessageDialog(R.string.login_required_before_place_order, new MessageDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick() {
                            Intent loginIntent = new Intent(ProductDetailsActivity.this, LoginActivity.class);
                            loginIntent.putExtra("redirectScreen", 0);
                            startActivity(loginIntent);
                        }
                    });
                }
                break;
            case R.id.tv_video:
                if (!StringUtils.isBlank(videoPath)) {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The video URL is the prefixed string with its "api/" segment removed,
                    // followed by the dated relative path. It is opened through ACTION_VIEW by an
                    // app that handles video/mp4.
                    intent.setDataAndType(Uri.parse(NetworkConfig.getPrefixedString(301).replace("api/", "") + videoPath), "video/mp4");
                }
                break;
            case R.id.tv_360:
                if (!StringUtils.isBlank(fileZipName)) {
                    intent = new Intent(this, ViewProduct360Activity.class);
                    // Only the zip file name is passed; the 360 screen receives it under
                    // FILE_ZIP_URL.
                    intent.putExtra("FILE_ZIP_URL", fileZipName);
                }
                break;
            case R.id.iv_home:
                finish();
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * The layout must be set before initViews, which looks up views in it and sends the first
     * requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_product_details);
        initViews();
    }

    /**
     * The toolbar home item closes the screen, and the item is still passed to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Redraws the cart badge from the stored cartCount each time the screen comes back, and hides
     * it when the count is 0 or less.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (SharedPrefs.getInt("cartCount", 0) > 0) {
            findViewById(R.id.cartCount).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.cartCount)).setText("" + SharedPrefs.getInt("cartCount", 0));
        } else {
            findViewById(R.id.cartCount).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
