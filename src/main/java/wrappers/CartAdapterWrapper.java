package wrappers;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The cart's item adapter as the cart list shows it (wrapped once more by DecoratedAdapter): its
 * rows pass through unchanged.
 */
public class CartAdapterWrapper extends DecoratedAdapter {

    @SuppressWarnings("rawtypes")
    public CartAdapterWrapper(RecyclerView.Adapter cartAdapter) {
        super(cartAdapter);
    }
}
