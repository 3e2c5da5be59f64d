/*
 * Shows the user's chat conversations as a paged list. onCreateView binds the list and ties its
 * scroll-end callback to loadMessages. onResume reloads from page 0 and registers a local receiver
 * for "chat-event", which also reloads; onPause unregisters it. loadMessages requests one page by
 * user id, offset and size, then replaces the adapter for page 0 or appends for later pages and
 * advances page. onIntent, reached through BroadcastManager, loads the current page without
 * resetting it.
 */
package com.ss.fashion.fragment.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtatec.R;
import com.ss.fashion.adapter.ChatListAdapter;
import com.ss.fashion.activity.ChatManagerActivity;
import com.ss.fashion.broadcast.BroadcastManager;
import com.ss.fashion.broadcast.BroadcastManager.IntentListener;
import com.ss.fashion.fragment.BaseFragment;
import com.ss.fashion.model.chat.ChatMessageResponseModel;
import com.ss.fashion.model.searchmodel.AdvancedSearchPostModel;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.custom.FabyListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends BaseFragment implements IntentListener {

    /**
     * Holds the list shown from page 0; the page-0 reply replaces it.
     */
    private List<ChatMessageResponseModel.MessageModel> messages = new ArrayList<ChatMessageResponseModel.MessageModel>();
    private FabyListView listView;
    private ChatManagerActivity activity;
    /**
     * Zero-based page; the offset sent is page * DEFAULT_SIZE.
     */
    private int page;
    /**
     * Set true in onCreateView so that only the first loadMessages shows the loading indicator and
     * then clears the flag.
     */
    private boolean firstLoad;
    private WeakReference<ChatManagerActivity> weakActivity;


    private WeakReference<ChatFragment> weakFragment;
    private ChatListAdapter adapter;
    private BroadcastManager broadcastManager;

    /**
     * Any "chat-event" broadcast reloads the list from page 0.
     */
    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    /**
     * Builds the fragment with an empty argument bundle.
     */
    public static ChatFragment newInstance() {
        Bundle args = new Bundle();

        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private IntentListener intentListener = new IntentListener() {
        @Override
        public void onIntent(Intent intent) {

        }
    };


    private void loadMessages() {
        if (firstLoad) {
            showLoading();
            firstLoad = false;
        }

        listView.setLoading(true);
        // The reply reads the page it asked for, not page, which a reload may reset meanwhile.
        final int requestPage = page;
        Log.e("depplink fb main", "Refcode from FB: " );
        // The URL carries the user id from preferences, an offset parameter and a size parameter.
        // For example, page 2 sends offset 2 * DEFAULT_SIZE and size DEFAULT_SIZE.
        GsonRequest<ChatMessageResponseModel> request = new GsonRequest<ChatMessageResponseModel>(NetworkConfig.getPrefixedString(276)
                + SharedPrefs.getIntOrDefault("userid") + "&" + NetworkConfig.getString(554)
                + "=" + (page * AdvancedSearchPostModel.DEFAULT_SIZE) + "&" + NetworkConfig.getString(553) + "=" + AdvancedSearchPostModel.DEFAULT_SIZE,
                ChatMessageResponseModel.class, new Response.Listener<ChatMessageResponseModel>() {

            @Override
            public void onResponse(ChatMessageResponseModel response) {
                Log.e("depplink fb main", "Refcode from FB: "+response.getContents());
                // Replies that arrive after the fragment has been released are dropped.
                if (weakFragment.get() == null) {
                    return;
                }
                weakFragment.get().listView.setLoading(false);
                // Only code 200 with a non-empty list changes the data. Any other reply just hides
                // the loading indicator and leaves page as it was.
                if (response.getCode() == 200 && response.getContents() != null && response.getContents().size() > 0) {
                    if (requestPage == 0) {
                        weakFragment.get().messages = response.getContents();
                        weakFragment.get().adapter = new ChatListAdapter(weakActivity.get(), messages, false);
                    } else {
                        Log.e("depplink fb main", "Refcode from FB: "+response.getContents());
                        weakFragment.get().adapter.addMessages(response.getContents());
                    }
                    listView.setAdapter(adapter);
                    // For example, a reply for page 0 sets page to 1, so the next scroll-end asks
                    // for offset DEFAULT_SIZE.
                    page = requestPage + 1;
                    /**
                     * Should load more conditions here
                     */
                    if ((response.getContents().size() != 0 && response.getContents().size() < AdvancedSearchPostModel.DEFAULT_SIZE)) {
                        weakFragment.get().listView.setShouldLoadMore(false);
                    } else {
                        weakFragment.get().listView.setShouldLoadMore(true);
                    }
                }
                weakFragment.get().hideLoading();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug("loi gi vay" + error);
                // An error clears the busy state and the indicator without changing page.
                weakFragment.get().listView.setLoading(false);
                weakFragment.get().hideLoading();
            }
        });

        RequestManager.getInstance().add(request);
    }

    private void resetList(View v) {
        // Page starts at 0 and the list gets a vertical layout manager before any load runs.
        page = 0;
        listView = (FabyListView) v.findViewById(R.id.rv_message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);

        listView.setOnScrollEndListener(new FabyListView.ScrollEndListener() {
            @Override
            public void onScrollEnd() {
                loadMessages();
            }
        });
        showLoading();
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_chat_current, container, false);
        activity = (ChatManagerActivity) getActivity();
        weakActivity = new WeakReference<ChatManagerActivity>(activity);
        weakFragment = new WeakReference<ChatFragment>(ChatFragment.this);
        firstLoad = true;
        resetList(v);
        // The receiver is registered in onResume and unregistered in onPause.
        return v;
    }

    @Override
    public void onIntent(Intent intent) {
        // Loads the page at the current index without resetting it, unlike reload.
        loadMessages();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void reload() {
        // Resetting to 0 makes the reply build a fresh adapter instead of appending.
        if (page != 0) {
            page = 0;
        }
        loadMessages();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The manager is created once, and this fragment becomes its listener only if it has none
        // yet.
        if (broadcastManager == null) {
            broadcastManager = new BroadcastManager(activity);
        }

        if (broadcastManager.getListener() == null) {
            broadcastManager.setListener(ChatFragment.this);
        }
        // Reloads from page 0 each time this runs.
        reload();
        // Registered after the reload; every later "chat-event" triggers another reload from page
        // 0.
        LocalBroadcastManager.getInstance(activity).registerReceiver(chatReceiver, new IntentFilter("chat-event"));

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no events reach the fragment while it is
        // paused.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(chatReceiver);

    }
}
