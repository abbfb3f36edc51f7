/*
 * Shows a drag-reorderable list of video files and converts them to audio files as one batch.
 * onCreate reads the "output" path list from the launching intent and starts loader 2, whose
 * AudioLoader builds one AudioParameters per path in the background. Each path's parameters come
 * from the static cache first, then from MediaExtractor track formats, then from MetadataDatabase.
 * The user can add, edit (through SingleConvertActivity), delete and reorder items and pick one
 * output format for all of them. Processing names each output file uniquely and hands the list to
 * SaveActivity. The static maps and localOutputType outlive the activity, and onBackPressed saves
 * the current items into the cache and returns their paths to the caller.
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
import com.android.libary.mediapicker.glide.MediaRequestOptions;
import com.android.libary.mediapicker.glide.MediaRequestManager;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.AudioParameters;
import com.landaria.videoeditor.videotomp3.model.IOParameters;
import com.landaria.videoeditor.videotomp3.model.OptionItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.StringUtils;
import unnamed.AdDisplayConfig;
import unnamed.DimenUtils;
import unnamed.FileNames;
import unnamed.FileUtils;
import unnamed.MediaTrackUtils;
import unnamed.MetadataDatabase;
import unnamed.MimeCodecMap;
import unnamed.MultiConvertAdapter;
import unnamed.NetworkChecker;
import unnamed.OptionAdapter;
import unnamed.ToastHelper;
import unnamed.UriUtils;

/**
 * Màn hình chuyển đổi nhiều tệp video -> audio (batch).
 * 
 * Cho phép chỉnh sửa từng mục (qua SingleConvertActivity), chọn định dạng đầu ra chung và xử lý đồng loạt.
 */
public class MultiConvertActivity extends FFmpegActivity implements LoaderManager.LoaderCallbacks<ArrayList<AudioParameters>>, View.OnClickListener {

    // Mã yêu cầu cho các màn hình được mở để lấy kết quả
    private static final int REQUEST_EDIT_ITEM = 1006;
    private static final int REQUEST_SAVE_FILES = 1005;
    /**
     * Both add codes are handled by one shared branch in onActivityResult, which reads a single
     * Uri from data.getData().
     */
    private static final int REQUEST_ADD_FROM_STORAGE = 1008;
    private static final int REQUEST_ADD_FROM_PICKER = 1009;

    // Dữ liệu đã lưu trong bộ nhớ đệm về những mục được chọn cho lần vào sau
    private static Map<String, AudioParameters> localInputCaches = new ConcurrentHashMap<>();
    /**
     * Maps a file path to the codec string recorded when that file's parameters were loaded; the
     * "auto" format choice restores each item's codec from here.
     */
    private static Map<String, String> localOutputFormats = new ConcurrentHashMap<>();
    /**
     * Index into the format dialog list: 0 is the auto option, and 1..n select
     * R.array.audio_output_format[index - 1]. It is reset to 0 by the clear_cache extra or when
     * the last item is deleted.
     */
    private static int localOutputType;

    // Vị trí mục hiện được chọn trong ngữ cảnh/menu
    private int selectedIndex;

    // Đối tượng chạm và nắm kéo cho danh sách được sắp xếp lại
    private final View.OnTouchListener mDragListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            // Drags start by hand on ACTION_DOWN over a view inside a row, because
            // isLongPressDragEnabled returns false in dragCallback.
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                RecyclerView.ViewHolder holder = listView.findContainingViewHolder(view);
                if (holder != null) {
                    itemTouchHelper.startDrag(holder);
                    // Once a drag has started the event is not consumed; any other event, or a
                    // down outside a row, returns true and is consumed.
                    return false;
                }
            }
            return true;
        }
    };

    /**
     * Allows only vertical drag moves; a swipe direction of 0 together with isItemViewSwipeEnabled
     * disables swiping.
     */
    private ItemTouchHelper.SimpleCallback dragCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Rows of different view types cannot take each other's places.
            if (source.getItemViewType() != target.getItemViewType()){
                return false;
            }

            int sourcePosition = source.getAdapterPosition();
            int targetPosition = target.getAdapterPosition();

            // Moves the item by swapping neighbours one step at a time, so the rows in between
            // keep their order. Example: source 1 and target 4 swap (1,2), (2,3) and (3,4),
            // leaving the old item 1 at 4 and shifting items 2-4 up by one.
            if (sourcePosition < targetPosition) {
                for (int i = sourcePosition; i < targetPosition; i++) {
                    Collections.swap(adapter.getItems(), i, i + 1);
                }
            } else {
                for (int i = sourcePosition; i > targetPosition; i--) {
                    Collections.swap(adapter.getItems(), i, i - 1);
                }
            }

            // The adapter is told about exactly the move just applied to its list, so the row
            // animation matches the data.
            adapter.notifyItemMoved(sourcePosition, targetPosition);

            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Long press is off, so drags begin only through mDragListener.
            return false;
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // A row that is being dragged gets a translucent black tint; clearView removes it when
            // the drag ends.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(0x30000000);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Resets the tint set in onSelectedChanged, because recycled row views would otherwise
            // keep it.
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    };

    // Các trường của giao diện người dùng và mô hình dữ liệu
    private RecyclerView listView;
    private ItemTouchHelper itemTouchHelper;
    private MultiConvertAdapter adapter;

    private ArrayList<String> outputPaths;

    private TextView titleText;
    private TextView formatText;
    private TextView hintText;
    private View processButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        setContentView(R.layout.activity_multi_convert);

        // Đọc yêu cầu nếu nó chứa các đường dẫn tệp để xử lý
        Intent intent = getIntent();
        // When clear_cache is true, cached parameters from earlier sessions are dropped before
        // loading.
        boolean requestClearCache = intent != null && intent.getBooleanExtra("clear_cache", false);
        outputPaths = intent != null ? intent.getStringArrayListExtra("output") : null;
        // There is nothing to show without input paths, so the screen closes at once and nothing
        // below runs.
        if (outputPaths == null || outputPaths.isEmpty()) {
            finish();
            return;
        }

        // Only the format choice and the parameter cache are reset; localOutputFormats keeps its
        // entries.
        if (requestClearCache) {
            localOutputType = 0;
            localInputCaches.clear();
        }

        listView = findViewById(R.id.recycler_listView);
        titleText = findViewById(R.id.text_title);
        formatText = findViewById(R.id.text_format_mode);
        hintText = findViewById(R.id.text_hint);
        processButton = findViewById(R.id.btn_process);

        showFileCount(outputPaths.size());

        // Hiển thị định dạng âm thanh đã chọn trước đó
        String[] formats = getResources().getStringArray(R.array.audio_output_format);
        // Shows the format kept from an earlier session. Example: localOutputType 2 shows
        // formats[1]; 0 (auto) or an out-of-range value leaves the layout's own text.
        if (localOutputType > 0 && localOutputType <= formats.length) {
            formatText.setText(formats[localOutputType - 1]);
        }

        MediaRequestManager requestManager = MediaGlide.getRequestManager(getApplicationContext());
        MediaRequestOptions requestOptions = new MediaRequestOptions()
                .placeholder(R.drawable.ic_placeholder_movie).error(R.drawable.ic_placeholder_movie)
                .centerCrop().dontAnimate();

        // Các hoạt động kéo và thả
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        // Attaching the helper lets dragCallback receive the drags started in mDragListener.
        itemTouchHelper.attachToRecyclerView(listView);

        // A row click opens the popup menu for that row and records its position in selectedIndex.
        adapter = new MultiConvertAdapter(this, requestManager, requestOptions) {
            @Override
            public void onItemClick(View view, AudioParameters item, int position) {
                showItemMenu(view, item, position);
            }
        };
        // The adapter gets mDragListener, whose ACTION_DOWN handling starts a drag on the row.
        adapter.setTouchListener(mDragListener);

        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setHasFixedSize(true);
        listView.setAdapter(adapter);

        processButton.setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.btn_add_files).setOnClickListener(this);
        findViewById(R.id.btn_format_mode).setOnClickListener(this);
        findViewById(R.id.mp_more_pick).setOnClickListener(this);
        // Loader id 2 must match the destroyLoader(2) call in applyLoadedParameters.
        getSupportLoaderManager().initLoader(2, null, this);

        AdDisplayConfig config = new AdDisplayConfig()
                .setHeight(DimenUtils.dpToPx(this, 52.0F))
                .setBackground(R.drawable.ic_shape_background_ad_view);
        showAdWithListeners(R.id.parent_ad_view, config, tinyAdListener);
    }

    @Override
    public void onBackPressed() {
        // Trả kết quả cho người gọi với các đường dẫn đầu ra hiện tại từ bộ điều hợp
        ArrayList<String> outputPaths = new ArrayList<>();
        // Paths are taken in the adapter's current order, so reordering is returned to the caller.
        // Each item is also cached by path, so a later launch with the same path reuses the edited
        // parameters instead of reading the file again.
        if (adapter != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                AudioParameters item = adapter.getItem(i);
                if (item != null) {
                    try {
                        outputPaths.add(item.getFilePath());
                        localInputCaches.put(item.getFilePath(), item);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        Intent data = new Intent();
        // Uses the same "output" key that onCreate reads, so the caller can send the list straight
        // back in.
        data.putStringArrayListExtra("output", outputPaths);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 2 is handled separately below, and any other result code is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADD_FROM_STORAGE:
                case REQUEST_ADD_FROM_PICKER: {
                    // Chỉ thêm tệp nếu nó chưa có trong danh sách
                    String inputPath = data != null ? UriUtils.getPath(this, data.getData()) : null;
                    if (TextUtils.isEmpty(inputPath)) {
                        return;
                    }
                    // A linear scan over every item stops at the first matching path.
                    boolean exists = false;
                    String existedName = "";
                    int itemCount = adapter.getItemCount();
                    for (int i = 0; i < itemCount; i++) {
                        AudioParameters item = adapter.getItem(i);
                        if (item != null && item.getFilePath() != null) {
                            String targetPath = item.getFilePath();
                            // Duplicate detection goes through StringUtils.isSamePath, not plain
                            // string equality. A match shows the existing item's name and adds
                            // nothing.
                            exists = StringUtils.isSamePath(inputPath, targetPath);
                            if (exists) {
                                existedName = item.getFileName();
                                break;
                            }
                        }
                    }

                    // A new file's parameters are read at once on this thread with the same lookup
                    // the loader uses. A null result (no extension or no such file) adds nothing
                    // and shows no message.
                    if (!exists) {
                        AudioParameters param = AudioLoader.loadParameters(this, inputPath);
                        if (param != null) {
                            adapter.addItem(param, true);
                            itemCount = adapter.getItemCount();
                            // Adding the first item must re-enable processing and hide the
                            // empty-list hint.
                            processButton.setEnabled(itemCount > 0);
                            hintText.setVisibility(View.GONE);
                            showFileCount(itemCount);
                        }
                    } else {
                        ToastHelper.show(this, getString(R.string.toast_file_exists, existedName));
                    }
                    break;
                }
                // The edited copy replaces the row at selectedIndex, which showItemMenu set before
                // opening the editor.
                case REQUEST_EDIT_ITEM: {
                    AudioParameters returnedData = null;
                    if (data != null) {
                        returnedData = data.getParcelableExtra("data");
                    }
                    // The bounds check skips the update if selectedIndex no longer points inside
                    // the list.
                    if (returnedData != null && selectedIndex > -1 && selectedIndex < adapter.getItemCount()) {
                        adapter.getItems().set(selectedIndex, returnedData);
                        adapter.notifyItemChanged(selectedIndex, 1);
                    }
                    break;
                }
            }
        } else if (resultCode == 2) {
            // A later screen closes the chain: pass it on to the picker.
            MediaPickerHelper.handleCloseResult(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.img_back:
            // The add-files button also ends this screen through onBackPressed, returning the
            // current list to the caller.
            case R.id.btn_add_files:
                onBackPressed();
                break;
            case R.id.mp_more_pick:
                showPickOptions();
                break;
            case R.id.btn_process:
                // Conversion starts only after the user confirms in this dialog.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_video_to_audio)
                        .setMessage(R.string.dialog_message_covert_video)
                        .setNegativeButton(R.string.dialog_button_exit, null)
                        .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestConversion();
                            }
                        }).show();
                break;
            case R.id.btn_format_mode:
                // The format dialog opens only while the list has items.
                if (adapter.getItemCount() > 0) {
                    String[] modes = getResources().getStringArray(R.array.audio_output_format);
                    List<OptionItem> outputs = new ArrayList<>();
                    // The auto entry sits at index 0, so each format's option index is its array
                    // index + 1, matching formats[localOutputType - 1] in onCreate.
                    outputs.add(new OptionItem(getString(R.string.text_auto_format), getString(R.string.text_hint_format)));
                    for(String mode: modes){
                        outputs.add(new OptionItem(mode));
                    }
                    OptionAdapter optionAdapter = new OptionAdapter(this, R.layout.simple_list_output_format_item, outputs);
                    optionAdapter.setSelectedIndex(localOutputType);
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.text_conversion_format)
                            .setSingleChoiceItems(optionAdapter, localOutputType, null)
                            .setNegativeButton(R.string.dialog_button_exit, null)
                            .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Items are rewritten only when the choice actually changed.
                                    if (localOutputType != optionAdapter.getSelectedIndex()) {
                                        localOutputType = optionAdapter.getSelectedIndex();
                                        formatText.setText(outputs.get(localOutputType).getLabel());

                                        for (int index = 0; index < adapter.getItemCount(); index++) {
                                            AudioParameters item = adapter.getItem(index);
                                            OptionItem selectedFormat = optionAdapter.getItem(localOutputType);
                                            if (item != null && selectedFormat != null) {
                                                // An explicit format sets every item's codec to that
                                                // format's label. Auto restores each item's codec
                                                // from localOutputFormats, or "mp3" when its path
                                                // has no entry.
                                                if (localOutputType > 0) {
                                                    item.setCodec(selectedFormat.getLabel());
                                                } else {
                                                    item.setCodec(localOutputFormats.containsKey(item.getFilePath()) ? localOutputFormats.get(item.getFilePath()) : "mp3");
                                                }
                                            }
                                        }
                                        // Every row may have a new codec, so the whole list is
                                        // refreshed.
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }).show();
                }
                break;
        }
    }

    private void requestConversion() {
        testPostGetPremium(true);
        // The interstitial is shown only with more than three items when the user is not premium.
        // In every other case the save screen opens at once.
        if (adapter.getItemCount() > 3 && !NetworkChecker.isPremium(this)) {
            showRewardedAd(true, new AdCallback() {
                @Override
                public void onRewarded(String type, String amount) {
                    testPostGetPremium(false);
                    openSaveScreen();
                }

                @Override
                public void onClosed() {}
            });
        } else {
            openSaveScreen();
        }
    }

    private void openSaveScreen() {
        Intent handleIntent = new Intent(this, SaveActivity.class);
        // collectOutputParameters runs here, so output names are picked when processing starts.
        // Items without audio or with no duration are left out of the list sent under "data_1".
        handleIntent.putParcelableArrayListExtra("data_1", collectOutputParameters());
        startActivityForResult(handleIntent, REQUEST_SAVE_FILES);
    }

    /** Mở trình chọn video của hệ thống để thêm tệp vào danh sách. */
    private void openSystemPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        // ACTION_PICK is tried first. If starting it throws (for example, when no app handles it),
        // the same intent is retried as ACTION_GET_CONTENT. A second failure is silently ignored.
        try {
            startActivityForResult(intent, REQUEST_ADD_FROM_STORAGE);
        } catch (Exception ex) {
            try {
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, REQUEST_ADD_FROM_STORAGE);
            } catch (Exception ex1) {}
        }
    }

    private void showPickOptions() {
        View layout = getLayoutInflater().inflate(R.layout.dialog_layout_option_picker, null, false);
        View openFileButton = layout.findViewById(R.id.mp_open_file);
        View storageButton = layout.findViewById(R.id.mp_open_storage);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.mp_text_open_from)
                .setView(layout)
                .create();

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int id = view.getId();
                    // Both sources return through onActivityResult with a single Uri in the result
                    // data.
                    if (id == R.id.mp_open_file) {
                        Intent intent = new Intent(MultiConvertActivity.this, CustomOptionPickerActivity.class);
                        intent.putExtra("MEDIA_TYPES", 2);
                        startActivityForResult(intent, REQUEST_ADD_FROM_PICKER);
                    } else if (id == R.id.mp_open_storage) {
                        openSystemPicker();
                    }
                    // The dialog is dismissed only after the chosen screen has started; a thrown
                    // error leaves it open.
                    dialog.dismiss();
                } catch (Throwable ignored) {
                }
            }
        };
        openFileButton.setOnClickListener(clickListener);
        storageButton.setOnClickListener(clickListener);
        dialog.show();
    }

    /** Hiển thị menu ngữ cảnh (xóa/chỉnh sửa) cho một mục danh sách được chọn. */
    private void showItemMenu(View view, AudioParameters item, int position) {
        if (item != null) {
            // The position is stored at click time because the edit result and the delete
            // confirmation both act on selectedIndex later.
            selectedIndex = position;
            PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.inflate(R.menu.menu_more_handle);
            popupMenu.setGravity(Gravity.CENTER_VERTICAL);
            MenuItem actionEdit = popupMenu.getMenu().findItem(R.id.action_edit);
            // Items without audio get the "prepare" title, and their edit path asks for
            // confirmation first.
            if (actionEdit != null && !item.isHasAudio()) {
                actionEdit.setTitle(R.string.dialog_button_prepare);
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.action_delete:
                            new AlertDialog.Builder(MultiConvertActivity.this)
                                    .setTitle(item.getFileName())
                                    .setMessage(R.string.dialog_message_delete_file)
                                    .setNegativeButton(R.string.dialog_button_exit, null)
                                    .setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                // Removes the row at selectedIndex, not by matching
                                                // the item, so it relies on the position set when
                                                // the menu opened.
                                                adapter.removeItem(selectedIndex, true);
                                                int itemCount = adapter.getItemCount();
                                                showFileCount(itemCount);
                                                processButton.setEnabled(itemCount > 0);
                                                hintText.setVisibility(itemCount == 0 ? View.VISIBLE : View.GONE);
                                                // Emptying the list resets the format choice to auto
                                                // and shows the hint again.
                                                localOutputType = (itemCount == 0) ? 0 : localOutputType;
                                                // Dropping the cache entry makes a later launch read
                                                // this file from scratch.
                                                localInputCaches.remove(item.getFilePath());
                                            } catch (Throwable ignored) {
                                            }
                                        }
                                    }).show();
                            break;
                        case R.id.action_edit:
                            // Items with audio open the editor directly; the others open it only
                            // after the prepare warning is confirmed.
                            if (item.isHasAudio()) {
                                openSingleEdit(item);
                            } else {
                                new AlertDialog.Builder(MultiConvertActivity.this)
                                        .setTitle(R.string.dialog_title_warning)
                                        .setMessage(R.string.dialog_message_media_prepare)
                                        .setNegativeButton(R.string.dialog_button_exit, null)
                                        .setPositiveButton(R.string.dialog_button_prepare, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                openSingleEdit(item);
                                            }
                                        }).show();
                            }
                            break;
                    }
                    return false;
                }
            });
            popupMenu.show();
        }
    }

    private void showFileCount(int fileCount) {
        try {
            // Any failure while formatting or setting the title is ignored and the old title
            // stays.
            titleText.setText(getString(R.string.text_n_file_convert, fileCount));
        } catch (Throwable ignored) {
        }
    }

    /** Mở màn hình chỉnh sửa một lần cho mục đã chọn. */
    private void openSingleEdit(AudioParameters item) {
        Intent intent = new Intent(MultiConvertActivity.this, SingleConvertActivity.class);
        // The edited copy comes back under the same "data" key, read in the REQUEST_EDIT_ITEM
        // branch.
        intent.putExtra("data", item);
        intent.putExtra("single_convert", false);
        startActivityForResult(intent, REQUEST_EDIT_ITEM);
    }

    /** Chuẩn bị các đối tượng AudioParameters sẵn sàng cho quá trình chuyển đổi tiếp theo. */
    private ArrayList<AudioParameters> collectOutputParameters() {
        ArrayList<AudioParameters> processParameters = new ArrayList<>();
        // Every output file goes into this one directory.
        File outputDirectory = FileUtils.getDirectory(getApplicationContext(), "Video2Mp3/audio");
        // Dấu thời gian dùng cho tên tệp dự phòng
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        // One timestamp serves the whole batch, so fallback names differ only by the item index.
        Date date = new Date();
        // Names given earlier in this batch; their files are not written yet.
        List<String> usedNames = new ArrayList<>();
        // Items are visited in list order, so with clashing names the earlier item gets the
        // unsuffixed name.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            AudioParameters item = adapter.getItem(i);
            // Items with zero duration, or without audio, are left out of the batch.
            if (item != null && item.getDuration() > 0) {
                // Items without audio are skipped here.
                if (item.isHasAudio()) {
                    // Tìm một tên tệp duy nhất tránh nhầm lẫn
                    String uniqueName = generateUniqueName(outputDirectory, item.getFileName(), item.getExtension(),
                            usedNames);
                    // Example of a fallback: a name with no dot at index 2 with extension mp3
                    // becomes "Audio_<timestamp>_2.mp3".
                    if (TextUtils.isEmpty(uniqueName)) {
                        uniqueName = "Audio_" + dateFormat.format(date) + "_" + (i) + "." + item.getExtension();
                    }
                    // usedNames is needed because no output file exists yet. Without it,
                    // "clip.mp4" and "clip.mov" going to mp3 would both get "clip.mp3".
                    usedNames.add(uniqueName);
                    String outputPath = new File(outputDirectory, uniqueName).getPath();
                    // The full output path goes to setEncoder and the bare name to setFormat, on
                    // the adapter's own item objects.
                    item.setEncoder(outputPath);
                    item.setFormat(uniqueName);
                    processParameters.add(item);
                }
            }
        }
        return processParameters;
    }

    /**
     * Returns a file name in targetFilePath that does not yet exist and is not in usedNames, or
     * null. The name is built from targetName with its last extension removed, plus targetExt.
     * For "clip.mp4" with ext "mp3" it tries "clip.mp3", then "clip (2).mp3", "clip (3).mp3" and
     * so on. A name with no dot, or one like ".mp4" with an empty base, gives null.
     */
    private String generateUniqueName(File targetFilePath, String targetName, String targetExt, List<String> usedNames) {
        try {
            String result = null;
            String fileName = null;
            // An empty name is treated like null, so it ends in the early null return below.
            if (TextUtils.isEmpty(targetName)) {
                targetName = null;
            }
            if (targetName != null) {
                // lastIndexOf removes only the last extension: "a.b.mp4" gives the base "a.b".
                int delimiterIndex = targetName.lastIndexOf(".");
                if (delimiterIndex > -1) {
                    fileName = targetName.substring(0, delimiterIndex);
                }
            }

            // Exclude bad names
            if (fileName == null || fileName.isEmpty()) {
                return result;
            }
            int retryIndex = 0;
            // The loop ends only when a free name is found. Attempt 1 has no suffix, so the first
            // numbered name is " (2)".
            while (true) {
                retryIndex++;
                File uniqueFile;
                if (retryIndex == 1) {
                    uniqueFile = new File(targetFilePath, fileName + "." + targetExt);
                } else {
                    uniqueFile = new File(targetFilePath, fileName + " (" + retryIndex + ")." + targetExt);
                }
                // A name counts as taken if the file exists on disk or an earlier item of this
                // batch already claimed it.
                if (!uniqueFile.exists() && !usedNames.contains(uniqueFile.getName())) {
                    result = uniqueFile.getName();
                    break;
                }
            }
            return result;

        } catch (Throwable ex) {
            // Any exception gives null, and the caller then uses the timestamp fallback name.
            return null;
        }
    }

    @Override
    public Loader<ArrayList<AudioParameters>> onCreateLoader(int i, Bundle bundle) {
        // The loader reads the paths taken from the launching intent in onCreate.
        return new AudioLoader(this, outputPaths);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<AudioParameters>> loader, ArrayList<AudioParameters> data) {
        applyLoadedParameters(loader, data);
    }

    /**
     * Fills the list from the loader result, then updates the title, hint and process button from
     * the adapter.
     */
    public void applyLoadedParameters(Loader<ArrayList<AudioParameters>> loader, ArrayList<AudioParameters> data) {
        int dataSize = data != null? data.size(): 0;
        if (dataSize > 0) {
            // Loaded items are added only into an empty adapter, so a repeated delivery does not
            // add them twice.
            if (adapter != null && adapter.getItemCount() == 0) {
                adapter.addAll(data, true);
            }
        }
        if (processButton != null) {
            // The button follows the number of loaded items, which can be smaller than the number
            // of input paths.
            processButton.setEnabled(dataSize > 0);
        }
        // Files the loader dropped are not counted, and an empty list shows the hint.
        if (adapter != null) {
            showFileCount(adapter.getItemCount());
            hintText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
        // Destroying loader 2 stops it from delivering or reloading again while this activity
        // lives.
        getSupportLoaderManager().destroyLoader(2);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<AudioParameters>> loader) {}


    // Lớp Loader cho việc tải metadata âm thanh
    private static class AudioLoader extends AsyncTaskLoader<ArrayList<AudioParameters>> {
        /**
         * Input paths as passed in; null entries are skipped in loadAll.
         */
        private ArrayList<String> paths;

        AudioLoader(Context context, ArrayList<String> paths) {
            super(context);
            this.paths = paths;
        }

        @Override
        public ArrayList<AudioParameters> loadInBackground() {
            return loadAll();
        }

        @Override
        protected void onStartLoading() {
            // No result is kept between starts, so every start runs a full load.
            forceLoad();
        }

        /**
         * Returns null for null or empty paths. Otherwise it returns a list with only the paths
         * that produced parameters, so it can be shorter than paths or empty.
         */
        public ArrayList<AudioParameters> loadAll() {
            ArrayList<AudioParameters> parameters = null;
            if (paths != null && !paths.isEmpty()) {
                parameters = new ArrayList<>();
                Context context = getContext();
                for (String path: paths) {
                    if (path == null) {
                        continue;
                    }
                    AudioParameters param = loadParameters(context, path);
                    if (param != null) {
                        parameters.add(param);
                    }
                }
            }
            return parameters;
        }

        /** Lấy thông số từ bộ nhớ đệm, nếu không được thì đọc bằng MediaExtractor, cuối cùng dùng CSDL trong ứng dụng. */
        private static AudioParameters loadParameters(Context context, String path) {
            // Ưu tiên giá trị trong bộ nhớ đệm
            AudioParameters param = null;
            // Cached parameters from an earlier onBackPressed or delete-free session take priority
            // over reading the file.
            try {
                if (localInputCaches.containsKey(path)){
                    param = localInputCaches.get(path);
                }
            } catch (Throwable ignored) {
            }
            if (param != null) {
                try {
                    // Records the output format for auto mode and returns the cached object
                    // itself, not a new copy. If this throws, the file is read again below.
                    localOutputFormats.put(path, param.isAacAudio()? context.getString(R.string.audio_output_format_acc_fast) : param.getCodec());
                    return param;
                } catch (Throwable ignored) {
                }
            }


            // Without an extension, or if the file does not exist, nothing is read and null is
            // returned.
            String extension = FileNames.getExtension(path);
            File file = new File(path);
            if (!TextUtils.isEmpty(extension) && file.exists()) {
                param = new AudioParameters();
                MediaExtractor extractor = null;
                try {
                    // A failure while opening the source or reading its tracks is caught below and
                    // falls back to buildFromFile.
                    extractor = new MediaExtractor();
                    extractor.setDataSource(path);

                    MediaFormat videoTrackFormat = MediaTrackUtils.getVideoFormat(extractor);
                    MediaFormat audioTrackFormat = MediaTrackUtils.getAudioFormat(extractor);

                    StringBuilder codecBuilder = new StringBuilder();
                    // The codec name has the form "ext (<video codec>, <audio codec>)"; with a
                    // video track but no audio it ends in ", ...)".
                    if (videoTrackFormat != null) {
                        String videoMime = null;
                        if (videoTrackFormat.containsKey(MediaFormat.KEY_MIME)) {
                            videoMime = videoTrackFormat.getString(MediaFormat.KEY_MIME);
                        }
                        codecBuilder.append(extension).append(" (");
                        codecBuilder.append(MimeCodecMap.getVideoCodec(videoMime));
                        if (audioTrackFormat == null) {
                            codecBuilder.append(", ...)");
                            param.setCodecName(codecBuilder.toString());
                        }
                    } else {
                        // Without a video track it reads "ext (, audioCodec)".
                        codecBuilder.append(extension).append(" (");
                    }
                    if (audioTrackFormat != null) {
                        boolean isAACAudio = MediaTrackUtils.isAacFormat(audioTrackFormat);
                        String audioMime = null;
                        if (audioTrackFormat.containsKey(MediaFormat.KEY_MIME)) {
                            audioMime = audioTrackFormat.getString(MediaFormat.KEY_MIME);
                        }
                        // KEY_DURATION is in microseconds, and the divisions by 1000 below store
                        // milliseconds. Example: 90,000,000 µs becomes 90,000 ms; a missing key
                        // gives 0.
                        long duration = audioTrackFormat.containsKey(MediaFormat.KEY_DURATION) ? audioTrackFormat.getLong(MediaFormat.KEY_DURATION) : 0;
                        // The bit rate is converted from bits per second to kbps: 128000 becomes
                        // "128kbps". When the key is missing it uses 96, with 44100 Hz and 2
                        // channels as the defaults below.
                        int fileBitrate = audioTrackFormat.containsKey(MediaFormat.KEY_BIT_RATE) ? (audioTrackFormat.getInteger(MediaFormat.KEY_BIT_RATE) / 1000) : 96;
                        int fileSampleRate = audioTrackFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? audioTrackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 44100;
                        int fileAudioChannels = audioTrackFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? audioTrackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 2;

                        param.setTrimEnd(duration / 1000);
                        param.setChannels(fileAudioChannels);
                        // AAC sources get the fast AAC format string as their codec, and others
                        // get null.
                        param.setCodec(isAACAudio ? context.getString(R.string.audio_output_format_acc_fast) : null);
                        param.configure(
                                path,
                                file.getName(),
                                extension,
                                fileBitrate + "kbps",
                                fileSampleRate + "Hz",
                                duration / 1000,
                                file.length(),
                                true,
                                isAACAudio

                        );

                        String audioCodecName = MimeCodecMap.getAudioCodec(audioMime);
                        codecBuilder.append(", ").append(audioCodecName).append(")");
                        param.setCodecName(codecBuilder.toString());
                        // Records this file's codec so the auto choice in the format dialog can
                        // restore it.
                        localOutputFormats.put(path, param.getCodec());
                    } else {
                        // Without an audio track, the parameters come only from the file and the
                        // metadata database.
                        param = buildFromFile(context, file, extension);
                    }
                } catch (Throwable ignored) {
                    param = buildFromFile(context, file, extension);
                } finally {
                    // The extractor is released in every case, including after an exception.
                    if (extractor != null) {
                        try {
                            extractor.release();
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
            return param;
        }

        /**
         * Sets path, name, type, size and the extension as codec name. A MetadataDatabase record
         * for the same path then adds codec name, duration, trim end, audio flags and codec.
         */
        private static AudioParameters buildFromFile(Context context, File file, String extension) {
            AudioParameters param = new AudioParameters();
            param.setFilePath(file.getPath());
            param.setFileName(file.getName());
            param.setMimeType(extension);
            param.setFileSize(file.length());
            param.setCodecName(extension);

            // Đọc dữ liệu từ CSDL trong ứng dụng
            IOParameters io = MetadataDatabase.getInstance(context).getVideo(file.getPath());
            if (io != null) {
                param.setCodecName(io.getCodecName());
                param.setDuration(io.getDuration());
                param.setTrimEnd(io.getDuration());
                param.setHasAudio(io.isHasAudio());
                param.setAacAudio(io.isAacAudio());
                // Matches the extractor path: AAC gets the fast AAC string, and anything else gets
                // null.
                param.setCodec(io.isAacAudio() ? context.getString(R.string.audio_output_format_acc_fast) : null);
            }
            return param;
        }
    }
}
