/*
 * Splash screen that refreshes stored media metadata after the ffmpeg check finishes and before
 * moving on. onFinish starts the chain. If ffmpeg is supported, loadAudioItems fetches the entries
 * that need a refresh, processNextAudio probes them one at a time, the results are saved, and the
 * same steps then run for videos. An unsupported or busy ffmpeg, or an empty list, skips ahead.
 * The chain ends in scheduleSplashEnd, which waits and then shows a splash ad or goes straight to
 * MenuActivity. itemIndex and pendingPaths are shared by the audio and video passes and reset
 * before each one.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdDismissCallback;
import com.android.appsupport.internal.ads.AdNetwork;
import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.AudioParameters;
import com.landaria.videoeditor.videotomp3.model.MediaInfo;
import com.landaria.videoeditor.videotomp3.model.VideoParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.ActivityStateUtil;
import unnamed.FileNames;
import unnamed.FfmpegOutputParser;
import unnamed.InvalidRequestChecker;
import unnamed.MetadataDatabase;
import unnamed.PrefHelper;

public class SplashActivity extends SplashFFmpegActivity {

    /**
     * Entries the database returns for refresh. The probe loop changes these objects in place
     * before they are saved.
     */
    private List<AudioParameters> audioList;
    private List<VideoParameters> videoList;
    /**
     * Cursor shared by both passes. The post-increment in processNextAudio and processNextVideo
     * moves it forward before each probe starts.
     */
    private int itemIndex;
    /**
     * Paths of the items sent to probe, in list order. Its size is compared with the list size to
     * decide whether to save.
     */
    private List<String> pendingPaths = new ArrayList<>();
    private MetadataDatabase mediaRepository;

    /**
     * The base onCreate calls this method. The layout and mediaRepository must be ready before
     * super starts the ffmpeg check, because its callbacks lead to onFinish and the database
     * reads.
     */
    @Override
    protected void initFFmpeg() {
        setupWindowFlags();
        setContentView(R.layout.activity_splash);
        ((TextView) findViewById(R.id.app_version)).setText("v1.1.9");

        mediaRepository = MetadataDatabase.getInstance(this);

        super.initFFmpeg();
    }

    private void setupWindowFlags() {
        try {
            final Window window = getWindow();
            if (window != null) {
                // From Lollipop on, the layout is drawn under a fully transparent status bar. On
                // KitKat only a translucent bar is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void createAdDisplay() {
        super.createAdDisplay();
    }

    @Override
    protected List<AdNetwork> getPrimaryNetworks() {
        return Arrays.asList(AdNetwork.ADM, AdNetwork.FAN, AdNetwork.APPNEXT, AdNetwork.MAD);
    }

    private void showSplashAd(boolean showSplashAd) {
        if (showSplashAd) {
            // Only FAN is tried for the splash ad. onAdShown records SPLASH_AD, so later launches
            // take the shorter, rationed path in scheduleSplashEnd.
            showAdForNetworks(new AdDismissCallback() {
                @Override
                public void onAdDismissed() {
                    openMenuActivity();
                }

                @Override
                public void onAdShown() {
                    PrefHelper.putString(SplashActivity.this, "SPLASH_AD", "true");
                }
            }, Collections.singletonList(AdNetwork.FAN));
        } else {
            openMenuActivity();
        }
    }

    private void openMenuActivity() {
        // Finishing first takes the splash off the back stack, so Back from the menu does not
        // return here. The original intent's action is passed on to MenuActivity.
        finish();

        final Intent intent = getIntent();
        final Intent menuIntent = new Intent(this, MenuActivity.class);
        menuIntent.setAction(intent != null ? intent.getAction() : null);
        startActivity(menuIntent);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // The flag is set only by onSuccess. If the check failed or has not yet reported success,
        // the metadata refresh is skipped and the splash just runs its timer.
        if (isFfmpegSupported()) {
            loadAudioItems();
        } else {
            scheduleSplashEnd();
        }
    }

    private void scheduleSplashEnd() {
        // A first launch waits 4000 ms and always tries an ad. Once a splash ad has been shown, or
        // when InvalidRequestChecker blocks, the wait drops to 2000 ms and shouldShowAd(10, 4)
        // decides whether to show one.
        boolean showAds = true;
        long splashDelay = 4000;
        if (PrefHelper.getBoolean(this, "SPLASH_AD", false) || InvalidRequestChecker.isBlocked(this)) {
            showAds = shouldShowAd(10, 4);
            splashDelay = 2000;
        }

        final boolean show = showAds;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed runnable can fire after the user has left. The state check stops it
                // from opening the menu from a finished splash.
                if (!ActivityStateUtil.isFinishingOrDestroyed(SplashActivity.this)) {
                    try {
                        showSplashAd(show);
                    } catch (Exception ignored) {
                    }
                }
            }
        }, splashDelay);
    }

    private void loadAudioItems() {
        // If ffmpeg is already busy, no probes can run, so the whole refresh is skipped for this
        // launch.
        if (isFfmpegRunning()) {
            scheduleSplashEnd();
            return;
        }

        // getInvalidAudios fills this list with ids to drop and returns the entries to refresh.
        // The drops are deleted before any probing starts.
        final ArrayList<String> deletedAudioIds = new ArrayList<>();
        audioList = mediaRepository.getInvalidAudios(deletedAudioIds);
        mediaRepository.deleteByIds(deletedAudioIds);

        if (audioList == null || audioList.isEmpty()) {
            loadVideoItems();
            return;
        }

        itemIndex = 0;
        pendingPaths.clear();
        processNextAudio();
    }

    // Probes each stored audio with ffmpeg one after another and saves the refreshed metadata at the end
    private void processNextAudio() {
        // Reached when the list is used up. Results are saved only if every item was sent to
        // probe. For example, with 3 audios, the index reaches 3 with 3 paths, so updateAudios
        // runs. The video pass follows either way.
        if (audioList == null || itemIndex < 0 || itemIndex >= audioList.size()) {
            if (audioList != null && pendingPaths.size() == audioList.size()) {
                ArrayList<AudioParameters> audios = new ArrayList<>(audioList);
                mediaRepository.updateAudios(pendingPaths, audios);
            }
            loadVideoItems();
            return;
        }

        final AudioParameters audio = audioList.get(itemIndex++);
        pendingPaths.add(audio.getFilePath());

        // If ffmpeg is busy, probeInput calls onFinish at once, so the item is still updated
        // from whatever getMediaInfo holds.
        probeInput(audio.getFilePath(), new FfmpegOutputParser() {
            @Override
            public void onFinish() {
                super.onFinish();

                final MediaInfo mediaInfo = getMediaInfo();

                audio.setDuration(mediaInfo.getDurationMs());
                audio.setHasAudio(mediaInfo.isHasAudio());
                audio.setAacAudio(mediaInfo.isAacCodec());
                audio.setPrepared(mediaInfo.isPrepared());
                audio.setChannels(mediaInfo.getChannel());

                // Frequency and bitrate labels are set only for positive values. For example,
                // 44100 gives "44100Hz" and 128 gives "128kbps".
                if (mediaInfo.getFrequency() > 0)
                    audio.setFrequencyInfo(mediaInfo.getFrequency() + "Hz");

                if (mediaInfo.getBitrate() > 0)
                    audio.setBitrateInfo(mediaInfo.getBitrate() + "kbps");

                final String type = FileNames.getExtension(audio.getFilePath(), "");
                audio.setMimeType(type);

                // For example, an .mp3 file whose codec is mp3 gets "mp3(mp3)". An empty codec
                // leaves the codec name unchanged.
                if (!TextUtils.isEmpty(mediaInfo.getAudioCodec()))
                    audio.setCodecName(type + "(" + mediaInfo.getAudioCodec() + ")");

                // The next probe starts only from this callback, so this loop never runs two
                // probes at once.
                processNextAudio();
            }
        });
    }

    private void loadVideoItems() {
        // The video pass starts only after the audio pass, with the same busy check.
        if (isFfmpegRunning()) {
            scheduleSplashEnd();
            return;
        }

        final ArrayList<String> deletedVideoIds = new ArrayList<>();
        videoList = mediaRepository.getInvalidVideos(deletedVideoIds);
        mediaRepository.deleteByIds(deletedVideoIds);

        if (videoList == null || videoList.isEmpty()) {
            scheduleSplashEnd();
            return;
        }

        itemIndex = 0;
        pendingPaths.clear();
        processNextVideo();
    }

    private void processNextVideo() {
        if (videoList == null || itemIndex < 0 || itemIndex >= videoList.size()) {
            // Same save rule as for audio. For example, with 2 videos and both probed,
            // updateVideos runs, and then the splash timer starts.
            if (videoList != null && pendingPaths.size() == videoList.size()) {
                ArrayList<VideoParameters> videos = new ArrayList<>(videoList);
                mediaRepository.updateVideos(pendingPaths, videos);
            }
            scheduleSplashEnd();
            return;
        }

        final VideoParameters video = videoList.get(itemIndex++);

        pendingPaths.add(video.getFilePath());

        probeInput(video.getFilePath(), new FfmpegOutputParser() {
            @Override
            public void onFinish() {
                super.onFinish();

                final MediaInfo mediaInfo = getMediaInfo();

                video.setDuration(mediaInfo.getDurationMs());
                video.setHasAudio(mediaInfo.isHasAudio());
                video.setAacAudio(mediaInfo.isAacCodec());
                video.setPrepared(mediaInfo.isPrepared());
                video.setFrameRate(mediaInfo.getFrameRate());
                video.setWidth(mediaInfo.getWidth());
                video.setHeight(mediaInfo.getHeight());

                final String type = FileNames.getExtension(video.getFilePath(), "");
                video.setMimeType(type);
                // The codec label comes from MediaInfo.formatLabel, given the file extension.
                video.setCodecName(mediaInfo.formatLabel(type));

                // Moves on to the next video only after this probe has reported.
                processNextVideo();
            }
        });
    }
}
