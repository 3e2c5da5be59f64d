/*
 * An implementation writes only onClick, and the default onButtonClick forwards to it; that leaves
 * one abstract method, so a lambda fits.
 */
package com.ss.fashion.view;

/**
 * Holds the listener that LoadingActivity hands to BaseActivity's dialogs: it is a
 * MessageDialog.ButtonClickListener whose onClick runs on the button click.
 */
public class CustomDialog {

    public interface ButtonClickListener extends MessageDialog.ButtonClickListener {
        void onClick();

        @Override
        default void onButtonClick() {
            onClick();
        }
    }
}
