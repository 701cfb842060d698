/*
 * Hosts the feedback screen for a finished order in the order_contain_frame container.
 * loadIntentExtras picks one of three routes: with GO_TO_INVOICE and an Order parcel it fetches
 * the active order status first, with GO_TO_INVOICE and an ActiveOrderResponse parcel it uses that
 * directly, and otherwise it reads the provider and store parcels. Each route ends in
 * showFeedbackFragment, which adds the fragment at most once. Back navigation opens home or
 * finishes, depending on the GO_TO_HOME extra.
 */
package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.network.RetrofitClient;
import app.mart.ui.FeedbackFragment;
import app.util.AppLogger;
import app.util.AppUtils;

import com.renlaro.rider.mart.models.datamodels.Order;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.datamodels.User;
import com.renlaro.rider.mart.models.responsemodels.ActiveOrderResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderCompleteActivity extends BaseActivity {
    /**
     * Filled from the intent or the server depending on the route taken; fields a route does not
     * set stay null.
     */
    public String orderId;
    public User provider;
    public Store store;
    public Order order;
    public ActiveOrderResponse activeOrderResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_complete);
        initToolbar();
        setCartVisible(false);

        bindViews();
        setupListeners();

        loadIntentExtras();
    }

    /**
     * Replaces the container's content with fragment under tag; the same tag names the back stack
     * entry when isBackStack is true.
     */
    private void showFragment(Fragment fragment, boolean isBackStack, boolean isAnimate, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // setCustomAnimations applies only to operations added after it, so it has to come before
        // replace.
        if (isAnimate) {
            transaction.setCustomAnimations(
                    R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.slide_in_left, R.anim.slide_out_right);
        }
        if (isBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.replace(R.id.order_contain_frame, fragment, tag);
        transaction.commit();
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    protected void bindViews() {

    }

    private void loadIntentExtras() {
        if (getIntent().getExtras() != null) {

            // A missing GO_TO_INVOICE key reads as false and takes the provider and store branch.
            if (getIntent().getExtras().getBoolean("GO_TO_INVOICE")) {

                AppLogger.logDebug("ORDER_STATUS1", "1");
                // Under GO_TO_INVOICE, a parcel of any other type, or none, sets nothing and shows
                // no fragment.
                if (getIntent().getExtras().getParcelable("order") instanceof Order) {

                    AppLogger.logDebug("ORDER_STATUS1", "11");
                    orderId = getIntent().getExtras().getString("order_id");
                    order = getIntent().getExtras().getParcelable("order");
                    loadActiveOrderStatus(orderId);

                } else if (getIntent().getExtras().getParcelable("order") instanceof ActiveOrderResponse) {

                    AppLogger.logDebug("ORDER_STATUS1", "13 ");
                    orderId = getIntent().getExtras().getString("order_id");
                    activeOrderResponse = getIntent().getExtras().getParcelable("order");
                    showFeedbackFragment();
                }

            } else {
                orderId = getIntent().getExtras().getString("order_id");
                provider = getIntent().getExtras().getParcelable("PROVIDER_DETAIL");
                store = getIntent().getExtras().getParcelable("STORE_DETAIL");
                showFeedbackFragment();
            }
        }
    }

    /**
     * Posts server_token, user_id and order_id; order has to be set before this call because the
     * callback reads it.
     */
    private void loadActiveOrderStatus(String orderId) {
        AppUtils.showProgressDialog(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_token", preferences.getServerToken());
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("order_id", orderId);

        } catch (JSONException e) {
            AppLogger.logThrowable("ORDER_TRACK_ACTIVITY", e);
        }

        Call<ActiveOrderResponse> call = RetrofitClient.getRetrofit().create(ApiInterface.class).getActiveOrderStatus(RetrofitClient.jsonObjectBody(jsonObject));
        call.enqueue(new Callback<ActiveOrderResponse>() {
            @Override
            public void onResponse(Call<ActiveOrderResponse> call, Response<ActiveOrderResponse> response) {
                // Hidden before any check, so the dialog closes whatever the response holds.
                AppUtils.hideProgressDialog();
                if (tracker.isResponseValid(response)) {
                    if (response.body().isSuccess()) {
                        activeOrderResponse = response.body();
                        if (order.isUserShowInvoice()) {
                            showFeedbackFragment();
                        } else {
                            showFeedbackFragment();
                        }
                    } else {
                        // An unsuccessful body shows the server's error code as a toast and no
                        // fragment is added.
                        AppUtils.showErrorCodeToast(response.body().getErrorCode(), OrderCompleteActivity.this);

                    }
                }
            }

            @Override
            public void onFailure(Call<ActiveOrderResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                AppLogger.logThrowable("ORDER_TRACK_ACTIVITY", t);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A missing GO_TO_HOME key reads as false, so the activity just finishes.
        if (getIntent().getExtras().getBoolean("GO_TO_HOME")) {
            openHomeActivity();
        } else {
            finish();
        }
    }

    public void showFeedbackFragment() {
        // The tag lookup makes a second call a no-op while the fragment is already present.
        if (getSupportFragmentManager().findFragmentByTag("FeedbackFragment") == null) {
            // Added without back stack or animation, so the back button reaches onBackPressed
            // instead of popping the fragment.
            showFragment(new FeedbackFragment(), false, false, "FeedbackFragment");
        }
    }

    @Override
    public void onClick(View v) {

    }

    protected void setupListeners() {

    }

    @Override
    public void onLocationStateChanged(boolean isLocationEnabled) {
        // The confirm dialog is shown while location is off and dismissed once it is back on.
        if (isLocationEnabled) {
            dismissConfirmDialog();
        } else {
            showConfirmDialog();
        }
    }

    @Override
    public void onConnectivityChanged(boolean isNetworkAvailable) {
        // Same show and dismiss rule, driven by network availability.
        if (isNetworkAvailable) {
            dismissConfirmDialog();
        } else {
            showConfirmDialog();
        }
    }
}
