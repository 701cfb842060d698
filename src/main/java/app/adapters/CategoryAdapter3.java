/*
 * Shows a vertical list of categories, where each row holds a title and its own nested
 * three-column grid of items. For each bound row, onBindViewHolder reads the category at that
 * position, builds a new ItemsAdapter over that category's item list and attaches it with a new
 * GridLayoutManager, so the nested grid is rebuilt on every bind rather than reused. The row count
 * follows the size of the category list passed in.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.mart.models.datamodels.Items_List;
import com.renlaro.rider.mart.models.datamodels.categoryProducts;
import com.feres.user.R;

import java.util.List;

public class CategoryAdapter3 extends RecyclerView.Adapter<CategoryAdapter3.CategoryViewHolder> {

    private Context context;
    /**
     * The list is kept by reference, not copied, so changes made to it by the caller appear here
     * once the adapter is notified.
     */
    private List<categoryProducts> categories;

    public CategoryAdapter3(Context context, List<categoryProducts> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.titleText.setText(categories.get(position).getTitle());
        List<Items_List> items = categories.get(position).getItems();

        ItemsAdapter itemsAdapter = new ItemsAdapter(context,items);
        // The grid layout manager is built with the Facebook SDK's application context rather than
        // the adapter's context; the 3 sets the column count.
        holder.itemsRecycler.setLayoutManager(new GridLayoutManager(com.facebook.FacebookSdk.getApplicationContext(),3));
        holder.itemsRecycler.setAdapter(itemsAdapter);

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_page_titles_layout, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    protected class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        RecyclerView itemsRecycler;

        public CategoryViewHolder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.tvhometitles);
            itemsRecycler =(RecyclerView) v.findViewById(R.id.rvhomeitems);
        }
    }
}
