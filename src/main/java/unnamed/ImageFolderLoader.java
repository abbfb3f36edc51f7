/*
 * Loads JPEG and PNG images from the external media store, newest first, and groups them by the
 * store's bucket id and bucket display name. A combined folder is placed in front of the list.
 * load records the loader id and starts the loader through the LoaderManager. onCreateLoader
 * builds the filtered query, and onLoadFinished hands the cursor to groupFolders. groupFolders
 * builds the list, clears the column-index cache and calls the FolderListener before destroying
 * the loader. Items are added without a duration, so each item's duration stays 0.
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
 * Image folder loader
 */
public class ImageFolderLoader extends MediaLoader {

    /**
     * Grouping uses the store's own bucket columns instead of the parent-directory hashing the
     * audio loader uses.
     */
    private static final String[] PROJECTION = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.SIZE
    };

    public ImageFolderLoader(Context context, LoaderManager loaderManager) {
        super(context, loaderManager);
    }

    @Override
    public void load(int loaderId, Bundle args, final FolderListener callback) {

        this.loaderId = loaderId;
        // The string passed here becomes the combined folder's name through the callbacks'
        // folderName field.
        ImageLoaderCallbacks listener = new ImageLoaderCallbacks(context.getString(R.string.mp_recently), callback);
        loaderManager.initLoader(loaderId, args, listener);
    }

    private class ImageLoaderCallbacks extends MediaLoaderCallbacks {

        ImageLoaderCallbacks(String folderName, FolderListener callback) {
            super(folderName, callback);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(context);
            loader.setProjection(PROJECTION);
            loader.setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            loader.setSortOrder(MediaStore.MediaColumns.DATE_ADDED + " DESC");
            // Three alternatives joined with OR; the placeholders are filled in order by the
            // selection args that follow.
            loader.setSelection(MediaStore.MediaColumns.MIME_TYPE + "=? or "
                    + MediaStore.MediaColumns.MIME_TYPE + "=? or "
                    + MediaStore.MediaColumns.MIME_TYPE + "=? ");

            // Matching is exact, so an image whose stored MIME type is any other string is not
            // returned.
            loader.setSelectionArgs(new String[]{"image/jpeg", "image/png", "image/jpg"});
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor dataCursor) {
            groupFolders(loader, dataCursor);
        }

        public void groupFolders(Loader<Cursor> loader, Cursor dataCursor) {

            if (dataCursor == null) {
                return;
            }

            ArrayList<MediaFolder> folders = new ArrayList<>();
            // The combined folder is built before the loop, so it takes the field value, not the
            // per-row local declared inside the loop.
            final MediaFolder allFolder = new MediaFolder("_all_", folderName);

            for (boolean hasData = dataCursor.moveToFirst(); hasData; hasData = dataCursor.moveToNext()) {

                int id = getIntColumn(dataCursor, MediaStore.MediaColumns._ID);
                String folderId = getStringColumn(dataCursor, MediaStore.Images.ImageColumns.BUCKET_ID);
                // This local shadows the callbacks' folderName field for the rest of the loop
                // body.
                String folderName = getStringColumn(dataCursor, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                String imagePath = getStringColumn(dataCursor, MediaStore.MediaColumns.DATA);
                long size = getLongColumn(dataCursor, MediaStore.MediaColumns.SIZE);
                long dateAdded = getLongColumn(dataCursor, MediaStore.MediaColumns.DATE_ADDED);


                // Entries of 0 or 1 byte are left out of both the bucket folder and the combined
                // folder.
                if (size > 1) {

                    // adding item
                    MediaFolder folder = new MediaFolder(folderId, folderName);
                    int position;
                    if (!folders.contains(folder)) {
                        // setting folder properties
                        folder.setCoverPath(imagePath);
                        folder.setDateAdded(dateAdded);
                        // addItem records a duration of 0 and still skips paths that are missing
                        // on disk.
                        folder.addItem(id, imagePath, size);

                        folders.add(folder);

                    } else if ((position = folders.indexOf(folder)) > -1) {

                        // Replaces the new instance with the listed one so the item lands in the
                        // folder that is returned.
                        folder = folders.get(position);
                        folder.addItem(id, imagePath, size);
                    }

                    // add to all folder
                    allFolder.addItem(id, imagePath, size);
                }
            }

            // Add the all folder at first
            if (allFolder.getItems().size() > 0) {
                // setting first item as cover
                allFolder.setCoverPath(allFolder.getItems().get(0).getPath());
                // Added only when at least one file passed the existence check; the cover is the
                // newest surviving image.
                folders.add(0, allFolder);
            }

            // Here the cache is cleared and the callback runs before the loader is destroyed.
            columnIndexes.clear();
            if (callback != null) {
                callback.onFoldersLoaded(folders);
            }

            // destroy loader
            loaderManager.destroyLoader(loaderId);
        }
    }
}
