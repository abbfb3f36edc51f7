package com.android.libary.mediapicker.glide;

import android.content.Context;

import com.bumptech.glide.e;

public final class MediaGlide {
  public static MediaRequestManager getRequestManager(Context context) {
    // Throws ClassCastException if the returned manager is not a MediaRequestManager.
    return (MediaRequestManager) e.b(context);
  }
}
