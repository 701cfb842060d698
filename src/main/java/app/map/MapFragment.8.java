package app.map;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.renlaro.rider.DestinationSelectionActivity;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.components.CustomEventMapView;
import com.renlaro.rider.components.LoadingIndicator;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.ScheduleSuccessDialog;
import com.renlaro.rider.components.WaitingDialog;
import com.renlaro.rider.datepicker.SingleDateAndTimePicker;
import com.renlaro.rider.mart.ECartActivity;
import com.renlaro.rider.mart.component.AutoScrollViewPager;
import com.renlaro.rider.mart.models.datamodels.Distances;
import com.renlaro.rider.mart.models.datamodels.Eadvertises_detail;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.responsemodels.EAdsResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;
import com.google.android.gms.maps.model.LatLng;

import app.adapters.AdPagerAdapter;
import app.adapters.TopRatedStoresAdapter;
import app.adapters2.VehicleTypeAdapter2;
import app.network.RetrofitClient;
import app.network2.ResponseParser;
import app.util.AppLogger;
import app.util.AppUtils;

import cities.CityType;

import compat.ColorCompat;

import datetime.DateTimePicker;

import mapmodel.BitmapDescriptorFactory;
import mapmodel.MapMarker;
import mapmodel.MapPolyline;
import mapmodel.MapPolylineOptions;
import mapmodel.MarkerOptions;

import mapview.MapCallback;
import mapview.MapController;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.bohush.geometricprogressview.GeometricProgressView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * This is the home map screen. It draws trip and driver routes, fare estimates, ads and the
 * schedule-trip picker, and receives map and location callbacks.
 */
public class MapFragment extends BaseFragment implements MapCallback, MainDrawerActivity.LocationCallback {
    /**
     * This is static, so every instance shares it. It holds the picker most recently built by
     * showSchedulePicker.
     */
    public static DateTimePicker.ActiveTracker activeTracker;
    private LatLng selectedLocation;
    private ArrayList<CityType> cityTypes;
    public MyFontTextView tvScheduleTime;
    public LinearLayout llScheduleTrip;
    private LinearLayout llAds;
    MapMarker providerMarker;
    private ScheduleSuccessDialog scheduleSuccessDialog;
    private AutoScrollViewPager adsViewPager;
    private PromptDialog promptDialog;
    private MapMarker estimateMarker;
    private MapMarker destinationMarker;
    public LinearLayout llBookingPanel;
    Double fareAmount;
    String fareLabel;
    private String destinationAddress;
    private MyFontTextView tvPaymentMode;
    private String originAddress;
    private MyFontEdittextView etPromoCode;
    private TopRatedStoresAdapter storesAdapter;
    private List<Eadvertises_detail> adsList;
    private ArrayList<Store> storeList;
    public double estimatedDistance;
    private String selectedAddress;
    public double estimatedDuration;
    private String scheduleDateText;
    private MapMarker pickupMarker;
    private double currentLatitude;
    private ArrayList<MapMarker> pickupMarkers;
    private double currentLongitude;
    private ArrayList<LatLng> driverRoutePoints;
    private double estimatedFare;
    private ArrayList<LatLng> tripRoutePoints;
    private String cityId;
    private MapPolyline driverRouteAnimatedLine;
    private MapPolyline driverRouteLine;
    private ImageView ivPromo;
    private MapPolylineOptions driverRouteOptions;
    private VehicleTypeAdapter2 vehicleTypeAdapter;
    private MapPolylineOptions driverRouteAnimatedOptions;
    private MyFontTextView tvAdsTitle;
    private MapPolyline tripRouteAnimatedLine;
    private MyFontTextView tvStoresTitle;
    private MapPolyline tripRouteLine;
    private MyFontTextView tvPickupAddress;
    ArrayList<MapMarker> driverMarkers;
    private RecyclerView rvStores;
    private GeometricProgressView progressView;
    private ImageView ivCart;
    private FrameLayout flMapContainer;
    private int selectedTypeIndex;
    private View rootView;
    MyAppTitleFontTextView titleText;
    private ArrayList<MapMarker> stopMarkers;
    private MyFontTextView tvCartCount;
    private MapController mapController;
    private long scheduleTimeMillis;
    private ResponseParser responseParser;
    private CustomEventMapView mapView;
    private ImageView ivCurrentLocation;
    private ImageView ivBack;
    private Typeface typeface;
    CoordinatorLayout coordinatorLayout;
    public ArrayList<Distances> distances;
    private ImageView ivSchedule;
    private List<LatLng> tripRoutePath;
    private ImageView ivClose;
    private MapPolylineOptions tripRouteOptions;
    private String countryName;
    private ArrayList<JSONObject> nearbyProviders;
    private LoadingIndicator loadingIndicator;
    private String stateName;
    private WaitingDialog waitingDialog;
    private String cityName;
    /**
     * This stays empty until a schedule request fails with error code 464.
     */
    private String pendingTripId = "";
    private boolean isDriverRouteShown = false;
    private boolean isTripRouteShown = false;
    private Dialog tripDialog = null;
    private String pendingAddress = "";
    private String fixedFareFlag = "";
    private boolean isScheduleMode = false;
    private boolean isFareEstimateShown = false;
    private boolean isPickerShowing = false;
    private Calendar defaultPickerCalendar = Calendar.getInstance();
    private Calendar minPickerCalendar = Calendar.getInstance();
    private Calendar maxPickerCalendar = Calendar.getInstance();
    private Calendar selectedCalendar = Calendar.getInstance();
    private boolean isStoreListShown = false;
    private boolean isCartVisible = false;

    /**
     * This reads routes[0] of a response with legs and overview_polyline, sums the legs into the
     * estimates, then draws pickup, decoded points and one end point.
     */
    private void drawGoogleTripRoute(String response) {
        JSONObject route;
        try {
            // The flag is set and the map cleared before parsing. A response that fails to parse
            // leaves an empty map with the flag still true.
            this.isTripRouteShown = true;
            mapController.clear();
            MapPolyline tripRouteLine = this.tripRouteLine;
            if (tripRouteLine != null) {
                tripRouteLine.remove();
            }
            MapPolyline tripRouteAnimatedLine = this.tripRouteAnimatedLine;
            if (tripRouteAnimatedLine != null) {
                tripRouteAnimatedLine.remove();
            }
            ArrayList<LatLng> tripRoutePoints = this.tripRoutePoints;
            if (tripRoutePoints != null) {
                tripRoutePoints.clear();
            }
            // A JSON error returns without logging, and other runtime errors are logged first.
            // Either way nothing is drawn.
            route = new JSONObject(response).getJSONArray("routes").getJSONObject(0);
        } catch (JSONException e) {
            return;
        } catch (RuntimeException e) {
            AppLogger.logException(tag, e);
            return;
        }
        try {
            JSONArray legs = route.getJSONArray("legs");
            LatLng firstStop = activity.tripLocations.getStopOneLatLng();
            // One leg per stop that is set, plus the leg to the destination
            if (firstStop != null && activity.tripLocations.getStopTwoLatLng() != null) {
                // Three legs are summed when both stops are set. Leg durations of 300, 420 and 600
                // give an estimatedDuration of 1320, in the response's own units.
                estimatedDuration = legs.getJSONObject(0).getJSONObject("duration").getDouble("value")
                        + legs.getJSONObject(1).getJSONObject("duration").getDouble("value")
                        + legs.getJSONObject(2).getJSONObject("duration").getDouble("value");
                estimatedDistance = legs.getJSONObject(0).getJSONObject("distance").getDouble("value")
                        + legs.getJSONObject(1).getJSONObject("distance").getDouble("value")
                        + legs.getJSONObject(2).getJSONObject("distance").getDouble("value");
            } else if (activity.tripLocations.getStopOneLatLng() != null && activity.tripLocations.getStopTwoLatLng() == null) {
                // Exactly one stop is set here, so two legs are summed. The next branch covers the
                // other stop the same way.
                estimatedDuration = legs.getJSONObject(0).getJSONObject("duration").getDouble("value")
                        + legs.getJSONObject(1).getJSONObject("duration").getDouble("value");
                estimatedDistance = legs.getJSONObject(0).getJSONObject("distance").getDouble("value")
                        + legs.getJSONObject(1).getJSONObject("distance").getDouble("value");
            } else if (activity.tripLocations.getStopOneLatLng() == null && activity.tripLocations.getStopTwoLatLng() != null) {
                estimatedDuration = legs.getJSONObject(0).getJSONObject("duration").getDouble("value")
                        + legs.getJSONObject(1).getJSONObject("duration").getDouble("value");
                estimatedDistance = legs.getJSONObject(0).getJSONObject("distance").getDouble("value")
                        + legs.getJSONObject(1).getJSONObject("distance").getDouble("value");
            } else {
                // With no stops, a single leg carries the whole estimate.
                estimatedDuration = legs.getJSONObject(0).getJSONObject("duration").getDouble("value");
                estimatedDistance = legs.getJSONObject(0).getJSONObject("distance").getDouble("value");
            }
            AppLogger.logDebug("fareEstDistance", estimatedDuration + "--" + estimatedDistance);
            // The adapter is refreshed only after both estimates are updated.
            vehicleTypeAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // A JSON error in the legs stops the method here, so no route is drawn for it.
            return;
        } catch (RuntimeException e) {
            // The route is still drawn when the legs cannot be read
        }
        try {
            // The line starts at the stored pickup, followed by every decoded overview point.
            String points = route.getJSONObject("overview_polyline").getString("points");
            (tripRoutePath = new ArrayList<>()).add(new LatLng(activity.tripLocations.getPickupLatLng().latitude,
                    activity.tripLocations.getPickupLatLng().longitude));
            tripRoutePath.addAll(decodePolyline(points));
            // The path ends at the first set point among stop one, stop two and the destination,
            // checked in that order.
            if (activity.tripLocations.getStopOneLatLng() != null) {
                tripRoutePath.add(new LatLng(activity.tripLocations.getStopOneLatLng().latitude,
                        activity.tripLocations.getStopOneLatLng().longitude));
            } else if (activity.tripLocations.getStopTwoLatLng() != null) {
                tripRoutePath.add(new LatLng(activity.tripLocations.getStopTwoLatLng().latitude,
                        activity.tripLocations.getStopTwoLatLng().longitude));
            } else {
                tripRoutePath.add(new LatLng(activity.tripLocations.getDestinationLatLng().latitude,
                        activity.tripLocations.getDestinationLatLng().longitude));
            }
            (tripRouteOptions = new MapPolylineOptions().color(activity.getResources().getColor(R.color.color_app_green))
                    .width(7.0F).zIndex(5.0F).jointType(2).geodesic(true)).addAll(tripRoutePath);
            // Both trip route builders end here with the same options: green, width 7, z-index 5,
            // geodesic.
            drawTripRoute(tripRouteOptions);
        } catch (JSONException e) {
        } catch (RuntimeException e) {
            AppLogger.logException(tag, e);
        }
    }

    private void parseDistanceMatrixResponse(String response) {
        HashMap<String, String> map = activity.parseContent.parseDistanceMatrix(response);
        if (map != null) {
            String distance = map.get("distance");
            String duration = map.get("duration");
            // A missing duration or distance makes Double.valueOf throw, and this method does not
            // catch it.
            Double minutes = Double.valueOf(duration) / 60.0;
            Double meters = Double.valueOf(distance);
            destinationAddress = map.get("destination_addresses");
            originAddress = map.get("origin_addresses");
            new DecimalFormat("##").format(minutes);
            estimatedDistance = meters;
            // estimatedDuration keeps the raw value, not the minutes computed above. For example,
            // "1260" gives 21.0 minutes here but 1260 is stored.
            estimatedDuration = Double.valueOf(duration);
            vehicleTypeAdapter.notifyDataSetChanged();
        }
    }

    private void fetchAds() {
        // The request asks for visible ads of type 3 with ads_for 1. A failed put is only printed,
        // and the request is still sent.
        JSONObject object = new JSONObject();
        try {
            object.put("is_ads_visible", true);
            object.put("ads_type", 3);
            object.put("ads_for", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RetrofitClient.getClient().create(ApiInterface.class).getEads(RetrofitClient.toRequestBody(object))
                .enqueue(new retrofit2.Callback<EAdsResponse>() {
            @Override
            public void onFailure(Call<EAdsResponse> call, Throwable t) {
                // On failure the ads section only logs and keeps whatever visibility it had.
                AppLogger.logError("HOME_FRAGMENT", t);
            }

            @Override
            public void onResponse(Call<EAdsResponse> call, Response<EAdsResponse> response) {
                if (MapFragment.this.responseParser.isSuccessful(response)) {
                    AppUtils.dismissProgressDialog();
                    MapFragment.this.adsList = new ArrayList<>();
                    MapFragment.this.adsList.clear();
                    MapFragment.this.adsList = response.body().getImages();
                    // The ads section is shown only when at least one image came back.
                    if (MapFragment.this.adsList.size() > 0) {
                        MapFragment.this.llAds.setVisibility(View.VISIBLE);
                        MapFragment.this.adsViewPager.setVisibility(View.VISIBLE);
                        AdPagerAdapter adapter = new AdPagerAdapter(MapFragment.this.activity, MapFragment.this.adsList);
                        MapFragment.this.adsViewPager.setAdapter(adapter);
                        MapFragment.this.adsViewPager.startAutoScroll();
                    } else {
                        MapFragment.this.llAds.setVisibility(View.GONE);
                    }
                } else {
                    MapFragment.this.llAds.setVisibility(View.GONE);
                    AppUtils.dismissProgressDialog();
                }
            }
        });
    }

    private void resetFareEstimate() {
        try {
            // Any exception ends the remaining steps silently. A failure partway leaves
            // isFareEstimateShown and the activity's estimate mode as they were.
            mapController.setPadding(0, 0, 0, 0);
            estimateMarker = null;
            titleText.setText(activity.getResources().getString(R.string.text_est_fare));
            showFareEstimate(false);
            isFareEstimateShown = false;
            activity.setEstimateMode(false);
        } catch (Exception e) {}
    }

    private void parseScheduleTripResponse(String response) {
        // An empty or null response is ignored, and the progress dialog is left as it is.
        if (TextUtils.isEmpty(response)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            if (object.getBoolean("success")) {
                AppUtils.dismissProgressDialog();
                // The stored schedule trip id is cleared on both success and failure.
                activity.appPreferences.setScheduleTripId("");
                setScheduleMode(false);
                object.getString("message");
                showSuccessDialog(activity.getResources().getString(R.string.tex_schudude_success_1) + " " + scheduleDateText + " "
                        + activity.getResources().getString(R.string.tex_schudude_success_2));
            } else {
                AppUtils.dismissProgressDialog();
                activity.appPreferences.setScheduleTripId("");
                // Code "464" is the only error read for a trip_id here. The id is kept in
                // pendingTripId before the pending-trip dialog opens.
                if (object.getString("error_code").equals("464")) {
                    pendingTripId = object.getString("trip_id");
                    showPendingTripDialog();
                } else {
                    AppUtils.showErrorCode(object.getString("error_code"), activity);
                }
            }
        } catch (JSONException e) {
            AppLogger.logException("MapFragment", e);
        }
    }

    /**
     * This draws the driver's approach from the position stored in user preferences, through
     * routes[0].geometry, to the pickup. A green line is animated over a base line.
     */
    private void drawDriverRoute(String response) {
        clearMapRoutes();
        this.isTripRouteShown = false;
        isDriverRouteShown = true;
        driverMarkers.clear();
        try {
            MapPolyline driverRouteAnimatedLine = this.driverRouteAnimatedLine;
            if (driverRouteAnimatedLine != null) {
                driverRouteAnimatedLine.remove();
            }
            MapPolyline driverRouteLine = this.driverRouteLine;
            if (driverRouteLine != null) {
                driverRouteLine.remove();
            }
            // The base line and driverRoutePoints receive the same points in the same order. The
            // line feeds the animation frames and the list drives the camera fit.
            driverRouteOptions = new MapPolylineOptions().color(0).width(7.0F).jointType(2);
            ArrayList<LatLng> driverRoutePoints = this.driverRoutePoints;
            if (driverRoutePoints != null) {
                driverRoutePoints.clear();
            }
            this.driverRoutePoints.add(new LatLng(Double.parseDouble(activity.userPreferences.getLatitude()),
                    Double.parseDouble(activity.userPreferences.getLongitude())));
            driverRouteOptions.add(new LatLng(Double.parseDouble(activity.userPreferences.getLatitude()),
                    Double.parseDouble(activity.userPreferences.getLongitude())));
            JSONObject route = new JSONObject(response).getJSONArray("routes").getJSONObject(0);
            driverRouteOptions.addAll(decodePolyline(route.getString("geometry")));
            this.driverRoutePoints.addAll(decodePolyline(route.getString("geometry")));
            driverRouteOptions.add(new LatLng(activity.tripLocations.getPickupLatLng().latitude,
                    activity.tripLocations.getPickupLatLng().longitude));
            this.driverRoutePoints.add(new LatLng(activity.tripLocations.getPickupLatLng().latitude,
                    activity.tripLocations.getPickupLatLng().longitude));
            this.driverRouteLine = mapController.addPolyline(driverRouteOptions);
            MapPolylineOptions animatedOptions = driverRouteAnimatedOptions = new MapPolylineOptions().width(7.0F).zIndex(5.0F)
                    .jointType(2)
                    .color(ColorCompat.getColor(activity.getResources(), R.color.color_app_green, null));
            this.driverRouteAnimatedLine = mapController.addPolyline(animatedOptions);
            // Draws the route progressively from the driver towards the pickup
            ValueAnimator routeAnimator = ValueAnimator.ofInt(0, 100);
            // Over 1.5 s the animated line is set to a growing prefix of the base line. With 40
            // points at 25 percent it shows subList(0, 10), and at 100 percent the full list.
            routeAnimator.setDuration(1500L);
            routeAnimator.setInterpolator(new LinearInterpolator());
            routeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // Points are read from the base line on every frame. Removing or replacing
                    // driverRouteLine during the 1.5 s changes what the animated line shows.
                    List<LatLng> points = MapFragment.this.driverRouteLine.getPoints();
                    int percent = (Integer) animator.getAnimatedValue();
                    List<LatLng> drawnPoints = points.subList(0, (int) (points.size() * (percent / 100.0F)));
                    MapFragment.this.driverRouteAnimatedLine.setPoints(drawnPoints);
                }
            });
            routeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    routeAnimator.cancel();
                }

                @Override
                public void onAnimationEnd(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {}

                @Override
                public void onAnimationStart(Animator animator) {}
            });
            routeAnimator.start();
            // The camera first fits the whole route, then is moved to the driver position at the
            // end of this method.
            fitCameraToPoints(mapController, this.driverRoutePoints);
            // All trip markers are dropped, so only the new pickup marker and the driver marker
            // remain. pickupMarkers is refilled with that pickup marker alone.
            pickupMarker = null;
            MapMarker marker = providerMarker;
            if (marker != null) {
                marker.remove();
            }
            destinationMarker = null;
            stopMarkers.clear();
            pickupMarkers.clear();
            MapMarker newPickupMarker = pickupMarker = mapController.addMarker(new MarkerOptions()
                    .position(new LatLng(activity.tripLocations.getPickupLatLng().latitude,
                            activity.tripLocations.getPickupLatLng().longitude))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.feres_user_pin)));
            pickupMarkers.add(newPickupMarker);
            addProviderMarker(new LatLng(Double.parseDouble(activity.userPreferences.getLatitude()),
                    Double.parseDouble(activity.userPreferences.getLongitude())));
            moveCameraTo(new LatLng(Double.parseDouble(activity.userPreferences.getLatitude()),
                    Double.parseDouble(activity.userPreferences.getLongitude())));
        } catch (JSONException e) {} catch (RuntimeException e) {
            // Unparseable coordinates in preferences throw NumberFormatException, which is logged
            // here. JSON errors are dropped without logging.
            AppLogger.logException(tag, e);
        }
    }

    private void parseGeocodeResponse(String response) {
        try {
            HashMap map = activity.parseContent.parseGeocode(response);
            if (map != null) {
                // A missing formatted_address, lat or lng throws, and the error is logged below.
                String address = map.get("formatted_address").toString();
                LatLng location = new LatLng(Double.parseDouble(map.get("lat").toString()),
                        Double.parseDouble(map.get("lng").toString()));
                // An empty address shows a toast and leaves the pickup text and progress view
                // unchanged.
                if (!address.isEmpty()) {
                    setPickupAddress(address);
                    tvPickupAddress.setText(address);
                    progressView.setVisibility(View.GONE);
                    String locality = String.valueOf(map.get("locality"));
                    String country = String.valueOf(map.get("country"));
                    String areaLevel1 = String.valueOf(map.get("administrative_area_level_1"));
                    // String.valueOf turns a missing value into the text "null", which is not
                    // empty. So level 2 is used only when level 1 is present but empty.
                    String area = TextUtils.isEmpty(areaLevel1) ? String.valueOf(map.get("administrative_area_level_2")) : areaLevel1;
                    AppUtils.dismissProgressDialog();
                    checkCityAvailability(locality, country, area, location, true);
                } else {
                    AppUtils.showToast("Can't get location please give valid location.", activity);
                }
            }
        } catch (RuntimeException e) {
            AppLogger.logException(tag, e);
        }
    }

    /**
     * This builds the same drawing as drawGoogleTripRoute, from a response whose routes[0] holds
     * duration, distance and an encoded geometry. The estimates come from the whole route, so
     * stops need no per-leg sums.
     */
    private void drawOsrmTripRoute(String response) {
        try {
            this.isTripRouteShown = true;
            mapController.clear();
            MapPolyline tripRouteLine = this.tripRouteLine;
            if (tripRouteLine != null) {
                tripRouteLine.remove();
            }
            MapPolyline tripRouteAnimatedLine = this.tripRouteAnimatedLine;
            if (tripRouteAnimatedLine != null) {
                tripRouteAnimatedLine.remove();
            }
            ArrayList<LatLng> tripRoutePoints = this.tripRoutePoints;
            if (tripRoutePoints != null) {
                tripRoutePoints.clear();
            }
            tripRoutePath = new ArrayList<>();
            JSONObject route = new JSONObject(response).getJSONArray("routes").getJSONObject(0);
            // The estimates are set and the adapter refreshed before the path is built, so a later
            // geometry error still leaves the new estimates.
            estimatedDuration = Double.parseDouble(route.get("duration").toString());
            estimatedDistance = Double.parseDouble(route.get("distance").toString());
            vehicleTypeAdapter.notifyDataSetChanged();
            tripRoutePath.add(new LatLng(activity.tripLocations.getPickupLatLng().latitude,
                    activity.tripLocations.getPickupLatLng().longitude));
            tripRoutePath.addAll(decodePolyline(route.getString("geometry")));
            if (activity.tripLocations.getStopOneLatLng() != null) {
                tripRoutePath.add(new LatLng(activity.tripLocations.getStopOneLatLng().latitude,
                        activity.tripLocations.getStopOneLatLng().longitude));
            } else if (activity.tripLocations.getStopTwoLatLng() != null) {
                tripRoutePath.add(new LatLng(activity.tripLocations.getStopTwoLatLng().latitude,
                        activity.tripLocations.getStopTwoLatLng().longitude));
            } else {
                tripRoutePath.add(new LatLng(activity.tripLocations.getDestinationLatLng().latitude,
                        activity.tripLocations.getDestinationLatLng().longitude));
            }
            (tripRouteOptions = new MapPolylineOptions().color(activity.getResources().getColor(R.color.color_app_green))
                    .width(7.0F).zIndex(5.0F).jointType(2).geodesic(true)).addAll(tripRoutePath);
            drawTripRoute(tripRouteOptions);
        } catch (JSONException e) {} catch (RuntimeException e) {
            AppLogger.logException(tag, e);
        }
    }

    public void setFareInfo(double amount, String label) {
        fareAmount = amount;
        fareLabel = label;
    }

    protected void openCartActivity() {
        Intent cartIntent = new Intent(activity, ECartActivity.class);
        // If a cart activity is already in the task, the activities above it are finished instead
        // of stacking another cart on top.
        cartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(cartIntent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openDestinationSelection(boolean isDest2Enable) {
        Intent intent = new Intent(activity, DestinationSelectionActivity.class);
        // is_add_stop_clicked is always false when opened from here.
        intent.putExtra("is_need_stops", isDest2Enable);
        intent.putExtra("is_add_stop_clicked", false);
        // The result comes back to this fragment's onActivityResult with request code 1002.
        startActivityForResult(intent, 1002);
        activity.overridePendingTransition(R.anim.fade_in_activity, R.anim.slide_up);
    }

    public void toggleBookingUi(boolean isBooking) {
        if (isBooking) {
            activity.toolbar.setNavigationIcon(R.drawable.ic_toolbar);
            activity.lockDrawer();
            showMapControls(true);
            activity.bottomNavigation.setVisibility(View.GONE);
            // Entering booking mode hides the booking panel, and leaving it does not show the
            // panel again.
            llBookingPanel.setVisibility(View.GONE);
        } else {
            activity.toolbar.setNavigationIcon(null);
            activity.unlockDrawer();
            showMapControls(false);
            activity.bottomNavigation.setVisibility(View.VISIBLE);
        }
    }

    public void showSchedulePicker() {
        AppLogger.logDebug("MYTIMEZONE", activity.userPreferences.getTimeZone());
        Date now = new Date();
        TimeUnit unit = TimeUnit.MINUTES;
        // The default is one hour ahead and the minimum one minute earlier, so the preselected
        // value still passes the minimum while the sheet is open. At 10:00 the default is 11:00,
        // the minimum 10:59 and the upper limit 10:00 the next day.
        defaultPickerCalendar.setTime(new Date(now.getTime() + unit.toMillis(60L)));
        minPickerCalendar.setTime(new Date(now.getTime() + unit.toMillis(59L)));
        // The one-day upper limit is not given to the picker. It is enforced only when a date
        // comes back in onDateSelected.
        maxPickerCalendar.setTime(new Date(now.getTime() + TimeUnit.DAYS.toMillis(1L)));
        Date defaultDate = defaultPickerCalendar.getTime();
        Date minDate = minPickerCalendar.getTime();
        maxPickerCalendar.getTime();
        // The picker and this calendar both use the time zone stored in user preferences, so the
        // hours compared later are in that zone.
        selectedCalendar.setTimeZone(TimeZone.getTimeZone(activity.userPreferences.getTimeZone()));
        DateTimePicker.ActiveTracker picker = activeTracker = new DateTimePicker.ActiveTracker(activity)
                .timeZone(TimeZone.getTimeZone(activity.userPreferences.getTimeZone())).bottomSheet().curved()
                .defaultDate(defaultDate).displayMinutes(true).displayHours(true).displayDays(true)
                .mustBeOnFuture().minDate(minDate).minutesStep(1).displayListener(new DateTimePicker.DisplayListener() {
            @Override
            public void onClosed(SingleDateAndTimePicker picker) {
                MapFragment.this.isPickerShowing = false;
            }

            @Override
            public void onDisplayed(SingleDateAndTimePicker picker) {
                MapFragment.this.isPickerShowing = true;
            }
        }).listener(new DateTimePicker.Listener() {
            @Override
            public void onDateSelected(Date date) {
                MapFragment.this.isPickerShowing = false;
                String year = (String) android.text.format.DateFormat.format("yyyy", date);
                String month = (String) android.text.format.DateFormat.format("MM", date);
                String day = (String) android.text.format.DateFormat.format("dd", date);
                String hour = (String) android.text.format.DateFormat.format("HH", date);
                String minute = (String) android.text.format.DateFormat.format("mm", date);
                MapFragment.this.selectedCalendar.set(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
                long timeInMillis = MapFragment.this.selectedCalendar.getTimeInMillis();
                MapFragment.this.scheduleTimeMillis = timeInMillis;
                // Only allowed between the minimum time and one day ahead
                if (date.compareTo(MapFragment.this.maxPickerCalendar.getTime()) != 1
                        && date.compareTo(MapFragment.this.minPickerCalendar.getTime()) != -1) {
                    // This holds the picker's formatted date unless the pick is today. In that
                    // case it becomes the localized today label, which the schedule success
                    // message shows.
                    MapFragment.this.scheduleDateText = "";
                    MapFragment.this.scheduleDateText = MapFragment.this.activity.parseContent.dateFormat.format(date);
                    // The calendar is cleared and reset to the current instant, so the hour and
                    // minute read next are the present time in the preference zone, not the picked
                    // time.
                    MapFragment.this.selectedCalendar.clear();
                    Date current = new Date();
                    MapFragment.this.selectedCalendar.setTimeZone(
                            TimeZone.getTimeZone(MapFragment.this.activity.userPreferences.getTimeZone()));
                    MapFragment.this.selectedCalendar.setTime(current);
                    int currentHour = MapFragment.this.selectedCalendar.get(Calendar.HOUR_OF_DAY);
                    int currentMinute = MapFragment.this.selectedCalendar.get(Calendar.MINUTE);
                    // Only the day of month is compared. Since a pick is at most one day ahead,
                    // equal day numbers always mean the same calendar day.
                    if (Integer.parseInt(day) == MapFragment.this.selectedCalendar.get(Calendar.DAY_OF_MONTH)) {
                        MapFragment.this.scheduleDateText = MapFragment.this.activity.getResources()
                                .getString(R.string.picker_today);
                        if (Integer.parseInt(hour) == currentHour && Integer.parseInt(minute) - currentMinute >= 60) {
                            // On the current day a pick is accepted only when its hour is later
                            // than the current hour. At 14:00 a pick of 14:59 passes the range
                            // check but is refused here, while 15:00 is accepted.
                            MapFragment.this.onScheduleTimeSet(null, Integer.parseInt(month), Integer.parseInt(hour),
                                    Integer.parseInt(minute));
                        } else if (Integer.parseInt(hour) > currentHour) {
                            MapFragment.this.onScheduleTimeSet(null, Integer.parseInt(month), Integer.parseInt(hour),
                                    Integer.parseInt(minute));
                        } else {
                            MapFragment.this.showErrorDialog(MapFragment.this.activity.getResources()
                                    .getString(R.string.msg_create_trip_for_onward_time));
                        }
                    } else {
                        // Picks on the following day skip the hour check. The range check above
                        // already bounds them.
                        MapFragment.this.onScheduleTimeSet(null, Integer.parseInt(month), Integer.parseInt(hour),
                                Integer.parseInt(minute));
                    }
                } else {
                    AppLogger.logDebug("selectDateLong=", "notValid");
                    MapFragment.this.showErrorDialog(MapFragment.this.activity.getResources()
                            .getString(R.string.msg_create_request_24_hrs));
                }
            }
        });
        // The flag keeps a second sheet from opening while one is shown. It is set right after
        // display and cleared by onClosed or by a selection.
        if (!isPickerShowing) {
            picker.display();
            isPickerShowing = true;
        }
    }
}
