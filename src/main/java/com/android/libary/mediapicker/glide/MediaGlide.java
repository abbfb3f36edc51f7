/*
 * Gets Glide's request manager for a context and casts it to MediaRequestManager, and with is the
 * same call under a shorter name.
 */
package com.android.libary.mediapicker.glide;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class MediaGlide {
  public static MediaRequestManager getRequestManager(Context context) {
    // The cast throws ClassCastException unless Glide is set up to create MediaRequestManager
    // instances.
    return (MediaRequestManager) Glide.with(context);
  }

  public static MediaRequestManager with(Context context) {
    return getRequestManager(context);
  }
}
