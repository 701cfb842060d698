package app.map;

import android.app.Dialog;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.location.Geocoder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.components.ConfirmCloseDialog;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.NotificationDialog;
import com.renlaro.rider.components.TripOrderLoadingDialog;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.Distances;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.feres.user.R;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import app.mapsdk.MapCallback;
import app.mapsdk.MapController;

import app.mapmodel.BitmapDescriptor;
import app.mapmodel.MapMarker;
import app.mapmodel.MapPolyline;
import app.mapmodel.MapPolylineOptions;

import app.adapters.OffersAdapter4;
import app.adapters.RecommendedStoresAdapter;
import app.adapters.TopRatedStoresAdapter;
import app.adapters2.ServiceListAdapter;
import app.adapters2.VehicleTypeAdapter2;
import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.LatLngInterpolator;
import app.util.LocationDb;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import org.json.JSONException;
import org.json.JSONObject;

import app.listeners.ItemClickListener;
import app.listeners.RecyclerTouchListener;

import app.models.CityType;
import app.models.ServiceItem;
import app.models.VehicleType;

import app.broadcast.LocalBroadcaster;

/**
 * Several views and lists are static, so they are shared by every instance of this fragment.
 */
public class MapFragment extends BaseFragment implements MapCallback, MainDrawerActivity.DrawerCallback {
    public static RecyclerView optionRecycler;
    public static ArrayList<ServiceItem> categories;
    public static FrameLayout mainFrame;
    public static FrameLayout allServicesLayout;
    public static RecyclerView deliveryTypeRecycler;
    private LatLng currentLatLng;
    private boolean isLoading;
    private LinearLayout vehicleTypeLayout;
    private ArrayList<CityType> nearbyProviders;
    private ArrayList<VehicleType> markerList;
    public MyFontTextView titleText;
    MapMarker pendingRequest;
    private boolean addressPending;
    private BitmapDescriptor carIcon;
    private ServiceListAdapter categoryAdapter;
    private RecyclerView categoryList;
    private String notes;
    private String paymentMethod;
    private MapMarker distanceRequest;
    private LinearLayout bottomPanel;
    private String cityKey;
    private MapMarker destinationMarker;
    private String cityId;
    private MyFontTextView destinationAddressText;
    private NotificationDialog progressDialog;
    private String countryCode;
    private MyFontTextView destinationText;
    private TripOrderLoadingDialog loadingDialog;
    private String selectedCity;
    private RecommendedStoresAdapter paymentAdapter;
    private MyFontEdittextView nameInput;
    private TopRatedStoresAdapter topRatedAdapter;
    private String pickupCity;
    private MyFontEdittextView phoneInput;
    private ArrayList<Store> filteredStores;
    private String dropoffCity;
    private Runnable pulseRunnable;
    private ShimmerFrameLayout shimmerLayout;
    private ArrayList deliveryItems;
    private MyFontTextView subtitleText;
    private ArrayList<LatLng> routePoints;
    private Dialog alertDialog;
    private RecyclerView extraList;
    private ImageView backIcon;
    private OffersAdapter4 offersAdapter;
    private MapPolyline routePolyline;
    private ImageView carImage;
    private MapPolylineOptions polylineOptions;
    private VehicleTypeAdapter2 optionAdapter;
    private View.OnKeyListener keyListener;
    private MapPolyline activePolyline;
    private String[] deliveryNames;
    private String lastCity;
    private LocalBroadcaster broadcastManager;
    private MyFontTextView etaText;
    private TripEventReceiver tripEventReceiver;
    private MapController mapController;
    private long lastClickTime;
    public LocationDb locationCache;
    private CameraPosition cameraPosition;
    private ImageView callCenterIcon;
    private Typeface appTypeface;
    public ArrayList<Distances> distanceList;
    private List<LatLng> estimatedPath;
    private ConfirmCloseDialog confirmCloseDialog;
    private MapPolyline destinationPolyline;
    ImageView addEmailIcon;
    private String dropoffAddress;
    private boolean autoRefresh;
    private String cityName;
    private String fixedFareFlag = "";
    private boolean bookingInProgress = false;
    private boolean cancelPending = false;
    private boolean requestPending = false;
    private int discountPercent = 0;
    private String pendingRequestId = "";
    private String deliveryTypeId = "";
    private String deliveryNote = "";
    private boolean isMapReady = false;
    private String activeGoalId = "";
    private String activeGoalTarget = "";
    private String activeGoalDone = "";
    private float distance = 0.0f, extraDistance = 0.0f, extraFare = 0.0f, totalFare = 0.0f;

    /**
     * Category taps are routed by item name: Taxi, Food, Bus, Mart, Delivery and Reward. Any other
     * name only marks the item selected.
     */
    private void setupCategories() {
        categoryAdapter = new ServiceListAdapter(activity, categories);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(activity);
        layoutManager1.z2(RecyclerView.HORIZONTAL);
        layoutManager.z2(RecyclerView.HORIZONTAL);
        categoryList.setLayoutManager(layoutManager);
        categoryList.j(new RecyclerTouchListener(activity, categoryList, new ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                categories.get(position).selected = true;
                categoryAdapter.notifyDataSetChanged();
                String cat = categories.get(position).getName();
                if (cat.equals("Taxi")) {
                    // Taxi blocks on disabled GPS only when location is required. Food and
                    // Delivery block whenever GPS is off.
                    if (!AppUtils.isGpsEnabled(activity) && activity.preferenceManager.isLocationRequired()){
                         activity.showMapDialog();
                    }
                    else {
                        lastCity = "";
                        activity.preferenceManager.putSelectedService("Taxi");
                        destinationAddressText.setHintTextColor(androidx.core.content.a_2.c(activity, R.color.color_app_text));
                        autoRefresh = true;
                        activity.localCache.clear();
                        if (MainDrawerActivity.currentLocation != null) {
                            // A source only counts as ready when it has a non-empty address and a
                            // location with both coordinates nonzero. A coordinate of exactly 0.0
                            // is treated as unset.
                            if (activity.localCache.getSourceAddress() != null && !"".equals(activity.localCache.getSourceAddress()) && activity.localCache.getSourceLocation() != null &&
                                    activity.localCache.getSourceLocation().latitude != 0.0 && activity.localCache.getSourceLocation().longitude != 0.0) {
                                activity.preferenceManager.putCurrentScreen("FMAP");
                                // A running trip that has ended goes to feedback. A running trip
                                // that has not ended hides trip info, bottom navigation and nav
                                // points, then opens the trip screen. Otherwise the map is shown.
                                if (activity.cacheManager.getTripRunning() == 1) {
                                    if (activity.cacheManager.getTripEnded() == 1) {
                                        activity.showFeedbackFragment();
                                    } else {
                                        activity.tripInfoLayout.setVisibility(View.GONE);
                                        activity.bottomNavigation.setVisibility(View.GONE);
                                        activity.navPointsLayout.setVisibility(View.GONE);
                                        activity.showTripFragment();
                                    }
                                } else {
                                    mainFrame.setVisibility(View.VISIBLE);
                                    allServicesLayout.setVisibility(View.GONE);
                                    activity.navPointsLayout.setVisibility(View.GONE);
                                    showMapLayout(true);
                                }
                            } else {
                                // With no ready source, the current location becomes the source.
                                // The location cache is cleared first so it holds only this point.
                                try {
                                    LatLng latLng = new LatLng(MainDrawerActivity.currentLocation.getLatitude(), MainDrawerActivity.currentLocation.getLongitude());
                                    locationCache.clearLocations();
                                    locationCache.addLocation(String.valueOf(MainDrawerActivity.currentLocation.getLatitude()), String.valueOf(MainDrawerActivity.currentLocation.getLongitude()));
                                    activity.localCache.setSourceLatLng(latLng);
                                    // Without a platform geocoder, the address is looked up
                                    // through reverseGeocode instead. Each pass creates a new
                                    // single-thread executor.
                                    if (Geocoder.isPresent()) {
                                        new PickupAddressTask().executeOnExecutor(Executors.newSingleThreadExecutor(), latLng);
                                    } else {
                                        reverseGeocode(latLng);
                                    }
                                    currentLatLng = latLng;
                                    activity.localCache.setCurrentLatLng(latLng);
                                } catch (RuntimeException e) {
                                    Log.d("rcvServices", e.getMessage());
                                }
                            }
                        } else {
                            // With no current location, a required-location setup only shows a
                            // toast. Otherwise it routes the same way as a ready source.
                            if (activity.preferenceManager.isLocationRequired()){
                                AppUtils.showToast("Looking for address", activity);
                            }else {
                                activity.preferenceManager.putCurrentScreen("FMAP");
                                if (activity.cacheManager.getTripRunning() == 1) {
                                    if (activity.cacheManager.getTripEnded() == 1) {
                                        activity.showFeedbackFragment();
                                    } else {
                                        activity.tripInfoLayout.setVisibility(View.GONE);
                                        activity.bottomNavigation.setVisibility(View.GONE);
                                        activity.navPointsLayout.setVisibility(View.GONE);
                                        activity.showTripFragment();
                                    }
                                } else {
                                    mainFrame.setVisibility(View.VISIBLE);
                                    allServicesLayout.setVisibility(View.GONE);
                                    activity.navPointsLayout.setVisibility(View.GONE);
                                    showMapLayout(true);
                                }
                            }
                        }
                        // The title and onServiceSelected run on every Taxi path that gets past
                        // the GPS check, including the toast-only one.
                        titleText.setText(activity.getResources().getString(R.string.text_where_to_go));
                        activity.onServiceSelected();
                    }
                }
                if (cat.equals("Food")) {
                    activity.preferenceManager.putFromService(true);
                    if (!AppUtils.isGpsEnabled(activity)){
                        activity.showMapDialog();
                    }else {
                        // Without a cached source address, Food does nothing beyond setting the
                        // from-service flag.
                        if (activity.localCache.getSourceAddress() != null) {
                            activity.isPendingTripScreen = false;
                            activity.openStores("Food");
                            activity.preferenceManager.putSelectedService("Food");
                            activity.preferenceManager.putCurrentScreen("OTHER");
                        }
                    }
                }
                if (cat.equals("Bus")) {
                    activity.isPendingTripScreen = false;
                    activity.preferenceManager.putCurrentScreen("OTHER");
                }
                if (cat.equals("Mart")) {
                    activity.isPendingTripScreen = false;
                    // Mart stores the selected service as "Service", not "Mart".
                    activity.preferenceManager.putSelectedService("Service");
                    activity.preferenceManager.putCurrentScreen("OTHER");
                    activity.openHome();
                }
                if (cat.equals("Delivery")) {
                    activity.preferenceManager.putFromService(true);
                    if (!AppUtils.isGpsEnabled(activity)){
                        activity.showMapDialog();
                    }else {
                        lastCity = "";
                        nearbyProviders.clear();
                        activity.preferenceManager.putSelectedService("Delivery");
                        titleText.setText(activity.getResources().getString(R.string.text_where_to_deliver));
                        autoRefresh = true;
                        activity.localCache.clear();
                        activity.isPendingTripScreen = false;
                        if (MainDrawerActivity.currentLocation != null) {
                            // Delivery opens its screen only when the cached source is complete.
                            // Otherwise only the reset state and the selected service remain.
                            if (activity.localCache.getSourceAddress() != null && !"".equals(activity.localCache.getSourceAddress()) && activity.localCache.getSourceLocation() != null
                                    && activity.localCache.getSourceLocation().latitude != 0.0 && activity.localCache.getSourceLocation().longitude != 0.0) {
                                activity.preferenceManager.putCurrentScreen("OTHER");
                                activity.openDegdeg();

                            }
                        } else {
                            AppUtils.showToast("Looking for address", activity);
                        }


                    }
                }
                if (cat.equals("Reward")) {
                    activity.isPendingTripScreen = false;
                    activity.openPointsDisplay();
                    activity.preferenceManager.putCurrentScreen("OTHER");
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        categoryList.setAdapter(categoryAdapter);
    }
    /**
     * Dialogs are removed only after the response parses as JSON. An invalid response is only
     * logged and leaves them open.
     */
    private void handleGoalResponse2(String response) {
        try {
            JSONObject reader = new JSONObject(response);
            AppUtils.removeProgressDialog();
            dismissLoadingDialog();
            // On success, the stored goal and the three local goal fields are cleared together.
            if (reader.getBoolean("success")) {
                activity.preferenceManager.putGoal(null);
                activeGoalId = "";
                activeGoalTarget = "";
                activeGoalDone = "";
                showMessageDialog(getString(R.string.text_un_set_goals));
            } else {
                showMessageDialog(getString(R.string.error_code_1811));
            }
        } catch (JSONException e) {
            AppLogger.handleException("MapFragment", e);
        }
    }
    /**
     * The reference is dropped only when the dialog was showing. A dialog that isn't showing keeps
     * its reference.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * Each call registers tripEventReceiver for the five trip-event actions.
     */
    private void registerRideReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("renlaro.client.ACCEPTED");
        intentFilter.addAction("renlaro.client.PROVIDER_STARTED");
        intentFilter.addAction("renlaro.client.NO_PROVIDER_FOUND");
        intentFilter.addAction("renlaro.client.TRIP_CANCEL_BY_PROVIDER");
        intentFilter.addAction("renlaro.client.PROVIDER_FORWARDED");
        broadcastManager.registerReceiver(tripEventReceiver, intentFilter);
    }

    /**
     * Only 0 and 1 are written, to both the cache and preferences so they stay in step. Any other
     * value changes nothing. The log shows the mode as it was before the write.
     */
    private void updateCardMode(int selected) {
        AppLogger.log("updateCardUi", String.valueOf(activity.preferenceManager.getCardMode()));
        if (selected == 0) {
            activity.cacheManager.setCardMode(0);
            activity.preferenceManager.putCardMode(0);
        } else {
            try {
                if (selected == 1) {
                    activity.cacheManager.setCardMode(1);
                    activity.preferenceManager.putCardMode(1);
                }
            } catch (Exception e) {
                AppLogger.handleException("MapFragment", e);
            }
        }
    }
    private void setupOptionList() {
        // The list is recreated on each call and handed to the adapter, which sees the swaps made
        // on tap.
        nearbyProviders = new ArrayList<>();
        optionAdapter = new VehicleTypeAdapter2(activity, nearbyProviders);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(activity);
        optionRecycler.setLayoutManager(layoutManager1);
        optionRecycler.j(new RecyclerTouchListener(activity, optionRecycler, new ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // All selections are cleared first, so exactly one option ends up selected.
                for (int i = 0; i < nearbyProviders.size(); i++) {
                    nearbyProviders.get(i).selected = false;
                }
                // Move the tapped option to the top of the list
                if (position > 0) {
                    CityType temp = nearbyProviders.get(position);
                    CityType temp2 = nearbyProviders.get(0);
                    nearbyProviders.set(0, temp);
                    nearbyProviders.set(position, temp2);
                    nearbyProviders.get(0).selected = true;
                    position = 0;
                } else {
                    nearbyProviders.get(position).selected = true;
                    if (!AppUtils.isScheduledTrip()) {
                        updateScheduledState();
                    }
                }

                optionAdapter.notifyDataSetChanged();
                showVehicle(position);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        optionRecycler.setAdapter(optionAdapter);
    }

    /**
     * The shimmer is stopped and hidden in both branches. An empty store list hides
     * vehicleTypeLayout instead of building the list.
     */
    private void setupStoreList() {
        if (filteredStores.size() > 0) {
            vehicleTypeLayout.setVisibility(View.VISIBLE);
            shimmerLayout.d();
            shimmerLayout.setVisibility(View.GONE);
            paymentAdapter = new RecommendedStoresAdapter(filteredStores, activity);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
            deliveryTypeRecycler.setLayoutManager(layoutManager);
            deliveryTypeRecycler.j(new RecyclerTouchListener(activity, deliveryTypeRecycler, new ItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    BrafoLocation brafoLocation = new BrafoLocation();
                    // The store location list is read as latitude at index 0 and longitude at
                    // index 1.
                    if (filteredStores.get(position).getLocation().size() > 0){
                        brafoLocation.setLat(filteredStores.get(position).getLocation().get(0));
                        brafoLocation.setLng(filteredStores.get(position).getLocation().get(1));
                        activity.localStore.setBrafoLocation(brafoLocation);
                        computeDistancesToBrafoLocations();
                    }

                    // Fare is the first store's base price, plus the distance beyond its base
                    // distance times its per-unit price. For example, distance 7, base distance 3,
                    // per-unit 10 and base price 50 give 4 extra units, an extra fare of 40 and a
                    // total of 90. At or below the base distance the total is the base price
                    // alone.
                    if (distance > filteredStores.get(0).getBase_price_distance()) {
                        extraDistance = distance - filteredStores.get(0).getBase_price_distance();
                        extraFare = extraDistance * filteredStores.get(0).getPrice_per_unit_distance();
                        totalFare = extraFare + filteredStores.get(0).getBase_price();
                        activity.preferenceManager.putEstimatedFare(totalFare);
                    } else {
                        totalFare = filteredStores.get(0).getBase_price();
                    }
                    // The estimated fare is written in both branches. The discount fare equals the
                    // total for any store with a positive discount, and is 0.0 otherwise.
                    if (filteredStores.get(position).getDiscount() > 0) {
                        activity.preferenceManager.putEstimatedFare(totalFare);
                        activity.preferenceManager.putDiscountFare(totalFare);
                    } else {
                        activity.preferenceManager.putEstimatedFare(totalFare);
                        activity.preferenceManager.putDiscountFare(0.0);
                    }
                    activity.preferenceManager.putFromService(true);
                    if (!AppUtils.isGpsEnabled(activity)){
                        activity.showMapDialog();
                    }else {
                        if (activity.localCache.getSourceAddress() != null) {
                            activity.openStoreProducts(filteredStores.get(position), view, null, false);
                        }
                    }
                }


                @Override
                public void onLongClick(View view, int position) {
                    // A long press makes the list non-focusable.
                    deliveryTypeRecycler.setFocusable(false);

                }
            }));
            deliveryTypeRecycler.setAdapter(paymentAdapter);
        } else {
            vehicleTypeLayout.setVisibility(View.GONE);
            shimmerLayout.d();
            shimmerLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Animates the marker from the position of each vehicle whose id matches to end. With
     * duplicate ids it animates once per match, and with no match nothing happens.
     */
    private void drawPlaceRoute(MapMarker removePolyline, String vehicleId, final LatLng end) {
        for (VehicleType place : markerList) {
            if (place.getId().equals(vehicleId)) {
                final LatLng start = place.getLatLng();

                animateMarker(removePolyline, start, end, new LatLngInterpolator.Linear());

            }
        }
    }
    /**
     * Checks run in a fixed order and the first failure wins. The name needs at least 3
     * characters. The phone must be non-empty, must not start with 0, and must be exactly 9
     * characters starting with 9. A delivery type must be chosen. Focus moves to the failing input
     * for every check except the delivery type.
     */
    private boolean validateReceiver() {
        CharSequence errMessage = null;
        int phonelength = phoneInput.getText().toString().length();
        if (TextUtils.isEmpty(nameInput.getText().toString()) || nameInput.getText().toString().length() < 3) {
            errMessage = activity.getResources().getString(R.string.receiverName_error);
            nameInput.requestFocus();
        } else if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            errMessage = activity.getResources().getString(R.string.msg_enter_number);
            phoneInput.requestFocus();
        } else if (TextUtils.equals(String.valueOf(phoneInput.getText().toString().charAt(0)), "0")) {
            errMessage = activity.getResources().getString(R.string.msg_enter_remove_zero);
            phoneInput.requestFocus();
        } else if (!(phonelength <= 9 && phonelength >= 9) || !phoneInput.getText().toString().startsWith("9")) {
            errMessage = activity.getResources().getString(R.string.msg_enter_valid_number);
            phoneInput.requestFocus();
        } else if (TextUtils.isEmpty(deliveryTypeId)) {
            errMessage = activity.getResources().getString(R.string.text_typename_error);
        }
        if (errMessage != null) {
            AppUtils.showToast(errMessage.toString(), activity);
            return false;
        } else {
            return true;
        }
    }

    private void createDeliveryRequest(String destination, String recieverName, String recieverPhone, String description, String deliveryType, String d_typeId) {
        JSONObject jsonObject = new JSONObject();
        // The flag is set before the payload is built, so it stays true even when a JSONException
        // stops the request.
        bookingInProgress = true;
        try {
            jsonObject.accumulate("source_address", activity.localCache.getSourceAddress());
            // Source coordinates are left out entirely when no source location is cached, unlike
            // the destination fields.
            if (activity.localCache.getSourceLocation() != null) {
                jsonObject.accumulate("latitude", activity.localCache.getSourceLocation().latitude);
                jsonObject.accumulate("longitude", activity.localCache.getSourceLocation().longitude);
            }
            if (activity.localCache.getDestinationLocation() != null) {
                jsonObject.accumulate("destination_address", activity.localCache.getDestinationAddress());
                jsonObject.accumulate("d_latitude", activity.localCache.getDestinationLocation().latitude);
                jsonObject.accumulate("d_longitude", activity.localCache.getDestinationLocation().longitude);
            } else {
                jsonObject.accumulate("destination_address", "");
                jsonObject.accumulate("d_latitude", "");
                jsonObject.accumulate("d_longitude", "");
            }
            jsonObject.accumulate("user_id", activity.preferenceManager.getUserId());
            jsonObject.accumulate("token", activity.preferenceManager.getSessionToken());
            jsonObject.accumulate("timezone", AppUtils.getTimeZone());
            // First and last names are joined with a single space.
            jsonObject.accumulate("fullname", (activity.preferenceManager.getFirstName() + " " + activity.preferenceManager.getLastName()));
            jsonObject.accumulate("phone", activity.preferenceManager.getPhone());
            // The destination argument goes under destination_location_details, while
            // destination_address comes from the cached destination.
            jsonObject.accumulate("destination_location_details", destination);
            jsonObject.accumulate("reciever_name", recieverName);
            jsonObject.accumulate("reciever_phone", recieverPhone);
            jsonObject.accumulate("description", description);
            jsonObject.accumulate("typename", deliveryType);
            jsonObject.accumulate("delivery_type_id", d_typeId);
            new ApiRequest2(activity, "https://api.example/create_delivery", jsonObject, 88, MapFragment.this, "POST");
            AppUtils.showProgressDialog(activity, activity.getResources().getString(R.string.msg_waiting_for_request_trip), false, null);
        } catch (JSONException e) {
            AppLogger.handleException("MapFragment", e);
        }
    }

}
