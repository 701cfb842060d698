package app.map;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.components.CustomCircularProgressView;
import com.renlaro.rider.components.CustomEventMapView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.ScheduleSuccessDialog;
import com.renlaro.rider.components.TripOrderLoadingDialog;
import com.renlaro.rider.components.WaitingDialog;
import com.renlaro.rider.mart.component.AutoScrollViewPager;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.feres.user.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import mapobjects.MapMarker;
import java.util.ArrayList;

import net.bohush.geometricprogressview.GeometricProgressView;
import org.json.JSONObject;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;
import models.GoalItem;

import app.adapters2.PlaceAutocompleteAdapter;

import app.util.AppUtils;
import app.util.AppPreferences;
import state.AppState;
import tracking.TrackingComponents.ActiveTracker;
import mapobjects.MapPolyline;
import mapevents.MapCallback;
import models.VehicleType;
import broadcast.BroadcastManager;

import uk.co.deanwild.materialshowcaseview.f_2;
import uk.co.deanwild.materialshowcaseview.g_2;
import uk.co.deanwild.materialshowcaseview.k_2;

/**
 * Map home screen fragment. Static view fields and the static instance are shared by every
 * instance, and each onCreateView overwrites them with the newest view's widgets.
 */
public class MapFragment extends BaseFragment implements MapCallback, MainDrawerActivity.DrawerCallback {
    private RecyclerView extraList;
    private RecyclerView recentLocationsList;
    public PlaceAutocompleteAdapter requestStore;
    public AppState locationSaver;
    public MyFontTextView titleText;
    public LinearLayout bookingPanel;
    public LinearLayout bottomContainer;
    public LinearLayout addPromoLayout;
    private CardView infoCard;
    private LinearLayout bottomBarLayout;
    private ImageView centerPin;
    private WaitingDialog infoDialog;
    private ScheduleSuccessDialog pickupDialog;
    public AppPreferences rideSession;
    BottomSheetBehavior bottomSheet;
    BottomSheetBehavior cancelBehavior, rideLaterBehavior;
    CoordinatorLayout bottomSheet2;
    BottomSheetBehavior fareSheetBehavior;
    BottomSheetBehavior searchSheetBehavior;
    RelativeLayout cartContainer;

    ImageView addEmailIcon;

    /**
     * Cleared in onPause only when an ActiveTracker exists. Without a tracker it keeps its
     * previous value.
     */
    private boolean isMapReady = false;
    public static FrameLayout mainFrame, allServicesLayout;
    public static ActiveTracker activeTracker;
    public static RecyclerView adsList, servicesRecycler, deliveryTypeRecycler, storesRecycler;
    public static RecyclerView optionRecycler, bottomRecyclerView;
    public static LinearLayout emergencyTypeLayout;
    public static View noServiceSheet, bookingView, backButtonView, cancelSheet, progressView;
    /**
     * Assigned in onCreateView after the bottom sheet behaviors are created, so a reader of
     * instance sees them already set.
     */
    private static MapFragment instance;
    Handler handler;
    private boolean addressPending;
    private CustomEventMapView mapView;
    private LinearLayout connectingDriverLayout;
    private MyFontButton cancelTripButton, bookButton;
    private ImageView backIcon;
    private ImageView myLocationIcon;
    private ImageView toolbarIcon, callCenterIcon;
    private ImageView menuIcon;
    private ImageView carImage;
    private LinearLayout pickupAddressLayout;
    private MyFontTextView pickupAddressText;
    private MyFontTextView connectingDriverText;
    private MyFontTextView destinationAddressText;
    private LinearLayout destinationAddressLayout;
    private MyFontTextView destinationText;
    private MyFontTextView discountText;
    private LinearLayout etaLayout;
    private LinearLayout bottomLayout;
    private PulsatorLayout pulsator;
    private LinearLayout bottomPanel;
    private boolean pickupEnabled;
    private Handler uiHandler;
    private TripOrderLoadingDialog cartStore;
    private ArrayList<LatLng> routePoints, routePoints2;
    private ArrayList<JSONObject> rawResponses;
    private ArrayList<VehicleType> markerList;
    private CustomCircularProgressView profileLoader;
    private ArrayList<MapMarker> activeRequests;
    ArrayList<MapMarker> driverMarkerList;
    private LinearLayout vehicleTypeLayout, driverInfoLayout, commercialsLayout;
    private LinearLayout favoritesLayout;
    public LinearLayout fareDetailsLayout;
    private LinearLayout cartLayout;
    private FrameLayout pinViewCircle;
    private GeometricProgressView progressView2;
    private CardView bottomCard;
    private View rootView;
    private MyFontTextView fromText, etaText3;
    private ImageView clearButton, backIcon3;
    private CoordinatorLayout coordinatorLayout;
    private ImageView backToTaxiIcon;
    private ImageView avatarIcon, closeIcon;
    private MyFontTextView etaText, distanceText, etaText2;
    private MyFontTextView foodButton;
    private MyFontTextView cartCountText;
    private MyFontTextView destinationText2;
    private MapPolyline destinationAdapter;
    private FrameLayout mapFrame;
    private ShimmerFrameLayout shimmerLayout, servicesShimmerLayout, loadingShimmer;
    private MapPolyline markerA;
    private LinearLayout distanceLayout;
    private RecyclerView categoryList;
    private ImageView actionIcon;
    private ShimmerFrameLayout offersShimmer;
    private View.OnKeyListener keyListener;
    private AutoScrollViewPager dealsPager;
    private BroadcastManager broadcastManager;

    private boolean bookingInProgress = false;
    public boolean nearbyRunning = false;
    private LinearLayout favouriteAddressLayout;
    private ImageView backIcon2;
    private ArrayList<Store> stores;
    private ArrayList<GoalItem> nearbyDrivers;
    private ConnectivityReceiver2 connectivityReceiver;
    /**
     * Alpha runs from 1.0 down to 0.6. With the 800 ms duration and REVERSE mode set in
     * onCreateView, one full fade out and back takes 1600 ms.
     */
    final Animation blinkAnimation = new AlphaAnimation(1,
            0.6F);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_map, container,
                false);
        mapView = (CustomEventMapView) rootView.findViewById(R.id.mapView);
        callCenterIcon = (ImageView) rootView.findViewById(R.id.ivDialCallCenter);
        callCenterIcon.setOnClickListener(this);


        rideSession = AppPreferences.getInstance(activity);


        backIcon3 = (ImageView) rootView.findViewById(R.id.ivTargetLocation);
        clearButton = (ImageView) rootView.findViewById(R.id.ivTargetLocation3);
        myLocationIcon = (ImageView) rootView.findViewById(R.id.ivTargetLocation2);
        toolbarIcon = (ImageView) rootView.findViewById(R.id.ivToolbarIcon);
        optionRecycler = (RecyclerView) rootView.findViewById(R.id.rcvMapVehicleType);
        bottomRecyclerView = (RecyclerView) rootView.findViewById(R.id.rcvMapEmergencyType);
        carImage = (ImageView) rootView.findViewById(R.id.ivMapCar);
        actionIcon = (ImageView) rootView.findViewById(R.id.ivGoDestination);
        addPromoLayout = (LinearLayout) rootView.findViewById(R.id.llShake);
        menuIcon = (ImageView) rootView.findViewById(R.id.ivRideLater);
        backIcon = (ImageView) rootView.findViewById(R.id.ivBackIcon);
        bottomCard = (CardView) rootView.findViewById(R.id.cardWhereTo);
        pickupAddressLayout = (LinearLayout) rootView.findViewById(R.id.llMapAddress);
        destinationAddressLayout = (LinearLayout) rootView.findViewById(R.id.llDestinationAddress);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.llmylocation);
        connectingDriverLayout = (LinearLayout) rootView.findViewById(R.id.llConnectingDriver);
        pickupAddressText = (MyFontTextView) rootView.findViewById(R.id.tvMapPickupAddress);
        connectingDriverText = (MyFontTextView) rootView.findViewById(R.id.tvConnectingYouNearDriver);
        destinationAddressText = (MyFontTextView) rootView.findViewById(R.id.tvMapDestinationAddress);
        destinationText = (MyFontTextView) rootView.findViewById(R.id.tvMapEta1);
        discountText = (MyFontTextView) rootView.findViewById(R.id.tvDiscount);
        distanceLayout = (LinearLayout) rootView.findViewById(R.id.llTime);
        bottomPanel = (LinearLayout) rootView.findViewById(R.id.llDiscount);
        bottomBarLayout = (LinearLayout) rootView.findViewById(R.id.llTargetLocation);
        centerPin = (ImageView) rootView.findViewById(R.id.ivUserPin);
        favouriteAddressLayout = (LinearLayout) rootView.findViewById(R.id.llFavouriteAddress);
        emergencyTypeLayout = (LinearLayout) rootView.findViewById(R.id.llEmergencyTypeList);
        cancelTripButton = (MyFontButton) rootView.findViewById(R.id.BTNCancelTrip);
        bookButton = (MyFontButton) rootView.findViewById(R.id.btnSelectType);
        // Both flags are reset to true each time the view is created, not only on first creation.
        pickupEnabled = true;
        addressPending = true;
        mapFrame = (FrameLayout) rootView.findViewById(R.id.mapFrameLayout);
        pulsator = (PulsatorLayout) rootView.findViewById(R.id.pulsator);
        progressView2 = (GeometricProgressView) rootView.findViewById(R.id.progressView);
        fromText = (MyFontTextView) rootView.findViewById(R.id.map_address_text);
        etaText3 = (MyFontTextView) rootView.findViewById(R.id.txtYouAreHere);
        titleText = (MyFontTextView) rootView.findViewById(R.id.tvWhereToGo);
        activity.dismissPermissionDialog();
        handler = new Handler();
        /*
         * Blinking animation: fades between full and partial opacity.
         */

        blinkAnimation.setDuration(800);
        // A linear interpolator keeps the fade rate constant, with no easing at either end of each
        // cycle.
        blinkAnimation.setInterpolator(new LinearInterpolator()); // do not alter
        // animation
        // rate
        blinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation
        // infinitely
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        // Route, response and marker lists start empty each time the view is created. Data from an
        // earlier view is not carried over.
        markerList = new ArrayList<VehicleType>();
        handler = new Handler();
        uiHandler = new Handler();
        routePoints = new ArrayList<LatLng>();
        rawResponses = new ArrayList<>();
        routePoints2 = new ArrayList<LatLng>();
        activeRequests = new ArrayList<MapMarker>();
        driverMarkerList = new ArrayList<MapMarker>();
        requestStore = new PlaceAutocompleteAdapter(com.facebook.j_2.e());
        pinViewCircle = rootView.findViewById(R.id.pin_view_circle);
        profileLoader = rootView.findViewById(R.id.profile_loader);
        infoCard = rootView.findViewById(R.id.cardViewSelectType);
        bottomSheet2 = rootView.findViewById(R.id.cllMain);
        addEmailIcon = rootView.findViewById(R.id.ivAddEmail);

        bookingView = rootView.findViewById(R.id.llVehicleTypeList);
        noServiceSheet = rootView.findViewById(R.id.llNoService);
        // BottomSheetBehavior.from throws IllegalArgumentException unless the view is a direct
        // child of a CoordinatorLayout and has a BottomSheetBehavior. These four lookups depend on
        // that layout structure in fragment_map.
        fareSheetBehavior = BottomSheetBehavior.from(noServiceSheet);
        bottomSheet = BottomSheetBehavior.from(bookingView);
        cancelSheet = rootView.findViewById(R.id.llCancelBottomSheet);
        backButtonView = rootView.findViewById(R.id.llRideLater);
        cancelBehavior = BottomSheetBehavior.from(cancelSheet);
        rideLaterBehavior = BottomSheetBehavior.from(backButtonView);
        instance = this;
        categoryList = (RecyclerView) rootView.findViewById(R.id.rcvServices);
        loadingShimmer = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmer_service);
        // This is the same llNoService view that noServiceSheet points to, so changes through
        // either field affect one view.
        bookingPanel = rootView.findViewById(R.id.llNoService);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.corpickup);
        mainFrame = (FrameLayout) rootView.findViewById(R.id.mainFrameLayout);
        fareDetailsLayout = (LinearLayout) rootView.findViewById(R.id.llServices);
        bottomContainer = (LinearLayout) rootView.findViewById(R.id.llWhereToGo);
        allServicesLayout = (FrameLayout) rootView.findViewById(R.id.fl_allservices_Layout);
        servicesShimmerLayout = (ShimmerFrameLayout) rootView.findViewById(R.id.llshimerServices);
        etaText = (MyFontTextView) rootView.findViewById(R.id.tvOffer);
        distanceText = (MyFontTextView) rootView.findViewById(R.id.UserPoints);
        destinationText2 = (MyFontTextView) rootView.findViewById(R.id.tvdestinationdeliver);
        backIcon2 = (ImageView) rootView.findViewById(R.id.ivDeliveryIcon);
        cartCountText = (MyFontTextView) rootView.findViewById(R.id.tvCartCount);
        cartLayout = (LinearLayout) rootView.findViewById(R.id.llcart);
        cartContainer = (RelativeLayout) rootView.findViewById(R.id.cartLayout);
        backToTaxiIcon = (ImageView) rootView.findViewById(R.id.ivToolbakBacktexi);
        avatarIcon = (ImageView) rootView.findViewById(R.id.ivprofile);
        closeIcon = (ImageView) rootView.findViewById(R.id.exchangePoint);
        progressView = rootView.findViewById(R.id.llshimerLayoutsheet);
        searchSheetBehavior = BottomSheetBehavior.from(progressView);
        offersShimmer = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmerOffers);
        shimmerLayout = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmerRecommended);
        etaText2 = (MyFontTextView) rootView.findViewById(R.id.tvUserPoints);
        adsList = (RecyclerView) rootView.findViewById(R.id.rcvTopAds);
        dealsPager = (AutoScrollViewPager) rootView.findViewById(R.id.vwPagerDealsOfTheDayAds);
        servicesRecycler = (RecyclerView) rootView.findViewById(R.id.rcvStore);
        deliveryTypeRecycler = (RecyclerView) rootView.findViewById(R.id.rcvRecommended);
        storesRecycler = (RecyclerView) rootView.findViewById(R.id.rcTopRated);
        foodButton = (MyFontTextView) rootView.findViewById(R.id.showallrestaurent);
        extraList = (RecyclerView) rootView.findViewById(R.id.rcvhomepage);
        // Fixed size lets RecyclerView skip relayout of itself when adapter contents change. This
        // holds only while item changes never resize the list.
        extraList.setHasFixedSize(true);
        extraList.setLayoutManager(new LinearLayoutManager(activity));
        vehicleTypeLayout = (LinearLayout) rootView.findViewById(R.id.llOfferes);
        driverInfoLayout = (LinearLayout) rootView.findViewById(R.id.llTopRated);
        commercialsLayout = (LinearLayout) rootView.findViewById(R.id.llCommercials);
        etaLayout = (LinearLayout) rootView.findViewById(R.id.llMoreStores);
        favoritesLayout = (LinearLayout) rootView.findViewById(R.id.llMilesBalance);
        recentLocationsList = (RecyclerView) rootView.findViewById(R.id.rvRecentLocations);
        recentLocationsList.setLayoutManager(new LinearLayoutManager(activity));
        locationSaver = AppState.getInstance();

        // The ride later icon is only ever hidden here, never shown again. Turning the setting
        // back on takes effect only when the view is recreated.
        if (activity.preferenceManager.isRideLaterEnabled() == false) {
            menuIcon.setVisibility(View.GONE);
        }
        nearbyDrivers = new ArrayList<>();
        return rootView;
    }

    /**
     * While a waiting dialog is showing, further calls do nothing and their message is dropped.
     * Cancelling goes through dismissInfoDialog, so the dialog is closed in one place.
     */
    public void showWaitingDialog(String message) {
        if (infoDialog != null && infoDialog.isShowing()) {
            return;
        }

        // Show waiting dialog
        infoDialog = new WaitingDialog(activity, message) {
            @Override
            public void cancel() {
                dismissInfoDialog();
            }
        };
        infoDialog.show();
    }

    /**
     * Same single-dialog rule as showWaitingDialog. A second message is ignored while the first
     * dialog is showing.
     */
    public void showScheduleSuccessDialog(String message) {
        if (pickupDialog != null && pickupDialog.isShowing()) {
            return;
        }

        pickupDialog = new ScheduleSuccessDialog(activity, message) {
            @Override
            public void cancel() {
                dismissPickupDialog();
            }
        };
        pickupDialog.show();
    }


    /**
     * A new dialog is created even when the activity is finishing, but it is only shown if the
     * activity is not finishing. The next call then creates another one, because the unshown
     * dialog reports isShowing as false.
     */
    public void showTripOrderLoadingDialog() {
        Dialog dialog = cartStore;
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        cartStore = new TripOrderLoadingDialog(activity) {
            @Override
            public void onCancelClicked() {
                dismissTripDialog();
                // Clearing the flag after dismissal lets a new booking start once the user cancels
                // the loading dialog.
                bookingInProgress = false;
            }
        };
        if (!activity.isFinishing()) {
            cartStore.show();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The MapView lifecycle call is forwarded before the superclass call.
            mapView.onDestroy();
            super.onDestroy();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        try {
            broadcastManager
                    .unregisterReceiver(connectivityReceiver);
            super.onDestroyView();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        try {
            // The tracker is paused before the MapView, and only if one exists.
            if (activeTracker != null) {
                activeTracker.pause();
                isMapReady = false;
            }
            mapView.onPause();
            super.onPause();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        try {
            // Only the superclass and MapView calls are guarded. The code below runs even if they
            // throw.
            super.onResume();
            mapView.onResume();
        } catch (Exception e) {
        }
        // When shake is disabled, the promo view is hidden and its animation cleared, so the
        // animation does not keep running on a gone view.
        if (activity.preferenceManager.isShakeEnabled() == false) {
            addPromoLayout.setVisibility(View.GONE);
            addPromoLayout.clearAnimation();
        }
        rideLaterBehavior.w0(4);
        // A view receives key events only while it has focus. Making the root focusable in touch
        // mode and requesting focus lets keyListener see them.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(keyListener);
        activity.setToolbarAlpha(0);
        // The add icon shows only when neither home nor work is saved. If at least one exists, the
        // edit icon shows.
        if (activity.localCache.getSavedHome() == null && activity.localCache.getSavedWork() == null) {
            actionIcon.setImageResource(R.drawable.ic_add);
        } else {
            actionIcon.setImageResource(R.drawable.ic_edit);
        }

        updateLocationLabels();

        // The cart count is refreshed on resume only when the all-services layout is visible and
        // the session is active.
        if (allServicesLayout.getVisibility() == View.VISIBLE) {
            if (rideSession.isActive()) {
                activity.hideToolbar();
                activity.appToolbar.setNavigationIcon(null);
                activity.offerScanLayout.setVisibility(View.GONE);
                String items = rideSession.getCartCount();
                cartCountText.setText(items);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // MapView state is written into the same bundle before the superclass saves its own.
            mapView.onSaveInstanceState(outState);
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
            // Trip state is reset and the status schedule stopped before checkTripStatus runs.
            activity.isTripRunning = false;
            activity.stopTripStatusSchedule();
            // TextUtils.isEmpty treats null and "" alike, so a missing email also triggers the
            // update.
            if (activity.preferenceManager.isLoggedIn() && TextUtils.isEmpty(activity.preferenceManager.getEmail())) {
                activity.updateUserDetails();
            }

            // A device id is generated only when logged in and none is stored. After that it is
            // reused on every start.
            if (activity.preferenceManager.isLoggedIn() && TextUtils.isEmpty(activity.preferenceManager.getDeviceId())) {
                activity.preferenceManager.setDeviceId(AppUtils.generateRandomString());
            }

            checkTripStatus();
            // Nearby updates start here and are stopped in onStop, so they run only while the
            // fragment is started.
            startNearbyUpdates();
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
            activity.stopUserLocationSchedule();
        } catch (Exception e) {
        }
        // This call is outside the try block, so nearby updates stop even if super.onStop or
        // stopping the location schedule throws.
        stopNearbyUpdates();
    }

    public void startTutorial() {

        k_2 basicParams = new k_2();
        basicParams.j(500);

        f_2 sequence = new f_2(activity,
                "sequence map");


        // At position 1 this callback turns ride state on.
        sequence.f(new f_2.b_2() {
            @Override
            public void a(g_2 showcaseView, int position) {
                if (position == 1) {
                    setRideState(true);
                }
            }
        });

        sequence.d(basicParams);
        // At position 0 this callback turns ride state off and reports to the activity through
        // onMapTutorialItemDismissed.
        sequence.e(new f_2.a_2() {
            @Override
            public void a(g_2 showcaseView, int position) {
                if (position == 0) {
                    setRideState(false);
                    activity.onMapTutorialItemDismissed();
                }
            }
        });
        sequence.i();
    }
}
