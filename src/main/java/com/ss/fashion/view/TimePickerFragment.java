/*
 * The fragment is itself the time listener: onCreateDialog seeds the dialog from the view's text,
 * and onTimeSet writes the result back. setTimeView must be called before the dialog is created,
 * because both callbacks read the view.
 */
package com.ss.fashion.view;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A 24-hour time picker that writes the picked time into its text view as HH:mm, the form
 * DateUtils.isInTimeRange reads. It opens on the time already in the view, else on now.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private TextView timeView;

    public void setTimeView(TextView timeView) {
        this.timeView = timeView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar time = Calendar.getInstance();
        try {
            // The parse also sets a date part, but only the hour and minute are read from it
            // below.
            time.setTime(new SimpleDateFormat("HH:mm", Locale.US).parse(timeView.getText().toString()));
        } catch (ParseException e) {
            // no time in the view yet: start on now
        }
        // true selects 24-hour mode, which matches HH.
        return new TimePickerDialog(getActivity(), this, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Zero-pads both parts, so for example 9 and 5 become 09:05, and the next opening parses
        // it with the same pattern.
        timeView.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
    }
}
