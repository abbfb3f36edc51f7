/*
 * Lets the user set up a video compression job (trim range, output container, frame size, codecs
 * and encoder options) and hands the result to SaveActivity. All choices build up in the inherited
 * videoParameters object. The spinners write to it on each selection, the codec and advanced
 * dialogs write only when OK is pressed, and the process button completes it. The clip duration
 * comes from the player's first READY state. If that gives nothing, or playback fails,
 * loadMediaInfo tries getMediaParameters and then an ffmpeg run on the input. If the duration is
 * still zero after these, the user must either leave or continue with trimming disabled.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.IOParameters;
import com.landaria.videoeditor.videotomp3.model.MediaInfo;
import com.landaria.videoeditor.videotomp3.widget.MediaThumbView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.ActivityStateUtil;
import unnamed.FfmpegOutputParser;
import unnamed.FileUtils;
import unnamed.StringUtils;
import unnamed.TimeFormatter;

/**
 * Uses fields and helpers it does not declare (filePath, player, videoParameters, minSelectionMs,
 * isPlayerReady, the dialog and spinner helpers), so they come from ExoPlayerActivity. The
 * activity is also registered as the time-change, duration and touch listener, so
 * ExoPlayerActivity must implement those interfaces.
 */
public class CompressVideoActivity extends ExoPlayerActivity implements View.OnClickListener {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TextUtils.isEmpty also catches null. Without a path there is nothing to play or probe,
        // and setupOutputFormatSpinner calls filePath.toLowerCase(). For both reasons the activity
        // closes before inflating any layout.
        if (TextUtils.isEmpty(filePath)) {
            finish();
            return;
        }

        setTransparentStatusBar();
        setContentView(R.layout.activity_compress_video);

        // These fields must be bound before updateDurationViews and the listener registrations
        // below, because both dereference them.
        playerView = findViewById(R.id.video_view);
        durationText = findViewById(R.id.text_range);
        startTimeView = findViewById(R.id.text_start);
        endTimeView = findViewById(R.id.text_end);
        seekBar = findViewById(R.id.video_seek_bar);
        playOverlay = findViewById(R.id.exo_play_button);

        // The spinners are built after readTrackInfo and preparePlayer, from whatever
        // videoParameters holds at that point. The size spinner is built again later if the ffmpeg
        // probe supplies a resolution.
        readTrackInfo();
        preparePlayer();

        setupOutputFormatSpinner();
        setupVideoSizeSpinner();

        MediaThumbView mediaThumbView = findViewById(R.id.time_line_view);
        mediaThumbView.setVideoPath(filePath);
        startTimeView.setOnVideoTimeChanged(this);
        endTimeView.setOnVideoTimeChanged(this);
        seekBar.setOnDurationListener(this);

        // This first pass draws whatever duration videoParameters holds now, possibly zero. The
        // widgets are redrawn once the player or the probe supplies a real duration.
        updateDurationViews();

        findViewById(R.id.exo_controller_view).setOnTouchListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.img_info).setOnClickListener(this);
        findViewById(R.id.btn_process).setOnClickListener(this);

        findViewById(R.id.btn_advance_tag).setOnClickListener(this);
        findViewById(R.id.btn_codecs_tag).setOnClickListener(this);

        loadAdWithListeners(R.id.parent_ad_view, adViewConfig, tinyAdListener);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_back) {
            onBackPressed();
        } else if (id == R.id.img_info) {
            showPropertiesDialog();
        } else if (id == R.id.btn_process) {
            // Opens the save dialog with a default folder under the app's Video2Mp3/video
            // directory, the base name "Compress" and the current output extension. The source
            // path is passed as a one-element list.
            showSaveDialogByRes(R.string.dialog_title_compress_video, R.string.dialog_button_compress,
                    FileUtils.getDirectory(getApplicationContext(), "Video2Mp3/video"), "Compress",
                    videoParameters.getExtension(), Collections.singletonList(videoParameters.getFilePath()),
                    new FileSaveCallback() {
                        @Override
                        public void onFileSaved(File file, String format) {
                            // Once the user confirms a file, the chosen format and the output path
                            // (stored through setEncoder) are written into videoParameters. That
                            // object is then sent as the only element of the data_2 list, and
                            // SaveActivity's result returns under request code 1005.
                            videoParameters.setFormat(format);
                            videoParameters.setEncoder(file.getPath());
                            videoParameters.setProcessType(1);

                            ArrayList<IOParameters> mediaList = new ArrayList<>();
                            mediaList.add(videoParameters);

                            Intent intent = new Intent(CompressVideoActivity.this, SaveActivity.class);
                            intent.putExtra("from_id", hasInputPath);
                            intent.putParcelableArrayListExtra("data_2", mediaList);
                            startActivityForResult(intent, 1005);
                        }
                    }
            );
        } else if (id == R.id.btn_advance_tag) {
            showAdvancedDialog();
        } else if (id == R.id.btn_codecs_tag) {
            showCodecDialog();
        }
    }

    @Override
    protected void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        super.onPlayerStateChanged(playWhenReady, playbackState);

        // isPlayerReady is set on the first READY state and guards this block, so the duration
        // is read at most once per instance.
        if (player != null && !isPlayerReady) {
            if (playbackState == Player.STATE_READY) {
                isPlayerReady = true;
                // ExoPlayer reports a negative value (C.TIME_UNSET) when the length is unknown, so
                // that case skips the next block and falls through to the probe below.
                long duration = player.getDuration();

                // The player's duration is used only when videoParameters has no positive duration
                // yet, so an existing value is kept.
                if (duration > 0 && videoParameters.getDuration() <= 0) {
                    videoParameters.setFilePath(filePath);
                    videoParameters.setDuration(duration);
                    videoParameters.setTrimEnd(duration);
                    videoParameters.setHasAudio(player.getVideoFormat() != null);
                    // minSelectionMs drops to 1000 when the clip is no longer than it, so a range
                    // can still be selected. For example, a 2,500 ms clip with a 3,000 ms minimum
                    // gets a 1,000 ms minimum, while a 10,000 ms clip keeps 3,000.
                    minSelectionMs = videoParameters.getDuration() <= minSelectionMs ? 1000 : minSelectionMs;
                    updateDurationViews();
                }

                // If there is still no duration, the fallback probe runs. This happens at most
                // once, because isPlayerReady is now true.
                if (videoParameters.getDuration() <= 0) {
                    loadMediaInfo();
                }
            }
        }
    }

    @Override
    protected void onPlayerError(ExoPlaybackException error) {
        super.onPlayerError(error);
        loadMediaInfo();
    }

    /**
     * Pushes the current duration and minSelectionMs into all four trim widgets. It must run after
     * the views are bound, and again whenever the duration or the minimum changes.
     */
    private void updateDurationViews() {
        startTimeView.setMaxDurationMs(videoParameters.getDuration());
        endTimeView.setDurationMs(videoParameters.getDuration());
        endTimeView.setMaxDurationMs(videoParameters.getDuration());
        durationText.setText(TimeFormatter.formatDurationMillis(videoParameters.getDuration()));
        seekBar.setMinDurationMs(minSelectionMs);
        seekBar.setTotalDurationMs(videoParameters.getDuration());
    }

    /**
     * Shared tail of both fallback paths in loadMediaInfo. It records the path, the full duration
     * and the audio flag, sets the trim end to the whole clip, applies the same minSelectionMs
     * rule as onPlayerStateChanged, and redraws the trim widgets.
     */
    private void applyMediaSettings(long durationMs, boolean hasAudio) {
        videoParameters.setFilePath(filePath);
        videoParameters.setDuration(durationMs);
        videoParameters.setTrimEnd(durationMs);
        videoParameters.setHasAudio(hasAudio);
        minSelectionMs = videoParameters.getDuration() <= minSelectionMs ? 1000 : minSelectionMs;
        updateDurationViews();
    }

    private void applyMediaInfo(MediaInfo mediaInfo) {
        // The input format label and frame rate are set only on the ffmpeg path. The
        // getMediaParameters path goes straight to applyMediaSettings and leaves them untouched.
        videoParameters.setInputFormat(mediaInfo.formatLabel(videoParameters.getMimeType()));
        videoParameters.setFrameRate(mediaInfo.getFrameRate());
        applyMediaSettings(mediaInfo.getDurationMs(), mediaInfo.isHasAudio());
    }

    private void loadMediaInfo() {
        // Tries getMediaParameters first. Only when that returns null or a non-positive duration
        // is ffmpeg run on the input, and its result is handled in onFinish.
        IOParameters parameters = getMediaParameters(filePath, false);

        if (parameters == null || parameters.getDuration() <= 0) {
            runFfmpegOnInput(filePath, new FfmpegOutputParser() {
                @Override
                public void onFinish() {
                    super.onFinish();

                    // The callback can arrive after the user has left the screen, so nothing is
                    // touched once the activity is finishing or destroyed.
                    if (!ActivityStateUtil.isFinishingOrDestroyed(CompressVideoActivity.this)) {
                        try {
                            final MediaInfo mediaInfo = getMediaInfo();

                            // The resolution is filled in only when none is known yet and the
                            // probe found a positive width and height. The size spinner is then
                            // set up again so its choices match the new resolution options.
                            if (!videoParameters.hasResolution() && mediaInfo.getWidth() > 0 && mediaInfo.getHeight() > 0) {
                                videoParameters.setWidth(mediaInfo.getWidth());
                                videoParameters.setHeight(mediaInfo.getHeight());
                                videoParameters.setResolutionOptions(buildResolutionOptions(
                                        videoParameters.getVideoSizeKey(), mediaInfo.getWidth(), mediaInfo.getHeight()));
                                setupVideoSizeSpinner();
                            }

                            applyMediaInfo(mediaInfo);
                            // Called unconditionally, because showUnsupportedDialog itself
                            // decides: it shows a dialog only while the duration is zero or
                            // negative.
                            showUnsupportedDialog();
                        } catch (Throwable e) {
                            showUnsupportedDialog();
                        }
                    }
                }
            });
        } else {
            applyMediaSettings(parameters.getDuration(), parameters.isHasAudio());
            showUnsupportedDialog();
        }
    }

    private void showUnsupportedDialog() {
        // Only a missing duration counts as unsupported. Every caller invokes this method
        // unconditionally and relies on this check.
        if (videoParameters.getDuration() <= 0) {
            View viewContainer = getLayoutInflater().inflate(R.layout.dialog_layout_broken_view, null, false);
            TextView text_message = viewContainer.findViewById(R.id.text_message);
            TextView text_contact = viewContainer.findViewById(R.id.text_contact);
            text_message.setText(R.string.dialog_message_media_unsupported);
            String contactMessage = getString(R.string.dialog_message_contact_us);
            SpannableString spannable = new SpannableString(contactMessage);

            // The text after the last sentence becomes the clickable contact link
            int contactPosition = contactMessage.lastIndexOf(".") + 1;

            // With no period, lastIndexOf gives -1, so contactPosition is 0 and no link is added.
            // For example, a 20-character message whose last '.' is at index 9 gets a link over
            // characters 10 to 19.
            if (contactPosition > 0) {
                spannable.setSpan(new ClickableSpan() {
                    public void onClick(View widget) {
                        sendFeedbackEmail();
                    }
                }, contactPosition, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // LinkMovementMethod is what lets the ClickableSpan react to taps.
            text_contact.setMovementMethod(LinkMovementMethod.getInstance());
            text_contact.setText(spannable);
            text_contact.setVisibility(View.VISIBLE);

            // The dialog cannot be cancelled, so the user must choose between leaving the screen
            // and going on without a known duration.
            new AlertDialog.Builder(this).setView(viewContainer).setCancelable(false)
                    .setNegativeButton(R.string.dialog_button_no_video, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setPositiveButton(R.string.dialog_button_has_video, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Going on without a duration keeps the source path and marks audio as
                            // present. It also disables the trim controls and dims them to 25%
                            // opacity, since they cannot work with a zero length.
                            videoParameters.setFilePath(filePath);
                            videoParameters.setHasAudio(true);

                            startTimeView.setEnabled(false);
                            endTimeView.setEnabled(false);
                            seekBar.setEnabled(false);

                            startTimeView.setAlpha(.25f);
                            durationText.setAlpha(.25f);
                            endTimeView.setAlpha(.25f);
                            seekBar.setAlpha(.25f);
                        }
                    }).show();
        }
    }

    private void setupOutputFormatSpinner() {
        // The preselected format is the first entry that the lower-cased path ends with, and index
        // 0 otherwise. For example, if entry 2 were "mp4", a path ending in ".MP4" would preselect
        // entry 2.
        String[] mimeTypes = getResources().getStringArray(R.array.video_output_format);
        int positionFormat = 0;

        for (int i = 0; i < mimeTypes.length; i++) {
            if (filePath.toLowerCase().endsWith(mimeTypes[i])) {
                positionFormat = i;
                break;
            }
        }

        Spinner spinner_output = findViewById(R.id.spinner_output);
        setupSpinnerArray(spinner_output, mimeTypes, positionFormat, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Object selectedItem = adapterView.getItemAtPosition(position);

                if (selectedItem != null) {
                    // Each selection overwrites the output format stored in videoParameters.
                    videoParameters.setOutputFormat(selectedItem.toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setupVideoSizeSpinner() {
        // Nothing is set up while getVideoSizes() is null. loadMediaInfo calls this method again
        // after it sets resolution options, and the spinner is then configured with index 0
        // selected.
        List<String> videoSizes = videoParameters.getVideoSizes();

        if (videoSizes != null) {
            Spinner spinner_size = findViewById(R.id.spinner_video_size);
            setupSpinner(spinner_size, videoSizes, 0, new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    Object selectedItem = adapterView.getItemAtPosition(position);

                    if (selectedItem != null) {
                        videoParameters.setVideoSize(selectedItem.toString());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    private void showCodecDialog() {
        // Inflated without a parent because the AlertDialog supplies the container through
        // setView.
        @SuppressLint("InflateParams") View viewContainer = getLayoutInflater().inflate(R.layout.layout_codec_tag, null, false);
        final TextView adv_video_codec = viewContainer.findViewById(R.id.adv_video_codec);
        final TextView adv_audio_codec = viewContainer.findViewById(R.id.adv_audio_codec);

        // The labels start from the stored codecs, or from the h264 and copy strings when none is
        // stored.
        adv_video_codec.setText(!TextUtils.isEmpty(videoParameters.getVideoCodec()) ?
                videoParameters.getVideoCodecLabel(true) : getString(R.string.adv_video_codec_h264));
        adv_audio_codec.setText(!TextUtils.isEmpty(videoParameters.getAudioCodec()) ?
                videoParameters.getAudioCodecLabel(true) : getString(R.string.adv_audio_codec_copy));

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Both labels share this listener. The tapped view's id picks the choice list, and
                // the chosen title is written back into that same view.
                List<String> codecs = null;
                int viewId = v.getId();

                if (viewId == R.id.adv_video_codec) {
                    codecs = Arrays.asList(getString(R.string.adv_video_codec_h264),
                            getString(R.string.adv_video_codec_mpeg4));
                } else if (viewId == R.id.adv_audio_codec) {
                    codecs = Arrays.asList(getString(R.string.adv_audio_codec_aac),
                            getString(R.string.adv_audio_codec_copy),
                            getString(R.string.adv_audio_codec_mp3));
                }

                if (codecs != null && !codecs.isEmpty()) {
                    PopupMenu.OnMenuItemClickListener onMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            TextView text = (TextView) v;
                            text.setText(item.getTitle());
                            return false;
                        }
                    };

                    showTextPopupMenu(v, codecs, onMenuItemClickListener);
                }
            }
        };

        adv_video_codec.setOnClickListener(onClickListener);
        adv_audio_codec.setOnClickListener(onClickListener);

        // Popup picks change only the dialog's labels. videoParameters receives the label text
        // only when OK is pressed, so Exit discards the changes.
        new AlertDialog.Builder(this).setTitle(R.string.metadata_adv__).setView(viewContainer)
                .setNegativeButton(R.string.dialog_button_exit, null)
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        videoParameters.setVideoCodec(adv_video_codec.getText().toString());
                        videoParameters.setAudioCodec(adv_audio_codec.getText().toString());
                    }
                }).show();
    }

    private void showAdvancedDialog() {
        @SuppressLint("InflateParams") View viewContainer = getLayoutInflater().inflate(R.layout.layout_video_tag, null, false);
        View more_crf = viewContainer.findViewById(R.id.more_crf);
        View more_presets = viewContainer.findViewById(R.id.more_presets);
        View more_tunes = viewContainer.findViewById(R.id.more_tunes);
        View more_cpus = viewContainer.findViewById(R.id.more_cpus);
        View child_cpu = viewContainer.findViewById(R.id.child_cpu);
        final TextView adv_crf = viewContainer.findViewById(R.id.adv_crf);
        final TextView adv_presets = viewContainer.findViewById(R.id.adv_presets);
        final TextView adv_tunes = viewContainer.findViewById(R.id.adv_tunes);
        final TextView adv_cpu = viewContainer.findViewById(R.id.adv_cpu);

        // Sets how many entries the CPU popup offers: one per core, numbered 1 to cpuCount.
        final int cpuCount = Runtime.getRuntime().availableProcessors();
        child_cpu.setVisibility(cpuCount > 0 ? View.VISIBLE : View.GONE);

        // Each label shows the stored value, or a default when none is stored: the crf_32 string,
        // preset_fast, tunes_fastdecode, or one CPU.
        adv_crf.setText(!TextUtils.isEmpty(videoParameters.getCrf()) ?
                videoParameters.getCrf() : StringUtils.toHtml(getString(R.string.crf_32)));
        adv_presets.setText(!TextUtils.isEmpty(videoParameters.getPreset()) ?
                videoParameters.getPreset() : getString(R.string.preset_fast));
        adv_tunes.setText(!TextUtils.isEmpty(videoParameters.getTunes()) ?
                videoParameters.getTunes() : getString(R.string.tunes_fastdecode));
        adv_cpu.setText(!TextUtils.isEmpty(videoParameters.getCpuCount()) ?
                videoParameters.getCpuCount() : String.valueOf(1));

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int menu = 0;
                int viewId = v.getId();

                // These local ids are non-zero markers, so the menu != 0 test below opens a popup
                // for the branches that build their own list.
                int POPUP_CPU = 101;
                int POPUP_VIDEO = 102;
                int POPUP_AUDIO = 103;

                List list = null;

                // CRF and CPU choices are built as lists here, while presets and tunes come from
                // menu resources.
                if (viewId == R.id.adv_crf) {
                    menu = R.menu.menu_crfs;
                    list = Arrays.asList(
                            StringUtils.toHtml(getString(R.string.crf_0_lossless)),
                            StringUtils.toHtml(getString(R.string.crf_15)),
                            StringUtils.toHtml(getString(R.string.crf_20)),
                            StringUtils.toHtml(getString(R.string.crf_24)),
                            StringUtils.toHtml(getString(R.string.crf_28)),
                            StringUtils.toHtml(getString(R.string.crf_32)),
                            StringUtils.toHtml(getString(R.string.crf_38)),
                            StringUtils.toHtml(getString(R.string.crf_46)),
                            StringUtils.toHtml(getString(R.string.crf_51)));
                } else if (viewId == R.id.adv_presets) {
                    menu = R.menu.menu_presets;
                } else if (viewId == R.id.adv_tunes) {
                    menu = R.menu.menu_tunes;
                } else if (viewId == R.id.adv_cpu) {
                    menu = POPUP_CPU;

                    child_cpu.setVisibility(View.VISIBLE);
                    // With 4 cores, for example, the list holds "1", "2", "3" and "4".
                    list = new ArrayList<CharSequence>(cpuCount);

                    for (int i = 0; i < cpuCount; i++) {
                        list.add(new SpannableString(String.valueOf(i + 1)));
                    }
                } else if (viewId == R.id.adv_video_codec) {
                    menu = POPUP_VIDEO;
                    list = Arrays.asList(StringUtils.toHtml(getString(R.string.adv_video_codec_h264)),
                            StringUtils.toHtml(getString(R.string.adv_video_codec_mpeg4)));
                } else if (viewId == R.id.adv_audio_codec) {
                    menu = POPUP_AUDIO;
                    list = Arrays.asList(StringUtils.toHtml(getString(R.string.adv_audio_codec_aac)),
                            StringUtils.toHtml(getString(R.string.adv_audio_codec_copy)),
                            StringUtils.toHtml(getString(R.string.adv_audio_codec_mp3)));
                } else if (viewId == R.id.more_presets) {
                    showMoreInfoDialog(R.string.adv_presets, R.string.more_presets);
                } else if (viewId == R.id.more_crf) {
                    showMoreInfoDialog(R.string.adv_crfs, R.string.more_crfs);
                } else if (viewId == R.id.more_tunes) {
                    showMoreInfoDialog(R.string.adv_tunes, R.string.more_tunes);
                } else if (viewId == R.id.more_cpus) {
                    showMoreInfoDialog(R.string.adv_cpu_cores, R.string.more_cpus);
                }

                // menu stays 0 for the info icons, which have already opened their explanation
                // dialog. A non-empty list is shown as spanned items; otherwise the menu resource
                // is inflated.
                if (menu != 0) {
                    PopupMenu.OnMenuItemClickListener onMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            TextView text = (TextView) v;
                            text.setText(item.getTitle());
                            return false;
                        }
                    };

                    if (list != null && !list.isEmpty()) {
                        showSpannedPopupMenu(v, list, onMenuItemClickListener);
                    } else {
                        showPopupMenu(v, menu, onMenuItemClickListener);
                    }
                }
            }
        };

        more_crf.setOnClickListener(onClickListener);
        more_presets.setOnClickListener(onClickListener);
        more_tunes.setOnClickListener(onClickListener);
        more_cpus.setOnClickListener(onClickListener);

        adv_crf.setOnClickListener(onClickListener);
        adv_presets.setOnClickListener(onClickListener);
        adv_tunes.setOnClickListener(onClickListener);
        adv_cpu.setOnClickListener(onClickListener);

        new AlertDialog.Builder(this).setTitle(R.string.metadata_adv__).setView(viewContainer)
                .setNegativeButton(R.string.dialog_button_exit, null)
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK copies each label's plain text into videoParameters. For CRF
                        // this is the text of the label rendered through StringUtils.toHtml.
                        videoParameters.setCrf(adv_crf.getText().toString());
                        videoParameters.setTunes(adv_tunes.getText().toString());
                        videoParameters.setPreset(adv_presets.getText().toString());
                        videoParameters.setCpuCount(adv_cpu.getText().toString());
                    }
                }).show();
    }

    private void showMoreInfoDialog(int title, int resId) {
        // Shows the help text from resId, passed through StringUtils.toHtml, under the given
        // title. OK only closes the dialog.
        @SuppressLint("InflateParams") View viewContainer = getLayoutInflater().inflate(R.layout.layout_alert_message, null, false);
        TextView text_message = viewContainer.findViewById(R.id.text_message);
        text_message.setText(StringUtils.toHtml(getString(resId)));

        new AlertDialog.Builder(this).setTitle(title).setView(viewContainer)
                .setPositiveButton(R.string.dialog_button_ok, null)
                .show();
    }
}
