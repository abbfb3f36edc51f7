package com.landaria.videoeditor.videotomp3.model;

/**
 * A plain holder of output encoding settings. The numbers start at 0 and the strings at null, and
 * no setter checks its input.
 */
public class OutputSettings {

    /**
     * Kept as plain ints, unlike the text forms used in AudioParameters. This class does not fix
     * their units.
     */
    private int bitrate;
    private int sampleRate;
    private boolean stereo;
    private String codec;
    private int threadCount;
    private String outputPath;
    private String mimeType;
    private String title;

    public OutputSettings() {}

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public boolean isStereo() {
        return stereo;
    }

    public void setStereo(boolean stereo) {
        this.stereo = stereo;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
