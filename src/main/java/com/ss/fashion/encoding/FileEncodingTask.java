/*
 * Runs in the background over a list of image file paths: each file goes through
 * ImageUtils.compressImage, then its bytes are read and Base64-encoded into a string.
 * doInBackground hands the lists to encodeFiles, and onPostExecute hands the result to
 * notifyResult. notifyResult calls the EncodeCallback only when the context is still reachable,
 * the result is non-null and the task was not cancelled.
 */
package com.ss.fashion.encoding;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.ss.fashion.utils.AppUtils;
import com.ss.fashion.utils.ImageUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FileEncodingTask extends AsyncTask<List<String>, Void, List<String>> {

    private EncodeCallback callback;
    public WeakReference<Context> contextRef;

    public FileEncodingTask(final WeakReference<Context> contextRef, EncodeCallback callback) {
        this.contextRef = contextRef;
        this.callback = callback;
    }

    /**
     * Only lists[0] is read, and any further lists are ignored. Output follows input order, but a
     * file that throws IOException is skipped. For inputs [a, b, c] where b fails, the result has
     * two entries, and indexes no longer match the inputs.
     */
    protected List<String> encodeFiles(List<String>... lists) {

        List<String> inputFiles = lists[0];

        List<String> outputFiles = new ArrayList<>();
        for(String inputFile: inputFiles) {
            // Checked before each file. Once the context has been collected, the whole run returns
            // null, which notifyResult treats as nothing to report.
            if (contextRef.get() == null) {
                return null;
            }
            try {

                ImageUtils.compressImage(inputFile);

                String encoded = Base64.encodeToString(AppUtils.readAllBytes(new FileInputStream(inputFile)), Base64.DEFAULT);

                outputFiles.add(encoded);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return outputFiles;
    }

    public interface EncodeCallback {
        void onFilesEncoded(List<String> encodedFiles);
    }

    protected void notifyResult(List<String> encodedFiles) {
        if (contextRef.get() == null || encodedFiles == null || isCancelled()) {
            return;
        }
        callback.onFilesEncoded(encodedFiles);
    }

    @Override
    protected List<String> doInBackground(List<String>[] params) {
        return encodeFiles(params);
    }

    @Override
    protected void onPostExecute(List<String> encodedFiles) {
        notifyResult(encodedFiles);
    }
}
