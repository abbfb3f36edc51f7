package com.android.libary.mediapicker.activity;

import android.app.Activity;

/**
 * Result code 2 closes the picker chain: each screen that gets it passes it on and finishes.
 */
public final class MediaPickerHelper {
  public static void handleResult(Activity activity) {
    activity.setResult(2);
    activity.finish();
  }

  public static void handleCloseResult(Activity activity) {
    activity.setResult(2);
    activity.finish();
  }
}
