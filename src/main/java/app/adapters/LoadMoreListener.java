/*
 * Handles a row's load-more request. It appends a null placeholder, posts the insert notice to the
 * row list's queue, and schedules LoadMoreItemsRunnable two seconds later on the store adapter's
 * handler.
 */
package app.adapters;

import app.listeners.OnLoadMoreListener;
import com.renlaro.rider.mart.models.datamodels.EProducts;

import java.util.ArrayList;

class LoadMoreListener implements OnLoadMoreListener {
    final StoreProductsAdapter storeAdapter;
    final ArrayList previewItems;
    final StoreProductsAdapter.StoreHeaderViewHolder holder;
    final EProducts product;

    LoadMoreListener(StoreProductsAdapter storeAdapter, ArrayList previewItems, StoreProductsAdapter.StoreHeaderViewHolder holder, EProducts product) {
        this.storeAdapter = storeAdapter;
        this.previewItems = previewItems;
        this.holder = holder;
        this.product = product;
    }

    @Override
    public void onLoadMore() {
        // null entry stands for the loading row
        previewItems.add(null);
        // The placeholder is added before both posts, so NotifyInsertedRunnable finds it at the
        // last index.
        holder.itemList.post(new NotifyInsertedRunnable(LoadMoreListener.this));
        storeAdapter.handler.postDelayed(new LoadMoreItemsRunnable(LoadMoreListener.this), 2000L);
    }
}
