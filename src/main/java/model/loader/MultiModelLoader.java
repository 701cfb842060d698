/*
 * Combines several Glide model loaders for one model type into a single loader with fallback.
 * buildLoadData asks each loader that handles the model for its load data, keeps every fetcher
 * returned and wraps them in a MultiFetcher that shares the throwable-list pool. MultiFetcher
 * passes itself as the callback to its current fetcher, so data ends the load and a failure or
 * null result starts the next fetcher. Errors gather in a pooled list that cleanup hands back.
 */
package model.loader;

import androidx.annotation.NonNull;
import androidx.core.util.Pools.Pool;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.ModelLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the loaders that the registry found for one model and data class. The load uses the key of
 * the first loader that handles the model and tries each fetcher in turn until one delivers data.
 */
class MultiModelLoader<Model, Data> implements ModelLoader<Model, Data> {

  private final List<ModelLoader<Model, Data>> modelLoaders;
  private final Pool<List<Throwable>> throwableListPool;

  MultiModelLoader(@NonNull List<ModelLoader<Model, Data>> modelLoaders,
      @NonNull Pool<List<Throwable>> throwableListPool) {
    this.modelLoaders = modelLoaders;
    this.throwableListPool = throwableListPool;
  }

  @Override
  public LoadData<Data> buildLoadData(@NonNull Model model, int width, int height,
      @NonNull Options options) {
    // The key comes from the first loader that returns load data: with A not handling the model, B
    // returning null and C returning data, C gives the key and the only fetcher.
    Key sourceKey = null;
    List<DataFetcher<Data>> fetchers = new ArrayList<>();
    for (ModelLoader<Model, Data> loader : modelLoaders) {
      if (!loader.handles(model)) {
        continue;
      }
      LoadData<Data> loadData = loader.buildLoadData(model, width, height, options);
      if (loadData != null) {
        if (sourceKey == null) {
          sourceKey = loadData.sourceKey;
        }
        fetchers.add(loadData.fetcher);
      }
    }
    // Null when no loader produced load data.
    return fetchers.isEmpty() ? null
        : new LoadData<>(sourceKey, new MultiFetcher<>(fetchers, throwableListPool));
  }

  @Override
  public boolean handles(@NonNull Model model) {
    for (ModelLoader<Model, Data> loader : modelLoaders) {
      if (loader.handles(model)) {
        return true;
      }
    }
    return false;
  }

  /** Runs the fetchers one after another, moving on when one fails or delivers nothing. */
  private static class MultiFetcher<Data> implements DataFetcher<Data>, DataFetcher.DataCallback<Data> {
    private final List<DataFetcher<Data>> fetchers;
    private final Pool<List<Throwable>> throwableListPool;
    /**
     * Index of the running fetcher; it only grows and is not reset by loadData.
     */
    private int current;
    private Priority priority;
    private DataCallback<? super Data> callback;
    private List<Throwable> exceptions;
    private volatile boolean cancelled;

    MultiFetcher(List<DataFetcher<Data>> fetchers, Pool<List<Throwable>> throwableListPool) {
      this.fetchers = fetchers;
      this.throwableListPool = throwableListPool;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Data> callback) {
      this.priority = priority;
      this.callback = callback;
      // The pool can be empty, so a fresh list is made then.
      exceptions = throwableListPool.acquire();
      if (exceptions == null) {
        exceptions = new ArrayList<>();
      }
      fetchers.get(current).loadData(priority, this);
    }

    @Override
    public void onDataReady(Data data) {
      // Null data counts as a miss: the next fetcher runs and no exception is recorded.
      if (data != null) {
        callback.onDataReady(data);
      } else {
        startNextOrFail();
      }
    }

    @Override
    public void onLoadFailed(@NonNull Exception e) {
      exceptions.add(e);
      startNextOrFail();
    }

    private void startNextOrFail() {
      // Once cancelled, no further fetcher starts and the callback hears nothing.
      if (cancelled) {
        return;
      }
      // With three fetchers, a failure at index 1 starts index 2; a failure at index 2 reports all
      // gathered exceptions, copied because cleanup returns the list to the pool.
      if (current < fetchers.size() - 1) {
        current++;
        fetchers.get(current).loadData(priority, this);
      } else {
        callback.onLoadFailed(new GlideException("Fetch failed", new ArrayList<>(exceptions)));
      }
    }

    @Override
    public void cleanup() {
      if (exceptions != null) {
        exceptions.clear();
        // Cleared first so the pooled list carries no old errors; nulled so a second cleanup does
        // not release it again.
        throwableListPool.release(exceptions);
        exceptions = null;
      }
      for (DataFetcher<Data> fetcher : fetchers) {
        fetcher.cleanup();
      }
    }

    @Override
    public void cancel() {
      cancelled = true;
      for (DataFetcher<Data> fetcher : fetchers) {
        fetcher.cancel();
      }
    }

    @NonNull
    @Override
    public Class<Data> getDataClass() {
      // Answers from the first fetcher even when a later one delivered the data.
      return fetchers.get(0).getDataClass();
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
      return fetchers.get(0).getDataSource();
    }
  }
}
