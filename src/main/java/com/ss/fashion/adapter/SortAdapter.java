/*
 * Supplies sort option strings to a spinner: the closed spinner shows an empty View, while each
 * drop-down row shows an option's label, bold and with a check icon when its index equals the
 * selected position. The selection is an index into the options array. selectOption sets it by
 * matching a label, and setSelectedPosition sets it directly and redraws the rows. A lock flag is
 * stored and reported, but nothing in this class reads it.
 */
package com.ss.fashion.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.valtatec.R;

import java.util.Arrays;

public class SortAdapter extends BaseAdapter implements SpinnerAdapter {
    private Context context;
    private String[] options;
    private int selectedPosition = 0;
    private boolean isSelectionLocked = false;

    public SortAdapter(Context context, String[] options) {
        this.context = context;
        this.options = options;
        // Matching the empty label makes indexOf return -1 unless the array holds an empty string,
        // so normally no row starts checked.
        selectOption("");
    }

    public int selectOption(String option) {
        // Returns -1 when the label is absent, which leaves every row unchecked; unlike
        // setSelectedPosition, this does not refresh the rows.
        selectedPosition = Arrays.asList(options).indexOf(option);
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setSelectionLocked(boolean locked) {
        isSelectionLocked = locked;
    }

    public boolean isSelectionLocked() {
        return isSelectionLocked;
    }

    @Override
    public int getCount() {
        return options != null ? options.length : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return new View(context);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return options[position];
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        SortViewHolder holder;
        if (view == null) {
            holder = new SortViewHolder();
            // Only a fresh row is inflated; the holder stored in the tag lets recycled rows skip
            // the findViewById lookups.
            view = LayoutInflater.from(context).inflate(R.layout.item_sort, null);
            holder.label = view.findViewById(R.id.tv_sort_option);
            holder.checkIcon = view.findViewById(R.id.iv_checked);
            view.setTag(holder);
        } else {
            holder = (SortViewHolder) view.getTag();
        }

        // Both branches set the icon and the typeface on every call because a recycled row may
        // still carry the previous row's bold face and check icon.
        if (selectedPosition == position) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.label.setTypeface(null, Typeface.BOLD);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
            holder.label.setTypeface(null, Typeface.NORMAL);
        }
        holder.label.setText(options[position]);
        return view;
    }

    private class SortViewHolder {
        TextView label;
        ImageView checkIcon;
    }

    public interface OnSortSelectedListener {
        void onSelect(int position);
    }
}
