/*
 * Result screen that reads the picked paths from the "output" extra of its launching intent and
 * logs each one. Its only wired button reopens the picker. Unlike MultiResultActivity it never
 * calls setResult, so nothing goes back to its caller.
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

public class SingleResultActivity extends AppCompatActivity {
  private ArrayList<String> pickedItems;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_example_single);

    findViewById(R.id.button2).setOnClickListener(openPickerListener);

    Intent intent = getIntent();
    // A null intent and a missing extra both leave pickedItems null, and logPickedItems then logs
    // nothing.
    pickedItems = intent == null ? null
        : intent.getStringArrayListExtra("output");
    logPickedItems();
  }

  private void logPickedItems() {
    if (pickedItems == null || pickedItems.isEmpty()) {
      return;
    }
    for (String pickedItem : pickedItems) {
      Log.v("SingleResult@jdoe", pickedItem);
    }
  }

  private final View.OnClickListener openPickerListener = new View.OnClickListener() {
    @Override
    public void onClick(final View v) {
      openPicker();
    }
  };

  private void openPicker() {
    MediaPicker.open(this);
  }
}
