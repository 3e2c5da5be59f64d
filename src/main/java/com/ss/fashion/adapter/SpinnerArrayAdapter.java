/*
 * Renders a Spinner's closed view and its drop-down rows from a list of strings, with optional
 * styling: a trailing icon, text colors, an underline and gravity. Each styling field holds -1
 * until set, and -1 keeps the layout's own look. The setters only store values, so they take
 * effect the next time the spinner asks for its views.
 */
package com.ss.fashion.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.valtatec.R;

import java.util.List;

public class SpinnerArrayAdapter extends ArrayAdapter implements SpinnerAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<String> items;
	/**
	 * Resource fields use -1 as "not set". The color setters take color resource ids, which are
	 * resolved through ContextCompat.getColor at draw time.
	 */
	private int iconRes = -1;
	private boolean showFirstItem = true;
    private boolean wrapContent = false;
	private Spinner spinner;
	private int underlineColorRes = -1;
	private int selectedColorRes = -1;
	private int dropDownColorRes = -1;
	private int textColorRes = -1;
	private int prefixRes = -1;
	private int gravity = -1;
	private int dropDownGravity = -1;

	public SpinnerArrayAdapter(Context context, List<String> objects, Spinner spinner) {
		super(context, R.layout.gb_spinner_view, objects);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = objects;
		this.context = context;
		this.spinner = spinner;

		// The passed spinner loses its own background and padding, so only the inflated layout
		// shows.
		if (spinner != null) {
			spinner.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
			spinner.setPadding(0, 0, 0, 0);
		}
	}

	public void setIconResource(int iconRes) {
		this.iconRes = iconRes;
	}
	
	public void setUnderlineColor(int colorRes) {
		this.underlineColorRes = colorRes;
	}
	
	public void setDropDownTextColor(int colorRes) {
		this.dropDownColorRes = colorRes;
	}
	
	public void setTextColor(int colorRes) {
		this.textColorRes = colorRes;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		View dropdownLayout = inflater.inflate(R.layout.gb_spinner_dropdown_view, null);
		TextView textView = dropdownLayout.findViewById(R.id.label);

		if (textView != null) {
			// With showFirstItem false, the first row's label is hidden while position 0 stays in
			// the list.
			if (position == 0 && !showFirstItem) {
				textView.setVisibility(View.GONE);
			} else {
				textView.setText(items.get(position));
			}
			// The row matching the spinner's current selection gets the selected color. Other rows
			// get the drop-down color if one is set, otherwise the layout's default.
			if (selectedColorRes != -1 && spinner != null && spinner.getSelectedItemPosition() == position) {
				textView.setTextColor(ContextCompat.getColor(context, selectedColorRes));
			} else if (dropDownColorRes != -1) {
				textView.setTextColor(ContextCompat.getColor(context, dropDownColorRes));
			}
			if (dropDownGravity != -1) {
				textView.setGravity(dropDownGravity);
			}
		}

		return dropdownLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View spinnerLayout = inflater.inflate(R.layout.gb_spinner_view, null);
		TextView label = null;
		label = spinnerLayout.findViewById(R.id.label);
		View underlineView = spinnerLayout.findViewById(R.id.underline);

		if (label != null) {
			if (prefixRes != -1) {
				// A set prefix string is joined to the item text with a space between them.
				label.setText(context.getString(prefixRes) + " " + items.get(position));
			} else {
				label.setText(items.get(position));
			}

			if (iconRes != -1) {
				// setCompoundDrawables draws using the drawable's bounds, so the bounds are set to
				// its intrinsic size first. The icon sits at the right end of the label with 20 px
				// of spacing.
				Drawable img = ContextCompat.getDrawable(context, iconRes);
				img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
				label.setCompoundDrawables(null, null, img, null);
				label.setCompoundDrawablePadding(20);
			}

			if (textColorRes != -1) {
				label.setTextColor(ContextCompat.getColor(context, textColorRes));
			}
			if (gravity != -1) {
				label.setGravity(gravity);
			}

            if (wrapContent) {
                android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                label.setLayoutParams(lp);
            }
		}
		
		// The underline appears only when a color was given and the layout contains the underline
		// view.
		if (underlineColorRes != -1 && underlineView != null) {
			underlineView.setVisibility(View.VISIBLE);
			underlineView.setBackgroundColor(ContextCompat.getColor(context, underlineColorRes));
		}

		return spinnerLayout;
	}
}
