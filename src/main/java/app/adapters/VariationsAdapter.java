/*
 * Shows item variations as circular images in a RecyclerView and hands taps to a subclass. The
 * adapter is abstract: a subclass supplies onItemClick, which each holder calls with the tapped
 * row's adapter position.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.mart.models.datamodels.Item;
import com.feres.user.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import app.util.AppLogger;
import app.util.AppPreferences;

public abstract class VariationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Item> items;
    private Context context;

    /**
     * The list is held by reference, so changes to it show only after the adapter is notified.
     */
    public VariationsAdapter(ArrayList<Item> categories, Context context) {
        this.items = categories;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Receives the tapped item view and its adapter position, which is NO_POSITION (-1) when the
     * row is no longer in the adapter.
     */
    public abstract void onItemClick(View view, int position);


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VariationViewHolder) {
            VariationViewHolder categoryViewHolder = (VariationViewHolder) holder;
            Item categoryLists = items.get(position);
            // Runs on every bind and logs the first item's first image URL when it has one.
            if (!items.get(0).getImageUrl().isEmpty()) {
                AppLogger.log("imgs",items.get(0).getImageUrl().get(0));
            }
            // An image loads only when the image preference is on and the item has at least one
            // URL, and only the first URL is used; otherwise no load starts and the recycled image
            // view keeps whatever it showed before.
            if (AppPreferences.getInstance(context).isLoadImages()) {
                if (position < items.size() && !items.get(position).getImageUrl().isEmpty()) {
                    com.bumptech.glide.Glide.with(context).load(items.get(position).getImageUrl().get(0)).placeholder(R.drawable.ic_no_image).into(categoryViewHolder.variationImage);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.variations_layout, parent, false);
        return new VariationViewHolder(view);
    }

    protected class VariationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView variationImage;

        public VariationViewHolder(View itemView) {
            super(itemView);
            variationImage = (CircleImageView) itemView.findViewById(R.id.ivStoreImage);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is set on the whole item view, so v is that view, and the call is
            // skipped only when that view carries the favourites id.
            if (v.getId() != R.id.ivFavourites) {
                onItemClick(v, getAdapterPosition());
            }
        }
    }
}
