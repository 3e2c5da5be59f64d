/*
 * show() seeds the dialog by parsing the view's text with the full date-time pattern, and the
 * listener writes the chosen day back in that same pattern, so a value survives repeated openings
 * unchanged.
 */
package com.ss.fashion.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Opens a date picker and writes the picked day into the text view as "yyyy-MM-dd 00:00:00",
 * the form in which sale dates are stored and read back (ViewShopDetailActivity). It opens on the
 * day already in the view, else on today.
 */
public class DatePicker {

    /**
     * The time of day is part of the pattern, so text holding a date without a time fails to parse
     * and the dialog opens on today.
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final TextView dateView;
    private final Activity activity;

    public DatePicker(TextView dateView, Activity activity) {
        this.dateView = dateView;
        this.activity = activity;
    }

    public void show() {
        // Final, because the listener below reuses this one instance to write the result.
        final SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
        Calendar day = Calendar.getInstance();
        try {
            // Empty or unparseable text throws ParseException, which leaves day at the current
            // moment.
            day.setTime(format.parse(dateView.getText().toString()));
        } catch (ParseException e) {
            // no date in the view yet: start on today
        }
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // clear() zeroes every field, so the time written is always 00:00:00.
                picked.clear();
                // The month arrives 0-based, which is what Calendar expects, so it is passed on
                // unchanged.
                picked.set(year, month, dayOfMonth);
                dateView.setText(format.format(picked.getTime()));
            }
        }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show();
    }
}
