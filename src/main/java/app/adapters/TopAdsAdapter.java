/*
 * Binds advertisement entries into rows whose image Glide loads from the mobile image URL. The
 * same drawable serves as placeholder and error image, and disk caching is full. Titles are set on
 * each bind, but every holder hides the caption view in its constructor and nothing here shows it
 * again, so only images are visible.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.Eadvertises_detail;
import com.feres.user.R;

import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class TopAdsAdapter extends RecyclerView.Adapter<TopAdsAdapter.AdsViewHolder> {

    private List<Eadvertises_detail> ads;
    private Context context;

    public TopAdsAdapter(List<Eadvertises_detail> ads, Context context) {
        this.ads = ads;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(AdsViewHolder holder, int position) {
        Eadvertises_detail ads = this.ads.get(position);
        holder.captionText.setText(ads.getTitle());
        // toString needs a non-null image value; DiskCacheStrategy.ALL caches both the source data
        // and the decoded result.
        Glide.with(context).asDrawable().load(ads.getImage_for_mobile().toString()).placeholder(R.drawable.image)
                .error(R.drawable.image).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.adImage);
    }

    @Override
    public AdsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context rather than the parent's, so that context
        // supplies the theme for the rows.
        return new AdsViewHolder(LayoutInflater.from(context).inflate(R.layout.top_ads_layout, parent, false));
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    protected class AdsViewHolder extends RecyclerView.ViewHolder {

        MyFontTextView captionText;
        ImageView adImage;

        public AdsViewHolder(View itemView) {
            super(itemView);
            captionText = itemView.findViewById(R.id.tvAdsCaption);
            captionText.setVisibility(View.GONE);
            adImage = itemView.findViewById(R.id.ivAds);
        }
    }
}
