// Stand-in for Facebook app links: no deferred link arrives here unless a test gives one (setDeferredTargetUri).
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private static Uri deferred;
    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /** For tests: the link this install was opened from; it is fetched once. */
    public static void setDeferredTargetUri(Uri uri) {
        deferred = uri;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
        // The test link is read and cleared, so a second fetch gets null; no server is asked.
        final Uri uri = deferred;
        deferred = null;
        new Handler(Looper.getMainLooper()).post(() -> handler.onDeferredAppLinkDataFetched(uri == null ? null : new AppLinkData(uri)));
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
