/*
 * Mutable record of one conversion run: a state code, progress, elapsed time, source file, whether
 * it is an audio job, a pending count and an error message. It holds no logic, and each field
 * changes only through its setter.
 */
package com.landaria.videoeditor.videotomp3.model;

import java.io.File;

public class ConvertTask {

    /**
     * Integer state code whose values are chosen by the callers that set it.
     */
    private int state;
    private float progress;
    private long elapsedTime;
    private File source;
    private boolean audio;
    private int pendingCount;
    private String errorMessage;

    public ConvertTask() {}

    /**
     * Sets only the state and the source. Progress, elapsed time and the pending count start at 0,
     * and audio starts false.
     */
    public ConvertTask(int state, File src) {
        this.state = state;
        this.source = src;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setProgress(float f) {
        progress = f;
    }

    public float getProgress() {
        return progress;
    }

    public void setElapsedTime(long l) {
        elapsedTime = l;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setSource(File f) {
        source = f;
    }

    public File getSource() {
        return source;
    }

    public void setAudio(boolean b) {
        audio = b;
    }

    public boolean isAudio() {
        return audio;
    }

    public void setPendingCount(int n) { pendingCount = n; }

    public int getPendingCount() { return pendingCount; }

    public void setErrorMessage(String s) { errorMessage = s; }
}
