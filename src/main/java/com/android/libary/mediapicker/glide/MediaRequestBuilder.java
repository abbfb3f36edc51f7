package com.android.libary.mediapicker.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.e;
import com.bumptech.glide.i;
import com.bumptech.glide.k;
import com.bumptech.glide.l;
import com.bumptech.glide.load.engine.j;
import com.bumptech.glide.load.f;
import com.bumptech.glide.load.g;

import java.io.File;

import unnamed.nb;
import unnamed.pr;
import unnamed.pv;

/**
 * Request builder whose methods return this type. The overrides of the base
 * methods forward to the typed methods below.
 */
public class MediaRequestBuilder<TranscodeType> extends k
    implements Cloneable {
  /**
   * Same pattern as MediaRequestOptions: overrides forward to typed methods, which call super, so
   * the base API returns this type without recursion.
   */
  @Override
  public k b(File file) {
    return loadFile(file);
  }

  @Override
  public k b(Object model) {
    return loadModel(model);
  }

  @Override
  public k b(String path) {
    return loadString(path);
  }

  @Override
  public k b(pv listener) {
    return setThumbnail(listener);
  }

  @Override
  public pr b(float sizeMultiplier) {
    return setSizeMultiplier(sizeMultiplier);
  }

  @Override
  public pr b(int width, int height) {
    return setOverrideSize(width, height);
  }

  @Override
  public pr b(i priority) {
    return setPriority(priority);
  }

  @Override
  public pr b(j strategy) {
    return setDiskCacheStrategy(strategy);
  }

  @Override
  public pr b(f signature) {
    return setSignature(signature);
  }

  @Override
  public pr b(g option, Object value) {
    return setOption(option, value);
  }

  @Override
  public pr b(com.bumptech.glide.load.k transformation) {
    return setBitmapTransformation(transformation);
  }

  @Override
  public pr b(Class resourceClass) {
    return setResourceClass(resourceClass);
  }

  @Override
  public pr b(nb strategy) {
    return setTransformation(strategy);
  }

  /**
   * b(pr) and c(pr) both route to applyOptions, which ends in super.c. applyOptions must not call
   * c(pr) itself, or it would loop back here.
   */
  @Override
  public pr b(pr options) {
    return applyOptions(options);
  }

  @Override
  public k c(pr options) {
    return applyOptions(options);
  }

  @Override
  public pr c(boolean skip) {
    return setSkipMemoryCache(skip);
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return copy();
  }

  @Override
  public pr d(int resourceId) {
    return setFallbackResource(resourceId);
  }

  @Override
  public pr d(boolean useAnimation) {
    return setUseAnimation(useAnimation);
  }

  @Override
  public pr e(int resourceId) {
    return setErrorResource(resourceId);
  }

  /**
   * f() and n() both return copy(), which ends in super.f(), so copies keep this type and the same
   * transcode type.
   */
  @Override
  public k f() {
    return copy();
  }

  @Override
  public pr f(int resourceId) {
    return setPlaceholder(resourceId);
  }

  @Override
  public pr j() {
    return fitCenter();
  }

  @Override
  public pr k() {
    return centerCrop();
  }

  @Override
  public pr l() {
    return dontTransform();
  }

  @Override
  public pr m() {
    return dontAnimate();
  }

  @Override
  public pr n() {
    return copy();
  }

  /**
   * MediaRequestManager.asType calls this constructor.
   */
  MediaRequestBuilder(e glide, l requestManager, Class<TranscodeType> transcodeClass,
      Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * The casts require the base method to return an instance of this class. Otherwise they throw
   * ClassCastException.
   */
  public MediaRequestBuilder<TranscodeType> setSizeMultiplier(float sizeMultiplier) {
    return (MediaRequestBuilder<TranscodeType>) super.b(sizeMultiplier);
  }

  public MediaRequestBuilder<TranscodeType> setUseAnimation(boolean useAnimation) {
    return (MediaRequestBuilder<TranscodeType>) super.d(useAnimation);
  }

  public MediaRequestBuilder<TranscodeType> setDiskCacheStrategy(j strategy) {
    return (MediaRequestBuilder<TranscodeType>) super.b(strategy);
  }

  public MediaRequestBuilder<TranscodeType> setPriority(i priority) {
    return (MediaRequestBuilder<TranscodeType>) super.b(priority);
  }

  public MediaRequestBuilder<TranscodeType> setPlaceholder(int resourceId) {
    return (MediaRequestBuilder<TranscodeType>) super.f(resourceId);
  }

  public MediaRequestBuilder<TranscodeType> setErrorResource(int resourceId) {
    return (MediaRequestBuilder<TranscodeType>) super.e(resourceId);
  }

  public MediaRequestBuilder<TranscodeType> setFallbackResource(int resourceId) {
    return (MediaRequestBuilder<TranscodeType>) super.d(resourceId);
  }

  public MediaRequestBuilder<TranscodeType> setSkipMemoryCache(boolean skip) {
    return (MediaRequestBuilder<TranscodeType>) super.c(skip);
  }

  public MediaRequestBuilder<TranscodeType> setOverrideSize(int width, int height) {
    return (MediaRequestBuilder<TranscodeType>) super.b(width, height);
  }

  public MediaRequestBuilder<TranscodeType> setSignature(f signature) {
    return (MediaRequestBuilder<TranscodeType>) super.b(signature);
  }

  /**
   * Typed to tie the value to its option. The raw override b(g, Object) passes any value through.
   */
  public <Y> MediaRequestBuilder<TranscodeType> setOption(g<Y> option, Y value) {
    return (MediaRequestBuilder<TranscodeType>) super.b(option, value);
  }

  public MediaRequestBuilder<TranscodeType> setResourceClass(Class<?> resourceClass) {
    return (MediaRequestBuilder<TranscodeType>) super.b(resourceClass);
  }

  public MediaRequestBuilder<TranscodeType> dontAnimate() {
    return (MediaRequestBuilder<TranscodeType>) super.m();
  }

  public MediaRequestBuilder<TranscodeType> setTransformation(nb strategy) {
    return (MediaRequestBuilder<TranscodeType>) super.b(strategy);
  }

  public MediaRequestBuilder<TranscodeType> dontTransform() {
    return (MediaRequestBuilder<TranscodeType>) super.l();
  }

  public MediaRequestBuilder<TranscodeType> centerCrop() {
    return (MediaRequestBuilder<TranscodeType>) super.k();
  }

  public MediaRequestBuilder<TranscodeType> fitCenter() {
    return (MediaRequestBuilder<TranscodeType>) super.j();
  }

  public MediaRequestBuilder<TranscodeType> setBitmapTransformation(
      com.bumptech.glide.load.k<Bitmap> transformation) {
    return (MediaRequestBuilder<TranscodeType>) super.b(transformation);
  }

  public MediaRequestBuilder<TranscodeType> applyOptions(pr<?> options) {
    return (MediaRequestBuilder<TranscodeType>) super.c(options);
  }

  public MediaRequestBuilder<TranscodeType> setThumbnail(pv<TranscodeType> listener) {
    return (MediaRequestBuilder<TranscodeType>) super.b(listener);
  }

  /**
   * loadModel, loadString and loadFile are separate so each picks the matching overload of super.b
   * at compile time. With one Object method, every model would take the Object path.
   */
  public MediaRequestBuilder<TranscodeType> loadModel(Object model) {
    return (MediaRequestBuilder<TranscodeType>) super.b(model);
  }

  public MediaRequestBuilder<TranscodeType> loadString(String path) {
    return (MediaRequestBuilder<TranscodeType>) super.b(path);
  }

  public MediaRequestBuilder<TranscodeType> loadFile(File file) {
    return (MediaRequestBuilder<TranscodeType>) super.b(file);
  }

  public MediaRequestBuilder<TranscodeType> copy() {
    return (MediaRequestBuilder<TranscodeType>) super.f();
  }
}
