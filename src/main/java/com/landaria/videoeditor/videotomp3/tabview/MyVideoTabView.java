/*
 * Lists the videos found in the app's video folder, with per-item actions and a multi-select mode
 * that the host activity drives. Loading reads the folder, takes cached metadata from
 * MetadataDatabase, reads the remaining files with MediaInfoReader and stores them back; showItems
 * then builds a swipe-to-refresh list around MyVideoAdapter. Tapping a row's buttons records the
 * row in selected and selectedIndex. The menu actions, dialogs and the FFmpeg prepare step read
 * and update that row, keeping the adapter row, media scan and database in step with each file
 * change. Public methods such as shareSelected and deleteSelected let the host act on the
 * adapter's checked paths.
 */
package com.landaria.videoeditor.videotomp3.tabview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.libary.mediapicker.glide.MediaGlide;
import com.android.libary.mediapicker.glide.MediaRequestManager;
import com.android.libary.mediapicker.glide.MediaRequestOptions;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.activity.CutterVideoActivity;
import com.landaria.videoeditor.videotomp3.activity.FFmpegActivity;
import com.landaria.videoeditor.videotomp3.activity.MyConvertActivity;
import com.landaria.videoeditor.videotomp3.activity.SingleConvertActivity;
import com.landaria.videoeditor.videotomp3.model.MediaInfo;
import com.landaria.videoeditor.videotomp3.model.VideoParameters;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import unnamed.ActivityStateUtil;
import unnamed.LoadingListAdapter;
import unnamed.FfmpegOutputParser;
import unnamed.FileNames;
import unnamed.FileUtils;
import unnamed.KeyboardHelper;
import unnamed.MediaInfoReader;
import unnamed.MediaScanHelper;
import unnamed.MetadataDatabase;
import unnamed.StringUtils;
import unnamed.TaskExecutor;
import unnamed.TimeFormatter;
import unnamed.ToastHelper;
import unnamed.MyVideoAdapter;

public class MyVideoTabView extends MyMediaTabView<VideoParameters>
        implements SwipeRefreshLayout.OnRefreshListener, LoadingListAdapter.ItemEventListener {

    /**
     * swipeLayout and hintText are created in showItems along with adapter, and they stay null
     * until a load returns items.
     */
    private SwipeRefreshLayout swipeLayout;
    private TextView hintText;

    /**
     * Holds the displayed items and the multi-select state; the selection methods below return
     * early while it is null.
     */
    private MyVideoAdapter adapter;

    /**
     * Row last tapped through the adapter's onItemClick. The menu actions, dialogs and
     * applyMediaInfo work on it, and selectedIndex names the row to refresh or remove.
     */
    private VideoParameters selected;
    private int selectedIndex;

    /**
     * Compared with the end of the lowercased file name, so clip.MP4 is listed; there is no dot
     * check, so any name ending in these letters counts.
     */
    private List<String> extensions = Arrays.asList(
            "mp4",
            "flv",
            "avi",
            "wmv",
            "mkv",
            "mov",
            "ogv"
    );

    public MyVideoTabView(Activity activity) {
        super(activity);
        // Loading starts at construction; load posts the start if the view is not attached yet.
        load();
    }

    @Override
    protected ArrayList<VideoParameters> loadItems() {
        // Null when the folder is missing or has no matching files, which makes the base class
        // show retry.
        List<File> fileList = getVideoFileList();
        if (fileList == null || fileList.size() <= 0)
            return null;

        // Starts empty and is handed to getVideos; whatever paths it holds afterwards are removed
        // from the database at the end.
        ArrayList<String> deletedPaths = new ArrayList<>();
        ArrayList<VideoParameters> videoList = null;

        List<String> videoPaths = new ArrayList<>();

        for (File f : fileList) {
            videoPaths.add(f.getPath());
        }

        // Cached rows for the listed paths come from the database.
        videoList = database.getVideos(videoPaths, deletedPaths);

        // With no cached rows, every file is read from disk, newest first, and the whole list is
        // stored in one insert.
        if (videoList.isEmpty()) {
            sortByModified(fileList);
            String unknownText = activity.getString(R.string.text_unknown);
            for (File file : fileList) {
                VideoParameters video = MediaInfoReader.readVideoParameters(file, unknownText);
                if (video != null)
                    videoList.add(video);
            }
            database.insertVideos(videoList);
        } else {
            // Otherwise, each path that videoPaths holds after getVideos returns is read from
            // disk, appended after the cached rows and inserted as new. A file that
            // MediaInfoReader returns null for is left out.
            if (videoPaths.size() > 0) {
                ArrayList<VideoParameters> newList = new ArrayList<>();
                for (String filePath : videoPaths) {
                    VideoParameters video = MediaInfoReader.readVideoParameters(filePath, unknownText);
                    if (video != null) {
                        videoList.add(video);
                        newList.add(video);
                    }
                }
                database.insertVideos(newList);
            }
        }
        database.deleteByIds(deletedPaths);
        return videoList;
    }

    @Override
    protected void showItems(ArrayList<VideoParameters> list) {
        super.showItems(list);

        // Inflated without attaching so its layout params come from this view; it is added at the
        // end, once the adapter is set.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.layout_recycler_view, this, false);

        hintText = (TextView) rootView.findViewById(R.id.text_hint);

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        swipeLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        recyclerView.setHasFixedSize(true);

        MediaRequestManager requestManager = MediaGlide.getRequestManager(getContext());

        MediaRequestOptions requestOptions = new MediaRequestOptions()
                .placeholder(R.drawable.ic_placeholder_movie)
                .error(R.drawable.ic_placeholder_movie)
                .centerCrop()
                .dontAnimate();

        // The anonymous subclass handles taps on a row's play and more buttons; plain row taps and
        // long presses reach this view through setListener.
        adapter = new MyVideoAdapter(activity, list, requestManager, requestOptions) {
            @Override
            public void onItemClick(View view, VideoParameters video, int position) {
                // Recorded first, because the popup actions and dialogs read selected and
                // selectedIndex rather than the video argument.
                MyVideoTabView.this.selected = video;
                MyVideoTabView.this.selectedIndex = position;

                if (selected == null)
                    return;

                switch (view.getId()) {
                    case R.id.btn_play:
                        openFile(selected.getFilePath(), "video/*");
                        break;

                    case R.id.img_more_handle:
                        PopupMenu menu = new PopupMenu(activity, view);
                        menu.inflate(R.menu.menu_my_video);
                        menu.setGravity(Gravity.CENTER_VERTICAL);
                        MenuItem item;

                        item = menu.getMenu().findItem(R.id.action_menu_prepare);
                        // Since && binds tighter than ||, the item shows when duration or width or
                        // height is 0 or less, or the video is neither hasAudio nor prepared.
                        if (item != null)
                            item.setVisible(video.getDuration() <= 0
                                    || !video.isHasAudio()
                                    && !video.isPrepared()
                                    || video.getWidth() <= 0
                                    || video.getHeight() <= 0);

                        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.action_menu_properties:
                                        showProperties();
                                        break;

                                    case R.id.action_menu_share:
                                        shareFile(selected.getFilePath(), "video/*");
                                        break;

                                    case R.id.action_menu_open_with:
                                        openFile(selected.getFilePath(), "video/*");
                                        break;

                                    case R.id.action_menu_delete:
                                        showDeleteDialog();
                                        break;

                                    case R.id.action_menu_rename:
                                        showRenameDialog();
                                        break;

                                    case R.id.action_menu_prepare:
                                        prepareVideo();
                                        break;

                                    case R.id.action_menu_change_format:
                                        Intent intent = new Intent(activity, CutterVideoActivity.class);
                                        intent.putExtra("change_format", true);
                                        intent.putExtra("path", selected.getFilePath());
                                        activity.startActivity(intent);
                                        break;

                                    case R.id.action_menu_convert:
                                        Intent convertIntent = new Intent(activity, SingleConvertActivity.class);
                                        convertIntent.putExtra("path", selected.getFilePath());
                                        activity.startActivity(convertIntent);
                                        break;
                                }
                                // Returning false reports the click as not consumed; the chosen
                                // action has already run.
                                return false;
                            }
                        });
                        menu.show();
                        break;
                }
            }
        };
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        // Replaces the centered gravity used for the spinner and the retry button, so the list
        // starts at the top.
        this.setGravity(Gravity.TOP);
        this.addView(rootView);
    }

    @Override
    public void onRefresh() {
        // Reloads on a separate task that is not kept in loadTask, so detaching does not cancel
        // it; its result updates the existing adapter instead of rebuilding the layout.
        TaskExecutor.executeTask(new LoadVideosTask(this), new Void[0]);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only a MyConvertActivity host is told the new count.
        if (activity instanceof MyConvertActivity) {
            MyConvertActivity co = (MyConvertActivity) activity;
            co.setSelectedCount(getCountSelected());
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        if (adapter == null)
            return;
        // The pressed row is selected even when selection mode is already on; in that case nothing
        // else changes.
        adapter.selectItem(position, true);
        if (adapter.isSelectionMode())
            return;

        // The first long press turns selection mode on, redraws every row and tells the host to
        // enter its multi-check mode with the current count.
        adapter.setSelectionMode(true);
        adapter.notifyDataSetChanged();

        if (activity instanceof MyConvertActivity) {
            MyConvertActivity co = (MyConvertActivity) activity;
            co.enterMultiCheckMode(getCountSelected());
        }
    }

    public void shareSelected() {
        if (adapter == null)
            return;
        ArrayList<String> paths = adapter.getSelectedPaths();
        if (paths.isEmpty())
            return;

        shareFiles(paths, "video/*");
    }

    public void deleteSelected() {
        // The confirmation dialog is skipped when nothing is checked.
        if (getCountSelected() <= 0)
            return;
        showMultiDeleteDialog();
    }

    public void setShowMultiCheck(boolean showMultiCheck) {
        // Nothing is redrawn when the mode already matches the request.
        if (adapter == null || adapter.isSelectionMode() == showMultiCheck)
            return;
        adapter.setSelectionMode(showMultiCheck);
        adapter.notifyDataSetChanged();
    }

    public void clearSelection() {
        if (adapter == null)
            return;
        adapter.clearSelection();
    }

    public int getCountSelected() {
        // Counts the adapter's selected paths; 0 before the list exists.
        return adapter == null ? 0 : adapter.getSelectedPaths().size();
    }

    private List<File> getVideoFileList() {
        File directory = FileUtils.getDirectory(activity, "Video2Mp3/video");
        File[] files = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name != null) {
                    name = name.toLowerCase();
                    for (String s : extensions) {
                        if (name.endsWith(s)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // listFiles returns null when the folder cannot be listed, and that case returns null
        // here, like an empty folder.
        if (files == null || files.length <= 0)
            return null;
        // Arrays.asList wraps the array, so the list has a fixed size but sortByModified can still
        // reorder it in place.
        return Arrays.asList(files);
    }

    /**
     * Refresh counterpart of the base LoadTask with the same weak reference to the view, but it
     * also stops when the activity is finishing or destroyed and updates the list in place.
     */
    private static class LoadVideosTask extends AsyncTask<Void, Integer, ArrayList<VideoParameters>> {

        private WeakReference<MyVideoTabView> viewRef;

        LoadVideosTask(MyVideoTabView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @SuppressLint("WrongThread")
        protected ArrayList<VideoParameters> loadInBackground(Void... voids) {
            try {
                MyVideoTabView tabView = viewRef.get();
                if (tabView == null || ActivityStateUtil.isFinishingOrDestroyed(tabView.activity))
                    return null;
                return tabView.loadItems();
            } catch (Throwable e) {
                return null;
            }
        }

        @Override
        protected ArrayList<VideoParameters> doInBackground(Void... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(ArrayList<VideoParameters> result) {
            showResult(result);
        }

        protected void showResult(ArrayList<VideoParameters> videoList) {
            try {
                MyVideoTabView tabView = viewRef.get();
                if (tabView == null || ActivityStateUtil.isFinishingOrDestroyed(tabView.activity))
                    return;
                // Items are replaced only when the new list has entries; with a null or empty
                // result the old rows stay and only the hint appears.
                if (tabView.adapter != null && videoList != null && videoList.size() > 0) {
                    tabView.adapter.clearItems();
                    tabView.adapter.addAll(videoList);
                    tabView.adapter.notifyDataSetChanged();
                }
                tabView.hintText.setVisibility(videoList == null || videoList.size() <= 0 ? View.VISIBLE : View.GONE);
                // Ends the pull-to-refresh spinner unless a step above threw.
                tabView.swipeLayout.setRefreshing(false);
            } catch (Throwable ignored) {
            }
        }

    }

    /**
     * Copies the probed stream details into selected and takes the mime type from the file
     * extension, with unknownText as fallback. It then redraws the row and writes it back under
     * its path. Failures are ignored, so fields set before a failure keep their new values.
     */
    private void applyMediaInfo(MediaInfo info) {
        try {
            selected.setDuration(info.getDurationMs());
            selected.setHasAudio(info.isHasAudio());
            selected.setAacAudio(info.isAacCodec());
            selected.setPrepared(info.isPrepared());
            selected.setFrameRate(info.getFrameRate());
            selected.setWidth(info.getWidth());
            selected.setHeight(info.getHeight());

            String mime = FileNames.getExtension(selected.getFilePath(), unknownText);
            selected.setMimeType(mime);
            selected.setCodecName(info.formatLabel(mime));

            adapter.notifyItemChanged(selectedIndex);
            database.updateVideo(selected.getFilePath(), selected);
        } catch (Throwable ignored) {
        }
    }

    private void prepareVideo() {
        runPrepare(false);
    }

    /**
     * Works only when the host activity is an FFmpegActivity; otherwise nothing happens and no
     * message is shown.
     */
    private void runPrepare(final boolean showPropertiesAfter) {
        if (!(this.activity instanceof FFmpegActivity))
            return;

        FFmpegActivity ffmpegActivity = (FFmpegActivity) this.activity;

        // FFmpeg runs on the selected file's path, and in onFinish the parser's getMediaInfo
        // supplies the details it collected.
        ffmpegActivity.runFfmpegOnInput(
                selected.getFilePath(),
                new FfmpegOutputParser() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The activity may have closed while FFmpeg ran; in that case the result
                        // is dropped.
                        if (ActivityStateUtil.isFinishingOrDestroyed(activity))
                            return;
                        try {
                            MediaInfo info = getMediaInfo();
                            // A duration of zero or less counts as unsupported, and selected is
                            // left unchanged.
                            if (info.getDurationMs() <= 0) {
                                ToastHelper.show(activity, R.string.toast_codec_not_supported);
                                return;
                            }
                            applyMediaInfo(info);
                            // True when the run started from the properties dialog's prepare
                            // button, so the dialog reopens with the new values.
                            if (showPropertiesAfter)
                                showProperties();
                        } catch (Throwable ignored) {
                        }
                    }
                }
        );
    }

    private void showMultiDeleteDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_title_multi_delete)
                .setMessage(R.string.dialog_message_multi_delete_permanently)
                .setNegativeButton(R.string.dialog_button_exit, null)
                .setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Uses the paths checked in the adapter, not the single selected row.
                            ArrayList<String> paths = adapter.getSelectedPaths();
                            if (paths.isEmpty())
                                return;

                            List<String> deletedList = new ArrayList<>();

                            for (String filePath : paths) {
                                File file = new File(filePath);
                                // Only files actually deleted go into deletedList, which alone
                                // loses its rows and goes to the media scan and the database.
                                if (file.exists() && file.delete()) {
                                    deletedList.add(filePath);
                                }
                            }

                            // Rows are removed directly from the adapter's item list for each
                            // deleted path; files that failed to delete keep their rows.
                            Iterator<VideoParameters> iterator = adapter.getItems().iterator();
                            while (iterator.hasNext()) {
                                VideoParameters video = iterator.next();
                                if (video != null && video.getFilePath() != null
                                        && deletedList.contains(video.getFilePath())) {
                                    iterator.remove();
                                }
                            }
                            adapter.clearSelection();
                            // The empty hint shows once the last row is gone.
                            hintText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

                            MediaScanHelper.scanFiles(activity, deletedList);

                            MetadataDatabase database = MetadataDatabase.getInstance(activity);
                            database.deleteByIds(deletedList);

                            if (activity instanceof MyConvertActivity) {
                                MyConvertActivity co = (MyConvertActivity) activity;
                                // Tells the host that the selection is now empty.
                                co.setSelectedCount(0);
                            }

                        } catch (Throwable ignored) {
                        }
                    }
                })
                .show();
    }

    private void showRenameDialog() {
        if (selected == null)
            return;
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_layout_confirm_editor, null);
            final EditText editText = (EditText) view.findViewById(R.id.edit_text);
            View buttonExit = view.findViewById(R.id.btn_exit);
            final TextView buttonProcess = (TextView) view.findViewById(R.id.btn_process);

            buttonProcess.setText(R.string.dialog_button_ok);

            editText.setText(selected.getFileName());
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String fileName = charSequence.toString();
                    // OK is disabled while the name is empty.
                    buttonProcess.setEnabled(!StringUtils.isEmpty(fileName));
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Highlights the name without its extension: for movie.mp4, pos is 5, so movie is
            // selected. A name with no dot, or one whose only dot comes first, is not selected.
            int pos = selected.getFileName().lastIndexOf(".");
            if (pos > 0) {
                editText.setSelection(0, pos);
            }
            // The keyboard is requested after 200 ms so the dialog is on screen first.
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardHelper.showKeyboard(activity, editText);
                }
            }, 200);

            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.text_menu_rename)
                    .setView(view)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            KeyboardHelper.hideKeyboard(activity, editText);
                        }
                    }).create();

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons dismiss first, which also hides the keyboard through the
                    // dismiss listener.
                    dialog.dismiss();
                    switch (v.getId()) {
                        case R.id.btn_process:
                            try {
                                String newName = editText.getText().toString();
                                File oldFile = new File(selected.getFilePath());
                                // The new name stays in the same folder and is used as typed,
                                // extension included.
                                File newFile = new File(oldFile.getParentFile(), newName);

                                // An existing target stops the rename with a toast instead of
                                // overwriting it.
                                if (newFile.exists()) {
                                    ToastHelper.show(activity, activity.getString(R.string.toast_cannot_rename, newName));
                                    return;
                                }

                                // The row, media scan and database change only when renameTo
                                // succeeds; updateVideo gets the old path together with the video
                                // now holding the new path.
                                if (oldFile.renameTo(newFile)) {
                                    selected.setFilePath(newFile.getPath());
                                    selected.setFileName(newName);
                                    adapter.notifyItemChanged(selectedIndex);

                                    MediaScanHelper.scanFile(activity, newFile.getPath());
                                    MetadataDatabase database = MetadataDatabase.getInstance(activity);
                                    database.updateVideo(oldFile.getPath(), selected);
                                }
                            } catch (Throwable ignored) {
                            }
                            break;
                        case R.id.btn_exit:
                            break;
                    }
                }
            };

            buttonExit.setOnClickListener(clickListener);
            buttonProcess.setOnClickListener(clickListener);
            dialog.show();

        } catch (Throwable ignored) {
        }
    }

    private void showDeleteDialog() {
        if (selected == null)
            return;
        new AlertDialog.Builder(activity)
                .setTitle(selected.getFileName())
                .setMessage(R.string.dialog_message_delete_permanently)
                .setNegativeButton(R.string.dialog_button_exit, null)
                .setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            File file = new File(selected.getFilePath());
                            // Nothing changes in the list or the database if the delete fails;
                            // removeItem gets the position recorded at the tap.
                            if (file.delete()) {
                                adapter.removeItem(selectedIndex, true);
                                hintText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                                MediaScanHelper.scanFile(activity, selected.getFilePath());
                                MetadataDatabase database = MetadataDatabase.getInstance(activity);
                                database.deleteById(selected.getFilePath());
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }).show();
    }

    private void showProperties() {
        if (selected == null)
            return;

        LayoutInflater factory = LayoutInflater.from(activity);

        // Inflated against this view for its layout params but not attached; the dialog hosts it.
        View view = factory.inflate(R.layout.dialog_layout_properties, this, false);

        LinearLayout childLayout = (LinearLayout) view.findViewById(R.id.child_view);

        // nameResources and values are parallel arrays of eight entries each, and the loop pairs
        // them by index, so a new row needs an entry at the same place in both.
        int[] nameResources = new int[]{
                R.string.text_properties_file,
                R.string.text_properties_location,
                R.string.text_properties_size,
                R.string.text_properties_date,
                R.string.text_properties_duration,
                R.string.text_properties_format,
                R.string.text_properties_framerate,
                R.string.text_properties_resolution
        };

        String unknownText = activity.getString(R.string.text_unknown);
        DecimalFormat f = new DecimalFormat("#,###");
        // Shows a readable size followed by the exact count; 1234567 bytes, for example, ends with
        // (1,234,567 bytes).
        String fileSize = StringUtils.formatFileSize(selected.getFileSize())
                + " (" + f.format(selected.getFileSize()) + " bytes)";

        // The unknown text replaces a duration, frame rate or width of zero or less, and an empty
        // codec name.
        String[] values = new String[]{
                selected.getFileName(),
                new File(selected.getFilePath()).getParent(),
                fileSize,
                TimeFormatter.formatDate(selected.getLastModified()),
                selected.getDuration() > 0 ? TimeFormatter.formatDurationMillis(selected.getDuration()) : unknownText,
                TextUtils.isEmpty(selected.getCodecName()) ? unknownText : selected.getCodecName(),
                selected.getFrameRate() > 0 ? selected.getFrameRate() + "fps" : unknownText,
                selected.getWidth() > 0 ? selected.getDimensions() : unknownText
        };

        for (int i = 0; i < nameResources.length; i++) {
            View child = factory.inflate(R.layout.simple_properties_item, childLayout, false);
            TextView text1 = (TextView) child.findViewById(R.id.text1);
            TextView text2 = (TextView) child.findViewById(R.id.text2);

            text1.setText(activity.getString(nameResources[i]));
            text2.setText(values[i]);
            childLayout.addView(child);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.text_menu_properties)
                .setView(view)
                .setPositiveButton(R.string.dialog_button_ok, null);

        // Same test as the menu's prepare item: the prepare button appears when duration, width or
        // height is 0 or less, or when the video is neither hasAudio nor prepared.
        if (selected.getDuration() <= 0
                || !selected.isHasAudio()
                && !selected.isPrepared()
                || selected.getWidth() <= 0
                || selected.getHeight() <= 0) {

            // Prepare here passes true, so the properties dialog opens again after FFmpeg
            // finishes.
            builder.setNegativeButton(R.string.dialog_button_prepare, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    runPrepare(true);
                }
            });
        }
        builder.show();
    }

}
