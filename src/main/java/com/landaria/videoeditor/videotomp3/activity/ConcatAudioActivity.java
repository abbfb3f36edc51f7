/*
 * Lets the user order, trim, add and remove a list of audio files and then merge them into one
 * file. Paths arrive in the "output" intent extra, and a one-shot background loader turns each
 * path into IOParameters, taken from a static cache, probed with MediaExtractor, or rebuilt from
 * the metadata database. Drag reordering, deletes and trim results change the adapter's list in
 * place. A merge runs compareItems to set the same-format flags, shows the save dialog and passes
 * one ConcatEntity to SaveActivity. Going back returns the current paths as "output" and caches
 * each row's parameters for the next visit.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdCallback;
import com.android.libary.mediapicker.activity.MediaPickerHelper;
import com.android.libary.mediapicker.glide.MediaGlide;
import com.android.libary.mediapicker.glide.MediaRequestManager;
import com.android.libary.mediapicker.glide.MediaRequestOptions;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.AudioParameters;
import com.landaria.videoeditor.videotomp3.model.ConcatEntity;
import com.landaria.videoeditor.videotomp3.model.IOParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.CompareUtils;
import unnamed.StringUtils;
import unnamed.AdDisplayConfig;
import unnamed.DimenUtils;
import unnamed.FileNames;
import unnamed.FileUtils;
import unnamed.MediaTrackUtils;
import unnamed.MetadataDatabase;
import unnamed.MimeCodecMap;
import unnamed.NetworkChecker;
import unnamed.OutputAdapter;
import unnamed.ToastHelper;
import unnamed.UriUtils;

/**
 * 合并音频列表
 *
 */
public class ConcatAudioActivity extends FFmpegActivity implements LoaderManager.LoaderCallbacks<ArrayList<IOParameters>>, View.OnClickListener {
  /**
   * Keyed by file path and static, so it outlives this activity. onBackPressed fills it,
   * loadParameter reads it on the loader thread, a delete removes the entry, and the "clear_cache"
   * extra empties it. ConcurrentHashMap rejects null keys, so a null path makes put throw;
   * onBackPressed swallows that.
   */
  private static Map<String, IOParameters> parameterCache = new ConcurrentHashMap<>();

  private final List<String> unsupportedExtensions = Arrays.asList("flac", "oga");

  private RecyclerView recyclerView;
  private OutputAdapter adapter;
  private TextView titleView, hintView;
  private View processButton;
  private ItemTouchHelper touchHelper;
  /**
   * Set by each row click before the menu or delete dialog opens; the delete button and the 1006
   * trim result both act on this row index.
   */
  private int selectedPosition;
  /**
   * Input for ParametersLoader; the activity finishes at once when this is null or empty.
   */
  private ArrayList<String> outputPaths;

  // ConcatEntity 参数
  private boolean sameMimeType = true;
  /**
   * Only compareItems writes these flags, and it runs at the start of showMergeDialog, so
   * canSkipReencode never sees the initial values.
   */
  private boolean sameSampleRate = true;
  private boolean sameBitrate = true;
  private boolean sameChannels = true;
  private boolean anyTrimmed = false;

  /**
   * Attached to each row's drag handle. On ACTION_DOWN inside a row it starts the drag and returns
   * false so the touch keeps flowing; every other event is consumed.
   */
  private final View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
        RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(v);
        if (holder != null) {
          touchHelper.startDrag(holder);
          return false;
        }
      }
      return true;
    }
  };

  /**
   * Vertical drags only. Swipe and long-press drag are turned off, so a drag starts only from the
   * handle listener above.
   */
  private ItemTouchHelper.SimpleCallback dragCallback = new ItemTouchHelper.SimpleCallback(
      ItemTouchHelper.UP | ItemTouchHelper.DOWN,
      0) {
    @Override
    public boolean isItemViewSwipeEnabled() {
      return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
      return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
      // Rows of different view types never trade places.
      if (viewHolder.getItemViewType() != target.getItemViewType()) {
        return false;
      }

      int fromPosition = viewHolder.getAdapterPosition();
      int toPosition = target.getAdapterPosition();
      // Adjacent swaps keep the rows in between in order: moving 1 to 3 in [A,B,C,D] swaps (1,2)
      // then (2,3) and gives [A,C,D,B].
      if (fromPosition < toPosition) {
        for (int i = fromPosition; i < toPosition; i++) {
          Collections.swap(adapter.getItems(), i, i + 1);
        }
      } else {
        for (int i = fromPosition; i > toPosition; i--) {
          Collections.swap(adapter.getItems(), i, i - 1);
        }
      }
      // Reporting a move rather than a full refresh keeps the dragged view attached while the drag
      // goes on.
      adapter.notifyItemMoved(fromPosition, toPosition);
      return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {

      super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
      if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
        // Translucent tint while a row is held; clearView sets it back to transparent when the
        // drag ends.
        viewHolder.itemView.setBackgroundColor(0x30000000);
      }
      super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      super.clearView(recyclerView, viewHolder);
      viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTransparentStatusBar();
    setContentView(R.layout.activity_concat_audio);

    Intent intent = getIntent();
    // With "clear_cache" set, every cached entry is dropped, so all paths are probed again.
    boolean isClearCache = intent != null && intent.getBooleanExtra("clear_cache", false);
    outputPaths = intent != null ? intent.getStringArrayListExtra("output") : null;
    // With nothing to show, the activity finishes before any view is set up, and the return stops
    // the rest of onCreate from running.
    if (outputPaths == null || outputPaths.isEmpty()) {
      finish();
      return;
    } else if (isClearCache) {
      parameterCache.clear();
    }

    recyclerView = findViewById(R.id.recycler_listView);
    titleView = findViewById(R.id.text_title);
    hintView = findViewById(R.id.text_hint);
    processButton = findViewById(R.id.btn_process);

    MediaRequestManager requestManager = MediaGlide.getRequestManager(getApplicationContext());
    MediaRequestOptions requestOptions = new MediaRequestOptions()
        .placeholder(R.drawable.mp_ic_placeholder_music)
        .error(R.drawable.mp_ic_placeholder_music)
        .fallback(R.drawable.mp_ic_placeholder_music)
        .centerCrop()
        .dontAnimate();

    // 拖拽排序
    touchHelper = new ItemTouchHelper(dragCallback);
    touchHelper.attachToRecyclerView(recyclerView);

    // 列表适配器
    adapter = new OutputAdapter(
        this,
        requestManager,
        requestOptions
    ) {
      // Records the row first so the menu, the delete dialog and a later cutter result all refer
      // to the same index.
      @Override
      public void onItemClick(View view, IOParameters parameters, int position) {
        selectedPosition = position;
        switch (view.getId()) {
          case R.id.img_more_handle:
            showMoreMenu(view, parameters);
            break;
          case R.id.img_delete:
            confirmDelete(parameters);
            break;
          default:
            break;
        }
      }
    };
    adapter.setDragTouchListener(dragTouchListener);

    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setHasFixedSize(true);
    recyclerView.setAdapter(adapter);
    // Shows the number of requested paths until the loader reports how many actually loaded.
    showFileCount(outputPaths.size());

    processButton.setOnClickListener(this);
    findViewById(R.id.img_back).setOnClickListener(this);
    findViewById(R.id.btn_add_files).setOnClickListener(this);
    findViewById(R.id.mp_more_pick).setOnClickListener(this);

    // Loader id 1; deliverLoadedItems destroys the same id once its results are in.
    getSupportLoaderManager().initLoader(1, null, this);
    loadAdWithListeners(R.id.parent_ad_view, new AdDisplayConfig()
        .setHeight(DimenUtils.dpToPx(this, 52))
        .setBackground(R.drawable.ic_shape_background_ad_view), tinyAdListener);
  }

  @Override
  public void onBackPressed() {
    // Collects paths in the adapter's current order, so drag changes reach the caller. Each row is
    // also cached, so reopening skips probing. The result is always RESULT_OK, even with an empty
    // list.
    ArrayList<String> results = new ArrayList<>();
    if (adapter != null) {
      for (int i = 0; i < adapter.getItemCount(); ++i) {
        final IOParameters parameters = adapter.getItem(i);
        if (parameters != null) {
          try {
            results.add(parameters.getFilePath());
            parameterCache.put(parameters.getFilePath(), parameters);
          } catch (Throwable ignored) {
          }
        }
      }
    }

    Intent intent = new Intent();
    intent.putStringArrayListExtra("output", results);
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK && data != null) {
      switch (requestCode) {
        case 1007:
        case 1009:
          // Requests 1007 (system picker) and 1009 (the in-app picker) both arrive here as a
          // content URI, which is turned into a file path.
          String filePath = UriUtils.getPath(this, data.getData());
          if (!TextUtils.isEmpty(filePath)) {
            boolean isFileExist = false;
            String name = "";
            // A path already in the list is not added again; the toast names the row that matched.
            for (int i = 0, len = adapter.getItemCount(); i < len; i++) {
              IOParameters param = adapter.getItem(i);
              if (param != null
                  && param.getFilePath() != null
                  && StringUtils.isSamePath(filePath, param.getFilePath())) {
                name = param.getFileName();
                isFileExist = true;
                break;
              }
            }
            if (!isFileExist) {
              // Loads on the UI thread, through the cache first and then by probing the file; an
              // unreadable file adds nothing.
              IOParameters item = ParametersLoader.loadParameter(this, filePath);
              if (item != null) {
                adapter.addItem(item, true);

                int count = adapter.getItemCount();
                // A merge needs at least two rows.
                processButton.setEnabled(count > 1);
                showFileCount(count);
              }
            } else {
              ToastHelper.show(this, getString(R.string.toast_file_exists, name));
            }
          }
          break;
        case 1006:
          AudioParameters concatItem = data.getParcelableExtra("data");
          if (concatItem != null)  {
            // The bounds check guards against the list having shrunk since the row was clicked;
            // only the trim points are copied back, and the row is refreshed with payload 1.
            if (selectedPosition > -1 && selectedPosition < adapter.getItemCount()) {
              IOParameters parameters = adapter.getItem(selectedPosition);
              if (parameters != null) {
                parameters.setTrimStart(concatItem.getTrimStart());
                parameters.setTrimEnd(concatItem.getTrimEnd());
                adapter.notifyItemChanged(selectedPosition, 1);
              }
            }
          }
          break;
        default:
          break;
      }
    } else if (resultCode == 2) {
      MediaPickerHelper.handleCloseResult(this);
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.img_back:
      // "Add files" also returns the current list to the caller, which does the adding.
      case R.id.btn_add_files:
        onBackPressed();
        break;
      case R.id.btn_process:
        requestMerge();
        break;
      case R.id.mp_more_pick:
        showOpenFromDialog();
        break;
      default:
        break;
    }
  }

  private void requestMerge() {
    // If the rewarded ad is closed without a reward, onClosed does nothing and no dialog opens.
    testPostGetPremium(true);
    // With more than three items and no premium purchase the save dialog opens only after the
    // rewarded ad completes.
    if (adapter.getItemCount() > 3 && !NetworkChecker.isPremium(this)) {
      showRewardedAd(true, new AdCallback() {
        @Override
        public void onRewarded(String type, String amount) {
          testPostGetPremium(false);
          showMergeDialog();
        }

        @Override
        public void onClosed() {

        }
      });
    } else {
      showMergeDialog();
    }
  }

  private void showMergeDialog() {
    // Must come first: it recomputes the flags canSkipReencode reads and supplies the extension
    // passed to the dialog.
    String extension = compareItems();
    showSaveDialogWithTitle(titleView.getText().toString(),
        R.string.dialog_button_merge,
        FileUtils.getDirectory(getApplicationContext(), "Video2Mp3/audio"),
        "Merge",
        extension,
        getFilePaths(),
        canSkipReencode(extension),
        new FileSaveCallback() {
          @Override
          public void onFileSaved(File file, String extension) {
            // The callback's isChecked() value is the user's skip-reencode request;
            // buildConcatEntities combines it with the flag check. SaveActivity starts only when
            // at least one entity was built.
            ArrayList<ConcatEntity> items = buildConcatEntities(file, this.isChecked());
            if (items.size() > 0) {
              Intent intent = new Intent(ConcatAudioActivity.this, SaveActivity.class);
              intent.putParcelableArrayListExtra("data_3", items);
              startActivityForResult(intent, 1005);
            }
          }
        });
  }

  private void showFileCount(int count) {
    try {
      // A failure to format the title is swallowed, leaving the old text.
      titleView.setText(getString(R.string.text_n_file_merge, count));
    } catch (Throwable ignored) {
    }
  }

  private void openSystemPicker() {
    // 打开系统的文件管理器
    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
    try {
      startActivityForResult(intent, 1007);
    } catch (Exception e) {
      try {
        Intent getAll = new Intent(Intent.ACTION_GET_CONTENT);
        getAll.setType("audio/*");
        startActivityForResult(getAll, 1007);
      } catch (Exception ignored) {
      }
    }
  }

  private void showOpenFromDialog() {
    final View view = getLayoutInflater().inflate(
        R.layout.dialog_layout_option_picker, null, false);
    final View openFileView = view.findViewById(R.id.mp_open_file);
    final View openStorageView = view.findViewById(R.id.mp_open_storage);

    final AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.mp_text_open_from)
        .setView(view)
        .create();

    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          switch (v.getId()) {
            case R.id.mp_open_file:
              // Its result comes back under 1009 and goes through the same path handling as the
              // system picker.
              Intent intent = new Intent(ConcatAudioActivity.this, CustomOptionPickerActivity.class);
              intent.putExtra("MEDIA_TYPES", 3);
              startActivityForResult(intent, 1009);
              break;
            case R.id.mp_open_storage:
              openSystemPicker();
              break;
            default:
              break;
          }
          // The dialog is dismissed only after the chosen picker has been started.
          dialog.dismiss();
        } catch (Throwable ignored) {
        }
      }
    };

    openFileView.setOnClickListener(clickListener);
    openStorageView.setOnClickListener(clickListener);
    dialog.show();
  }

  private void showMoreMenu(View view, final IOParameters parameters) {
    PopupMenu popupMenu = new PopupMenu(this, view);
    popupMenu.inflate(R.menu.menu_more_handle);
    popupMenu.setGravity(Gravity.CENTER_VERTICAL);
    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        if (parameters != null) {
          switch (item.getItemId()) {
            case R.id.action_delete:
              confirmDelete(parameters);
              break;
            case R.id.action_edit:
              // Editing opens the cutter only for items with isHasAudio() set; its trim result
              // returns under 1006.
              if (parameters.isHasAudio()) {
                Intent intent = new Intent(ConcatAudioActivity.this, CutterAudioActivity.class);
                intent.putExtra("data", parameters);
                intent.putExtra("single_convert", false);
                startActivityForResult(intent, 1006);
              } else {
                ToastHelper.show(ConcatAudioActivity.this, R.string.text_video_no_audio);
              }
              break;
            default:
              break;
          }
        }
        return false;
      }
    });
    popupMenu.show();
  }

  private void confirmDelete(final IOParameters parameters) {
    // Rows without a file name cannot be deleted, since the name is the dialog title.
    if (parameters == null || parameters.getFileName() == null) return;

    new AlertDialog.Builder(this)
        .setTitle(parameters.getFileName())
        .setMessage(R.string.dialog_message_delete_file)
        .setNegativeButton(R.string.dialog_button_exit, null)
        .setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            try {
              // Removes the row at selectedPosition, not by matching parameters. The hint appears
              // when the list empties, and the cache entry goes so a later load probes the file
              // again.
              adapter.removeItem(selectedPosition, true);
              int count = adapter.getItemCount();
              processButton.setEnabled(count > 1);
              hintView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
              showFileCount(count);

              parameterCache.remove(parameters.getFilePath());
            } catch (Throwable ignored) {
            }
          }
        })
        .show();
  }

  /**
   * Rows whose parameters or paths are null are left out; the list goes to the save dialog.
   */
  private List<String> getFilePaths() {
    List<String> fileList = new ArrayList<>();
    for (int i = 0, len = adapter.getItemCount(); i < len; i++) {
      IOParameters param = adapter.getItem(i);
      if (param != null && param.getFilePath() != null) {
        fileList.add(param.getFilePath());
      }
    }
    return fileList;
  }

  private ArrayList<ConcatEntity> buildConcatEntities(File output, boolean skipReencode) {
    ArrayList<ConcatEntity> result = new ArrayList<>();

    long totalDuration = 0;
    ArrayList<IOParameters> itemList = new ArrayList<>();
    for (int i = 0, len = adapter.getItemCount(); i < len; i++) {
      IOParameters param = adapter.getItem(i);
      // Only items with a positive duration and isHasAudio() set are merged; their effective
      // durations are summed, e.g. 30000 + 45000 gives 75000.
      if (param != null && param.getDuration() > 0 && param.isHasAudio()) {
        // getEffectiveDuration is summed here rather than getDuration.
        totalDuration += param.getEffectiveDuration();
        itemList.add(param);
      }
    }

    // All included rows go into a single entity. Skipping re-encode needs both the flag check on
    // the output file name and the user's choice. For "Merge.mp3" with the same mime type but
    // different sample rates, canSkipReencode is false, so the file is re-encoded whatever the
    // checkbox says.
    if (itemList.size() > 0) {
      ConcatEntity item = new ConcatEntity(output, itemList);
      item.setTotalDuration(totalDuration);
      item.setSkipReencode(canSkipReencode(output.getName()) && skipReencode);
      result.add(item);
    }

    return result;
  }

  /**
   * Mime types must all match. Sample rates may differ only when the text does not end in "mp3":
   * mismatched rates with "mp3" give false, and with any other ending give true.
   */
  private boolean canSkipReencode(String extension) {
    return sameMimeType && (sameSampleRate || !StringUtils.endsWith(extension, "mp3"));
  }

  private String compareItems() {
    // Resets the flags and recomputes them against the current list; canSkipReencode reads them,
    // so this must run before any canSkipReencode call. Each later item is compared only with the
    // first item; the sample rate and bitrate are compared as their text.
    sameMimeType = sameSampleRate = sameBitrate = sameChannels = true;
    anyTrimmed = false;

    // With fewer than two rows, or a null first row, every flag is cleared and "mp3" is returned,
    // so re-encoding cannot be skipped.
    int count = adapter.getItemCount();
    if (count > 1) {
      IOParameters item, preItem = null;
      IOParameters firstItem = adapter.getItem(0);
      if (firstItem != null) {
        for (int i = 1; i < count; i++) {
          item = adapter.getItem(i);
          if (item != null) {
            // Set once the first row or any later row has a valid trim; for example, three rows
            // where only the third is trimmed set it when i is 2.
            if (!anyTrimmed && (firstItem.isTrimValid() || item.isTrimValid())) {
              anyTrimmed = true;
            }
            if (sameMimeType && !CompareUtils.isEqual(firstItem.getMimeType(), item.getMimeType())) {
              sameMimeType = false;
            }
            // The rates are compared as text, so "44100Hz" against "48000Hz" clears the flag.
            if (sameSampleRate && !CompareUtils.isEqual(firstItem.getFrequencyInfo(), item.getFrequencyInfo())) {
              sameSampleRate = false;
            }
            if (sameBitrate && !CompareUtils.isEqual(firstItem.getBitrateInfo(), item.getBitrateInfo())) {
              sameBitrate = false;
            }
            if (sameChannels && firstItem.getChannelCount() != item.getChannelCount()) {
              sameChannels = false;
            }
          }
          preItem = item;
        }
        // preItem is the last entry even when that entry is null; its mime type is returned only
        // when all types matched and the last entry and its type are non-null.
        if (sameMimeType && preItem != null && preItem.getMimeType() != null) {
          return preItem.getMimeType();
        }
      } else {
        sameMimeType = sameSampleRate = sameBitrate = sameChannels = false;
      }
    } else {
      sameMimeType = sameSampleRate = sameBitrate = sameChannels = false;
    }
    return "mp3";
  }

  @Override
  public Loader<ArrayList<IOParameters>> onCreateLoader(int id, Bundle args) {
    return new ParametersLoader(this, outputPaths);
  }

  @Override
  public void onLoadFinished(Loader<ArrayList<IOParameters>> loader, ArrayList<IOParameters> data) {
    deliverLoadedItems(loader, data);
  }

  public void deliverLoadedItems(Loader<ArrayList<IOParameters>> loader, ArrayList<IOParameters> data) {
    int count = data != null ? data.size() : 0;
    // Items are added only into an empty adapter, so a repeated delivery does not duplicate rows.
    // The button still follows the loaded count.
    if (count > 0 && adapter != null && adapter.getItemCount() == 0) {
      adapter.addAll(data, true);
    }
    if (processButton != null) {
      processButton.setEnabled(count > 1);
    }
    // Files the loader dropped are not counted, and an empty list shows the hint.
    if (adapter != null) {
      showFileCount(adapter.getItemCount());
      hintView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    // Destroy the activity's loader.
    getSupportLoaderManager().destroyLoader(1);
  }

  @Override
  public void onLoaderReset(Loader<ArrayList<IOParameters>> loader) {
  }

  /**
   * Static, so the loader holds no reference to the activity; it reads parameterCache directly.
   */
  private final static class ParametersLoader extends AsyncTaskLoader<ArrayList<IOParameters>> {
    private ArrayList<String> paths;

    ParametersLoader(Context context, ArrayList<String> paths) {
      super(context);
      this.paths = paths;
    }

    @Override
    protected void onStartLoading() {
      // Loads on every start; the loader keeps no earlier result of its own.
      forceLoad();
    }

    @Override
    public ArrayList<IOParameters> loadInBackground() {
      return loadAll();
    }

    /**
     * Returns null for no input. Null paths and files that cannot be loaded are skipped, and the
     * rest keep their input order.
     */
    public ArrayList<IOParameters> loadAll() {
      ArrayList<IOParameters> results = null;
      if (paths != null && !paths.isEmpty()) {
        results = new ArrayList<>();

        IOParameters param;

        Context context = getContext();
        for (String path : paths) {
          if (path != null) {
            param = loadParameter(context, path);
            if (param != null) {
              results.add(param);
            }
          }
        }
      }
      return results;
    }

    private static IOParameters loadParameter(Context context, String path) {
      IOParameters result = null;

      try {
        // A cache hit returns the stored object itself, so edits made to it elsewhere show up
        // here. A cache error falls through to probing.
        if (parameterCache.containsKey(path)) {
          result = parameterCache.get(path);
          if (result != null) {
            return result;
          }
        }
      } catch (Throwable e) {
        result = null;
      }

      final File file = new File(path);
      final String extension = FileNames.getExtension(path);
      // A path with no extension or a missing file yields null, and the caller skips it.
      if (!TextUtils.isEmpty(extension) && file.exists()) {
        MediaExtractor extractor = null;
        try {
          try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);

            String mimeType = null;
            long duration = 0;
            // Used when the format lacks these keys, so such files report 96kbps and 44100Hz.
            int audioBitrate = 96;
            int audioSampleRate = 44100;

            MediaFormat format = MediaTrackUtils.selectFormat(extractor);
            if (format != null) {
              if (format.containsKey(MediaFormat.KEY_MIME)) {
                mimeType = format.getString(MediaFormat.KEY_MIME);
              }
              if (format.containsKey(MediaFormat.KEY_DURATION)) {
                // MediaFormat durations are in microseconds; dividing by 1000 below gives
                // milliseconds, so 180000000 becomes 180000.
                duration = format.getLong(MediaFormat.KEY_DURATION);
              }
              if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                // Bits per second are turned into kbps, so 128000 becomes 128 and is shown as
                // "128kbps".
                audioBitrate = format.getInteger(MediaFormat.KEY_BIT_RATE) / 1000;
              }
              if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                audioSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
              }

              result = new IOParameters();
              // The trim end starts at the full length, so a fresh item is untrimmed.
              result.setTrimEnd(duration / 1000L);
              result.configure(path, file.getName(),
                  extension, audioBitrate + "kbps", audioSampleRate + "Hz",
                  duration / 1000L, file.length(),
                  true, MediaTrackUtils.isAudio(format));
              result.setCodecName(extension + " (" + MimeCodecMap.getAudioCodec(mimeType) + ")");
            } else {
              result = buildFallbackParameters(context, file, extension);
            }
          } catch (Throwable e) {
            // Any failure while probing, as well as a missing format, falls back to the file's
            // basic facts and the metadata database. The finally block releases the extractor
            // either way.
            result = buildFallbackParameters(context, file, extension);
          }
        } finally {
          if (extractor != null) {
            try {
              extractor.release();
            } catch (Throwable ignored) {
            }
          }
        }
      }

      return result;
    }

    private static AudioParameters buildFallbackParameters(Context context, File file, String extension) {
      AudioParameters result = new AudioParameters();
      result.setFilePath(file.getPath());
      result.setFileName(file.getName());
      // Without a database record only the path, name, size and the extension (as both mime type
      // and codec name) are set, so buildConcatEntities leaves the file out unless its duration
      // comes out positive.
      result.setMimeType(extension);
      result.setFileSize(file.length());
      result.setCodecName(extension);

      IOParameters temp = MetadataDatabase.getInstance(context).getAudio(file.getPath());
      if (temp != null) {
        result.setCodecName(temp.getCodecName());
        result.setDuration(temp.getDuration());
        result.setTrimEnd(temp.getDuration());
        result.setHasAudio(temp.isHasAudio());
        result.setAacAudio(temp.isAacAudio());
      }
      return result;
    }
  }
}
