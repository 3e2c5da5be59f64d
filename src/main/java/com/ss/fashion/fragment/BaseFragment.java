/*
 * Base for fragments that forward title, progress, dialog and Volley-error calls to the host
 * BaseActivity captured in onCreate, and that show simple MessageDialogs built on getActivity().
 * The activity-backed helpers only work from onCreate on. hideLoading, showMessage and
 * showNetworkError catch exceptions, while the other helpers let them through.
 */
package com.ss.fashion.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.valtatec.R;
import com.ss.fashion.activity.BaseActivity;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.view.MessageDialog;

public class BaseFragment extends Fragment {

    /**
     * Assigned in onCreate; methods that use it before then work on null.
     */
    private BaseActivity activity;

    protected void setActionBarTitle(String title) {
        activity.setTitleText(title);
    }

    /**
     * Only shows the host's progress indicator, which is the same call as showLoading.
     */
    protected void refreshActivity() {
        activity.showProgress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException unless getActivity() returns a BaseActivity.
        activity = (BaseActivity) getActivity();
    }

    public void notifyActivity(int resourceId, String message, int mode) {
        activity.showTitledDialog(resourceId, message, mode);
    }

    /**
     * Shows f_new as a dialog inside a transaction from f_src's fragment manager, not this
     * fragment's. The transaction is added to the back stack under tag, and the dialog itself gets
     * a null tag.
     */
    public void replaceFragment(Fragment f_src, String tag, android.support.v4.app.DialogFragment f_new){
        FragmentManager fragmentManager = f_src.getFragmentManager();
        // Does nothing when getFragmentManager() returns null.
        if(fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.addToBackStack(tag);
            f_new.show(fragmentTransaction, null);
        }
    }

    public void showError(VolleyError error) {
        activity.showVolleyError(error);
    }

    /**
     * Any exception while building or showing the dialog is discarded, so a call after the host
     * has gone shows nothing. The positive button gets no listener.
     */
    public void showMessage(String message, int buttonMsgText) {
        try {
            MessageDialog messageDialog = new MessageDialog(getActivity());
            messageDialog.setMessage(message);
            messageDialog.setPositiveButton(buttonMsgText, null);
            messageDialog.show();
        } catch (Exception ex) {

        }
    }


    protected void showLoading() {
        activity.showProgress();
    }

    /**
     * Only hides the progress indicator; the error itself is not shown here.
     */
    protected void handleRequestError() {
        hideLoading();
    }

    protected void hideLoading() {
        try {
            activity.hideProgress();
        } catch (Exception ex) {

        }
    }

    /**
     * Unlike showMessage, a failure here is logged through Logger.error rather than dropped. The
     * OK button's listener does nothing.
     */
    public void showNetworkError() {
        try {
            MessageDialog messageDialog = new MessageDialog(getActivity());
            messageDialog.setTitle(R.string.lb_error);
            messageDialog.setMessage(R.string.msg_network_error);
            messageDialog.setPositiveButton(R.string.lb_ok, new MessageDialog.ButtonClickListener() {
                @Override
                public void onButtonClick() {

                }
            });
            messageDialog.show();
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
