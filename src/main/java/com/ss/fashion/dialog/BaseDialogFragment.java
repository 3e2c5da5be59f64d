package com.ss.fashion.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.f;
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
public abstract class BaseDialogFragment extends f implements View.OnClickListener {
    protected ViewGroup container;
    protected Button doneButton;
    protected ImageButton backButton;
    protected TextView titleView;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        a(0, R.style.AppTheme);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // A subclass must assign container before this runs. A layout without btn_back or btn_done
        // throws at the listener calls below.
        backButton = (ImageButton) container.findViewById(R.id.btn_back);
        titleView = (TextView) container.findViewById(R.id.tv_title_dialog);
        doneButton = (Button) container.findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    public void setTitle(String title){
        // Before titleView is bound, the title is silently ignored.
        if (titleView != null) titleView.setText(title);
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        return super.c(savedInstanceState);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
    }

    @Override
    public void e() {
        super.e();
        Dialog dialog = b();
        if (dialog != null) {
            // This is the same full-screen sizing as FullScreenDialog. The null check covers the
            // case where there is no dialog.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                a();
                break;
            case R.id.btn_done:
                // Done does not close the dialog here. Each subclass decides that in onDone.
                onDone();
                break;
        }
    }

    public abstract void onDone();
}
