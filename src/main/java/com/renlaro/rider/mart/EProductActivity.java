/*
 * Shows one store's header and its products. onCreate copies the string extras into fields and
 * fills the header (name as title, time label, rating count and image) and the cart badge.
 * loadProducts then posts the store and category ids. On success the products are taken from the
 * cart's e-products and handed to a new StoreProductsAdapter built with the store name.
 */
package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.feres.user.R;
import com.renlaro.rider.mart.models.responsemodels.products_in_category_mobile;
import com.renlaro.rider.mart.parser.ApiInterface;

import app.adapters.StoreProductsAdapter;
import app.network.RetrofitClient;
import app.util.AppLogger;
import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The products of an e-commerce store, in groups (StoreProductsAdapter, ProductItemAdapter). The
 * mart home's store rows start it with the extras "category_id", "image_url", "name", "storeId",
 * "delivery_time_max", "delivery_time", "time_store" and "user_rate_count" (all Strings).
 */
public class EProductActivity extends BaseActivity {

    public String categoryId;
    public String imageUrl;
    public String storeName;
    public String storeId;
    public String deliveryTimeMax;
    public String deliveryTime;
    public String storeTime;
    public String userRateCount;
    private RecyclerView productList;
    private StoreProductsAdapter productsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eproduct);
        initToolbar();
        // The extras are read only when a bundle exists; without one, every field stays null.
        if (getIntent().getExtras() != null) {
            categoryId = getIntent().getStringExtra("category_id");
            imageUrl = getIntent().getStringExtra("image_url");
            storeName = getIntent().getStringExtra("name");
            storeId = getIntent().getStringExtra("storeId");
            deliveryTimeMax = getIntent().getStringExtra("delivery_time_max");
            deliveryTime = getIntent().getStringExtra("delivery_time");
            storeTime = getIntent().getStringExtra("time_store");
            userRateCount = getIntent().getStringExtra("user_rate_count");
        }
        setTitleText(storeName);
        productList = findViewById(R.id.rcvEProducts);
        productList.setLayoutManager(new LinearLayoutManager(this));
        ((TextView) findViewById(R.id.tvDeliveryTime)).setText(storeTime + " " + getResources().getString(R.string.unit_mins));
        ((TextView) findViewById(R.id.tvRateCount)).setText("(" + userRateCount + ")");
        // With the two labels above, this completes the header. The time label is the "time_store"
        // extra, a space and the minutes unit, e.g. "30" followed by " " and the unit. The rate
        // count is wrapped, so "12" becomes "(12)". Glide shows ic_no_image while the image loads
        // and center-crops it.
        Glide.with(this).load(imageUrl).placeholder(R.drawable.ic_no_image).centerCrop().into((ImageView) findViewById(R.id.ivStoreImage));
        // Run before any product loads, so the badge reflects the cart's current entries from the
        // start.
        updateCartCount();
        loadProducts();
    }

    /** The store's products by category (products_in_category_mobile), one row per category. */
    private void loadProducts() {
        // onFailure below closes this dialog itself.
        AppUtils.showProgressDialog(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException is only logged, so the request still goes out with whichever ids
            // were put.
            jsonObject.put("store_id", storeId);
            jsonObject.put("category_id", categoryId);
        } catch (JSONException e) {
            AppLogger.logError("EPRODUCT_ACTIVITY", e);
        }
        ApiInterface service = RetrofitClient.getRetrofit().create(ApiInterface.class);
        service.products_in_category_mobile(RetrofitClient.jsonObjectBody(jsonObject)).enqueue(new Callback<products_in_category_mobile>() {
            @Override
            public void onResponse(Call<products_in_category_mobile> call, Response<products_in_category_mobile> response) {
                // handleProductsResponse decides whether the reply is usable. When it returns
                // true, the products are read back from cart.getEProducts() rather than from the
                // response body, and a new adapter replaces any earlier one.
                if (tracker.handleProductsResponse(response)) {
                    products = cart.getEProducts();
                    productsAdapter = new StoreProductsAdapter(EProductActivity.this, products, false, storeName);
                    productList.setAdapter(productsAdapter);
                }
            }

            @Override
            public void onFailure(Call<products_in_category_mobile> call, Throwable t) {
                AppLogger.logError("EPRODUCT_ACTIVITY", t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    /** Called by ProductItemAdapter after a cart change: the badge shows the cart's entries again. */
    public void refreshCartCount() {
        updateCartCount();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog(this);
        }
    }

    @Override
    public void onLocationStateChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissConfirmDialog();
        } else {
            showConfirmDialog();
        }
    }
}
