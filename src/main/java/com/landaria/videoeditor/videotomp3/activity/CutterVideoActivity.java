/*
 * Screen for trimming a video or converting it to another container, depending on the inherited
 * isChangeFormat flag. onCreate wires the views, prepares the player and fills both spinners; on
 * the first STATE_READY the player's duration is copied into videoParameters. If the player
 * reports no duration or fails, probeMedia tries getMediaParameters and then an ffmpeg run on the
 * input, and a blocking dialog appears if the duration is still unknown. Spinner choices update
 * the container and size profile, and each choice recomputes whether the fast-convert checkbox may
 * be used. The process button opens a save dialog whose callback sends videoParameters to
 * SaveActivity with request code 1005.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.IOParameters;
import com.landaria.videoeditor.videotomp3.model.VideoParameters;
import com.landaria.videoeditor.videotomp3.model.MediaInfo;
import com.landaria.videoeditor.videotomp3.widget.MediaThumbView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CompareUtils;
import unnamed.ActivityStateUtil;
import unnamed.FileUtils;
import unnamed.StringUtils;
import unnamed.FfmpegOutputParser;
import unnamed.FileNames;
import unnamed.TimeFormatter;

/**
 * Works on state it does not declare (filePath, videoParameters, player, isPlayerReady,
 * minSelectionMs, the time views and seek bar) from ExoPlayerActivity, and serves as the click
 * listener for its own buttons.
 */
public class CutterVideoActivity extends ExoPlayerActivity implements View.OnClickListener {

    private CheckBox fastConvertCheckBox;
    private TextView hintText;
    /**
     * Its checked state is copied into videoParameters via setSelected when the output file is
     * chosen.
     */
    CheckBox skipAudioCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a path nothing can be played or probed, and the return skips setContentView and
        // every findViewById call below.
        if (TextUtils.isEmpty(filePath)) {
            finish();
            return;
        }
        setTransparentStatusBar();
        setContentView(R.layout.activity_cut_video);

        playerView = findViewById(R.id.video_view);
        durationText = findViewById(R.id.text_range);
        startTimeView = findViewById(R.id.text_start);
        endTimeView = findViewById(R.id.text_end);
        seekBar = findViewById(R.id.video_seek_bar);
        playOverlay = findViewById(R.id.exo_play_button);
        skipAudioCheckBox = findViewById(R.id.skip_audio_checkbox);
        fastConvertCheckBox = findViewById(R.id.fast_convert_checkbox);
        hintText = findViewById(R.id.text_hint);

        TextView processButton = findViewById(R.id.btn_process);
        readTrackInfo();
        preparePlayer();

        setupOutputFormatSpinner();
        setupVideoSizeSpinner();

        // The checkbox shows the current hardware-accel flag but can be ticked only while fast
        // start is allowed; refreshFastConvertState later changes whether it is enabled.
        fastConvertCheckBox.setChecked(videoParameters.isHardwareAccel());
        fastConvertCheckBox.setEnabled(videoParameters.isFastStart());

        processButton.setText(isChangeFormat ? R.string.dialog_button_change_format : R.string.dialog_button_cut);

        MediaThumbView thumbListView = findViewById(R.id.time_line_view);
        thumbListView.setVideoPath(filePath);

        // The duration may still be 0 here, and it is filled in later by onPlayerStateChanged or
        // probeMedia, which call this again.
        updateDurationViews();

        // The activity itself handles time edits from both time views and range changes from the
        // seek bar.
        startTimeView.setOnVideoTimeChanged(this);
        endTimeView.setOnVideoTimeChanged(this);
        seekBar.setOnDurationListener(this);

        processButton.setOnClickListener(this);
        findViewById(R.id.exo_controller_view).setOnTouchListener(this);

        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.img_info).setOnClickListener(this);

        loadAdWithListeners(R.id.parent_ad_view, adViewConfig, tinyAdListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_process:
                // Title and button text follow the mode, and the file lands in the Video2Mp3/video
                // directory with a "Convert" or "Cut" prefix, the chosen container as extension
                // and the single input path passed as a list.
                showSaveDialogByRes(isChangeFormat ? R.string.dialog_button_change_format : R.string.dialog_title_video_cutter, isChangeFormat ? R.string.dialog_button_convert : R.string.dialog_button_cut,
                        FileUtils.getDirectory(getApplicationContext(), "Video2Mp3/video"), isChangeFormat ? "Convert" : "Cut",
                        videoParameters.getContainer(), Collections.singletonList(videoParameters.getFilePath()), new FileSaveCallback() {
                    @Override
                    public void onFileSaved(File file, String filePath) {
                        // Inside the callback, filePath is the callback's second argument, which
                        // shadows the activity's filePath field.
                        videoParameters.setFormat(filePath);
                        videoParameters.setEncoder(file.getPath());
                        videoParameters.setOperationType(2);
                        // Both checkbox states are read only at save time, so toggling them
                        // earlier has no other effect.
                        videoParameters.setHardwareAccel(fastConvertCheckBox.isChecked());
                        videoParameters.setSelected(skipAudioCheckBox.isChecked());

                        // SaveActivity receives a one-element list under "data_2" and the
                        // hasInputPath value under "from_id"; its result returns with request code
                        // 1005.
                        ArrayList<VideoParameters> videoParametersList = new ArrayList<>();
                        videoParametersList.add(videoParameters);
                        Intent intent = new Intent(CutterVideoActivity.this, SaveActivity.class);
                        intent.putExtra("from_id", hasInputPath);
                        intent.putParcelableArrayListExtra("data_2", videoParametersList);
                        startActivityForResult(intent, 1005);
                    }
                });
                break;

            case R.id.img_back:
                onBackPressed();
                break;

            case R.id.img_info:
                showPropertiesDialog();
                break;

        }
    }

    @Override
    protected void onVideoSizeChanged(int width, int height, int rotationDegrees, float pixelWidthHeightRatio) {
        super.onVideoSizeChanged(width, height, rotationDegrees, pixelWidthHeightRatio);
        // The size options depend on the video dimensions, so the spinner is rebuilt whenever they
        // change.
        setupVideoSizeSpinner();
    }

    @Override
    protected void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        super.onPlayerStateChanged(playWhenReady, playbackState);
        // isPlayerReady makes this block run only on the first STATE_READY; later buffering and
        // ready transitions skip it.
        if (player != null && !isPlayerReady && playbackState == Player.STATE_READY) {
            isPlayerReady = true;

            long duration = player.getDuration();
            // Values are filled only while the duration is still unknown, so a duration already
            // set by probing is kept.
            if (duration > 0 && videoParameters.getDuration() <= 0) {
                videoParameters.setFilePath(filePath);
                videoParameters.setDuration(duration);
                videoParameters.setTrimEnd(duration);
                videoParameters.setHasAudio(player.getVideoFormat() != null);
                // If the clip is no longer than the minimum selection, the minimum drops to 1000
                // ms. For example, with a 3000 ms minimum, a 2000 ms clip gets 1000, while a 10000
                // ms clip keeps 3000.
                minSelectionMs = videoParameters.getDuration() <= minSelectionMs ? 1000L : minSelectionMs;
                updateDurationViews();
            }

            // Player could not report a duration: fall back to probing the file
            if (videoParameters.getDuration() <= 0) {
                probeMedia();
            }
        }
    }

    @Override
    protected void onPlayerError(ExoPlaybackException error) {
        super.onPlayerError(error);
        // Any playback error falls back to probing the file for its duration and dimensions.
        probeMedia();
    }

    /**
     * Pushes the known duration into the start and end views, the range label and the seek bar; in
     * convert mode it also shows the mime type and formatted file size as a hint.
     */
    private void updateDurationViews() {
        startTimeView.setMaxDurationMs(videoParameters.getDuration());
        endTimeView.setDurationMs(videoParameters.getDuration());
        endTimeView.setMaxDurationMs(videoParameters.getDuration());
        durationText.setText(TimeFormatter.formatDurationMillis(videoParameters.getDuration()));

        seekBar.setMinDurationMs(minSelectionMs);
        seekBar.setTotalDurationMs(videoParameters.getDuration());

        if (isChangeFormat) {
            hintText.setText(videoParameters.getMimeType() + " | " + StringUtils.formatFileSize(videoParameters.getFileSize()));
            hintText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Trim end is set to the full duration so the whole clip is selected by default, and the file
     * size is read from disk at this point.
     */
    private void applyDuration(long durationMs, boolean hasAudio) {
        videoParameters.setFilePath(filePath);
        videoParameters.setFileSize(new File(filePath).length());
        videoParameters.setDuration(durationMs);
        videoParameters.setTrimEnd(durationMs);
        videoParameters.setHasAudio(hasAudio);
        minSelectionMs = videoParameters.getDuration() <= minSelectionMs ? 1000L : minSelectionMs;
        updateDurationViews();
    }

    /**
     * The hasAudio value set from the video codec is replaced at once by applyDuration with
     * info.isHasAudio().
     */
    private void applyMediaInfo(MediaInfo info) {
        videoParameters.setCodecName(info.formatLabel(videoParameters.getMimeType()));
        videoParameters.setHasAudio(!TextUtils.isEmpty(info.getVideoCodec()));
        applyDuration(info.getDurationMs(), info.isHasAudio());
    }

    /**
     * Two-stage fallback: a direct metadata read is used when it yields a positive duration;
     * otherwise ffmpeg is run on the input and its output parsed. Both stages end with
     * showBrokenMediaDialog, which shows only if the duration is still not positive.
     */
    private void probeMedia() {
        IOParameters parameter = getMediaParameters(filePath, false);
        if (parameter != null && parameter.getDuration() > 0) {
            videoParameters.setMimeType(parameter.getMimeType());
            // Dimensions are applied only when the probe returned video parameters, so an
            // audio-only result leaves the size spinner as it was.
            if (parameter instanceof VideoParameters) {
                VideoParameters video = (VideoParameters) parameter;
                applyVideoDimensions(video.getWidth(), video.getHeight());
            }
            applyDuration(parameter.getDuration(), parameter.isHasAudio());
            showBrokenMediaDialog();
        } else {
            runFfmpegOnInput(filePath, new FfmpegOutputParser() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish can arrive after the activity is gone, so views and parameters
                    // are only touched while it is alive.
                    if (!ActivityStateUtil.isFinishingOrDestroyed(CutterVideoActivity.this)) {
                        // A parse failure leaves the parameters as they were, and the broken-media
                        // dialog shows while there is no duration.
                        try {
                            MediaInfo info = getMediaInfo();
                            // The mime label comes from the parsed info, using the file's
                            // extension, or an empty string when there is none.
                            videoParameters.setMimeType(info.formatLabel(FileNames.getExtension(filePath, "")));
                            applyVideoDimensions(info.getWidth(), info.getHeight());
                            applyMediaInfo(info);
                            showBrokenMediaDialog();
                        } catch (Throwable ignored) {
                            showBrokenMediaDialog();
                        }
                    }
                }
            });
        }
    }

    private void showBrokenMediaDialog() {
        // With a positive duration this method does nothing, so callers may call it
        // unconditionally after probing.
        if (videoParameters.getDuration() <= 0) {
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_layout_broken_view, null, false);
            TextView messageText = dialogView.findViewById(R.id.text_message);
            TextView contactText = dialogView.findViewById(R.id.text_contact);
            messageText.setText(R.string.dialog_message_media_unsupported);

            String contactUs = getString(R.string.dialog_message_contact_us);
            SpannableString spannableString = new SpannableString(contactUs);
            // Text after the last period becomes the clickable contact link
            int end = contactUs.lastIndexOf(".") + 1;
            if (end > 0) {
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        sendFeedbackEmail();
                    }
                }, end, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // ClickableSpan receives taps only when the TextView has LinkMovementMethod.
            contactText.setMovementMethod(LinkMovementMethod.getInstance());
            contactText.setText(spannableString);
            contactText.setVisibility(View.VISIBLE);

            // The dialog cannot be cancelled, so the user must pick: the negative button closes
            // the activity, and the positive button keeps it open with trimming disabled.
            new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setCancelable(false).setNegativeButton(R.string.dialog_button_no_video, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CutterVideoActivity.this.finish();
                }
            }).setPositiveButton(R.string.dialog_button_has_video, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Without a duration the range cannot be edited, so the time views and seek
                    // bar are disabled and dimmed to 25% alpha, and the file is treated as having
                    // audio.
                    videoParameters.setFilePath(filePath);
                    videoParameters.setHasAudio(true);
                    startTimeView.setEnabled(false);
                    endTimeView.setEnabled(false);
                    seekBar.setEnabled(false);
                    startTimeView.setAlpha(0.25f);
                    durationText.setAlpha(0.25f);
                    endTimeView.setAlpha(0.25f);
                    seekBar.setAlpha(0.25f);
                }
            }).show();
        }
    }

    /**
     * Fast start is allowed only when the size profile starts with the video width and the output
     * container equals the input extension, ignoring case. Example: width 1280, profile
     * "1280x720", input "clip.MP4" and container "mp4" gives true. With no input extension the
     * default "i" rarely matches. Any exception, such as one from a null profile, leaves the flag
     * and checkbox unchanged.
     */
    private void refreshFastConvertState() {
        try {
            boolean isMatchingResolution = videoParameters.getProfile().startsWith(String.valueOf(videoParameters.getWidth()));
            String inputExtension = FileNames.getExtension(videoParameters.getFilePath(), "i").toLowerCase();
            String outputExtension = videoParameters.getContainer().toLowerCase();
            videoParameters.setFastStart(isMatchingResolution && CompareUtils.isEqualIgnoreCase(outputExtension, inputExtension));
            fastConvertCheckBox.setEnabled(videoParameters.isFastStart());
        } catch (Throwable ignored) {
        }
    }

    /**
     * In convert mode the input's own format is left out and index 0 is the default. In cut mode
     * every format is listed and the input's format is preselected. Example: for "a.mkv" with
     * formats mp4, mkv and avi, cut mode selects index 1, while convert mode lists mp4 and avi.
     */
    private void setupOutputFormatSpinner() {
        String[] outputFormats = getResources().getStringArray(R.array.video_output_format);
        List<String> formatList = new ArrayList<>();

        String inputExtension = FileNames.getExtension(filePath, "").toLowerCase();
        int defaultIndex = 0;
        for (int index = 0; index < outputFormats.length; index++) {
            if (isChangeFormat) {
                // endsWith checks the lowercased extension, so the array entries are expected to
                // be lowercase to match.
                if (!inputExtension.endsWith(outputFormats[index])) {
                    formatList.add(outputFormats[index]);
                }
            } else {
                formatList.add(outputFormats[index]);
                if (inputExtension.endsWith(outputFormats[index])) {
                    defaultIndex = index;
                }
            }
        }

        Spinner spinnerOutput = findViewById(R.id.spinner_output);
        setupSpinnerAllCaps(spinnerOutput, formatList, defaultIndex, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object result = parent.getItemAtPosition(position);
                if (result != null) {
                    // The container changes the fast-start check, so it is re-run after each
                    // selection.
                    videoParameters.setContainer(result.toString());
                    refreshFastConvertState();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Only the first positive width and height are accepted; after that hasDimensions is expected
     * to block later calls, keeping the resolution option list built from the first size.
     */
    private void applyVideoDimensions(int videoWidth, int videoHeight) {
        if (!videoParameters.hasDimensions() && videoWidth > 0 && videoHeight > 0) {
            videoParameters.setWidth(videoWidth);
            videoParameters.setHeight(videoHeight);
            videoParameters.setExtraParams(buildResolutionOptions(videoParameters.getDimensions(), videoWidth, videoHeight));
            setupVideoSizeSpinner();
        }
    }

    private void setupVideoSizeSpinner() {
        // With no resolution options yet, the spinner holds a single "original" entry; position 0
        // is always preselected, and that triggers the profile update and fast-start check through
        // onItemSelected.
        List<String> sizeList = videoParameters.getExtraParams();
        if (sizeList == null) {
            sizeList = Collections.singletonList(getString(R.string.video_size_original));
        }

        Spinner spinnerVideoSize = findViewById(R.id.spinner_video_size);
        setupSpinner(spinnerVideoSize, sizeList, 0, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object result = parent.getItemAtPosition(position);
                if (result != null) {
                    videoParameters.setProfile(result.toString());
                    refreshFastConvertState();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
