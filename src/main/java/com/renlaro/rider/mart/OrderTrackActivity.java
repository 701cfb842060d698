/*
 * Shows the progress of one placed order: a step list with icons, dates and texts, the ordered
 * items, the invoice totals, a courier card, and a map with the user's pin and a moving location
 * marker. onCreate binds the views and reads the order from the intent extras, either as a
 * parcelled order or as a JSON push payload, then starts the invoice and order-detail requests.
 * onResume, the BaseActivity status callback and the order-status broadcast all call
 * fetchActiveOrderStatus. Its response is kept in activeOrder and drives updateOrderStatusUi,
 * updateConfirmationUi and updateStatusDates, using the larger of the delivery status and the
 * order status. Location fixes go to updateLocationMarker, which animates the marker over three
 * seconds and lets the camera follow through moveCamera, gated by the shared cameraIdle flag. The
 * same screen also cancels the order with a reason, dials or chats about the order, and retries
 * payment, which ends by clearing the cart and opening the thank-you screen.
 */
package com.renlaro.rider.mart;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.Invoice;
import com.renlaro.rider.mart.models.datamodels.Order;
import com.renlaro.rider.mart.models.datamodels.OrderPayment;
import com.renlaro.rider.mart.models.datamodels.PaymentGateway;
import com.renlaro.rider.mart.models.datamodels.Status;
import com.renlaro.rider.mart.models.responsemodels.ActiveOrderResponse;
import com.renlaro.rider.mart.models.responsemodels.InvoiceResponseNew;
import com.renlaro.rider.mart.models.responsemodels.IsSuccessResponse;
import com.renlaro.rider.mart.models.responsemodels.IsSuccessWaafiResponse;
import com.renlaro.rider.mart.models.responsemodels.OrderResponse;
import com.renlaro.rider.mart.models.responsemodels.PushDataResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;

import com.feres.user.R;

import app.adapters.CartStoreAdapter;
import app.adapters.InvoiceAdapter;
import app.network.ResponseProcessor;
import app.network.RetrofitClient;
import app.util.AppLogger;
import app.util.AppUtils;
import com.bumptech.glide.Glide;
import app.util.LatLngInterpolator;
import app.util.LocationHelper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import com.google.android.gms.tasks.OnSuccessListener;

import listeners.LocationStateListener;

import event.EventBus;

import location.LocationStore;

import broadcast.LocalBroadcaster;

import androidx.core.content.res.ResourcesCompat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the BaseActivity status callback, the LocationHelper connection callbacks and the
 * map-ready callback, so each of those sources calls straight back into this screen. BaseActivity
 * also supplies preferences, cart, tracker and the confirm dialog used below.
 */
public class OrderTrackActivity extends BaseActivity implements BaseActivity.OrderStatusListener, LocationHelper.LocationConnectionListener, OnMapReadyCallback {
    /**
     * Connector views between the four steps. updateOrderStatusUi gives each one the green circle
     * background once the step before it is complete, and nothing here turns them back.
     */
    TextView step2Indicator;
    TextView step4Indicator;
    TextView step1Indicator;
    View stepLine;
    TextView step3Indicator;
    /**
     * Written only in status 25, from activeOrder's provider rate. A value above zero makes
     * updateOrderStatusUi show the finished picture and open the completion screen.
     */
    double providerRate;
    MyFontTextView orderDateText, totalPriceText;
    MyFontTextView orderIdText;
    MyFontTextView totalText;
    /**
     * Set by loadOrderFromIntent, and its id is the key for every request on this screen.
     * onBackPressed uses a null value to open home instead of finishing normally. Currency, total
     * and created time are read from this object, not from the detail response.
     */
    public Order order;
    /**
     * Kept so that showCancelDialog can return early while a dialog is already showing, instead of
     * stacking a second one.
     */
    private Dialog cancelDialog;
    /**
     * Set by the dialog's radio buttons, or by the free-text box when Others is checked at confirm
     * time. The back button resets it to empty, and an empty value blocks the cancel request with
     * a toast.
     */
    private String cancelReason;
    /**
     * Null until the first successful status response. The click handlers that read it do nothing
     * while it is null; showCancelDialog and updateConfirmationUi expect that response to have arrived.
     */
    private ActiveOrderResponse activeOrder;
    MapView mapView;
    private LocationHelper locationHelper;
    private LocationStateListener locationListener;
    private LocalBroadcaster broadcastManager;
    private OrderStatusReceiver statusReceiver;
    /**
     * Gate for moveCamera. It is false while a camera animation runs, so per-frame marker updates
     * cannot start overlapping camera moves. It starts false and first becomes true in
     * requestCurrentLocation, so the camera does not follow the marker before that.
     */
    private boolean cameraIdle;
    /**
     * Null until onMapReady runs. showUserLocation and zoomToRoute return early while it is null,
     * while updateLocationMarker, moveCamera and configureMap call it directly.
     */
    private GoogleMap mapController;
    private NetworkListener eventListener;
    /**
     * Points the camera is fitted to. showUserLocation clears it and adds only the stored user
     * location, so it holds one point after each call.
     */
    private ArrayList<LatLng> routePoints;
    /**
     * Latest fix, from either the last-known lookup or location updates. A cancelled settings
     * prompt sets it back to null.
     */
    private Location lastLocation = null;
    private LatLng currentLatLng;
    /**
     * Created on the first fix and only moved after that, so one marker tracks the device for the
     * life of the screen.
     */
    private Marker locationMarker;
    /**
     * Removed and added again on every showUserLocation call rather than moved, so at most one pin
     * is on the map.
     */
    private Marker userPinMarker;
    private MyFontTextView rePayText;
    private MyFontTextView paymentMessage;
    /**
     * Step icons swap between ic_checks for the current step and ic_checkmark for finished steps.
     * courierImage opens the courier card and providerImage shows the provider photo loaded by
     * Glide.
     */
    private ImageView acceptedIcon, preparedIcon, onWayIcon, assignedIcon, doorstepIcon, courierImage, providerImage;
    private MyFontTextView orderNumberText, assignedDateText, assignedTimeText, onWayDateText;
    private MyFontTextView onWayTimeText, readyDateText, readyTimeText, acceptedDateText;
    private MyFontTextView acceptedTimeText, receiveDateText, receiveTimeText;

    private MyFontTextView orderStatusText, estTimeText, confirmationCodeText;
    MyFontTextView cashTotalText, cashTotal11Text;
    private MyFontTextView cancelOrderText, createdTimeText;
    private LinearLayout timedDeliveryLayout, courierLayout;
    // payment parts
    public PaymentGateway paymentGateway;
    private String orderId = "";

    MyFontTextView itemNameText;
    MyFontTextView waitingAcceptText, preparedText, assignedText, doorstepText, onWayText;
    private TextView quantityText;
    private TextView deliveryAddressText;
    private TextView providerNameText;
    MyFontTextView orderIdLabel;
    private ImageView orderImage;
    private RecyclerView productList;
    private RecyclerView invoiceList;
    Button helpButton, callCourierButton, closeCourierButton;
    private LinearLayout acceptedLayout, preparedLayout, acceptedStepLayout, onWayLayout;
    private LinearLayout onTheWayStepLayout, doorstepLayout, cashTaxLayout, readyStepLayout, preparedStepLayout;
    private TextView acceptedBg;
    private TextView preparedBg;
    private TextView onWayBg;
    private Typeface typeface;
    private int maxProgress = 100;
    private ProgressBar progressBar;
    /**
     * Animates the bar's progress property from 0 to 100. onCreate gives it seven seconds and
     * hides the bar if the animation is cancelled.
     */
    private ObjectAnimator progressAnimator;
    int statusIndex = 0;
    //payment invoice
    private ArrayList<Invoice> invoices;
    private OrderPayment orderPayment;
    /**
     * paymentMethod is compared in showInvoice with the localized cash label to decide whether the
     * cash note appears. currency is passed to the invoice row builder.
     */
    private String currency, paymentMethod;
    CircleImageView status1Image, status2Image, status3Image, status4Image;
    private Handler handler=new Handler();

    /**
     * Looks up every view once. onCreate must call it after setContentView, after typeface is
     * loaded because several labels take it here, and before bindClickListeners and any request
     * whose callback writes to these fields.
     */
    @SuppressLint({"NewApi", "ObjectAnimatorBinding"})
    protected void bindViews() {
        orderNumberText =  findViewById(R.id.tvOrderNumber);
        rePayText =  findViewById(R.id.btnRePayNow);
        paymentMessage =  findViewById(R.id.tvPaymentMessage);
        productList =  findViewById(R.id.rcvOrderProductItem);
        acceptedIcon =  findViewById(R.id.ivOrderAccepted);
        step1Indicator =   findViewById(R.id.layout_vertical1);
        step3Indicator =   findViewById(R.id.layout_vertical3);
        step4Indicator=   findViewById(R.id.layout_vertical4);
        step2Indicator =  findViewById(R.id.layout_vertical2);
        preparedIcon =   findViewById(R.id.ivOrderPrepared);
        onWayIcon =  findViewById(R.id.ivOrderOnWay);
        assignedIcon =   findViewById(R.id.ivOrderAssigned);
        doorstepIcon =   findViewById(R.id.ivOrderOnDoorstep);
        courierImage=findViewById(R.id.delivery_courier);
        providerImage = findViewById(R.id.ivProviderImage);
        courierLayout=findViewById(R.id.delvcourier);
        stepLine=findViewById(R.id.layout_vertical);
        timedDeliveryLayout = findViewById(R.id.timed_elivery);
        // The timed-delivery panel starts visible. The courier panel replaces it only when the
        // courier image is tapped and the status response has a phone number. The close button
        // swaps them back.
        timedDeliveryLayout.setVisibility(View.VISIBLE);
        helpButton    =  findViewById(R.id.btnGoHelp);
        orderImage =  findViewById(R.id.img_order);
        callCourierButton  =   findViewById(R.id.courierPhone);
        closeCourierButton =   findViewById(R.id.closecurior);
        doorstepLayout =  findViewById(R.id.llOrderOnDoorstep);
        preparedLayout =   findViewById(R.id.llOrderPrepared);
        onWayLayout =  findViewById(R.id.llOrderOnWay);

        itemNameText =   findViewById(R.id.itemname);
        itemNameText.setTypeface(typeface);
        waitingAcceptText =   findViewById(R.id.tvWaitingAccept);
        waitingAcceptText.setTypeface(typeface);
        preparedText =   findViewById(R.id.tvOrderPrepared);
        preparedText.setTypeface(typeface);
        assignedText =   findViewById(R.id.tvOrderAssigned);
        assignedText.setTypeface(typeface);
        doorstepText =   findViewById(R.id.tvOrderOnDoorstep);
        doorstepText.setTypeface(typeface);
        onWayText =   findViewById(R.id.tvOrderOnWayText);
        onWayText.setTypeface(typeface);
        String storeName = preferences.getStoreName();
        String wayToStore = getString(R.string.text_courier_way_to_Store);
        // Builds the on-the-way label from the courier-on-the-way text, a space and the store name
        // stored in preferences. Status 7 in updateOrderStatusUi later writes the same label
        // again.
        onWayText.setText(wayToStore + " " + storeName);

        quantityText =   findViewById(R.id.quentyt);
        deliveryAddressText =   findViewById(R.id.addressdelv);
        providerNameText =   findViewById(R.id.providerename);
        orderIdLabel =   findViewById(R.id.orderID);
        estTimeText =  findViewById(R.id.tvEstTime);
        acceptedLayout =   findViewById(R.id.llOrderAccepted);
        acceptedDateText =   findViewById(R.id.tvOrderAcceptedDate);
        acceptedTimeText =  findViewById(R.id.tvOrderAcceptedTime);
        orderStatusText =  findViewById(R.id.tvOrderstatus);
        readyDateText =  findViewById(R.id.tvOrderReadyDate);
        readyTimeText =   findViewById(R.id.tvOrderReadyTime);
        onWayDateText =   findViewById(R.id.tvOrderOnTheWayDate);
        assignedDateText =   findViewById(R.id.tvOrderAssignedDate);
        onWayTimeText =   findViewById(R.id.tvOrderOnTheWayTime);
        assignedTimeText =  findViewById(R.id.tvOrderAssignedTime);
        receiveDateText =  findViewById(R.id.tvOrderReceiveDate);
        receiveTimeText =   findViewById(R.id.tvOrderReceiveTime);
        confirmationCodeText =   findViewById(R.id.tvComfimationCode);
        cancelOrderText =   findViewById(R.id.tvCancelOrder);
        orderDateText =   findViewById(R.id.tvOrder_date);
        orderIdText =  findViewById(R.id.tvOrder_id);
        totalPriceText =   findViewById(R.id.Totalprice);
        totalPriceText.setTypeface(typeface);
        status1Image =   findViewById(R.id.img_statuse1);
        status2Image = findViewById(R.id.img_statuse2);
        status3Image =  findViewById(R.id.img_statuse3);
        status4Image = findViewById(R.id.img_statuse4);
        acceptedStepLayout =  findViewById(R.id.layout_OrderAccepted);
        preparedStepLayout =   findViewById(R.id.layout_OrderPrepared);
        onTheWayStepLayout =   findViewById(R.id.layout_OrderOntheway);
        readyStepLayout =   findViewById(R.id.layout_OrderReady);
        createdTimeText =   findViewById(R.id.creattime);
        cashTotal11Text =   findViewById(R.id.cashTotal11);
        cashTaxLayout =   findViewById(R.id.llCashTex);
        acceptedBg =   findViewById(R.id.aceptedbg);
        preparedBg =   findViewById(R.id.prapared_bg);
        onWayBg =   findViewById(R.id.orntheway_bg);
        onWayBg = (TextView) findViewById(R.id.orntheway_bg);
        invoiceList =   findViewById(R.id.rcvInvoice);
        totalText =   findViewById(R.id.txtTotal);
        cashTotalText =   findViewById(R.id.cashTotal);
        cashTotal11Text =   findViewById(R.id.cashTotal11);
        progressBar =   findViewById(R.id.progressBar);
        // Created here, but its duration and cancel listener are added in onCreate after this
        // method returns.
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
        // Only logs which mode preferences report. Both branches leave the layout the same.
        if (preferences.isFoodMode()) {
            AppLogger.logDebug("IsFoodww", "11");
        } else {
            AppLogger.logDebug("IsFoodww", "22");
        }
    }

    /**
     * Returns a constant false. It is protected, so a subclass can override it to change the check
     * in onActivityResult.
     */
    protected boolean isLocationEnabled() {
        return false;
    }

    /**
     * Keeps the map for the marker and camera code, then applies the gesture, compass and map-type
     * settings in configureMap.
     */
    @Override
    public void onMapReady(GoogleMap mapController) {
        this.mapController = mapController;
        configureMap();
    }

    /**
     * Asks LocationHelper for the last known fix. When one exists, the camera jumps without
     * animation to zoom 16 on it and the location marker is placed or moved there.
     * setResolving(false) runs on both paths, so the next location-off event in onCreate's
     * listener can start a new settings check.
     */
    public void requestCurrentLocation() {
        locationHelper.getLastLocation(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // Got last known location. In some rare situations this can be null.
                lastLocation = location;

                if (lastLocation != null) {
                    currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

                    //move map camera
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(currentLatLng)
                            .zoom(16.0f).build();
                    mapController.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                    // This is the first point where cameraIdle becomes true. Until then moveCamera
                    // ignores every request, so the camera does not follow the marker before a
                    // last-known fix has been handled.
                    cameraIdle = false;
                    updateLocationMarker(currentLatLng);
                    cameraIdle = true;

                    locationHelper.setResolving(false);
                }
                locationHelper.setResolving(false);
            }
        });
    }

    /**
     * The first call adds a marker titled with the my-location text, anchored at its centre. Later
     * calls slide the existing marker with a linear interpolator. mapController must already be
     * set when this runs.
     */
    private void updateLocationMarker(final LatLng latLng) {
        if (locationMarker == null) {
            locationMarker = mapController.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(getResources().getString(R.string.text_my_location)));
            locationMarker.setAnchor(0.5f, 0.5f);

        } else {
            animateMarker(locationMarker, latLng, new LatLngInterpolator.Linear());
        }
    }

    /**
     * Slides the marker from its current position to toPosition over three seconds on a linear
     * time curve, with the path taken from the given interpolator. On each frame it also works out
     * the start-to-end bearing and, when the whole move is longer than 5 metres, asks moveCamera
     * to follow. moveCamera drops requests while an earlier camera animation runs. A null marker
     * does nothing.
     */
    private void animateMarker(final Marker marker, LatLng toPosition,
                               final LatLngInterpolator interpolator) {
        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition = new LatLng(toPosition.latitude, toPosition.longitude);

            // Closes any open info window, so it does not stay at the old position while the
            // marker moves.
            marker.hideInfoWindow();

            LatLngInterpolator.Spherical interpolatorBuilder = new LatLngInterpolator.Spherical();

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(3000);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        // v goes from 0 to 1 over the three seconds. At 0.5 the marker sits
                        // halfway along the path between the fixed start and end points.
                        float v = animation.getAnimatedFraction();
                        LatLng newPosition = interpolator.interpolate(v, startPosition, endPosition);
                        marker.setPosition(newPosition);
                        marker.setAnchor(0.5f, 0.5f);

                        // For identical points calculateBearing gives NaN (atan of 0/0 plus 180),
                        // which is replaced with 0. A pure east move gives atan of infinity, which
                        // is 90 degrees, so it needs no special case.
                        Float newBearing = calculateBearing(startPosition, new LatLng(endPosition.latitude, endPosition.longitude));
                        newBearing = Float.isNaN(newBearing) ? 0f : newBearing;

                        // Both points are fixed for the whole animation, so this 5-metre test
                        // gives the same answer on every frame of one move.
                        if (distanceBetween(startPosition, endPosition) > 5) {
                            moveCamera(newBearing, newPosition);
                        }
                    } catch (Exception ex) {

                    }
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Copies the two points into Location objects so that Location.distanceTo can return the
     * distance in metres. The provider strings are only labels.
     */
    private float distanceBetween(LatLng oldPosition, LatLng newPosition) {
        Location oldLocation = new Location("start");
        Location newLocation = new Location("end");

        newLocation.setLatitude(newPosition.latitude);
        newLocation.setLongitude(newPosition.longitude);

        oldLocation.setLatitude(oldPosition.latitude);
        oldLocation.setLongitude(oldPosition.longitude);

        return oldLocation.distanceTo(newLocation);
    }

    /**
     * Sends the cancel request with the user, order id, a fixed status value of 101 and the
     * reason, behind a non-cancelable progress dialog. On success the screen closes through
     * onBackPressed. A server-side failure shows the error-code toast and stays on the screen, and
     * a network failure closes the screen as well.
     */
    private void cancelOrder2(String cancelReason) {
        AppUtils.showProgressDialog(this, false);
        JSONObject object = new JSONObject();
        try {
            object.put("server_token", preferences.getServerToken());
            object.put("user_id", preferences.getUserId());
            // order must be non-null here, and showCancelDialog is only reachable after a status
            // response, so the order is loaded by then.
            object.put("order_id", order.getId());
            object.put("order_status", 101);
            object.put("cancel_reason", cancelReason);
        } catch (JSONException e) {
            AppLogger.logError("ORDER_TRACK_ACTIVITY", e);
        }

        AppLogger.logDebug("CancelOrder__", object.toString());

        RetrofitClient.getRetrofit().create(ApiInterface.class)
                .cancelOrder(RetrofitClient.jsonObjectBody(object))
                .enqueue(new Callback<IsSuccessResponse>() {
                    @Override
                    public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                        if (tracker.checkResponse(response)) {
                            AppUtils.dismissProgressDialog();
                            // body() is read without a null check, so a response that passes
                            // checkResponse is expected to carry a body.
                            if (response.body().isSuccess()) {
                                onBackPressed();
                            } else {
                                AppUtils.showErrorCodeToast(response.body().getErrorCode(), OrderTrackActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                        AppUtils.dismissProgressDialog();
                        onBackPressed();
                        AppLogger.logError("ORDER_TRACK_ACTIVITY", t);
                    }
                });
    }

    /**
     * Shows BaseActivity's confirm dialog while location is off and dismisses it when location
     * comes back.
     */
    @Override
    public void onLocationStateChanged(boolean enabled) {
        if (enabled) {
            dismissConfirmDialog();
        } else {
            showConfirmDialog();
        }
    }

    /**
     * Uses the same confirm dialog for network loss, so it appears if either location or the
     * network is reported off.
     */
    @Override
    public void onConnectivityChanged(boolean connected) {
        if (connected) {
            dismissConfirmDialog();
        } else {
            showConfirmDialog();
        }
    }

    /**
     * Called by BaseActivity while this screen is registered, between onResume and onStop, and
     * reloads the active status. order must be non-null, because its id is read without a check.
     */
    @Override
    public void onOrderStatusChanged() {
        if (!TextUtils.isEmpty(order.getId())) {
            fetchActiveOrderStatus(order.getId());
        }
    }

    /**
     * Applies one status code to the step list. Each case sets its whole picture itself: finished
     * steps get ic_checkmark and a green connector, and the current step gets ic_checks. No view
     * is reset first, so a lower code arriving after a higher one leaves the higher case's views
     * in place. Codes not listed change nothing. For example, 13 checks steps one to three, greens
     * three connectors, sets the assigned text and marks the on-the-way icon as current.
     */
    @SuppressLint("ResourceAsColor")
    private void updateOrderStatusUi(int orderStatus) {

        switch (orderStatus) {
            // Only the first step changes: its icon becomes current and its text becomes the store
            // name, a tab and the confirmation text.
            case 1:
                acceptedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checks, null));
                waitingAcceptText.setText(preferences.getStoreName() + "\t" + getString(R.string.text_has_confirmed_your_order));
                break;

            // Finishes step one and marks the prepared step as current.
            case 3:
                acceptedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                step1Indicator.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                preparedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checks, null));
                break;

            // Finishes steps one and two and rewrites the ready and confirmation texts. Both are
            // set here so they are right even when earlier codes were never seen.
            case 5:
                acceptedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                step1Indicator.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                preparedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                preparedText.setText(getString(R.string.text_your_order_is_ready));
                step2Indicator.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                waitingAcceptText.setText(preferences.getStoreName() + "\t" + getString(R.string.text_has_confirmed_your_order));
                break;

            // Concatenates the store name with no space between it and the text, unlike bindViews.
            // It finishes steps one and two and marks the assigned step as current.
            case 7:
                onWayText.setText(getString(R.string.text_courier_way_to_Store)
                        + preferences.getStoreName());
                acceptedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                step1Indicator.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                preparedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                step2Indicator.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                preparedText.setText(getString(R.string.text_your_order_is_ready));
                assignedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checks, null));
                break;

            case 13:
                acceptedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                step1Indicator.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                preparedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                step2Indicator.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                assignedText.setText(getString(R.string.text_courier_has_beed_assigned));
                assignedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                step3Indicator.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                onWayIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checks, null));
                break;

            // Finishes every step up to on-the-way, greens all four connectors and marks the
            // doorstep step as current.
            case 21:
                acceptedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                step1Indicator.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                preparedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                step2Indicator.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                assignedText.setText(getString(R.string.text_courier_has_beed_assigned));
                onWayText.setText(getString(R.string.text_courier_has_pickup_your_order));
                assignedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                step3Indicator.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                onWayIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                step4Indicator.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                doorstepIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checks, null));
                break;

            // Marks the doorstep step as current with the arrived text, then checks the provider
            // rate. step4Indicator is not greened in this branch.
            case 25:
                acceptedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                step1Indicator.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                preparedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                step2Indicator.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                assignedText.setText(getString(R.string.text_courier_has_beed_assigned));
                onWayText.setText(getString(R.string.text_courier_has_pickup_your_order));
                assignedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                step3Indicator.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                doorstepText.setText(getString(R.string.text_courier_has_arrived_your_order));
                onWayIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                doorstepIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checks, null));
                // The rate is turned into text and parsed again, so getProviderRate must print as
                // a number, or a NumberFormatException is thrown. activeOrder is non-null here
                // because this method is called from the status response. With a rate of 4.5 the
                // finished branch runs, and with 0 only the arrived picture stays.
                providerRate = Double.parseDouble("" + activeOrder.getProviderRate());
                if (providerRate > 0) {
                    acceptedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                    step1Indicator.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                    preparedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                    step2Indicator.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                    assignedText.setText(getString(R.string.text_courier_has_beed_assigned));
                    onWayText.setText(getString(R.string.text_courier_has_pickup_your_order));
                    assignedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                    step3Indicator.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                    doorstepText.setText(getString(R.string.text_courier_has_complete_order));
                    onWayIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                    doorstepIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                    // Both flags are true, so the completion screen receives GO_TO_INVOICE and
                    // GO_TO_HOME set. This screen stays on the back stack.
                    openOrderComplete(true, true);
                }
                break;

            // Sets the same step picture as 13, plus the assigned and pickup texts.
            case 1000:
                acceptedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                step1Indicator.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                preparedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                step2Indicator.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                assignedText.setText(getString(R.string.text_courier_has_beed_assigned));
                onWayText.setText(getString(R.string.text_courier_has_pickup_your_order));
                assignedIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                step3Indicator.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                onWayIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checks, null));
                break;

            // Both 103 and 104 leave through onBackPressed. order is set whenever a status was
            // fetched, so this finishes the screen normally.
            case 103:
                onBackPressed();
                break;

            case 104:
                onBackPressed();
                break;
        }
    }

    /**
     * Requests fine and coarse location under request code 2 only when neither is granted. If
     * either is held, updates start right away. It runs on every resume, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    2);

        } else {
            locationHelper.startLocationUpdates();
        }
    }

    /**
     * Handles the location-settings prompt that onCreate's listener starts with request code 32.
     * RESULT_OK reconnects the helper behind a progress dialog, and RESULT_CANCELED forgets the
     * last fix. Other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // location settings request
            case 32:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        AppUtils.showProgressDialog(this, false);
                        locationHelper.connect();
                        break;

                    case Activity.RESULT_CANCELED:
                        lastLocation = null;
                        break;

                    case 2:
                        if (isLocationEnabled()) {
                            cart.getItems().isEmpty();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * With an order loaded, this finishes normally with a slide-out to the right. Without one, for
     * example when the intent had no extras or loading failed, it opens the home screen instead.
     */
    @Override
    public void onBackPressed() {
        if (order != null) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            openHomeActivity();
        }
    }

    /**
     * One handler for every view registered in bindClickListeners. Branches that read activeOrder
     * stop while it is null, so taps before the first status response do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGoHelp:
                openChat();
                break;

            // Swaps the courier card back for the timed-delivery panel.
            case R.id.closecurior:
                courierLayout.setVisibility(View.GONE);
                timedDeliveryLayout.setVisibility(View.VISIBLE);
                break;

            // Opens the dialer with the provider's phone already filled in. ACTION_DIAL does not
            // place the call, so no call permission is needed.
            case R.id.courierPhone:
                if (activeOrder == null) {
                    break;
                }
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + activeOrder.getProviderPhone()));
                startActivity(intent);
                break;

            case R.id.delivery_courier:
                if (activeOrder == null) {
                    break;
                }
                // An empty phone shows the not-assigned toast and keeps the timed panel.
                // getProviderPhone must not be null here, because isEmpty is called on it
                // directly.
                if (activeOrder.getProviderPhone().isEmpty()) {
                    Toast.makeText(this, "Not Assign Order Delivery", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    timedDeliveryLayout.setVisibility(View.GONE);
                    courierLayout.setVisibility(View.VISIBLE);
                    break;
                }

            case R.id.llOrderOnWay:
                if (activeOrder == null) {
                    break;
                }
                // Uses the same larger-of-two rule as fetchActiveOrderStatus. For example,
                // delivery 19 with order 7 gives 19, which matches a listed case, so no toast
                // appears. Any code outside 17, 19, 21 and 25 shows the not-picked-up toast.
                int mainOrderStatus;
                if (activeOrder.getDeliveryStatus() < activeOrder.getOrderStatus()) {
                    mainOrderStatus = activeOrder.getOrderStatus();
                } else {
                    mainOrderStatus = activeOrder.getDeliveryStatus();
                }

                switch (mainOrderStatus) {
                    case 17:
                    case 19:
                    case 21:
                    case 25:
                        break;

                    default:
                        AppUtils.showToast(getResources().getString(R.string.msg_order_not_pickup_at), this);
                        break;
                }
                break;

            // Opens the prepared screen with the current order and needs no status response first.
            case R.id.llOrderPrepared:

                openOrderPrepared();
                break;

            case R.id.tvCancelOrder:
                if (activeOrder == null) {
                    break;
                }
                // A cancellation charge above zero makes the dialog show the charge and its
                // message. Zero or less hides both.
                boolean isCancelChargeApplied = activeOrder.getOrderCancellationCharge() > 0;
                showCancelDialog(isCancelChargeApplied);
                break;
        }
    }

    /**
     * When the location client connects, this fetches the last fix, which moves the camera and
     * marker, and then redraws the user pin from LocationStore.
     */
    @Override
    public void onConnected(Bundle bundle) {
        locationHelper.connect();
        requestCurrentLocation();
        showUserLocation();
    }

    /**
     * Connection failure and suspension are only logged. Nothing retries from here, and the next
     * resume asks for updates again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        AppLogger.logDebug(OrderTrackActivity.class.getSimpleName(), "GoogleClientFlied");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        AppLogger.logDebug(OrderTrackActivity.class.getSimpleName(), "GoogleClientSuspended");
    }

    /**
     * The order of steps matters. The content view and typeface come before bindViews, click
     * binding comes after it, and loadOrderFromIntent comes after both because its callbacks write
     * to the bound views. initLocationHelper runs after loading, so loading must not touch
     * locationHelper. routePoints and the animator setup follow, ahead of any connection callback
     * that uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_track_mart);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/inter_medium.ttf");
        initToolbar();
        toolbarSearchText.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);

        mapView = (MapView) findViewById(R.id.mapview);
        // MapView needs the activity lifecycle passed on. onCreate is forwarded here, and
        // onResume, onPause and onDestroy are forwarded in the matching methods. getMapAsync later
        // calls onMapReady.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        bindViews();
        bindClickListeners();
        loadOrderFromIntent();
        initLocationHelper();

        routePoints = new ArrayList<>();
        // Seven seconds from 0 to 100. If the animation is cancelled the bar is hidden, and a
        // normal end leaves it visible.
        progressAnimator.setDuration(7000);
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                progressBar.setVisibility(View.GONE);
            }
        });

        rePayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWithWaafi();
            }
        });

        // Starts a settings check with request code 32 only when location is off and no check is
        // already running. Success and failure both fetch the last fix and redraw the pin, and
        // requestCurrentLocation clears the resolving flag again. OrderStatusReceiver calls this
        // listener on provider changes.
        registerLocationListener(new LocationStateListener() {
            @Override
            public void onLocationStateChanged(boolean enabled) {
                if (!enabled && !locationHelper.isResolving()) {
                    locationHelper.setResolving(true);
                    locationHelper.checkLocationSettings(OrderTrackActivity.this,
                            32,
                            new OnSuccessListener() {
                                @Override
                                public void onSuccess(Object o) {

                                    requestCurrentLocation();
                                    showUserLocation();
                                }
                            },

                            new LocationHelper.FailureCallback() {
                                @Override
                                public void onFailure() {
                                    requestCurrentLocation();
                                    showUserLocation();
                                }
                            });
                }
            }
        });

        // One receiver handles two actions: a location-provider change and the app's order-status
        // action. It is unregistered in onDestroy, matching this registration.
        broadcastManager = LocalBroadcaster.getInstance(this);
        statusReceiver = new OrderStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        intentFilter.addAction("edelivery.ACTION_ORDER_STATUS");
        EventBus.getDefault().register(this);
        EventBus.getDefault().register(this);
        broadcastManager.registerReceiver(statusReceiver, intentFilter);


    }


    /**
     * Removes the receiver registered in onCreate before ending the MapView lifecycle and the
     * activity.
     */
    @Override
    public void onDestroy() {
        broadcastManager.unregisterReceiver(statusReceiver);
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Each fix moves the marker, animating from the second fix onward, and saves the coordinates
     * to preferences. location must be non-null, because it is read without a check.
     */
    @Override
    public void onLocationChanged(Location location) {
        AppLogger.logDebug("HOME_FRAGMENT", "GoogleClientLocationChanged");

        lastLocation = location;
        currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

        updateLocationMarker(currentLatLng);
        preferences.setLongitude(location.getLongitude());
        preferences.setLatitude(location.getLatitude());
    }

    /**
     * Stops updates while the screen is hidden. onResume's permission check starts them again.
     */
    @Override
    public void onPause() {
        locationHelper.stopLocationUpdates();
        mapView.onPause();
        super.onPause();
    }

    /**
     * Only grantResults[0] is checked, which belongs to ACCESS_FINE_LOCATION, the first entry in
     * the request array. Updates are stopped and then started again after a grant. A denial or an
     * empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0) {
            switch (requestCode) {
                // location permission request
                case 2:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        locationHelper.stopLocationUpdates();
                        locationHelper.startLocationUpdates();

                    }
                    break;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Runs on every resume, so coming back from chat, the prepared screen or the completion
        // screen refreshes permissions, the status listener and the step list.
        checkLocationPermission();
        setOrderStatusListener(this);
        // order is null when the intent had no extras or its push data could not be parsed. A
        // null order or an empty id is skipped.
        if (order != null && !TextUtils.isEmpty(order.getId())) {
            fetchActiveOrderStatus(order.getId());
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Clears the status listener set in onResume, so BaseActivity stops calling
        // onOrderStatusChanged while the screen is not visible.
        super.onStop();
        setOrderStatusListener(null);
    }

    /**
     * Routes all of these views to onClick(View). The fields must already be bound by bindViews,
     * or setOnClickListener throws.
     */
    protected void bindClickListeners() {
        findViewById(R.id.tvGetCode).setOnClickListener(this);
        preparedLayout.setOnClickListener(this);
        onWayLayout.setOnClickListener(this);
        acceptedLayout.setOnClickListener(this);
        cancelOrderText.setOnClickListener(this);
        courierImage.setOnClickListener(this);
        callCourierButton.setOnClickListener(this);
        closeCourierButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
    }

    /**
     * Reads the order from one of two sources: a parcelled order under "order", or else a JSON
     * string under "push_data1" that Gson turns into a minimal order holding only the id and store
     * name. Either way the invoice and detail requests start. With no extras nothing happens and
     * order stays null. Any exception, such as a missing or unparsable push string, is logged and
     * leaves through onBackPressed. OrderStatusReceiver calls this again, which re-reads the same
     * intent and repeats both requests.
     */
    private void loadOrderFromIntent() {
        try {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().get("order") != null) {
                    order = getIntent().getExtras().getParcelable("order");

                } else {
                    String data = getIntent().getExtras().getString("push_data1");
                    PushDataResponse pushData = new Gson().fromJson(data, PushDataResponse.class);
                    order = new Order();
                    order.setId(pushData.getOrderId());
                    order.setStoreName(pushData.getStoreName());
                    // The store name is saved to preferences so that the step texts built from
                    // preferences show it.
                    preferences.setStoreName(pushData.getStoreName());
                }
                fetchInvoice(order.getId());
                fetchOrderDetail(order);
            }
        } catch (Exception e) {
            AppLogger.logError("ORDER_TRACK_ACTIVITY", e);
            onBackPressed();
        }
    }

    /**
     * Loads the full order. On success it copies the passed order's store name onto the new object
     * and into preferences, sets the currency from the order's city and lists the cart stores. The
     * new object is only passed to showStoreItems and not stored in the order field. getCity()
     * must be non-null on a successful response.
     */
    private void fetchOrderDetail(final Order o) {
        AppUtils.showProgressDialog(this, false);

        JSONObject object = new JSONObject();
        try {
            object.put("user_id", preferences.getUserId());
            object.put("server_token", preferences.getServerToken());
            object.put("order_id", o.getId());

        } catch (JSONException e) {
            AppLogger.logError("STORES_ACTIVITY", e);
        }
        AppLogger.logDebug("ORDER_detail_api", object.toString());
        RetrofitClient.getRetrofit().create(ApiInterface.class)
                .getOrderDetail(RetrofitClient.jsonObjectBody(object))
                .enqueue(new Callback<OrderResponse>() {
                    @Override
                    public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                        // The progress dialog is dismissed before the response is checked, so
                        // every completed call closes it.
                        AppUtils.dismissProgressDialog();
                        if (tracker.checkResponse(response)) {
                            if (response.body().isSuccess()) {
                                Order newO = response.body().getOrder();
                                newO.setStoreName(o.getStoreName());
                                preferences.setStoreName(o.getStoreName());
                                newO.setCurrency(newO.getCity().getCity_currency());
                                AppLogger.logDebug("getCity_currency", "" + newO.getCity().getCity_currency());

                                showStoreItems(newO);
                            } else {
                                AppUtils.showErrorCodeToast(response.body().getErrorCode(), OrderTrackActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<OrderResponse> call, Throwable t) {
                        AppUtils.dismissProgressDialog();
                        AppLogger.logError("STORES_ACTIVITY", t);
                    }
                });

    }

    /**
     * Loads the invoice and, on success, stores the payment method, payment and currency, builds
     * the invoice rows and calls showInvoice. It runs alongside fetchOrderDetail, and each call
     * shows and dismisses its own progress dialog.
     */
    private void fetchInvoice(String orderId) {
        AppUtils.showProgressDialog(this, false);

        JSONObject object = new JSONObject();
        try {
            object.put("server_token", preferences.getServerToken());
            object.put("user_id", preferences.getUserId());
            object.put("order_id", orderId);
        } catch (JSONException e) {
            AppLogger.logError("ORDER_TRACK_ACTIVITY", e);
        }

        RetrofitClient.getRetrofit().create(ApiInterface.class)
                .getInvoice(RetrofitClient.jsonObjectBody(object))
                .enqueue(new Callback<InvoiceResponseNew>() {
                    @Override
                    public void onResponse(Call<InvoiceResponseNew> call, Response<InvoiceResponseNew> response) {
                        AppUtils.dismissProgressDialog();
                        if (!tracker.checkResponse(response)) {
                            return;
                        }
                        if (response.body().isSuccess()) {
                            paymentMethod = response.body().getPayment();
                            orderPayment = response.body().getOrderPayment();
                            currency = response.body().getCurrency();
                            // The rows come from tracker using the payment object and currency,
                            // with false as the last flag.
                            invoices = tracker.buildPaymentInvoices(response.body().getOrderPayment(), currency, false);
                            showInvoice();
                        } else {
                            AppUtils.showErrorCodeToast(response.body().getErrorCode(), OrderTrackActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<InvoiceResponseNew> call, Throwable t) {
                        AppUtils.dismissProgressDialog();
                        AppLogger.logError("InvoiceFragment", t);
                    }
                });
    }

    /**
     * Creates the helper and makes this activity its connection listener, so onConnected,
     * onConnectionFailed and onConnectionSuspended are called here.
     */
    private void initLocationHelper() {
        locationHelper = new LocationHelper(this);
        locationHelper.setConnectionListener(this);
    }

    /**
     * Draws the user pin at the location in LocationStore, replacing the previous pin, and fits
     * the camera around the one-point route. It returns early while the map is not ready.
     */
    private void showUserLocation() {
        if (mapController == null) {
            return;
        }
        if (userPinMarker != null) {
            userPinMarker.remove();
        }
        userPinMarker = mapController.addMarker(
                new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin))
                        .position(LocationStore.getInstance().getLatLng()));

        routePoints.clear();
        routePoints.add(LocationStore.getInstance().getLatLng());

        zoomToRoute(routePoints);
    }

    /**
     * Builds the dialog fresh on each tap, unless one is already showing. The radio group sets
     * cancelReason for the two fixed reasons, and Others shows the text box, which is read only
     * when confirming. Confirm sends the request only with a non-empty reason. The left button
     * dismisses the dialog and clears the reason. The dialog is not cancelable, so only these two
     * buttons close it.
     */
    private void showCancelDialog(boolean isCancelChargeApplied) {
        if (cancelDialog != null && cancelDialog.isShowing()) {
            return;
        }

        cancelDialog = new Dialog(this);
        cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelDialog.setContentView(R.layout.dialog_cancel_order);

        MyFontTextView charge = (MyFontTextView) cancelDialog.findViewById(R.id.tvCharge);
        MyFontTextView cancelMessage = (MyFontTextView) cancelDialog.findViewById(R.id.tvCancelMessage);

        RadioButton rbReasonOne = (RadioButton) cancelDialog.findViewById(R.id.rbReasonOne);
        RadioButton rbReasonTwo = (RadioButton) cancelDialog.findViewById(R.id.rbReasonTwo);
        RadioButton rbReasonOthers = (RadioButton) cancelDialog.findViewById(R.id.rbReasonOthers);
        RadioGroup radioGroup = (RadioGroup) cancelDialog.findViewById(R.id.radioGroup);
        MyFontEdittextView etOthersReason = (MyFontEdittextView) cancelDialog.findViewById(R.id.etOthersReason);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbReasonOne:
                        etOthersReason.setVisibility(View.GONE);
                        cancelReason = rbReasonOne.getText().toString();
                        break;
                    case R.id.rbReasonTwo:
                        etOthersReason.setVisibility(View.GONE);
                        cancelReason = rbReasonTwo.getText().toString();
                        break;
                    case R.id.rbReasonOthers:
                        etOthersReason.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });


        cancelDialog.findViewById(R.id.btnDialogAlertRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text from Others replaces any reason picked earlier. An empty box gives an empty
                // reason, which shows the valid-reason toast and keeps the dialog open.
                if (rbReasonOthers.isChecked()) {
                    cancelReason = etOthersReason.getText().toString();
                }

                if (!TextUtils.isEmpty(cancelReason)) {
                    cancelOrder2(cancelReason);
                    cancelDialog.dismiss();
                } else {
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_give_valid_reason), OrderTrackActivity.this);
                }
            }
        });

        cancelDialog.findViewById(R.id.btnDialogAlertLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog.dismiss();
                cancelReason = "";
            }
        });

        // Sets full width on the window attributes before show. activeOrder must be non-null
        // below, which onClick ensures before calling this method.
        WindowManager.LayoutParams layoutParams = cancelDialog.getWindow().getAttributes();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        cancelDialog.setCancelable(false);
        cancelDialog.show();

        if (isCancelChargeApplied) {
            // The currency and the charge are joined with no space between them.
            charge.setText(activeOrder.getCurrency() + activeOrder.getOrderCancellationCharge());
            charge.setVisibility(View.VISIBLE);
            cancelMessage.setVisibility(View.VISIBLE);
        } else {
            cancelMessage.setVisibility(View.GONE);
            charge.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when paymentGateway is set. It shows the check-your-phone message and posts the
     * cart, user, contact and gateway fields with order_type 7. A paid success in payment mode 2
     * resets the cart and opens thank-you. Any other mode creates the order through
     * createOrder4(false). A response that is unsuccessful or unpaid swaps the message for the
     * invalid-payment text.
     */
    private void payWithWaafi() {
        if (paymentGateway != null) {
            AppLogger.logDebug("PaymentResponse", "payOrderPaymentByWaafi");
            paymentMessage.setVisibility(View.VISIBLE);
            paymentMessage.setText(getResources().getString(R.string.text_check_your_phone_for_confirmation));
            AppUtils.showProgressDialog(this, false);

            JSONObject object = new JSONObject();
            try {
                object.put("cart_unique_token", preferences.getCartUniqueToken());
                object.put("cart_id", cart.getCartId());
                object.put("phone", preferences.getPhone());
                object.put("country_code", preferences.getCountryCode());
                object.put("server_token", preferences.getServerToken());
                object.put("user_id", preferences.getUserId());
                object.put("is_payment_mode_cash", paymentGateway.isPaymentModeCash());
                object.put("is_brafo_payment_mode", paymentGateway.isPaymentModeBrafo());
                object.put("payment_id", paymentGateway.getId());
                object.put("order_payment_id", cart.getOrderPaymentId());
                object.put("country_id", cart.getCountryId());
                object.put("order_type", 7);
            } catch (JSONException e) {
                AppLogger.logError("PAYMENT_ACTIVITY", e);
            }

            RetrofitClient.getRetrofit().create(ApiInterface.class)
                    .pay_order_payment_waafi(RetrofitClient.jsonObjectBody(object))
                    .enqueue(new Callback<IsSuccessWaafiResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessWaafiResponse> call, Response<IsSuccessWaafiResponse
                                > response) {
                            if (tracker.checkResponse(response)) {
                                AppUtils.dismissProgressDialog();

                                // Both flags must be true. A successful response whose payment is
                                // not marked paid is handled like a failure.
                                if (response.body().isSuccess() && response.body().isPaymentPaid()) {
                                    if (preferences.getPaymentMode() == 2) {
                                        // A new random token replaces the one just sent, and the
                                        // count and cart are cleared, so the next cart starts
                                        // empty with a fresh token.
                                        preferences.setCartUniqueToken(AppUtils.generateRandomString());
                                        preferences.setCartCount(0);
                                        cart.clearCart();
                                        cart.setNote(null);
                                        openThankYou();

                                    } else {
                                        createOrder4(false);
                                    }
                                } else {
                                    paymentMessage.setText(getResources().getString(R.string.text_invalid_renlaro_pay_msg));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessWaafiResponse> call, Throwable t) {
                            AppLogger.logError("PAYMENT_ACTIVITY", t);
                        }
                    });
        }
    }

    /**
     * Creates the order from the current cart for immediate start (order_start_at 0) under the
     * user's name and phone. On success it shows the server message, resets the cart the same way
     * as the paid branch above, and then opens thank-you if isPaymentPaid is true, or the success
     * dialog first if it is false.
     */
    private void createOrder4(final boolean isPaymentPaid) {
        AppUtils.showProgressDialog(this, false);
        JSONObject object = new JSONObject();
        try {
            object.put("server_token", preferences.getServerToken());
            object.put("user_id", preferences.getUserId());
            object.put("cart_id", cart.getCartId());
            object.put("cart_unique_token", preferences.getCartUniqueToken());
            object.put("delivery_user_name", preferences.getFirstName() + " " + preferences.getLastName());
            object.put("delivery_user_phone", preferences.getPhone());
            object.put("is_user_pick_up_order", cart.isPickUpOrder());
            object.put("order_start_at", 0);
        } catch (JSONException e) {
            AppLogger.logWarning(OrderTrackActivity.class.getName(), e);
        }

        AppLogger.logDebug("CREATE_ORDER", object.toString());

        RetrofitClient.getRetrofit().create(ApiInterface.class)
                .createOrder(RetrofitClient.jsonObjectBody(object))
                .enqueue(new Callback<IsSuccessResponse>() {
                    @Override
                    public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                        if (tracker.checkResponse(response)) {
                            AppUtils.dismissProgressDialog();
                            if (response.body().isSuccess()) {
                                AppUtils.showMessageCodeToast(response.body().getMessage(), OrderTrackActivity.this);
                                preferences.setCartUniqueToken(AppUtils.generateRandomString());
                                preferences.setCartCount(0);
                                cart.clearCart();
                                cart.setNote(null);

                                if (isPaymentPaid) {
                                    openThankYou();
                                } else {
                                    showPaymentSuccess();
                                }

                            } else {
                                AppUtils.showErrorCodeToast(response.body().getErrorCode(), OrderTrackActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                        AppLogger.logError("PAYMENT_ACTIVITY", t);
                    }
                });
    }

    /**
     * A dialog that cannot be cancelled, whose only exit is the next button. That button dismisses
     * it and opens thank-you. The layout is inflated against the content view for its layout
     * parameters but not attached to it, because attachToRoot is false.
     */
    private void showPaymentSuccess() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        final ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View rootView = inflater.inflate(R.layout.payment_success_layout, root, false);

        alertDialog.setView(rootView);
        alertDialog.setCancelable(false);

        MyFontTextView successText = (MyFontTextView) rootView.findViewById(R.id.tvSuccessMsg);
        MyFontButton nextButton = (MyFontButton) rootView.findViewById(R.id.btnNext);

        final AlertDialog dialog = alertDialog.create();
        dialog.show();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openThankYou();
            }
        });
    }

    /**
     * Animates the camera over three seconds to latLng at zoom 16 and the given bearing, keeping
     * the current tilt. cameraIdle is false while the animation runs and true again on finish or
     * cancel, so requests that arrive during an animation are dropped, not queued.
     */
    private void moveCamera(float bearing, LatLng latLng) {
        if (cameraIdle) {
            cameraIdle = false;

            CameraPosition cameraPosition = CameraPosition
                    .builder(mapController.getCameraPosition())
                    .bearing(bearing)
                    .target(latLng)
                    .zoom(16f)
                    .build();

            mapController.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 3000,
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            cameraIdle = true;
                            AppLogger.logDebug("CAMERA12", "FINISH12");
                        }

                        @Override
                        public void onCancel() {
                            cameraIdle = true;
                            AppLogger.logDebug("CAMERA", "cancelling camera");
                        }
                    });
        }
    }

    /**
     * Returns the bearing in degrees clockwise from north, going from the first point to the
     * second. longititudinalDifference holds the latitude gap and latitudinalDifference the
     * longitude gap, so atan of their ratio is the angle away from north or south, and the branch
     * picks the quadrant. For example, (0,0) to (1,1) gives 45, (1,0) to (0,1) gives 90-45+90 =
     * 135, (1,1) to (0,0) gives 225, and (0,1) to (1,0) gives 315.
     */
    private float calculateBearing(LatLng startingPoint, LatLng secondPoint) {
        double longititudinalDifference = Math.abs(startingPoint.latitude - secondPoint.latitude);
        double latitudinalDifference = Math.abs(startingPoint.longitude - secondPoint.longitude);
        double startLatitude = startingPoint.latitude;
        double endLatitude = secondPoint.latitude;

        if (startLatitude < endLatitude && startingPoint.longitude < secondPoint.longitude) {
            double degrees = Math.toDegrees(Math.atan(latitudinalDifference / longititudinalDifference));
            return (float) degrees;
        }

        if (startLatitude >= endLatitude && startingPoint.longitude < secondPoint.longitude) {
            double degrees = Math.toDegrees(Math.atan(latitudinalDifference / longititudinalDifference));
            double finalBearing = 90 - degrees;
            finalBearing = finalBearing + 90;
            return (float) finalBearing;
        }

        if (startLatitude >= endLatitude && startingPoint.longitude >= secondPoint.longitude) {
            double degrees = Math.toDegrees(Math.atan(latitudinalDifference / longititudinalDifference));
            degrees = degrees + 180;
            return (float) degrees;
        }

        if (startLatitude < endLatitude && startingPoint.longitude >= secondPoint.longitude) {
            double degrees = Math.toDegrees(Math.atan(latitudinalDifference / longititudinalDifference));
            double finalBearing = 90 - degrees;
            finalBearing = finalBearing + 270;
            return (float) finalBearing;
        }

        // The four branches cover every ordering of finite coordinates, so -1 is reached only when
        // a comparison involves NaN.
        return -1;
    }

    /**
     * Fetches the live status. On success it stores the response in activeOrder, fills the number,
     * provider name and photo, the total and the created time, and then updates the steps, the
     * confirmation code and the step dates in that order. The step code is the larger of the
     * delivery and order status, so order 5 with delivery 13 gives 13.
     */
    private void fetchActiveOrderStatus(String orderId) {
        AppUtils.showProgressDialog(this, false);

        JSONObject object = new JSONObject();
        try {
            object.put("server_token", preferences.getServerToken());
            object.put("user_id", preferences.getUserId());
            object.put("order_id", orderId);
        } catch (JSONException e) {
            AppLogger.logError("ORDER_TRACK_ACTIVITY", e);
        }

        RetrofitClient.getRetrofit().create(ApiInterface.class)
                .getActiveOrderStatus(RetrofitClient.jsonObjectBody(object))
                .enqueue(new Callback<ActiveOrderResponse>() {
                    @Override
                    public void onResponse(Call<ActiveOrderResponse> call, Response<ActiveOrderResponse> response) {
                        if (tracker.checkResponse(response)) {
                            AppUtils.dismissProgressDialog();
                            if (response.body().isSuccess()) {
                                activeOrder = response.body();
                                String orderNumber = getResources().getString(R.string.text_order_number) + " #" +
                                        activeOrder.getUniqueId();
                                String currency = activeOrder.getCurrency();
                                orderIdLabel.setText("Order #" + activeOrder.getUniqueId());
                                // Total and currency come from the intent's order, not from this
                                // response. showInvoice also writes this label, so whichever
                                // response arrives later decides what it shows.
                                totalPriceText.setText(order.getCurrency() + ResponseProcessor.getInstance().priceFormat.format(order.getOrderTotalPrice()));
                                // get(0) needs at least one order-status entry in the response, or
                                // it throws.
                                String orderDate = activeOrder.getOrderStatusDetails().get(0).getDate().toString();
                                orderNumberText.setText(orderNumber);
                                orderIdLabel.setText("Order#" + activeOrder.getUniqueId());
                                providerNameText.setText(activeOrder.getProviderFirstName());
                                RequestOptions options = new RequestOptions().centerCrop()
                                        .placeholder(R.drawable.ic_no_image)
                                        .fallback(R.drawable.ic_no_image);
                                // Glide shows the placeholder while the photo loads and the
                                // fallback image when the URL is null. Loading is tied to this
                                // activity's lifecycle.
                                Glide.with(OrderTrackActivity.this)
                                        .load(activeOrder.getProviderImage())
                                        .apply(options)
                                        .into(providerImage);

                                // The created time is parsed as UTC from an ISO string with
                                // milliseconds and a literal Z, then shown as 24-hour HH:mm in the
                                // device's default time zone. For example, 14:30 UTC on a device
                                // at UTC+3 shows 17:30.
                                TimeZone timeZone = TimeZone.getTimeZone("UTC");
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", new Locale("en"));
                                dateFormat.setTimeZone(timeZone);

                                Date date;
                                // A missing or unparsable created time leaves both labels as they
                                // are.
                                if (order.getCreatedAt() != null) {
                                    try {
                                        date = dateFormat.parse(order.getCreatedAt());

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        date = null;
                                    }
                                    if (date != null) {
                                        orderDateText.setText(timeFormat.format(date));
                                        createdTimeText.setText(timeFormat.format(date));
                                    }
                                }

                                // payment part
                                rePayText.setText("pay now :" + order.getCurrency() + ResponseProcessor.getInstance().priceFormat.format(order.getOrderTotalPrice()));

                                // Takes the delivery status when it is equal to or larger than the
                                // order status, and the order status otherwise.
                                int orderStatus = activeOrder.getDeliveryStatus() < activeOrder.getOrderStatus() ? activeOrder.getOrderStatus() : activeOrder.getDeliveryStatus();
                                updateOrderStatusUi(orderStatus);
                                updateConfirmationUi(activeOrder.isUserPickUpOrder(), activeOrder.isConfirmationCodeRequiredAtCompleteDelivery());
                                updateStatusDates(activeOrder);
                            } else {
                                AppUtils.showErrorCodeToast(response.body().getErrorCode(), OrderTrackActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ActiveOrderResponse> call, Throwable t) {
                        AppUtils.dismissProgressDialog();
                        AppLogger.logError("ORDER_TRACK_ACTIVITY", t);
                    }
                });
    }

    /**
     * Walks the delivery entries first and then the order entries, writing each entry's date to
     * the row its code belongs to. Codes 1 and 3 go to the accepted row, 5 and 7 to ready, 9 and
     * 11 to assigned, 13 to 19 to on-the-way, and 21 and 23 to receive. A later entry overwrites
     * an earlier one for the same row, so order-status dates win over delivery dates and the last
     * entry in each list wins within it.
     */
    private void updateStatusDates(ActiveOrderResponse activeOrder) {
        List<Status> statuses = new ArrayList<>();
        statuses.addAll(activeOrder.getDeliveryStatusDetails());
        statuses.addAll(activeOrder.getOrderStatusDetails());
        for (Status status : statuses) {
            if (3 == status.getStatus() ||
                    1 == status.getStatus()) {
                setStatusDate(acceptedDateText, acceptedTimeText, status.getDate());
            }

            if (7 == status.getStatus() ||
                    5 == status.getStatus()) {
                setStatusDate(readyDateText, readyTimeText, status.getDate());
            }

            if (11 == status.getStatus() ||
                    9 == status.getStatus()) {
                setStatusDate(assignedDateText, assignedTimeText, status.getDate());
            }

            if (13 == status.getStatus() ||
                    15 == status.getStatus() ||
                    17 == status.getStatus() ||
                    19 == status.getStatus()) {
                setStatusDate(onWayDateText, onWayTimeText, status.getDate());
            }

            if (21 == status.getStatus()) {
                setStatusDate(receiveDateText, receiveTimeText, status.getDate());
            }

            if (23 == status.getStatus()) {
                setStatusDate(receiveDateText, receiveTimeText, status.getDate());
            }
        }
    }

    /**
     * Passes the current order under "order" and slides the new screen in from the right.
     */
    private void openOrderPrepared() {
        Intent intent = new Intent(this, OrderPreparedActivity.class);
        intent.putExtra("order", order);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Passes the whole status response under "order" and the intent order's id separately, along
     * with the two navigation flags. It needs both activeOrder and order to be set.
     */
    private void openOrderComplete(boolean isGoToInvoice, boolean isGoToHome) {

        Intent intent = new Intent(this, OrderCompleteActivity.class);
        intent.putExtra("order", activeOrder);
        intent.putExtra("order_id", order.getId());
        intent.putExtra("GO_TO_INVOICE", isGoToInvoice);
        intent.putExtra("GO_TO_HOME", isGoToHome);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     * Also stores the id in orderId. The chat screen gets it under "order_id".
     */
    private void openChat() {
        orderId = order.getId();
        Intent intent = new Intent(this, ChatsDetailActivity.class);
        intent.putExtra("order_id", order.getId());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Starts the thank-you screen without extras and leaves this screen on the back stack.
     */
    private void openThankYou() {
        Intent intent = new Intent(this, ThankYouActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     * Parses the ISO UTC string with tracker's format and writes it as "MMM dd" with US month
     * names, along with tracker's am/pm time. The date view is then hidden and only the time stays
     * visible. An unparsable string is logged and leaves both views unchanged.
     */
    private void setStatusDate(MyFontTextView dateTextView, MyFontTextView timeTextView, String
            dateText) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd", Locale.US);
            Date orderDate = tracker.isoUtcFormat.parse(dateText);
            dateTextView.setText(dateFormat.format(orderDate));
            timeTextView.setText(tracker.timeAmPmFormat.format(orderDate));
            dateTextView.setVisibility(View.GONE);
            timeTextView.setVisibility(View.VISIBLE);
        } catch (ParseException e) {
            AppLogger.logWarning(OrderTrackActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Fills the invoice list and totals from orderPayment, each prefixed with the currency symbol
     * from preferences and a space. The cash note appears only when paymentMethod equals the
     * localized cash label, and this method never hides it again. paymentMethod and orderPayment
     * must be non-null.
     */
    private void showInvoice() {
        invoiceList.setLayoutManager(new LinearLayoutManager(this));
        InvoiceAdapter adapter = new InvoiceAdapter(invoices);
        invoiceList.setAdapter(adapter);

        totalPriceText.setText(preferences.getCurrencySymbol() + " " + orderPayment.getTotalCartPrice());
        totalText.setText(preferences.getCurrencySymbol() + " " + orderPayment.getTotalOrderPrice());
        cashTotalText.setText(preferences.getCurrencySymbol() + " " + orderPayment.getTotalOrderPrice());
        quantityText.setText(String.valueOf(orderPayment.getquantityt())+" X");
        if (paymentMethod.equals(getResources().getString(R.string.text_cash))) {
            cashTaxLayout.setVisibility(View.VISIBLE);
            cashTotal11Text.setText(getResources().getText(R.string.text_CashDesxcript1) + " "
                    + preferences.getCurrencySymbol() + " "
                    + orderPayment.getTotalOrderPrice() + getResources().getText(R.string.text_Cash_DesxcriptTow));
        }
        // The address comes from LocationStore, not from the order.
        deliveryAddressText.setText(LocationStore.getInstance().getAddress());
    }

    /**
     * The toolbar back button follows the same path as the system back button.
     */
    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    /**
     * Fits the camera around every point with 60 pixels of padding. It returns without change
     * while the map is not ready or the list is null or empty. Any other exception is dropped,
     * including the one newLatLngBounds throws when the map has not been laid out yet.
     */
    public void zoomToRoute(List<LatLng> route) {
        try {
            if (mapController == null)
                return;

            if (route == null || route.isEmpty())
                return;

            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (LatLng latLng : route)
                boundsBuilder.include(latLng);

            final LatLngBounds mapBounds = boundsBuilder.build();
            mapController.moveCamera(CameraUpdateFactory.newLatLngBounds(mapBounds, 60));
        } catch (Exception e) {

        }
    }

    /**
     * Lists the stores and items of the fetched order's cart, with the currency symbol and a
     * trailing space as the price prefix. A missing cart detail or an adapter error leaves the
     * list empty.
     */
    private void showStoreItems(Order order) {
        try {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            productList.setLayoutManager(layoutManager);
            CartStoreAdapter cartStoreAdapter = new CartStoreAdapter(this, order.getCartDetail().getStores(),
                    preferences.getCurrencySymbol() + " ", true);
            productList.setAdapter(cartStoreAdapter);
        } catch (Exception ex) {
        }
    }

    /**
     * Turns on scrolling, turns off the compass and uses the normal map type. It runs once from
     * onMapReady.
     */
    private void configureMap() {
        mapController.getUiSettings().setScrollGesturesEnabled(true);
        mapController.getUiSettings().setCompassEnabled(false);
        mapController.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * On the order-status action it re-reads the intent, registers the status listener again and
     * fetches the status again. On a provider change it passes the current location state to the
     * listener stored by registerLocationListener. order must be non-null for the status branch,
     * because its id is read without a check.
     */
    public class OrderStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()) {
                    case "edelivery.ACTION_ORDER_STATUS":
                        loadOrderFromIntent();
                        setOrderStatusListener(OrderTrackActivity.this);
                        if (!TextUtils.isEmpty(order.getId())) {
                            fetchActiveOrderStatus(order.getId());
                        }
                        break;
                    case LocationManager.PROVIDERS_CHANGED_ACTION:
                        if (locationListener != null) {
                            locationListener.onLocationStateChanged(AppUtils.isLocationEnabled(context));
                        }
                        break;
                }
            }
        }
    }

    /**
     * Shows the confirmation code in red after its label when the order needs one, and hides the
     * label otherwise. Pickup orders hide the on-the-way step, and llDeliveryTime is hidden in
     * both cases. activeOrder must already be set, because the code is read from it.
     */
    private void updateConfirmationUi(boolean userPickupOrder, boolean isConfirmCode) {
        if (isConfirmCode) {
            findViewById(R.id.tvComfimationCode).setVisibility(View.VISIBLE);
            confirmationCodeText.setText(Html.fromHtml(getResources().getString(R.string.text_order_confirmation_code) +
                    " <font color=#FF0000>" + activeOrder.getConfirmationCode() + "</font>"));

        } else {
            findViewById(R.id.tvComfimationCode).setVisibility(View.GONE);
        }

        if (userPickupOrder) {
            onWayLayout.setVisibility(View.GONE);
            findViewById(R.id.llDeliveryTime).setVisibility(View.GONE);
        } else {
            onWayLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.llDeliveryTime).setVisibility(View.GONE);
        }

    }

    /**
     * Stores the listener that OrderStatusReceiver calls on provider changes, registers this
     * activity with the default EventBus and posts eventListener to it.
     */
    public void registerLocationListener(LocationStateListener listener) {
        locationListener = listener;
        EventBus eventBus = EventBus.getDefault();
        eventBus.register(this);

        if (eventBus != null) {
            eventBus.post(eventListener);
        }
    }

}
