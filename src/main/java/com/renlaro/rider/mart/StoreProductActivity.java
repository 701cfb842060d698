/*
 * Shows one store's menu screen: a header with the store's name, images, rating, distance,
 * delivery estimate and discounts, a category tab bar, a product list, a search list and a cart
 * summary. onCreate binds views and listeners, then loadIntentData reads the launch extras and
 * starts Retrofit requests whose callbacks fill the header and call setupProductList, which builds
 * the tabs and the ProductAdapter on the first menu that has products. calculateDistance runs
 * inside those callbacks and leaves deliveryOffsetMinutes, distanceValue and distanceUnit in
 * fields for the header text built right after it. Cart totals live in the shared AppState, are
 * refreshed by loadCart and shown by updateCartSummary. Favourites are added or removed on the
 * server and mirrored into AppState, selectedStore and the toggle.
 */
package com.renlaro.rider.mart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.Product;
import com.renlaro.rider.mart.models.datamodels.RemoveFavourite;
import com.renlaro.rider.mart.models.datamodels.SpecificationSubItem;
import com.renlaro.rider.mart.models.datamodels.Specifications;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.datamodels.Store_Items;
import com.renlaro.rider.mart.models.datamodels.Store_Products;
import com.renlaro.rider.mart.models.datamodels.Stores;
import com.renlaro.rider.mart.models.responsemodels.NewCartResponse;
import com.renlaro.rider.mart.models.responsemodels.SetFavouriteResponse;
import com.renlaro.rider.mart.models.responsemodels.Store_items_response;
import com.renlaro.rider.mart.models.responsemodels.searchItemsByNameResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.adapters.ProductAdapter;
import app.adapters.ProductFilterAdapter;
import app.adapters.SearchItemsAdapter2;
import app.adapters.StoreProductsAdapter2;
import app.adapters.StoreSpecificationAdapter;

import app.network.ResponseProcessor;
import app.network.RetrofitClient;
import state.AppState;
import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.AppUtils;

import androidx.appcompat.content.res.AppCompatResources;
import location.LocationStore;
import androidx.core.content.res.ResourcesCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Clicks from the views registered in setClickListeners, from rightIcon2 and from the toolbar
 * icons all arrive at the single onClick below, which dispatches on the view id.
 */
public class StoreProductActivity extends BaseActivity {

    /** The shop state (cart total and count, city, favourites, found items). */
    private final AppState appData = AppState.getInstance();

    /**
     * Static, so it is shared by every instance of this screen; onCreate resets it to 0 each time
     * a new one is created.
     */
    public static int productTabIndex;
    /**
     * Static so that other classes can reach the cart label; onDestroy clears it, and
     * cartTotalText below, only while it still points at this instance's view.
     */
    public static MyFontTextView itemAmountText;
    private MyFontTextView distanceText;
    private MyAppTitleFontTextView approxTimeText;
    private MyFontTextView storeRateText;
    private MyFontTextView productPriceText;
    private MyFontTextView oldPriceText;
    private MyFontTextView storeNameText;
    private MyFontTextView deliveryTimeText;
    private MyFontTextView ratingText;
    private MyFontTextView pricingText;
    private MyFontTextView ratingsCountText;
    private MyFontTextView reopenTimeText;
    private MyFontTextView tagText;
    private FrameLayout closedLayout;
    private MyAppTitleFontTextView storeNameTitle;
    private TextView selectedTitleText;
    TextView discountText;
    private MyAppTitleFontTextView discountPercentText;
    private ImageView storeImage, coverImage;
    private ImageView clearAddressIcon;
    private ImageView filterButtonIcon;
    private MyFontEdittextView productSearchEdit;
    public static MyFontTextView cartTotalText;
    /**
     * Last total read from AppState by updateCartSummary, before the currency rate is applied.
     */
    private double cartTotal;
    private ArrayList<Product> productList;
    private float scrollOffsetA;
    private float scrollOffsetB;
    private float scrollOffsetC;
    private float scrollOffsetD;
    private float scrollOffsetE;
    private float scrollOffsetF;
    public String storeName;
    private String filterText;
    private CardView filterCard;
    CardView cartCard;
    private LinearLayout filterLayout, entireDiscountLayout;
    public LinearLayout storeItemsLayout, discountLayout, offersLayout;
    private MyFontButton applyFilterButton;
    private RecyclerView productRecycler;
    List<Store_Products> storeProducts;
    private RecyclerView headerRecycler;
    private RecyclerView filterRecycler;
    private RecyclerView productAndItemRecycler;
    /**
     * Closed flag of the first store in the cart, set by a successful loadCart.
     */
    private boolean storeClosed;
    private String storeDetailId;
    private ToggleButton favouriteToggle;
    String userRate;
    /**
     * The "store_data" extra parsed as JSON; it supplies "from", "store_id", "product_id" and
     * "isStoreClosed" to loadIntentData.
     */
    JsonObject storeArgs;
    String storeTitle;
    private int pageIndex = 1;
    private CollapsingToolbarLayout collapsingToolbar;
    private String deliveryTime;
    TabLayout categoryTabs;
    /**
     * Both point at the parcelable "selected_store" extra, or are null when none was passed;
     * selectedStore drives favourites and reviews.
     */
    public Store lastStore, selectedStore;
    private int sortMode = 0;
    /**
     * Index of the tab last picked in setupProductList's listener; reset to 0 when the list is
     * first built.
     */
    private int selectedTabPosition;
    private double deliveryDistance = 0.0;
    /**
     * deliveryOffsetMinutes holds the travel time in minutes that calculateDistance adds to the
     * store's maximum delivery time; it stays 0.0 until a distance is computed.
     */
    double deliveryOffsetMinutes, distanceKm = 0.0;
    /**
     * distanceValue and distanceUnit are written only by updateDistanceDisplay; the value is in
     * kilometres or metres and the unit string says which.
     */
    Double distanceValue;
    String distanceUnit;
    /**
     * Distance in kilometres floored to three decimals, written by calculateDistance.
     */
    double distanceTotal = 0.0;


    /**
     * The confirm dialog is shown while the device is offline and dismissed when the connection
     * returns.
     */
    @Override
    public void onConnectivityChanged(boolean isOnline) {
        if (isOnline) {
            dismissConfirmDialog();
        } else {
            showConfirmDialog();
        }
    }

    /**
     * Same dialog handling as for connectivity, driven by whether location is enabled.
     */
    @Override
    public void onLocationStateChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissConfirmDialog();
        } else {
            showConfirmDialog();
        }
    }


    /**
     * Computes the great-circle distance between the store and the device with the haversine
     * formula and keeps three results in fields: deliveryOffsetMinutes, distanceTotal in
     * kilometres, and a display value with its unit through updateDistanceDisplay. It changes no
     * views itself, so callers must run it before building text that reads those fields.
     */
    private void calculateDistance(float latitude1, float longitude1, float latitude2, float longitude2) {

        // Differences of the inputs, which are degrees, converted to radians for the trigonometry
        // below.
        double deltaLatitude = Math.toRadians(latitude2 - latitude1);
        double deltaLongitude = Math.toRadians(longitude2 - longitude1);

        // a is the squared half-chord between the points; identical points give a = 0, so b below
        // is 0 and the distance is 0.
        double a = Math.sin(deltaLatitude / 2) * Math.sin(deltaLatitude / 2) +
                Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) *
                        Math.sin(deltaLongitude / 2) * Math.sin(deltaLongitude / 2);

        // b becomes the central angle in radians; atan2 of the two roots stays defined where a is
        // 1.
        double b = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        // Mean Radius of Earth = 6371000m.
        b = (float) (6371000 * b);

        // Distance to KiloMeter Conversion
        b = (float) b / 1000;
        // Travel time in minutes at 25 km/h: hours are km / 25, times 60. A store 5 km away gives
        // 5 / 25 * 60 = 12 minutes added to the delivery estimate.
        setDeliveryOffsetMinutes(b / 25 * 60);

        // Taken while b is still in kilometres, before the metre conversion below changes it.
        distanceTotal = Double.parseDouble(AppUtils.formatThreeDecimalsFloor(b));
        // More than 1 km is shown in kilometres; 1 km or less in metres, so 0.35 km becomes 350 m
        // and exactly 1.0 km becomes 1000 m.
        if (b > 1) {

            updateDistanceDisplay(b, "km");
        } else {
            b = b * 1000;
            updateDistanceDisplay(b, "m");
        }
    }

    /**
     * Turns an "HH:mm" string into a time in the store's zone. The parsed Date lies on the epoch
     * day in the parser's default zone; the chosen zone's offset at that instant is added and the
     * sum is formatted with hourMinuteFormat. With a zone one hour ahead, "09:30" is moved one
     * hour later before formatting. Text that does not match HH:mm throws ParseException, which
     * both callers catch.
     */
    private String formatStoreTime(String time) throws ParseException {
        String formattedTime;
        String timeZoneName;
        String storeTime;

        Calendar calendar = Calendar.getInstance();
        storeTime = time;
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        Date date = dateFormat.parse(storeTime);
        // The zone id comes from AppState when it has one, otherwise from LocationStore;
        // TimeZone.getTimeZone returns GMT for an id it does not recognise.
        timeZoneName = AppState.getInstance().getTimeZone() != null ? AppState.getInstance().getTimeZone() : LocationStore.getInstance().getTimeZone();
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneName);
        long timeMs = date.getTime() + timeZone.getOffset(date.getTime());
        calendar.setTimeInMillis(timeMs);
        formattedTime = ResponseProcessor.getInstance().hourMinuteFormat.format(calendar.getTimeInMillis());
        return formattedTime;
    }

    /**
     * Loads a store's full menu by id and fills the header from the reply. The shimmer and
     * progress dialog are cleared and the views filled only when the body is present with its
     * success flag set; onFailure only dismisses the progress dialog.
     */
    private void loadStoreItems(final String storeId, final boolean isStoreClosed) {

        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("store_id", storeId);

        String cityId;

        // AppState's city id is used when present; otherwise a fixed id is sent in its place.
        if (appData.getCityId() != null) {
            cityId = appData.getCityId();
        } else
            cityId = "5c41820cdd96d835665f22f2";
        jsonObject.addProperty("city_id", cityId);
        // The city name is sent alongside the id, taken from LocationStore.
        jsonObject.addProperty("city", LocationStore.getInstance().getCity());

        ApiInterface service = RetrofitClient.getRetrofit().create(ApiInterface.class);

        Call<Store_items_response> storeCall = service.get_items_by_store_id(RetrofitClient.gsonObjectBody(jsonObject));
        storeCall.enqueue(new Callback<Store_items_response>() {
            @Override
            public void onResponse(Call<Store_items_response> call, Response<Store_items_response> response) {

                if (response.body() != null && response.body().getSuccess()) {
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    AppUtils.dismissProgressDialog();

                    // storeItemData is what openAllergiesActivity reads later; storeProducts is
                    // passed to setupProductList at the end of this callback.
                    storeProducts = response.body().getStore().getProducts();
                    storeItemData = response.body().getStore();
                    deliveryTime = response.body().getTime();

                    // A time that fails to parse is only printed, so deliveryTime keeps the raw
                    // server string and that is what setupProductList receives.
                    try {
                        deliveryTime = formatStoreTime(deliveryTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The store location list is read as latitude at index 0 and longitude at
                    // index 1.
                    float latitude1 = response.body().getStore().get_location().get(0);
                    float longitude1 = response.body().getStore().get_location().get(1);

                    // Must run before the estimate and distance text below, which read
                    // deliveryOffsetMinutes, distanceValue and distanceUnit set by this call.
                    calculateDistance(latitude1, longitude1, (float) LocationStore.getInstance().getCurrentLocation().latitude, (float) LocationStore.getInstance().getCurrentLocation().longitude);

                    // The estimate is the store's maximum delivery time plus the travel offset,
                    // capped at 60: a maximum of 30 with a 12-minute offset shows 42, while 50 +
                    // 12 = 62 shows 60.
                    double a = response.body().getStore().getDelivery_time_max();
                    if ((a + deliveryOffsetMinutes) >= 60) {
                        approxTimeText.setText(getResources().getString(R.string.text_within) + " " + 60 + " " + getResources().getString(R.string.unit_mins) + " " + getResources().getString(R.string.text_within2));
                    } else {
                        approxTimeText.setText(getResources().getString(R.string.text_within) + " " + AppUtils.formatWholeNumber(response.body().getStore().getDelivery_time_max() + deliveryOffsetMinutes) + " " + getResources().getString(R.string.unit_mins) + " " + getResources().getString(R.string.text_within2));
                    }

                    // The range shows the store's minimum and maximum minutes as sent, without the
                    // travel offset.
                    deliveryTimeText.setText(response.body().getStore().getDelivery_time() + " - " + response.body().getStore().getDelivery_time_max() + " " + getResources().getString(R.string.text_unit_mins));

                    storeNameTitle.setText(response.body().getStore().getName());
                    storeName = response.body().getStore().getName();
                    storeNameText.setText(storeName);
                    storeTitle = response.body().getStore().getName();
                    pricingText.setText(response.body().getStore().getSlogan());
                    // The unit is "km" or "m" as chosen by calculateDistance, so the same number
                    // format serves both.
                    distanceText.setText(String.format("%s %s", AppUtils.formatInteger(distanceValue), distanceUnit));
                    ratingText.setText(AppUtils.formatOneDecimal(response.body().getStore().getUser_rate()));
                    userRate = AppUtils.formatOneDecimal(response.body().getStore().getUser_rate());
                    // Price and original price are strings from AppPreferences and must parse as
                    // numbers, or this callback throws. The two-decimal text set here is replaced
                    // in both branches below by the whole-number format.
                    productPriceText.setText(AppPreferences.getInstance(getApplicationContext()).getCurrency() + "\t" + AppUtils.formatTwoDecimalsFloor(Double.parseDouble(preferences.getPrice())));
                    // The red price badge and struck-through original price appear only when the
                    // original is greater than the current price: 12 against 10 shows both, 10
                    // against 10 shows the price alone.
                    if (Float.parseFloat(AppPreferences.getInstance(StoreProductActivity.this).getOriginalPrice()) > Float.parseFloat(AppPreferences.getInstance(StoreProductActivity.this).getPrice())) {
                        discountLayout.setVisibility(View.VISIBLE);
                        oldPriceText.setVisibility(View.VISIBLE);
                        productPriceText.setBackground(getResources().getDrawable(R.drawable.round_red));
                        productPriceText.setTextColor(getResources().getColor(R.color.white));
                        oldPriceText.setText(AppPreferences.getInstance(getApplicationContext()).getCurrency() + "\t" + AppUtils.formatInteger(Float.parseFloat(AppPreferences.getInstance(StoreProductActivity.this).getOriginalPrice())));
                        productPriceText.setText(AppPreferences.getInstance(getApplicationContext()).getCurrency() + "\t" + AppUtils.formatInteger(Float.parseFloat(AppPreferences.getInstance(StoreProductActivity.this).getPrice())));
                        productPriceText.setTextColor(getResources().getColor(R.color.whiteColor));
                        oldPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        oldPriceText.setVisibility(View.VISIBLE);
                        oldPriceText.setVisibility(View.GONE);
                        productPriceText.setText(AppPreferences.getInstance(getApplicationContext()).getCurrency() + "\t" + AppUtils.formatInteger(Float.parseFloat(AppPreferences.getInstance(StoreProductActivity.this).getPrice())));
                    }

                    // The offers banner shows only for a positive store discount; 15 gives "15%
                    // off on their entire menu".
                    if (response.body().getStore().getDiscount() > 0) {
                        offersLayout.setVisibility(View.VISIBLE);
                        discountText.setText(response.body().getStore().getDiscount() + "% off on their entire menu");
                    } else {
                        offersLayout.setVisibility(View.GONE);
                    }

                    storeRateText.setText(userRate);

                    // The percentage line is set only when the store reports discounts as
                    // available and the value is positive; otherwise the view keeps its previous
                    // text.
                    if (response.body().getStore().isIs_discount_available()) {
                        if (response.body().getStore().getDiscount() > 0)
                            discountPercentText.setText(response.body().getStore().getDiscount() + "% " + getResources().getString(R.string.off_on_the_entire_menu));

                    }

                    // Glide loads asynchronously and shows the placeholder until the image
                    // arrives.
                    Glide.with(StoreProductActivity.this).load(response.body().getStore().getImage_url()).placeholder(R.drawable.notfound_cat).centerCrop().into(storeImage);
                    if (!response.body().getStore().getCover_image_url().isEmpty()) {
                        Glide.with(StoreProductActivity.this).load(response.body().getStore().getCover_image_url()).placeholder(R.drawable.image).centerCrop().into(coverImage);

                    } else {

                        Glide.with(StoreProductActivity.this).load(response.body().getStore().getCover_image_url()).placeholder(R.drawable.image).centerCrop().into(coverImage);
                    }
                    // Runs last so the tabs and list are built after the header fields;
                    // setupProductList builds them only on the first menu with products.
                    setupProductList(storeProducts, isStoreClosed, deliveryTime, response.body().getStore());
                }

            }

            @Override
            public void onFailure(Call<Store_items_response> call, Throwable t) {
                AppUtils.dismissProgressDialog();
            }

        });
    }


    /**
     * Loads a store's items for one product id, the path taken when the screen is opened from a
     * category. Unlike loadStoreItems it clears the progress dialog and shimmer on any reply, and
     * it fills views on an HTTP success code rather than on the body's success flag.
     */
    private void loadStoreItemByProduct(String storeID, String productId, final boolean isStoreClosed) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("store_id", storeID);
        // The product id narrows the request to that product's items within the store.
        jsonObject.addProperty("product_id", productId);
        ApiInterface service = RetrofitClient.getRetrofit().create(ApiInterface.class);

        Call<Store_items_response> storeCall = service.get_items_by_store_and_product_id(RetrofitClient.gsonObjectBody(jsonObject));

        storeCall.enqueue(new Callback<Store_items_response>() {
            @Override
            public void onResponse(Call<Store_items_response> call, Response<Store_items_response> response) {
                AppUtils.dismissProgressDialog();
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                if (response.isSuccessful()) {

                    // Any exception in this block, including a time that cannot be parsed, ends it,
                    // is logged and leaves the remaining views as they were.
                    try {
                        storeProducts = response.body().getStore().getProducts();
                        storeItemData = response.body().getStore();

                        deliveryTime = response.body().getTime();
                        deliveryTime = formatStoreTime(deliveryTime);

                        float latitude1 = response.body().getStore().get_location().get(0);
                        float longitude1 = response.body().getStore().get_location().get(1);

                        // Distance is recomputed only when the store longitude and the device
                        // latitude are both non-zero. Otherwise the previous offset, value and
                        // unit are kept; before any calculation they are 0.0, null and null.
                        if (longitude1 != 0 && (float) LocationStore.getInstance().getCurrentLocation().latitude != 0) {

                            calculateDistance(latitude1, longitude1, (float) LocationStore.getInstance().getCurrentLocation().latitude, (float) LocationStore.getInstance().getCurrentLocation().longitude);
                        }

                        // Same 60-minute cap as in loadStoreItems, using whatever offset the guard
                        // above left in place.
                        double a = response.body().getStore().getDelivery_time_max();
                        if ((a + deliveryOffsetMinutes) >= 60) {
                            approxTimeText.setText(getResources().getString(R.string.text_within) + " " + 60 + " " + getResources().getString(R.string.unit_mins) + " " + getResources().getString(R.string.text_within2));
                        } else {
                            approxTimeText.setText(getResources().getString(R.string.text_within) + " " + AppUtils.formatWholeNumber(response.body().getStore().getDelivery_time_max() + deliveryOffsetMinutes) + " " + getResources().getString(R.string.unit_mins) + " " + getResources().getString(R.string.text_within2));
                        }
                        storeNameTitle.setText(response.body().getStore().getName());
                        storeTitle = response.body().getStore().getName();
                        pricingText.setText(response.body().getStore().getSlogan());
                        // The distance line is left unchanged until a distance has been computed
                        // at least once.
                        if (distanceValue != null) {
                            distanceText.setText(String.format("%s %s", tracker.distanceFormat.format(distanceValue), distanceUnit));
                        }
                        // Both images use ic_no_image as placeholder; price, rating and discount
                        // views are not set on this path.
                        Glide.with(StoreProductActivity.this).load(response.body().getStore().getImage_url()).placeholder(R.drawable.ic_no_image).centerCrop().into(storeImage);
                        Glide.with(StoreProductActivity.this).load(response.body().getStore().getCover_image_url()).placeholder(R.drawable.ic_no_image).centerCrop().into(coverImage);
                        setupProductList(storeProducts, isStoreClosed, deliveryTime, response.body().getStore());
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                        AppLogger.error("STORES_ACTIVITY", e);
                    }

                }
            }

            @Override
            public void onFailure(Call<Store_items_response> call, Throwable t) {
                AppUtils.dismissProgressDialog();
            }
        });
    }


    /**
     * True once the user drags headerRecycler and false again after a tab is selected; onScrolled
     * changes the tab only while it is true.
     */
    private boolean isUserScrolling = false;
    private boolean canLoadMore = true;
    /**
     * The vertical manager installed on headerRecycler in bindViews; the scroll listener in
     * setupCategoryTabs reads visible positions from it.
     */
    LinearLayoutManager listLayoutManager;
    /**
     * Started in loadIntentData and stopped by the item loads and by onPause.
     */
    private ShimmerFrameLayout shimmerLayout;
    public LinearLayout allergiesLayout;

    /**
     * Switches the toolbar look when the app bar fully collapses and back when it leaves that
     * state. The listener posts message 1 on full collapse and message 2 only on the first change
     * after a collapse, so scrolling while expanded sends nothing. The no-argument Handler uses
     * the Looper of the thread that creates it, here the main thread in onCreate.
     */
    private void setupToolbarScrollBehavior() {
        Handler scrollHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Collapsed: red title, dark icons and no toolbar background.
                    case 1: {
                        titleView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.red_bg, null));
                        setRightButtonAction(R.drawable.ic_thumb_up_black_24dp, StoreProductActivity.this);
                        backButton.setImageDrawable(AppCompatResources.getDrawable(StoreProductActivity.this, R.drawable.ic_left_arrow));
                        toolbar.setBackground(null);
                        break;
                    }
                    // Leaving the collapsed state: white icons and the outline background.
                    case 2: {
                        setRightButtonAction(R.drawable.ic_thumb_up_white_24dp, StoreProductActivity.this);
                        backButton.setImageDrawable(AppCompatResources.getDrawable(StoreProductActivity.this, R.drawable.ic_left_arrow_white));
                        toolbar.setBackground(AppCompatResources.getDrawable(StoreProductActivity.this, R.drawable.green_outline_shape));

                        break;
                    }
                }
            }
        };

        AppBarLayout appBarLayout = findViewById(R.id.productAppBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isCollapsed = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The total range is read on the first callback and cached. Offsets run from 0
                // down to minus the range, so with a range of 600 an offset of -600 gives 600 +
                // -600 = 0, the collapsed state.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    scrollHandler.sendEmptyMessage(1);
                    isCollapsed = true;
                } else if (isCollapsed) {
                    scrollHandler.sendEmptyMessage(2);

                    isCollapsed = false;
                }

            }
        });

    }

    /**
     * Passes selectedStore under "STORE_DETAIL" to the reviews screen; it is null when the screen
     * was opened without a "selected_store" extra.
     */
    public void openReviewActivity() {

        Intent intent = new Intent(this, ReviewActivity.class);
        intent.putExtra("STORE_DETAIL", selectedStore);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    private void setupCollapsingToolbar() {
        // Title drawing by the collapsing layout is turned off, and both scrims use the theme
        // colour once collapsed.
        collapsingToolbar.setTitleEnabled(false);
        collapsingToolbar.setContentScrimColor(ResourcesCompat.getColor(getResources(), R.color.color_app_theme, null));
        collapsingToolbar.setStatusBarScrimColor(ResourcesCompat.getColor(getResources(), R.color.color_app_theme, null));
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.collapsedappbar);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.expandedappbar);
    }


    private SearchItemsAdapter2 searchResultsAdapter;

    /**
     * Builds a new adapter over AppState's found items each time; loadFoodItemsByStore calls it
     * after storing a non-empty list.
     */
    private void setupSearchResults() {
        searchResultsAdapter = new SearchItemsAdapter2(appData.getFoundItems(), this);
        searchItemsRecycler.setLayoutManager(new LinearLayoutManager(this));
        searchItemsRecycler.setAdapter(searchResultsAdapter);
    }

    private ProductFilterAdapter filterAdapter;
    private ProductAdapter productAdapter;

    private StoreProductsAdapter2 searchAdapter;
    /** The options list of the open product dialog and its groups (ProductAdapter sets them). */
    public StoreSpecificationAdapter specificationAdapter;
    public List<Specifications> specifications;
    /**
     * Menu of the last successful loadStoreItems or loadStoreItemByProduct; null until one of them
     * succeeds.
     */
    Store_Items storeItemData;

    /**
     * Builds the tabs and product list the first time a menu arrives, keyed on productAdapter
     * being null. Later calls only refresh filterAdapter, so tabs are not added twice. An empty
     * menu creates no ProductAdapter, so the next call takes this first-time branch again.
     */
    private void setupProductList(final List<Store_Products> products, final boolean isStoreClosed, final String deliveryTime, final Store_Items lastStore) {

        if (productAdapter != null) {

            filterAdapter.notifyDataSetChanged();
        } else {
            selectedTabPosition = 0;

            setupCategoryTabs(products);

            // The tab bar is hidden for a menu with no categories.
            if (products.size() > 0)
                categoryTabs.setVisibility(View.VISIBLE);
            else
                categoryTabs.setVisibility(View.GONE);

            if (products.size() > 0) {
                // The last argument is the tab index, so the first list shows category 0, matching
                // selectedTabPosition.
                productAdapter = new ProductAdapter(this, products, isStoreClosed, deliveryTime, lastStore, 0);
                productRecycler.setAdapter(productAdapter);
            }

            // lastStore here is the Store_Items parameter from the reply, not the Store field of
            // the same name.
            showTitle(lastStore.getName());

            // setOnTabSelectedListener replaces only a listener set the same way, so a selection
            // also reaches the listener added in setupCategoryTabs. This one rebuilds
            // ProductAdapter for the tapped category and records its position.
            categoryTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    selectedTabPosition = tab.getPosition();
                    productAdapter = new ProductAdapter(StoreProductActivity.this, products, isStoreClosed, deliveryTime, lastStore, tab.getPosition());
                    productRecycler.setAdapter(productAdapter);
                    productAdapter.notifyDataSetChanged();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }
            });

            productRecycler.setLayoutManager(new LinearLayoutManager(this));
            filterRecycler.setLayoutManager(new LinearLayoutManager(this));
            filterRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
            // filterAdapter gets productList, the list created in onCreate.
            filterAdapter = new ProductFilterAdapter(this, productList);
            filterRecycler.setAdapter(filterAdapter);

            // A "filter" extra from the launch intent prefills the product search box.
            if (!TextUtils.isEmpty(filterText)) {
                productSearchEdit.setText(filterText);
            }
        }

    }

    /**
     * Adds one tab per category and links the tabs with headerRecycler both ways: a tab selection
     * scrolls the list, and a user drag lets list scrolling select a tab. Selecting a tab clears
     * isUserScrolling so the scroll it causes does not pick a tab in turn; only a new drag sets it
     * again.
     */
    private void setupCategoryTabs(List<Store_Products> products) {
        for (int i = 0; i < products.size(); i++) {
            categoryTabs.addTab(categoryTabs.newTab().setText(products.get(i).getName().toString()));
        }
        categoryTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppLogger.debug("SERVER_ZONE1--tab", String.valueOf(tab.getText()));

                final int position = tab.getPosition();
                // Jumps to the category's position at once; tabs 0 to 3 also get a smooth scroll
                // to the same position.
                headerRecycler.scrollToPosition(position);
                isUserScrolling = false;

                if (position == 0) {
                    headerRecycler.smoothScrollToPosition(0);
                } else if (position == 1) {
                    headerRecycler.smoothScrollToPosition(1);
                } else if (position == 2) {
                    headerRecycler.smoothScrollToPosition(2);
                } else if (position == 3) {
                    headerRecycler.smoothScrollToPosition(3);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        headerRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, final int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isUserScrolling = true;

                    // Checked only while dragging: with 4 categories, a last visible position of 3
                    // gives 3 + 1 == 4 and schedules the delayed check 50 ms later.
                    if (canLoadMore) {
                        if ((listLayoutManager.findLastVisibleItemPosition() + 1) == products.size()) {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (canLoadMore) {
                                        AppLogger.debug("SERVER_ZONE1--newState", String.valueOf(newState));

                                        int lastVisible = listLayoutManager.findLastVisibleItemPosition();
                                        int itemCount = products.size();


                                    }
                                }
                            }, 50);

                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // While the user is scrolling, first-visible positions 0, 30, 60 and 90 select
                // tabs 0 to 3; any other position leaves the current tab selected.
                int firstVisiblePosition = listLayoutManager.findFirstVisibleItemPosition();
                if (isUserScrolling) {
                    AppLogger.debug("SERVER_ZONE1--isUserScrolling", String.valueOf(isUserScrolling));

                    if (firstVisiblePosition == 0) {
                        categoryTabs.getTabAt(firstVisiblePosition).select();
                    } else if (firstVisiblePosition == 30) {
                        categoryTabs.getTabAt(1).select();
                    } else if (firstVisiblePosition == 60) {
                        categoryTabs.getTabAt(2).select();
                    } else if (firstVisiblePosition == 90) {
                        categoryTabs.getTabAt(3).select();
                    }
                }


            }
        });
    }

    /**
     * Reads the launch extras and starts the loads, then sets up the cart and the search
     * listeners. The try block stops at its first exception, which is only printed, for example a
     * missing or unreadable "store_data" string; the cart load and listeners after it still run.
     */
    private void loadIntentData() {

        if (getIntent().getExtras() != null) {

            try {
                shimmerLayout.startShimmer();

                // STORE_DETAIL is the store id used for the loads when no parcelable store was
                // passed.
                storeDetailId = getIntent().getExtras().getString("STORE_DETAIL");
                filterText = getIntent().getExtras().getString("filter");
                String m = getIntent().getStringExtra("store_data");

                storeArgs = new JsonParser().parse(m).getAsJsonObject();

                selectedStore = getIntent().getExtras().getParcelable("selected_store");

                // lastStore and selectedStore refer to the same object from here on.
                lastStore = selectedStore;
                if (selectedStore != null) {
                    bindStoreHeader(selectedStore);

                } else {
                    // The favourite toggle follows selectedStore, so without one it is not offered.
                    favouriteToggle.setVisibility(View.GONE);
                }

                // The "from" value "catagory" selects the single-product load with store_id and
                // product_id from storeArgs. Any other value loads the full menu, the search list
                // and the found items, with the id taken from selectedStore when present, else
                // from STORE_DETAIL.
                if (storeArgs.get("from").getAsString().equals("catagory")) {
                    loadStoreItemByProduct(storeArgs.get("store_id").getAsString(), storeArgs.get("product_id").getAsString(), storeArgs.get("isStoreClosed").getAsBoolean());
                } else {

                    if (selectedStore != null) {

                        loadStoreItems(selectedStore.getId(), storeArgs.get("isStoreClosed").getAsBoolean());
                        loadStoreItemsSearch(selectedStore.getId(), storeArgs.get("isStoreClosed").getAsBoolean());
                        loadFoodItemsByStore(selectedStore.getId());

                    } else {

                        loadStoreItems(storeDetailId, storeArgs.get("isStoreClosed").getAsBoolean());
                        loadStoreItemsSearch(storeDetailId, storeArgs.get("isStoreClosed").getAsBoolean());
                        loadFoodItemsByStore(storeDetailId);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // loadCart replies asynchronously, so updateCartSummary right after it shows the totals
        // AppState already holds.
        loadCart();
        updateCartSummary();
        allergiesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAllergiesActivity();
            }
        });

        // Each change filters the search adapter, but the results list and clear icon appear only
        // from three characters: "piz" shows them, "pi" hides them. Nothing happens until
        // searchAdapter has been set.
        storeSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchAdapter != null) {
                    searchAdapter.filterProducts(s);
                    if (s.length() > 2) {
                        searchItemsRecycler.setVisibility(View.VISIBLE);
                        clearSearchIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearSearchIcon.setVisibility(View.GONE);
                        searchItemsRecycler.setVisibility(View.GONE);
                        setSearchIconAction(true, StoreProductActivity.this);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Any text filters the product list and hides the app bar and both cards so the list fills
        // the screen; clearing the text shows them again.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterProducts(s);
                if (s.length() > 0) {
                    clearAddressIcon.setVisibility(View.VISIBLE);
                    appBarLayout.setVisibility(View.GONE);
                    firstCard.setVisibility(View.GONE);
                    secondCard.setVisibility(View.GONE);
                } else {
                    clearAddressIcon.setVisibility(View.GONE);
                    appBarLayout.setVisibility(View.VISIBLE);
                    firstCard.setVisibility(View.VISIBLE);
                    secondCard.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Emptying the text runs the watcher above, which hides the results; then search mode ends
        // and the keyboard closes.
        clearSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                storeSearchEdit.setText("");
                setSearchMode(false);
                hideKeyboard(StoreProductActivity.this, storeSearchEdit);
            }
        });
    }


    /**
     * Fills the header parts known before any reply: favourite state, closed or busy state, store
     * image and rating count. The enter transition is postponed until the store image's first
     * pre-draw so the shared-element animation starts with the image laid out; the listener
     * removes itself, so it runs once.
     */
    private void bindStoreHeader(final Store lastStore) {
        if (lastStore != null) {
            favouriteToggle.setChecked(lastStore.isFavourite());

            AppLogger.debug("isStoreClosed_new", "----" + lastStore.isStoreClosed());
            if (lastStore.isStoreClosed()) {
                closedLayout.setVisibility(View.GONE);
                reopenTimeText.setVisibility(View.GONE);
                reopenTimeText.setText(lastStore.getReOpenTime());
            } else if (lastStore.isBusy()) {
                closedLayout.setVisibility(View.GONE);
                tagText.setText(getResources().getText(R.string.text_store_busy));
                reopenTimeText.setVisibility(View.GONE);
            } else {
                closedLayout.setVisibility(View.GONE);
            }

            // The store image is loaded here only when image loading is enabled in preferences.
            if (AppPreferences.getInstance(StoreProductActivity.this).isImageLoadingEnabled()) {
                Glide.with(this).load(lastStore.getImageUrl()).placeholder(R.drawable.notfound_cat).into(storeImage);
            }
            supportPostponeEnterTransition();

            storeImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    storeImage.getViewTreeObserver().removeOnPreDrawListener(this);
                    supportStartPostponedEnterTransition();
                    return true;
                }
            });
            ratingsCountText.setText("(" + String.valueOf(lastStore.getRateCount()) + ")");
        }
    }

    /**
     * Removes one store from the user's favourites; RemoveFavourite carries the session token,
     * language and a one-item list of ids. On a checked, successful reply AppState's favourites
     * are replaced with the server's list and selectedStore and the toggle are set to not
     * favourite. onFailure only logs.
     */
    private void removeFavourite(final String storeId) {
        AppUtils.showProgressDialog(this, false);
        String sessionToken = preferences.getServerToken();
        String language = preferences.getLanguage();
        java.util.List<String> storeIds = new ArrayList<>();
        storeIds.add(storeId);

        ApiInterface service = RetrofitClient.getRetrofit().create(ApiInterface.class);

        RemoveFavourite removeFavourite = new RemoveFavourite(sessionToken, language, storeIds);
        Call<SetFavouriteResponse> removeFavouriteRequest = service.removeAsFavouriteStore(RetrofitClient.requestBody(removeFavourite));

        removeFavouriteRequest.enqueue(new Callback<SetFavouriteResponse>() {
            @Override
            public void onResponse(Call<SetFavouriteResponse> call, Response<SetFavouriteResponse> response) {
                AppUtils.dismissProgressDialog();
                if (tracker.checkResponse(response)) {
                    if (response.body().isSuccess()) {
                        appData.getFavouriteStores().clear();
                        appData.setFavouriteStores(response.body().getFavouriteStores());
                        selectedStore.setFavourite(false);
                        favouriteToggle.setChecked(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<SetFavouriteResponse> call, Throwable t) {
                AppLogger.error("STORES_ACTIVITY", t);
            }
        });
    }

    /**
     * Fetches the store's found items and, when the list is non-empty, stores it in AppState and
     * rebuilds the search results list. An empty list leaves the previous items and adapter in
     * place, and a failed call does nothing.
     */
    private void loadFoodItemsByStore(final String storeId) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("store_id", storeId);
        } catch (JSONException e) {
            AppLogger.error("STORES_ACTIVITY", e);
        }

        ApiInterface service = RetrofitClient.getRetrofit().create(ApiInterface.class);
        Call<searchItemsByNameResponse> itemsResponseCall = service.search_food_items_by_name(RetrofitClient.jsonObjectBody(jsonObject));
        itemsResponseCall.enqueue(new Callback<searchItemsByNameResponse>() {

            @Override
            public void onResponse(Call<searchItemsByNameResponse> call, Response<searchItemsByNameResponse> response) {

                if (response.body() != null && response.body().isSuccess()) {

                    if (!response.body().getFoundItems().isEmpty()) {
                        appData.setFoundItems(response.body().getFoundItems());
                        setupSearchResults();
                    }

                }

            }

            @Override
            public void onFailure(Call<searchItemsByNameResponse> call, Throwable t) {


            }
        });

    }


    /**
     * Requests the store's items for the search list. On an HTTP success it replaces storeProducts
     * with the reply's products; since loadStoreItems writes the same field, whichever reply
     * arrives last sets it. Any exception in the try block is dropped.
     */
    private void loadStoreItemsSearch(String storeId, final boolean isStoreClosed) {

        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("store_id", storeId);


        ApiInterface service = RetrofitClient.getRetrofit().create(ApiInterface.class);

        Call<Store_items_response> storeCall = service.search_item_by_store(RetrofitClient.gsonObjectBody(jsonObject));
        storeCall.enqueue(new Callback<Store_items_response>() {
            @Override
            public void onResponse(Call<Store_items_response> call, Response<Store_items_response> response) {
                AppUtils.dismissProgressDialog();
                if (response.isSuccessful()) {

                    try {
                        storeProducts = response.body().getStore().getProducts();

                        String string2 = "";
                        String deliveryTiming = string2.substring(0, -1);
                        String distanceX = string2.substring(0);
                        int distance0 = Integer.parseInt(distanceX);
                        int deliveryTime0 = Integer.parseInt(deliveryTiming);

                        searchAdapter = new StoreProductsAdapter2(StoreProductActivity.this, storeProducts, isStoreClosed, "", response.body().getStore());
                        headerRecycler.setAdapter(searchAdapter);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(Call<Store_items_response> call, Throwable t) {
                AppUtils.dismissProgressDialog();
            }

        });


    }


    /**
     * Marks one store as a favourite, sending user id, server token and store id as JSON; a
     * JSONException is logged and the request is still sent with the fields already added. On a
     * checked, successful reply AppState's favourites are replaced and selectedStore and the
     * toggle become favourite; onFailure only logs.
     */
    private void addFavourite(final String storeId) {
        AppUtils.showProgressDialog(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("server_token", preferences.getServerToken());
            jsonObject.put("store_id", storeId);
        } catch (JSONException e) {
            AppLogger.error("STORES_ACTIVITY", e);
        }
        ApiInterface service = RetrofitClient.getRetrofit().create(ApiInterface.class);
        Call<SetFavouriteResponse> setFavouriteRequest = service.setFavouriteStore(RetrofitClient.jsonObjectBody(jsonObject));

        setFavouriteRequest.enqueue(new Callback<SetFavouriteResponse>() {
            @Override
            public void onResponse(Call<SetFavouriteResponse> call, Response<SetFavouriteResponse> response) {
                AppUtils.dismissProgressDialog();
                if (tracker.checkResponse(response)) {
                    if (response.body().isSuccess()) {
                        appData.getFavouriteStores().clear();
                        appData.setFavouriteStores(response.body().getFavouriteStores());
                        selectedStore.setFavourite(true);
                        favouriteToggle.setChecked(true);
                    }
                }
            }

            @Override
            public void onFailure(Call<SetFavouriteResponse> call, Throwable t) {
                AppLogger.error("STORES_ACTIVITY", t);
            }
        });
    }


    /**
     * Passes the trimmed text to ProductAdapter's Filter, which filters off the calling thread and
     * publishes results later; text typed before the list exists is ignored.
     */
    private void filterProducts(CharSequence text) {
        if (productAdapter != null) {
            productAdapter.getFilter().filter(text.toString().trim());
        }
    }


    /**
     * Routed through onBackPressed so the toolbar back button gets the same slide animation.
     */
    @Override
    protected void onBackClicked() {
        onBackPressed();
    }


    /**
     * Sets filterCard's height to two-thirds of the display height using integer division: 1920 px
     * gives 1920 / 2 + 1920 / 6 = 960 + 320 = 1280. Only the layout params object is changed, so
     * the new height is used when the card is next laid out.
     */
    private void adjustHeaderHeight() {
        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        ViewGroup.LayoutParams params = filterCard.getLayoutParams();
        int height = outMetrics.heightPixels;
        params.height = (height / 2) + (height / 6);
    }


    /**
     * Looks up the views of activity_store_product and sets their starting state, with the filter
     * card, filter layout and clear icon hidden. It must run after setContentView and before
     * setClickListeners and loadIntentData, which use these fields.
     */
    protected void bindViews() {
        searchEdit = (MyFontEdittextView) findViewById(R.id.etStoreSearchFoodStores);
        firstCard = (CardView) findViewById(R.id.card1);
        secondCard = (CardView) findViewById(R.id.card2);
        appBarLayout = (AppBarLayout) findViewById(R.id.productAppBarLayout);
        searchItemsRecycler = (RecyclerView) findViewById(R.id.rcvSearchItems);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.productCollapsingToolBar);
        productRecycler = (RecyclerView) findViewById(R.id.rcvStoreProduct);
        headerRecycler = (RecyclerView) findViewById(R.id.rcvStoreHeader);
        pricingText = (MyFontTextView) findViewById(R.id.tvStorePricing);
        storeNameTitle = (MyAppTitleFontTextView) findViewById(R.id.tvStoreName);
        storeNameTitle = (MyAppTitleFontTextView) findViewById(R.id.tvStoreName);
        cartCard = (CardView) findViewById(R.id.card_cart_item);
        discountText = (TextView) findViewById(R.id.text_discount);
        categoryTabs = (TabLayout) findViewById(R.id.tabLayout);
        discountPercentText = (MyAppTitleFontTextView) findViewById(R.id.tvStoreDicountPercent);
        distanceText = (MyFontTextView) findViewById(R.id.tvstore_distance);
        ratingText = (MyFontTextView) findViewById(R.id.tvStoreRating);
        approxTimeText = (MyAppTitleFontTextView) findViewById(R.id.tvStoreApproxTime);
        storeImage = (ImageView) findViewById(R.id.ivStoreImage);
        coverImage = (ImageView) findViewById(R.id.cover_image_url);
        closedLayout = (FrameLayout) findViewById(R.id.flStoreClosed);
        reopenTimeText = (MyFontTextView) findViewById(R.id.tvStoreReOpenTime);
        productSearchEdit = (MyFontEdittextView) findViewById(R.id.etProductSearch);
        productAndItemRecycler = (RecyclerView) findViewById(R.id.produdct_and_item_rec);
        filterRecycler = (RecyclerView) findViewById(R.id.rcvFilterList);
        filterCard = (CardView) findViewById(R.id.cvProductFilter);
        filterCard.setVisibility(View.GONE);
        filterLayout = (LinearLayout) findViewById(R.id.llProductFilter);
        storeItemsLayout = (LinearLayout) findViewById(R.id.gotstoreitms);
        discountLayout = (LinearLayout) findViewById(R.id.llDiscountx);
        offersLayout = (LinearLayout) findViewById(R.id.layout_offers);
        allergiesLayout = (LinearLayout) findViewById(R.id.layout_allergies_contact);
        entireDiscountLayout = (LinearLayout) findViewById(R.id.llEntireDiscount);
        filterLayout.setVisibility(View.GONE);
        filterButtonIcon = (ImageView) findViewById(R.id.btnFbFilter);
        applyFilterButton = (MyFontButton) findViewById(R.id.btnApplyProductFilter);
        clearAddressIcon = (ImageView) findViewById(R.id.ivClearDeliveryAddressTextMap);
        clearAddressIcon.setVisibility(View.GONE);
        cartTotalText = (MyFontTextView) findViewById(R.id.tvCartTotal);
        itemAmountText = (MyFontTextView) findViewById(R.id.tvItemAmount);
        favouriteToggle = (ToggleButton) findViewById(R.id.ivFavourites);
        // The favourite toggle is shown only when a language is saved; loadIntentData hides it
        // again when no store was passed.
        if (!TextUtils.isEmpty(preferences.getLanguage())) {
            favouriteToggle.setVisibility(View.VISIBLE);

        } else {

            favouriteToggle.setVisibility(View.GONE);
        }

        ratingsCountText = (MyFontTextView) findViewById(R.id.tvRatingsCount);
        tagText = (MyFontTextView) findViewById(R.id.tvTag);
        deliveryTimeText = (MyFontTextView) findViewById(R.id.tvDeliveryTime);

        storeNameText = (MyFontTextView) findViewById(R.id.StoreName);
        storeRateText = (MyFontTextView) findViewById(R.id.StoreRate);
        productPriceText = (MyFontTextView) findViewById(R.id.tvProductPricing);
        oldPriceText = (MyFontTextView) findViewById(R.id.tvitem_oldprice);
        // Adds strike-through to the existing paint flags; loadStoreItems later sets the flags to
        // strike-through alone.
        oldPriceText.setPaintFlags(oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        selectedTitleText = (TextView) findViewById(R.id.tvSelectedTitle);

        // The second call replaces the first, so headerRecycler ends up vertical with
        // listLayoutManager, which the scroll listener in setupCategoryTabs queries.
        headerRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        listLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        headerRecycler.setLayoutManager(listLayoutManager);

    }

    MyFontEdittextView searchEdit;
    CardView firstCard, secondCard;
    AppBarLayout appBarLayout;
    private RecyclerView searchItemsRecycler;


    /**
     * Asks ProductAdapter to recompute its total; does nothing before the product list exists.
     */
    public void refreshProductCounts() {
        AppLogger.debug("total11000x", "itemAmount");
        if (productAdapter != null) {
            productAdapter.recalculateTotal();
        }
    }

    /**
     * Makes one option the only selection in a group of the open product dialog. Every sub-item of
     * group parentItemIndex is cleared, item selectedIndex is marked and the group's selected
     * count set to 1; for group 2 and index 1, group 2 ends with only item 1 selected. The adapter
     * is notified from the group's position onward. Needs specifications set together with
     * specificationAdapter; without the adapter nothing changes.
     */
    public void selectSpecificationItem(int parentItemIndex, int selectedIndex, int oldIndex) {
        AppLogger.debug("total11000x", String.valueOf(selectedIndex));
        if (specificationAdapter != null) {
            List<SpecificationSubItem> items = specifications.get(parentItemIndex).getList();
            for (SpecificationSubItem item : items) {
                item.setIsDefaultSelected(false);
            }
            items.get(selectedIndex).setIsDefaultSelected(true);
            specifications.get(parentItemIndex).setSelectedCount(1);
            specificationAdapter.notifyItemRangeChanged(parentItemIndex, specificationAdapter.getItemCount());
        }
    }

    ArrayList<Stores> cartStores;
    String cartStoreId;

    /**
     * Fetches the user's cart and rebuilds AppState's cart from the reply. A progress dialog is
     * shown for the call; both callbacks dismiss it.
     */
    public void loadCart() {
        AppUtils.showProgressDialog(this, false);
        ApiInterface service = RetrofitClient.getRetrofit().create(ApiInterface.class);
        Call<NewCartResponse> get_cart_request = service.getCart(
                RetrofitClient.jsonObjectBody(getCartTokenJson()));

        get_cart_request.enqueue(new Callback<NewCartResponse>() {

            @Override
            public void onResponse(Call<NewCartResponse> call, Response<NewCartResponse> response) {
                if (response.body() != null && response.body().isSuccess()) {
                    AppUtils.dismissProgressDialog();
                    // The cart and origin are cleared before processCartResponse so the reply
                    // replaces the previous totals instead of adding to them.
                    appData.clearCart();
                    AppState.getInstance().setOrigin("");
                    tracker.processCartResponse(response);
                    cartStores = (ArrayList<Stores>) response.body().getCart().getStores();
                    // The first store in the cart supplies cartStoreId, storeClosed and the origin
                    // city stored in AppState.
                    cartStoreId = response.body().getCart().getStores().get(0).get_id();

                    storeClosed = response.body().getCart().getStores().get(0).isStoreClosed();
                    AppState.getInstance().setOrigin(response.body().getCart().getStores().get(0).getCity_id());

                } else {
                    // An unsuccessful or empty reply still clears the cart and is passed to
                    // processCartResponse.
                    AppUtils.dismissProgressDialog();
                    appData.clearCart();

                    tracker.processCartResponse(response);
                }

            }

            @Override
            public void onFailure(Call<NewCartResponse> call, Throwable t) {
                AppUtils.dismissProgressDialog();
                AppLogger.debug("ADD_NewCart", t + "11");
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFbFilter:

                break;

            case R.id.ivClearDeliveryAddressTextMap:
                productSearchEdit.getText().clear();

                break;

            case R.id.ivToolbarRightIcon3:
                openCartActivity();
                break;
            case R.id.ivToolbarBack:
                onBackClicked();
                break;
            case R.id.ivToolbarRightIcon2:
                openReviewActivity();
                break;
            case R.id.ivSearch:
                setSearchMode(true);
                break;

            // The choice follows selectedStore's flag, not the toggle's checked state. The toggle
            // is shown only when selectedStore is set.
            case R.id.ivFavourites:
                // Flag read from selectedStore, which the favourite calls keep in step with the
                // toggle.
                if (selectedStore.isFavourite()) {
                    removeFavourite(selectedStore.getId());
                } else {
                    addFavourite(selectedStore.getId());
                }
                break;
            // The cart opens only when the item label has text; otherwise a short toast is shown.
            case R.id.gotstoreitms:
                if (!TextUtils.isEmpty(itemAmountText.getText().toString())) {
                    openCartActivity();
                } else
                    Toast.makeText(this, "2020", Toast.LENGTH_SHORT).show();


                break;
        }
    }


    /**
     * The slide animations run in the reverse direction of those used when opening screens from
     * here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Each view registered here routes its click to onClick, which dispatches on the view id.
     */
    protected void setClickListeners() {
        filterButtonIcon.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        storeItemsLayout.setOnClickListener(this);
        applyFilterButton.setOnClickListener(this);
        clearAddressIcon.setOnClickListener(this);
        favouriteToggle.setOnClickListener(this);
    }

    /**
     * storeItemData is set by a successful loadStoreItems or loadStoreItemByProduct, so this needs
     * one of those loads to have finished.
     */
    protected void openAllergiesActivity() {
        Intent intent = new Intent(StoreProductActivity.this, AllergiesAndContactyActivity.class);
        // With CLEAR_TOP, if the allergies screen is already in the task, the activities above it
        // are closed instead of stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("store_id", storeItemData.get_id());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     * Only records the value and unit; the load callbacks build the distance text from these
     * fields afterwards.
     */
    public void updateDistanceDisplay(double distance, String str) {

        String distanceString;
        distanceString = str;
        distanceValue = distance;
        distanceUnit = distanceString;

    }


    /**
     * The order matters: window features before the layout, views before listeners, and views,
     * shimmer and productList before loadIntentData, whose replies use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must be called before setContentView, so the transition setup comes
        // first.
        setupSharedElementTransition();
        setContentView(R.layout.activity_store_product);
        initToolbar();


        setTitleVisible(false);
        // Looked up before loadIntentData, which starts the shimmer.
        shimmerLayout = findViewById(R.id.shimmer_product);
        bindViews();
        setClickListeners();
        // Created before loadIntentData, because setupProductList hands this list to filterAdapter
        // when a menu arrives.
        productList = new ArrayList<>();
        setupToolbarScrollBehavior();
        setRightIcon3Action(StoreProductActivity.this);
        rightIcon2.setVisibility(View.VISIBLE);
        rightIcon2.setOnClickListener(this);
        setCartVisible(false);
        setupCollapsingToolbar();
        titleView.setVisibility(View.GONE);
        loadIntentData();
        // Shows the cached cart state at once; the reply to loadCart updates AppState later.
        updateCartCount();
        updateCartSummary();
        productTabIndex = 0;
        preferences.setPendingValue("");
    }

    private void setupSharedElementTransition() {
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.slide_and_changebounds);
        getWindow().setSharedElementEnterTransition(transition);
    }

    /**
     * Shows the cart card only for a non-zero total and prints the total times the currency rate:
     * 20 with a rate of 1.5 prints 30 through priceFormat. Once the product list exists it also
     * reloads the cart from the server and redraws the list so row quantities follow AppState.
     */
    public void updateCartSummary() {
        cartTotal = appData.getTotalCartAmount();
        if (cartTotal != 0) {
            cartCard.setVisibility(View.VISIBLE);
        } else cartCard.setVisibility(View.GONE);
        cartTotalText.setText(preferences.getCurrency() + "\t" + tracker.priceFormat.format(AppPreferences.getInstance(StoreProductActivity.this).getCurrencyRate() * cartTotal));
        itemAmountText.setText(getResources().getString(R.string.text_cart11) + " " + appData.getCartCount() + " " + getResources().getString(R.string.text_cart_items));
        if (productAdapter != null) {
            loadCart();
            productAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Marks the app as in the foreground in AppState, refreshes the cart count, resizes the filter
     * card, and redraws the product rows with the current cart state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        appData.setInForeground(true);
        updateCartCount();
        adjustHeaderHeight();
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        // Stops the shimmer before the base pause runs, while the screen is leaving the
        // foreground.
        shimmerLayout.stopShimmer();
        super.onPause();
    }

    /**
     * The static view fields are cleared only when they still hold this instance's views, so a
     * newer instance of this screen that replaced them keeps its own.
     */
    @Override
    protected void onDestroy() {
        if (itemAmountText == findViewById(R.id.tvItemAmount)) {
            itemAmountText = null;
        }
        if (cartTotalText == findViewById(R.id.tvCartTotal)) {
            cartTotalText = null;
        }
        super.onDestroy();
    }

    /**
     * Written only by calculateDistance; read by the estimate text in both item loads.
     */
    private void setDeliveryOffsetMinutes(double offsetMinutes) {
        this.deliveryOffsetMinutes = offsetMinutes;
    }

    /**
     * Closes the soft keyboard using the window token of the given view, so that view must be
     * attached to a window.
     */
    public void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
