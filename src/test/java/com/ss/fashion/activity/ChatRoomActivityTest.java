package com.ss.fashion.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.ss.fashion.model.chat.FromUser;
import com.ss.fashion.model.chat.Message;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.SharedPrefs;
import com.valtatec.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J34 chat room and J35 attachments, with the realtime database and storage stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomActivityTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Before
    public void signIn() {
        SharedPrefs.putString("isLogin", "YES");
        SharedPrefs.putInt("userid", 1);
        FirebaseDatabase.getInstance().getReference().child("store_messages").setValue(null);
        FirebaseDatabase.getInstance().getReference().child("typing_indicator").setValue(null);
    }

    @Test
    public void talkWithAFriend() throws Exception {
        for (int i = 1; i <= 12; i++) say("1", 2, "Tin " + i);
        Activity room = open("1");
        Screens.await(() -> texts(room, R.id.textContentFriend).contains("Tin 12"));
        assertEquals(10, ((RecyclerView) room.findViewById(R.id.recyclerChat)).getAdapter().getItemCount());
        assertEquals(0, backend.get().find("conversations", "id", "1").getAsJsonObject("unread").get("1").getAsInt());

        TextView typing = room.findViewById(R.id.typingIndicator);
        FirebaseDatabase.getInstance().getReference().child("typing_indicator/1").setValue("2");
        Screens.await(() -> typing.isShown());
        assertEquals("Minh Lê is typing ...", typing.getText().toString());

        ((EditText) room.findViewById(R.id.editWriteMessage)).setText("Xin chào, còn váy đỏ không?");
        Screens.await(() -> !typing.isShown());
        room.findViewById(R.id.btnSend).performClick();
        Screens.await(() -> texts(room, R.id.textContentUser).contains("Xin chào, còn váy đỏ không?"));
        Screens.await(() -> "Xin chào, còn váy đỏ không?".equals(backend.get().find("conversations", "id", "1").get("lastMessage").getAsString()));
        assertEquals(1, backend.get().find("conversations", "id", "1").getAsJsonObject("unread").get("2").getAsInt());

        say("1", 2, "Còn chị ạ");
        Screens.await(() -> texts(room, R.id.textContentFriend).contains("Còn chị ạ"));
        room.onBackPressed();
        Screens.await(() -> "Còn chị ạ".equals(backend.get().find("conversations", "id", "1").get("lastMessage").getAsString()));
    }

    @Test
    public void olderMessagesPageInWithoutRepeatsAndBlankIsNotSent() throws Exception {
        for (int i = 1; i <= 25; i++) say("1", 2, "Tin " + i);
        Activity room = open("1");
        RecyclerView list = room.findViewById(R.id.recyclerChat);
        Screens.await(() -> list.getAdapter().getItemCount() == 10);

        scrollToTop(list);
        Screens.await(() -> list.getAdapter().getItemCount() == 20);
        scrollToTop(list);
        Screens.await(() -> list.getAdapter().getItemCount() == 25);
        scrollToTop(list);
        List<String> rows = rows(list);
        assertEquals(25, rows.size());
        for (int i = 1; i <= 25; i++) assertEquals("Tin " + i, rows.get(i - 1));

        ((EditText) room.findViewById(R.id.editWriteMessage)).setText("   ");
        room.findViewById(R.id.btnSend).performClick();
        Screens.await(() -> true);
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void ownersAndCustomerEachSeeTheirSide() throws Exception {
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
        say("3", 3, "Khách hỏi");
        say("3", 2, "Quản lý trả lời");
        say("3", 1, "Chủ trả lời");

        Activity owner = open("3");
        RecyclerView list = owner.findViewById(R.id.recyclerChat);
        Screens.await(() -> texts(owner, R.id.textContentUser).size() == 2);
        assertEquals(Arrays.asList("Khách hỏi"), texts(owner, R.id.textContentFriend));
        owner.finish();

        SharedPrefs.putInt("userid", 3);
        Activity buyer = open("3");
        Screens.await(() -> texts(buyer, R.id.textContentFriend).size() == 2);
        assertEquals(Arrays.asList("Khách hỏi"), texts(buyer, R.id.textContentUser));
    }

    private static Activity open(String conversationId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class);
        intent.putExtra("conversationId", conversationId);
        Activity room = Screens.launch(intent);
        Screens.await(() -> room.findViewById(R.id.typingIndicator).getVisibility() == View.GONE);
        return room;
    }

    /** The other side writes a message as its app does. */
    private static void say(String conversationId, long from, String text) {
        Message message = new Message();
        FromUser user = new FromUser();
        user.setUserId(from);
        message.setFromUser(user);
        message.setContent(text);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        message.setTime(format.format(new Date()));
        com.google.firebase.database.DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("store_messages/" + conversationId).push();
        message.setId(ref.getKey());
        ref.setValue(message);
    }

    private static void scrollToTop(RecyclerView list) throws Exception {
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
        if (view.getId() == id && view.isShown()) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, texts);
        }
    }
}
