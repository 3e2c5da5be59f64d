/*
 * Binds a paged list of stores into swipeable manager rows, where a null entry in the list stands
 * for a loading row with a spinner. A scroll listener installed by the constructor fires the
 * load-more callback when the last visible row comes within five of the end. It then requests
 * nothing more until finishLoadMore is called, and nothing while disableLoadMore is in effect; the
 * caller appends results with addSearchResults. Each store row offers delete, clone, approve,
 * reject and detail actions that report the row's current adapter position to listeners set by the
 * caller, and delete and reject first collect a typed reason in a dialog. Tapping the row body
 * opens ShopperActivity for that store.
 */
package com.ss.fashion.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.valtatec.R;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.fashion.activity.BaseActivity;
import com.ss.fashion.activity.ShopperActivity;
import com.ss.fashion.model.Store;
import com.ss.fashion.model.searchmodel.ResultSearch;
import com.ss.fashion.utils.NumberUtils;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.network.NetworkConfig;

import java.text.DecimalFormat;
import java.util.List;

public class StoreAdapter extends com.daimajia.swipe.adapters.RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType; a null list entry maps to TYPE_LOADING, any
     * other entry to TYPE_STORE.
     */
    private final int TYPE_STORE = 0;
    private final int TYPE_LOADING = 1;
    private OnDeleteListener deleteListener;
    private OnCloneListener cloneListener;
    private OnApproveListener approveListener;
    private OnRejectListener rejectListener;
    private OnDetailListener detailListener;
    private BaseActivity activity;
    private List<Store> stores;
    /**
     * Built once in the constructor and applied to the image in each loading row.
     */
    private com.facebook.drawee.generic.GenericDraweeHierarchy placeholderHierarchy;
    private OnLoadMoreListener loadMoreListener;
    /**
     * True from the moment a load is requested until the caller calls finishLoadMore; while it is
     * set, scrolling triggers no further requests.
     */
    private boolean isLoadingMore;
    /**
     * Number of rows that may remain past the last visible row before more are requested.
     */
    private int loadMoreThreshold = 5;
    /**
     * Set by disableLoadMore and cleared by enableLoadMore; while set, no request is made even
     * when the threshold is reached.
     */
    private boolean isLoadMoreLocked = false;
    private int totalItemCount;
    private int lastVisiblePosition;

    public StoreAdapter(final BaseActivity activity, List<Store> stores, RecyclerView rvStores) {
        this.activity = activity;
        this.stores = stores;
        // Requires the RecyclerView to have a LinearLayoutManager before this adapter is created,
        // since the cast and findLastVisibleItemPosition depend on it.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) rvStores.getLayoutManager();

        // Requests more items once the list is scrolled close to its end
        rvStores.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The item count and last visible position are refreshed on every scroll event,
                // even while a load is in progress, so these fields stay current.
                totalItemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (isLoadingMore) {
                    return;
                }
                // With 20 items and row 15 the last visible, 20 <= 15 + 5 holds and a load is
                // requested; with row 14 the last visible, nothing happens yet.
                if (totalItemCount <= lastVisiblePosition + loadMoreThreshold && !isLoadMoreLocked) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // The flag is raised even when no listener is set, so requests stay blocked
                    // until finishLoadMore is called either way.
                    isLoadingMore = true;
                }
            }
        });

        placeholderHierarchy =
                GenericDraweeHierarchyBuilder.newInstance(activity.getResources())
                        .setPlaceholderImage(R.drawable.image_loading_holder)
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER)
                        .setProgressBarImage(new ProgressBarDrawable())
                        .build();
    }

    @Override
    public int getItemCount() {
        return stores == null ? 0 : stores.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null element placed in the list shows a loading row at that position; onBindViewHolder
        // only starts its progress bar.
        return stores.get(position) == null ? TYPE_LOADING : TYPE_STORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_STORE) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_store_manager, parent, false);

            return new StoreViewHolder(view);
        } else if (viewType == TYPE_LOADING) {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, parent, false);
            SimpleDraweeView imageView = view.findViewById(R.id.imv_avatar_store);
            imageView.setHierarchy(placeholderHierarchy);
            return new StoreLoadingViewHolder(view);
        }
        // Reached only for a type other than the two codes, and getItemViewType returns no other
        // value.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof StoreViewHolder) {
            final StoreViewHolder storeHolder = (StoreViewHolder) holder;
            final Store store = stores.get(position);
            // PullOut makes the action buttons slide in alongside the foreground rather than being
            // uncovered beneath it.
            storeHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            // A reused row may still be swiped open from the store it showed before.
            storeHolder.swipeLayout.close(false);

            storeHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new dialog is built on each tap, so its reason field always starts empty.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_reject_delete_reason, null, false);
                    builder.setView(dialogView);

                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    Button applyButton = dialogView.findViewById(R.id.btn_apply);
                    Button cancelButton = dialogView.findViewById(R.id.btn_cancel);
                    final EditText reasonField = dialogView.findViewById(R.id.reject_delete_reason);

                    applyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A reason is required: an empty field keeps the dialog open and shows
                            // a toast instead of calling the listener; the reason passed on is
                            // trimmed.
                            if (!reasonField.getText().toString().isEmpty()) {
                                String deleteReason = reasonField.getText().toString().trim();

                                if (deleteListener != null) {
                                    // getAdapterPosition is read at click time rather than using
                                    // the bound position, so the index stays right after rows
                                    // above are inserted or removed.
                                    deleteListener.onDelete(storeHolder.getAdapterPosition(), deleteReason);
                                }

                                dialog.dismiss();
                            } else {
                                Toast.makeText(activity, "Vui lòng nhập lý do xóa...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            });


            storeHolder.cloneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cloneListener != null) {
                        cloneListener.onClone(storeHolder.getAdapterPosition());
                    }
                }
            });

            storeHolder.approveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No null check here, unlike clone and delete: setApproveListener must be
                    // called before this button can be tapped.
                    approveListener.onApprove(storeHolder.getAdapterPosition());
                }
            });

            storeHolder.rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_reject_delete_reason, null, false);
                    builder.setView(dialogView);

                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    Button applyButton = dialogView.findViewById(R.id.btn_apply);
                    Button cancelButton = dialogView.findViewById(R.id.btn_cancel);
                    final EditText reasonField = dialogView.findViewById(R.id.reject_delete_reason);

                    applyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!reasonField.getText().toString().isEmpty()) {
                                String rejectReason = reasonField.getText().toString().trim();

                                // As with approve, setRejectListener must have been called before
                                // a reason is submitted.
                                rejectListener.onReject(storeHolder.getAdapterPosition(), rejectReason);

                                dialog.dismiss();
                            } else {
                                Toast.makeText(activity, "Vui lòng nhập lý do từ chối...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            });

            storeHolder.viewDetailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setDetailListener must have been called before this button can be tapped.
                    detailListener.onViewDetail(storeHolder.getAdapterPosition());
                }
            });

            // Approve and reject appear only for admins or for users whose stored role is data
            // reviewer, compared ignoring case; visibility is set on every bind because rows are
            // recycled.
            if (SharedPrefs.getBoolean("adminUser") || "data reviewer".equalsIgnoreCase(SharedPrefs.getStringOrDefault("userRole"))) {
                storeHolder.rejectButton.setVisibility(View.VISIBLE);
                storeHolder.approveButton.setVisibility(View.VISIBLE);
            } else {
                storeHolder.rejectButton.setVisibility(View.GONE);
                storeHolder.approveButton.setVisibility(View.GONE);
            }

            storeHolder.likeView.setText(String.valueOf(store.getLike()));
            storeHolder.dislikeView.setText(String.valueOf(store.getDislike()));
            storeHolder.addressView.setText(store.getAddress());
            storeHolder.nameView.setText(store.getStoreName());
            // Category names are joined with a separator, e.g. Shoes and Bags give "Shoes - Bags -
            // ", which becomes "Shoes - Bags" once the trailing separator is cut.
            if (store.getCatNames() != null) {
                String tags = "";
                for (String catName : store.getCatNames()) {
                    tags += catName + " - ";
                }
                try {
                    // With an empty category list the string is empty, so substring throws and the
                    // catch leaves the tag text empty.
                    tags = tags.substring(0, tags.length() - 3);
                } catch (Exception ignored) {

                }
                storeHolder.tagView.setText(tags);
            }
            storeHolder.openTimeView.setText(store.getOpenTime() + " - " + store.getCloseTime());
            storeHolder.viewCountView.setText(store.getViewCounter() + " lượt xem");
            storeHolder.followCountView.setText(store.getFollowerCounter() + " người theo dõi");
            // Cleared first because only the rejected status below fills it, and a recycled row
            // may still show an earlier store's text.
            storeHolder.rejectedReasonView.setText("");

            // A blank poster path falls back to a bundled drawable; otherwise the path is appended
            // to NetworkConfig.baseUrl.
            if (StringUtils.isBlank(store.getPoster())) {
                storeHolder.avatarView.setImageURI(com.facebook.common.util.UriUtil.getUriForResourceId(R.drawable.zara));
            } else {
                storeHolder.avatarView.setImageURI(Uri.parse(NetworkConfig.baseUrl + store.getPoster()));
            }
            if (stores != null && NumberUtils.isNumeric(store.getDistance())) {
                double distance = NumberUtils.parseDoubleOrDefault(store.getDistance());
                String distanceText;
                // Distances above 100 are rounded to whole kilometres with grouping, e.g. 1234.6
                // gives 1,235 km in an English locale, while smaller ones keep two decimals, e.g.
                // 3.456 gives 3.46 km and 0.5 gives 0.50 km.
                if (distance > 100) {
                    distanceText = new DecimalFormat("###,###").format(Math.round(distance)) + " km";
                } else {
                    distanceText = new DecimalFormat("#0.00").format(distance) + " km";
                }

                storeHolder.distanceView.setVisibility(View.VISIBLE);
                storeHolder.distanceView.setText(distanceText);
            } else {
                storeHolder.distanceView.setVisibility(View.GONE);
            }

            // The rating bar is shown only when NumberUtils.isNumeric accepts the rating, and it
            // is hidden otherwise so a recycled row shows no stale stars.
            if (NumberUtils.isNumeric(store.getRating())) {
                storeHolder.ratingBar.setVisibility(View.VISIBLE);
                storeHolder.ratingBar.setRating((float) store.getRating());
            } else {
                storeHolder.ratingBar.setVisibility(View.GONE);
            }

            if (StringUtils.isBlank(store.getDescription())) {
                storeHolder.descriptionView.setVisibility(View.GONE);
            } else {
                storeHolder.descriptionView.setVisibility(View.VISIBLE);
                storeHolder.descriptionView.setText(store.getDescription());
            }

            // The sale badge shows when either a percentage or a text offer exists; the percentage
            // wins, so a value of 30 shows 30% even when sale content is also set.
            if (store.getSaleValue() > 0 || !StringUtils.isBlank(store.getSaleContent())) {
                storeHolder.saleAmountView.setVisibility(View.VISIBLE);
                storeHolder.saleTimeLeftView.setVisibility(View.VISIBLE);
                String saleText;
                if (store.getSaleValue() > 0) {
                    saleText = store.getSaleValue() + "%";
                } else {
                    saleText = store.getSaleContent();
                }
                storeHolder.saleAmountView.setText(saleText);
                storeHolder.saleTimeLeftView.setText(store.getSaleOffRemainTime());
            } else {
                storeHolder.saleAmountView.setVisibility(View.GONE);
                storeHolder.saleTimeLeftView.setVisibility(View.GONE);
            }

            // Opens the store screen for an existing store, with the create and clone flags both
            // false; the store is looked up again by the current adapter position at click time.
            storeHolder.foregroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ShopperActivity.class);
                    intent.putExtra("store", stores.get(storeHolder.getAdapterPosition()));
                    intent.putExtra("isCreateStore", false);
                    intent.putExtra("isCloneStore", false);
                    activity.startActivity(intent);
                }
            });

            // Only 1 and 2 have their own cases; 0 or any other status falls to default and shows
            // as pending, even though default is written first.
            switch (store.getStatus()) {
                default:
                    storeHolder.statusView.setText("Chờ duyệt");
                    storeHolder.statusView.setTextColor(activity.getResources().getColor(R.color.pending));
                    break;
                case 1:
                    storeHolder.statusView.setText("Đã duyệt");
                    storeHolder.statusView.setTextColor(activity.getResources().getColor(R.color.approved));
                    break;
                case 2:
                    storeHolder.statusView.setText("Từ chối");
                    storeHolder.statusView.setTextColor(activity.getResources().getColor(R.color.rejected));
                    storeHolder.rejectedReasonView.setText("Lý do...");
                    storeHolder.rejectedReasonView.setTextColor(activity.getResources().getColor(R.color.pending));
                    // In the rejected state the reason text is tappable and shows the stored
                    // reject or delete reason through the activity's showMessage.
                    storeHolder.rejectedReasonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.showMessage(store.getRejectDeleteReason());
                        }
                    });
                    break;
            }
        } else if (holder instanceof StoreLoadingViewHolder) {
            ((StoreLoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    public void setApproveListener(OnApproveListener approveListener) {
        this.approveListener = approveListener;
    }

    public void setCloneListener(OnCloneListener cloneListener) {
        this.cloneListener = cloneListener;
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setRejectListener(OnRejectListener rejectListener) {
        this.rejectListener = rejectListener;
    }

    public void setDetailListener(OnDetailListener detailListener) {
        this.detailListener = detailListener;
    }

    /**
     * Appends each result's store to the list and announces only the new range; e.g. with 10
     * stores and 5 results, positions 10 to 14 are inserted. The list must not be null here.
     */
    public void addSearchResults(ResultSearch resultSearch) {
        int actualStoreCount = stores.size();
        for (int i = 0; i < resultSearch.getContents().size(); i++) {
            stores.add(resultSearch.getContents().get(i).getStore());
        }
        notifyItemRangeInserted(actualStoreCount, resultSearch.getContents().size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The adapter holds the same list object the caller passed in, so clearing it empties the
     * caller's list too before everything is redrawn.
     */
    public void clearStores() {
        stores.clear();
        notifyDataSetChanged();
    }

    static class StoreViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatarView;
        RatingBar ratingBar;
        TextView nameView;
        TextView distanceView;
        TextView tagView;
        TextView descriptionView;
        TextView openTimeView;
        TextView likeView;
        TextView dislikeView;
        TextView saleAmountView;
        TextView saleTimeLeftView;
        TextView addressView;
        TextView followCountView;
        TextView viewCountView;
        SwipeLayout swipeLayout;
        LinearLayout deleteButton;
        TextView statusView;
        LinearLayout cloneButton;
        LinearLayout viewDetailButton;
        LinearLayout approveButton;
        LinearLayout rejectButton;
        LinearLayout foregroundLayout;
        TextView rejectedReasonView;

        public StoreViewHolder(View v) {
            super(v);
            avatarView = v.findViewById(R.id.imv_avatar_store);
            ratingBar = v.findViewById(R.id.rt_rating);
            nameView = v.findViewById(R.id.tv_name_store);
            distanceView = v.findViewById(R.id.tv_distance_store);
            tagView = v.findViewById(R.id.tv_tag_store);
            descriptionView = v.findViewById(R.id.tv_description_store);
            openTimeView = v.findViewById(R.id.tv_open_time);
            likeView = v.findViewById(R.id.tv_like);
            dislikeView = v.findViewById(R.id.tv_dislike);
            saleAmountView = v.findViewById(R.id.tv_sale_amount);
            saleTimeLeftView = v.findViewById(R.id.tv_sale_time_left);
            addressView = v.findViewById(R.id.tv_store_address);
            followCountView = v.findViewById(R.id.tv_follow_count);
            viewCountView = v.findViewById(R.id.tv_view_count);
            swipeLayout = v.findViewById(R.id.swipe);
            deleteButton = v.findViewById(R.id.delete);
            statusView = v.findViewById(R.id.tv_status);
            cloneButton = v.findViewById(R.id.clone);
            viewDetailButton = v.findViewById(R.id.view_detail);
            approveButton = v.findViewById(R.id.approve);
            rejectButton = v.findViewById(R.id.reject);
            foregroundLayout = v.findViewById(R.id.foreground);
            rejectedReasonView = v.findViewById(R.id.rejected_reason);
        }
    }

    static class StoreLoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public StoreLoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }

    public interface OnDeleteListener {
        void onDelete(int position, String deleteReason);
    }

    public interface OnCloneListener {
        void onClone(int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnRejectListener {
        void onReject(int position, String rejectReason);
    }

    public interface OnApproveListener {
        void onApprove(int position);
    }

    public interface OnDetailListener {
        void onViewDetail(int position);
    }

    /**
     * The caller must call this after each load completes, or scrolling will never request more.
     */
    public void finishLoadMore() {
        isLoadingMore = false;
    }

    public Store getStore(int position) {
        // Returns null instead of throwing when the list is null or empty or the position is at or
        // past the end.
        return stores == null || stores.size() == 0 || position >= stores.size() ? null : stores.get(position);
    }

    public void disableLoadMore() {
        isLoadMoreLocked = true;
    }

    public void enableLoadMore() {
        isLoadMoreLocked = false;
    }

    /**
     * Out-of-range indices are ignored; otherwise, besides the removal animation, rows from the
     * removed index onward are asked to rebind so their content matches the shifted positions.
     */
    public void removeStore(int adapterPosition) {
        if (stores != null && stores.size() != 0 && adapterPosition < stores.size()) {
            stores.remove(adapterPosition);
            notifyItemRemoved(adapterPosition);
            notifyItemRangeChanged(adapterPosition, getItemCount());
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }
}
