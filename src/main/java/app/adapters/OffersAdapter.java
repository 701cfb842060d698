/*
 * Lists promotional offers in a RecyclerView as image cards with a caption, and turns a tap on an
 * image into navigation. onBindViewHolder fills each card from the offer at that position and
 * attaches a click listener that picks, by the offer's target type, either the items list screen
 * or a single item's detail screen, both started through the helper methods here.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.mart.ItemDetailActivitynew;
import com.renlaro.rider.mart.ItemsActivity;
import com.renlaro.rider.mart.models.datamodels.OffersList;
import com.feres.user.R;

import java.util.List;

import androidx.core.content.res.ResourcesCompat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class OffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<OffersList> offers;
    private int layoutType;
    private int spacing2, spacing3, spacing4;

    public OffersAdapter(Context context, List<OffersList> offers, int layoutType) {
        this.context = context;
        this.offers = offers;
        this.layoutType = layoutType;
        // Dimension resources are read once here and truncated to whole pixels by the int cast.
        this.spacing2 = (int) context.getResources().getDimension(R.dimen.twosize);
        this.spacing3 = (int) context.getResources().getDimension(R.dimen.threesize);
        this.spacing4 = (int) context.getResources().getDimension(R.dimen.foursize);

    }

    /**
     * Starts the item detail screen with the given id under the key itemId, launching it from the
     * tapped view's context.
     */
    public void openItemDetail(View view, String item_id) {
        Intent intent = new Intent(context, ItemDetailActivitynew.class);
        intent.putExtra("itemId", item_id);
        view.getContext().startActivity(intent);
    }


    /**
     * The first argument is sent under product_id and the second under category_id; the click
     * listener passes the offer's redirect target first and the offer id second.
     */
    public void openItemsList(View view, String categoryIds, String productId) {
        Intent intent = new Intent(context, ItemsActivity.class);
        intent.putExtra("product_id", categoryIds);
        intent.putExtra("category_id", productId);
        view.getContext().startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OfferViewHolder offerViewHolder = (OfferViewHolder) holder;
        OffersList offers = this.offers.get(position);
        // The price label is hidden for every offer card.
        offerViewHolder.priceText.setVisibility(View.GONE);
        // Each featured image URL gets the fixed suffix ?d=200x200 and is cached on disk, with the
        // no-image drawable set as both placeholder and fallback.
        com.bumptech.glide.Glide.with(context).load(offers.getFeatured_image() + "?d=200x200").diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_no_image, null))
                        .fallback(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_no_image, null)))
                .into(offerViewHolder.offerImage);
        // An empty detail string is shown as unknown; the detail must not be null, since equals is
        // called on it.
        if (!offers.getOffer_detail().equals("")) {
            offerViewHolder.nameText.setText(offers.getOffer_detail());
        } else {
            offerViewHolder.nameText.setText("unknown");
        }

        // The listener captures the offer read in this bind, so a tap uses the offer the card was
        // bound to. Target type 0 opens the items list, 1 opens the item detail, and any other
        // value does nothing.
        offerViewHolder.offerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offers.getOffer_for() == 0) {
                    openItemsList(v, offers.getRedirect_to(), offers.get_id());
                } else if (offers.getOffer_for() == 1) {
                    openItemDetail(v, offers.get_id());
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_offers_layout, parent, false);
        return new OfferViewHolder(view);
    }

    protected class OfferViewHolder extends RecyclerView.ViewHolder {
        ImageView offerImage;
        CardView cardView;
        TextView nameText, priceText;

        public OfferViewHolder(View itemView) {
            super(itemView);
            offerImage = itemView.findViewById(R.id.ivStoreImage);
            nameText = itemView.findViewById(R.id.tvName);
            priceText = itemView.findViewById(R.id.tvPrice);
            cardView = itemView.findViewById(R.id.cvStore);
        }
    }
}
