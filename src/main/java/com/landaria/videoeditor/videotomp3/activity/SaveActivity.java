/*
 * Shows the progress and the result of a batch of media conversions, then lets the user play or
 * share the output, or set an audio result as a ringtone. onCreate reads three parcelable lists
 * from the launching intent, counts how many tasks are waiting, and passes the lists to
 * SaveService in a ServiceEvent, except when all lists are empty and isFfmpegBusy() reports true.
 * After that, ConvertTask events delivered on the main thread drive the screen: state 0 refreshes
 * progress, state 2 with nothing pending switches to the finished layout and prepares an
 * AudioPlayer, and state 1 shows a stop dialog. taskCount and outputFile are written by the event
 * handler and read by the click handlers and dialogs, so back, cancel, location and set-as all act
 * on the latest event. The default EventBus is joined in onResume and left only in onDestroy.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdDismissCallback;
import com.android.libary.mediapicker.activity.AudioPlayer;
import com.android.libary.mediapicker.activity.HomeNavigator;
import com.android.libary.mediapicker.glide.CacheKey;
import com.android.libary.mediapicker.glide.MediaGlide;
import com.android.libary.mediapicker.glide.MediaRequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.AudioParameters;
import com.landaria.videoeditor.videotomp3.model.ConcatEntity;
import com.landaria.videoeditor.videotomp3.model.ConvertTask;
import com.landaria.videoeditor.videotomp3.model.ServiceEvent;
import com.landaria.videoeditor.videotomp3.model.VideoParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.StringUtils;
import unnamed.ActivityStateUtil;
import unnamed.FileNames;
import unnamed.MediaTrackUtils;
import unnamed.OnConfirmCallback;
import unnamed.TimeFormatter;
import unnamed.ToastHelper;

/**
 * 保存界面, 调用FFmpeg批量处理转码数据,并在解码完成后显示处理结果.
 * <p>
 * 处理界面已将所有编码交给 {@link SaveService}进行处理,当前界面只是用于显示进度,
 * 通过接收{@link SaveService}发送的eventbus消息并更新进度界面.
 *
 * @see SaveService
 * @see InProgressActivity
 */
public class SaveActivity extends ShareActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private View rootView;
    private View setAsButton;
    private ImageView backButton;
    private ImageView coverImage;
    private TextView titleText;
    private TextView nameText;
    private TextView formatText;
    private TextView durationText;
    private View playButton;
    private View pauseButton;
    private View runInBackgroundButton;
    private View cancelButton;
    private ProgressBar progressBar;
    private TextView locationText;
    private SeekBar seekBar;
    private TextView percentText;
    /**
     * Taken from the "from_id" intent extra. It only changes what the home button does when this
     * activity is the root of its task.
     */
    private boolean fromId;
    /**
     * True between onPause and onResume. While it is set, a state 1 event shows no stop dialog.
     */
    private boolean paused;

    /**
     * Chooses the placeholder cover and whether the play button opens an external video viewer. It
     * starts true, is recomputed in onCreate and is overwritten whenever a state 0 event reports a
     * different kind.
     */
    private boolean isAudioOutput = true;
    /**
     * Keeps stop dialogs from stacking up. It is set when one is shown and cleared when that
     * dialog is dismissed.
     */
    private boolean stopShown;

    /**
     * Tasks counted as waiting behind the current one. A positive value leaves back navigation
     * free and makes cancel drop only the current item. Zero or less means the running conversion
     * is the last one.
     */
    private int taskCount;
    private AudioPlayer player;
    /**
     * Polls the player while audio plays and moves the seek bar. A new one is created on each
     * start, and updatePlayerButtons stops it and clears the field.
     */
    private TickHandler timer;
    /**
     * Source file of the most recent ConvertTask event. The finished layout, the cancel deletion
     * and the set-as dialog all read it, so it can be null before the first event arrives.
     */
    private File outputFile;

    /**
     * Set by the player's error listener and cleared when preparation succeeds. While it is set,
     * the play button hands the file to an external audio app instead of the built-in player.
     */
    private boolean playerError;
    /**
     * Lists from the extras "data_1", "data_2" and "data_3"; each may be null. They are forwarded
     * to SaveService and only used here for counting.
     */
    private ArrayList<AudioParameters> audioParams;
    private ArrayList<VideoParameters> videoParams;
    private ArrayList<ConcatEntity> concatEntities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            fromId = intent.getBooleanExtra("from_id", false);
            audioParams = intent.getParcelableArrayListExtra("data_1");
            videoParams = intent.getParcelableArrayListExtra("data_2");
            concatEntities = intent.getParcelableArrayListExtra("data_3");

            // Audio mode is chosen when there are audio or concat entries. A batch of only video
            // parameters, or no lists at all, starts with the movie placeholder.
            isAudioOutput = (audioParams != null && audioParams.size() > 0) ||
                    (concatEntities != null && concatEntities.size() > 0);
            // Null lists count as zero, so the three steps below add up whatever lists are
            // present.
            taskCount = audioParams != null ? audioParams.size() : 0;
            taskCount = videoParams != null ? taskCount + videoParams.size() : taskCount;
            taskCount = concatEntities != null ? taskCount + concatEntities.size() : taskCount;
            // One task is subtracted when nothing is running yet, because that task is about to
            // start rather than wait. Example: 2 audio and 1 video entry give 3; if isFfmpegBusy()
            // is false, 2 remain waiting, and if it is true, all 3 are waiting.
            taskCount = taskCount > 0 && !isFfmpegBusy() ? taskCount - 1 : taskCount;
        }

        setContentView(R.layout.activity_save_task);

        rootView = findViewById(R.id.root_view);
        setAsButton = findViewById(R.id.btn_set_as);
        backButton = findViewById(R.id.img_back);
        titleText = findViewById(R.id.text_title);
        coverImage = findViewById(R.id.img_cover);
        nameText = findViewById(R.id.text_name);
        formatText = findViewById(R.id.text_format);
        durationText = findViewById(R.id.text_duration);
        playButton = findViewById(R.id.img_play);
        pauseButton = findViewById(R.id.img_pause);
        seekBar = findViewById(R.id.audio_seek_bar);
        progressBar = findViewById(R.id.progress_bar);
        locationText = findViewById(R.id.text_location);
        percentText = findViewById(R.id.text_percent);
        runInBackgroundButton = findViewById(R.id.btn_run_in_background);
        cancelButton = findViewById(R.id.btn_cancel_conversion);

        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        runInBackgroundButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        locationText.setOnClickListener(this);
        setAsButton.setOnClickListener(this);
        findViewById(R.id.img_home).setOnClickListener(this);

        coverImage.setImageResource(isAudioOutput ? R.drawable.mp_ic_placeholder_music
                : R.drawable.ic_placeholder_movie);
        // Close icon when nothing else waits, back arrow when more tasks are queued. State 0
        // events reapply the same rule.
        backButton.setImageResource(taskCount <= 0 ? R.drawable.mp_ic_close_white_24dp
                : R.drawable.mp_ic_arrow_back_white_24dp);

        // The location text doubles as a "tasks processing" link while work is queued. Its click
        // opens InProgressActivity for as long as taskCount stays positive.
        if (taskCount > 0) {
            locationText.setText(getString(R.string.text_n_task_processing, String.valueOf(taskCount)));
            locationText.setVisibility(View.VISIBLE);
        }

        // True when any of the three lists has at least one entry.
        boolean dataExists = audioParams != null && audioParams.size() > 0 ||
                videoParams != null && videoParams.size() > 0 ||
                concatEntities != null && concatEntities.size() > 0;
        // Conversion starts when there is new data, or when nothing is running even though the
        // lists are empty. The screen only attaches to an already running job, without sending
        // anything to SaveService, when the lists are empty and isFfmpegBusy() is true.
        if (dataExists || !isFfmpegBusy()) {
            final ServiceEvent event = new ServiceEvent(true);
            event.setAudioParameters(audioParams);
            event.setVideoParameters(videoParams);
            event.setConcatEntities(concatEntities);
            SaveService.startConversion(this, event);
            // The ad is delayed by 1000 ms after the service is started and is skipped if the
            // activity is finishing or destroyed by then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ActivityStateUtil.isFinishingOrDestroyed(SaveActivity.this)) {
                        showAdWithListeners(R.id.parent_ad_view, adViewConfig, largeAdListener);
                    }
                }
            }, 1000L);
        } else {
            // Nothing is started in this branch, so the ad is shown at once.
            showAdWithListeners(R.id.parent_ad_view, adViewConfig, largeAdListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Registering on resume lets the screen receive progress again after returning.
        // registerEventBus checks isRegistered first, so repeated resumes do not register twice.
        registerEventBus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before the player is paused, so a stop event arriving while hidden shows no dialog.
        paused = true;
        if (player != null) {
            // Playback is paused when the screen is left. updatePlayerButtons then also stops the
            // tick timer.
            player.pause();
            updatePlayerButtons();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here rather than in onPause keeps events flowing while the screen is only
        // hidden, although stop dialogs are held back by paused.
        unregisterEventBus();
        releasePlayer();
    }

    @Override
    public void onBackPressed() {
        // Back leaves freely when other tasks are queued or nothing is running. Otherwise it goes
        // through the cancel confirmation, so leaving the last running conversion asks first.
        if (taskCount > 0 || !isFfmpegBusy()) {
            super.onBackPressed();
        } else {
            onClick(cancelButton);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                onBackPressed();
                return;
            case R.id.btn_run_in_background:
                // Leaves the screen while SaveService keeps converting. No cancel is sent.
                HomeNavigator.goHome(this);
                return;
            case R.id.btn_set_as:
                showSetAsDialog();
                return;
            case R.id.text_location: {
                Intent intent;
                // A positive taskCount opens the queue screen; otherwise the list of finished
                // conversions opens.
                if (taskCount > 0) {
                    intent = new Intent(this, InProgressActivity.class);
                } else {
                    intent = new Intent(this, MyConvertActivity.class);
                }
                startActivity(intent);
                return;
            }
            case R.id.img_home:
                // From an id launch at the task root, dismissing the ad clears the whole task
                // stack with finishAffinity and starts MenuActivity in a new task. Every other
                // case goes home through HomeNavigator.
                if (fromId) {
                    if (isTaskRoot()) {
                        showAdAlways(new AdDismissCallback() {
                            @Override
                            public void onAdDismissed() {
                                finishAffinity();
                                Intent intent = new Intent(SaveActivity.this, MenuActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
                    } else {
                        HomeNavigator.goHome(this);
                    }
                } else {
                    HomeNavigator.goHome(this);
                }
                return;
            case R.id.btn_cancel_conversion:
                try {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.dialog_title_cancel_converting)
                            .setMessage(R.string.dialog_message_cancel_conversion)
                            .setNegativeButton(R.string.dialog_button_exit, null)
                            .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // For the last task, the task is aborted, the service
                                        // stopped and the screen closed. With more queued, only
                                        // the current item is cancelled, and the queue resumes if
                                        // the callback confirms and the activity is still alive.
                                        if (taskCount <= 0) {
                                            abortTask();
                                            SaveService.stopService(SaveActivity.this);
                                            finish();
                                        } else {
                                            cancelCurrentTask(new OnConfirmCallback() {
                                                @Override
                                                public void onConfirm(boolean confirmed) {
                                                    if (confirmed && !ActivityStateUtil.isFinishingOrDestroyed(SaveActivity.this)) {
                                                        SaveService.resumeQueue(SaveActivity.this);
                                                    }
                                                }
                                            });
                                        }
                                        // Runs after either branch and removes the partial output
                                        // of the item named by the latest event.
                                        if (outputFile != null && outputFile.exists()) {
                                            outputFile.delete();
                                        }
                                    } catch (Throwable ignored) {
                                    }
                                }
                            })
                            .show();
                } catch (Throwable ignored) {
                }
                return;
            case R.id.img_pause:
            case R.id.img_play:
                // Video results always open in an external viewer with the inherited shareFile. If
                // no app can take the intent, a codec toast is shown.
                if (!isAudioOutput) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(shareFile), "video/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (Throwable ignored) {
                        ToastHelper.show(this, R.string.toast_codec_not_supported);
                    }
                } else if (playerError) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(shareFile), "audio/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (Throwable ignored) {
                        ToastHelper.show(this, R.string.toast_codec_not_supported);
                    }
                } else {
                    // Toggles playback. updatePlayerButtons stops any old timer, so a new
                    // TickHandler is created only when playback is running now.
                    if (player != null) {
                        if (!player.isPlaying()) {
                            player.start();
                        } else {
                            player.pause();
                        }
                        updatePlayerButtons();
                        if (player.isPlaying()) {
                            timer = new TickHandler();
                            timer.setListener(new TickHandler.TickListener() {
                                @Override
                                public void onTick() {
                                    final int currentPosition = player.getCurrentPosition();
                                    // At or past the end, refreshing the buttons stops this timer
                                    // and shows play again. Before that, the bar and the time text
                                    // follow the position in ms.
                                    if (currentPosition >= player.getDuration()) {
                                        updatePlayerButtons();
                                    } else {
                                        seekBar.setProgress(currentPosition);
                                        percentText.setText(TimeFormatter.formatDurationMillis(currentPosition));
                                    }
                                }
                            });
                            timer.start();
                        }
                    }
                }
                return;
            default:
                super.onClick(view);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // Only drags by the user seek the player. The tick handler's own setProgress calls come
        // back with fromUser false, so they do not feed a seek back into the player.
        if (fromUser) {
            player.seekTo(i);
            percentText.setText(TimeFormatter.formatDurationMillis(i));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Any failure is ignored so that onDestroy goes on to release the player.
     */
    private void unregisterEventBus() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Failures are ignored, so a registration error leaves the screen without progress updates
     * rather than crashing.
     */
    private void registerEventBus() {
        try {
            EventBus eventBus = EventBus.getDefault();
            if (!eventBus.isRegistered(SaveActivity.this)) {
                eventBus.register(this);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Events arrive on the main thread. State 0 updates progress, 2 reports a finished item, and
     * 1 reports a stopped item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onFfmpegExecuteEvent(ConvertTask task) {
        // Events with no task or no source file, or arriving while the activity is finishing or
        // destroyed, change nothing.
        final File sourceFile = task != null ? task.getSource() : null;
        if (!ActivityStateUtil.isFinishingOrDestroyed(this)
                && task != null && sourceFile != null) {
            try {
                // outputFile follows every accepted event, so after a stop it names the item that
                // was last reported.
                outputFile = sourceFile;
                switch (task.getState()) {
                    case 0: {
                        // The pending count is kept in taskCount. The views are redrawn only when
                        // it changes.
                        if (taskCount != task.getPendingCount()) {
                            taskCount = task.getPendingCount();
                            backButton.setImageResource(taskCount <= 0 ? R.drawable.mp_ic_close_white_24dp
                                    : R.drawable.mp_ic_arrow_back_white_24dp);
                            if (taskCount > 0) {
                                locationText.setText(getString(R.string.text_n_task_processing, String.valueOf(taskCount)));
                                locationText.setVisibility(View.VISIBLE);
                            } else {
                                locationText.setVisibility(View.GONE);
                            }
                        }
                        // isAudio() is kept in isAudioOutput and switches the placeholder cover.
                        if (isAudioOutput != task.isAudio()) {
                            isAudioOutput = task.isAudio();
                            coverImage.setImageResource(isAudioOutput ? R.drawable.mp_ic_placeholder_music
                                    : R.drawable.ic_placeholder_movie);
                        }
                        // Name and extension come from the file path, even before the file is
                        // complete.
                        nameText.setText(outputFile.getName());
                        formatText.setText(FileNames.getExtension(outputFile.getPath()));

                        // Progress at or below zero makes the bar indeterminate. The cast drops
                        // the fraction, so 25.7 shows as 25.
                        progressBar.setIndeterminate(task.getProgress() <= 0.0F);
                        progressBar.setProgress((int) task.getProgress());

                        // Without a percentage, only the elapsed time can be shown.
                        if (task.getProgress() <= 0.0F && task.getElapsedTime() > 0L) {
                            percentText.setText(TimeFormatter.formatDurationMillis(task.getElapsedTime()));
                        } else {
                            // Two decimals in the default locale, so 25.0 is shown as "25.00%".
                            // Zero progress shows "...".
                            String progress = String.format(Locale.getDefault(), "%.2f", task.getProgress());
                            percentText.setText(task.getProgress() <= 0.0F ? "..." : progress + "%");
                            // The elapsed time is in milliseconds, so the total is elapsed ×
                            // 100 / percent. For example, 30000 ms at 25.0% gives 120000 ms.
                            long videoDuration = (long) (task.getElapsedTime() * 100F / task.getProgress()); //ms
                            durationText.setText(
                                    TimeFormatter.formatDurationMillis(task.getElapsedTime()) + "/"
                                            + TimeFormatter.formatDurationMillis(videoDuration));
                        }
                        // The playback controls stay hidden while a conversion is in progress.
                        playButton.setVisibility(View.GONE);
                        pauseButton.setVisibility(View.GONE);
                        seekBar.setVisibility(View.GONE);
                        break;
                    }
                    case 2:
                        // taskCount follows every finished item, but the result layout is built
                        // only when the pending count reaches zero. Earlier finished items leave
                        // the progress view unchanged until the next state 0 event.
                        taskCount = task.getPendingCount();
                        if (task.getPendingCount() <= 0) {
                            // Back arrow here, unlike the close icon used while the last task
                            // runs.
                            backButton.setImageResource(R.drawable.mp_ic_arrow_back_white_24dp);
                            titleText.setText(R.string.text_convert_sucessfully);
                            // Uses the elapsed time from the event when it is positive, otherwise
                            // the file's own track format.
                            durationText.setText(describeFile(outputFile, task.getElapsedTime()));
                            locationText.setText(getString(R.string.text_location, outputFile.getPath()));
                            locationText.setVisibility(View.VISIBLE);
                            playButton.setVisibility(View.VISIBLE);
                            pauseButton.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            seekBar.setVisibility(View.GONE);
                            percentText.setVisibility(View.GONE);
                            runInBackgroundButton.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.GONE);

                            // Audio results get sharing, the seek bar, the set-as button, a
                            // prepared player and a cover. The seek bar's maximum is set once
                            // preparation finishes.
                            if (task.isAudio()) {
                                initShare("audio/*", outputFile);
                                percentText.setText("00:00.0");
                                percentText.setVisibility(View.VISIBLE);
                                seekBar.setVisibility(View.VISIBLE);
                                setAsButton.setVisibility(View.VISIBLE);
                                startPlayer(outputFile);
                                loadAudioCover(outputFile.getPath());
                            } else {
                                setAsButton.setVisibility(View.GONE);
                                // Video results get sharing and a frame cover only. Play then
                                // opens an external viewer.
                                initShare("video/*", outputFile);
                                loadVideoCover(outputFile.getPath());
                            }
                            showConvertSuccessDialog(outputFile.getName());
                        }
                        break;
                    case 1:
                        // One dialog per stop, unless one is already open or the screen is paused.
                        // Dismissing it closes the screen when no task is waiting.
                        if (!stopShown && !paused) {
                            stopShown = true;
                            new AlertDialog.Builder(SaveActivity.this)
                                    .setTitle(outputFile.getName())
                                    .setMessage(R.string.dialog_message_task_stop)
                                    .setPositiveButton(R.string.dialog_button_ok, null)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            stopShown = false;
                                            if (taskCount <= 0) {
                                                finish();
                                            }
                                        }
                                    })
                                    .show();
                        }
                        break;
                }
            } catch (Throwable ignored) {
                System.gc();
            }
        }
    }

    private void showConvertSuccessDialog(String fileName) {
        // Not cancelable, so it stays until OK is pressed, which calls showAdAndRun with null.
        new AlertDialog.Builder(this)
                .setTitle(R.string.text_convert_sucessfully)
                .setMessage(fileName)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showAdAndRun(null);
                    }
                })
                .show();
    }

    /**
     * A positive duration is formatted directly beside the file size, for example 65000 ms and the
     * file's length. Zero or less falls back to reading the file.
     */
    private String describeFile(File file, long duration) {
        if (duration <= 0) {
            return readMediaInfo(file);
        } else {
            return TimeFormatter.formatDurationMillis(duration) + " | " + StringUtils.formatFileSize(file.length());
        }
    }

    @Deprecated
    private String readMediaInfo(File file) {
        StringBuilder builder = new StringBuilder();
        MediaExtractor extractor = null;
        try {
            if (file.exists()) {
                extractor = new MediaExtractor();
                extractor.setDataSource(file.getPath());
                MediaFormat format = MediaTrackUtils.getAudioFormat(extractor);
                if (format == null) {
                    format = MediaTrackUtils.getVideoFormat(extractor);
                }

                if (format != null) {
                    // durationUs is in microseconds and is divided by 1000 for the formatter, so
                    // 3500000 gives 3500 ms. A missing key counts as 0.
                    long durationUs = format.containsKey("durationUs") ? format.getLong("durationUs") : 0L;
                    builder.append(TimeFormatter.formatDurationMillis(durationUs / 1000));
                    builder.append(" | ");
                    builder.append(StringUtils.formatFileSize(file.length()));
                } else {
                    builder.append(StringUtils.formatFileSize(file.length()));
                }
            }
        } catch (Throwable ignored) {
            // If the extractor throws, only the file size is returned.
            builder.append(StringUtils.formatFileSize(file.length()));
        } finally {
            // The extractor is released in every path, including failures during setDataSource.
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Throwable ignored) {
                }
            }
        }
        return builder.toString();
    }

    private void startPlayer(File audioFile) {
        // Listeners are attached only when the player is first created. Later calls reuse the same
        // player and only prepare a new path.
        if (null == player) {
            player = new AudioPlayer();
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    playerError = true;
                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                    percentText.setVisibility(View.GONE);
                    seekBar.setVisibility(View.GONE);
                    // Returning true marks the error as handled by this listener. Playback then
                    // falls back to an external app through playerError.
                    return true;
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (mediaPlayer != null) {
                        playerError = false;
                        // The seek bar's maximum is the duration in ms, so a bar position can be
                        // passed straight to seekTo.
                        seekBar.setMax(mediaPlayer.getDuration());
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);
                        percentText.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        player.prepare(audioFile.getPath(), false, false);
        // Runs right after prepare and hides the pause button until playback starts.
        updatePlayerButtons();
    }

    private void releasePlayer() {
        if (player != null) {
            try {
                // Release errors are ignored. The field keeps the released player, and
                // updatePlayerButtons swallows any failure it then causes.
                player.release();
            } catch (Throwable ignored) {
            }
            updatePlayerButtons();
        }
    }

    /**
     * Every call stops and clears the timer, so callers that keep playing must create a new one.
     * The buttons mirror isPlaying, and failures are ignored.
     */
    private void updatePlayerButtons() {
        try {
            if (timer != null) {
                timer.stop();
                timer = null;
            }
            if (player != null) {
                playButton.setVisibility(player.isPlaying() ? View.GONE : View.VISIBLE);
                pauseButton.setVisibility(player.isPlaying() ? View.VISIBLE : View.GONE);
            }
        } catch (Throwable ignored) {
        }
    }

    private void loadVideoCover(String filePath) {
        // The placeholder covers loading, error and null paths. Both the disk and memory caches
        // are skipped, so each load reads the file again.
        MediaRequestOptions options = new MediaRequestOptions()
                .placeholder(R.drawable.mp_ic_placeholder_movie)
                .error(R.drawable.mp_ic_placeholder_movie)
                .fallback(R.drawable.mp_ic_placeholder_movie)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerCrop()
                .skipMemoryCache(true)
                .dontAnimate();
        MediaGlide.getRequestManager(getApplicationContext())
                .asBitmap()
                .load(filePath)
                .apply(options)
                .into(coverImage);
    }

    private void loadAudioCover(String filePath) {
        MediaRequestOptions options = new MediaRequestOptions()
                .placeholder(R.drawable.mp_ic_placeholder_music)
                .error(R.drawable.mp_ic_placeholder_music)
                .fallback(R.drawable.mp_ic_placeholder_music)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerCrop()
                .skipMemoryCache(true)
                .dontAnimate();

        // The same options as the video cover, but the path is wrapped in a CacheKey instead of
        // being loaded as a plain string.
        MediaGlide.getRequestManager(getApplicationContext())
                .asBitmap()
                .load(new CacheKey(filePath))
                .apply(options)
                .into(coverImage);
    }


    /**
     * Removes everything from the last dot onward: "song.mp3" gives "song" and "a.tar.gz" gives
     * "a.tar". Empty names or names without a dot give "Unknown".
     */
    private String stripExtension(String filename) {
        if (!TextUtils.isEmpty(filename)) {
            int delim = filename.lastIndexOf(".");
            if (delim > -1) {
                return filename.substring(0, delim);
            }
        }
        return "Unknown";
    }


    @Deprecated
    private long queryAudioId(final String fullAudioFileName) {
        long dbId = 0L;
        Cursor audioCursor = null;
        try {
            String mSelectClause = "_data = ?";
            String[] mSelectArgs = new String[]{fullAudioFileName};
            String[] projection = {
                    MediaStore.Audio.AudioColumns._ID,
            };
            audioCursor = getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, mSelectClause, mSelectArgs, null);
            if (audioCursor != null) {
                if (audioCursor.moveToFirst()) {
                    dbId = audioCursor.getLong(audioCursor
                            .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID));
                }
                // Closed here and set to null, so the finally block closes it only when an
                // exception skipped this step.
                audioCursor.close();
                audioCursor = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (audioCursor != null) {
                try {
                    audioCursor.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return dbId;
    }

    private Uri replaceMediaEntry(String fullAudioFileName, ContentValues newValues) {
        final Uri newUri = MediaStore.Audio.Media.getContentUriForPath(fullAudioFileName);
        // Any rows for this path are deleted before the insert, so the path ends up with only the
        // new row. The returned uri carries the new row's id.
        getContentResolver().delete(newUri,
                "_data = ?",
                new String[]{fullAudioFileName});
        return getContentResolver().insert(newUri, newValues);
    }

    private Boolean isSameUri(Uri savedUri, String uriFromDB) {
        // True when the default's uri string contains the id, for example a uri ending in
        // "/media/42" with id "42". A null uri or id gives false.
        return savedUri != null && uriFromDB != null &&
                StringUtils.contains(savedUri.toString(), uriFromDB) ?
                Boolean.TRUE : Boolean.FALSE;
    }

    private void showSetAsDialog() {
        // From API 23 on, setting defaults needs the write-settings grant. Without it, this
        // package's permission screen is offered and nothing else happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Settings.System.canWrite(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_permissions)
                    .setMessage(R.string.dialog_message_write_setting)
                    .setNegativeButton(R.string.dialog_button_exit, null)
                    .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Throwable ignored) {
                            }
                        }
                    })
                    .show();
            return;
        }

        // The choice list is offered only when the output file still exists.
        if (outputFile != null && outputFile.exists()) {
            String[] setasRingtone = {
                    getString(R.string.text_set_as_ringtone),
                    getString(R.string.text_set_as_alarm),
                    getString(R.string.text_set_as_notification)
            };
            new AlertDialog.Builder(this)
                    .setTitle(R.string.text_menu_set_as)
                    .setItems(setasRingtone, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The id is taken before the row is replaced, so it identifies the
                                // current defaults that point at this file.
                                String audioId = String.valueOf(queryAudioId(outputFile.getAbsolutePath()));

                                Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(SaveActivity.this, RingtoneManager.TYPE_RINGTONE);
                                Uri alarmUri = RingtoneManager.getActualDefaultRingtoneUri(SaveActivity.this, RingtoneManager.TYPE_ALARM);
                                Uri notificationUri = RingtoneManager.getActualDefaultRingtoneUri(SaveActivity.this, RingtoneManager.TYPE_NOTIFICATION);

                                Boolean isRingtone = isSameUri(ringtoneUri, audioId);
                                Boolean isAlarm = isSameUri(alarmUri, audioId);
                                Boolean isNotification = isSameUri(notificationUri, audioId);

                                int type = RingtoneManager.TYPE_RINGTONE;
                                int msgRes = 0;
                                Uri defaultUri = null;
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.MediaColumns.DATA, outputFile.getAbsolutePath());
                                values.put(MediaStore.MediaColumns.TITLE, stripExtension(outputFile.getName()));
                                values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
                                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                                // Roles the file already holds are copied over, then the chosen
                                // one is forced to TRUE. The new row keeps every role it had.
                                values.put(MediaStore.Audio.Media.IS_RINGTONE, isRingtone);
                                values.put(MediaStore.Audio.Media.IS_ALARM, isAlarm);
                                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, isNotification);
                                // The item order matches the array above: 0 ringtone, 1 alarm, 2
                                // notification. Any other index leaves msgRes at 0, and nothing is
                                // written.
                                switch (which) {
                                    case 0:
                                        values.put(MediaStore.Audio.Media.IS_RINGTONE, Boolean.TRUE);
                                        type = RingtoneManager.TYPE_RINGTONE;
                                        defaultUri = ringtoneUri;
                                        msgRes = R.string.toast_set_as_ringtone;
                                        break;
                                    case 1:
                                        msgRes = R.string.toast_set_as_alarm;
                                        values.put(MediaStore.Audio.Media.IS_ALARM, Boolean.TRUE);
                                        type = RingtoneManager.TYPE_ALARM;
                                        defaultUri = alarmUri;
                                        break;
                                    case 2:
                                        msgRes = R.string.toast_set_as_notification;
                                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, Boolean.TRUE);
                                        type = RingtoneManager.TYPE_NOTIFICATION;
                                        defaultUri = notificationUri;
                                        break;
                                }

                                if (msgRes != 0) {
                                    // Replacing the row gives the file a new id. That is why each
                                    // default that pointed at the old id is pointed again at the
                                    // new uri below.
                                    Uri ringtoneSetAsUri = replaceMediaEntry(outputFile.getAbsolutePath(), values);
                                    RingtoneManager.setActualDefaultRingtoneUri(SaveActivity.this, type, ringtoneSetAsUri);
                                    if (isRingtone) {
                                        RingtoneManager.setActualDefaultRingtoneUri(SaveActivity.this, RingtoneManager.TYPE_RINGTONE, ringtoneSetAsUri);
                                    }
                                    if (isAlarm) {
                                        RingtoneManager.setActualDefaultRingtoneUri(SaveActivity.this, RingtoneManager.TYPE_ALARM, ringtoneSetAsUri);
                                    }
                                    if (isNotification) {
                                        RingtoneManager.setActualDefaultRingtoneUri(SaveActivity.this, RingtoneManager.TYPE_NOTIFICATION, ringtoneSetAsUri);
                                    }

                                    // The restore dialog receives the previous default of the
                                    // chosen type, which was read before any change.
                                    showRestoreDialog(outputFile.getName(), msgRes, type, defaultUri);
                                }

                            } catch (Throwable ignored) {
                            }
                        }
                    })
                    .show();
        }

    }

    private void showRestoreDialog(String fileName, int msgRes, final int type, final Uri defaultPath) {
        // showAdOrRunAfter is called with the value of getInterstitialChance(10, 2) before the
        // dialog is built.
        showAdOrRunAfter(null, getInterstitialChance(10, 2));
        try {
            new AlertDialog.Builder(this)
                    .setTitle(fileName)
                    .setMessage(msgRes)
                    .setPositiveButton(R.string.dialog_button_restore, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Restore writes back only the default of the chosen type. Roles
                                // that were pointed again because the file already held them keep
                                // the new uri.
                                RingtoneManager.setActualDefaultRingtoneUri(SaveActivity.this, type, defaultPath);
                                ToastHelper.show(SaveActivity.this, R.string.toast_set_as_restore);
                            } catch (Throwable ignored) {
                            }
                        }
                    })
                    .show();
        } catch (Throwable ignored) {
        }

    }

}
