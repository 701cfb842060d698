/*
 * Renders a list of e-commerce offers as rows that show an image, name, price and a sold-out
 * marker. Each row opens the item detail screen when tapped. onCreateViewHolder inflates the row
 * and OfferViewHolder looks up its views once. onBindViewHolder then fills a recycled holder from
 * the offer at its position, setting visibility on both sides of every branch so that no state
 * carries over from a previous row. The offers list is shared with the caller by reference, so the
 * caller must notify the adapter after changing it.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.mart.ItemDetailActivitynew;
import com.renlaro.rider.mart.models.datamodels.ecommerce_offers_list;
import com.feres.user.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class OffersAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = CategoryAdapter2.class.getName();
    private Context context;
    /**
     * Same list object the caller passed in, read directly by getItemCount and onBindViewHolder.
     * Adding or removing entries needs a matching notify call before the next layout.
     */
    private ArrayList<ecommerce_offers_list> offers;

    public OffersAdapter3(Context context, ArrayList<ecommerce_offers_list> offers) {
        this.context = context;
        this.offers = offers;
    }

    /**
     * Starts ItemDetailActivitynew from the tapped view's own context, passing the offer id under
     * the "itemId" extra key. The receiving screen reads the item from that key.
     */
    public void openItemDetail(View v, String item){
        Intent intent = new Intent(context, ItemDetailActivitynew.class);
        intent.putExtra("itemId", item);
        v.getContext().startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final OfferViewHolder offerViewHolder = (OfferViewHolder) holder;
        final ecommerce_offers_list offer = offers.get(position);
        // getImage_url() must return a non-null string, since isEmpty() is called on it directly.
        boolean empty = offer.getImage_url().isEmpty();
        try {
            if(!empty) {
                // Any exception thrown while setting up the Glide request is caught, so the text
                // and price below still bind.
                com.bumptech.glide.Glide.with(this.context).load(offer.getImage_url() + "?d=200x200").diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_no_image).fallback(R.drawable.ic_no_image)).into(offerViewHolder.productImage);
            }else{
                com.bumptech.glide.Glide.with(this.context).load(offer.getImage_url()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_no_image).fallback(R.drawable.ic_no_image)).into(offerViewHolder.productImage);
            }
        } catch (Exception e) {

        }
        offerViewHolder.categoryNameText.setText(offer.getName());
        // A price below 1.0 marks the offer as sold out, for example 0.5 shows the "sold" overlay
        // and 1.0 does not. The same threshold blocks the click below.
        if (offer.getPrice()<1.0){
            offerViewHolder.soldOutImage.setVisibility(View.VISIBLE);
            offerViewHolder.soldOutImage.setImageResource(R.drawable.sold);
        }else{
            offerViewHolder.soldOutImage.setVisibility(View.GONE);
        }
        // The old price is shown only when the undiscounted price is strictly higher. For example,
        // 20.0 against 15.0 shows "$15" with "$20" struck through. Equal prices take the else
        // branch, which hides the old price view.
        if (offer.getItem_price_without_offer()>offer.getPrice()){
            offerViewHolder.oldPriceText.setVisibility(View.VISIBLE);
            offerViewHolder.newPriceText.setVisibility(View.VISIBLE);

            double price_off = offer.getItem_price_without_offer()-offer.getPrice();
            double price_percentage_off = (price_off/offer.getItem_price_without_offer())*100;

            // setPaintFlags replaces every paint flag on the view with the strike-through flag
            // alone. The view is hidden in the else branch, so the flag never shows on a row
            // without a discount.
            offerViewHolder.oldPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // Both prices are written with a "$" prefix and go through
            // AppUtils.formatTwoDecimalsFloor.
            offerViewHolder.newPriceText.setText("$"+AppUtils.formatTwoDecimalsFloor(offer.getPrice()));
            offerViewHolder.oldPriceText.setText("$"+AppUtils.formatTwoDecimalsFloor(offer.getItem_price_without_offer()));
        }else{
            offerViewHolder.newPriceText.setVisibility(View.VISIBLE);
            offerViewHolder.oldPriceText.setVisibility(View.GONE);
            offerViewHolder.newPriceText.setText("$"+AppUtils.formatTwoDecimalsFloor(offer.getPrice()));

        }
        // The listener captures this row's offer. Taps on offers priced below 1.0 do nothing, and
        // all others open the detail screen with the offer's _id.
        offerViewHolder.offerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(offer.getPrice()<1.0){

                }else{
                    openItemDetail(v,offer.get_id());
                }

            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ecommerce_offers_layout, parent, false);
        return new OfferViewHolder(v);
    }

    /**
     * Holds the row's views, found once when the holder is created, so binding does no lookups.
     * Each view id must exist in item_ecommerce_offers_layout or its field stays null.
     */
    protected class OfferViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        TextView nameText;
        TextView newPriceText;
        TextView oldPriceText;
        MyAppTitleFontTextView categoryNameText;
        LinearLayout offerLayout;
        ImageView soldOutImage;

        public OfferViewHolder(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.ivStoreImage);
            soldOutImage = (ImageView) itemView.findViewById(R.id.ivSoldOut);
            offerLayout = (LinearLayout) itemView.findViewById(R.id.EccomerceOffersLayout);

            nameText = (TextView) itemView.findViewById(R.id.tvName);
            newPriceText = (TextView) itemView.findViewById(R.id.tvNewPrice);
            oldPriceText = (TextView) itemView.findViewById(R.id.tvOldPrice);
            categoryNameText = (MyAppTitleFontTextView) itemView.findViewById(R.id.tvCategoryName);
        }
    }
}
