/*
 * Starts the app's application with SoLoader switched to test mode before the parent's onCreate,
 * so the parent's startup already sees test mode.
 */
package com.ss.fashion.testing;

import com.facebook.soloader.SoLoader;
import com.ss.fashion.application.FabyApplication;

/** FabyApplication with Fresco's native loader in test mode, as Robolectric has no APK libraries. */
public class RobolectricApplication extends FabyApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
