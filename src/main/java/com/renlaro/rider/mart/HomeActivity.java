package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.View;
import com.feres.user.R;

/**
 * The mart's home screen. mart BaseActivity.openHomeActivity and the ride BaseActivity.openHome
 * start it with the task cleared, and the admin-approved broadcast lands here. The add-to-cart
 * guards of the product adapters read its three static switches.
 */
public class HomeActivity extends BaseActivity {

    /** When true, items of several stores may share one cart (ProductAdapter skips the one-store check). */
    public static boolean isMultiStoreCart;
    /** When true, SearchItemsAdapter adds to the cart without the logged-in one-store check. */
    public static boolean isOnlineMode;
    /** When true, SearchItemsAdapter2 skips the one-store check. */
    public static boolean skipStoreCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_mart);
        initToolbar();
        setTitleText(getString(R.string.text_mart_home));
        updateCartCount();
        setRightIcon3Action(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCartActivity();
            }
        });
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
