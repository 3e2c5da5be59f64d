/*
 * Opens the quick-search dialog on the framework fragment manager, adding its transaction to the
 * back stack under key and tagging the fragment search_dialog.
 */
package com.ss.fashion.utils;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.ss.fashion.dialog.QuickSearchFragment;

public class SearchDialogUtils {


    public static void showSearchDialog(android.support.v7.app.AppCompatActivity activity, String key) {

        FragmentManager fm = activity.getFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(key);

        QuickSearchFragment quickSearchFragment = QuickSearchFragment.newInstance();

        quickSearchFragment.show(ft, "search_dialog");

    }
}
