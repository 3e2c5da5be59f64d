/*
 * Draws a list of named options where tapping a row selects it or clears it and deselects every
 * other row, so at most one option is selected. The adapter changes the selection flags on the
 * shared RadioModel list itself, tells the listener which position was tapped and then redraws
 * every row. Selected rows show a check icon and text in checkedColor; the rest show black text
 * and a hidden icon.
 */
package com.ss.fashion.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtatec.R;
import com.ss.fashion.model.dto.RadioModel;

import java.util.List;

/**
 * Get list and set if (which) item is selected
 * Set colors
 */
public class RadioAdapter extends BaseAdapter {
    private List<RadioModel> items;
    private Context context;
    private OnItemSelectedListener listener;
    private ListView listView;
    private int checkedColor;

    /**
     * checkedColor is used both to tint the check icon and to colour the text of the selected row.
     */
    public RadioAdapter(Context context, List<RadioModel> items, OnItemSelectedListener listener, ListView listView, int checkedColor) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.listView = listView;
        this.checkedColor = checkedColor;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ItemViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_single_choise, null);
            viewHolder.titleView = convertView.findViewById(R.id.tv_sort_option);
            viewHolder.checkIcon = convertView.findViewById(R.id.iv_checked);
            // The tint is applied once, when the view is inflated, because every row uses the same
            // color.
            DrawableCompat.setTint(viewHolder.checkIcon.getDrawable(), checkedColor);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }

        // The listener is set again on each getView call, so a recycled view acts on its current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a row that is already selected clears it, so the list can end up with
                // nothing selected.
                if (items.get(position).isSelected()) {
                    //uncheck item
                    items.get(position).setIsSelected(false);
                } else {
                    //check item
                    items.get(position).setIsSelected(true);
                }

                //just single selection can be made
                for (int i = 0; i < getCount(); i++) {
                    // Example: with B selected, tapping C sets C and clears A and B; tapping C
                    // again leaves all three cleared.
                    if (i != position) {
                        items.get(i).setIsSelected(false);
                    }
                }

                if (listener != null) {
                    // The listener is told about the tap even when it cleared the selection, so it
                    // must read isSelected to know which case happened.
                    listener.onItemSelected(position);
                }

                // Every row is redrawn so icons and colours match the new flags.
                notifyDataSetChanged();
            }
        });
        if (items.get(position).isSelected()) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
            viewHolder.titleView.setTextColor(checkedColor);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned whether or
            // not a row is checked.
            viewHolder.checkIcon.setVisibility(View.INVISIBLE);
            viewHolder.titleView.setTextColor(Color.BLACK);
        }

        viewHolder.titleView.setText(items.get(position).getName());
        return convertView;
    }

    private class ItemViewHolder {
        TextView titleView;
        ImageView checkIcon;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
