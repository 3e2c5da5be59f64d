/*
 * Shows the details of one best-selling product below a list of best-sale categories.
 * setProductModel and selectProduct must run before onCreateView, which reads the category model
 * and the chosen product id. The detail response fills the texts, prices, media buttons and a
 * horizontal photo pager, then starts a like-status request and the first page of comments. Like
 * and dislike taps change the counters on screen at once and then post the new state. The order
 * button asks for a note and posts a cart item, and replies pass through a feedback activity whose
 * result is posted before the comments reload. Network callbacks reach the fragment through
 * fragmentRef, which onCreateView sets.
 */
package com.ss.fashion.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtatec.LoginActivity;
import com.valtatec.R;
import com.valtatec.ViewProduct360Activity;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.ss.fashion.adapter.BestSaleAdapter;
import com.ss.fashion.adapter.FeedbackAdapter;
import com.ss.fashion.adapter.FilterSpinnerAdapter;
import com.ss.fashion.adapter.PhotoAdapter;
import com.ss.fashion.activity.BaseActivity;
import com.ss.fashion.activity.InputFeedbackActivity;
import com.ss.fashion.activity.MoreBestSaleProductsActivity;
import com.ss.fashion.activity.ViewShopDetailActivity;
import com.ss.fashion.model.BestSaleProductModel;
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
 * Listens for its own view clicks, for category and product clicks from BestSaleAdapter, and for
 * reply and view-more events from FeedbackAdapter. Product clicks are passed on to
 * productListener.
 */
public class BestSaleProductFragment extends BaseFragment implements View.OnClickListener, BestSaleAdapter.OnCategoryClickListener,
        BestSaleAdapter.OnBestSaleProductClickListener, FeedbackAdapter.ReplyListener, FeedbackAdapter.ViewMoreListener, FilterSpinnerAdapter.OnOptionSelectedListener {

    private RecyclerView rvCategory;
    private RecyclerView rvComments;
    private TextView tvProductName;
    private TextView tvLike;
    private TextView tvDislike;
    private TextView tvProductPrice;
    private TextView tvProductPriceSale;
    private TextView tvGotoShop;
    private TextView tvView;
    private TextView tvOrder;
    private TextView tvPlaceOrder;
    private TextView tvProductDescription;
    private TextView tvComment;
    private TextView tvVideo;
    private TextView tv360;
    private NestedScrollView nestedScrollView;

    /**
     * Relative video path built from the first video's name. It is empty when the product has
     * none, and a blank value makes the video button do nothing.
     */
    private String videoPath;
    /**
     * File name of the product's 360 archive. It is empty when there is none, and a blank value
     * makes the 360 button do nothing.
     */
    private String fileZipPath;

    private RecyclerView rvProductImages;

    private BaseActivity baseActivity;


    /**
     * Supplies the rows of rvCategory and the category sent on a category click. onCreateView
     * calls getContents() on it directly, so it must be set first.
     */
    private BestSaleProductModel productModel;

    private FeedbackAdapter commentAdapter;

    /**
     * Receives the product clicks that onBestSaleProductClick passes on. When it is null those
     * clicks are dropped.
     */
    private BestSaleAdapter.OnBestSaleProductClickListener productListener;

    /**
     * Response callbacks reach the activity and the fragment through these references. Both are
     * assigned in onCreateView before any request is queued.
     */
    private WeakReference<FragmentActivity> contextRef;
    private WeakReference<BestSaleProductFragment> fragmentRef;

    /**
     * Set only by selectProduct and zero until then. productId keys every product request, and a
     * storeId of zero disables the shop button.
     */
    private int productId;
    private int storeId;


    /**
     * Writes the product's like and dislike counts at once, then asks the server whether this user
     * has liked or disliked it. A true flag in the answer marks that view selected and colours its
     * icon. The call only turns selection on and never clears it, and toggleLike and toggleDislike
     * read that selection.
     */
    private void loadLikeStatus(ProductModel.ProductContent product) {
        int userId = SharedPrefs.getIntOrDefault("userid");
        Map<String, Object> likeProperties = new HashMap<>();
        likeProperties.put("productId", product.getId());
        likeProperties.put("userId", userId);
        Gson gson = new Gson();
        String body = gson.toJson(likeProperties);
        tvLike.setText(String.valueOf(product.getProductLike()));
        tvDislike.setText(String.valueOf(product.getProductDislike()));
        JsonRequest<CommonModel> request = new JsonRequest<>(
                NetworkConfig.getPrefixedString(244),
                body,
                CommonModel.class,
                new Response.Listener<CommonModel>() {
                    @Override
                    public void onResponse(CommonModel response) {
                        if (BestSaleProductFragment.this.fragmentRef.get() == null) return;
                        // The contents of CommonModel arrive as a Gson LinkedTreeMap, so the two
                        // flags are read by key and cast to Boolean.
                        LinkedTreeMap likeInfo = (LinkedTreeMap) response.getContents();
                        if ((Boolean) likeInfo.get("likeProduct")) {
                            fragmentRef.get().tvLike.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_thumb_up_blue, 0, 0);
                            fragmentRef.get().tvLike.setSelected(true);
                        }
                        if ((Boolean) likeInfo.get("dislikeProduct")) {
                            fragmentRef.get().tvDislike.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_thumb_down_red, 0, 0);
                            fragmentRef.get().tvDislike.setSelected(true);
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

    /**
     * Posts a single like or dislike flag for productId, the field and not an argument. For
     * example, isLike=false and value=true gives {"userId":..,"productId":..,"dislike":true}. The
     * answer and any error are only logged, and the counters already changed on screen are left as
     * they are.
     */
    private void sendProductStatus(boolean isLike, boolean value) throws JSONException {
        // A missing user id is sent as 0.
        int userId = SharedPrefs.getInt("userid", 0);
        JSONObject params = new JSONObject();
        params.put("userId", userId);
        params.put("productId", productId);
        params.put(isLike ? "like" : "dislike", value);
        String body = params.toString();
        Logger.debug("change product status body: " + body);
        JsonRequest<CommonModel> request = new JsonRequest<>(
                NetworkConfig.getPrefixedString(237),
                body,
                CommonModel.class,
                new Response.Listener<CommonModel>() {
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
        RequestManager.getInstance().add(request);
    }

    /**
     * Fetches one page of five comments for productId, starting at the adapter's current offset,
     * or 0 when there is no adapter. The first accepted page creates the adapter and its vertical
     * layout manager. Later pages are appended, so setting commentAdapter to null restarts the
     * list from offset 0.
     */
    private void loadComments() {
        GsonRequest<FeedbackModel> request = new GsonRequest<>(
                String.format(NetworkConfig.getPrefixedString(235), productId, commentAdapter != null ? commentAdapter.getScrollOffset() : 0, 5),
                FeedbackModel.class,
                new Response.Listener<FeedbackModel>() {
                    @Override
                    public void onResponse(FeedbackModel response) {
                        if (BestSaleProductFragment.this.fragmentRef.get() == null) return;
                        // Only a code of 200 with non-null contents is applied. Any other answer
                        // is dropped without a message.
                        if (200 == response.getCode() && response.getContents() != null) {
                            if (fragmentRef.get().commentAdapter == null) {
                                fragmentRef.get().commentAdapter = new FeedbackAdapter(response.flat(), fragmentRef.get().getContext(), fragmentRef.get(), fragmentRef.get());
                                LinearLayoutManager layoutManager = new LinearLayoutManager(fragmentRef.get().getContext(), LinearLayoutManager.VERTICAL, false);
                                fragmentRef.get().rvComments.setLayoutManager(layoutManager);
                                fragmentRef.get().rvComments.setAdapter(fragmentRef.get().commentAdapter);
                            } else {
                                fragmentRef.get().commentAdapter.addFeedbacks(response.flat());
                            }
                            // Moves the offset on by the number of top-level entries in the page,
                            // not by the flattened rows given to the adapter.
                            fragmentRef.get().commentAdapter.addScrollDelta(response.getContents().size());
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
     * Works on the count shown in tvLike's text and uses isSelected as the current state. For
     * example, a like count of 12 that is not selected becomes 13 and selected. A selected dislike
     * of 4 then drops to 3 and is unselected. isLike ends up holding the new like state, and only
     * the "like" key is sent, even when the dislike was cleared on screen.
     */
    private void toggleLike() {
        boolean isLike = true;
        // A selected like means the user already liked the product, so this tap removes the like.
        if (tvLike.isSelected()) {
            isLike = false;
            tvLike.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_thumb_up_black_24px, 0, 0);
            String count = String.valueOf(Integer.parseInt(tvLike.getText().toString()) - 1);
            tvLike.setText(count);
            tvLike.setSelected(false);
        } else {
            tvLike.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_thumb_up_blue, 0, 0);
            String count = String.valueOf(Integer.parseInt(tvLike.getText().toString()) + 1);
            tvLike.setText(count);
            tvLike.setSelected(true);
            if (tvDislike.isSelected()) {
                tvDislike.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_thumb_down_black_24px, 0, 0);
                String value = String.valueOf(Integer.parseInt(tvDislike.getText().toString()) - 1);
                tvDislike.setText(value);
                tvDislike.setSelected(false);
            }
        }
        // If the body cannot be built, the trace is printed and no request is queued. The screen
        // keeps its new state.
        try {
            sendProductStatus(true, isLike);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors toggleLike. Here isDislike holds the new dislike state and is sent under the "dislike"
     * key. Selecting dislike also clears a selected like locally.
     */
    private void toggleDislike() {
        boolean isDislike = true;
        // Example: a selected dislike count of 4 becomes 3 and unselected, and dislike=false is
        // sent.
        if (tvDislike.isSelected()) {
            isDislike = false;
            tvDislike.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_thumb_down_black_24px, 0, 0);
            String count = String.valueOf(Integer.parseInt(tvDislike.getText().toString()) - 1);
            tvDislike.setText(count);
            tvDislike.setSelected(false);
        } else {
            tvDislike.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_thumb_down_red, 0, 0);
            String dislike = String.valueOf(Integer.parseInt(tvDislike.getText().toString()) + 1);
            tvDislike.setText(dislike);
            tvDislike.setSelected(true);
            if (tvLike.isSelected()) {
                tvLike.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_thumb_up_black_24px, 0, 0);
                String like = String.valueOf(Integer.parseInt(tvLike.getText().toString()) - 1);
                tvLike.setText(like);
                tvLike.setSelected(false);
            }
        }
        try {
            sendProductStatus(false, isDislike);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a one-line text prompt. Only the positive button calls addToCart, with the typed note,
     * which may be empty. The negative button cancels and sends nothing.
     */
    private void showNoteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Ghi chú");

        // Set up the input
        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint("Ghi chú size, màu...");
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("Gửi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String note = input.getText().toString();
                addToCart(note);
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
     * Posts one unit of productId from storeId for the current user, with the note. Errors while
     * the body is filled are ignored, and the request is sent with whatever fields were put.
     */
    private void addToCart(String note) {
        JSONObject body = new JSONObject();
        try {
            body.put("storeId", storeId);
            body.put("productId", productId);
            body.put("userId", SharedPrefs.getIntOrDefault("userid"));
            body.put("quantity", 1);
            body.put("note", note);
        } catch (Exception ignored) {}
        JsonRequest<CommonModel> request = new JsonRequest<>(
                NetworkConfig.getPrefixedString(290),
                body.toString(),
                new TypeToken<CommonModel>(){}.getType(),
                new Response.Listener<CommonModel>() {
                    @Override
                    public void onResponse(CommonModel response) {
                        fragmentRef.get().baseActivity.showAlert(R.string.add_to_cart_confirm_msg, R.string.lb_ok);
                        // The cart count is kept in shared preferences and raised by one on each
                        // successful answer. The activity's badge is shown with that count when it
                        // is positive and hidden otherwise. For example, a stored 2 becomes 3 and
                        // the badge reads "3".
                        SharedPrefs.putInt("cartCount", SharedPrefs.getInt("cartCount", 0) + 1);
                        if (SharedPrefs.getInt("cartCount", 0) > 0) {
                            fragmentRef.get().baseActivity.findViewById(R.id.cartCount).setVisibility(View.VISIBLE);
                            ((TextView) fragmentRef.get().baseActivity.findViewById(R.id.cartCount)).setText("" + SharedPrefs.getInt("cartCount", 0));
                        } else {
                            fragmentRef.get().baseActivity.findViewById(R.id.cartCount).setVisibility(View.GONE);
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
     * Clears both media paths before the request, so taps made before the answer cannot open the
     * previous product's media. The answer scrolls to the top after 100 ms, fills the page,
     * restarts likes, comments and photos, and hides the loading view after 300 ms. An error only
     * hides the loading view and logs.
     */
    private void loadProductDetails(int productId) {
        videoPath = "";
        fileZipPath = "";
        GsonRequest<ProductDetailsModel> request = new GsonRequest<>(
                NetworkConfig.getPrefixedString(288) + productId,
                ProductDetailsModel.class, new Response.Listener<ProductDetailsModel>() {
            @Override
            public void onResponse(ProductDetailsModel response) {
                if (fragmentRef.get() == null) return;
                // scroll to top
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragmentRef.get().nestedScrollView.scrollTo(0 ,0);
                    }
                }, 100);

                final ProductModel.ProductContent product = response.getContents();
                // Only the first video in the list is used, and its presence turns the video icon
                // active.
                if (product.getVideoList() != null && product.getVideoList().size() > 0) {
                    String path = response.getContents().getVideoList().get(0).getVideoName();
                    // The video name must start with a millisecond timestamp before its first
                    // underscore. That timestamp gives the date folders: "<ms>_clip.mp4" becomes
                    // "yyyy/MM/dd/<ms>_clip.mp4", with the date taken from <ms>. onClick puts the
                    // base URL in front.
                    long milis = Long.parseLong(path.split("_")[0]);
                    fragmentRef.get().videoPath = DateUtils.formatDate(milis, "yyyy/MM/dd") + "/" + path;
                    fragmentRef.get().tvVideo.setCompoundDrawablesWithIntrinsicBounds(null, fragmentRef.get().getActivity().getDrawable(R.drawable.ic_outline_subscriptions_24px_active), null, null);
                } else {
                    fragmentRef.get().tvVideo.setCompoundDrawablesWithIntrinsicBounds(null, fragmentRef.get().getActivity().getDrawable(R.drawable.ic_outline_subscriptions_24px), null, null);
                }
                // The archive file name is stored as given and passed to the 360 viewer. Its
                // presence turns the 360 icon active.
                if (product.getFileZip() != null) {
                    fragmentRef.get().fileZipPath = product.getFileZip().getFileName();
                    fragmentRef.get().tv360.setCompoundDrawablesWithIntrinsicBounds(null, fragmentRef.get().getActivity().getDrawable(R.drawable.ic_outline_360_24px_active), null, null);
                } else {
                    fragmentRef.get().tv360.setCompoundDrawablesWithIntrinsicBounds(null, fragmentRef.get().getActivity().getDrawable(R.drawable.ic_outline_360_24px), null, null);
                }
                // show product
                fragmentRef.get().tvProductName.setText(product.getProductName());
                fragmentRef.get().tvLike.setText("" + product.getProductLike());
                fragmentRef.get().tvView.setText("" + product.getProductViewCounter());
                fragmentRef.get().tvOrder.setText("" + product.getProductOrderCounter());
                fragmentRef.get().tvDislike.setText("" + product.getProductDislike());
                fragmentRef.get().tvDislike.setText("" + product.getProductDislike());
                fragmentRef.get().tvProductDescription.setText(product.getDescription());
                // The sale price is shown only when the sale flag is non-zero and the sale value
                // is positive; otherwise a sale product shows its regular price.
                if (product.isSale() != 0) {
                    if (product.getSaleValue() > 0) {
                        fragmentRef.get().tvProductPriceSale.setVisibility(View.VISIBLE);
                        // Groups thousands and keeps at most one decimal. For example, 150000
                        // becomes "150,000" under an English locale. The struck-through regular
                        // price below gets no currency suffix.
                        DecimalFormat formatter = new DecimalFormat("###,###.#");
                        String saleOffPrice = formatter.format(product.getSaleOffPrice()) + " đ";
                        fragmentRef.get().tvProductPriceSale.setText(saleOffPrice);
                        String price = "" + formatter.format(product.getPrice());
                        SpannableString spannableString = new SpannableString(price);
                        spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), 0);
                        fragmentRef.get().tvProductPrice.setText(spannableString);
                    } else {
                        fragmentRef.get().tvProductPriceSale.setVisibility(View.GONE);
                        fragmentRef.get().tvProductPrice.setText(NumberUtils.formatNumber(product.getPrice()) + " đ");
                    }
                } else {
                    fragmentRef.get().tvProductPriceSale.setVisibility(View.GONE);
                    // A non-sale price of 10 or less hides the price view entirely. For example, a
                    // price of 0 shows no price.
                    if (product.getPrice() > 10) {
                        String format = NumberUtils.formatNumber(product.getPrice()) + " đ";
                        fragmentRef.get().tvProductPrice.setText(format);
                    } else {
                        fragmentRef.get().tvProductPrice.setVisibility(View.GONE);
                    }
                }
                // Runs after the counts above are set and only adds the selected state for this
                // user.
                fragmentRef.get().loadLikeStatus(product);
                // A null adapter makes loadComments start at offset 0 and build a fresh list for
                // this product instead of appending to the old one.
                fragmentRef.get().commentAdapter = null;
                fragmentRef.get().loadComments();
                // The photo adapter uses the activity held by contextRef and reports its events to
                // this fragment.
                PhotoAdapter adapter = new PhotoAdapter(contextRef.get(), product.getPhotoList());
                adapter.setListener(fragmentRef.get());

                // An earlier answer may have attached a snap helper to this view already: a page
                // whose view was made again (its pager rebuilt) before its first answer came.
                rvProductImages.setOnFlingListener(null);
                new PagerSnapHelper().attachToRecyclerView(rvProductImages);

                LinearLayoutManager layoutManager = new LinearLayoutManager(contextRef.get(), LinearLayoutManager.HORIZONTAL, false);
                rvProductImages.setLayoutManager(layoutManager);
                rvProductImages.addItemDecoration(new SpaceItemDecoration());
                rvProductImages.setAdapter(adapter);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragmentRef.get().hideLoading();
                    }
                }, 300);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only hides the loading view while the fragment is still reachable, and logs the
                // error either way.
                if (fragmentRef.get() != null) {
                    fragmentRef.get().hideLoading();
                }
                Logger.error(error);
            }
        });

        RequestManager.getInstance().add(request);
    }

    /**
     * Inflates and binds the views and routes all seven buttons to onClick. It sets the weak
     * references before any request is made, fills the category list from productModel, and
     * finally loads the selected product.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_best_sale_products, container, false);
        baseActivity = (BaseActivity) getActivity();
        nestedScrollView = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);
        rvCategory = (RecyclerView) rootView.findViewById(R.id.rv_category);
        // With nested scrolling off, both lists scroll as part of the outer NestedScrollView
        // instead of on their own.
        rvCategory.setNestedScrollingEnabled(false);
        rvComments = (RecyclerView) rootView.findViewById(R.id.lv_comments);
        rvComments.setNestedScrollingEnabled(false);

        rvCategory.setFocusable(false);
        rvComments.setFocusable(false);

        tvProductName = (TextView) rootView.findViewById(R.id.tv_product_name);
        tvLike = (TextView) rootView.findViewById(R.id.tv_like);
        tvDislike = (TextView) rootView.findViewById(R.id.tv_dislike);
        tvProductPrice = (TextView) rootView.findViewById(R.id.tv_product_price);
        tvProductPriceSale = (TextView) rootView.findViewById(R.id.tv_product_pricesale);
        tvGotoShop = (TextView) rootView.findViewById(R.id.tv_goto_shop);
        tvView = (TextView) rootView.findViewById(R.id.tv_view);
        tvOrder = (TextView) rootView.findViewById(R.id.tv_order);
        tvPlaceOrder = (TextView) rootView.findViewById(R.id.tv_place_order);
        tvProductDescription = (TextView) rootView.findViewById(R.id.tv_product_description);
        tvComment = (TextView) rootView.findViewById(R.id.tv_comment);
        tvVideo = (TextView) rootView.findViewById(R.id.tv_video);
        tv360 = (TextView) rootView.findViewById(R.id.tv_360);
        rvProductImages = (RecyclerView) rootView.findViewById(R.id.rv_product_images);


        tvLike.setOnClickListener(this);
        tvDislike.setOnClickListener(this);
        tvGotoShop.setOnClickListener(this);
        tvPlaceOrder.setOnClickListener(this);
        tvComment.setOnClickListener(this);
        tvVideo.setOnClickListener(this);
        tv360.setOnClickListener(this);

        fragmentRef = new WeakReference<>(this);
        contextRef = new WeakReference<>(getActivity());

        refreshActivity();

        BestSaleAdapter adapter = new BestSaleAdapter(contextRef.get(), productModel.getContents());
        adapter.setCategoryListener(fragmentRef.get());
        adapter.setProductListener(fragmentRef.get());
        LinearLayoutManager layoutManager = new LinearLayoutManager(contextRef.get(), LinearLayoutManager.VERTICAL, false);
        fragmentRef.get().rvCategory.setLayoutManager(layoutManager);
        fragmentRef.get().rvCategory.setAdapter(adapter);

        // Uses the id stored by selectProduct. It is 0 when selectProduct was never called.
        loadProductDetails(productId);

        return rootView;
    }

    /**
     * Requests the next page from the adapter's current offset, so the new comments are appended
     * to the list.
     */
    @Override
    public void onViewMore() {
        loadComments();
    }

    /**
     * Uses only position and ignores cIndex. The whole category object is serialized to JSON and
     * passed as the "category" extra.
     */
    @Override
    public void onCategoryClick(int cIndex, int position) {
        Intent intent = new Intent(getContext(), MoreBestSaleProductsActivity.class);
        String category = new Gson().toJson(productModel.getContents().get(position));
        intent.putExtra("category", category);
        startActivity(intent);
    }

    /**
     * Request code 1000 matches the one used in onReply. The comment text, rating and parent id
     * come from the returned extras. The posted feedback carries the user id and productId as
     * strings.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            int parentId = data.getIntExtra("PARENT_ID", 0);
            FeedbackModel.FeedbackUploadModel feedback = new FeedbackModel.FeedbackUploadModel();
            feedback.setUserId(SharedPrefs.getInt("userid", 0) + "");
            feedback.setProductId(String.valueOf(productId));
            feedback.setContent(data.getStringExtra("COMMENT"));
            feedback.setRate(data.getFloatExtra("Rating", 0));
            // The default parent id of 0 leaves the parent unset, so the feedback is sent as a
            // top-level comment rather than a reply.
            if (parentId > 0) {
                feedback.setParentId(parentId);
            }
            Gson gson = new Gson();
            JsonRequest<CommonModel> request = new JsonRequest<>(
                    NetworkConfig.getPrefixedString(241),
                    gson.toJson(feedback),
                    CommonModel.class,
                    new Response.Listener<CommonModel>() {
                        @Override
                        public void onResponse(CommonModel response) {
                            // After a successful post, the comment list is rebuilt from offset 0
                            // so that it includes the new entry.
                            fragmentRef.get().commentAdapter = null;
                            fragmentRef.get().loadComments();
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setProductListener(BestSaleAdapter.OnBestSaleProductClickListener productListener) {
        this.productListener = productListener;
    }

    @Override
    public void onBestSaleProductClick(BestSaleProductModel.BestSaleProduct bestSaleProduct) {
        if (productListener != null) {
            productListener.onBestSaleProductClick(bestSaleProduct);
        }
    }

    /**
     * Must be called before onCreateView, which builds the category list from this model.
     */
    public void setProductModel(BestSaleProductModel bestSaleProductModel) {
        this.productModel = bestSaleProductModel;
    }

    /**
     * Only stores the ids. The details load when onCreateView runs.
     */
    public void selectProduct(BestSaleProductModel.BestSaleProduct product) {
        productId = product.getProductId();
        storeId = product.getStoreId();
    }

    /**
     * Opens the feedback input with the parent comment's id and request code 1000.
     * onActivityResult reads PARENT_ID back from the returned data.
     */
    @Override
    public void onReply(int parentId) {
        Intent intent = new Intent(getActivity(), InputFeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("PARENT_ID", parentId);
        startActivityForResult(intent, 1000);
    }

    @Override
    public void onOptionSelected(int displayPosition) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The like, dislike, order and comment cases act directly. The shop, video and 360 cases build
     * an intent, which is started at the end only when it is not null.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_like:
                toggleLike();
                break;
            case R.id.tv_dislike:
                toggleDislike();
                break;
            case R.id.tv_goto_shop:
                if (storeId > 0) {
                    intent = new Intent(getActivity(), ViewShopDetailActivity.class);
                    intent.putExtra("storeId", storeId);
                }
                break;
            case R.id.tv_place_order:
                // The stored login flag is compared with "YES" without regard to case. Otherwise a
                // message dialog is shown, whose button opens the login screen with redirectScreen
                // set to 0.
                String isLogin = SharedPrefs.getStringOrDefault("isLogin");
                if ("YES".equalsIgnoreCase(isLogin)) {
                    showNoteDialog();
                } else {
                    baseActivity.showMessageDialog(R.string.login_required_before_place_order, new MessageDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick() {
                            Intent intent = new Intent(fragmentRef.get().getActivity(), LoginActivity.class);
                            intent.putExtra("redirectScreen", 0);
                            startActivity(intent);
                        }
                    });
                }
                break;
            case R.id.tv_comment:
                // Scrolls the outer NestedScrollView to its bottom.
                nestedScrollView.fullScroll(View.FOCUS_DOWN);
                break;
            case R.id.tv_video:
                if (!StringUtils.isBlank(videoPath)) {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // Takes the base string from NetworkConfig, removes "api/" from it and appends
                    // the relative video path. Any app that handles ACTION_VIEW for video/mp4 can
                    // open it.
                    intent.setDataAndType(Uri.parse(NetworkConfig.getPrefixedString(301).replace("api/", "") + videoPath), "video/mp4");
                }
                break;
            case R.id.tv_360:
                if (!StringUtils.isBlank(fileZipPath)) {
                    // The 360 viewer receives the archive file name under the FILE_ZIP_URL extra.
                    intent = new Intent(getActivity(), ViewProduct360Activity.class);
                    intent.putExtra("FILE_ZIP_URL", fileZipPath);
                }
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
