/*
 * Shows the confirmation layout with the toolbar and the cart entry visible. Back simply leaves
 * the screen, and the connectivity and location callbacks show or dismiss the base class's
 * dialogs.
 */
package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.View;
import com.feres.user.R;

/**
 * Shown once an order is placed (CheckoutActivity, with the task cleared; OrderTrackActivity after
 * a re-payment).
 */
public class ThankYouActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);
        initToolbar();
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
