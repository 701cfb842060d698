package app.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.renlaro.rider.DestinationDeliveryTOActivity;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.PaymentActivity;
import com.renlaro.rider.components.ConfirmCloseDialog;
import com.renlaro.rider.components.CustomEventMapView;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.NotificationDialog;
import com.renlaro.rider.mart.models.datamodels.Eadvertises_detail;
import com.renlaro.rider.mart.models.responsemodels.OfferListResponse;
import com.renlaro.rider.mart.models.responsemodels.StoreResponseJson;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import f6.g_2;
import f6.h_2;
import app.adapters.RecommendedStoresAdapter;
import app.adapters.OffersAdapter4;
import app.adapters2.RecentLocationsAdapter;
import app.adapters2.VehicleTypeAdapter;
import app.util.AppUtils;
import app.util.AppLogger;
import app.util.ImageLoader;
import app.util.LatLngInterpolator;
import app.network.RetrofitClient;
import app.network2.ApiRequest2;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.data.CityType;
import app.data.DeliveryType;
import app.data.GoalItem;
import app.data.LocationStore;

/**
 * Map screen fragment. It loads offers and stores, draws pickup, stop and destination markers,
 * animates markers and checks service hours against the server or device clock. Many fields are
 * filled from the selected vehicle type in showVehicle.
 */
public class MapFragment extends BaseFragment  implements d6.e_2, MainDrawerActivity.DrawerCallback {

    private NotificationDialog progressDialog;

    private CustomEventMapView mapView;
    private TextInputLayout searchLayout;
    private MyFontEdittextView locationInput;
    private MyFontEdittextView phoneInput;
    private g_2 destMarker;
    public LinearLayout bottomContainer;
    private RecentLocationsAdapter rideListAdapter;
    private OffersAdapter4 listAdapter;
    private RecommendedStoresAdapter storesAdapter;
    private Typeface appTypeface;
    private VehicleTypeAdapter deliveryTypeAdapter;
    private ArrayList<CityType> nearbyProviders;
    private List<Eadvertises_detail> advertises;
    private RecyclerView extraList;
    private ArrayList<GoalItem> nearbyDrivers;
    private View rootView;
    BottomSheetBehavior bottomSheet;
    private String headerText = "";
    private LinearLayout etaLayout;
    private boolean isLoading2 = false;
    private boolean isVisible = true;
    private String distanceText2 = "";
    private LinearLayout deliveryTypeLayout;
    private LinearLayout optionsLayout;
    private Runnable delayedRunnable, hideRunnable, pollRunnable;
    private Handler uiHandler;
    private f6.k_2 mapOptions;
    private f6.k_2 routeOptions;
    private boolean isPolling = false;
    private LinearLayout bottomBarLayout;
    public static View progressView;
    private f6.e_2 mapController = null;
    private MyFontTextView headerTitle;
    private ImageView pinImage;

    private boolean cameraMoveAllowed = false;
    public String rideRate = "0.0";
    private ShimmerFrameLayout servicesShimmerLayout,offersShimmer;
    private String activeGoalTarget = "";
    private String activeGoalDone = "";
    private boolean hasPendingGoalReset = false;


    /**
     * onFailure does nothing, so after a network failure the shimmer keeps running and any
     * progress dialog stays up. The shimmer is stopped before the body is checked, so it also
     * stops when the response reports no success.
     */
    private void loadOffers() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("is_visible", true);
            obj.put("city", LocationStore.getInstance().getCity());

        } catch (Exception e) {
            AppLogger.logThrowable("STORES_ACTIVITY", e);
        }
        ApiInterface api = RetrofitClient.getRetrofit().create(ApiInterface.class);
        api.get_offers(RetrofitClient.jsonObjectBody(obj)).enqueue(new Callback<OfferListResponse>() {

            @Override
            public void onResponse(Call<OfferListResponse> call, Response<OfferListResponse> response) {
                offersShimmer.d();
                offersShimmer.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        if (response.body().getSuccess()){
                            extraList.setVisibility(View.GONE);
                            listAdapter = new OffersAdapter4(com.facebook.j_2.e(), response.body().getOfferlist());
                            extraList.setAdapter(listAdapter);
                        }
                    } catch (Exception e) {
                        extraList.setVisibility(View.GONE);
                    }
                }else {
                    offersShimmer.d();
                    offersShimmer.setVisibility(View.GONE);
                }
                AppUtils.dismissProgressDialog();

            }

            @Override
            public void onFailure(Call<OfferListResponse> call, Throwable t) {
            }

        });
    }



    /**
     * Both collections are reset to empty before the request and are replaced only when the call
     * succeeds with at least one store. An empty store list or a failed call leaves them empty and
     * etaLayout unchanged. A response with success false hides etaLayout.
     */
    private void loadStores() {

        servicesArray = new com.google.gson.i_2();
        serviceList = new com.google.gson.o_2();

        JSONObject obj = new JSONObject();
        try {
            obj.put("category_id","");
        } catch (Exception e) {
            AppLogger.logThrowable("STORES_ACTIVITY",e);
        }

        ApiInterface apiInterface = RetrofitClient.getRetrofit().create(ApiInterface.class);

        apiInterface.get_ecommerce_stores_list(RetrofitClient.jsonObjectBody(obj))
                .enqueue(new Callback<StoreResponseJson>() {
                    @Override
                    public void onResponse(Call<StoreResponseJson> call, Response<StoreResponseJson> response) {
                        if (response.isSuccessful()){
                            if(response.body().isSuccess()){
                                if(response.body().getE_stores().size() != 0) {
                                    servicesArray = response.body().getE_stores();
                                    serviceList = response.body().getE_service_list();
                                    etaLayout.setVisibility(View.VISIBLE);
                                    setupServicesList();
                                }

                            }else{
                                etaLayout.setVisibility(View.GONE);
                            }

                        }

                    }

                    @Override
                    public void onFailure(Call<StoreResponseJson> call, Throwable t) {

                        AppLogger.logThrowable("STORES_ACTIVITY",t);
                    }
                });
    }

    /**
     * Registers this fragment for location callbacks and leaves the toolbar fully transparent with
     * no title.
     */
    private void resetTrip() {
        activity.setTransparentStatusBar();
        activity.resetDrawerToggle();
        activity.setLocationCallback(this);

        activity.setToolbarAlpha(0);
        activity.setToolbarTitle("");

    }

    /**
     * Does nothing until a pickup point is cached. The pulse circle returned by addPulseMarker is
     * kept in mapController.
     */
    private void showCurrentLocation() {
        if (activity.localCache.getPickupLatLng() != null) {
            enableMyLocation(false);
            resetState();
            cameraLocked = true;
            driverMarker2 = mapController3.b(new h_2().a0(activity.localCache.getPickupLatLng()).W
                    (f6.b_2.b(R.drawable.new_current_location)));
            mapController3.i(d6.b_2.a(new CameraPosition.a_2()
                    .c(driverMarker2.a()).e(16.0F).b()));
            mapController = addPulseMarker(driverMarker2.a(),activity.getResources().getColor(R.color.color_vehicle_list));
        }

    }

    private Calendar calendar;
    private g_2 driverMarker2;
    private d6.c_2 mapController3;
    private boolean cameraLocked = false;

    /**
     * position must be a valid index into nearbyProviders, because only an empty list is guarded.
     * Copies the selected type's fields, stores its city key as the selected type id, then
     * requests nearby providers for the pickup point.
     */
    private void showVehicle(int position) {
        if (nearbyProviders.size() > 0) {
            CityType item = nearbyProviders.get(position);
            String iconUrl = item.getIconUrl();
            loadCarIcon(iconUrl);
            cityName = item.getCityName();

            selectedIndex = position;
            city = nearbyProviders.get(position).getCity();
            cityKey = nearbyProviders.get(position).getCityKey();
            vehicleId = nearbyProviders.get(position).getVehicleId();
            estimatedRate = String.valueOf(AppUtils.formatOptionalOneDecimal(nearbyProviders.get(position).getEstimatedRate()));
            estimatedPrice = String.valueOf(AppUtils.formatOptionalOneDecimal(nearbyProviders.get(position).getEstimatedPrice()));
            vehicleTypeId = nearbyProviders.get(position).getVehicleTypeId();
            deliveryTypeName = String.valueOf(AppUtils.formatOptionalOneDecimal(nearbyProviders.get(position).getDeliveryTypeName()));
            pickupLng = nearbyProviders.get(position).getPickupLng();
            pickupLabel = String.valueOf(AppUtils.formatOptionalOneDecimal(nearbyProviders.get(position).getPickupLabel()));
            dropoffCity = String.valueOf(nearbyProviders.get(position).getDropoffCity());
            estimatedAmount2 = String.valueOf(nearbyProviders.get(position).getDropoffCity());
            storeCountry = String.valueOf(AppUtils.formatOptionalOneDecimal(nearbyProviders.get(position).getPaymentMethod()));
            paymentMethod = String.valueOf(AppUtils.formatOptionalOneDecimal(nearbyProviders.get(position).getPaymentMethod()));
            storeId = nearbyProviders.get(position).getCityKey();
            activity.cacheManager.setSelectedTypeId(storeId);
            estimatedAmount = nearbyProviders.get(position).getEstimatedAmount();
            couponLabel = AppUtils.getUnitName(activity, nearbyProviders.get(position).getUnit());
            storeLongitude = nearbyProviders.get(position).getStoreLongitude();
            lastCity = nearbyProviders.get(position).getLastCity();
            originName = nearbyProviders.get(position).getOriginName();
            destinationAddress2 = nearbyProviders.get(position).getDestinationAddress();
            isLoading = nearbyProviders.get(position).isLoading();
            couponCode = String.valueOf(AppUtils.formatOptionalOneDecimal(nearbyProviders.get(position).getCouponCode()));
            // The parts are joined as text: storeId "12", estimatedPrice "3.5" and couponLabel
            // "km" give "123.5/km".
            storeRoute = String.valueOf(storeId + estimatedPrice + "/" + couponLabel);

            requestNearbyProviders(activity.localCache.getPickupLatLng());
        }
    }

    private String cityName, pickupLocationText, dropoffAddress, notes, paymentMethod, storeName, storeId, estimatedRate, destinationAddress2;
    public String storeRoute;
    public String estimatedAmount2;
    private String city, cityKey, estimatedPrice, deliveryTypeName, pickupLabel, dropoffCity, storeCountry, couponLabel, couponCode, originName;
    private String lastCity;
    private double pickupLng;
    /**
     * Set from the selected vehicle type in showVehicle. When false, both hour checks return 0.
     */
    private boolean isLoading;
    private g_2 destinationMarker, destinationMarker2, destinationMarker3, destinationLocation, stopTwoMarker, dropoffLocation, etaMarker;
    private int vehicleId;
    private int vehicleTypeId;
    private int selectedIndex;
    private f6.a_2 carIcon;
    private double storeLongitude, estimatedAmount;

    /**
     * Moves marker from from to to over 11 seconds at constant speed, and does nothing when marker
     * is null. The bearing is computed from start to to on every frame, so it stays the same
     * throughout. Exceptions inside a frame are swallowed, and a failing frame leaves the marker
     * where it was.
     */
    private void animateMarker(g_2 marker, LatLng from, LatLng to, LatLngInterpolator interpolator) {
        if (marker != null) {
            LatLng start = new LatLng(from.k, from.l);
            LatLng end = new LatLng(to.k, to.l);
            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
            animator.setDuration(11000L);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    try {
                        float fraction = (Float) valueAnimator.getAnimatedValue();
                        LatLng position = interpolator.interpolate(fraction, start, end);
                        marker.g(position);
                        marker.e(0.5F, 0.5F);
                        // Turn the marker towards the target point
                        float rotation = computeBearing(start, new LatLng(to.k, to.l));
                        // A NaN bearing leaves the previous rotation in place.
                        if (!Float.isNaN(rotation)) {
                            marker.h(rotation);
                        }
                    } catch (Exception e) {}
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            animator.start();
        }
    }

    private void requestDeliveryTypes(String typeName) {
        try {
            JSONObject obj = new JSONObject();
            obj.accumulate("typename", typeName);
            new ApiRequest2(activity, "https://api.example/type_delivery_driver", obj, 89, this, "POST");
        } catch (Exception e) {
            AppLogger.error("MapFragment", e);
        }
    }

    /**
     * carIcon is set in both callbacks: from the loaded bitmap, or from the driver_car drawable
     * when the load fails.
     */
    private void loadCarIcon(String iconUrl) {
        try {
            ImageLoader.with(activity.getApplicationContext()).m().N0(iconUrl)
                    .h0(activity.getResources().getInteger(R.integer.map_car_width),
                            activity.getResources().getInteger(R.integer.map_car_height))
                    .i0(R.drawable.driver_car).m(R.drawable.driver_car).g(i1.j_2.a)
                    .K0(new com.bumptech.glide.request.e_2<Bitmap>() {
                        @Override
                        public boolean b(i1.q_2 exception, Object model, y1.h_2<Bitmap> target, boolean isFirstResource) {
                            carIcon = f6.b_2.a(AppUtils.drawableToBitmap(activity, R.drawable.driver_car));
                            return true;
                        }

                        @Override
                        public boolean a(Bitmap bitmap, Object model, y1.h_2<Bitmap> target, g1.a_2 dataSource, boolean isFirstResource) {
                            carIcon = f6.b_2.a(bitmap);
                            return true;
                        }
                    }).I0(carImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshRoute() {
        if (!TextUtils.isEmpty(activity.localCache.getDestinationName()) && nearbyProviders.size() > 0) {
            activity.localCache.getPickupLatLng();
            activity.localCache.getDestinationLatLng();
        }
    }

    /**
     * The list is cleared before parsing. A parse error therefore leaves it empty or partly
     * filled, and the adapter is not notified.
     */
    private void updateDeliveryTypes(String json) {
        try {
            deliveryTypes.clear();
            activity.apiClient.parseDeliveryTypes(json, deliveryTypes);
            if (deliveryTypes != null) {
                deliveryTypeAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            AppLogger.error("MapFragment", e);
        }
    }

    /**
     * The progress dialog is shown only after the request has been created. A JSONException skips
     * both.
     */
    private void setWeeklyGoal(String goalId) {
        JSONObject obj = new JSONObject();
        try {
            obj.accumulate("user_id", activity.preferenceManager.getUserId());
            obj.accumulate("token", activity.preferenceManager.getToken());
            obj.accumulate("goal_id", goalId);
            new ApiRequest2(activity, "https://api.example/user_set_weekly_goal", obj, 795, this, "POST");
            AppUtils.showProgressDialog(activity, "", false, null);
        } catch (JSONException e) {
            AppLogger.error("tripFragment", e);
        }
    }


    /**
     * text must not be null, and repeated text does nothing. activity.updateHeader runs before
     * headerText is stored, so during that call the field still holds the previous text.
     */
    private void setHeaderText(String text) {
        if (!text.equals(headerText)) {
            activity.updateHeader(this);
            headerText = text;
        }
    }

    private ConfirmCloseDialog infoView;

    /**
     * Runs only when a scheduled time is set. originName and destinationAddress2 serve as the
     * begin and end hours, so they must hold integer text. The fare dialog's second argument is
     * true only inside those hours.
     */
    private void updateScheduledState() {
        if (!activity.localCache.getScheduledTime().isEmpty()) {
            int result = isWithinServiceHours(originName,destinationAddress2,activity.cacheManager.getServerTime());

            showFareDialog(true, result == 1);
        }
    }


    /**
     * Scan takes precedence over offer. Both require allServicesLayout to be GONE, and offer also
     * requires at least one nearby driver. The log line reads nearbyDrivers.size() on every call,
     * so nearbyDrivers must not be null even when isDeliveryRequested is false.
     */
    private void updateDeliveryButtons(boolean isDeliveryRequested) {
        AppLogger.debug("hhhhhhhhhhhhhhhh: ", activity.preferenceManager.isScanEnabled()+" -- "+(activity.preferenceManager.isOfferEnabled() && nearbyDrivers.size() > 0));
        if (isDeliveryRequested) {
            if (activity.preferenceManager.isScanEnabled() && allServicesLayout.getVisibility() == View.GONE) {
                activity.offerScanLayout.setVisibility(View.VISIBLE);
                activity.scanImage.setVisibility(View.VISIBLE);
                activity.offerImage.setVisibility(View.GONE);
            } else if (activity.preferenceManager.isOfferEnabled() && nearbyDrivers.size() > 0 && allServicesLayout.getVisibility() == View.GONE) {
                activity.offerScanLayout.setVisibility(View.VISIBLE);
                activity.scanImage.setVisibility(View.GONE);
                activity.offerImage.setVisibility(View.VISIBLE);
            }else {
                activity.offerScanLayout.setVisibility(View.GONE);
            }
        } else {
            activity.offerScanLayout.setVisibility(View.GONE);
        }
    }



    /**
     * overridePendingTransition must follow startActivityForResult directly to apply to this
     * launch. The result comes back with request code 1004.
     */
    private void openDestinationDelivery() {
        Intent intent = new Intent(activity, DestinationDeliveryTOActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1004);
        activity.overridePendingTransition(R.anim.fade_in_activity, R.anim.slide_up);
    }

    /**
     * showDistance must not be null, since it is unboxed. routeMarkers is replaced with a new list
     * on each call, and markers from earlier calls are not removed here. Only the pickup and
     * destination info markers and the first and second stop markers go into routeMarkers, so
     * zoomToBounds fits only those. The final destination icon added in the stop branches and the
     * default branch is left out.
     */
    private void drawRouteMarkers(Boolean showDistance) {

        routeMarkers = new ArrayList<>();

        if (activity.localCache.getPickupAddress() != null && activity.localCache.getDestinationAddress() != null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View markerView = inflater.inflate(R.layout.info_window_pickup_layout, null);

            MyFontTextView tvPickupAddress = markerView.findViewById(R.id.tvPickupAddress);
            MyFontTextView  tvDistance = markerView.findViewById(R.id.tv_distance);
            MyFontTextView  tvMin = markerView.findViewById(R.id.tv_min);

            if (!activity.localCache.getPickupAddress().equals("") && activity.localCache.getPickupAddress() != null) {
                String[] parts = activity.localCache.getPickupAddress().split(",");
                  if (showDistance) {
                    tvDistance.setVisibility(View.VISIBLE);
                    tvDistance.setText(distanceText2);
                } else {
                    tvDistance.setTextColor(activity.getResources().getColor(R.color.color_app_green));
                    tvMin.setTextColor(activity.getResources().getColor(R.color.color_app_green));
                }
                // Only the text before the first comma is shown. Above 25 characters it is cut to
                // 24 plus "...", so a 30-character name shows as 27 characters; exactly 25 is
                // kept.
                if (parts[0].length() > 25)
                    tvPickupAddress.setText(parts[0].substring(0, 24) + "...");
                else
                    tvPickupAddress.setText(parts[0]);
            }
            h_2 markerOptions = new h_2().a0(activity.localCache.getPickupLatLng());

            markerOptions.W(f6.b_2.a(captureViewBitmap(activity, markerView)));

            destinationLocation = mapController3.b(markerOptions);

            LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View markerView2 = inflater2.inflate(R.layout.info_window_dest_layout, null);

            h_2 markerOptions2 = new h_2().a0(activity.localCache.getDestinationLatLng());

            markerOptions2.W(f6.b_2.a(captureViewBitmap(activity, markerView2)));

            destMarker = mapController3.b(markerOptions2);

            routeMarkers.add(destinationLocation);
            routeMarkers.add(destMarker);
        }
        // With both stops the icons are stop1, stop2, then stop3 on the destination. With a single
        // stop the destination takes stop2.
        if (activity.localCache.getFirstStop() != null && activity.localCache.getSecondStop() != null) {
            h_2 markerOptions3 = new h_2().a0(activity.localCache.getFirstStop());

            markerOptions3.W(f6.b_2.a(AppUtils.drawableToBitmap(activity, R.drawable.stop1)));

            dropoffLocation = mapController3.b(markerOptions3);


            routeMarkers.add(dropoffLocation);
            h_2 markerOptions4 = new h_2().a0(activity.localCache.getSecondStop());

            markerOptions4.W(f6.b_2.a(AppUtils.drawableToBitmap(activity, R.drawable.stop2)));

            stopTwoMarker = mapController3.b(markerOptions4);

            routeMarkers.add(stopTwoMarker);
            h_2 markerOptions5 = new h_2().a0(activity.localCache.getDestinationLatLng());

            markerOptions5.W(f6.b_2.a(AppUtils.drawableToBitmap(activity, R.drawable.stop3)));

            mapController3.b(markerOptions5);


        } else if (activity.localCache.getFirstStop() != null && activity.localCache.getSecondStop() == null) {
            h_2 markerOptions3 = new h_2().a0(activity.localCache.getFirstStop());

            markerOptions3.W(f6.b_2.a(AppUtils.drawableToBitmap(activity, R.drawable.stop1)));

            dropoffLocation = mapController3.b(markerOptions3);
            routeMarkers.add(dropoffLocation);

            h_2 markerOptions5 = new h_2().a0(activity.localCache.getDestinationLatLng());

            markerOptions5.W(f6.b_2.a(AppUtils.drawableToBitmap(activity, R.drawable.stop2)));

            mapController3.b(markerOptions5);

        } else if (activity.localCache.getSecondStop() != null && activity.localCache.getFirstStop() == null) {
            h_2 markerOptions4 = new h_2().a0(activity.localCache.getSecondStop());

            markerOptions4.W(f6.b_2.a(AppUtils.drawableToBitmap(activity, R.drawable.stop1)));

            stopTwoMarker = mapController3.b(markerOptions4);
            routeMarkers.add(stopTwoMarker);

            h_2 markerOptions5 = new h_2().a0(activity.localCache.getDestinationLatLng());

            markerOptions5.W(f6.b_2.a(AppUtils.drawableToBitmap(activity, R.drawable.stop2)));

            mapController3.b(markerOptions5);

        } else {
            h_2 markerOptions2 = new h_2().a0(activity.localCache.getDestinationLatLng());

            f6.a_2 bitmapDescriptor = f6.b_2.a(AppUtils.drawableToBitmap(activity, R.drawable.quick_suggestion_default2));

            markerOptions2.W(bitmapDescriptor);

            mapController3.b(markerOptions2);
        }
        mapController3.c(mapOptions);

        updateBottomPadding();
        zoomToBounds(false, routeMarkers);

    }

    ArrayList<g_2> routeMarkers;

    public static FrameLayout allServicesLayout;

    private ImageView carImage;
    private com.google.gson.i_2 servicesArray;
    private com.google.gson.o_2 serviceList;

    private View.OnKeyListener keyListener;

    private ArrayList<DeliveryType> deliveryTypes;





    /**
     * progressView is static, so every instance of this fragment shares it.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            progressView.setVisibility(View.VISIBLE);
            servicesShimmerLayout.c();
        } else {
            progressView.setVisibility(View.GONE);
            servicesShimmerLayout.d();
        }
    }

    private g_2 dropoffMarker;

    /**
     * Returns 1 when the hour of time, read in the server time zone, lies within begin..end with
     * both ends included, and 0 otherwise. It returns 0 without checking when isLoading is false
     * or a date fails to parse. begin and end must parse as integers, since a
     * NumberFormatException is not caught here.
     */
    private int isWithinServiceHours(String begin, String end, String time) {

        int result = 0;

        try {
            if (isLoading) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

                AppLogger.debug("SERVER_ZONE",activity.cacheManager.getTimeZone());

                // time is read as UTC, written back as wall-clock text in the server zone, then
                // parsed by df in the device zone. The hour read afterwards is the server-zone
                // hour, so 20:00 UTC in a zone at UTC+3 gives 23. The shared apiClient.dateFormat
                // stays set to the server zone after this call.
                activity.apiClient.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date utcDate = activity.apiClient.dateFormat.parse(time);

                activity.apiClient.dateFormat.setTimeZone(TimeZone.getTimeZone(activity.cacheManager.getTimeZone()));
                // df expects the text to match yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. Any other text throws
                // ParseException and the result stays 0.
                Date localDate = df.parse(activity.apiClient.dateFormat.format(utcDate));

                Calendar requiredDateTime = Calendar.getInstance();

                requiredDateTime.setTimeInMillis(localDate.getTime());
                int hour = requiredDateTime.get(Calendar.HOUR_OF_DAY);
                AppLogger.debug("SERVER_HOUR",hour+"");

                // Service hours may wrap past midnight
                if (Integer.valueOf(begin) >= Integer.valueOf(end)) {
                    // With begin 22 and end 6, the hours 22, 23 and 0 to 6 give 1. Equal bounds
                    // also take this branch and match every hour: 8 and 8 accept hour 3 because 8
                    // >= 3.
                    result = Integer.valueOf(begin) <= hour || Integer.valueOf(end) >= hour ? 1 : 0;
                } else {
                    // With begin 9 and end 17, the hours 9 through 17 give 1.
                    result = Integer.valueOf(begin) <= hour && hour <= Integer.valueOf(end) ? 1 : 0;
                }
            }
        } catch (ParseException e) {
            AppLogger.error("MapFragment", e);
        }

        return result;
    }

    private void openPayment() {
        Intent backIntent = new Intent(activity, PaymentActivity.class);

        backIntent.putExtra("is_from_invoice", true);

        startActivityForResult(backIntent, 1001);

    }

    /**
     * The size depends on the camera of mapController3 at the time of this call. It does not
     * follow later zoom changes.
     */
    private f6.e_2 addPulseMarker(LatLng center, int color) {
        GradientDrawable pulseMapController = new GradientDrawable();
        pulseMapController.setShape(GradientDrawable.OVAL);

        // setSize gives the drawable an intrinsic size of 500 by 500. Without it,
        // getIntrinsicWidth returns -1 and createBitmap throws.
        pulseMapController.setSize(500, 500);
        pulseMapController.setColor(color);
        pulseMapController.setStroke(0, 0);

        Bitmap bitmap = Bitmap.createBitmap(pulseMapController.getIntrinsicWidth(), pulseMapController.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        pulseMapController.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        pulseMapController.draw(canvas);

        // Meters per pixel at the current latitude and zoom, scaled by the ripple radius
        int markerRadiusPX = (int) (Math.cos(mapController3.g().k.k * Math.PI / 180.0) * 2.0 * Math.PI * 6378137.0
                / (Math.pow(2.0, mapController3.g().l) * 256.0)
                * getResources().getDimensionPixelSize(R.dimen.rippleRadius));

        // The factor before the dimension is meters per pixel, with the latitude converted from
        // degrees to radians for cos. At the equator and zoom 16 it is 2π·6378137 / (65536·256) ≈
        // 2.39, so a 50 px ripple radius gives about 119 m, truncated to int. The circle starts at
        // twice that value, the same doubling the animator applies.
        final f6.e_2 circle = mapController3.a(new f6.f_2().Y(center,
                markerRadiusPX * 2).V(f6.b_2.a(bitmap)));

        int startRadiusPX = 1;

        // Every 800 ms the radius runs from 1 to markerRadiusPX and the transparency from 0 to 1,
        // then restarts, with no end. The listener doubles the radius before applying it.
        PropertyValuesHolder radiusHolder = PropertyValuesHolder.ofFloat("radius",
                startRadiusPX, markerRadiusPX);
        PropertyValuesHolder transparencyHolder = PropertyValuesHolder.ofFloat("transparency", 0.f, 1.f);

        final ValueAnimator animator = new ValueAnimator();
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setValues(radiusHolder, transparencyHolder);
        animator.setDuration(800);
        animator.setEvaluator(new FloatEvaluator());
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedRadius = (float) valueAnimator.getAnimatedValue("radius");
                float animatedAlpha = (float) valueAnimator.getAnimatedValue("transparency");
                circle.b(animatedRadius * 2);
                circle.c(animatedAlpha);
            }
        });
        animator.start();
        return circle;
    }

    /**
     * Uses the same hour rule as isWithinServiceHours, but the hour comes from the device zone at
     * the current time plus scheduleTime. scheduleTime is therefore an offset in milliseconds, not
     * an absolute time: 7200000 checks the hour two hours from now. Returns 0 when isLoading is
     * false.
     */
    private int isOpenAtTime(String begin, String end, long scheduleTime) {

        int result = 0;

        if (isLoading) {
            Calendar requiredDateTime = Calendar.getInstance();

            requiredDateTime.setTimeInMillis(scheduleTime + System.currentTimeMillis());

            int hour = requiredDateTime.get(Calendar.HOUR_OF_DAY);
            AppLogger.debug("SERVER_HOUR_FUTURE",hour+"");


            if (Integer.valueOf(begin) >= Integer.valueOf(end)) {
                result = Integer.valueOf(begin) <= hour || Integer.valueOf(end) >= hour ? 1 : 0;
            } else {
                result = Integer.valueOf(begin) <= hour && hour <= Integer.valueOf(end) ? 1 : 0;
            }
        }

        return result;
    }


}
