/*
 * Shows search suggestions as a simple list of display names, one text view per row. It keeps its
 * own copy of the suggestion list, and rows reuse recycled views through a tag-stored holder.
 */
package com.ss.fashion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtatec.R;
import com.ss.fashion.model.searchmodel.SuggestionSearchModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for search suggestions
 */
public class SuggestionAdapter extends BaseAdapter {
    private  ArrayList<SuggestionSearchModel> items = new ArrayList<>();
    private Context context;

    public SuggestionAdapter(Context context,List<SuggestionSearchModel> items ){
        this.context = context;
        // The list is copied, so adding or removing items in the caller's list later does not
        // change this adapter; the items themselves are shared.
        this.items = new ArrayList<>(items);

    }

    /**
     * Gives the typed suggestion at a position; getItem returns the same object without the type.
     */
    public SuggestionSearchModel getSuggestion (int position ){
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getSuggestion(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuggestionViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new SuggestionViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_suggestion_search, null);
            viewHolder.resultName = convertView.findViewById(R.id.tv_result_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SuggestionViewHolder) convertView.getTag();
        }
        // Only the display name is shown; a recycled view simply has its text replaced.
        viewHolder.resultName.setText(items.get(position).getDisplayName());
        return convertView;
    }

    private class SuggestionViewHolder {
        private TextView resultName;
    }
}
