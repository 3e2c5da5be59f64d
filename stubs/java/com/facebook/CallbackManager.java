// Stand-in for the Facebook SDK's CallbackManager: the stand-in login answers its callback directly, so no result waits here.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Never handles a result, unlike the SDK's manager, which dispatches them to
            // callbacks.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
