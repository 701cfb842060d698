/*
 * Lists products with a checkbox each so the user can choose which ones are filtered. Each bind
 * sets the checkbox from the product's filtered flag. A checkbox change writes the flag back onto
 * the product at the holder's current adapter position. The changes go onto the Product objects in
 * the list given to the constructor, so any code holding that list sees them.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.StoreProductActivity;
import com.renlaro.rider.mart.component.CustomFontCheckBox;
import com.renlaro.rider.mart.models.datamodels.Product;
import com.feres.user.R;

import java.util.ArrayList;

public class ProductFilterAdapter extends RecyclerView.Adapter<ProductFilterAdapter.ProductFilterViewHolder> {
    /**
     * Kept from the constructor; nothing in this adapter uses it.
     */
    private StoreProductActivity activity;
    private ArrayList<Product> products;

    public ProductFilterAdapter(StoreProductActivity activity, ArrayList<Product> products) {
        this.products = products;
        this.activity = activity;
    }

    @Override
    public ProductFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductFilterViewHolder(LayoutInflater
                .from(parent.getContext()).inflate(R.layout.item_product_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(ProductFilterViewHolder holder, int position) {
        holder.nameText.setText(products.get(position).getProductDetail().getName());
        // Setting the checked state fires the listener added in the holder, which writes a flag
        // back to the list.
        holder.filterCheckBox.setChecked(products.get(position).isProductFiltered());
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    protected class ProductFilterViewHolder extends RecyclerView.ViewHolder {
        private MyFontTextView nameText;
        private CustomFontCheckBox filterCheckBox;

        public ProductFilterViewHolder(View itemView) {
            super(itemView);
            nameText = (MyFontTextView) itemView.findViewById(R.id.tvProductNameFilter);
            filterCheckBox = (CustomFontCheckBox) itemView.findViewById(R.id.rbSelectProductFilter);
            // The listener is added once per holder, not per bind, and reads the position when the
            // box changes. A recycled holder therefore always writes to the row it currently
            // shows.
            filterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    products.get(getAdapterPosition()).setProductFiltered(isChecked);
                }
            });
        }
    }

}
