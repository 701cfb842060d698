/*
 * Pages through a list of image URLs, one ViewPager page per URL. Each page inflates its own
 * layout, loads the URL into the image view with Glide, and, when tapped, opens
 * ImageDetailActivity with the whole URL list. The inflated page view is itself the key object
 * returned to the pager, so isViewFromObject compares by identity and destroyItem removes that
 * same view.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renlaro.rider.mart.ImageDetailActivity;
import com.feres.user.R;

import java.util.ArrayList;

public class ImagePagerAdapter2 extends PagerAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<String> imageArray;

    public ImagePagerAdapter2(Context context, ArrayList<String> imageArray) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageArray = imageArray;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager shows nothing rather than failing.
        if (imageArray != null) {
            return imageArray.size();
        } else {
            return 0;
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast to LinearLayout requires the root of detailed_images_layout to be a
        // LinearLayout, because instantiateItem returns that root as the key.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = inflater
                .inflate(R.layout.detailed_images_layout, container, false);
        final ImageView imageView = (ImageView) itemView
                .findViewById(R.id.ivStoreImage);


        // DiskCacheStrategy.ALL keeps both the downloaded and the cropped image on disk. The
        // placeholder shows while loading, and the fallback shows when the URL is null.
        Glide.with(context).load(imageArray.get(position))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .centerCrop()
                .apply(new RequestOptions().placeholder(R.drawable.ic_no_image).fallback(R.drawable.ic_no_image))
                .into(imageView);

        (container).addView(itemView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ImageDetailActivity.class);
                // The detail screen receives every URL, not only the tapped one, under the extra
                // key "Images".
                i.putStringArrayListExtra("Images", imageArray);
                context.startActivity(i);
            }
        });
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        (container).removeView((LinearLayout) object);
    }
}
