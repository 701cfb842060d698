/*
 * Lists products as rows, each showing its first image, name, sold-out badge and price, plus the
 * old price and a discount when a higher pre-offer price exists. Searching goes through
 * SearchFilter, which keeps its own copy of the full list. Each search publishes a list that
 * replaces items, which is the list that both counting and binding read. An empty query publishes
 * that copy, which brings back the full list. Row taps go to the abstract onItemClick that a
 * subclass supplies.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.network.ResponseProcessor;
import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.AppUtils;
import com.renlaro.rider.mart.models.datamodels.ProductItem;
import com.feres.user.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;

public abstract class ProductSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private Context context;
    private ArrayList<ProductItem> items;
    /**
     * Written from Filter's worker thread inside performFiltering.
     */
    private ArrayList<ProductItem> filteredItems;
    private String searchType;

    private ProductSearchAdapter.SearchFilter filter;
    private ResponseProcessor settings;


    private long currentTime;


    public ProductSearchAdapter(Context context, ArrayList<ProductItem> items) {
        this.context = context;
        this.items = items;

        settings = ResponseProcessor.getInstance();
        // Formats now with clockTimeFormat and parses it back, which keeps only the fields that
        // format holds; currentTime stays 0 if parsing fails.
        String curTime = settings.clockTimeFormat.format(System.currentTimeMillis());
        try {
            currentTime = settings.clockTimeFormat.parse(curTime).getTime();
            AppLogger.log(ProductSearchAdapter.class.getName(), "currentTime=" + currentTime);
        } catch (ParseException e) {
            AppLogger.logException(ProductSearchAdapter.class.getName(), e);
        }

        // Replaced with a fresh list by every non-empty filter pass.
        filteredItems = new ArrayList<>();
    }
    @Override
    public Filter getFilter() {

        // The filter is built lazily, once, so it snapshots items as they are on the first call,
        // and every later search runs against that snapshot.
        if (filter == null) {
            filter = new ProductSearchAdapter.SearchFilter(items);
        }
        return filter;
    }

    @Override
    public int getItemCount() {
        // Counts the currently published list, which publishResults swaps out after each search.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        DecimalFormat decimal = new DecimalFormat("##");

        if (viewHolder instanceof ProductViewHolder) {
            ProductViewHolder holder = (ProductViewHolder) viewHolder;
            ProductItem item = items.get(position);
            // Only the first URL is shown, and Glide runs only when image loading is enabled in
            // preferences; rows with no URLs skip both.
            if (item.getImageUrl().size() != 0) {
                AppLogger.log("STORE_IMG", item.getImageUrl().get(0));

                if (((AppPreferences.getInstance(context).isLoadImagesEnabled()))) {

                    com.bumptech.glide.Glide.with(context).load((item.getImageUrl().get(0))).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).centerCrop().apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_no_image).fallback(R.drawable.ic_no_image)).into(holder.image);

                }
            }

            // Zero or negative stock shows the sold-out badge.
            if (item.getTotal_quantity() < 1) {
                holder.soldOut.setVisibility(View.VISIBLE);
                holder.soldOut.setImageResource(R.drawable.sold);
            } else {
                holder.soldOut.setVisibility(View.GONE);
            }
            holder.name.setText(item.getName());
            // A pre-offer price above the current price marks an offer. Both prices are multiplied
            // by the stored currency rate and prefixed with the currency, the old one is struck
            // through, and the discount is shown.
            if (item.getItemPriceWithoutOffer() > item.getPrice()) {
                holder.oldPrice.setVisibility(View.VISIBLE);
                holder.discount.setVisibility(View.VISIBLE);
                holder.newPrice.setVisibility(View.VISIBLE);
                // The discount is the saving as a share of the pre-offer price, times 100, and is
                // floored to two decimals when shown.
                float discount = (float) (((item.getItemPriceWithoutOffer() - item.getPrice()) / (item.getItemPriceWithoutOffer())) * 100);
                holder.oldPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.newPrice.setText((AppPreferences.getInstance(context).getCurrency() + AppUtils.formatTwoDecimalsFloor((AppPreferences.getInstance(context).getCurrencyRate()) * item.getPrice())));
                holder.oldPrice.setText((AppPreferences.getInstance(context).getCurrency() + AppUtils.formatTwoDecimalsFloor((AppPreferences.getInstance(context).getCurrencyRate()) * (item.getItemPriceWithoutOffer()))));
                holder.discount.setText(AppUtils.formatTwoDecimalsFloor(discount) + "% " + context.getResources().getString(R.string.text_off));
            } else {
                // Without an offer only the current price shows, converted the same way.
                holder.newPrice.setVisibility(View.VISIBLE);
                holder.newPrice.setText((AppPreferences.getInstance(context).getCurrency() + AppUtils.formatTwoDecimalsFloor((AppPreferences.getInstance(context).getCurrencyRate()) * item.getPrice())));
                holder.oldPrice.setVisibility(View.GONE);
                holder.discount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.items_list_similarity, parent, false);
        return new ProductViewHolder(itemView);

    }

    //setting the product list data to views
    protected class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image, soldOut;
        TextView name, newPrice, oldPrice, discount;


        public ProductViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.ivStoreImage);
            itemView.setOnClickListener(this);
            name = itemView.findViewById(R.id.tvName);
            newPrice = itemView.findViewById(R.id.tvNewPrice);
            oldPrice = itemView.findViewById(R.id.tvOldPrice);
            discount = itemView.findViewById(R.id.tvPercentage);
            soldOut = itemView.findViewById(R.id.ivSoldOut);
        }

        @Override
        public void onClick(View v) {

            // The clicked view is always the row itself, since only itemView has this listener.
            // getAdapterPosition can return RecyclerView.NO_POSITION while the row is being
            // removed.
            if (v.getId() != R.id.ivFavourites) {
                onItemClick(v, getAdapterPosition());
            }

        }

    }

    private class SearchFilter extends Filter {
        /**
         * A snapshot of the list passed in, unaffected when the adapter's items are swapped later.
         */
        private ArrayList<ProductItem> items = new ArrayList<>();

        SearchFilter(ArrayList<ProductItem> items) {
            synchronized (this) {
                this.items.addAll(items);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {


            // constraint must be non-null here, since toString is called on it.
            String charString = constraint.toString();
            FilterResults filterResults = new FilterResults();


            // Trimming makes a query of only whitespace count as empty, so it brings back the full
            // list.
            charString = charString.trim();
            if (charString.length() > 0) {
                filteredItems = new ArrayList<>();
                if (TextUtils.equals(searchType, context.getResources().getString(R.string.text_item))) {

                    // item search adds nothing to the results
                    for (ProductItem item : items) {
                    }

                } else if (TextUtils.equals(searchType, context.getResources().getString(R.string.text_tag))) {
                    // tag search adds nothing to the results
                } else {
                    // Any other search type, including null, matches names case-insensitively by
                    // substring: the query rice matches Brown Rice.
                    for (ProductItem item : items) {

                        if (item.getName().toUpperCase().contains(charString.toUpperCase())) {
                            filteredItems.add(item);
                        }
                    }
                }
                filterResults.count = filteredItems.size();

                // A fresh filteredItems list is published on every non-empty pass.
                filterResults.values = filteredItems;

            } else {
                // The empty case publishes the snapshot itself rather than a copy, so the adapter
                // then shows that same list object.
                synchronized (this) {
                    filterResults.values = items;
                    filterResults.count = items.size();

                }

            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Assumes values holds an ArrayList of ProductItem, as both branches above set it. A
            // full rebind follows because the size and order may all change.
            ProductSearchAdapter.this.items = (ArrayList<ProductItem>) results.values;
            notifyDataSetChanged();
        }

    }


    public abstract void onItemClick(View view, int index);
}
