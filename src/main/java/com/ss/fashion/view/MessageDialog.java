/*
 * AlertDialog subclass that takes either resource ids or strings. wrap() routes every button click
 * through the dialog's own listener interface, so callers never deal with DialogInterface.
 */
package com.ss.fashion.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's message box: an optional title, a message and up to two buttons. A button click
 * closes the dialog, then calls its listener when one was given. The dialog may be shown again.
 */
public class MessageDialog extends AlertDialog {

    public interface ButtonClickListener {
        void onButtonClick();
    }

    public MessageDialog(Context context) {
        super(context);
    }

    public void setMessage(int messageId) {
        // getText keeps any styling in the string resource, which getString would drop.
        setMessage(getContext().getText(messageId));
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setDialogTitle(int titleId) {
        setTitle(titleId);
    }

    public void setPositiveButton(int textId, ButtonClickListener listener) {
        // Resolves the id to text and then takes the same path as the String overload.
        setPositiveButton(getContext().getString(textId), listener);
    }

    public void setPositiveButton(String text, ButtonClickListener listener) {
        // Setting the same button again replaces both its earlier text and its earlier listener.
        setButton(BUTTON_POSITIVE, text, wrap(listener));
    }

    public void setNegativeButton(int textId, ButtonClickListener listener) {
        // No String overload exists for the negative button, so its text always comes from a
        // resource id.
        setButton(BUTTON_NEGATIVE, getContext().getString(textId), wrap(listener));
    }

    /**
     * Static, so the created click handler keeps no reference to this dialog, only to the listener
     * it wraps. The which argument is ignored, because each button gets a handler of its own.
     */
    private static DialogInterface.OnClickListener wrap(final ButtonClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a null listener the button simply closes the dialog.
                if (listener != null) {
                    listener.onButtonClick();
                }
            }
        };
    }
}
