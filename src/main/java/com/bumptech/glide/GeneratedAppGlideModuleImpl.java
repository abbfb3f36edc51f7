/*
 * Hands Glide's option setup and component registration to a single AudioCoverModule, turns off
 * module discovery from the manifest and excludes no modules. Its request manager factory makes
 * every RequestManager Glide builds a MediaRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import com.android.libary.mediapicker.glide.AudioCoverModule;
import com.android.libary.mediapicker.glide.MediaRequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor would generate for the app's module: Glide finds this class
 * by name, applies AudioCoverModule and builds MediaRequestManagers.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final AudioCoverModule appGlideModule = new AudioCoverModule();

  GeneratedAppGlideModuleImpl() {
  }

  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(Context context, Glide glide, Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    // False makes Glide skip modules declared in the manifest, so only AudioCoverModule's settings
    // apply.
    return false;
  }

  @Override
  Set<Class<?>> getExcludedModuleClasses() {
    // No module class is excluded.
    return Collections.emptySet();
  }

  @Override
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    return new RequestManagerRetriever.RequestManagerFactory() {
      @Override
      public RequestManager build(Glide glide, Lifecycle lifecycle,
          RequestManagerTreeNode treeNode, Context context) {
        // Every request manager, whichever lifecycle it is tied to, is built as a
        // MediaRequestManager from the same arguments Glide passes in.
        return new MediaRequestManager(glide, lifecycle, treeNode, context);
      }
    };
  }
}
