/*
 * Keeps an ordered list of entries that each pair a model class and a data class with a factory,
 * and builds loaders from them on demand. Entries match by assignability, so an entry registered
 * for a supertype also serves its subtypes. Each factory receives the registry itself and may call
 * back into it while its loader is built. The entriesInUse set skips entries already being built
 * further up the same call chain, which stops endless recursion. The lookups are synchronized, and
 * because the lock is reentrant, those nested calls can proceed on the same thread.
 */
package model.loader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Registry;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import androidx.core.util.Pools.Pool;
import com.bumptech.glide.util.Preconditions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ModelLoaderRegistry {

  private static final MultiModelLoaderFactory defaultFactory = new MultiModelLoaderFactory();
  private static final ModelLoader<Object, Object> emptyModelLoader = new EmptyModelLoader();
  private final List<LoaderEntry<?, ?>> entries = new ArrayList<>();
  /**
   * Entries whose factory is being built right now; each one is added just before its build and
   * removed right after.
   */
  private final Set<LoaderEntry<?, ?>> entriesInUse = new HashSet<>();
  private final Pool<List<Throwable>> listPool;
  private final MultiModelLoaderFactory multiFactory;

  public ModelLoaderRegistry(Pool<List<Throwable>> throwableListPool) {
    this(throwableListPool, defaultFactory);
  }

  /**
   * Appending puts the entry last, so it is tried after earlier entries; otherwise it goes first.
   */
  private <Model, Data> void add(
      Class<Model> modelClass,
      Class<Data> dataClass,
      ModelLoaderFactory<? extends Model, ? extends Data> factory,
      boolean append) {
    LoaderEntry<Model, Data> entry = new LoaderEntry<>(modelClass, dataClass, factory);
    entries.add(append ? entries.size() : 0, entry);
  }

  @NonNull
  private <Model, Data> ModelLoader<Model, Data> build(@NonNull LoaderEntry<?, ?> entry) {
    @SuppressWarnings("unchecked")
    ModelLoaderFactory<Model, Data> factory = (ModelLoaderFactory<Model, Data>) entry.factory;
    return Preconditions.checkNotNull(factory.build(this));
  }

  @SuppressWarnings("unchecked")
  private static <Model, Data> ModelLoader<Model, Data> emptyModelLoader() {
    return (ModelLoader<Model, Data>) emptyModelLoader;
  }

  synchronized <Model, Data> void register(
      @NonNull Class<Model> modelClass,
      @NonNull Class<Data> dataClass,
      @NonNull ModelLoaderFactory<? extends Model, ? extends Data> factory) {
    add(modelClass, dataClass, factory, /*append=*/ true);
  }

  @NonNull
  synchronized <Model> List<ModelLoader<Model, ?>> getModelLoaders(
      @NonNull Class<Model> modelClass) {
    try {
      List<ModelLoader<Model, ?>> loaders = new ArrayList<>();
      for (LoaderEntry<?, ?> entry : entries) {
        if (entriesInUse.contains(entry)) {
          continue;
        }
        if (entry.handlesModel(modelClass)) {
          entriesInUse.add(entry);
          @SuppressWarnings("unchecked")
          ModelLoader<Model, ?> loader = (ModelLoader<Model, ?>) build(entry);
          loaders.add(loader);
          entriesInUse.remove(entry);
        }
      }

      return loaders;
    } catch (Throwable t) {
      // On any failure the in-use set is emptied, so no entry stays marked and hidden from later
      // lookups.
      entriesInUse.clear();
      throw t;
    }
  }

  @SuppressWarnings("unchecked")
  public synchronized <Model, Data> ModelLoader<Model, Data> build(@NonNull Class<Model> modelClass,
      @NonNull Class<Data> dataClass) {
    try {
      List<ModelLoader<Model, Data>> loaders = new ArrayList<>();
      boolean ignoredAnyEntries = false;
      for (LoaderEntry<?, ?> entry : entries) {
        if (entriesInUse.contains(entry)) {
          ignoredAnyEntries = true;
          continue;
        }
        if (entry.handlesModelAndData(modelClass, dataClass)) {
          entriesInUse.add(entry);
          loaders.add((ModelLoader<Model, Data>) build(entry));
          entriesInUse.remove(entry);
        }
      }

      // Example: two matching entries give one loader that wraps both; exactly one gives that
      // loader itself; none because the only matches were mid-build gives the empty loader; none
      // at all throws.
      if (loaders.size() > 1) {
        return multiFactory.build(loaders, listPool);
      } else if (loaders.size() == 1) {
        return loaders.get(0);
      } else if (ignoredAnyEntries) {
        // A match skipped only because it is mid-build means this is a nested call; a loader that
        // handles nothing lets the outer build finish instead of failing.
        return emptyModelLoader();
      } else {
        throw new Registry.NoModelLoaderAvailableException(modelClass, dataClass);
      }
    } catch (Throwable t) {
      entriesInUse.clear();
      throw t;
    }
  }

  /**
   * Lists each data class once, in order of first appearance, for entries whose model class is
   * assignable from the given one.
   */
  synchronized List<Class<?>> getDataClasses(Class<?> modelClass) {
    List<Class<?>> result = new ArrayList<>();
    for (LoaderEntry<?, ?> entry : entries) {
      if (!result.contains(entry.dataClass) && entry.handlesModel(modelClass)) {
        result.add(entry.dataClass);
      }
    }
    return result;
  }

  ModelLoaderRegistry(@NonNull Pool<List<Throwable>> throwableListPool,
      MultiModelLoaderFactory multiFactory) {
    listPool = throwableListPool;
    this.multiFactory = multiFactory;
  }

  private static class LoaderEntry<Model, Data> {
    private final Class<Model> modelClass;
    final Class<Data> dataClass;
    final ModelLoaderFactory<? extends Model, ? extends Data> factory;

    public LoaderEntry(
        Class<Model> modelClass,
        Class<Data> dataClass,
        ModelLoaderFactory<? extends Model, ? extends Data> factory) {
      this.modelClass = modelClass;
      this.dataClass = dataClass;
      this.factory = factory;
    }

    /**
     * True when the entry's model class is the given class or one of its supertypes; for example,
     * an Object entry handles String.
     */
    public boolean handlesModel(Class<?> modelClass) {
      return this.modelClass.isAssignableFrom(modelClass);
    }

    public boolean handlesModelAndData(Class<?> modelClass, Class<?> dataClass) {
      return handlesModel(modelClass) && this.dataClass.isAssignableFrom(dataClass);
    }
  }

  /**
   * Used for nested lookups; it accepts no model and builds no load data.
   */
  private static class EmptyModelLoader implements ModelLoader<Object, Object> {
    @Override
    public LoadData<Object> buildLoadData(
        @NonNull Object p1, int width, int height, @NonNull Options options) {
      return null;
    }

    @Override
    public boolean handles(@NonNull Object p) {
      return false;
    }
  }

  static class MultiModelLoaderFactory {
    @NonNull
    public <Model, Data> MultiModelLoader<Model, Data> build(
        @NonNull List<ModelLoader<Model, Data>> modelLoaders, @NonNull Pool<List<Throwable>> throwableListPool) {
      return new MultiModelLoader<>(modelLoaders, throwableListPool);
    }
  }
}
