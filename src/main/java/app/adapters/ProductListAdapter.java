/*
 * Abstract list adapter for EProducts rows that supports name search through Android's Filterable
 * interface. Subclasses supply onItemClicked, which every row tap reaches through
 * ProductViewHolder. getFilter builds a ProductFilter once, copying the products list as it stands
 * at that moment. After that, each search swaps the adapter's products list for the filtered
 * result and refreshes the whole list. The constructor also records a clock-based current time and
 * prepares a Handler that steps an index through the ads list and scrolls recyclerView to it.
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

import androidx.recyclerview.widget.RecyclerView;

import app.network.ResponseProcessor;
import app.util.AppLogger;
import app.util.AppPreferences;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.Ads;
import com.renlaro.rider.mart.models.datamodels.EProducts;
import com.feres.user.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public abstract class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    public int viewMode = 1;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_HEADER = 2;
    private RecyclerView recyclerView;
    /**
     * Index of the ad the auto-scroll handler last scrolled to. It wraps back to 0 after the last
     * ad.
     */
    private int currentPosition = 0;
    private Handler handler;
    private Context context;
    private ArrayList<EProducts> products;
    private boolean showPrices;
    private ResponseProcessor timeFormatter;
    private long currentTime;
    private List<Ads> ads;
    /**
     * Result list of the latest non-empty search. It is replaced by a new list on each search, so
     * a list already handed out by publishResults is never changed afterwards.
     */
    private ArrayList<EProducts> filteredProducts;
    private String categoryType;
    private ProductFilter filter;
    public ProductListAdapter(Context context, ArrayList<EProducts> products, boolean showPrices) {
        this.context = context;
        this.products = products;
        this.showPrices = showPrices;
        timeFormatter = ResponseProcessor.getInstance();
        // Formats the current time with clockTimeFormat and parses it back, so currentTime keeps
        // only the fields that pattern holds. On a ParseException the error is logged and
        // currentTime stays 0.
        String timeOnClock = timeFormatter.clockTimeFormat.format(System.currentTimeMillis());
        try {
            currentTime = timeFormatter.clockTimeFormat.parse(timeOnClock).getTime();
            AppLogger.debug(ProductListAdapter.class.getName(), "currentTime=" + currentTime);
        } catch (ParseException e) {
            AppLogger.error(ProductListAdapter.class.getName(), e);
        }
        filteredProducts = new ArrayList<>();
        startAutoScroll();
    }

    private void startAutoScroll() {
        // Each message delivered to this Handler advances to the next ad and smooth-scrolls
        // recyclerView there. It needs both ads and recyclerView to be non-null when a message
        // arrives.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Wraps around the ads. With 3 ads the positions go 0, 1, 2, 0.
                if (currentPosition == ads.size() - 1) {
                    currentPosition = 0;
                } else {
                    currentPosition++;
                }
                recyclerView.smoothScrollToPosition(currentPosition);
            }
        };
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    /**
     * The filter is created on first use and reused after that. Its snapshot of products is taken
     * at that first call, so products set later are not searched.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ProductFilter(products);
        }
        return filter;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Position 0 reports VIEW_TYPE_HEADER and every other position reports VIEW_TYPE_ITEM.
     * onCreateViewHolder ignores the type and inflates the same row layout for both.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return VIEW_TYPE_HEADER;
        }
        return VIEW_TYPE_ITEM;
    }

    /**
     * Returns the list currently shown. After a search this is the filter's result list, not the
     * one given to the constructor.
     */
    public ArrayList<EProducts> getProducts() {
        return products;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DecimalFormat formatter = new DecimalFormat("##");
        final ProductViewHolder productViewHolder = (ProductViewHolder) holder;
        if (holder instanceof ProductViewHolder) {
            final EProducts product = products.get(position);

            // The product image is requested only when the user preference allows image loading.
            // The name and item count below are set either way.
            if (AppPreferences.getInstance(context).shouldLoadImages()) {
                com.bumptech.glide.Glide.with(context)
                        .load(product.getProductImage())
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .placeholder(R.drawable.ic_no_image)
                        .into(productViewHolder.productImage);
            }
            productViewHolder.nameText.setText(product.getName());
            // Shows the count followed by a space and the localized label, for example "5 " plus
            // text_available_items.
            productViewHolder.itemCountText.setText(product.getItemCount() + " " + context.getResources().getString(R.string.text_available_items));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.eproduct_list_layout_sub_category, parent, false);
        return new ProductViewHolder(v);
    }

    /**
     * Called with the tapped row's view and adapter position for every tap that is not on the
     * favourites view.
     */
    public abstract void onItemClicked(View view, int position);

    private class ProductFilter extends Filter {
        /**
         * Copy of the products taken when the filter is built. Every search runs against this
         * copy, so earlier searches do not narrow later ones.
         */
        private ArrayList<EProducts> allProducts = new ArrayList<EProducts>();

        ProductFilter(ArrayList<EProducts> stores) {
            synchronized (this) {
                allProducts.addAll(stores);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The constraint must be non-null, since toString() is called on it. Android runs
            // performFiltering off the main thread and publishResults on it.
            String filterString = constraint.toString();
            FilterResults results = new FilterResults();
            final String filterPattern = filterString.trim();
            // After trimming, a constraint made only of whitespace counts as empty and restores
            // the full snapshot.
            if (filterPattern.length() > 0) {
                // filteredProducts is replaced by a new list before each non-empty search, and
                // results.values points at that new list.
                filteredProducts = new ArrayList<>();
                if (TextUtils.equals(categoryType, context.getResources().getString(R.string.text_item))) {
                    for (final EProducts product : allProducts) {
                    }

                } else {
                    if (TextUtils.equals(categoryType, context.getResources().getString(R.string.text_tag))) {

                    } else {
                        // Used when categoryType matches neither the item label nor the tag label.
                        // This is a case-insensitive substring match on the name, so "app" matches
                        // "Apple Juice".
                        for (final EProducts product : allProducts) {
                            if (product.getName().toUpperCase().contains(filterPattern.toUpperCase())) {
                                filteredProducts.add(product);
                            }
                        }
                    }
                }
                results.count = filteredProducts.size();
                results.values = filteredProducts;
            } else {
                synchronized (this) {
                    // An empty search returns the snapshot list itself, which then becomes the
                    // adapter's products.
                    results.values = allProducts;
                    results.count = allProducts.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the adapter's list with the result and redraws every row. getItemCount and
            // getProducts reflect the search from then on.
            products = (ArrayList<EProducts>) results.values;
            notifyDataSetChanged();
        }
    }

    protected class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView productImage;
        MyFontTextView nameText;
        MyFontTextView newPriceText;
        MyFontTextView oldPriceText;
        MyFontTextView percentageText;
        MyFontTextView itemCountText;

        public ProductViewHolder(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.ivStoreImage);
            // The whole row is the click target, so the view passed to onClick is the row itself.
            itemView.setOnClickListener(this);
            nameText = (MyFontTextView) itemView.findViewById(R.id.tvName);
            newPriceText = (MyFontTextView) itemView.findViewById(R.id.tvNewPrice);
            oldPriceText = (MyFontTextView) itemView.findViewById(R.id.tvOldPrice);
            percentageText = (MyFontTextView) itemView.findViewById(R.id.tvPercentage);
            itemCountText = (MyFontTextView) itemView.findViewById(R.id.tvItemCount);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ivFavourites) {
            } else {
                // getAdapterPosition gives the row's current position in the adapter. It can be
                // RecyclerView.NO_POSITION (-1) while a data change is still pending layout.
                onItemClicked(v, getAdapterPosition());
            }
        }


    }
}
