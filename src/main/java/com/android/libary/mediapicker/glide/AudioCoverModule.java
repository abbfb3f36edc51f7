package com.android.libary.mediapicker.glide;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.bumptech.glide.Registry;
import com.bumptech.glide.e;
import com.bumptech.glide.f;
import com.bumptech.glide.i;
import com.bumptech.glide.load.h;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import unnamed.jw;
import unnamed.ma;
import unnamed.mb;
import unnamed.me;
import unnamed.pf;

/**
 * Glide module that loads cover art for audio files.
 */
public class AudioCoverModule extends pf {
  @Override
  public void a(final Context context, final f builder) {
    super.a(context, builder);
  }

  @Override
  public void a(final Context context, final e glide, final Registry registry) {
    super.a(context, glide, registry);
    // Pairs CacheKey models with InputStream data through CoverArtLoaderFactory.
    registry.a(CacheKey.class, InputStream.class, new CoverArtLoaderFactory());
  }

  class CoverArtLoaderFactory implements mb<CacheKey, InputStream> {
    @Override
    public ma<CacheKey, InputStream> a(final me multiFactory) {
      return new CoverArtLoader();
    }

    @Override
    public void a() {
    }
  }

  class CoverArtLoader implements ma<CacheKey, InputStream> {
    private List<String> audioExtensions = Collections.singletonList("mp3");

    @Override
    public ma.a<InputStream> a(final CacheKey model, final int width, final int height,
        final h options) {
      // Each load gets its own fetcher, because the fetcher keeps the opened stream until it is
      // closed.
      return new ma.a<>(model, new CoverArtFetcher(model));
    }

    @Override
    public boolean a(final CacheKey model) {
      return hasAudioExtension(model.getPath());
    }

    private boolean hasAudioExtension(String filePath) {
      // Null or empty paths are never handled.
      if (!TextUtils.isEmpty(filePath)) {
        for (String ext : audioExtensions) {
          // The match is case-sensitive and has no dot, so "a.MP3" is rejected while any path
          // ending in "mp3" is accepted.
          if (filePath.endsWith(ext)) {
            return true;
          }
        }
      }
      return false;
    }
  }

  class CoverArtFetcher implements jw<InputStream> {
    private InputStream coverStream;
    private CacheKey source;
    /**
     * Order sets priority: the first name that exists in the folder wins.
     */
    private final String[] coverFileNames = {"cover.jpg", "album.jpg", "folder.jpg", "Cover.jpg",
        "Album.jpg", "AlbumArtSmall.jpg", "Folder.jpg"};

    CoverArtFetcher(CacheKey src) {
      this.source = src;
    }

    /**
     * Uses the embedded picture, else a cover image file next to the audio file.
     */
    @Override
    public void a(i priority, final jw.a<? super InputStream> callback) {
      // An embedded picture wins over any cover file in the folder.
      MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
      try {
        mediaRetriever.setDataSource(source.getPath());
        byte[] embedPicture = mediaRetriever.getEmbeddedPicture();
        if (embedPicture != null) {
          // The stream is kept in coverStream so a() can close it after the load.
          coverStream = new ByteArrayInputStream(embedPicture);
          callback.a(coverStream);
        } else {
          coverStream = findCoverFile(source.getPath());
          if (coverStream != null) {
            callback.a(coverStream);
          } else {
            callback.a(new FileNotFoundException("not cover art for audio"));
          }
        }
      } catch (Throwable t) {
        // Any failure, including a missing or unreadable file, is reported through the callback.
        // Only the message of the original throwable is kept.
        callback.a(new Exception(t.getMessage()));
      } finally {
        try {
          // The retriever is released on every path. A failure while releasing is dropped so it
          // cannot replace the result already sent.
          mediaRetriever.release();
        } catch (Throwable ignored) {
        }
      }
    }

    @Override
    public void b() {
    }

    @Override
    public void a() {
      // Close errors are ignored. coverStream is null when no stream was opened.
      try {
        if (coverStream != null) {
          coverStream.close();
        }
      } catch (Throwable ignored) {
      }
    }

    @Override
    public Class<InputStream> c() {
      return InputStream.class;
    }

    @Override
    public com.bumptech.glide.load.a d() {
      return com.bumptech.glide.load.a.LOCAL;
    }

    private InputStream findCoverFile(String filePath) throws FileNotFoundException {
      // getParentFile is null for a bare file name, and the cover names are then resolved against
      // the working directory.
      File mediaFolder = new File(filePath).getParentFile();
      for (String coverName : coverFileNames) {
        File coverFile = new File(mediaFolder, coverName);
        if (coverFile.exists()) {
          // Opening can still fail if the file vanishes after exists(). The exception reaches the
          // catch in the caller.
          return new FileInputStream(coverFile);
        }
      }
      return null;
    }
  }
}
