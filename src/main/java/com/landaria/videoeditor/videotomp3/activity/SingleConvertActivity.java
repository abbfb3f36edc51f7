/*
 * Lets the user set up the conversion of one media file to audio: output format, trim range, tags,
 * audio settings and cover art. The result either goes to SaveActivity or back to the caller.
 * onCreate merges the IOParameters from the "data" extra into the inherited audioParameters and
 * finishes when no existing file path remains. Otherwise setupLayout binds the views and starts
 * the player, the format spinner and the cover load. When the player first becomes ready it fills
 * in the duration and audio format. If it finds no audio or no duration, probeMedia falls back to
 * cached parameters or an ffmpeg run. Dialogs and callbacks all write into the same
 * audioParameters object, which onClick finally hands on; the cover path is kept in it through
 * setEndTime and the genre through setStartTime.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdCallback;
import com.android.libary.mediapicker.activity.builder.MediaPickerBuilder;
import com.android.libary.mediapicker.glide.CacheKey;
import com.android.libary.mediapicker.glide.MediaGlide;
import com.android.libary.mediapicker.glide.MediaRequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.AppFlags;
import com.landaria.videoeditor.videotomp3.model.AudioParameters;
import com.landaria.videoeditor.videotomp3.model.IOParameters;
import com.landaria.videoeditor.videotomp3.model.MediaInfo;
import com.landaria.videoeditor.videotomp3.widget.MediaThumbView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.MimeCodecMap;
import unnamed.CompareUtils;
import unnamed.ActivityStateUtil;
import unnamed.FfmpegOutputParser;
import unnamed.FileUtils;
import unnamed.MediaTrackUtils;
import unnamed.NetworkChecker;
import unnamed.StringUtils;
import unnamed.TimeFormatter;

/**
 * Fields used here but not declared here, such as filePath, audioParameters, videoParameters,
 * player, isPlayerReady, minSelectionMs and isSingleConvert, are inherited. Only
 * View.OnClickListener is implemented in this class.
 */
public class SingleConvertActivity extends ExoPlayerActivity implements View.OnClickListener {

    /**
     * Codec of an incoming AudioParameters, or null for any other parameter type.
     * setupOutputFormatSpinner compares it case-insensitively against each format entry to pick
     * the preselected one.
     */
    private String outputFormat;

    /**
     * The cover view and its two buttons get alpha 0.2 and are disabled when the chosen codec is
     * not MP3. onClick reads that alpha to decide whether a tap does anything.
     */
    ImageView coverArt;
    View deleteCoverButton;
    View editCoverButton;
    View advanceTagButton;

    /**
     * Its label is "convert" for a standalone conversion and "OK" when this screen only returns
     * parameters to a caller.
     */
    TextView processButton;

    /**
     * Reads the launch parameters before any view exists, because setupLayout and the spinner
     * setup depend on audioParameters and outputFormat.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            IOParameters parameters = intent.getParcelableExtra("data");
            if (parameters != null) {
                // The path comes from the parameters only while filePath is empty; a non-empty
                // filePath is replaced by null here.
                filePath = TextUtils.isEmpty(filePath) ? parameters.getFilePath() : null;
                videoParameters.setCodecName(parameters.getCodecName());
                audioParameters.setCodecName(parameters.getCodecName());
                // An AudioParameters input replaces audioParameters as a whole object. Any other
                // subtype only copies its bitrate, frequency, duration, trim range and audio flag
                // into the existing object.
                if (parameters instanceof AudioParameters) {
                    audioParameters = (AudioParameters) parameters;
                    // Remembered so setupOutputFormatSpinner can preselect this format.
                    outputFormat = audioParameters.getCodec();
                } else {
                    audioParameters.setBitrateInfo(parameters.getBitrateInfo());
                    audioParameters.setFrequencyInfo(parameters.getFrequencyInfo());
                    audioParameters.setDuration(parameters.getDuration());
                    audioParameters.setTrimStart(parameters.getTrimStart());
                    audioParameters.setTrimEnd(parameters.getTrimEnd());
                    audioParameters.setHasAudio(parameters.isHasAudio());
                }
            }
        }

        // Runs before setupLayout, so the activity finishes with no views bound when the path is
        // null, empty or points to a missing file.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            finish();
            return;
        }
        setupLayout();
    }


    /**
     * Binds the layout, then starts track reading, the player, the spinner and the cover load,
     * then registers listeners and loads the banner ad.
     */
    protected void setupLayout() {
        setTransparentStatusBar();
        setContentView(R.layout.activity_single_convert);
        coverArt = findViewById(R.id.itag_cover_art);
        deleteCoverButton = findViewById(R.id.itag_delete_cover);
        editCoverButton = findViewById(R.id.itag_edit_cover);
        advanceTagButton = findViewById(R.id.btn_advance_tag);

        playerView = findViewById(R.id.video_view);
        durationText = findViewById(R.id.text_range);
        startTimeView = findViewById(R.id.text_start);
        endTimeView = findViewById(R.id.text_end);
        seekBar = findViewById(R.id.video_seek_bar);

        playOverlay = findViewById(R.id.exo_play_button);
        processButton = findViewById(R.id.btn_process);


        // These calls must come after the findViewById lookups above. setupOutputFormatSpinner wires
        // the spinner listener that enables and dims coverArt, the cover buttons and
        // advanceTagButton.
        readTrackInfo();
        preparePlayer();
        setupOutputFormatSpinner();
        // Restores a cover path already carried in the parameters; when it is null, loadCover does
        // nothing and the placeholder stays.
        loadCover(audioParameters.getEndTime());

        processButton.setText(isSingleConvert ? R.string.dialog_button_convert : R.string.dialog_button_ok);

        MediaThumbView thumbView = findViewById(R.id.time_line_view);
        // The timeline strip loads its thumbnails from the same input path that the player uses.
        thumbView.setVideoPath(filePath);

        // Fills the time views and seek bar from audioParameters before their change listeners are
        // registered below.
        refreshTimeViews();
        startTimeView.setOnVideoTimeChanged(this);
        endTimeView.setOnVideoTimeChanged(this);
        seekBar.setOnDurationListener(this);

        coverArt.setOnClickListener(this);
        deleteCoverButton.setOnClickListener(this);
        editCoverButton.setOnClickListener(this);
        advanceTagButton.setOnClickListener(this);

        processButton.setOnClickListener(this);
        findViewById(R.id.exo_controller_view).setOnTouchListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.img_info).setOnClickListener(this);
        findViewById(R.id.btn_edit_tag).setOnClickListener(this);

        // Loads the banner ad into the layout's ad container, using the inherited configuration
        // and listener.
        loadAdWithListeners(R.id.parent_ad_view, adViewConfig, tinyAdListener);
    }



    /**
     * Only request code 1004 (the cover picker started by openMediaPicker) is handled here; the
     * first path of the "output" list becomes the new cover. Other codes, and empty or cancelled
     * results, are passed to super only.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("output");
            if (paths != null && !paths.isEmpty()) {
                switch (requestCode) {
                    // result of the cover image picker
                    case 1004:
                        loadCover(paths.get(0));
                        break;
                }
            }
        }
    }

    /**
     * Dispatches all clicks registered in setupLayout by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_process:
                // In standalone mode a save dialog asks for the output name, inside the app's
                // "Video2Mp3/audio" directory, using the extension of the current codec. Otherwise
                // the edited parameters go back to the caller under "data", the same key onCreate
                // reads.
                if (isSingleConvert) {
                    showSaveDialogByRes(
                            R.string.dialog_title_video_to_audio
                            , R.string.dialog_button_convert
                            , FileUtils.getDirectory(getApplicationContext(), "Video2Mp3/audio")
                            , "Audio"
                            , audioParameters.getExtension()
                            , Collections.singletonList(audioParameters.getFilePath())
                            , new FileSaveCallback() {
                                @Override
                                public void onFileSaved(File outFile, String filePath) {
                                    audioParameters.setFormat(filePath);
                                    audioParameters.setEncoder(outFile.getPath());

                                    ArrayList<IOParameters> ioParameters = new ArrayList<>();
                                    ioParameters.add(audioParameters);

                                    Intent intent = new Intent(SingleConvertActivity.this, SaveActivity.class);
                                    intent.putExtra("from_id", hasInputPath);
                                    intent.putParcelableArrayListExtra("data_1", ioParameters);
                                    startActivityForResult(intent, 1005);

                                }
                            }
                    );
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("data", audioParameters);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.img_info:
                showPropertiesDialog();
                break;
            case R.id.itag_cover_art:
            case R.id.itag_edit_cover:
                // Alpha is the enabled test: the spinner sets it to 0.2 for non-MP3 codecs, so
                // taps on the cover or its edit button are ignored then.
                if (v.getAlpha() == 1.0f) {
                    chooseCover();
                }
                break;
            case R.id.btn_advance_tag:
                showAdvancedDialog();
                break;
            case R.id.btn_edit_tag:
                showMetadataDialog();
                break;
            case R.id.itag_delete_cover:
                if (v.getAlpha() == 1.0f) {
                    // Asks for confirmation before removing the cover; the negative button only
                    // closes the dialog.
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.dialog_title_cover_art)
                            .setMessage(R.string.dialog_message_cover_art)
                            .setNegativeButton(R.string.dialog_button_exit, null)
                            .setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clearing the cover path with setEndTime(null) drops the
                                    // cover from the output. The edit and delete buttons stay
                                    // hidden until loadCover succeeds again.
                                    audioParameters.setEndTime(null);
                                    coverArt.setImageResource(R.drawable.ic_add_box_black_24dp);
                                    editCoverButton.setVisibility(View.GONE);
                                    deleteCoverButton.setVisibility(View.GONE);
                                }
                            }).show();
                }
                break;
        }
    }


    /**
     * Fills in duration and audio details from the player the first time it reports ready.
     */
    @Override
    protected void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        super.onPlayerStateChanged(playWhenReady, playbackState);
        // isPlayerReady is set on the first ready state, so this block runs only once per
        // player.
        if (player != null && !isPlayerReady) {
            switch (playbackState) {
                case Player.STATE_READY:
                    isPlayerReady = true;
                    // Starts playback at the beginning of the trim range rather than at zero.
                    player.seekTo(audioParameters.getTrimStart());
                    long duration = player.getDuration();
                    // Player values are only used when the player knows the duration and the
                    // parameters do not. Incoming parameters that already carry a duration keep
                    // their own duration, trim end and format data.
                    if (duration > 0 && audioParameters.getDuration() <= 0) {
                        audioParameters.setFilePath(filePath);
                        audioParameters.setDuration(duration);
                        audioParameters.setTrimEnd(duration);

                        // When the whole file is no longer than the minimum selection, the minimum
                        // drops to 1000 ms. For example, a 2500 ms clip with a 3000 ms minimum
                        // ends up with a 1000 ms minimum.
                        minSelectionMs = audioParameters.getDuration() <= minSelectionMs ? 1000 : minSelectionMs;

                        Format format = player.getAudioFormat();
                        audioParameters.setHasAudio(format != null);
                        if (format != null) {
                            audioParameters.setOutputName(MimeCodecMap.getAudioCodec(format.sampleMimeType));
                            // A channel count the player reports as 0 or less is treated as
                            // stereo.
                            audioParameters.setChannels(format.channelCount > 0 ? format.channelCount : 2);
                            if (format.bitrate > 0) {
                                // Bitrate is converted from bits to kilobits with integer
                                // division, so 128000 becomes "128kbps".
                                audioParameters.setBitrateInfo(format.bitrate / 1000 + "kbps");
                            }

                            if (format.sampleRate > 0) {
                                audioParameters.setFrequencyInfo(format.sampleRate + "Hz");
                            }
                        }
                        refreshTimeViews();
                    }
                    // Still no audio track or no duration after the player's data: probeMedia
                    // takes over. It also runs when the incoming parameters said there was no
                    // audio.
                    if (!audioParameters.isHasAudio() || audioParameters.getDuration() <= 0) {
                        probeMedia();
                    }
                    break;
            }
        }
    }

    /**
     * If the player cannot open the file, the duration and audio flag come from probing instead.
     */
    @Override
    protected void onPlayerError(ExoPlaybackException error) {
        super.onPlayerError(error);
        probeMedia();
    }

    /**
     * Opens the picker directly for premium users or when AppFlags.debugMode is already true.
     * Otherwise it shows a rewarded ad first. The reward sets that static flag, and the picker
     * opens only when the ad closes with the flag set, so later calls skip the ad while the flag
     * stays true.
     */
    private void chooseCover() {
        if (!NetworkChecker.isPremium(this)  && !AppFlags.debugMode) {
            showRewardedAd(true, new AdCallback() {
                @Override
                public void onRewarded(String type, String amount) {
                    AppFlags.debugMode = true;
                }

                @Override
                public void onClosed() {
                    if (AppFlags.debugMode) {
                        openMediaPicker();
                    }
                }

            });
        } else {
            openMediaPicker();
        }
    }

    /**
     * Asks for exactly one image or video. The result comes back in onActivityResult under request
     * code 1004.
     */
    private void openMediaPicker() {
        new MediaPickerBuilder()
                .setMediaType(MediaPickerBuilder.TYPE_IMAGE | MediaPickerBuilder.TYPE_VIDEO)
                .setMaxCount(1)
                .setSingleChoice(true)
                .setPickerActivity(CustomMediaPickerActivity.class)
                .setOptionActivity(CustomOptionPickerActivity.class)
                .start(this, 1004);
    }

    /**
     * Pushes the duration, trim range and minimum selection from audioParameters into both time
     * fields, the duration label and the range seek bar, and places the seek bar's position at the
     * trim start.
     */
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

    /**
     * Makes the whole file the selection end: trimEnd becomes the full duration, while trimStart
     * is left as it was.
     */
    private void applyDuration(long duration, boolean hasAudio) {
        audioParameters.setFilePath(filePath);
        audioParameters.setHasAudio(hasAudio);
        audioParameters.setDuration(duration);
        audioParameters.setTrimEnd(duration);

        minSelectionMs = audioParameters.getDuration() <= minSelectionMs ? 1000 : minSelectionMs;
        refreshTimeViews();
    }

    /**
     * Takes the codec label from the probe, using the video MIME type as a hint, and takes its
     * duration and audio flag.
     */
    private void applyProbeResult(MediaInfo infoProbe) {
        audioParameters.setCodecName(infoProbe.formatLabel(videoParameters.getMimeType()));
        // The hasAudio flag is set from the probe's audio flag.
        applyDuration(infoProbe.getDurationMs(), infoProbe.isHasAudio());
    }

    /**
     * Avoids running ffmpeg when earlier parameters for the same path are usable. In both branches
     * the no-sound dialog follows, and it shows only if hasAudio is still false.
     */
    private void probeMedia() {
        IOParameters infoProbe = getMediaParameters(filePath, false);
        // Cached parameters are used when they have a duration and are marked as audio or prepared.
        // Otherwise ffmpeg is run on the input.
        if (infoProbe != null && infoProbe.getDuration() > 0 && (infoProbe.isHasAudio() || infoProbe.isPrepared())) {
            applyDuration(infoProbe.getDuration(), infoProbe.isHasAudio());
            showNoSoundDialog();
        } else {
            // The ffmpeg run is asynchronous. onFinish returns early when the activity is already
            // finishing or destroyed, so no views or dialogs are touched after it has gone.
            runFfmpegOnInput(filePath, new FfmpegOutputParser() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    if (!ActivityStateUtil.isFinishingOrDestroyed(SingleConvertActivity.this)) {
                        try {
                            MediaInfo infoProbe = getMediaInfo();
                            applyProbeResult(infoProbe);
                            showNoSoundDialog();
                        } catch (Throwable ignore) {
                            showNoSoundDialog();
                        }
                    }
                }
            });
        }
    }


    /**
     * Lets the user either leave the screen or go on as if the file has sound. Its contact line
     * links to the feedback email.
     */
    private void showNoSoundDialog() {
        // Only shown when the media is still marked as having no sound.
        if (!audioParameters.isHasAudio()) {
            View promotionView = getLayoutInflater().inflate(R.layout.dialog_layout_broken_view, null, false);
            TextView messageTextView = promotionView.findViewById(R.id.text_message);
            TextView contactUsText = promotionView.findViewById(R.id.text_contact);
            messageTextView.setText(R.string.dialog_message_media_no_sound);
            String text = getString(R.string.dialog_message_contact_us);

            SpannableString spannableString = new SpannableString(text);
            // the part after the last period becomes the contact link
            int linkStart = text.lastIndexOf(".") + 1;
            // If the string has no period, linkStart is -1 + 1 = 0 and no link is added. If it
            // ends with a period, the span covers zero characters.
            if (linkStart > 0) {
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        sendFeedbackEmail();
                    }
                }, linkStart, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            contactUsText.setMovementMethod(LinkMovementMethod.getInstance());
            contactUsText.setText(spannableString);
            contactUsText.setVisibility(View.VISIBLE);
            // Not cancelable, so the user must choose one of the two buttons.
            new AlertDialog.Builder(this)
                    .setView(promotionView)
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

                            // With sound confirmed but no known duration, the file is marked as
                            // having audio and the trim controls are disabled and dimmed to 0.25.
                            // The range can then not be edited.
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


    /**
     * Edits four tags. The title maps to label, artist to sourcePath, album to outputName and
     * genre to startTime. Values are written only when OK is pressed; "exit" or a dismiss leaves
     * audioParameters unchanged.
     */
    private void showMetadataDialog() {
        View metadataLayout = getLayoutInflater().inflate(R.layout.layout_metadata_tag, null, false);
        TextView titleText = metadataLayout.findViewById(R.id.itag_title);
        TextView artistText = metadataLayout.findViewById(R.id.itag_artist);
        TextView albumText = metadataLayout.findViewById(R.id.itag_album);
        TextView genreText = metadataLayout.findViewById(R.id.itag_genre);

        titleText.setText(audioParameters.getLabel());
        artistText.setText(audioParameters.getSourcePath());
        albumText.setText(audioParameters.getOutputName());
        // An empty stored genre shows the "unknown" text, and pressing OK then stores that text as
        // the genre.
        genreText.setText(TextUtils.isEmpty(audioParameters.getStartTime()) ? getString(R.string.itag_genre_unknown) : audioParameters.getStartTime());

        genreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a genre from the menu only changes the text view; it is saved with the
                // other fields on OK.
                showPopupMenu(v, R.menu.menu_genres, new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        genreText.setText(item.getTitle());
                        return false;
                    }
                });
            }
        });

        // The keyboard is shown for the title field and hidden again by the dismiss listener,
        // whichever button closed the dialog.
        showKeyboardDelayed(titleText);

        new AlertDialog.Builder(this)
                .setTitle(R.string.metadata_edit_itag)
                .setView(metadataLayout)
                .setNegativeButton(R.string.dialog_button_exit, null)
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        audioParameters.setLabel(titleText.getText().toString());
                        audioParameters.setOutputName(albumText.getText().toString());
                        audioParameters.setSourcePath(artistText.getText().toString());
                        audioParameters.setStartTime(genreText.getText().toString());
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hideKeyboard(titleText);
                    }
                })
                .show();


    }


    /**
     * Edits sample rate, bitrate, channels and volume as displayed strings and a 0–100 slider.
     * Like the tag dialog, nothing is saved unless OK is pressed.
     */
    private void showAdvancedDialog() {
        View advancedView = getLayoutInflater().inflate(R.layout.layout_advance_tag, null, false);
        TextView frequencyText = advancedView.findViewById(R.id.adv_frequency);
        TextView bitrateText = advancedView.findViewById(R.id.adv_bitrate);
        TextView channelText = advancedView.findViewById(R.id.adv_channel);
        TextView volumeText = advancedView.findViewById(R.id.adv_volume);

        SeekBar volumeSeek = advancedView.findViewById(R.id.adv_seekbar);

        // Empty values show the 44100 Hz and 96 kbps labels. Stored values get "Hz" or "bps"
        // appended for display.
        frequencyText.setText(TextUtils.isEmpty(audioParameters.getSampleRate()) ? getString(R.string.adv_frequency_44100hz)
                : audioParameters.getSampleRate() + "Hz");
        bitrateText.setText(TextUtils.isEmpty(audioParameters.getBitrate()) ? getString(R.string.adv_bitrate_96kbps) : audioParameters.getBitrate() + "bps");
        channelText.setText(audioParameters.getChannels() == 2 ? R.string.adv_channel_stereo : R.string.adv_channel_mono);
        // Volume is a float factor shown as a percentage, so 0.75 puts the slider at 75 and shows
        // "75%".
        volumeSeek.setProgress((int) (audioParameters.getVolume() * 100));
        volumeText.setText(volumeSeek.getProgress() + "%");

        View.OnClickListener popupClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Built anew on each tap, and filled only for the three option views.
                List<String> popupList = new ArrayList<>();
                switch (v.getId()) {
                    case R.id.adv_frequency:
                        List<String> frequenciesList = Arrays.asList(
                                getString(R.string.adv_frequency_8000hz),
                                getString(R.string.adv_frequency_16000hz),
                                getString(R.string.adv_frequency_22050hz),
                                getString(R.string.adv_frequency_44100hz),
                                getString(R.string.adv_frequency_48000hz)
                        );
                        // A frequency reported by the source that is not one of the presets, such
                        // as "32000Hz", is offered first, ahead of the standard list.
                        boolean isExist = false;
                        for (String freq : frequenciesList) {
                            isExist = CompareUtils.isEqual(freq, audioParameters.getFrequencyInfo());
                            if (isExist) {
                                break;
                            }
                        }
                        if (!isExist && !TextUtils.isEmpty(audioParameters.getFrequencyInfo())) {
                            popupList.add(audioParameters.getFrequencyInfo());
                        }
                        popupList.addAll(frequenciesList);
                        break;
                    case R.id.adv_bitrate:
                        List<String> bitrateList = Arrays.asList(
                                getString(R.string.adv_bitrate_64kbps),
                                getString(R.string.adv_bitrate_96kbps),
                                getString(R.string.adv_bitrate_128kbps),
                                getString(R.string.adv_bitrate_192kbps),
                                getString(R.string.adv_bitrate_256kbps),
                                getString(R.string.adv_bitrate_320kbps)
                        );
                        isExist = false;
                        for (String bitrate : bitrateList) {
                            isExist = CompareUtils.isEqual(bitrate, audioParameters.getBitrateInfo());
                            if (isExist) {
                                break;
                            }
                        }
                        if (!isExist && !TextUtils.isEmpty(audioParameters.getBitrateInfo())) {
                            popupList.add(audioParameters.getBitrateInfo());
                        }
                        popupList.addAll(bitrateList);
                        break;
                    case R.id.adv_channel:
                        // Channels always offer just the two fixed choices.
                        popupList = Arrays.asList(
                                getString(R.string.adv_channel_stereo),
                                getString(R.string.adv_channel_mono));
                        break;
                }
                if (!popupList.isEmpty()) {
                    showTextPopupMenu(v, popupList, new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            ((TextView) v).setText(item.getTitle());
                            return false;
                        }
                    });
                }
            }
        };
        frequencyText.setOnClickListener(popupClickListener);
        bitrateText.setOnClickListener(popupClickListener);
        channelText.setOnClickListener(popupClickListener);

        volumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                volumeText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        new AlertDialog.Builder(this)
                .setTitle(R.string.metadata_adv__)
                .setView(advancedView)
                .setNegativeButton(R.string.dialog_button_exit, null)
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rate and bitrate are stored as the exact text shown, including any unit
                        // suffix.
                        audioParameters.setSampleRate(frequencyText.getText().toString());
                        audioParameters.setBitrate(bitrateText.getText().toString());

                        // The text is matched against the two localized labels: stereo gives 2,
                        // mono gives 1. Any other text leaves the channel count unchanged.
                        String channelDescription = channelText.getText().toString();
                        if (!TextUtils.isEmpty(channelDescription)) {
                            String stereoText = getString(R.string.adv_channel_stereo);
                            String monoText = getString(R.string.adv_channel_mono);
                            if (channelDescription.equals(stereoText)) {
                                audioParameters.setChannels(2);
                            } else if (channelDescription.equals(monoText)) {
                                audioParameters.setChannels(1);
                            }
                        }

                        // Converts the slider back to a factor, so 50 is stored as 0.5.
                        audioParameters.setVolume(volumeSeek.getProgress() / 100F);
                    }
                }).show();
    }


    /**
     * Builds the spinner list from the audio_output_format array and works out which position to
     * preselect. Adding the fast entry shifts every later item by one.
     */
    protected void setupOutputFormatSpinner() {
        String[] formatList = getResources().getStringArray(R.array.audio_output_format);
        List<String> outputList = new ArrayList<>();
        int defaultFormatIndex = -1;
        // Example: for entries mp3, aac, wav with AAC audio, the list becomes mp3, fast, aac, wav
        // and the index is 1. If outputFormat is "wav", i is 2 and the index becomes 3, its
        // shifted position. If nothing matches and no fast entry is added, the index stays -1.
        for (int i = 0; i < formatList.length; i++) {
            // a fast AAC entry is listed in front of AAC when the source has audio
            if (audioParameters.isAacAudio() && CompareUtils.isEqual(formatList[i], "aac")) {
                outputList.add(getString(R.string.audio_output_format_acc_fast));
                if (defaultFormatIndex <= -1) {
                    defaultFormatIndex = i;
                }
            }
            outputList.add(formatList[i]);
            if (CompareUtils.isEqualIgnoreCase(outputFormat, formatList[i])) {
                if (defaultFormatIndex > -1) {
                    defaultFormatIndex = i + 1;
                } else {
                    defaultFormatIndex = i;
                }
            }
        }

        Spinner outputFormatSpinner = findViewById(R.id.spinner_output);
        setupSpinnerAllCaps(outputFormatSpinner, outputList, defaultFormatIndex, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the selected display text as the codec, the fast entry included. Cover
                // editing is enabled at full alpha only for an MP3 codec; advanceTagButton follows
                // isTranscodable and keeps its alpha.
                Object item = parent.getItemAtPosition(position);
                if (item != null) {
                    audioParameters.setCodec(item.toString());
                    float tagAlpha = !audioParameters.isMp3Codec() ? 0.2f : 1.0f;
                    boolean tagsEnabled = tagAlpha == 1.0f;
                    audioParameters.setEnabled(tagsEnabled);
                    advanceTagButton.setEnabled(audioParameters.isTranscodable());
                    coverArt.setEnabled(tagsEnabled);
                    deleteCoverButton.setEnabled(tagsEnabled);
                    editCoverButton.setEnabled(tagsEnabled);
                    coverArt.setAlpha(tagAlpha);
                    deleteCoverButton.setAlpha(tagAlpha);
                    editCoverButton.setAlpha(tagAlpha);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * Accepts a path String, a CacheKey or any other Glide-loadable object; a null cover or
     * unbound views skip the load. The image is decoded at 400×400 with centre crop, and both
     * Glide caches are skipped, so each call decodes from the source.
     */
    protected void loadCover(Object cover) {
        if (coverArt != null && editCoverButton != null && deleteCoverButton != null && cover != null) {
            MediaRequestOptions options = new MediaRequestOptions()
                    .override(400, 400)
                    .placeholder(R.drawable.ic_add_box_black_24dp)
                    .error(R.drawable.ic_add_box_black_24dp)
                    .fallback(R.drawable.ic_add_box_black_24dp)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .dontAnimate();
            MediaGlide.getRequestManager(getApplicationContext())
                    .asBitmap()
                    .load(cover)
                    .apply(options)
                    .into(new CustomViewTarget<ImageView, Bitmap>(coverArt) {
                        // These two callbacks do nothing, so a failed or cleared load leaves both
                        // the view and the stored cover path as they were.
                        @Override
                        protected void onResourceCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                        }

                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                            // Skips work when the bitmap is already recycled or the activity is
                            // going away, since the result would write a file and touch views.
                            if (!bitmap.isRecycled() && !ActivityStateUtil.isFinishingOrDestroyed(SingleConvertActivity.this)) {
                                try {
                                    String src;
                                    // The source string is only used to build a stable file name:
                                    // the same source always maps to the same file under
                                    // "tmp-cover", which a later load overwrites.
                                    if (cover instanceof String) {
                                        src = (String) cover;
                                    } else if (cover instanceof CacheKey) {
                                        src = ((CacheKey) cover).getPath();
                                    } else {
                                        src = cover.toString();
                                    }

                                    File outputDir = FileUtils.getDirectory(SingleConvertActivity.this, "tmp-cover");
                                    File outputFile = new File(outputDir, StringUtils.toKey(src) + ".jpg");
                                    FileOutputStream fos = new FileOutputStream(outputFile);
                                    // Re-encodes at JPEG quality 100, so the stored cover is
                                    // always a JPEG, whatever the picked source type.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.close();
                                    // The view and audioParameters change only after the file
                                    // exists, so the stored cover path always points to a written
                                    // file. Any exception is ignored and the previous cover stays.
                                    if (outputFile.exists()) {
                                        view.setImageBitmap(bitmap);
                                        audioParameters.setEndTime(outputFile.getPath());
                                        editCoverButton.setVisibility(View.VISIBLE);
                                        deleteCoverButton.setVisibility(View.VISIBLE);
                                    }
                                } catch (Throwable ignore) {

                                }
                            }
                        }
                    });
        }
    }


}
