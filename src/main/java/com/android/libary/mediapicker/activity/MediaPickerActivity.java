/*
 * Reads the picker settings from the launching intent, reduces the media types to one listed type,
 * builds the matching list adapter and starts loading that type's folders. onFoldersLoaded fills
 * the folder adapter, and showFolder fills the main list from whichever folder the folder adapter
 * reports as selected. Picks come from list taps, the done button, the camera, the option screen
 * or another app's picker, and all of them end in onMediaPicked. onActivityResult merges what the
 * target, option, storage and camera screens send back into the same selection, sharing the
 * adapter, maxCount, cameraPath and clearCache with the tap handlers.
 */
package com.android.libary.mediapicker.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.appsupport.internal.ads.activity.CleverAdActivity;
import com.android.libary.mediapicker.activity.builder.MediaPickerBuilder;
import com.android.libary.mediapicker.glide.MediaGlide;
import com.android.libary.mediapicker.glide.MediaRequestManager;
import com.android.libary.mediapicker.glide.MediaRequestOptions;
import com.landaria.videoeditor.videotomp3.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.AudioFolderLoader;
import unnamed.CameraMediaItem;
import unnamed.CameraPhotoAdapter;
import unnamed.FolderAdapter;
import unnamed.FolderListener;
import unnamed.ImageFolderLoader;
import unnamed.LoadingListAdapter;
import unnamed.MediaFolder;
import unnamed.MediaItem;
import unnamed.SelectablePickerAdapter;
import unnamed.SoundPickerAdapter;
import unnamed.UriUtils;
import unnamed.VideoAdapter;
import unnamed.VideoFolderLoader;

/**
 * Lists the media of one type by folder. A tap picks one file; with a limit above 1 taps check
 * files and "done" picks them. The picked paths go back to the caller, or on to the target
 * screen, which may return its list to change the selection (RESULT_OK) or close the chain
 * (result code 2).
 */
public class MediaPickerActivity extends CleverAdActivity
    implements FolderListener, LoadingListAdapter.ItemEventListener {
  /**
   * LOADER_ID names the folder load inside the support LoaderManager; the four request codes tell
   * onActivityResult which screen is answering.
   */
  private static final int LOADER_ID = 1;
  private static final int REQUEST_TARGET = 3001;
  private static final int REQUEST_OPTION = 3002;
  private static final int REQUEST_STORAGE = 3003;
  private static final int REQUEST_CAMERA = 3004;

  /**
   * After onCreate this holds exactly one of TYPE_IMAGE, TYPE_VIDEO or TYPE_AUDIO, never a mix,
   * and it picks the adapter, placeholder, loader, MIME type and option type.
   */
  private int mediaType;
  /**
   * Upper limit of checked files, 1 when the extra is missing; it also fills the limit toast and
   * the done label.
   */
  private int maxCount;
  private boolean showCamera;
  /**
   * True only when the builder's start(Activity, int) launched the picker; the picked files then
   * return to the caller instead of going to a target.
   */
  private boolean forResult;
  /**
   * Class names: optionActivity is opened by the "open file" choice, and singleTarget or
   * multiTarget is chosen by how many files were picked.
   */
  private String optionActivity;
  private String singleTarget;
  private String multiTarget;
  /**
   * The file that the camera is asked to write, picked when it answers RESULT_OK.
   */
  private String cameraPath;
  /**
   * True until a target screen returns its list; the target then keeps what it has cached.
   */
  private boolean clearCache = true;

  private SelectablePickerAdapter adapter;
  private FolderAdapter folderAdapter;
  private TextView titleView;
  private TextView doneView;
  private View emptyView;
  private AlertDialog folderDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mp_activity_media_picker);

    Intent intent = getIntent();
    // With several types only the first one is listed: image, then video, then audio.
    int types = intent.getIntExtra(MediaPickerBuilder.EXTRA_MEDIA_TYPE, MediaPickerBuilder.TYPE_IMAGE);
    // For example 6 (video and audio) fails the image test and passes the video test, so videos
    // are listed; a value with none of the three bits falls through to audio.
    mediaType = (types & MediaPickerBuilder.TYPE_IMAGE) != 0 ? MediaPickerBuilder.TYPE_IMAGE
        : (types & MediaPickerBuilder.TYPE_VIDEO) != 0 ? MediaPickerBuilder.TYPE_VIDEO
        : MediaPickerBuilder.TYPE_AUDIO;
    // The fallbacks, 1 file and 3 columns, match the builder's defaults.
    maxCount = intent.getIntExtra(MediaPickerBuilder.EXTRA_MAX_COUNT, 1);
    int spanCount = intent.getIntExtra(MediaPickerBuilder.EXTRA_SPAN_COUNT, 3);
    showCamera = intent.getBooleanExtra(MediaPickerBuilder.EXTRA_SHOW_CAMERA, false);
    // Defaults to true, so the "more" button shows unless the caller turns it off.
    boolean showOptions = intent.getBooleanExtra(MediaPickerBuilder.EXTRA_SHOW_OPTIONS, true);
    boolean singleChoice = intent.getBooleanExtra(MediaPickerBuilder.EXTRA_SINGLE_CHOICE, false);
    forResult = intent.getBooleanExtra(MediaPickerBuilder.EXTRA_FOR_RESULT, false);
    optionActivity = intent.getStringExtra(MediaPickerBuilder.EXTRA_OPTION_ACTIVITY);
    singleTarget = intent.getStringExtra(MediaPickerBuilder.EXTRA_SINGLE_TARGET);
    multiTarget = intent.getStringExtra(MediaPickerBuilder.EXTRA_MULTI_TARGET);

    MediaRequestManager imageLoader = MediaGlide.getRequestManager(this);
    // The same drawable serves while a thumbnail loads and when it fails.
    int placeholder = mediaType == MediaPickerBuilder.TYPE_IMAGE ? R.drawable.mp_ic_placeholder_photo
        : mediaType == MediaPickerBuilder.TYPE_VIDEO ? R.drawable.mp_ic_placeholder_movie
        : R.drawable.mp_ic_placeholder_music;
    MediaRequestOptions options = new MediaRequestOptions().placeholder(placeholder)
        .error(placeholder).centerCrop().dontAnimate();

    RecyclerView recyclerView = findViewById(R.id.mp_recycler_view);
    // Images and videos use a grid of spanCount columns; audio uses a single-column list whose
    // preview can be turned off.
    if (mediaType == MediaPickerBuilder.TYPE_IMAGE) {
      adapter = new CameraPhotoAdapter(this, imageLoader, options);
      recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
    } else if (mediaType == MediaPickerBuilder.TYPE_VIDEO) {
      adapter = new VideoAdapter(this, imageLoader, options);
      recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
    } else {
      SoundPickerAdapter soundAdapter = new SoundPickerAdapter(this, imageLoader, options);
      soundAdapter.setShowPreview(intent.getBooleanExtra(MediaPickerBuilder.EXTRA_SHOW_PREVIEW, true));
      adapter = soundAdapter;
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }
    // The limit must be set first: selection mode stays off with a limit of 1.
    adapter.setMaxSelection(maxCount);
    // Example: maxCount 5 with singleChoice false turns checking on; maxCount 5 with singleChoice
    // true keeps one-tap picking.
    adapter.setSelectionMode(maxCount > 1 && !singleChoice);
    // Paths the caller passed in start out checked; the extra is absent when the builder had no
    // list.
    adapter.addAllSelected(intent.getStringArrayListExtra(MediaPickerBuilder.EXTRA_SELECTED_ITEMS));
    adapter.setListener(this);
    recyclerView.setAdapter(adapter);

    folderAdapter = new FolderAdapter(this, imageLoader, options);
    // Picking a folder closes the dialog and refills the main list with the folder the folder
    // adapter then reports as selected.
    folderAdapter.setListener(new LoadingListAdapter.ItemEventListener() {
      @Override
      public void onItemClick(View view, int position) {
        if (folderDialog != null) {
          folderDialog.dismiss();
        }
        showFolder(folderAdapter.getSelectedFolder());
      }

      @Override
      public void onItemLongClick(View view, int position) {
      }
    });

    titleView = findViewById(R.id.mp_title);
    doneView = findViewById(R.id.mp_done);
    emptyView = findViewById(R.id.mp_empty_view);
    View moreView = findViewById(R.id.mp_more_pick);
    moreView.setVisibility(showOptions ? View.VISIBLE : View.GONE);

    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mp_back) {
          onBackPressed();
        } else if (id == R.id.mp_title) {
          showFolders();
        } else if (id == R.id.mp_done) {
          // Done does nothing with no checked file; the selection is copied into a new list before
          // it is sent.
          if (adapter.getSelectedCount() > 0) {
            onMediaPicked(new ArrayList<>(adapter.getSelectedPaths()), clearCache);
          }
        } else if (id == R.id.mp_more_pick) {
          showOpenFrom();
        }
      }
    };
    findViewById(R.id.mp_back).setOnClickListener(clickListener);
    titleView.setOnClickListener(clickListener);
    doneView.setOnClickListener(clickListener);
    moreView.setOnClickListener(clickListener);
    // Sets the done button's visibility and count label before the first tap.
    updateDone();

    loadAds();

    // Each loader reports back through onFoldersLoaded, since this activity is passed as the
    // listener.
    if (mediaType == MediaPickerBuilder.TYPE_IMAGE) {
      new ImageFolderLoader(this, getSupportLoaderManager()).load(LOADER_ID, null, this);
    } else if (mediaType == MediaPickerBuilder.TYPE_VIDEO) {
      new VideoFolderLoader(this, getSupportLoaderManager()).load(LOADER_ID, null, this);
    } else {
      new AudioFolderLoader(this, getSupportLoaderManager()).load(LOADER_ID, null, this);
    }
  }

  /**
   * Hook for subclasses that request their ads when the picker is created.
   */
  protected void loadAds() {
  }

  @Override
  public void onFoldersLoaded(ArrayList<MediaFolder> folders) {
    // Old folders are dropped first so a repeated load does not list them twice.
    folderAdapter.clearItems();
    folderAdapter.addAll(folders, true);
    showFolder(folderAdapter.getSelectedFolder());
  }

  /**
   * A null folder leaves the title unchanged and the list empty apart from the camera tile; the
   * empty view shows only when not even that tile is present.
   */
  private void showFolder(MediaFolder folder) {
    adapter.clear(false);
    ArrayList<MediaItem> items = new ArrayList<>();
    if (folder != null) {
      items.addAll(folder.getItems());
      titleView.setText(folder.getName());
    }
    if (showCamera && mediaType == MediaPickerBuilder.TYPE_IMAGE) {
      // Inserted at index 0 so the camera tile is the first cell, ahead of the folder's files.
      items.add(0, new CameraMediaItem());
    }
    adapter.addAll(items, true);
    emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
  }

  private void showFolders() {
    // No dialog opens before folders have loaded or when none were found.
    if (folderAdapter.getItemCount() == 0) {
      return;
    }
    // A new RecyclerView is built for each dialog, while the same folder adapter is reused and
    // keeps its selection.
    RecyclerView folderList = new RecyclerView(this);
    folderList.setLayoutManager(new LinearLayoutManager(this));
    folderList.setAdapter(folderAdapter);
    folderDialog = new AlertDialog.Builder(this).setView(folderList).create();
    folderDialog.show();
  }

  private void updateDone() {
    doneView.setVisibility(adapter.isSelectionMode() ? View.VISIBLE : View.GONE);
    // Example: 2 checked with a limit of 5 fills the label's two placeholders with 2 and 5.
    doneView.setText(getString(R.string.mp_button_done_count, adapter.getSelectedCount(), maxCount));
  }

  @Override
  public void onItemClick(View view, int position) {
    MediaItem item = adapter.getItem(position);
    // A position with no item is ignored.
    if (item == null) {
      return;
    }
    if (item instanceof CameraMediaItem) {
      openCamera();
    } else if (adapter.isSelectionMode()) {
      // The adapter has already checked or unchecked the item.
      if (adapter.wasLimitReached()) {
        // The toast only reports the limit; the done label is still refreshed below.
        Toast.makeText(this, getString(R.string.mp_toast_limit_reached, maxCount),
            Toast.LENGTH_SHORT).show();
      }
      updateDone();
    } else {
      ArrayList<String> files = new ArrayList<>();
      files.add(item.getPath());
      // Outside selection mode a tap picks just that one file at once.
      onMediaPicked(files, clearCache);
    }
  }

  @Override
  public void onItemLongClick(View view, int position) {
  }

  /**
   * Returns the files to the caller, or starts the single target for one file and the multi
   * target for more, with the files as "output".
   */
  protected void onMediaPicked(ArrayList<String> files, boolean clearCache) {
    // Returns the list as "output" and closes the picker, without starting any target.
    if (forResult) {
      setResult(RESULT_OK, new Intent().putStringArrayListExtra("output", files));
      finish();
      return;
    }
    // Example: one file goes to singleTarget, two or more to multiTarget; start(Activity, Class)
    // sets both to the same class. With a null target nothing starts and the picker stays open.
    String target = files.size() == 1 ? singleTarget : multiTarget;
    if (target != null) {
      // "clear_cache" is true until a target has once returned its list, after which it is sent as
      // false.
      startActivityForResult(new Intent().setClassName(this, target)
          .putStringArrayListExtra("output", files)
          .putExtra("clear_cache", clearCache), REQUEST_TARGET);
    }
  }

  private void showOpenFrom() {
    View layout = getLayoutInflater().inflate(R.layout.dialog_layout_option_picker, null, false);
    final AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.mp_text_open_from)
        .setView(layout)
        .create();
    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        if (v.getId() == R.id.mp_open_file) {
          // The option picker takes its own type values: 1 image, 2 video, 3 audio.
          int type = mediaType == MediaPickerBuilder.TYPE_IMAGE ? 1
              : mediaType == MediaPickerBuilder.TYPE_VIDEO ? 2 : 3;
          // optionActivity comes from the builder and defaults to OptionPickerActivity; its answer
          // arrives with REQUEST_OPTION.
          startActivityForResult(new Intent().setClassName(MediaPickerActivity.this, optionActivity)
              .putExtra("MEDIA_TYPES", type), REQUEST_OPTION);
        } else {
          // The other button in the dialog is the storage choice.
          openStorage();
        }
      }
    };
    layout.findViewById(R.id.mp_open_file).setOnClickListener(clickListener);
    layout.findViewById(R.id.mp_open_storage).setOnClickListener(clickListener);
    dialog.show();
  }

  private void openStorage() {
    String mimeType = mediaType == MediaPickerBuilder.TYPE_IMAGE ? "image/*"
        : mediaType == MediaPickerBuilder.TYPE_VIDEO ? "video/*" : "audio/*";
    // ACTION_PICK is tried first and ACTION_GET_CONTENT if no app handles it; if neither does,
    // nothing happens.
    Intent intent = new Intent(Intent.ACTION_PICK).setType(mimeType);
    try {
      startActivityForResult(intent, REQUEST_STORAGE);
    } catch (ActivityNotFoundException e) {
      try {
        startActivityForResult(intent.setAction(Intent.ACTION_GET_CONTENT), REQUEST_STORAGE);
      } catch (ActivityNotFoundException ignored) {
      }
    }
  }

  private void openCamera() {
    // Photos go to the public Pictures folder; mkdirs does nothing when the folder already exists.
    File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
    dir.mkdirs();
    // The millisecond time in the name gives each shot a new file name.
    File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    try {
      // The camera app gets a content Uri from this app's FileProvider, authority package name
      // plus ".fileprovider", and the write flag lets it write to that Uri.
      startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
          .putExtra(MediaStore.EXTRA_OUTPUT,
              FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file))
          .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAMERA);
      // Set only after the launch succeeds, so when no camera app exists the previous value stays.
      cameraPath = file.getPath();
    } catch (ActivityNotFoundException ignored) {
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Code 2 is handled for any request code and passed on to this screen's own caller.
    if (resultCode == 2) {
      // The chain is being closed from a later screen.
      setResult(2);
      finish();
    } else if (resultCode == RESULT_OK && requestCode == REQUEST_TARGET) {
      // The target returns its current list, which becomes the selection.
      clearCache = false;
      // The old selection is cleared first so the returned list replaces it rather than adding to
      // it.
      adapter.clearSelected();
      adapter.addAllSelected(data == null ? null : data.getStringArrayListExtra("output"));
      adapter.notifyDataSetChanged();
      updateDone();
    } else if (resultCode == RESULT_OK && (requestCode == REQUEST_CAMERA ? cameraPath != null
        : data != null && data.getData() != null
        && (requestCode == REQUEST_OPTION || requestCode == REQUEST_STORAGE))) {
      // The camera result uses the file chosen in openCamera; option and storage results resolve
      // their data Uri through UriUtils.
      String path = requestCode == REQUEST_CAMERA ? cameraPath
          : UriUtils.getPath(this, data.getData());
      // A Uri that yields no path is dropped with no message.
      if (TextUtils.isEmpty(path)) {
        return;
      }
      // Outside selection mode the new file is picked at once, like a tap.
      if (!adapter.isSelectionMode()) {
        ArrayList<String> files = new ArrayList<>();
        files.add(path);
        onMediaPicked(files, clearCache);
      } else if (adapter.getSelectedCount() < maxCount) {
        adapter.addSelected(path);
        adapter.notifyDataSetChanged();
        updateDone();
      } else {
        Toast.makeText(this, getString(R.string.mp_toast_limit_reached, maxCount),
            Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  protected void onPause() {
    // Audio previews stop when the screen leaves the foreground.
    adapter.pausePlayback();
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // The adapter is reset before the activity is torn down.
    adapter.reset();
    super.onDestroy();
  }
}
