/*
 * Feeds a list widget with filter rows, each showing a category offer's name and its item count.
 * The rows come from a list held by the adapter rather than from ArrayAdapter's own storage, and
 * getCount, getItem and getView all read that list.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renlaro.rider.mart.models.responsemodels.categoriesOffers;
import com.renlaro.rider.mart.models.responsemodels.items_offers;
import com.feres.user.R;

import java.util.ArrayList;

public class FilterAdapter extends ArrayAdapter<items_offers> implements ListAdapter {
    private ArrayList<categoriesOffers> filterItems;
    private Context context;

    public FilterAdapter(Context context, ArrayList<categoriesOffers> filterItems) {
        // Only the row layout is passed to the superclass and no items are added to it, which is
        // why getCount and getItem are overridden.
        super(context, R.layout.item_filter);
        this.context = context;
        this.filterItems = filterItems;
    }

    @Override
    public categoriesOffers getItem(int position) {
        return filterItems.get(position);
    }

    @Override
    public int getCount() {
        return filterItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View filterView;
        categoriesOffers filterListItem = (categoriesOffers) filterItems.get(position);
        LayoutInflater vi = LayoutInflater.from(context);
        // A fresh row is inflated on each call, without reusing convertView and without attaching
        // it to the parent.
        filterView = vi.inflate(R.layout.item_filter, null);
        TextView name = filterView.findViewById(R.id.tvNameFilter);
        TextView numberOfItems = filterView.findViewById(R.id.rbprice);
        name.setText(filterListItem.getName());
        // Concatenating with an empty string makes the value a CharSequence, so setText shows the
        // number itself.
        numberOfItems.setText("" + filterListItem.getNumOfItems());
        return filterView;
    }
}
