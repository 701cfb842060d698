/*
 * Runs after the load-more delay: it drops the trailing loading placeholder from the preview list,
 * then appends the next page of the category's items and notifies the row adapter of each change.
 */
package app.adapters;

import com.renlaro.rider.mart.models.datamodels.ProductItem;

import java.util.ArrayList;

class LoadMoreItemsRunnable implements Runnable {
    final LoadMoreListener listener;

    LoadMoreItemsRunnable(LoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        //Remove loading item
        listener.previewItems.remove(listener.previewItems.size() - 1);
        listener.storeAdapter.productsAdapter.notifyItemRemoved(listener.previewItems.size());

        //Load data
        int index = listener.previewItems.size();
        // One page is loadStep items, capped at the category size. With 6 shown and 10 in total,
        // index is 6 and end is 10, so items 6 to 9 are added.
        int end = index + listener.storeAdapter.loadStep;
        if (end > listener.product.getItems().size()) {
            end = listener.product.getItems().size();
        }
        if (listener.product.getItems().size() >= StoreProductsAdapter.maxPreviewItems) {
            while (index < end) {
                if (listener.product.getItems().size() >= end) {
                    listener.previewItems.add((ProductItem) listener.product.getItems().get(index));
                    listener.storeAdapter.productsAdapter.notifyItemInserted(listener.previewItems.size() - 1);
                }
                index++;
            }
            listener.storeAdapter.productsAdapter.resetLoading();
        }
    }
}
