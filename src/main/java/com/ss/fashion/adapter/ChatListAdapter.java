/*
 * Shows the user's conversations as swipeable rows with name, last message, date, unread count and
 * avatar, where a swipe pulls out a delete button. onBindViewHolder hands each holder to bindChat.
 * Tapping the front layout opens ChatRoomActivity for that conversation. The delete button sends a
 * request whose URL template depends on whether the adapter was built for group conversations. A
 * successful delete removes the entry from the shared messages list and notifies the RecyclerView,
 * and addMessages appends further pages at the end.
 */
package com.ss.fashion.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.valtatec.R;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.fashion.activity.ChatRoomActivity;
import com.ss.fashion.model.CommonModel;
import com.ss.fashion.model.chat.ChatMessageResponseModel;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;

import java.util.List;

public class ChatListAdapter extends RecyclerSwipeAdapter {

    /**
     * Held by reference, so deletions and appends made here also change the caller's list.
     */
    private List<ChatMessageResponseModel.MessageModel> messages;
    private Context context;
    /**
     * Fixed at construction, it picks the delete template for every row of this adapter.
     */
    private boolean isGroup;


    public ChatListAdapter(Context context, List<ChatMessageResponseModel.MessageModel> messages, boolean isGroup) {
        this.context = context;
        this.messages = messages;
        this.isGroup = isGroup;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return inflateChatView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChat((ChatViewHolder) holder, position);
    }

    public void bindChat(final ChatViewHolder holder, final int position) {
        final ChatMessageResponseModel.MessageModel message = getMessage(position);
        // If getMessage returns null, the row keeps whatever it showed when last bound.
        if (message != null) {

            // A null last message clears the text view, so a recycled row shows no earlier text.
            if (message.getLastMessage() != null) {
                holder.messageText.setText(message.getLastMessage());
            } else {
                holder.messageText.setText("");
            }
            holder.dateText.setText(message.getLastMessageDate());
            holder.nameText.setText(message.getName());
            // The badge appears for any non-null, non-zero count. A count of 3 shows "3", while
            // null or 0 hides the badge.
            if (message.getUnReadMsg() != null && message.getUnReadMsg() != 0) {
                holder.unreadCount.setVisibility(View.VISIBLE);
                holder.unreadCount.setText(String.valueOf(message.getUnReadMsg()));
            } else {
                holder.unreadCount.setVisibility(View.GONE);
            }
            // Set on every bind, so the back layout slides out alongside the front one.
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            holder.frontLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChatRoomActivity.class);
                    intent.putExtra("conversationId", message.getConversationId());
                    context.startActivity(intent);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int userId = SharedPrefs.getIntOrDefault("userid");
                    // Group conversations use template 285 and all others use 271. Either one is
                    // formatted with the conversation id first and the user id second.
                    int deleteConversationTemplate = isGroup ? 285 : 271;
                    String deleteURL = NetworkConfig.getPrefixedString(deleteConversationTemplate);

                    GsonRequest<CommonModel> request = new GsonRequest<CommonModel>(String.format(
                            deleteURL,
                            message.getConversationId(),
                            userId
                    ), CommonModel.class,
                            new Response.Listener<CommonModel>() {
                                @Override
                                public void onResponse(CommonModel commonModel) {
                                    // The entry is looked up again, since an earlier removal may
                                    // have moved it. It is removed from the list before the adapter
                                    // calls below, so getItemCount already reflects the removal.
                                    int index = messages.indexOf(message);
                                    // A negative index means the entry is already gone, for
                                    // example when a second tap's response arrives after the first
                                    // one removed it, and then nothing changes.
                                    if (index < 0) return;
                                    messages.remove(index);
                                    notifyItemRemoved(index);
                                    notifyItemRangeChanged(index, getItemCount());
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError requestError) {
                            // A failed delete is only logged, and the row stays in the list.
                            Logger.debug(requestError.getLocalizedMessage());
                        }
                    });
                    RequestManager.getInstance().add(request);
                }
            });
            // A blank avatar shows the default icon. A value containing "http" is used as it
            // stands, and any other value is appended to NetworkConfig.baseUrl.
            if (!StringUtils.isBlank(message.getAvatar())) {
                String avatarUrl = message.getAvatar();
                if (!message.getAvatar().contains("http")) {
                    avatarUrl = NetworkConfig.baseUrl + message.getAvatar();
                }
                holder.avatar.setImageURI(Uri.parse(avatarUrl));
            } else {
                holder.avatar.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_user_default));
            }

        }
    }

    /**
     * Only the new range is announced. With 8 rows and 4 new conversations, rows 8 to 11 are
     * reported as inserted.
     */
    public void addMessages(List<ChatMessageResponseModel.MessageModel> listMessages) {
        int start = messages.size();
        messages.addAll(listMessages);
        notifyItemRangeInserted(start, listMessages.size());
    }

    public ChatViewHolder inflateChatView(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        return new ChatViewHolder(v);
    }

    /**
     * Returns null for a null list, an empty list, or a position at or past the end.
     */
    public ChatMessageResponseModel.MessageModel getMessage(int position) {
        if (messages != null && messages.size() != 0 && position < messages.size()) {
            return messages.get(position);
        }
        return null;
    }

    static class ChatViewHolder extends RecyclerView.ViewHolder {
        // Swipe
        SwipeLayout swipeLayout;
        LinearLayout backLayout;
        TextView deleteButton;
        LinearLayout frontLayout;

        SimpleDraweeView avatar;
        TextView messageText;
        TextView dateText;
        TextView nameText;
        TextView unreadCount;

        public ChatViewHolder(View itemView) {
            super(itemView);
            // swipe
            swipeLayout = itemView.findViewById(R.id.swipe_chat);
            backLayout = itemView.findViewById(R.id.back_chat);
            deleteButton = itemView.findViewById(R.id.iv_delete_conversation);
            frontLayout = itemView.findViewById(R.id.front_chat);


            messageText = itemView.findViewById(R.id.tv_chat_message);
            dateText = itemView.findViewById(R.id.tv_chat_date);
            nameText = itemView.findViewById(R.id.tv_to_user_name);
            avatar = itemView.findViewById(R.id.iv_to_user_avatar);
            unreadCount = itemView.findViewById(R.id.tvCountMessage);
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Must match the SwipeLayout id that ChatViewHolder looks up, so the swipe library finds
        // the same view.
        return R.id.swipe_chat;
    }
}
