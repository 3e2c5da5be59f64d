/*
 * Image helpers: shrinking a photo file by re-encoding it as JPEG in place, and checking the
 * read-external-storage permission, prompting for it when missing.
 */
package com.ss.fashion.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Decodes the file and overwrites it with the last JPEG attempt; write errors are swallowed.
     */
    public static void compressImage(String path) {

        Bitmap bitmap = BitmapFactory.decodeFile(path);

        // Lower the JPEG quality until the data is below the size limit
        ByteArrayOutputStream baos = null;
        // Starts at 105 so the first pass runs at 100; quality drops by 5 until the output is
        // under 800 * 512 = 409600 bytes or quality reaches 10, the last value tried. Starting
        // datasize at the limit forces at least one pass, so baos is set before the write below.
        int quality = 105;
        int datasize = 800 * 512;

        while (datasize >= 800 * 512 && quality > 10) {

            quality -= 5;
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            datasize = baos.toByteArray().length;

        }

        Logger.debug("Image size After compress:" + datasize);

        try (FileOutputStream out = new FileOutputStream(path)) {

            out.write(baos.toByteArray());

        } catch (IOException ignore) {

            // Do nothing
        }
    }

    /**
     * Returns true only if the permission is already granted. Otherwise it asks for it, through a
     * rationale dialog first when the system says one should be shown, and returns false; the
     * answer arrives in the activity's permission callback with request code 123. context must be
     * an Activity because of the casts.
     */
    public static boolean checkStoragePermission(Context context) {

        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);

                builder.setCancelable(true);
                builder.setTitle("Permission necessary");
                builder.setMessage("External storage permission is necessary");
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        android.support.v4.app.ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);

                    }
                });

                builder.create().show();

            } else {

                android.support.v4.app.ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);

            }

            return false;

        }

        return true;

    }
}
