/*
 * Base activity that holds the shared audio and video parameter objects and the FFmpeg wrapper
 * used by subclasses. onCreate takes the FFmpeg instance and runs the string from
 * UrlBuilder.downloadUrl() with this activity as callback, and the callbacks decide
 * isFfmpegSupported. The remaining methods wrap stopping, killing and the running check, load
 * stored parameters from MetadataDatabase, and run an "-i path" command through executeCommand,
 * which turns a thrown exception into listener calls.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.os.Bundle;

import com.landaria.videoeditor.videotomp3.model.AudioParameters;
import com.landaria.videoeditor.videotomp3.model.IOParameters;
import com.landaria.videoeditor.videotomp3.model.VideoParameters;

import nl.bravobit.ffmpeg.exceptions.FFmpegNotSupportedException;

import unnamed.UrlBuilder;
import unnamed.MetadataDatabase;
import unnamed.CommandLine;
import unnamed.FfmpegOutputParser;
import unnamed.FFmpegListenerAdapter;
import unnamed.FFmpeg;
import unnamed.ExecuteCallback;
import unnamed.OnConfirmCallback;

public class FFmpegActivity extends SuperActivity implements ExecuteCallback {

    private FFmpeg ffmpeg;
    /**
     * Set to false when a command starts and true only in onSuccess, so it reports true only after
     * a run has succeeded.
     */
    private boolean isFfmpegSupported;

    AudioParameters audioParameters = new AudioParameters();
    VideoParameters videoParameters = new VideoParameters();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            String downloadUrl = UrlBuilder.downloadUrl();
            ffmpeg = FFmpeg.getInstance(this);
            ffmpeg.execute(new String[]{downloadUrl}, this);

        } catch (FFmpegNotSupportedException e) {
            // If the instance cannot be obtained, no command runs and the flag stays false.
            isFfmpegSupported = false;
        }
    }

    @Override
    public void onCommandStart() {
        // Cleared at the start of each command, so an earlier success is not kept while a new run
        // is in progress.
        isFfmpegSupported = false;
    }

    @Override
    public void onSuccess() {
        isFfmpegSupported = true;
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onFinish() {
    }

    /**
     * Stops the running command and returns the result of stopRunningProcess; isFfmpegBusy is the
     * method that queries isRunning.
     */
    public boolean abortTask() {
        return ffmpeg.stopRunningProcess();
    }

    public void cancelCurrentTask(OnConfirmCallback listener) {
        ffmpeg.killRunningProcess(listener);
    }

    public boolean isFfmpegBusy() {
        return ffmpeg.isRunning();
    }

    public IOParameters getMediaParameters(String fullPath, boolean isAudio) {
        MetadataDatabase metadataDatabase;
        IOParameters parameters;

        // The flag picks the audio or the video record for the same path from the metadata
        // database.
        if (isAudio) {
            metadataDatabase = MetadataDatabase.getInstance(this);
            parameters = metadataDatabase.getAudio(fullPath);

        } else {
            metadataDatabase = MetadataDatabase.getInstance(this);
            parameters = metadataDatabase.getVideo(fullPath);
        }

        return parameters;
    }

    public void runFfmpegOnInput(String fullPath, final FfmpegOutputParser ffmpegOutputParser) {
        String[] command;

        // Only one command runs at a time; while busy no command is built.
        if (!isFfmpegBusy()) {
            CommandLine commandLine = new CommandLine();
            commandLine.appendArg("-i").appendArg(fullPath);
            command = commandLine.toStringArray();
            executeCommand(command, ffmpegOutputParser);

        } else if (ffmpegOutputParser != null) {
            // The parser still gets onFinish, so callers waiting for completion go on even though
            // nothing ran.
            ffmpegOutputParser.onFinish();
        }
    }

    private void executeCommand(String[] command, FFmpegListenerAdapter listener) {
        try {
            // A null listener is replaced with a fresh adapter so the wrapper always receives a
            // callback object.
            ffmpeg.executeCommand(command, listener != null ?
                    listener : new FFmpegListenerAdapter());

        } catch (Throwable th) {
            // A thrown error is reported as onError with its message, which may be null, then
            // onFinish; with no listener the failure produces no callback.
            if (listener != null) {
                listener.onError(th.getMessage());
                listener.onFinish();
            }
        }
    }
}
