/*
 * Shows one past order in three tabs (cart, other details, invoice) after fetching its detail from
 * the server. onCreate inflates a separate layout holding the three tab headers, binds the tab
 * strip and pager, and installs a listener that restyles the headers on selection. onStart reads
 * the order id from the intent and posts the detail request each time the activity starts. On
 * success the response goes into the public historyDetailResponse field, the food-store preference
 * is set from the first store, and the pager with its three fragments is built once. Location and
 * connectivity changes show or dismiss the shared confirm dialog.
 */
package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapters.TabsPagerAdapter;
import app.mart.ui.HistoryDetailFragment;
import app.mart.ui.InvoiceFragment;
import app.mart.ui.OrderHistoryFragment2;
import app.mart.ui.ReorderFragment;
import app.network.RetrofitClient;
import app.util.AppLogger;
import app.util.AppUtils;

import com.renlaro.rider.mart.models.datamodels.Stores;
import com.renlaro.rider.mart.models.responsemodels.OrderHistoryDetailResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryDetailActivity extends BaseActivity {
    LinearLayout tabContainer1,tabContainer2,tabContainer3;
    TextView tabText1,tabText2,tabText3;
    /**
     * Built on the first successful load only; later reloads from onStart keep the existing
     * adapter and fragments.
     */
    public TabsPagerAdapter pagerAdapter;
    /**
     * Latest successful detail response, replaced on each load and null until the first one
     * arrives.
     */
    public OrderHistoryDetailResponse historyDetailResponse;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The header views come from their own layout, inflated without a parent, and appear on
        // screen only once setupViewPager sets them as custom tab views.
        View v=inflater.inflate(R.layout.customtablayout,null,false);
        tabContainer1=v.findViewById(R.id.ll);
        tabContainer2=v.findViewById(R.id.ll2);
        tabContainer3=v.findViewById(R.id.ll3);
        tabText1 =v.findViewById(R.id.tvtab1);
        tabText2 =v.findViewById(R.id.tvtab2);
        tabText3 =v.findViewById(R.id.tvtab3);
        tabText1.setText(getString(R.string.text_cart));
        tabText2.setText(getString(R.string.text_other_detail));
        tabText3.setText(getString(R.string.text_invoice));
        // initToolbar has to run before the two visibility calls below and before bindViews, which
        // sets the toolbar elevation.
        initToolbar();
        toolbarSearchText.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        bindViews();
        // Reset to false before loading, so a response whose store has no food-store flag leaves
        // the preference false.
        preferences.setFoodStore(false);
        setupListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The selected header gets the filled round_green_food background and white text,
                // while the other two get the outlined background and black text; for example,
                // selecting position 1 fills only the second header. Positions other than 0 to 2
                // change nothing.
                switch (tab.getPosition()){
                    case 0:
                        tabContainer1.setBackground(getResources().getDrawable(R.drawable.round_green_food));
                        tabContainer2.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        tabContainer3.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        tabText1.setTextColor(getResources().getColor(R.color.whiteColor));
                        tabText2.setTextColor(getResources().getColor(R.color.blackColor));
                        tabText3.setTextColor(getResources().getColor(R.color.blackColor));
                        break;
                    case 1:
                        tabContainer1.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        tabContainer2.setBackground(getResources().getDrawable(R.drawable.round_green_food));
                        tabContainer3.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        tabText1.setTextColor(getResources().getColor(R.color.blackColor));
                        tabText2.setTextColor(getResources().getColor(R.color.whiteColor));
                        tabText3.setTextColor(getResources().getColor(R.color.blackColor));
                        break;
                    case 2:
                        tabContainer1.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        tabContainer2.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        tabContainer3.setBackground(getResources().getDrawable(R.drawable.round_green_food));
                        tabText1.setTextColor(getResources().getColor(R.color.blackColor));
                        tabText2.setTextColor(getResources().getColor(R.color.blackColor));
                        tabText3.setTextColor(getResources().getColor(R.color.whiteColor));
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so coming back to this screen fetches the order again.
        loadOrderFromIntent();
    }

    /**
     * Posts order_id, user_id and server_token as a JSON body and handles the reply in the
     * Retrofit callback.
     */
    private void loadOrderDetail(String orderId) {
        // Dismissed after either branch of a valid response, and in onFailure.
        AppUtils.showProgressDialog(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            // If the intent had no order_id, orderId is null and JSONObject.put drops the key from
            // the body.
            jsonObject.put("order_id", orderId);
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("server_token", preferences.getServerToken());

        } catch (JSONException e) {
            AppLogger.logException(OrderHistoryFragment2.class.getName(), e);
        }

        Call<OrderHistoryDetailResponse> call = RetrofitClient.getRetrofit().create(ApiInterface.class).getOrderHistoryDetail(RetrofitClient.jsonObjectBody(jsonObject));
        call.enqueue(new Callback<OrderHistoryDetailResponse>() {
            @Override
            public void onResponse(Call<OrderHistoryDetailResponse> call, Response<OrderHistoryDetailResponse> response) {
                if (tracker.isResponseValid(response)) {
                    if (response.body().isSuccess()) {

                        historyDetailResponse = response.body();
                        // The flag is taken from the first store in the cart; a null flag keeps
                        // the false set in onCreate.
                        Boolean is_food_store=historyDetailResponse.getOrderHistoryDetail().getCartDetail().getStores().get(0).Is_food_store();
                        if (null!=is_food_store) {
                            preferences.setFoodStore(is_food_store);
                        }

                        new com.google.gson.Gson();

                        // Relies on tabLayout and viewPager, which bindViews sets in onCreate
                        // before onStart sends this request.
                        setupViewPager(viewPager);

                        toolbarSearchText.setVisibility(View.GONE);
                        titleView.setVisibility(View.GONE);

                    } else {
                        // On an unsuccessful body the server's error code is shown as a toast, and
                        // the pager is not built.
                        AppUtils.showErrorCodeToast(response.body().getErrorCode(), HistoryDetailActivity.this);
                    }
                    AppUtils.dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<OrderHistoryDetailResponse> call, Throwable t) {
                AppUtils.dismissProgressDialog();
                AppLogger.logThrowable(OrderHistoryFragment2.class.getName(), t);
            }
        });
    }

    /**
     * The fragments are added in the order cart, other detail, invoice, which has to match header
     * positions 0 to 2 used by the tab listener and the getTabAt calls below.
     */
    private void setupViewPager(ViewPager viewPager) {
        if (pagerAdapter == null) {
            pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
            pagerAdapter.addFragment(new ReorderFragment(), getString(R.string.text_cart));
            pagerAdapter.addFragment(new HistoryDetailFragment(), getString(R.string.text_other_detail));
            pagerAdapter.addFragment(new InvoiceFragment(), getString(R.string.text_invoice));

            viewPager.setAdapter(pagerAdapter);
            // setupWithViewPager creates one tab per adapter page, so getTabAt(0) to getTabAt(2)
            // return tabs only after this call.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.getTabAt(0).setCustomView(tabContainer1);
            tabLayout.getTabAt(1).setCustomView(tabContainer2);
            tabLayout.getTabAt(2).setCustomView(tabContainer3);
        }
    }

    private void loadOrderFromIntent() {
        // Without extras no request is made and the pager stays empty.
        if (getIntent().getExtras() != null) {
            String orderId = getIntent().getExtras().getString("order_id");
            loadOrderDetail(orderId);
        }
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
    protected void onBackClicked() {
        onBackPressed();
    }

    /**
     * Uses the toolbar created by initToolbar, so it must run after it.
     */
    protected void bindViews() {
        tabLayout = findViewById(R.id.historyTabsLayout);
        viewPager = findViewById(R.id.historyViewpager);
        toolbar.setElevation(getResources().getDimensionPixelSize(R.dimen.dimen_app_tab_elevation));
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
