/*
 * Answers media queries for the tests from an in-memory SQLite table that is rebuilt from the
 * host's external storage on every query. Android's MediaProvider instead keeps its database
 * between queries and learns about files from the media scanner.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the device's media database (Android's MediaProvider, authority "media"), which
 * the Robolectric host lacks. Every query first scans the external storage into an in-memory
 * SQLite table (size, dates, folder, mime type, and the duration from the machine's ffprobe),
 * then answers the caller's projection, selection and sort order from it. Register it with
 * {@code Robolectric.buildContentProvider(MediaProvider.class).create("media")}.
 */
public class MediaProvider extends ContentProvider {
  private static final String FFPROBE = "/usr/bin/ffprobe";
  private static final String[] VIDEO = {"mp4", "mkv", "3gp", "avi", "mov", "webm", "flv", "wmv",
      "m4v", "mpg", "mpeg", "ts"};
  private static final String[] AUDIO = {"mp3", "m4a", "aac", "wav", "ogg", "oga", "flac", "amr",
      "wma", "opus"};
  private static final String[] IMAGE = {"jpg", "jpeg", "png", "gif", "webp", "bmp"};

  private SQLiteDatabase db;

  @Override
  public boolean onCreate() {
    db = SQLiteDatabase.create(null);
    db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
        + " _display_name TEXT, title TEXT, bucket_id TEXT, bucket_display_name TEXT,"
        + " date_added INTEGER, date_modified INTEGER, _size INTEGER, mime_type TEXT,"
        + " duration INTEGER, media_type INTEGER, is_ringtone INTEGER DEFAULT 0,"
        + " is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
        + " is_music INTEGER DEFAULT 0, artist TEXT, album TEXT)");
    for (String[] view : new String[][] {{"images", "1"}, {"audio", "2"}, {"video", "3"}}) {
      db.execSQL("CREATE VIEW " + view[0] + " AS SELECT * FROM files WHERE media_type = "
          + view[1]);
    }
    return true;
  }

  @Override
  public synchronized Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    scan();
    String id = rowId(uri);
    if (id == null) {
      return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }
    return db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null,
        null, sortOrder);
  }

  @Override
  public String getType(Uri uri) {
    // This stub always returns null, whereas Android's MediaProvider returns the MIME type of the
    // item or directory that the uri names.
    return null;
  }

  @Override
  public synchronized Uri insert(Uri uri, ContentValues values) {
    ContentValues row = new ContentValues(values);
    row.put("media_type", mediaType(uri));
    // As on a device, an inserted row takes the file's size and date, so the next scan keeps it.
    File file = new File(String.valueOf(values.get("_data")));
    if (file.exists() && !row.containsKey("_size")) {
      row.put("_size", file.length());
      row.put("date_modified", file.lastModified() / 1000);
    }
    long id = db.insertWithOnConflict("files", null, row, SQLiteDatabase.CONFLICT_REPLACE);
    return id < 0 ? null : ContentUris.withAppendedId(uri, id);
  }

  @Override
  public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
    return db.delete("files", where(uri, selection), args(uri, selectionArgs));
  }

  @Override
  public synchronized int update(Uri uri, ContentValues values, String selection,
      String[] selectionArgs) {
    return db.update("files", values, where(uri, selection), args(uri, selectionArgs));
  }

  /**
   * Limits a selection to the row of the uri, or else to its media type (its value comes first
   * in the arguments, see args).
   */
  private static String where(Uri uri, String selection) {
    String scope = rowId(uri) != null ? "_id = ?" : "media_type = ?";
    return selection == null ? scope : scope + " AND (" + selection + ")";
  }

  private static String[] args(Uri uri, String[] selectionArgs) {
    String id = rowId(uri);
    int count = selectionArgs == null ? 0 : selectionArgs.length;
    String[] args = new String[count + 1];
    args[0] = id != null ? id : String.valueOf(mediaType(uri));
    if (count > 0) {
      System.arraycopy(selectionArgs, 0, args, 1, count);
    }
    return args;
  }

  private static String rowId(Uri uri) {
    String last = uri.getLastPathSegment();
    return last != null && last.matches("\\d+") ? last : null;
  }

  private static String table(Uri uri) {
    int type = mediaType(uri);
    return type == 1 ? "images" : type == 2 ? "audio" : type == 3 ? "video" : "files";
  }

  private static int mediaType(Uri uri) {
    String path = uri.getPath() == null ? "" : uri.getPath();
    return path.contains("/images/") ? 1 : path.contains("/audio/") ? 2
        : path.contains("/video/") ? 3 : 0;
  }

  /**
   * Brings the table in line with the media files on the external storage: new or changed files
   * are (re)read, rows of files that are gone are dropped.
   */
  private void scan() {
    Set<String> seen = new HashSet<>();
    scanDir(Environment.getExternalStorageDirectory(), seen);
    Cursor c = db.rawQuery("SELECT _data FROM files", null);
    try {
      while (c.moveToNext()) {
        if (!seen.contains(c.getString(0))) {
          db.delete("files", "_data = ?", new String[] {c.getString(0)});
        }
      }
    } finally {
      c.close();
    }
  }

  private void scanDir(File dir, Set<String> seen) {
    File[] files = dir.listFiles();
    if (files == null || new File(dir, ".nomedia").exists()) {
      return;
    }
    for (File file : files) {
      if (file.getName().startsWith(".")) {
        continue;
      }
      if (file.isDirectory()) {
        scanDir(file, seen);
        continue;
      }
      String ext = extension(file.getName());
      int type = contains(IMAGE, ext) ? 1 : contains(AUDIO, ext) ? 2 : contains(VIDEO, ext) ? 3 : 0;
      if (type == 0) {
        continue;
      }
      seen.add(file.getPath());
      long modified = file.lastModified() / 1000;
      Cursor c = db.rawQuery("SELECT date_modified, _size FROM files WHERE _data = ?",
          new String[] {file.getPath()});
      boolean known;
      try {
        known = c.moveToFirst() && c.getLong(0) == modified && c.getLong(1) == file.length();
      } finally {
        c.close();
      }
      if (known) {
        continue;
      }
      String folder = file.getParentFile().getPath();
      String name = file.getName();
      ContentValues values = new ContentValues();
      values.put("_data", file.getPath());
      values.put("_display_name", name);
      values.put("title", name.substring(0, name.length() - ext.length() - 1));
      values.put("bucket_id", String.valueOf(folder.toLowerCase(Locale.ROOT).hashCode()));
      values.put("bucket_display_name", file.getParentFile().getName());
      values.put("date_added", modified);
      values.put("date_modified", modified);
      values.put("_size", file.length());
      values.put("mime_type", mimeType(type, ext));
      values.put("media_type", type);
      values.put("is_music", type == 2 ? 1 : 0);
      if (type != 1) {
        values.put("duration", duration(file));
      }
      db.insertWithOnConflict("files", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
  }

  /**
   * The type is the media kind plus the extension, with only jpg and mp3 renamed, so a .3gp file
   * gets video/3gp and a .mov file gets video/mov here, where Android's own mapping gives
   * video/3gpp and video/quicktime.
   */
  private static String mimeType(int type, String ext) {
    if (type == 1) {
      return "image/" + (ext.equals("jpg") ? "jpeg" : ext);
    }
    if (type == 2) {
      return "audio/" + (ext.equals("mp3") ? "mpeg" : ext);
    }
    return "video/" + ext;
  }

  /**
   * The duration in ms from ffprobe, 0 when it cannot be read.
   */
  private static long duration(File file) {
    try {
      Process process = new ProcessBuilder(FFPROBE, "-v", "error", "-show_entries",
          "format=duration", "-of", "default=noprint_wrappers=1:nokey=1", file.getPath())
          .redirectErrorStream(true).start();
      String line;
      try (BufferedReader reader = new BufferedReader(
          new InputStreamReader(process.getInputStream()))) {
        line = reader.readLine();
      }
      process.waitFor();
      return line == null ? 0 : Math.round(Double.parseDouble(line.trim()) * 1000);
    } catch (Exception e) {
      return 0;
    }
  }

  private static String extension(String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
  }

  private static boolean contains(String[] list, String value) {
    for (String item : list) {
      if (item.equals(value)) {
        return true;
      }
    }
    return false;
  }
}
