/*
 * Shows the file attachments of one chat conversation, loading each preview from Firebase Storage
 * under store_messages/ followed by the conversation id. onBindViewHolder hands each holder to
 * bindAttachment, which asks Firebase for a download URL and fills the holder asynchronously once
 * the URL arrives. Tapping a loaded image opens ChatViewAttachmentActivity with the conversation
 * id, file name and kind. The conversation id given to the constructor is shared by the storage
 * path and the intent extras.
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

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.valtatec.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.ss.fashion.activity.ChatViewAttachmentActivity;
import com.ss.fashion.model.chat.FileMessage;

import java.util.List;

public class AttachmentAdapter extends RecyclerSwipeAdapter {

    /**
     * Held by reference to the caller's list. Positions index directly into it.
     */
    private List<FileMessage> messages;
    private Context context;
    /**
     * Used both as the storage folder name and as an intent extra, so both must refer to the same
     * conversation.
     */
    private String conversationId;

    public AttachmentAdapter(Context context, List<FileMessage> messages, String conversationId) {
        this.context = context;
        this.messages = messages;
        this.conversationId = conversationId;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return inflateAttachmentView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAttachment((AttachmentViewHolder) holder, position);
    }

    /**
     * The image, icon and click handler are set only when the download URL arrives. Until then, or
     * if the lookup fails, the holder keeps what it showed before. A URL that arrives after the
     * holder was bound to another row is dropped.
     */
    public void bindAttachment(final AttachmentViewHolder holder, final int position) {
        // A null message, returned for an empty list or an out-of-range position, skips the lookup
        // entirely.
        final FileMessage message = getMessage(position);
        if (message != null) {
            StorageReference storageRef = FirebaseStorage.getInstance().getReference();
            // The kind is compared ignoring case, so "Video" and "VIDEO" also match. Videos load
            // their thumbnail file as the preview image, while every other kind loads the file
            // under its own name.
            String fileName = "video".equalsIgnoreCase(message.getKind()) ? message.getThumbURL() : message.getName();
            // The full path is store_messages/, then conversationId, then a slash, then the chosen
            // file name. A file named "a.jpg" in conversation "c1" is read from
            // store_messages/c1/a.jpg.
            StorageReference pathReference = storageRef.child("store_messages/" + conversationId + "/" + fileName);
            pathReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    if (holder.getAdapterPosition() != position) return;
                    holder.image.setImageURI(uri);
                    // The icon is set on every successful load, so a recycled holder never keeps a
                    // video icon from an earlier row.
                    holder.videoIcon.setVisibility("video".equalsIgnoreCase(message.getKind()) ? View.VISIBLE : View.GONE);
                    holder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ChatViewAttachmentActivity.class);
                            intent.putExtra("conversationId", conversationId);
                            // The viewer receives the real file name, not the thumbnail name,
                            // together with the kind, so it can open the full video.
                            intent.putExtra("name", message.getName());
                            intent.putExtra("type", message.getKind());
                            context.startActivity(intent);
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // download failures are ignored
                }
            });

        }
    }

    public AttachmentViewHolder inflateAttachmentView(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_attachment, parent, false);
        return new AttachmentViewHolder(v);
    }

    /**
     * Returns null for a null list, an empty list, or a position at or past the end.
     */
    public FileMessage getMessage(int position) {
        if (messages != null && messages.size() != 0 && position < messages.size()) {
            return messages.get(position);
        }
        return null;
    }

    static class AttachmentViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        ImageView videoIcon;

        public AttachmentViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_attachment);
            videoIcon = itemView.findViewById(R.id.iv_video_attachment_icon);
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
