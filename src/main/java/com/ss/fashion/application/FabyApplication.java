/*
 * Sets up app-wide libraries once when the process starts. It configures Fresco's image pipeline
 * and starts Crashlytics and Answers through Fabric. It then passes the application context to the
 * SharedPrefs and RequestManager helpers and logs a Base64 SHA digest of each signing certificate.
 * The static logSignatureHashes can also be called with any other Context.
 */
package com.ss.fashion.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.RequestManager;

import java.security.MessageDigest;

/**
 * Entry to the application
 */
public class FabyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The pipeline config turns on progressive JPEG decoding, resizing and rotating of network
        // images, and downsampling, and is built before Fresco is initialized.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setProgressiveJpegConfig(new SimpleProgressiveJpegConfig())
                .setResizeAndRotateEnabledForNetwork(true)
                .setDownsampleEnabled(true)
                .build());

        Fabric.with(this, new Crashlytics());
        Fabric.with(this, new com.crashlytics.android.answers.Answers());
        // Both helpers receive the application Context here, which runs before any activity is
        // created.
        SharedPrefs.init(this);
        RequestManager.init(this);
        logSignatureHashes(this);
    }

    /**
     * Reads the package's signatures with GET_SIGNATURES, hashes each one with a fresh
     * MessageDigest, and logs the result Base64-encoded with flag 0 (DEFAULT, which adds a
     * trailing newline). Any failure, such as an unknown algorithm or package, is logged instead
     * of thrown.
     */
    public static void logSignatureHashes(Context c) {
        try {
            // Print Hash key to logcat
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A new digest per signature keeps one certificate's bytes from mixing into the
                // next hash.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Logger.debug("printHashKey() Hash Key: " + new String(Base64.encode(md.digest(), 0)));
            }
        } catch (Exception e) {
            Logger.debug("printHashKey() Hash Key: " + e);
        }
    }
}
