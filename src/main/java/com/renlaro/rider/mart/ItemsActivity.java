package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.View;
import com.feres.user.R;

/**
 * The items of one product or offer category. mart BaseActivity.openItemsActivity and the offer
 * adapters start it with the "product_id" and "category_id" extras.
 */
public class ItemsActivity extends BaseActivity {

    public String productId;
    public String categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items_mart);
        initToolbar();
        if (getIntent().getExtras() != null) {
            productId = getIntent().getStringExtra("product_id");
            categoryId = getIntent().getStringExtra("category_id");
        }
        setTitleText(getString(R.string.text_items));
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
