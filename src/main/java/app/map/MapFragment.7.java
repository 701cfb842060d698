package app.map;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.CustomEventMapView;
import com.renlaro.rider.components.LocationDialog;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.NotificationDialog;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.Distances;
import com.feres.user.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import adapters.OffersAdapter;
import app.adapters.RecommendedStoresAdapter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import listadapters.CityTypeAdapter;
import app.adapters2.PlaceAutocompleteAdapter;
import mapmodel.MapMarker;
import mapmodel.MapPolyline;
import mapmodel.RouteLineOptions;
import maps.MapCallback;
import maps.MapController;
import models.CityType;
import models.GoalItem;
import models.SuggestedPlace;
import network.ApiRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import app.util.AppUtils;

// This file shows one part of the MapFragment class: the ride estimation, booking and
// payment handling, plus the map drawing helpers. Members declared in the other parts
// of the class that this part uses are listed here, one signature to a line:
//   private void enableMyLocation(boolean isOn)
//   private void setCameraZoom(double zoom)
//   private void fetchCityTypes(String countryName, String cityName, double lat, double lng, String storeKey)
//   private void showVehicle(int selected)
//   private void drawRouteMarkers(Boolean show)
//   private void setLoading(boolean isLoading)
//   private void openPayment()
//   private void goWithDestination()
//   private void dismissProgressDialog()
//   private void goWithFirstView()
//   private void dismissLoadingDialog2()
//   private void resetState()
//   private void dismissProgress()
//   private void addDistance(double d1, double d2, Distances distances)
//   private void sendCreateTripRequest(boolean z1, boolean z2, String s1, String s2)
//   private void setTripViewsVisible(boolean z1)
//   public void setDistanceLabel(double d1, String s1)
//   public void onServerResponse(String s1, int i2)
//   public void onLocationReceived(Location location)
//   public void dismissTripDialog()
//   public void setRideState(boolean z1)
//   public void showCancelRideDialog()
//   public void setBottomSheetExpanded(boolean z1)
//   public class GoalsDialog extends Dialog implements View.OnClickListener
public class MapFragment extends BaseFragment implements MapCallback, MainDrawerActivity.DrawerCallback {
    public static View actionView;
    public static View tripProgressView;
    public static View placesSheet;
    public static FrameLayout bottomFrame;
    private ArrayList<CityType> cityTypes;
    private ConfirmDialog pendingPaymentDialog;
    private CardView fareCard;
    private GoalsDialog goalsDialog;
    private MapMarker pickupMarker;
    private MyFontTextView goalsLabel;
    private LinearLayout etaLayout;
    private ArrayList<GoalItem> goalItems;
    private LinearLayout bookingLayout;
    public LinearLayout distanceLayout;
    private String selectedTypeId;
    private String selectedTypeName;
    private NotificationDialog messageDialog;
    private String promoCode;
    private RecommendedStoresAdapter storesAdapter;
    private Runnable refreshRunnable;
    private MyFontEdittextView promoInput;
    public double estimatedDistance;
    private MyFontButton requestButton;
    public double estimatedTime;
    private Runnable timeoutRunnable;
    private RecyclerView typesRecycler;
    private ImageView scheduleIcon;
    private double currentFare;
    private LinearLayout scheduleLayout;
    private LinearLayout paymentLayout;
    private ArrayList<LatLng> routePoints;
    private MapPolyline driverRoute;
    private ImageView promoIcon;
    private OffersAdapter offersAdapter;
    private CityTypeAdapter cityTypeAdapter;
    private MyFontTextView distanceText;
    private MapPolyline routeShadow;
    private MapPolyline routeLine;
    private String[] cancelReasons;
    private MyFontTextView timeText;
    private String lastCityName;
    private RecyclerView placesRecycler;
    private MyFontTextView pickupText;
    private ImageView destinationIcon;
    private int selectedTypeIndex;
    private PlaceAutocompleteAdapter placesAdapter;
    private View rootView;
    private CardView searchCard;
    private ArrayList<SuggestedPlace> suggestedPlaces;
    private ImageView pickupIcon;
    BottomSheetBehavior typesSheetBehavior;
    private MapController mapController;
    BottomSheetBehavior tripSheetBehavior;
    private CustomEventMapView mapView;
    BottomSheetBehavior paymentSheetBehavior;
    BottomSheetBehavior placesSheetBehavior;
    private ImageView currentLocationButton;
    BottomSheetBehavior scheduleSheetBehavior;
    private MapMarker destinationMarker;
    CoordinatorLayout coordinatorLayout;
    public ArrayList<Distances> distanceList;
    private ImageView closeButton;
    private ImageView cancelTripButton;
    private List<LatLng> estimatedPath;
    private LocationDialog locationDialog;
    ImageView centerPin;
    private RouteLineOptions routeOptions;
    private String paymentId;
    private String pendingTripId = "";
    private String tripRequestId = "";
    private boolean isRequestSent = false;
    private boolean isTripStarted = false;
    private boolean isFareEstimated = false;
    private int mapPadding = 100;
    private String etaMinutes = "";
    private boolean isDestinationSelected = false;
    private boolean isPickupEditing = false;
    private boolean isRideLater = false;
    private boolean isSearchingPickup = false;
    private boolean isMapMoved = false;
    private Calendar scheduleTime = Calendar.getInstance();
    private int minFareDistance2 = 0;
    private boolean isFirstLocation = false;
    private String selectedVehicleId = "";
    public String currentDistance = "0.0";
    private float brafoDistance = 0.0F;
    double tripDistanceKm = 0.0;

    private void updateCityInfo(String cityName, String countryName, String address, LatLng latLng, boolean reloadTypes) {
        // cityName must not be null. An empty name stores nothing on the trip and only logs.
        if (!cityName.isEmpty()) {
            if (reloadTypes) {
                activity.currentTrip.setCityName(cityName);
                activity.currentTrip.setCountryName(countryName);
                AppLogger.d("MapFragment", "countryName= " + countryName);
                AppLogger.d("MapFragment", "cityName= " + cityName);
                // Types are fetched again only when the city changes or none are loaded yet.
                // Moving within the same city keeps the current list.
                if (!TextUtils.equals(lastCityName, cityName) || cityTypes.size() <= 0) {
                    fetchCityTypes(countryName, cityName, latLng.latitude, latLng.longitude, address);
                    lastCityName = cityName;
                }
            }
        } else {
            AppLogger.d("MapFragment", "countryName= " + countryName);
            AppLogger.d("MapFragment", "cityName= " + cityName);
        }
    }

    private void onRouteOptionsReady(RouteLineOptions options) {
        // Nothing is drawn without options or without a destination point.
        if (options != null && activity.currentTrip.getDestinationLatLng() != null) {
            // Route markers get the ETA flag only once updateEtaText has filled etaMinutes.
            if (!TextUtils.isEmpty(etaMinutes)) {
                drawRouteMarkers(Boolean.TRUE);
            } else {
                drawRouteMarkers(Boolean.FALSE);
            }
        }
    }

    private void showSuggestedPlaces() {
        try {
            // With no suggestions, nothing changes here and the recycler keeps its current state.
            if (suggestedPlaces.size() > 0) {
                ViewGroup.LayoutParams layoutParams = placesSheet.getLayoutParams();
                // The sheet height and the value passed to s0 both use the same max-height
                // dimension.
                layoutParams.height = (int) activity.getResources().getDimension(R.dimen.bottomsheet_maxheight);
                placesSheet.setLayoutParams(layoutParams);
                placesSheetBehavior.s0((int) activity.getResources().getDimension(R.dimen.bottomsheet_maxheight));
                placesAdapter = new PlaceAutocompleteAdapter(activity, suggestedPlaces) {
                    @Override
                    public void onPlaceSelected(int position) {
                        MapFragment.this.activity.suggestionsView.setVisibility(View.GONE);
                        SuggestedPlace place = MapFragment.this.suggestedPlaces.get(position);
                        MapFragment.this.activity.currentTrip.setDestinationAddress(place.getName().trim());
                        MapFragment.this.activity.currentTrip.setDestinationTitle(place.getName());
                        // Latitude and longitude come as strings and are parsed here. This
                        // callback runs later, outside the surrounding try.
                        MapFragment.this.activity.currentTrip.setDestinationLatLng(new LatLng(
                                Double.parseDouble(place.getLatitude()),
                                Double.parseDouble(place.getLongitude())));
                        // Choosing a suggestion always ends pickup editing and marks the
                        // destination as chosen before moving on.
                        MapFragment.this.isPickupEditing = false;
                        MapFragment.this.isDestinationSelected = true;
                        MapFragment.this.isSearchingPickup = false;
                        MapFragment.this.goWithDestination();
                    }
                };
                placesRecycler.setVisibility(View.VISIBLE);
                placesRecycler.setAdapter(placesAdapter);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    private void updatePickupMarker() {
        MapMarker marker = pickupMarker;
        // Without a pickup marker, the location layer is turned on instead of moving a marker.
        if (marker != null) {
            marker.setPosition(activity.currentTrip.getPickupLatLng());
        } else {
            enableMyLocation(true);
        }
    }

    private void updateBookingLayoutPadding() {
        // With one or two types, the bottom padding is reduced by a dimension divided by the
        // screen density. Three or more types use the full d0 value.
        if (cityTypes.size() == 2) {
            bookingLayout.setPadding(0, 0, 0,
                    typesSheetBehavior.d0() - (int) (activity.getResources().getDimension(R.dimen.peek_margin_bottom)
                    / getResources().getDisplayMetrics().density));
        } else if (cityTypes.size() == 1) {
            bookingLayout.setPadding(0, 0, 0,
                    typesSheetBehavior.d0() - (int) (activity.getResources().getDimension(R.dimen.peek_margin_bottom1)
                    / getResources().getDisplayMetrics().density));
        } else {
            bookingLayout.setPadding(0, 0, 0, typesSheetBehavior.d0());
        }
        if (!isTripStarted) {
            bookingLayout.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        } else {
            // Once a trip has started, the padding is zero and the layout and close button are
            // still shown.
            bookingLayout.setPadding(0, 0, 0, 0);
            closeButton.setVisibility(View.VISIBLE);
            bookingLayout.setVisibility(View.VISIBLE);
        }
    }

    // Bearing in degrees from one point to the other, worked out per quadrant; -1 if none matches.
    public static float getBearing(LatLng from, LatLng to) {
        // The four tests cover every ordering of the two points, so -1 comes back only when a
        // coordinate is NaN. Identical points give 0/0 here, which makes the result NaN rather
        // than -1.
        double latDiff = Math.abs(from.latitude - to.latitude);
        double lngDiff = Math.abs(from.longitude - to.longitude);
        double fromLat = from.latitude;
        double toLat = to.latitude;
        if (fromLat < toLat && from.longitude < to.longitude) {
            // Both coordinates increase, so this is 0 to 90 degrees. For example, (0,0) to (1,1)
            // gives atan(1) = 45. Equal longitudes give 0.
            return (float) Math.toDegrees(Math.atan(lngDiff / latDiff));
        }
        if (fromLat >= toLat && from.longitude < to.longitude) {
            // Southward and eastward: 180 minus the angle. For example, (1,0) to (0,1) gives 90 -
            // 45 + 90 = 135. Equal latitudes make lngDiff/0 infinite, atan gives 90, and the
            // result is 90.
            return (float) (90.0 - Math.toDegrees(Math.atan(lngDiff / latDiff)) + 90.0);
        }
        if (fromLat >= toLat && from.longitude >= to.longitude) {
            return (float) (Math.toDegrees(Math.atan(lngDiff / latDiff)) + 180.0);
        }
        if (fromLat < toLat && from.longitude >= to.longitude) {
            return (float) (90.0 - Math.toDegrees(Math.atan(lngDiff / latDiff)) + 270.0);
        }
        return -1.0F;
    }

    private void handleEstimationResponse(String responseText) {
        try {
            JSONObject response = new JSONObject(responseText);
            if (response.getBoolean("success")) {
                if (activity.preferenceHelper.isShowGoals() && goalItems.size() > 0) {
                    goalsLabel.setVisibility(View.VISIBLE);
                } else {
                    goalsLabel.setVisibility(View.GONE);
                }
                if (response.has("minimum_trip_distance_allowed")) {
                    // This value is kept only when the key is present. Otherwise the previous
                    // minimum, or 0, stays in force for isWithinMinDistance.
                    minFareDistance2 = response.getInt("minimum_trip_distance_allowed");
                }
                typesSheetBehavior.w0(4);
                mapView.setPadding(0, 0, 0, typesSheetBehavior.d0() / 2);
                this.isFareEstimated = true;
                JSONObject estimation = response.getJSONObject("estimation_result");
                estimatedTime = estimation.getDouble("est_time");
                estimatedDistance = estimation.getDouble("est_km");
                if (estimation.has("index")) {
                    activity.preferenceHelper.setEstimationIndex(estimation.getInt("index"));
                }
                estimatedDistance = estimation.getDouble("est_km");
                // The old map drawing and route are cleared before the new estimated path is
                // built, so routes do not pile up across estimates.
                mapController.clear();
                if (routeLine != null) {
                    routeLine.remove();
                }
                if (routeShadow != null) {
                    routeShadow.remove();
                }
                if (routePoints != null) {
                    routePoints.clear();
                }
                estimatedPath = new ArrayList<>();
                JSONArray path = estimation.getJSONArray("estimated_path");
                for (int i = 0; i < path.length(); i++) {
                    // Each path entry is a [latitude, longitude] pair, in that order.
                    JSONArray point = path.getJSONArray(i);
                    LatLng latLng = new LatLng(point.getDouble(0), point.getDouble(1));
                    estimatedPath.add(latLng);
                }
                routeOptions = new RouteLineOptions().color(activity.getResources().getColor(R.color.color_app_green))
                        .width(8.0F).zIndex(5.0F).jointType(2).geodesic(true);
                routeOptions.addAll(estimatedPath);
                onRouteOptionsReady(routeOptions);
                JSONArray prices = response.getJSONArray("prices");
                // The list is rebuilt from the prices array. A key missing from a price entry
                // leaves that field at the CityType default.
                cityTypes.clear();
                for (int i = 0; i < prices.length(); i++) {
                    JSONObject price = prices.getJSONObject(i);
                    CityType cityType = new CityType();
                    if (price.has("_id")) {
                        cityType.setId(price.getString("_id"));
                    }
                    if (price.has("typename")) {
                        cityType.setTypeName(price.getString("typename"));
                    }
                    if (price.has("type_image_url")) {
                        cityType.setTypeImageUrl("https://uploads.example/ride/" + price.getString("type_image_url"));
                    }
                    if (price.has("map_pin_image_url")) {
                        cityType.setMapPinImageUrl("https://uploads.example/ride/" + price.getString("map_pin_image_url"));
                    }
                    if (price.has("base_price")) {
                        cityType.setBasePrice(price.getDouble("base_price"));
                    }
                    if (price.has("price_per_unit_distance")) {
                        cityType.setPricePerUnitDistance(price.getDouble("price_per_unit_distance"));
                    }
                    if (price.has("price_for_total_time")) {
                        cityType.setPriceForTotalTime(price.getDouble("price_for_total_time"));
                    }
                    if (price.has("price_for_waiting_time")) {
                        cityType.setCurrency(price.getString("price_for_waiting_time"));
                    }
                    if (price.has("min_fare")) {
                        cityType.setMinFare(price.getDouble("min_fare"));
                    }
                    if (price.has("max_space")) {
                        cityType.setMaxSpace(price.getInt("max_space"));
                    }
                    if (price.has("total")) {
                        cityType.setTotal(price.getDouble("total"));
                    }
                    if (price.has("old_fare")) {
                        cityType.setOldFare(price.getDouble("old_fare"));
                    }
                    if (price.has("city_currency")) {
                        cityType.setCurrency(price.getString("city_currency"));
                    }
                    if (price.has("price_for_waiting_time")) {
                        cityType.setPriceForWaitingTime(price.getDouble("price_for_waiting_time"));
                    }
                    if (price.has("tax_fee")) {
                        cityType.setTaxFee(price.getDouble("tax_fee"));
                    }
                    if (price.has("unit")) {
                        cityType.setUnit(price.getInt("unit"));
                    }
                    cityTypes.add(cityType);
                }
                setLoading(false);
                // The first type is selected and shown, so the prices array needs at least one
                // entry. An empty array throws IndexOutOfBoundsException, which neither catch
                // below handles.
                cityTypes.get(0).selected = true;
                cityTypeAdapter.notifyDataSetChanged();
                showVehicle(0);
            } else {
                String errorCode = response.getString("error_code");
                setLoading(false);
                // With types already listed, error 904 opens the cancel dialog instead of a toast.
                // With no types, the trip views are hidden.
                if (cityTypes.size() > 0) {
                    if (errorCode.equals("904")) {
                        showCancelRideDialog();
                    }
                } else {
                    setTripViewsVisible(false);
                }
                AppUtils.removeProgressDialog();
                if (cityTypes.size() > 0) {
                    // Totals and old fares are zeroed, so prices from an earlier estimate do not
                    // stay on screen after a failed one.
                    for (int i = 0; i < cityTypes.size(); i++) {
                        cityTypes.get(i).setTotal(0.0);
                        cityTypes.get(i).setOldFare(0.0);
                    }
                    cityTypes.get(0).selected = true;
                    cityTypeAdapter.notifyDataSetChanged();
                }
                if (!errorCode.equals("904")) {
                    AppUtils.showErrorToast(errorCode, activity);
                }
            }
        } catch (JSONException e) {
            AppLogger.handleException("MapFragment", e);
        } catch (NullPointerException e) {
            AppLogger.d("CALCULATE_TRIP_FARES_EXCPTION", e.getMessage());
        }
        TextUtils.isEmpty(responseText);
    }

    private void showPendingPaymentDialog() {
        // This returns early while the dialog is already showing, so repeated failures do not
        // stack copies.
        if (pendingPaymentDialog != null && pendingPaymentDialog.isShowing()) {
            return;
        }
        pendingPaymentDialog = new ConfirmDialog(activity,
                activity.getResources().getString(R.string.text_payment_pending_title),
                activity.getResources().getString(R.string.text_cancellation_charge_pending),
                activity.getResources().getString(R.string.text_try_again),
                activity.getResources().getString(R.string.text_edit_update_card), false) {
            @Override
            public void onNegativeClick() {
                // The negative button opens payment settings, and the positive button retries the
                // pending payment.
                MapFragment.this.openPayment();
            }

            @Override
            public void onPositiveClick() {
                MapFragment.this.payPendingPayment();
            }
        };
        pendingPaymentDialog.setCancelable(true);
        pendingPaymentDialog.show();
    }

    private void handleCancelResponse(String responseText) {
        try {
            // These are reset before parsing, so even a failed or unparseable cancel response
            // clears them.
            tripRequestId = "";
            isDestinationSelected = false;
            JSONObject response = new JSONObject(responseText);
            if (response.getBoolean("success")) {
                // On success, the trip id in preferences and the trip itself are cleared before
                // the first view is restored. setRideState, goWithFirstView and resetState then
                // run in that order.
                mapController.clear();
                cancelTripButton.setVisibility(View.GONE);
                tripProgressView.setVisibility(View.GONE);
                activity.preferenceHelper.setCurrentTripId(null);
                activity.clearTrip();
                activity.hideLoading();
                AppUtils.removeProgressDialog();
                AppUtils.showMessageToast(response.getString("message"), activity);
                fareCard.setVisibility(View.GONE);
                currentLocationButton.setVisibility(View.VISIBLE);
                activity.preferenceHelper.setLastScreen("FMAP");
                setRideState(false);
                goWithFirstView();
                resetState();
            } else {
                AppUtils.removeProgressDialog();
                activity.hideLoading();
                AppUtils.showErrorToast(response.getString("error_code"), activity);
            }
        } catch (JSONException e) {
            AppLogger.handleException("MapFragment", e);
        }
    }

    private void handleDeliveryTypeResponse(String responseText) {
        try {
            JSONObject response = new JSONObject(responseText);
            AppUtils.removeProgressDialog();
            if (response.getBoolean("success")) {
                dismissProgressDialog();
                // The first argument is true when the current trip already has an id.
                sendCreateTripRequest(!TextUtils.isEmpty(activity.currentTrip.getTripId()), false,
                        response.getString("_id"), response.getString("delivery_type_id"));
            } else {
                AppUtils.showErrorToast(response.getString("error_code"), activity);
                // On failure the request flag is cleared so another request can be sent.
                isRequestSent = false;
            }
        } catch (JSONException e) {
            AppLogger.handleException("MapFragment", e);
        }
    }

    private void handleBookingResponse(String responseText) {
        if (activity.parseContent.isSuccess(responseText)) {
            activity.startTripUpdates();
            mapView.setPadding(0, 0, 0, 0);
            bookingLayout.setPadding(0, 0, 0, 0);
            closeButton.setVisibility(View.VISIBLE);
            bookingLayout.setVisibility(View.VISIBLE);
            isTripStarted = true;
            mapController.clear();
            activity.preferenceHelper.setRequestId("");
            placesSheet.setVisibility(View.GONE);
            bottomFrame.setVisibility(View.GONE);
            setBottomSheetExpanded(true);
            scheduleIcon.setVisibility(View.GONE);
            scheduleLayout.setVisibility(View.GONE);
            paymentLayout.setVisibility(View.GONE);
            fareCard.setVisibility(View.GONE);
            currentLocationButton.setVisibility(View.GONE);
            etaLayout.setVisibility(View.GONE);
            bookingLayout.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            searchCard.setVisibility(View.GONE);
            actionView.setVisibility(View.GONE);
            cancelTripButton.setVisibility(View.VISIBLE);
            tripProgressView.setVisibility(View.VISIBLE);
            // The trip socket is joined only when the trip has a non-empty id.
            if (activity.currentTrip.getTripId() != null && !activity.currentTrip.getTripId().isEmpty()) {
                activity.socketHelper.listenTrip(activity.currentTrip.getTripId());
            }
            activity.preferenceHelper.markTripStarted();
            activity.toolbarView.setVisibility(View.GONE);
            activity.menuButton.setVisibility(View.GONE);
            activity.headerView.setVisibility(View.GONE);
        } else {
            // The stored request id is cleared on every failure, before the error is handled.
            activity.preferenceHelper.setRequestId("");
            try {
                JSONObject response = new JSONObject(responseText);
                String errorCode = response.getString("error_code");
                if (errorCode.equals("464")) {
                    // Error 464 keeps the trip id that payPendingPayment later sends. The dialog
                    // offers to retry the payment or edit the card.
                    pendingTripId = response.getString("trip_id");
                    showPendingPaymentDialog();
                } else if (errorCode.equals("899")) {
                    activity.onRequestRejected();
                } else if (errorCode.equals("889")) {
                    AppUtils.showErrorCodeDialog(errorCode, activity);
                } else {
                    AppUtils.showErrorToast(errorCode, activity);
                }
            } catch (JSONException e) {
                AppLogger.handleException("MapFragment", e);
            }
            // The trip dialog is dismissed on every failure path, including a response that cannot
            // be parsed.
            dismissTripDialog();
        }
    }

    private void showMessageDialog(String message) {
        // While the dialog is showing, only its text is replaced and no second dialog is created.
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.setMessage(message);
        } else {
            messageDialog = new NotificationDialog(activity, message,
                    activity.getResources().getString(R.string.done_text)) {
                @Override
                public void onDoneClick() {
                    MapFragment.this.dismissProgress();
                }
            };
            messageDialog.show();
        }
    }

    // Haversine distance, turned into whole minutes at about 7 m/s.
    private void updateEtaText(float fromLat, float fromLng, float toLat, float toLng, boolean unused) {
        double dLat = Math.toRadians(toLat - fromLat);
        double dLng = Math.toRadians(toLng - fromLng);
        double halfLat = dLat / 2.0;
        double sinLat = Math.sin(halfLat) * Math.sin(halfLat);
        double cosProduct = Math.cos(Math.toRadians(fromLat)) * Math.cos(Math.toRadians(toLat));
        double halfLng = dLng / 2.0;
        double a = sinLat + cosProduct * Math.sin(halfLng) * Math.sin(halfLng);
        // The haversine metres divided by 7 give seconds. For example, 4200 m gives 600 s, which
        // is 10 minutes.
        double seconds = (float) (Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a)) * 2.0 * 6.371E06) / 7;
        etaLayout.setVisibility(View.GONE);
        etaLayout.setPadding(0, 0, 0,
                (int) (getResources().getDimension(R.dimen.map_view_padding_bottom)
                / getResources().getDisplayMetrics().density));
        double minutes = seconds / 60.0;
        if (minutes > 0.0) {
            StringBuilder builder = new StringBuilder();
            // The "##" pattern rounds to a whole number and keeps every integer digit. For
            // example, 1.5 minutes gives "2" and 125.3 gives "125". Under half a minute it gives
            // "0", and the check below turns that into "1".
            builder.append(new DecimalFormat("##").format(minutes));
            // A result of 0 or 1 is stored as "1", so etaMinutes is never "0" or empty after this
            // method runs.
            if (Integer.parseInt(builder.toString()) > 1) {
                etaMinutes = builder.toString();
            } else {
                etaMinutes = "1";
            }
        } else {
            etaMinutes = "1";
        }
        cityTypeAdapter.notifyDataSetChanged();
    }

    // Haversine distance in km; the time is worked out at 25 km/h.
    private void updateTripEstimate(double fromLat, double fromLng, double toLat, double toLng) {
        double dLat = Math.toRadians(toLat - fromLat);
        double dLng = Math.toRadians(toLng - fromLng);
        double halfLat = dLat / 2.0;
        double sinLat = Math.sin(halfLat) * Math.sin(halfLat);
        double cosProduct = Math.cos(Math.toRadians(fromLat)) * Math.cos(Math.toRadians(toLat));
        double halfLng = dLng / 2.0;
        double a = sinLat + cosProduct * Math.sin(halfLng) * Math.sin(halfLng);
        // The distance is in kilometres, and the float cast drops precision before the division.
        // For example, an arc of 2500 m gives 2.5.
        double distanceKm = (float) (Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a)) * 2.0 * 6.371E06) / 1000.0F;
        tripDistanceKm = Double.parseDouble(AppUtils.formatDouble(distanceKm));
        // The value passed is the travel time in minutes at 25 km/h, not a distance. For example,
        // 5 km gives 5 / 25 * 60 = 12.
        setCameraZoom(distanceKm / 25.0 * 60.0);
        // Exactly 1 km or less is shown in metres. For example, 0.8 km shows as 800 "m", 1.0 shows
        // as 1000 "m", and 1.2 shows as 1.2 "km".
        if (distanceKm > 1.0) {
            setDistanceLabel(distanceKm, "km");
        } else {
            setDistanceLabel(distanceKm * 1000.0, "m");
        }
    }

    private void payPendingPayment() {
        dismissLoadingDialog2();
        JSONObject request = new JSONObject();
        try {
            request.accumulate("user_id", activity.preferenceHelper.getUserId());
            request.accumulate("token", activity.preferenceHelper.getSessionToken());
            // pendingTripId is set only by a 464 booking error. Before that it is the empty
            // string.
            request.accumulate("trip_id", pendingTripId);
            AppUtils.showProgressDialog(activity, "Tring again", false, null);
            // 55 is the request code given to ApiRequest, with this fragment as the callback.
            new ApiRequest(activity, "https://api.example/pay_pending_payment", request, 55, this, "POST");
        } catch (Exception e) {
            AppLogger.handleException("MapFragment", e);
        }
    }

    private boolean isWithinMinDistance(float oldLat, float oldLng, float newLat, float newLng) {
        double dLat = Math.toRadians(newLat - oldLat);
        double dLng = Math.toRadians(newLng - oldLng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(oldLat)) * Math.cos(Math.toRadians(newLat)) *
                        Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // The distance here is in metres, and minFareDistance2 is compared against it directly as
        // metres.
        float distance = (float) (Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 2 * 6371000);
        double minDistance = minFareDistance2;

        // This returns true when the points are at least the minimum apart. While minFareDistance2
        // is still 0, before any estimation has set it, every pair of points passes.
        if (distance >= minDistance) {
            return true;
        } else {
            return false;
        }
    }

    private void handlePendingPaymentResponse(String responseText) {
        try {
            if (new JSONObject(responseText).getBoolean("success")) {
                AppUtils.removeProgressDialog();
                AppUtils.showSuccessToast(activity.getResources().getString(R.string.text_success_paid_pending_payment), activity);
            } else {
                // On failure the dialog is offered again. The guard in showPendingPaymentDialog
                // keeps it to a single copy.
                showPendingPaymentDialog();
                AppUtils.removeProgressDialog();
            }
        } catch (JSONException e) {
            AppLogger.handleException("MapFragment", e);
        }
    }

    private void calculateBrafoDistances() {
        // Every location is measured from the current pickup point.
        for (BrafoLocation location : activity.brafoStore.getLocations()) {
            try {
                double dLat = Math.toRadians(activity.currentTrip.getPickupLatLng().latitude - location.getLat());
                double dLng = Math.toRadians(activity.currentTrip.getPickupLatLng().longitude - location.getLng());
                double halfLat = dLat / 2.0;
                double sinLat = Math.sin(halfLat) * Math.sin(halfLat);
                double cosProduct = Math.cos(Math.toRadians(location.getLat()))
                        * Math.cos(Math.toRadians(activity.currentTrip.getPickupLatLng().latitude));
                double halfLng = dLng / 2.0;
                double a = sinLat + cosProduct * Math.sin(halfLng) * Math.sin(halfLng);
                // The distance from the pickup to this location in km. For example, 5 km gives 5 /
                // 25 = 0.2 h, which is 12 minutes.
                brafoDistance = (float) (Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a)) * 2.0 * 6.371E06) / 1000.0F;
                double hours = brafoDistance / 25;
                distanceList = new ArrayList<>();
                Distances distances = new Distances();
                // The duration field holds kilometres labelled "km", and the value field holds
                // minutes labelled "min". addDistance receives the minutes first.
                distances.setDurationText("km");
                distances.setDuration(brafoDistance);
                double minutes = hours * 60.0;
                distances.setValue(minutes);
                distances.setText("min");
                addDistance(minutes, brafoDistance, distances);
            } catch (Exception e) {
                // Failures are caught per location, such as a missing pickup point, so one bad
                // entry does not stop the rest of the loop.
                AppLogger.d("catch", "" + e.getMessage());
            }
        }
    }
}
