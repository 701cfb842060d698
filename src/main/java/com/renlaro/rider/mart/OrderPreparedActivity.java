/*
 * Shows an order that a store is still handling: a status message and the cart items grouped by
 * store. onCreate sets up the toolbar, binds the views and reads the Order summary parcel from the
 * intent. loadOrderDetail posts its id to the order-detail endpoint and, on success, copies the
 * summary's store name and the city currency into the returned order before showOrder fills the
 * screen. Location and connectivity changes show or dismiss the shared confirm dialog.
 */
package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CartStoreAdapter;
import app.network.RetrofitClient;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.OrderDividerDecoration;

import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.Order;
import com.renlaro.rider.mart.models.responsemodels.OrderResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderPreparedActivity extends BaseActivity {

    private MyFontTextView orderNumberText;
    private MyAppTitleFontTextView orderStatusText;
    private RecyclerView productRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_prepared_mart);
        initToolbar();
        toolbarSearchText.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        bindViews();

        setupListeners();

        loadOrderFromIntent();
    }

    private void loadOrderFromIntent() {
        // Both the extras and the parcel must be present, so loadOrderDetail, called only from
        // here, always gets a non-null summary.
        if (getIntent().getExtras() != null && getIntent().getExtras().getParcelable("order") != null) {
            Order order = getIntent().getExtras().getParcelable("order");
            loadOrderDetail(order);
        }
    }

    /**
     * Posts user_id, server_token and order_id; the summary is kept for its store name, which is
     * copied onto the full order.
     */
    private void loadOrderDetail(Order orderSummary) {
        AppUtils.showProgressDialog(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("server_token", preferences.getServerToken());
            jsonObject.put("order_id", orderSummary.getId());
        } catch (JSONException e) {
            AppLogger.logThrowable("STORES_ACTIVITY", e);
        }

        // the request body carries the server token, so only the order id is logged
        AppLogger.logDebug("ORDER_detail_api", String.valueOf(orderSummary.getId()));

        Call<OrderResponse> call = RetrofitClient.getRetrofit().create(ApiInterface.class).getOrderDetail(RetrofitClient.jsonObjectBody(jsonObject));
        call.enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                // Dismissed before the validity check, so the dialog closes whatever the response
                // holds.
                AppUtils.dismissProgressDialog();
                if (tracker.isResponseValid(response)) {
                    if (response.body().isSuccess()) {
                        Order order = response.body().getOrder();
                        // The store name comes from the summary, and the currency from the order's
                        // city, so CartStoreAdapter formats prices in the city currency.
                        order.setStoreName(orderSummary.getStoreName());
                        order.setCurrency(order.getCity().getCity_currency());
                        showOrder(order);
                    } else {
                        // An unsuccessful body shows the server's error code as a toast and leaves
                        // the screen empty.
                        AppUtils.showErrorCodeToast(response.body().getErrorCode(), OrderPreparedActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                AppUtils.dismissProgressDialog();
                AppLogger.logThrowable("STORES_ACTIVITY", t);
            }
        });
    }

    /**
     * Sets the title, status text and item list. Any exception inside is caught and ignored, so
     * the views keep whatever had been set up to that point.
     */
    private void showOrder(Order order) {
        try {
            showTitle(order.getStoreName());
            // Label plus " #" plus the unique id, for example a unique id of 1042 gives the label
            // followed by " #1042"; the view is hidden right after being filled.
            String longOrderNumber = getResources().getString(R.string.text_order_number) + " #" + order.getUniqueId();
            orderNumberText.setText(longOrderNumber);
            orderNumberText.setVisibility(View.GONE);
            showOrderStatus(order.getOrderStatus());

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            productRecyclerView.setLayoutManager(mLayoutManager);
            // The final true argument and the store list are passed on to CartStoreAdapter as they
            // are.
            CartStoreAdapter cartItemsAdapter = new CartStoreAdapter(this, order.getCartDetail().getStores(), order.getCurrency(), true);
            productRecyclerView.setAdapter(cartItemsAdapter);
            productRecyclerView.addItemDecoration(new OrderDividerDecoration());
        } catch (Exception ignored) {

        }
    }

    private void showOrderStatus(int orderStatus) {
        // Status codes 1, 3, 5 and 7 each set their message string; any other code leaves the
        // status text as it was.
        switch (orderStatus) {
            case 3:
                orderStatusText.setText(getResources().getString(R.string.msg_store_accepted));
                break;
            case 5:
                orderStatusText.setText(getResources().getString(R.string.msg_store_prepare_order));
                break;
            case 7:
                orderStatusText.setText(getResources().getString(R.string.msg_store_ready_order));
                break;
            case 1:
                orderStatusText.setText(getResources().getString(R.string.msg_wait_for_accept_order_by_store));
                break;
            default:
        }
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    /**
     * Must run after setContentView, since all three views come from activity_order_prepared_mart.
     */
    protected void bindViews() {
        orderNumberText = findViewById(R.id.tvOrderNumber);
        orderStatusText = findViewById(R.id.tvOrderStatusName);
        productRecyclerView = findViewById(R.id.rcvOrderProductItem);
    }

    protected void setupListeners() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default close animation with a slide back to the left.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {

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
