/*
 * Robolectric tests of the message screen as signed-in user 1. They cover the conversation and
 * group lists, deletion, reloads on the chat-event local broadcast, the network error dialog and
 * the friend search. Rows are found by their visible text: texts lists shown text in view order,
 * find returns the TextView holding a text, and ancestor climbs from it to the row to tap. settle
 * lets requests sent together finish before counts are checked, and the StandInBackend collections
 * show what was sent.
 */
package com.ss.fashion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.view.MessageDialog;
import com.valtatec.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32 conversations and J33 friends and user search, from the message screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatManagerActivityTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Before
    public void signIn() {
        // Every test runs as user 1, whose conversations, unread counts and friends the checks
        // refer to.
        SharedPrefs.putString("isLogin", "YES");
        SharedPrefs.putInt("userid", 1);
    }

    @Test
    public void conversationsNewestFirstOpenAndDelete() throws Exception {
        Activity screen = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), ChatManagerActivity.class));
        View chats = screen.findViewById(R.id.rv_message_list);
        Screens.await(() -> texts(chats).contains("Chào chị, váy đỏ còn size M không ạ?"));
        Screens.show(screen);
        List<String> texts = texts(chats);
        // Newest first: the group's last message is expected to be newer than that of the
        // one-to-one conversation.
        assertTrue(texts.indexOf("Nhóm mua chung") < texts.indexOf("Minh Lê"));
        // The text two places after the last message in view order is the unread count, 1 here.
        assertEquals("1", texts.get(texts.indexOf("Chào chị, váy đỏ còn size M không ạ?") + 2));

        // The tap goes to the row's front part, found by walking up from the name.
        ancestor(find(chats, "Minh Lê"), R.id.front_chat).performClick();
        Intent room = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("1", room.getStringExtra("conversationId"));

        // The delete button sits in the swipe layout around the same row.
        ancestor(find(chats, "Minh Lê"), R.id.swipe_chat).findViewById(R.id.iv_delete_conversation).performClick();
        Screens.await(() -> !texts(chats).contains("Minh Lê"));
        // Deleting a one-to-one conversation adds user 1 to hiddenFor, and the record stays.
        assertTrue(backend.get().find("conversations", "id", "1").getAsJsonArray("hiddenFor").toString().contains("1"));

        RecyclerView groups = screen.findViewById(R.id.rv_friend_list);
        Screens.await(() -> texts(groups).contains("Nhóm mua chung"));
        // The adapter in place before the tab switch is kept so that the wait can tell when the
        // groups tab has loaded its own.
        Object shown = groups.getAdapter();
        ((ViewPager) screen.findViewById(R.id.chat_viewpager)).setCurrentItem(1);
        Screens.await(() -> groups.getAdapter() != shown);
        ancestor(find(groups, "Nhóm mua chung"), R.id.swipe_chat).findViewById(R.id.iv_delete_conversation).performClick();
        Screens.await(() -> !texts(groups).contains("Nhóm mua chung"));
        // Deleting a group takes user 1 out of its members, leaving only user 2.
        assertEquals("[2]", backend.get().find("conversations", "id", "2").get("members").toString());
    }

    @Test
    public void twoConversationsDeletedQuicklyBothGo() throws Exception {
        Activity screen = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), ChatManagerActivity.class));
        View chats = screen.findViewById(R.id.rv_message_list);
        Screens.await(() -> texts(chats).contains("Minh Lê"));
        ancestor(find(chats, "Nhóm mua chung"), R.id.swipe_chat).findViewById(R.id.iv_delete_conversation).performClick();
        // the second tap comes before the screen has taken in the first answer
        for (int i = 0; i < 500 && !backend.get().find("conversations", "id", "2").has("hiddenFor"); i++) Thread.sleep(10);
        Thread.sleep(300);
        ancestor(find(chats, "Minh Lê"), R.id.swipe_chat).findViewById(R.id.iv_delete_conversation).performClick();
        // Both conversations must end hidden on the backend and gone from the list.
        Screens.await(() -> backend.get().find("conversations", "id", "1").has("hiddenFor") && texts(chats).isEmpty());
    }

    @Test
    public void chatEventReloadsTheConversations() throws Exception {
        Activity screen = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), ChatManagerActivity.class));
        View chats = screen.findViewById(R.id.rv_message_list);
        Screens.await(() -> texts(chats).contains("Minh Lê"));

        // The backend record is changed directly, so only a reload can bring the new text, time
        // and unread count of 2 to the screen.
        JsonObject conversation = backend.get().find("conversations", "id", "1");
        conversation.addProperty("lastMessage", "Còn size M không chị?");
        conversation.addProperty("lastTime", System.currentTimeMillis());
        conversation.getAsJsonObject("unread").addProperty("1", 2);
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("chat-event"));
        Screens.await(() -> texts(chats).contains("Còn size M không chị?"));
        List<String> texts = texts(chats);
        // lastTime set to now moves this conversation above the group.
        assertTrue(texts.indexOf("Minh Lê") < texts.indexOf("Nhóm mua chung"));
        assertEquals("2", texts.get(texts.indexOf("Còn size M không chị?") + 2));
    }

    @Test
    public void twoChatEventsAtOnceListEachConversationOnce() throws Exception {
        Activity screen = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), ChatManagerActivity.class));
        RecyclerView chats = screen.findViewById(R.id.rv_message_list);
        Screens.await(() -> texts(chats).contains("Minh Lê"));
        // The count before the events is the baseline; two reloads answered together must not list
        // any conversation twice.
        int conversations = chats.getAdapter().getItemCount();
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("chat-event"));
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("chat-event"));
        settle();
        assertEquals(conversations, chats.getAdapter().getItemCount());
    }

    @Test
    public void aFailedChatListShowsTheNetworkError() throws Exception {
        // A local port where nothing answers makes the list request fail.
        NetworkConfig.baseUrl = "http://127.0.0.1:1/api/";
        Activity screen = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), ChatManagerActivity.class));
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
        // The error dialog is a MessageDialog, checked by its message text.
        assertEquals(screen.getString(R.string.msg_network_error),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void friendsSearchAddAndOpenChat() throws Exception {
        // User 3 is added so that the search has someone who is not yet a friend to find and add.
        JsonObject user = new JsonObject();
        user.addProperty("id", 3);
        user.addProperty("firstName", "Hà");
        user.addProperty("lastName", "Phạm");
        user.addProperty("email", "ha@cuahang.example");
        backend.get().collection("users").add(user);
        Activity screen = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), ChatManagerActivity.class));
        ((ViewPager) screen.findViewById(R.id.chat_viewpager)).setCurrentItem(1);
        View friends = screen.findViewById(R.id.rv_friend_list);
        Screens.await(() -> texts(friends).containsAll(Arrays.asList("Minh Lê", "Nhóm mua chung")));

        // Search results use their own list; while they show, the friends list is GONE.
        EditText search = screen.findViewById(R.id.et_search_text_tab);
        View results = screen.findViewById(R.id.rv_friend_list_search);
        search.setText("Hà");
        // Waiting on the email confirms that the result row has been bound.
        Screens.await(() -> texts(results).contains("ha@cuahang.example"));
        assertEquals(View.GONE, friends.getVisibility());
        ancestor(find(results, "Hà Phạm"), R.id.item_friend).findViewById(R.id.iv_add_friend).performClick();
        // Adding a friend removes the row from the results and writes a friends record with
        // friendId 3.
        Screens.await(() -> !texts(results).contains("Hà Phạm"));
        assertNotNull(backend.get().find("friends", "friendId", "3"));

        // two keystrokes at once: the second first page replaces the first one's rows
        search.setText("Mi");
        search.setText("Minh");
        Screens.await(() -> texts(results).contains("Minh Lê"));
        settle();
        // Only one row remains, and that user, already a friend, has no add button.
        assertEquals(1, ((RecyclerView) results).getAdapter().getItemCount());
        assertEquals(View.GONE, ancestor(find(results, "Minh Lê"), R.id.item_friend).findViewById(R.id.iv_add_friend).getVisibility());
        // Tapping a friend opens the conversation with them, id 1.
        ancestor(find(results, "Minh Lê"), R.id.item_friend).performClick();
        Intent room = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("1", room.getStringExtra("conversationId"));
    }

    /** Sends what is queued, then lets the answers to requests sent together all arrive. */
    private static void settle() throws InterruptedException {
        // The first idle runs work queued on the main thread, such as sending the requests; the
        // second delivers the answers that arrived during the 500 ms sleep.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only shown, non-empty text is collected, depth first, so index comparisons follow screen
        // order and GONE views drop out.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static TextView find(View view, String text) {
        // Matches the whole text exactly; returns null when no shown view has it.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Walks up parent by parent, so the view must lie inside one with that id.
     */
    private static View ancestor(View view, int id) {
        while (view.getId() != id) view = (View) view.getParent();
        return view;
    }
}
