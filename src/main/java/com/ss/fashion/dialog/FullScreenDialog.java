/*
 * Provides a full-screen framework DialogFragment with only a back button. Subclasses inflate into
 * container in onCreateView. onViewCreated then finds btn_back in it and wires it to onClick,
 * which dismisses the dialog. onStart sizes the window to fill the parent.
 */
package com.ss.fashion.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.valtatec.R;

public class FullScreenDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set by subclasses in onCreateView; onViewCreated reads btn_back from it, so it must not be
     * null by then.
     */
    protected ViewGroup container;
    protected ImageButton backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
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
            // Skipped when there is no dialog window, for example when the fragment is embedded in
            // a layout.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = (ImageButton) container.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
    }

    /**
     * Subclasses such as QuickSearchFragment override this and call super so that back still
     * dismisses.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            dismiss();
        }
    }
}
