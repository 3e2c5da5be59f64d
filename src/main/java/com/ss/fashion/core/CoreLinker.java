package com.ss.fashion.core;

public class CoreLinker {

    // Loads the 'native-fb' library when this class is first used.
    static {
        System.loadLibrary("native-fb");
    }
    /**
     * Bound to the library loaded in the static block above, which runs before any call can reach
     * this method.
     */
    public static native String getStr(int type);
}
