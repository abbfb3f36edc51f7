/*
 * Result screen that reads the picked paths from the "output" extra of its launching intent and
 * logs them. On confirm it sends them back under the same key with RESULT_OK and finishes. A
 * second button reopens the picker from here. pickedItems is set once in onCreate and then read by
 * both the logger and the confirm handler.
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

public class MultiResultActivity extends AppCompatActivity {
  private ArrayList<String> pickedItems;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_example_multi);

    findViewById(R.id.button1).setOnClickListener(confirmListener);
    findViewById(R.id.button2).setOnClickListener(openPickerListener);

    Intent intent = getIntent();
    // A null intent or a missing extra leaves pickedItems null, which logPickedItems and the
    // confirm handler both treat as an empty list.
    pickedItems = intent == null ? null
        : intent.getStringArrayListExtra("output");
    logPickedItems();
  }

  private void logPickedItems() {
    if (pickedItems == null || pickedItems.isEmpty()) {
      return;
    }
    for (String pickedItem : pickedItems) {
      Log.v("MultiResult@jdoe", pickedItem);
    }
  }

  private final View.OnClickListener confirmListener = new View.OnClickListener() {
    /**
     * Returns the picked items without the first one.
     */
    @Override
    public void onClick(final View v) {
      // Example: picked ["a","b","c"] returns ["b","c"]. Null or empty picked items return an
      // empty list, never null.
      ArrayList<String> items = new ArrayList<>();
      if (pickedItems != null && !pickedItems.isEmpty()) {
        items.addAll(pickedItems);
        // remove(0) is only reached when the list has at least one item, so it cannot throw
        // IndexOutOfBoundsException.
        items.remove(0);
        items.trimToSize();
      }
      returnResult(items);
    }
  };

  private void returnResult(ArrayList<String> items) {
    Intent intent = new Intent();
    intent.putStringArrayListExtra("output", items);
    // setResult must come before finish so the caller's onActivityResult receives the list.
    setResult(RESULT_OK, intent);
    finish();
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
