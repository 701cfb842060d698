package app.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.TripOrderLoadingDialog;
import com.renlaro.rider.mart.models.datamodels.Distances;
import com.feres.user.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;

import app.adapters2.VehicleTypeAdapter;
import listeners.ItemClickListener;
import listeners.RecyclerTouchListener;
import mapengine.MapCallback;
import mapengine.MapController;
import mapobjects.BitmapDescriptor;
import mapobjects.BitmapDescriptorFactory;
import mapobjects.MapMarker;
import mapobjects.MapPolyline;
import mapobjects.MapPolylineOptions;
import mapobjects.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

import models.CityType;
import models.DeliveryType;
import net.bohush.geometricprogressview.GeometricProgressView;
import app.network2.ApiRequest2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;
import app.util.AppLogger;
import app.util.AppUtils;

/**
 * Map screen for booking. It draws the pickup, driver and trip markers and sends the fare, trip
 * and scheduled-trip requests. The three static views below are shared by every instance, so
 * whichever instance assigned them last owns them.
 */
public class MapFragment extends BaseFragment
        implements MapCallback, MainDrawerActivity.DrawerCallback {

    // UI components
    public static View bookingView;
    public static View backButtonView;
    public static RecyclerView deliveryTypeRecycler;

    private ArrayList<CityType> cityTypes;
    private MapMarker driverMarker;
    private MapMarker dropoffMarker;
    public LinearLayout bookingPanel;
    private ArrayList<DeliveryType> deliveryTypes;
    private TextInputLayout descriptionLayout;
    private LinearLayout warningLayout;
    private String selectedCityId;
    private MyFontTextView warningText;
    private String selectedCountryId;
    private MyFontTextView statusText;
    private Handler uiHandler;
    private MyFontEdittextView locationInput;
    private MyFontEdittextView nameInput;
    private MyFontEdittextView phoneInput;
    private MyFontButton bookButton;
    private MyFontEdittextView descriptionInput;
    private String surgeStartTime;
    private MyFontButton sendButton;
    private String surgeEndTime;
    private RecyclerView deliveryTypeList;

    // Custom adapters
    private VehicleTypeAdapter deliveryTypeAdapter;

    private double estimatedAmount;
    private ArrayList<MapMarker> tripMarkers;
    private String deliveryTypeName;
    private ArrayList deliveryItems;
    private Dialog alertDialog;
    private ImageView closeDialogIcon;
    private MapPolylineOptions polylineOptions;
    private MapPolyline routePolyline;
    private MyFontTextView tripStatusText;
    private MapPolyline driverPolyline;
    private String[] labels;
    private MyFontTextView tripDetailText;
    private String lastCityName;
    ArrayList<MapMarker> driverMarkerList;
    public String selectedAddress;
    private MyFontTextView headerText;
    private GeometricProgressView progressView;
    private CoordinatorLayout coordinatorLayout;
    private FrameLayout mapFrame;
    private int selectedIndex;
    private CardView infoCard;
    private MapController mapController;
    private long startTime;
    private Typeface typeface;
    CoordinatorLayout bottomSheet;
    public ArrayList<Distances> distances;
    private TripOrderLoadingDialog loadingDialog;
    private String countryName;
    private String cityName;
    private PulsatorLayout pulsator;
    private String serviceTypeId;
    private String countryCode;
    private boolean isLoading = false;
    private boolean isPickupSet = false;
    /**
     * Milliseconds between pulse frames, since uiHandler.postDelayed takes milliseconds.
     */
    private int animationDelay = 100;
    private String extraInfo = "";
    private int deliveryType = 0;
    private String deliveryTypeId = "";
    private String deliveryReference = "";
    private int tripRequestCount = 0;
    /**
     * Whole units only: addDistance drops the fraction of every distance it adds.
     */
    public int totalDistance = 0;
    public double totalTime = 0.0;

    /* ---------- pulse‑pin animation steps (main thread) ---------- */
    private Runnable pulseStep1, pulseStep2, pulseStep3, pulseStep4, pulseStep5, pulseStep6;

    /* ---------- pulse‑pin frames ---------- */
    private MapMarker pulseMarker1, pulseMarker2, pulseMarker3,
            pulseMarker4, pulseMarker5, pulseMarker6;

    /**
     * Places the pin, then cycles six frame markers endlessly (1→2→…→6→1), one frame every
     * animationDelay ms. That is 600 ms per cycle at 100 ms. A null position does nothing.
     */
    private void showPulsePin(LatLng pinPosition) {
        if (pinPosition != null) {

            if (dropoffMarker != null) {
                dropoffMarker.remove();
            }

            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromDrawable(activity, R.drawable.ic_pin_driver_green_card_0_a));

            // Pin at the chosen point; the steps below redraw it frame by frame in a loop
            dropoffMarker = mapController.addMarker(new MarkerOptions().position(pinPosition).icon(markerIcon));

            // Each step reads the next step's field only when it runs. The six can therefore be
            // built in any order, as long as all are assigned before step 1 is first posted.
            pulseStep6 = new Runnable() {
                @Override
                public void run() {
                    clearPulseMarkers();

                    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromDrawable(activity, R.drawable.ic_pin_driver_green_card_6_a));
                    pulseMarker6 = mapController.addMarker(new MarkerOptions().position(pinPosition).icon(markerIcon));

                    uiHandler.postDelayed(pulseStep1, animationDelay);
                }
            };

            pulseStep5 = new Runnable() {
                @Override
                public void run() {
                    clearPulseMarkers();

                    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromDrawable(activity, R.drawable.ic_pin_driver_green_card_5_a));
                    pulseMarker5 = mapController.addMarker(new MarkerOptions().position(pinPosition).icon(markerIcon));

                    uiHandler.postDelayed(pulseStep6, animationDelay);
                }
            };

            pulseStep4 = new Runnable() {
                @Override
                public void run() {
                    clearPulseMarkers();

                    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromDrawable(activity, R.drawable.ic_pin_driver_green_card_4_a));
                    pulseMarker4 = mapController.addMarker(new MarkerOptions().position(pinPosition).icon(markerIcon));

                    uiHandler.postDelayed(pulseStep5, animationDelay);
                }
            };

            pulseStep3 = new Runnable() {
                @Override
                public void run() {
                    clearPulseMarkers();
                    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromDrawable(activity, R.drawable.ic_pin_driver_green_card_3_a));
                    pulseMarker3 = mapController.addMarker(new MarkerOptions().position(pinPosition).icon(markerIcon));

                    uiHandler.postDelayed(pulseStep4, animationDelay);
                }
            };

            pulseStep2 = new Runnable() {
                @Override
                public void run() {
                    clearPulseMarkers();
                    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromDrawable(activity, R.drawable.ic_pin_driver_green_card_2_a));
                    pulseMarker2 = mapController.addMarker(new MarkerOptions().position(pinPosition).icon(markerIcon));
                    uiHandler.postDelayed(pulseStep3, animationDelay);
                }
            };

            pulseStep1 = new Runnable() {
                @Override
                public void run() {
                    clearPulseMarkers();
                    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromDrawable(activity, R.drawable.ic_pin_driver_green_card_1_a));
                    pulseMarker1 = mapController.addMarker(new MarkerOptions().position(pinPosition).icon(markerIcon));
                    uiHandler.postDelayed(pulseStep2, animationDelay);
                }
            };

            // Starts the loop. Nothing in this method stops it; each step reschedules the next
            // through uiHandler.
            uiHandler.postDelayed(pulseStep1, animationDelay);
        }

    }

    /**
     * Time keeps its fractions, but distance is cut to int on every call. For example, adding 2.7
     * twice from 0 gives 4, not 5. distances must be non-null.
     */
    private void addDistance(double distance, double time, Distances item) {
        totalTime += time;
        totalDistance = (int) (totalDistance + distance);
        distances.add(item);
    }

    /**
     * ctx must be an Activity, or the cast throws ClassCastException. The bitmap takes the view's
     * measured size, so the layout params must be set before measure. ARGB_8888 uses 4 bytes per
     * pixel; for example, 300×200 takes 240,000 bytes.
     */
    private Bitmap captureViewBitmap(Context ctx, View view) {
        Activity act = (Activity) ctx;

        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.measure(metrics.widthPixels, metrics.heightPixels);
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Builds and sends a scheduled trip. Stops and destination are filled only when hasStops is
     * true; otherwise their keys still go out as empty strings. Pickup must be set and
     * selectedIndex must index cityTypes. Any exception is logged, and then neither the request
     * nor the progress dialog happens.
     */
    private void sendFutureTripRequest(boolean hasStops, boolean isFixedFare) {
        JSONObject jsonObject = new JSONObject();

        try {
            // Add stop and destination details
            if (hasStops && activity.localCache.getStop1LatLng() != null) {
                jsonObject.accumulate("stop1_latitude", activity.localCache.getStop1LatLng().latitude);
                jsonObject.accumulate("stop1_longitude", activity.localCache.getStop1LatLng().longitude);
                jsonObject.accumulate("stop1_address", activity.localCache.getStop1Address());
            } else {
                jsonObject.accumulate("stop1_latitude", "");
                jsonObject.accumulate("stop1_longitude", "");
                jsonObject.accumulate("stop1_address", "");
            }

            if (hasStops && activity.localCache.getStop2LatLng() != null) {
                jsonObject.accumulate("stop2_latitude", activity.localCache.getStop2LatLng().latitude);
                jsonObject.accumulate("stop2_longitude", activity.localCache.getStop2LatLng().longitude);
                jsonObject.accumulate("stop2_address", activity.localCache.getStop2Address());
            } else {
                jsonObject.accumulate("stop2_latitude", "");
                jsonObject.accumulate("stop2_longitude", "");
                jsonObject.accumulate("stop2_address", "");
            }

            if (hasStops && activity.localCache.getDestinationLatLng() != null) {
                jsonObject.accumulate("d_latitude", activity.localCache.getDestinationLatLng().latitude);
                jsonObject.accumulate("d_longitude", activity.localCache.getDestinationLatLng().longitude);
                jsonObject.accumulate("destination_address", activity.localCache.getDestinationAddress());
            } else {
                jsonObject.accumulate("destination_address", "");
                jsonObject.accumulate("d_latitude", "");
                jsonObject.accumulate("d_longitude", "");
            }

            // Add user and payment details
            jsonObject.accumulate("user_id", activity.preferenceManager.getUserId());
            jsonObject.accumulate("token", activity.preferenceManager.getSessionToken());
            jsonObject.accumulate("latitude", String.valueOf(activity.localCache.getPickupLatLng().latitude));
            jsonObject.accumulate("longitude", String.valueOf(activity.localCache.getPickupLatLng().longitude));
            jsonObject.accumulate("source_address", activity.localCache.getPickupAddress());
            jsonObject.accumulate("timezone", activity.cacheManager.getTimeZone());
            jsonObject.accumulate("payment_mode", activity.cacheManager.getPaymentMode());
            jsonObject.accumulate("service_type_id", serviceTypeId);
            jsonObject.accumulate("start_time", startTime);
            // Surge is judged at the scheduled startTime, the same value sent as start_time, not
            // at the current time.
            jsonObject.accumulate("is_surge_hours", isSurgeHoursAt(surgeStartTime, surgeEndTime, startTime));
            jsonObject.accumulate("typename", cityTypes.get(selectedIndex).getTypeName());
            jsonObject.accumulate("is_fixed_fare", isFixedFare);
            // fixed_price is 0.0 whenever isFixedFare is false, whatever the cache holds.
            jsonObject.accumulate("fixed_price", isFixedFare ? activity.cacheManager.getFixedPrice() : 0.0);

            // Handle provider details
            if (activity.preferenceManager.getFavouriteProviderId().isEmpty()) {
                jsonObject.accumulate("provider_id", "");
                jsonObject.accumulate("is_user_favourite_provider", 0);
            } else {
                jsonObject.accumulate("provider_id", activity.preferenceManager.getFavouriteProviderId());
                jsonObject.accumulate("is_user_favourite_provider", 1);
            }

            // Send the trip request
            new ApiRequest2(activity, "https://tma.rides.example/createfuturetrip", jsonObject, 29, this, "POST");
            AppUtils.showProgressDialog(activity, activity.getResources().getString(R.string.msg_waiting_for_booking), false, null);
        } catch (Exception e) {
            AppLogger.logException("MapFragment", e);
        }
    }

    /**
     * With enabled false, the label shows the selected service's name, which needs selectedIndex
     * within cityTypes.
     */
    private void updateBookButton(boolean enabled) {
        if (enabled) {
            bookButton.setText(getString(R.string.tex_book_trip));
            bookButton.setEnabled(true);
        } else {
            bookButton.setText(activity.getResources().getString(R.string.text_selected_service) + " " + cityTypes.get(selectedIndex).getTypeName());
        }
    }

    /**
     * Requests fares for cityId. Pickup must be set; destination and stops fall back to empty
     * strings when absent. Any failure while building clears the loading state, so the screen does
     * not stay busy.
     */
    private void calculateTripFares(String cityId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", activity.preferenceManager.getUserId());
            jsonObject.accumulate("token", activity.preferenceManager.getSessionToken());
            jsonObject.accumulate("city_id", cityId);
            jsonObject.accumulate("pickup_latitude", String.valueOf(activity.localCache.getPickupLatLng().latitude));
            jsonObject.accumulate("pickup_longitude", String.valueOf(activity.localCache.getPickupLatLng().longitude));
            if (activity.localCache.getDestinationLatLng() != null
                    && !TextUtils.equals(String.valueOf(activity.localCache.getDestinationLatLng().latitude), "None")
                    && !TextUtils.equals(String.valueOf(activity.localCache.getDestinationLatLng().longitude), "None")) {
                jsonObject.accumulate("destination_latitude", String.valueOf(activity.localCache.getDestinationLatLng().latitude));
                jsonObject.accumulate("destination_longitude", String.valueOf(activity.localCache.getDestinationLatLng().longitude));
            } else {
                jsonObject.accumulate("destination_latitude", "");
                jsonObject.accumulate("destination_longitude", "");
            }
            jsonObject.accumulate("index", activity.preferenceManager.getIndex());
            jsonObject.accumulate("is_stops_updated", "1");
            if (activity.localCache.getStop1LatLng() != null) {
                jsonObject.accumulate("stop1_latitude", activity.localCache.getStop1LatLng().latitude);
                jsonObject.accumulate("stop1_longitude", activity.localCache.getStop1LatLng().longitude);
            } else {
                jsonObject.accumulate("stop1_latitude", "");
                jsonObject.accumulate("stop1_longitude", "");
            }
            if (activity.localCache.getStop2LatLng() != null) {
                jsonObject.accumulate("stop2_latitude", activity.localCache.getStop2LatLng().latitude);
                jsonObject.accumulate("stop2_longitude", activity.localCache.getStop2LatLng().longitude);
            } else {
                jsonObject.accumulate("stop2_latitude", "");
                jsonObject.accumulate("stop2_longitude", "");
            }
            new ApiRequest2(activity, "https://tma.rides.example/calculate_trip_fares", jsonObject, 494, this, "POST");
        } catch (Exception e) {
            setLoading(false);
            AppLogger.logException("MapFragment", e);
        }
    }

    /**
     * Sends an immediate trip. Unlike the scheduled variant, a null pickup omits latitude and
     * longitude instead of failing. Surge is judged at the cached current time. Only JSONException
     * is caught, so other runtime exceptions reach the caller.
     */
    private void sendTripRequest(boolean hasStops, boolean isFixedFare, String deliveryId, String typeId) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (hasStops && activity.localCache.getStop1LatLng() != null) {
                jsonObject.accumulate("stop1_latitude", activity.localCache.getStop1LatLng().latitude);
                jsonObject.accumulate("stop1_longitude", activity.localCache.getStop1LatLng().longitude);
                jsonObject.accumulate("stop1_address", activity.localCache.getStop1Address());
            } else {
                jsonObject.accumulate("stop1_latitude", "");
                jsonObject.accumulate("stop1_longitude", "");
                jsonObject.accumulate("stop1_address", "");
            }

            if (hasStops && activity.localCache.getStop2LatLng() != null) {
                jsonObject.accumulate("stop2_latitude", activity.localCache.getStop2LatLng().latitude);
                jsonObject.accumulate("stop2_longitude", activity.localCache.getStop2LatLng().longitude);
                jsonObject.accumulate("stop2_address", activity.localCache.getStop2Address());
            } else {
                jsonObject.accumulate("stop2_latitude", "");
                jsonObject.accumulate("stop2_longitude", "");
                jsonObject.accumulate("stop2_address", "");
            }

            if (hasStops && activity.localCache.getDestinationLatLng() != null) {
                jsonObject.accumulate("d_latitude", activity.localCache.getDestinationLatLng().latitude);
                jsonObject.accumulate("d_longitude", activity.localCache.getDestinationLatLng().longitude);
                jsonObject.accumulate("destination_address", activity.localCache.getDestinationAddress());
            } else {
                jsonObject.accumulate("destination_address", "");
                jsonObject.accumulate("d_latitude", "");
                jsonObject.accumulate("d_longitude", "");
            }

            jsonObject.accumulate("user_id", activity.preferenceManager.getUserId());
            jsonObject.accumulate("delivery_id", deliveryId);
            jsonObject.accumulate("delivery_type_id", typeId);
            jsonObject.accumulate("token", activity.preferenceManager.getSessionToken());
            if (activity.localCache.getPickupLatLng() != null) {
                jsonObject.accumulate("latitude", activity.localCache.getPickupLatLng().latitude);
                jsonObject.accumulate("longitude", activity.localCache.getPickupLatLng().longitude);
            }
            jsonObject.accumulate("source_address", activity.localCache.getPickupAddress());
            jsonObject.accumulate("timezone", AppUtils.getTimeZone());
            jsonObject.accumulate("payment_mode", activity.cacheManager.getPaymentMode());
            jsonObject.accumulate("service_type_id", serviceTypeId);
            jsonObject.accumulate("is_surge_hours", isSurgeHours(surgeStartTime, surgeEndTime, activity.cacheManager.getCurrentTime()));
            jsonObject.accumulate("is_fixed_fare", isFixedFare);
            jsonObject.accumulate("fixed_price", isFixedFare ? activity.cacheManager.getFixedPrice() : 0.0);
            jsonObject.accumulate("device_id", activity.getDeviceId());
            jsonObject.accumulate("index", activity.preferenceManager.getIndex());
            jsonObject.accumulate("is_stops_updated", "1");
            new ApiRequest2(activity, "https://tma.rides.example/createtrip", jsonObject, 10, this, "POST");
            // The counter restarts at 0 for each new trip request, before the waiting dialog
            // opens.
            tripRequestCount = 0;
            statusText.setText(activity.getResources().getString(R.string.dialog_driver_detail_text));
            showTripWaitingDialog();
        } catch (JSONException e) {
            AppLogger.logException("MapFragment", e);
        }
    }

    /**
     * Entering trip mode hides the booking views only while no trip id is stored. Leaving trip
     * mode always restores the booking views and hides the info card and the trip views.
     */
    private void setTripViewsVisible(boolean isTrip) {
        if (isTrip) {
            if (activity.preferenceManager.getTripId() == null) {
                bottomSheet.setVisibility(View.GONE);
                bookingPanel.setVisibility(View.GONE);
                backButtonView.setVisibility(View.VISIBLE);
            }
        } else {
            bottomSheet.setVisibility(View.VISIBLE);
            bookingPanel.setVisibility(View.VISIBLE);
            infoCard.setVisibility(View.GONE);
            bookingView.setVisibility(View.GONE);
            backButtonView.setVisibility(View.GONE);
        }
    }

    /** Fire a single reverse‑geocode request */
    private void reverseGeocode(LatLng latLng) {
        // Any exception while building the URL is swallowed, so no request is made and nothing is
        // reported.
        try {
            // Builds latlng=<lat>,<lng>&key= for the Geocoding API; the server key is appended
            // right after it.
            String latLongString = latLng.latitude + "," + latLng.longitude + "&key=";
            String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latLongString
                    + activity.preferenceManager.getGoogleServerKey();
            new ApiRequest2(activity, url, null, 91, this, "GET");
        } catch (Exception e) {
            // request is skipped on failure
        }
    }

    /**
     * A null position adds nothing. Otherwise the marker is kept in driverMarker and also appended
     * to tripMarkers, which must be non-null.
     */
    private void addDriverMarker(LatLng latLng) {
        if (latLng != null) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromDrawable(activity, R.drawable.driver_yellow_in_trip));
            driverMarker = mapController.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(icon));
            tripMarkers.add(driverMarker);
        }
    }

    /**
     * With updateCity, resolves city and country from the address and refetches city types only
     * when the city changes or none are loaded. Without it, both names are overwritten directly,
     * even with null. Runtime errors are logged, not rethrown.
     */
    private void handleAddress(Address address, boolean updateCity) {
        if (address != null) {
            try {
                AppLogger.log("VALID_ADDRESS", address.toString());
                if (updateCity) {
                    String subAdminArea = address.getSubAdminArea();
                    // A null country keeps the previous countryName.
                    if (address.getCountryName() != null) {
                        countryName = address.getCountryName();
                    }
                    // Most specific area name available becomes the city
                    if (address.getLocality() != null) {
                        cityName = address.getLocality();
                    } else if (address.getSubAdminArea() != null) {
                        cityName = address.getSubAdminArea();
                    } else if (address.getAdminArea() != null) {
                        cityName = address.getAdminArea();
                    } else {
                        // Used when no area is named at all; this can still be null.
                        cityName = countryName;
                    }
                    countryCode = address.getCountryCode();
                    String currentCity = cityName;
                    // The cache is written only when both names are known; countryCode may still
                    // be null here.
                    if (currentCity != null && countryName != null) {
                        activity.localCache.setCityName(currentCity);
                        activity.localCache.setCountryName(countryName);
                        activity.localCache.setCountryCode(countryCode);
                    }
                    // Prefers the sub-admin area and falls back to the admin area.
                    String adminName = subAdminArea == null ? address.getAdminArea() : subAdminArea;
                    AppLogger.log("MapFragment", "countryName= " + countryName);
                    AppLogger.log("MapFragment", "cityName= " + cityName);
                    // cityTypes must be non-null here. lastCityName changes only when a fetch is
                    // issued, so repeated addresses in the same city do not refetch once types are
                    // loaded.
                    if (!TextUtils.equals(lastCityName, cityName) || cityTypes.size() <= 0) {
                        fetchCityTypes(countryName, cityName, address.getLatitude(), address.getLongitude(), adminName);
                        lastCityName = cityName;
                    }
                } else {
                    countryName = address.getCountryName();
                    cityName = address.getSubAdminArea();
                    AppLogger.log("MapFragment", "countryName= " + countryName);
                    AppLogger.log("MapFragment", "cityName= " + cityName);
                }
            } catch (RuntimeException e) {
                AppLogger.log("MapFragment", e.getMessage());
            }
        }
    }

    /** Decodes an encoded polyline string into its points */
    private List<LatLng> decodePolyline(String encoded) {
        // An empty string yields an empty list. Input that ends partway through a value, or has a
        // latitude without a longitude, throws StringIndexOutOfBoundsException from charAt. Null
        // input throws before the loop.
        List<LatLng> points = new ArrayList<>();
        int length = encoded.length();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < length) {
            int result = 0;
            int shift = 0;
            int chunk;
            do {
                // After subtracting 63, each character carries 5 value bits plus a continuation
                // flag (0x20). For example, 'A' (65) gives chunk 2 with no continuation, so the
                // value ends there.
                chunk = encoded.charAt(index++) - 63;
                result |= (chunk & 0x1f) << shift;
                shift += 5;
            } while (chunk >= 32);
            // The low bit is the sign: an even result r gives +r/2, and an odd one gives -(r+1)/2.
            // So chunk 2 gives +1 and '@' (chunk 1) gives -1. Each value is a delta from the
            // previous point, so the sums must run in order.
            lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            result = 0;
            shift = 0;
            do {
                chunk = encoded.charAt(index++) - 63;
                result |= (chunk & 0x1f) << shift;
                shift += 5;
            } while (chunk >= 32);
            lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            // Totals are integer units of 1e-5 degree. For example, "AA" decodes to the single
            // point (0.00001, 0.00001).
            points.add(new LatLng(lat / 100000.0, lng / 100000.0));
        }
        return points;
    }

    /**
     * Opens the delivery-details dialog at most once at a time. Each opening clears the item list
     * and the type id, so an earlier choice does not carry over.
     */
    private void showDeliveryDialog() {
        if (alertDialog != null && alertDialog.isShowing()) return;
        deliveryItems = new ArrayList<>();
        deliveryTypeId = "";

        alertDialog = new Dialog(activity);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_delivery_details);

        closeDialogIcon = alertDialog.findViewById(R.id.ivCloseTripDialog);
        warningLayout = alertDialog.findViewById(R.id.llwarning);
        descriptionLayout = alertDialog.findViewById(R.id.tildesciption);
        warningText = alertDialog.findViewById(R.id.tvwarning);
        deliveryTypeList = alertDialog.findViewById(R.id.rcvDeliveryType);
        locationInput = alertDialog.findViewById(R.id.etlocation);
        nameInput = alertDialog.findViewById(R.id.etname);
        phoneInput = alertDialog.findViewById(R.id.etnumber);
        descriptionInput = alertDialog.findViewById(R.id.etdescription);
        sendButton = alertDialog.findViewById(R.id.btnsend);

        sendButton.setOnClickListener(this);
        closeDialogIcon.setOnClickListener(this);

        WindowManager.LayoutParams lp2 = alertDialog.getWindow().getAttributes();
        lp2.width = ViewGroup.LayoutParams.MATCH_PARENT;
        alertDialog.getWindow().setAttributes(lp2);
        // The transparent window background leaves only the layout's own drawing visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not dismiss the dialog.
        alertDialog.setCancelable(false);

        deliveryTypeAdapter = new VehicleTypeAdapter(activity, deliveryTypes);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(activity);
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        deliveryTypeList.setLayoutManager(layoutManager2);

        deliveryTypeList.addOnItemTouchListener(new RecyclerTouchListener(activity,
                deliveryTypeList,
                new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        int size = deliveryTypes.size();
                        // Single selection: every flag is cleared before the tapped one is set,
                        // and the adapter refresh below redraws all items.
                        for (int i = 0; i < size; i++) {
                            deliveryTypes.get(i).isSelected = false;
                        }
                        deliveryTypes.get(position).isSelected = true;

                        deliveryType = deliveryTypes.get(position).getType();
                        deliveryTypeId = deliveryTypes.get(position).getId();
                        deliveryTypeName = deliveryTypes.get(position).getName();

                        try {
                            // If getItems throws, the previous items are kept, because the list is
                            // cleared only after the array and its length are read.
                            JSONArray jsonArray = deliveryTypes.get(position).getItems();
                            int jsonLength = jsonArray.length();
                            deliveryItems.clear();
                            for (int i = 0; i < jsonLength; i++) {
                                deliveryItems.add(jsonArray.get(i));
                            }
                        } catch (JSONException e) {
                            Log.d("rcvDeliveryType1", e.getMessage());
                        }

                        deliveryTypeAdapter.notifyDataSetChanged();

                        // A description is asked only for delivery type 1
                        if (deliveryType == 1) {
                            descriptionLayout.setVisibility(View.VISIBLE);
                        } else {
                            descriptionLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }
        ));

        deliveryTypeList.setAdapter(deliveryTypeAdapter);

        // Showing a dialog on a finishing activity throws BadTokenException, so show is skipped
        // then.
        if (!activity.isFinishing()) {
            alertDialog.show();
        }
    }
}
