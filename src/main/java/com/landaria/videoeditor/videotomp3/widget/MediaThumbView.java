/*
 * Fills a view with a row of square video frames for the path given to setVideoPath. Each change
 * of view width cancels the running ThumbnailTask, empties the bitmap list and starts a new task
 * sized to the view. In the background the task either decodes a strip cached as a JPEG in the app
 * cache directory, or extracts frames, publishes each one and saves them together as that strip.
 * Bitmaps arrive on the main thread through onProgressUpdate and the listener, which appends them
 * to the list and invalidates, and onDraw lays the list out left to right.
 */
package com.landaria.videoeditor.videotomp3.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.StringUtils;
import unnamed.FileUtils;
import unnamed.ParseUtils;
import unnamed.TaskExecutor;

public class MediaThumbView extends View {
    private String videoPath;
    /**
     * Bitmaps received so far from the current task, in delivery order; it is read and changed
     * only on the main thread.
     */
    private final List<Bitmap> thumbnails = new ArrayList<>();
    private ThumbnailTask thumbnailTask;

    private static class ThumbnailTask extends AsyncTask<Void, Bitmap, Void> {
        private OnThumbReadyListener callback;
        private String videoPath;
        private File outputDir;
        private int thumbWidth;
        private int thumbHeight;

        ThumbnailTask(final String videoPath, final File outputDir,
                      final int thumbWidth, final int thumbHeight,
                      OnThumbReadyListener callback) {
            this.videoPath = videoPath;
            this.outputDir = outputDir;
            this.thumbWidth = thumbWidth;
            this.thumbHeight = thumbHeight;
            this.callback = callback;
        }

        /**
         * Loads the cached thumbnail strip if present, otherwise extracts square
         * frames from the video, publishes each one and caches the resulting strip.
         *
         * @param params unused
         * @return always null
         */
        @Override
        protected Void doInBackground(final Void... params) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
                // Duration metadata is in milliseconds, and multiplying by 1000 gives the
                // microseconds that getFrameAtTime expects. A missing or unparsable duration gives
                // 0, which skips extraction below.
                long duration = ParseUtils.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0) * 1000L;
                String date = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // The cache name combines the path, date, source size, strip size and duration, so
                // a different view size or a changed file yields a new name instead of reusing an
                // old strip.
                String spriteName = StringUtils.toKey(new StringBuilder(videoPath)
                        .append(date).append(width).append("x").append(height)
                        .append(thumbWidth).append("x").append(thumbHeight)
                        .append(duration).toString()) + ".jpg";
                File spriteFile = new File(outputDir, spriteName);
                if (spriteFile.exists()) {
                    try {
                        // A cached strip is published as one bitmap as wide as the strip, and
                        // onDraw draws it alone at offset 0.
                        publishProgress(BitmapFactory.decodeFile(spriteFile.getPath()));
                    } catch (Throwable e) {
                    }
                } else if (duration > 0L) {
                    List<Bitmap> thumbnails = new ArrayList<>();
                    // One square per view height across the width, rounded up: a 450 × 100 view
                    // gives ceil(4.5) = 5 frames.
                    int thumbCount = (int) Math.ceil(thumbWidth / (float) thumbHeight);
                    // For a 10 000 ms video, duration is 10 000 000 µs and step is 2 000 000 µs,
                    // so frames are taken at 0, 2, 4, 6 and 8 seconds.
                    long step = duration / thumbCount;
                    for (int i = 0; i < thumbCount; i++) {
                        long pointInTime = i * step;
                        try {
                            Bitmap videoFrame = retriever.getFrameAtTime(pointInTime, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            // Crops the centre square of the shorter side, then scales it to
                            // thumbHeight on each side, so every thumbnail is as tall as the view.
                            int dimension = Math.min(videoFrame.getWidth(), videoFrame.getHeight());
                            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(videoFrame, dimension, dimension);
                            thumbnail = Bitmap.createScaledBitmap(thumbnail, thumbHeight, thumbHeight, false);
                            publishProgress(thumbnail);
                            thumbnails.add(thumbnail);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                    // An empty list writes no file, so the next run extracts the frames again.
                    writeSprite(thumbnails, spriteFile.getPath(), thumbWidth, thumbHeight);
                }
            } catch (Throwable ignored) {
                // Thumbnail generation failed
            } finally {
                try {
                    retriever.release();
                } catch (Throwable ignored) {
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(final Bitmap... thumbnails) {
            deliverThumb(thumbnails);
        }

        /**
         * Passes the first bitmap to the callback, ignoring any failure. A cancelled task passes
         * nothing.
         *
         * @param results Thumbnail image to be handled
         */
        protected void deliverThumb(Bitmap... results) {
            if (callback != null && !isCancelled()) {
                try {
                    callback.onThumbReady(results[0]);
                } catch (Throwable ignored) {
                    // Forget about this thumbnail
                }
            }
        }

        /**
         * Draws the thumbnails side by side onto a width × height canvas and saves it as JPEG at
         * quality 100. In the 450 × 100 example the fifth thumbnail starts at x = 400 and is cut
         * off at 450, as it is on screen.
         */
        void writeSprite(final List<Bitmap> spriteData, final String path, final int width, final int height) {
            if (spriteData != null && spriteData.size() > 0) {
                try {
                    Bitmap spriteSheet = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(spriteSheet);
                    int offset = 0;
                    for (int i = 0; i < spriteData.size(); i++) {
                        Bitmap bitmap = spriteData.get(i);
                        if (bitmap != null) {
                            canvas.drawBitmap(bitmap, offset, 0, null);
                            offset += bitmap.getWidth();
                        }
                    }
                    try (FileOutputStream out = new FileOutputStream(path)) {
                        spriteSheet.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                } catch (Throwable ignored) {

                }
            }
        }

        interface OnThumbReadyListener {
            void onThumbReady(Bitmap bitmap);
        }
    }


    public MediaThumbView(Context context,
                          AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
    }

    public MediaThumbView(Context context,
                          AttributeSet attrs,
                          int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public MediaThumbView(Context context) {
        this(context, null);
    }

    public MediaThumbView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only width changes start a new extraction. A change in height alone does not. The strip
        // of the old width and its task, if still running, are dropped.
        if (w != oldw) {
            if (thumbnailTask != null) {
                // cancel(false) does not stop the background work. It only makes deliverThumb drop
                // later frames, so a bitmap from the old task cannot land in the cleared list.
                thumbnailTask.cancel(false);
            }
            thumbnails.clear();
            // The task takes videoPath as it is now, so setVideoPath must be called before layout
            // for the path to be used.
            TaskExecutor.executeTask(thumbnailTask = new ThumbnailTask(videoPath, FileUtils.getCacheDir(getContext()),
                    w, h, new ThumbnailTask.OnThumbReadyListener() {
                @Override
                public void onThumbReady(Bitmap bitmap) {
                    // Skips the null that a failed decode of the cached strip gives, and any
                    // bitmap already recycled.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        thumbnails.add(bitmap);
                        invalidate();
                    }
                }
            }), new Void[0]);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (thumbnails.size() > 0) {
            int offset = 0;
            for (int i = 0; i < thumbnails.size(); i++) {
                Bitmap thumbnail = thumbnails.get(i);
                if (thumbnail != null) {
                    canvas.drawBitmap(thumbnail, offset, 0, null);
                    // Each bitmap starts where the previous one ended.
                    offset += thumbnail.getWidth();
                }
            }
        }
    }

    public void setVideoPath(String path) {
        // Only stores the path; extraction waits for the next width change.
        this.videoPath = path;
    }
}
