package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.View;
import com.feres.user.R;

/**
 * A product's options before it goes into the cart. ProductAdapter builds its Intent with the
 * extras "product_detail" and "product_item" (JSON text) and "is_gas"; ProductImagePagerAdapter
 * reports image taps to it.
 */
public class ProductSpecificationActivity extends BaseActivity {

    public String productDetail;
    public String productItem;
    public boolean isGas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_specification);
        initToolbar();
        if (getIntent().getExtras() != null) {
            productDetail = getIntent().getStringExtra("product_detail");
            productItem = getIntent().getStringExtra("product_item");
            isGas = getIntent().getBooleanExtra("is_gas", false);
        }
        updateCartCount();
    }

    /** The image at this pager position was tapped. */
    public void onImageClick(int position) {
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
