/*
 * Lists header rows for a store's product screen, one row for each Store_Products entry. Binding
 * sets only the text colour of each row's name; the holder also looks up a header layout and a
 * nested products list. The constructor turns the store's opening time, given as hours and minutes
 * split by a colon, into minutes since midnight. filterProducts passes a trimmed query to
 * productAdapter's filter once that field has been set.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.mart.StoreProductActivity;
import com.renlaro.rider.mart.models.datamodels.Store_Items;
import com.renlaro.rider.mart.models.datamodels.Store_Products;
import com.feres.user.R;

import app.network.ResponseProcessor;
import app.util.AppLogger;

import java.util.List;

public class StoreProductsAdapter2 extends RecyclerView.Adapter<StoreProductsAdapter2.HeaderViewHolder> {

    private List<Store_Products> products;
    private StoreProductActivity activity;
    private int openHour, openMinutes, selectedIndex = 0;
    private Context context;
    private ResponseProcessor formatHelper;
    private boolean showHeader;
    public ProductAdapter productAdapter;
    private Store_Items items;

    public StoreProductsAdapter2(StoreProductActivity activity, List<Store_Products> products, boolean showHeader, String openingTime, Store_Items items) {
        this.products = products;
        this.activity = activity;
        this.context = activity;
        this.items = items;

        // openingTime needs a colon with whole numbers on both sides: "09:30" gives hour 9 and
        // minute 30, so openMinutes = 9 * 60 + 30 = 570. Without a colon, lastIndexOf returns -1
        // and substring throws, and a part that is not a number makes parseInt throw.
        int hour = Integer.parseInt(openingTime.substring(0, openingTime.lastIndexOf(":")));

        int openMinute = Integer.parseInt(openingTime.substring(openingTime.lastIndexOf(":") + 1));
        this.openHour = openHour;
        openMinutes = ((hour * 60) + openMinute);

        formatHelper = ResponseProcessor.getInstance();
        this.showHeader = showHeader;
    }



    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(HeaderViewHolder holder, int position) {
        Store_Products product = products.get(position);
        // Only the text colour is set; the product read above does not change the row.
        holder.productName.setTextColor(context.getResources().getColor(R.color.black_));

    }


    @Override
    public StoreProductsAdapter2.HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_product_header_mart, parent, false);
        return new HeaderViewHolder(v);
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder{

        LinearLayout  headerLayout;
        MyAppTitleFontTextView productName;

        RecyclerView productsRecycler;

        public HeaderViewHolder(View v) {
            super(v);
            productName = (MyAppTitleFontTextView) v.findViewById(R.id.tvStoreProductName);
            productsRecycler = (RecyclerView) v.findViewById(R.id.rcvStoreProduct1);
            headerLayout = (LinearLayout) v.findViewById(R.id.llHeader);
        }
    }

    /**
     * productAdapter is a public field that nothing in this class assigns, so filtering does
     * nothing until it is set from outside. The query is trimmed before it reaches the filter.
     */
    public void filterProducts(CharSequence queryText) {
        AppLogger.log("SERVER_ZONE1--", " ==Min");
        if (productAdapter != null)
            productAdapter.getFilter().filter(queryText.toString().trim());
    }
}
