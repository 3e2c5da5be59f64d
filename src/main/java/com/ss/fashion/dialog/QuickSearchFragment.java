/*
 * Shows a full-screen search screen with a text box, a list of suggested keywords fetched over the
 * network, and a list of past searches. Past searches are kept in SharedPrefs as a JSON array
 * under "searchHistory". Suggestions are requested once when the view is created, and history is
 * reloaded on every onResume. The keyboard search action, a tapped suggestion and a tapped history
 * entry all go through submitSearch, which records the keyword and opens
 * ShopListByCategoryActivity.
 */
package com.ss.fashion.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtatec.R;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.ss.fashion.adapter.SuggestionAdapter;
import com.ss.fashion.activity.ShopListByCategoryActivity;
import com.ss.fashion.model.searchmodel.SuggestionSearchModel;
import com.ss.fashion.utils.KeyboardUtils;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QuickSearchFragment extends FullScreenDialog implements TextWatcher {
    private AutoCompleteTextView searchInput;
    private ListView suggestionList;
    private ListView historyList;
    private ImageButton clearButton;
    private LinearLayout clearContainer;
    private LinearLayout historyContainer;
    private SuggestionAdapter suggestionAdapter;
    /**
     * In-memory copy of the saved keywords. loadHistory rebuilds it, clearing history replaces it,
     * and submitSearch creates it when still null. Because it is a Set, a repeated search is
     * stored once, and the saved JSON follows the set's iteration order, not the order of
     * searching.
     */
    private Set<String> history;
    private TextView clearHistoryView;

    /**
     * The arguments Bundle is empty and nothing in this class reads it.
     */
    public static QuickSearchFragment newInstance() {

        Bundle args = new Bundle();

        QuickSearchFragment fragment = new QuickSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the inherited container so FullScreenDialog.onViewCreated can find btn_back;
        // bindViews must run before the clear row is touched.
        this.container = (ViewGroup) inflater.inflate(R.layout.fragment_quick_search, container, false);
        bindViews();
        // INVISIBLE keeps the row's space in the layout; onTextChanged shows it again.
        clearContainer.setVisibility(View.INVISIBLE);
        return this.container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Spins the back button one full turn over 500 ms as the screen opens.
        backButton.animate().rotation(360).setDuration(500).start();
        searchInput.addTextChangedListener(this);
        clearButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch(searchInput.getText().toString());
                    return true;
                }
                return false;
            }
        });

        clearHistoryView.setOnClickListener(this);

        // Focus and keyboard are raised right away so typing can start without a tap.
        searchInput.requestFocus(View.FOCUS_RIGHT);
        KeyboardUtils.showKeyboard(getActivity(), searchInput);
        loadSuggestions();
    }

    /**
     * The keyboard is hidden every time, but a blank or whitespace-only keyword does nothing else.
     * For example, "  " trims to length 0 and is ignored, while " shoes" is stored and sent with
     * its leading space, since only the check trims. Otherwise the whole set is saved as JSON, and
     * the list activity starts with the keyword and three fixed color strings as extras.
     */
    private void submitSearch(String keyword) {
        KeyboardUtils.clearFocusAndHide(getActivity(), searchInput);
        if (keyword.trim().length() > 0) {
            //Submit search
            if (history == null)
                history = new HashSet<>();

            history.add(keyword);
            Gson gson = new Gson();
            // The history is saved before the activity starts, so coming back triggers onResume,
            // and loadHistory then reads the new entry.
            SharedPrefs.putString("searchHistory", gson.toJson(history));
            Intent intent = new Intent(getActivity(), ShopListByCategoryActivity.class);
            intent.putExtra("searchKeyword", keyword);
            intent.putExtra("headerColor", "#33385e");
            intent.putExtra("backgroundColor", "#0668a1");
            intent.putExtra("filterSortColor", "#147cb8");
            getActivity().startActivity(intent);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadHistory();
    }

    private void bindViews() {
        clearButton = (ImageButton) container.findViewById(R.id.btn_clear);
        historyContainer = (LinearLayout) container.findViewById(R.id.ll_history_search);
        clearContainer = (LinearLayout) container.findViewById(R.id.ll_clear_container);
        searchInput = (AutoCompleteTextView) container.findViewById(R.id.actv_search);
        suggestionList = (ListView) container.findViewById(R.id.lv_suggestion_search);
        historyList = (ListView) container.findViewById(R.id.lv_history_search);
        clearHistoryView = (TextView) container.findViewById(R.id.tv_clear_history);
    }

    public void loadSuggestions() {
        // Gson parses the response into a SuggestionSearchModel array. A null array leaves the
        // list without an adapter.
        GsonRequest request = new GsonRequest(NetworkConfig.getPrefixedString(246), SuggestionSearchModel[].class, new Response.Listener<SuggestionSearchModel[]>() {
            @Override
            public void onResponse(SuggestionSearchModel[] suggestionSearchModels) {
                if (suggestionSearchModels != null) {
                    // The click handler indexes this same list, so each position matches the
                    // adapter row that was tapped.
                    final ArrayList<SuggestionSearchModel> suggestions = new ArrayList<>(Arrays.asList(suggestionSearchModels));
                    suggestionAdapter = new SuggestionAdapter(getActivity(), suggestions);
                    suggestionList.setAdapter(suggestionAdapter);
                    suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            SuggestionSearchModel suggestion = suggestions.get(position);
                            submitSearch(suggestion.getKeyword());
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError requestError) {
                // Failures are only logged, and the suggestion list stays empty.
                Logger.debug(requestError.getLocalizedMessage());
            }
        });
        // A new Volley queue is built from the current activity on each call, so getActivity must
        // be non-null when this runs.
        Volley.newRequestQueue(getActivity()).add(request);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit first shows the clear row, and afterTextChanged hides it again if the text is
        // now empty. For example, deleting the last character makes onTextChanged show the row,
        // then afterTextChanged sees length 0 and hides it.
        clearContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == 0) {
            clearContainer.setVisibility(View.INVISIBLE);
        }
    }

    public void loadHistory() {
        // Any casing of "NULL" counts as no saved history; any other value is parsed as a JSON
        // list of strings.
        String historyString = SharedPrefs.getStringOrDefault("searchHistory");
        if (!"NULL".equalsIgnoreCase(historyString)) {
            Gson gson = new Gson();
            List<String> histories = gson.fromJson(historyString, new TypeToken<List<String>>() {
            }.getType());

            if (histories != null && histories.size() > 0){
                historyContainer.setVisibility(View.VISIBLE);
                final List<SuggestionSearchModel> items = new ArrayList<>();
                history = new HashSet<>();
                // The loop walks the saved list from last to first, so the last stored entries
                // appear at the top, and rebuilds the set from those same entries. It stops once
                // the set holds 11 entries. For example, a saved list of 15 distinct keywords
                // shows the last 11 in reverse order, and the set keeps only those 11, so the next
                // submitSearch saves them plus the new keyword.
                for (int i = histories.size() - 1; i >= 0; i--) {
                    SuggestionSearchModel entry = new SuggestionSearchModel();
                    entry.setDisplayName(histories.get(i));
                    entry.setKeyword(histories.get(i));
                    items.add(entry);
                    history.add(histories.get(i));
                    if (history.size() > 10)
                        break;
                }

                SuggestionAdapter historyAdapter = new SuggestionAdapter(getActivity(), items);
                historyList.setAdapter(historyAdapter);

                historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SuggestionSearchModel entry = items.get(position);
                        submitSearch(entry.getKeyword());
                    }
                });

                // Returning here skips the GONE below, so the history section is hidden only for a
                // "NULL", unparsable-to-null or empty history.
                return;
            }

        }
        historyContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before delegating so that every click, including back, closes it;
        // super.onClick dismisses on back.
        KeyboardUtils.clearFocusAndHide(getActivity(), searchInput);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_clear:
                searchInput.setText("");
                break;

            case R.id.tv_clear_history:
                //Empty history
                history = new HashSet<>();
                Gson gson = new Gson();
                SharedPrefs.putString("searchHistory", gson.toJson(history));
                loadHistory();
                break;
        }
    }
}
