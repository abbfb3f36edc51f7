/*
 * Lets the user walk the external storage folder tree and send one file back. open lists a folder
 * into the adapter, the click listener sends row 0 to goUp, folders to open and other rows to
 * returnFile, and back presses also go up. The fields root and folder decide when going up leaves
 * the screen instead of opening the parent. A file is listed only when its lowercased extension is
 * in the list for the requested type.
 */
package com.android.libary.mediapicker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.appsupport.internal.ads.activity.CleverAdActivity;
import com.android.libary.mediapicker.glide.MediaGlide;
import com.android.libary.mediapicker.glide.MediaRequestOptions;
import com.landaria.videoeditor.videotomp3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import unnamed.FileOptionAdapter;
import unnamed.LoadingListAdapter;

/**
 * Browses the external storage from its root. Row 0 goes up a folder, a folder opens, and a file
 * of the wanted type ("MEDIA_TYPES": 1 image, 2 video, 3 audio) comes back as the data Uri of a
 * RESULT_OK.
 */
public class OptionPickerActivity extends CleverAdActivity {
  /**
   * Each list is matched against the lowercased text after the last dot: IMAGE for type 1, AUDIO
   * for 3, VIDEO for anything else.
   */
  private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "webp",
      "bmp");
  private static final List<String> VIDEO = Arrays.asList("mp4", "mkv", "3gp", "avi", "mov",
      "webm", "flv", "wmv");
  private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg",
      "flac", "amr", "wma", "opus");

  /**
   * root is where browsing starts and where going up ends; folder is the one currently shown.
   */
  private File root;
  private File folder;
  private List<String> extensions;
  private FileOptionAdapter adapter;
  private TextView titleView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mp_activity_option_picker);

    // A missing or unknown type, for example 0 or 4, falls back to video.
    int type = getIntent().getIntExtra("MEDIA_TYPES", 2);
    extensions = type == 1 ? IMAGE : type == 3 ? AUDIO : VIDEO;
    int placeholder = type == 1 ? R.drawable.mp_ic_placeholder_photo
        : type == 3 ? R.drawable.mp_ic_placeholder_music : R.drawable.mp_ic_placeholder_movie;
    MediaRequestOptions options = new MediaRequestOptions().placeholder(placeholder)
        .error(placeholder).centerCrop().dontAnimate();

    adapter = new FileOptionAdapter(this, MediaGlide.getRequestManager(this), options, type) {
    };
    adapter.setListener(new LoadingListAdapter.ItemEventListener() {
      @Override
      public void onItemClick(View view, int position) {
        File file = adapter.getItem(position);
        // Row 0 is tested first because it holds the parent folder, which is a directory and would
        // otherwise simply be opened.
        if (position == 0) {
          goUp();
        } else if (file != null && file.isDirectory()) {
          open(file);
        } else if (file != null) {
          returnFile(file);
        }
      }

      @Override
      public void onItemLongClick(View view, int position) {
      }
    });
    RecyclerView recyclerView = findViewById(R.id.mp_recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter);

    titleView = findViewById(R.id.mp_title);
    findViewById(R.id.mp_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    root = Environment.getExternalStorageDirectory();
    open(root);
  }

  private void open(File dir) {
    folder = dir;
    titleView.setText(dir.getPath());
    List<File> folders = new ArrayList<>();
    List<File> files = new ArrayList<>();
    // listFiles gives null for a folder that cannot be read, which leaves only the parent row.
    File[] children = dir.listFiles();
    if (children != null) {
      for (File child : children) {
        // Names starting with "." are skipped, folders and files alike.
        if (child.getName().startsWith(".")) {
          continue;
        }
        if (child.isDirectory()) {
          folders.add(child);
        } else if (extensions.contains(extension(child.getName()))) {
          files.add(child);
        }
      }
    }
    Comparator<File> byName = new Comparator<File>() {
      @Override
      public int compare(File a, File b) {
        return a.getName().compareToIgnoreCase(b.getName());
      }
    };
    // Folders come before files, each group sorted by name ignoring case.
    Collections.sort(folders, byName);
    Collections.sort(files, byName);
    // Row 0 always stands for the parent folder.
    List<File> items = new ArrayList<>();
    // At a folder with no parent the row points at the folder itself.
    items.add(dir.getParentFile() != null ? dir.getParentFile() : dir);
    items.addAll(folders);
    items.addAll(files);
    // The previous folder's rows are cleared before the new ones are added.
    adapter.clear(false);
    adapter.addAll(items, true);
  }

  private void goUp() {
    // Going up from the root, or from a folder with no parent, closes the screen with
    // RESULT_CANCELED.
    if (folder.equals(root) || folder.getParentFile() == null) {
      finishPicker(RESULT_CANCELED);
    } else {
      open(folder.getParentFile());
    }
  }

  /**
   * Back behaves like tapping row 0.
   */
  @Override
  public void onBackPressed() {
    goUp();
  }

  protected void returnFile(File file) {
    // The file goes back as a file Uri in the data field of the result.
    setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    finish();
  }

  protected void finishPicker(int resultCode) {
    setResult(resultCode);
    finish();
  }

  /**
   * Closes the picker with no file.
   */
  protected void onAdClosed() {
    finishPicker(RESULT_CANCELED);
  }

  /**
   * Locale.ROOT keeps the lowercasing independent of the device language; "archive.tar.gz" gives
   * "gz".
   */
  private static String extension(String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
  }
}
