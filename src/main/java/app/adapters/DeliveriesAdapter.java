/*
 * Shows delivery options in a RecyclerView, each row with an image and a name. onCreateViewHolder
 * inflates a row, and onBindViewHolder fills it from the Deliveries entry at that position,
 * loading the image with Glide.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.Deliveries;
import com.feres.user.R;

import java.util.ArrayList;

public class DeliveriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Deliveries> deliveries;
    private Context context;

    /**
     * The list is kept by reference, so later changes to it show only after the adapter is
     * notified.
     */
    public DeliveriesAdapter(ArrayList<Deliveries> categories, Context context) {
        this.context = context;
        deliveries = categories;
    }

    @Override
    public int getItemCount() {
        return deliveries.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        DeliveriesAdapter.DeliveryViewHolder viewHolder = (DeliveriesAdapter.DeliveryViewHolder) holder;

        Deliveries category = deliveries.get(position);
        // The placeholder shows while the image loads, and Glide's fallback shows in place of any
        // request when the URL is null.
        com.bumptech.glide.Glide.with(context).load(category.getImageUrl()).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_no_image).
                fallback(R.drawable.ic_no_image)).into(viewHolder.storeImage);

        // The name is set on every bind, so a recycled row never keeps the text of an earlier
        // item.
        viewHolder.nameText.setText(category.getDeliveryName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_delivery_ist, parent, false);

        return new DeliveriesAdapter.DeliveryViewHolder(itemView);
    }

    protected class DeliveryViewHolder extends RecyclerView.ViewHolder {
        ImageView storeImage;
        ImageView iconImage;
        MyFontTextView nameText;
        public DeliveryViewHolder(View itemView) {
            super(itemView);
            storeImage = (ImageView) itemView.findViewById(R.id.ivDeliverySoreImage);
            iconImage = (ImageView) itemView.findViewById(R.id.ivDeliverySoreIcon);
            nameText = (MyFontTextView) itemView.findViewById(R.id.tvDeliveryName);
        }
    }
}
