/*
 * Base splash that owns the ffmpeg runner. onCreate calls initFFmpeg, which runs an initial
 * command with this activity as its ExecuteCallback. onSuccess and onFailure set the support flag,
 * and onFinish is the hook subclasses override to continue. probeInput runs ffmpeg on one input
 * file and reports through the given parser.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.os.Bundle;

import com.android.appsupport.internal.ads.activity.SplashAdActivity;

import nl.bravobit.ffmpeg.exceptions.FFmpegNotSupportedException;

import unnamed.CommandLine;
import unnamed.ExecuteCallback;
import unnamed.FFmpeg;
import unnamed.FFmpegListenerAdapter;
import unnamed.FfmpegOutputParser;
import unnamed.UrlBuilder;

/**
 * Starts the ffmpeg runner on create and records support through onSuccess and onFailure.
 * Subclasses probe files with probeInput.
 */
public class SplashFFmpegActivity extends SplashAdActivity implements ExecuteCallback {
    private FFmpeg ffmpeg;
    private boolean ffmpegSupported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after super.onCreate, so a subclass that overrides initFFmpeg can set its
        // content before calling super.
        initFFmpeg();
    }

    protected void initFFmpeg() {
        try {
            String[] cmd = new String[]{UrlBuilder.downloadUrl()};
            ffmpeg = FFmpeg.getInstance(this);
            ffmpeg.execute(cmd, this);
        } catch (FFmpegNotSupportedException e) {
            // ffmpegSupported is false until onSuccess, so isFfmpegSupported also reads false
            // before the check completes. onFinish lets the splash go on with its timer.
            ffmpegSupported = false;
            onFinish();
        }
    }

    @Override
    public void onCommandStart() {
    }

    @Override
    public void onFailure() {
        ffmpegSupported = false;
    }

    @Override
    public void onSuccess() {
        ffmpegSupported = true;
    }

    protected boolean isFfmpegSupported() {
        return this.ffmpegSupported;
    }

    protected boolean isFfmpegRunning() {
        return ffmpeg.isRunning();
    }

    public void probeInput(String inputPath, final FfmpegOutputParser outputParser) {
        // A busy runner skips the probe. onFinish fires at once, without onError, so callers get
        // no failure signal.
        if (isFfmpegRunning()) {
            if (outputParser != null) {
                outputParser.onFinish();
            }
            return;
        }
        CommandLine cmdBuilder = new CommandLine();
        // Only an input is given, with no output file, so the run just reports on the input for
        // the parser to read.
        cmdBuilder.appendArg("-i").appendArg(inputPath);
        runFFmpegCommand(cmdBuilder.toStringArray(), outputParser);
    }

    private void runFFmpegCommand(String[] command, FFmpegListenerAdapter listener) {
        try {
            // A null listener is replaced by an empty adapter, so executeCommand always gets one.
            ffmpeg.executeCommand(command, listener == null ? new FFmpegListenerAdapter() : listener);
        } catch (Throwable ex) {
            // On a throw the listener gets onError and then onFinish, so callback-driven chains
            // such as SplashActivity's probe loop still move on.
            if (listener != null) {
                listener.onError(ex.getMessage());
                listener.onFinish();
            }
        }
    }

    /**
     * Empty by default. SplashActivity overrides it to start the media refresh.
     */
    @Override
    public void onFinish() {
    }
}
