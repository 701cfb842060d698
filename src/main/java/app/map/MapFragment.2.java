package app.map;

import android.graphics.Typeface;
import android.location.Geocoder;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.components.CustomEventMapView;
import com.renlaro.rider.components.LoadingIndicator;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.datamodels.StoreClosedResult;
import com.renlaro.rider.mart.models.responsemodels.StoreTypesList;
import com.renlaro.rider.mart.models.responsemodels.StoreTypesResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import app.network.RetrofitClient;

import app.adapters.StoreAdapter;
import app.adapters.TopRatedStoresAdapter;
import app.adapters2.PlaceAutocompleteAdapter;
import app.adapters2.VehicleTypeAdapter;
import app.network2.ApiRequest2;
import app.state.AppState;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.LocationDb;

import maps.MapCallback;
import maps.MapController;

import mapmodel.Circle;
import mapmodel.MapMarker;
import mapmodel.MapPolyline;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import models.CityType;
import models.GoalItem;
import models.LocationStore;
import models.Offer;
import models.Promotion;
import models.ServiceCategory;
import models.ServiceItem;

import net.bohush.geometricprogressview.GeometricProgressView;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Map screen showing pickup and destination markers, nearby service types, stores and promotions,
 * and driving the trip-status and booking panels of the hosting drawer activity.
 */
public class MapFragment extends BaseFragment implements MapCallback, MainDrawerActivity.LocationCallback
{
    public static View bookingView;
    public static View cancelSheet;
    public static View backButtonView;
    public static ArrayList<ServiceCategory> categories;
    public static FrameLayout mainFrame;
    public static FrameLayout allServicesLayout;
    private LatLng currentLatLng;
    private ArrayList<CityType> nearbyProviders;
    public MyFontTextView titleText;
    private ArrayList<Offer> offers;
    private boolean isReady;
    private LoadingIndicator cancelRideDialog;
    private CardView bottomCard;
    private PlaceAutocompleteAdapter placeAdapter;
    private RecyclerView placeRecycler;
    private MyFontTextView etaText;
    private LinearLayout distanceLayout;
    private ShimmerFrameLayout loadingShimmer;
    private ArrayList<GoalItem> nearbyDrivers;
    private LinearLayout topBar;
    public LinearLayout bookingPanel;
    private DeliveryItemAdapter deliveryAdapter;
    private String pendingTitle;
    public LinearLayout fareDetailsLayout;
    public LinearLayout bottomContainer;
    private LinearLayout bottomPanel;
    private MapMarker pickupMarker;
    private MyFontTextView pickupAddressText;
    private MyFontTextView destinationAddressText;
    private MyFontTextView fareText;
    private MapMarker destinationMarker;
    private String pickupCountry;
    private MyFontTextView hintText;
    private Handler uiHandler;
    private MyFontEdittextView searchInput;
    private StoreAdapter storeAdapter;
    private String pickupCity;
    private MyFontButton bookButton;
    private ArrayList<Store> filteredStores;
    private MyFontButton applyButton;
    private ArrayList<Store> stores;
    private RecyclerView offersRecycler;
    private ImageView myLocationButton;
    private LinearLayout pickupLayout;
    private ShimmerFrameLayout offersShimmer;
    private LinearLayout bottomLayout;
    private ShimmerFrameLayout shimmerLayout;
    private ArrayList rideOptions;
    private RecyclerView storeRecycler;
    private MapPolyline routePolyline;
    private TopRatedStoresAdapter topRatedAdapter;
    private VehicleTypeAdapter optionAdapter;
    private MyFontTextView distanceText;
    private MapPolyline routeShadowPolyline;
    private String[] deliveryNames;
    private MyFontTextView milesText;
    private MyFontTextView pickupTitleText;
    public String currentAddressText;
    private MyFontTextView fromText;
    private GeometricProgressView progressView;
    private CoordinatorLayout coordinatorLayout;
    private ImageView clearButton;
    private View rootView;
    private CardView infoCard;
    private ArrayList<Promotion> promotions;
    private ImageView backIcon;
    MyAppTitleFontTextView toolbarTitle;
    private MapController mapController;
    public LocationDb locationCache;
    private CustomEventMapView mapView;
    private CameraPosition cameraPosition;
    private MapMarker destMarker;
    private Typeface regularFont;
    private ImageView menuIcon;
    private Typeface lightFont;
    private Typeface boldFont;
    CoordinatorLayout bottomSheet;
    private ImageView searchIcon;
    private ImageView closeIcon;
    private ArrayList<ServiceItem> driverList;
    private String countryCode;
    private boolean autoRefresh;
    private String cityName;
    private String headerText = "";
    private boolean isLoading = false;
    private int discountPercent = 0;
    private String pendingAddress = "";
    private String fixedFareFlag = "";
    private String fallbackAddress = "";
    private boolean cameraMoveAllowed = false;
    private boolean firstLocationReceived = false;
    private boolean detailsRefreshed = false;
    private int hintIndex = 0;
    private boolean cameraLocked = false;
    private boolean bookingMode = false;
    private boolean hasMoreOptions = false;
    private Circle pickupCircle = null;
    private boolean isPolling = false;
    private String lastCity = "";
    private String dropoffCity = "";
    public String currentDistance = "0.0";
    private boolean storesLoaded = false;
    double cameraZoom = 0.0;


    /**
     * Loads open stores of the given type near the pickup point into filteredStores; every failure
     * path logs and hides the store shimmer.
     */
    private void loadStoresByType(int type)
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("country",
                    LocationStore.getInstance().getCountry());
            jsonObject.put("latitude", activity.localCache.getPickupLatLng().latitude);
            jsonObject.put("longitude", activity.localCache.getPickupLatLng().longitude);
            jsonObject.put("city",
                    LocationStore.getInstance().getCity());
            jsonObject.put("type", type);
            ApiInterface apiInterface = RetrofitClient.getRetrofit().create(ApiInterface.class);
            Call<StoreTypesResponse> call = apiInterface.getSelectedStoreList(RetrofitClient.jsonObjectBody(jsonObject));
            call.enqueue(new Callback<StoreTypesResponse>() {
                @Override
                public void onResponse(Call<StoreTypesResponse> call, Response<StoreTypesResponse> response)
                {
                    // Each response replaces filteredStores with a new list, so results from an
                    // earlier type never mix with this one.
                    filteredStores = new ArrayList<>();
                    filteredStores.clear();

                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().isSuccess()) {

                            List<StoreTypesList> categoryList = response.body().getStores();
                            // A successful response with no store list returns here without
                            // rebuilding the store section.
                            if (categoryList == null) {
                                return;
                            }

                            for (StoreTypesList category : categoryList) {
                                List<Store> list = category.getStores();
                                for (Store b : list) {
                                    // The sort order comes from AppState when it has one,
                                    // otherwise from LocationStore; the server time from the
                                    // response is used, not the device clock.
                                    StoreClosedResult data = AppUtils.getStoreClosedStatus(activity, b.getStoreTime(),
                                            response.body().getServerTime(), AppState.getInstance().getSortOrder() != null ?
                                                    AppState.getInstance().getSortOrder() : LocationStore.getInstance().getSortOrder(), false, null);
                                    b.setStoreClosed(data.isStoreClosed());
                                    b.setReOpenTime(data.getReOpenAt());


                                    // The currency must be set before buildBulletList, because
                                    // that call reads it back through b.getCurrency().
                                    b.setCurrency(activity.preferenceManager.getCurrency());
                                    b.setPriceRattingAndTag(AppUtils.buildBulletList(b.getFamousProductsTags(), b.getPriceRating(), b.getCurrency()));

                                    // Closed status is applied above before this check, so only
                                    // stores open at the server time reach filteredStores.
                                    if (!b.isStoreClosed()) {
                                        filteredStores.add(b);
                                    }
                                }
                            }
                            showStoresByType();
                        } else {
                            shimmerLayout.d();
                            shimmerLayout.setVisibility(View.GONE);

                        }
                    } else {
                        shimmerLayout.d();
                        shimmerLayout.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onFailure(Call<StoreTypesResponse> call, Throwable t)
                {
                    AppLogger.logThrowable("STORES_ACTIVITY", t);

                    shimmerLayout.d();
                    shimmerLayout.setVisibility(View.GONE);

                }
            });
        }
        catch (Exception e)
        {
            AppLogger.logThrowable("STORES_ACTIVITY", e);
            shimmerLayout.d();
            shimmerLayout.setVisibility(View.GONE);
        }

    }



    private void setLocationFromAddress(String address){

        // The pickup position is the last camera target in currentLatLng, not a position derived
        // from the address text.
        activity.localCache.setPickupLatLng(currentLatLng);
        // Full and short pickup addresses both get the same trimmed text.
        activity.localCache.setPickupAddress(AppUtils.trimAddress(address));
        activity.localCache.setPickupShortAddress(AppUtils.trimAddress(address));
        // Clearing the pending address lets the next camera idle reverse geocode again.
        pendingAddress = "";

    }
    private void loadTopRatedStores()
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("country",
                    LocationStore.getInstance().getCountry());
            jsonObject.put("latitude", activity.localCache.getPickupLatLng().latitude);
            jsonObject.put("longitude", activity.localCache.getPickupLatLng().longitude);
            jsonObject.put("city",
                    LocationStore.getInstance().getCity());
            // Top-rated stores are always requested with type 1 on their own endpoint; the result
            // replaces stores.
            jsonObject.put("type", 1);
            ApiInterface apiInterface = RetrofitClient.getRetrofit().create(ApiInterface.class);
            Call<StoreTypesResponse> call = apiInterface.getSelectedStoreListTopRated(RetrofitClient.jsonObjectBody(jsonObject));
            call.enqueue(new Callback<StoreTypesResponse>() {
                @Override
                public void onResponse(Call<StoreTypesResponse> call, Response<StoreTypesResponse> response)
                {
                    // Each response replaces the top-rated list with a new one, dropping stores
                    // closed at the server time.
                    stores = new ArrayList<>();
                    stores.clear();

                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().isSuccess()) {

                            List<StoreTypesList> categoryList = response.body().getStores();
                            if (categoryList == null) {
                                return;
                            }

                            for (StoreTypesList category : categoryList) {
                                List<Store> list = category.getStores();
                                for (Store b : list) {
                                    StoreClosedResult data = AppUtils.getStoreClosedStatus(activity, b.getStoreTime(),
                                            response.body().getServerTime(), AppState.getInstance().getSortOrder() != null ?
                                                    AppState.getInstance().getSortOrder() : LocationStore.getInstance().getSortOrder(), false, null);
                                    b.setStoreClosed(data.isStoreClosed());
                                    b.setReOpenTime(data.getReOpenAt());


                                    b.setCurrency(activity.preferenceManager.getCurrency());
                                    b.setPriceRattingAndTag(AppUtils.buildBulletList(b.getFamousProductsTags(), b.getPriceRating(), b.getCurrency()));

                                    if (!b.isStoreClosed()) {
                                        stores.add(b);
                                    }
                                }
                            }
                            showTopRatedStores();
                        } else {
                            shimmerLayout.d();
                            shimmerLayout.setVisibility(View.GONE);

                        }
                    } else {
                        shimmerLayout.d();
                        shimmerLayout.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onFailure(Call<StoreTypesResponse> call, Throwable t)
                {
                    AppLogger.logThrowable("STORES_ACTIVITY", t);

                    shimmerLayout.d();
                    shimmerLayout.setVisibility(View.GONE);

                }
            });
        }
        catch (Exception e)
        {
            AppLogger.logThrowable("STORES_ACTIVITY", e);
            shimmerLayout.d();
            shimmerLayout.setVisibility(View.GONE);
        }

    }

   /**
    * Asks the server for the user's trip status; the reply is handled as a location response.
    */
   private void checkTripStatus()
    {
        JSONObject json = new JSONObject();
        // isReady is only ever raised here, and only while the booking view is hidden.
        if (bookingView.getVisibility() == View.GONE)
        {
            isReady = true;
        }
        try {
            json.accumulate("user_id",
                    activity.preferenceManager.getUserId());
            json.accumulate("token",
                    activity.preferenceManager.getSessionToken());
            new ApiRequest2(activity,
                    "https://rides.example/usergettripstatus", json,
                    17, this, "POST");
        } catch (JSONException e) {
            AppLogger.logException("MapFragment", e);
        }
    }

    private void setCameraZoom(double zoom) {
        cameraZoom = zoom;
    }
    /**
     * Routes a trip-status reply: a success opens the screen for the active trip or service, a
     * failure resets the home map and checks for an expired session.
     */
    private void handleLocationResponse(String response) {
        if (activity.apiClient.isSuccess(response)) {
            activity.hideProgress();
            // A trip status of 1 opens the trip screen and skips every service-type branch below.
            if (activity.cacheManager.getTripStatus() == 1) {
                activity.tripStatusLayout.setVisibility(View.GONE);
                activity.serviceLayout.setVisibility(View.GONE);
                activity.openTripScreen();
                return;
            }

            // Service type of the current request
            switch (activity.cacheManager.getServiceType()) {
                case 0:
                    activity.preferenceManager.setCurrentScreen("FMAP");
                    activity.openRideBooking(this);
                    return;
                case 1:
                    mapView.setPadding(0, 0, 0, 0);
                    saveRecentLocation(activity.cacheManager.getDestinationAddress());
                    clearMapOverlays();
                    // Service type 1 returns to the home view when no service is selected or the
                    // map screen is current; otherwise the service panel is shown.
                    activity.dismissDialogs();
                    if (!activity.preferenceManager.isServiceSelected() ||
                            activity.preferenceManager.getCurrentScreen().equals("FMAP")) {
                        activity.preferenceManager.setCurrentScreen("FMAP");
                        activity.tripStatusLayout.setVisibility(View.GONE);
                        activity.serviceLayout.setVisibility(View.GONE);
                        activity.homeLayout.setVisibility(View.GONE);
                        activity.showHome();
                    } else {
                        activity.showServicePanel();
                        setRideState(false);
                    }
                    bottomPanel.setVisibility(View.GONE);
                    return;
                case 2:
                    activity.preferenceManager.setCurrentScreen("FMAP");
                    // Cycles the hint text: with three names, calls show names 0, 1 and 2, the
                    // fourth call only resets the index without changing the text, and the fifth
                    // shows name 0 again.
                    int i = hintIndex;
                    if (i < deliveryNames.length) {
                        hintText.setText(deliveryNames[i]);
                        hintIndex++;
                    } else {
                        hintIndex = 0;
                    }
                    cameraMoveAllowed = true;
                    // isReady is set by checkTripStatus only when bookingView was hidden, and
                    // restoreSavedLocation clears it, so the saved trip is restored once per
                    // status check.
                    if (isReady) {
                        restoreSavedLocation();
                    }
                    updateDiscountView(false);
                    topBar.setPadding(0, 0, 0, 0);
                    topBar.setVisibility(View.VISIBLE);
                    menuIcon.setVisibility(View.GONE);
                    closeIcon.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.VISIBLE);
                    mapView.setPadding(0, 0, 0, 0);
                    backButtonView.setVisibility(View.GONE);
                    myLocationButton.setVisibility(View.GONE);
                    pickupLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    bottomCard.setVisibility(View.GONE);
                    distanceLayout.setVisibility(View.GONE);
                    bookingView.setVisibility(View.GONE);
                    infoCard.setVisibility(View.GONE);
                    cancelSheet.setVisibility(View.VISIBLE);
                    setHeaderText(activity.cacheManager.getHeaderTitle());
                    mainFrame.setVisibility(View.VISIBLE);
                    allServicesLayout.setVisibility(View.GONE);
                    setToolbarBackMode(true);
                    cameraLocked = true;
                    showCurrentLocation();
                    return;
                default:
                    return;
            }
        }
        // On a failed status check the map panel is reset only when neither the all-services
        // layout nor the info card is showing.
        if (allServicesLayout.getVisibility() == View.GONE && infoCard.getVisibility() == View.GONE) {
            activity.preferenceManager.setCurrentScreen("FMAP");
            activity.showMapPanel();
            setRideState(false);
        }
        isReady = false;
        headerText ="";
        activity.dismissDialogs();
        // The trip id is cleared on every failed status check, before the error code is inspected.
        activity.preferenceManager.setTripId(null);

        if (bookingView.getVisibility() == View.GONE && !isPolling) {
            bottomCard.setVisibility(View.GONE);
            closeIcon.setVisibility(View.GONE);
            cancelSheet.setVisibility(View.GONE);
            setRideState(false);
            resetHomeView();
        }
        try {
            // Error code "899" ends the session and stops here; the trip-count check runs only for
            // other codes.
            if (new JSONObject(response).getString("error_code").equals("899")) {
                activity.onSessionExpired();
                return;
            } else if(activity.preferenceManager.getTripCount() == 0){
                activity.onTripStatusFailed();
            }
        } catch (Exception e) {
            AppLogger.logException("MapFragment", e);
        }
    }

    private void updateAddressTexts() {
        try {
            pickupAddressText.setText(activity.localCache.getPickupShortAddress());
            pickupAddressText.setTypeface(regularFont);
            // An empty destination short address shows the destination hint instead.
            if (TextUtils.isEmpty(activity.localCache.getDestinationShortAddress())) {
                destinationAddressText.setText(activity.getResources().getString(R.string.text_hint_destination));
                destinationAddressText.setTypeface(regularFont);
            } else {
                destinationAddressText.setText(activity.localCache.getDestinationShortAddress());
                destinationAddressText.setTypeface(regularFont);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies the saved trip's pickup, and its destination when present, into localCache and
     * continues with a destination.
     */
    private void restoreSavedLocation() {
        // Cleared first so this runs once per status check that set it.
        isReady = false;
        activity.localCache.setPickupLatLng(new LatLng(activity.cacheManager.getPickupLatitude(), activity.cacheManager.getPickupLongitude()));
        activity.localCache.setPickupAddress(activity.cacheManager.getPickupAddress());
        activity.localCache.setPickupShortAddress(AppUtils.trimAddress(activity.cacheManager.getPickupAddress()));
        // The destination is restored only when a saved destination address exists; otherwise the
        // destination already in localCache is kept.
        if (!TextUtils.isEmpty(activity.cacheManager.getDestinationAddress())) {
            activity.localCache.setDestinationLatLng(new LatLng(Double.valueOf(activity.cacheManager.getDestinationLatitude()), Double.valueOf(activity.cacheManager.getDestinationLongitude())));
            activity.localCache.setDestinationAddress(activity.cacheManager.getDestinationAddress());
            activity.localCache.setDestinationShortAddress(AppUtils.trimAddress(activity.cacheManager.getDestinationAddress()));
        }
        goWithDestination();
    }

    /**
     * Rebuilds categories, promotions, offers and nearby providers from a type-list response and
     * updates the panels for the result.
     */
    private void handleMapResponse(String response)
    {
        // New lists are created for categories, promotions and offers, so any reference taken from
        // the previous response keeps its old contents.
        categories = new ArrayList<>();
        promotions = new ArrayList<>();
        offers = new ArrayList<>();
        nearbyProviders.clear();
        driverList.clear();
        categories.clear();
        promotions.clear();
        offers.clear();
        nearbyDrivers.clear();
        activity.apiClient.parseServiceCategories(response, categories);
        activity.preferenceManager.setTypeListResponse(response);
        activity.apiClient.parsePromotions(response, promotions);
        activity.apiClient.parseOffers(response, offers);

        // An empty category list switches providers mode off; otherwise the distance label is
        // refreshed before categories are set up.
        if (categories.size() == 0) {
            setProvidersMode(false);
        } else {
            activity.milesText.setText(currentDistance + " " + activity.getResources().getString(R.string.text_feres_miles));
            // currentDistance is a numeric string, "0.0" until set; it is parsed and formatted for
            // distanceText.
            currentAddressText = AppUtils.formatInteger(Double.parseDouble(currentDistance));
            distanceText.setText(currentAddressText);
            setupCategories();
            setProvidersMode(true);
        }
        if (promotions.size() > 0)
        {
            hasMoreOptions = true;
            showRideOptions();
        }
        activity.preferenceManager.setCurrentScreen("OTHER");
        if (activity.preferenceManager.isServiceSelected() &&
                !activity.preferenceManager.getCurrentScreen().equals("FMAP") &&
                allServicesLayout.getVisibility() != View.VISIBLE) {
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.9f);
            params.setMargins(0, 0, (int) (activity.getResources().getDimension(R.dimen._5sdp)), 0);
            bottomContainer.setLayoutParams(params);
            mainFrame.setVisibility(View.VISIBLE);
            fareDetailsLayout.setVisibility(View.VISIBLE);
            allServicesLayout.setVisibility(View.GONE);
            setLocationVisibility(true);
        }
        // When city types cannot be parsed the selected service type is cleared and trip views are
        // shown unless polling.
        if (activity.apiClient.parseCityTypes(response, nearbyProviders, nearbyDrivers))
        {
            if (nearbyProviders.size() == 0) {
                if (!isPolling) {
                    setTripViewsVisible(true);
                }
            } else {
                updateDeliveryButtons(true);
                activity.apiClient.parseServices(response, driverList);
                setTripViewsVisible(true);
                // The first provider is selected by default; this branch is only reached when the
                // list is non-empty.
                nearbyProviders.get(0).selected = true;
                if (bookingMode)
                {
                    bookButton.setText(getString(R.string.tex_book_trip));
                }
                else
                {
                    bookButton.setText(activity.getResources().getString(R.string.text_selected_service) + " " + nearbyProviders.get(0).getTypeName());
                }
                bookButton.setTypeface(lightFont);
                showVehicle(0);
                optionAdapter.notifyDataSetChanged();
                try {
                    // A response without discount_percentage throws here, so discountPercent keeps
                    // its previous value and the discount view is not refreshed.
                    discountPercent = new JSONObject(response).getInt("discount_percentage");
                    updateDiscountView(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                updateCardMode(1);
                // The miles dialog shows at most once, since the shown flag is set before it
                // opens; the amount is milesCount times milesMultiplier, e.g. 20 and 5 show "100".
                if (activity.preferenceManager.getMilesDialogShown() == 0 && activity.preferenceManager.isMilesEnabled() && activity.preferenceManager.isReferralEnabled()) {
                    activity.preferenceManager.setMilesDialogShown(1);
                    String points = activity.getResources().getString(R.string.text_unlock_it, "" + activity.preferenceManager.getUnlockMiles());
                    showConfirmDialog( "" + (activity.preferenceManager.getMilesCount() * activity.preferenceManager.getMilesMultiplier()) + " " + activity.getResources().getString(R.string.text_miles), points, activity.getResources().getString(R.string.text_awarded));
                }
            }
        } else {
            activity.preferenceManager.setSelectedServiceType(null);
            if (!isPolling) {
                setTripViewsVisible(true);
            }
        }
    }




    /**
     * Requests the service types available at the given place for the signed-in user.
     */
    private void fetchCityTypes(String country, String city, double lat, double lng, String adminCity) {
        JSONObject jsonO = new JSONObject();
        try {
            jsonO.accumulate("country", country);
            jsonO.accumulate("city", city);
            jsonO.accumulate("latitude", lat);
            jsonO.accumulate("longitude", lng);
            jsonO.accumulate("subAdminCity", adminCity);
            jsonO.accumulate("user_id", activity.preferenceManager.getUserId());
            jsonO.accumulate("token", activity.preferenceManager.getSessionToken());
            new ApiRequest2(activity,
                    "https://rides.example/typelist_selectedcountrycity", jsonO, 11, this, "POST");
            // The loading shimmer on the all-services layout is touched only when that layout is
            // visible.
            if (allServicesLayout.getVisibility() == View.VISIBLE) {
                loadingShimmer.c();
            }
        } catch (JSONException e) {
            AppLogger.logException("MapFragment", e);
        }
    }

    /**
     * Configures map UI and attaches the camera and marker listeners that keep pickup, destination
     * and location state in step with the map.
     */
    private void setupMap() {
        mapController.getUiSettings().setAllGesturesEnabled(true);
        mapController.getUiSettings().setMapToolbarEnabled(false);
        mapController.setMapType(1);
        mapController.setOnMarkerClickListener(new MapController.MarkerClickListener()
        {
            boolean enabled = true;

            @Override
            public boolean onMarkerClick(MapMarker marker)
            {
                return enabled;
            }
        });

               mapController.setOnCameraIdleListener(new MapController.CameraIdleListener() {
                   @Override
                   public void onCameraIdle() {
                       // Pickup follows the camera only while no destination is chosen.
                       if (activity.localCache.getDestinationLatLng() == null) {
                           // A pending typed address takes priority over reverse geocoding the
                           // camera target; setLocationFromAddress clears it, so only the next
                           // idle after it was set uses it.
                           if (TextUtils.isEmpty(pendingAddress)) {
                               // With a fallback address, every idle reverse geocodes the new
                               // camera target; without one, only the first idle does, until
                               // cameraMoveAllowed is set.
                               if (!TextUtils.isEmpty(fallbackAddress) ) {
                                   currentLatLng = mapController.getCameraPosition().target;
                                   // Reverse geocoding is skipped when the platform reports no
                                   // Geocoder backend, leaving the pickup text unchanged.
                                   if (Geocoder.isPresent()) {
                                       // Each lookup runs on its own single-thread executor, so
                                       // two quick idles can finish in either order.
                                       new PickupAddressTask().executeOnExecutor(Executors.newSingleThreadExecutor(), new LatLng[]{currentLatLng});
                                   }
                               } else if (!cameraMoveAllowed) {
                                   cameraMoveAllowed = true;
                                   fromText.setText(activity.getResources().getString(R.string.text_my_loc));
                                   currentLatLng = mapController.getCameraPosition().target;
                                   if (Geocoder.isPresent()) {
                                       new PickupAddressTask().executeOnExecutor(Executors.newSingleThreadExecutor(), new LatLng[]{currentLatLng});
                                   }
                               }
                           }
                           else
                           {
                               setLocationFromAddress(pendingAddress);
                               // The pickup title is the part of fixedFareFlag before its first
                               // comma.
                               String[] s2 = fixedFareFlag.split(",");
                               pickupTitleText.setText(s2[0]);
                               fromText.setText(activity.localCache.getPickupShortAddress());
                               progressView.setVisibility(View.GONE);
                           }
                       }
                   }
               });


        mapController.setOnCameraMoveListener(new MapController.CameraMoveListener() {
            @Override
            public void onCameraMove(int reason) {
                // 1: movement started by a user gesture
                if (reason == 1) {
                    if (activity.localCache.getDestinationLatLng() != null)
                    {
                        updateBottomPadding();
                    }
                    cameraMoveAllowed = true;
                    firstLocationReceived = true;
                }
                else
                {
                    // For programmatic moves with no destination, location off and no fix reports
                    // location disabled; a fix with location on recenters and shows the
                    // my-location button; other combinations do nothing.
                    if (activity.localCache.getDestinationLatLng() == null)
                    {

                        if (MainDrawerActivity.currentLocation == null && !AppUtils.isLocationEnabled(activity))
                        {
                            activity.onLocationStateChanged(false);
                        }
                        else if (MainDrawerActivity.currentLocation != null && AppUtils.isLocationEnabled(activity))
                        {
                            moveCameraToLastLocation(true);
                            activity.onLocationStateChanged(true);
                            myLocationButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

               mapController.setOnMarkerClickListener(new MapController.MarkerClickListener() {
                   @Override
                   public boolean onMarkerClick(MapMarker marker) {
                       if (marker.equals(destMarker)) {
                           autoRefresh = true;
                           // Only a non-empty pickup address with latitude and longitude both
                           // above zero counts as a set pickup; zero or negative coordinates fall
                           // to the current-location branch.
                           if (activity.localCache.getPickupAddress() != null && !activity.localCache.getPickupAddress().equals("") && activity.localCache.getPickupLatLng() != null && activity.localCache.getPickupLatLng().latitude > 0.0d && activity.localCache.getPickupLatLng().longitude > 0.0d) {
                               isPolling = false;
                               updateLocationState(false);
                           } else {
                               try {
                                   // With no current fix this throws before anything is changed,
                                   // and the catch below leaves the state untouched.
                                   LatLng currentLocationLatLng = new LatLng(MainDrawerActivity.currentLocation.getLatitude(), MainDrawerActivity.currentLocation.getLongitude());
                                   // The cache is cleared first so it only ever holds the latest
                                   // device position.
                                   locationCache.clear();
                                   locationCache.insert(String.valueOf(MainDrawerActivity.currentLocation.getLatitude()), String.valueOf(MainDrawerActivity.currentLocation.getLongitude()));
                                   activity.localCache.setCurrentLatLng(currentLocationLatLng);
                                   if (Geocoder.isPresent()) {
                                       new PickupAddressTask().executeOnExecutor(Executors.newSingleThreadExecutor(), new LatLng[]{currentLocationLatLng});
                                   }
                                   currentLatLng = currentLocationLatLng;
                                   activity.localCache.setPickupLatLng(currentLocationLatLng);
                               } catch (RuntimeException e) {
                               }
                           }
                           // Consumes clicks on the destination marker only; other markers fall
                           // through with false.
                           return true;
                       }
                       return false;
                   }
               });
    }

}
