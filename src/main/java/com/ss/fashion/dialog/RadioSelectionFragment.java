/*
 * Shows a single-choice list in the options dialog shell and reports the chosen option's id to a
 * SelectionListener when done is pressed. newInstance stores the options as JSON in the arguments,
 * together with the title and a caller-chosen request code. onCreateView inflates the layout, and
 * setupList parses the arguments back, builds a RadioAdapter and records the id of each tapped
 * row. onDone passes that id and the request code to the listener, then dismisses.
 */
package com.ss.fashion.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valtatec.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ss.fashion.adapter.RadioAdapter;
import com.ss.fashion.model.dto.RadioModel;

import java.util.List;

/**
 * Options dialog with a single-choice list
 */
public class RadioSelectionFragment extends BaseDialogFragment {
    private SelectionListener listener;
    private ListView optionList;
    /**
     * Zero means nothing has been picked yet, so an option whose id is 0 is never reported.
     */
    private int selectedId;
    private int requestCode;

    public interface SelectionListener {
        void onSelected(int id, int requestCode);
    }

    /**
     * The options travel through the Bundle as Gson JSON, so RadioModel must round-trip through
     * Gson, and setupList rebuilds new objects from it.
     */
    public static RadioSelectionFragment newInstance(List<RadioModel> options, String title, int requestCode) {
        Gson gson = new Gson();

        RadioSelectionFragment fragment = new RadioSelectionFragment();
        Bundle args = new Bundle();
        args.putString("data", gson.toJson(options));
        args.putString("title", title);
        args.putInt("requestCode", requestCode);
        fragment.setArguments(args);

        return fragment;
    }

    private void setupList(LayoutInflater inflater, ViewGroup container) {
        Gson gson = new Gson();
        String title = getArguments().getString("title");
        // -1 is the value when the argument is absent.
        requestCode = getArguments().getInt("requestCode", -1);
        // This reaches the view because onCreateView bound titleView before calling setupList.
        setTitle(title);

        final List<RadioModel> options = gson.fromJson(getArguments().getString("data"), new TypeToken<List<RadioModel>>() {
        }.getType());

        // The lookup uses the inflated layout held in this.container, not the parent passed in as
        // container.
        optionList = (ListView) this.container.findViewById(R.id.option_list);
        RadioAdapter adapter = new RadioAdapter(getContext(), options, new RadioAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Only the id of the last tapped row is kept; tapping another row overwrites it.
                selectedId = options.get(position).getId();
            }
        }, optionList, getResources().getColor(R.color.colorAccent));
        optionList.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = (ViewGroup) inflater.inflate(R.layout.faby_radio_selection, container, false);
        // titleView is bound early so setupList's setTitle can reach it.
        // BaseDialogFragment.onViewCreated binds it again later from the same container.
        titleView = (TextView) this.container.findViewById(R.id.tv_title_dialog);
        super.onCreateView(inflater, container, savedInstanceState);
        setupList(inflater, container);
        return this.container;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone() {
        // With no selection the dialog closes without calling the listener. When a selection
        // exists, setListener must have been called before done is pressed.
        if (selectedId != 0)
            listener.onSelected(selectedId, requestCode);
        dismiss();
    }
}
