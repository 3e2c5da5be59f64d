package com.ss.fashion.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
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
