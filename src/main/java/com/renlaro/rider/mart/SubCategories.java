package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.View;
import com.feres.user.R;
import com.renlaro.rider.mart.models.datamodels.Deliveries;

/**
 * The delivery sub-categories. mart BaseActivity.openSubCategories starts it with the
 * "delivery_store", "sweet_store" and "supermarket_store" extras (Deliveries); each opens its stores.
 */
public class SubCategories extends BaseActivity {

    public Deliveries deliveryStore;
    public Deliveries sweetStore;
    public Deliveries supermarketStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_categories);
        initToolbar();
        if (getIntent().getExtras() != null) {
            deliveryStore = getIntent().getParcelableExtra("delivery_store");
            sweetStore = getIntent().getParcelableExtra("sweet_store");
            supermarketStore = getIntent().getParcelableExtra("supermarket_store");
        }
        setTitleText(getString(R.string.text_service_delivery));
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
