/*
 * Drives a checkout screen for the cart and preferences objects that the activity inherits. On
 * start it sums the cart lines and asks the server for a delivery invoice. When delivery is chosen
 * and destinations exist, it first computes straight-line distances to them. The response fills in
 * the invoice, the vehicle options, the tip choices and the store's schedule status, and it runs a
 * delivery-radius check. Each later change of pickup mode, vehicle or tip sends the invoice
 * request again with the fields vehicleId, tipPaymentId and otherTipAmount. Placing the order goes
 * through a confirmation dialog to a cash or wallet payment call; if no order exists yet, one is
 * then created, and the thank-you screen replaces the task.
 */
package com.renlaro.rider.mart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.component.CustomFontCheckBox;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.CartProductItems;
import com.renlaro.rider.mart.models.datamodels.CartProducts;
import com.renlaro.rider.mart.models.datamodels.Destination;
import com.renlaro.rider.mart.models.datamodels.Distances;
import com.renlaro.rider.mart.models.datamodels.OrderPayment;
import com.renlaro.rider.mart.models.datamodels.PaymentOptions;
import com.renlaro.rider.mart.models.datamodels.Service;
import com.renlaro.rider.mart.models.datamodels.Specifications;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.datamodels.StoreClosedResult;
import com.renlaro.rider.mart.models.datamodels.StoreTime;
import com.renlaro.rider.mart.models.datamodels.TipPayemnts;
import com.renlaro.rider.mart.models.datamodels.UserUpdate;
import com.renlaro.rider.mart.models.datamodels.Vehicle;
import com.renlaro.rider.mart.models.responsemodels.InvoiceResponse;
import com.renlaro.rider.mart.models.responsemodels.IsSuccessResponse;
import com.renlaro.rider.mart.models.responsemodels.IsSuccessWaafiResponse;
import com.renlaro.rider.mart.models.responsemodels.UserResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;
import com.google.android.gms.maps.model.LatLng;

import app.adapters.InvoiceAdapter;
import app.adapters.TipPaymentAdapter;
import app.adapters.VehicleAdapter;
import app.dialog.TwoButtonAlertDialog;
import app.dialog.YesNoDialog;
import state.AppState;
import app.util.AppLogger;
import app.util.AppUtils;
import app.network.RetrofitClient;
import location.LocationStore;
import order.OrderState;
import listeners.ItemClickListener;
import listeners.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state is split three ways: views found in initViews and onCreate, lists created in
 * onCreate, and numeric fields that each invoice response overwrites. Taps are routed by view id
 * in onClick, and the keyboard Done action on the promo field comes through onEditorAction.
 */
public class CheckoutActivity extends BaseActivity implements TextView.OnEditorActionListener {

    private EditText customerNameInput;
    private EditText customerMobileInput;
    private EditText deliveryAddressInput;
    private EditText deliveryNoteInput;
    private MyFontButton placeOrderButton;
    private MyAppTitleFontTextView invoiceTotalText;
    private RecyclerView invoiceList;
    /**
     * Payment options from the latest invoice response. Each successful response clears and
     * refills the list, so it must be created in onCreate before the first request returns.
     */
    private ArrayList<PaymentOptions> paymentOptions;

    private EditText promoCodeInput;
    private MyFontTextView promoApplyText;
    private ImageView deliveryLocationIcon;
    private MyFontTextView reopenAtText;
    private ImageView freeShippingIcon;
    private CustomFontCheckBox selfDeliveryCheckBox;
    /**
     * Distance entries from the most recent calculateDistances pass, passed to every invoice
     * request. It stays null until a pass reaches its first destination.
     */
    public ArrayList<Distances> distances;
    Button walletPayButton,cashPayButton;
    private LinearLayout aspsLayout;
    private LinearLayout scheduleDateLayout;
    private LinearLayout scheduleOrderLayout;
    private MyAppTitleFontTextView scheduleDateText;
    private MyAppTitleFontTextView scheduleTimeText;
    private EditText countryCodeInput;
    private EditText destinationAddressInput;
    /**
     * The non-cancelable availability dialog built in onCreate. Both payment confirmations dismiss
     * it when Yes is tapped, so it must exist before either can show.
     */
    AlertDialog availabilityDialog;
    LinearLayout referPhoneLayout;
    EditText referPhoneInput;
    LinearLayout headerLayout;
    /**
     * Opening hours of every store in the last invoice response. They are used with serverTime and
     * the cart time zone to decide whether the store is closed now or at the scheduled time.
     */
    private List<StoreTime> storeTimes = new ArrayList<>();
    Button timerStartButton;
    TextView timerText;
    private ImageView confirmDetailIcon;
    private  MyFontTextView confirmDetailText;
    private MyFontTextView paymentMessageText;

    private CustomFontCheckBox scheduleOrderCheckBox;
    private CustomFontCheckBox aspsCheckBox;
    /**
     * Running totals that populateCheckout adds up once from the cart lines. They start at zero
     * and nothing else here writes them, so they reflect the cart as it was when the screen
     * opened.
     */
    private int totalQuantity = 0;
    private int totalSpecifications = 0;
    private double subtotalPrice = 0;
    private double specificationTotal = 0;
    private boolean isFirstLoad = true;
    /**
     * Server clock string from the last invoice response. It is null until one arrives, which is
     * why the ASAP checkbox rechecks store hours only once it is set.
     */
    private String serverTime;
    private LinearLayout selfPickupLayout;
    /**
     * Totals that showInvoice sums across all order payments of the latest invoice or promo
     * response. Each response replaces them rather than adding to them.
     */
    private double userPayTotal;
    private double invoiceTotal;
    private double deliveryPriceTotal;
    private double tipTotal;
    private String deliveryPriceMessage;
    /**
     * One confirmation dialog shared by the cash and wallet flows. While it is showing, a new
     * request to confirm returns early, so only one confirmation is on screen at a time.
     */
    private YesNoDialog paymentConfirmDialog;
    private RecyclerView deliveryServicesList;
    List<Service> services;
    VehicleAdapter serviceAdapter;
    private LinearLayout deliveryServicesLayout;
    private LinearLayout tipPaymentLayout;
    private RecyclerView tipPaymentList;
    List<TipPayemnts> tipPayments;
    TipPaymentAdapter tipAdapter;
    /**
     * Stopwatch counters, advanced by the timer task that the start button schedules and shown as
     * two-digit fields.
     */
    int seconds = 0;
    int minutes = 0;
    int hours = 0;
    Timer stopwatchTimer;
    final com.google.gson.Gson gson = new com.google.gson.Gson();
    /**
     * Minutes summed by addDistance. Each addition is truncated to int, so the fractional part is
     * lost at every destination.
     */
    public int totalTime = 0;
    public double totalDistance = 0.0;
    private Button submitTipButton;
    /**
     * Both confirm methods set this to 0 before their dialog appears. The Yes handlers pay only
     * while it is 0, and the wallet request sends it as "type".
     */
    int paymentType = 0;
    String paymentLabel = "Pay by cash";
    /**
     * Vehicle id chosen in the delivery services list, sent as vehicle_id. It is empty until the
     * user taps a service.
     */
    String vehicleId = "";
    double tipValue = 0.0;
    /**
     * Position of the chosen vehicle. It is reused when the vehicle adapter is rebuilt after each
     * invoice response, so the highlight survives the refresh.
     */
    int selectedServiceIndex = 0;
    /**
     * Position of the chosen tip. -1 means no tip is highlighted when the tip adapter is rebuilt
     * from a response.
     */
    int selectedTipIndex = -1;
    private EditText otherTipInput;
    private LinearLayout othersDescriptionLayout;
    /**
     * Custom tip amount as typed, sent as tipPaymeny_other_amount. It stays "0" until the submit
     * button records the input.
     */
    String otherTipAmount = "0";
    TextView tipAmountText;
    /**
     * Type of the current tip, such as "Percentage" or "Other". It decides whether amount labels
     * use a percent sign or the currency.
     */
    private String tipType="";
    private String tipPaymentId="";
    private String tipLabel="";
    /**
     * The single "Other" tip entry appended after the server tips on each invoice response. The
     * same object is reset and added again each time.
     */
    private TipPayemnts otherTip = new TipPayemnts();

    /**
     * Saves the delivery destination to the server-side cart: the pickup note from AppState as the
     * address, the current location when known, the cart token and the user id. The progress
     * dialog shown first is dismissed on every outcome, and the response body is not otherwise
     * used.
     */
    private void updateUserInfo() {
        AppUtils.showProgressDialog(this, false);
        UserUpdate register = new UserUpdate();
        Destination destination = new Destination();
        destination.setAddress(AppState.getInstance().getPickupNote());
        BrafoLocation brafoLocation = new BrafoLocation();
        // Without a current location, the location object is sent with no coordinates set here.
        if(AppState.getInstance().getCurrentLocation() != null){
            brafoLocation.setLat(AppState.getInstance().getCurrentLocation().latitude);
            brafoLocation.setLng(AppState.getInstance().getCurrentLocation().longitude);
        }
        destination.setLocation(brafoLocation);
        register.setDestination(destination);
        register.setCart_unique_token(preferences.getCartUniqueToken());
        register.setUser_id(preferences.getUserId());
        ApiInterface apiInterface = RetrofitClient.getRetrofit().create(ApiInterface.class);
        Call<UserResponse> call = apiInterface.update_user_info_in_cart(RetrofitClient.gsonBody(register));
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (response.body() != null && response.body().isSuccess()) {
                    AppUtils.dismissProgressDialog();
                }
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                AppUtils.dismissProgressDialog();
            }
        });
    }



    /**
     * Applies a switch between pickup and delivery. Pickup empties and hides the delivery note.
     * The invoice is then fetched again: through a fresh distance calculation only when delivery
     * is chosen and the cart has destinations, and otherwise with zero time and distance and the
     * distances field as it stands.
     */
    private void onSelfDeliveryChanged(boolean isSelfPickup) {
        if (isSelfPickup) {
            deliveryNoteInput.getText().clear();
        }
        deliveryNoteInput.setVisibility(isSelfPickup ? View.GONE : View.VISIBLE);
        // The name field's enabled state serves as the "form unlocked" flag here, so the map icon
        // works only for delivery while the form is unlocked.
        deliveryLocationIcon.setEnabled((!isSelfPickup && customerNameInput.isEnabled()));
        if (!cart.getDestinationLocations().isEmpty()) {
            if (!isSelfPickup) {
                calculateDistances();
            } else {

                fetchDeliveryInvoice(0,0,distances);
            }
        } else {

            fetchDeliveryInvoice(0,0,distances);
        }
    }

    /**
     * Creates the order for the current cart after payment, using the profile name and phone from
     * preferences as the delivery contact. On success it gives preferences a new random cart token
     * so the next cart starts fresh, clears the local cart and its schedule, and opens the
     * thank-you screen. A server error shows the error-code toast instead.
     */
    private void createOrder2(boolean isCash) {
        AppUtils.showProgressDialog(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_token", preferences.getServerToken());
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("cart_id", cart.getCartId());
            jsonObject.put("cart_unique_token", preferences.getCartUniqueToken());
            jsonObject.put("delivery_user_name", preferences.getFirstName() + " " + preferences.getLastName());
            jsonObject.put("delivery_user_phone", preferences.getPhone());
            jsonObject.put("is_user_pick_up_order", cart.isPickUpOrder());
            jsonObject.put("order_start_at",0);
        } catch (JSONException e) {
            AppLogger.logError("PaymentActivity.class.getName()", e);
        }
        Call<IsSuccessResponse> responseCall = RetrofitClient.getRetrofit().create(ApiInterface.class).createOrder(RetrofitClient.jsonObjectBody(jsonObject));
        responseCall.enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                if (tracker.isResponseValid(response)) {
                    AppUtils.dismissProgressDialog();
                    if (response.body().isSuccess()) {
                        AppUtils.showMessageCodeStringToast(response.body().getMessage(), CheckoutActivity.this);
                        preferences.setCartUniqueToken(AppUtils.generateRandomString());
                        preferences.setCheckoutPending(false);
                        cart.clearCart();
                        cart.setSchedule(null);
                        openThankYou();
                    } else {
                        AppUtils.showErrorCodeToast(response.body().getErrorCode(), CheckoutActivity.this);
                    }
                }
            }
            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                AppUtils.dismissProgressDialog();
                AppLogger.handleThrowable("Const.Tag.PAYMENT_ACTIVITY", t);
            }
        });
    }



    /**
     * Requests a delivery invoice and rebuilds most of the screen from it. The request carries the
     * pickup flag, the totals, the first distance entry, the chosen vehicle and tip, and the
     * custom tip amount. A successful response refreshes the payment options, the vehicle and tip
     * lists, the invoice, the store hours, the schedule state and the free-delivery icon, and it
     * may warn that the address is beyond the delivery radius. Error 999 calls fetchUserDetail,
     * and error 557 shows the minimum order amount.
     */
    private void fetchDeliveryInvoice(double totalTime,double totalDistance,ArrayList<Distances> distances) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The cart's pickup flag follows the checkbox at request time, so order creation later
            // reads the same choice.
            cart.setUserPickUpOrder(selfDeliveryCheckBox.isChecked());
            jsonObject.put("is_user_pick_up_order", selfDeliveryCheckBox.isChecked());
            jsonObject.put("server_token", preferences.getServerToken());
            jsonObject.put("order_type", 7);
            jsonObject.put("total_distance", totalDistance);
            jsonObject.put("total_time", totalTime);
            jsonObject.put("cart_id", cart.getCartId());
            // Pickup, or a cart without destinations, computes no distances and sends none.
            jsonObject.put("distances", distances == null ? null : distances.get(0));
            jsonObject.put("cart_unique_token", preferences.getCartUniqueToken());
            jsonObject.put("user_id", preferences.getUserId());
            // Empty strings are sent for vehicle and tip until the user taps one.
            jsonObject.put("vehicle_id",vehicleId);
            jsonObject.put("tip_payment_id",tipPaymentId);
            jsonObject.put("tipPaymeny_other_amount",otherTipAmount);
        } catch (JSONException e) {
        }
        // The progress dialog is shown only after the body is built; the handled outcomes below
        // dismiss it.
        AppUtils.showProgressDialog(this, false);
        RetrofitClient.getRetrofit()
                .create(ApiInterface.class)
                .getDeliveryInvoice(RetrofitClient.jsonObjectBody(jsonObject))
                .enqueue(new Callback<InvoiceResponse>() {
                    @Override
                    public void onResponse(Call<InvoiceResponse> call, Response<InvoiceResponse> response) {
                        if (tracker.isResponseValid(response)) {
                            try {
                            AppUtils.dismissProgressDialog();
                            if (response.body().isSuccess()) {
                                // A successful invoice shows the button again, since an earlier
                                // error or a closed-store status may have hidden it.
                                // applyStoreStatus below can hide it again.
                                placeOrderButton.setVisibility(View.VISIBLE);
                                paymentOptions.clear();
                                services.clear();
                                tipPayments.clear();
                                paymentOptions.addAll(response.body().getPayments());
                                services.addAll(response.body().getService());
                                if (services.size() > 0) {
                                    deliveryServicesLayout.setVisibility(View.VISIBLE);
                                    // The adapter is rebuilt rather than notified, and it gets
                                    // selectedServiceIndex so the chosen vehicle stays
                                    // highlighted.
                                    serviceAdapter = new VehicleAdapter(CheckoutActivity.this, services, services.size() > 0 ? selectedServiceIndex : 0);
                                    deliveryServicesList.setAdapter(serviceAdapter);
                                }
                                tipPayments.addAll(response.body().getTip_payemnts());
                                // The first server tip sets tipType before any tip is tapped. An
                                // empty tip list keeps the previous tipType.
                                if (!response.body().getTip_payemnts().isEmpty()) {
                                    tipType = response.body().getTip_payemnts().get(0).getTipPaymentType();
                                }

                                // The "Other" entry uses "Other" as both its id and its type.
                                // Choosing it therefore sends tip_payment_id "Other" and shows the
                                // custom amount input.
                                otherTip.setId("Other");
                                otherTip.settipPaymentStatus(true);
                                otherTip.setTipPaymentValue(0.0);
                                otherTip.setTipPaymentType("Other");
                                tipPayments.add(otherTip);
                                if (tipPayments.size()>0) {
                                    // Rebuilt with selectedTipIndex so the chosen tip keeps its
                                    // highlight. The preferences currency labels fixed-amount
                                    // tips.
                                    tipAdapter = new TipPaymentAdapter(CheckoutActivity.this, tipPayments, preferences.getCurrency(), tipPayments.size() > 0 ? selectedTipIndex : -1);
                                    headerLayout.setVisibility(View.VISIBLE);
                                    tipPaymentList.setVisibility(View.VISIBLE);
                                    tipPaymentList.setAdapter(tipAdapter);
                                }else{
                                    headerLayout.setVisibility(View.GONE);
                                    tipPaymentList.setVisibility(View.GONE);
                                }
                                // The server decides whether a referral phone field is offered.
                                // Its text is sent as referral_phone with either payment.
                                if (response.body().isIs_order_refer()) {
                                    referPhoneLayout.setVisibility(View.VISIBLE);

                                } else {
                                    referPhoneLayout.setVisibility(View.GONE);
                                }

                                // The delivery price message names the first vehicle in the list.
                                // It is cleared when the response has no vehicles.
                                List<Vehicle> vehicles = response.body().getVehicleList();
                                if (vehicles == null || vehicles.isEmpty()) {
                                    deliveryPriceMessage = "";
                                } else {
                                    deliveryPriceMessage = getResources().getString(R.string.msg_delivery_price_confrim, vehicles.get(0).getVehicleName());
                                }
                                showInvoice(response);
                                storeTimes.clear();

                                // Opening hours of all stores in the response are merged into one
                                // list before the closed-status check.
                                for (Store store : response.body().getStore()) {
                                    storeTimes.addAll(store.getStoreTime());
                                }
                                serverTime = response.body().getServerTime();
                                // Each order payment overwrites the icon's visibility, so the last
                                // entry decides whether free delivery is shown. With no entries
                                // the icon keeps its previous state.
                                for (OrderPayment orderPayment : response.body().getOrderPayment()) {
                                    if (orderPayment.isStorePayDeliveryFees()) {
                                        freeShippingIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        freeShippingIcon.setVisibility(View.GONE);
                                    }
                                }



                                ArrayList<Store> stores = response.body().getStore();
                                // Only the first store decides scheduling. If it accepts scheduled
                                // orders, schedule mode follows the cart and the closed check uses
                                // the scheduled calendar. Otherwise any schedule is dropped, the
                                // schedule section is hidden and the store is checked for now.
                                if (stores.get(0).isTakingScheduleOrder()) {
                                    setScheduleMode(cart.isScheduleOrder());
                                    applyStoreStatus(AppUtils.getStoreClosedStatus(CheckoutActivity.this, storeTimes, serverTime, cart.getTimeZone(), cart.isScheduleOrder(), cart.isScheduleOrder() ? cart.getSchedule().getScheduleCalendar() : null));
                                } else {
                                    setScheduleMode(false);
                                    cart.setSchedule(null);
                                    scheduleOrderLayout.setVisibility(View.GONE);
                                    applyStoreStatus(AppUtils.getStoreClosedStatus(CheckoutActivity.this, storeTimes, serverTime, cart.getTimeZone(), false, null));
                                }
                                // The radius check runs only for delivery from a store that does
                                // not deliver anywhere. The store location is read as latitude at
                                // index 0 and longitude at index 1.
                                if (!stores.get(0).isProvideDeliveryAnywhere() && !selfDeliveryCheckBox.isChecked()) {
                                    LatLng latLng = new LatLng(stores.get(0).getLocation().get(0), stores.get(0).getLocation().get(1));
                                    // The first order payment's mile flag sets the unit of the
                                    // computed distance.
                                    double distance = AppUtils.distanceBetween(latLng, cart.getDestinationLatLng(), response.body().getOrderPayment().get(0).isDistanceUnitMile());
                                    // Example: a radius of 5 and a destination 7.2 away give 5 <
                                    // 7.2, so the warning appears. A destination exactly 5 away
                                    // passes.
                                    if (stores.get(0).getDeliveryRadius() < distance) {
                                        String message = getResources().getString(R.string.msg_delivery_within_radius, String.valueOf(stores.get(0).getDeliveryRadius()));
                                        // The left button unlocks the form to change the address,
                                        // and the right button switches the order to pickup.
                                        TwoButtonAlertDialog dialog = new TwoButtonAlertDialog(CheckoutActivity.this, getResources().getString(R.string.text_attention), message, getResources().getString(R.string.text_change_address), getResources().getString(R.string.text_i_ll_pickup)) {
                                            @Override
                                            public void onLeftClick() {
                                                dismiss();
                                                setFormEditable(true);
                                                confirmDetailIcon.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(CheckoutActivity.this, R.drawable.ic_check_black_24dp));
                                            }

                                            @Override
                                            public void onRightClick() {
                                                dismiss();
                                                // Checking the box fires its change listener, which
                                                // fetches the invoice again as a pickup order.
                                                selfDeliveryCheckBox.setChecked(true);
                                            }
                                        };
                                        dialog.show();
                                        // The pickup button is hidden when the store offers no
                                        // pickup, which leaves only the change-address action.
                                        dialog.rightButton.setVisibility(stores.get(0).isProvidePickupDelivery() ? View.VISIBLE : View.GONE);
                                    }
                                }
                            } else {
                                // Error 999 goes to the inherited fetchUserDetail and leaves the
                                // button as it was. Every other error hides the place-order
                                // button.
                                if (999 == response.body().getErrorCode()) {
                                    fetchUserDetail();
                                } else {
                                    placeOrderButton.setVisibility(View.GONE);

                                    if (557 == response.body().getErrorCode()) {


                                        // The message joins the localized text, the cart currency
                                        // sign, a tab and the server's minimum price. The left
                                        // button has an empty label and does nothing; OK closes
                                        // the dialog and leaves checkout.
                                        String message = getResources().getString(R.string.msg_minimum_order_amount) + " " + cart.getCurrencySign() + "\t" + response.body().getMinOrderPrice();
                                        TwoButtonAlertDialog orderPriceDialog = new TwoButtonAlertDialog(CheckoutActivity.this, getResources().getString(R.string.text_alert), message, "", getResources().getString(R.string.text_ok)) {
                                            @Override
                                            public void onLeftClick() {

                                            }

                                            @Override
                                            public void onRightClick() {
                                                dismiss();
                                                CheckoutActivity.this.onBackPressed();
                                            }
                                        };
                                        orderPriceDialog.show();
                                    } else {
                                        AppUtils.showErrorCodeToast(response.body().getErrorCode(), CheckoutActivity.this);
                                    }
                                }
                            }}catch (Exception e){
                                // Any exception thrown while applying the response stops the
                                // update at that point, and the progress dialog is still
                                // dismissed.
                                AppUtils.dismissProgressDialog();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<InvoiceResponse> call, Throwable t) {
                        AppUtils.dismissProgressDialog();
                        AppLogger.handleThrowable("Const.Tag.CHECKOUT_ACTIVITY", t);
                    }
                });
    }

    // Straight-line (haversine) distance in km from the last known location; time assumes 25 km/h.
    private void calculateDistances(){
        // The invoice is requested once, when the loop reaches the last destination. With an empty
        // destination list nothing is requested, and the only caller checks for that first.
        int listSize = cart.getDestinationLocations().size();
        // Each computation starts its totals afresh, so toggling pickup does not add them again.
        totalTime = 0;
        totalDistance = 0;
        int counter = 0;
        for (BrafoLocation brafoLocation : cart.getDestinationLocations()) {
            counter = counter + 1;

            try {
                // Earth radius in metres. The haversine terms below use the latitude and longitude
                // differences converted to radians.
                double R = 6371000;
                double dLat = Math.toRadians(LocationStore.getInstance().getLastLatLng().latitude - brafoLocation.getLat());
                double dLon = Math.toRadians(LocationStore.getInstance().getLastLatLng().longitude - brafoLocation.getLng());
                double a =
                        Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                                Math.cos(Math.toRadians(brafoLocation.getLat())) * Math.cos(Math.toRadians(LocationStore.getInstance().getLastLatLng().latitude)) *
                                        Math.sin(dLon / 2) * Math.sin(dLon / 2);
                double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
                // Example: a destination 0.09° of latitude from the last location gives about
                // 10,007 m, so d becomes about 10.0 km.
                float d = (float) (R * c);
                d = d / 1000;
                distances = new ArrayList<>();
                // The duration field holds the distance in km with the text "km", and the value
                // field holds minutes with the text "min".
                Distances distancess = new Distances();
                distancess.setDurationText("km");
                distancess.setDuration(d);
                // Example: 10.0 km gives (10.0 / 25) × 60 = 24.0 minutes.
                double value = (d / 25) * 60;
                distancess.setValue(value);
                distancess.setText("min");
                addDistance(value, d, distancess);
                // If computing the last destination throws, the error is only logged and no
                // invoice request follows from this pass.
                if (counter == listSize) {
                    fetchDeliveryInvoice(totalTime, totalDistance, distances);
                }
            } catch (Exception e) {
                AppLogger.debug("catch", "" + e);
            }

        }
    }
    /**
     * Opens the thank-you screen as the only activity in a fresh task, so back cannot return to
     * the paid checkout, and slides it in from the right.
     */
    private void openThankYou() {
        Intent intent = new Intent(this, ThankYouActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * When a session exists, fills the contact fields from the saved profile and labels the button
     * "pay now"; otherwise the button becomes a login prompt. It then sums the cart lines and
     * starts the first invoice request through onSelfDeliveryChanged. Because it adds into the
     * total fields, it must run only once per screen.
     */
    private void populateCheckout() {
        if (hasServerToken()) {
            customerNameInput.setText(preferences.getFirstName() + " " + preferences.getLastName());
            customerMobileInput.setText(preferences.getPhone());
            placeOrderButton.setText(getResources().getString(R.string.text_pay_now));
        } else {
            placeOrderButton.setText(getResources().getString(R.string.text_login));
        }

        countryCodeInput.setText(preferences.getCountryCode());
        deliveryAddressInput.setText(AppState.getInstance().getDeliveryAddress());
        for (CartProducts cartProducts : cart.getCartProducts()) {
            for (CartProductItems cartProductItems : cartProducts.getItems()) {
                // Example: an item priced 4.0 with 1.5 of specifications and a quantity of 2 adds
                // 8.0 to the subtotal, 3.0 to the specification total and 2 to the quantity.
                subtotalPrice = subtotalPrice + (cartProductItems.getItemPrice() * cartProductItems.getQuantity());
                specificationTotal = specificationTotal + (cartProductItems.getTotalSpecificationPrice() * cartProductItems.getQuantity());
                totalQuantity = totalQuantity + cartProductItems.getQuantity();
                for (Specifications specifications : cartProductItems.getSpecifications()) {
                    // Counts the chosen entries of each specification group once per line, without
                    // multiplying by quantity.
                    totalSpecifications = totalSpecifications + specifications.getList().size();
                }
            }
        }
        onSelfDeliveryChanged(selfDeliveryCheckBox.isChecked());
    }


    /**
     * Opens the date picker only for scheduled carts. A picked date updates its label and rechecks
     * store hours at the scheduled calendar.
     */
    private void pickScheduleDate() {
        if (cart.isScheduleOrder()) {
            cart.getSchedule().openDatePicker(CheckoutActivity.this, new OrderState.OnScheduleDateListener() {
                @Override
                public void onDateSet(Calendar calendar) {
                    scheduleDateText.setText(cart.getSchedule().getScheduleDateText());
                    applyStoreStatus(AppUtils.getStoreClosedStatus(CheckoutActivity.this, storeTimes, serverTime, cart.getTimeZone(), cart.isScheduleOrder(), cart.getSchedule().getScheduleCalendar()));
                }
            });
        }
    }

    /**
     * Asks the user to confirm a cash payment and calls payOrderCash on Yes. The early return
     * stops a second confirmation from replacing one already on screen.
     */
    private void showCashPaymentConfirm() {
        paymentType = 0;
        String  paymentMessage = getResources().getString(R.string.text_brafo_pay);
        if (paymentConfirmDialog != null && paymentConfirmDialog.isShowing()) {
            return;
        }
        paymentConfirmDialog = new YesNoDialog(CheckoutActivity.this, getResources().getString(R.string.text_verify_payment), getResources().getString(R.string.msg_are_you_sure_payment_Cash), getResources().getString(R.string.text_yes), getResources().getString(R.string.text_no)) {
            @Override
            public void onNoClick() {
                paymentConfirmDialog.dismiss();
            }

            @Override
            public void onYesClick() {
                paymentConfirmDialog.dismiss();
                // The check passes because paymentType was set to 0 above, and nothing in this
                // class sets any other value.
                if (paymentType == 0)
                    payOrderCash();
                // Closes the availability dialog created in onCreate, whether or not it was
                // showing.
                availabilityDialog.dismiss();
            }
        };
        if (!paymentConfirmDialog.isShowing()) {
            paymentConfirmDialog.show();
        }
    }


    /**
     * Shows a full-width chooser with a wallet button and a cash button. The wallet button closes
     * the chooser before confirming; the cash button leaves it open behind the confirmation.
     */
    private void showPaymentOptions() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_choss_payment_option);
        dialog.setCancelable(true);
        // The window size and transparent background are set after setContentView, so the layout's
        // own background shows at full width.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        walletPayButton = dialog.findViewById(R.id.tvPaymentName);
        walletPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showWalletPayConfirm();
                dialog.dismiss();

            }
        });
        cashPayButton = dialog.findViewById(R.id.tvPaymentcash);
        cashPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showCashPaymentConfirm();

            }
        });

        dialog.show();
    }
    /**
     * Follows the same flow as the cash confirmation but with the wallet message, and starts the
     * wallet payment on Yes. The place-order button also calls it directly once an order exists.
     */
    private void showWalletPayConfirm() {
        paymentType = 0;
        String  paymentMessage = getResources().getString(R.string.text_brafo_pay);
        if (paymentConfirmDialog != null && paymentConfirmDialog.isShowing()) {
            return;
        }
        paymentConfirmDialog = new YesNoDialog(CheckoutActivity.this, getResources().getString(R.string.text_verify_payment), getResources().getString(R.string.msg_are_you_sure_payment), getResources().getString(R.string.text_yes), getResources().getString(R.string.text_no)) {
            @Override
            public void onNoClick() {
                paymentConfirmDialog.dismiss();
            }

            @Override
            public void onYesClick() {
                paymentConfirmDialog.dismiss();
                if (paymentType == 0)
                    payWithWaafi();
                availabilityDialog.dismiss();
            }
        };
        if (!paymentConfirmDialog.isShowing()) {
            paymentConfirmDialog.show();
        }
    }

    /**
     * Opens the time picker only for scheduled carts. A picked time updates its label and rechecks
     * store hours for the full scheduled calendar.
     */
    private void pickScheduleTime() {
        if (cart.isScheduleOrder()) {
            cart.getSchedule().openTimePicker(CheckoutActivity.this, new OrderState.OnScheduleTimeListener() {
                @Override
                public void onTimeSet(Calendar calendar) {
                    scheduleTimeText.setText(cart.getSchedule().getScheduleTimeText());
                    applyStoreStatus(AppUtils.getStoreClosedStatus(CheckoutActivity.this, storeTimes, serverTime, cart.getTimeZone(), cart.isScheduleOrder(), cart.getSchedule().getScheduleCalendar()));
                }
            });
        }
    }
    /**
     * Pays the current order payment in cash. If the result is paid and preferences say the order
     * already exists, checkout finishes directly; if the order does not exist yet, createOrder2
     * creates it. An unpaid result shows a failure toast, and a server error shows its code.
     */
    private void payOrderCash() {
        AppUtils.showProgressDialog(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cart_unique_token", preferences.getCartUniqueToken());
            jsonObject.put("cart_id", cart.getCartId());
            jsonObject.put("phone", preferences.getPhone());
            jsonObject.put("country_code", preferences.getCountryCode());
            jsonObject.put("server_token", preferences.getServerToken());
            jsonObject.put("user_id", preferences.getUserId());
            // This request marks cash true and the other payment modes false, with payment_id 0.
            // The wallet request uses payment_id 1.
            jsonObject.put("is_payment_mode_waafi", "false");
            jsonObject.put("is_payment_mode_cash", true);
            jsonObject.put("is_brafo_payment_mode", false);
            jsonObject.put("payment_id", 0);
            jsonObject.put("order_payment_id", cart.getOrderPaymentId());
            jsonObject.put("country_id", cart.getCountryId());
            jsonObject.put("order_type", 7);
            // The referral phone and the free-text destination address are read straight from
            // their fields and may be empty.
            jsonObject.put("referral_phone", referPhoneInput.getText().toString());
            jsonObject.put("destination_addresses", destinationAddressInput.getText().toString());
        } catch (JSONException e) {
            AppLogger.handleThrowable("Const.Tag.PAYMENT_ACTIVITY", e);
        }
        Call<IsSuccessResponse> responseCall = RetrofitClient.getRetrofit().create(ApiInterface.class).payOrderPayment(RetrofitClient.jsonObjectBody(jsonObject));
        responseCall.enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                if (tracker.isResponseValid(response)) {
                    AppUtils.dismissProgressDialog();
                    if (response.body().isSuccess()) {
                        // isPaymentPaid separates a paid result from one the server accepted but
                        // did not mark paid; the latter only shows the failure toast.
                        if (response.body().isPaymentPaid()) {
                            AppUtils.showMessageCodeStringToast(response.body().getMessage(), CheckoutActivity.this);
                            // When the order already exists, the same reset as in createOrder2
                            // runs here: a new cart token, the cart and schedule cleared, and the
                            // thank-you screen.
                            if (preferences.isOrderCreated()) {
                                preferences.setCartUniqueToken(AppUtils.generateRandomString());
                                preferences.setCheckoutPending(false);
                                cart.clearCart();
                                cart.setSchedule(null);
                                openThankYou();
                            } else {
                                createOrder2(true);
                            }
                        } else {
                            AppUtils.showToast(getResources().getString(R.string.msg_payment_flied), CheckoutActivity.this);
                        }
                    } else {
                        AppUtils.showErrorCodeToast(response.body().getErrorCode(), CheckoutActivity.this);
                    }
                }
            }
            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                AppUtils.dismissProgressDialog();
                AppLogger.handleThrowable("Const.Tag.PAYMENT_ACTIVITY", t);
            }
        });
    }
    /**
     * Adds one destination's distance and minutes to the running totals and its entry to
     * distances. Example: a totalTime of 24 and a value of 12.9 give (int) 36.9 = 36.
     */
    private void addDistance(double value, double d, Distances distance) {
        totalDistance = totalDistance + d;
        totalTime = (int) (totalTime + value);
        distances.add(distance);
    }

    /**
     * Pays through the wallet payment endpoint, after first telling the user to check their phone
     * for confirmation. A paid result finishes checkout or creates the order, as in the cash flow.
     * Any other valid result replaces the message with the invalid-payment text.
     */
    private void payWithWaafi() {
        paymentMessageText.setVisibility(View.VISIBLE);
        paymentMessageText.setText(getResources().getString(R.string.text_check_your_phone_for_confirmation));
        AppUtils.showProgressDialog(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cart_unique_token", preferences.getCartUniqueToken());
            jsonObject.put("cart_id", cart.getCartId());
            jsonObject.put("phone", preferences.getPhone());
            jsonObject.put("country_code", preferences.getCountryCode());
            jsonObject.put("server_token", preferences.getServerToken());
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("is_payment_mode_cash", false);
            jsonObject.put("is_brafo_payment_mode", true);
            // Wallet payments send payment_id 1 and also pass paymentType as "type".
            jsonObject.put("payment_id", 1);
            jsonObject.put("order_payment_id", cart.getOrderPaymentId());
            jsonObject.put("country_id", cart.getCountryId());
            jsonObject.put("order_type", 7);
            jsonObject.put("referral_phone", referPhoneInput.getText().toString());
            jsonObject.put("destination_addresses", destinationAddressInput.getText().toString());
            jsonObject.put("type", paymentType);
        } catch (JSONException e) {
            AppLogger.handleThrowable("Const.Tag.PAYMENT_ACTIVITY", e);
        }
        Call<IsSuccessWaafiResponse> responseCall = RetrofitClient.getRetrofit().create(ApiInterface.class).pay_order_payment_waafi(RetrofitClient.jsonObjectBody(jsonObject));
        responseCall.enqueue(new Callback<IsSuccessWaafiResponse>() {
            @Override
            public void onResponse(Call<IsSuccessWaafiResponse> call, Response<IsSuccessWaafiResponse> response) {
                if (tracker.isResponseValid(response)) {
                    AppUtils.dismissProgressDialog();
                    // The call must be both successful and paid; a successful call that is not
                    // paid takes the invalid-payment branch.
                    if (response.body().isSuccess() && response.body().isPaymentPaid()) {
                        if (preferences.isOrderCreated()) {
                            preferences.setCartUniqueToken(AppUtils.generateRandomString());
                            preferences.setCheckoutPending(false);
                            cart.clearCart();
                            cart.setSchedule(null);
                            openThankYou();
                        } else {
                            createOrder2(false);
                        }

                    } else {
                        paymentMessageText.setText(getResources().getString(R.string.text_invalid_renlaro_pay_msg));
                    }
                }
            }
            @Override
            public void onFailure(Call<IsSuccessWaafiResponse> call, Throwable t) {
                AppLogger.handleThrowable("Const.Tag.PAYMENT_ACTIVITY", t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Applies a promo code to the invoice's order payment stored on the cart. On success it
     * redraws the invoice from the response; on failure it shows the error code.
     */
    private void applyPromo(String promoCode) {
        AppUtils.showProgressDialog(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_token", preferences.getServerToken());
            // Uses the logged-in user id and the invoice order payment id. The payment calls send
            // getUserId and getOrderPaymentId instead.
            jsonObject.put("user_id", preferences.getLoggedInUserId());
            jsonObject.put("order_payment_id", cart.getInvoiceOrderPaymentId());
            jsonObject.put("promo_code_name", promoCode);
        } catch (JSONException e) {
            AppLogger.handleThrowable("Const.Tag.CHECKOUT_ACTIVITY", e);
        }
        RetrofitClient.getRetrofit().create(ApiInterface.class)
                .applyPromoCode(RetrofitClient.jsonObjectBody(jsonObject))
                .enqueue(new Callback<InvoiceResponse>() {
                    @Override
                    public void onResponse(Call<InvoiceResponse> call, Response<InvoiceResponse> response) {
                        if (tracker.isResponseValid(response)) {
                            AppUtils.dismissProgressDialog();
                            if (response.body().isSuccess()) {
                                showInvoice(response);
                            } else {
                                AppUtils.showErrorCodeToast(response.body().getErrorCode(), CheckoutActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<InvoiceResponse> call, Throwable t) {
                        AppUtils.dismissProgressDialog();
                        AppLogger.handleThrowable("Const.Tag.CHECKOUT_ACTIVITY", t);
                    }
                });
    }

    /**
     * Locks or unlocks the contact and address fields. Disabled fields also lose touch focus, so a
     * locked form can be neither typed in nor focused by tapping.
     */
    private void setFormEditable(boolean isEditable) {
        customerNameInput.setFocusableInTouchMode(isEditable);
        countryCodeInput.setFocusableInTouchMode(isEditable);
        customerMobileInput.setFocusableInTouchMode(isEditable);
        deliveryNoteInput.setFocusableInTouchMode(isEditable);

        customerNameInput.setEnabled(isEditable);
        countryCodeInput.setEnabled(isEditable);
        customerMobileInput.setEnabled(isEditable);
        deliveryNoteInput.setEnabled(isEditable);

        deliveryLocationIcon.setEnabled(isEditable);
        // This line decides the final state: the map icon and the address field are enabled only
        // for delivery on an unlocked form.
        deliveryLocationIcon.setEnabled(!selfDeliveryCheckBox.isChecked() && isEditable);
        deliveryAddressInput.setEnabled(!selfDeliveryCheckBox.isChecked() && isEditable);
    }

    /**
     * Redraws the invoice list from the response's order payments and recomputes the four totals
     * from zero. Example: two payments with user-pay amounts of 10 and 5 give a userPayTotal of
     * 15.
     */
    private void showInvoice(Response<InvoiceResponse> response) {
        ArrayList<OrderPayment> orderPayments = response.body().getOrderPayment();
        cart.getCurrencySign();
        invoiceList.setLayoutManager(new LinearLayoutManager(this));
        invoiceList.setNestedScrollingEnabled(false);
        // The items come from tracker.buildInvoiceItems with the preferences currency, and a new
        // adapter replaces the old one on every call.
        invoiceList.setAdapter(new InvoiceAdapter(tracker.buildInvoiceItems(orderPayments, preferences.getCurrency(), true)));
        userPayTotal = 0;
        invoiceTotal = 0;
        deliveryPriceTotal = 0;
        tipTotal=0;
        for(OrderPayment orderPayment:orderPayments){
            userPayTotal +=orderPayment.getUserPayPayment();
            invoiceTotal += orderPayment.getTotal();
            deliveryPriceTotal += orderPayment.getTotalDeliveryPrice();
            tipTotal +=orderPayment.getTip_payment();
        }
    }

    /**
     * A closed store hides the place-order button and shows the reopening text from the result; an
     * open store does the reverse.
     */
    private void applyStoreStatus(StoreClosedResult storeClosedResult) {
        if (storeClosedResult.isStoreClosed()) {
            placeOrderButton.setVisibility(View.GONE);
            reopenAtText.setVisibility(View.VISIBLE);
            reopenAtText.setText(storeClosedResult.getReOpenAt());
        } else {

            placeOrderButton.setVisibility(View.VISIBLE);
            reopenAtText.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the ASAP and schedule checkboxes opposite each other. Schedule mode needs
     * cart.getSchedule() to be non-null and shows its saved date and time, or prompt labels when
     * they are empty. ASAP mode hides the date row and drops the schedule.
     */
    private void setScheduleMode(boolean isSchedule) {
        if (isSchedule) {
            scheduleOrderCheckBox.setChecked(true);
            scheduleDateLayout.setVisibility(View.VISIBLE);
            aspsCheckBox.setChecked(false);

            if (!TextUtils.isEmpty(cart.getSchedule().getScheduleDateText())) {
                scheduleDateText.setText(cart.getSchedule().getScheduleDateText());
            } else {
                scheduleDateText.setText(getResources().getString(R.string.text_schedule_a_date));
            }
            if (!TextUtils.isEmpty(cart.getSchedule().getScheduleTimeText())) {
                scheduleTimeText.setText(cart.getSchedule().getScheduleTimeText());
            } else {
                scheduleTimeText.setText(getResources().getString(R.string.text_set_time));
            }
        } else {
            // These checkboxes use click listeners, so setting them from code does not call
            // onClick again.
            aspsCheckBox.setChecked(true);
            scheduleOrderCheckBox.setChecked(false);
            scheduleDateLayout.setVisibility(View.GONE);
            cart.setSchedule(null);
        }
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    /**
     * Binds the form views, caps the mobile number at 15 characters, gives both option lists a
     * horizontal layout, and starts with the form locked.
     */
    protected void initViews() {

        customerNameInput = (EditText) findViewById(R.id.etCustomerName);
        customerMobileInput = (EditText) findViewById(R.id.etCustomerMobile);
        deliveryAddressInput = (EditText) findViewById(R.id.etCustomerDeliveryAddress);
        deliveryNoteInput = (EditText) findViewById(R.id.etDeliveryAddressNote);
        placeOrderButton = (MyFontButton) findViewById(R.id.btnPlaceOrder);
        invoiceTotalText = (MyAppTitleFontTextView) findViewById(R.id.tvInvoiceOderTotal);
        invoiceList = (RecyclerView) findViewById(R.id.rcvInvoice);
        promoCodeInput = (EditText) findViewById(R.id.etPromoCode);
        promoApplyText = (MyFontTextView) findViewById(R.id.tvPromoCodeApply);
        deliveryLocationIcon = (ImageView) findViewById(R.id.ivDeliveryLocation);
        reopenAtText = (MyFontTextView) findViewById(R.id.tvReopenAt);
        freeShippingIcon = (ImageView) findViewById(R.id.ivFreeShipping);
        selfDeliveryCheckBox = (CustomFontCheckBox) findViewById(R.id.cbSelfDelivery);


        TextView   tag2 = (TextView) findViewById(R.id.tag2);
        TextView   tag1 = (TextView) findViewById(R.id.tag1);
        aspsLayout = (LinearLayout) findViewById(R.id.llAsps);
        scheduleDateLayout = (LinearLayout) findViewById(R.id.llScheduleDate);
        scheduleOrderLayout = (LinearLayout) findViewById(R.id.llScheduleOrder);
        scheduleDateText = (MyAppTitleFontTextView) findViewById(R.id.tvScheduleDate);
        scheduleTimeText = (MyAppTitleFontTextView) findViewById(R.id.tvScheduleTime);
        countryCodeInput = (EditText) findViewById(R.id.etCustomerCountryCode);
        confirmDetailIcon = (ImageView) findViewById(R.id.ivConfirmDetail);
        confirmDetailText = (MyFontTextView) findViewById(R.id.tvConfirmDetail);
        paymentMessageText=(MyFontTextView) findViewById(R.id.tvPaymentMessage);

        scheduleOrderCheckBox = (CustomFontCheckBox) findViewById(R.id.cbScheduleOrder);
        aspsCheckBox = (CustomFontCheckBox) findViewById(R.id.cbAsps);

        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(15);
        customerMobileInput.setFilters(FilterArray);
        selfPickupLayout = (LinearLayout) findViewById(R.id.llSelfPickupDelivery);
        deliveryServicesList = (RecyclerView) findViewById(R.id.rcvDeliveryServices);
        tipPaymentList = (RecyclerView) findViewById(R.id.rcvTippayment);
        submitTipButton = (Button) findViewById(R.id.submiting);
        deliveryServicesLayout = (LinearLayout) findViewById(R.id.llDeliveryServices);
        tipPaymentLayout= (LinearLayout) findViewById(R.id.llTip_payment);
        otherTipInput = (EditText) findViewById(R.id.othersDescr);

        // Each RecyclerView needs its own LayoutManager, so two identical horizontal managers are
        // built.
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(CheckoutActivity.this);
        horizontalLayoutManagaer.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager horizontalLayoutManagaer2
                = new LinearLayoutManager(CheckoutActivity.this);
        horizontalLayoutManagaer2.setOrientation(LinearLayoutManager.HORIZONTAL);

        deliveryServicesList.setLayoutManager(horizontalLayoutManagaer);
        tipPaymentList.setLayoutManager(horizontalLayoutManagaer2);
        setFormEditable(false);
    }

    /**
     * Checks the name, then the phone, then the delivery address, and stops at the first problem,
     * which alone gets the error and the focus. It returns true when no error message was set.
     */
    protected boolean validateForm() {


        String customerName = customerNameInput.getText().toString().trim();
        String customerMobileNumber = customerMobileInput.getText().toString().trim();
        String customerDeliveryAddress = deliveryAddressInput.getText().toString();
        String errorMessage = null;

        if (TextUtils.isEmpty(customerName)) {
            errorMessage = getString(R.string.msg_please_enter_valid_name);
            customerNameInput.setError(errorMessage);
            customerNameInput.requestFocus();
        } else if (!Patterns.PHONE.matcher(customerMobileNumber).matches()) {
            errorMessage = getString(R.string.msg_please_enter_valid_mobile_number);
            customerMobileInput.setError(errorMessage);
            customerMobileInput.requestFocus();
        } else if (TextUtils.isEmpty(customerDeliveryAddress)) {
            errorMessage = getString(R.string.msg_plz_enter_valid_place_address);
            deliveryAddressInput.setError(errorMessage);
            deliveryAddressInput.requestFocus();
        }
        // Example: an empty name together with an invalid phone reports only the name error.
        return TextUtils.isEmpty(errorMessage);
    }

    @Override
    public void onLocationStateChanged(boolean isLocationEnabled) {
        // Losing location shows the base class confirm dialog and regaining it dismisses the
        // dialog; connectivity below is handled the same way.
        if (isLocationEnabled) {
            dismissConfirmDialog();
        } else {
            showConfirmDialog();
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            dismissConfirmDialog();
        } else {
            showConfirmDialog();
        }
    }

    /**
     * Connects the views to this activity's click and editor handlers.
     */
    protected void setListeners() {

        // The promo field and its apply link are enabled only when a session exists.
        promoApplyText.setEnabled(hasServerToken());
        promoCodeInput.setEnabled(hasServerToken());
        placeOrderButton.setOnClickListener(this);
        promoApplyText.setOnClickListener(this);
        promoCodeInput.setOnEditorActionListener(this);
        deliveryLocationIcon.setOnClickListener(this);
        scheduleDateText.setOnClickListener(this);
        scheduleTimeText.setOnClickListener(this);
        // Unlike the click listeners here, a change listener also fires when code calls
        // setChecked, as the pickup button in the radius dialog does.
        selfDeliveryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                onSelfDeliveryChanged(isChecked);
            }
        });
        confirmDetailIcon.setOnClickListener(this);
        confirmDetailText.setOnClickListener(this);
        aspsCheckBox.setOnClickListener(this);
        scheduleOrderCheckBox.setOnClickListener(this);
        deliveryAddressInput.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // For request code 2 with an OK result, the returned destination is shown and the form
            // is locked. This happens only when the form is valid and the cart has at least one
            // destination address.
            if (requestCode == 2 && validateForm() && !cart.getDestinationAddressList().isEmpty()) {
                deliveryAddressInput.setText(cart.getDestinationAddress());
                setFormEditable(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides back to the previous screen, the reverse of the thank-you transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // Dispatches taps on the views registered in setListeners by view id.
        switch (view.getId()) {
            case R.id.btnPlaceOrder:

                // Without a session the button reads "Login" and opens the login; an invalid form
                // keeps its error shown. Once an order exists, the payment chooser is skipped.
                if (!hasServerToken()) {
                    openLoginActivity(this);
                } else if (!validateForm()) {
                    break;
                } else if(preferences.isOrderCreated()){
                    showWalletPayConfirm();
                }else{
                    showPaymentOptions();
                }
                break;

            case R.id.tvPromoCodeApply:
                // A blank or whitespace-only code is rejected with a toast before any request is
                // sent.
                if (TextUtils.isEmpty(promoCodeInput.getText().toString().trim())) {
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid_promo_code), this);
                } else {
                    applyPromo(promoCodeInput.getText().toString().trim());
                }
                break;
            case R.id.tvScheduleDate:
                pickScheduleDate();
                break;
            case R.id.tvScheduleTime:
                pickScheduleTime();
                break;

            case R.id.cbAsps:
                setScheduleMode(false);
                // Store hours are rechecked for now only after an invoice response has supplied
                // the server time and the cart has a time zone.
                if (!TextUtils.isEmpty(serverTime) && !TextUtils.isEmpty(cart.getTimeZone())) {
                    applyStoreStatus(AppUtils.getStoreClosedStatus(CheckoutActivity.this, storeTimes, serverTime, cart.getTimeZone(), false, null));
                }
                break;
            case R.id.cbScheduleOrder:
                // Each tap attaches a new schedule with the app's time zone, replacing any earlier
                // date and time, before the mode is applied.
                OrderState orderState = new OrderState(AppState.getInstance().getTimeZone());
                cart.setSchedule(orderState);
                setScheduleMode(cart.isScheduleOrder());
                break;
            case R.id.tvConfirmDetail:
                // The name field's enabled state shows whether the form is unlocked. Saving
                // validates the form, locks it, relabels the link and sends the details with
                // updateUserInfo.
                if(customerNameInput.isEnabled()){

                    if (validateForm()) {
                        setFormEditable(false);
                        confirmDetailText.setText(getResources().getString(R.string.text_change_address));
                        updateUserInfo();
                    }
                }else{

                    // Unlocking relabels the link to "save" and reopens the fields without
                    // contacting the server.
                    confirmDetailText.setText(getResources().getString(R.string.text_save_address));
                    setFormEditable(true);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        initToolbar();
        toolbarSearchText.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        timerText = (TextView) findViewById(R.id.timerValue);
         tipAmountText = (TextView) findViewById(R.id.lblTipAmount);
        timerStartButton = (Button) findViewById(R.id.startButton);
        referPhoneLayout = (LinearLayout) findViewById(R.id.lay_order_referphone);
        headerLayout = (LinearLayout) findViewById(R.id.lay_header);
        referPhoneInput = (EditText) findViewById(R.id.tvorder_referphone);

        destinationAddressInput = (EditText) findViewById(R.id.etXafadda);


        othersDescriptionLayout = (LinearLayout) findViewById(R.id.iD_otherDESCR);
        // These lists must exist before populateCheckout starts the invoice request, whose
        // response clears and refills them.
        paymentOptions = new ArrayList<>();
        services = new ArrayList<>();
        tipPayments = new ArrayList<>();
        initViews();
        setListeners();
        // Views and listeners are set up before this call because it reads the pickup checkbox and
        // may start the first invoice request.
        populateCheckout();
        isFirstLoad = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(getResources().getString(R.string.text_checking_availability));
        builder.setCancelable(false);
        availabilityDialog = builder.create();
        // One Timer serves the whole screen, and its tasks run on a background thread.
        stopwatchTimer = new Timer();

        timerStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopwatch ticking once per second, shown as hh:mm:ss
                stopwatchTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // Timer tasks run off the main thread, so the label update is posted to
                        // the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(seconds == 60){
                                    timerText.setText(String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                                    minutes = seconds/60;
                                    seconds = seconds % 60;
                                    hours = minutes / 60;


                                }
                                seconds++;

                                timerText.setText(String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                            }
                        });

                    }
                }, 0, 1000);
            }
        });


        // An empty vehicle adapter is attached so the list has one before any response. Each
        // response and each tap replace it.
        serviceAdapter = new VehicleAdapter(CheckoutActivity.this, services, selectedTipIndex);
        deliveryServicesList.setAdapter(serviceAdapter);
        // Tapping a vehicle highlights it by rebuilding the adapter, records its position and id,
        // and fetches the invoice again with the new vehicle_id.
        deliveryServicesList.addOnItemTouchListener(new RecyclerTouchListener(this, deliveryServicesList, new ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                 serviceAdapter = new VehicleAdapter(CheckoutActivity.this, services, position);
                deliveryServicesList.setAdapter(serviceAdapter);
                selectedServiceIndex = position;
                vehicleId = services.get(position).getVehicle_id();
                fetchDeliveryInvoice(0,0,distances);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // The tip list starts with an empty adapter at position 0. Each response rebuilds it with
        // selectedTipIndex.
        tipAdapter = new TipPaymentAdapter(CheckoutActivity.this, tipPayments, preferences.getCurrency(), 0);
        tipPaymentList.setAdapter(tipAdapter);
        tipPaymentList.addOnItemTouchListener(new RecyclerTouchListener(this, tipPaymentList, new ItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                tipAdapter = new TipPaymentAdapter(CheckoutActivity.this, tipPayments, preferences.getCurrency(), position);
                tipPaymentList.setAdapter(tipAdapter);
                selectedTipIndex = position;
                // The value, id and type are copied from the tapped entry, and the id becomes
                // tip_payment_id in the next request.
                tipValue = tipPayments.get(position).getTipPaymentValue();
                tipPaymentId = tipPayments.get(position).getId();
                tipType = tipPayments.get(position).getTipPaymentType();
                othersDescriptionLayout.setVisibility(View.GONE);
                // Example: a percentage tip of 10.0 shows "10.0%", while a fixed tip of 2.5 shows
                // the currency, a tab and "2.5".
                if (Objects.equals(tipType, "Percentage")) {
                   tipAmountText.setText(tipPayments.get(position).getTipPaymentValue().toString()+"%");
                    tipLabel =tipPayments.get(position).getTipPaymentValue().toString()+"%";
                }else{
                    tipAmountText.setText(preferences.getCurrency()+"\t"+tipPayments.get(position).getTipPaymentValue().toString());
                    tipLabel =preferences.getCurrency()+"\t"+tipPayments.get(position).getTipPaymentValue().toString();
                }

                // The invoice is fetched again with the new tip before the "Other" input appears.
                // The custom amount is sent later by the submit button.
                fetchDeliveryInvoice(0,0,distances);

                // Picking "Other" relabels the amount and shows the custom input row.
                if (Objects.equals(tipType, "Other")) {
                    tipAmountText.setText("Other");
                    othersDescriptionLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        submitTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty input or the text "0" gets an error on the field. The label then shows
                // the typed text with a percent sign or the currency, depending on the current
                // tipType.
                if(TextUtils.isEmpty(otherTipInput.getText().toString())){
                    String message = getString(R.string.text_enter_tip_hint);
                    otherTipInput.setError(message);
                }
                if(otherTipInput.getText().toString().equals("0")){
                    String message = getString(R.string.text_0);
                    otherTipInput.setError(message);
                }
                if (Objects.equals(tipType, "Percentage")) {
                    tipAmountText.setText(otherTipInput.getText().toString()+"%");
                }else{
                    tipAmountText.setText(preferences.getCurrency()+"\t"+otherTipInput.getText().toString());
                }

                // The typed text is stored as otherTipAmount, and the invoice is fetched again so
                // it is sent in tipPaymeny_other_amount.
                otherTipAmount = otherTipInput.getText().toString();
                fetchDeliveryInvoice(0,0,distances);
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Pressing Done on the promo field acts like tapping the apply link, and returning true
        // consumes the action. Other fields and actions get the default handling.
        if (textView.getId() == R.id.etPromoCode && actionId == EditorInfo.IME_ACTION_DONE) {
            if (TextUtils.isEmpty(promoCodeInput.getText().toString().trim())) {
                AppUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid_promo_code), this);
            } else {
                applyPromo(promoCodeInput.getText().toString().trim());
            }
            return true;
        }
        return false;
    }
}
