/*
 * RequestManager subclass that hands out MediaRequestBuilder instances and stores its request
 * options as MediaRequestOptions. The raw as override and asBitmap both end in asType.
 * setRequestOptions wraps any plain RequestOptions before storing it.
 */
package com.android.libary.mediapicker.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager that creates {@link MediaRequestBuilder}s and always applies
 * {@link MediaRequestOptions}.
 */
public class MediaRequestManager extends RequestManager {
  @Override
  public RequestBuilder as(Class resourceClass) {
    // The raw class goes to the generic asType, so every builder this manager creates is a
    // MediaRequestBuilder.
    return asType(resourceClass);
  }

  public MediaRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode,
      Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  public <ResourceType> MediaRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
    // glide and context are fields inherited from RequestManager, and each call returns a new
    // builder.
    return new MediaRequestBuilder<>(glide, this, resourceClass, context);
  }

  @Override
  public MediaRequestBuilder<Bitmap> asBitmap() {
    // Calls super.asBitmap(), which builds through as(), so the builder is a MediaRequestBuilder.
    return (MediaRequestBuilder<Bitmap>) super.asBitmap();
  }

  @Override
  protected void setRequestOptions(final RequestOptions options) {
    if (options instanceof MediaRequestOptions) {
      super.setRequestOptions(options);
    } else {
      // A plain RequestOptions is merged into a new MediaRequestOptions, so later chained calls on
      // the stored options return the subclass. Options already of the subclass are stored as they
      // are.
      super.setRequestOptions(new MediaRequestOptions().applyOptions(options));
    }
  }
}
