/*
 * Shows the app's service choices in a recycler list, mapping each service's name to a localized
 * title and a bundled icon drawable. The name must exactly equal one of six fixed strings. Each if
 * block checks one of them, sets the title from a string resource, and has Glide load the matching
 * drawable into the row's icon, using the same drawable as placeholder. The constructor fetches
 * the shared ResponseParser and initializes it with the activity before any row is bound.
 */
package app.adapters2;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.components.MyFontTextView;
import com.feres.user.R;

import java.util.ArrayList;

import app.network2.ResponseParser;
import app.models.ServiceItem;

/**
 * Adapter for the list of services, each shown with its icon and title.
 */
public class ServiceListAdapter extends RecyclerView.Adapter<ServiceListAdapter.ServiceViewHolder> {


    /**
     * Used as Glide's lifecycle owner for image loads and to resolve the title strings.
     */
    private MainDrawerActivity activity;
    private ArrayList<ServiceItem> items;
    private Typeface typeface;
    private ResponseParser settings;

    public ServiceListAdapter(MainDrawerActivity activity, ArrayList<ServiceItem> arrayServices) {
        this.items = arrayServices;
        this.activity = activity;
        // ResponseParser is a shared singleton, and initialize is called with the activity each
        // time one of these adapters is built.
        settings = ResponseParser.getInstance();
        settings.initialize(activity);
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto_Bold.ttf");
    }


    /**
     * Binds the service's title and icon to the view holder.
     */
    @Override
    public void onBindViewHolder(ServiceViewHolder holder, int position) {
        // Each name check below runs in turn. Names are case-sensitive, so "taxi" matches none of
        // them.
        ServiceItem service = items.get(position);

        // A name that matches no block leaves the title and icon unset on a new holder. On a
        // recycled holder they keep showing the previous row's values.
        if (service.getName().equals("Taxi")){
            holder.title.setText(activity.getResources().getString(R.string.text_service_taxi));

            // Glide loads a local drawable resource here. DiskCacheStrategy.ALL caches both the
            // source and the transformed image, and centerCrop fills the icon view, cropping
            // whatever overflows.
            Glide.with(activity)
                    .load(R.drawable.ic_taxi)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(R.drawable.ic_taxi)
                    .into(holder.icon);

        }

        if (service.getName().equals("Food")){
            holder.title.setText(activity.getResources().getString(R.string.text_service_food));
            Glide.with(activity)
                    .load(R.drawable.ic_food)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(R.drawable.ic_food)
                    .into(holder.icon);
        }

        if (service.getName().equals("Bus")){
            holder.title.setText(activity.getResources().getString(R.string.text_service_bus));

            Glide.with(activity)
                    .load(R.drawable.ic_taxi)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(R.drawable.ic_taxi)
                    .into(holder.icon);
        }

        if (service.getName().equals("Mart")){
            holder.title.setText(activity.getResources().getString(R.string.text_service_service));
            Glide.with(activity)
                    .load(R.drawable.ic_mart)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(R.drawable.ic_mart)
                    .into(holder.icon);
        }

        if (service.getName().equals("Delivery")){
            holder.title.setText(activity.getResources().getString(R.string.text_service_delivery));
            Glide.with(activity)
                    .load(R.drawable.ic_delivery)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(R.drawable.ic_delivery)
                    .into(holder.icon);
        }

        if (service.getName().equals("Reward")){
            holder.title.setText(activity.getResources().getString(R.string.text_service_rewards));
            Glide.with(activity)
                    .load(R.drawable.ic_reward)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(R.drawable.ic_reward)
                    .into(holder.icon);
        }

    }


    /**
     * Inflates the item layout and creates a new ServiceViewHolder for it.
     */
    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses this one layout whatever the viewType, since getItemViewType keeps its
        // default.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_services_list_mart, parent, false);
        return new ServiceViewHolder(rootView);
    }


    /**
     * The number of items in the dataset
     */
    @Override
    public int getItemCount() {
        // Read from the caller's list on each call, so changes to it appear after the adapter is
        // notified.
        return items.size();
    }


    /**
     * Provide a reference to each of the views within a data item.
     */
    protected class ServiceViewHolder extends RecyclerView.ViewHolder {

        /**
         * Filled by Glide from a local drawable during onBindViewHolder.
         */
        ImageView icon;
        MyFontTextView title;

        /**
         * Instantiates a new ServiceViewHolder.
         * @param itemView The View to use
         */
        public ServiceViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.ivservice);
            title = (MyFontTextView) itemView.findViewById(R.id.tvservice);
        }
    }
}
