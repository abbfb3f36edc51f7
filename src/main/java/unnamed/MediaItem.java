/*
 * Holds one media entry: its id, path, file name, duration in milliseconds and size in bytes. It
 * also holds a display string built once in the constructor. Identity is by id alone.
 */
package unnamed;

import android.text.format.DateUtils;

import java.io.File;

/**
 * Model holding media item information.
 */

public class MediaItem {

    private int id;
    private String path;
    private String fileName;
    private String info;
    private long duration;
    private long size;

    public MediaItem(int id, String path) {
        // Zero duration and size give an info string made of a zero elapsed time and the formatted
        // zero size.
        this(id, path, 0, 0);
    }

    public MediaItem(int id, String path, long duration, long size) {
        this.id = id;
        this.path = path;
        // path must be non-null, since File rejects null; fileName is the last path segment.
        this.fileName = new File(path).getName();
        this.duration = duration;
        this.size = size;//bytes

        // Milliseconds become whole seconds, so a duration of 125000 becomes 125 seconds, which is
        // shown as "02:05"; the string is not rebuilt later.
        this.info = DateUtils.formatElapsedTime(duration / 1000) + " | " + StringUtils.formatFileSize(size);
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o instanceof MediaItem) {
            // Two items with the same id are equal even when their paths differ.
            return id == ((MediaItem) o).id;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public long getDuration() {
        return duration;
    }

    public String getInfo() {
        return info;
    }
}
