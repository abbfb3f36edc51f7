package com.android.libary.mediapicker.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.e;
import com.bumptech.glide.k;
import com.bumptech.glide.l;

import unnamed.ow;
import unnamed.pb;
import unnamed.pw;

/**
 * Request manager that creates {@link MediaRequestBuilder}s and always applies
 * {@link MediaRequestOptions}.
 */
public class MediaRequestManager extends l {
  @Override
  public k b() {
    return asBitmap();
  }

  @Override
  public k b(Class resourceClass) {
    return asType(resourceClass);
  }

  public MediaRequestManager(e glide, ow lifecycle, pb treeNode,
      Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  public <ResourceType> MediaRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
    return new MediaRequestBuilder<>(this.a, this, resourceClass, this.b);
  }

  public MediaRequestBuilder<Bitmap> asBitmap() {
    // Calls super.b(), not b(), since b() forwards here and would recurse.
    return (MediaRequestBuilder<Bitmap>) super.b();
  }

  @Override
  protected void a(final pw options) {
    // Options of another type are applied onto a fresh MediaRequestOptions, so super always
    // receives that type.
    if (options instanceof MediaRequestOptions) {
      super.a(options);
    } else {
      super.a(new MediaRequestOptions().applyOptions(options));
    }
  }
}
