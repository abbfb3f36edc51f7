/*
 * Registers with Glide a loader that turns a CacheKey for an mp3 path into an InputStream of cover
 * art. Glide calls CoverArtLoader.handles first. On a match it builds a CoverArtFetcher, whose
 * loadData tries the picture embedded in the audio file and then a fixed list of image names in
 * the same folder. The fetcher keeps the stream it opened so that Glide's later cleanup call can
 * close it.
 */
package com.android.libary.mediapicker.glide;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.AppGlideModule;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Glide module that loads cover art for audio files.
 */
public class AudioCoverModule extends AppGlideModule {
  @Override
  public void applyOptions(final Context context, final GlideBuilder builder) {
    super.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(final Context context, final Glide glide, final Registry registry) {
    super.registerComponents(context, glide, registry);
    // append places this factory after any loaders already registered for CacheKey to InputStream.
    registry.append(CacheKey.class, InputStream.class, new CoverArtLoaderFactory());
  }

  class CoverArtLoaderFactory implements ModelLoaderFactory<CacheKey, InputStream> {
    @Override
    public ModelLoader<CacheKey, InputStream> build(final MultiModelLoaderFactory multiFactory) {
      // Each call returns a new loader that holds no resources, so teardown has nothing to
      // release.
      return new CoverArtLoader();
    }

    @Override
    public void teardown() {
    }
  }

  class CoverArtLoader implements ModelLoader<CacheKey, InputStream> {
    /**
     * Only this one extension is checked. Adding names to the list widens what handles accepts.
     */
    private List<String> audioExtensions = Collections.singletonList("mp3");

    @Override
    public LoadData<InputStream> buildLoadData(final CacheKey model, final int width, final int height,
        final Options options) {
      // The CacheKey serves as both the model and the source key, so its path, modification time
      // and size decide cache hits for the cover.
      return new LoadData<>(model, new CoverArtFetcher(model));
    }

    @Override
    public boolean handles(final CacheKey model) {
      // hasAudioExtension rejects a null or empty path, so no fetcher is built for such keys.
      return hasAudioExtension(model.getPath());
    }

    private boolean hasAudioExtension(String filePath) {
      if (!TextUtils.isEmpty(filePath)) {
        for (String ext : audioExtensions) {
          // The match ignores case and has no dot, so "a.MP3" and any path ending in "mp3" are
          // accepted.
          if (filePath.toLowerCase(Locale.US).endsWith(ext)) {
            return true;
          }
        }
      }
      return false;
    }
  }

  class CoverArtFetcher implements DataFetcher<InputStream> {
    /**
     * Set by loadData and closed by cleanup. It stays null when no cover was found or the load
     * failed early.
     */
    private InputStream coverStream;
    private CacheKey source;
    /**
     * Names are tried in this order and the first existing file wins. The capitalized variants
     * matter on case-sensitive file systems.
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
    public void loadData(Priority priority, final DataCallback<? super InputStream> callback) {
      MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
      try {
        // setDataSource throws for a missing or unreadable file, and the catch below turns that
        // into onLoadFailed.
        mediaRetriever.setDataSource(source.getPath());
        byte[] embedPicture = mediaRetriever.getEmbeddedPicture();
        if (embedPicture != null) {
          // The stream is kept in coverStream so cleanup() can close it after the load.
          coverStream = new ByteArrayInputStream(embedPicture);
          callback.onDataReady(coverStream);
        } else {
          // findCoverFile can throw FileNotFoundException if a file disappears between exists()
          // and opening it. The catch below reports that as a failure.
          coverStream = findCoverFile(source.getPath());
          if (coverStream != null) {
            callback.onDataReady(coverStream);
          } else {
            callback.onLoadFailed(new FileNotFoundException("not cover art for audio"));
          }
        }
      } catch (Throwable t) {
        // Only the message of the caught Throwable is kept, so the original cause and its stack
        // trace are not passed on to Glide.
        callback.onLoadFailed(new Exception(t.getMessage()));
      } finally {
        try {
          // release runs on every path, including after a failure or after the callback returns,
          // so the retriever is always freed.
          mediaRetriever.release();
        } catch (Throwable ignored) {
        }
      }
    }

    @Override
    public void cancel() {
    }

    @Override
    public void cleanup() {
      try {
        if (coverStream != null) {
          coverStream.close();
        }
      } catch (Throwable ignored) {
      }
    }

    @Override
    public Class<InputStream> getDataClass() {
      return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
      return DataSource.LOCAL;
    }

    private InputStream findCoverFile(String filePath) throws FileNotFoundException {
      // For a bare file name getParentFile returns null. new File(null, name) then resolves the
      // cover name against the working directory.
      File mediaFolder = new File(filePath).getParentFile();
      for (String coverName : coverFileNames) {
        File coverFile = new File(mediaFolder, coverName);
        if (coverFile.exists()) {
          return new FileInputStream(coverFile);
        }
      }
      return null;
    }
  }
}
