/*
 * Queries audio entries with a positive duration from the external media store, newest first, and
 * groups them into folders by each file's parent directory. A combined folder titled with the
 * "recently" string is placed first. load records the loader id and starts the loader.
 * onCreateLoader builds the query, and onLoadFinished hands the cursor to groupFolders.
 * groupFolders walks every row, builds the folder list, destroys the loader, clears the cached
 * column indexes and only then reports the list to the FolderListener. Column values are read
 * through the index-caching helpers inherited from MediaLoaderCallbacks.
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

import java.io.File;
import java.util.ArrayList;

/**
 * Audio folder loader
 */
public class AudioFolderLoader extends MediaLoader {

    /**
     * DURATION is stored on each item, and DATE_ADDED is stored only on the folder created by the
     * first row of that folder.
     */
    private static final String[] PROJECTION = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.SIZE,
            MediaStore.Audio.AudioColumns.DURATION
    };

    public AudioFolderLoader(Context context, LoaderManager loaderManager) {
        super(context, loaderManager);
    }

    @Override
    public void load(int loaderId, Bundle args, FolderListener callback) {

        // Kept on the outer object so groupFolders can destroy the same loader; a second load call
        // overwrites it.
        this.loaderId = loaderId;
        AudioLoaderCallbacks listener = new AudioLoaderCallbacks(context.getString(R.string.mp_recently), callback);
        // initLoader reuses a loader already registered under this id instead of creating a new
        // one.
        loaderManager.initLoader(loaderId, args, listener);
    }

    private class AudioLoaderCallbacks extends MediaLoaderCallbacks {

        AudioLoaderCallbacks(String folderName, FolderListener callback) {
            super(folderName, callback);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(context);
            loader.setProjection(PROJECTION);
            loader.setUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            // Rows with a zero, negative or NULL duration fail this comparison and never reach
            // groupFolders.
            loader.setSelection(MediaStore.Audio.Media.DURATION + " > 0");
            // Newest first, so the row that creates a folder, and whose path becomes its cover, is
            // the most recent one in that directory.
            loader.setSortOrder(MediaStore.MediaColumns.DATE_ADDED + " DESC");

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor dataCursor) {
            groupFolders(loader, dataCursor);
        }

        public void groupFolders(Loader<Cursor> loader, Cursor dataCursor) {

            // On a null cursor the method returns without destroying the loader and without
            // calling the callback.
            if (dataCursor == null) {
                return;
            }

            ArrayList<MediaFolder> folders = new ArrayList<>();
            MediaFolder allFolder = new MediaFolder("_all_", folderName);

            for (boolean hasData = dataCursor.moveToFirst(); hasData; hasData = dataCursor.moveToNext()) {

                int id = getIntColumn(dataCursor, MediaStore.MediaColumns._ID);
                String audioPath = getStringColumn(dataCursor, MediaStore.MediaColumns.DATA);
                long size = getLongColumn(dataCursor, MediaStore.MediaColumns.SIZE);
                long dateAdded = getLongColumn(dataCursor, MediaStore.MediaColumns.DATE_ADDED);
                long duration = getLongColumn(dataCursor, MediaStore.Audio.AudioColumns.DURATION);

                // Rows reporting 0 or 1 byte are skipped entirely, so they appear in neither a
                // directory folder nor the combined folder.
                if (size > 1) {

                    File file = new File(audioPath);
                    String name;
                    String bucketId;

                    // grouping by parent directory
                    String dirPath = file.getParent();
                    // The id is "_" followed by the parent path's hash, which may be negative, so
                    // the result can look like "_-1234567"; files in the same directory always get
                    // the same id.
                    bucketId = "_" + dirPath.hashCode();
                    name = new File(dirPath).getName();

                    // adding item
                    MediaFolder folder = new MediaFolder(bucketId, name);

                    int position;
                    // contains and indexOf use MediaFolder.equals, which compares bucket id and
                    // name, so a freshly built instance finds the one already listed.
                    if (!folders.contains(folder)) {
                        // setting folder properties
                        folder.setCoverPath(audioPath);
                        folder.setDateAdded(dateAdded);
                        // addItemDetailed drops paths that no longer exist on disk, so a folder
                        // can be listed with a cover but zero items.
                        folder.addItemDetailed(id, audioPath, duration, size);
                        // add folder
                        folders.add(folder);

                    } else if ((position = folders.indexOf(folder)) > -1) {

                        // Swaps the throwaway instance for the listed one so the item is stored in
                        // the folder the callback receives.
                        folder = folders.get(position);
                        folder.addItemDetailed(id, audioPath, duration, size);
                    }

                    // add to all folder
                    allFolder.addItemDetailed(id, audioPath, duration, size);
                }
            }

            // Add the all folder at first
            if (allFolder.getItems().size() > 0) {
                // setting first item as cover
                allFolder.setCoverPath(allFolder.getItems().get(0).getPath());
                // Inserted only when at least one item passed the file check; its cover is its
                // first item, which is the newest row.
                folders.add(0, allFolder);
            }

            // destroy loader
            loaderManager.destroyLoader(loaderId);
            // The cache is cleared so that a later cursor resolves its own column positions.
            columnIndexes.clear();

            // The list holds only values copied out of the cursor, so it does not depend on the
            // loader that was just destroyed.
            if (callback != null) {
                callback.onFoldersLoaded(folders);
            }
        }
    }
}
