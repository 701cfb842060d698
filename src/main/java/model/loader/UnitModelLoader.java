/*
 * Supplies a loader whose data is the model itself: each load is keyed on the model wrapped in an
 * ObjectKey, and the fetcher hands that same object back. A single shared instance of the loader
 * and a single shared instance of its factory serve every type argument, because generics are
 * erased and neither object holds state.
 */
package model.loader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;

public class UnitModelLoader<Model> implements ModelLoader<Model, Model> {

  private static final UnitModelLoader<?> instance = new UnitModelLoader<>();

  /** Returns the shared {@link UnitModelLoader} instance. */
  @SuppressWarnings("unchecked")
  public static <T> UnitModelLoader<T> of() {
    return (UnitModelLoader<T>) instance;
  }

  /** Use {@link #of} instead. */
  @Deprecated
  public UnitModelLoader() {}

  @Override
  public boolean handles(@NonNull Model model) {
    return true;
  }

  @Override
  public LoadData<Model> buildLoadData(
      @NonNull Model model, int width, int height, @NonNull Options options) {
    // Caching is keyed on the model's equality, and the fetcher holds only that model.
    return new LoadData<>(new ObjectKey(model), new UnitFetcher<>(model));
  }

  private static class UnitFetcher<Model> implements DataFetcher<Model> {
    private final Model model;

    UnitFetcher(Model model) {
      this.model = model;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataFetcher.DataCallback<? super Model> callback) {
      // Delivers the model at once on the calling thread, so there is nothing to release or
      // cancel.
      callback.onDataReady(model);
    }

    @Override
    public void cleanup() {
      // Do nothing.
    }

    @Override
    public void cancel() {
      // Do nothing.
    }

    @NonNull
    @SuppressWarnings("unchecked")
    @Override
    public Class<Model> getDataClass() {
      // Reports the model's runtime class, which may be a subclass of the declared type.
      return (Class<Model>) model.getClass();
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
      return DataSource.LOCAL;
    }
  }

  public static class UnitModelLoaderFactory<Model>
      implements ModelLoaderFactory<Model, Model> {

    private static final UnitModelLoaderFactory<?> instance = new UnitModelLoaderFactory<>();

    /** Returns a factory that will always return the {@link UnitModelLoader}. */
    @SuppressWarnings("unchecked")
    public static <T> UnitModelLoaderFactory<T> of() {
      return (UnitModelLoaderFactory<T>) instance;
    }

    /** Use {@link #of} instead. */
    @Deprecated
    public UnitModelLoaderFactory() {}

    @NonNull
    @Override
    public ModelLoader<Model, Model> build(
        @NonNull ModelLoaderRegistry multiFactory) {
      return UnitModelLoader.of();
    }
  }
}
