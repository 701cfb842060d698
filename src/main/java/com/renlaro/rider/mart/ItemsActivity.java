/*
 * Lists the items of one offer category and lets the user switch category. productId and
 * categoryId are the whole request state: offerRequest reads them on each call, so loadItems and
 * loadFilter start with the same pair. Picking a filter row changes categoryId and runs loadItems
 * again. Item rows are read back from cart after tracker stores the reply. A tap on an in-stock
 * row passes its store and product ids to StoreProductActivity as a JSON string.
 */
package com.renlaro.rider.mart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.feres.user.R;
import com.google.gson.JsonObject;
import com.renlaro.rider.mart.models.datamodels.ProductItem;
import com.renlaro.rider.mart.models.responsemodels.EItemsResponse;
import com.renlaro.rider.mart.models.responsemodels.items_offers;
import com.renlaro.rider.mart.parser.ApiInterface;

import app.adapters.FilterAdapter;
import app.adapters.ProductSearchAdapter;
import app.network.RetrofitClient;
import app.util.AppLogger;
import app.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The items of one product or offer category. mart BaseActivity.openItemsActivity and the offer
 * adapters start it with the "product_id" and "category_id" extras. The filter lists the offer's
 * categories (FilterAdapter); an item opens its store's menu at its category.
 */
public class ItemsActivity extends BaseActivity {

    /**
     * From "product_id", and sent unchanged with every request.
     */
    public String productId;
    /**
     * Starts from "category_id" and is overwritten by each filter pick.
     */
    public String categoryId;
    private RecyclerView itemList;
    private ListView filterList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items_mart);
        initToolbar();
        // Without extras, both ids stay null.
        if (getIntent().getExtras() != null) {
            productId = getIntent().getStringExtra("product_id");
            categoryId = getIntent().getStringExtra("category_id");
        }
        setTitleText(getString(R.string.text_items));
        itemList = findViewById(R.id.rcvItems);
        itemList.setLayoutManager(new LinearLayoutManager(this));
        filterList = findViewById(R.id.lvFilter);
        updateCartCount();
        // Items and filter are requested together, with no order between them.
        loadItems();
        loadFilter();
    }

    /** The items of the chosen category (get_offer_items). */
    private void loadItems() {
        // Shown on every load, including each reload from a filter pick.
        AppUtils.showProgressDialog(this, false);
        ApiInterface service = RetrofitClient.getRetrofit().create(ApiInterface.class);
        service.get_offer_items(RetrofitClient.jsonObjectBody(offerRequest())).enqueue(new Callback<EItemsResponse>() {
            @Override
            public void onResponse(Call<EItemsResponse> call, Response<EItemsResponse> response) {
                if (tracker.handleItemsResponse(response)) {
                    // handleItemsResponse leaves the items in cart's flash-sale list, the same
                    // list HomeActivity's flash-sale strip reads.
                    final ArrayList<ProductItem> items = cart.getFlashSaleItems();
                    // Each load sets a new adapter, replacing the previous category's rows.
                    itemList.setAdapter(new ProductSearchAdapter(ItemsActivity.this, items) {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Sold-out items do not open.
                            if (items.get(position).getTotal_quantity() >= 1) {
                                openStoreProduct(items.get(position));
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<EItemsResponse> call, Throwable t) {
                AppLogger.logError("ITEMS_ACTIVITY", t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    /** The offer's categories with their item counts (get_offer_categories); picking one lists its items. */
    private void loadFilter() {
        ApiInterface service = RetrofitClient.getRetrofit().create(ApiInterface.class);
        service.get_offer_categories(RetrofitClient.jsonObjectBody(offerRequest())).enqueue(new Callback<items_offers>() {
            @Override
            public void onResponse(Call<items_offers> call, Response<items_offers> response) {
                if (tracker.isSuccessful(response) && response.body().getSuccess()) {
                    // The filter rows come straight from the reply's categories.
                    final FilterAdapter filterAdapter = new FilterAdapter(ItemsActivity.this, response.body().getCategories());
                    filterList.setAdapter(filterAdapter);
                    filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // For example, picking a row sets categoryId to that row's id, and
                            // loadItems then sends the same product_id with the new category.
                            categoryId = filterAdapter.getItem(position).get_id();
                            // Only the items reload; the filter keeps its rows.
                            loadItems();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<items_offers> call, Throwable t) {
                AppLogger.logError("ITEMS_ACTIVITY", t);
            }
        });
    }

    private JSONObject offerRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Both keys go into every request, whichever of the two calls builds it.
            jsonObject.put("product_id", productId);
            jsonObject.put("category_id", categoryId);
        } catch (JSONException e) {
            AppLogger.logError("ITEMS_ACTIVITY", e);
        }
        return jsonObject;
    }

    /** The item's store menu at its category: StoreProductActivity's "catagory" store_data. */
    private void openStoreProduct(ProductItem item) {
        JsonObject storeData = new JsonObject();
        storeData.addProperty("from", "catagory");
        storeData.addProperty("store_id", item.getStoreId());
        storeData.addProperty("product_id", item.getProductId());
        // This path always marks the store as open.
        storeData.addProperty("isStoreClosed", false);
        Intent intent = new Intent(this, StoreProductActivity.class);
        // The store data travels as a JSON string under "store_data", not as a parcel.
        intent.putExtra("store_data", storeData.toString());
        startActivity(intent);
    }

    @Override
    protected void onBackClicked() {
        // The toolbar back button behaves like the system back button.
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Losing the connection shows the internet dialog, and regaining it dismisses it.
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog(this);
        }
    }

    @Override
    public void onLocationStateChanged(boolean isEnabled) {
        // Location being turned off shows the confirm dialog, and turning it back on dismisses it.
        if (isEnabled) {
            dismissConfirmDialog();
        } else {
            showConfirmDialog();
        }
    }
}
