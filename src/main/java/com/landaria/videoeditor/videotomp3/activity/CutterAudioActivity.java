/*
 * Trims an audio file and picks its output format. readTrackInfo fills metadata into the shared
 * audioParameters, preparePlayer loads the file, and the start/end time views and the seek bar are
 * kept in step so that the trim range in audioParameters always matches what is shown. Playback is
 * limited to the selection by a TickHandler and by the completion listener, which both rewind to
 * the selection start. If the player reports an error, isCodecUnsupported is set and the duration
 * is probed another way. The process button either opens a save dialog and hands off to
 * SaveActivity, or returns audioParameters to the caller.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.libary.mediapicker.activity.AudioPlayer;
import com.android.libary.mediapicker.glide.CacheKey;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.IOParameters;
import com.landaria.videoeditor.videotomp3.model.MediaInfo;
import com.landaria.videoeditor.videotomp3.widget.MediaSeekBarView;
import com.landaria.videoeditor.videotomp3.widget.MediaTimeView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ActivityStateUtil;
import unnamed.FfmpegOutputParser;
import unnamed.FileNames;
import unnamed.FileUtils;
import unnamed.StringUtils;
import unnamed.ToastHelper;
import unnamed.TimeFormatter;

/**
 * audio cutter & format converter
 */
public class CutterAudioActivity extends SingleConvertActivity implements View.OnClickListener {

    /**
     * playView and pauseView sit in the same place; updatePlayerButtons shows exactly one of them,
     * based on whether the player is playing.
     */
    private View playView, pauseView;
    /**
     * Holds a summary line of the form "EXT | bitrate | size"; both readTrackInfo and
     * applyDuration write it.
     */
    private TextView hintText;
    /**
     * Created lazily in preparePlayer and set back to null in releasePlayer, so every use first
     * checks it for null.
     */
    private AudioPlayer audioPlayer;

    /**
     * Pauses playback when the screen leaves the foreground and refreshes the buttons so the play
     * icon shows on return.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (audioPlayer != null) {
            audioPlayer.pause();
            updatePlayerButtons();
        }
    }

    /** Setup layout refer to XML file */
    @Override
    protected void setupLayout() {
        // Views are looked up before readTrackInfo and preparePlayer run, because those calls
        // write to hintText, the seek bar and the time views.
        setTransparentStatusBar();
        setContentView(com.landaria.videoeditor.videotomp3.R.layout.activity_cut_audio);
        coverArt = findViewById(R.id.itag_cover_art);
        deleteCoverButton = findViewById(R.id.itag_delete_cover);
        editCoverButton = findViewById(R.id.itag_edit_cover);
        advanceTagButton = findViewById(R.id.btn_advance_tag);
        playerView = findViewById(R.id.video_view);
        durationText = findViewById(R.id.text_range);
        startTimeView = findViewById(R.id.text_start);
        endTimeView = findViewById(R.id.text_end);
        seekBar = findViewById(R.id.audio_seek_bar);
        playView = findViewById(R.id.img_play);
        pauseView = findViewById(R.id.img_pause);
        hintText = findViewById(R.id.text_hint);
        processButton = findViewById(R.id.btn_process);
        final TextView cutAudioText = findViewById(R.id.text_title);

        readTrackInfo();
        preparePlayer();
        setupOutputFormatSpinner();
        loadCover(new CacheKey(filePath));
        // Change-format mode retitles the screen; otherwise the button reads "cut" when converting
        // a single file and "ok" when the range is only handed back to the caller.
        if (isChangeFormat) {
            cutAudioText.setText(R.string.dialog_button_change_format);
            processButton.setText(R.string.dialog_button_convert);
        } else {
            processButton.setText(isSingleConvert ? R.string.dialog_button_cut : R.string.dialog_button_ok);
        }

        // The format and advanced sections only make sense when this screen does the conversion
        // itself, so other modes hide them.
        findViewById(R.id.format_view).setVisibility(isSingleConvert ? View.VISIBLE : View.GONE);
        findViewById(R.id.advanced_view).setVisibility(isSingleConvert ? View.VISIBLE : View.GONE);
        startTimeView.setOnVideoTimeChanged(this);
        endTimeView.setOnVideoTimeChanged(this);
        seekBar.setOnDurationListener(this);
        // Loads the trim range and total duration from audioParameters into the time views and
        // seek bar before the click listeners are attached.
        refreshTimeViews();
        coverArt.setOnClickListener(this);
        deleteCoverButton.setOnClickListener(this);
        editCoverButton.setOnClickListener(this);
        advanceTagButton.setOnClickListener(this);
        playView.setOnClickListener(this);
        pauseView.setOnClickListener(this);
        processButton.setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.img_info).setOnClickListener(this);
        findViewById(R.id.btn_edit_tag).setOnClickListener(this);
        loadAdWithListeners(R.id.parent_ad_view, adViewConfig, tinyAdListener);
    }

    /**
     * The play and pause views share one toggle; any id not handled here goes to the superclass.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_play:
            case R.id.img_pause:
                // Once the player has failed to decode the file, playback is refused with a toast
                // instead of being attempted.
                if (isCodecUnsupported) {
                    ToastHelper.show(this, R.string.toast_codec_not_supported);
                } else if (audioPlayer != null) {
                    if (audioPlayer.isPlaybackActive()) {
                        audioPlayer.pause();
                    } else {
                        // If the playhead is at or past the selection end, it is moved back one
                        // second so playback has something to play; with an end of 30000 ms it
                        // seeks to 29000 ms.
                        if (audioPlayer.getPosition() >= seekBar.getDurationEndMs()) {
                            audioPlayer.seekTo(seekBar.getDurationEndMs() - 1000L);
                        }
                        audioPlayer.play();
                    }
                    updatePlayerButtons();
                    // The ticker is started only when playback actually began, which keeps the
                    // seek bar following the player.
                    if (audioPlayer.isPlaybackActive()) {
                        // The ticker of an earlier play is stopped, so only one polls the player.
                        if (progressTimer != null) progressTimer.stop();
                        progressTimer = new TickHandler();
                        progressTimer.setListener(new TickHandler.TickListener() {
                            @Override
                            public void onTick() {
                                long timeMs = audioPlayer.getPosition();
                                // When the position reaches the selection end, the player is
                                // rewound to the selection start and paused, so only the chosen
                                // range is heard.
                                if (timeMs >= seekBar.getDurationEndMs()) {
                                    seekBar.setPositionMs(seekBar.getDurationStartMs());
                                    audioPlayer.seekTo(seekBar.getDurationStartMs());
                                    audioPlayer.pause();
                                    updatePlayerButtons();
                                } else {
                                    seekBar.setPositionMs(timeMs);
                                }
                            }
                        });
                        progressTimer.start();
                    }
                }
                break;
            case R.id.btn_process:
                // Single-convert mode asks for an output name and folder under "Video2Mp3/audio",
                // using "Convert" or "Cut" as the name text and the current extension.
                if (isSingleConvert) {
                    showSaveDialogByRes(
                            isChangeFormat ? R.string.dialog_button_change_format : R.string.dialog_title_audio_cutter,
                            isChangeFormat ? R.string.dialog_button_convert : R.string.dialog_button_cut,
                            FileUtils.getDirectory(getApplicationContext(), "Video2Mp3/audio"),
                            isChangeFormat ? "Convert" : "Cut",
                            audioParameters.getExtension(),
                            Collections.singletonList(audioParameters.getFilePath()),
                            new FileSaveCallback() {
                                @Override
                                public void onFileSaved(final File file, final String format) {
                                    // The chosen format and the saved file's path are stored on
                                    // audioParameters, which then goes to SaveActivity as a
                                    // one-item list under request code 1005.
                                    audioParameters.setFormat(format);
                                    audioParameters.setEncoder(file.getPath());
                                    final ArrayList<IOParameters> audioList = new ArrayList<>();
                                    audioList.add(audioParameters);
                                    final Intent intent = new Intent(CutterAudioActivity.this, SaveActivity.class);
                                    intent.putExtra("from_id", hasInputPath);
                                    intent.putParcelableArrayListExtra("data_1", audioList);
                                    startActivityForResult(intent, 1005);
                                }
                            });
                } else {
                    // In the other mode nothing is encoded here; the edited audioParameters is
                    // returned to the calling activity under "data".
                    final Intent intent = new Intent();
                    intent.putExtra("data", audioParameters);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                super.onClick(v);
        }
    }

    /** Read meta audio tag into layout field */
    @Override
    protected void readTrackInfo() {
        // The base reading runs first; the title, album, artist and genre are then filled from the
        // file's embedded tags, and any of them may be null when a tag is missing.
        super.readTrackInfo();
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            audioParameters.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            audioParameters.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            audioParameters.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            audioParameters.setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
            final File file = new File(filePath);
            // The hint uses the upper-cased extension, the bitrate text from audioParameters and
            // the size of the file on disk.
            hintText.setText(new StringBuilder()
                    .append(FileNames.getExtension(filePath, "").toUpperCase())
                    .append(" | ").append(audioParameters.getBitrateInfo())
                    .append(" | ").append(StringUtils.formatFileSize(file.length())));
        } catch (Throwable e) {
        } finally {
            // The retriever is released in finally so it is freed even when setDataSource or
            // extraction throws, and release errors are swallowed too.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Throwable e) {
                }
            }
        }
    }

    /** Update selection range when the start or end time is edited */
    @Override
    public void onTimeChanged(MediaTimeView view, long timeMs) {
        try {
            long dur = 0;
            switch (view.getId()) {
                case R.id.text_start:
                    dur = endTimeView.getDurationMs() - timeMs;
                    endTimeView.setMinDurationMs(minSelectionMs + timeMs);
                    view.setMaxDurationMs(endTimeView.getDurationMs() - minSelectionMs);
                    // Both the video and audio parameter sets get the new trim, so whichever one
                    // is used later has the same range.
                    videoParameters.setTrimStart(timeMs);
                    audioParameters.setTrimStart(timeMs);
                    seekBar.setDurationStartMs(timeMs);
                    break;
                case R.id.text_end:
                    dur = timeMs - startTimeView.getDurationMs();
                    view.setMinDurationMs(startTimeView.getDurationMs() + minSelectionMs);
                    startTimeView.setMaxDurationMs(timeMs - minSelectionMs);
                    videoParameters.setTrimEnd(timeMs);
                    audioParameters.setTrimEnd(timeMs);
                    seekBar.setDurationEndMs(timeMs);
                    break;
            }
            // The playhead jumps to the edited time and the player is paused there, so the user
            // hears from the new edge when they press play.
            seekBar.setPositionMs(timeMs);
            durationText.setText(TimeFormatter.formatDurationMillis(dur));
            if (audioPlayer != null && !isCodecUnsupported) {
                audioPlayer.seekTo(timeMs);
                audioPlayer.pause();
            }
            updatePlayerButtons();
        } catch (Throwable e) {
        }
    }

    /** Update text when seek bar progress updated */
    @Override
    public void onPositionDragging(MediaSeekBarView view, long timeMs, int type) {
        try {
            long dur = 0;
            if (type == 1) {
                dur = view.getDurationEndMs() - timeMs;
                endTimeView.setMinDurationMs(minSelectionMs + timeMs);
                startTimeView.setDurationMs(timeMs);
                startTimeView.setMaxDurationMs(endTimeView.getDurationMs() - minSelectionMs);
                startTimeView.setText(TimeFormatter.formatDurationMillis(timeMs));
                videoParameters.setTrimStart(timeMs);
                audioParameters.setTrimStart(timeMs);
            } else if (type == 3) {
                dur = timeMs - view.getDurationStartMs();
                startTimeView.setMaxDurationMs(timeMs - minSelectionMs);
                endTimeView.setDurationMs(timeMs);
                endTimeView.setMinDurationMs(startTimeView.getDurationMs() + minSelectionMs);
                endTimeView.setText(TimeFormatter.formatDurationMillis(timeMs));
                videoParameters.setTrimEnd(timeMs);
                audioParameters.setTrimEnd(timeMs);
            }
            // For any other type, dur stays 0, so the length label keeps its old value.
            if (dur > 0) {
                durationText.setText(TimeFormatter.formatDurationMillis(dur));
            }
            // Every drag seeks the player, but only a drag with a type other than 2 also pauses it
            // and refreshes the buttons, so a type-2 drag leaves playback running.
            if (!isCodecUnsupported) {
                if (audioPlayer != null) {
                    audioPlayer.seekTo(timeMs);
                }
                if (type != 2) {
                    if (audioPlayer != null) {
                        audioPlayer.pause();
                    }
                    updatePlayerButtons();
                }
            }
        } catch (Throwable e) {
        }
    }

    /** Create the audio player if needed and prepare the current file */
    @Override
    protected void preparePlayer() {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
            audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // A successful prepare clears the unsupported flag and places the player at
                    // the current trim start.
                    isCodecUnsupported = false;
                    audioPlayer.seekTo(audioParameters.getTrimStart());
                }
            });
            audioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // The flag makes a run of error callbacks start only one probe; returning
                    // false leaves the error unhandled, and MediaPlayer then also reports
                    // completion.
                    if (!isCodecUnsupported) {
                        isCodecUnsupported = true;
                        probeMedia();
                    }
                    return false;
                }
            });
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When the file ends, the player and the seek bar go back to the selection
                    // start and stay paused.
                    seekBar.setPositionMs(seekBar.getDurationStartMs());
                    audioPlayer.seekTo(seekBar.getDurationStartMs());
                    audioPlayer.pause();
                    updatePlayerButtons();
                }
            });
        }
        audioPlayer.prepare(filePath, false, false);
        updatePlayerButtons();
    }

    /** Release the audio player before the base cleanup */
    @Override
    protected void releasePlayer() {
        // Setting the field to null makes a later preparePlayer build a new player and stops the
        // null-guarded callers from using a released one.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        super.releasePlayer();
    }

    @Override
    protected void updatePlayerButtons() {
        super.updatePlayerButtons();
        if (audioPlayer == null) {
            return;
        }
        final boolean isPlaying = audioPlayer.isPlaying();
        playView.setVisibility(isPlaying ? View.INVISIBLE : View.VISIBLE);
        pauseView.setVisibility(isPlaying ? View.VISIBLE : View.INVISIBLE);
    }

    /** Show spinner to select output format */
    @Override
    protected void setupOutputFormatSpinner() {
        final Spinner outputPrefix = findViewById(R.id.spinner_output);
        final String[] outputPrefixes = getResources().getStringArray(R.array.audio_output_format);
        final List<String> outputValues = new ArrayList<>();
        int selection = 0;
        final String path = FileNames.getExtension(filePath, "").toLowerCase();
        for (int i = 0; i < outputPrefixes.length; i++) {
            if (isChangeFormat) {
                if (!path.endsWith(outputPrefixes[i])) {
                    outputValues.add(outputPrefixes[i]);
                }
            } else {
                outputValues.add(outputPrefixes[i]);
                if (path.endsWith(outputPrefixes[i])) {
                    selection = i;
                }
            }
        }
        setupSpinnerAllCaps(outputPrefix, outputValues, selection, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final Object object = parent.getItemAtPosition(position);
                if (object != null) {
                    // The chosen entry becomes the codec. The cover-art controls and the enabled
                    // flag are on at full opacity only for an MP3 codec, and dimmed to 0.2 and
                    // disabled otherwise; the advanced tag button depends only on isTranscodable.
                    audioParameters.setCodec(object.toString());
                    final float alpha = audioParameters.isMp3Codec() ? 1.0f : 0.2f;
                    audioParameters.setEnabled(alpha == 1.0f);
                    advanceTagButton.setEnabled(audioParameters.isTranscodable());
                    coverArt.setEnabled(alpha == 1.0f);
                    deleteCoverButton.setEnabled(alpha == 1.0f);
                    editCoverButton.setEnabled(alpha == 1.0f);
                    coverArt.setAlpha(alpha);
                    deleteCoverButton.setAlpha(alpha);
                    editCoverButton.setAlpha(alpha);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // do nothing
            }
        });
    }

    /** Update seek bar maximum duration and current cut position */
    private void refreshTimeViews() {
        startTimeView.setMaxDurationMs(audioParameters.getDuration());
        startTimeView.setDurationMs(audioParameters.getTrimStart());
        endTimeView.setDurationMs(audioParameters.getTrimEnd());
        endTimeView.setMaxDurationMs(audioParameters.getDuration());
        durationText.setText(TimeFormatter.formatDurationMillis(audioParameters.getEffectiveDuration()));
        seekBar.setMinDurationMs(minSelectionMs);
        seekBar.setTotalDurationMs(audioParameters.getDuration());
        seekBar.setTimeMs(audioParameters.getTrimStart(), audioParameters.getTrimEnd());
        seekBar.setPositionMs(audioParameters.getTrimStart());
    }

    /** Update whole GUI when media information updated */
    private void applyDuration(long duration, boolean hasAudio) {
        audioParameters.setFilePath(filePath);
        audioParameters.setDuration(duration);
        audioParameters.setTrimEnd(duration);
        audioParameters.setHasAudio(hasAudio);
        // If the file is no longer than the minimum selection, the minimum drops to 1000 ms so a
        // range can still be chosen; with minSelectionMs 3000 and a 2500 ms file it becomes 1000.
        minSelectionMs = audioParameters.getDuration() <= minSelectionMs ? 1000L : minSelectionMs;
        refreshTimeViews();
        final File file = new File(filePath);
        // The bitrate part of the hint is the fixed text "96kbps" rather than a value read from
        // the file.
        hintText.setText(new StringBuilder()
                .append(FileNames.getExtension(filePath, "").toUpperCase())
                .append(" | ").append("96kbps")
                .append(" | ").append(StringUtils.formatFileSize(file.length())));
    }

    /** Read media information another way when the player cannot decode the file */
    private void probeMedia() {
        final IOParameters mediaInfo = getMediaParameters(filePath, true);
        if (mediaInfo != null && mediaInfo.getDuration() > 0) {
            applyDuration(mediaInfo.getDuration(), mediaInfo.isHasAudio());
            showNoSoundDialog();
        } else {
            runFfmpegOnInput(filePath, new FfmpegOutputParser() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    // ffmpeg finishes asynchronously, so the result is dropped if the activity is
                    // already closing; otherwise the views it would touch may be gone.
                    if (ActivityStateUtil.isFinishingOrDestroyed(CutterAudioActivity.this)) {
                        return;
                    }
                    try {
                        final MediaInfo info = getMediaInfo();
                        // The no-sound check later reads the audio flag stored here.
                        applyDuration(info.getDurationMs(), info.isHasAudio());
                        showNoSoundDialog();
                    } catch (Throwable e) {
                    }
                }
            });
        }
    }

    /** Ask the user whether the media has sound when none was detected */
    private void showNoSoundDialog() {
        if (!audioParameters.isHasAudio()) {
            final View parentLayout = getLayoutInflater().inflate(R.layout.dialog_layout_broken_view, null, false);
            final TextView textView = parentLayout.findViewById(R.id.text_message);
            final TextView contactView = parentLayout.findViewById(R.id.text_contact);
            textView.setText(R.string.dialog_message_media_no_sound);
            final String text = getString(R.string.dialog_message_contact_us);
            final SpannableString spannableString = new SpannableString(text);
            // Everything after the last period of the contact text becomes a link that opens the
            // feedback mail. If the text has no period, index is 0 and no link is added; for
            // "Sorry. Contact us" the link covers " Contact us".
            final int index = text.lastIndexOf(".") + 1;
            if (index > 0) {
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        sendFeedbackEmail();
                    }
                }, index, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // LinkMovementMethod is what lets the ClickableSpan receive taps inside the TextView.
            contactView.setMovementMethod(LinkMovementMethod.getInstance());
            contactView.setText(spannableString);
            contactView.setVisibility(View.VISIBLE);
            // The dialog cannot be cancelled, so the user must choose: "no sound" closes the
            // screen, and "has sound" keeps it open.
            new AlertDialog.Builder(CutterAudioActivity.this)
                    .setView(parentLayout)
                    .setCancelable(false)
                    .setNegativeButton(R.string.dialog_button_no_sound, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setPositiveButton(R.string.dialog_button_has_sound, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When the duration is still unknown, the file is marked as having
                            // audio but trimming is disabled and dimmed, since no range can be
                            // chosen without a length; with a known duration the dialog just
                            // closes.
                            if (audioParameters.getDuration() <= 0) {
                                audioParameters.setFilePath(filePath);
                                audioParameters.setHasAudio(true);
                                startTimeView.setEnabled(false);
                                endTimeView.setEnabled(false);
                                seekBar.setEnabled(false);
                                startTimeView.setAlpha(0.25f);
                                durationText.setAlpha(0.25f);
                                endTimeView.setAlpha(0.25f);
                                seekBar.setAlpha(0.25f);
                            }
                        }
                    }).show();
        }
    }

    /** Show file properties when selecting menu */
    @Override
    protected void showPropertiesDialog() {
        if (audioParameters == null) {
            return;
        }
        final LayoutInflater li = LayoutInflater.from(this);
        final View propertiesView = li.inflate(R.layout.dialog_layout_properties, null, false);
        final LinearLayout propertiesLayout = propertiesView.findViewById(R.id.child_view);
        final int[] descriptions = {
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
        // Empty text fields and a duration of zero or less show as "unknown". Any channel count
        // above 1 reads as stereo, and 1 or 0 reads as mono.
        final String unknown = getString(R.string.text_unknown);
        final DecimalFormat formatter = new DecimalFormat("#,###");
        final String[] values = {
                audioParameters.getFileName(),
                new File(audioParameters.getFilePath()).getParent(),
                StringUtils.formatFileSize(audioParameters.getFileSize())
                        + " (" + formatter.format(audioParameters.getFileSize()) + " bytes)",
                TimeFormatter.formatDate(audioParameters.getLastModified()),
                audioParameters.getDuration() <= 0 ? unknown :
                        TimeFormatter.formatDurationMillis(audioParameters.getDuration()),
                TextUtils.isEmpty(audioParameters.getCodecName()) ? unknown : audioParameters.getCodecName(),
                TextUtils.isEmpty(audioParameters.getBitrateInfo()) ? unknown : audioParameters.getBitrateInfo(),
                TextUtils.isEmpty(audioParameters.getFrequencyInfo()) ? unknown : audioParameters.getFrequencyInfo(),
                getString(audioParameters.getChannels() > 1
                        ? R.string.adv_channel_stereo : R.string.adv_channel_mono),
                TextUtils.isEmpty(audioParameters.getTitle()) ? unknown : audioParameters.getTitle(),
                TextUtils.isEmpty(audioParameters.getArtist()) ? unknown : audioParameters.getArtist(),
                TextUtils.isEmpty(audioParameters.getAlbum()) ? unknown : audioParameters.getAlbum(),
                TextUtils.isEmpty(audioParameters.getGenre()) ? unknown : audioParameters.getGenre(),
        };
        for (int i = 0; i < descriptions.length; i++) {
            final View item = li.inflate(R.layout.simple_properties_item, propertiesLayout, false);
            final TextView description = item.findViewById(R.id.text1);
            final TextView value = item.findViewById(R.id.text2);
            description.setText(getString(descriptions[i]));
            value.setText(values[i]);
            propertiesLayout.addView(item);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(CutterAudioActivity.this)
                .setTitle(R.string.text_menu_properties)
                .setView(propertiesView)
                .setPositiveButton(R.string.dialog_button_ok, null);
        builder.show();
    }
}
