/*
 * Shows one store's products in a three-column grid that a seller can reorder, delete and clone,
 * and lets them edit the store's new-product note. The store comes from the host activity's intent
 * under "store". onCreateView wires the views and calls loadProducts. When loadProducts gets a
 * non-empty 200 reply, it builds a ProductAdapter2 whose delete, clone, loading and reorder
 * callbacks lead back into deleteProduct, cloneProduct, setActionButtonsVisible and the products
 * and productIds fields. A successful delete, or a RESULT_OK from ShopProductActivity after adding
 * or cloning, reloads the whole list through loadProducts. Every Volley listener reaches the
 * fragment only through selfRef or fragmentActivityRef and skips its view updates once the
 * reference it checks is cleared.
 */
package com.ss.fashion.fragment.store;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtatec.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.fashion.adapter.ProductAdapter2;
import com.ss.fashion.activity.ShopProductActivity;
import com.ss.fashion.fragment.BaseFragment;
import com.ss.fashion.model.CommonModel;
import com.ss.fashion.model.Store;
import com.ss.fashion.model.searchmodel.ProductModel;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.JsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.MessageDialog;
import com.valtatec.helper.DragStartListener;
import com.valtatec.itemtouch.ItemTouchCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DragStartListener so that ProductAdapter2 can start a drag through onStartDrag, which
 * hands it to the ItemTouchHelper built in loadProducts.
 */
public class ProductListFragment extends BaseFragment implements DragStartListener
 {
    // Request callbacks reach the fragment and its activity only through weak references
    private WeakReference<ProductListFragment> selfRef;
    private WeakReference<FragmentActivity> fragmentActivityRef;
    private RecyclerView recyclerView;
    private TextView noItemMessage;
    private TextView addProductInfo;
    private TextView addedProductInfo;
    private LinearLayout newProductContainer;
    private EditText newProductInfoEdit;
    private SimpleDraweeView placeholderView;
    private Button submitButton;
    /**
     * Read once in onCreateView. It feeds the add and clone intents and the submit body, while
     * loadProducts reads its own copy from the intent.
     */
    private int storeId;
    /**
     * The store's note as read in onCreateView. It seeds both the read-only label and the edit
     * box.
     */
    private String newProductInfo;
    /**
     * Per-instance guard, so each fragment instance shows the tip at most once, on top of the
     * count kept in SharedPrefs.
     */
    private boolean introShown;

    /**
     * Created anew on each non-empty 200 load and null before the first one.
     */
    private android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper;
    /**
     * Assigned only by the adapter's onProductsChanged callback, so it stays null until the
     * adapter first reports a change.
     */
    private List<ProductModel.ProductContent> products;

    /**
     * Ids read from the attached item views' name tags, in child order, rebuilt on each reported
     * change.
     */
    private List<Integer> productIds;

    /**
     * The same code is used for both the add and the clone launches, so onActivityResult reloads
     * after either one.
     */
    private final int requestCode = 1001;

    /**
     * The arguments bundle is empty. The fragment takes its store from the host activity's intent,
     * not from its arguments.
     */
    public static ProductListFragment newInstance() {
        Bundle args = new Bundle();
        ProductListFragment fragment = new ProductListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.faby_fragment_product_list, container, false);
        selfRef = new WeakReference<>(this);
        fragmentActivityRef = new WeakReference<>(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_all_product);
        // The host activity's intent must carry a Serializable Store under "store". Its id and
        // note are captured here for the fragment's lifetime.
        Store store = (Store) getActivity().getIntent().getSerializableExtra("store");
        storeId = store.getId();
        newProductInfo = store.getNewProductInfo();
        FloatingActionButton addProduct = (FloatingActionButton) view.findViewById(R.id.add_product);
        addProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the product editor with only storeId and no "product" extra, unlike the
                // clone path, which also passes a product.
                Intent intent = new Intent(getActivity(), ShopProductActivity.class);
                intent.putExtra("storeId", storeId);
                startActivityForResult(intent, requestCode);
            }
        });

        // Placeholder animation shown while products load. It is hidden again by every load
        // outcome.
        placeholderView = (SimpleDraweeView) view.findViewById(R.id.iv_list_placeholder);
        final com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithResourceId(R.raw.store_list_place_holder)
                .build();
        com.facebook.drawee.interfaces.DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setUri(request.getSourceUri())
                .setAutoPlayAnimations(true)
                .build();
        placeholderView.setController(controller);

        noItemMessage = (TextView) view.findViewById(R.id.tv_no_item_message);

        addProductInfo = (TextView) view.findViewById(R.id.tv_add_product_info);
        addedProductInfo = (TextView) view.findViewById(R.id.tv_added_product_info);

        addedProductInfo.setText(newProductInfo);

        // Toggles the edit form, and the arrow icon follows its state: next when collapsed, down
        // when expanded. newProductContainer is assigned a few lines below, before any click can
        // arrive, since clicks come after onCreateView returns.
        addProductInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addProductInfo.requestFocus();
                if (newProductContainer.getVisibility() == View.VISIBLE) {
                    newProductContainer.setVisibility(View.GONE);
                    addProductInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_next_blue, 0);

                } else {
                    newProductContainer.setVisibility(View.VISIBLE);
                    addProductInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_blue, 0);

                }
            }
        });

        newProductContainer = (LinearLayout) view.findViewById(R.id.ll_new_product_info_container);
        // Starts collapsed, so the first tap on the label expands the form.
        newProductContainer.setVisibility(View.GONE);
        newProductInfoEdit = (EditText) view.findViewById(R.id.edt_new_product_info);
        newProductInfoEdit.setText(newProductInfo);
        submitButton = (Button) view.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNewProductInfo();
            }
        });
        // Runs on every view creation, so recreating the view refetches the list.
        loadProducts();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parameter shadows the field, so this.requestCode is the fragment's 1001. Other
        // codes, and results other than RESULT_OK such as a cancel, leave the list as it is.
        if (this.requestCode == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                refreshActivity();
                loadProducts();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

     @Override
     public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
         // itemTouchHelper is set in the same synchronous branch of loadProducts that hands this
         // fragment to the adapter as drag listener, so it exists whenever the adapter can call
         // this.
         itemTouchHelper.startDrag(viewHolder);
     }

     /**
      * The tip needs at least one attached item view, because it targets the first child. Example:
      * with a stored count of 0 it shows and stores 1; a later instance reads 1, shows it again
      * and stores 2; after that the check fails and the tip no longer appears.
      */
     public void showIntroTip() {
         if (recyclerView.getChildCount() > 0) {
             final int introCount = SharedPrefs.getInt("introproductcount", 0);
             final co.mobiwise.materialintro.view.MaterialIntroView tooltip;
             if (!introShown && introCount < 2) {
                 introShown = true;
                 // Reveals the delete and clone buttons on every attached item while the tip is
                 // up.
                 setActionButtonsVisible(true);

                 tooltip = new co.mobiwise.materialintro.view.MaterialIntroView.Builder(getActivity())
                         .enableDotAnimation(true)
                         .setFocusGravity(co.mobiwise.materialintro.shape.FocusGravity.CENTER)
                         .setFocusType(co.mobiwise.materialintro.shape.Focus.ALL)
                         .enableFadeAnimation(true)
                         .setInfoText("Tip: bạn có thể nhấn và giữ lâu vào một sản phẩm để kích hoạt chức năng: clone, delete hay kéo thả thay đổi vị trí của sản phẩm (6 sản phẩm ở vị trí đầu sẽ được hiển thị trên shop của bạn)")
                         .setShape(co.mobiwise.materialintro.shape.ShapeType.RECTANGLE)
                         .setTarget(recyclerView.getChildAt(0))
                         .setUsageId("" + System.currentTimeMillis())
                         .performClick(true)
                         .show();
                 // Posted to the calling thread's looper. After 15000 ms it dismisses the tip and
                 // hides the buttons again.
                 new Handler().postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         tooltip.dismiss();
                         setActionButtonsVisible(false);
                     }
                 }, 15000);
                 // The count goes up when the tip is shown, not when it is dismissed.
                 SharedPrefs.putInt("introproductcount", introCount + 1);
             }
         }
     }

     /**
      * Walks only the item views currently attached to the RecyclerView. Views created or rebound
      * later are not changed here. For each child, the delete button, the clone button and the
      * item_bg view share one visibility.
      */
     private void setActionButtonsVisible(boolean visible) {
         for (int i = 0; i < recyclerView.getChildCount(); i++) {
             recyclerView.getChildAt(i).findViewById(R.id.btn_delete_product).setVisibility(visible ? View.VISIBLE : View.GONE);
             recyclerView.getChildAt(i).findViewById(R.id.btn_clone_product).setVisibility(visible ? View.VISIBLE : View.GONE);
             recyclerView.getChildAt(i).findViewById(R.id.item_bg).setVisibility(visible ? View.VISIBLE : View.GONE);
         }
     }

     private void submitNewProductInfo() {
        // refreshActivity runs before the request is queued. The reply listeners below call
        // hideLoading whether the call succeeds or fails.
        refreshActivity();
        // Example body for store 7 with the text "Sale": {"storeId":7,"newProductInfo":"Sale"}.
        // The text is read from the edit box at the moment of submitting.
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("storeId", storeId);
            jsonBody.put("newProductInfo", newProductInfoEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON string is sent as the request body, and the reply is parsed into CommonModel
        // through the TypeToken type.
        JsonRequest<CommonModel> infoRequest =
                new JsonRequest<>(NetworkConfig.getPrefixedString(253),
                        jsonBody.toString(),
                        new com.google.gson.reflect.TypeToken<CommonModel>() {
                        }.getType(),
                        new Response.Listener<CommonModel>() {
                            @Override
                            public void onResponse(CommonModel response) {
                                // Only a 200 code copies the edit box text into the label; any
                                // other keeps the old label, as a failure does. The
                                // newProductInfo field keeps its old value.
                                if (selfRef.get() != null) {
                                    selfRef.get().hideLoading();
                                    if (200 == response.getCode()) selfRef.get().addedProductInfo.setText(selfRef.get().newProductInfoEdit.getText());
                                    selfRef.get().newProductContainer.setVisibility(View.GONE);

                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.debug(error.getMessage());

                        if (selfRef.get() != null) {
                            selfRef.get().hideLoading();
                            // A network failure collapses the form and leaves the label's old text
                            // in place, with no message to the user beyond the debug log.
                            selfRef.get().newProductContainer.setVisibility(View.GONE);

                        }
                    }
                });
        RequestManager.getInstance().add(infoRequest);
    }

    /**
     * The delete URL is the prefixed string with the product id appended.
     */
    private void deleteProduct(int productId) {
        refreshActivity();

        GsonRequest<CommonModel> requestDelete =
                new GsonRequest<>(NetworkConfig.getPrefixedString(239) + productId,
                        CommonModel.class, new Response.Listener<CommonModel>() {
                    @Override
                    public void onResponse(CommonModel response) {
                        if (selfRef.get() != null) {
                            if (200 == response.getCode()) {
                                // A successful delete refetches the whole list rather than
                                // removing the item locally. The load's own listener then calls
                                // hideLoading and rebuilds the adapter.
                                selfRef.get().loadProducts();
                            } else {
                                selfRef.get().hideLoading();
                                // The server's message is shown with an OK button, and the list is
                                // left unchanged.
                                selfRef.get().showMessage(response.getMessage().toString(),
                                        R.string.lb_ok);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (selfRef.get() != null) {
                            selfRef.get().hideLoading();
                            selfRef.get().showError(error);
                        }
                        Logger.error(error);
                    }
                });

        RequestManager.getInstance().add(requestDelete);
    }

    /**
     * The clone URL is the prefixed string with the product id appended. The server's copy comes
     * back as ProductModel.ProductContent.
     */
    private void cloneProduct(final int productId) {
        refreshActivity();
        refreshActivity();
        GsonRequest<CommonModel<ProductModel.ProductContent>> requestCloneProduct =
                new GsonRequest<>(NetworkConfig.getPrefixedString(263) + productId,
                        new com.google.gson.reflect.TypeToken<CommonModel<ProductModel.ProductContent>>() {
                        }.getType(),
                        new Response.Listener<CommonModel<ProductModel.ProductContent>>() {
                            @Override
                            public void onResponse(CommonModel<ProductModel.ProductContent> response) {
                                // Both references are required, because the follow-up intent needs
                                // the activity as its context.
                                if (selfRef.get() == null || fragmentActivityRef.get() == null) {
                                    return;
                                }
                                selfRef.get().hideLoading();
                                if (response != null && response.getCode() == 200) {
                                    Intent intent = new Intent(fragmentActivityRef.get(), ShopProductActivity.class);
                                    intent.putExtra("storeId", storeId);
                                    // Passes the server's copy under "product" with isCloneProduct
                                    // set to true. Because the fragment uses the same requestCode,
                                    // a RESULT_OK from the editor reloads the list.
                                    intent.putExtra("product", response.getContents());
                                    intent.putExtra("isCloneProduct", true);
                                    selfRef.get().startActivityForResult(intent, requestCode);
                                } else {
                                    // A null reply falls back to the general error string. A
                                    // non-200 reply shows the server's message.
                                    selfRef.get().notifyActivity(R.string.lb_error, response != null ?
                                            response.getMessage().toString() : ProductListFragment.this.getString(R.string.msg_general_error), R.string.lb_ok);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.debug("Clone store: " + error.getMessage());
                        if (selfRef.get() == null || fragmentActivityRef.get() == null) {
                            return;
                        }
                        selfRef.get().hideLoading();
                        // Transport errors end in a short toast instead of a dialog.
                        Toast.makeText(fragmentActivityRef.get(), R.string.err_orclone_store, Toast.LENGTH_SHORT).show();
                    }
                });
        RequestManager.getInstance().add(requestCloneProduct);
    }

    /**
     * Public so that callers outside this file can trigger a reload. It switches the views into
     * the loading state, then fetches the list. Each reply either builds a new adapter and grid or
     * shows the empty message.
     */
    public void loadProducts(){
        // The store is re-read on every call. Without one, no request is made and the views keep
        // their current state.
        Store store = (Store) getActivity().getIntent().getSerializableExtra("store");

        if(store != null){
            // The local storeId shadows the field and is captured by the listeners and the
            // adapter.
            final int storeId = store.getId();

            // Loading state: the placeholder is shown while the list and the empty message are
            // hidden, until a reply arrives.
            placeholderView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            noItemMessage.setVisibility(View.GONE);
            GsonRequest<ProductModel> request = new GsonRequest<>(NetworkConfig.getPrefixedString(238) +
                    storeId, ProductModel.class, new Response.Listener<ProductModel>() {
                @Override
                public void onResponse(ProductModel response) {
                    if (selfRef.get() == null || fragmentActivityRef.get() == null) {
                        return;
                    }
                    selfRef.get().hideLoading();
                    // A non-200 code hides the placeholder and shows the no-item message.
                    if(200 == response.getCode()){
                        // A null list and an empty list both take the empty branch.
                        if(response.getContents() != null && response.getContents().size() > 0){

                            selfRef.get().placeholderView.setVisibility(View.GONE);
                            selfRef.get().recyclerView.setVisibility(View.VISIBLE);
                            selfRef.get().addProductInfo.setVisibility(View.VISIBLE);
                            selfRef.get().addedProductInfo.setVisibility(View.VISIBLE);
                            selfRef.get().noItemMessage.setVisibility(View.GONE);

                            // A fresh adapter is built on every load from this reply's contents,
                            // so earlier listeners and adapters are dropped.
                            ProductAdapter2 adapter = new ProductAdapter2(fragmentActivityRef.get(), response.getContents(), true, storeId);
                            adapter.setDeleteListener(new ProductAdapter2.OnDeleteClickListener() {
                                @Override
                                public void onDeleteClick(int position) {

                                    if (fragmentActivityRef.get() == null || selfRef.get() == null) {
                                        return;
                                    }

                                    final MessageDialog dialog = new MessageDialog(fragmentActivityRef.get());
                                    dialog.setDialogTitle(R.string.delete_product_confirm_title);
                                    dialog.setNegativeButton(R.string.lb_no, null);
                                    dialog.setPositiveButton(R.string.lb_yes, new MessageDialog.ButtonClickListener() {
                                        @Override
                                        public void onButtonClick() {
                                            selfRef.get().deleteProduct(response.getContents().get(position).getId());
                                        }
                                    });
                                    dialog.show();

                                }
                            });
                            adapter.setFragment(selfRef.get());
                            adapter.setDragStartListener(selfRef.get());

                            // The flag is passed straight through as visibility, so true shows the
                            // delete and clone buttons and false hides them.
                            adapter.setLoadingListener(new ProductAdapter2.OnLoadingChangedListener() {
                                @Override
                                public void onLoadingChanged(boolean isHideBtn) {
                                    if (selfRef.get() != null) {
                                        selfRef.get().setActionButtonsVisible(isHideBtn);
                                    }
                                }
                            });
                            adapter.setProductsListener(new ProductAdapter2.OnProductsChangedListener() {
                                @Override
                                public void onProductsChanged(List<ProductModel.ProductContent> products) {
                                    if (selfRef.get() != null) {
                                        selfRef.get().products = products;
                                        selfRef.get().productIds = new ArrayList<>();
                                        for (int i = 0; i < selfRef.get().recyclerView.getChildCount(); i++) {
                                            try {
                                                Integer id = (Integer) selfRef.get().recyclerView.getChildAt(i)
                                                        .findViewById(R.id.tv_product_name).getTag();
                                                selfRef.get().productIds.add(id);
                                            } catch (Exception e) {
                                                // child without a readable product tag is skipped
                                            }
                                        }
                                    }
                                }
                            });

                            adapter.setCloneListener(new ProductAdapter2.OnCloneClickListener() {
                                @Override
                                public void onCloneClick(int position) {
                                    if (selfRef.get() != null) {
                                        // Looks up the product id the same way the delete listener
                                        // does, by position in this reply's contents.
                                        selfRef.get().cloneProduct(response.getContents().get(position).getId());
                                    }
                                }
                            });

                            // Three columns.
                            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                            selfRef.get().recyclerView.setLayoutManager(staggeredGridLayoutManager);
                            selfRef.get().recyclerView.setAdapter(adapter);
                            // Drag and drop goes through ItemTouchCallback, which wraps this
                            // load's adapter. A new helper is created and attached to the same
                            // RecyclerView on every non-empty load.
                            ItemTouchCallback callback = new ItemTouchCallback(adapter);
                            selfRef.get().itemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(callback);
                            selfRef.get().itemTouchHelper.attachToRecyclerView(selfRef.get().recyclerView);
                        }else{
                            // An empty 200 reply also hides both note labels, so the note form
                            // cannot be opened without products.
                            selfRef.get().placeholderView.setVisibility(View.GONE);
                            selfRef.get().recyclerView.setVisibility(View.GONE);
                            selfRef.get().noItemMessage.setVisibility(View.VISIBLE);
                            selfRef.get().addProductInfo.setVisibility(View.GONE);
                            selfRef.get().addedProductInfo.setVisibility(View.GONE);
                        }

                    } else {
                        selfRef.get().placeholderView.setVisibility(View.GONE);
                        // The list stays hidden from the loading state, and the note labels keep
                        // whatever visibility they had before this load.
                        selfRef.get().noItemMessage.setVisibility(View.VISIBLE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (selfRef.get() != null && fragmentActivityRef.get() != null) {
                        selfRef.get().hideLoading();

                        selfRef.get().placeholderView.setVisibility(View.GONE);
                        selfRef.get().recyclerView.setVisibility(View.GONE);
                        // The font is loaded from assets on each failed load and applied to the
                        // empty message only in this branch.
                        Typeface regularFont = Typeface.createFromAsset(fragmentActivityRef.get().getAssets(), "fonts/SF-UI-Text-Regular.otf");
                        selfRef.get().noItemMessage.setTypeface(regularFont);
                        selfRef.get().noItemMessage.setVisibility(View.VISIBLE);
                        selfRef.get().addProductInfo.setVisibility(View.GONE);
                        selfRef.get().addedProductInfo.setVisibility(View.GONE);

                        // The error is shown after the views have switched to the empty state.
                        selfRef.get().showError(error);
                    }
                    // Logged even when the fragment or activity is gone and the view updates were
                    // skipped.
                    Logger.error(error);

                }
            });
            RequestManager.getInstance().add(request);

        }
    }

     /**
      * Returns null until the adapter first reports a change through onProductsChanged.
      */
     public List<ProductModel.ProductContent> getProducts() {
         return products;
     }

     /**
      * Returns null until the first onProductsChanged, and afterwards the ids as read from the
      * attached item views at that moment.
      */
     public List<Integer> getProductIds() {
         return productIds;
     }

 }
