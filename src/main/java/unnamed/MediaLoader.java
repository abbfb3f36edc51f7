/*
 * Shared base for the audio, image and video folder loaders. It holds the context, the
 * LoaderManager and the id of the loader currently in use. Its inner MediaLoaderCallbacks carries
 * the folder name and listener for one load. It also caches column-name-to-index lookups, so each
 * column is resolved once per cursor and not on every row. Subclasses must clear that cache after
 * each load.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Super class for Media loaders
 */
public abstract class MediaLoader {

    /**
     * Package-private so subclasses and their inner callbacks can reach these fields directly.
     */
    Context context;
    int loaderId;
    LoaderManager loaderManager;

    public MediaLoader(Context context, LoaderManager loaderManager) {
        this.context = context;
        this.loaderManager = loaderManager;
    }

    public abstract void load(int loaderId, Bundle args, final FolderListener callback);

    /**
     * Base loader callback implementation with utility methods.
     */
    abstract class MediaLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        FolderListener callback;
        /**
         * Filled lazily by getColumnIndex and shared by all rows of one cursor; a stale entry
         * would give wrong positions for a cursor with a different projection.
         */
        Map<String, Integer> columnIndexes;
        String folderName;

        MediaLoaderCallbacks(String folderName, FolderListener callback) {
            this.folderName = folderName;
            this.callback = callback;
            columnIndexes = new ConcurrentHashMap<>();
        }

        /**
         * The callbacks keep no reference to the cursor, so there is nothing to release here; the
         * method is final, so subclasses cannot add reset handling.
         */
        @Override
        public final void onLoaderReset(Loader<Cursor> loader) {
            // empty
        }

        private int getColumnIndex(Cursor dataCursor, String columnName) {

            int result = -1;

            // On a cache hit the stored index is used and the cursor is not consulted.
            if (columnIndexes.containsKey(columnName)) {
                result = columnIndexes.get(columnName);
            }

            if (result == -1) {
                try {
                    // getColumnIndexOrThrow throws IllegalArgumentException for an absent column;
                    // that case and any other failure return -1.
                    result = dataCursor.getColumnIndexOrThrow(columnName);
                } catch (Throwable tr) {
                    return result;
                }

                // Only valid indexes are cached, so an absent column is looked up again on every
                // row.
                if (result > -1) {
                    try {
                        columnIndexes.put(columnName, result);
                    } catch (Throwable tr) {
                        return result;
                    }
                }
            }
            return result;
        }

        int getIntColumn(Cursor dataCursor, String columnName) {
            int result = 0;
            int columnIndex = getColumnIndex(dataCursor, columnName);

            // An absent column yields 0; for example, a cursor without DURATION makes every item's
            // duration 0.
            if (columnIndex > -1) {
                result = dataCursor.getInt(columnIndex);
            }
            return result;
        }

        long getLongColumn(Cursor dataCursor, String columnName) {
            long result = 0;
            int columnIndex = getColumnIndex(dataCursor, columnName);

            if (columnIndex > -1) {
                result = dataCursor.getLong(columnIndex);
            }

            return result;
        }

        String getStringColumn(Cursor dataCursor, String columnName) {
            String result = "";
            int columnIndex = getColumnIndex(dataCursor, columnName);

            // An absent column yields "", but a NULL value in a present column comes back as
            // whatever getString returns for it.
            if (columnIndex > -1) {
                result = dataCursor.getString(columnIndex);
            }

            return result;
        }
    }
}
