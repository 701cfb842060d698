/*
 * Fills HomeActivity's category list with up to nine tiles, each showing a featured image and the
 * category name. Images load through Glide with a size hint appended to the URL. Names use a font
 * read from assets once, when the adapter is built.
 */
package app.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.HomeActivity;
import com.renlaro.rider.mart.models.datamodels.CategoryLists;
import com.feres.user.R;

import java.util.ArrayList;

public class CategoryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int viewTypeFirst = 1;
    private final int viewTypeSecond = 2;
    private int position=0;
    private Typeface lightTypeface,regularTypeface;
    int maxItemCount=9;
    int offset=0;
    private ArrayList<CategoryLists> categories;
    private HomeActivity activity;

    /**
     * Both fonts are read from the app assets once here. View holders are inner classes, so they
     * read regularTypeface from this adapter when created.
     */
    public CategoryAdapter2(ArrayList<CategoryLists> categories,
                            HomeActivity activity) {
        this.activity = activity;
        this.categories = categories;
        lightTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Exo2-Light.ttf");
        regularTypeface=Typeface.createFromAsset(activity.getAssets(), "fonts/inter.ttf");

    }

    /**
     * Caps the rows at maxItemCount: 12 categories give 9 rows, 5 give 5.
     */
    @Override
    public int getItemCount() {
        if(categories.size()>maxItemCount)
            return maxItemCount;
        else
            return categories.size();

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {


        // Every holder is a CategoryViewHolder, since onCreateViewHolder builds only that type.
        // Any exception while binding is caught, and the row keeps whatever was set before it.
        try {
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;

            final CategoryLists category = categories.get(i);

                // "?d=200x200" is appended to the image URL. DiskCacheStrategy.ALL keeps both the
                // source and the resized image on disk, and the image is center-cropped with a
                // placeholder until it loads.
                Glide.with(activity).load(category.getFeaturedImage()+"?d=200x200").diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).centerCrop().placeholder(R.drawable.ic_no_image).into((categoryViewHolder.image));
            ((CategoryViewHolder) holder).nameView.setText(category.getCategoryName());

        }catch (Exception e){}


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // viewType is ignored; every row uses the same layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delivery_store_list, parent, false);
            return new CategoryViewHolder(view);


    }




    protected class CategoryViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        MyFontTextView nameView;
        LinearLayout container;
        CardView cardView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivDeliverySoreImage);
            nameView = itemView.findViewById(R.id.tvDeliveryName);
            nameView.setTypeface(regularTypeface);
            container = itemView.findViewById(R.id.home_cirlce_cat_lay_view);
            cardView = itemView.findViewById(R.id.cvCategories);
        }
    }
}
