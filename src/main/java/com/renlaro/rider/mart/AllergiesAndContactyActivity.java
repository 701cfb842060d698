/*
 * Opens a titled screen with the cart shown in the toolbar and keeps the "store_id" extra in the
 * public storeId field; no request is made. Back goes through onBackPressed. Lost connectivity or
 * location opens the matching dialog, which is dismissed when it returns.
 */
package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.View;
import com.feres.user.R;

/**
 * A store's allergy information and contact. StoreProductActivity starts it with the "store_id"
 * extra.
 */
public class AllergiesAndContactyActivity extends BaseActivity {

    public String storeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allergies_contact);
        initToolbar();
        // getStringExtra returns null rather than throwing when the extra is absent.
        storeId = getIntent().getStringExtra("store_id");
        setTitleText(getString(R.string.text_allergies_contact));
        setCartVisible(true);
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
