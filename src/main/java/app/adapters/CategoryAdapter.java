/*
 * Shows a list of categories in a RecyclerView, each row with a featured image, a name and a
 * selected or unselected look. onCreateViewHolder inflates one row layout and wraps it in
 * CategoryViewHolder, and onBindViewHolder casts the holder back to that type, so the two methods
 * must agree on it.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.CategoryLists;
import com.feres.user.R;

import java.util.ArrayList;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<CategoryLists> categories;
    private Context context;
    private final int selectedValue = 1;
    private final int unselectedValue = 2;


    /**
     * The list is kept by reference, so changes to it show only after the caller notifies the
     * adapter.
     */
    public CategoryAdapter(ArrayList<CategoryLists> categories, Context context) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        // Assumes a non-null list; an empty list shows no rows.
        return categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        // A selected flag of exactly 1 gives a white row with the sub-category view shown; any
        // other value gives the light background with it hidden. Both branches set the background,
        // text color and visibility, so a recycled row never keeps the look of the entry it showed
        // before.
        if (categories.get(position).getSelected() == 1) {
            categoryViewHolder.categoryLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            categoryViewHolder.nameText.setTextColor(Color.parseColor("#000000"));
            categoryViewHolder.subCategoryView.setVisibility(View.VISIBLE);
        } else {
            categoryViewHolder.subCategoryView.setVisibility(View.GONE);
            categoryViewHolder.categoryLayout.setBackgroundColor(Color.parseColor("#f4f7fc"));
            categoryViewHolder.nameText.setTextColor(Color.parseColor("#000000"));
        }
        CategoryLists categoryLists = categories.get(position);
        // The fixed suffix is appended to every featured image URL, so an image at u is requested
        // as u?d=200x200; Glide caches both the source and the transformed result on disk and
        // shows the no-image drawable while loading.
        com.bumptech.glide.Glide.with(context).load(categoryLists.getFeaturedImage() + "?d=200x200")
                .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().placeholder(R.drawable.ic_no_image).into(categoryViewHolder.categoryImage);
        categoryViewHolder.nameText.setText(categoryLists.getCategoryName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_category_list, parent, false);
        return new CategoryViewHolder(view);
    }

    protected class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView categoryImage;
        MyFontTextView nameText;
        LinearLayout categoryLayout;
        View subCategoryView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            categoryImage = itemView.findViewById(R.id.ivDeliverySoreImage);
            nameText = itemView.findViewById(R.id.tvDeliveryName);
            categoryLayout=itemView.findViewById(R.id.home_cirlce_cat_lay_view);
            subCategoryView=itemView.findViewById(R.id.idforsub);
        }
    }
}
