package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.renlaro.rider.mart.models.datamodels.Eadvertises_detail;
import com.feres.user.R;

import java.util.List;

import com.bumptech.glide.Glide;
import androidx.core.content.res.ResourcesCompat;

/**
 * Shows one page per ad, loading each ad's mobile image.
 */
public class AdPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    Context context;
    LayoutInflater inflater;
    List<Eadvertises_detail> ads;

    public AdPagerAdapter(Context context, List<Eadvertises_detail> ads) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.ads = ads;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The root of ads_new_layout must be a CardView, because both this cast and the one in
        // isViewFromObject depend on it.
        container.removeView((CardView) object);
    }

    /**
     * getting the total size of the adapter
     *
     * @return size
     */
    @Override
    public int getCount() {
        // A null ad list gives zero pages instead of throwing.
        if (ads != null) {
            return ads.size();
        } else {
            return 0;
        }
    }

    /**
     * creating the page for the given position
     *
     * @return Object
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // inflating the layout for displaying the images
        View itemView = inflater.inflate(R.layout.ads_new_layout, container, false);
        // getting the image view id
        ImageView addImageView = itemView.findViewById(R.id.ivAddImage);
        // loading the image using Glide
        Glide.with(context).load(ads.get(position).getImage_for_mobile()).dontAnimate().placeholder(ResourcesCompat.getDrawable(context.getResources(),R.drawable.ic_no_image,null))
                .error(ResourcesCompat.getDrawable(context.getResources(),R.drawable.ic_no_image,null)).into(addImageView);

        // adding the views to view pager
        container.addView(itemView);
        // The inflated view is itself the page key, so isViewFromObject compares by identity.
        return itemView;
    }

    /**
     * checking whether the given view is the page object
     *
     * @return true if the view is the page object
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (CardView) object;
    }


}
