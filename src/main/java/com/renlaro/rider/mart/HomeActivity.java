/*
 * Builds the mart home from five location-keyed requests, each filling one RecyclerView once
 * tracker has accepted the reply, plus an ads request sent from inside one of their callbacks.
 * Four of the five read their data back from cart after tracker stores it, and the home sections
 * come straight from the reply body. The ads request depends on the brands reply: it goes out from
 * inside that callback, so the two top-ads adapters are set in a fixed order. Taps on store kinds
 * and category tiles index the cart lists by position, so those lists must match what the adapters
 * show. Failures are only logged and leave that strip without an adapter.
 */
package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.feres.user.R;
import com.renlaro.rider.mart.models.datamodels.BestOfBrandsList;
import com.renlaro.rider.mart.models.datamodels.Deliveries;
import com.renlaro.rider.mart.models.datamodels.ProductItem;
import com.renlaro.rider.mart.models.datamodels.ecommerce_offers_list;
import com.renlaro.rider.mart.models.responsemodels.CategoryListsResponse;
import com.renlaro.rider.mart.models.responsemodels.CategoryProductsResponse;
import com.renlaro.rider.mart.models.responsemodels.DeliveryStoreResponse;
import com.renlaro.rider.mart.models.responsemodels.EAdsResponse;
import com.renlaro.rider.mart.models.responsemodels.EItemsResponse;
import com.renlaro.rider.mart.parser.ApiInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.adapters.CategoryAdapter2;
import app.adapters.CategoryAdapter3;
import app.adapters.DeliveriesAdapter;
import app.adapters.OffersAdapter3;
import app.adapters.TopAdsAdapter;
import app.network.RetrofitClient;
import app.util.AppLogger;
import listeners.ItemClickListener;
import listeners.RecyclerTouchListener;
import location.LocationStore;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The mart's home screen. mart BaseActivity.openHomeActivity and the ride BaseActivity.openHome
 * start it with the task cleared, and the admin-approved broadcast lands here. The add-to-cart
 * guards of the product adapters read its three static switches. It shows the city's store kinds
 * (a tap opens their stores), the category tiles (at most nine, the ninth "view all"), the ad strips,
 * the flash-sale items (moved into AppState by ResponseProcessor) and the item sections by category.
 */
public class HomeActivity extends BaseActivity {

    /** When true, items of several stores may share one cart (ProductAdapter skips the one-store check). */
    public static boolean isMultiStoreCart;
    /** When true, SearchItemsAdapter adds to the cart without the logged-in one-store check. */
    public static boolean isOnlineMode;
    /** When true, SearchItemsAdapter2 skips the one-store check. */
    public static boolean skipStoreCheck;

    /**
     * Each list gets its adapter only when its own reply arrives, so the strips fill in whatever
     * order the replies come back.
     */
    private RecyclerView deliveriesList, categoriesList, topAdsList, middleAdsList, flashSaleList, sectionsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_mart);
        initToolbar();
        setTitleText(getString(R.string.text_mart_home));
        // Sets the cart badge from the current cart before any request runs.
        updateCartCount();
        // The third right toolbar icon opens the cart.
        setRightIcon3Action(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCartActivity();
            }
        });
        // The top strip is first set from the brands reply and then from the ads reply, as loadAds
        // runs after the brands callback.
        topAdsList = findViewById(R.id.rcvTopAds);
        topAdsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        deliveriesList = findViewById(R.id.rcvDeliveries);
        deliveriesList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        deliveriesList.addOnItemTouchListener(new RecyclerTouchListener(this, deliveriesList, new ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Position indexes cart.getDeliveries(), the same list DeliveriesAdapter was
                // given, so the tapped row and the opened kind agree.
                Deliveries delivery = cart.getDeliveries().get(position);
                // For example, a kind named "Gas" opens StoresActivity with from "Gas", while any
                // other name, such as "Bakery", gives "Deliveries".
                openStoresActivity(delivery, storesFrom(delivery));
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        categoriesList = findViewById(R.id.rcvCategories);
        // Three columns: nine tiles make three rows, which puts the view-all tile last in the
        // third row.
        categoriesList.setLayoutManager(new GridLayoutManager(this, 3));
        categoriesList.addOnItemTouchListener(new RecyclerTouchListener(this, categoriesList, new ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The ninth tile of a longer list is "view all": every store.
                if (position == 8 && cart.getCategories().size() > 8) {
                    openStoresActivity(null, "show_all");
                } else {
                    // Any other tile opens ItemsActivity with no product id and the tapped
                    // category's id.
                    openItemsActivity(null, cart.getCategories().get(position).getId());
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        middleAdsList = findViewById(R.id.rcvMiddleAds);
        middleAdsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        flashSaleList = findViewById(R.id.rcvFlashSale);
        flashSaleList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        sectionsList = findViewById(R.id.rcvHomeSections);
        // The sections list scrolls vertically, while each of the other strips scrolls
        // horizontally.
        sectionsList.setLayoutManager(new LinearLayoutManager(this));
        // Requests go out only after every list has its layout manager, because the callbacks set
        // adapters on them.
        loadHome();
    }

    /** The `from` of StoresActivity for a store kind: its own list for supermarkets and gas, else the kind's deliveries. */
    static String storesFrom(Deliveries delivery) {
        // The match is exact and case-sensitive, so "gas" or "Supermarket" give "Deliveries".
        String name = delivery.getDeliveryName();
        return "Supermarkets".equals(name) || "Gas".equals(name) ? name : "Deliveries";
    }

    /** The request of every home list: where the user is. */
    private JSONObject locationParams() {
        JSONObject params = new JSONObject();
        try {
            // City and country are read from the shared LocationStore at the moment of the call.
            params.put("city", LocationStore.getInstance().getCity());
            params.put("country", LocationStore.getInstance().getCountry());
            // Coordinates are sent only when LocationStore has a position; otherwise the request
            // carries city and country alone.
            if (LocationStore.getInstance().getLatLng() != null) {
                params.put("latitude", LocationStore.getInstance().getLatLng().latitude);
                params.put("longitude", LocationStore.getInstance().getLatLng().longitude);
            }
        } catch (JSONException exception) {
            // A failed put is logged, and the partly filled object is still returned and sent.
            AppLogger.logError("HOME_ACTIVITY", exception);
        }
        return params;
    }

    private void loadHome() {
        ApiInterface apiService = RetrofitClient.getRetrofit().create(ApiInterface.class);
        // Built once and passed to each of the five requests below, so all lists are asked for the
        // same place.
        RequestBody location = RetrofitClient.jsonObjectBody(locationParams());
        apiService.get_delivery_store_list(location).enqueue(new Callback<DeliveryStoreResponse>() {
            @Override
            public void onResponse(Call<DeliveryStoreResponse> call, Response<DeliveryStoreResponse> response) {
                // tracker moves the store kinds into cart, and the adapter reads
                // cart.getDeliveries(), the list the tap handler indexes.
                if (tracker.handleDeliveryStoreResponse(response)) {
                    deliveriesList.setAdapter(new DeliveriesAdapter(cart.getDeliveries(), HomeActivity.this));
                }
            }

            @Override
            public void onFailure(Call<DeliveryStoreResponse> call, Throwable t) {
                AppLogger.logError("HOME_ACTIVITY", t);
            }
        });
        apiService.get_category_list(location).enqueue(new Callback<CategoryListsResponse>() {
            @Override
            public void onResponse(Call<CategoryListsResponse> call, Response<CategoryListsResponse> response) {
                // The adapter reads cart.getCategories(), the list the tile tap handler indexes.
                if (tracker.handleCategoryResponse(response, true)) {
                    categoriesList.setAdapter(new CategoryAdapter2(cart.getCategories(), HomeActivity.this));
                }
            }

            @Override
            public void onFailure(Call<CategoryListsResponse> call, Throwable t) {
                AppLogger.logError("HOME_ACTIVITY", t);
            }
        });
        // The brand groups fill the top and middle ads; the ads reply then replaces the top ones.
        apiService.getBestOfBrands(location).enqueue(new Callback<BestOfBrandsList>() {
            @Override
            public void onResponse(Call<BestOfBrandsList> call, Response<BestOfBrandsList> response) {
                if (tracker.handleBestOfBrandsResponse(response)) {
                    // The middle strip is filled from cart.getMiddleAds() once tracker has stored
                    // the brand groups.
                    middleAdsList.setAdapter(new TopAdsAdapter(cart.getMiddleAds(), HomeActivity.this));
                }
                // Called outside the check, so ads are fetched even when the brands reply is
                // rejected; only onFailure leaves them unfetched.
                loadAds();
            }

            @Override
            public void onFailure(Call<BestOfBrandsList> call, Throwable t) {
                // Unlike onResponse, this path does not call loadAds, so the top ads stay empty.
                AppLogger.logError("HOME_ACTIVITY", t);
            }
        });
        apiService.getFlashSaleItems(location).enqueue(new Callback<EItemsResponse>() {
            @Override
            public void onResponse(Call<EItemsResponse> call, Response<EItemsResponse> response) {
                if (tracker.handleItemsResponse(response)) {
                    // Each flash-sale ProductItem is wrapped in ecommerce_offers_list, the type
                    // OffersAdapter3 takes, keeping cart order.
                    ArrayList<ecommerce_offers_list> offers = new ArrayList<>();
                    for (ProductItem item : cart.getFlashSaleItems()) {
                        offers.add(new ecommerce_offers_list(item));
                    }
                    flashSaleList.setAdapter(new OffersAdapter3(HomeActivity.this, offers));
                }
            }

            @Override
            public void onFailure(Call<EItemsResponse> call, Throwable t) {
                AppLogger.logError("HOME_ACTIVITY", t);
            }
        });
        apiService.get_home_sections(location).enqueue(new Callback<CategoryProductsResponse>() {
            @Override
            public void onResponse(Call<CategoryProductsResponse> call, Response<CategoryProductsResponse> response) {
                // Sections skip cart: the adapter takes the reply's sections directly, and only
                // after the body reports success.
                if (tracker.isValid(response) && response.body().isSuccess()) {
                    sectionsList.setAdapter(new CategoryAdapter3(HomeActivity.this, response.body().getSections()));
                }
            }

            @Override
            public void onFailure(Call<CategoryProductsResponse> call, Throwable t) {
                AppLogger.logError("HOME_ACTIVITY", t);
            }
        });
    }

    private void loadAds() {
        // A fixed filter with no location in it, unlike the other home requests.
        JSONObject params = new JSONObject();
        try {
            params.put("is_ads_visible", true);
            params.put("ads_for", 1);
        } catch (JSONException exception) {
            AppLogger.logError("HOME_ACTIVITY", exception);
        }
        ApiInterface apiService = RetrofitClient.getRetrofit().create(ApiInterface.class);
        apiService.getEads(RetrofitClient.jsonObjectBody(params)).enqueue(new Callback<EAdsResponse>() {
            @Override
            public void onResponse(Call<EAdsResponse> call, Response<EAdsResponse> response) {
                if (tracker.handleAdsResponse(response)) {
                    // The top strip adapter is replaced with one built from cart.getTopAds().
                    topAdsList.setAdapter(new TopAdsAdapter(cart.getTopAds(), HomeActivity.this));
                }
            }

            @Override
            public void onFailure(Call<EAdsResponse> call, Throwable t) {
                AppLogger.logError("HOME_ACTIVITY", t);
            }
        });
    }

    @Override
    protected void onBackClicked() {
        // The toolbar back button behaves like the system back button.
        onBackPressed();
    }

    /**
     * No view on this screen routes clicks here; taps are handled by the touch listeners and
     * toolbar action.
     */
    @Override
    public void onClick(View view) {
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Losing the connection shows the internet dialog, and regaining it dismisses it.
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog(this);
        }
    }

    @Override
    public void onLocationStateChanged(boolean isEnabled) {
        // Location being turned off shows the confirm dialog, and turning it back on dismisses it.
        if (isEnabled) {
            dismissConfirmDialog();
        } else {
            showConfirmDialog();
        }
    }
}
