/*
 * Shows a list of advertised offers, where each row has an image loaded by Glide and an optional
 * title. Each bind reads the offer at its position, and the price block in the row layout is
 * always hidden.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renlaro.rider.mart.models.datamodels.Eadvertises_detail;
import com.feres.user.R;

import java.util.List;

public class OffersAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Eadvertises_detail> offers;

    public OffersAdapter2(Context context, List<Eadvertises_detail> offers) {
        this.context = context;
        this.offers = offers;
    }

    @Override
    public int getItemCount() {

        return offers.size();

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        final OffersAdapter2.OfferViewHolder holder = (OffersAdapter2.OfferViewHolder) holder1;

        Eadvertises_detail offers = this.offers.get(position);

        // The "?d=200x200" suffix is appended to every image URL. DiskCacheStrategy.ALL keeps both
        // the source and the transformed image on disk, and the no-image drawable shows while
        // loading.
        Glide.with(context)
                .load(offers.getImage_url() + "?d=200x200").diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).centerCrop()
                .apply(new RequestOptions().placeholder(R.drawable.ic_no_image)
                        .fallback(R.drawable.ic_no_image)).into(holder.storeImage);


        // Prices are hidden on every row, so only the image and title show.
        holder.prices.setVisibility(View.GONE);

        // An empty title hides the name view rather than leaving a blank line; getTitle must not
        // return null here.
        if (!offers.getTitle().equals("")) {
            holder.name.setText(offers.getTitle());
            holder.name.setVisibility(View.VISIBLE);
        } else {
            holder.name.setVisibility(View.GONE);
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offers_layout, parent, false);
        return new OffersAdapter2.OfferViewHolder(itemView);
    }

    /**
     * Holder caching the image, title and price block views looked up from the offer row layout.
     */
    protected class OfferViewHolder extends RecyclerView.ViewHolder {
        LinearLayout prices;
        ImageView storeImage;
        TextView name;

        public OfferViewHolder(View view) {
            super(view);
            storeImage = (ImageView) view.findViewById(R.id.ivStoreImage);
            name = (TextView) view.findViewById(R.id.tvName);
            prices = (LinearLayout) view.findViewById(R.id.llprices);
        }
    }
}
