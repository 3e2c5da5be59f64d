/*
 * Shows the user's chat message list and lets them search for friends in a second, paged list
 * inside the same screen. onCreateView binds the views and marks a pending refresh, and every
 * onResume or search-button tap reloads the messages. Each keystroke resets paging, hides the chat
 * list and requests the first page of results; reaching the end of the result list requests the
 * next page for the same keyword. Network callbacks reach the fragment and activity only through
 * weak references and share the page counter and keyword fields with the UI code.
 */
package com.ss.fashion.fragment.chat;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtatec.R;
import com.ss.fashion.adapter.AddFriendAdapter;
import com.ss.fashion.adapter.ChatListAdapter;
import com.ss.fashion.activity.ChatManagerActivity;
import com.ss.fashion.fragment.BaseFragment;
import com.ss.fashion.model.Friend;
import com.ss.fashion.model.SearchFriendResponse;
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

public class FriendSearchFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Replaced wholesale by each successful, non-empty message reply.
     */
    private List<ChatMessageResponseModel.MessageModel> messages = new ArrayList<>();
    /**
     * Holds the first page of results; later pages are appended through the adapter, not to this
     * field.
     */
    private List<Friend> friends = new ArrayList<>();
    private ChatListAdapter messageAdapter;
    private AddFriendAdapter friendAdapter;
    /**
     * Set in onCreateView so that only the first message load after the view is built calls
     * refreshActivity.
     */
    private boolean loadPending;

    private WeakReference<FriendSearchFragment> weakSelf;
    private WeakReference<ChatManagerActivity> activityRef;
    private String searchKeyword;
    /**
     * Zero-based result page; the request offset is page times
     * AdvancedSearchPostModel.DEFAULT_SIZE.
     */
    private int page = 0;

    private EditText searchInput;
    private ImageButton searchButton;
    private FabyListView friendList;
    private FabyListView searchResultList;
    private ChatManagerActivity activity;

    /**
     * Attaches an empty Bundle, so the fragment reads no arguments.
     */
    public static FriendSearchFragment newInstance() {
        Bundle args = new Bundle();
        FriendSearchFragment fragment = new FriendSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetches the messages for the user id kept in SharedPrefs and installs a new ChatListAdapter
     * on the chat list. A failed, empty or null-content reply leaves the previous list and adapter
     * in place. The loading indicator is hidden on both success and error, unless the fragment is
     * already gone.
     */
    private void loadChatMessages() {
        if (loadPending) {
            refreshActivity();
            loadPending = false;
        }
        GsonRequest<ChatMessageResponseModel> messagesRequest = new GsonRequest<>(
                NetworkConfig.getPrefixedString(281) + SharedPrefs.getIntOrDefault("userid"),
                ChatMessageResponseModel.class,
                new Response.Listener<ChatMessageResponseModel>() {
                    @Override
                    public void onResponse(ChatMessageResponseModel models) {
                        if (weakSelf.get() == null) {
                            return;
                        }
                        // Code 200 with at least one message is the only case that swaps the list.
                        if (models.getCode() == 200 && models.getContents() != null && models.getContents().size() > 0) {
                            weakSelf.get().messages = models.getContents();
                            weakSelf.get().messageAdapter = new ChatListAdapter(activityRef.get(), messages, true);
                            weakSelf.get().friendList.setAdapter(messageAdapter);
                        }
                        weakSelf.get().hideLoading();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error(error);
                        if (weakSelf.get() != null) {
                            weakSelf.get().hideLoading();
                            weakSelf.get().showError(error);
                        }
                    }
                });
        RequestManager.getInstance().add(messagesRequest);
    }

    /**
     * Must run after the weak references are set, because the watcher and scroll listener start
     * requests whose callbacks read them.
     */
    private void bindViews(View view) {
        searchButton = (ImageButton) view.findViewById(R.id.ib_search_button);
        searchInput = (EditText) view.findViewById(R.id.et_search_text_tab);
        friendList = (FabyListView) view.findViewById(R.id.rv_friend_list);
        searchResultList = (FabyListView) view.findViewById(R.id.rv_friend_list_search);
        searchButton.setOnClickListener(this);
        LinearLayoutManager friendLayoutManager = new LinearLayoutManager(getActivity());
        friendList.setLayoutManager(friendLayoutManager);
        LinearLayoutManager searchLayoutManager = new LinearLayoutManager(getActivity());
        searchResultList.setLayoutManager(searchLayoutManager);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Any text change, including clearing the field, switches to the result list and
            // starts a fresh search from page 0.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (friendList.getVisibility() == View.VISIBLE) {
                    friendList.setVisibility(View.GONE);
                }
                if (searchResultList.getVisibility() == View.GONE) {
                    searchResultList.setVisibility(View.VISIBLE);
                }
                searchKeyword = s.toString();
                // Resetting here makes the next reply count as a first page, so it replaces the
                // results instead of appending.
                page = 0;
                searchFriends(searchKeyword);
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchButton.setImageResource(R.drawable.icon_back_blur);
            }
        });
        // Asks for the page after the last one received, reusing the keyword stored by the
        // watcher.
        searchResultList.setOnScrollEndListener(new FabyListView.ScrollEndListener() {
            @Override
            public void onScrollEnd() {
                searchFriends(searchKeyword);
            }
        });
    }

    /**
     * Builds a query from the URL-encoded keyword, the stored user id, an offset and a page size,
     * then adds it to the shared Volley queue. For example, if DEFAULT_SIZE were 20 and page were
     * 2, the offset sent would be 40 and the size 20. The list's loading flag is set here and
     * cleared by both callbacks.
     */
    private void searchFriends(String keyword) {
        searchResultList.setLoading(true);
        Integer userId = SharedPrefs.getIntOrDefault("userid");
        // The reply reads the page it asked for, not page, which the next keystroke resets.
        final int requestPage = page;
        GsonRequest<SearchFriendResponse> searchRequest = new GsonRequest<>(
                NetworkConfig.getPrefixedString(284) + Uri.encode(keyword) + "&" + NetworkConfig.getString(555) + "=" + userId
                        + "&" + NetworkConfig.getString(552) + "=" + page * AdvancedSearchPostModel.DEFAULT_SIZE
                        + "&" + NetworkConfig.getString(553) + "=" + AdvancedSearchPostModel.DEFAULT_SIZE,
                SearchFriendResponse.class,
                new Response.Listener<SearchFriendResponse>() {
                    @Override
                    public void onResponse(SearchFriendResponse models) {
                        if (weakSelf.get() == null || activityRef.get() == null) {
                            return;
                        }
                        weakSelf.get().searchResultList.setLoading(false);
                        if (models.getCode() == 200 && models.getContents() != null) {

                            // A first-page reply builds a new adapter; any later page is appended
                            // to the existing one.
                            if (requestPage == 0) {
                                weakSelf.get().friends = models.getContents();
                                weakSelf.get().friendAdapter = new AddFriendAdapter(activityRef.get(), friends);
                                weakSelf.get().searchResultList.setAdapter(friendAdapter);
                            } else {
                                weakSelf.get().friendAdapter.addFriends(models.getContents());
                            }
                            // Advancing from requestPage keeps paging correct even if page was
                            // reset by typing while this request was in flight.
                            page = requestPage + 1;
                            // A page shorter than DEFAULT_SIZE means the server has no more
                            // results, so scroll-end loading is switched off.
                            if (models.getContents().size() == 0 || models.getContents().size() < AdvancedSearchPostModel.DEFAULT_SIZE) {
                                weakSelf.get().searchResultList.setShouldLoadMore(false);
                            } else {
                                weakSelf.get().searchResultList.setShouldLoadMore(true);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Appending an empty string turns a null message into the text "null" for the log.
                Log.e("VolleyError==>", error.getMessage() + "");
                if (weakSelf.get() != null) {
                    weakSelf.get().hideLoading();
                    weakSelf.get().showError(error);
                    weakSelf.get().searchResultList.setLoading(false);
                }
            }
        });
        RequestManager.getInstance().add(searchRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_friend, container, false);
        // The cast requires the host to be a ChatManagerActivity; any other host throws
        // ClassCastException here.
        activity = ((ChatManagerActivity) getActivity());
        activityRef = new WeakReference<>(activity);
        weakSelf = new WeakReference<>(this);
        loadPending = true;
        bindViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Does nothing when no view in the activity has focus, since there is then no window token to
     * pass.
     */
    public void hideKeyboard() {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Public entry point for the host to refresh the chat list.
     */
    public void reloadFriends() {
        loadChatMessages();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_search_button: {
                // Clearing the text fires the watcher first: it shows the result list, sets the
                // back icon and sends a search for an empty keyword. The steps below then restore
                // the chat list and the search icon, so they must stay after this call.
                searchInput.setText("");
                hideKeyboard();
                if (searchResultList.getVisibility() == View.VISIBLE) {
                    searchResultList.setVisibility(View.GONE);
                }
                if(friendList.getVisibility() == View.GONE){
                    friendList.setVisibility(View.VISIBLE);
                }
                searchButton.setImageResource(R.drawable.icon_search_blur);
                loadChatMessages();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the chat list on every call to onResume.
        loadChatMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
