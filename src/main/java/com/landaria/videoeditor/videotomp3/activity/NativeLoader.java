/*
 * Loads the ffmpeg-checker native library once and exposes its setup entry point.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.content.Context;

public class NativeLoader {

    static {
        System.loadLibrary("ffmpeg-checker");
    }

    public static native void native_setup(Context ctx);
}
