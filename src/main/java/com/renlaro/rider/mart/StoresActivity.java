/*
 * Shows a scrollable list of stores for one delivery category, fetched from the server by one of
 * three requests chosen by the "from" intent extra. Each response marks every store open or
 * closed, sets its distance from the cart location and fills stores and filteredStores.
 * setupStoreList and setupSearchList then build the two adapters over filteredStores. onCreate
 * must create the lists before the first load, because every callback clears them. Tapping a store
 * computes a delivery fare into preferences before opening that store's products.
 */
package com.renlaro.rider.mart;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.component.TagView;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.Deliveries;
import com.renlaro.rider.mart.models.datamodels.Distances;
import com.renlaro.rider.mart.models.datamodels.EProducts;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.datamodels.StoreClosedResult;
import com.renlaro.rider.mart.models.responsemodels.NewCartResponse;
import com.renlaro.rider.mart.models.responsemodels.StoreResponse;
import com.renlaro.rider.mart.models.responsemodels.StoreTypesList;
import com.renlaro.rider.mart.models.responsemodels.StoreTypesResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import app.adapters.StoreListAdapter2;
import app.adapters.StoreListAdapter3;
import app.network.RetrofitClient;
import location.LocationStore;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.OnMapReadyCallback;
import state.AppState;
import app.listeners.OnLoadMoreListener;
import app.util.AppLogger;
import app.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The map half of this screen starts only when onMapReady hands over the GoogleMap; until then
 * mapController is null and setupMap must not run.
 */
public class StoresActivity extends BaseActivity implements OnMapReadyCallback {

    private RecyclerView storeRecyclerView;
    private StoreListAdapter2 storeAdapter;
    private StoreListAdapter3 searchAdapter;
    private RecyclerView searchRecyclerView;
    /**
     * Set only in onMapReady; it stays null if the map never becomes ready.
     */
    private GoogleMap mapController;
    /** The shop state that keeps the cart's delivery location (see AppState.setDeliveryLocation). */
    private final AppState appState = AppState.getInstance();
    private RecyclerView headerRecyclerView;
    /**
     * Read from the intent extras; onBackPressed uses it to choose between opening the main drawer
     * and playing the slide-back animation.
     */
    private boolean isFoodNotification = false;
    private MyFontButton applyFilterButton;
    private MyFontButton resetFilterButton;
    private MyFontEdittextView storeSearchField;
    private LinearLayout emptyLayout;
    private LinearLayout titleLayout;
    private TagView tagGroup;
    private ShimmerFrameLayout shimmerView;
    MyAppTitleFontTextView listTitleView;
    private Handler handler;
    public MyFontEdittextView searchEdit;
    private ImageView clearStoreSearchIcon;
    /**
     * Distance in kilometres from calculateDistances, read by both item-click handlers to price
     * delivery; it keeps its last value when a tapped store has no location.
     */
    private float currentDistance = 0.0f;
    /**
     * Written each time a marker info window shows a nonzero delivery time, as that time followed
     * by a space.
     */
    public String deliveryTimeText;
    /**
     * Rebuilt on each pass of the loop in calculateDistances, so after the loop it holds the entry
     * for the last cart location only.
     */
    public ArrayList<Distances> distances;
    /**
     * Kilometres beyond the store's base price distance, from the last fare computation.
     */
    private float distanceOverBase = 0.0f;
    /**
     * distanceOverBase times the store's price per unit distance.
     */
    private float distanceFare = 0.0f;
    /**
     * Fare before or after discount, depending on the branch taken in the click handler.
     */
    private float deliveryFare = 0.0f;
    /**
     * Minutes summed by addDistance across every call, truncated to int on each addition.
     */
    public int totalMinutes = 0;
    private LinearLayout deliveryAddressLayout;
    public int storeCount = 0;
    /**
     * Kilometres summed by addDistance across every call.
     */
    public double totalDistance = 0.0;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Category key from the intent; loadStores compares it against fixed strings to pick the
     * request.
     */
    String from = "";

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The adapter exists only after a successful load, so the slider is stopped only when one
        // was built.
        if (storeAdapter != null) {
            storeAdapter.stopSlider();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilds filteredResults from the full stores list, not from filteredStores, and shows it in
     * storeAdapter. Each flag turns one filter on. Time and distance are inclusive upper bounds;
     * the price filter needs the store's rating in priceRatings; the tag filter keeps a store if
     * any one of its famous-product tags is in tagFilters. An empty stores list returns at once
     * and leaves the adapter unchanged.
     */
    private void applyFilters(boolean priceRattingsApplied, boolean deliveryTImeApplied, boolean maxTimeApplied, boolean tagApplied) {
        if (stores.isEmpty()) {
            return;
        }
        filteredResults.clear();

        // Turning a filter off replaces its bound with the type's maximum, so the comparison below
        // always passes; the field keeps this value afterwards.
        if (!deliveryTImeApplied) maxDeliveryTime = Integer.MAX_VALUE;
        if (!maxTimeApplied) maxDistance = Double.MAX_VALUE;


        // With no flag set, every loaded store is shown.
        if (!priceRattingsApplied && !deliveryTImeApplied && !maxTimeApplied && !tagApplied) {
            filteredResults.addAll(stores);
        } else {
            for (Store store : stores) {
                if (store.getDeliveryTime() <= maxDeliveryTime && store.getDistance() <= maxDistance) {
                    if (priceRattingsApplied) {
                        if (priceRatings.contains(store.getPriceRating()))
                            filteredResults.add(store);
                    } else {
                        filteredResults.add(store);
                    }
                }
            }
            // The tag pass narrows the first pass's result. Example: tagFilters ["pizza", "sushi"]
            // keeps a store tagged "sushi" and drops one tagged only "burger".
            if (tagApplied) {
                ArrayList<Store> tempList = new ArrayList<>();
                for (Store store : filteredResults) {
                    boolean foundMatch = false;
                    for (String tag : tagFilters) {
                        if (store.getFamousProductsTags().contains(tag)) {
                            foundMatch = true;
                        }
                    }
                    if (foundMatch) {
                        tempList.add(store);
                    }
                }
                filteredResults.clear();
                filteredResults.addAll(tempList);
            }
        }
        // Only the adapter's list changes; displayedStores and filteredStores keep their contents.
        storeAdapter.setStores(filteredResults);
        storeAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the straight-line distance from Location.distanceTo, which gives metres, converted
     * to kilometres (×0.001) or miles (×0.000621371). Example: 2500 m gives 2.5 km, or about 1.553
     * miles. If either point is null, the result is 0.0.
     */
    private double calculateDistance(LatLng p1, LatLng p2, boolean isMetric) {
        if (p1 != null & p2 != null) {
            Location locationS = new Location("");
            locationS.setLatitude(p1.latitude);
            locationS.setLongitude(p1.longitude);

            Location locationF = new Location("");
            locationF.setLatitude(p2.latitude);
            locationF.setLongitude(p2.longitude);

            if (isMetric) {
                return locationS.distanceTo(locationF) * 0.001;
            } else {
                return locationS.distanceTo(locationF) * 0.000621371;
            }

        }
        return 0.0D;
    }

    private void loadCart() {
        ApiInterface apiService = RetrofitClient.getRetrofit().create(ApiInterface.class);
        // The cart is fetched with the cart token JSON; the tracker handles the response before
        // the cart badge count is refreshed. A failure is only logged.
        Call<NewCartResponse> call = apiService.getCart(RetrofitClient.jsonObjectBody(getCartTokenJson()));
        call.enqueue(new Callback<NewCartResponse>() {

            @Override
            public void onResponse(Call<NewCartResponse> call, Response<NewCartResponse> response) {
                tracker.handleResponse(response);
                updateCartCount();
            }

            @Override
            public void onFailure(Call<NewCartResponse> call, Throwable t) {
                AppLogger.logError("HOME_FRAGMENT", t);
            }

        });
    }

    /**
     * Loads gas stores near the current location, then shapes them exactly as loadStoreList does.
     * LocationStore must already hold a LatLng; onCreate checks this before the first load.
     */
    private void loadGasStores() {

        JSONObject params = new JSONObject();
        try {
            params.put("country", LocationStore.getInstance().getCountry());
            params.put("latitude", LocationStore.getInstance().getLatLng().latitude);
            params.put("longitude", LocationStore.getInstance().getLatLng().longitude);
            params.put("city", LocationStore.getInstance().getCity());
        } catch (JSONException exception) {
            AppLogger.logError("STORES_ACTIVITY", exception);
        }


        ApiInterface apiService = RetrofitClient.getRetrofit().create(ApiInterface.class);

        Call<StoreResponse> call = apiService.getGasStores(RetrofitClient.jsonObjectBody(params));

        call.enqueue(new Callback<StoreResponse>() {
            @Override
            public void onResponse(Call<StoreResponse> call, Response<StoreResponse> response) {
                // The refresh spinner stops on every response, before any validity check.
                swipeRefreshLayout.setRefreshing(false);
                // stores is emptied before validation, so an invalid response leaves it empty
                // while filteredStores and the adapters keep the previous list.
                stores.clear();
                deliveryAddressLayout.setVisibility(View.GONE);
                if (tracker.isValid(response)) {

                    if (response.body().isSuccess()) {

                        if (response.body().getStores() != null) {
                            if (!response.body().getStores().isEmpty()) {
                                // The filter icon is attached only when the server returned at
                                // least one store.
                                setRightButtonAction(R.drawable.filter_store, StoresActivity.this);
                                deliveryAddressLayout.setVisibility(View.VISIBLE);
                            } else {
                                deliveryAddressLayout.setVisibility(View.GONE);
                            }
                            for (Store store : response.body().getStores()) {
                                // Open or closed status and reopen time come from the store hours
                                // compared with server time, in the location store's time zone.
                                StoreClosedResult res = AppUtils.getStoreClosedStatus(StoresActivity.this, store.getStoreTime(), response.body().getServerTime(), LocationStore.getInstance().getTimeZone(), false, null);
                                store.setStoreClosed(res.isStoreClosed());
                                store.setReOpenTime(res.getReOpenAt());
                                // Distance is set only when the cart has a location; otherwise the
                                // store keeps the distance it arrived with.
                                if (cart.getLocation() != null) {
                                    store.setDistance(calculateDistance(cart.getLocation(), new LatLng(store.getLocation().get(0), store.getLocation().get(1)), true));
                                }
                                // The currency must be set before the bullet text is built,
                                // because that text uses it.
                                store.setCurrency("$");
                                store.setPriceRattingAndTag(AppUtils.buildBulletList(store.getFamousProductsTags(), store.getPriceRating(), store.getCurrency()));
                                // For a scheduled order, only stores that take scheduled orders
                                // are kept.
                                if (cart.isScheduledOrder()) {
                                    if (store.isTakingScheduleOrder()) {
                                        stores.add(store);
                                    }
                                } else {
                                    stores.add(store);
                                }
                            }
                            // The lists are built from filteredStores, as after a type load.
                            filteredStores.clear();
                            filteredStores.addAll(stores);
                            // Rebuilds both adapters, or shows the empty layout when no store
                            // passed the checks.
                            updateStoreViews();
                        }
                    } else {
                        AppUtils.showErrorCodeToast(response.body().getErrorCode(), StoresActivity.this);
                    }
                }
                // This clears storeSearchField, a different view from searchEdit, whose watcher
                // drives the search list.
                storeSearchField.getText().clear();
            }

            @Override
            public void onFailure(Call<StoreResponse> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                AppLogger.logError("STORES_ACTIVITY", t);
            }
        });
    }

    /**
     * For each cart location, computes the haversine distance to the current location (earth
     * radius 6371000 m, divided by 1000 to get km) and a travel time at 25 km/h. currentDistance
     * is overwritten on each pass, so the last location wins. Example: 5 km gives 5/25 = 0.2 h,
     * which is 12 minutes. Any exception, such as a missing current LatLng, is logged and the loop
     * goes on.
     */
    private void calculateDistances() {
        for (BrafoLocation loc : cart.getLocations()) {
            try {
                double earthRadius = 6371000; //meters
                double dLat = Math.toRadians(LocationStore.getInstance().getLatLng().latitude - loc.getLat());
                double dLng = Math.toRadians(LocationStore.getInstance().getLatLng().longitude - loc.getLng());
                double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                        Math.cos(Math.toRadians(loc.getLat())) * Math.cos(Math.toRadians(LocationStore.getInstance().getLatLng().latitude)) *
                                Math.sin(dLng / 2) * Math.sin(dLng / 2);
                double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
                // Kilometres, read later by the fare code in the click handlers.
                currentDistance = (float) (earthRadius * c) / 1000;
                float speed = 25;//km/h
                float hour = currentDistance / speed;
                distances = new ArrayList<>();
                Distances dis = new Distances();
                dis.setDurationText("km");
                // setDuration receives the kilometres and setValue the minutes, labelled "km" and
                // "min".
                dis.setDuration(currentDistance);
                dis.setValue(hour * 60.0);
                dis.setText("min");
                // Adds the minutes and kilometres to the running totals and stores the entry in
                // the fresh distances list.
                addDistance(hour * 60.0, currentDistance, dis);
            } catch (Exception ex) {
                AppLogger.logDebug("catch", String.valueOf(ex));
            }
        }
    }

    /**
     * Fetches stores grouped by type for the given type code (1 or 3 from loadStores) while the
     * shimmer placeholder runs. Each group's type goes into types, and its stores go into both
     * stores and filteredStores. The adapters are then built directly, without the empty-layout
     * handling in updateStoreViews.
     */
    private void loadStoresByType(int type) {
        shimmerView.startShimmer();


        JSONObject params = new JSONObject();
        try {
            params.put("country", LocationStore.getInstance().getCountry());
            params.put("latitude", LocationStore.getInstance().getLatLng().latitude);
            params.put("longitude", LocationStore.getInstance().getLatLng().longitude);
            params.put("city", LocationStore.getInstance().getCity());
            params.put("type", type);

            ApiInterface apiService = RetrofitClient.getRetrofit().create(ApiInterface.class);
            Call<StoreTypesResponse> call = apiService.getSelectedStoreList(RetrofitClient.jsonObjectBody(params));
            call.enqueue(new Callback<StoreTypesResponse>() {

                                 @Override
                                 public void onResponse(Call<StoreTypesResponse> call, Response<StoreTypesResponse> response) {
                                     // The shimmer is stopped and hidden on success and on failure
                                     // alike.
                                     shimmerView.stopShimmer();
                                     shimmerView.setVisibility(View.GONE);
                                     swipeRefreshLayout.setRefreshing(false);
                                     stores.clear();
                                     types.clear();
                                     filteredStores.clear();
                                     // A successful response with no groups shows the body's
                                     // error-code toast.
                                     if (tracker.isValid(response) && response.body().isSuccess()) {
                                         if (response.body().getStores().size() != 0) {
                                             for (StoreTypesList type : response.body().getStores()) {
                                                 types.add(type.getTypes());

                                                 // stores and filteredStores, both cleared above,
                                                 // collect the stores of every type group. The
                                                 // adapters are built from filteredStores.
                                                 for (Store store : type.getStores()) {

                                                     StoreClosedResult res;
                                                     // The time zone held in AppState takes priority over
                                                     // the location store's.
                                                     if (AppState.getInstance().getTimeZone() != null) {
                                                         res = AppUtils.getStoreClosedStatus(StoresActivity.this, store.getStoreTime(), response.body().getServerTime(), AppState.getInstance().getTimeZone(), false, null);
                                                     } else {
                                                         res = AppUtils.getStoreClosedStatus(StoresActivity.this, store.getStoreTime(), response.body().getServerTime(), LocationStore.getInstance().getTimeZone(), false, null);
                                                     }
                                                     store.setStoreClosed(res.isStoreClosed());
                                                     store.setReOpenTime(res.getReOpenAt());
                                                     if (cart.getLocation() != null) {
                                                         store.setDistance(calculateDistance(cart.getLocation(), new LatLng(store.getLocation().get(0), store.getLocation().get(1)), true));
                                                     }
                                                     store.setCurrency("$");
                                                     store.setPriceRattingAndTag(AppUtils.buildBulletList(store.getFamousProductsTags(), store.getPriceRating(), store.getCurrency()));
                                                     if (cart.isScheduledOrder()) {
                                                         if (store.isTakingScheduleOrder()) {
                                                             stores.add(store);
                                                             filteredStores.add(store);
                                                         }
                                                     } else {
                                                         stores.add(store);
                                                         filteredStores.add(store);
                                                     }
                                                 }
                                                 ArrayList<Store> stores2 = new ArrayList<>();
                                                 stores2.addAll(stores);
                                             }

                                             // Both adapters are rebuilt from the merged
                                             // filteredStores.
                                             setupStoreList();
                                             setupSearchList();
                                         } else {
                                             AppUtils.showErrorCodeToast(response.body().getErrorCode(), StoresActivity.this);
                                         }
                                     } else if (response.body() != null) {
                                         AppUtils.showErrorCodeToast(response.body().getErrorCode(), StoresActivity.this);
                                     }
                                 }

                                 @Override
                                 public void onFailure(Call<StoreTypesResponse> call, Throwable t) {
                                     shimmerView.stopShimmer();
                                     shimmerView.setVisibility(View.GONE);
                                     swipeRefreshLayout.setRefreshing(false);
                                     AppLogger.logError("STORES_ACTIVITY", t);
                                 }
                             }
            );


        } catch (JSONException exception) {
            // The request is built inside the try, so a JSON error means no request is sent.
            AppLogger.logError("STORES_ACTIVITY", exception);
        }

    }

    /**
     * Loads stores for the delivery category passed as the "delivery_store" extra; deliveries must
     * be non-null for the id lookup. The response handling matches loadGasStores, except that a
     * server-side failure still runs updateStoreViews.
     */
    private void loadStoreList() {


        JSONObject params = new JSONObject();
        try {
            params.put("city", LocationStore.getInstance().getCity());
            params.put("store_delivery_id", deliveries.getId());
            // The server receives the four-character string "null" here, not a JSON null.
            params.put("cart_unique_token", "null");
            params.put("latitude", LocationStore.getInstance().getLatLng().latitude);
            params.put("longitude", LocationStore.getInstance().getLatLng().longitude);
        } catch (JSONException exception) {
            AppLogger.logError("STORES_ACTIVITY", exception);
        }


        ApiInterface apiService = RetrofitClient.getRetrofit().create(ApiInterface.class);

        Call<StoreResponse> call = apiService.get_store_list(RetrofitClient.jsonObjectBody(params));

        call.enqueue(new Callback<StoreResponse>() {
            @Override
            public void onResponse(Call<StoreResponse> call, Response<StoreResponse> response) {
                swipeRefreshLayout.setRefreshing(false);
                stores.clear();
                deliveryAddressLayout.setVisibility(View.GONE);
                if (tracker.isValid(response)) {
                    if (response.body().isSuccess()) {
                        if (response.body().getStores() != null) {
                            if (!response.body().getStores().isEmpty()) {
                                setRightButtonAction(R.drawable.filter_store, StoresActivity.this);
                                deliveryAddressLayout.setVisibility(View.VISIBLE);
                            } else {
                                deliveryAddressLayout.setVisibility(View.GONE);
                            }
                            for (Store store : response.body().getStores()) {
                                StoreClosedResult res = AppUtils.getStoreClosedStatus(StoresActivity.this, store.getStoreTime(), response.body().getServerTime(), LocationStore.getInstance().getTimeZone(), false, null);
                                store.setStoreClosed(res.isStoreClosed());
                                store.setReOpenTime(res.getReOpenAt());
                                if (cart.getLocation() != null) {
                                    store.setDistance(calculateDistance(cart.getLocation(), new LatLng(store.getLocation().get(0), store.getLocation().get(1)), true));
                                }
                                store.setCurrency("$");
                                store.setPriceRattingAndTag(AppUtils.buildBulletList(store.getFamousProductsTags(), store.getPriceRating(), store.getCurrency()));
                                if (cart.isScheduledOrder()) {
                                    if (store.isTakingScheduleOrder()) {
                                        stores.add(store);
                                    }
                                } else {
                                    stores.add(store);
                                }
                            }
                            // The lists are built from filteredStores, as after a type load.
                            filteredStores.clear();
                            filteredStores.addAll(stores);
                            updateStoreViews();
                        }
                    } else {
                        // filteredStores still holds the previous load here, so the views show
                        // that list, or the empty layout if there was none.
                        updateStoreViews();
                        AppUtils.showErrorCodeToast(response.body().getErrorCode(), StoresActivity.this);
                    }
                }
                storeSearchField.getText().clear();
            }

            @Override
            public void onFailure(Call<StoreResponse> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                AppLogger.logError("STORES_ACTIVITY", t);
            }
        });
    }

    public static int initialCount = 5;            // Number of items to show initially
    private int loadMoreCount = 6;                 // Number of items added per load-more
    /**
     * Every store from the last response that passed the scheduled-order check; applyFilters reads
     * from it.
     */
    private ArrayList<Store> stores;
    private ArrayList<Store> displayedStores;      // Currently displayed stores (initial + loaded)
    /**
     * Output of applyFilters, handed to storeAdapter.
     */
    private ArrayList<Store> filteredResults;
    /**
     * Source for both adapters and for paging; each load refills it.
     */
    private ArrayList<Store> filteredStores;
    /**
     * A value of 0 counts as "not applied" when the filter button is pressed.
     */
    private int maxDeliveryTime = 0;
    /**
     * Same rule as maxDeliveryTime: 0 counts as "not applied".
     */
    private double maxDistance = 0;
    private ArrayList<Integer> priceRatings;
    private ArrayList<String> tagFilters;
    private ArrayList<EProducts> eProducts;
    /**
     * One entry per type group from loadStoresByType.
     */
    private ArrayList<String> types;
    /**
     * From the "delivery_store" extra; loadStoreList sends its id.
     */
    private Deliveries deliveries;

    /**
     * Fills displayedStores with the first page and builds storeAdapter, whose clicks compute the
     * fare and open the store. Example: 12 filtered stores show indices 0–4; 3 stores show all 3;
     * exactly 5 are all copied by the first loop.
     */
    private void setupStoreList() {
        displayedStores.clear();
        int limit = initialCount; // Initial visible items count
        for (int i = 0; i < limit; i++) {
            if (filteredStores.size() >= initialCount) {
                displayedStores.add(filteredStores.get(i));
            }
        }
        if (filteredStores.size() < initialCount) {
            for (int i = 0; i < filteredStores.size(); i++) {
                displayedStores.add(filteredStores.get(i));
            }
        }
        storeAdapter = new StoreListAdapter2(StoresActivity.this, displayedStores, filteredStores, storeRecyclerView) {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes whatever list the adapter currently reports, which can
                // differ from displayedStores after filtering.
                Store store = storeAdapter.getStores().get(position);
                appState.setStoreClosed(store.isStoreClosed());
                BrafoLocation loc = new BrafoLocation();
                // The store location is a [latitude, longitude] list. An empty list skips both the
                // delivery location and the distance update, so currentDistance keeps its earlier
                // value.
                if (store.getLocation().size() > 0) {
                    loc.setLat(store.getLocation().get(0));
                    loc.setLng(store.getLocation().get(1));
                    appState.setDeliveryLocation(loc);
                    calculateDistances();
                }

                // Beyond the base distance: extra km × price per unit, plus base price, less any
                // percentage discount. Example: 8 km, base distance 3, per unit 1.5, base price 4:
                // over 5, distance fare 7.5, fare 11.5; a 10% discount gives 11.5 − 11.5×10×0.01 =
                // 10.35, with 11.5 saved as the original fare. Within the base distance, the
                // minimum fare applies.
                if (currentDistance > store.getBase_price_distance()) {
                    distanceOverBase = currentDistance - store.getBase_price_distance();
                    distanceFare = distanceOverBase * store.getPrice_per_unit_distance();

                    if (store.getDelivery_is_discount() == 1 && store.getDelivery_discounts() > 0) {
                        deliveryFare = distanceFare + store.getBase_price();
                        double beforeFinalFare = deliveryFare;
                        // Multiplying by 0.01 turns the discount percentage into a fraction.
                        deliveryFare = deliveryFare - (deliveryFare * store.getDelivery_discounts() * Float.parseFloat("0.01"));
                        preferences.setOriginalFare(beforeFinalFare);
                        preferences.setFinalFare(deliveryFare);
                    } else {
                        preferences.setOriginalFare(0.0);
                        deliveryFare = distanceFare + store.getBase_price();
                        preferences.setFinalFare(deliveryFare);

                    }

                } else {
                    // Within the base distance, the original fare is written as 0.0, as in the
                    // no-discount branch.
                    preferences.setOriginalFare(0.0);
                    preferences.setFinalFare(store.getMin_fare());
                }
                // The search text is passed on only when the adapter title equals the text_item
                // string and the field is not empty.
                if (TextUtils.equals(
                        storeAdapter.getTitle(),
                        getResources().getString(R.string.text_item))
                        && !TextUtils.isEmpty(storeSearchField.getText().toString())) {
                    openStoreProductActivity(store, view, storeSearchField.getText().toString(), false);
                } else {
                    openStoreProductActivity(store, view, null, false);
                }
            }
        };

        storeRecyclerView.setAdapter(storeAdapter);
        // Set up load more functionality
        storeAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Show progress bar
                displayedStores.add(null);
                // Posted, so the insert notification runs after the current RecyclerView pass.
                storeRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        storeAdapter.notifyItemInserted(displayedStores.size() - 1);
                    }
                });
                // After 2000 ms, removes the progress row and appends up to loadMoreCount stores.
                // Example: 5 shown of 12 gives start 5, end 11, so 6 are added; the next round
                // gives start 11, end clamped to 12, so 1 is added.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        displayedStores.remove(displayedStores.size() - 1);
                        storeAdapter.notifyItemRemoved(displayedStores.size());
                        int start = displayedStores.size();
                        int end = start + loadMoreCount;
                        if (end > filteredStores.size()) {
                            end = filteredStores.size();
                        }
                        // With fewer than initialCount stores in total, nothing is appended and
                        // finishLoading is not called.
                        if (filteredStores.size() >= initialCount) {
                            for (int i = start; i < end; i++) {
                                if (filteredStores.size() >= (end)) {
                                    displayedStores.add(filteredStores.get(i));

                                    storeAdapter.notifyItemInserted(displayedStores.size() - 1);
                                }
                            }
                            storeAdapter.finishLoading();
                        }
                    }
                }, 2000);
            }
        });
    }

    /**
     * Builds the search adapter with filteredStores as both of its lists; filterSearchResults
     * narrows it through the adapter's Filter. Its click handler prices delivery with the same
     * formula as the store list.
     */
    private void setupSearchList() {
        searchAdapter = new StoreListAdapter3(StoresActivity.this, filteredStores, filteredStores, searchRecyclerView) {
            @Override
            public void onItemClick(View view, int position) {
                Store store = searchAdapter.getStores().get(position);
                appState.setStoreClosed(store.isStoreClosed());
                BrafoLocation loc = new BrafoLocation();
                if (store.getLocation().size() > 0) {
                    loc.setLat(store.getLocation().get(0));
                    loc.setLng(store.getLocation().get(1));
                    appState.setDeliveryLocation(loc);
                    calculateDistances();
                }
                // Stays 0.0 unless a discount applies, so the original fare is nonzero only for
                // discounted fares.
                double beforeFinalFare = 0.0;
                if (currentDistance > store.getBase_price_distance()) {
                    distanceOverBase = currentDistance - store.getBase_price_distance();
                    distanceFare = distanceOverBase * store.getPrice_per_unit_distance();
                    deliveryFare = distanceFare + store.getBase_price();

                    if (store.getDelivery_is_discount() == 1 && store.getDelivery_discounts() > 0) {
                        beforeFinalFare = deliveryFare;
                        deliveryFare = deliveryFare - (deliveryFare * store.getDelivery_discounts() * Float.parseFloat("0.01"));
                    }

                } else {
                    // Within the base distance, the minimum fare applies and no discount is taken.
                    deliveryFare = store.getMin_fare();
                }
                // Both preferences are written after the branches, unlike the store-list handler,
                // which writes them inside each branch.
                preferences.setFinalFare(deliveryFare);
                preferences.setOriginalFare(beforeFinalFare);

                // The check uses the adapter's query here, where the store list checks its title.
                if (TextUtils.equals(
                        searchAdapter.getQuery(),
                        getResources().getString(R.string.text_item))
                        && !TextUtils.isEmpty(storeSearchField.getText().toString())) {
                    openStoreProductActivity(store, view, storeSearchField.getText().toString(), false);
                } else {
                    openStoreProductActivity(store, view, null, false);
                }
            }
        };
        // Set the adapter to search RecyclerView
        searchRecyclerView.setAdapter(searchAdapter);
    }

    private void readIntentExtras() {
        // Without extras, from stays "", deliveries stays null and isFoodNotification stays false.
        if (getIntent().getExtras() != null) {
            deliveries = getIntent().getExtras().getParcelable("delivery_store");
            from = getIntent().getExtras().getString("from");
            isFoodNotification = getIntent().getExtras().getBoolean("isFoodNotification");
        }
    }


    /**
     * Loads stores based on the 'from' parameter.
     */
    private void loadStores() {

        // Each loader clears this spinner in its response and failure callbacks. Deliveries and
        // Supermarkets use loadStoreList, Gas uses loadGasStores, show_all shows the title and
        // loads type 3, and every other value loads type 1.
        swipeRefreshLayout.setRefreshing(true);
        AppLogger.logDebug("SERVER_ZONE", from);
        if (from.equals("Deliveries")) {
            loadStoreList();
        } else if (from.equals("Food")) {
            loadStoresByType(1);
        } else if (from.equals("Supermarkets")) {
            loadStoreList();
        } else if (from.equals("Gas")) {
            loadGasStores();
        } else if (from.equals("show_all")) {
            titleLayout.setVisibility(View.VISIBLE);
            listTitleView.setText(R.string.recommended_stores);
            loadStoresByType(3);
        } else {
            loadStoresByType(1);
        }
    }

    /**
     * Sets up the map with desired UI settings and permissions.
     */
    private void setupMap() {
        // Zoom buttons on, compass off, normal map tiles.
        mapController.getUiSettings().setZoomControlsEnabled(true);
        mapController.getUiSettings().setCompassEnabled(false);
        mapController.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // getInfoWindow returns null, so the default frame is kept and only the contents are
        // inflated. The marker's tag must be a Store; any other tag fails the cast. A delivery
        // time of 0 hides the snippet.
        mapController.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View view = getLayoutInflater().inflate(R.layout.layout_marker_info, null);

                Store storeData = (Store) marker.getTag();
                MyAppTitleFontTextView tvTitle = view.findViewById(R.id.title);
                MyFontTextView tvSnippet = view.findViewById(R.id.snippet);
                MyFontTextView openTime = view.findViewById(R.id.tvOpen);
                if (storeData != null) {
                    openTime.setText(storeData.getReOpenTime());
                    tvTitle.setText(storeData.getName());
                    if (storeData.getDeliveryTime() == 0) {
                        tvSnippet.setVisibility(View.GONE);
                    } else {
                        tvSnippet.setText(storeData.getDeliveryTime() + " " + getResources().getString(R.string.unit_mins));
                        deliveryTimeText = storeData.getDeliveryTime() + " ";
                    }
                }

                return view;
            }
        });

        // Check for location permissions
        if (ContextCompat.checkSelfPermission(StoresActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(StoresActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Reached only when fine or coarse location is granted; setMyLocationEnabled throws
        // SecurityException without one.
        mapController.setMyLocationEnabled(true);
        mapController.getUiSettings().setMyLocationButtonEnabled(true);
    }

    /**
     * Requests the content transitions window feature.
     */
    private void requestWindowFeatures() {
        // requestFeature must run before setContentView, so onCreate calls this first.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
    }

    /**
     * Filters adapter results based on the search query.
     *
     * @param charSequence search query.
     */
    private void filterSearchResults(CharSequence charSequence) {
        AppLogger.logDebug("SERVER_ZONE1--", " Min");
        // The adapter is null before the first load finishes; queries typed then are ignored.
        if (searchAdapter != null) {
            // Leading and trailing spaces are trimmed before filtering.
            searchAdapter.getFilter().filter(charSequence.toString().trim());
        }
    }

    /**
     * Shows the empty layout or rebuilds both adapters from filteredStores; the header list is
     * hidden in both cases.
     */
    private void updateStoreViews() {
        if (filteredStores.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            storeRecyclerView.setVisibility(View.GONE);
            headerRecyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            storeRecyclerView.setVisibility(View.VISIBLE);
            headerRecyclerView.setVisibility(View.GONE);
            setupStoreList();
            setupSearchList();
        }
    }

    /**
     * Adds one leg to the running totals. Example: 12.0 min and 5.0 km onto totals of 10 and 3.0
     * give 22 and 8.0.
     */
    private void addDistance(double time, double distance, Distances dis) {
        totalDistance = totalDistance + distance;
        totalMinutes = (int) (totalMinutes + time);
        distances.add(dis);
    }

    protected void findViews() {
        // Two search fields exist: storeSearchField, which the loaders clear, and searchEdit,
        // which drives the search list.
        storeRecyclerView = findViewById(R.id.rcvStore);
        searchRecyclerView = findViewById(R.id.rcvStoreserach);
        swipeRefreshLayout = findViewById(R.id.srlSelectedStore);
        headerRecyclerView = findViewById(R.id.rcvStoreHeader);
        applyFilterButton = findViewById(R.id.btnApplyFilter);
        resetFilterButton = findViewById(R.id.btnResetFilter);
        emptyLayout = findViewById(R.id.llEmpty);
        titleLayout = findViewById(R.id.llTitle);
        storeSearchField = findViewById(R.id.etStoreSearchFoodStoresx);
        tagGroup = findViewById(R.id.tag_group);
        clearStoreSearchIcon = findViewById(R.id.ivClearSearchTextx);
        searchEdit = findViewById(R.id.etStoreSearchFoodStores);
        deliveryAddressLayout = findViewById(R.id.llDeliveryAddress);
        listTitleView = findViewById(R.id.product_list_view_title);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        // The store and search lists scroll vertically; the header list below scrolls
        // horizontally.
        storeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        headerRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    protected void initExtras() {

    }

    @Override
    public void onLocationStateChanged(boolean state) {
        // Losing location shows the confirm dialog, and regaining it dismisses the dialog.
        if (state) {
            dismissConfirmDialog();
        } else {
            showConfirmDialog();
        }
    }

    @Override
    public void onConnectivityChanged(boolean state) {
        // Connectivity changes drive the same confirm dialog as location.
        if (state) {
            dismissConfirmDialog();
        } else {
            showConfirmDialog();
        }
    }

    @Override
    public void onMapReady(GoogleMap mapController) {
        // Keeps the map for setupMap and the info-window code.
        this.mapController = mapController;
        setupMap();
    }

    @Override
    public void onBackPressed() {
        // super finishes the screen first; the extra step then depends on whether it was opened
        // from a food notification.
        super.onBackPressed();
        if (isFoodNotification) {
            openMainDrawer();
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivToolbarRightIcon3:
                openCartActivity();
                break;
            case R.id.tvCartCount:
                openCartActivity();
                break;
            case R.id.btnApplyFilter:
                // A threshold above 0 or a non-empty list counts as an applied filter.
                applyFilters(!priceRatings.isEmpty(), (maxDeliveryTime > 0), (maxDistance > 0),
                        !tagFilters.isEmpty());
                storeSearchField.getText().clear();
                break;
            case R.id.btnResetFilter:
                // Reset fetches from the server again instead of restoring the cached list.
                loadStores();
                break;
            case R.id.ivClearDeliveryAddressTextMap:
                // Clearing the text and filtering with it resets the search adapter to the full
                // list.
                storeSearchField.getText().clear();
                filterSearchResults(storeSearchField.getText().toString());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which follows.
        requestWindowFeatures();
        setContentView(R.layout.activity_stores);
        // User details are fetched only when no user id is saved.
        if (TextUtils.isEmpty(preferences.getUserId()))
            fetchUserDetail();
        // A random device id is generated and saved once, when none exists.
        if (TextUtils.isEmpty(preferences.getDeviceId())) {
            String graphid = AppUtils.generateRandomString();
            preferences.setDeviceId(graphid);
        }
        readIntentExtras();
        // The cart is requested early so the badge count can update while the views are built.
        loadCart();
        setTitleText("Restaurants");
        handler = new Handler();
        findViews();
        initExtras();
        initToolbar();
        swipeRefreshLayout.setRefreshing(true);
        setRightIcon3Action(this);
        setCartVisible(false);
        setTitleVisible(true);
        titleView.setText(" " + getResources().getString(R.string.all_resturents));
        // The lists must exist before loadStores runs, because every response callback clears
        // them.
        stores = new ArrayList<>();
        displayedStores = new ArrayList<>();
        types = new ArrayList<>();
        filteredStores = new ArrayList<>();
        filteredResults = new ArrayList<>();
        priceRatings = new ArrayList<>();
        tagFilters = new ArrayList<>();
        eProducts = new ArrayList<>();
        shimmerView = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_stores);

        // Without a current location, no store request is made and only a connecting toast shows.
        if (LocationStore.getInstance().getLatLng() != null)
            loadStores();
        else {
            AppUtils.showErrorCodeStringToast(getResources().getString(R.string.text_connectng), StoresActivity.this);
        }

        // Pull-to-refresh repeats the same category load as the first visit.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadStores();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A non-empty query swaps in the search list; clearing it restores the paged store
                // list and rebuilds the search adapter over the full filteredStores.
                if (charSequence.length() > 0) {
                    filterSearchResults(charSequence);
                    searchRecyclerView.setVisibility(View.VISIBLE);
                    storeRecyclerView.setVisibility(View.GONE);
                    clearStoreSearchIcon.setVisibility(View.VISIBLE);
                } else {
                    searchRecyclerView.setVisibility(View.GONE);
                    storeRecyclerView.setVisibility(View.VISIBLE);
                    clearStoreSearchIcon.setVisibility(View.GONE);
                    setupSearchList();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        clearStoreSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher's empty branch, which restores the store
                // list.
                searchEdit.setText("");
                // Paging restarts from the first page of filteredStores.
                setupStoreList();
                clearStoreSearchIcon.setVisibility(View.GONE);
            }
        });

    }
}
