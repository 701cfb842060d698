/*
 * Tells the row adapter that the last entry in previewItems, the loading placeholder, was
 * inserted.
 */
package app.adapters;

class NotifyInsertedRunnable implements Runnable {
    final LoadMoreListener listener;

    NotifyInsertedRunnable(LoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.storeAdapter.productsAdapter.notifyItemInserted(listener.previewItems.size() - 1);
    }
}
