/*
 * Shows an array of option strings as rows, each with a title and a white-tinted check icon, and
 * keeps one row marked as selected. Clicking a row stores its position as the selection, rebinds
 * every visible row so only that row is bold with a visible check, and then reports the position
 * to the listener. refresh moves the selection back to the first option.
 */
package com.ss.fashion.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtatec.R;

public class FilterOptionAdapter extends BaseAdapter {

    private SortAdapter.OnSortSelectedListener listener;
    private Context context;
    private String[] options;
    private ListView listView;
    private int visibleCount;
    /**
     * Starts at 0, so the first option appears checked before any click.
     */
    private int selectedIndex = 0;

    public FilterOptionAdapter(Context context, String options[], SortAdapter.OnSortSelectedListener listener, ListView listView, int visibleCount) {
        this.context = context;
        this.options = options;
        this.listener = listener;
        this.listView = listView;
        this.visibleCount = visibleCount;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View ret;
        ItemViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ItemViewHolder();
            ret = LayoutInflater.from(context).inflate(R.layout.item_filter, null);
            viewHolder.titleView = ret.findViewById(R.id.tv_sort_option);
            viewHolder.checkIcon = ret.findViewById(R.id.iv_checked);

            // mutate() gives this row its own drawable state, so the white tint does not spread to
            // other users of the same icon resource.
            DrawableCompat.setTint(viewHolder.checkIcon.getDrawable().mutate(), Color.WHITE);
            ret.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) view.getTag();
            ret = view;
        }
        // Reattached on every bind because a recycled row can show a different position than when
        // it was created.
        ret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is updated and the rows redrawn before the listener runs, so the
                // check mark has already moved when the listener reacts.
                selectedIndex = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelect(position);
                }
            }
        });

        viewHolder.titleView.setText(options[position]);
        if (selectedIndex == position) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
            viewHolder.titleView.setTypeface(null, Typeface.BOLD);
        } else {
            viewHolder.checkIcon.setVisibility(View.INVISIBLE);
            viewHolder.titleView.setTypeface(null, Typeface.NORMAL);
        }
        return ret;
    }

    public void refresh() {
        selectedIndex = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array gives an empty list, but getItem does not check for null.
        return options != null ? options.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return options[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ItemViewHolder {
        TextView titleView;
        ImageView checkIcon;
    }
}
