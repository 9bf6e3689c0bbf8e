package com.bumptech.glide;

import android.content.Context;
import androidx.annotation.NonNull;
import com.evsato.premo.sdk.util.PremoGlideModule;
import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor writes for the app's {@code @GlideModule} (PremoGlideModule).
 * The build runs no annotation processor over Kotlin, so it is written here: Glide looks this class
 * up by name and hands its options and components to the app's module.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final PremoGlideModule appGlideModule;

  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new PremoGlideModule();
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @NonNull
  @Override
  public Set<Class<?>> getExcludedModuleClasses() {
    return Collections.emptySet();
  }
}
