package app.listeners;

/**
 * Told when a list has been scrolled to its end and should load its next page.
 */
public interface OnLoadMoreListener {

    void onLoadMore();
}
