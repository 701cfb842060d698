package app.map;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.components.CustomEventMapView;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.TripOrderLoadingDialog;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.mapmodel.MapMarker;

import app.adapters.StoreAdapter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

import net.bohush.geometricprogressview.GeometricProgressView;
import app.models.GoalItem;

import app.util.AppUtils;

/**
 * Map screen for taxi booking and services. It receives the map through MapCallback
 * (getMapAsync(this)), and every view registered with setOnClickListener(this) is routed to
 * onClick.
 */
public class MapFragment extends BaseFragment implements app.mapsdk.MapCallback, MainDrawerActivity.DrawerCallback {
    /**
     * Static views are shared by every instance and outlive this fragment. A newer instance's
     * setup replaces them.
     */
    public static View vehicleSelectionView;
    public static View vehicleSelectionShade;
    public static View bookingOverlay;
    public static FrameLayout taxiLayout;
    public static FrameLayout servicesFrame;
    public static app.tracking.TripTracker.ActiveTracker activeTracker;
    public static RecyclerView adsList;
    private LatLng pickupLatLng;
    private boolean tripRequested;
    private LinearLayout promoLayout;
    private LinearLayout shortcutsLayout;
    public LinearLayout shakeLayout;
    private LinearLayout offersLayout;
    private LinearLayout categoriesLayout;
    private ShimmerFrameLayout shimmerLayout;
    private LinearLayout servicesHeaderLayout;
    private boolean isFirstLoad;
    private LinearLayout cartLayout;
    private app.mapmodel.MarkerIcon carIcon;
    private CardView bottomCard;
    private GoalsDialog goalsDialog;
    private ImageView cartIcon;
    private String pickupAddress;
    private MapMarker pickupMarker;
    private MyFontTextView offerText;
    RelativeLayout cartContainer;
    private String pickupCity;
    private ArrayList<GoalItem> goalItems;
    public app.util.SessionInfo sessionInfo;
    public LinearLayout bookingPanel;
    private LinearLayout destinationLayout;
    public LinearLayout tripInfoLayout;
    private String dropoffAddress;
    private LinearLayout whereToGoLayout;
    public LinearLayout milesBalanceLayout;
    private LinearLayout rideLaterLayout;
    private MapMarker destinationMarker;
    private ArrayList<app.models.DetailItem> detailItems;
    private MyFontTextView destinationAddressText;
    private MyFontTextView cartCountText;
    private String dropoffCity;
    private Handler uiHandler;
    private MyFontEdittextView nameInput;
    private MyFontEdittextView phoneInput;
    private StoreAdapter storeAdapter;
    private MyFontButton selectTypeButton;
    private MyFontEdittextView addressInput;
    private MyFontButton cancelTripButton;
    private MyFontEdittextView descriptionInput;
    private ArrayList<Store> stores;
    private MyFontButton sendButton;
    private Runnable refreshRunnable;
    private RecyclerView addressRecycler;
    private String tripId;
    private app.adapters2.AddressAdapter addressAdapter;
    private ImageView pinIcon;
    private double currentLatitude;
    private LinearLayout discountLayout;
    private String deliveryTypeId;
    private ArrayList<LatLng> routePoints;
    private double currentLongitude;
    private Dialog alertDialog;
    private RecyclerView servicesRecycler;
    private ImageView clearPickupIcon;
    private com.renlaro.rider.components.LoadingView loadingView;
    private ImageView clearDestinationIcon;
    public String selectedPaymentMethod;
    private app.mapmodel.MapPolyline routePolyline;
    private ImageView deliveryIcon;
    private MyFontTextView pickupAddressText;
    private View.OnKeyListener backKeyListener;
    private MyFontTextView serviceAddressText;
    private Calendar calendar;
    private app.mapmodel.MapCircle pickupCircle;
    private String[] driverDetailTexts;
    private MyFontTextView sessionInfoText;
    private String requestId;
    private MyFontTextView greetingText;
    ArrayList<MapMarker> nearbyMarkers;
    public String milesAmountText;
    private app.broadcast.BroadcastManager broadcastManager;
    private MyFontTextView locationLabel;
    private GeometricProgressView progressView;
    private CoordinatorLayout coordinatorLayout;
    private ImageView profileButton;
    private TripEventReceiver tripEventReceiver;
    private ImageView profileImage;
    private View rootView;
    private ArrayList<MapMarker> driverMarkers;
    private ImageView scanIcon;
    MyAppTitleFontTextView titleText;
    private ArrayList<MapMarker> storeMarkers;
    private MyFontTextView foodText;
    private app.mapsdk.MapController mapController;
    private long lastUpdateTime;
    public app.util.LocationDb locationCache;
    private app.manager.DataManager dataManager;
    private CustomEventMapView mapView;
    private long lastCameraTime;
    private ImageView goDestinationIcon;
    private CameraPosition cameraPosition;
    private MapMarker originMarker;
    private Typeface exoLightFont;
    private ImageView targetLocationIcon;
    private MapMarker carMarker;
    private Typeface euclidBoldFont;
    private MapMarker selectedMarker;
    private Typeface mavenLightFont;
    private ImageView backIcon;
    private ImageView rideLaterIcon;
    private ArrayList<app.models.ServiceItem> serviceItems;
    private TripOrderLoadingDialog tripLoadingDialog;
    private ImageView dialIcon;
    ImageView offerIcon;
    private String pickupLabel;
    private String dropoffLabel;
    private boolean destinationRequested;
    private String searchText;
    private String selectedServiceId = "";
    private boolean isRequesting = false;
    private boolean destinationSet = false;
    private boolean addressLoaded = false;
    private boolean customLocationSet = false;
    private boolean manualPickup = false;
    private boolean targetTapped = false;
    private String deliveryTypeName = "";
    private String deliveryNote = "";
    private int retryCount = 0;
    private boolean routeRequested = false;
    private boolean routeShown = false;
    private boolean pickupChanged = false;
    private boolean trackerExpanded = false;
    private boolean destinationMode = false;
    private String promoCode = "";
    private boolean offerShownAutomatically = false;
    /**
     * Kept as text and parsed with Double.parseDouble when a trip resumes, so it must stay
     * numeric.
     */
    public String milesBalance = "0.0";
    private boolean servicesLoaded = false;

    /**
     * Does nothing while a goals dialog is already showing, so dialogs never stack. Each call
     * builds a new dialog from the current goalItems.
     */
    public void showGoalsDialog() {
        Dialog dialog = goalsDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        goalsDialog = new GoalsDialog(activity, goalItems);
        // Showing a window on a finishing activity fails, so the dialog is created but not shown
        // then.
        if (!activity.isFinishing()) {
            goalsDialog.show();
        }
    }

    /**
     * Null or empty input is skipped because LatLngBounds.Builder.build throws when no point was
     * included. A single point gives a zero-size bounds.
     */
    public void zoomToPoints(app.mapsdk.MapController controller, List<LatLng> list) {
        if (controller != null && list != null && !list.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng lng : list) {
                builder.include(lng);
            }
            controller.animateCamera(app.mapsdk.CameraUpdates.newLatLngBounds(builder.build(), 100));
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Called before any view is bound.
        AppUtils.resetState();
        // Binds the view fields, so it must run before anything below touches them.
        initViews();
        locationCache = new app.util.LocationDb(activity);
        try {
            // The saved state is passed to the map view before the async map request. A failure is
            // shown as a message and the rest of setup continues.
            mapView.onCreate(bundle);
            mapView.getMapAsync(this);
        } catch (Exception e) {
            AppUtils.showErrorMessage(e.getMessage(), activity);
        }
        // Back key closes the vehicle selection or booking panel before leaving the screen
        backKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Acts only on ACTION_UP (1) of KEYCODE_BACK (4), so one press is handled once and
                // the down event passes through.
                if (event.getAction() == 1 && keyCode == 4) {
                    MapFragment.this.coordinatorLayout.setVisibility(0);
                    // Panels are closed by back only while no trip id is stored. During a trip the
                    // key falls through to the default handling.
                    if (MapFragment.vehicleSelectionView.getVisibility() == 0 && MapFragment.this.activity.preferenceHelper.getTripId() == null) {
                        MapFragment.this.setMainViewsEnabled(true);
                        // An expanded tracker is collapsed first. Only the next back press closes
                        // vehicle selection.
                        if (MapFragment.this.trackerExpanded) {
                            MapFragment.activeTracker.collapse();
                            MapFragment.this.trackerExpanded = false;
                        } else {
                            MapFragment.this.bottomCard.setVisibility(8);
                            MapFragment.this.backIcon.setVisibility(8);
                            MapFragment.vehicleSelectionShade.setVisibility(8);
                            MapFragment.this.rideLaterIcon.setVisibility(8);
                            MapFragment.this.showBookingPanel(false);
                            MapFragment.this.resetMap();
                            MapFragment.this.moveToCurrentLocation(false);
                        }
                        // Returning true consumes the key so the screen is not left. The false at
                        // the end lets normal back handling run.
                        return true;
                    }
                    if (MapFragment.this.bookingPanel.getVisibility() == 0 && MapFragment.this.activity.preferenceHelper.getTripId() == null) {
                        MapFragment.this.destinationMode = false;
                        MapFragment.this.showBookingPanel(false);
                        MapFragment.this.resetMap();
                        MapFragment.this.moveToCurrentLocation(false);
                        return true;
                    }
                }
                return false;
            }
        };
        targetLocationIcon.setOnClickListener(this);
        rideLaterIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        offerIcon.setOnClickListener(this);
        goDestinationIcon.setOnClickListener(this);
        deliveryIcon.setOnClickListener(this);
        dialIcon.setOnClickListener(this);
        setupInputs();
        calendar = Calendar.getInstance();
        tripEventReceiver = new TripEventReceiver();
        broadcastManager = app.broadcast.BroadcastManager.getInstance(activity);
        driverMarkers = new ArrayList<>();
        storeMarkers = new ArrayList<>();
        serviceItems = new ArrayList<>();
        setupLists();
        setupAdapters();
        bottomCard.setOnClickListener(this);
        bookingOverlay.setOnClickListener(this);
        selectTypeButton.setOnClickListener(this);
        cancelTripButton.setOnClickListener(this);
        discountLayout.setOnClickListener(this);
        rideLaterLayout.setOnClickListener(this);
        destinationAddressText.setOnClickListener(this);
        whereToGoLayout.setOnClickListener(this);
        offerText.setOnClickListener(this);
        activity.servicesLayout.setOnClickListener(this);
        activity.backToTaxiButton.setOnClickListener(this);
        activity.milesLayout.setOnClickListener(this);
        activity.tripInfoLayout.setOnClickListener(this);
        activity.goTripInfoLayout.setOnClickListener(this);
        // The info sheet is shown and wired only when enabled. Otherwise it keeps its layout
        // state.
        if (activity.preferenceHelper.isInfoSheetEnabled()) {
            activity.infoSheet.setVisibility(0);
            activity.bottomSheetBehavior.q0(false);
            activity.bottomSheetBehavior.w0(4);
            MainDrawerActivity titleActivity = activity;
            titleActivity.infoTitleText.setText(titleActivity.preferenceHelper.getInfoTitle());
            MainDrawerActivity subtitleActivity = activity;
            subtitleActivity.infoSubtitleText.setText(subtitleActivity.preferenceHelper.getInfoSubtitle());
            activity.bottomSheetBehavior.k0(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View view, float slideOffset) {
                    // slideOffset runs from 0 (collapsed) to 1 (expanded) and goes negative toward
                    // hidden, so the arrow turns 0° to 180°, and -0.5 gives -90°.
                    MapFragment.this.activity.sheetArrow.setRotation(slideOffset * 180.0F);
                }

                @Override
                public void onStateChanged(View view, int newState) {}
            });
        }
        if (activity.preferenceHelper.isServiceListEnabled()) {
            showServiceList();
        }
        // createFromAsset throws if a font file is missing from the assets.
        exoLightFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Exo2-Light.ttf");
        mavenLightFont = Typeface.createFromAsset(activity.getAssets(), "fonts/maven_pro_light_300.otf");
        euclidBoldFont = Typeface.createFromAsset(activity.getAssets(), "fonts/euclid_circular_b_semibold.otf");
        greetingText.setTypeface(exoLightFont);
        try {
            if (activity.preferenceHelper.isShakeEnabled()) {
                shakeLayout.setVisibility(0);
                shakeLayout.setOnClickListener(this);
            }
        } catch (Exception e) {}
        detailItems = new ArrayList<>();
        driverDetailTexts = new String[]{activity.getResources().getString(com.feres.user.R.string.dialog_driver_detail_text),
                activity.getResources().getString(com.feres.user.R.string.dialog_driver_detail_text_2),
                activity.getResources().getString(com.feres.user.R.string.dialog_driver_detail_text_1)};
        tripInfoLayout.setOnClickListener(this);
        milesBalanceLayout.setOnClickListener(this);
        serviceAddressText.setOnClickListener(this);
        scanIcon.setOnClickListener(this);
        cartLayout.setOnClickListener(this);
        cartContainer.setOnClickListener(this);
        cartIcon.setOnClickListener(this);
        dataManager = app.manager.DataManager.getInstance();
        // Resumes straight into services mode only when a trip is active, a trip id is stored and
        // the saved map mode is "TMAP". Taxi views are hidden and services reloaded.
        if (activity.preferenceHelper.isTripActive() && activity.preferenceHelper.getTripId() != null
                && activity.preferenceHelper.getMapMode().equals("TMAP")) {
            loadTrip(activity.preferenceHelper.getTripData());
            promoLayout.setVisibility(8);
            shortcutsLayout.setVisibility(8);
            categoriesLayout.setVisibility(8);
            offersLayout.setVisibility(8);
            servicesRecycler.setVisibility(8);
            activity.milesText.setText(milesBalance + " " + activity.getResources().getString(com.feres.user.R.string.text_feres_miles));
            // Double.parseDouble throws on a non-numeric balance. The "0.0" default keeps a first
            // resume parseable and formats as zero.
            milesAmountText = AppUtils.formatDecimal(Double.parseDouble(milesBalance));
            pickupAddressText.setText(app.models.TripRequest.getInstance().getDisplayAddress());
            taxiLayout.setVisibility(8);
            servicesFrame.setVisibility(0);
            serviceAddressText.setText(activity.tripRequest.getDisplayAddress());
            sessionInfoText.setText(sessionInfo.getDescription());
            activity.whereToLayout.setVisibility(8);
            activity.taxiToolbar.setVisibility(8);
            activity.prepareTripViews();
            activity.servicesToolbar.setVisibility(0);
            setServicesMode(true);
            setTaxiViewsVisible(false);
            loadServices();
        }
        // The same drawable is used as placeholder and error, so a missing or failed profile image
        // looks identical.
        app.util.ImageLoader.with(this).load(activity.preferenceHelper.getProfileImage()).override(200, 200)
                .placeholder(com.feres.user.R.drawable.ellipse)
                .error(com.feres.user.R.drawable.ellipse).circleCrop().into(profileImage);
        profileButton.setOnClickListener(this);
        pickupAddressText.setOnClickListener(this);
        servicesHeaderLayout.setOnClickListener(this);
        // The local variable is the same list as the static field used inside the listener.
        RecyclerView adsList = MapFragment.adsList;
        adsList.addOnItemTouchListener(new app.listeners.RecyclerItemTouchListener(activity, adsList, new app.listeners.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {}

            @Override
            public void onLongClick(View view, int position) {
                // A long press stops the ads list from taking focus. A short tap does nothing.
                MapFragment.adsList.setFocusable(false);
            }
        }));
        foodText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapFragment.this.activity.openService("Food");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 32 is handled apart from the others and only recenters on RESULT_OK (-1). The other
        // codes are listed in the switch.
        if (requestCode != 32) {
            switch (requestCode) {
                case 1001:
                    // Runs whatever the result code is.
                    onLocationEnabled();
                    break;
                case 1002:
                    if (resultCode == 1) {
                        activity.whereToLayout.setVisibility(8);
                        // Both 1002 and 1004 mark a custom destination and clear manual-pickup and
                        // pickup-changed before acting on it.
                        destinationMode = true;
                        customLocationSet = true;
                        manualPickup = false;
                        pickupChanged = false;
                        onDestinationPicked();
                    }
                    break;
                case 1003:
                    if (resultCode == 1) {
                        openVehicleTypes();
                    }
                    break;
                case 1004:
                    // Hidden even when the result is not 1, unlike the 1002 branch.
                    activity.whereToLayout.setVisibility(8);
                    if (resultCode == 1) {
                        destinationMode = true;
                        customLocationSet = true;
                        manualPickup = false;
                        pickupChanged = false;
                        destinationLayout.setVisibility(0);
                        serviceAddressText.setText(activity.tripRequest.getDisplayAddress());
                        pickupLatLng = activity.tripRequest.getPickupLatLng();
                        promoLayout.setVisibility(8);
                        shortcutsLayout.setVisibility(8);
                        categoriesLayout.setVisibility(8);
                        loadServices();
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == -1) {
            moveToCurrentLocation(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.feres.user.R.id.BTNCancelTrip:
                activity.cancelTrip(this);
                break;
            case com.feres.user.R.id.UserPoints:
            case com.feres.user.R.id.exchangePoint:
            case com.feres.user.R.id.llMilesBalance:
                activity.openPoints();
                break;
            case com.feres.user.R.id.btnNext:
            case com.feres.user.R.id.llGoTripInfo:
            case com.feres.user.R.id.llTtripInfo:
                // Only an accepted trip reacts. A started one opens the trip screen, otherwise
                // details are shown. Any other state ignores the tap.
                if (activity.currentTrip.getAcceptedState() == 1) {
                    if (activity.currentTrip.getStartedState() == 1) {
                        activity.openTripScreen();
                        break;
                    }
                    activity.showTripDetails(false);
                }
                break;
            case com.feres.user.R.id.btnSelectType:
                if (activity.tripRequest.getDestinationLatLng() != null) {
                    // The coordinates are narrowed to float before the distance check. Near 40°
                    // latitude a float step is 2^-18 ≈ 0.0000038 degrees, roughly 0.4 m, so very
                    // short trips can be judged on slightly shifted points.
                    if (isDistanceAllowed((float) activity.tripRequest.getPickupLatLng().latitude, (float) activity.tripRequest.getPickupLatLng().longitude,
                            (float) activity.tripRequest.getDestinationLatLng().latitude, (float) activity.tripRequest.getDestinationLatLng().longitude)) {
                        // isRequesting blocks repeat taps from opening vehicle types twice. While
                        // it is true, a tap does nothing and shows no message.
                        if (!isRequesting) {
                            isRequesting = true;
                            openVehicleTypes();
                        }
                        break;
                    }
                    showDropOffMessage("", false);
                    break;
                }
                if (!isRequesting) {
                    // Without a destination the flow continues only when drop-off is optional
                    // (value 1). Otherwise the user is asked for a drop-off point.
                    if (activity.preferenceHelper.getDropOffOptional() == 1) {
                        isRequesting = true;
                        openVehicleTypes();
                        break;
                    }
                    showDropOffMessage(activity.getResources().getString(com.feres.user.R.string.text_enter_drop_off_point), true);
                }
                break;
            case com.feres.user.R.id.btnsend:
                // The form is validated before the request guard, so invalid input never sets
                // isRequesting.
                if (validateDeliveryForm() && !isRequesting) {
                    isRequesting = true;
                    sendDeliveryRequest(nameInput.getText().toString(), phoneInput.getText().toString(), addressInput.getText().toString(),
                            descriptionInput.getText().toString(), deliveryTypeName, deliveryTypeId);
                }
                break;
            case com.feres.user.R.id.cartLayout:
            case com.feres.user.R.id.llcart:
                openCart();
                break;
            case com.feres.user.R.id.ivAddEmail:
                activity.addEmail();
                break;
            case com.feres.user.R.id.ivBackIcon:
                coordinatorLayout.setVisibility(0);
                setMainViewsEnabled(true);
                // Mirrors the back-key listener: a vehicle selection with an expanded tracker only
                // collapses it, otherwise the selection closes and the map resets.
                if (vehicleSelectionView.getVisibility() == 0 && activity.preferenceHelper.getTripId() == null) {
                    if (trackerExpanded) {
                        activeTracker.collapse();
                        trackerExpanded = false;
                        break;
                    }
                    bottomCard.setVisibility(8);
                    backIcon.setVisibility(8);
                    vehicleSelectionShade.setVisibility(8);
                    rideLaterIcon.setVisibility(8);
                    showBookingPanel(false);
                    resetMap();
                    break;
                }
                // The booking panel closes only when no trip id is stored. Destination mode is
                // cleared and the map recenters.
                if (bookingPanel.getVisibility() == 0 && activity.preferenceHelper.getTripId() == null) {
                    destinationMode = false;
                    showBookingPanel(false);
                    resetMap();
                    moveToCurrentLocation(false);
                }
                break;
            case com.feres.user.R.id.ivCloseTripDialog:
                closeTripDialog();
                break;
            case com.feres.user.R.id.ivDeliveryIcon:
            case com.feres.user.R.id.tvdestinationdeliver:
                {
                    app.models.TripRequest tripRequest = activity.tripRequest;
                    // Source is copied from the current pickup before the delivery screen opens,
                    // so it starts from that point.
                    tripRequest.setSourceLatLng(tripRequest.getPickupLatLng());
                    openDeliveryScreen();
                    break;
                }
            case com.feres.user.R.id.ivDialCallCenter:
                {
                    com.renlaro.rider.BaseActivity baseActivity = activity;
                    baseActivity.callNumber(baseActivity.preferenceHelper.getCallCenterNumber());
                    break;
                }
            case com.feres.user.R.id.ivGoDestination:
                if (!AppUtils.isLocationEnabled(activity) && activity.preferenceHelper.isLocationRequired()) {
                    activity.showLocationDialog();
                    break;
                }
                destinationRequested = true;
                destinationSet = false;
                destinationMode = false;
                openDestinationSearch(true);
                break;
            case com.feres.user.R.id.ivOffer:
            case com.feres.user.R.id.tvOffer:
                offerShownAutomatically = false;
                // Clearing the flag marks this dialog as user-opened. It only shows with at least
                // one goal and offers enabled.
                if (goalItems.size() > 0 && activity.preferenceHelper.isOffersEnabled()) {
                    showGoalsDialog();
                }
                break;
            case com.feres.user.R.id.ivRideLater:
                openRideLater();
                break;
            case com.feres.user.R.id.ivScan:
                if (activity.preferenceHelper.isScanEnabled()) {
                    activity.openScanner();
                }
                break;
            case com.feres.user.R.id.ivTargetLocation:
                // The label and use-current-location preference are reset before the location
                // check, so they change even when only the dialog is shown.
                customLocationSet = false;
                this.locationLabel.setText(activity.getResources().getString(com.feres.user.R.string.text_my_loc));
                activity.preferenceHelper.setUseCurrentLocation(true);
                if (!AppUtils.isLocationEnabled(activity)) {
                    activity.showLocationDialog();
                    break;
                }
                moveToCurrentLocation(true);
                break;
            case com.feres.user.R.id.ivTargetLocation2:
                {
                    manualPickup = false;
                    targetTapped = true;
                    // With no trip, existing nearby markers take priority over recentering on the
                    // user. During a trip the button frames the route if one is stored.
                    if (activity.preferenceHelper.getTripId() == null) {
                        if (!AppUtils.isLocationEnabled(activity) && activity.preferenceHelper.isLocationRequired()) {
                            activity.showLocationDialog();
                            break;
                        }
                        ArrayList<MapMarker> nearbyMarkers = this.nearbyMarkers;
                        if (nearbyMarkers != null && nearbyMarkers.size() > 0) {
                            zoomToMarkers(true, this.nearbyMarkers);
                            break;
                        }
                        activity.preferenceHelper.setUseCurrentLocation(true);
                        if (!AppUtils.isLocationEnabled(activity)) {
                            activity.showLocationDialog();
                            break;
                        }
                        moveToCurrentLocation(true);
                        break;
                    }
                    ArrayList<LatLng> routePoints = this.routePoints;
                    if (routePoints != null) {
                        zoomToPoints(mapController, routePoints);
                    }
                    break;
                }
            case com.feres.user.R.id.ivTargetLocation3:
                customLocationSet = false;
                if (!AppUtils.isLocationEnabled(activity) && activity.preferenceHelper.isLocationRequired()) {
                    activity.showLocationDialog();
                    break;
                }
                // Once a route is on screen, this button frames the route instead of the user's
                // position.
                if (routeShown) {
                    focusOnRoute();
                    break;
                }
                moveToCurrentLocation(true);
                break;
            // Returns from services to taxi views. The stored map mode is not changed here.
            case com.feres.user.R.id.ivToolbakBacktexi:
                taxiLayout.setVisibility(0);
                servicesFrame.setVisibility(8);
                bookingPanel.setVisibility(8);
                activity.taxiToolbar.setVisibility(8);
                setServicesMode(false);
                setTaxiViewsVisible(true);
                break;
            case com.feres.user.R.id.llDestinationAddress:
            case com.feres.user.R.id.tvMapDestinationAddress:
                if (!AppUtils.isLocationEnabled(activity) && activity.preferenceHelper.isLocationRequired()) {
                    activity.showLocationDialog();
                    break;
                }
                destinationRequested = true;
                destinationSet = false;
                destinationMode = false;
                openDestinationSearch(false);
                break;
            case com.feres.user.R.id.llDiscount:
                activity.openPoints();
                break;
            case com.feres.user.R.id.llRideLater:
            case com.feres.user.R.id.llWhereToGo:
                {
                    // The use-current-location preference is set before checking that location is
                    // enabled.
                    activity.preferenceHelper.setUseCurrentLocation(true);
                    if (!AppUtils.isLocationEnabled(activity)) {
                        activity.showLocationDialog();
                        break;
                    }
                    // destinationRequested is set before the location checks below, so it stays
                    // true even when the search is not opened.
                    destinationRequested = true;
                    com.renlaro.rider.BaseActivity baseActivity = activity;
                    if (MainDrawerActivity.currentLocation != null) {
                        // Zero latitude or zero longitude counts as "no pickup yet", so a point
                        // exactly on the equator or prime meridian takes the re-resolve path
                        // below.
                        if (baseActivity.tripRequest.getPickupAddress() != null && !activity.tripRequest.getPickupAddress().isEmpty()
                                && activity.tripRequest.getPickupLatLng() != null && activity.tripRequest.getPickupLatLng().latitude != 0.0
                                && activity.tripRequest.getPickupLatLng().longitude != 0.0) {
                            destinationMode = false;
                            openDestinationSearch(false);
                            break;
                        }
                        try {
                            LatLng lng = new LatLng(MainDrawerActivity.currentLocation.getLatitude(),
                                    MainDrawerActivity.currentLocation.getLongitude());
                            // The cache is cleared before saving so it holds only this one
                            // current-location fix.
                            locationCache.clear();
                            locationCache.saveLocation(String.valueOf(MainDrawerActivity.currentLocation.getLatitude()),
                                    String.valueOf(MainDrawerActivity.currentLocation.getLongitude()));
                            activity.tripRequest.setSourceLatLng(lng);
                            // Resolve the address on the device when a geocoder is available
                            if (Geocoder.isPresent()) {
                                // A new single-thread executor is created on every tap. The
                                // address arrives later, after pickupLatLng and the request pickup
                                // below are already set.
                                new PickupAddressTask().executeOnExecutor(Executors.newSingleThreadExecutor(), new LatLng[]{lng});
                            } else {
                                fetchAddress(lng);
                            }
                            pickupLatLng = lng;
                            activity.tripRequest.setPickupLatLng(lng);
                            break;
                        } catch (RuntimeException e) {
                            // Any runtime failure while seeding the pickup ends the click
                            // silently, with no search opened.
                            break;
                        }
                    }
                    // Reached only when no current location fix exists yet.
                    AppUtils.showToast("Looking for address", baseActivity);
                    break;
                }
            case com.feres.user.R.id.llServices:
                // Stores "FMAP" as the map mode; startup compares this preference with "TMAP" to
                // decide whether to resume services mode.
                activity.preferenceHelper.setMapMode("FMAP");
                taxiLayout.setVisibility(8);
                servicesFrame.setVisibility(0);
                serviceAddressText.setText(activity.tripRequest.getDisplayAddress());
                activity.whereToLayout.setVisibility(8);
                setServicesMode(true);
                setTaxiViewsVisible(false);
                // Services reload every time this entry is tapped.
                loadServices();
                sessionInfoText.setText(sessionInfo.getDescription());
                break;
            case com.feres.user.R.id.llShake:
                activity.openShake();
                break;
            default:
                break;
        }
    }
}
