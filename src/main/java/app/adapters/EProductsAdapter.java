/*
 * Shows EProducts cards in a RecyclerView and narrows them by a text query through an Android
 * Filter. The adapter always renders whatever `products` currently points at. ProductFilter keeps
 * its own copy of the list it was built with and searches that copy off the main thread. In
 * publishResults it swaps `products` for the result and redraws. setProducts replaces the list and
 * rebuilds the filter, so later queries search the new data. Row clicks go to the abstract
 * onItemClick, a Handler steps currentSlide through the ads and scrolls recyclerView to it, and
 * stopSchedule shuts down the scheduler executor.
 */
package app.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.network.ResponseProcessor;
import app.util.AppLogger;
import app.util.AppPreferences;
import com.bumptech.glide.Glide;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.Ads;
import com.renlaro.rider.mart.models.datamodels.EProducts;
import com.feres.user.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class EProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        Filterable {

    public static final String TAG = EProductsAdapter.class.getName();
    /**
     * View-type codes returned by getItemViewType: typeHeader for position 0 and typeItem for
     * every other position.
     */
    private final int typeItem = 1;
    private final int typeHeader = 2;
    public int slideIndex = 1;
    private Context context;
    private ArrayList<EProducts> products;
    private boolean listMode;
    private boolean running;
    private long lastTime;
    private ResponseProcessor responseProcessor;
    private ProductFilter filter;
    /**
     * Index of the carousel slide last scrolled to; the Handler wraps it back to 0 after the last
     * ad.
     */
    private int currentSlide = 0;
    /**
     * Holds the result of the latest non-empty query; performFiltering replaces it with a new list
     * on each such query and passes it to publishResults.
     */
    private ArrayList<EProducts> filteredProducts;
    private int selectedPosition = -1;
    private ScheduledExecutorService scheduler;
    /**
     * Compared in performFiltering against the text_item and text_tag strings; any other value,
     * null included, selects matching by product name.
     */
    private String filterType;
    private Handler handler;
    private RecyclerView recyclerView;
    private List<Ads> ads;

    public EProductsAdapter(Context context, ArrayList<EProducts> products,
                            boolean listMode) {
        this.context = context;
        this.products = products;
        this.listMode = listMode;
        this.responseProcessor = ResponseProcessor.getInstance();

        // Formatting the current time with clockTimeFormat and parsing it back keeps only the
        // fields that format holds, so lastTime is the current time cut down to that format. If
        // parsing fails, the exception is logged and lastTime stays 0.
        String str = this.responseProcessor.clockTimeFormat
                .format(Long.valueOf(System.currentTimeMillis()));
        try {
            Date date = this.responseProcessor.clockTimeFormat.parse(str);
            this.lastTime = date.getTime();
            AppLogger.log(EProductsAdapter.class.getName(), "currentTime=" + this.lastTime);
        } catch (ParseException ex) {
            AppLogger.handleException(EProductsAdapter.class.getName(), ex);
        }
        filteredProducts = new ArrayList<>();
        initHandler();
    }

    private void initHandler() {


        // Each message moves the carousel one slide forward and wraps to the start: with three
        // ads, currentSlide goes 0, 1, 2, 0. The no-argument Handler is bound to the Looper of the
        // thread that builds the adapter, so the scroll runs on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (currentSlide == ads.size() - 1) {
                    currentSlide = 0;
                } else {

                    currentSlide = currentSlide + 1;
                }

                recyclerView.smoothScrollToPosition(currentSlide);
            }
        };
    }

    /**
     * Only position 0 is treated as the header.
     */
    private boolean isHeaderPosition(int position) {
        boolean header = false;

        if (0 == position) {
            header = true;
        }

        return header;
    }


    @Override
    public Filter getFilter() {

        // Built lazily from the current list. setProducts replaces it, so after that call queries
        // search the new list rather than an older copy.
        if (null == filter) {
            filter = new ProductFilter(products);
        }
        return filter;
    }

    @Override
    public int getItemCount() {

        int size = 0;

        // Counts the list being shown, which after a query is the filter result rather than the
        // full product list.
        size = products.size();

        return size;

    }

    @Override
    public int getItemViewType(int position) {

        int viewType = 0;

        // onCreateViewHolder inflates the same product layout for both types, so the header row is
        // still bound as a product.
        if (isHeaderPosition(position)) {
            viewType = typeHeader;
        } else {
            viewType = typeItem;
        }

        return viewType;
    }

    public ArrayList<EProducts> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<EProducts> products) {

        // Assigning the list does not refresh the view; the caller must call notifyDataSetChanged.
        // The new filter copies this list, so queries run against the replacement data.
        this.products = products;
        filter = new ProductFilter(this.products);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        DecimalFormat decimalFormat = new DecimalFormat("##");

        // Every holder this adapter creates is a ProductViewHolder, so this check passes for both
        // view types.
        if (holder instanceof ProductViewHolder) {

            ProductViewHolder viewHolder = (ProductViewHolder) holder;

            EProducts product = products.get(position);

            // Images load only when the user preference allows it; with the preference off, the
            // image view is not touched here.
            if (AppPreferences.getInstance(context).isShowImage()) {

                // Glide caches both the source and the transformed image on disk, and shows
                // notfound_cat until the load finishes.
                Glide.with(context)
                        .load(product.getProductImage())
                        .dontAnimate()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .centerCrop()
                        .placeholder(R.drawable.notfound_cat)
                        .into(viewHolder.imageView);

            }

            // Each space becomes a line break so each word sits on its own line: "Fresh Milk"
            // shows as "Fresh" above "Milk".
            viewHolder.nameView.setText(product.getName().replace(" ", "\n"));
            // Shows the item count, a space, then the localized text_available_items string.
            viewHolder.itemCountView.setText(product.getItemCount() + " " + context.getResources()
                    .getString(R.string.text_available_items));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // One layout serves every view type; attachToRoot is false because RecyclerView adds the
        // view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.eproduct_list_layout,
                parent, false);
        return new ProductViewHolder(view);

    }

    /**
     * Receives the clicked row view and its adapter position.
     */
    public abstract void onItemClick(View view, int position);

    /**
     * Does nothing unless running is set. Otherwise it asks the executor to finish its tasks and
     * waits up to 60 seconds. It then cancels them with shutdownNow and waits another 60 seconds,
     * logging if threads remain. The calling thread can block for up to two minutes.
     */
    public void stopSchedule() {

        if (running) {

            AppLogger.log(TAG, "Schedule Stop");
            scheduler.shutdown();
            try {

                if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {

                    scheduler.shutdownNow();

                    if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {

                        AppLogger.log(TAG, "Pool did not terminate");

                    }

                }
            } catch (InterruptedException e) {

                // If the wait is interrupted, tasks are cancelled and the interrupt flag is
                // restored so code further up the stack still sees it.
                AppLogger.handleException(TAG, e);
                scheduler.shutdownNow();
                Thread.currentThread().interrupt();

            }

            // Cleared only after shutdown, so a second call returns at once.
            running = false;

        }
    }

    /**
     * View Holders
     */

    protected class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        MyFontTextView nameView, newPriceView, oldPriceView, percentageView, itemCountView;
        LinearLayout storeLayout;

        public ProductViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.ivStoreImage);

            // The whole row is the click target, so clicks anywhere on the card reach onClick.
            itemView.setOnClickListener(this);

            nameView = itemView.findViewById(R.id.tvName);
            newPriceView = itemView.findViewById(R.id.tvNewPrice);
            oldPriceView = itemView.findViewById(R.id.tvOldPrice);
            percentageView = itemView.findViewById(R.id.tvPercentage);
            itemCountView = itemView.findViewById(R.id.tvItemCount);
            storeLayout = itemView.findViewById(R.id.cvStore);


        }

        @Override
        public void onClick(View v) {

            // Any id other than ivFavourites forwards the click with getAdapterPosition. That
            // value is RecyclerView.NO_POSITION (-1) while the row is being removed or the layout
            // is pending an adapter change.
            switch (v.getId()) {

                case R.id.ivFavourites:

                    break;

                default:

                    onItemClick(v, getAdapterPosition());
                    break;

            }
        }
    }

    /*
     * Product Filter Class
     */
    private class ProductFilter extends Filter {

        /**
         * A private copy of the list given to the constructor; swapping `products` in
         * publishResults does not change what is searched.
         */
        private ArrayList<EProducts> allProducts = new ArrayList<>();

        ProductFilter(ArrayList<EProducts> products) {

            synchronized (this) {

                this.allProducts.addAll(products);

            }

        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // constraint must be non-null, because toString is called on it directly.
            String filterKeywords = constraint.toString();

            FilterResults results = new FilterResults();

            // Surrounding whitespace is dropped, so a query of only spaces counts as empty and
            // restores the full list.
            filterKeywords = filterKeywords.trim();

            if (filterKeywords.length() > 0) {

                filteredProducts = new ArrayList<>();

                if (TextUtils.equals(filterType, context.getResources().getString(R.string.text_item))) {

                    for (EProducts product : this.allProducts) {

                    }

                } else if (!TextUtils.equals(filterType,
                        context.getResources().getString(R.string.text_tag))) {

                    for (EProducts product : this.allProducts) {

                        // Case-insensitive substring match on the name: "app" keeps both "Apple
                        // Juice" and "Pineapple".
                        if (product.getName().toUpperCase().contains(filterKeywords.toUpperCase())) {

                            filteredProducts.add(product);

                        }

                    }
                }

                results.count = filteredProducts.size();
                results.values = filteredProducts;

            } else {

                // An empty query returns the copy itself, so publishResults makes `products` point
                // at the filter's own list.
                synchronized (this) {

                    results.values = this.allProducts;
                    results.count = this.allProducts.size();

                }

            }

            return results;

        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {


            // Runs on the main thread. Replacing `products` changes what getItemCount and
            // onBindViewHolder read, and notifyDataSetChanged redraws every row.
            products = (ArrayList<EProducts>) results.values;
            notifyDataSetChanged();

        }
    }

}
