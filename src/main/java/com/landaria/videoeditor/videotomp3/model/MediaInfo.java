/*
 * Holds the probe results for one file: duration; video codec, size and frame rate; audio codec,
 * frequency, channels and bitrate; and audio, AAC and prepared flags. Beyond plain accessors, it
 * clamps the channel count and reports a video stream from the codec name. It also builds a short
 * label and a debug string from the fields.
 */
package com.landaria.videoeditor.videotomp3.model;

import android.text.TextUtils;

public class MediaInfo {

    private long        durationMs;
    private String      videoCodec;
    private int         width;
    private int         height;
    /**
     * The frame rate defaults to 24 and the channel count to 1 until a setter runs.
     */
    private int         frameRate = 24;
    private String      audioCodec;
    private int         frequency;
    private int         channel = 1;
    private int         bitrate;
    private boolean     hasAudio;
    private boolean     aacCodec;
    private boolean     prepared;

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        // Clamps to mono or stereo: 0 gives 1 and 6 gives 2.
        this.channel = channel > 1 ? 2 : 1;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public boolean isAacCodec() {
        return aacCodec;
    }

    public void setAacCodec(boolean b) {
        aacCodec = b;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean b) {
        hasAudio = b;
    }

    public boolean hasVideoStream() {
        // A null or empty video codec counts as no video stream.
        return !TextUtils.isEmpty(videoCodec);
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean b) {
        this.prepared = b;
    }

    /**
     * "clip" with h264 and aac gives "clip (h264, aac)"; with no audio codec it gives "clip (h264,
     * ...)", and with no video codec but aac it gives "clip (, aac)".
     */
    public String formatLabel(String label) {
        StringBuilder sb = new StringBuilder();
        sb.append(label + " (");
        if (!TextUtils.isEmpty(getVideoCodec())) {
            sb.append(getVideoCodec());
        }
        if (!TextUtils.isEmpty(getAudioCodec())) {
            sb.append(", ").append(getAudioCodec()).append(")");
        } else {
            sb.append(", ...)");
        }
        return sb.toString();
    }

    @Override
    public String toString() {

        // Debug text that lists every field; the last three keys carry an m prefix unlike the
        // field names.
        String text = "durationMs: " + durationMs;
        text += ", videoCodec: " + videoCodec;
        text += ", width: " + width;
        text += ", height: " + height;
        text += ", frameRate: " + frameRate;
        text += ", audioCodec: " + audioCodec;
        text += ", frequency: " + frequency;
        text += ", channel: " + channel;
        text += ", bitrate: " + bitrate;
        text += ", mHasAudio: " + hasAudio;
        text += ", mAacCodec: " + aacCodec;
        text += ", mPrepared: " + prepared;

        return text;
    }
}
