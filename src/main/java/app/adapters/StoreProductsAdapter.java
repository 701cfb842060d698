/*
 * Lists store categories as rows, each a title over a horizontal product list. That list first
 * shows up to maxPreviewItems items and grows by loadStep on each load-more. Every bind builds a
 * fresh preview list and ProductItemAdapter, and attaches a LoadMoreListener that holds this
 * adapter, that list, the holder and the category. The listener and its runnables reach back
 * through productsAdapter, handler and loadStep, so those fields are shared with them.
 */
package app.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.ResponseProcessor;
import app.util.AppLogger;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.mart.EProductActivity;
import com.renlaro.rider.mart.models.datamodels.EProducts;
import com.renlaro.rider.mart.models.datamodels.ProductItem;
import com.feres.user.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;

public class StoreProductsAdapter extends RecyclerView.Adapter<StoreProductsAdapter.StoreHeaderViewHolder> {

    private final int headerViewType = 1;
    private final int itemViewType = 2;
    private Context context;
    private EProductActivity activity;
    private ArrayList<EProducts> products;
    private boolean showAll;
    private ResponseProcessor settings;
    public int currentPage = 1;
    private int selectedTab = 0;
    private ArrayList<EProducts> pendingItems;
    /**
     * Static and public so LoadMoreItemsRunnable can compare against it; changing it alters the
     * first page in every row.
     */
    public static int maxPreviewItems = 6;
    private long currentTime;
    private int selectedPosition = -1;
    /**
     * Holds the adapter of the most recently bound row; load-more callbacks send their
     * notifications through this field.
     */
    ProductItemAdapter productsAdapter;

    /**
     * Items added per load-more page.
     */
    int loadStep = 6;
    String storeTitle;
    /**
     * Bound to the looper of the thread that constructs this adapter; delayed load-more work is
     * posted there.
     */
    Handler handler;

    public StoreProductsAdapter(EProductActivity activity, ArrayList<EProducts> products, boolean showAllParam, String storeTitleParam) {
        this.context = activity;
        this.activity = activity;
        this.storeTitle = storeTitleParam;

        this.products = products;
        this.showAll = showAllParam;
        settings = ResponseProcessor.getInstance();
        handler = new Handler();

        // Formats now with clockTimeFormat and parses it back, which keeps only the fields that
        // format holds; currentTime stays 0 if parsing fails.
        String curTime = settings.clockTimeFormat.format(System.currentTimeMillis());
        try {
            currentTime = settings.clockTimeFormat.parse(curTime).getTime();
            AppLogger.log(EProductsAdapter.class.getName(), "currentTime=" + currentTime);
        } catch (ParseException e) {
            AppLogger.logException(EProductsAdapter.class.getName(), e);
        }

        pendingItems = new ArrayList<>();

    }

    //setting the product list data to views
    @Override
    public void onBindViewHolder(StoreHeaderViewHolder holder, int position) {

        DecimalFormat decimal = new DecimalFormat("##");

        ArrayList<ProductItem> previewItems = new ArrayList<>();

        final EProducts product = products.get(position);

        // When there are at least maxPreviewItems (6) items, the first 6 are copied. The next loop
        // covers smaller categories by copying them all, so a category of 4 items previews all 4.
        for (int i = 0; i < maxPreviewItems; i++) {
            if (product.getItems().size() >= maxPreviewItems) {
                previewItems.add(product.getItems().get(i));
            }
        }

        if (product.getItems().size() < maxPreviewItems) {
            for (int i = 0; i < product.getItems().size(); i++) {

                previewItems.add(product.getItems().get(i));

            }
        }
        //Title
        holder.title.setText(product.getName());


        // A category with no items hides its title and leaves its list empty.
        if (product.getItems().size() > 0) {
            holder.title.setVisibility(View.VISIBLE);
        } else
            holder.title.setVisibility(View.GONE);


        //Product Items
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        holder.itemList.setLayoutManager(layoutManager);
        // A new row adapter is created on each bind, and its onItemClick override is empty.
        productsAdapter = new ProductItemAdapter(activity, previewItems, product.getItems(), holder.itemList) {

            @Override
            public void onItemClick(View view, int position) {
            }

        };

        holder.itemList.setAdapter(productsAdapter);
        productsAdapter.notifyDataSetChanged();

        // The listener is set after the adapter is attached and notified, and it gets the same
        // previewItems list that was passed to the adapter.
        productsAdapter.setLoadMoreListener(new LoadMoreListener(this, previewItems, holder, product));

    }

    @Override
    public StoreHeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_store_product_header_mart, parent, false);

        return new StoreHeaderViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public class StoreHeaderViewHolder extends RecyclerView.ViewHolder {

        RecyclerView itemList;
        MyAppTitleFontTextView title;
        LinearLayout container;

        public StoreHeaderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvStoreProductName);
            itemList = itemView.findViewById(R.id.rcvStoreProduct1);
            container = itemView.findViewById(R.id.llHeader);


        }


    }
}
