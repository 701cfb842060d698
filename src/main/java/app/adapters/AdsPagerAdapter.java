/*
 * Shows a horizontally paged banner of ad images, one page per entry in the ads list. The pager
 * asks getCount for the page total and calls instantiateItem to inflate a page and load its image
 * with Glide. It matches pages with isViewFromObject and removes them with destroyItem. Pages are
 * cast to LinearLayout, so the root of ads_layout must be a LinearLayout.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlaro.rider.mart.models.datamodels.Ads;
import com.feres.user.R;

import java.util.List;

import androidx.core.content.res.ResourcesCompat;

public class AdsPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    Context context;
    List<Ads> ads;
    LayoutInflater inflater;

    public AdsPagerAdapter(Context context, List<Ads> ads) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);

        this.ads = ads;
        // Tells any pager already attached that the page count may have changed, since the list is
        // set after construction starts.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero pages rather than a NullPointerException.
        if (ads != null) {
            return ads.size();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object is the view returned by instantiateItem, so matching is by identity.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView;

        itemView = inflater.inflate(R.layout.ads_layout, container,
                false);

        ImageView imgflag = (ImageView) itemView.findViewById(R.id.ivAddImage);
        // The same no-image drawable serves as the placeholder while loading and as the error
        // image. dontAnimate stops the fade-in when a recycled page gets a new image.
        com.bumptech.glide.Glide.with(context).load(ads.get(position).getImageUrl()).dontAnimate().placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_no_image, null)).
                error(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_no_image, null)).into(imgflag);

        // The pager expects instantiateItem to add the page to the container itself before
        // returning it.
        container.addView(itemView);

        return itemView;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);

    }

}
