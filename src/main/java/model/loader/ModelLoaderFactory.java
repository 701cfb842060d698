package model.loader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;

/** Builds the loader for one model and data class pair; the registry lets it build the loaders it wraps. */
public interface ModelLoaderFactory<Model, Data> {

  @NonNull
  ModelLoader<Model, Data> build(@NonNull ModelLoaderRegistry multiFactory);
}
