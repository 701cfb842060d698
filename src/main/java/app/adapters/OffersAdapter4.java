/*
 * Shows a vertical list of offer sections, each with a title and a horizontal strip of offers
 * drawn by a nested OffersAdapter. Each bind builds a new OffersAdapter from the section's offer
 * list and its show_by value, and attaches it with a horizontal LinearLayoutManager. Any exception
 * thrown while binding is caught and logged under "HomeOffersAdapter", and the row is left in
 * whatever state it had reached. openItems starts ItemsActivity with a product id and a category
 * id as extras.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.mart.ItemsActivity;
import com.renlaro.rider.mart.models.datamodels.OffersList;
import com.renlaro.rider.mart.models.datamodels.offers;
import com.feres.user.R;

import app.util.AppLogger;

import java.util.List;

public class OffersAdapter4 extends RecyclerView.Adapter<OffersAdapter4.OffersViewHolder> {

    private Context context;
    private List<offers> offers;

    public OffersAdapter4(Context context, List<offers> offers) {
        this.context = context;
        this.offers = offers;
    }

    /**
     * Passes id as "product_id" and cat_id as "category_id". The intent is built with the
     * adapter's context and started from the clicked view's context.
     */
    public void openItems(View view, String id, String cat_id){

        Intent intent = new Intent(context, ItemsActivity.class);
        intent.putExtra("product_id",id);
        intent.putExtra("category_id",cat_id);
        view.getContext().startActivity(intent);

    }


    @Override
    public void onBindViewHolder(OffersViewHolder holder, int position) {
        try {
            holder.titleText.setText(offers.get(position).getTitle());
            List<OffersList> offers_list = offers.get(position).getOffers_list();

            OffersAdapter offersAdapter = new OffersAdapter(context,offers_list,offers.get(position).getShow_by());
            // The layout manager is built with the Facebook SDK's application context; false keeps
            // the usual left-to-right order instead of reversing it.
            LinearLayoutManager manager = new LinearLayoutManager(com.facebook.FacebookSdk.getApplicationContext(), RecyclerView.HORIZONTAL,false);
            holder.itemsRecycler.setLayoutManager(manager);
            holder.itemsRecycler.setAdapter(offersAdapter);
            // The view-all label is hidden on every bind, and the listener below is still attached
            // to it.
            holder.viewAllText.setVisibility(View.GONE);

            holder.viewAllText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same position indexes both the section list and that section's offer
                    // list. The offer's redirect target is sent as the product id and the offer's
                    // own id as the category id.
                    openItems(v, offers.get(position).getOffers_list().get(position).getRedirect_to(),offers.get(position).getOffers_list().get(position).get_id());
                }
            });

        }catch (Exception e){
            AppLogger.log("HomeOffersAdapter",""+e);
        }


    }

    @Override
    public OffersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_page_titles_layout, parent, false);
        return new OffersViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    protected class OffersViewHolder extends RecyclerView.ViewHolder {

        TextView titleText, viewAllText;

        RecyclerView itemsRecycler;

        public OffersViewHolder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.tvhometitles);
            viewAllText = (TextView) v.findViewById(R.id.tvviewall);
            itemsRecycler = (RecyclerView) v.findViewById(R.id.rvhomeitems);

        }
    }
}
