/*
 * Helpers that drive Robolectric screens from tests. await polls a condition while draining the
 * main looper, and the list, dialog and launch helpers build on it. texts walks the window's view
 * tree depth first and collects shown, non-empty text. show prints those texts and writes a PNG of
 * the drawn window to disk.
 */
package com.ss.fashion.testing;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Runs a screen the way a user sees it: waits for its answers, reads its visible texts, draws it. */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper (and the backend's answers) until the condition holds, or fails after 10 s. */
    public static <T> T await(Callable<T> condition) throws Exception {
        // The deadline is wall-clock time, so the 10 s covers real waiting: the sleeps and the
        // backend's answers over the network.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs every task ready on the main looper before each check, so answers delivered to
            // the main thread reach the screen.
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            // Any non-null value other than Boolean.FALSE counts as met, so a condition can return
            // the object it found. With () -> true this only idles the looper once.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // Gives the backend's threads time to answer before the next round.
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** Waits for the list's first page of 100 rows, scrolls to its end and waits for all of them. */
    public static void scrollToTheEnd(RecyclerView list, int rows) throws Exception {
        // The first page is taken to hold exactly 100 rows, and index 99 is the last of them. The
        // second wait then needs the total to equal rows exactly. A list that stops short of it,
        // or goes past it, fails after 10 s.
        await(() -> list.getAdapter().getItemCount() == 100);
        list.scrollToPosition(99);
        await(() -> list.getAdapter().getItemCount() == rows);
    }

    /** Whether a loading (progress) dialog is still showing once the main looper has run. */
    public static boolean loadingUp() throws Exception {
        // Only idles the main looper, so dialogs dismissed by queued work no longer count as
        // showing.
        await(() -> true);
        // Checks every dialog shown so far, not only the latest, and counts a progress dialog only
        // while it still shows.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) return true;
        }
        return false;
    }

    /** Starts the activity that an intent names, as Android would, through onResume. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        // Loads the component's class by reflection. An intent without a component throws, and a
        // class that is not an Activity fails the asSubclass cast.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and visible, as a real launch does.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the shown text views, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Starts at the decor view, so texts outside the content layout are collected too.
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown also needs every ancestor to be visible, so texts on hidden pages or inside gone
        // containers are left out. Empty texts are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // A parent's text comes before its children's, and children are visited in index order, so
        // the list follows the tree depth first.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Prints the screen's visible texts and saves a PNG of it under target/screens/. */
    public static void show(Activity activity) throws Exception {
        System.out.println(activity.getClass().getSimpleName() + " shows: " + texts(activity));
        View root = activity.getWindow().getDecorView();
        // A view that has not been measured has zero width or height, and createBitmap rejects a
        // zero size, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is named after the activity's class, so a later call for the same screen class
        // overwrites the earlier PNG.
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        // Creates target/screens on first use. The path is relative to the test's working
        // directory.
        file.getParentFile().mkdirs();
        // PNG is lossless, so the quality value has no effect. Try-with-resources closes the file
        // even if compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
