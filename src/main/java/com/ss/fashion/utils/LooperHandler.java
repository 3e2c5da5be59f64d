/*
 * Handler that runs its messages on whichever Looper the caller passes in.
 */
package com.ss.fashion.utils;

import android.os.Handler;
import android.os.Looper;

public class LooperHandler extends Handler {

    public LooperHandler(Looper looper) {

        super(looper);

    }
}
