/*
 * Supplies a ViewPager with one page per image URL: each page inflates an image layout, loads its
 * URL into the ImageView through Glide with a placeholder, and adds the page to the pager
 * container. The page view itself is returned as the key object, so isViewFromObject compares the
 * view to that object and destroyItem removes it. Both casts expect the inflated layout's root to
 * be a LinearLayout.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.feres.user.R;

import java.util.ArrayList;

public class ImagePagerAdapter3 extends PagerAdapter {
    LayoutInflater inflater;
    Context context;
    ArrayList<String> imageUrls;


    public ImagePagerAdapter3(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing.
        return imageUrls != null ? imageUrls.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.detailed_image_layout, container,
                false);

        ImageView imageView = itemView.findViewById(R.id.ivStoreImage);

        Glide.with(context).load(imageUrls.get(position)).placeholder(R.drawable.ic_no_image).into(imageView);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container
                .removeView((LinearLayout) object);
    }
}
