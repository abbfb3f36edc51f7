/*
 * Previews one local media file with ExoPlayer and lets the user choose a trim range, keeping a
 * seek bar, two time fields and the trim start and end of the shared audio and video parameter
 * objects in step. onCreate resolves the input path from intent extras, the data URI or a shared
 * stream. readTrackInfo fills the parameter objects from MediaExtractor, and preparePlayer builds
 * or reuses the player; both read filePath, so they must run after onCreate has resolved it.
 * Seek-bar drags and typed time edits apply the same minSelectionMs gap to both fields. A tap on
 * the player view toggles playback, and updatePlayerButtons is the only place the progress timer
 * is stopped.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.libary.mediapicker.activity.MediaPickerHelper;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.widget.MediaSeekBarView;
import com.landaria.videoeditor.videotomp3.widget.MediaTimeView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.StringUtils;
import unnamed.ToastHelper;
import unnamed.UriUtils;
import unnamed.MimeCodecMap;
import unnamed.FileNames;
import unnamed.TimeFormatter;
import unnamed.MediaTrackUtils;

/**
 * Acts as the touch listener for the player surface, the drag listener for the seek bar and the
 * change listener for both time fields, so every way of moving the range ends in the same trim
 * setters and updatePlayerButtons.
 */
public class ExoPlayerActivity extends FFmpegActivity implements
        View.OnTouchListener,
        MediaSeekBarView.DurationControllerListener,
        MediaTimeView.OnTimeChangedListener {

    PlayerView playerView;
    SimpleExoPlayer player;

    TextView durationText;
    MediaTimeView startTimeView;
    MediaTimeView endTimeView;

    MediaSeekBarView seekBar;
    View playOverlay;

    TickHandler progressTimer;

    /**
     * Starts empty, but onCreate can leave it null when no "path" extra, no "output" list entry
     * and no resolvable URI is found.
     */
    String filePath = "";
    /**
     * True only when resolveIntentPath ends with a non-empty filePath.
     */
    boolean hasInputPath;
    /**
     * Set to true by the player listeners when the state turns idle or an error arrives, and
     * cleared on the first rendered frame or any non-idle state; while true, taps show a toast and
     * seeks are skipped.
     */
    boolean isCodecUnsupported;
    boolean isSingleConvert;
    boolean isChangeFormat;
    boolean isPlayerReady;

    /**
     * Smallest allowed gap between start and end. readTrackInfo lowers it to 1000 when the
     * media is no longer than the current value.
     */
    long minSelectionMs = 5000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null) {
            List<String> filePaths;
            // Defaults to true; readTrackInfo builds the combined codec label and fills the audio
            // trim end, channels, bitrate and sample rate only when this is set.
            isSingleConvert = intent.getBooleanExtra("single_convert", true);
            isChangeFormat = intent.getBooleanExtra("change_format", false);
            filePath = intent.getStringExtra("path");

            // Without a "path" extra, the first entry of the "output" list is used, or null when
            // the list is absent or empty.
            if (TextUtils.isEmpty(filePath)) {
                filePaths = intent.getStringArrayListExtra("output");
                filePath = filePaths != null && !filePaths.isEmpty() ?
                        filePaths.get(0) : null;
            }

            // A data URI or shared stream found here replaces the path chosen above.
            resolveIntentPath(intent);
        }
    }

    /**
     * Acts only when player.getPlayWhenReady() reports true. It then passes false to
     * player.setPlayWhenReady and stops the
     * progress timer, so no ticks run after the screen is left.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (player != null && player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
            updatePlayerButtons();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // releasePlayer also calls updatePlayerButtons, so any running progress timer is stopped
        // as the screen goes away.
        releasePlayer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 2 is passed on to the picker helper; other results are ignored here.
        if (resultCode == 2) {
            MediaPickerHelper.handleResult(this);
        }
    }

    @Override
    public void onDragStarted(MediaSeekBarView seekBarView, long milliseconds, int thumb) {
    }

    @Override
    public void onPositionDragging(MediaSeekBarView seekBarView, long milliseconds, int thumb) {
        try {
            // Stays 0 for any other thumb value, so the duration label is left as it was.
            long diff = 0;

            // 1 moves the start, 3 the end; other values only seek
            if (thumb == 1) {
                // Example: end at 60000 ms, start dragged to 12000 with a 5000 gap gives diff
                // 48000, end minimum 17000 and start maximum 55000.
                diff = seekBarView.getDurationEndMs() - milliseconds;
                endTimeView.setMinDurationMs(milliseconds + minSelectionMs);
                startTimeView.setDurationMs(milliseconds);
                // The start's ceiling comes from the end field's value, not the seek bar, so both
                // controls must already agree on the end.
                startTimeView.setMaxDurationMs(endTimeView.getDurationMs() - minSelectionMs);

                startTimeView.setText(TimeFormatter.formatDurationMillis(milliseconds));

                // Both parameter objects get the same trim so audio and video output use one
                // range.
                videoParameters.setTrimStart(milliseconds);
                audioParameters.setTrimStart(milliseconds);

            } else if (thumb == 3) {
                diff = milliseconds - seekBarView.getDurationStartMs();
                startTimeView.setMaxDurationMs(milliseconds - minSelectionMs);
                endTimeView.setDurationMs(milliseconds);
                endTimeView.setMinDurationMs(startTimeView.getDurationMs() + minSelectionMs);
                endTimeView.setText(TimeFormatter.formatDurationMillis(milliseconds));

                videoParameters.setTrimEnd(milliseconds);
                audioParameters.setTrimEnd(milliseconds);
            }

            // Only a positive span is shown; a zero or crossed range leaves the old label.
            if (diff > 0) {
                durationText.setText(TimeFormatter.formatDurationMillis(diff));
            }

            if (!isCodecUnsupported) {
                if (player != null) {
                    player.seekTo(milliseconds);
                }

                // Thumb 2 only seeks. Moving either range thumb also passes false to
                // player.setPlayWhenReady and stops the progress timer.
                if (thumb != 2) {
                    if (player != null) {
                        player.setPlayWhenReady(false);
                    }

                    updatePlayerButtons();
                }
            }

        } catch (Throwable th) {
            // ignored
        }
    }

    @Override
    public void onRangeChanged(long rangeStartMs, long rangeEndMs, long startMs, int thumb) {
    }

    @Override
    public void onTimeChanged(MediaTimeView timeView, long durationMs) {
        long diff = 0;
        try {
            // The view id picks which side of the range moved; an id matching neither case leaves
            // diff at 0 and changes no bounds.
            switch (timeView.getId()) {
                case R.id.text_start:
                    // Example: end field at 30000 and start typed as 10000 gives diff 20000, end
                    // minimum 15000 and start maximum 25000 with a 5000 gap.
                    diff = endTimeView.getDurationMs() - durationMs;
                    endTimeView.setMinDurationMs(durationMs + minSelectionMs);
                    timeView.setMaxDurationMs(endTimeView.getDurationMs() - minSelectionMs);

                    videoParameters.setTrimStart(durationMs);
                    audioParameters.setTrimStart(durationMs);
                    seekBar.setDurationStartMs(durationMs);
                    break;

                case R.id.text_end:
                    diff = durationMs - startTimeView.getDurationMs();
                    timeView.setMinDurationMs(startTimeView.getDurationMs() + minSelectionMs);
                    startTimeView.setMaxDurationMs(durationMs - minSelectionMs);

                    videoParameters.setTrimEnd(durationMs);
                    audioParameters.setTrimEnd(durationMs);
                    seekBar.setDurationEndMs(durationMs);
                    break;
            }

            // The playhead jumps to the edited time for either field, so the preview shows the new
            // boundary.
            seekBar.setPositionMs(durationMs);
            // Unlike dragging, this is written even when diff is 0 or negative.
            durationText.setText(TimeFormatter.formatDurationMillis(diff));

            // The seek and pause are skipped for an unplayable codec, but updatePlayerButtons
            // below still stops the timer.
            if (player != null && !isCodecUnsupported) {
                player.seekTo(durationMs);
                player.setPlayWhenReady(false);
            }

            updatePlayerButtons();

        } catch (Throwable th) {
            // ignored
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only the first touch of a gesture toggles playback; returning false leaves the event
        // unconsumed for other handlers.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (isCodecUnsupported) {
                ToastHelper.show(this, R.string.toast_codec_not_supported);
                return false;
            } else if (player != null) {
                // The inverse of player.getPlayWhenReady(); player.setPlayWhenReady receives this
                // inverse on every tap.
                boolean isPlaying = !player.getPlayWhenReady();
                // Example: with the selection ending at 30000 ms and the playhead at 30000,
                // playback resumes from 29000, leaving one second before the tick handler rewinds.
                if (isPlaying && player.getCurrentPosition() >= seekBar.getDurationEndMs()) {
                    player.seekTo(seekBar.getDurationEndMs()
                            - 1000L);
                }

                player.setPlayWhenReady(isPlaying);
                // This stops any previous timer before a new one is made below, so only one timer
                // ticks after each tap.
                updatePlayerButtons();

                // A timer is created only when playback was switched on; a pausing tap leaves none
                // running.
                if (player.getPlayWhenReady()) {
                    progressTimer = new TickHandler();
                    progressTimer.setListener(new TickHandler.TickListener() {
                        @Override
                        public void onTick() {
                            // Reaching the selection end rewinds to the start, passes false to
                            // player.setPlayWhenReady and stops this timer.
                            if (player != null) {
                                long pos = player.getCurrentPosition();
                                if (pos >= seekBar.getDurationEndMs()) {
                                    seekBar.setPositionMs(seekBar.getDurationStartMs());
                                    player.seekTo(seekBar.getDurationStartMs());
                                    player.setPlayWhenReady(false);
                                    updatePlayerButtons();

                                } else {
                                    seekBar.setPositionMs(pos);
                                }
                            }
                        }
                    });

                    progressTimer.start();
                }
            }
        }

        return false;
    }

    /**
     * Empty hooks for subclasses, called from the listeners registered in preparePlayer.
     */
    protected void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    protected void onPlayerError(ExoPlaybackException error) {
    }

    protected void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    protected void readTrackInfo() {
        MediaExtractor extractor = null;
        MediaFormat audioFormat;
        MediaFormat videoFormat;

        try {
            // The extension serves as the mime type and the first codec label until track data
            // below refines it.
            String extension = FileNames.getExtension(filePath);
            File file = new File(filePath);

            // For a missing file, no parameters change and no extractor is created.
            if (file.exists()) {
                videoParameters.setFilePath(filePath);
                videoParameters.setMimeType(extension);
                videoParameters.setFileSize(file.length());
                videoParameters.setLastModified(file.lastModified());
                videoParameters.setFileName(file.getName());
                videoParameters.setCodecName(extension);

                audioParameters.setFilePath(filePath);
                audioParameters.setMimeType(videoParameters.getMimeType());
                audioParameters.setFileSize(videoParameters.getFileSize());
                audioParameters.setFileName(file.getName());
                audioParameters.setCodecName(extension);

                extractor = new MediaExtractor();
                extractor.setDataSource(filePath);

                // Either track may be absent, giving null, and each branch below handles that.
                videoFormat = MediaTrackUtils.getVideoFormat(extractor);
                audioFormat = MediaTrackUtils.getAudioFormat(extractor);

                StringBuilder builder = new StringBuilder();

                if (videoFormat != null) {
                    String mimeType = videoFormat.containsKey(MediaFormat.KEY_MIME) ?
                            videoFormat.getString(MediaFormat.KEY_MIME) : null;

                    // MediaFormat durations are in microseconds; the division by 1000 below turns
                    // them into milliseconds.
                    long duration = videoFormat.containsKey(MediaFormat.KEY_DURATION) ?
                            videoFormat.getLong(MediaFormat.KEY_DURATION) : 0;

                    int width = videoFormat.containsKey(MediaFormat.KEY_WIDTH) ?
                            videoFormat.getInteger(MediaFormat.KEY_WIDTH) : 0;

                    int height = videoFormat.containsKey(MediaFormat.KEY_HEIGHT) ?
                            videoFormat.getInteger(MediaFormat.KEY_HEIGHT) : 0;

                    int frameRate = videoFormat.containsKey(MediaFormat.KEY_FRAME_RATE) ?
                            videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 0;

                    // The video parameters record whether an audio track exists and whether it is
                    // AAC, taken from the audio format.
                    videoParameters.setHasAudio(audioFormat != null);
                    videoParameters.setAacAudio(MediaTrackUtils.isAacFormat(audioFormat));
                    // Example: 4000000 µs becomes 4000 ms, which also becomes the initial trim
                    // end, so the full length is selected.
                    videoParameters.setDuration(duration / 1000L);
                    videoParameters.setTrimEnd(videoParameters.getDuration());
                    videoParameters.setWidth(width);
                    videoParameters.setHeight(height);
                    videoParameters.setExtraParams(buildResolutionOptions(videoParameters.getDimensions(), width, height));
                    videoParameters.setFrameRate(frameRate);
                    // Example: a 4000 ms video is no longer than the 5000 default, so the gap
                    // drops to 1000; a 60000 ms video keeps 5000.
                    minSelectionMs = videoParameters.getDuration() <= minSelectionMs ?
                            1000L : minSelectionMs;

                    // Leaves the label open as extension, space, parenthesis and video codec so
                    // the audio branch can close it.
                    if (isSingleConvert) {
                        builder.append(extension).append(" (")
                                .append(MimeCodecMap.getVideoCodec(mimeType));

                        // With no audio track the label is closed here instead.
                        if (audioFormat == null) {
                            builder.append(", ...)");
                            videoParameters.setCodecName(builder.toString());
                        }
                    }

                } else {
                    // With no video track the builder starts with just the extension and an open
                    // parenthesis for the audio branch to finish.
                    builder.append(extension).append(" (");
                }

                if (audioFormat != null) {
                    String mimeType = audioFormat.containsKey(MediaFormat.KEY_MIME) ?
                            audioFormat.getString(MediaFormat.KEY_MIME) : null;

                    long duration = audioFormat.containsKey(MediaFormat.KEY_DURATION) ?
                            audioFormat.getLong(MediaFormat.KEY_DURATION) : 0;

                    // Bits per second become kbps, e.g. 128000 gives 128; a missing key falls back
                    // to 96, as sample rate and channels fall back to 44100 and 2.
                    int bitrate = audioFormat.containsKey(MediaFormat.KEY_BIT_RATE) ?
                            audioFormat.getInteger(MediaFormat.KEY_BIT_RATE) / 1000 : 96;

                    int sampleRate = audioFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) ?
                            audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 44100;

                    int channels = audioFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ?
                            audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 2;

                    audioParameters.setHasAudio(audioFormat != null);
                    audioParameters.setAacAudio(MediaTrackUtils.isAacFormat(audioFormat));
                    audioParameters.setDuration(duration / 1000L);
                    // This compares against the gap possibly already lowered by the video branch,
                    // so it can only stay or drop to 1000.
                    minSelectionMs = audioParameters.getDuration() <= minSelectionMs ?
                            1000L : minSelectionMs;

                    if (isSingleConvert) {
                        String audioCodec = MimeCodecMap.getAudioCodec(mimeType);

                        // The audio trim end and stream details are filled only for a single
                        // conversion.
                        audioParameters.setTrimEnd(audioParameters.getDuration());
                        audioParameters.setChannels(channels);
                        audioParameters.setBitrateInfo(bitrate + "kbps");
                        audioParameters.setSampleRate(sampleRate + "Hz");
                        audioParameters.setCodecName(extension + " (" + audioCodec + ")");

                        // Closes the parenthesis and replaces the video label, so it names both
                        // codecs.
                        builder.append(", ").append(audioCodec).append(")");
                        videoParameters.setCodecName(builder.toString());
                    }
                }
            }

            // The extractor is released on the normal path; the catch releases it when reading
            // fails part way, and fields set before the failure keep their values.
            if (extractor != null) {
                extractor.release();
            }

        } catch (Throwable th) {
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Throwable ignored) {
                    // ignored
                }
            }
        }
    }

    protected void preparePlayer() {
        // Built on every call, but used only when the player is first created.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);

        // The player is reused across calls, and its listeners are attached only when it is built,
        // so repeated calls add no duplicate callbacks.
        if (player == null) {
            player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
            player.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    // When videoParameters.isFastStart() reports true, the size read by
                    // readTrackInfo is kept and only the subclass hook runs.
                    if (!videoParameters.isFastStart()) {
                        videoParameters.setWidth(width);
                        videoParameters.setHeight(height);
                        videoParameters.setExtraParams(buildResolutionOptions(videoParameters.getDimensions(), width, height));
                    }

                    ExoPlayerActivity.this.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
                }

                @Override
                public void onRenderedFirstFrame() {
                    isCodecUnsupported = false;
                }
            });

            player.addListener(new PlayerEventAdapter() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // Any non-idle state clears the flag, so a player that recovers becomes
                    // tappable again.
                    isCodecUnsupported = playbackState == Player.STATE_IDLE;
                    ExoPlayerActivity.this.onPlayerStateChanged(playWhenReady, playbackState);
                }

                @Override
                public void onPlayerError(ExoPlaybackException e) {
                    isCodecUnsupported = true;
                    ExoPlayerActivity.this.onPlayerError(e);
                }
            });
        }

        // playerView must be assigned before this call.
        playerView.setPlayer(player);

        String userAgent = Util.getUserAgent(this, "exo-player");
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, userAgent);
        // Plays the local file at filePath as a progressive stream.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(Uri.fromFile(new File(filePath))));

        player.setMediaSource(mediaSource);
        player.prepare();
        // Prepared but paused, so updatePlayerButtons shows the play overlay.
        player.setPlayWhenReady(false);
        updatePlayerButtons();
    }

    /**
     * Releases and drops the player. If player.release() throws, the reference is kept.
     */
    protected void releasePlayer() {
        if (player != null) {
            try {
                player.release();
                player = null;
            } catch (Throwable e) {
                // ignored
            }
        }

        // Runs even when there was no player, so the progress timer is still stopped.
        updatePlayerButtons();
    }

    /**
     * Stops and discards the progress timer. The overlay is hidden only while
     * player.getPlayWhenReady() reports
     * true.
     */
    protected void updatePlayerButtons() {
        try {
            // Every pause path reaches this, which is how playback stops and the playhead timer
            // stop together.
            if (progressTimer != null) {
                progressTimer.stop();
                progressTimer = null;
            }

            if (player != null && playOverlay != null) {
                playOverlay.setVisibility(player.getPlayWhenReady() ?
                        View.GONE : View.VISIBLE);
            }
        } catch (Throwable th) {
            // ignored
        }
    }

    protected List<String> buildResolutionOptions(String dimensions, int width, int height) {
        List<String> resolutionList = new ArrayList<>();

        // When either size is unknown, the list holds only the bare original label.
        if (width > 0 && height > 0) {
            // Heights keep the source aspect ratio; e.g. 1920x1080 gives 0.5625.
            float ratio = (float) height / width;
            List<Integer> resolutions = Arrays.asList(1920, 1080, 720, 640, 480, 320, 240);

            resolutionList.add(dimensions + " (" +
                    getString(R.string.video_size_original) + ")");

            for (int resOption : resolutions) {
                // Only widths smaller than the source are offered, so a 1920-wide source skips
                // 1920.
                if (resOption % 2 == 0 && resOption < width) {
                    int optionHeight = (int) (resOption * ratio);
                    // Truncated heights must be even; for 1920x1080, 1080 gives 607 and 240 gives
                    // 135, both dropped, leaving 640x360, 480x270 and 320x180.
                    if (optionHeight % 2 == 0) {
                        resolutionList.add(resOption + "x" + optionHeight);
                    }
                }
            }
        } else {
            resolutionList.add(getString(R.string.video_size_original));
        }

        return resolutionList;
    }

    protected void showPropertiesDialog() {
        if (videoParameters != null) {
            LayoutInflater inflater = LayoutInflater.from(this);

            View rootView = inflater.inflate(R.layout.dialog_layout_properties,
                    null, false);

            LinearLayout pListView = rootView.findViewById(R.id.child_view);

            // Labels and values are paired by index, so both arrays must keep the same length and
            // order.
            int[] nameIds = {
                    R.string.text_properties_file,
                    R.string.text_properties_location,
                    R.string.text_properties_size,
                    R.string.text_properties_date,
                    R.string.text_properties_duration,
                    R.string.text_properties_format,
                    R.string.text_properties_framerate,
                    R.string.text_properties_resolution};

            String unknown = getString(R.string.text_unknown);
            // Prints the byte count with grouping separators from the default locale, e.g. 1234567
            // as 1,234,567.
            DecimalFormat format = new DecimalFormat("#,###");

            // A zero duration, frame rate or width, or an empty codec name, shows the unknown text
            // instead.
            String[] descriptions = {
                    videoParameters.getFileName(),
                    new File(videoParameters.getFilePath()).getParent(),
                    StringUtils.formatFileSize(videoParameters.getFileSize()) + " (" + format.format(videoParameters.getFileSize()) + " bytes)",
                    TimeFormatter.formatDate(videoParameters.getLastModified()),
                    videoParameters.getDuration() > 0L ? TimeFormatter.formatDurationMillis(videoParameters.getDuration()) : unknown,
                    TextUtils.isEmpty(videoParameters.getCodecName()) ? unknown : videoParameters.getCodecName(),
                    videoParameters.getFrameRate() > 0 ? videoParameters.getFrameRate() + "fps" : unknown,
                    videoParameters.getWidth() > 0 ? videoParameters.getDimensions() : unknown};

            for (int i = 0; i < nameIds.length; i++) {
                View itemView = inflater.inflate(R.layout.simple_properties_item,
                        pListView, false);

                TextView nameText = itemView.findViewById(R.id.text1);
                TextView descriptionText = itemView.findViewById(R.id.text2);

                nameText.setText(getString(nameIds[i]));
                descriptionText.setText(descriptions[i]);

                pListView.addView(itemView);
            }

            new AlertDialog.Builder(this).setTitle(R.string.text_menu_properties)
                    .setView(rootView).setPositiveButton(R.string.dialog_button_ok, null).show();
        }
    }

    private void resolveIntentPath(Intent intent) {
        try {
            // A data URI is checked first and, when present, replaces any path taken from the
            // extras.
            Uri uri = intent.getData();
            if (uri != null) {
                filePath = UriUtils.getPath(this, uri);
            }

            if (TextUtils.isEmpty(filePath)) {
                String action = intent.getAction();

                // The stream of a send intent is tried only when no path has been found yet.
                if (action != null && "android.intent.action.SEND".equals(action)) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null &&
                            bundle.containsKey(Intent.EXTRA_STREAM)) {
                        filePath = UriUtils.getPath(this, (Uri) bundle.get(Intent.EXTRA_STREAM));
                    }
                }
            }
        } catch (Throwable e) {
            // ignored
        }

        // Computed after the try, so a thrown resolution still leaves the flag matching whatever
        // path remains.
        hasInputPath = !TextUtils.isEmpty(filePath);
    }
}
