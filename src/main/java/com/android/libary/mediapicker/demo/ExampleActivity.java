/*
 * Demo screen with three buttons, each opening the media picker through a different MediaPicker
 * builder. Only openMediaPicker starts the picker with request code 1001. Its result comes back to
 * onActivityResult, which logs every path in the "output" string list. The other two builders are
 * given SingleResultActivity and MultiResultActivity as the screens that receive the picked items.
 */
package com.android.libary.mediapicker.demo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.android.libary.mediapicker.activity.MediaPicker;

import java.util.ArrayList;

import com.landaria.videoeditor.videotomp3.R;

public class ExampleActivity extends AppCompatActivity {
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_example);

    // The listener fields are set by instance initializers, which run before onCreate, so they are
    // already non-null when they are attached here.
    findViewById(R.id.button1).setOnClickListener(imagePickerListener);
    findViewById(R.id.button2).setOnClickListener(singleResultListener);
    findViewById(R.id.button3).setOnClickListener(multiResultListener);
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode,
      final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // 1001 must match the request code passed in openMediaPicker. A cancelled pick or any other
    // request code is ignored.
    if (resultCode == RESULT_OK && requestCode == 1001) {
      // A null intent and a missing extra both give null here, and the empty check below then
      // returns before anything is logged.
      ArrayList<String> output =
          data == null ? null : data.getStringArrayListExtra("output");
      if (output == null || output.isEmpty()) {
        return;
      }
      for (String s : output) {
        Log.v("ExampleActivity@jdoe", s);
      }
    }
  }

  private final View.OnClickListener imagePickerListener = new View.OnClickListener() {
    @Override
    public void onClick(final View v) {
      openMediaPicker();
    }
  };
  private final View.OnClickListener singleResultListener = new View.OnClickListener() {
    @Override
    public void onClick(final View v) {
      openSingleResultPicker();
    }
  };
  private final View.OnClickListener multiResultListener = new View.OnClickListener() {
    @Override
    public void onClick(final View v) {
      openMultiResultPicker();
    }
  };

  /**
   * Opens the picker; the picked items come back in {@link #onActivityResult}.
   */
  private void openMediaPicker() {
    // Allows at most one item in a four-column grid, with the camera shown and audio and video
    // hidden. Request code 1001 ties this launch to the check in onActivityResult.
    new MediaPicker.ForResultBuilder().setSpanCount(4)
        .setMaxCount(1)
        .setShowCamera(true)
        .setShowAudio(false)
        .setShowVideo(false)
        .setSelectedItems(null)
        .start(this, 1001);
  }

  /**
   * Opens the picker and hands the picked items to a single or a multi result screen.
   */
  private void openSingleResultPicker() {
    // Allows up to six items in a three-column grid without the camera. The two classes are passed
    // as the single result screen and the multi result screen.
    new MediaPicker.SingleMultiResultBuilder().setSpanCount(3)
        .setMaxCount(6)
        .setShowCamera(false)
        .start(this, SingleResultActivity.class, MultiResultActivity.class);
  }

  /**
   * Opens the picker and hands the picked items to the multi result screen.
   */
  private void openMultiResultPicker() {
    // Allows up to ten items, with video hidden and the camera shown. No span count is set on this
    // builder.
    new MediaPicker.ResultActivityBuilder().setMaxCount(10)
        .setShowVideo(false)
        .setShowCamera(true)
        .setSelectedItems(null)
        .start(this, MultiResultActivity.class);
  }
}
