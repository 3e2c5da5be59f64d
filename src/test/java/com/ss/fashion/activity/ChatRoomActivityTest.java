/*
 * Drives the chat room screen under Robolectric against the StandInBackend rule and the Firebase
 * realtime database and storage, checking paging, the typing indicator, unread counters, which
 * side each author lands on, and picture and video attachments. Each test seeds messages with say,
 * which pushes a Message under store_messages/<conversation>, then opens the room with open and
 * polls the views through Screens.await until the listeners have delivered. The @Before step signs
 * in user 1 and empties store_messages and typing_indicator, so exact counts are not thrown off by
 * earlier tests; the @After step backs out of every room opened. Attachment tests first prepare a
 * media file with photo or video, then answer the room's picker through pick.
 */
package com.ss.fashion.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.JsonObject;
import com.ss.fashion.model.chat.Attachment;
import com.ss.fashion.model.chat.FileMessage;
import com.ss.fashion.model.chat.FromUser;
import com.ss.fashion.model.chat.Message;
import com.ss.fashion.testing.Gallery;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.ImageSizeConstants;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.view.MessageDialog;
import com.valtatec.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J34 chat room and J35 attachments, with the realtime database and storage stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomActivityTest {

    /**
     * The rule supplies the collections the room reads (users, conversations), and tests read rows
     * back from it, such as a conversation's unread map.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    /**
     * Every room opened by open or a recreate, so leaveRooms can back out of each one after the
     * test.
     */
    private final List<Activity> rooms = new ArrayList<>();

    @Before
    public void signIn() {
        SharedPrefs.putString("isLogin", "YES");
        SharedPrefs.putInt("userid", 1);
        // Clearing both roots matters because pushed messages would otherwise pile up across tests
        // and break exact counts such as 10 or 25.
        FirebaseDatabase.getInstance().getReference().child("store_messages").setValue(null);
        FirebaseDatabase.getInstance().getReference().child("typing_indicator").setValue(null);
    }

    @Test
    public void talkWithAFriend() throws Exception {
        // Twelve incoming messages from user 2; the assertion below expects only the newest 10 on
        // the first page, so "Tin 12" shows while the two oldest are not loaded yet.
        for (int i = 1; i <= 12; i++) say("1", 2, "Tin " + i);
        Activity room = open("1");
        Screens.await(() -> texts(room, R.id.textContentFriend).contains("Tin 12"));
        assertEquals(10, ((RecyclerView) room.findViewById(R.id.recyclerChat)).getAdapter().getItemCount());
        // Opening the room resets the signed-in user's (1) unread count in conversation 1 to 0.
        assertEquals(0, backend.get().find("conversations", "id", "1").getAsJsonObject("unread").get("1").getAsInt());

        TextView typing = room.findViewById(R.id.typingIndicator);
        // Writing user 2's id under typing_indicator/1 marks the other side as typing, and the
        // indicator shows that user's name.
        FirebaseDatabase.getInstance().getReference().child("typing_indicator/1").setValue("2");
        Screens.await(() -> typing.isShown());
        assertEquals("Minh Lê is typing ...", typing.getText().toString());

        ((EditText) room.findViewById(R.id.editWriteMessage)).setText("Xin chào, còn váy đỏ không?");
        // Once our own field changes, the other side's indicator is expected to hide.
        Screens.await(() -> !typing.isShown());
        room.findViewById(R.id.btnSend).performClick();
        Screens.await(() -> texts(room, R.id.textContentUser).contains("Xin chào, còn váy đỏ không?"));
        // Sending also rewrites the conversation's lastMessage, and the next line expects the
        // other member's (2) unread counter to rise to 1.
        Screens.await(() -> "Xin chào, còn váy đỏ không?".equals(backend.get().find("conversations", "id", "1").get("lastMessage").getAsString()));
        assertEquals(1, backend.get().find("conversations", "id", "1").getAsJsonObject("unread").get("2").getAsInt());

        say("1", 2, "Còn chị ạ");
        Screens.await(() -> texts(room, R.id.textContentFriend).contains("Còn chị ạ"));
        // After leaving the room, lastMessage is expected to become the last incoming text.
        room.onBackPressed();
        Screens.await(() -> "Còn chị ạ".equals(backend.get().find("conversations", "id", "1").get("lastMessage").getAsString()));
    }

    @Test
    public void olderMessagesPageInWithoutRepeatsAndBlankIsNotSent() throws Exception {
        // 25 messages make pages of 10, 10 and 5, so the count grows 10, 20, 25 with each scroll
        // to the top.
        for (int i = 1; i <= 25; i++) say("1", 2, "Tin " + i);
        Activity room = open("1");
        RecyclerView list = room.findViewById(R.id.recyclerChat);
        Screens.await(() -> list.getAdapter().getItemCount() == 10);

        scrollToTop(list);
        Screens.await(() -> list.getAdapter().getItemCount() == 20);
        scrollToTop(list);
        Screens.await(() -> list.getAdapter().getItemCount() == 25);
        // A third scroll must load nothing more, and the rows must read "Tin 1" to "Tin 25" in
        // order, so no page repeats or drops a message.
        scrollToTop(list);
        List<String> rows = rows(list);
        assertEquals(25, rows.size());
        for (int i = 1; i <= 25; i++) assertEquals("Tin " + i, rows.get(i - 1));

        ((EditText) room.findViewById(R.id.editWriteMessage)).setText("   ");
        // A text of spaces only must not be sent; the always-true await just lets pending work run
        // before the count is checked.
        room.findViewById(R.id.btnSend).performClick();
        Screens.await(() -> true);
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void ownersAndCustomerEachSeeTheirSide() throws Exception {
        // User 3 is a customer writing to store 2 in conversation 3, group 0.
        JsonObject customer = new JsonObject();
        customer.addProperty("id", 3);
        customer.addProperty("firstName", "Hà");
        customer.addProperty("lastName", "Phạm");
        backend.get().collection("users").add(customer);
        JsonObject shopChat = new JsonObject();
        shopChat.addProperty("id", 3);
        shopChat.addProperty("userId", 3);
        shopChat.addProperty("storeId", 2);
        shopChat.addProperty("group", 0);
        backend.get().collection("conversations").add(shopChat);
        // Three authors: the customer (3), user 2 and user 1.
        say("3", 3, "Khách hỏi");
        say("3", 2, "Quản lý trả lời");
        say("3", 1, "Chủ trả lời");

        Activity owner = open("3");
        RecyclerView list = owner.findViewById(R.id.recyclerChat);
        // Seen as user 1, both store-side replies (from 1 and 2) show on the user side and only
        // the customer's message on the friend side.
        Screens.await(() -> texts(owner, R.id.textContentUser).size() == 2);
        assertEquals(Arrays.asList("Khách hỏi"), texts(owner, R.id.textContentFriend));
        owner.onBackPressed();

        // Switching the signed-in id to 3 flips the sides: the customer's own message becomes the
        // only user-side row.
        SharedPrefs.putInt("userid", 3);
        Activity buyer = open("3");
        Screens.await(() -> texts(buyer, R.id.textContentFriend).size() == 2);
        assertEquals(Arrays.asList("Khách hỏi"), texts(buyer, R.id.textContentUser));
    }

    @Test
    public void sendAPictureAndOpenIt() throws Exception {
        photo();
        Activity room = open("1");

        // A media-documents image URI, which Gallery resolves to the photo written by photo.
        pick(room, new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A42")));
        Intent viewer = tapAttachment(room);
        assertEquals("image", viewer.getStringExtra("type"));
        // The upload lands under firebase-storage/store_messages/1/<name> in the files dir, and
        // its width shows the 1600-pixel photo was scaled down to ImageSizeConstants.MAX_WIDTH.
        Bitmap sent = BitmapFactory.decodeFile(new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "firebase-storage/store_messages/1/" + viewer.getStringExtra("name")).getPath());
        assertEquals((int) ImageSizeConstants.MAX_WIDTH, sent.getWidth());

        Activity attachment = Screens.launch(viewer);
        // For an image the viewer hides its video view and shows the picture.
        Screens.await(() -> attachment.findViewById(R.id.video_attachment_detail).getVisibility() == View.GONE);
        assertTrue(attachment.findViewById(R.id.image_attachment_detail).isShown());
    }

    @Test
    public void sendAVideoWithItsDurationAndThumbnail() throws Exception {
        Uri picked = video("42", "65432", true);
        Activity room = open("1");

        room.findViewById(R.id.sendImage).performClick();
        // The started intent is a chooser wrapping the real pick intent in EXTRA_INTENT, whose
        // MIME types must include video.
        Intent picker = shadowOf(room).getNextStartedActivityForResult().intent;
        Intent pick = picker.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(Arrays.asList(pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)).contains("video/*"));
        shadowOf(room).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        Intent viewer = tapAttachment(room);
        assertEquals("video", viewer.getStringExtra("type"));
        assertTrue(room.findViewById(R.id.iv_video_attachment_icon).isShown());
        FileMessage file = stored("1").get(0).getAttachment().getFiles().get(0);
        // The duration is stored in whole seconds: 65432 ms registered for the URI becomes "65".
        assertEquals("65", file.getDuration());
        // The thumbnail is named "thumbvideo" + the uploaded file name + ".JPG".
        assertEquals("thumbvideo" + viewer.getStringExtra("name") + ".JPG", file.getThumbURL());
    }

    @Test
    public void twoVideosPickedAtOnceKeepTheirOwnDurations() throws Exception {
        // Two URIs with different durations picked together as ClipData; each file must keep its
        // own, in pick order: 65432 ms gives "65", 12000 ms gives "12".
        ClipData both = ClipData.newRawUri("", video("42", "65432", true));
        both.addItem(new ClipData.Item(video("43", "12000", true)));
        Intent picked = new Intent();
        picked.setClipData(both);
        Activity room = open("1");
        pick(room, picked);
        tapAttachment(room);
        List<FileMessage> files = stored("1").get(0).getAttachment().getFiles();
        assertEquals(Arrays.asList("65", "12"), Arrays.asList(files.get(0).getDuration(), files.get(1).getDuration()));
    }

    @Test
    public void aFailedUploadSaysSoAndTheNextPickGoesAlone() throws Exception {
        // Not readable means no input stream is registered for this URI, so reading it during the
        // upload fails.
        Uri unreadable = video("44", "5000", false);
        Activity room = open("1");
        pick(room, new Intent().setData(unreadable));
        // The lambda yields null until the latest dialog is a MessageDialog, so the wait goes on
        // until the error dialog appears.
        MessageDialog told = (MessageDialog) Screens.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog ? ShadowDialog.getLatestDialog() : null);
        assertEquals(room.getString(R.string.msg_general_error), shadowOf(told).getMessage().toString());
        // The loading indicator must be gone after the failure.
        assertFalse(Screens.loadingUp());

        photo();
        pick(room, new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A42")));
        tapAttachment(room);
        // The next message holds just one file, so the failed video is not carried into the
        // following send.
        assertEquals(1, stored("1").get(0).getAttachment().getFiles().size());
    }

    @Test
    public void aPictureFromAGalleryAppIsSent() throws Exception {
        photo();
        Activity room = open("1");
        // A picture from a different content authority than the documents provider must be sent as
        // well.
        pick(room, new Intent().setData(Uri.parse("content://media/external/images/media/42")));
        assertEquals("image", tapAttachment(room).getStringExtra("type"));
    }

    @Test
    public void aRecreatedRoomNoLongerListensInItsOldScreen() throws Exception {
        // Built through a controller so the same room can be recreated; the old instance's list is
        // kept to check afterwards.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class).putExtra("conversationId", "1");
        ActivityController<ChatRoomActivity> controller = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup();
        RecyclerView old = controller.get().findViewById(R.id.recyclerChat);
        Screens.await(() -> old.getAdapter() != null);
        controller.recreate();
        rooms.add(controller.get());
        Screens.await(() -> ((RecyclerView) controller.get().findViewById(R.id.recyclerChat)).getAdapter() != null);
        say("1", 2, "Tin mới");
        Screens.await(() -> texts(controller.get(), R.id.textContentFriend).contains("Tin mới"));
        // The old screen's adapter must stay empty after the new message arrives, so only the
        // recreated instance is listening.
        assertEquals(0, old.getAdapter().getItemCount());
    }

    @Test
    public void openAVideoFromTheOtherSide() throws Exception {
        // The files the message refers to are put in storage first, the thumbnail following the
        // thumbvideo<name>.JPG pattern.
        StorageReference folder = FirebaseStorage.getInstance().getReference().child("store_messages/1");
        folder.child("clip.mp4").putBytes(new byte[]{0, 0, 0, 24});
        folder.child("thumbvideoclip.mp4.JPG").putBytes(new byte[]{(byte) 0xFF, (byte) 0xD8});
        FileMessage file = new FileMessage();
        file.setName("clip.mp4");
        file.setKind("video");
        file.setType("video/mp4");
        file.setThumbURL("thumbvideoclip.mp4.JPG");
        Attachment attachment = new Attachment();
        attachment.setFiles(Arrays.asList(file));
        // An empty text carrying only the video attachment, as if sent by user 2.
        say("1", 2, "", attachment);
        Activity room = open("1");

        Intent viewer = tapAttachment(room);
        assertEquals("video", viewer.getStringExtra("type"));
        Activity player = Screens.launch(viewer);
        VideoView video = player.findViewById(R.id.video_attachment_detail);
        Screens.await(() -> shadowOf(video).getVideoURIString() != null);
        // The player is expected to stream the storage path store_messages/1/clip.mp4 and to hide
        // the image view.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("store_messages/1/clip.mp4"));
        assertEquals(View.GONE, player.findViewById(R.id.image_attachment_detail).getVisibility());
    }

    /** A red 1600 x 1200 picture, the file the media store gives for any row. */
    private static void photo() throws Exception {
        // The photo is written to the cache dir as JPEG at quality 90 and 1600 x 1200, wider than
        // MAX_WIDTH so the scaling can be checked.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_42.jpg");
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Gallery.path is static, so the latest photo or video call decides which file every media
        // row resolves to.
        Gallery.path = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A picked video document of the given duration (ms); one clip file stands behind every id. */
    private static Uri video(String id, String duration, boolean readable) throws Exception {
        // Every call overwrites the same cache file, so all ids share one clip; only the URI and
        // its registered duration differ.
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "VID_43.mp4");
        byte[] bytes = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(bytes);
        }
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/video%3A" + id);
        Gallery.path = clip.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Gallery also answers for the picked URI's documents authority, not only for "media".
        Robolectric.setupContentProvider(Gallery.class, picked.getAuthority());
        // Only a readable video gets an input stream for its URI; without one, reading it fails,
        // which the failed-upload test relies on.
        if (readable) shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));
        // The per-URI duration is what tells two picked clips apart; the path entries below give
        // the shared file's own duration, size and a frame used for the thumbnail.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), picked), MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65432");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 32716000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return picked;
    }

    /** Taps the attachment button and hands the picker's answer back. */
    private static void pick(Activity room, Intent data) {
        room.findViewById(R.id.sendImage).performClick();
        // The next started-for-result intent is the picker; answering it RESULT_OK with data
        // delivers the pick to the room.
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    /** The messages the database holds for a conversation now. */
    private static List<Message> stored(String conversationId) throws Exception {
        List<Message> stored = new ArrayList<>();
        // A single read of the conversation node; errors are ignored in onCancelled, so only a
        // successful read can end the wait below.
        FirebaseDatabase.getInstance().getReference().child("store_messages/" + conversationId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) stored.add(child.getValue(Message.class));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Waits for a non-empty list, so it suits only conversations already holding at least one
        // message.
        Screens.await(() -> !stored.isEmpty());
        return stored;
    }

    /** Waits for the attachment's picture to arrive, taps it and returns the viewer it starts. */
    private static Intent tapAttachment(Activity room) throws Exception {
        // Each round taps the attachment picture if it has been bound yet and returns the next
        // started screen; the wait repeats while nothing has started.
        return Screens.await(() -> {
            View picture = room.findViewById(R.id.image_attachment);
            if (picture != null) picture.performClick();
            return shadowOf(room).getNextStartedActivity();
        });
    }

    /** Opens a room as its row does and waits for its header; @After leaves it. */
    private Activity open(String conversationId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class);
        intent.putExtra("conversationId", conversationId);
        Activity room = Screens.launch(intent);
        // The room counts as ready once the chat list has its adapter.
        Screens.await(() -> ((RecyclerView) room.findViewById(R.id.recyclerChat)).getAdapter() != null);
        rooms.add(room);
        return room;
    }

    @After
    public void leaveRooms() {
        for (Activity room : rooms) {
            // Rooms already left inside the test are finishing and are skipped, so none is backed
            // out twice.
            if (!room.isFinishing()) room.onBackPressed();
        }
    }

    /** The other side writes a message as its app does. */
    private static void say(String conversationId, long from, String text) {
        say(conversationId, from, text, null);
    }

    private static void say(String conversationId, long from, String text, Attachment attachment) {
        Message message = new Message();
        message.setAttachment(attachment);
        FromUser user = new FromUser();
        user.setUserId(from);
        message.setFromUser(user);
        message.setContent(text);
        // An ISO-8601 UTC timestamp with milliseconds, the form the room reads for message times.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        message.setTime(format.format(new Date()));
        // push creates a fresh node key, which is also stored as the message id so the two match.
        com.google.firebase.database.DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("store_messages/" + conversationId).push();
        message.setId(ref.getKey());
        ref.setValue(message);
    }

    private static void scrollToTop(RecyclerView list) throws Exception {
        // Scrolling to the last item first makes the jump to position 0 a real scroll to the top,
        // which is what loads the older page; each await lets the scroll settle.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Screens.await(() -> true);
        list.scrollToPosition(0);
        Screens.await(() -> true);
    }

    /** Each row's text as the list binds it, oldest first. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is bound into a fresh holder, so rows off screen are read too;
            // incoming rows carry textContentFriend and own rows textContentUser.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView text = holder.itemView.findViewById(R.id.textContentFriend);
            rows.add((text != null ? text : (TextView) holder.itemView.findViewById(R.id.textContentUser)).getText().toString());
        }
        return rows;
    }

    private static List<String> texts(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        collect(activity.findViewById(R.id.recyclerChat), id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        // Only shown views count, so hidden text views inside a row do not add entries; the search
        // descends through every view group.
        if (view.getId() == id && view.isShown()) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, texts);
        }
    }
}
