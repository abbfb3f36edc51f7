package com.android.libary.mediapicker.activity;

import android.app.Activity;
import android.content.Context;

import com.android.libary.mediapicker.activity.builder.MediaPickerBuilder;
import com.bumptech.glide.Glide;

/**
 * Entry points of the media picker.
 */
public final class MediaPicker {

  public static class VideoBuilder extends MediaPickerBuilder {
    public VideoBuilder() {
      setMediaType(TYPE_VIDEO);
    }
  }

  public static class AudioBuilder extends MediaPickerBuilder {
    public AudioBuilder() {
      setMediaType(TYPE_AUDIO);
    }
  }

  /**
   * Images, with videos unless setShowVideo(false); the result comes back to the caller.
   */
  public static class ForResultBuilder extends MediaPickerBuilder {
    public ForResultBuilder() {
      setMediaType(TYPE_IMAGE | TYPE_VIDEO);
    }
  }

  public static class SingleMultiResultBuilder extends MediaPickerBuilder {
    public SingleMultiResultBuilder() {
      setMediaType(TYPE_IMAGE | TYPE_VIDEO);
    }
  }

  public static class ResultActivityBuilder extends MediaPickerBuilder {
    public ResultActivityBuilder() {
      setMediaType(TYPE_IMAGE | TYPE_VIDEO);
    }
  }

  /**
   * Sets Glide up ahead of the first picker; runs off the main thread.
   */
  public static void preload(Context context) {
    try {
      Glide.get(context.getApplicationContext());
    } catch (Throwable ignored) {
    }
  }

  /**
   * Closes the screen and every picker screen under it.
   */
  public static void exit(Activity activity) {
    activity.setResult(2);
    activity.finish();
  }

  /**
   * Goes back to the picker under the screen.
   */
  public static void open(Activity activity) {
    activity.finish();
  }
}
