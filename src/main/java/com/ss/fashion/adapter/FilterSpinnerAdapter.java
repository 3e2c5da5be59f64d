/*
 * Feeds a list of strings to a spinner, where getView gives the closed spinner a blank view and
 * getDropDownView builds the open list's text rows. A click on a drop-down row passes that row's
 * position straight to the listener supplied to the constructor.
 */
package com.ss.fashion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.valtatec.R;

import java.util.ArrayList;
import java.util.List;

public class FilterSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private Context context;
    /**
     * The empty list is replaced by the constructor argument, so a null list passed in makes
     * getCount throw.
     */
    private List<String> items = new ArrayList<>();
    private OnOptionSelectedListener listener;

    public FilterSpinnerAdapter(Context context, List<String> items, OnOptionSelectedListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new blank view is made on every call, so the closed spinner shows no text for the
        // current choice.
        return new View(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(final int position, View view, ViewGroup viewGroup) {
        View item;
        final DropDownViewHolder viewHolder;
        // The click listener is attached on every call, since a recycled row shows another
        // position. It calls the listener without a null check, so a listener must be supplied.
        if (view == null) {
            item = LayoutInflater.from(context).inflate(R.layout.simple_drop_down_item, null);
            viewHolder = new DropDownViewHolder();
            viewHolder.textView = item.findViewById(R.id.text1);
            item.setTag(viewHolder);
        } else {
            item = view;
            viewHolder = (DropDownViewHolder) item.getTag();
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOptionSelected(position);
            }
        });
        // The row's text is read from items at the same position the click listener reports.
        viewHolder.textView.setText(items.get(position));
        return item;
    }

    private class DropDownViewHolder {
        TextView textView;
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(int option);
    }
}
