// Stand-in for the Crashlytics crash-report kit (not served here): it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty here: the real kit's static logging methods are absent.
 */
public class Crashlytics extends Kit {
}
