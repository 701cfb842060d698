package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlaro.rider.mart.ImageDetailActivity;
import com.feres.user.R;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.res.ResourcesCompat;

/**
 * Shows one page per image URL. Tapping any page opens ImageDetailActivity with the whole list,
 * not just the tapped image.
 */
public class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    Context context;
    LayoutInflater inflater;
    List<String> imageUrls;
ArrayList<String> imageList;

    public ImagePagerAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageUrls = imageUrls;
        // The cast requires callers to pass an ArrayList, or it throws ClassCastException. Both
        // fields then refer to the same list object.
        this.imageList=(ArrayList<String>) imageUrls;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The root of more_images_layout must be a LinearLayout, because both this cast and the
        // one in isViewFromObject depend on it.
        container.removeView((LinearLayout) object);
    }

    /**
     * getting the total size of the adapter
     *
     * @return size
     */
    @Override
    public int getCount() {
        // A null list gives zero pages instead of throwing.
        if (imageUrls != null) {
            return imageUrls.size();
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
        View itemView = inflater.inflate(R.layout.more_images_layout, container, false);
        // getting the image view id
        ImageView addImageView = itemView.findViewById(R.id.ivAddImage);
        // loading the image using Glide
        com.bumptech.glide.Glide.with(context).load(imageUrls.get(position)).dontAnimate().placeholder(ResourcesCompat.getDrawable(context.getResources(),R.drawable.notfound_cat,null))
                .error(ResourcesCompat.getDrawable(context.getResources(),R.drawable.notfound_cat,null)).into(addImageView);
        // listening to the onclick event of image
        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageDetailActivity.class);
                intent.putStringArrayListExtra("Images",imageList);
                // NEW_TASK lets startActivity work when the stored context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // adding the views to view pager
        container.addView(itemView);
        // The inflated view is itself the page key, so isViewFromObject can compare by identity.
        return itemView;
    }

    /**
     * checking whether the given view is the page object
     *
     * @return true if the view is the page object
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (LinearLayout) object;
    }
}
