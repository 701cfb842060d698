/*
 * Lists cart stores as groups in a sectioned RecyclerView. Each store gets one header row and
 * exactly one child row, and the child row holds a nested RecyclerView whose CartAdapter lists
 * that store's items. GroupedAdapter turns group and child counts into flat positions and picks
 * the view type. It then calls onBindGroupViewHolder or onBindChildViewHolder. sectionKey and
 * showPrices are not used here. They are passed on to every nested CartAdapter.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.mart.models.datamodels.Stores;
import com.feres.user.R;

import java.util.List;

import sectioned.GroupedAdapter;
import app.util.OrderDividerDecoration;

public class CartStoreAdapter extends GroupedAdapter<RecyclerView.ViewHolder> implements OrderDividerDecoration.HeaderLookup {
    private List<Stores> stores;
    private int currentPosition;
    private Context context;
    private String sectionKey;
    /**
     * Forwarded unchanged to each nested CartAdapter.
     */
    private boolean showPrices;

    public CartStoreAdapter(Context mContext, List<Stores> stores, String sectionKey, boolean showPrices) {
        this.stores = stores;
        this.context = mContext;
        this.sectionKey = sectionKey;
        this.showPrices = showPrices;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // The view type comes from GroupedAdapter: headers get the store header layout, children
        // get the layout holding the nested list.
        switch (viewType) {
            // Any other view type returns null.
            case VIEW_TYPE_HEADER:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_store_product_header_cart, parent, false);
                return new HeaderViewHolder(itemView);
            case VIEW_TYPE_ITEM:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_recyclerview_mart, parent, false);
                return new CartStoreAdapter.ProductListViewHolder(itemView);
        }
        return null;
    }

    @Override
    public boolean isHeader(int position) {
        // Only forwards to GroupedAdapter, but it is also the HeaderLookup method, so
        // OrderDividerDecoration can ask which flat positions are headers.
        return super.isHeader(position);
    }

    @Override
    public int getGroupCount() {
        // One group per store, so an empty store list gives an empty RecyclerView.
        return stores.size();
    }

    @Override
    public int getChildCount(int section) {
        // Every store has a single child row, because the whole item list sits in one nested
        // RecyclerView.
        return 1;
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeaderViewHolder storeViewHolder = (HeaderViewHolder) holder;
        // Records the most recently bound header position; the header layout gets no data from
        // this adapter.
        currentPosition = position;
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int section, int relativePosition, int absolutePosition) {
        CartStoreAdapter.ProductListViewHolder productListViewHolder = (CartStoreAdapter.ProductListViewHolder) holder;
        stores.get(section).getItems().get(0).getName();
        // The store name is set and then hidden at once, so the child row shows only the item
        // list.
        productListViewHolder.storeNameText.setText(stores.get(section).getName());
        productListViewHolder.storeNameText.setVisibility(View.GONE);
        // A new CartAdapter is built on every bind, so a recycled child row always shows the items
        // of the store it is now bound to.
        CartAdapter productListAdapter = new CartAdapter(context, stores.get(section).getItems(), sectionKey, showPrices);
        productListViewHolder.itemsList.setAdapter(productListAdapter);

    }


    protected class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected class ProductListViewHolder extends RecyclerView.ViewHolder {
        protected RecyclerView itemsList;
        protected MyAppTitleFontTextView storeNameText;

        public ProductListViewHolder(View itemView) {
            super(itemView);
            itemsList = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            // Each child row gets its own vertical LinearLayoutManager, made once when the holder
            // is created, because a layout manager cannot be shared between RecyclerViews.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            storeNameText = (MyAppTitleFontTextView) itemView.findViewById(R.id.tvStoreProductName);
            itemsList.setLayoutManager(linearLayoutManager);
        }
    }
}
