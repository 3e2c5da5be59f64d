/*
 * Provides the shared shell for full-screen options dialogs. Subclasses inflate their layout into
 * the protected container in onCreateView. onViewCreated then looks up the back, title and done
 * views inside it and routes their clicks through onClick, where back dismisses and done calls the
 * subclass's onDone. onStart stretches the dialog window to match the parent in both directions.
 */
package com.ss.fashion.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valtatec.R;

/**
 * Base for full-screen options dialogs with a title, a back button and a done button
 */
public abstract class BaseDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Must be assigned by the subclass's onCreateView before onViewCreated runs, because every
     * lookup there reads from it.
     */
    protected ViewGroup container;
    protected Button doneButton;
    protected ImageButton backButton;
    protected TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is created, so the app theme applies to
        // it.
        setStyle(STYLE_NORMAL, R.style.AppTheme);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = (ImageButton) container.findViewById(R.id.btn_back);
        titleView = (TextView) container.findViewById(R.id.tv_title_dialog);
        doneButton = (Button) container.findViewById(R.id.btn_done);
        // The subclass layout must contain btn_back and btn_done, or one of these fields stays
        // null and setting its listener throws.
        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    public void setTitle(String title){
        // If called before titleView is bound, the title is dropped. RadioSelectionFragment binds
        // titleView itself in onCreateView so its setTitle call there takes effect.
        if (titleView != null) titleView.setText(title);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // getDialog is null when the fragment is shown embedded instead of as a dialog, so the
            // check skips the resize in that case.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onClick(View v) {
        // Any other clicked id falls through and does nothing.
        switch (v.getId()){
            case R.id.btn_back:
                dismiss();
                break;
            case R.id.btn_done:
                onDone();
                break;
        }
    }

    public abstract void onDone();
}
