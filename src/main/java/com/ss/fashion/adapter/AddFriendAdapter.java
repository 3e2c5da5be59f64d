/*
 * Shows a swipeable list of users with name, email and avatar, and lets the user either open a
 * chat with an existing friend or send an add-friend request to anyone else. onCreateViewHolder
 * inflates item_add_friend into an AddFriendViewHolder, and onBindViewHolder hands it to
 * bindFriend, which fills the views and attaches both click handlers. The handlers share one piece
 * of state, the add button's visibility: a row tap opens ChatRoomActivity only while that button
 * is hidden. A successful add request removes the row from the shared friends list, and addFriends
 * appends further pages at the end.
 */
package com.ss.fashion.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.valtatec.R;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.fashion.activity.ChatRoomActivity;
import com.ss.fashion.model.CommonModel;
import com.ss.fashion.model.Friend;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;

import java.util.List;

public class AddFriendAdapter extends RecyclerSwipeAdapter {
    /**
     * Held by reference, so removals and appends made here also change the caller's list.
     */
    private List<Friend> friends;
    private Context context;


    public AddFriendAdapter(Context context, List<Friend> friends) {
        this.context = context;
        this.friends = friends;
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return inflateFriendView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFriend((AddFriendViewHolder) holder, position);
    }

    /**
     * If getFriend returns null for this position, the holder is left exactly as it was last
     * bound.
     */
    public void bindFriend(final AddFriendViewHolder holder, int position) {
        final Friend friend = getFriend(position);
        if (friend != null) {
            holder.userName.setText(friend.getFullName());
            // Falls back to empty text so that a recycled row does not keep the previous user's
            // email.
            String email = "";
            if (friend.getEmail() != null) {
                email = friend.getEmail();
            }
            holder.email.setText(email);
            holder.friendItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add button is hidden only when friend.getFriend() is true, so only
                    // existing friends open a chat. The id comes from the holder field set below.
                    if (holder.addButton.getVisibility() == View.GONE) {
                        Intent intent = new Intent(context, ChatRoomActivity.class);
                        intent.putExtra("conversationId", holder.conversationId);
                        context.startActivity(intent);
                    }
                }
            });
            if (friend.getFriend()) {
                holder.addButton.setVisibility(View.GONE);
                // conversationId is written only for friends. For other rows the holder keeps
                // whatever value it already had.
                holder.conversationId = friend.getConversationId();
            } else {
                holder.addButton.setVisibility(View.VISIBLE);
            }

            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request URL comes from the template that NetworkConfig.getPrefixedString
                    // returns for 282, formatted with the stored user id first and this row's
                    // friend id second.
                    int userId = SharedPrefs.getIntOrDefault("userid");
                    GsonRequest<CommonModel> request = new GsonRequest<CommonModel>(String.format(
                            NetworkConfig.getPrefixedString(282),
                            userId,
                            friend.getId()
                    ), CommonModel.class,
                            new Response.Listener<CommonModel>() {
                                @Override
                                public void onResponse(CommonModel commonModel) {
                                    // The position is read when the response arrives rather than
                                    // taken from bind time, since rows may have moved while the
                                    // request was in flight. notifyItemRangeChanged then refreshes
                                    // every row after the removed one.
                                    int position = holder.getAdapterPosition();
                                    friends.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, getItemCount());
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError requestError) {
                            // A failed request is only logged, and the row stays in the list.
                            Logger.debug(requestError.getLocalizedMessage());
                        }
                    });
                    RequestManager.getInstance().add(request);
                }
            });
            // A blank avatar shows the default icon. A value containing "http" anywhere is used as
            // it stands. Any other value is appended to NetworkConfig.baseUrl, so "img/a.png"
            // becomes baseUrl + "img/a.png".
            if (!StringUtils.isBlank(friend.getAvatar())) {
                String avatarUrl = friend.getAvatar();
                if (!friend.getAvatar().contains("http")) {
                    avatarUrl = NetworkConfig.baseUrl + friend.getAvatar();
                }
                holder.avatar.setImageURI(Uri.parse(avatarUrl));
            } else {
                holder.avatar.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_user_default));
            }
        }
    }

    /**
     * Only the new range is announced. With 10 rows and 5 new friends, start is 10, and rows 10 to
     * 14 are reported as inserted.
     */
    public void addFriends(List<Friend> friendList) {
        int start = friends.size();
        friends.addAll(friendList);
        notifyItemRangeInserted(start, friendList.size());
    }

    public AddFriendViewHolder inflateFriendView(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_add_friend, parent, false);
        return new AddFriendViewHolder(v);
    }

    public Friend getFriend(int position) {
        // Returns null for a null list, an empty list, or a position at or past the end.
        if (friends != null && friends.size() != 0 && position < friends.size()) {
            return friends.get(position);
        }
        return null;
    }

    static class AddFriendViewHolder extends RecyclerView.ViewHolder {
        LinearLayout friendItem;
        SimpleDraweeView avatar;
        TextView userName;
        TextView email;
        ImageView addButton;
        String conversationId = "";

        public AddFriendViewHolder(View itemView) {
            super(itemView);
            friendItem = itemView.findViewById(R.id.item_friend);
            userName = itemView.findViewById(R.id.tv_user_name);
            email = itemView.findViewById(R.id.tv_email_name);
            avatar = itemView.findViewById(R.id.iv_user_avatar);
            addButton = itemView.findViewById(R.id.iv_add_friend);
        }
    }

    /**
     * Every row uses the view with id R.id.swipe as its swipe layout.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }
}
