/*
 * Loads videos from the external media store, leaving out .mpg and .mpeg paths, newest first. It
 * groups them by bucket id and bucket display name, with a combined folder placed first. load
 * records the loader id and starts the loader. onCreateLoader builds the filtered query, and
 * onLoadFinished passes the cursor to groupFolders. groupFolders keeps rows larger than one byte
 * and adds each one, with its duration, to its bucket folder and to the combined folder. It then
 * clears the column-index cache, calls the FolderListener and destroys the loader, in that order.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.landaria.videoeditor.videotomp3.R;

import java.util.ArrayList;

/**
 * Video folder loader
 */
public class VideoFolderLoader extends MediaLoader {

    /**
     * Bucket and duration columns are requested here so groupFolders can group rows and show
     * durations.
     */
    private static final String[] PROJECTION = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.SIZE,
            MediaStore.Video.VideoColumns.DURATION
    };

    public VideoFolderLoader(Context context, LoaderManager loaderManager) {
        super(context, loaderManager);
    }

    @Override
    public void load(int loaderId, Bundle args, final FolderListener callback) {

        this.loaderId = loaderId;
        // The resource string becomes the combined folder's name through the callbacks' folderName
        // field.
        VideoLoaderCallbacks listener = new VideoLoaderCallbacks(context.getString(R.string.mp_recently), callback);
        loaderManager.initLoader(loaderId, args, listener);
    }

    private class VideoLoaderCallbacks extends MediaLoaderCallbacks {

        VideoLoaderCallbacks(String folderName, FolderListener callback) {
            super(folderName, callback);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(context);
            loader.setProjection(PROJECTION);
            loader.setUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            // SQLite's LIKE ignores ASCII case by default, so names ending in ".MPG" or ".MPEG"
            // are excluded too.
            loader.setSelection(MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.mpg' AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.mpeg'");
            // Newest first, so the row that creates each folder supplies its cover and date.
            loader.setSortOrder(MediaStore.MediaColumns.DATE_ADDED + " DESC");
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor dataCursor) {
            groupFolders(loader, dataCursor);
        }

        public void groupFolders(Loader<Cursor> loader, Cursor dataCursor) {

            // A null cursor ends the method without destroying the loader or calling the callback.
            if (dataCursor == null) {
                return;
            }

            ArrayList<MediaFolder> folders = new ArrayList<>();
            // Built before the loop, so it takes the field's resource string rather than any
            // bucket name.
            MediaFolder allFolder = new MediaFolder("_all_", folderName);

            for (boolean hasData = dataCursor.moveToFirst(); hasData; hasData = dataCursor.moveToNext()) {

                int id = getIntColumn(dataCursor, MediaStore.MediaColumns._ID);
                String folderId = getStringColumn(dataCursor, MediaStore.Images.ImageColumns.BUCKET_ID);
                // This local shadows the callbacks' folderName field inside the loop.
                String folderName = getStringColumn(dataCursor, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                String videoPath = getStringColumn(dataCursor, MediaStore.MediaColumns.DATA);
                long size = getLongColumn(dataCursor, MediaStore.MediaColumns.SIZE);
                long dateAdded = getLongColumn(dataCursor, MediaStore.MediaColumns.DATE_ADDED);
                // Stored in milliseconds; VideoAdapter shows "n/a" for a value of 0 or less.
                long duration = getLongColumn(dataCursor, MediaStore.Video.VideoColumns.DURATION);

                // Files of 0 or 1 byte are skipped entirely.
                if (size > 1) {

                    // adding item
                    MediaFolder folder = new MediaFolder(folderId, folderName);

                    int position;
                    // Matching uses both bucket id and name; rows with an empty bucket id never
                    // match and each one creates its own folder.
                    if (!folders.contains(folder)) {
                        // setting folder properties
                        folder.setCoverPath(videoPath);
                        folder.setDateAdded(dateAdded);
                        // Items whose file is missing are dropped, so the folder may be listed
                        // with its cover but no items.
                        folder.addItemDetailed(id, videoPath, duration, size);
                        // add folder
                        folders.add(folder);

                    } else if ((position = folders.indexOf(folder)) > -1) {

                        // Replaces the new instance with the listed one so the item is stored in
                        // the folder that is returned.
                        folder = folders.get(position);
                        folder.addItemDetailed(id, videoPath, duration, size);
                    }

                    // add to all folder
                    allFolder.addItemDetailed(id, videoPath, duration, size);
                }
            }

            // Add the all folder at first
            if (allFolder.getItems().size() > 0) {
                // setting first item as cover
                allFolder.setCoverPath(allFolder.getItems().get(0).getPath());
                // Added only when at least one file exists; its cover is the newest surviving
                // video.
                folders.add(0, allFolder);
            }

            // The cache is cleared and the callback runs before the loader is destroyed.
            columnIndexes.clear();
            if (callback != null) {
                callback.onFoldersLoaded(folders);
            }

            // destroy loader
            loaderManager.destroyLoader(loaderId);
        }
    }
}
