package com.landaria.videoeditor.videotomp3.model;

import java.io.File;

/**
 * The mutable state of one conversion job. None of the setters validate their input.
 */
public class ConvertTask {

    private int taskId;
    private float progress;
    private long bytesDone;
    private File source;
    private boolean cancelled;
    private int retryCount;
    private String errorMessage;

    public ConvertTask() {}

    /**
     * Sets only the id and the source. Progress, bytes done and retries start at 0, and cancelled
     * starts false.
     */
    public ConvertTask(int id, File src) {
        this.taskId = id;
        this.source = src;
    }

    public void setTaskId(int id) {
        this.taskId = id;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setProgress(float f) {
        progress = f;
    }

    public float getProgress() {
        return progress;
    }

    public void setBytesDone(long l) {
        bytesDone = l;
    }

    public long getBytesDone() {
        return bytesDone;
    }

    public void setSource(File f) {
        source = f;
    }

    public File getSource() {
        return source;
    }

    public void setCancelled(boolean b) {
        cancelled = b;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setRetryCount(int n) { retryCount = n; }

    public int getRetryCount() { return retryCount; }

    public void setErrorMessage(String s) { errorMessage = s; }
}
