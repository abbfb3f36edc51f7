/*
 * Collects the picker's options through chainable setters and turns them into the intent extras
 * that MediaPickerActivity reads in onCreate. buildIntent writes the shared options;
 * start(Activity, int) adds the for-result flag, while the start variants taking classes add
 * target class names, which decide where the picked list goes. The field defaults match the
 * fallbacks the activity uses when an extra is missing.
 */
package com.android.libary.mediapicker.activity.builder;

import android.app.Activity;
import android.content.Intent;

import com.android.libary.mediapicker.activity.MediaPickerActivity;
import com.android.libary.mediapicker.activity.OptionPickerActivity;

import java.util.ArrayList;

/**
 * Options of the media picker; they travel to the picker activity as extras.
 */
public class MediaPickerBuilder {
  /**
   * Media types are bit flags: 3 means images and videos.
   */
  public static final int TYPE_IMAGE = 1;
  /**
   * Each type has its own bit so any mix can be combined with OR; for example 5 means images and
   * audio.
   */
  public static final int TYPE_VIDEO = 2;
  public static final int TYPE_AUDIO = 4;

  /**
   * Keys shared with MediaPickerActivity, which reads each value back under the same name.
   */
  public static final String EXTRA_MEDIA_TYPE = "mp_media_type";
  public static final String EXTRA_MAX_COUNT = "mp_max_count";
  public static final String EXTRA_SPAN_COUNT = "mp_span_count";
  public static final String EXTRA_SHOW_CAMERA = "mp_show_camera";
  public static final String EXTRA_SELECTED_ITEMS = "mp_selected_items";
  public static final String EXTRA_SHOW_OPTIONS = "mp_show_options";
  public static final String EXTRA_SHOW_PREVIEW = "mp_show_preview";
  public static final String EXTRA_SINGLE_CHOICE = "mp_single_choice";
  public static final String EXTRA_OPTION_ACTIVITY = "mp_option_activity";
  public static final String EXTRA_FOR_RESULT = "mp_for_result";
  public static final String EXTRA_SINGLE_TARGET = "mp_single_target";
  public static final String EXTRA_MULTI_TARGET = "mp_multi_target";

  private int mediaType = TYPE_IMAGE;
  private int maxCount = 1;
  private int spanCount = 3;
  private boolean showCamera;
  private ArrayList<String> selectedItems;
  private boolean showOptions = true;
  private boolean showPreview = true;
  private boolean singleChoice;
  /**
   * Both screens can be swapped for subclasses, which the picker flow then opens instead.
   */
  private Class<? extends MediaPickerActivity> pickerActivity = MediaPickerActivity.class;
  private Class<? extends OptionPickerActivity> optionActivity = OptionPickerActivity.class;

  public MediaPickerBuilder setMediaType(int mediaType) {
    this.mediaType = mediaType;
    return this;
  }

  public MediaPickerBuilder setMaxCount(int maxCount) {
    this.maxCount = maxCount;
    return this;
  }

  /**
   * Same as setMaxCount.
   */
  public MediaPickerBuilder setMaxSelection(int maxSelection) {
    return setMaxCount(maxSelection);
  }

  public MediaPickerBuilder setSpanCount(int spanCount) {
    this.spanCount = spanCount;
    return this;
  }

  public MediaPickerBuilder setShowCamera(boolean showCamera) {
    this.showCamera = showCamera;
    return this;
  }

  public MediaPickerBuilder setShowVideo(boolean showVideo) {
    // Only the video bit changes: 3 with false becomes 1, and 1 with true becomes 3.
    mediaType = showVideo ? mediaType | TYPE_VIDEO : mediaType & ~TYPE_VIDEO;
    return this;
  }

  public MediaPickerBuilder setShowAudio(boolean showAudio) {
    // Only the audio bit changes: 1 with true becomes 5, and 5 with false becomes 1.
    mediaType = showAudio ? mediaType | TYPE_AUDIO : mediaType & ~TYPE_AUDIO;
    return this;
  }

  public MediaPickerBuilder setSelectedItems(ArrayList<String> selectedItems) {
    this.selectedItems = selectedItems;
    return this;
  }

  public MediaPickerBuilder setShowOptions(boolean showOptions) {
    this.showOptions = showOptions;
    return this;
  }

  public MediaPickerBuilder setShowPreview(boolean showPreview) {
    this.showPreview = showPreview;
    return this;
  }

  public MediaPickerBuilder setSingleChoice(boolean singleChoice) {
    this.singleChoice = singleChoice;
    return this;
  }

  public MediaPickerBuilder setPickerActivity(Class<? extends MediaPickerActivity> pickerActivity) {
    this.pickerActivity = pickerActivity;
    return this;
  }

  public MediaPickerBuilder setOptionActivity(Class<? extends OptionPickerActivity> optionActivity) {
    this.optionActivity = optionActivity;
    return this;
  }

  /**
   * The picked paths come back to the activity as the "output" list of a RESULT_OK.
   */
  public void start(Activity activity, int requestCode) {
    // Only this path sets EXTRA_FOR_RESULT; the others leave it out, so the activity reads false.
    activity.startActivityForResult(buildIntent(activity).putExtra(EXTRA_FOR_RESULT, true),
        requestCode);
  }

  public void start(Activity activity, Class<?> target) {
    // One class serves both counts of picked files.
    start(activity, target, target);
  }

  /**
   * The picked paths go on to the single target when one is picked, else to the multi target.
   */
  public void start(Activity activity, Class<?> single, Class<?> multi) {
    // Started without a result, since the picker hands the list to the target itself; the classes
    // travel as names for setClassName.
    activity.startActivity(buildIntent(activity)
        .putExtra(EXTRA_SINGLE_TARGET, single.getName())
        .putExtra(EXTRA_MULTI_TARGET, multi.getName()));
  }

  private Intent buildIntent(Activity activity) {
    // The option activity also travels as a class name, which the picker later passes to
    // setClassName.
    return new Intent(activity, pickerActivity)
        .putExtra(EXTRA_MEDIA_TYPE, mediaType)
        .putExtra(EXTRA_MAX_COUNT, maxCount)
        .putExtra(EXTRA_SPAN_COUNT, spanCount)
        .putExtra(EXTRA_SHOW_CAMERA, showCamera)
        .putStringArrayListExtra(EXTRA_SELECTED_ITEMS, selectedItems)
        .putExtra(EXTRA_SHOW_OPTIONS, showOptions)
        .putExtra(EXTRA_SHOW_PREVIEW, showPreview)
        .putExtra(EXTRA_SINGLE_CHOICE, singleChoice)
        .putExtra(EXTRA_OPTION_ACTIVITY, optionActivity.getName());
  }
}
