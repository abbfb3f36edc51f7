/*
 * Glide Key for a local media file whose identity is the path joined with the file's last-modified
 * time and length, so a changed file yields a different key. equals and toString rebuild that
 * string on every call. The disk-cache bytes and the hash code are computed once and then reused.
 */
package com.android.libary.mediapicker.glide;

import com.bumptech.glide.load.Key;

import java.io.File;
import java.security.MessageDigest;

/**
 * Cache key for a media file, built from its path, modification time and size.
 */
public class CacheKey implements Key {
  private String path;
  private volatile byte[] keyBytes;
  private int cachedHash;

  public CacheKey(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  /**
   * Example: path /m/a.mp3 with lastModified 1234 and length 5678 gives "/m/a.mp312345678". A null
   * path, a missing file or any exception gives "cache_default", so all such keys are equal to
   * each other.
   */
  private String buildKey() {
    if (this.path != null) {
      try {
        File mediaFile = new File(this.path);
        if (mediaFile.exists()) {
          return new StringBuilder(this.path).append(mediaFile.lastModified())
              .append(mediaFile.length())
              .toString();
        }
      } catch (Throwable ignored) {
      }
    }
    return "cache_default";
  }

  @Override
  public String toString() {
    return buildKey();
  }

  @Override
  public void updateDiskCacheKey(final MessageDigest messageDigest) {
    messageDigest.update(getKeyBytes());
  }

  private byte[] getKeyBytes() {
    if (keyBytes == null) {
      // Computed on first use and then kept, so the disk key reflects the file as it was at that
      // moment.
      keyBytes = buildKey().getBytes(CHARSET);
    }
    return keyBytes;
  }

  @Override
  public boolean equals(final Object o) {
    if (o instanceof CacheKey) {
      CacheKey other = (CacheKey) o;
      return buildKey().equals(other.buildKey());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // 0 serves as the not-yet-computed marker, so a product of exactly 0 is computed again on each
    // call.
    if (cachedHash == 0) {
      cachedHash = 31 * buildKey().hashCode();
    }
    return cachedHash;
  }
}
