// Stand-in for the Answers analytics kit (not served here): it sends nothing.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

/**
 * Empty here: the real kit's getInstance and event logging are absent.
 */
public class Answers extends Kit {
}
