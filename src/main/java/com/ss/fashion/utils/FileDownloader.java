/*
 * execute(url) runs doInBackground on a worker thread, which streams the response body into path
 * and returns the File or null. AsyncTask then passes that result to onPostExecute on the main
 * thread, which calls the callback. Only the first URL given to execute is used.
 */
package com.ss.fashion.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the URL given to execute into the file at path, off the main thread, then hands the
 * file to the callback on the main thread, or null when the download failed.
 */
public class FileDownloader extends AsyncTask<String, Void, File> {

    private final String path;
    private final DownloadCallback callback;

    public interface DownloadCallback {
        void onDownloaded(File file);
    }

    public FileDownloader(String path, Context context, DownloadCallback callback) {
        this.path = path;
        this.callback = callback;
    }

    @Override
    protected File doInBackground(String... urls) {
        File file = new File(path);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Any status other than 200 gives null, and no file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // Missing parent folders are created. A path with no parent makes getParentFile null;
            // the resulting exception is caught below, giving null.
            file.getParentFile().mkdirs();
            InputStream input = connection.getInputStream();
            // An existing file at path is overwritten from the start.
            OutputStream output = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            output.close();
            input.close();
            return file;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(File file) {
        // Runs on the main thread, so the callback can update views, and it must handle a null
        // file.
        callback.onDownloaded(file);
    }
}
