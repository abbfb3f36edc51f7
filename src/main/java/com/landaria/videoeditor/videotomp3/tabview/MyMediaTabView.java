/*
 * Base for media tabs that adds file helpers to the loading and retry flow: sorting by
 * modification time, sharing one or several files, and opening a file in another app. Each helper
 * turns paths into file URIs and launches an intent through the host activity. The metadata
 * database handle and the localized unknown text are fetched once in the constructor for
 * subclasses to use.
 */
package com.landaria.videoeditor.videotomp3.tabview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.landaria.videoeditor.videotomp3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.MetadataDatabase;
import unnamed.ToastHelper;

public abstract class MyMediaTabView<T> extends AbstractTabView<T> {

    /**
     * Instance from MetadataDatabase.getInstance, which subclasses use to cache and update file
     * metadata.
     */
    MetadataDatabase database;
    String unknownText;

    public MyMediaTabView(Activity activity) {
        super(activity);
        this.unknownText = activity.getString(R.string.text_unknown);
        this.database = MetadataDatabase.getInstance(activity);
    }

    @Override
    protected void showRetry() {
        super.showRetry();
        // Besides the retry button, a toast tells the user that no items were found.
        ToastHelper.show(activity,R.string.text_no_items);
    }

    /**
     * Sorts in place, newest first. For times 100 and 200 the comparator compares 200 to 100, gets
     * a positive value, and so puts the file modified at 200 first. An error thrown while sorting
     * is swallowed and the call returns normally.
     */
    protected void sortByModified(List<File> files) {
        try {
            Collections.sort(files, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByModified((File) o1, (File) o2);
                }
                public int compareByModified(File o1, File o2) {
                    Long l1 = o1.lastModified();
                    Long l2 = o2.lastModified();
                    return l2.compareTo(l1);
                }
            });
        } catch (Throwable ignored) {
        }
    }

    protected void shareFile(String filePath, String mime) {
        shareFile(new File(filePath), mime);
    }

    protected void shareFile(File file, String mime) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(mime);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Some text you would like to share...");
            // The read and write grants let the receiving app open the stream URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chooser shows the list of apps on every share; a failure, such as no matching
            // app, ends in an error toast.
            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.text_share_via)));

        } catch (Throwable e) {
            ToastHelper.show(activity, R.string.toast_error);
        }
    }

    /**
     * Null entries and paths that no longer exist are skipped; if none remain, the chooser still
     * opens with an empty stream list. Unlike shareFile, this has no catch, so a launch failure
     * reaches the caller.
     */
    protected void shareFiles(List<String> files, String mime) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String filePath : files) {
            if (filePath == null)
                continue;
            File file = new File(filePath);
            if (file.exists()) {
                uris.add(Uri.fromFile(file));
            }
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType(mime);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Some text you would like to share...");
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.text_share_via)));
    }

    protected void openFile(String filePath, String mime) {
        openFile(new File(filePath), mime);
    }

    /**
     * Failures, such as no app for the type, end in an error toast, as in shareFile.
     */
    protected void openFile(File file, String mime) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(file), mime);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(i);
        } catch (Throwable e) {
            ToastHelper.show(activity, R.string.toast_error);
        }
    }

}
