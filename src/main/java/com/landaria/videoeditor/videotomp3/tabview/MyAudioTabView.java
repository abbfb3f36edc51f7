/*
 * Lists the audio files of the app's "Video2Mp3/audio" directory in a swipe-to-refresh
 * RecyclerView, merging parameters cached in the database with parameters read from the files
 * themselves. Tapping a row stores it in selectedParameters and selectedPosition and opens a popup
 * menu. Every menu action, dialog and ffmpeg callback reads those two fields at the moment it
 * runs. A long press switches the adapter into selection mode, and the bulk share and delete
 * methods work on the adapter's selected paths. Pulling to refresh runs AudioLoadTask, which calls
 * loadItems off the UI thread and swaps the result into the adapter. Renames and deletes are
 * followed by a media scan and a matching database change, so the cache tracks the files on disk.
 */
package com.landaria.videoeditor.videotomp3.tabview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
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

import com.android.appsupport.internal.ads.AdDismissCallback;
import com.android.libary.mediapicker.glide.MediaGlide;
import com.android.libary.mediapicker.glide.MediaRequestManager;
import com.android.libary.mediapicker.glide.MediaRequestOptions;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.activity.CutterAudioActivity;
import com.landaria.videoeditor.videotomp3.activity.FFmpegActivity;
import com.landaria.videoeditor.videotomp3.activity.MyConvertActivity;
import com.landaria.videoeditor.videotomp3.activity.SuperActivity;
import com.landaria.videoeditor.videotomp3.model.AudioParameters;
import com.landaria.videoeditor.videotomp3.model.MediaInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import unnamed.ActivityStateUtil;
import unnamed.AudioAdapter;
import unnamed.LoadingListAdapter;
import unnamed.FfmpegOutputParser;
import unnamed.FileNames;
import unnamed.FileUtils;
import unnamed.KeyboardHelper;
import unnamed.MediaInfoReader;
import unnamed.MediaScanHelper;
import unnamed.StringUtils;
import unnamed.TaskExecutor;
import unnamed.TimeFormatter;
import unnamed.ToastHelper;

/**
 * Receives its own refresh callbacks and the adapter's item events, which are registered with
 * setListener in showItems. The activity, database and unknownText it uses throughout are not
 * declared here and come from the base class.
 */
public class MyAudioTabView extends MyMediaTabView<AudioParameters>
        implements SwipeRefreshLayout.OnRefreshListener, LoadingListAdapter.ItemEventListener {

    /**
     * swipeLayout, adapter and hintView exist only after showItems has run and are null until
     * then. That is why the public methods test adapter for null before using it.
     */
    private SwipeRefreshLayout swipeLayout;
    private AudioAdapter adapter;

    private TextView hintView;
    /**
     * Set only in the adapter's row-click override. The popup actions, dialogs and the ffmpeg
     * finish callback read these fields when they run, so if another row is tapped before a
     * callback runs, the callback works on that row.
     */
    private AudioParameters selectedParameters;
    private int selectedPosition;
    /**
     * Suffixes accepted by getAudioFileList. They are matched against the lower-cased file name
     * with no leading dot.
     */
    private List<String> formats = Arrays.asList("mp3", "flac", "aac", "wav", "m4a", "ogg", "oga", "3gp", "wma");

    public MyAudioTabView(Activity activity) {
        super(activity);
        // load() runs after the field initializers, so formats is already set when it runs.
        load();
    }

    @Override
    protected ArrayList<AudioParameters> loadItems() {
        List<File> fileList = getAudioFileList();
        if (fileList == null || fileList.size() <= 0) {
            return null;
        }

        // pathList starts empty and is filled only by findCached, while missingList starts with
        // every file path.
        ArrayList<String> pathList = new ArrayList<>();
        List<String> missingList = new ArrayList<>();

        for (File file : fileList) {
            missingList.add(file.getPath());
        }

        // Whatever paths remain in missingList after this call are read from disk below. Whatever
        // the call put into pathList is removed from the database at the end.
        ArrayList<AudioParameters> result = database.findCached(missingList, pathList);
        // With no cached rows at all, every listed file is read, not just the paths left in
        // missingList, and the whole result is saved in one call.
        if (result.isEmpty()) {
            // Sorting happens only in this branch. A partly cached list keeps findCached's order,
            // with the newly read files appended after it.
            sortByModified(fileList);
            for (File file : fileList) {
                AudioParameters parameters = MediaInfoReader.readAudioParameters(file, unknownText);
                if (parameters != null) {
                    result.add(parameters);
                }
            }
            database.saveAll(result);
        } else if (missingList.size() > 0) {
            ArrayList<AudioParameters> readList = new ArrayList<>();
            for (String path : missingList) {
                AudioParameters parameters = MediaInfoReader.readAudioParameters(path, unknownText);
                if (parameters != null) {
                    result.add(parameters);
                    readList.add(parameters);
                }
            }
            database.saveAll(readList);
        }
        // Runs in every branch, so entries collected in pathList are dropped even when nothing had
        // to be read.
        database.removeAll(pathList);

        return result;
    }

    @Override
    protected void showItems(ArrayList<AudioParameters> data) {
        super.showItems(data);

        View rootView = LayoutInflater.from(activity).inflate(R.layout.layout_recycler_view, this, false);
        hintView = (TextView) rootView.findViewById(R.id.text_hint);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        swipeLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);

        MediaRequestManager requestManager = MediaGlide.getRequestManager(getContext());
        // The same music placeholder is used while loading, on error and for a null source, so
        // every row always shows an image.
        MediaRequestOptions requestOptions = new MediaRequestOptions()
                .placeholder(R.drawable.mp_ic_placeholder_music)
                .error(R.drawable.mp_ic_placeholder_music)
                .fallback(R.drawable.mp_ic_placeholder_music)
                .centerCrop()
                .build();
        // Subclasses AudioAdapter so that a row click opens the popup menu. The adapter's other
        // item events reach this view through setListener(this) below.
        adapter = new AudioAdapter(activity, data, requestManager, requestOptions) {
            @Override
            public void onItemClick(View view, AudioParameters item, int position) {
                if (item != null) {
                    // Recorded before the menu is built, because every menu action reads these
                    // fields rather than the item and position passed here.
                    selectedParameters = item;
                    selectedPosition = position;

                    PopupMenu popupMenu = new PopupMenu(activity, view);
                    popupMenu.inflate(R.menu.menu_my_audio);
                    popupMenu.setGravity(Gravity.CENTER_VERTICAL);

                    MenuItem prepareItem = popupMenu.getMenu().findItem(R.id.action_menu_prepare);
                    if (prepareItem != null) {
                        // Prepare is offered when the item has no audio flag or its duration is
                        // still unknown.
                        prepareItem.setVisible(!item.isHasAudio() || item.getDuration() <= 0);
                    }

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Each case acts on selectedParameters: it opens an activity, a
                            // dialog, or an open-with or share action. Any id not listed does
                            // nothing.
                            switch (menuItem.getItemId()) {
                                case R.id.action_menu_change_format:
                                    // Format change and cut both open CutterAudioActivity with the
                                    // file path. Only the format change adds the change_format
                                    // flag.
                                    Intent intent = new Intent(activity, CutterAudioActivity.class);
                                    intent.putExtra("change_format", true);
                                    intent.putExtra("path", selectedParameters.getFilePath());
                                    activity.startActivity(intent);
                                    break;
                                case R.id.action_menu_cut:
                                    intent = new Intent(activity, CutterAudioActivity.class);
                                    intent.putExtra("path", selectedParameters.getFilePath());
                                    activity.startActivity(intent);
                                    break;
                                case R.id.action_menu_delete:
                                    confirmDelete();
                                    break;
                                case R.id.action_menu_open_with:
                                    openFile(selectedParameters.getFilePath(), "audio/*");
                                    break;
                                case R.id.action_menu_prepare:
                                    prepare();
                                    break;
                                case R.id.action_menu_properties:
                                    showProperties();
                                    break;
                                case R.id.action_menu_rename:
                                    showRenameDialog();
                                    break;
                                case R.id.action_menu_set_as:
                                    showSetAsDialog();
                                    break;
                                case R.id.action_menu_share:
                                    shareFile(selectedParameters.getFilePath(), "audio/*");
                                    break;
                            }
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            }
        };
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        setGravity(Gravity.TOP);
        addView(rootView);
    }

    @Override
    public void onRefresh() {
        if (adapter != null) {
            adapter.clearPlayback();
            TaskExecutor.executeTask(new AudioLoadTask(this));
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (activity instanceof MyConvertActivity) {
            ((MyConvertActivity) activity).setSelectedCount(getCountSelected());
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        if (adapter != null) {
            adapter.selectItem(position, true);
            if (!adapter.isSelectionMode()) {
                adapter.setSelectionMode(true);
                adapter.notifyDataSetChanged();

                if (activity instanceof MyConvertActivity) {
                    ((MyConvertActivity) activity).enterMultiCheckMode(getCountSelected());
                }
            }
        }
    }

    /**
     * Calls the adapter's pausePlayback, and does nothing before showItems.
     */
    public void cancelLoading() {
        if (adapter != null) {
            adapter.pausePlayback();
        }
    }

    /**
     * Calls the adapter's clearPlayback, the same call made before a refresh and when a deleted
     * file was playing.
     */
    public void clearSelection() {
        if (adapter != null) {
            adapter.clearPlayback();
        }
    }

    public void shareSelected() {
        if (adapter != null) {
            ArrayList<String> selectedPaths = adapter.getSelectedPaths();
            if (!selectedPaths.isEmpty()) {
                shareFiles(selectedPaths, "audio/*");
            }
        }
    }

    /**
     * Opens the confirmation only when at least one path is selected. The deletion itself happens
     * in the dialog's positive button.
     */
    public void deleteSelected() {
        if (getCountSelected() > 0) {
            confirmMultiDelete();
        }
    }

    /**
     * Changes the mode and redraws all rows only when the requested state differs from the current
     * one.
     */
    public void setShowMultiCheck(boolean show) {
        if (adapter != null && adapter.isSelectionMode() != show) {
            adapter.setSelectionMode(show);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * No notify call is made here, so any redraw is up to the adapter.
     */
    public void resetMultiCheck() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * Number of selected paths, or 0 before showItems.
     */
    public int getCountSelected() {
        return adapter != null ? adapter.getSelectedPaths().size() : 0;
    }

    /**
     * Lists the files of the audio directory whose names end with one of formats. It returns null
     * rather than an empty list when nothing matches or when listFiles itself returns null.
     */
    private List<File> getAudioFileList() {
        File audioDirectory = FileUtils.getDirectory(activity, "Video2Mp3/audio");
        File[] fileList = audioDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String fileName) {
                if (fileName != null) {
                    // Lower-casing makes the match case-insensitive: "Song.MP3" becomes "song.mp3"
                    // and ends with "mp3", while "clip.mp4" matches no entry. No dot is required,
                    // so any name ending in one of these letter sequences is accepted.
                    String lowerCase = fileName.toLowerCase();
                    for (String format : formats) {
                        if (lowerCase.endsWith(format)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        if (fileList != null && fileList.length > 0) {
            return Arrays.asList(fileList);
        }
        return null;
    }

    /**
     * Copies ffmpeg's probe result into the selected row, redraws that row and writes it back to
     * the database under its path. Any exception silently skips the remaining steps, so a failure
     * before the update leaves the database unchanged.
     */
    private void applyMediaInfo(MediaInfo mediaInfo) {
        try {
            selectedParameters.setDuration(mediaInfo.getDurationMs());
            selectedParameters.setHasAudio(mediaInfo.isHasAudio());
            selectedParameters.setAacAudio(mediaInfo.isAacCodec());
            selectedParameters.setPrepared(mediaInfo.isPrepared());
            selectedParameters.setChannels(mediaInfo.getChannel());
            // Frequency and bitrate are kept as display strings and are overwritten only when
            // positive. For example, 44100 becomes "44100Hz" and 128 becomes "128kbps", while 0
            // keeps the previous text.
            if (mediaInfo.getFrequency() > 0) {
                selectedParameters.setFrequencyInfo(mediaInfo.getFrequency() + "Hz");
            }
            if (mediaInfo.getBitrate() > 0) {
                selectedParameters.setBitrateInfo(mediaInfo.getBitrate() + "kbps");
            }
            // The extension is stored as the MIME type field. The codec name is the extension plus
            // the codec in brackets: extension "m4a" with codec "aac" gives "m4a(aac)". An empty
            // codec keeps the old name.
            String extension = FileNames.getExtension(selectedParameters.getFilePath(), "");
            selectedParameters.setMimeType(extension);
            if (!TextUtils.isEmpty(mediaInfo.getAudioCodec())) {
                selectedParameters.setCodecName(extension + "(" + mediaInfo.getAudioCodec() + ")");
            }

            adapter.notifyItemChanged(selectedPosition);
            database.update(selectedParameters.getFilePath(), selectedParameters);
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Prepare menu entry. It probes the file without reopening the properties afterwards.
     */
    private void prepare() {
        runPrepare(false);
    }

    /**
     * Runs ffmpeg on the selected file through FFmpegActivity and applies the parsed media info
     * when it finishes; with any other activity type nothing happens. With showProperties true,
     * the properties dialog is shown again after a successful probe. This is how the dialog's
     * Prepare button shows refreshed values.
     */
    private void runPrepare(final boolean showProperties) {
        if (activity instanceof FFmpegActivity) {
            ((FFmpegActivity) activity).runFfmpegOnInput(selectedParameters.getFilePath(), new FfmpegOutputParser() {
                @Override
                public void onFinish() {
                    super.onFinish();

                    // The callback can arrive after the activity has finished; in that case the
                    // result is dropped.
                    if (!ActivityStateUtil.isFinishingOrDestroyed(activity)) {
                        try {
                            MediaInfo mediaInfo = getMediaInfo();
                            // A non-positive duration is treated as unreadable input: a toast is
                            // shown and the row is left as it was.
                            if (mediaInfo.getDurationMs() <= 0) {
                                ToastHelper.show(activity, R.string.toast_codec_not_supported);
                            } else {
                                applyMediaInfo(mediaInfo);

                                if (showProperties) {
                                    showProperties();
                                }
                            }
                        } catch (Throwable e) {
                            // ignore
                        }
                    }
                }
            });
        }
    }

    /**
     * Drops everything from the last dot on: "song.mp3" gives "song", "a.b.mp3" gives "a.b" and
     * ".mp3" gives an empty string. A name without a dot, an empty name or null gives "Unknown".
     */
    private String stripExtension(String filename) {
        if (!TextUtils.isEmpty(filename)) {
            int index = filename.lastIndexOf(".");
            if (index > -1) {
                return filename.substring(0, index);
            }
        }
        return "Unknown";
    }

    @Deprecated
    private long queryMediaId(String filePath) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Audio.Media._ID};
            String selection = MediaStore.Audio.Media.DATA + " = ?";
            String[] args = new String[1];
            args[0] = filePath;

            cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
        return 0;
    }

    /**
     * Replaces any MediaStore rows for this path with one new row built from values, and returns
     * the new row's URI. Deleting first means the file gets a new _ID, so any default sound that
     * pointed at the old row has to be moved to the returned URI.
     */
    private Uri insertMediaRecord(String path, ContentValues values) {
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
        String[] args = new String[1];
        args[0] = path;

        activity.getContentResolver().delete(contentUri, MediaStore.Audio.Media.DATA + " = ?", args);
        return activity.getContentResolver().insert(contentUri, values);
    }

    /**
     * Example: for mediaId "42", the built URI is the external audio content URI with "/42"
     * appended. A lookup that returned 0 compares against "/0" instead.
     */
    private Boolean uriMatches(Uri uri, String mediaId) {
        // A match means the default's URI is this file's MediaStore row (query parameters aside).
        // With a null URI or id the result is FALSE.
        if (uri != null && mediaId != null) {
            return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId).getPath()
                    .equals(uri.getPath()) ? Boolean.TRUE : Boolean.FALSE;
        }
        return Boolean.FALSE;
    }

    /**
     * Offers the selected file as ringtone, alarm or notification sound. On Android M and later
     * without permission to write system settings, it only explains this and can open the system
     * screen for granting it; nothing is set in that case.
     */
    private void showSetAsDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.dialog_title_permissions)
                    .setMessage(R.string.dialog_message_write_setting)
                    .setNegativeButton(R.string.dialog_button_exit, null)
                    .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package: URI opens the settings page for this app. A failure
                                // to start it is ignored.
                                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            } catch (Throwable e) {
                                // ignore
                            }
                        }
                    })
                    .show();
        } else if (selectedParameters != null) {
            // The option order must match the switch below, which maps index 0, 1 and 2 to
            // ringtone, alarm and notification.
            String[] options = new String[3];
            options[0] = activity.getString(R.string.text_set_as_ringtone);
            options[1] = activity.getString(R.string.text_set_as_alarm);
            options[2] = activity.getString(R.string.text_set_as_notification);
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.text_menu_set_as)
                    .setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The current id is read before anything is written, because
                                // re-inserting the record changes it.
                                String mediaId = String.valueOf(queryMediaId(selectedParameters.getFilePath()));
                                int to = 0;
                                int message = 0;
                                Uri restoreUri = null;
                                Uri from = RingtoneManager.getActualDefaultRingtoneUri(activity,
                                        RingtoneManager.TYPE_RINGTONE);
                                Uri uriAlarm = RingtoneManager.getActualDefaultRingtoneUri(activity,
                                        RingtoneManager.TYPE_ALARM);
                                Uri uriNotification = RingtoneManager.getActualDefaultRingtoneUri(activity,
                                        RingtoneManager.TYPE_NOTIFICATION);
                                // Each flag tells whether that default currently points at this
                                // file's MediaStore row.
                                Boolean isRingtone = uriMatches(from, mediaId);
                                Boolean isAlarm = uriMatches(uriAlarm, mediaId);
                                Boolean isNotification = uriMatches(uriNotification, mediaId);

                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Audio.Media.DATA, selectedParameters.getFilePath());
                                // TITLE is the file name without its extension, and ARTIST is the
                                // app name.
                                values.put(MediaStore.Audio.Media.TITLE, stripExtension(selectedParameters.getFileName()));
                                values.put(MediaStore.Audio.Media.ARTIST, activity.getString(R.string.app_name));
                                values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
                                // The file's current roles are copied into the new row, and the
                                // chosen role is then forced to TRUE. For example, a file that is
                                // already the alarm and is set as ringtone stays flagged for both.
                                values.put(MediaStore.Audio.Media.IS_RINGTONE, isRingtone);
                                values.put(MediaStore.Audio.Media.IS_ALARM, isAlarm);
                                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, isNotification);
                                switch (which) {
                                    case 0:
                                        values.put(MediaStore.Audio.Media.IS_RINGTONE, Boolean.TRUE);
                                        to = RingtoneManager.TYPE_RINGTONE;
                                        message = R.string.toast_set_as_ringtone;
                                        restoreUri = from;
                                        break;
                                    case 1:
                                        values.put(MediaStore.Audio.Media.IS_ALARM, Boolean.TRUE);
                                        to = RingtoneManager.TYPE_ALARM;
                                        message = R.string.toast_set_as_alarm;
                                        restoreUri = uriAlarm;
                                        break;
                                    case 2:
                                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, Boolean.TRUE);
                                        to = RingtoneManager.TYPE_NOTIFICATION;
                                        message = R.string.toast_set_as_notification;
                                        restoreUri = uriNotification;
                                        break;
                                }
                                // message stays 0 only for an index outside the three options, in
                                // which case nothing is written.
                                if (message != 0) {
                                    Uri newUri = insertMediaRecord(selectedParameters.getFilePath(), values);
                                    // defaults that already used this file must follow the re-inserted record
                                    if (isRingtone) {
                                        RingtoneManager.setActualDefaultRingtoneUri(activity,
                                                RingtoneManager.TYPE_RINGTONE, newUri);
                                    }
                                    if (isAlarm) {
                                        RingtoneManager.setActualDefaultRingtoneUri(activity,
                                                RingtoneManager.TYPE_ALARM, newUri);
                                    }
                                    if (isNotification) {
                                        RingtoneManager.setActualDefaultRingtoneUri(activity,
                                                RingtoneManager.TYPE_NOTIFICATION, newUri);
                                    }
                                    // Done last, so the chosen type ends on the new URI even if it
                                    // did not use this file before.
                                    RingtoneManager.setActualDefaultRingtoneUri(activity, to, newUri);

                                    // restoreUri is the chosen type's default as read before any
                                    // write, which is what Restore puts back.
                                    showRestoreSnackbar(message, to, restoreUri);
                                }
                            } catch (Throwable e) {
                                // ignore
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Shows the confirmation with a Restore action. For a SuperActivity an interstitial may be
     * requested first. Its dismiss callback is empty, and the snackbar call follows directly after
     * the request.
     */
    private void showRestoreSnackbar(int message, final int restoreType, final Uri restoreUri) {
        if (activity instanceof SuperActivity) {
            SuperActivity superActivity = (SuperActivity) activity;
            superActivity.showAdOrRunAfter(new AdDismissCallback() {
                @Override
                public void onAdDismissed() {
                }
            }, superActivity.getInterstitialChance(10, 2));
        }

        // The snackbar is attached to this view and stays for 6000 ms. Restore writes restoreUri
        // back as the default for restoreType. That URI is null if getActualDefaultRingtoneUri
        // returned no default.
        Snackbar.make(this, message, 6000)
                .setActionTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                .setAction(R.string.dialog_button_restore, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            RingtoneManager.setActualDefaultRingtoneUri(activity,
                                    restoreType, restoreUri);
                            ToastHelper.show(activity, R.string.toast_set_as_restore);
                        } catch (Throwable e) {
                            // ignore
                        }
                    }
                })
                .show();
    }

    /**
     * Renames the selected file inside its own directory, using the name typed in a confirm
     * dialog. The typed text is used verbatim, extension included.
     */
    private void showRenameDialog() {
        if (selectedParameters != null) {
            try {
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_layout_confirm_editor, null);
                final EditText nameEdit = (EditText) dialogView.findViewById(R.id.edit_text);
                final View cancelButton = dialogView.findViewById(R.id.btn_exit);
                final TextView processButton = (TextView) dialogView.findViewById(R.id.btn_process);
                processButton.setText(R.string.dialog_button_ok);

                nameEdit.setText(selectedParameters.getFileName());
                nameEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // OK is disabled while the field is blank. It starts enabled because the
                        // field starts with the current name.
                        processButton.setEnabled(!StringUtils.isBlank(charSequence.toString()));
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });

                // Preselects the part before the last dot so typing replaces only the base name:
                // for "song.mp3", characters 0 to 4 are selected. A name without a dot, or one
                // starting with a dot, gets no selection.
                int index = selectedParameters.getFileName().lastIndexOf(".");
                if (index > 0) {
                    nameEdit.setSelection(0, index);
                }
                // The keyboard is requested 200 ms later and is hidden again in the dismiss
                // listener.
                nameEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardHelper.showKeyboard(activity, nameEdit);
                    }
                }, 200);

                final AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.text_menu_rename)
                        .setView(dialogView)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                KeyboardHelper.hideKeyboard(activity, nameEdit);
                            }
                        })
                        .create();
                // One listener serves both buttons. The dialog is dismissed either way, and only
                // the process button renames.
                final View.OnClickListener clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        if (v.getId() == R.id.btn_process) {
                            try {
                                String newName = nameEdit.getText().toString();
                                File currentPath = new File(selectedParameters.getFilePath());
                                File destFile = new File(currentPath.getParentFile(), newName);
                                // An existing target is never overwritten. A renameTo that returns
                                // false changes nothing and shows nothing.
                                if (destFile.exists()) {
                                    ToastHelper.show(activity, activity.getString(R.string.toast_cannot_rename,
                                            newName));
                                } else if (currentPath.renameTo(destFile)) {
                                    // After a successful rename, the row's path and name are
                                    // updated in place and the new path is scanned. The database
                                    // entry stored under the old path receives the new values.
                                    selectedParameters.setFilePath(destFile.getPath());
                                    selectedParameters.setFileName(newName);
                                    adapter.notifyItemChanged(selectedPosition);
                                    MediaScanHelper.scanFile(activity, destFile.getPath());
                                    database.update(currentPath.getPath(), selectedParameters);
                                }
                            } catch (Throwable e) {
                                // ignore
                            }
                        }
                    }
                };

                cancelButton.setOnClickListener(clickListener);
                processButton.setOnClickListener(clickListener);

                dialog.show();
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    /**
     * Asks for confirmation, then deletes every selected file. Only files whose delete succeeded
     * are removed from the list and the database.
     */
    private void confirmMultiDelete() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_title_multi_delete)
                .setMessage(R.string.dialog_message_multi_delete_permanently)
                .setNegativeButton(R.string.dialog_button_exit, null)
                .setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            ArrayList<String> selectedPaths = adapter.getSelectedPaths();
                            // Captured before any rows are removed, while the playing position
                            // still refers to the current list.
                            AudioParameters playingItem = adapter.getItem(adapter.getPlayingPosition());
                            if (!selectedPaths.isEmpty()) {
                                // deletedPaths keeps only the files that were really removed from
                                // disk. Only those lose their rows, are rescanned and dropped from
                                // the database.
                                List<String> deletedPaths = new ArrayList<>();
                                for (String path : selectedPaths) {
                                    File file = new File(path);
                                    // Playback is cleared when a selected path is the playing
                                    // file, before that file is deleted.
                                    if (playingItem != null && StringUtils.isSamePath(path, playingItem.getFilePath())) {
                                        adapter.clearPlayback();
                                    }
                                    if (file.exists() && file.delete()) {
                                        deletedPaths.add(path);
                                    }
                                }

                                // Rows are removed through the iterator of the list returned by
                                // getItems, matched by exact path against deletedPaths. A row
                                // whose file could not be deleted stays.
                                Iterator<AudioParameters> iterator = adapter.getItems().iterator();
                                while (iterator.hasNext()) {
                                    AudioParameters item = iterator.next();
                                    if (item != null && item.getFilePath() != null
                                            && deletedPaths.contains(item.getFilePath())) {
                                        iterator.remove();
                                    }
                                }
                                adapter.clearSelection();
                                // The empty-list hint appears when no rows remain.
                                hintView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

                                // The deleted paths are scanned so the media index can notice they
                                // are gone, and the same paths are removed from the database.
                                MediaScanHelper.scanFiles(activity, deletedPaths);
                                database.removeAll(deletedPaths);

                                if (activity instanceof MyConvertActivity) {
                                    ((MyConvertActivity) activity).setSelectedCount(0);
                                }
                            }
                        } catch (Throwable e) {
                            // ignore
                        }
                    }
                })
                .show();
    }

    /**
     * Deletes the selected file after confirmation. When File.delete returns false, nothing else
     * changes.
     */
    private void confirmDelete() {
        if (selectedParameters != null) {
            new AlertDialog.Builder(activity)
                    .setTitle(selectedParameters.getFileName())
                    .setMessage(R.string.dialog_message_delete_permanently)
                    .setNegativeButton(R.string.dialog_button_exit, null)
                    .setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                File file = new File(selectedParameters.getFilePath());
                                if (file.delete()) {
                                    int playingPosition = adapter.getPlayingPosition();
                                    // The playing position is adjusted before the row is removed.
                                    // If the playing row is the deleted one, playback stops; if it
                                    // lies below, it moves up by one. For example, deleting row 2
                                    // while row 5 plays leaves playback on row 4, the same item.
                                    if (playingPosition == selectedPosition) {
                                        adapter.clearPlayback();
                                    } else if (playingPosition > selectedPosition) {
                                        adapter.setPlayingPosition(playingPosition - 1);
                                    }

                                    adapter.removeItem(selectedPosition, true);
                                    hintView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

                                    // The old path is scanned so the media index can notice the
                                    // file is gone, and its database row is removed.
                                    MediaScanHelper.scanFile(activity, selectedParameters.getFilePath());
                                    database.remove(selectedParameters.getFilePath());
                                }
                            } catch (Throwable e) {
                                // ignore
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Shows a read-only table of the selected file's properties. When the duration is unknown, a
     * Prepare button runs ffmpeg and then shows the table again with the new values.
     */
    private void showProperties() {
        if (selectedParameters != null) {
            final LayoutInflater inflater = LayoutInflater.from(activity);
            View dialogView = inflater.inflate(R.layout.dialog_layout_properties, this, false);
            LinearLayout propertyLayout = (LinearLayout) dialogView.findViewById(R.id.child_view);

            // titles and values are parallel arrays: values[i] is shown beside titles[i], so both
            // must change together.
            final int[] titles = new int[]{
                    R.string.text_properties_file,
                    R.string.text_properties_location,
                    R.string.text_properties_size,
                    R.string.text_properties_date,
                    R.string.text_properties_duration,
                    R.string.text_properties_format,
                    R.string.text_properties_bitrate,
                    R.string.text_properties_frequency,
                    R.string.text_properties_channel,
                    R.string.text_properties_title,
                    R.string.text_properties_artist,
                    R.string.text_properties_album,
                    R.string.text_properties_genre
            };
            // This local value hides the inherited unknownText inside this method and is read from
            // resources here.
            final String unknownText = activity.getString(R.string.text_unknown);
            DecimalFormat decimalFormat = new DecimalFormat("#,###");

            String[] values = new String[titles.length];
            values[0] = selectedParameters.getFileName();
            values[1] = new File(selectedParameters.getFilePath()).getParent();
            // The size is shown twice, formatted and then exact with grouping. For example,
            // 1536000 bytes is followed by "(1,536,000 bytes)".
            values[2] = StringUtils.formatFileSize(selectedParameters.getFileSize())
                    + " (" + decimalFormat.format(selectedParameters.getFileSize()) + " bytes)";
            values[3] = TimeFormatter.formatDate(selectedParameters.getLastModified());
            values[4] = selectedParameters.getDuration() <= 0 ? unknownText
                    : TimeFormatter.formatDurationMillis(selectedParameters.getDuration());
            values[5] = TextUtils.isEmpty(selectedParameters.getCodecName()) ? unknownText : selectedParameters.getCodecName();
            values[6] = TextUtils.isEmpty(selectedParameters.getBitrateInfo()) ? unknownText : selectedParameters.getBitrateInfo();
            values[7] = TextUtils.isEmpty(selectedParameters.getFrequencyInfo()) ? unknownText : selectedParameters.getFrequencyInfo();
            // More than one channel shows stereo; 1, 0 or any lower count shows mono.
            values[8] = selectedParameters.getChannels() > 1 ? activity.getString(R.string.adv_channel_stereo)
                    : activity.getString(R.string.adv_channel_mono);
            values[9] = TextUtils.isEmpty(selectedParameters.getLabel()) ? unknownText : selectedParameters.getLabel();
            values[10] = TextUtils.isEmpty(selectedParameters.getSourcePath()) ? unknownText : selectedParameters.getSourcePath();
            values[11] = TextUtils.isEmpty(selectedParameters.getOutputName()) ? unknownText : selectedParameters.getOutputName();
            values[12] = !TextUtils.isEmpty(selectedParameters.getStartTime()) ? selectedParameters.getStartTime() : unknownText;
            for (int i = 0; i < titles.length; i++) {
                View itemView = inflater.inflate(R.layout.simple_properties_item, propertyLayout, false);
                TextView textView1 = (TextView) itemView.findViewById(R.id.text1);
                TextView textView2 = (TextView) itemView.findViewById(R.id.text2);
                textView1.setText(activity.getString(titles[i]));
                textView2.setText(values[i]);
                propertyLayout.addView(itemView);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(R.string.text_menu_properties)
                    .setView(dialogView)
                    .setPositiveButton(R.string.dialog_button_ok, null);
            // Same duration test as the popup's Prepare entry. OK only closes the dialog.
            if (selectedParameters.getDuration() <= 0) {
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

    /**
     * Reloads the list off the UI thread. It holds the view only through a WeakReference so a
     * pending task does not keep the view and its activity reachable. Each step stops if the view
     * is gone or the activity is finishing.
     */
    private static class AudioLoadTask extends AsyncTask<Void, Void, ArrayList<AudioParameters>> {

        private WeakReference<MyAudioTabView> viewRef;

        AudioLoadTask(MyAudioTabView refView) {
            viewRef = new WeakReference<>(refView);
        }

        /**
         * A failure, a collected view or a finishing activity all yield null, which onPostExecute
         * treats like an empty directory.
         */
        @Override
        @SuppressLint("WrongThread")
        protected ArrayList<AudioParameters> doInBackground(Void... voids) {
            try {
                MyAudioTabView refView = viewRef.get();
                if (refView == null || ActivityStateUtil.isFinishingOrDestroyed(refView.activity)) {
                    return null;
                }

                return refView.loadItems();
            } catch (Throwable e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<AudioParameters> result) {
            try {
                MyAudioTabView refView = viewRef.get();
                if (refView == null || ActivityStateUtil.isFinishingOrDestroyed(refView.activity)) {
                    return;
                }

                // Adapter contents are replaced only for a non-empty result. For null or an empty
                // list the current rows stay, the hint is shown, and the refresh spinner is
                // stopped in both cases.
                if (refView.adapter != null && result != null && result.size() > 0) {
                    refView.adapter.clearItems();
                    refView.adapter.addAll(result);
                    refView.adapter.notifyDataSetChanged();
                }

                refView.hintView.setVisibility(result != null && result.size() > 0 ? View.GONE : View.VISIBLE);
                refView.swipeLayout.setRefreshing(false);
            } catch (Throwable e) {
                // ignore
            }
        }
    }
}
