/*
 * Lists the owners of a store as swipeable rows, each showing a display name followed by the
 * owner's store role, plus a delete action. Deletion is reported to a listener by position, and
 * the caller then removes the entry with removeOwner, which updates the shared list and notifies
 * the view. Every position uses the single owner view type.
 */
package com.ss.fashion.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtatec.R;
import com.ss.fashion.model.StoreOwnerUser;
import com.ss.fashion.utils.StringUtils;

import java.util.List;

public class StoreOwnerAdapter extends com.daimajia.swipe.adapters.RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
    private final int TYPE_OWNER = 0;
    private OnOwnerDeleteListener deleteListener;
    private Context context;
    private List<StoreOwnerUser> owners;

    public StoreOwnerAdapter(Context context, List<StoreOwnerUser> owners) {
        this.context = context;
        this.owners = owners;
    }

    @Override
    public int getItemCount() {
        return owners == null ? 0 : owners.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_OWNER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_OWNER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_store_owner, parent, false);
            return new StoreOwnerViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof StoreOwnerViewHolder) {
            StoreOwnerViewHolder ownerViewHolder = (StoreOwnerViewHolder) holder;
            StoreOwnerUser owner = owners.get(position);

            ownerViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (deleteListener != null) {
                        // Passes the position captured at bind time; removeOwner rebinds the
                        // following rows, which refreshes these captured indices after a removal.
                        deleteListener.onDelete(position);
                    }
                }
            });

            // The first non-blank source wins: full name, then first and last name, then phone,
            // then email. If all are blank, the row shows only the separator and the role.
            String name = "";
            if (!StringUtils.isBlank(owner.getFullName())) {
                name = owner.getFullName();
            } else if (!StringUtils.isBlank(owner.getFirstName())) {
                name = owner.getFirstName() + " " + owner.getLastName();
            } else if (!StringUtils.isBlank(owner.getPhone())) {
                name = owner.getPhone();
            } else if (!StringUtils.isBlank(owner.getEmail())) {
                name = owner.getEmail();
            }
            name += " - " + owner.getStoreRole();
            ownerViewHolder.nameView.setText(name);
        } else if (holder instanceof OwnerLoadingViewHolder) {
            ((OwnerLoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }

    }

    public void setDeleteListener(OnOwnerDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    static class StoreOwnerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout deleteButton;
        TextView nameView;

        public StoreOwnerViewHolder(View v) {
            super(v);
            deleteButton = v.findViewById(R.id.delete);
            nameView = v.findViewById(R.id.tv_name);
        }
    }

    static class OwnerLoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        protected OwnerLoadingViewHolder() {
            super(null);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Tells the swipe adapter which view in each row is the SwipeLayout it manages; every
        // position uses the same id.
        return R.id.swipe;
    }

    public interface OnOwnerDeleteListener {
        void onDelete(int position);
    }

    public void removeOwner(int adapterPosition) {
        // Null, empty or past-the-end cases are ignored; otherwise the owner is removed and rows
        // from that index on rebind, so their delete listeners capture the new positions.
        if (owners != null && owners.size() != 0 && adapterPosition < owners.size()) {
            owners.remove(adapterPosition);
            notifyItemRemoved(adapterPosition);
            notifyItemRangeChanged(adapterPosition, getItemCount());
        }
    }

    public StoreOwnerUser getOwner(int position) {
        // Returns null instead of throwing when the list is null or empty or the position is at or
        // past the end.
        return owners == null || owners.size() == 0 || position >= owners.size() ? null : owners.get(position);
    }
}
