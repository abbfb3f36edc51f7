/*
 * RequestOptions subclass that keeps setter chains typed as MediaRequestOptions, and
 * MediaRequestManager uses it for its stored options. Each typed setter calls the super method
 * explicitly and casts the result back. The overrides with the base names reach the same setters,
 * so both spellings behave alike. build ends a chain by turning animation off, and clone and copy
 * both yield a MediaRequestOptions.
 */
package com.android.libary.mediapicker.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose setters return this type. The overrides of the base
 * methods forward to the typed setters below.
 */
public final class MediaRequestOptions extends RequestOptions
    implements Cloneable {
  @Override
  public MediaRequestOptions sizeMultiplier(float sizeMultiplier) {
    // The override and setSizeMultiplier share one path, so a change to setSizeMultiplier also
    // changes sizeMultiplier.
    return setSizeMultiplier(sizeMultiplier);
  }

  @Override
  public MediaRequestOptions override(int width, int height) {
    // Width and height pass unchanged to super.override through setOverrideSize.
    return setOverrideSize(width, height);
  }

  @Override
  public MediaRequestOptions priority(Priority priority) {
    return setPriority(priority);
  }

  @Override
  public MediaRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
    return setDiskCacheStrategy(strategy);
  }

  @Override
  public MediaRequestOptions signature(Key signature) {
    return setSignature(signature);
  }

  @Override
  public MediaRequestOptions set(Option option, Object value) {
    // The raw option and value pass unchecked into the generic setOption.
    return setOption(option, value);
  }

  @Override
  public MediaRequestOptions transform(Transformation transformation) {
    // Any Transformation passed here is treated as a Transformation of Bitmap, so callers should
    // pass Bitmap transformations.
    return setBitmapTransformation(transformation);
  }

  @Override
  public MediaRequestOptions decode(Class resourceClass) {
    return setResourceClass(resourceClass);
  }

  @Override
  public MediaRequestOptions downsample(DownsampleStrategy strategy) {
    return setDownsampleStrategy(strategy);
  }

  @Override
  public MediaRequestOptions apply(BaseRequestOptions options) {
    // applyOptions must keep its super.apply call, because calling apply there would bounce back
    // here and recurse.
    return applyOptions(options);
  }

  @Override
  public MediaRequestOptions skipMemoryCache(boolean skip) {
    return setSkipMemoryCache(skip);
  }

  @Override
  public MediaRequestOptions clone() {
    // clone goes through copy, which calls super.clone, so the clone keeps the subclass type.
    return copy();
  }

  @Override
  public MediaRequestOptions fallback(int resourceId) {
    return setFallbackResource(resourceId);
  }

  @Override
  public MediaRequestOptions useAnimationPool(boolean useAnimation) {
    return setUseAnimationPool(useAnimation);
  }

  @Override
  public MediaRequestOptions error(int resourceId) {
    return setErrorResource(resourceId);
  }

  @Override
  public MediaRequestOptions placeholder(int resourceId) {
    return setPlaceholder(resourceId);
  }

  public MediaRequestOptions setSizeMultiplier(float sizeMultiplier) {
    // The explicit super call prevents recursion, because the sizeMultiplier override calls this
    // method. Every typed setter below follows the same rule.
    return (MediaRequestOptions) super.sizeMultiplier(sizeMultiplier);
  }

  public MediaRequestOptions setUseAnimationPool(boolean useAnimation) {
    return (MediaRequestOptions) super.useAnimationPool(useAnimation);
  }

  public MediaRequestOptions setDiskCacheStrategy(DiskCacheStrategy strategy) {
    return (MediaRequestOptions) super.diskCacheStrategy(strategy);
  }

  public MediaRequestOptions setPriority(Priority priority) {
    return (MediaRequestOptions) super.priority(priority);
  }

  public MediaRequestOptions setPlaceholder(int resourceId) {
    return (MediaRequestOptions) super.placeholder(resourceId);
  }

  public MediaRequestOptions setErrorResource(int resourceId) {
    return (MediaRequestOptions) super.error(resourceId);
  }

  public MediaRequestOptions setFallbackResource(int resourceId) {
    return (MediaRequestOptions) super.fallback(resourceId);
  }

  public MediaRequestOptions setSkipMemoryCache(boolean skip) {
    return (MediaRequestOptions) super.skipMemoryCache(skip);
  }

  public MediaRequestOptions setOverrideSize(int width, int height) {
    return (MediaRequestOptions) super.override(width, height);
  }

  public MediaRequestOptions setSignature(Key signature) {
    return (MediaRequestOptions) super.signature(signature);
  }

  /**
   * The generic signature ties the value type to the option. The raw override set(Option, Object) passes
   * any value through without that check.
   */
  public <Y> MediaRequestOptions setOption(Option<Y> option, Y value) {
    // Calls super.set directly, so it does not loop back through the raw set override.
    return (MediaRequestOptions) super.set(option, value);
  }

  public MediaRequestOptions setResourceClass(Class<?> resourceClass) {
    // decode forwards here, and this in turn calls super.decode.
    return (MediaRequestOptions) super.decode(resourceClass);
  }

  @Override
  public MediaRequestOptions dontAnimate() {
    return (MediaRequestOptions) super.dontAnimate();
  }

  public MediaRequestOptions setDownsampleStrategy(DownsampleStrategy strategy) {
    return (MediaRequestOptions) super.downsample(strategy);
  }

  @Override
  public MediaRequestOptions dontTransform() {
    return (MediaRequestOptions) super.dontTransform();
  }

  @Override
  public MediaRequestOptions centerCrop() {
    return (MediaRequestOptions) super.centerCrop();
  }

  @Override
  public MediaRequestOptions fitCenter() {
    return (MediaRequestOptions) super.fitCenter();
  }

  public MediaRequestOptions setBitmapTransformation(Transformation<Bitmap> transformation) {
    return (MediaRequestOptions) super.transform(transformation);
  }

  public MediaRequestOptions applyOptions(BaseRequestOptions<?> options) {
    // MediaRequestManager calls this on a new instance to merge a plain RequestOptions into it.
    return (MediaRequestOptions) super.apply(options);
  }

  @Override
  public MediaRequestOptions centerInside() {
    // centerInside and circleCrop only narrow the return type, like dontAnimate and the crop
    // methods above.
    return (MediaRequestOptions) super.centerInside();
  }

  @Override
  public MediaRequestOptions circleCrop() {
    return (MediaRequestOptions) super.circleCrop();
  }

  /**
   * Ends a chain of setters; the options do not animate.
   */
  public MediaRequestOptions build() {
    // It only turns animation off, so setters called after build still change these options.
    return dontAnimate();
  }

  public MediaRequestOptions copy() {
    // super.clone keeps the runtime class, which is why the cast to MediaRequestOptions holds.
    return (MediaRequestOptions) super.clone();
  }
}
