/*
 * Shows notifications in a RecyclerView with one swipeable row per item, where a swipe pulls out a
 * delete icon. The caller passes in a list that the adapter holds and changes, and can also set a
 * delete listener and a click listener. bindNotification fills each row through getNotification,
 * which returns null instead of throwing for an empty list or an out-of-range position. Tapping a
 * row opens a web view when the notification has an advertising URL, and otherwise calls the click
 * listener. removeNotification takes the item out of the shared list and tells the RecyclerView
 * which rows moved.
 */
package com.ss.fashion.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.valtatec.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.fashion.activity.WebViewActivity;
import com.ss.fashion.model.NotificationResponseModel.NotificationModel;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.network.NetworkConfig;

import java.util.List;

public class NotificationAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
    private Context context;
    private NotificationDeleteListener deleteListener;
    private NotificationClickListener clickListener;

    /**
     * Held by reference from the constructor, so removeNotification also shrinks the caller's
     * list.
     */
    private List<NotificationModel> notifications;

    /**
     * Receives the row's bound position when its delete icon is tapped. The adapter removes
     * nothing on its own; the row goes away only if the listener calls removeNotification.
     */
    public interface NotificationDeleteListener{
        void onItemDelete(int position);
    }

    /**
     * Called only for notifications whose advertising URL is blank, because the others open the
     * web view directly.
     */
    public interface NotificationClickListener{
        void onItemClick(int position);
    }

    public NotificationAdapter(Context context, List<NotificationModel> notifications) {
        this.notifications = notifications;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNotificationViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder comes from createNotificationViewHolder, so this cast always holds.
        bindNotification((NotificationViewHolder)viewHolder, position);
    }

    public void setDeleteListener(NotificationDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setItemClickListener(NotificationClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * If getNotification returns null, the row is left unchanged and no listeners are attached.
     */
    public void bindNotification(final NotificationViewHolder holder, final int position) {
        final NotificationModel notificationModel = getNotification(position);
        if(notificationModel != null) {
            holder.messageText.setText(notificationModel.getContent());
            holder.dateText.setText(notificationModel.getCreatedDate());
            holder.blueDot.setVisibility(notificationModel.isRead() ? View.GONE: View.VISIBLE);

            // Store title is shown in bold at the end of the formatted text
            String content = context.getString(R.string.notification_store_title, notificationModel.getTitle());
            SpannableString spannable = new SpannableString(content);
            // The bold span covers the last title.length() characters, so only the title is bold
            // when the formatted string ends with it. For example, a 20-character result with the
            // title "Shop" makes characters 16 to 20 bold.
            spannable.setSpan(new StyleSpan(Typeface.BOLD), content.length() - notificationModel.getTitle().length(), content.length(), 0);
            holder.storeTitleText.setText(spannable);

            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            // A reused row may still be swiped open from the notification it showed before.
            holder.swipeLayout.close(false);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) deleteListener.onItemDelete(position);
                }
            });

            holder.frontLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!StringUtils.isBlank(notificationModel.getAdvertisingUrl())){
                        Intent intent = new Intent(context, WebViewActivity.class);
                        // WebViewActivity has to read the address from the "URL" extra key.
                        intent.putExtra("URL", notificationModel.getAdvertisingUrl());
                        context.startActivity(intent);
                    } else {
                        if (clickListener != null) clickListener.onItemClick(position);
                    }
                }
            });

            // A blank store image falls back to a bundled drawable. Otherwise the stored path is
            // appended to NetworkConfig.baseUrl, so the path has to be relative to that base.
            Uri img = StringUtils.isBlank(notificationModel.getStoreImage())? com.facebook.common.util.UriUtil.getUriForResourceId(R.drawable.zara):Uri.parse(NetworkConfig.baseUrl + notificationModel.getStoreImage());
            holder.shopAvatar.setImageURI(img);
        }
    }

    public NotificationViewHolder createNotificationViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    /**
     * Returns null for a null or empty list and for any position at or past the size, so
     * bindNotification skips those rows.
     */
    public NotificationModel getNotification (int position) {

        if(notifications != null && notifications.size() != 0) {
            if (position < notifications.size())
                return notifications.get(position);
            else return null;
        } else  return null;

    }

    /**
     * Positions at or past the size are ignored. After removing, notifyItemRangeChanged rebinds
     * every row from the removed position onward, so their click handlers pick up their new
     * positions. For example, removing index 2 of 5 rebinds the rows now at 2 and 3.
     */
    public void removeNotification(int position){
        if(notifications != null && notifications.size() != 0) {
            if (position < notifications.size()) {
                notifications.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, getItemCount());
            }
        }
    }

    /**
     * Finds each child view once when the holder is created, so binding does not search the view
     * tree again.
     */
    static class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView            messageText;
        TextView            dateText;
        ImageView           blueDot;
        SimpleDraweeView    shopAvatar;
        TextView            storeTitleText;
        ImageView           deleteIcon;
        SwipeLayout         swipeLayout;
        LinearLayout        deleteButton;
        LinearLayout        frontLayout;

        public NotificationViewHolder(View itemView) {
            super(itemView);

            swipeLayout = itemView.findViewById(R.id.swipe);
            deleteButton = itemView.findViewById(R.id.delete);
            frontLayout = itemView.findViewById(R.id.front);
            messageText = itemView.findViewById(R.id.tv_notification_message);
            dateText = itemView.findViewById(R.id.tv_date);
            blueDot = itemView.findViewById(R.id.iv_blue_dot);
            deleteIcon = itemView.findViewById(R.id.iv_delete_notification);
            storeTitleText = itemView.findViewById(R.id.tv_store_title);
            shopAvatar = itemView.findViewById(R.id.iv_shop_avatar);
        }
    }

    /**
     * The swipe library looks up each row's SwipeLayout by this id, which is the same id the
     * holder uses.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }
}
