/*
 * Shows the delivery types in a RecyclerView, highlighting the one marked as selected. Images load
 * only when AppPreferences allows delivery images. An empty image value falls back to a drawable
 * in the app's own resources. Selection comes from each Delivery_types item's flag, not from this
 * adapter.
 */
package app.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.Delivery_types;
import com.feres.user.R;

import java.util.ArrayList;

import androidx.core.content.res.ResourcesCompat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.util.AppLogger;
import app.util.AppPreferences;

public class DeliveryTypeAdapter extends RecyclerView.Adapter<DeliveryTypeAdapter.DeliveryTypeViewHolder> {



    public static final String TAG = StoreListAdapter.class.getName();
    private ArrayList<Delivery_types> deliveryTypes;
    private Context context;

    public DeliveryTypeAdapter(Context context, ArrayList<Delivery_types> deliveryTypes) {
        this.context = context;
        this.deliveryTypes = deliveryTypes;
    }

    @Override
    public void onBindViewHolder(DeliveryTypeViewHolder holder, int position) {
        Delivery_types deliveryType = deliveryTypes.get(position);

        AppLogger.log("STORE_IMG",deliveryType.getFeatured_image());

        // When delivery images are turned off, nothing is loaded into the image view here.
        if (AppPreferences.getInstance(context).isShowDeliveryImages())
        {
            // Falls back to a bundled drawable when no image is set
            String path=TextUtils.isEmpty(deliveryType.getFeatured_image())? String.valueOf(Uri.parse("android.resource://com.feres.user/"+ R.drawable.green_van)):deliveryType.getFeatured_image();
            // DiskCacheStrategy.ALL caches both the original and the resized image, and centerCrop
            // fills the view, cropping any overflow.
            com.bumptech.glide.Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().
                    apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_no_image).fallback(R.drawable.ic_no_image)).into(holder.imageView);

        }
        holder.nameText.setText(deliveryType.getDeliveries_name());
        // Both branches set the background and text color, so a recycled holder never keeps
        // another row's highlight.
        if (deliveryType.isIs_selected()) {
            holder.imageView.setBackground(context.getResources().getDrawable(R.drawable.selected_delivery));
            holder.nameText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_logo, null));
        } else {
            // A resource id of 0 removes the background altogether.
            holder.imageView.setBackgroundResource(0);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.color_black));
        }
    }

    @Override
    public DeliveryTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.deg_deg_layout, parent, false);

        return new DeliveryTypeViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return deliveryTypes.size();
    }

    protected class DeliveryTypeViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        MyAppTitleFontTextView nameText;
        MyFontTextView descriptionText;

        public DeliveryTypeViewHolder(View itemView) {
            super(itemView);
            imageView   = (ImageView) itemView.findViewById(R.id.ivStoreImage);
            nameText    = (MyAppTitleFontTextView) itemView.findViewById(R.id.tvDegDegName);
            descriptionText = (MyFontTextView) itemView.findViewById(R.id.tvDescription);
        }
    }
}
