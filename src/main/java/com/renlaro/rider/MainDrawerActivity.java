/*
 * Hosts the rider's main screen: a navigation drawer and a bottom navigation bar around one frame
 * that holds the map, trip or feedback fragment. When location connects, a chain of server calls
 * decides which fragment shows: a trip status request (code 17) answered in onResponse2 leads,
 * when it parses as a trip, to a provider info request (code 21), whose parsed flags pick the
 * trip, feedback or map fragment. Two single-thread schedulers only post messages to Handlers
 * created on the main thread, so the periodic trip status checks and map camera moves run on the
 * UI thread. Location fixes are smoothed into the static currentLocation and then passed to one
 * registered callback. onStart registers the receivers and asks for location permission, and
 * onStop stops both schedules, unregisters the receivers and stops location updates.
 */
package com.renlaro.rider;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.call.CallService;
import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.MyFontTextViewMedium;
import com.renlaro.rider.components.MyFontTextViewSemiBold;
import com.renlaro.rider.ebirr.EbirrActivity;
import com.renlaro.rider.mart.StoreProductActivity;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.responsemodels.UserObject;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import models.DrawerItem;

import app.adapters2.DrawerAdapter;
import app.adapters2.PlacesAutocompleteAdapter;

import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.BlurTransformation;
import com.bumptech.glide.Glide;
import app.util.LocationHelper;
import app.util.NavigationStyler;

import app.map.BaseFragment;
import app.map.FeedbackFragment;
import app.map.MapFragment;
import app.map.TripFragment;

import app.network2.ApiRequest2;
import app.network.RetrofitClient;

import listeners.ItemClickListener;
import listeners.RecyclerTouchListener;
import listener.ResponseListener;

import calls.CallHelper;

import location.LocationStore;

/**
 * Main activity hosting the navigation drawer, the bottom navigation and the map or trip fragment.
 */

public class MainDrawerActivity extends BaseActivity implements LocationHelper.LocationConnectionListener {

    /**
     * While true, showDriverInfo leaves the driver card hidden, and if a trip id is stored and
     * rides are enabled, back reloads the map instead of closing the app.
     */
    public boolean isPendingTripScreen = false;
    public LocationHelper locationHelper;
    /**
     * Static, so one value is shared by every instance of this activity and outlives it.
     * onConnected sets it from the last known fix, and updateCurrentLocation then overwrites it in
     * place.
     */
    public static Location currentLocation;
    /**
     * Created anew on each onConnected call.
     */
    public PlacesAutocompleteAdapter serviceHelper;
    /**
     * bottomSheetLayout and titleLayout are bound only when the bottom sheet is enabled in
     * preferences and stay null otherwise.
     */
    public LinearLayout bottomSheetLayout, titleLayout, discountLayout, navPointsLayout, pointsLayout, offerScanLayout, tripInfoLayout, goTripInfoLayout;
    public CircleImageView nextButton, driverPhoto;
    public ImageView sheetImage, sheetIcon, menuImage, scanImage, offerImage;
    public MyFontTextView titleText, descriptionText, userPointsText, discountText, carInfoText;
    public MyFontTextViewSemiBold  plateNoText;
    public MyFontTextViewMedium driverNameText;
    /**
     * Null unless the bottom sheet is enabled. The onClick case that uses it can run only then,
     * because ivIconSheet gets its listener in the same branch.
     */
    public BottomSheetBehavior bottomSheetBehavior;
    /**
     * The two scheduled flags mirror whether the matching executor is running. This makes start
     * and stop idempotent: a second start while one is running creates no second executor.
     */
    public boolean isTripStatusScheduled, isUserLocationScheduled, isAwaitingStatus = false, isPermissionRequested = false;
    /**
     * Chooses which fragment receives each scheduled trip status reply: the trip fragment while
     * true, the map fragment otherwise.
     */
    public boolean isTripRunning;
    public ConnectivityReceiver connectivityReceiver;
    public AdminApprovedReceiver adminApprovedReceiver;
    /**
     * Refer to the fragments created by showMapOrTripFragment or showMapTab. Most other code looks
     * fragments up by tag instead of using these fields.
     */
    MapFragment mapFragment;
    TripFragment tripFragment;
    public BottomNavigationView bottomNavigation;
    /**
     * Holds at most one listener. setLocationCallback replaces any earlier one, and setting null
     * stops the forwarding of fixes.
     */
    private LocationCallback locationCallback;
    private FrameLayout containerFrame;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ArrayList<DrawerItem> drawerItems;
    private RecyclerView drawerList;
    private DrawerAdapter drawerAdapter;
    private RecyclerView.LayoutManager drawerLayoutManager;
    private ResponseListener tripCancelCallback;
    /**
     * Receives each raw fix in updateCurrentLocation; its latitude, longitude and accuracy outputs
     * replace those of currentLocation.
     */
    private BlurTransformation locationSmoother;
    /**
     * A shut-down executor cannot be restarted, so each start of a schedule builds a fresh one and
     * each stop shuts it down.
     */
    private ScheduledExecutorService tripStatusExecutor, userLocationExecutor;
    /**
     * Created in onCreate on the main thread, so their messages are handled on the UI thread even
     * though the executors send them from a background thread.
     */
    private Handler tripStatusHandler, userLocationHandler;
    /**
     * Position of the drawer item acted on when the drawer closes. A value of drawerItems.size()
     * means no item was tapped since the drawer opened.
     */
    private int selectedDrawerIndex;
    private ConfirmDialog tripCancelDialog;
    private Dialog cancelReasonDialog;
    /**
     * Bound again each time showCancelReasonDialog builds a dialog, so onClick reads the labels of
     * the latest dialog.
     */
    private MyFontTextView reasonOneText, reasonFourText, reasonTwoText, reasonThreeText, dontCancelButton, otherReasonText;

    /**
     * Permissions the call service needs before it starts. startCallServiceIfPermitted adds the
     * notification permission on Android 13 and later.
     */
    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * The call code is checked in onRequestPermissionsResult. The location code is checked both
     * there and in onActivityResult.
     */
    private static final int CALL_PERMISSIONS_REQUEST = 1;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        // Runs right after setContentView, because findViewById needs the inflated layout; it also
        // aliases localCache under the fields the map fragment reads.
        bindHostViews();

        // Keeps the display from sleeping while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The list must exist before setupDrawerList clears and fills it, and before the drawer
        // toggle reads its size.
        drawerItems = new ArrayList<>();
        // Order matters here. The toolbar is set up before the drawer toggle, which binds to
        // appToolbar, and both handlers exist before any schedule can post to them.
        setupToolbar();
        setupDrawerList();
        setupDrawerToggle();
        setupTripStatusHandler();
        setupUserLocationHandler();
        locationHelper = new LocationHelper(this);
        // This listener gets onConnected, the location fixes and the location-state changes, which
        // drive fragment loading and the camera schedule.
        locationHelper.setLocationConnectionListener(this);

        containerFrame = (FrameLayout) findViewById(R.id.contain_frame);
        locationSmoother = new BlurTransformation(25.0F);

        //Initialize receiver
        adminApprovedReceiver = new AdminApprovedReceiver();
        connectivityReceiver = new ConnectivityReceiver();

        navPointsLayout = (LinearLayout) findViewById(R.id.llNavPoints);
        pointsLayout = (LinearLayout) findViewById(R.id.llPoint);
        offerScanLayout = (LinearLayout) findViewById(R.id.llOfferandScan);
        menuImage = (ImageView) findViewById(R.id.menu_img);
        scanImage = (ImageView) findViewById(R.id.ivScan);
        offerImage = (ImageView) findViewById(R.id.ivOffer);
        userPointsText = (MyFontTextView) findViewById(R.id.tvUserPoints);
        discountLayout = (LinearLayout) findViewById(R.id.llDiscount);
        discountText = (MyFontTextView) findViewById(R.id.tvDiscount);
        // Several views get this activity as their click listener, but only llOfferandScan has a
        // case in onClick. Taps on the others, such as menu_img and ivOffer, do nothing here.
        pointsLayout.setOnClickListener(this);
        offerScanLayout.setOnClickListener(this);
        userPointsText.setOnClickListener(this);
        menuImage.setOnClickListener(this);
        offerImage.setOnClickListener(this);

        //Start Trip Layout.
        tripInfoLayout = (LinearLayout) findViewById(R.id.llTtripInfo);
        goTripInfoLayout = (LinearLayout) findViewById(R.id.llGoTripInfo);
        nextButton = (CircleImageView) findViewById(R.id.btnNext);
        plateNoText = (MyFontTextViewSemiBold) findViewById(R.id.tvPlateNo);
        carInfoText = (MyFontTextView) findViewById(R.id.tvCarInfo);
        driverNameText = (MyFontTextViewMedium) findViewById(R.id.tvDriverName);
        driverPhoto = (CircleImageView) findViewById(R.id.ivDriverPhoto);

        // With the sheet disabled, none of these fields are bound and ivIconSheet gets no
        // listener.
        if (preferenceManager.isBottomSheetEnabled()) {
            bottomSheetLayout = (LinearLayout) findViewById(R.id.bottom_sheet);
            titleLayout = (LinearLayout) findViewById(R.id.llTitle);
            titleText = (MyFontTextView) findViewById(R.id.tvTitle);
            sheetImage = (ImageView) findViewById(R.id.ivImage);
            if (AppUtils.useLauncherIcon())
                sheetImage.setImageResource(R.mipmap.ic_launcher_feres);
            descriptionText = (MyFontTextView) findViewById(R.id.tvDescription);
            descriptionText.setMovementMethod(new ScrollingMovementMethod());
            sheetIcon = (ImageView) findViewById(R.id.ivIconSheet);
            // getString on a color resource returns its hex text, which parseColor turns back into
            // a color int.
            titleLayout.setBackgroundColor(Color.parseColor(getResources().getString(R.color.color_app_button)));
            sheetIcon.setOnClickListener(this);
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);

        }

        // With location services off, the map dialog is shown at once instead of waiting for a
        // location-state callback.
        if (!AppUtils.isLocationEnabled(this))
            showMapDialog();

        // Runs last, because its listener uses tripInfoLayout, which is bound above.
        setupBottomNavigation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so this activity takes the admin-approval and connectivity
        // callbacks again after other screens have been in front.
        setAdminApprovedListener(this);
        setConnectivityListener(this);
        AppLogger.log(className, " onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebinds the drawer rows on each start without rebuilding drawerItems; the list itself is
        // built only in onCreate.
        drawerAdapter.notifyDataSetChanged();
        // The same receiver is registered for both approval actions, and the single
        // unregisterReceiver call in onStop removes every registration.
        registerReceiver(adminApprovedReceiver, new IntentFilter(AdminApprovedReceiver.ACTION_DECLINED));
        registerReceiver(adminApprovedReceiver, new IntentFilter(AdminApprovedReceiver.ACTION_APPROVED));
        // Both connectivity broadcasts and location-provider broadcasts go to
        // connectivityReceiver.
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        registerReceiver(connectivityReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
        // Asks for location on each start. When permission is granted, location updates begin,
        // matching the stopLocationUpdate call in onStop.
        requestLocationPermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping a schedule shuts down its executor and waits for it on the main thread before
        // the receivers are removed.
        stopTripStatusSchedule();
        stopUserLocationSchedule();
        unregisterReceiver(adminApprovedReceiver);
        unregisterReceiver(connectivityReceiver);
        locationHelper.stopLocationUpdate();
    }

    private void setupUserLocationHandler() {
        // Runs every second while the user location schedule is on, centering the map on the user
        // until the fragment reports its camera initialized, and then ends the schedule itself.
        // Any exception, such as no MapFragment being attached, is swallowed, and the next tick
        // tries again.
        userLocationHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AppLogger.log("initiateUserlocationhandler", String.valueOf(msg));
                try {
                    ((MapFragment) getSupportFragmentManager().findFragmentByTag("MapFragment")).moveCameraToMyLocation(true);
                    if (((MapFragment) getSupportFragmentManager().findFragmentByTag("MapFragment")).cameraInitialized) {
                        stopUserLocationSchedule();
                    }
                } catch (Exception e) {
                }


            }
        };
    }

    private void setupTripStatusHandler() {
        // One tick of the trip status poll. The current trip or map fragment, looked up by tag, is
        // passed as the ResponseListener, so the status reply goes to that fragment rather than to
        // this activity.
        tripStatusHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AppLogger.log("MainDrawerActivity", "Check Trip Status");
                FragmentManager fm = getSupportFragmentManager();
                MapFragment mapFragment = (MapFragment) fm.findFragmentByTag("MapFragment");
                TripFragment tripFragment = (TripFragment) fm.findFragmentByTag("tripFragment");
                if (isTripRunning) {
                    requestTripStatus(tripFragment);
                } else {
                    requestTripStatus(mapFragment);
                }
            }
        };
    }

    private void setupBottomNavigation() {
        try {
            bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
            // Setting up the bar depends on parsing the stored menu items JSON. If parsing fails,
            // the catch leaves the bar without the listener and styling below.
            JSONArray pay_methods = new JSONArray(preferenceManager.getMenuItemsJson());
            // The action_ebirr tab is kept only when the serialized menu text contains
            // "ic_credit_card" anywhere. This is a plain substring test, not a field lookup.
            boolean hasNd = pay_methods.toString().contains("ic_credit_card");
            if (!hasNd) {
                bottomNavigation.getMenu().removeItem(R.id.action_ebirr);
            }
            bottomNavigation.setOnNavigationItemSelectedListener(
                    new BottomNavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                            // Every tap first marks the origin page as "OTHER", and only the home
                            // tab sets "FMAP". handleTripStatusResponse and handleProviderInfo
                            // require "FMAP" before they swap in the map or trip fragment.
                            preferenceManager.putFromPage("OTHER");
                            switch (item.getItemId()) {
                                case R.id.action_home:

                                    preferenceManager.putFromPage("FMAP");
                                    showMapTab();
                                    break;
                                case R.id.action_ebirr:
                                    // The driver card is hidden before the screen for this tab
                                    // opens.
                                    tripInfoLayout.setVisibility(View.GONE);
                                    openEbirr2();
                                    break;
                                case R.id.action_proflie:
                                    openProfile();
                                    break;
                                case R.id.action_help:

                                    openContactUs();
                                    break;
                                case R.id.action_history:

                                    openHistory();
                                    break;
                            }
                            // Returning true marks the tapped item as selected in every case,
                            // including ids not listed.
                            return true;
                        }
                    });
            NavigationStyler.apply(bottomNavigation);
        } catch (Exception e) {
        }
    }

    /**
     * Setup drawer
     */

    private void setupDrawerToggle() {
        // Also called from resetMainLayout and resetDrawerToggle, so the previous toggle is
        // removed first; otherwise two toggles would listen on the drawer.
        drawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);

        if (drawerToggle != null)
            drawerLayout.removeDrawerListener(drawerToggle);

        // The chosen item's action runs in onDrawerClosed, once the drawer has finished closing,
        // not in the tap listener.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, appToolbar, 0, 0) {
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                // Resetting to drawerItems.size() marks "no item chosen" with an index one past
                // the last item. The item-tap listener overwrites it with the tapped position
                // before drawerLayout.closeDrawer(Gravity.START) is called.
                selectedDrawerIndex = drawerItems.size();
                drawerAdapter.notifyDataSetChanged();

            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                // With "OTHER" stored, later replies no longer switch to the trip fragment or,
                // after a failed status parse, to the map fragment.
                preferenceManager.putFromPage("OTHER");
                // Pulls the index back into range for drawerItems.get. With 8 items, an untouched
                // drawer leaves 8, which becomes 7, the last item.
                if (selectedDrawerIndex >= drawerItems.size())
                    selectedDrawerIndex--;
                // Actions are chosen by the item's id string, not its position, so the order built
                // from the menu JSON does not affect them. Ids without a case do nothing.
                String key = drawerItems.get(selectedDrawerIndex).getId();
                switch (key) {
                    case "0":
                        openProfile();
                        break;
                    case "1":
                        openBooking();
                        break;
                    case "9":
                        openShakeHistory();
                        break;
                    case "7":
                        preferenceManager.putPromotionsOpened(true);
                        // Promotions need a cached position. The dialog is shown when nothing is
                        // cached.
                        if (localCache.getCurrentLatLng() == null) {
                            showMapDialog();
                        } else {
                            openPromotions();
                        }
                        break;
                    case "5":
                        openReferrals();
                        break;
                    case "4":
                        openTripHistory();
                        break;
                    case "3":
                        openPointsDisplay();
                        break;
                    case "10":
                        openContactUs();
                        break;
                    case "2":
                        openEbirr();
                        break;
                    case "6":
                        openNotifications();
                        break;
                    case "8":
                        openEmergencyContacts();
                        break;
                }
            }
        };
        // syncState puts the toggle's own indicator on the toolbar, and the next line replaces
        // that icon with ic_toolbar.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        appToolbar.setNavigationIcon(R.drawable.ic_toolbar);
    }

    /**
     * Setup left side drawer list
     */
    private void setupDrawerList() {
        // Cleared first so that a rebuild does not append to entries from an earlier call.
        drawerItems.clear();
        // buildMenuItems fills drawerItems from the stored menu JSON, flags and settings, and the
        // adapter below holds this same list.
        AppUtils.buildMenuItems(this, drawerItems, preferenceManager.getMenuItemsJson(), preferenceManager.getMenuFlags(), preferenceManager.getMenuSettings());

        drawerAdapter = new DrawerAdapter(this, drawerItems);
        drawerList = (RecyclerView) findViewById(R.id.listViewDrawer);
        drawerLayoutManager = new LinearLayoutManager(this);
        drawerList.setLayoutManager(drawerLayoutManager);
        drawerList.setAdapter(drawerAdapter);

        // A tap only records the position and closes the drawer; the action itself runs from
        // onDrawerClosed.
        drawerList.addOnItemTouchListener(new RecyclerTouchListener(this,
                drawerList, new ItemClickListener() {

            @Override
            public void onClick(View view, int position) {
                AppLogger.log("Call", "call");
                selectedDrawerIndex = position;
                drawerLayout.closeDrawer(Gravity.START);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Help method for resetting the main layout.
     *
     */
    private void resetMainLayout() {
        // Reset toolbar
        setupToolbar();
        // Rebuilding the toggle after setupToolbar attaches it to the current appToolbar.
        setupDrawerToggle();

        // Reset menu
        localCache.resetMenu();

        // reset back mode
        setToolbarBackMode(false);

        // Reset container frame layout
        RelativeLayout.LayoutParams fParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Places the frame under the toolbar, unlike resetDrawerToggle, which lets the frame start
        // at the top.
        fParams.addRule(RelativeLayout.BELOW, R.id.appToolbar);
        containerFrame.setLayoutParams(fParams);
    }

    public void showTripCancelledDialog() {
        // Shows one cancelled notice at a time; a second call while it is showing does nothing.
        if (tripCancelDialog != null && tripCancelDialog.isShowing())
            return;
        // Both button labels are text_ok. The yes button is hidden below, so the no button, which
        // dismisses the dialog, is the only way out.
        tripCancelDialog = new ConfirmDialog(this, getResources().getString(R.string.text_trip_cancelled),
                getResources().getString(R.string.message_trip_cancel), getResources().getString(R.string.text_ok),
                getResources().getString(R.string.text_ok), false) {
            @Override
            public void onYesClicked() {
            }

            @Override
            public void onNoClicked() {
                dismissTripCancelDialog();

            }
        };
        tripCancelDialog.findViewById(R.id.btnYes).setVisibility(View.GONE);
        tripCancelDialog.show();
    }

    public void setToolbarBackMode(boolean enabled) {
        if (enabled) {
            // Disable drawer toggle and show the back arrow instead
            drawerToggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.left_arrow);
            // In back mode, the arrow ends ride state in the MapFragment found by tag instead of
            // opening the drawer.
            drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MapFragment) getSupportFragmentManager().findFragmentByTag("MapFragment")).setRideState(false);
                }
            });
        } else {
            // Clearing the navigation listener hands taps back to the toggle, which opens the
            // drawer again.
            drawerToggle.setToolbarNavigationClickListener(null);
            drawerToggle.setDrawerIndicatorEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_toolbar);
        }
    }

    public void openEbirr2() {
        try {
            Intent ebirr = new Intent(this, EbirrActivity.class);
            startActivity(ebirr);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch (Exception e) {
            // A failed start is logged, and the tap does nothing else.
            AppLogger.logException("MainDrawerActivity", e);
        }
    }

    /**
     * This method helps to reset toolbar to make it
     * suitable for showing the main layout screen
     * where all other fragments will be added to.
     */
    public void resetDrawerToggle() {
        setupDrawerToggle();
        RelativeLayout.LayoutParams fParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // An anchor id of 0 names no view, so the frame fills its parent from the top instead of
        // sitting below the toolbar.
        fParams.addRule(RelativeLayout.BELOW, 0);
        containerFrame.setLayoutParams(fParams);
    }


    public void setLocationCallback(LocationCallback callback) {
        // Replaces any earlier callback; passing null stops forwarding fixes.
        this.locationCallback = callback;
    }

    public void showDriverInfo() {
        // Both conditions must hold: off the pending-trip screen and with rides enabled. Otherwise
        // the card keeps its current visibility.
        if (!isPendingTripScreen)
            if (preferenceManager.isRideEnabled()) {
                tripInfoLayout.setVisibility(View.VISIBLE);
                driverNameText.setText(cacheManager.getProviderName());
                plateNoText.setText(cacheManager.getCarPlateNumber());
                // Joins model and color with one space; for example, "Sedan" and "Blue" give
                // "Sedan Blue".
                carInfoText.setText(cacheManager.getCarModel() + " " + cacheManager.getCarColor());
                try {
                    // Loads the photo at 200 by 200 pixels, with the same drawable as placeholder
                    // and error image. Glide.with throws for a destroyed activity, and that
                    // exception is ignored.
                    Glide.with(this).load(cacheManager.getProviderPhoto()).override(200, 200).placeholder(R.drawable.ellipse)
                            .error(R.drawable.ellipse).dontAnimate().into(driverPhoto);
                } catch (RuntimeException ignored) {
                }
            }
    }

    public void startTripStatusSchedule() {
        // Guarded by the flag, so repeated calls, such as those from listenTrip, keep a single
        // executor.
        if (!isTripStatusScheduled) {
            tripStatusExecutor = Executors.newSingleThreadScheduledExecutor();
            // Initial delay 0 and fixed delay 5 seconds: the first check is posted at once, then
            // again 5 seconds after each post finishes. The executor thread only posts; the
            // request itself starts on the main thread.
            tripStatusExecutor.scheduleWithFixedDelay(new Runnable() {
                public void run() {
                    Message msg = tripStatusHandler.obtainMessage();
                    tripStatusHandler.sendMessage(msg);
                }
            }, 0, 5, TimeUnit.SECONDS);
            AppLogger.log("MainDrawerActivity", "Schedule Start");
            isTripStatusScheduled = true;
        }
    }

    public void startUserLocationSchedule() {
        if (!isUserLocationScheduled) {
            userLocationExecutor = Executors.newSingleThreadScheduledExecutor();
            // Same pattern with a 1 second delay: ticks at 0, about 1 and about 2 seconds and
            // onward, until the handler sees cameraInitialized or location is turned off.
            userLocationExecutor.scheduleWithFixedDelay(new Runnable() {
                public void run() {
                    Message msg = userLocationHandler.obtainMessage();
                    userLocationHandler.sendMessage(msg);
                }
            }, 0, 1, TimeUnit.SECONDS);
            AppLogger.log("MainDrawerActivity", "startuserlocationScheduled");
            isUserLocationScheduled = true;
        }
    }

    public void stopTripStatusSchedule() {
        // shutdown lets the current post finish and stops further ticks. The calling thread then
        // waits up to 60 seconds, forces shutdownNow, and waits another 60 before logging. Each
        // task only posts a message, so the waits normally end at once.
        if (isTripStatusScheduled) {
            AppLogger.log("MainDrawerActivity", "Schedule Stop");
            tripStatusExecutor.shutdown();
            try {
                if (!tripStatusExecutor.awaitTermination(60, TimeUnit.SECONDS)) {
                    tripStatusExecutor.shutdownNow();
                    if (!tripStatusExecutor.awaitTermination(60, TimeUnit.SECONDS))
                        AppLogger.log("MainDrawerActivity", "Pool did not terminate");
                }
            } catch (InterruptedException ie) {
                AppLogger.logException("MainDrawerActivity", ie);
                tripStatusExecutor.shutdownNow();
                // Restores the interrupt status, which the thrown InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
            // Cleared even after a timeout, so the next start always builds a new executor.
            isTripStatusScheduled = false;
        }
    }

    public void stopUserLocationSchedule() {
        if (isUserLocationScheduled) {
            AppLogger.log("MainDrawerActivity", "stopUserlocationScheduled");
            // Uses the same shutdown sequence as the trip status schedule. userLocationHandler
            // also calls this on the main thread once the camera is initialized.
            userLocationExecutor.shutdown();
            try {
                if (!userLocationExecutor.awaitTermination(60, TimeUnit.SECONDS)) {
                    userLocationExecutor.shutdownNow();
                    if (!userLocationExecutor.awaitTermination(60, TimeUnit.SECONDS))
                        AppLogger.log("MainDrawerActivity", "Pool did not terminate");
                }
            } catch (InterruptedException ie) {
                AppLogger.logException("MainDrawerActivity", ie);
                userLocationExecutor.shutdownNow();
                Thread.currentThread().interrupt();
            }
            isUserLocationScheduled = false;
        }
    }

    private void dismissTripCancelDialog() {
        // Set to null after dismissal, so the next showTripCancelledDialog builds a fresh dialog.
        if (tripCancelDialog != null && tripCancelDialog.isShowing()) {
            tripCancelDialog.dismiss();
            tripCancelDialog = null;
        }
    }

    public void showFeedbackFragment() {
        // The tag lookup prevents stacking a second feedback fragment. resetMainLayout restores
        // the toolbar and places the frame below it before the fragment is added.
        if (getSupportFragmentManager().findFragmentByTag("FeedbackFragment") == null) {
            resetMainLayout();
            FeedbackFragment fFragment = new FeedbackFragment();
            addFragment(fFragment, false, true, "FeedbackFragment");
        }
    }

    public void showTripFragment() {
        // Same guard for the trip fragment under the tag "tripFragment", the tag tripStatusHandler
        // looks up.
        if (getSupportFragmentManager().findFragmentByTag("tripFragment") == null) {
            resetMainLayout();
            TripFragment tFragment = new TripFragment();
            addFragment(tFragment, false, true, "tripFragment");
        }
    }

    public void updateUserDetails() {
        // Profile fields come from stored preferences, and the response's user id is kept as the
        // mart user id.
        JsonObject params = new JsonObject();

        params.addProperty("phone", AppPreferences.getInstance(this).getPhone());
        params.addProperty("server_token", AppPreferences.getInstance(this).getSessionToken());
        params.addProperty("first_name", AppPreferences.getInstance(this).getFirstName());
        // When a suffix is present, it is appended after one space: last name "Lee" and suffix
        // "II" give "Lee II". A null suffix sends the last name alone.
        params.addProperty("last_name", AppPreferences.getInstance(this).getLastNameSuffix() != null ? AppPreferences.getInstance(this).getLastName() + ' ' + AppPreferences.getInstance(this).getLastNameSuffix() : AppPreferences.getInstance(this).getLastName());
        params.addProperty("city", AppPreferences.getInstance(this).getCityName());
        params.addProperty("country_code", AppPreferences.getInstance(this).getCountryCode());
        params.addProperty("app_version", getAppVersionName());
        params.addProperty("device_type", "android");
        params.addProperty("device_token", preferenceManager.getDeviceToken());
        // An empty or null address is sent as an empty string.
        params.addProperty("address", TextUtils.isEmpty(AppPreferences.getInstance(this).getAddress()) ? "" : AppPreferences.getInstance(this).getAddress());


        Call<UserObject> call = RetrofitClient.getRetrofit().create(ApiInterface.class).
                get_user_detail(RetrofitClient.gsonBody(params));
        call.enqueue(new Callback<UserObject>() {
            @Override
            public void onResponse(Call<UserObject> call, Response<UserObject> response) {
                // Only a successful body updates the stored id; failures and error bodies leave it
                // unchanged.
                if (response.body() != null && response.body().isSuccess()) {
                    preferenceManager.putMartUserId(response.body().getUser().getId());

                }
            }

            @Override
            public void onFailure(Call<UserObject> call, Throwable t) {
            }
        });

    }

    private void clearSessionFlag(boolean success) {
        // The success flag is ignored, so the session flag is cleared whatever the logout outcome.
        preferenceManager.putSessionFlag(false);
    }

    public void openScan() {
        Intent scan = new Intent(this, ScanActivity.class);
        startActivity(scan);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void showMapOrTripFragment(boolean isMap) {
        try {

            BaseFragment mapOrTripFragment;
            if (isMap) {
                mapOrTripFragment = new MapFragment();
                mapFragment = (MapFragment) mapOrTripFragment;
            } else {
                mapOrTripFragment = new TripFragment();
                tripFragment = (TripFragment) mapOrTripFragment;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace is given no tag, so findFragmentByTag("MapFragment") or
            // findFragmentByTag("tripFragment") does not find a fragment placed here. Only the
            // mapFragment or tripFragment field refers to it.
            transaction.replace(R.id.contain_frame, mapOrTripFragment);
            // commit is asynchronous and throws if called after state has been saved. That
            // exception is printed by the catch.
            transaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openEmergencyContacts() {
        Intent emergencyContact = new Intent(this, EmergencyContactsActivity.class);
        startActivity(emergencyContact);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * The reply arrives at listener.onResponse2 with request code 17. With this activity as the
     * listener, it goes on to handleTripStatusResponse.
     */
    public void requestTripStatus(final ResponseListener listener) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.accumulate("user_id", preferenceManager.getUserId());
            jObject.accumulate("token", preferenceManager.getSessionToken());
            new ApiRequest2(this, "https://api.rideapp.example/usergettripstatus", jObject, 17, listener, "POST");
        } catch (JSONException e) {
            AppLogger.logException("MainDrawerActivity", e);
        }
    }

    /**
     * Code 21; this activity routes the reply to handleProviderInfo. The provider id is read from
     * cacheManager at call time.
     */
    public void fetchProviderInfo(final ResponseListener listener) {
        JSONObject obj = new JSONObject();
        try {
            obj.accumulate("provider_id", cacheManager.getProviderId());
            obj.accumulate("user_id", preferenceManager.getUserId());
            obj.accumulate("token", preferenceManager.getSessionToken());
            new ApiRequest2(this, "https://api.rideapp.example/get_provider_info", obj, 21, listener, "POST");
        } catch (JSONException e) {
            AppLogger.logException("tripFragment", e);
        }
    }

    /**
     * Sends the reason text with the stored trip id. The reply, code 15, goes to the given
     * listener; this activity's onResponse2 has no case for it.
     */
    public void cancelTrip(final ResponseListener listener, final String reason) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.accumulate("trip_id", preferenceManager.getTripId());
            jObject.accumulate("user_id", preferenceManager.getUserId());
            jObject.accumulate("token", preferenceManager.getSessionToken());
            jObject.accumulate("cancel_reason", reason);
            MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("MapFragment");
            new ApiRequest2(this, "https://api.rideapp.example/canceltrip", jObject, 15, listener, "POST");
            // Shown after the request is started, with cancelable set to false; hideProgress or
            // hideLoading closes it.
            AppUtils.showProgressView(this, getResources().getString(R.string.msg_waiting_for_cancel_trip), false, null);
        } catch (JSONException e) {
            AppLogger.logException("MapFragment", e);
        }
    }

    public void startCallServiceIfPermitted() {
        ArrayList<String> perms = new ArrayList<>(Arrays.asList(requiredPermissions));
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        ArrayList<String> notgranted = new ArrayList<>();
        for (String p : perms) {
            if (checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                notgranted.add(p);
            }
        }
        // Only missing permissions are requested, and the service then starts from
        // onRequestPermissionsResult once every one of them is granted. Below Android 6 the
        // request is skipped.
        if (notgranted.size() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(notgranted.toArray(new String[0]), CALL_PERMISSIONS_REQUEST);
            }
        } else {
            CallService.start(this, cacheManager.getProviderId(), cacheManager.getProviderName(), false);
        }
    }

    public void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The asked flag is stored before any check, even when the permission is already
            // granted.
            preferenceManager.putNotificationPermissionAsked(true);
            ArrayList<String> perms = new ArrayList<>();
            perms.add(Manifest.permission.POST_NOTIFICATIONS);

            ArrayList<String> notgranted = new ArrayList<>();
            for (String p : perms) {
                if (checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    notgranted.add(p);
                }
            }
            if (notgranted.size() > 0) {
                // Code 5600 has no case in onRequestPermissionsResult, so the user's answer starts
                // nothing here.
                requestPermissions(notgranted.toArray(new String[0]), 5600);
            }
        }
    }

    public void noAction() {
    }


    @Override
    public void onConnected(Bundle bundle) {

        // Location updates start on every connection, and the last known fix then seeds
        // currentLocation.
        locationHelper.startLocationUpdate();

        currentLocation = locationHelper.getLastLocation();
        serviceHelper = new PlacesAutocompleteAdapter(this);

        // A stored running-trip flag of 1 resumes through the status chain, with this activity as
        // the listener. Otherwise the map fragment is shown directly.
        if (preferenceManager.getIsTripRunning() == 1) {
            requestTripStatus(this);
        } else {
            showMapFragment();
        }


    }

    @Override
    public void onConnectionSuspended(int i) {
        AppLogger.log("MainDrawerActivity", "Google Client Suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        AppLogger.log("MainDrawerActivity", connectionResult.getErrorMessage());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Smoothing runs first. On the very first fix, currentLocation is this same object, so the
        // callback receives it already smoothed; later fixes reach the callback raw.
        updateCurrentLocation(location);
        if (locationCallback != null) {
            locationCallback.onLocationUpdate(location);
        }
    }

    @Override
    public void onLocationStateChanged(boolean isEnabled) {
        // When enabled, the per-second camera schedule starts and the map dialog closes. When
        // disabled, the schedule stops and the dialog is shown.
        if (isEnabled) {
            startUserLocationSchedule();
            dismissMapDialog();
        } else {
            stopUserLocationSchedule();
            showMapDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer consumes back. super.onBackPressed is never called, so every other path
        // is handled below.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            try {
                preferenceManager.putCurrentPage("MAIN");
                preferenceManager.putFromPage("OTHER");
                // With a trip id stored, back either reloads the map from the pending-trip screen
                // or closes every activity in the task and clears the selected service.
                if (preferenceManager.getTripId() != null) {

                    if (isPendingTripScreen && preferenceManager.isRideEnabled()) {
                        showMapFragmentAnimated();
                    } else {
                        finishAffinity();
                        preferenceManager.putSelectedService("");
                    }
                } else {
                    // Without a trip id, the MapFragment's views are checked in order. If the main
                    // frame is visible, back exits. If the services list is visible, back returns
                    // to home mode. If the taxi list is visible, back leaves taxi mode. Otherwise
                    // back exits.
                    if (((MapFragment) getSupportFragmentManager().findFragmentByTag("MapFragment")).mainFrame.getVisibility() == View.VISIBLE && preferenceManager.isRideEnabled()) {
                        finishAffinity();
                    } else if (((MapFragment) getSupportFragmentManager().findFragmentByTag("MapFragment")).allServicesLayout.getVisibility() == View.VISIBLE && preferenceManager.isRideEnabled()) {
                        ((MapFragment) getSupportFragmentManager().findFragmentByTag("MapFragment")).mainFrame.setVisibility(View.VISIBLE);
                        ((MapFragment) getSupportFragmentManager().findFragmentByTag("MapFragment")).allServicesLayout.setVisibility(View.GONE);
                        ((MapFragment) getSupportFragmentManager().findFragmentByTag("MapFragment")).bookingPanel.setVisibility(View.GONE);
                        navPointsLayout.setVisibility(View.GONE);
                        ((MapFragment) getSupportFragmentManager().findFragmentByTag("MapFragment")).setProvidersMode(false);
                        ((MapFragment) getSupportFragmentManager().findFragmentByTag("MapFragment")).setHomeMode(true);
                    } else if (((MapFragment) getSupportFragmentManager().findFragmentByTag("MapFragment")).bottomRecyclerView.getVisibility() == View.VISIBLE) {
                        ((MapFragment) getSupportFragmentManager().findFragmentByTag("MapFragment")).setTaxiMode(false);
                    } else {
                        finishAffinity();
                        preferenceManager.putSelectedService("");
                    }
                }
            } catch (Exception Ex) {
                // Any exception, such as no MapFragment being attached, is logged, and the back
                // press does nothing more.
                Log.d("onBackPressed", Ex.getMessage());
            }


        }
    }

    public void showMapTab() {
        // Reuses an attached MapFragment if one exists, keeping its state, and creates a new one
        // only when the tag lookup finds nothing.
        if (getSupportFragmentManager().findFragmentByTag("MapFragment") == null) {
            mapFragment = new MapFragment();
        } else {
            mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("MapFragment");
        }
        replaceFragment(mapFragment, true, false, "MapFragment");
    }

    public void showMapFragment() {
        // Does nothing if a MapFragment is already attached. The synchronous commit lets a tag
        // lookup find the new fragment as soon as this returns, and it is allowed after state has
        // been saved.
        if (getSupportFragmentManager().findFragmentByTag("MapFragment") == null) {
            MapFragment mFragment = new MapFragment();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in_out, R.anim.slide_out_left, R.anim.fade_in_out, R.anim.slide_out_right);
            transaction.replace(R.id.contain_frame, mFragment, "MapFragment");
            try {
                transaction.commitNowAllowingStateLoss();
            } catch (Exception e) {
                AppLogger.logException("MainDrawerActivity", e);
            }
        }
    }

    public void showMapFragmentAnimated() {
        try {
            // Unlike showMapFragment, always replaces any attached map with a new one.
            MapFragment mFragment = new MapFragment();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in_out, R.anim.slide_out_left, R.anim.fade_in_out, R.anim.slide_out_right);
            transaction.replace(R.id.contain_frame, mFragment, "MapFragment");
            transaction.commitNowAllowingStateLoss();
        } catch (Exception e) {
            AppLogger.logException("MainDrawerActivity", e);
        }
    }

    public void showCancelReasonDialog(ResponseListener listener) {
        // The callback is stored before the showing check, so a second call while the dialog is
        // visible only changes which listener receives the cancel reply.
        tripCancelCallback = listener;
        if (cancelReasonDialog != null && cancelReasonDialog.isShowing()) {
            return;
        }
        cancelReasonDialog = new Dialog(this);
        cancelReasonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelReasonDialog.setContentView(R.layout.dialog_cancle_trip_reason_new);

        reasonOneText = (MyFontTextView) cancelReasonDialog.findViewById(R.id.btnReasonOne);
        reasonTwoText = (MyFontTextView) cancelReasonDialog.findViewById(R.id.btnReasonTwo);
        reasonThreeText = (MyFontTextView) cancelReasonDialog.findViewById(R.id.btnReasonThree);
        reasonFourText = (MyFontTextView) cancelReasonDialog.findViewById(R.id.btnReasonFour);
        dontCancelButton = (MyFontTextView) cancelReasonDialog.findViewById(R.id.btnDontcancel);
        otherReasonText = (MyFontTextView) cancelReasonDialog.findViewById(R.id.msg_cancel_tip_reason_6);
        MyFontTextViewMedium cancelChargeText = (MyFontTextViewMedium) cancelReasonDialog.findViewById(R.id.tvCancelCharge);

        reasonOneText.setOnClickListener(this);
        reasonTwoText.setOnClickListener(this);
        reasonThreeText.setOnClickListener(this);
        reasonFourText.setOnClickListener(this);
        dontCancelButton.setOnClickListener(this);
        otherReasonText.setOnClickListener(this);
        // The charge line is filled only for trip status 4, joining currency and amount with no
        // space; for example, "$" and "50" give "$50". For other statuses the line keeps the
        // layout's text.
        if (cacheManager.getTripStatus() == 4) {
            cancelChargeText.setText(cacheManager.getCurrency() + cacheManager.getCancellationCharge());
        }

        // Stretches the width to the screen and makes the window background transparent, so only
        // the layout's own background shows.
        WindowManager.LayoutParams lp = cancelReasonDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        cancelReasonDialog.getWindow().setAttributes(lp);
        cancelReasonDialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside touches do not close it, so a reason button or the don't-cancel button
        // must.
        cancelReasonDialog.setCancelable(false);
        // Skipped when the activity is finishing, because a dialog cannot be shown on a finishing
        // activity's window.
        if (!isFinishing()) {
            cancelReasonDialog.show();
        }
    }

    @Override
    public void onRetryRequested() {
        // Base-class callbacks for the admin alert: retry shows it again after a reset, and cancel
        // dismisses it.
        showAdminAlertAfterReset();
    }

    @Override
    public void onCancelRequested() {
        dismissAdminAlertDialog();
    }

    @Override
    public void onNavigationIconClicked() {
    }

    public void openBooking() {
        Intent booking = new Intent(this, BookingActivity.class);
        startActivity(booking);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openTripHistory() {
        Intent tripHistory = new Intent(this, TripHistoryActivity.class);
        startActivity(tripHistory);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openShake() {
        Intent shake = new Intent(this, ShakeActivity.class);
        startActivity(shake);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openAddEmail() {
        Intent addEmail = new Intent(this, AddEmailActivity.class);
        startActivity(addEmail);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openNotifications() {
        Intent notifications = new Intent(this, NotificationsListActivity.class);
        startActivity(notifications);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openProfile() {
        Intent profile = new Intent(this, ProfileActivity.class);
        startActivity(profile);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openPromotions() {
        Intent promotions = new Intent(this, PromotionsActivtiy.class);
        promotions.putExtra("latitude", String.valueOf(localCache.getCurrentLatLng().latitude));
        promotions.putExtra("longitude", String.valueOf(localCache.getCurrentLatLng().longitude));
        promotions.putExtra("subAdminCity", localCache.getSubAdminCity());
        promotions.putExtra("city", localCache.getCity());
        promotions.putExtra("country", localCache.getCountry());
        startActivity(promotions);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openStoreProducts(Store store, View view, String products_string, boolean transition_effect) {
        Intent intent = new Intent(this, StoreProductActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("selected_store", store);
        JsonObject from_store_object = new JsonObject();
        from_store_object.addProperty("isStoreClosed", store.isStoreClosed());
        from_store_object.addProperty("from", "store");
        intent.putExtra("store_data", from_store_object.toString());
        if (transition_effect) {

            View llStoreCard = view.findViewById(R.id.llStoreCard);
            View ivStoreImage = view.findViewById(R.id.ivStoreImage);

            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                    androidx.core.util.Pair.create(llStoreCard, getResources().getString(R.string.transition_string_store_card)),
                    androidx.core.util.Pair.create(ivStoreImage, getResources().getString(R.string.transition_string_store_image)));
            ContextCompat.startActivity(this, intent, options.toBundle());

        } else {
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }


    }

    public void openReferrals() {
        Intent referrals = new Intent(this, ReferralDisplayActivtiy.class);
        startActivity(referrals);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openHistory() {
        Intent history = new Intent(this, HistoryActivity.class);
        startActivity(history);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onClick(View v) {

        // Each reason button sends its own label text as cancel_reason. Reason four and the other
        // reason dismiss before cancelling, the first three after, so either way the request and
        // progress view follow the tap.
        switch (v.getId()) {
            case R.id.ivIconSheet:
                // Toggles between collapsed and expanded; any other state, such as hidden or
                // dragging, collapses the sheet.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                else
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
            case R.id.btnReasonOne:
                cancelTrip(tripCancelCallback, reasonOneText.getText().toString());
                cancelReasonDialog.dismiss();
                break;
            case R.id.btnReasonTwo:
                cancelTrip(tripCancelCallback, reasonTwoText.getText().toString());
                cancelReasonDialog.dismiss();
                break;
            case R.id.btnReasonThree:
                cancelTrip(tripCancelCallback, reasonThreeText.getText().toString());
                cancelReasonDialog.dismiss();
                break;
            case R.id.btnReasonFour:
                cancelReasonDialog.dismiss();
                cancelTrip(tripCancelCallback, reasonFourText.getText().toString());
                break;
            case R.id.msg_cancel_tip_reason_6:
                cancelReasonDialog.dismiss();
                cancelTrip(tripCancelCallback, otherReasonText.getText().toString());
                break;
            case R.id.btnDontcancel:
                cancelReasonDialog.dismiss();
                break;
            case R.id.llOfferandScan:
                // Opens the scanner only when scanning is enabled.
                if (preferenceManager.isScanEnabled()) {
                    openScan();
                }
                break;
        }
    }

    /**
     * Update current location with the smoothed values
     */
    private void updateCurrentLocation(Location mLoc) {
        // A null fix is ignored. The first non-null fix becomes currentLocation itself, so that
        // object is then overwritten with smoothed values.
        if (mLoc == null)
            return;
        else if (currentLocation == null)
            currentLocation = mLoc;
        // Raw latitude, longitude, accuracy and time go in, but only latitude, longitude and
        // accuracy are copied back. Time, speed and bearing stay as they were on currentLocation.
        locationSmoother.process(mLoc.getLatitude(), mLoc.getLongitude(),
                mLoc.getAccuracy(), mLoc.getTime());
        currentLocation.setLatitude(locationSmoother.getLatitude());
        currentLocation.setLongitude(locationSmoother.getLongitude());
        currentLocation.setAccuracy(locationSmoother.getAccuracy());
    }

    @Override
    public void onResponse2(String responseString, int requestCode) {
        // Empty or null replies are dropped for every request code.
        if (TextUtils.isEmpty(responseString)) {
            return;
        }

        switch (requestCode) {
            case 17:
                AppLogger.log("USER_GET_TRIP_STATUS", responseString);
                handleTripStatusResponse(responseString);
                break;
            case 21:
                AppLogger.log("GET_PROVIDER_INFO", responseString);
                handleProviderInfo(responseString);
                break;
            case 70:
                AppLogger.log("add_complaince", responseString);
                handleComplaintResponse(responseString);
                break;
            case 8:
                AppLogger.log("LOG_OUT", responseString);
                try {
                    JSONObject tObject = new JSONObject(responseString);
                    // On success, the mart session is cleared, the origin reset to the map page
                    // and the start screen opened before the call helper logs out. On failure, the
                    // error code is shown as a toast.
                    if (tObject.getBoolean("success")) {
                        AppUtils.dismissProgressDialog();
                        AppUtils.showMessageCodeStringToast(tObject.getString("message"), this);
                        preferenceManager.putMartSessionToken(null);
                        preferenceManager.putMartUserId(null);
                        preferenceManager.putFromPage("FMAP");
                        openMainActivity();
                        CallHelper.logout(MainDrawerActivity.this, MainDrawerActivity.this::clearSessionFlag);
                    } else {
                        AppUtils.dismissProgressDialog();
                        AppUtils.showErrorCodeStringToast(tObject.getString("error_code"), this);
                    }
                } catch (JSONException e) {

                    AppLogger.logException("MainDrawerActivity", e);
                }
                break;
            default:
                break;
        }
    }

    private void handleProviderInfo(String responseString) {
        // Runs only when parseProviderInfo succeeds. Accepted and ended leads to feedback;
        // accepted and running leads to the trip fragment, but only when coming from the map page;
        // not accepted leads to the map fragment if none is attached.
        if (apiClient.parseProviderInfo(responseString)) {
            if (cacheManager.getIsProviderAccepted() == 1) {
                if (cacheManager.getIsTripEnd() == 1) {
                    showFeedbackFragment();
                } else {

                    if (preferenceManager.getFromPage().equals("FMAP")) {
                        showTripFragment();

                    }

                }
            } else {
                showMapFragment();
            }
        }
    }

    private void handleComplaintResponse(String responseString) {
        try {
            JSONObject tObject = new JSONObject(responseString);
            if (tObject.getBoolean("success")) {
                AppUtils.dismissProgressDialog();
                AppUtils.showToast(tObject.getString("message"), this);
                // On success, the main drawer opens after the toast; on failure, only the progress
                // dialog closes, without a message.
                openMainDrawer();
            } else {
                AppUtils.dismissProgressDialog();
            }
        } catch (JSONException e) {
            AppLogger.logException("tripFragment", e);
        }
    }

    private void handleTripStatusResponse(String responseString) {
        AppLogger.log("preferenceHelper.getFrompage()", preferenceManager.getFromPage() + "");
        // A parsed trip status leads to the provider info request, which decides the fragment.
        // Otherwise the map is shown only when coming from the map page.
        if (apiClient.parseTripStatus(responseString)) {
            fetchProviderInfo(this);
        } else {
            if (preferenceManager.getFromPage().equals("FMAP")) {

                showMapFragment();
            }
        }
    }

    @Override
    public void onConnectivityChanged(boolean isEnabled) {
        // Losing connectivity shows the settings dialog, and regaining it closes the dialog.
        if (isEnabled) {
            dismissSettingsDialog();
        } else {
            showSettingsDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE:
                // Returning from the screen opened for location permission runs the check again,
                // which either starts updates or asks again.
                requestLocationPermission();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Exceptions during touch dispatch are caught, and the event is reported as not consumed
        // instead of ending the activity.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {

            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, as happens when the request is interrupted, is ignored for every
        // code.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case CALL_PERMISSIONS_REQUEST:
                    boolean all_granted = true;
                    for (int res : grantResults) {
                        // all_granted stays true only if every result is granted. With audio
                        // granted and notifications denied, it ends false and the call service
                        // does not start.
                        all_granted = all_granted && (res == PackageManager.PERMISSION_GRANTED);
                    }
                    if (all_granted) {
                        CallService.start(this, cacheManager.getProviderId(), cacheManager.getProviderName(), false);
                    }
                    break;
                case LOCATION_PERMISSION_REQUEST_CODE:
                    handleLocationPermissionResult(grantResults);
                    break;
            }
        }
    }

    private void requestLocationPermission() {
        // Asks only when neither coarse nor fine location is granted; holding either one is enough
        // to start updates directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            locationHelper.startLocationUpdate();
        }
    }

    private void handleLocationPermissionResult(int[] grantResults) {
        // grantResults[0] is fine location, the first one requested. A grant of coarse only still
        // leaves index 0 at PERMISSION_DENIED and takes the denied path.
        switch (grantResults[0]) {
            case PackageManager.PERMISSION_GRANTED:
                locationHelper.startLocationUpdate();
                break;
            case PackageManager.PERMISSION_DENIED:
                // When both rationales are true, the permission dialog explains the request.
                // Otherwise, including after "don't ask again", the location dialog closes and the
                // base dialog for this request code is shown.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showLocationPermissionDialog(this);
                } else {
                    dismissLocationDialog();
                    showNotificationPermissionDialog(LOCATION_PERMISSION_REQUEST_CODE);
                }
                break;
        }
    }

    /**
     * The map and trip fragments implement this under the drawer's name; it is the location
     * callback that setLocationCallback takes, plus the trip map's route hook.
     */
    public interface DrawerCallback extends LocationCallback {
        /** A route line for the trip map; fragments without one ignore it. */
        default void onPolylineReady(com.google.android.gms.maps.model.PolylineOptions options) {
        }
    }

    /** The trip location store (localCache) under the names the map fragment reads it by. */
    public LocationStore currentTrip, tripLocations, tripRequest;
    /** Host views that the map fragment shows and hides around its taxi and services modes. */
    public LinearLayout whereToLayout, homeLayout, serviceLayout, servicesLayout, headerLayout, searchBar;
    /**
     * Like the layouts above, bound once in bindHostViews for the map fragment to show and hide.
     */
    public View taxiToolbar, servicesToolbar, suggestionsView;
    public ImageView headerIcon, logoView, backToTaxiButton;
    public MyFontTextView headerView;

    private void bindHostViews() {
        // All three names point at the same localCache object, so a change made through any of
        // them is seen through the others.
        currentTrip = tripLocations = tripRequest = localCache;
        whereToLayout = (LinearLayout) findViewById(R.id.llWhereTo);
        homeLayout = (LinearLayout) findViewById(R.id.llHome);
        serviceLayout = (LinearLayout) findViewById(R.id.llServicePanel);
        servicesLayout = (LinearLayout) findViewById(R.id.llServices);
        headerLayout = (LinearLayout) findViewById(R.id.llHeader);
        searchBar = (LinearLayout) findViewById(R.id.llSearchBar);
        taxiToolbar = findViewById(R.id.taxiToolbar);
        servicesToolbar = findViewById(R.id.servicesToolbar);
        suggestionsView = findViewById(R.id.llSuggestions);
        headerIcon = (ImageView) findViewById(R.id.ivHeaderIcon);
        logoView = (ImageView) findViewById(R.id.ivLogo);
        backToTaxiButton = (ImageView) findViewById(R.id.ivToolbakBacktexi);
        headerView = (MyFontTextView) findViewById(R.id.tvHeader);
    }

    /** Closes the progress dialog a map request opened. */
    public void hideProgress() {
        // hideProgress and hideLoading both close the same shared progress dialog.
        AppUtils.dismissProgressDialog();
    }

    public void hideLoading() {
        AppUtils.dismissProgressDialog();
    }

    /** Closes this screen's own trip dialogs (cancelled notice, cancel reasons). */
    public void dismissDialogs() {
        dismissTripCancelDialog();
        // The reason dialog is dismissed but its field kept, so the next showCancelReasonDialog
        // replaces it.
        if (cancelReasonDialog != null && cancelReasonDialog.isShowing()) {
            cancelReasonDialog.dismiss();
        }
    }

    /** Drops the cached trip locations once the trip is cancelled. */
    public void clearTrip() {
        localCache.clearTrip();
    }

    /** The trip is over: status polling stops and the map takes the status replies again. */
    public void clearTripState() {
        isTripRunning = false;
        // Stopping waits for the executor shutdown on the calling thread, as
        // stopTripStatusSchedule does.
        stopTripStatusSchedule();
    }

    /** One status check now, answered to the trip or map fragment as the schedule does. */
    public void refreshTripState() {
        // Sent straight to the handler, so it works even while the schedule is stopped, and the
        // reply goes to the fragment chosen by isTripRunning.
        tripStatusHandler.sendEmptyMessage(0);
    }

    /** The ride request is served once the trip starts, so its stored id is dropped. */
    public void resetTripRequest() {
        preferenceManager.setTripRequestId(null);
    }

    /** Trip updates come through the FCM broadcasts and the status poll: keep the id and poll. */
    public void listenTrip(String tripId) {
        preferenceManager.setTripId(tripId);
        // startTripStatusSchedule does nothing if polling is already running, so repeated calls
        // keep a single poll.
        startTripStatusSchedule();
    }

    public void showHome() {
        // Only makes views visible; no view is hidden here.
        homeLayout.setVisibility(View.VISIBLE);
        bottomNavigation.setVisibility(View.VISIBLE);
    }

    public void showServicePanel() {
        serviceLayout.setVisibility(View.VISIBLE);
    }

    public void showMapPanel() {
        whereToLayout.setVisibility(View.VISIBLE);
        bottomNavigation.setVisibility(View.VISIBLE);
    }

    /** A requested ride that no driver has taken yet: the map shows it searching, with its cancel button. */
    public void openRideBooking(MapFragment fragment) {
        fragment.showRideRequested();
    }

    public void updateHeader(MapFragment fragment) {
        // The fragment argument is unused; only the header becomes visible.
        headerLayout.setVisibility(View.VISIBLE);
    }

    /** The session is no longer valid: it is cleared locally and the start screen opens. */
    public void onSessionExpired() {
        // The stored user id and token are cleared before the start screen opens. finishAffinity
        // then closes this activity and every activity below it in the task.
        preferenceManager.setUserId(null);
        preferenceManager.setSessionToken(null);
        openMainActivity();
        finishAffinity();
    }

    /** A rider with no trip yet gets the map tutorial. */
    public void onTripStatusFailed() {
        // Does nothing when no MapFragment is attached under that tag.
        MapFragment fragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("MapFragment");
        if (fragment != null) {
            fragment.startTutorial();
        }
    }

    /** A service was picked from the services grid: the toolbar arrow leads back to it. */
    public void onServiceSelected() {
        // Back mode makes the toolbar arrow call setRideState(false) on the map fragment.
        setToolbarBackMode(true);
    }

    public void setEstimateMode(boolean enabled) {
        // Turning estimate mode on or off has the same effect as turning back mode on or off;
        // false restores the drawer icon.
        setToolbarBackMode(enabled);
    }

    public void lockDrawer() {
        // While the drawer is locked closed, neither a swipe nor the toolbar toggle opens it until
        // unlockDrawer is called.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /** Services mode: the trip card and the points bar give way to the services toolbar. */
    public void prepareTripViews() {
        tripInfoLayout.setVisibility(View.GONE);
        navPointsLayout.setVisibility(View.GONE);
    }

    /**
     * onLocationChanged calls this once per fix on whatever object setLocationCallback last
     * stored.
     */
    public interface LocationCallback {
        void onLocationUpdate(Location location);
    }
}
