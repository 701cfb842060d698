/*
 * Pages through a product's image URLs for ProductSpecificationActivity. Whether images appear
 * depends on AppPreferences. When product images are turned off, the pager shows one page with no
 * image loaded and ignores taps. The inflated layoutId is cast to ImageView, so its root must be
 * an ImageView.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renlaro.rider.mart.ProductSpecificationActivity;
import com.feres.user.R;

import java.util.List;

import app.util.AppPreferences;

public class ProductImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    private List<String> imageUrls;
    private ProductSpecificationActivity activity;
    private int layoutId;
    /**
     * When false, pages get no click listener.
     */
    private boolean clickable;

    public ProductImagePagerAdapter(ProductSpecificationActivity activity, List<String> images, int layoutId, boolean clickable) {
        this.imageUrls = images;
        this.activity = activity;
        this.layoutId = layoutId;
        this.clickable = clickable;
    }

    @Override
    public int getCount() {
        // With images turned off there is always exactly one page, whatever the list holds; with
        // them on an empty list gives zero pages.
        return AppPreferences.getInstance(activity).isShowProductImages() ?  imageUrls.size() : 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = LayoutInflater.from(container.getContext())
                .inflate(layoutId, container, false);
        if (AppPreferences.getInstance(activity).isShowProductImages()) {
            // The placeholder shows until Glide loads the URL for this position.
            com.bumptech.glide.Glide.with(activity).load(imageUrls.get(position))
                    .placeholder(R.drawable.ic_no_image).into((ImageView) itemView);
        }
        if (clickable) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preference is read again at tap time, so turning images off after the
                    // page was built makes taps do nothing.
                    if (AppPreferences.getInstance(activity).isShowProductImages()) {
                        // The activity receives the page index of the tapped image.
                        activity.onImageClick(position);
                    }
                }
            });
        }
        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity with the view returned from instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
