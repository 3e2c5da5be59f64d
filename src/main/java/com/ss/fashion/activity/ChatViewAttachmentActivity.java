/*
 * Displays one chat attachment, an image or a video, stored in Firebase Storage. The intent
 * supplies the conversation id, file name and type. The file's download URL is fetched
 * asynchronously, and on success the image goes into the Fresco view or the video streams in the
 * VideoView, with the other view hidden. A failed lookup is logged and an error dialog is shown.
 */
package com.ss.fashion.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valtatec.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.ss.fashion.utils.Logger;

public class ChatViewAttachmentActivity extends BaseActivity {

    private MediaController mediaController;

    SimpleDraweeView imageView;
    VideoView videoView;

    /**
     * Start position in milliseconds passed to seekTo. Nothing in this class changes it from 0, so
     * a video starts from the beginning and plays automatically.
     */
    private int seekPosition = 0;

    private void loadAttachment() {

        String conversationId = getIntent().getStringExtra("conversationId");
        final String name = getIntent().getStringExtra("name");
        final String type = getIntent().getStringExtra("type");

        imageView = (SimpleDraweeView) findViewById(R.id.image_attachment_detail);
        videoView = (VideoView) findViewById(R.id.video_attachment_detail);

        // The storage path is "store_messages/" + conversationId + "/" + name. Through string
        // concatenation, a missing extra becomes the text "null" in the path.
        FirebaseStorage.getInstance().getReference()
                .child("store_messages/" + conversationId + "/" + name)
                .getDownloadUrl()
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUrl) {
                        // The type is compared ignoring case, so "IMAGE" or "Video" also match.
                        // Any other type leaves both views visible and loads nothing.
                        if ("image".equalsIgnoreCase(type)) {
                            imageView.setImageURI(downloadUrl);
                            videoView.setVisibility(View.GONE);
                        } else if ("video".equalsIgnoreCase(type)) {
                            // The controller is created and attached once, then reused if this
                            // callback runs again.
                            if (mediaController == null) {
                                mediaController = new MediaController(ChatViewAttachmentActivity.this);
                                // Set the videoView that acts as the anchor for the controller
                                mediaController.setAnchorView(videoView);
                                // Set MediaController for VideoView
                                videoView.setMediaController(mediaController);
                            }

                            videoView.requestFocus();
                            videoView.setVideoURI(downloadUrl);
                            // Progress stays visible until the player reports that it is prepared.
                            showProgress();

                            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                // Close the progress bar and play the video
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    videoView.seekTo(seekPosition);
                                    // Playback starts, and the progress is hidden, only when the
                                    // start position is 0; otherwise the player only seeks.
                                    if (seekPosition == 0) {
                                        videoView.start();
                                        hideProgress();
                                    }
                                }
                            });

                            imageView.setVisibility(View.GONE);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.error(e);
                        // The error dialog is built from string resources for its title, message
                        // and button.
                        showDialogRes(R.string.lb_error, R.string.msg_general_error, R.string.lb_ok);
                    }
                });
    }

    @Override
    public void onLocationUpdated(double lat, double lon) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_view_attachment);

        setToolbarTitle(getString(R.string.message));
        loadAttachment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
