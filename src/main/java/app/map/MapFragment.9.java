package app.map;

import android.app.Dialog;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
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
import com.renlaro.rider.components.ConfirmCloseDialog;
import com.renlaro.rider.components.CustomEventMapView;
import com.renlaro.rider.components.FareDetailsDialog;
import com.renlaro.rider.components.LoadingIndicator;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.NoticeDialog;
import com.renlaro.rider.components.ScheduleSuccessDialog;
import com.renlaro.rider.components.TripOrderLoadingDialog;
import com.renlaro.rider.components.WaitingDialog;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import mapapi.CameraUpdateFactory;
import mapapi.MapCallback;
import mapapi.MapController;

import mapobjects.MapMarker;
import mapobjects.MapPolyline;

import app.adapters.TopRatedStoresAdapter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import models.CityType;
import models.DeliveryType;
import models.GoalItem;
import models.RecentLocation;

import app.adapters2.RecentLocationsAdapter;
import app.adapters2.ServiceListAdapter;
import app.util.AppLogger;
import app.util.LocationDb;

/**
 * Map screen that keeps the map, the booking panels and the trip dialogs in step with location
 * updates and server responses. The static views can be reached from other classes without a
 * fragment instance.
 */
public class MapFragment extends BaseFragment implements MapCallback, MainDrawerActivity.DrawerCallback {

    public static RecyclerView bottomRecyclerView;
    public static View bookingView;
    public static View cancelSheet;
    public static View backButtonView;
    public static FrameLayout mainFrame;
    public static FrameLayout allServicesLayout;
    public static LinearLayout emergencyTypeLayout;
    private LatLng currentLatLng;
    private LinearLayout vehicleTypeLayout;
    private LinearLayout driverInfoLayout;
    private ArrayList<CityType> nearbyProviders;
    public MyFontTextView titleText;
    private LinearLayout commercialsLayout;
    private LinearLayout etaLayout;
    private int vehicleTypeId;
    private LoadingIndicator cancelRideDialog;
    private RecentLocationsAdapter recentLocationsAdapter;
    private GoalsDialog loadingDialog2;
    private String pickupLabel;
    private RecyclerView categoryList;
    private String dropoffLabel;
    private LinearLayout distanceLayout;
    private MapMarker driverMarker;
    private ShimmerFrameLayout loadingShimmer;
    private ArrayList<GoalItem> goals;
    private String destinationAddress;
    private LinearLayout bottomBarLayout;
    private MapMarker dropoffMarker;
    public LinearLayout bookingPanel;
    private String dropoffCity;
    private LinearLayout pickupAddressLayout;
    public LinearLayout fareDetailsLayout;
    private String dropoffAddress;
    public LinearLayout bottomContainer;
    private String destinationCity;
    private ArrayList<DeliveryType> deliveryTypes;
    private String paymentMethod;
    private String notes;
    private LinearLayout promoLayout;
    private ConfirmCloseDialog infoView;
    private Handler uiHandler;
    private MyFontEdittextView searchInput;
    private TopRatedStoresAdapter topRatedStoresAdapter;
    private String lastCity;
    private Runnable pulseWave;
    private ArrayList<Store> stores;
    private String couponCode;
    private Runnable pulseStep;
    private String pickupLocationText;
    private ImageView centerPin;
    private double distanceKm;
    private LinearLayout favouriteAddressLayout;
    private MapMarker userMarker;
    private ShimmerFrameLayout offersShimmer;
    private double estimatedAmount;
    private LinearLayout bottomLayout;
    private ArrayList<MapMarker> activeRequests;
    private ShimmerFrameLayout shimmerLayout;
    private double storeLongitude;
    private ArrayList<LatLng> routePoints;
    private MyFontTextView progressText;
    private RecyclerView extraList;
    private String couponLabel;
    private MapPolyline destinationPolyline;
    private FareDetailsDialog fareDialog;
    private NoticeDialog confirmDialog;
    private MyFontTextView etaText;
    private MyFontTextView destinationText2;
    private MapPolyline routePolyline;
    private String[] deliveryNames;
    private String lastCity2;
    private RecyclerView recentLocationsList;
    private MyFontTextView addressText;
    private CoordinatorLayout coordinatorLayout;
    private ServiceListAdapter serviceListAdapter;
    private ImageView arrowIcon;
    private double latitude;
    private CardView infoCard;
    private ArrayList<RecentLocation> recentLocations;
    private double longitude;
    private MapController mapController3;
    public LocationDb locationCache;
    BottomSheetBehavior searchSheetBehavior;
    private CustomEventMapView mapView;
    public boolean cameraInitialized;
    BottomSheetBehavior cancelBehavior;
    private CameraPosition cameraPosition;
    BottomSheetBehavior rideLaterBehavior;
    private ImageView backIcon3;
    BottomSheetBehavior fareSheetBehavior;
    CoordinatorLayout bottomSheet2;
    private ImageView myLocationIcon;
    private ImageView clearButton;
    private TripOrderLoadingDialog cartStore;
    private Handler statusHandler;
    private ScheduledExecutorService nearbyScheduler;
    private boolean nearbyRunning;
    private ArrayList<JSONObject> rawResponses;
    private ScheduleSuccessDialog pickupDialog;
    private boolean autoRefresh;
    private WaitingDialog infoDialog;
    private String cityName;
    private int routeIndex = 0;
    private boolean bookingInProgress = false;
    private boolean cancelPending = false;
    private boolean searchPending = false;
    private Dialog tripDialog = null;
    private String pendingAddress = "";
    private String fixedFareFlag = "";
    private boolean cameraMoveAllowed = false;
    private boolean firstLocationReceived = false;
    private boolean cameraFollowing = false;
    private boolean dropoffMode = false;
    private int deliveryType = 0;
    private String deliveryNote = "";
    private int hintIndex = 0;
    private boolean cameraLocked = false;
    private boolean bookingMode = false;
    private boolean hasMoreOptions = false;
    private Calendar pickupCalendar = Calendar.getInstance();
    private Calendar dropoffCalendar = Calendar.getInstance();
    private boolean scheduledTrip = false;
    private boolean geocoderUnavailable = false;
    private boolean isPolling = false;
    private String activeGoalId = "";
    public boolean nearbyEnabled = false;
    public boolean detailsVisible = false;
    private boolean nearbyRefreshed = false;
    private boolean detailsRefreshed = false;

    /* -------------------------------------------------
     * 10 SEC TIMER
     * ------------------------------------------------- */

    public void startNearbyUpdates() {
        // The flag stops a second executor from being created while one is running. Each tick only
        // posts an empty message, so the real work runs on whatever thread statusHandler is bound
        // to. The first tick fires at once, and later ticks come 10 seconds after the previous one
        // ends, not on a fixed clock.
        if (!nearbyRunning) {
            nearbyScheduler = Executors.newSingleThreadScheduledExecutor();
            nearbyScheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    Message message = statusHandler.obtainMessage();
                    statusHandler.sendMessage(message);
                }
            }, 0, 10, TimeUnit.SECONDS);

            AppLogger.log("MapFragment", "Near provider Schedule Start");

            nearbyRunning = true;

        }
    }


    /**
     * Shuts the pool down gently, waits up to 60 seconds, then forces it and waits up to 60 more,
     * so a call can block its thread for up to two minutes. The flag is cleared even if the pool
     * never terminates, so the next start always builds a new executor.
     */
    public void stopNearbyUpdates() {
        if (nearbyRunning) {
            AppLogger.log("MapFragment", "Near provider Schedule Stop");

            nearbyScheduler.shutdown();
            try {
                if (!nearbyScheduler.awaitTermination(60, TimeUnit.SECONDS)) {
                    nearbyScheduler.shutdownNow();
                    if (!nearbyScheduler.awaitTermination(60, TimeUnit.SECONDS)) {
                        AppLogger.log("MapFragment", "Pool did not terminate");
                    }
                }
            } catch (InterruptedException e) {
                AppLogger.logError("MapFragment", e);
                nearbyScheduler.shutdownNow();
                // Restores the interrupt flag that awaitTermination cleared, so code further up
                // the stack still sees the interruption.
                Thread.currentThread().interrupt();
            }

            nearbyRunning = false;

        }
    }

    /**
     * Each dismiss helper nulls its field after dismissing, so the next show builds a new dialog.
     */
    protected void dismissLoadingDialog() {
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
            loadingDialog2 = null;
        }
    }

    /**
     * State is reset only when the dialog is actually showing: polling stops, the cached trip is
     * cleared, and auto refresh is re-armed. The dialog is then dismissed and nulled, so the next
     * show builds a fresh one.
     */
    protected void dismissCancelDialog() {
        if ((cancelRideDialog != null) && (cancelRideDialog.isShowing())) {
            autoRefresh = true;
            cancelPending = false;
            activity.localCache.clearTrip();
            isPolling = false;
            setBookingState(false);

            cancelRideDialog.dismiss();
            cancelRideDialog = null;
        }
    }

    protected void dismissPickupDialog() {
        if ((pickupDialog != null) && (pickupDialog.isShowing())) {
            pickupDialog.dismiss();
            pickupDialog = null;
        }
    }

    // Dispatches a server response to its handler by request code.
    @Override
    public void onServerResponse(String response, int requestCode) {
        // Null or empty responses are dropped before dispatch. Request codes not listed below are
        // ignored without logging.
        if (TextUtils.isEmpty(response))
            return;

        switch (requestCode) {

            case 10:
                AppLogger.log("CREATE_TRIP", response);

                // The booking flags are cleared before the handler runs, so the handler and any UI
                // it triggers see booking as finished.
                bookingInProgress = false;
                cameraLocked = true;
                bookingMode = false;
                activity.showToolbar();

                handleTripStatusResponse(response);
                break;

            case 11:
                AppLogger.log("GET_VEHICLE_TYPE", response);
                handleMapResponse(response);
                break;

            case 15:
                AppLogger.log("CANCEL_TRIP", response);
                handleCancelResponse(response);
                break;

            case 17:
                AppLogger.log("USER_GET_TRIP_STATUS", response);
                handleLocationResponse(response);
                break;

            case 21:
                AppLogger.log("GET_PROVIDER_INFO", response);
                handleLocationText(response);
                break;

            case 23:
                AppLogger.log("DISTANCE_MATRIX", response);
                handleDistanceMatrixResponse(response);
                break;

            case 24:
                AppLogger.log("GET_NEARBY_PROVIDER", response);
                handleProvidersResponse(response);
                break;

            case 29:
                AppLogger.log("CREATE_FUTURE_TRIP", response);
                bookingMode = false;
                bookingInProgress = false;
                activity.showToolbar();
                handleCreateFutureTripResponse(response);
                break;

            case 41:
                AppLogger.log("DIRECTIONS_RES", response);
                handleDirectionsResponse(response);
                break;

            case 55:
                AppLogger.log("PAY_PENDING_PAYMENT", response);
                handlePendingPaymentResponse(response);
                break;

            case 64:
                AppLogger.log("GEOCODE_APT_FOR_ADDRESS", response);
                handleGeocodeApartmentResponse(response);
                break;


            case 88:
                AppLogger.log("CREATE_DELIVERY", response);
                handleBookingResponse(response);
                break;

            case 89:
                AppLogger.log("TYPE_DELIVERY", response);
                searchStores(response);
                break;

            case 91:
                AppLogger.log("GEOCODE_APT_FOR_PICKUP_ADDRESS", response);
                handleGeocodeResponse(response);
                break;

            case 494:
                AppLogger.log("CALCULATE_TRIP_FARES", response);
                handleEstimationResponse(response);
                break;


            case 795:
                AppLogger.log("USER_SET_WEEKLY_GOAL", response);
                handleGoalResponse(response);
                break;

            case 796:
                AppLogger.log("USER_UNSET_WEEKLY_GOAL", response);
                handleGoalResponse2(response);
                break;


            case 10000:
                AppLogger.log("DIRECTION_TO_DRIVER", response);
                handleDirectionToDriverResponse(response);
                break;

            case 11000:
                AppLogger.log("DIRECTION_TO_DESTINATION", response);
                handleDirectionToDestinationResponse(response);
                break;

        }
    }


    protected void dismissInfoDialog() {
        if ((infoDialog != null) && (infoDialog.isShowing())) {
            infoDialog.dismiss();
            infoDialog = null;
        }
    }

    @Override
    public void onLocationReceived(Location location) {
        if (location != null) {
            MainDrawerActivity.currentLocation = location;

            // With no trip id and no cached trip, follow mode is forced back on. The camera then
            // tracks the user only while no trip id exists.
            if (activity.preferenceManager.getTripId() == null && activity.localCache.getCurrentTrip() == null) {
                cameraMoveAllowed = false;
            }

            if (!cameraMoveAllowed && activity.preferenceManager.getTripId() == null) {
                try {
                    // The first fix jumps the camera. Later fixes animate, so the view glides
                    // rather than snaps between updates.
                    if (!firstLocationReceived) {
                        firstLocationReceived = true;
                        mapController3.moveCamera(CameraUpdateFactory.newCameraPosition((new CameraPosition.Builder()).target(new LatLng(location.getLatitude(), location.getLongitude()))
                                .e(16f).build()));
                    } else {
                        AppLogger.log("onLocationReceived__", "location is changed.");
                        mapController3.animateCamera(CameraUpdateFactory.newCameraPosition((new CameraPosition.Builder()).target(new LatLng(location.getLatitude(), location.getLongitude()))
                                .e(16f).build()));
                    }
                } catch (RuntimeException ignore) {
                }
            }
        }
    }


    public void dismissTripDialog() {
        // Dismiss the trip loading dialog if it is currently showing
        if (cartStore != null && cartStore.isShowing()) {
            cartStore.dismiss();
            cartStore = null;
        }
    }


    /**
     * true shows the service list and hides the booking panel. false hides the taxi views and
     * stores the service title " Taxi" exactly, including its leading space.
     */
    public void setTaxiMode(boolean id) {
        if (id) {

            bottomRecyclerView.setVisibility(View.VISIBLE);
            bookingPanel.setVisibility(View.GONE);
            coordinatorLayout.setVisibility(View.GONE);

        } else {

            emergencyTypeLayout.setVisibility(View.GONE);
            bottomRecyclerView.setVisibility(View.GONE);
            bottomBarLayout.setVisibility(View.GONE);
            backIcon3.setVisibility(View.GONE);
            activity.preferenceManager.setServiceTitle(" Taxi");
        }
    }


    /**
     * Both branches stop and hide the loading shimmer. Only the visible list differs.
     */
    public void setProvidersMode(boolean id) {
        if (id) {

            categoryList.setVisibility(View.VISIBLE);
            bottomRecyclerView.setVisibility(View.GONE);
            bookingPanel.setVisibility(View.GONE);

            loadingShimmer.d();
            loadingShimmer.setVisibility(View.GONE);

        } else {

            categoryList.setVisibility(View.GONE);
            bookingPanel.setVisibility(View.VISIBLE);
            loadingShimmer.d();
            loadingShimmer.setVisibility(View.GONE);

        }
    }


    /**
     * Each panel is loaded only while its layout is still GONE, meaning it has not been filled
     * yet. Otherwise its shimmer is stopped and hidden. The refreshed flags record that an enabled
     * section was handled during this pass.
     */
    public void refreshPanels() {
        if (detailsVisible) {
            detailsRefreshed = true;
            if (vehicleTypeLayout.getVisibility() == View.GONE) {
                loadStoresByType(3);
            } else {
                shimmerLayout.d();
                shimmerLayout.setVisibility(View.GONE);
            }
            if (driverInfoLayout.getVisibility() == View.GONE) {
                loadTopRatedStores();

            } else {
                shimmerLayout.d();
                shimmerLayout.setVisibility(View.GONE);
            }
        } else {
            shimmerLayout.d();
            shimmerLayout.setVisibility(View.GONE);
        }

        if (nearbyEnabled) {
            nearbyRefreshed = true;
            if (extraList.getVisibility() == View.GONE) {
                loadOffers();
            } else {
                offersShimmer.d();
                offersShimmer.setVisibility(View.GONE);
            }
        } else {
            offersShimmer.d();
            offersShimmer.setVisibility(View.GONE);
        }

        // These two sections have no enable flag and are loaded whenever their layout is still
        // hidden.
        if (etaLayout.getVisibility() == View.GONE) {
            loadStores();
        }

        if (commercialsLayout.getVisibility() == View.GONE) {
            loadCommercials();
        }


    }

    public void setRideState(boolean isMapVisible) {

        // Showing the map does nothing while a trip id exists, so an active trip's layout is never
        // overwritten here.
        if (isMapVisible) {

            if (activity.preferenceManager.getTripId() == null) {

                updateDiscountView(false);
                infoCard.setVisibility(View.VISIBLE);
                bookingView.setVisibility(View.VISIBLE);
                pickupAddressLayout.setVisibility(View.VISIBLE);
                mainFrame.setVisibility(View.VISIBLE);
                allServicesLayout.setVisibility(View.GONE);

                setBottomSheetExpanded(true);

                backIcon3.setVisibility(View.GONE);
                favouriteAddressLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                updateLocationLabels();
                coordinatorLayout.setVisibility(View.GONE);
            }
        } else {

            coordinatorLayout.setVisibility(View.VISIBLE);
            backIcon3.setVisibility(View.VISIBLE);
            clearRoute();
            mapView.setPadding(0, 0, 0, 0);
            myLocationIcon.setVisibility(View.GONE);
            activity.hideToolbarIcon();
            activity.localCache.resetRoute();
            backButtonView.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
            cancelSheet.setVisibility(View.GONE);
            centerPin.setVisibility(View.VISIBLE);
            distanceLayout.setVisibility(View.GONE);
            favouriteAddressLayout.setVisibility(View.VISIBLE);
            bookingView.setVisibility(View.GONE);
            infoCard.setVisibility(View.GONE);


            try {
                if (mapController3 != null) {
                    mapController3.clear();
                }
            } catch (RuntimeException ignore) {
            }


            // While polling for a trip, the pickup and booking panels stay visible.
            if (!isPolling) {
                pickupAddressLayout.setVisibility(View.GONE);
                bookingPanel.setVisibility(View.GONE);
            }


            // In the home mode "FMAP" or with services disabled, the services and driver layouts
            // are left untouched.
            if (activity.preferenceManager.isServicesEnabled()
                    && !activity.preferenceManager.getHomeMode().equals("FMAP")) {

                if (activity.preferenceManager.getTripId() != null) {

                    mainFrame.setVisibility(View.GONE);
                    allServicesLayout.setVisibility(View.VISIBLE);

                    destinationText2.setText(activity.localCache.getDestinationAddress());

                    activity.headerIcon.setVisibility(View.GONE);
                    activity.headerLayout.setVisibility(View.GONE);
                    activity.hideToolbar();

                    setDriverMode(false);
                } else {
                    if (allServicesLayout.getVisibility() != View.VISIBLE) {

                        // Width 0 lets the 0.9 weight decide the container's share of the row, and
                        // the end margin keeps a gap after it.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                0,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                0.9f
                        );
                        int marginEndPx = (int) activity.getResources().getDimension(com.feres.user.R.dimen._5sdp);
                        params.setMargins(0, 0, marginEndPx, 0);

                        bottomContainer.setLayoutParams(params);

                        allServicesLayout.setVisibility(View.GONE);
                        mainFrame.setVisibility(View.VISIBLE);
                        activity.searchBar.setVisibility(View.GONE);
                        activity.logoView.setVisibility(View.GONE);
                        activity.headerLayout.setVisibility(View.GONE);
                        fareDetailsLayout.setVisibility(View.VISIBLE);
                        allServicesLayout.setVisibility(View.GONE);
                        setDriverMode(true);
                    }

                }
            }
            removeCallbacks();
            // Pending requests, the active request list and both markers are cleared only when
            // uiHandler exists.
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
                cancelRequests();

                // Clear the list holding active requests
                activeRequests.clear();

                // Remove the markers
                if (dropoffMarker != null) {
                    dropoffMarker.remove();
                }

                if (driverMarker != null) {
                    driverMarker.remove();
                }
            }
        }
    }

    @Override
    public void onMapReady(MapController googleMap) {

        // The controller is stored before setupMap, so a failure inside setup still leaves it set
        // for later calls. moveCameraToLastLocation runs even when setup threw.
        try {
            mapController3 = googleMap;
            AppLogger.log("MapFragment", "GoogleMapReady");
            setupMap();
            mapController3.clear();
        } catch (Exception ignore) {
        }

        moveCameraToLastLocation(false);

    }


    public void moveCameraToLastLocation(boolean animate) {
        try {
            if (MainDrawerActivity.currentLocation != null) {
                AppLogger.log("GPStLocation", MainDrawerActivity.currentLocation + "");
                LatLng currentLocation = new LatLng(MainDrawerActivity.currentLocation.getLatitude(), MainDrawerActivity.currentLocation.getLongitude());
                // Keeps only the newest fix in the cache, so the cached branch below always reads
                // a single row.
                locationCache.clearLocations();
                locationCache.insertLocation(String.valueOf(MainDrawerActivity.currentLocation.getLatitude()), String.valueOf(MainDrawerActivity.currentLocation.getLongitude()));

                activity.localCache.setCurrentLatLng(currentLocation);
                // Pickup is re-derived from the device position only while the pickup panel is
                // hidden. Once the user has a pickup on screen, it is left alone.
                if (pickupAddressLayout.getVisibility() == View.GONE) {
                    if (Geocoder.isPresent()) {
                        PickupAddressTask addressTask = new PickupAddressTask();
                        // Each lookup gets its own single-thread executor, so address work never
                        // runs on the calling thread.
                        addressTask.executeOnExecutor(Executors.newSingleThreadExecutor(), currentLocation);
                    } else {
                        if (!geocoderUnavailable) {
                            geocoderUnavailable = true;
                        }
                    }

                    currentLatLng = currentLocation;
                    activity.localCache.setPickupLatLng(currentLatLng);
                    refreshTrackerState();
                }

                cameraPosition = (new CameraPosition.Builder()).target(currentLocation)
                        .e(16f).build();
                mapController3.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {

                AppLogger.log("SqlitetLocation", locationCache.getLocations().toString());

                // The cache is read as a JSON array whose first element is a [latitude, longitude]
                // pair. When the cache is empty, getJSONArray(0) throws JSONException, which the
                // outer catch swallows, so the camera is not moved at all.
                JSONArray array = new JSONArray(locationCache.getLocations().toString());
                array = array.getJSONArray(0);
                // Every pass reads indices 0 and 1 of that first pair, so the result is just that
                // pair. The values also stay in the latitude and longitude fields after this
                // method returns.
                for (int i = 0; i < array.length(); i++) {
                    latitude = array.getDouble(0);
                    longitude = array.getDouble(1);
                }

                LatLng currentLocation = new LatLng(latitude, longitude);
                activity.localCache.setCurrentLatLng(currentLocation);
                if (pickupAddressLayout.getVisibility() == View.GONE) {
                    if (Geocoder.isPresent()) {
                        PickupAddressTask addressTask = new PickupAddressTask();
                        addressTask.executeOnExecutor(Executors.newSingleThreadExecutor(), currentLocation);
                    } else {
                        // With no Geocoder, the fallback reverseGeocode runs only the first time
                        // on this path. Later calls find the flag already set and skip lookup
                        // entirely.
                        if (!geocoderUnavailable) {
                            geocoderUnavailable = true;
                            reverseGeocode(currentLocation);
                        }
                    }

                    currentLatLng = currentLocation;
                    activity.localCache.setPickupLatLng(currentLatLng);
                    refreshTrackerState();
                }

                cameraPosition = (new CameraPosition.Builder()).target(currentLocation)
                        .e(16f).build();
                mapController3.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void moveCameraToMyLocation(boolean animate) {
        if (MainDrawerActivity.currentLocation != null) {
            try {
                AppLogger.log("moveCameraFirstMyLocationIfLOcationEnabled", MainDrawerActivity.currentLocation + "");
                LatLng currentLocation = new LatLng(MainDrawerActivity.currentLocation.getLatitude(), MainDrawerActivity.currentLocation.getLongitude());
                locationCache.clearLocations();
                locationCache.insertLocation(String.valueOf(MainDrawerActivity.currentLocation.getLatitude()), String.valueOf(MainDrawerActivity.currentLocation.getLongitude()));

                activity.localCache.setCurrentLatLng(currentLocation);
                if (pickupAddressLayout.getVisibility() == View.GONE) {
                    if (Geocoder.isPresent()) {
                        PickupAddressTask addressTask = new PickupAddressTask();
                        addressTask.executeOnExecutor(Executors.newSingleThreadExecutor(), currentLocation);
                    } else {
                        if (!geocoderUnavailable) {
                            geocoderUnavailable = true;
                        }
                    }

                    currentLatLng = currentLocation;
                    activity.localCache.setPickupLatLng(currentLatLng);
                    refreshTrackerState();
                }

                cameraPosition = (new CameraPosition.Builder()).target(currentLocation)
                        .e(16f).build();
                mapController3.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            } catch (RuntimeException ignore) {
                ignore.printStackTrace();
            }
            // Set even when the camera move above threw, as long as a live location existed.
            cameraInitialized = true;
        }

    }

    public void showCancelRideDialog() {
        // The views are switched before the duplicate check, so a repeated call still re-hides
        // them while the dialog stays open.
        bottomSheet2.setVisibility(View.VISIBLE);
        infoCard.setVisibility(View.GONE);
        bookingView.setVisibility(View.GONE);
        backButtonView.setVisibility(View.GONE);

        if ((cancelRideDialog != null) && (cancelRideDialog.isShowing())) {
            return;
        }

        cancelRideDialog = new LoadingIndicator(activity) {
            @Override
            public void onCancelled() {
                setRideState(false);
                dismissCancelDialog();
            }

            @Override
            public void onClosed() {
                setRideState(false);
                dismissCancelDialog();
            }

        };
        // The dialog is assigned even when the activity is finishing and it is never shown. The
        // isShowing checks then treat it as absent.
        if (!activity.isFinishing()) {
            cancelRideDialog.show();
        }
    }


    public void showMessageDialog(String msg, boolean resetUI) {
        if ((infoView != null) && (infoView.isShowing())) {
            return;
        }

        infoView = new ConfirmCloseDialog(activity, msg, resetUI) {
            @Override
            public void cancel() {
                // resetUI performs the same trip reset as dismissCancelDialog and returns the
                // screen to its idle state before closing.
                if (resetUI) {
                    setRideState(false);
                    autoRefresh = true;
                    cancelPending = false;
                    activity.localCache.clearTrip();
                    isPolling = false;
                    setBookingState(false);
                }

                infoView.dismiss();
                infoView = null;
            }
        };

        if (!activity.isFinishing()) {
            infoView.show();
        }

    }

    /**
     * The minimum height is used only when showing without more options. Every other case uses the
     * maximum. The same pixel value goes to both the view height and rideLaterBehavior so the two
     * stay in step.
     */
    public void setBottomSheetExpanded(boolean show) {
        ViewGroup.LayoutParams params = backButtonView.getLayoutParams();
        if (show) {
            if (hasMoreOptions) {
                params.height = (int) activity.getResources().getDimension(com.feres.user.R.dimen.bottomsheet_maxheight);
                backButtonView.setLayoutParams(params);
                rideLaterBehavior.s0((int) activity.getResources().getDimension(com.feres.user.R.dimen.bottomsheet_maxheight));
            } else {
                params.height = (int) activity.getResources().getDimension(com.feres.user.R.dimen.bottomsheet_minheight);
                backButtonView.setLayoutParams(params);
                rideLaterBehavior.s0((int) activity.getResources().getDimension(com.feres.user.R.dimen.bottomsheet_minheight));
            }
        } else {
            params.height = (int) activity.getResources().getDimension(com.feres.user.R.dimen.bottomsheet_maxheight);
            backButtonView.setLayoutParams(params);
            rideLaterBehavior.s0((int) activity.getResources().getDimension(com.feres.user.R.dimen.bottomsheet_maxheight));
        }
    }

    protected void showFareDialog(boolean rideNow, boolean isFixedFare) {
        // An open dialog is refreshed in place instead of being rebuilt. In both paths routeIndex
        // goes back to 0 after use, so the next call defaults to the first route unless it is set
        // again.
        if ((fareDialog != null) && (fareDialog.isShowing())) {
            fareDialog.setDetails(dropoffAddress, dropoffLabel, vehicleTypeId, pickupLabel, destinationAddress, dropoffCity, notes, paymentMethod, destinationCity, activity.localCache.getPickupLatLng(), activity.localCache.getDestinationLatLng(), pickupLocationText, distanceKm, estimatedAmount, couponLabel, storeLongitude, lastCity, rideNow, couponCode, isFixedFare, routeIndex);
            routeIndex = 0;
        } else {
            fareDialog = new FareDetailsDialog(activity) {

                        @Override
                        public void onClose() {
                            dismiss();
                        }

                        @Override
                        public void onResult(boolean status) {
                            // Only a successful result closes the dialog; a failed one leaves it
                            // open.
                            if (status) {
                                dismiss();
                            }
                        }

                        @Override
                        public void onUpdate() {
                        }
                    };

            fareDialog.setDetails(dropoffAddress, dropoffLabel, vehicleTypeId, pickupLabel, destinationAddress, dropoffCity, notes, paymentMethod, destinationCity, activity.localCache.getPickupLatLng(), activity.localCache.getDestinationLatLng(), pickupLocationText, distanceKm, estimatedAmount, couponLabel, storeLongitude, lastCity, rideNow, couponCode, isFixedFare, routeIndex);
            if (!activity.isFinishing()) {
                fareDialog.show();
            }
            routeIndex = 0;
        }


    }

    public void refreshMapLocation() {
        // TextUtils.equals handles nulls, so the first call, with lastCity2 still null, refetches
        // for any non-null city id. City types are fetched only when the city actually changes.
        if (!TextUtils.equals(lastCity2, activity.localCache.getCityId())) {

            // The map is cleared only when the cache manager holds entries.
            if (activity.cacheManager.getCount() != 0) {
                mapController3.clear();
            }
            nearbyProviders.clear();
            fetchCityTypes(
                    activity.localCache.getCountryId(),
                    activity.localCache.getCityId(),
                    activity.localCache.getCityLocation().latitude,
                    activity.localCache.getCityLocation().longitude,
                    activity.localCache.getCityName()
            );


            // Recorded after the fetch is started, so repeated calls for the same city do not
            // refetch.
            lastCity2 = activity.localCache.getCityId();
        }


        autoRefresh = true;
        // Auto refresh is re-armed on every call. Starting updates does nothing when the schedule
        // is already running.
        startNearbyUpdates();
    }


    protected void showConfirmDialog(String header, String title, String messageText) {
        // Only one notice is shown at a time. A second call is ignored while one is open.
        if ((confirmDialog != null) && (confirmDialog.isShowing())) {
            return;
        }

        confirmDialog = new NoticeDialog(activity, header, title, messageText) {
            @Override
            public void onOkClicked() {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
        };

        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

}
