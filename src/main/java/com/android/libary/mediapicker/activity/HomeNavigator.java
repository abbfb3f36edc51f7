package com.android.libary.mediapicker.activity;

import android.app.Activity;

/**
 * Goes back to the screen that opened the picker: result code 2 unwinds every screen above it.
 */
public final class HomeNavigator {
  public static void goHome(Activity activity) {
    activity.setResult(2);
    activity.finish();
  }
}
