package com.ss.fashion.fragment;

import android.os.Bundle;
import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.s;

import com.android.a.u;
import com.valtatec.R;
import com.ss.fashion.activity.BaseActivity;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.view.MessageDialog;

public class BaseFragment extends g {

    /**
     * Assigned in a(Bundle); methods that use it before then work on null.
     */
    private BaseActivity activity;

    protected void setActionBarTitle(String title) {
        activity.setTitleText(title);
    }

    protected void refreshActivity() {
        activity.showProgress();
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Throws ClassCastException unless m() returns a BaseActivity.
        activity = (BaseActivity) m();
    }

    public void notifyActivity(int resourceId, String message, int mode) {
        activity.showTitledDialog(resourceId, message, mode);
    }

    public void replaceFragment(g f_src, String tag, android.support.v4.app.f f_new){
        l fragmentManager = f_src.o();
        // Does nothing when o() returns null.
        if(fragmentManager != null) {
            s fragmentTransaction = fragmentManager.a();
            fragmentTransaction.a(tag);
            f_new.a(fragmentTransaction, null);
        }
    }

    public void showError(u error) {
        activity.showVolleyError(error);
    }

    public void showMessage(String message, int buttonMsgText) {
        // Any failure in building or showing the dialog is swallowed, so the message may not
        // appear.
        try {
            MessageDialog messageDialog = new MessageDialog(m());
            messageDialog.setMessage(message);
            messageDialog.setPositiveButton(buttonMsgText, null);
            messageDialog.show();
        } catch (Exception ex) {

        }
    }


    protected void hideLoading() {
        // Exceptions are swallowed, including when activity has not been assigned yet.
        try {
            activity.hideProgress();
        } catch (Exception ex) {

        }
    }

    public void showNetworkError() {
        // Unlike showMessage, failures here are logged.
        try {
            MessageDialog messageDialog = new MessageDialog(m());
            messageDialog.setTitle(R.string.lb_error);
            messageDialog.setMessage(R.string.msg_network_error);
            messageDialog.setPositiveButton(R.string.lb_ok, new MessageDialog.ButtonClickListener() {
                @Override
                public void onClick() {

                }
            });
            messageDialog.show();
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
