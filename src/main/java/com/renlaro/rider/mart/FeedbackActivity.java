package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.View;
import com.feres.user.R;
import com.renlaro.rider.mart.models.datamodels.Store;

/**
 * Writes a review of an order's store. StoreReviewFragment starts it for result (request 18) with
 * the extras "selected_store" (Store), "order_id" and "rating" (float); RESULT_OK makes the
 * fragment reload the reviews.
 */
public class FeedbackActivity extends BaseActivity {

    public Store store;
    public String orderId;
    public float rating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_mart);
        initToolbar();
        if (getIntent().getExtras() != null) {
            store = getIntent().getParcelableExtra("selected_store");
            orderId = getIntent().getStringExtra("order_id");
            rating = getIntent().getFloatExtra("rating", 0f);
        }
        if (store != null) {
            setTitleText(store.getName());
        }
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
