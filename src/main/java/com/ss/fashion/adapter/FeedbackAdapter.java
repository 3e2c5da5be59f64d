/*
 * Shows a product's feedback entries in a RecyclerView, followed by one final row that holds the
 * comment input and a "view more" link. The constructor always ends the list with a null
 * placeholder. getItemViewType maps that last position to type 0 (HeaderViewHolder) and every
 * other position to type 1 (FeedbackViewHolder), and addFeedbacks inserts new entries just before
 * it. Both holder kinds get the same reply and view-more listeners on every bind. A scroll offset
 * fed in through addScrollDelta decides, at bind time, whether the final row shows its view-more
 * link.
 */
package com.ss.fashion.adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatec.R;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.fashion.model.response.store.FeedbackModel.FeedbackContent;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.NetworkConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.BaseViewHolder> {
    private Context context;
    private List<FeedbackContent> feedbacks;
    private ReplyListener replyListener;
    private ViewMoreListener viewMoreListener;

    /**
     * Running total of the deltas passed to addScrollDelta.
     */
    private int scrollOffset = 0;
    /**
     * Last delta passed to addScrollDelta. It starts at -1, so the non-zero test in bindItem
     * passes before any delta arrives.
     */
    private int lastScrollDelta = -1;

    public FeedbackAdapter(List<FeedbackContent> feedbackContents, Context context, ReplyListener replyListener, ViewMoreListener viewMoreListener) {
        this.feedbacks = feedbackContents;
        this.context = context;
        this.replyListener = replyListener;
        this.viewMoreListener = viewMoreListener;
        // the trailing null entry is the placeholder for the comment input row
        if (this.feedbacks == null || this.feedbacks.size() == 0) {
            this.feedbacks = new ArrayList<>();
            feedbacks.add(null);
        } else {
            // This appends to the caller's own list, so the list passed in also gains the trailing
            // null.
            feedbacks.add(feedbacks.size(), null);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(BaseViewHolder holder, int position) {
        // The last position passes the null placeholder, and HeaderViewHolder.bind does not read
        // its argument.
        holder.bind(feedbacks.get(position));
        holder.bindListeners(replyListener, viewMoreListener);
        // Visible only when the offset is a positive multiple of 5 and the last delta was not 0.
        // Offset 10 after a delta of 5 shows it; offset 7 or 0 hides it. FeedbackViewHolder
        // ignores this call, so it affects only the final row.
        holder.setViewMoreVisible(scrollOffset%5 == 0 && scrollOffset >= 5 && lastScrollDelta != 0);
    }

    @Override
    public int getItemCount() {
        return feedbacks.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The final position, which holds the null placeholder, is type 0 and inflates the input
        // row; all other positions are type 1.
        if (position == (feedbacks.size() - 1)) return 0;
        return 1;
    }

    public void addFeedbacks(List<FeedbackContent> list) {
        int prevCount = feedbacks.size();
        // Inserting at size-1 keeps the null placeholder last. With 3 entries plus the placeholder
        // (size 4), adding 2 puts them at positions 3 and 4 and moves the placeholder to 5.
        feedbacks.addAll(feedbacks.size()-1, list);
        notifyItemRangeInserted(prevCount - 1, list.size());
        // Rebinds the final row so its view-more visibility is recomputed from the current scroll
        // state.
        notifyItemChanged(feedbacks.size() - 1);
    }

    public BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        View v;
        if (viewType == 0) {
            v = inflater.inflate(R.layout.layout_comments, parent, false);
            holder = new HeaderViewHolder(v);
        } else {
            v = inflater.inflate(R.layout.item_feedback_user, parent, false);
            holder = new FeedbackViewHolder(v, context);
        }
        return holder;
    }

    /**
     * Both values are read only when a row is bound, so nothing changes on screen until a row is
     * rebound.
     */
    public void addScrollDelta(int dx) {
        scrollOffset += dx;
        lastScrollDelta = dx;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bindListeners(ReplyListener replyListener, ViewMoreListener viewMoreListener);

        abstract void bind(FeedbackContent feedbackContent);

        abstract void setViewMoreVisible(boolean visible);

    }

    public static class HeaderViewHolder extends BaseViewHolder {
        LinearLayout inputContainer;
        TextView viewMoreText;
        private ReplyListener replyListener;
        private ViewMoreListener viewMoreListener;
        private String avatarUrl;
        SimpleDraweeView currentUserAvatar;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            inputContainer = itemView.findViewById(R.id.ll_input_item_container);
            viewMoreText = itemView.findViewById(R.id.tv_view_more_comments);
            currentUserAvatar = itemView.findViewById(R.id.current_user_avatar);
            // Read once when the holder is created, so a later change to the stored avatar appears
            // only in newly created holders.
            avatarUrl = SharedPrefs.getString("userAvatar", "");
        }


        @Override
        void bindListeners(ReplyListener replyListener, ViewMoreListener viewMoreListener) {
            this.replyListener = replyListener;
            this.viewMoreListener = viewMoreListener;
        }

        @Override
        void bind(FeedbackContent feedbackContent) {
            // The click handlers read the listener fields at click time, so bindListeners running
            // after bind still takes effect.
            inputContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (replyListener != null) {
                        // Passes 0, the same value FeedbackViewHolder uses as the parentId of a
                        // top-level entry.
                        replyListener.onReply(0);
                    }
                }
            });

            viewMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewMoreListener != null) {
                        viewMoreListener.onViewMore();
                    }
                }
            });

            // An empty stored URL falls back to the bundled default icon. This includes the ""
            // default used when nothing is stored.
            if (avatarUrl.isEmpty()) {
                currentUserAvatar.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_user_default));
            } else {
                currentUserAvatar.setImageURI(avatarUrl);
            }
        }

        @Override
        void setViewMoreVisible(boolean visible) {
            viewMoreText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static class FeedbackViewHolder extends BaseViewHolder {
        SimpleDraweeView avatar;
        TextView nameText;
        TextView commentText;
        TextView replyText;
        RatingBar ratingBar;
        RelativeLayout container;
        private Context context;

        private ReplyListener replyListener;
        private ViewMoreListener viewMoreListener;


        public FeedbackViewHolder(View itemView, Context context) {
            super(itemView);
            avatar = itemView.findViewById(R.id.circular_avatar_user);
            ratingBar = itemView.findViewById(R.id.rt_rating);
            commentText = itemView.findViewById(R.id.tv_comment);
            nameText = itemView.findViewById(R.id.tv_name_user);
            container = itemView.findViewById(R.id.rl_comment_container);
            replyText = itemView.findViewById(R.id.tv_reply);
            this.context = context;
        }

        @Override
        void bind(final FeedbackContent feedbackContent) {
            if (feedbackContent.getAvatar() != null) {
                // Values that do not start with "http" are treated as server paths: "/img/a.png"
                // becomes NetworkConfig.baseUrl + "/img/a.png". A null avatar uses the default
                // icon instead.
                avatar.setImageURI(!feedbackContent.getAvatar().startsWith("http") && !feedbackContent.getAvatar().startsWith("https")
                        ? NetworkConfig.baseUrl + feedbackContent.getAvatar() : feedbackContent.getAvatar());
            } else {
                avatar.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_user_default));
            }
            final int id;
            // parentId 0 marks a top-level entry. It gets a reply link that reports its own id and
            // a left padding of 20 px. Replies hide the link and indent to 120 px. Each branch
            // sets both visibility and padding because holders are reused across rows.
            if (feedbackContent.getParentId() == 0) {
                id = feedbackContent.getId();
                replyText.setVisibility(View.VISIBLE);
                container.setPadding(20, 10, 10, 10);
                replyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (replyListener != null) {
                            replyListener.onReply(id);
                        }
                    }
                });
            } else {
                replyText.setVisibility(View.GONE);
                container.setPadding(120, 10, 10, 10);
            }

            commentText.setText(feedbackContent.getContent());
            // createdDate is read as epoch milliseconds. The label shows a two-digit day and short
            // month name in the default locale, then " - " and the username.
            Date date = new Date();
            date.setTime(feedbackContent.getCreatedDate());
            nameText.setText(new SimpleDateFormat("dd MMM").format(date) + " - " + feedbackContent.getUsername());
            // Ratings of 0 or less remove the bar, so unrated entries take no space.
            if (feedbackContent.getRate() > 0) {
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setRating((float) feedbackContent.getRate());
            } else {
                ratingBar.setVisibility(View.GONE);
            }
            // Owned entries get store_row_color2 and others get store_row_color1. Both branches
            // set a color because a recycled row would otherwise keep the previous one.
            if (feedbackContent.isOwner()) {
                container.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.store_row_color2, null));
            } else {
                container.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.store_row_color1, null));
            }
        }

        @Override
        void bindListeners(ReplyListener replyListener, ViewMoreListener viewMoreListener) {
            this.replyListener = replyListener;
            this.viewMoreListener = viewMoreListener;
        }

        @Override
        void setViewMoreVisible(boolean visible) {

        }
    }

    public interface ViewMoreListener {
        void onViewMore();
    }

    public interface ReplyListener {
        /**
         * Receives the id of the top-level entry being replied to, or 0 from the input row.
         */
        void onReply(int feedbackId);
    }
}
