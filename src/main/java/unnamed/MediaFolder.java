/*
 * Represents one folder: a bucket id, a display name, a cover path, the date added and a list of
 * MediaItem entries. Equality and hashing use both the bucket id and the name, and the loaders
 * rely on this to find an existing folder with contains and indexOf. Items are added only when
 * their path names an existing file, so the item count can be lower than the number of rows
 * offered.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Model to group media items by folder
 */
public class MediaFolder {

    private String name;
    private String coverPath;
    private String bucketId;
    private long dateAdded;
    /**
     * getItems returns this list itself, so callers that change it change the folder.
     */
    private ArrayList<MediaItem> items = new ArrayList<>();

    public MediaFolder(String bucketId, String name) {
        this.bucketId = bucketId;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o instanceof MediaFolder) {
            MediaFolder other = (MediaFolder) o;

            boolean hasBucketId = !TextUtils.isEmpty(bucketId);
            boolean otherHasBucketId = !TextUtils.isEmpty(other.bucketId);
            // Both ids must be non-empty, so two distinct folders with empty bucket ids never
            // compare equal, even when their names match.
            return hasBucketId && otherHasBucketId && TextUtils.equals(bucketId, other.bucketId) && TextUtils.equals(name, other.name);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Folders that are equal share the same bucket id and name, so they always get the same
        // hash, which keeps equals and hashCode consistent.
        int result = 0;
        if (!TextUtils.isEmpty(bucketId)) {
            result = bucketId.hashCode();
            if (!TextUtils.isEmpty(name)) {
                // With bucket id "_12" and name "Music", the result is 31 * "_12".hashCode() +
                // "Music".hashCode().
                result = 31 * result + name.hashCode();
            }
        } else if (!TextUtils.isEmpty(name)) {
            result = name.hashCode();
        }

        return result;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getName() {
        return name;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public ArrayList<MediaItem> getItems() {
        return items;
    }

    public void addItem(int id, String path, long size) {
        // Duration is fixed at 0, which the item formats as a zero elapsed time.
        addItemDetailed(id, path, 0, size);
    }

    public void addItemDetailed(int id, String path, long duration, long size) {
        // A missing file is dropped silently; the caller gets no signal.
        if (isValidFile(path)) {
            items.add(new MediaItem(id, path, duration, size));
        }
    }

    public void insertItem(int index, int id, String path, long duration, long size) {

        if (isValidFile(path)) {
            // The index must lie between 0 and the current size, or ArrayList throws; the check
            // applies only when the file exists.
            items.add(index, new MediaItem(id, path, duration, size));
        }
    }

    private boolean isValidFile(String path) {
        boolean result = false;

        // A null or blank path returns false without touching the file system.
        if (path != null && path.trim().length() > 0) {
            try {
                File file = new File(path);
                // Any exception raised while checking, such as a SecurityException, counts as an
                // invalid file.
                result = file.exists();
            } catch (Exception e) {
                // ignore
            }
        }

        return result;
    }
}
