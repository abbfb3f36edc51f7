/*
 * Glide RequestBuilder subclass that keeps chained calls typed as MediaRequestBuilder. Each typed
 * method calls the super method explicitly and casts the result back. The cast holds because the
 * base methods hand back this builder or a clone of it, and a clone keeps the runtime class.
 * MediaRequestManager.asType is where instances are created.
 */
package com.android.libary.mediapicker.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * Request builder whose methods return this type. The overrides of the base
 * methods forward to the typed methods below.
 */
public class MediaRequestBuilder<TranscodeType> extends RequestBuilder
    implements Cloneable {
  @Override
  public RequestBuilder load(File file) {
    // Routing through loadFile keeps the call on super.load(File) rather than the Object overload.
    return loadFile(file);
  }

  @Override
  public RequestBuilder load(Object model) {
    // loadModel calls super.load(Object) directly, so this override does not re-enter itself.
    return loadModel(model);
  }

  @Override
  public RequestBuilder load(String path) {
    // loadString keeps a path on the String overload of super.load.
    return loadString(path);
  }

  @Override
  public RequestBuilder listener(RequestListener listener) {
    // The raw listener is passed unchecked into the typed setListener.
    return setListener(listener);
  }

  @Override
  public BaseRequestOptions sizeMultiplier(float sizeMultiplier) {
    return setSizeMultiplier(sizeMultiplier);
  }

  @Override
  public BaseRequestOptions override(int width, int height) {
    // Width and height go to super.override unchanged through setOverrideSize.
    return setOverrideSize(width, height);
  }

  @Override
  public BaseRequestOptions priority(Priority priority) {
    return setPriority(priority);
  }

  @Override
  public BaseRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
    return setDiskCacheStrategy(strategy);
  }

  @Override
  public BaseRequestOptions signature(Key signature) {
    return setSignature(signature);
  }

  @Override
  public BaseRequestOptions set(Option option, Object value) {
    return setOption(option, value);
  }

  @Override
  public BaseRequestOptions transform(Transformation transformation) {
    // Any Transformation passed here reaches setBitmapTransformation unchecked, so callers should
    // pass Bitmap transformations.
    return setBitmapTransformation(transformation);
  }

  @Override
  public BaseRequestOptions decode(Class resourceClass) {
    // Routed through setResourceClass, which calls super.decode.
    return setResourceClass(resourceClass);
  }

  @Override
  public BaseRequestOptions downsample(DownsampleStrategy strategy) {
    return setDownsampleStrategy(strategy);
  }

  /**
   * apply routes to applyOptions, which ends in super.apply. applyOptions must not call
   * apply itself, or it would loop back here.
   */
  @Override
  public RequestBuilder apply(BaseRequestOptions options) {
    return applyOptions(options);
  }

  @Override
  public BaseRequestOptions skipMemoryCache(boolean skip) {
    return setSkipMemoryCache(skip);
  }

  @Override
  public BaseRequestOptions fallback(int resourceId) {
    return setFallbackResource(resourceId);
  }

  @Override
  public BaseRequestOptions useAnimationPool(boolean useAnimation) {
    return setUseAnimationPool(useAnimation);
  }

  @Override
  public BaseRequestOptions error(int resourceId) {
    return setErrorResource(resourceId);
  }

  /**
   * clone() returns copy(), which ends in super.clone(), so copies keep this type and the same
   * transcode type.
   */
  @Override
  public MediaRequestBuilder<TranscodeType> clone() {
    return copy();
  }

  @Override
  public BaseRequestOptions placeholder(int resourceId) {
    return setPlaceholder(resourceId);
  }

  /**
   * Package-private, so builders are created only from this package, for example by
   * MediaRequestManager.asType.
   */
  MediaRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass,
      Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  public MediaRequestBuilder<TranscodeType> setSizeMultiplier(float sizeMultiplier) {
    // The explicit super call prevents recursion, because the sizeMultiplier override calls this
    // method. Each typed setter below follows the same rule.
    return (MediaRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  public MediaRequestBuilder<TranscodeType> setUseAnimationPool(boolean useAnimation) {
    return (MediaRequestBuilder<TranscodeType>) super.useAnimationPool(useAnimation);
  }

  public MediaRequestBuilder<TranscodeType> setDiskCacheStrategy(DiskCacheStrategy strategy) {
    return (MediaRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
  }

  public MediaRequestBuilder<TranscodeType> setPriority(Priority priority) {
    return (MediaRequestBuilder<TranscodeType>) super.priority(priority);
  }

  public MediaRequestBuilder<TranscodeType> setPlaceholder(int resourceId) {
    return (MediaRequestBuilder<TranscodeType>) super.placeholder(resourceId);
  }

  public MediaRequestBuilder<TranscodeType> setErrorResource(int resourceId) {
    return (MediaRequestBuilder<TranscodeType>) super.error(resourceId);
  }

  public MediaRequestBuilder<TranscodeType> setFallbackResource(int resourceId) {
    return (MediaRequestBuilder<TranscodeType>) super.fallback(resourceId);
  }

  public MediaRequestBuilder<TranscodeType> setSkipMemoryCache(boolean skip) {
    return (MediaRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
  }

  public MediaRequestBuilder<TranscodeType> setOverrideSize(int width, int height) {
    return (MediaRequestBuilder<TranscodeType>) super.override(width, height);
  }

  public MediaRequestBuilder<TranscodeType> setSignature(Key signature) {
    return (MediaRequestBuilder<TranscodeType>) super.signature(signature);
  }

  /**
   * Typed to tie the value to its option. The raw override set(Option, Object) passes any value through.
   */
  public <Y> MediaRequestBuilder<TranscodeType> setOption(Option<Y> option, Y value) {
    return (MediaRequestBuilder<TranscodeType>) super.set(option, value);
  }

  public MediaRequestBuilder<TranscodeType> setResourceClass(Class<?> resourceClass) {
    return (MediaRequestBuilder<TranscodeType>) super.decode(resourceClass);
  }

  @Override
  public MediaRequestBuilder<TranscodeType> dontAnimate() {
    // dontAnimate, dontTransform, centerCrop and fitCenter only narrow the return type and have no
    // separate set method.
    return (MediaRequestBuilder<TranscodeType>) super.dontAnimate();
  }

  public MediaRequestBuilder<TranscodeType> setDownsampleStrategy(DownsampleStrategy strategy) {
    return (MediaRequestBuilder<TranscodeType>) super.downsample(strategy);
  }

  @Override
  public MediaRequestBuilder<TranscodeType> dontTransform() {
    return (MediaRequestBuilder<TranscodeType>) super.dontTransform();
  }

  @Override
  public MediaRequestBuilder<TranscodeType> centerCrop() {
    return (MediaRequestBuilder<TranscodeType>) super.centerCrop();
  }

  @Override
  public MediaRequestBuilder<TranscodeType> fitCenter() {
    return (MediaRequestBuilder<TranscodeType>) super.fitCenter();
  }

  public MediaRequestBuilder<TranscodeType> setBitmapTransformation(
      Transformation<Bitmap> transformation) {
    return (MediaRequestBuilder<TranscodeType>) super.transform(transformation);
  }

  public MediaRequestBuilder<TranscodeType> applyOptions(BaseRequestOptions<?> options) {
    // This must stay a super call: apply forwards here, so calling apply would recurse.
    return (MediaRequestBuilder<TranscodeType>) super.apply(options);
  }

  public MediaRequestBuilder<TranscodeType> setListener(RequestListener<TranscodeType> listener) {
    // The listener is typed to TranscodeType so it receives resources of the type this builder
    // produces.
    return (MediaRequestBuilder<TranscodeType>) super.listener(listener);
  }

  /**
   * loadModel, loadString and loadFile are separate so each picks the matching overload of super.load
   * at compile time. With one Object method, every model would take the Object path.
   */
  public MediaRequestBuilder<TranscodeType> loadModel(Object model) {
    // Calls super.load(Object) directly, so it does not loop back through the load(Object)
    // override.
    return (MediaRequestBuilder<TranscodeType>) super.load(model);
  }

  public MediaRequestBuilder<TranscodeType> loadString(String path) {
    return (MediaRequestBuilder<TranscodeType>) super.load(path);
  }

  public MediaRequestBuilder<TranscodeType> loadFile(File file) {
    return (MediaRequestBuilder<TranscodeType>) super.load(file);
  }

  public MediaRequestBuilder<TranscodeType> copy() {
    // super.clone keeps the runtime class, which is why the cast back to MediaRequestBuilder
    // holds.
    return (MediaRequestBuilder<TranscodeType>) super.clone();
  }
}
