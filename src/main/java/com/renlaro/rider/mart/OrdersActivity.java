/*
 * Puts the order history in one fragment container and makes the toolbar's third right icon open
 * and close that fragment's filter panel. onCreate sets up the toolbar first and then adds
 * OrderHistoryFragment2 under the tag "OrderHistoryFragment2". onClick later finds the fragment by
 * that same tag, so the two strings must stay equal. The connectivity and location callbacks show
 * or dismiss the base screen's dialogs.
 */
package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.View;
import app.mart.ui.OrderHistoryFragment2;
import com.feres.user.R;
import androidx.appcompat.content.res.AppCompatResources;

/**
 * The user's order history grouped by day (OrderHistoryFragment2, which uses this screen's parser,
 * preferences and right toolbar icon). ECartActivity.openOrders starts it after an order is placed.
 * The right toolbar icon opens and closes the fragment's date filter.
 */
public class OrdersActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_mart);
        initToolbar();
        setTitleText(getString(R.string.text_my_orders));
        setCartVisible(true);
        // The icon starts as the filter glyph, which matches a hidden filter panel; onClick swaps
        // it to the close glyph while the panel is shown.
        rightIcon3.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.filter_store));
        setRightIcon3Action(this);
        // Only a first launch adds the fragment. After a recreation the fragment manager restores
        // it with its tag, and replacing it again would create a second instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.orders_contain_frame, new OrderHistoryFragment2(), "OrderHistoryFragment2")
                    .commit();
        }
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivToolbarRightIcon3) {
            OrderHistoryFragment2 fragment = (OrderHistoryFragment2) getSupportFragmentManager()
                    .findFragmentByTag("OrderHistoryFragment2");
            // The panel's visibility is the only toggle state. VISIBLE becomes GONE with the
            // filter icon, and any other value becomes VISIBLE with the close icon.
            if (fragment.filterLayout.getVisibility() == View.VISIBLE) {
                fragment.filterLayout.setVisibility(View.GONE);
                rightIcon3.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.filter_store));
            } else {
                fragment.filterLayout.setVisibility(View.VISIBLE);
                rightIcon3.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_close));
            }
        }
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
