/*
 * Lists recent locations in a RecyclerView, showing each location's address and featured address
 * trimmed, in a font loaded once from assets. Subclasses supply onItemClick, which a row's
 * container layout calls with that row's adapter position when tapped.
 */
package app.adapters2;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.MainDrawerActivity;
import com.feres.user.R;

import app.models.RecentLocation;

import java.util.ArrayList;

public abstract class RecentLocationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Typeface typeface;
    private MainDrawerActivity activity;
    private ArrayList<RecentLocation> locations;

    public RecentLocationsAdapter(MainDrawerActivity activity, ArrayList<RecentLocation> locations) {
        this.activity = activity;
        this.locations = locations;
        // The font is loaded once here, so binding does not create a Typeface for each row.
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto_Regular_0.ttf");
    }

    @Override
    public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_locations, parent, false);
        return new RecentViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // This cast always holds, because onCreateViewHolder only creates RecentViewHolder
        // instances.
        RecentViewHolder holder = (RecentViewHolder) viewHolder;
        holder.addressText.setTypeface(typeface);
        holder.featuredAddressText.setTypeface(typeface);
        holder.addressText.setText(locations.get(position).getAddress().trim());
        holder.featuredAddressText.setText(locations.get(position).getFeaturedAddress().trim());
    }

    /**
     * Receives the position at the time of the click. RecyclerView returns NO_POSITION (-1) when
     * the row has been removed or the data changed before a new layout pass.
     */
    public abstract void onItemClick(int position);

    private class RecentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView addressText;
        TextView featuredAddressText;
        LinearLayout containerLayout;


        public RecentViewHolder(View view) {
            super(view);

            addressText = (TextView) view.findViewById(R.id.tvRecentAddress);
            featuredAddressText = (TextView) view.findViewById(R.id.tvRecentFeaturedAddress);
            containerLayout = (LinearLayout) view.findViewById(R.id.llRecents);
            // Only the container gets this listener, so onClick sees only its id.
            containerLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llRecents:
                    onItemClick(getAdapterPosition());
                    break;

                default:
                    break;
            }
        }
    }
}
