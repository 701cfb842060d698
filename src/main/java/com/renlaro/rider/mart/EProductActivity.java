package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.View;
import com.feres.user.R;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eproduct);
        initToolbar();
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
        updateCartCount();
    }

    /** Called by ProductItemAdapter after a cart change: the badge shows the cart's entries again. */
    public void refreshCartCount() {
        updateCartCount();
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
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
