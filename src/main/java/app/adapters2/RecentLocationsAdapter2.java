/*
 * Shows recent locations for the destination selection screen as a recycler list with two text
 * lines per row, and leaves click handling to a subclass. Each row's container forwards a click,
 * with the row's adapter position, to the abstract onItemClick. The concrete subclass implements
 * it to act on the entry at that index in the list it passed in.
 */
package app.adapters2;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.DestinationSelectionActivity;
import com.feres.user.R;

import java.util.ArrayList;

import app.models.RecentLocation;

public abstract class RecentLocationsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Held by reference from the constructor. Positions given to onItemClick index into this same
     * list.
     */
    private ArrayList<RecentLocation> items;
    private DestinationSelectionActivity activity;
    Typeface typeface;

    public RecentLocationsAdapter2(DestinationSelectionActivity activity, ArrayList<RecentLocation> places) {
        this.activity = activity;
        this.items = places;
        // Loaded once here and applied to both text views on every bind.
        this.typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto_Regular_0.ttf");
    }


    @Override
    public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_locations, parent, false);
        RecentViewHolder recentViewHolder = new RecentViewHolder(rootView);
        return recentViewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder creates only RecentViewHolder instances.
        final RecentViewHolder destinationHolder = ((RecentViewHolder) holder);
        destinationHolder.addressView.setTypeface(typeface);
        destinationHolder.featuredView.setTypeface(typeface);

        // Both strings are trimmed, so leading or trailing whitespace in stored addresses is not
        // shown.
        destinationHolder.addressView.setText(items.get(position).getAddress().trim());
        destinationHolder.featuredView.setText(items.get(position).getFeaturedAddress().trim());
    }

    private class RecentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView addressView, featuredView;
        LinearLayout container;

        public RecentViewHolder(View itemView) {
            super(itemView);

            addressView = (TextView) itemView.findViewById(R.id.tvRecentAddress);
            featuredView = (TextView) itemView.findViewById(R.id.tvRecentFeaturedAddress);
            container = (LinearLayout) itemView.findViewById(R.id.llRecents);
            // Only the container is registered, so the id check in onClick passes for every click
            // it receives.
            container.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.llRecents) {
                onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Implemented by the subclass. It receives the adapter position of the clicked row and runs
     * from the click handler on the UI thread.
     */
    public abstract void onItemClick(int position);
}
