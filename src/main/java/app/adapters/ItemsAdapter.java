/*
 * Renders a grid of product cards, each showing an image, a name, a sold-out badge and a price,
 * and opens a detail screen when the image of an in-stock card is tapped. onBindViewHolder loads
 * the image through Glide, sets the badge from the item's total quantity, and chooses one of two
 * price layouts depending on whether the price before the offer is above the current price.
 * openItemDetail starts ItemDetailActivitynew and passes the item's id.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.mart.ItemDetailActivitynew;
import com.renlaro.rider.mart.models.datamodels.Items_List;
import com.feres.user.R;

import app.util.AppUtils;

import java.util.List;

public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemViewHolder> {

    private Context context;
    private List<Items_List> items;

    public ItemsAdapter(Context context, List<Items_List> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Builds the intent with the adapter's context but starts it from the clicked view's context;
     * the item id is passed as the "itemId" string extra.
     */
    public void openItemDetail(View view, String itemId){
        Intent intent = new Intent(context, ItemDetailActivitynew.class);
        intent.putExtra("itemId", itemId);
        view.getContext().startActivity(intent);
    }


    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
            // The "?d=350x400" suffix is added to every image URL as a query parameter, and
            // ic_no_image is shown while the image loads.
            com.bumptech.glide.Glide.with(context)
                    .load(items.get(position).getImage_url()+"?d=350x400")
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .centerCrop()
                    .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_no_image).fallback(R.drawable.ic_no_image))
                    .into(holder.itemImage);
            holder.nameText.setText(items.get(position).getName());
        // Stock below 1 counts as sold out. The badge is hidden again for items in stock, so a
        // recycled view does not keep it.
        if (items.get(position).getTotal_quantity() <1){
            holder.soldOutImage.setVisibility(View.VISIBLE);
            holder.soldOutImage.setImageResource(R.drawable.sold);
        } else {
            holder.soldOutImage.setVisibility(View.GONE);
        }

            // Taps on sold-out items are ignored, using the same stock rule as the badge, so only
            // items with at least one unit open the detail screen. The listener keeps the position
            // it had when the row was bound.
            holder.itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (items.get(position).getTotal_quantity()>=1){
                        openItemDetail(v, items.get(position).get_id());
                    }
                }
            });
            // The discount layout is used only when the price before the offer is strictly greater
            // than the current price; equal prices fall through to the plain layout.
            if (items.get(position).getItem_price_without_offer()>items.get(position).getPrice()){
                holder.newPriceText.setVisibility(View.VISIBLE);
                holder.oldPriceText.setVisibility(View.VISIBLE);
                holder.percentageText.setVisibility(View.VISIBLE);
                // The saving is the percentage off the original price. For an original price of 20
                // and a price of 15, the saving is (20 - 15) / 20 * 100 = 25, which is then passed
                // to formatTwoDecimalsFloor and followed by the text_off string.
                double saving = ((items.get(position).getItem_price_without_offer()-items.get(position).getPrice())/items.get(position).getItem_price_without_offer())*100;
                float savingfloat = (float) saving;
                holder.oldPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                holder.newPriceText.setText("$"+ AppUtils.formatTwoDecimalsFloor(items.get(position).getPrice()));
                // The old price is built with String.valueOf, not with formatTwoDecimalsFloor as
                // the new price is, so it appears in Java's default number form.
                holder.oldPriceText.setText("$"+String.valueOf(items.get(position).getItem_price_without_offer()));
                holder.percentageText.setText(AppUtils.formatTwoDecimalsFloor(savingfloat)+"% "+ context.getResources().getString(R.string.text_off));


            }
            else{
                // Both optional views are hidden here so that a recycled card that last showed a
                // discount does not keep its old price or percentage.
                holder.newPriceText.setVisibility(View.VISIBLE);
                holder.newPriceText.setText("$"+AppUtils.formatTwoDecimalsFloor(items.get(position).getPrice()));
                holder.oldPriceText.setVisibility(View.GONE);
                holder.percentageText.setVisibility(View.GONE);
            }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offers_layout, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView itemImage,soldOutImage;
        TextView nameText,newPriceText,oldPriceText,percentageText;

        public ItemViewHolder(View v) {
            super(v);
            itemImage = (ImageView) v.findViewById(R.id.ivStoreImage);
            soldOutImage = (ImageView) v.findViewById(R.id.ivSoldOut);
            nameText = (TextView) v.findViewById(R.id.tvName);
            newPriceText = (TextView) v.findViewById(R.id.tvNewPrice);
            oldPriceText = (TextView) v.findViewById(R.id.tvOldPrice);
            percentageText = (TextView) v.findViewById(R.id.tvPercentage);

        }
    }
}
