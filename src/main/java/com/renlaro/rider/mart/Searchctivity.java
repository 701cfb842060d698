/*
 * Sets up the search screen's layout and toolbar and refreshes the cart badge. The connectivity
 * and location callbacks show or dismiss the base class's dialogs.
 */
package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.View;
import com.feres.user.R;

/**
 * Item search across the shops (SearchItemsAdapter draws its rows and uses it as Context).
 */
public class Searchctivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_mart);
        initToolbar();
        // Runs on each creation, so the toolbar's cart count reflects the cart when the screen
        // opens.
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
