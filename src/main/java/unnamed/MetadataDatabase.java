/*
 * Keeps audio and video metadata in two SQLite tables behind one shared helper, each row keyed by
 * StringUtils.toKey of its file path. Inserts write whole rows and replace any row with the same
 * key; updates find a row by the key of an old path and rewrite it, id included; deletes remove
 * the given keys from both tables. Queries read rows newest first, report rows whose file is gone
 * through a caller list, and remove matched paths from the caller's wanted list. Each write runs
 * in one transaction that skips rows that fail, and cursor column indexes are cached per table.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.landaria.videoeditor.videotomp3.model.AudioParameters;
import com.landaria.videoeditor.videotomp3.model.IOParameters;
import com.landaria.videoeditor.videotomp3.model.VideoParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MetadataDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "itag_metadata.db";
    private final String audioTable = "tbl_audio";
    private final String videoTable = "tbl_video";
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * helper.
     */
    private static volatile MetadataDatabase instance = null;

    private final String idColumn = "_id";
    private final String filePathColumn = "file_path";
    private final String fileNameColumn = "file_name";
    private final String fileExtColumn = "file_ext";
    private final String fileInfoColumn = "file_info";
    private final String fileSizeColumn = "file_size";
    private final String lastModifiedColumn = "last_modified";
    private final String durationColumn = "duration";
    //audio
    private final String bitrateColumn = "bitrate";
    private final String frequencyColumn = "frequency";
    private final String channelColumn = "channel";
    private final String tagTitleColumn = "tag_title";
    private final String tagAlbumColumn = "tag_album";
    private final String tagGenreColumn = "tag_genre";
    private final String tagArtistColumn = "tag_artist";
    private final String hasAudioColumn = "has_audio";
    private final String aacCodecColumn = "aac_codec";
    private final String preparedColumn = "prepared";
    //video
    private final String frameRateColumn = "frame_rate";
    private final String widthColumn = "width";
    private final String heightColumn = "height";

    /**
     * Every audio query projects this fixed array, so a column's cursor index is the same in each
     * audio query and can be cached in audioCache.
     */
    private final String[] audioColumns = {
            idColumn,
            filePathColumn,
            fileNameColumn,
            fileExtColumn,
            fileInfoColumn,
            fileSizeColumn,
            lastModifiedColumn,
            durationColumn,
            bitrateColumn,
            frequencyColumn,
            channelColumn,
            tagTitleColumn,
            tagAlbumColumn,
            tagArtistColumn,
            tagGenreColumn,
            hasAudioColumn,
            aacCodecColumn,
            preparedColumn
    };

    /**
     * Plays the same role for video queries and videoCache; indexes differ from the audio
     * projection, e.g. index 8 is frame_rate here but bitrate there, so the two caches must stay
     * separate.
     */
    private final String[] videoColumns = {
            idColumn,
            filePathColumn,
            fileNameColumn,
            fileExtColumn,
            fileInfoColumn,
            fileSizeColumn,
            lastModifiedColumn,
            durationColumn,
            frameRateColumn,
            widthColumn,
            heightColumn,
            hasAudioColumn,
            aacCodecColumn,
            preparedColumn
    };

    /**
     * Sorts rows by last_modified, newest first, and query results keep this order.
     */
    private final String latestFirstOrder = lastModifiedColumn + " DESC";
    /**
     * Used by updateTable; the bound argument must already be a key made by StringUtils.toKey.
     */
    private final String idWhereClause = idColumn + " = ?";
    /**
     * A row counts as invalid if its duration is not positive, or it has no audio and was never
     * marked prepared; e.g. duration 5000, has_audio 0, prepared 1 does not match.
     */
    private final String invalidAudioWhereClause = durationColumn + " <= 0 OR " +
            "(" + hasAudioColumn + " <= 0 AND " + preparedColumn + " <= 0) ";
    /**
     * For video, a positive duration still counts as invalid when audio, width or height is
     * missing and the row is not prepared; e.g. width 0 with prepared 0 matches, while width 0
     * with prepared 1 does not.
     */
    private final String invalidVideoWhereClause = durationColumn + " <= 0 OR " +
            "((" + hasAudioColumn + " <= 0 OR " + widthColumn + " <= 0 OR " + heightColumn + " <= 0) " +
            "AND " + preparedColumn + " <= 0)";

    /**
     * Version 2 goes to SQLiteOpenHelper, and a stored database at any other version runs
     * onUpgrade or onDowngrade. Each cache's initial capacity is its table's column count.
     */
    private MetadataDatabase(final Context context) {
        super(context, DB_NAME, null, 2);
        audioCache = new ConcurrentHashMap<>(audioColumns.length);
        videoCache = new ConcurrentHashMap<>(videoColumns.length);
    }

    /**
     * The unsynchronized check skips the lock once the instance exists, and the second check
     * inside the lock stops two threads that both saw null from building two helpers. The
     * application context is kept, so the singleton does not hold on to the caller's context.
     */
    public static MetadataDatabase getInstance(final Context context) {
        if (instance == null) {
            synchronized (MetadataDatabase.class) {
                if (instance == null) {
                    instance = new MetadataDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        final StringBuilder audioQuery = new StringBuilder();
        audioQuery.append("CREATE TABLE IF NOT EXISTS ");
        audioQuery.append(audioTable).append("(");
        audioQuery.append(idColumn).append(" TEXT PRIMARY KEY, ");
        audioQuery.append(filePathColumn).append(" TEXT, ");
        audioQuery.append(fileNameColumn).append(" TEXT, ");
        audioQuery.append(fileExtColumn).append(" TEXT, ");
        audioQuery.append(fileInfoColumn).append(" TEXT, ");
        audioQuery.append(fileSizeColumn).append(" INTEGER DEFAULT 0, ");
        audioQuery.append(lastModifiedColumn).append(" INTEGER DEFAULT 0, ");
        audioQuery.append(durationColumn).append(" INTEGER DEFAULT 0, ");
        audioQuery.append(bitrateColumn).append(" TEXT, ");
        audioQuery.append(frequencyColumn).append(" TEXT, ");
        // A row written without a channel count gets 2.
        audioQuery.append(channelColumn).append(" TINYINT(1) DEFAULT 2,");
        audioQuery.append(tagTitleColumn).append(" TEXT, ");
        audioQuery.append(tagAlbumColumn).append(" TEXT, ");
        audioQuery.append(tagArtistColumn).append(" TEXT, ");
        audioQuery.append(tagGenreColumn).append(" TEXT, ");
        audioQuery.append(hasAudioColumn).append(" TINYINT(1) DEFAULT 0,");
        audioQuery.append(aacCodecColumn).append(" TINYINT(1) DEFAULT 0,");
        audioQuery.append(preparedColumn).append(" TINYINT(1) DEFAULT 0");
        audioQuery.append(");");

        final StringBuilder videoQuery = new StringBuilder();
        videoQuery.append("CREATE TABLE IF NOT EXISTS ");
        videoQuery.append(videoTable).append("(");
        videoQuery.append(idColumn).append(" TEXT PRIMARY KEY, ");
        videoQuery.append(filePathColumn).append(" TEXT, ");
        videoQuery.append(fileNameColumn).append(" TEXT, ");
        videoQuery.append(fileExtColumn).append(" TEXT, ");
        videoQuery.append(fileInfoColumn).append(" TEXT, ");
        videoQuery.append(fileSizeColumn).append(" INTEGER DEFAULT 0, ");
        videoQuery.append(lastModifiedColumn).append(" INTEGER DEFAULT 0, ");
        videoQuery.append(durationColumn).append(" INTEGER DEFAULT 0, ");
        videoQuery.append(frameRateColumn).append(" INTEGER DEFAULT 0, ");
        videoQuery.append(widthColumn).append(" INTEGER DEFAULT 0, ");
        videoQuery.append(heightColumn).append(" INTEGER DEFAULT 0, ");
        videoQuery.append(hasAudioColumn).append(" TINYINT(1) DEFAULT 0,");
        videoQuery.append(aacCodecColumn).append(" TINYINT(1) DEFAULT 0,");
        videoQuery.append(preparedColumn).append(" TINYINT(1) DEFAULT 0");
        videoQuery.append(");");
        // IF NOT EXISTS lets onCreate run again from onUpgrade and onDowngrade, or over tables
        // that already exist, without failing.
        db.execSQL(audioQuery.toString());
        db.execSQL(videoQuery.toString());
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + audioTable);
        db.execSQL("DROP TABLE IF EXISTS " + videoTable);
        onCreate(db);
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + audioTable);
        db.execSQL("DROP TABLE IF EXISTS " + videoTable);
        onCreate(db);
    }

    /**
     * Goes through the list form, so single and batch inserts share one transaction path.
     */
    public void insertAudio(final AudioParameters audioParameters) {
        insertAudio(Collections.singletonList(audioParameters));
    }

    public void insertAudio(final List<AudioParameters> audioParametersList) {
        // An empty list returns at once without opening the database.
        if (audioParametersList.size() > 0) {
            final SQLiteDatabase db = getWritableDatabase();
            if (null != db) {
                // One transaction covers the whole batch: a row that throws is skipped by the
                // inner catch, and setTransactionSuccessful still commits the others.
                db.beginTransaction();
                try {
                    for (final AudioParameters audioParameters : audioParametersList) {
                        try {
                            if (null == audioParameters) continue;
                            final ContentValues values = new ContentValues();
                            // The key comes from the path, so inserting a file that is already
                            // stored replaces its row.
                            values.put(idColumn, StringUtils.toKey(audioParameters.getFilePath()));
                            values.put(filePathColumn, audioParameters.getFilePath());
                            values.put(fileNameColumn, audioParameters.getFileName());
                            // fileExt holds the MIME type and fileInfo the codec name; queryAudio
                            // reads them back into the same fields.
                            values.put(fileExtColumn, audioParameters.getMimeType());
                            values.put(fileInfoColumn, audioParameters.getCodecName());
                            values.put(fileSizeColumn, audioParameters.getFileSize());
                            values.put(lastModifiedColumn, audioParameters.getLastModified());
                            values.put(durationColumn, audioParameters.getDuration());
                            values.put(bitrateColumn, audioParameters.getBitrateInfo());
                            values.put(frequencyColumn, audioParameters.getFrequencyInfo());
                            values.put(channelColumn, audioParameters.getChannels());
                            // The four tag columns hold label, output name, source path and start
                            // time in that order, and queryAudio restores them through the
                            // matching setters.
                            values.put(tagTitleColumn, audioParameters.getLabel());
                            values.put(tagAlbumColumn, audioParameters.getOutputName());
                            values.put(tagArtistColumn, audioParameters.getSourcePath());
                            values.put(tagGenreColumn, audioParameters.getStartTime());
                            values.put(hasAudioColumn, audioParameters.isHasAudio() ? 1 : 0);
                            values.put(aacCodecColumn, audioParameters.isAacAudio() ? 1 : 0);
                            values.put(preparedColumn, audioParameters.isPrepared() ? 1 : 0);

                            // CONFLICT_REPLACE removes any old row with the same _id before
                            // inserting, so every column is taken from these values.
                            db.insertWithOnConflict(audioTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        } catch (Throwable t) {
                            //ignore
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Throwable th) {
                    //ignore
                } finally {
                    // endTransaction commits only if setTransactionSuccessful was reached; an
                    // error before that rolls back the whole batch, and an error from
                    // endTransaction itself is swallowed.
                    try {
                        db.endTransaction();
                    } catch (Throwable e) {
                        //ignore
                    }
                }
            }
        }
    }

    public void saveAll(final List<AudioParameters> audioParametersList) {
        insertAudio(audioParametersList);
    }

    public void insertVideo(final VideoParameters videoParameters) {
        insertVideos(Collections.singletonList(videoParameters));
    }

    /**
     * Same flow as insertAudio, writing frame rate, width and height in place of the audio-only
     * columns.
     */
    public void insertVideos(final List<VideoParameters> videoParametersList) {
        if (videoParametersList.size() > 0) {
            final SQLiteDatabase db = getWritableDatabase();
            if (null != db) {
                db.beginTransaction();
                try {
                    for (final VideoParameters videoParameters : videoParametersList) {
                        try {
                            if (null == videoParameters) continue;
                            final ContentValues values = new ContentValues();
                            values.put(idColumn, StringUtils.toKey(videoParameters.getFilePath()));
                            values.put(filePathColumn, videoParameters.getFilePath());
                            values.put(fileNameColumn, videoParameters.getFileName());
                            values.put(fileExtColumn, videoParameters.getMimeType());
                            values.put(fileInfoColumn, videoParameters.getCodecName());
                            values.put(fileSizeColumn, videoParameters.getFileSize());
                            values.put(lastModifiedColumn, videoParameters.getLastModified());
                            values.put(durationColumn, videoParameters.getDuration());
                            values.put(frameRateColumn, videoParameters.getFrameRate());
                            values.put(widthColumn, videoParameters.getWidth());
                            values.put(heightColumn, videoParameters.getHeight());
                            values.put(hasAudioColumn, videoParameters.isHasAudio() ? 1 : 0);
                            values.put(aacCodecColumn, videoParameters.isAacAudio() ? 1 : 0);
                            values.put(preparedColumn, videoParameters.isPrepared() ? 1 : 0);

                            db.insertWithOnConflict(videoTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        } catch (Throwable t) {
                            //ignore
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Throwable th) {
                    //ignore
                } finally {
                    try {
                        db.endTransaction();
                    } catch (Throwable e) {
                        //ignore
                    }
                }
            }
        }
    }

    /**
     * The single-item forms wrap the path and parameters in one-element lists for updateTable.
     */
    public boolean updateAudio(final String oldPath, final AudioParameters audioParameters) {
        return updateTable(audioTable, Collections.singletonList(oldPath), Collections.singletonList(audioParameters));
    }

    public boolean update(final String oldPath, final AudioParameters audioParameters) {
        return updateAudio(oldPath, audioParameters);
    }

    /**
     * Paths and parameters are paired by index and the lists must be the same length, or nothing
     * is written.
     */
    public boolean updateAudios(final List<String> oldPathList, final List<? extends IOParameters> audioParametersList) {
        return updateTable(audioTable, oldPathList, audioParametersList);
    }

    public boolean updateVideo(final String oldPath, final VideoParameters videoParameters) {
        return updateTable(videoTable, Collections.singletonList(oldPath), Collections.singletonList(videoParameters));
    }

    public boolean updateVideos(final List<String> oldPathList, final List<? extends IOParameters> videoParametersList) {
        return updateTable(videoTable, oldPathList, videoParametersList);
    }

    /**
     * Returns true when at least one row changed. A size mismatch returns false before the
     * database is opened. Entries with null parameters or an empty old path are skipped, and a row
     * whose update throws is skipped while the rest still commit.
     */
    private boolean updateTable(final String tableName, final List<String> oldPathIds, final List<? extends IOParameters> parametersList) {
        if (oldPathIds.size() != parametersList.size()) return false;
        int rows = 0;
        final SQLiteDatabase db = getWritableDatabase();
        if (null != db) {
            db.beginTransaction();
            try {
                for (int i = 0; i < parametersList.size(); i++) {
                    final IOParameters ioParameters = parametersList.get(i);
                    final String oldPathId = oldPathIds.get(i);
                    if (null == ioParameters || TextUtils.isEmpty(oldPathId)) continue;
                    try {
                        final ContentValues values = new ContentValues();
                        // The id is computed from the new path while the WHERE clause uses the old
                        // one, so a renamed file's row moves to the new key.
                        values.put(idColumn, StringUtils.toKey(ioParameters.getFilePath()));
                        values.put(filePathColumn, ioParameters.getFilePath());
                        values.put(fileNameColumn, ioParameters.getFileName());
                        values.put(fileExtColumn, ioParameters.getMimeType());
                        values.put(fileInfoColumn, ioParameters.getCodecName());
                        values.put(fileSizeColumn, ioParameters.getFileSize());
                        values.put(lastModifiedColumn, ioParameters.getLastModified());
                        values.put(durationColumn, ioParameters.getDuration());
                        // Only the subtype's own columns are written: for audio the tag columns
                        // keep their stored values, and a parameters object of neither subtype
                        // leaves all type-specific columns as they were.
                        if (ioParameters instanceof AudioParameters) {
                            final AudioParameters parameters = (AudioParameters) ioParameters;
                            values.put(bitrateColumn, parameters.getBitrateInfo());
                            values.put(frequencyColumn, parameters.getFrequencyInfo());
                            values.put(channelColumn, parameters.getChannels());
                        } else if (ioParameters instanceof VideoParameters) {
                            final VideoParameters parameters = (VideoParameters) ioParameters;
                            values.put(frameRateColumn, parameters.getFrameRate());
                            values.put(widthColumn, parameters.getWidth());
                            values.put(heightColumn, parameters.getHeight());
                        }
                        values.put(hasAudioColumn, ioParameters.isHasAudio() ? 1 : 0);
                        values.put(aacCodecColumn, ioParameters.isAacAudio() ? 1 : 0);
                        values.put(preparedColumn, ioParameters.isPrepared() ? 1 : 0);

                        // update returns the number of matched rows, 0 when no row has the old
                        // key, so an unknown path adds nothing to rows.
                        rows += db.update(tableName, values, idWhereClause, new String[]{StringUtils.toKey(oldPathId)});
                    } catch (Throwable t) {
                        //ignore
                    }
                }
                db.setTransactionSuccessful();
            } catch (Throwable th) {
                //ignore
            } finally {
                try {
                    db.endTransaction();
                } catch (Throwable e) {
                    //ignore
                }
            }
        }
        return rows > 0;
    }

    /**
     * The id is converted with StringUtils.toKey before matching, as in the list form, so callers
     * pass the raw value rather than a stored key.
     */
    public boolean deleteById(final String id) {
        return deleteByIds(new String[]{id});
    }

    public boolean remove(final String id) {
        return deleteById(id);
    }

    public boolean removeAll(final List<String> ids) {
        return deleteByIds(ids);
    }

    public boolean deleteByIds(final String[] ids) {
        return deleteByIds(Arrays.asList(ids));
    }

    /**
     * Deletes the same keys from both tables in one transaction and returns true if either table
     * lost a row; an empty list returns false without opening the database.
     */
    public boolean deleteByIds(final List<String> ids) {
        if (ids.isEmpty()) return false;
        int audioRows = 0;
        int videoRows = 0;
        final SQLiteDatabase db = getWritableDatabase();
        if (null != db) {
            db.beginTransaction();
            try {
                final int len = ids.size();
                final StringBuilder builder = new StringBuilder();
                final String[] args = new String[len];
                for (int i = 0; i < len; i++) {
                    // Builds one OR clause with a placeholder per id, e.g. three ids give "_id = ?
                    // OR _id = ? OR _id = ?", and binds each id's key as an argument instead of
                    // writing it into the SQL.
                    builder.append(idColumn).append(" = ?").append((i + 1) == len ? "" : " OR ");
                    args[i] = StringUtils.toKey(ids.get(i));
                }
                // Both tables are searched because nothing in the id says which table holds it.
                audioRows = db.delete(audioTable, builder.toString(), args);
                videoRows = db.delete(videoTable, builder.toString(), args);
                db.setTransactionSuccessful();
            } catch (Throwable th) {
                //ignore
            } finally {
                try {
                    db.endTransaction();
                } catch (Throwable e) {
                    //ignore
                }
            }
        }
        return audioRows > 0 || videoRows > 0;
    }

    /**
     * Looks up one path through a one-element filter list and returns the match, or null when no
     * row has that path, its file is gone or the query fails.
     */
    public AudioParameters getAudio(final String path) {
        final ArrayList<String> newList = new ArrayList<>(1);
        newList.add(path);
        final ArrayList<AudioParameters> audios = getAudios(newList, null);
        return audios.size() > 0 ? audios.get(0) : null;
    }

    /**
     * No selection, so every row is read; legalList and invalidList are changed in place.
     */
    public ArrayList<AudioParameters> getAudios(final List<String> legalList, final List<String> invalidList) {
        return queryAudio(null, legalList, invalidList);
    }

    public ArrayList<AudioParameters> findCached(final List<String> legalList, final List<String> invalidList) {
        return getAudios(legalList, invalidList);
    }

    /**
     * Reads only rows matching invalidAudioWhereClause; with no filter list, each such row whose
     * file exists is returned, and rows whose file is gone go to invalidList.
     */
    public ArrayList<AudioParameters> getInvalidAudios(final List<String> invalidList) {
        return queryAudio(invalidAudioWhereClause, null, invalidList);
    }

    /**
     * After the call, invalidList has gained the stored paths whose files are missing and
     * legalList has lost each path that was returned, so whatever is left in it was not found. An
     * exception ends the scan, and the rows read so far are returned.
     */
    private ArrayList<AudioParameters> queryAudio(final String selection, final List<String> legalList, final List<String> invalidList) {
        final ArrayList<AudioParameters> audios = new ArrayList<>();
        // Read before matched paths are removed from legalList.
        final boolean filtered = legalList != null && !legalList.isEmpty();
        final SQLiteDatabase db = getReadableDatabase();
        if (null != db) {
            Cursor cursor = null;
            try {
                // A null selection reads every row; finally closes the cursor whether or not the
                // scan throws.
                cursor = db.query(audioTable, audioColumns, selection, null, null, null, latestFirstOrder);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        final String path = getStringColumn(cursor, filePathColumn, audioCache);
                        // Inside a do-while, continue jumps to the moveToNext test, so the cursor
                        // still advances.
                        if (TextUtils.isEmpty(path)) continue;
                        final File file = new File(path);
                        // A missing file is reported even when legalList would not have matched
                        // it, and its row is never returned.
                        if (!file.exists()) {
                            if (null != invalidList) {
                                invalidList.add(path);
                            }
                            continue;
                        }
                        // A path is taken only if it is listed, unless the filter was null or
                        // empty at the start.
                        if (!filtered || legalList.contains(path)) {
                            final AudioParameters parameters = new AudioParameters();

                            parameters.setLastModified(getLongColumn(cursor, lastModifiedColumn, audioCache));
                            parameters.setChannels(getIntColumn(cursor, channelColumn, audioCache));
                            parameters.setLabel(getStringColumn(cursor, tagTitleColumn, audioCache));
                            parameters.setOutputName(getStringColumn(cursor, tagAlbumColumn, audioCache));
                            parameters.setSourcePath(getStringColumn(cursor, tagArtistColumn, audioCache));
                            parameters.setStartTime(getStringColumn(cursor, tagGenreColumn, audioCache));

                            parameters.configure(
                                    path,
                                    getStringColumn(cursor, fileNameColumn, audioCache),
                                    getStringColumn(cursor, fileExtColumn, audioCache),
                                    getStringColumn(cursor, bitrateColumn, audioCache),
                                    getStringColumn(cursor, frequencyColumn, audioCache),
                                    getLongColumn(cursor, durationColumn, audioCache),
                                    getLongColumn(cursor, fileSizeColumn, audioCache),
                                    getIntColumn(cursor, hasAudioColumn, audioCache) != 0,
                                    getIntColumn(cursor, aacCodecColumn, audioCache) != 0
                            );

                            parameters.setCodecName(getStringColumn(cursor, fileInfoColumn, audioCache));
                            parameters.setPrepared(getIntColumn(cursor, preparedColumn, audioCache) != 0);
                            audios.add(parameters);

                            // Removing the path leaves legalList holding only unresolved paths;
                            // the try covers lists that do not allow removal.
                            if (null != legalList) {
                                try {
                                    legalList.remove(path);
                                } catch (Throwable t) {
                                    //ignore
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Throwable t) {
                //ignore
            } finally {
                closeCursor(cursor);
            }
        }
        return audios;
    }

    /**
     * Same single-path lookup as getAudio, against the video table.
     */
    public VideoParameters getVideo(final String path) {
        final ArrayList<String> newList = new ArrayList<>(1);
        newList.add(path);
        final ArrayList<VideoParameters> videos = getVideos(newList, null);
        return videos.size() > 0 ? videos.get(0) : null;
    }

    public ArrayList<VideoParameters> getVideos(final List<String> legalList, final List<String> invalidList) {
        return queryVideo(null, legalList, invalidList);
    }

    /**
     * Rows matching invalidVideoWhereClause, with missing files reported through invalidList as in
     * the other video queries.
     */
    public ArrayList<VideoParameters> getInvalidVideos(final List<String> invalidList) {
        return queryVideo(invalidVideoWhereClause, null, invalidList);
    }

    private ArrayList<VideoParameters> queryVideo(final String selection, final List<String> legalList, final List<String> invalidList) {
        final ArrayList<VideoParameters> videos = new ArrayList<>();
        // Fixed before the loop; if it were checked again, removals that empty legalList would
        // make every later row match.
        final boolean filtered = legalList != null && !legalList.isEmpty();
        final SQLiteDatabase db = getReadableDatabase();
        if (null != db) {
            Cursor cursor = null;
            try {
                cursor = db.query(videoTable, videoColumns, selection, null, null, null, latestFirstOrder);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        final String path = getStringColumn(cursor, filePathColumn, videoCache);
                        if (TextUtils.isEmpty(path)) continue;
                        final File file = new File(path);
                        if (!file.exists()) {
                            if (null != invalidList) {
                                invalidList.add(path);
                            }
                            continue;
                        }
                        if (!filtered || legalList.contains(path)) {
                            final VideoParameters newVideo = new VideoParameters();

                            // Unlike queryAudio, fields are set one at a time, and the path is
                            // read from the cursor again.
                            newVideo.setFilePath(getStringColumn(cursor, filePathColumn, videoCache));
                            newVideo.setFileName(getStringColumn(cursor, fileNameColumn, videoCache));
                            newVideo.setFileSize(getLongColumn(cursor, fileSizeColumn, videoCache));
                            newVideo.setMimeType(getStringColumn(cursor, fileExtColumn, videoCache));
                            newVideo.setCodecName(getStringColumn(cursor, fileInfoColumn, videoCache));
                            newVideo.setLastModified(getLongColumn(cursor, lastModifiedColumn, videoCache));
                            newVideo.setDuration(getLongColumn(cursor, durationColumn, videoCache));
                            newVideo.setWidth(getIntColumn(cursor, widthColumn, videoCache));
                            newVideo.setHeight(getIntColumn(cursor, heightColumn, videoCache));
                            newVideo.setFrameRate(getIntColumn(cursor, frameRateColumn, videoCache));
                            newVideo.setHasAudio(getIntColumn(cursor, hasAudioColumn, videoCache) != 0);
                            newVideo.setAacAudio(getIntColumn(cursor, aacCodecColumn, videoCache) != 0);
                            newVideo.setPrepared(getIntColumn(cursor, preparedColumn, videoCache) != 0);

                            videos.add(newVideo);

                            if (null != legalList) {
                                try {
                                    legalList.remove(path);
                                } catch (Throwable t) {
                                    //ignore
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Throwable t) {
                //ignore
            } finally {
                closeCursor(cursor);
            }
        }
        return videos;
    }

    /**
     * Closes a cursor that may be null or already closed; a failure is only printed.
     */
    private void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps from column name to cursor index, one per table because the two projections place
     * columns at different indexes; ConcurrentHashMap lets concurrent queries on the shared
     * instance use them.
     */
    private final Map<String, Integer> audioCache;
    private final Map<String, Integer> videoCache;

    /**
     * A column that cannot be found yields 0 here, 0L in getLongColumn and "" in getStringColumn,
     * instead of an error.
     */
    private int getIntColumn(final Cursor cursor, final String name, final Map<String, Integer> cache) {
        int index = getColumnIndex(cursor, name, cache);
        return index > -1 ? cursor.getInt(index) : 0;
    }

    private long getLongColumn(final Cursor cursor, final String name, final Map<String, Integer> cache) {
        int index = getColumnIndex(cursor, name, cache);
        return index > -1 ? cursor.getLong(index) : 0L;
    }

    private String getStringColumn(final Cursor cursor, final String name, final Map<String, Integer> cache) {
        int index = getColumnIndex(cursor, name, cache);
        // Returns null when the stored value is SQL NULL, as Cursor.getString does, so callers
        // test with TextUtils.isEmpty.
        return index > -1 ? cursor.getString(index) : "";
    }

    // Looks up the column index once per column name and remembers it in the given cache.
    private int getColumnIndex(final Cursor cursor, final String name, final Map<String, Integer> cache) {
        int index = -1;
        // -1 is never stored, so a name that failed before is looked up on the cursor again each
        // time.
        if (cache.containsKey(name)) {
            index = cache.get(name);
        }
        if (-1 == index) {
            try {
                // getColumnIndexOrThrow throws for an unknown name; the catch leaves index at -1,
                // which the callers turn into a default value.
                index = cursor.getColumnIndexOrThrow(name);
                if (index > -1) {
                    try {
                        cache.put(name, index);
                    } catch (Throwable t) {
                        //ignore
                    }
                }
            } catch (Throwable t) {
                //ignore
            }
        }
        return index;
    }
}
