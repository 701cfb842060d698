/*
 * Shows a product's image URLs as a horizontal strip. Glide loads each one with centre crop and
 * disk caching of all variants, and shows a no-image drawable as placeholder and fallback. Tapping
 * an image hands its URL and the whole list to the hosting detail activity, then rebinds every
 * row.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.mart.ItemDetailActivitynew;
import com.feres.user.R;

import java.util.ArrayList;

public class ProductImagesAdapter extends RecyclerView.Adapter<ProductImagesAdapter.ImageViewHolder> {
    Context context;
    ArrayList<String> images;

    public ProductImagesAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;

    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.detailed_images_layout, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        // The background is reset on every bind, so a recycled row always starts from the same
        // colour.
        holder.layout.setBackgroundResource(R.color.color_logo);

        com.bumptech.glide.Glide.with(context).load((images.get(position))).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).centerCrop().apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_no_image).fallback(R.drawable.ic_no_image)).into(holder.image);
        // The context must be an ItemDetailActivitynew or the cast throws; position is the value
        // captured when the row was bound.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ItemDetailActivitynew) context).setSelectedImage(images.get(position), images);
                notifyDataSetChanged();
            }
        });

    }


    @Override
    public int getItemCount() {

        // A null list shows no rows instead of failing.
        if (images != null)
            return images.size();
        else
            return 0;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        LinearLayout layout;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivStoreImage);
            layout = itemView.findViewById(R.id.cvStore);
        }
    }
}
