package com.android.libary.mediapicker.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.i;
import com.bumptech.glide.load.engine.j;
import com.bumptech.glide.load.f;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.k;

import unnamed.nb;
import unnamed.pr;
import unnamed.pw;

/**
 * Request options whose setters return this type. The overrides of the base
 * methods forward to the typed setters below.
 */
public final class MediaRequestOptions extends pw
    implements Cloneable {
  /**
   * Each override forwards to its typed setter, and each typed setter calls the super method.
   * Calling the unqualified method instead would dispatch back to the override and recurse
   * forever.
   */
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
  public pr b(k transformation) {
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

  @Override
  public pr b(pr options) {
    return applyOptions(options);
  }

  @Override
  public pr c(boolean skip) {
    return setSkipMemoryCache(skip);
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Cloning goes through copy(), so a clone keeps this type.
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

  @Override
  public pr f(int resourceId) {
    return setPlaceholder(resourceId);
  }

  @Override
  public pr h() {
    return circleCrop();
  }

  @Override
  public pr i() {
    return centerInside();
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

  public MediaRequestOptions setSizeMultiplier(float sizeMultiplier) {
    // The casts require the base methods to return an instance of this class. Otherwise they throw
    // ClassCastException.
    return (MediaRequestOptions) super.b(sizeMultiplier);
  }

  public MediaRequestOptions setUseAnimation(boolean useAnimation) {
    return (MediaRequestOptions) super.d(useAnimation);
  }

  public MediaRequestOptions setDiskCacheStrategy(j strategy) {
    return (MediaRequestOptions) super.b(strategy);
  }

  public MediaRequestOptions setPriority(i priority) {
    return (MediaRequestOptions) super.b(priority);
  }

  public MediaRequestOptions setPlaceholder(int resourceId) {
    return (MediaRequestOptions) super.f(resourceId);
  }

  public MediaRequestOptions setErrorResource(int resourceId) {
    return (MediaRequestOptions) super.e(resourceId);
  }

  public MediaRequestOptions setFallbackResource(int resourceId) {
    return (MediaRequestOptions) super.d(resourceId);
  }

  public MediaRequestOptions setSkipMemoryCache(boolean skip) {
    return (MediaRequestOptions) super.c(skip);
  }

  public MediaRequestOptions setOverrideSize(int width, int height) {
    return (MediaRequestOptions) super.b(width, height);
  }

  public MediaRequestOptions setSignature(f signature) {
    return (MediaRequestOptions) super.b(signature);
  }

  /**
   * The generic signature ties the value type to the option. The raw override b(g, Object) passes
   * any value through without that check.
   */
  public <Y> MediaRequestOptions setOption(g<Y> option, Y value) {
    return (MediaRequestOptions) super.b(option, value);
  }

  public MediaRequestOptions setResourceClass(Class<?> resourceClass) {
    return (MediaRequestOptions) super.b(resourceClass);
  }

  public MediaRequestOptions dontAnimate() {
    return (MediaRequestOptions) super.m();
  }

  public MediaRequestOptions setTransformation(nb strategy) {
    return (MediaRequestOptions) super.b(strategy);
  }

  public MediaRequestOptions dontTransform() {
    return (MediaRequestOptions) super.l();
  }

  public MediaRequestOptions centerCrop() {
    return (MediaRequestOptions) super.k();
  }

  public MediaRequestOptions fitCenter() {
    return (MediaRequestOptions) super.j();
  }

  public MediaRequestOptions setBitmapTransformation(k<Bitmap> transformation) {
    return (MediaRequestOptions) super.b(transformation);
  }

  public MediaRequestOptions applyOptions(pr<?> options) {
    return (MediaRequestOptions) super.b(options);
  }

  public MediaRequestOptions centerInside() {
    return (MediaRequestOptions) super.i();
  }

  public MediaRequestOptions circleCrop() {
    return (MediaRequestOptions) super.h();
  }

  public MediaRequestOptions copy() {
    return (MediaRequestOptions) super.n();
  }
}
