/*
 * Runs one chat conversation between a user and a store over Firebase Realtime Database, with text
 * messages and image or video attachments. Setup happens in two stages. onCreate only asks the app
 * server for the conversation's participants. Its callback fills the id, name and avatar fields,
 * starts the owner-list request and then calls initViews, which builds the list and attaches the
 * live message and typing listeners. Messages are kept oldest first in a Conversation shared with
 * MessageAdapter: live ones are appended, and older pages are prepended when the list is scrolled
 * to the top, with lastMessageId as the cursor. Sending pushes a Message to the conversation's
 * node after uploading any attachments to Firebase Storage, and server requests notify the other
 * side, mark the conversation read on resume and report the last message on pause.
 */
package com.ss.fashion.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtatec.R;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.ss.fashion.adapter.AttachmentAdapter;
import com.ss.fashion.model.CommonModel;
import com.ss.fashion.model.chat.Attachment;
import com.ss.fashion.model.chat.Conversation;
import com.ss.fashion.model.chat.FileMessage;
import com.ss.fashion.model.chat.FromUser;
import com.ss.fashion.model.chat.Message;
import com.ss.fashion.model.chat.StaticConfig;
import com.ss.fashion.utils.DateUtils;
import com.ss.fashion.utils.ImageSizeConstants;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.JsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.custom.FabyChatListView;
import com.ss.fashion.view.custom.FabyListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own TextWatcher for the input box, which drives the shared typing node, and as its
 * own click listener for the send and attach buttons.
 */
public class ChatRoomActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private TextView typingIndicator;
    private ImageButton sendButton;
    private ImageButton sendImageButton;
    private EditText messageInput;

    private FabyChatListView chatList;

    private LinearLayoutManager layoutManager;

    /**
     * Taken from the intent extra "conversationId"; it keys every Firebase path used here
     * (store_messages/<id>, typing_indicator/<id>) and every server request.
     */
    private String conversationId;
    private Conversation conversation;

    private MediaPlayer popSound;

    /**
     * Three states: null until the first send, so messages loaded on entry neither pop nor notify;
     * true from a send until the server acknowledges the notification; then false. The pop sound
     * plays for any message added while this is non-null.
     */
    private Boolean pendingSend;

    private MessageAdapter messageAdapter;

    /**
     * Id of the oldest message held in the list, the cursor loadMoreMessages pages backwards from;
     * it stays "" until the first message arrives.
     */
    private String lastMessageId;

    /**
     * Filled from the server response in loadStoreInfo; initViews later rewrites userAvatar and
     * toUserAvatar so they mean this device's side and the other party respectively.
     */
    private Integer userId;
    private String userName;
    private String userAvatar;
    private Integer storeId;
    private String storeName;
    private String storeAvatar;
    private Integer toUserId;
    private String toUserName;
    private String toUserAvatar;

    /**
     * Hold the content and time of the newest message the listener has seen; reportLastMessage
     * sends them to the server.
     */
    private String lastMessageContent;
    private long lastMessageTime;
    /**
     * Callbacks read the activity's state through this reference and return early when it has been
     * cleared.
     */
    private WeakReference<ChatRoomActivity> activityRef;

    /**
     * Trimmed text from the last send click; the attachment message built after all uploads finish
     * carries it as its content.
     */
    private String messageText;

    /**
     * pendingUris holds the files of the current pick, and fileMessages gets one entry per
     * finished upload; the combined message is sent once the two sizes match.
     */
    private List<Uri> pendingUris;
    private List<FileMessage>fileMessages;

    private final int requestCode = 71;
    /**
     * Set for each video in uploadAttachments; the duration is in milliseconds, as read from the
     * file's metadata.
     */
    private Uri videoUri;
    private long videoDuration;

    private int messageOffset = 0;
    /**
     * Number of messages in the live listener's initial window and in each older page.
     */
    private int pageSize = 10;

    /**
     * The typing node holds, as a string, the id of whoever last typed, or "" or nothing once
     * cleared. The indicator shows only when that id is set and differs from this device's user:
     * with current user 7, a node value of "12" shows it and "7" hides it.
     */
    private ValueEventListener typingListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            if (activityRef.get() == null) return;

            Integer currentUserId = SharedPrefs.getIntOrDefault("userid");
            String typingText = null;

            if (dataSnapshot.getValue() != null) {
                typingText = (String) (dataSnapshot.getValue());
                if (StringUtils.isBlank(typingText) || typingText.equals(String.valueOf(currentUserId))) {
                    activityRef.get().typingIndicator.setVisibility(View.GONE);
                    return;
                }
                if (!StringUtils.isBlank(typingText) && !typingText.equals(String.valueOf(currentUserId))) {
                    activityRef.get().typingIndicator.setVisibility(View.VISIBLE);
                    return;
                }
            }

            // A missing node, as after reportLastMessage deletes it, reads as null and hides the
            // indicator.
            activityRef.get().typingIndicator.setVisibility(View.GONE);
        }

        @Override
        public void onCancelled(DatabaseError firebaseError) {

        }
    };

    /**
     * When attached, Firebase calls onChildAdded once for each of the last pageSize messages
     * ordered by "id", then once for every later message, so the list grows at its end in order.
     */
    private ChildEventListener messageListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {

            if (activityRef.get() == null) return;

            if (dataSnapshot.getValue() != null) {
                Message newMessage = new Message();
                try {
                    // If the snapshot cannot be mapped to Message, the error is logged and
                    // newMessage keeps the empty Message made above.
                    newMessage = dataSnapshot.getValue(Message.class);
                } catch (Exception e) {
                    Logger.error(e);
                }

                if (newMessage != null && newMessage.getContent() != null) {
                    activityRef.get().lastMessageContent = newMessage.getContent();
                }

                // createMessage writes times in UTC with a literal Z; the time is converted with
                // DateUtils.toLocal before its milliseconds are kept for reportLastMessage.
                if (DateUtils.parseDate(newMessage.getTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") != null) {
                    Date localDate = DateUtils.toLocal(DateUtils.parseDate(newMessage.getTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
                    activityRef.get().lastMessageTime = localDate.getTime();
                }

                activityRef.get().conversation.getListMessageData().add(newMessage);
                // Index 0 is the oldest message held and serves as the paging cursor; an append
                // changes it only when the list was empty before.
                lastMessageId = activityRef.get().conversation.getListMessageData().get(0).getId();

                activityRef.get().messageAdapter.notifyDataSetChanged();

                // Scrolls to the newest entry so each arriving message comes into view.
                activityRef.get().layoutManager.scrollToPosition(activityRef.get().conversation.getListMessageData().size() - 1);

                if (activityRef.get().pendingSend != null && activityRef.get().popSound != null) {
                    activityRef.get().popSound.start();
                }

                // notifyNewMessage acts only while pendingSend is true, which a send on this
                // device sets, so the echo of this device's own message posts the notification
                // with its content.
                notifyNewMessage(newMessage.getContent());
            }
        }

        @Override
        public void onCancelled(DatabaseError firebaseError) {

        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and Firebase listeners are not set up here; they wait for loadStoreInfo's
        // response, so a failed request leaves the screen without them.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_room_activity);

        // Has to be set before any request or listener callback can run, because each one
        // dereferences it.
        activityRef = new WeakReference<>(this);

        pendingSend = null;
        lastMessageContent = "";
        messageText = "";
        lastMessageId = "";
        pendingUris = new ArrayList<>();
        fileMessages = new ArrayList<>();

        // MediaPlayer.create returns null on failure, which the message listener checks before
        // starting the sound.
        popSound = MediaPlayer.create(getApplicationContext(), R.raw.chat_pop);

        conversationId = getIntent().getStringExtra("conversationId");

        loadStoreInfo(conversationId);
    }

    /**
     * Requests the conversation's participants using the URL template
     * NetworkConfig.getPrefixedString(272), filled with the conversation id.
     */
    private void loadStoreInfo(String conversationId) {
        GsonRequest<CommonModel> request = new GsonRequest<CommonModel>(String.format(NetworkConfig.getPrefixedString(272), conversationId), CommonModel.class,
                new Response.Listener<CommonModel>() {

                    @Override
                    public void onResponse(CommonModel model) {

                        if (activityRef.get() == null) return;

                        if (model.getContents() != null) {
                            // Gson turns an untyped JSON object into a LinkedTreeMap and its
                            // numbers into Double, so ids are read as Double and narrowed with
                            // intValue; a missing key gives null.
                            LinkedTreeMap contentsInfo = (LinkedTreeMap) model.getContents();

                            Double _storeId = (Double) contentsInfo.get("storeId");
                            activityRef.get().storeId = _storeId != null ? _storeId.intValue() : null;

                            // loadOwnerList reads storeId, so it must come after storeId is set.
                            // Its reply may arrive before or after initViews creates the adapter,
                            // and loadOwnerList handles both cases.
                            activityRef.get().loadOwnerList();

                            activityRef.get().storeName = (String) contentsInfo.get("storeName");
                            activityRef.get().storeAvatar = (String) contentsInfo.get("storeAvatar");

                            Double _userId = (Double) contentsInfo.get("userId");
                            activityRef.get().userId = _userId != null ? _userId.intValue() : null;
                            activityRef.get().userName = (String) contentsInfo.get("userName");
                            activityRef.get().userAvatar = (String) contentsInfo.get("userAvatar");

                            Double _toUserId = (Double) contentsInfo.get("toUserId");
                            activityRef.get().toUserId = _toUserId != null ? _toUserId.intValue() : null;
                            activityRef.get().toUserName = (String) contentsInfo.get("toUserName");
                            activityRef.get().toUserAvatar = (String) contentsInfo.get("toUserAvatar");

                            // Set before initViews and MessageAdapter compare message senders
                            // against it.
                            StaticConfig.USER_ID = SharedPrefs.getIntOrDefault("userid");

                            // The title uses the store name and falls back to the other user's
                            // name; if both are blank the title is left unchanged.
                            if (!StringUtils.isBlank(activityRef.get().storeName)) {
                                activityRef.get().setToolbarTitle(activityRef.get().storeName);
                            } else if (!StringUtils.isBlank(activityRef.get().toUserName)) {
                                activityRef.get().setToolbarTitle(activityRef.get().toUserName);
                            }

                            // Runs only when contents is present; with no contents or a request
                            // error, the buttons, list and listeners are never set up.
                            activityRef.get().initViews();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug(error.getLocalizedMessage());
            }
        }
        );

        RequestManager.getInstance().add(request);
    }

    /**
     * Posts a JSON description of the sender, the conversation and the message text to
     * NetworkConfig.getPrefixedString(275), but only while pendingSend is true.
     */
    private void notifyNewMessage(String message) {
        if (activityRef.get().pendingSend != null && activityRef.get().pendingSend) {

            JSONObject notifyObject = new JSONObject();
            try {

                // On the conversation user's device, the sender is that user. Otherwise the sender
                // id is the current user, but the name and avatar are the store's, so the store
                // side replies under the store's identity.
                if (StaticConfig.USER_ID.equals(activityRef.get().userId)) {
                    notifyObject.put("fromUserId", activityRef.get().userId);
                    notifyObject.put("fromUserName", activityRef.get().userName);
                    notifyObject.put("fromUserAvatar", activityRef.get().userAvatar);
                } else {
                    notifyObject.put("fromUserId", StaticConfig.USER_ID);
                    notifyObject.put("fromUserName", activityRef.get().storeName);
                    notifyObject.put("fromUserAvatar", activityRef.get().storeAvatar);
                }

                notifyObject.put("conversationId", activityRef.get().conversationId);
                notifyObject.put("message", message);

            } catch (JSONException e) {
                // After a JSONException, the partly filled object is still posted.
                e.printStackTrace();
            }

            JsonRequest<CommonModel> request = new JsonRequest<CommonModel>(NetworkConfig.getPrefixedString(275), notifyObject.toString(),
                    new TypeToken<CommonModel>() {}.getType(), new Response.Listener<CommonModel>() {
                @Override
                public void onResponse(CommonModel model) {

                    if (activityRef.get() == null) return;

                    // Clearing the flag stops later messages from notifying until the next send;
                    // pendingSend stays non-null, so the pop sound keeps playing.
                    activityRef.get().pendingSend = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.debug(error.getMessage());
                }
            });

            RequestManager.getInstance().add(request);
        }
    }

    /**
     * Builds a message from the current user with status "Sent"; the id is left unset, and callers
     * assign the push key before writing it.
     */
    private Message createMessage(String messageText) {
        int currentUserId = SharedPrefs.getIntOrDefault("userid");
        final Message newMessage = new Message();

        FromUser fromUser = new FromUser();
        fromUser.setUserId((long) currentUserId);

        newMessage.setFromUser(fromUser);
        newMessage.setContent(messageText);
        newMessage.setdOS("2");
        newMessage.setStatus("Sent");
        // Stamped with the current time in UTC in the ISO pattern that the listener and the
        // adapter parse back.
        newMessage.setTime(DateUtils.formatDate(DateUtils.toUtc(new Date()), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));

        return newMessage;
    }

    /**
     * Fetches the owner list for storeId using the template NetworkConfig.getPrefixedString(277).
     */
    private void loadOwnerList() {
        GsonRequest<CommonModel> request = new GsonRequest<CommonModel>(String.format(NetworkConfig.getPrefixedString(277), storeId), CommonModel.class,
            new Response.Listener<CommonModel>() {

                @Override
                public void onResponse(CommonModel model) {
                    // Stored globally as the raw Gson list; getItemViewType looks up sender ids in
                    // it as Double values, matching how Gson parses numbers.
                    StaticConfig.listOwner = (List) model.getContents();
                    // Rebinds the rows if the adapter already exists, since each row's side
                    // depends on this list.
                    if (messageAdapter != null) messageAdapter.notifyDataSetChanged();
                }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug(error.getLocalizedMessage());
            }
        }
        );

        RequestManager.getInstance().add(request);
    }

    /**
     * Called from loadStoreInfo's response, after all id and avatar fields are filled, which the
     * branches below rely on.
     */
    private void initViews() {
        sendButton = (ImageButton) findViewById(R.id.btnSend);
        sendButton.setOnClickListener(this);

        sendImageButton = (ImageButton) findViewById(R.id.sendImage);
        sendImageButton.setOnClickListener(this);

        messageInput = (EditText) findViewById(R.id.editWriteMessage);
        messageInput.addTextChangedListener(this);

        typingIndicator = (TextView) findViewById(R.id.typingIndicator);
        typingIndicator.setVisibility(View.GONE);

        conversation = new Conversation();
        conversation.setConversationId(conversationId);

        chatList = (FabyChatListView) findViewById(R.id.recyclerChat);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        chatList.setLayoutManager(layoutManager);
        // Reaching the top of the list triggers loading of older messages.
        chatList.setOnScrollTopListener(new FabyChatListView.ScrollTopListener() {

            @Override
            public void onScrollTop() {
                loadMoreMessages();
            }
        });

        // The other party's avatar and name go to the friend side and the typing indicator
        if (userId.equals(StaticConfig.USER_ID)) {
            // On the conversation user's device, the other party is the store when it has an
            // avatar, otherwise the other user; the typing text names that party and keeps its
            // default if both avatars are blank.
            if (!StringUtils.isBlank(storeAvatar)) {
                toUserAvatar = storeAvatar;
                typingIndicator.setText(storeName + " is typing ...");
            } else if (!StringUtils.isBlank(toUserAvatar)) {
                typingIndicator.setText(toUserName + " is typing ...");
            }
        } else {
            // On the other device the roles swap: the own avatar becomes the store's (or else the
            // other user's), and the friend avatar becomes the conversation user's original one,
            // saved in temp.
            String temp = userAvatar;
            if (!StringUtils.isBlank(storeAvatar)) {
                userAvatar = storeAvatar;
            } else if (!StringUtils.isBlank(toUserAvatar)) {
                userAvatar = toUserAvatar;
            }
            toUserAvatar = temp;
            typingIndicator.setText(userName + " is typing ...");
        }

        // Relative avatar paths from the server are made absolute by prefixing
        // NetworkConfig.baseUrl; values that already hold a full URL are left as they are.
        if (!StringUtils.isBlank(userAvatar) && !userAvatar.contains("http://") && !userAvatar.contains("https://")) {
            userAvatar = NetworkConfig.baseUrl + userAvatar;
        }

        if (!StringUtils.isBlank(toUserAvatar) && !toUserAvatar.contains("http://") && !toUserAvatar.contains("https://")) {
            toUserAvatar = NetworkConfig.baseUrl + toUserAvatar;
        }

        // The friend side gets toUserAvatar and the own side gets userAvatar; the adapter shares
        // the Conversation's list, so later appends and prepends show after notifyDataSetChanged.
        messageAdapter = new MessageAdapter(this, conversation, toUserAvatar, userAvatar);

        SimpleDraweeView toUserImageView = (SimpleDraweeView) findViewById(R.id.iv_store_image);

        Uri avatarUri;
        // The header shows the store avatar, always prefixed with baseUrl, in preference to the
        // other party's avatar, and shows the default icon when both are blank.
        if (!StringUtils.isBlank(storeAvatar)) {
            String avatarUrl = NetworkConfig.baseUrl + storeAvatar;
            avatarUri = Uri.parse(avatarUrl);
            toUserImageView.setImageURI(avatarUri);
        } else if (!StringUtils.isBlank(toUserAvatar)) {
            String avatarUrl = toUserAvatar;
            if (!toUserAvatar.contains("http://") && !toUserAvatar.contains("https://")) {
                avatarUrl = NetworkConfig.baseUrl + toUserAvatar;
            }

            avatarUri = Uri.parse(avatarUrl);
            toUserImageView.setImageURI(avatarUri);
        } else if (StringUtils.isBlank(toUserAvatar)) {
            avatarUri = UriUtil.getUriForResourceId(R.drawable.icon_user_default);
            toUserImageView.setImageURI(avatarUri);
        }

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
        anim.setDuration(1000);
        View titleContainer = findViewById(R.id.ll_title_layout);
        titleContainer.startAnimation(anim);

        chatList.setAdapter(messageAdapter);

        // The live window is the last pageSize messages ordered by their "id" child; ids are push
        // keys, so this order follows send order. onBackPressed and onDestroy remove the listener
        // from a query built the same way.
        FirebaseDatabase.getInstance().getReference().child("store_messages/" + conversationId).orderByChild("id").limitToLast(pageSize).addChildEventListener(messageListener);
        FirebaseDatabase.getInstance().getReference().child("typing_indicator/" + conversationId).addValueEventListener(typingListener);
    }

    /**
     * Does nothing when checkStoragePermission returns false.
     */
    public void openFilePicker() {
        if (!checkStoragePermission()) return;

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // setAction replaces ACTION_PICK, so the result is a multi-select GET_CONTENT for any
        // type, narrowed to images and videos by EXTRA_MIME_TYPES.
        pickIntent.setAction(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("*/*");
        pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});

        startActivityForResult(Intent.createChooser(pickIntent, "Select"), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A multi-selection arrives as ClipData and a single file as getData; either way the uris
        // are appended to pendingUris and everything pending is uploaded.
        if (resultCode == RESULT_OK) {

            if (data.getClipData() != null) {
                int count = data.getClipData().getItemCount();
                int currentItem = 0;
                while (currentItem < count) {
                    Uri imageUri = data.getClipData().getItemAt(currentItem).getUri(); //get the image URI
                    pendingUris.add(imageUri);
                    currentItem = currentItem + 1;
                }

                uploadAttachments();

                Logger.debug("Loading Exception7: " + pendingUris);

            } else if (data.getData() != null) {
                Uri imageUri = data.getData();
                pendingUris.add(imageUri);

                uploadAttachments();

                Logger.debug("Loading Exception6: " + pendingUris);
            }

        }
    }

    /**
     * For each pending uri whose path resolves, uploads one file to Firebase Storage under
     * store_messages/<conversationId>/<current millis> and attaches the listeners. When the number
     * of successes equals the number of pending uris, one message carrying all the files is
     * pushed. A uri whose path resolves to null is skipped.
     */
    private void uploadAttachments() {
        for(int i =0; i < pendingUris.size(); i++) {
            Uri uri = pendingUris.get(i);
            Logger.debug("Loading Exception4: " + pendingUris);
            if (getImagePath(this, uri) != null) {
                Logger.debug("Loading Exception5: " + messageText);
                File file = new File(getImagePath(this, uri));

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                StorageReference storageRef = FirebaseStorage.getInstance().getReference();
                UploadTask uploadTask = null;

                // Images are recognised by file extension alone; any other file goes down the
                // video path.
                if (isImageFile(file.getName())) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());

                    com.google.zxing.Dimension size = calculateScaledSize(bitmap);

                    // Downscaling with calculateScaledSize and recompressing at JPEG quality 40
                    // reduce the upload; an image already within the limits keeps its pixel size
                    // and is only recompressed.
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size.getWidth(), size.getHeight(), false);
                    scaled.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                    byte[] data = baos.toByteArray();

                    StorageMetadata metadata = new StorageMetadata.Builder()
                            .setContentType("image/jpeg")
                            .build();

                    // Upload the file and metadata
                    uploadTask = storageRef.child("store_messages/" + conversationId + "/" + (new Date().getTime()) + ".JPG").putBytes(data, metadata);
                } else {
                    videoUri = uri;
                    StorageMetadata metadata = new StorageMetadata.Builder()
                            .setContentType("video/mp4")
                            .build();

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(getApplicationContext(), uri);
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // The metadata gives milliseconds, for example "65400" for a 65.4 second clip.
                    videoDuration = Long.parseLong(time);
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        Logger.error(e);
                    }

                    // Upload the file and metadata
                    uploadTask = storageRef.child("store_messages/" + conversationId + "/" + (new Date().getTime())+ ".mp4").putFile(uri, metadata);
                }

                // The callbacks below run after this loop, so they take this file's duration.
                final long duration = videoDuration;
                // A progress dialog opens for each file; hideProgress runs on a failure and once
                // the last upload succeeds.
                showProgress("Sending...");

                try {

                    // Listen for errors and completion of the upload.
                    uploadTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            // The picked files are dropped and the user told, so a new pick
                            // starts afresh.
                            Logger.error(exception);
                            // Resetting both lists also makes later successes from the same pick
                            // miss their uri and stop.
                            pendingUris = new ArrayList<>();
                            fileMessages = new ArrayList<>();
                            hideProgress();
                            showDialogRes(R.string.lb_error, R.string.msg_general_error, R.string.lb_ok);
                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // A file of a pick that was dropped after a failure is not sent.
                            if (!pendingUris.contains(uri)) return;
                            pendingSend = true;

                            FileMessage fileMessage = new FileMessage();
                            // The storage object's name (the millis plus extension) serves as the
                            // display name, the file id and the name.
                            fileMessage.setDispayName(taskSnapshot.getMetadata().getName());
                            fileMessage.setFileId(taskSnapshot.getMetadata().getName());
                            fileMessage.setName(taskSnapshot.getMetadata().getName());

                            // The content type set at upload time tells images from videos.
                            if ("image/jpeg".equals(taskSnapshot.getMetadata().getContentType())) {
                                fileMessage.setKind("image");
                            } else {
                                fileMessage.setKind("video");
                                // Kept in whole seconds: 65400 ms gives "65".
                                fileMessage.setDuration("" + (int)(duration/1000));
                                // The thumbnail is stored next to the video as thumbvideo plus the
                                // video's name plus .JPG, for example thumbvideo123.mp4.JPG; the
                                // message is sent without waiting for this upload.
                                fileMessage.setThumbURL("thumbvideo" + fileMessage.getName() + ".JPG");

                                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(UriUtil.getRealPathFromUri(getContentResolver(), uri), MediaStore.Images.Thumbnails.MINI_KIND);
                                com.google.zxing.Dimension size = calculateScaledSize(thumbnail);

                                Bitmap scaled = Bitmap.createScaledBitmap(thumbnail, size.getWidth(), size.getHeight(), false);
                                scaled.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                                byte[] data = baos.toByteArray();

                                FirebaseStorage.getInstance().getReference().child("store_messages/" + conversationId + "/" + fileMessage.getThumbURL())
                                        .putBytes(data).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                    }
                                });
                            }

                            fileMessage.setType(taskSnapshot.getMetadata().getContentType());

                            fileMessages.add(fileMessage);

                            // The message goes out only when every pending file has uploaded; its
                            // content is messageText, which may be "" if no text was sent.
                            if (fileMessages.size() == pendingUris.size()) {
                                Message newMessage = createMessage(messageText);

                                Attachment attachmentInfo = new Attachment();
                                attachmentInfo.setFiles(fileMessages);

                                newMessage.setAttachment(attachmentInfo);

                                // push() creates the key on the client; the key also becomes the
                                // message id, so ordering by "id" matches push order.
                                DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("store_messages/" + conversationId).push();
                                String tempId = ref.getKey();

                                newMessage.setId(tempId);

                                ref.setValue(newMessage);

                                // change typing status
                                FirebaseDatabase.getInstance().getReference().child("typing_indicator/" + conversationId).setValue("");

                                hideProgress();

                                // Resets the lists for the next pick; messageText is left as is
                                // and is overwritten by the next send click.
                                if (pendingUris != null && pendingUris.size() > 0) {
                                    pendingUris = new ArrayList<>();
                                }

                                if (fileMessages != null && fileMessages.size() > 0) {
                                    fileMessages = new ArrayList<>();
                                }
                            }
                        }
                    });

                } catch (Exception e) {
                    Logger.error(e);
                } finally {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * Scales the bitmap down to fit within ImageSizeConstants.MAX_WIDTH by MAX_HEIGHT, keeping the
     * aspect ratio with integer division. It never scales up, so a source already inside both
     * limits comes back at its own size.
     */
    public com.google.zxing.Dimension calculateScaledSize(Bitmap source) {
        int maxWidth = ImageSizeConstants.MAX_WIDTH, maxHeight = ImageSizeConstants.MAX_HEIGHT;

        com.google.zxing.Dimension size = new com.google.zxing.Dimension(source.getWidth(), source.getHeight());
        com.google.zxing.Dimension maxSize = new com.google.zxing.Dimension(maxWidth, maxHeight);

        int w = size.getWidth(), h = size.getHeight();
        int sourceWidth = w, sourceHeight = h;
        int mw = maxSize.getWidth(), mh = maxSize.getHeight();

        // Example with both limits at 1000: a 4000 by 3000 source gives h = 3000 * 1000 / 4000 =
        // 750 and w = 1000, so 1000 by 750.
        if (w > mw) {
            h = h * mw / w;
            w = mw;
        }

        // Width is recomputed from the source, not from the first result: 3000 by 4000 first
        // becomes 1000 by 1333, then w = 3000 * 1000 / 4000 = 750 and h = 1000.
        if (h > mh) {
            w = sourceWidth * mh / sourceHeight;
            h = mh;
        }

        return new com.google.zxing.Dimension(w, h);
    }

    /**
     * Compares the text after the last dot, ignoring case: "a.JPG" counts as an image and
     * "clip.mp4" does not. A name with no dot, or only a leading dot, has an empty extension and
     * is not an image.
     */
    public boolean isImageFile(String path) {
        String extension = "";
        int i = path.lastIndexOf('.');
        if (i > 0) {
            extension = path.substring(i+1);
        }

        return "jpeg".equalsIgnoreCase(extension) || "jpg".equalsIgnoreCase(extension)
                || "gif".equalsIgnoreCase(extension) || "png".equalsIgnoreCase(extension)
                || "svg+xml".equalsIgnoreCase(extension);
    }

    /**
     * Resolves a content uri to a file path; returns "" when the media query finds no row.
     */
    @SuppressLint("NewApi")
    public static String getImagePath(Context context, Uri uri) {
        String imagePath = "";

        // A uri that is not a picked document (a gallery app's own) is asked for its own path.
        if (uri.getPathSegments().size() != 2 || !"document".equals(uri.getPathSegments().get(0))) {
            return UriUtil.getRealPathFromUri(context.getContentResolver(), uri);
        }
        // A picked document's id names its table and row ("image:42", "video:43").
        String id = DocumentsContract.getDocumentId(uri);
        String[] parts = id.split(":");

        String rowId = parts[1];
        // Images.Media.DATA and _ID are the shared MediaColumns and BaseColumns names, so the same
        // column and selection also work against the video table.
        String[] column = {MediaStore.Images.Media.DATA};
        String sel = MediaStore.Images.Media._ID + "=?";

        Cursor cursor = context.getContentResolver().
                query("video".equals(parts[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{ rowId }, null);

        int columnIndex = cursor.getColumnIndex(column[0]);

        if (cursor.moveToFirst()) {
            imagePath = cursor.getString(columnIndex);
        }
        cursor.close();

        Logger.debug("Loading Exception10: " + imagePath + "abc: " + uri);

        return imagePath;
    }

    /**
     * Called on a top scroll; setLoading(true) here is undone when the result has been applied.
     */
    public void loadMoreMessages() {
        activityRef.get().chatList.setLoading(true);

        // Uses the same "id" ordering as the live listener and takes the last pageSize entries
        // before lastMessageId (endAt includes lastMessageId itself, which is skipped below).
        Query olderMessagesQuery = FirebaseDatabase.getInstance().getReference().child("store_messages/" + conversationId).orderByChild("id").endAt(lastMessageId).limitToLast(pageSize + 1);

        final List<Message> loaded = new ArrayList<>();

        olderMessagesQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // With 11 results, the cursor message itself is dropped, leaving 10 older ones; 7
                // results leave 6, fewer than pageSize, so further loading is switched off.
                for(DataSnapshot item : dataSnapshot.getChildren()) {
                    Message msg = item.getValue(Message.class);
                    if (!lastMessageId.equals(msg.getId())) loaded.add(msg);
                }

                if (loaded.size() < pageSize) {
                    activityRef.get().chatList.setShouldLoadMore(false);
                }

                // Prepending keeps the list oldest first, and the new index 0 becomes the next
                // cursor; an empty page leaves the cursor unchanged.
                activityRef.get().conversation.getListMessageData().addAll(0, loaded);
                lastMessageId = activityRef.get().conversation.getListMessageData().get(0).getId();
                activityRef.get().messageAdapter.notifyDataSetChanged();

                activityRef.get().chatList.setLoading(false);
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // The send button posts text, and the attach button opens the file picker.
        switch (view.getId()) {
            case R.id.btnSend:
                //Send message

                messageText = messageInput.getText().toString().trim();
                Logger.debug("Loading Exception: " + messageText);
                if (!StringUtils.isBlank(messageText)) {
                    // Set before the push, so the listener's callback for this message sends the
                    // notification.
                    pendingSend = true;
                    Message newMessage = createMessage(messageText);

                    // Clearing the input fires afterTextChanged, which marks this user as typing
                    // again; the text-only branch below resets the typing node after that.
                    messageInput.setText("");

                    // While uploads are pending, the text is only kept in messageText and goes out
                    // with the attachment message.
                    if (pendingUris != null && pendingUris.size() > 0) {
                        // sending with image
                        Logger.debug("Loading Exception1: " + messageText);
                        // do nothing
                    } else {
                        // sending only message
                        Logger.debug("Loading Exception2: " + messageText);
                        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("store_messages/" + conversationId).push();
                        String tempId = ref.getKey();

                        newMessage.setId(tempId);

                        ref.setValue(newMessage);

                        // change typing status
                        FirebaseDatabase.getInstance().getReference().child("typing_indicator/" + conversationId).setValue("");
                    }
                }

                break;
            case R.id.sendImage:
                Logger.debug("Loading Exception3: " + messageText);
                openFilePicker();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Every edit writes this user's id to the typing node; the other device shows its
        // indicator until a send or leaving the screen clears it.
        FirebaseDatabase.getInstance().getReference().child("typing_indicator/" + conversationId).setValue(String.valueOf(StaticConfig.USER_ID));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The Up button is treated as back, so the listeners are removed as in onBackPressed.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks the conversation read each time the screen comes to the front, using the template
        // NetworkConfig.getPrefixedString(273) with the user id and the conversation id.
        markConversationRead();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Reports the last message whenever the screen leaves the foreground.
        reportLastMessage();
    }

    public void markConversationRead() {
        Integer currentUserId = SharedPrefs.getIntOrDefault("userid");
        GsonRequest<CommonModel> request = new GsonRequest<CommonModel>(String.format(NetworkConfig.getPrefixedString(273), currentUserId, conversationId), CommonModel.class,
                new Response.Listener<CommonModel>() {
            @Override
            public void onResponse(CommonModel model) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug(error.getLocalizedMessage());
            }
        }
        );

        RequestManager.getInstance().add(request);
    }

    /**
     * Sends the URL-encoded content and time of the newest message seen to
     * NetworkConfig.getPrefixedString(274), without a success listener, then deletes the typing
     * node.
     */
    public void reportLastMessage() {
        Integer currentUserId = SharedPrefs.getIntOrDefault("userid");
        GsonRequest<CommonModel> request = new GsonRequest<CommonModel>(String.format(NetworkConfig.getPrefixedString(274), currentUserId, conversationId, Uri.encode(lastMessageContent), lastMessageTime), CommonModel.class,
                null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug(error.getLocalizedMessage());
            }
        }
        );

        RequestManager.getInstance().add(request);

        // Writing null deletes the node, which the other device's typing listener reads as null
        // and so hides its indicator.
        FirebaseDatabase.getInstance().getReference().child("typing_indicator/" + conversationId).setValue(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The query is rebuilt with the same path, ordering and limit as in initViews, since
        // Firebase matches a listener to an equal query when removing it.
        FirebaseDatabase.getInstance().getReference().child("store_messages/" + conversationId).orderByChild("id").limitToLast(pageSize).removeEventListener(messageListener);
        FirebaseDatabase.getInstance().getReference().child("typing_indicator/" + conversationId).removeEventListener(typingListener);

        if (messageInput != null) {
            messageInput.removeTextChangedListener(this);
        }

        if (popSound != null) {
            popSound.release();
        }

        // Set to null so onDestroy does not release the player a second time.
        popSound = null;

        // Runs again here even though onPause also reports.
        reportLastMessage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving other than by the back button (a rotation, finish()) detaches and releases here.
        FirebaseDatabase.getInstance().getReference().child("store_messages/" + conversationId).orderByChild("id").limitToLast(pageSize).removeEventListener(messageListener);
        FirebaseDatabase.getInstance().getReference().child("typing_indicator/" + conversationId).removeEventListener(typingListener);
        // Releases the player only when onBackPressed has not already done so.
        if (popSound != null) popSound.release();
        popSound = null;
    }

    @Override
    public void onLocationUpdated(double latitude, double longitude) {

    }

    /**
     * Views of a row from the other party; attachmentAdapter is replaced on each bind that has
     * files.
     */
    static class FriendMessageHolder extends RecyclerView.ViewHolder {
        TextView contentView;
        SimpleDraweeView avatarView;
        public TextView timeView;

        public com.ss.fashion.view.custom.FabyListView attachmentList;
        public com.ss.fashion.adapter.AttachmentAdapter attachmentAdapter;

        public FriendMessageHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.textContentFriend);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.imageView3);
            timeView = (TextView) itemView.findViewById(R.id.textTimeFriend);

            attachmentList = (FabyListView) itemView.findViewById(R.id.rv_attachment_friend_list);
        }
    }

    /**
     * Views of a row shown on this device's side, with the same attachment handling as the friend
     * row.
     */
    static class UserMessageHolder extends RecyclerView.ViewHolder {

        TextView contentView;
        SimpleDraweeView avatarView;
        TextView timeView;

        public com.ss.fashion.view.custom.FabyListView attachmentList;
        public com.ss.fashion.adapter.AttachmentAdapter attachmentAdapter;

        public UserMessageHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.textContentUser);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.imageView2);
            timeView = (TextView) itemView.findViewById(R.id.textTimeUser);

            attachmentList = (FabyListView) itemView.findViewById(R.id.rv_attachment_user_list);
        }
    }

    /**
     * Renders the shared Conversation's messages; view type 0 uses the user layout and type 1 the
     * friend layout.
     */
    static class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Conversation conversation;
        private Context context;
        private String friendAvatar;
        private String userAvatar;

        public MessageAdapter(Context context, Conversation conv, String friendAvatar, String userAvatar) {
            this.context = context;
            conversation = conv;
            this.friendAvatar = friendAvatar;
            this.userAvatar = userAvatar;
        }

        @Override
        public int getItemCount() {
            return conversation.getListMessageData().size();
        }

        /**
         * Own messages are type 0. A sender outside the owner list is type 1. A sender who is an
         * owner is type 0 when the current user is also an owner, for example USER_ID 5 with
         * owners [5.0, 7.0] and a message from 7. Any exception, such as listOwner still being
         * null, gives type 1.
         */
        @Override
        public int getItemViewType(int position) {
            try {
                String fromId = "" + conversation.getListMessageData().get(position).getFromUser().getUserId();
                if (String.valueOf(StaticConfig.USER_ID).equalsIgnoreCase(fromId)) {
                    return 0;
                }
                if (!StaticConfig.listOwner.contains(Double.parseDouble(fromId))) {
                    return 1;
                }
                if (StaticConfig.listOwner.contains(Double.parseDouble(StaticConfig.USER_ID.toString()))) {
                    return 0;
                }
            } catch (Exception e) {
            }
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == 1) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.rc_item_message_friend, parent, false);
                return new FriendMessageHolder(itemView);
            } else if (viewType == 0) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.rc_item_message_user, parent, false);
                return new UserMessageHolder(itemView);
            }

            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Holders are never recycled, so each row binds into fresh views and no nested
            // attachment adapter carries over.
            holder.setIsRecyclable(false);

            Logger.debug("Loading Exception15: " + position);

            try {
                Uri imageUri;
                String time;
                List<FileMessage> fileMessages;

                if (holder instanceof FriendMessageHolder) {
                    // Empty content is hidden with INVISIBLE, which keeps its space in the layout.
                    if (conversation.getListMessageData().get(position).getContent() == null || conversation.getListMessageData().get(position).getContent().isEmpty()) {
                        ((FriendMessageHolder) holder).contentView.setVisibility(View.INVISIBLE);
                    } else {
                        ((FriendMessageHolder) holder).contentView.setText(conversation.getListMessageData().get(position).getContent());
                        ((FriendMessageHolder) holder).contentView.setVisibility(View.VISIBLE);
                    }

                    // Shown in local time as "dd/MM hh:mm"; hh is the 12-hour clock and the
                    // pattern has no AM/PM marker.
                    time = DateUtils.formatDate(DateUtils.toLocal(DateUtils.parseDate(conversation.getListMessageData().get(position).getTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")), "dd/MM hh:mm");
                    ((FriendMessageHolder) holder).timeView.setText(time);
                    if (friendAvatar != null && !friendAvatar.isEmpty()) {
                        imageUri = Uri.parse(friendAvatar);
                        ((FriendMessageHolder) holder).avatarView.setImageURI(imageUri);
                    } else {
                        imageUri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.icon_user_default)).build();
                        ((FriendMessageHolder) holder).avatarView.setImageURI(imageUri);
                    }

                    // Rows without an attachment or files stop here, after text, time and avatar
                    // are set.
                    if (conversation.getListMessageData().get(position).getAttachment() == null) return;

                    fileMessages = conversation.getListMessageData().get(position).getAttachment().getFiles();

                    if (fileMessages == null || fileMessages.size() <= 0) return;

                    // Each row with files gets its own nested list and AttachmentAdapter, given
                    // the files and the conversation id.
                    LinearLayoutManager attachmentListLayoutManager = new LinearLayoutManager(context);
                    ((FriendMessageHolder) holder).attachmentList.setLayoutManager(attachmentListLayoutManager);
                    ((FriendMessageHolder) holder).attachmentAdapter = new AttachmentAdapter(context, fileMessages, conversation.getConversationId());
                    ((FriendMessageHolder) holder).attachmentList.setAdapter(((FriendMessageHolder) holder).attachmentAdapter);
                } else if (holder instanceof UserMessageHolder) {
                    if (conversation.getListMessageData().get(position).getContent() == null || conversation.getListMessageData().get(position).getContent().isEmpty()) {
                        ((UserMessageHolder) holder).contentView.setVisibility(View.INVISIBLE);
                    } else {
                        ((UserMessageHolder) holder).contentView.setText(conversation.getListMessageData().get(position).getContent());
                        ((UserMessageHolder) holder).contentView.setVisibility(View.VISIBLE);
                    }

                    time = DateUtils.formatDate(DateUtils.toLocal(DateUtils.parseDate(conversation.getListMessageData().get(position).getTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")), "dd/MM hh:mm");
                    ((UserMessageHolder) holder).timeView.setText(time);
                    if (userAvatar != null && !userAvatar.isEmpty()) {
                        imageUri = Uri.parse(userAvatar);
                        ((UserMessageHolder) holder).avatarView.setImageURI(imageUri);
                    } else {
                        imageUri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.icon_user_default)).build();
                        ((UserMessageHolder) holder).avatarView.setImageURI(imageUri);
                    }

                    if (conversation.getListMessageData().get(position).getAttachment() == null) return;

                    fileMessages = conversation.getListMessageData().get(position).getAttachment().getFiles();

                    if (fileMessages == null || fileMessages.size() <= 0) return;

                    LinearLayoutManager attachmentListLayoutManager = new LinearLayoutManager(context);
                    ((UserMessageHolder) holder).attachmentList.setLayoutManager(attachmentListLayoutManager);
                    ((UserMessageHolder) holder).attachmentAdapter = new AttachmentAdapter(context, fileMessages, conversation.getConversationId());
                    ((UserMessageHolder) holder).attachmentList.setAdapter(((UserMessageHolder) holder).attachmentAdapter);
                } else {
                    return;
                }
            } catch (Exception e) {
                // Any exception ends the bind and leaves the row as far as it got.
                return;
            }
        }

    }
}
