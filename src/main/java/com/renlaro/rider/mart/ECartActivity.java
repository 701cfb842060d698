/*
 * Shows the mart cart, lets the user change quantities, choose delivery or self-pickup, a delivery
 * service, a tip and a schedule, and then place the order by dragging a seek bar. loadCart
 * rebuilds the cart from the server and always ends in refreshDeliveryMode. That step either
 * measures straight-line distances to the delivery locations or sends zeros, and then
 * fetchDeliveryInvoice fills the invoice, payment options, services, tips and store-hours state.
 * Dragging the bar past 95 posts a cash payment, or opens a payment dialog whose confirm button
 * posts a wallet payment; a paid result leads to createOrder3, which opens order tracking. A map
 * view follows the device location through LocationHelper callbacks and animates a marker and the
 * camera.
 */
package com.renlaro.rider.mart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.component.CustomFontCheckBox;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.CartOrderNew;
import com.renlaro.rider.mart.models.datamodels.CartProductItems;
import com.renlaro.rider.mart.models.datamodels.CartProducts;
import com.renlaro.rider.mart.models.datamodels.Destination;
import com.renlaro.rider.mart.models.datamodels.Distances;
import com.renlaro.rider.mart.models.datamodels.ItemtoAddCart;
import com.renlaro.rider.mart.models.datamodels.Order;
import com.renlaro.rider.mart.models.datamodels.OrderPayment;
import com.renlaro.rider.mart.models.datamodels.PaymentOptions;
import com.renlaro.rider.mart.models.datamodels.Service;
import com.renlaro.rider.mart.models.datamodels.Specifications;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.datamodels.StoreClosedResult;
import com.renlaro.rider.mart.models.datamodels.StoreTime;
import com.renlaro.rider.mart.models.datamodels.Stores;
import com.renlaro.rider.mart.models.datamodels.TipPayemnts;
import com.renlaro.rider.mart.models.datamodels.UserUpdate;
import com.renlaro.rider.mart.models.datamodels.Vehicle;
import com.renlaro.rider.mart.models.datamodels.payment_options;
import com.renlaro.rider.mart.models.responsemodels.AddCartResponse;
import com.renlaro.rider.mart.models.responsemodels.InvoiceResponse;
import com.renlaro.rider.mart.models.responsemodels.IsSuccessResponse;
import com.renlaro.rider.mart.models.responsemodels.IsSuccessWaafiResponse;
import com.renlaro.rider.mart.models.responsemodels.NewCartResponse;
import com.renlaro.rider.mart.models.responsemodels.UserResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.adapters.CartAdapter2;
import app.adapters.InvoiceAdapter;
import app.adapters.TipPaymentAdapter;
import app.adapters.VehicleAdapter;
import event.EventBus;
import order.OrderState;
import app.dialog.TwoButtonAlertDialog;
import listeners.ItemClickListener;
import listeners.RecyclerTouchListener;
import listeners.LocationStateListener;
import location.LocationStore;
import app.network.RetrofitClient;
import state.AppState;
import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.LatLngInterpolator;
import app.util.LocationHelper;
import wrappers.CartAdapterWrapper;
import wrappers.DecoratedAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fields used here but not declared here, such as cart, preferences, tracker, titleView and
 * backButton, come from BaseActivity. The LocationHelper listener methods (onConnected,
 * onConnectionFailed, onConnectionSuspended, onLocationChanged) and onMapReady are the callbacks
 * through which location fixes and the map reach this screen.
 */
public class ECartActivity extends BaseActivity
        implements LocationHelper.LocationConnectionListener, OnMapReadyCallback {

    /**
     * Passed to requestPermissions in checkLocationPermission; onRequestPermissionsResult acts
     * only on a result carrying this same value.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 2;
    /**
     * Static, so every instance of this screen shares one list. onCreate replaces it with a new
     * empty list, and each successful invoice clears and refills it in place. Because it is
     * refilled in place rather than replaced, a PaymentOptionsAdapter already holding it sees the
     * new options.
     */
    public static ArrayList<payment_options> paymentOptionsList;
    public static ArrayList<payment_options> paymentOptionsBackup;
    TextView deliveryTimeView;
    /**
     * Replaced by a new list in computeDistancesToBags and in the pickup branch of
     * refreshDeliveryMode, and appended to by addDistance, so it holds one entry per delivery
     * location measured in the latest delivery reload.
     */
    public ArrayList<Distances> distances;
    private MyFontTextView promoApplyView;
    private MyFontTextView reopenAtView;
    private MyFontTextView confirmDetailView;
    private MyFontTextView paymentMessageView;
    private MyFontTextView cashDescriptionView;
    private CustomFontCheckBox cashPaymentCheckBox;
    MapView mapView;
    private MyFontTextView paymentChooseView;
    MyAppTitleFontTextView deliveryServicesView;
    public RecyclerView bagsRecycler;
    private MyFontTextView paymentTypeView;
    MyAppTitleFontTextView pickupSelfView;
    private MyFontButton selectAddressButton;
    private LinearLayout selfPickupLayout;
    LinearLayout deliveryColorLayout;
    private MyFontButton startShoppingButton;
    private LinearLayout aspsLayout;
    TextView okView;
    TextView proceedToPayView;
    private LinearLayout scheduleDateLayout;
    LinearLayout addressLayout;
    TextView dialogMessageView;
    private LinearLayout scheduleOrderLayout;
    private GoogleMap mapController;
    TextView cashAlertYesView;
    private LinearLayout otherDescriptionLayout;
    Button loginToProceedButton;
    private MyAppTitleFontTextView scheduleDateView;
    private LatLng currentLatLng;
    private CartAdapter2 cartAdapter;
    private MyAppTitleFontTextView scheduleTimeView;
    private LocationStateListener locationCallback;
    private LinearLayout emptyLayout;
    private EditText customerNameEdit;
    private LocationHelper locationHelper;
    private LinearLayout addressInfoLayout;
    private EditText leaveOrderEdit;
    /**
     * Registered for location-provider changes at the end of onCreate and unregistered in
     * onDestroy, so it lives exactly as long as this instance.
     */
    private ProvidersChangedReceiver providersReceiver = new ProvidersChangedReceiver();
    private LinearLayout addItemLayout;
    private EditText customerMobileEdit;
    /**
     * Gate that lets only one camera animation run at a time. animateCamera clears it and its
     * finish or cancel callback sets it back. It starts false, so animateCamera does nothing until
     * centerOnCurrentLocation has set it true once.
     */
    private boolean cameraReady;
    private MyFontTextView addItemView;
    private EditText deliveryAddressEdit;
    private Marker myLocationMarker;
    private MyFontTextView emptyTextView;
    private EditText deliveryNoteEdit;
    private BaseActivity.NetworkListener connectionListener;
    private MyFontTextView changeAddressView;
    private EditText promoCodeEdit;
    private TextView deliveryDetailView;
    private MyFontTextView changeArrowView;
    private EditText countryCodeEdit;
    private TextView slideTextView;
    MyAppTitleFontTextView cartTotalView;
    private EditText othersDescrEdit;
    private MyFontTextView restaurantNameView;
    private ArrayList<JsonObject> pendingJsonItems;
    private ImageView deliveryLocationButton;
    RelativeLayout cartLayout2;
    private ArrayList<JsonObject> jsonItemsBuffer;
    private ImageView freeShippingIcon;
    EditText lastAddressEdit;
    private ArrayList<JsonObject> jsonItemsCache;
    private ImageView confirmDetailIcon;
    EditText normalAddressEdit;
    private CustomFontCheckBox aspsCheckBox;
    private SeekBar slideSeekBar;
    private MyFontTextView customerNameView;
    private CustomFontCheckBox scheduleOrderCheckBox;
    private ArrayList<PaymentOptions> paymentOptionsCache;
    private MyFontTextView cityStateView;
    private Button submitButton;
    private Dialog paymentDialog;
    private MyFontTextView customerAreaView;
    final com.google.gson.Gson gson = new com.google.gson.Gson();
    private Dialog listDialog;
    private MyFontTextView customerPhoneView;
    /**
     * Whole minutes summed by addDistance over all delivery locations; reset to 0 at the start of
     * computeDistancesToBags and sent as total_time by the delivery-tab, tip and submit paths.
     */
    public int totalTimeMinutes = 0;
    private RecyclerView dialogRecycler;
    ArrayList<Stores> stores;
    /**
     * Kilometres summed by addDistance over all delivery locations; reset together with
     * totalTimeMinutes and sent as total_distance.
     */
    public double totalDistance = 0.0;
    private PaymentOptionsAdapter listAdapter;
    JsonObject cartJson;
    private MyAppTitleFontTextView invoiceTotalView;
    private EditText pinEdit;
    String storeData;
    private RecyclerView invoiceRecycler;
    String storeId;
    private MyFontButton noButton;
    private CustomFontCheckBox selfDeliveryCheckBox;
    private MyFontButton confirmPinButton;
    /**
     * Closed flag of the first store in the last successful cart response.
     */
    private boolean storeClosed;
    /**
     * Latch for the seek bar: it is set once a cash order has been started during the current drag
     * and cleared whenever progress is 95 or below, so each pass beyond 95 starts at most one cash
     * payment.
     */
    private boolean cashOrderSlid;
    private MyAppTitleFontTextView paymentDialogMessageView;
    private LinearLayout deliveryServicesLayout;
    LinearLayout referLayout;
    LinearLayout tipLayout;
    private TextInputLayout pinInputLayout;
    private RecyclerView deliveryServicesRecycler;
    private RecyclerView tipRecycler;
    /**
     * Opening hours of every store in the last successful invoice. Together with serverTime and
     * the cart time zone it is what AppUtils.checkStoreClosed judges, both after an invoice and
     * after a schedule date or time is picked.
     */
    private List<StoreTime> storeTimes = new ArrayList<>();
    private MyFontEdittextView paymentTypeEdit;
    /**
     * Server clock text from the last successful invoice; empty until then, which is why the ASAP
     * handler checks it before re-evaluating closed state.
     */
    private String serverTime;
    private MyFontEdittextView currentPhoneEdit;
    VehicleAdapter deliveryServiceAdapter;
    private String deliveryPriceMessage;
    private LinearLayout phoneFocusLayout;
    List<Service> services;
    private double totalUserPay;
    private LinearLayout paymentTypeLayout;
    List<TipPayemnts> tipPayments;
    private double totalOrderPrice;
    /**
     * Id of the payment option chosen in the payment dialog, set either by the preselection in
     * showPaymentDialog or by a tap in PaymentOptionViewHolder.
     */
    private String selectedPaymentId;
    TipPaymentAdapter tipAdapter;
    private double totalDeliveryPrice;
    /**
     * Name of the chosen payment option; sent as payment_name by placeWaafiOrder.
     */
    private String selectedPaymentName;
    /**
     * Empty until a delivery service is tapped; sent as vehicle_id with every invoice request.
     */
    String vehicleId = "";
    private double totalTip;
    TextView totalView;
    private String enteredPin;
    /**
     * Value of the last tapped tip entry; only assigned in the tip click handler.
     */
    double tipValue = 0.0;
    private Typeface typeface;
    /**
     * Index of the tapped delivery service; each new VehicleAdapter built after an invoice
     * highlights this index, so the choice survives the reload.
     */
    int selectedServiceIndex = 0;
    MyFontTextView cashTotalView;
    /**
     * Index of the tapped tip; -1 means no tip is highlighted when the tip adapter is rebuilt
     * after an invoice.
     */
    int selectedTipIndex = -1;
    TextView tipAmountView;
    /**
     * Free-text tip amount sent as tipPaymeny_other_amount. It stays "0" until the submit button
     * copies the entered amount into it.
     */
    String tipOtherAmount = "0";
    double cartTotal = 0.0;
    /**
     * Tip type that decides whether amounts are labelled with "%" or with the currency sign. Set
     * from the first server tip after each invoice and from a tapped tip.
     */
    private String tipType = "";
    /**
     * Id of the tapped tip sent as tip_payment_id; empty until a tip is tapped, and "Other" for
     * the free-amount entry.
     */
    private String tipPaymentId = "";
    private String tipDisplayText = "";
    /**
     * One shared entry reset to id and type "Other", value 0, and appended as the last tip after
     * each successful invoice.
     */
    private TipPayemnts otherTip = new TipPayemnts();
    int itemCount = 0;
    int storeCount = 0;
    int productCount = 0;
    /**
     * Sent as "type" in placeWaafiOrder; it is not changed anywhere in this class, so the request
     * carries 0.
     */
    int paymentType = 0;
    String defaultPaymentLabel = "Pay by cash";
    /**
     * Totals filled by populateCartSummary, which runs once from onCreate and adds to them.
     * Quantity is counted per unit, so an item with quantity 3 adds 3.
     */
    private int totalItemQuantity = 0;
    private int totalSpecificationCount = 0;
    private double totalItemPrice = 0.0;
    private double totalSpecificationPrice = 0.0;
    /**
     * Latest device fix, from onLocationChanged or centerOnCurrentLocation; set to null when the
     * location-settings request is cancelled.
     */
    private Location lastLocation = null;

    /**
     * Registers this activity as the helper's connection listener. It must run before onResume,
     * because checkLocationPermission there calls locationHelper; onCreate keeps that order.
     */
    private void initLocationHelper() {
        locationHelper = new LocationHelper(this);
        locationHelper.setLocationConnectionListener(this);
    }

    /**
     * Each call builds a new CartAdapter2 from the cart's product list and the latest stores,
     * wrapped in CartAdapterWrapper and DecoratedAdapter. cartAdapter keeps the inner adapter so
     * that decrementItem's notifyDataSetChanged reaches the rows. It finishes by refreshing the
     * total label.
     */
    private void setupCartRecycler() {
        bagsRecycler.setLayoutManager(new LinearLayoutManager(this));
        cartAdapter = new CartAdapter2(this, cart.getCartProductList(), stores) {
        };
        bagsRecycler.setAdapter(new DecoratedAdapter(new CartAdapterWrapper(cartAdapter)));
        updateCartTotal();
    }

    /**
     * The address block and pay button appear only when LocationStore holds an address. The phone
     * is country code and number joined with no separator, so "+1" and "5550100" show as
     * "+15550100".
     */
    private void updateAddressVisibility() {
        if (LocationStore.getInstance().getAddress() != null) {
            addressInfoLayout.setVisibility(View.VISIBLE);
            proceedToPayView.setVisibility(View.VISIBLE);
            customerNameView.setText(preferences.getFirstName() + " " + preferences.getLastName());
            customerPhoneView.setText(preferences.getCountryPhoneCode() + preferences.getPhone());
            customerAreaView.setText(LocationStore.getInstance().getAddress());
        } else {
            addressInfoLayout.setVisibility(View.GONE);
            proceedToPayView.setVisibility(View.GONE);
        }
    }

    /**
     * A server token (a logged-in user) prefills the name and mobile fields and labels the pay
     * button "pay now"; without a token it reads "login". The delivery time label is a fixed "40
     * min".
     */
    private void populateCartSummary() {
        if (hasServerToken()) {
            customerNameEdit.setText(preferences.getFirstName() + " " + preferences.getLastName());
            customerMobileEdit.setText(preferences.getPhone());
            proceedToPayView.setText(getResources().getString(R.string.text_pay_now));
        } else {
            proceedToPayView.setText(getResources().getString(R.string.text_login));
        }
        countryCodeEdit.setText(preferences.getCountryPhoneCode());
        deliveryAddressEdit.setText(LocationStore.getInstance().getAddress());
        deliveryTimeView.setText("40 min");

        // In onCreate this runs after loadCart has only been enqueued, so it reads whatever the
        // cart held before the server reply. Example: an item priced 2.5 with specification price
        // 0.5 and quantity 3 adds 7.5 and 1.5 to the two price totals and 3 to the quantity.
        for (CartProducts products : cart.getCartProducts()) {
            for (CartProductItems item : products.getItems()) {
                totalItemPrice += item.getItemPrice() * item.getQuantity();
                totalSpecificationPrice += item.getTotalSpecificationPrice() * item.getQuantity();
                totalItemQuantity += item.getQuantity();
                for (Specifications spec : item.getSpecifications()) {
                    totalSpecificationCount += spec.getList().size();
                }
            }
        }
    }

    /**
     * When extras exist, the "store_data" string is parsed as a JSON object and the result is not
     * kept, so the call only throws if the text is not a JSON object. It then titles the screen
     * and starts the cart load.
     */
    private void loadStoreFromIntent() {
        if (getIntent().getExtras() != null) {
            storeData = getIntent().getStringExtra("store_data");
            new JsonParser().parse(storeData).getAsJsonObject();
        }
        titleView.setText("Cart");
        // Called before bindViews in onCreate. That works because the Retrofit callback runs on
        // the main thread only after onCreate has returned and the views are bound.
        loadCart();
    }

    /**
     * Does nothing unless the cart has a schedule. After a date is chosen it refreshes the label
     * and re-runs the store-closed check against the scheduled calendar, which can hide the pay
     * button.
     */
    private void showScheduleDatePicker() {
        if (cart.isFutureOrder()) {
            cart.getSchedule().openDatePicker(this, new OrderState.OnScheduleDateListener() {
                @Override
                public void onDateSet(Calendar calendar) {
                    scheduleDateView.setText(cart.getSchedule().getDateText());
                    showStoreClosedState(AppUtils.checkStoreClosed(ECartActivity.this, storeTimes, serverTime, cart.getTimeZone(), cart.isFutureOrder(), cart.getSchedule().getCalendar()));
                }
            });
        }
    }

    /**
     * Returns at once while the list dialog is already showing, so repeated taps on the
     * payment-type row do not stack dialogs. The adapter is given the caller's list itself, so
     * selection flags changed by a row tap land in that list.
     */
    private void showPaymentOptionsDialog(ArrayList<payment_options> arrayList) {
        Dialog dialog = listDialog;
        if (dialog != null && dialog.isShowing()) return;

        listDialog = new Dialog(this);
        listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        listDialog.setContentView(R.layout.dialog_list);

        dialogRecycler = (RecyclerView) listDialog.findViewById(R.id.rcvDailog);
        dialogRecycler.setLayoutManager(new LinearLayoutManager(this));
        dialogRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        listAdapter = new PaymentOptionsAdapter(this, arrayList);
        dialogRecycler.setAdapter(listAdapter);

        listDialog.findViewById(R.id.btncancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listDialog != null) listDialog.dismiss();
            }
        });

        // Full-width sheet with content height, a transparent background so the layout's own shape
        // shows, anchored to the bottom; it can be cancelled by back or an outside tap.
        WindowManager.LayoutParams layoutParams = listDialog.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        listDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        listDialog.getWindow().setGravity(Gravity.BOTTOM);
        listDialog.getWindow().setAttributes(layoutParams);
        listDialog.setCancelable(true);

        if (!listDialog.isShowing()) listDialog.show();
    }

    /**
     * Same flow as the date picker: only with a schedule, then the label and the closed state are
     * refreshed from the scheduled calendar.
     */
    private void showScheduleTimePicker() {
        if (cart.isFutureOrder()) {
            cart.getSchedule().openTimePicker(this, new OrderState.OnScheduleTimeListener() {
                @Override
                public void onTimeSet(Calendar calendar) {
                    scheduleTimeView.setText(cart.getSchedule().getTimeText());
                    showStoreClosedState(AppUtils.checkStoreClosed(ECartActivity.this, storeTimes, serverTime, cart.getTimeZone(), cart.isFutureOrder(), cart.getSchedule().getCalendar()));
                }
            });
        }
    }

    /**
     * A new dialog is built only when none exists or the last one is closed. Because the seek bar
     * calls this for every progress value above 95, this check is what keeps one drag from opening
     * several dialogs. The dialog cannot be cancelled, so only its two buttons close it.
     */
    private void showPaymentDialog() {
        Dialog dialog = paymentDialog;
        if (dialog == null || !dialog.isShowing()) {
            paymentDialog = new Dialog(this);
            paymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            paymentDialog.setContentView(R.layout.dialog_payment);
            pinInputLayout = (TextInputLayout) paymentDialog.findViewById(R.id.tilPin);
            paymentTypeEdit = (MyFontEdittextView) paymentDialog.findViewById(R.id.etpaymentType);
            currentPhoneEdit = (MyFontEdittextView) paymentDialog.findViewById(R.id.currentphoneuser);
            phoneFocusLayout = (LinearLayout) paymentDialog.findViewById(R.id.phoneFocusDesaple);
            paymentTypeLayout = (LinearLayout) paymentDialog.findViewById(R.id.llpaymenttype);
            // All flags are cleared and option 0 is marked, so exactly one option shows as checked
            // in the list dialog. With an empty list nothing is preselected, and the earlier id
            // and name stay in place.
            if (ECartActivity.paymentOptionsList.size() > 0) {
                for (int i = 0; i < ECartActivity.paymentOptionsList.size(); i++) {
                    ECartActivity.paymentOptionsList.get(i).setSelected(false);
                }
                ECartActivity.paymentOptionsList.get(0).setSelected(true);
                selectedPaymentId = ((payment_options) ECartActivity.paymentOptionsList.get(0)).getId();
                // The selected payment id is stored as AppState's payment reference (the
                // coupon-code slot holds the invoice id). PaymentOptionViewHolder.onClick writes
                // the same value, so both paths must stay in step.
                AppState.getInstance().setPaymentReference(this.selectedPaymentId);
                String name = ((payment_options) ECartActivity.paymentOptionsList.get(0)).getName();
                this.selectedPaymentName = name;
                paymentTypeEdit.setText(name);
                // The phone field starts locked on the saved phone; tapping its wrapper unlocks
                // it. placeWaafiOrder sends whatever the field holds at confirm time.
                currentPhoneEdit.setEnabled(false);
                currentPhoneEdit.setText(preferences.getPhone());
                phoneFocusLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentPhoneEdit.setBackground(getResources().getDrawable(R.drawable.bg_color_affter));
                        currentPhoneEdit.requestFocus();
                        currentPhoneEdit.setEnabled(true);
                    }
                });
            }
            // Opens the option list over the same static list, so a tap there updates
            // paymentTypeEdit and the PIN field in this dialog.
            paymentTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPaymentOptionsDialog(paymentOptionsList);
                }
            });
            pinEdit = (EditText) paymentDialog.findViewById(R.id.etWPin);
            noButton = (MyFontButton) paymentDialog.findViewById(R.id.btnWNo);
            confirmPinButton = (MyFontButton) paymentDialog.findViewById(R.id.btnWYes);
            paymentDialogMessageView = (MyAppTitleFontTextView) paymentDialog.findViewById(R.id.tvDialogMessageEnable);
            confirmPinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enteredPin = pinEdit.getText().toString();
                    // The PIN is checked only while the PIN field is visible. Payment options with
                    // is_ussd == 1 hide it in PaymentOptionViewHolder.onClick.
                    if (pinInputLayout.getVisibility() != View.GONE) {
                        if (TextUtils.isEmpty(enteredPin)) {
                            AppUtils.showToast(getString(R.string.msg_enter_valid_pin), ECartActivity.this);
                            pinEdit.requestFocus();
                        } else if (!TextUtils.isEmpty(enteredPin)) {
                            // The trimmed PIN must be exactly four characters; "123" and "12345"
                            // are both rejected with a toast and the dialog stays open.
                            int length = pinEdit.getText().toString().trim().length();
                            if (length > 4 || length < 4) {
                                AppUtils.showToast(getString(R.string.msg_enter_valid_pin), ECartActivity.this);
                                pinEdit.requestFocus();
                                return;
                            }
                            placeWaafiOrder();
                            paymentDialog.dismiss();
                        }
                    } else {
                        // A wallet confirmed on the phone needs no PIN.
                        placeWaafiOrder();
                        paymentDialog.dismiss();
                    }
                }
            });
            // Cancelling returns the slider to 0, so the user has to drag it past 95 again, which
            // builds a fresh dialog.
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (paymentDialog != null) {
                        paymentDialog.dismiss();
                        slideSeekBar.setProgress(0);
                    }
                }
            });
            // Full width and content height, centred, with a transparent window background.
            WindowManager.LayoutParams layoutParams = this.paymentDialog.getWindow().getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            paymentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            paymentDialog.getWindow().setGravity(Gravity.CENTER);
            paymentDialog.getWindow().setAttributes(layoutParams);
            paymentDialog.setCancelable(false);
            if (!paymentDialog.isShowing()) {
                paymentDialog.show();
            }
        }
    }

    /**
     * Posts the cash payment for the current cart. A JSONException while building is only logged,
     * and the request is still sent with the keys added so far. If the server reports the payment
     * as paid, the pending cart is cleared locally before createOrder3 creates the order. A
     * network failure opens showCashAlert.
     */
    private void placeCashOrder() {
        AppUtils.showCustomProgressDialog(this, false);
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("cart_unique_token", preferences.getCartUniqueToken());
            jSONObject.put("cart_id", cart.getCartId());
            jSONObject.put("phone", preferences.getPhone());
            jSONObject.put("country_code", preferences.getCountryPhoneCode());
            jSONObject.put("server_token", preferences.getSessionToken());
            jSONObject.put("user_id", preferences.getUserId());
            jSONObject.put("is_payment_mode_waafi", "false");
            jSONObject.put("is_payment_mode_cash", true);
            jSONObject.put("is_brafo_payment_mode", false);
            jSONObject.put("payment_id", 0);
            jSONObject.put("order_payment_id", cart.getOrderPaymentId());
            jSONObject.put("country_id", cart.getCountryId());
            jSONObject.put("order_type", 7);
            jSONObject.put("order_Kitchen_detail", leaveOrderEdit.getText().toString());
            jSONObject.put("last_address", lastAddressEdit.getText().toString());
            jSONObject.put("normal_address", normalAddressEdit.getText().toString());

        } catch (JSONException jSONException) {
            AppLogger.handleException("PAYMENT_ACTIVITY", jSONException);
        }

        RetrofitClient.getRetrofit().create(ApiInterface.class).payOrderPayment(RetrofitClient.jsonObjectBody(jSONObject)).enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                // The body is read only when tracker.isSuccessful accepts the response; a success
                // flag of false with a paid flag also false shows the payment-failed toast.
                if (tracker.isSuccessful(response)) {
                    AppUtils.removeCustomProgressDialog();
                    if (response.body().isSuccess()) {
                        if (response.body().isPaymentPaid()) {
                            AppUtils.showMessageToast(response.body().getMessage(), ECartActivity.this);
                            if (preferences.isCartPending()) {
                                preferences.setLastOrderTime(AppUtils.getCurrentTime());
                                preferences.setCartPending(false);
                                cart.clearCart();
                                cart.setSchedule(null);
                            }
                            createOrder3(true);
                        } else {
                            AppUtils.showToast(getResources().getString(R.string.msg_payment_flied), ECartActivity.this);
                        }
                    }
                } else {
                    Toast.makeText(ECartActivity.this, "Sorry! Cash orders are not accepted right now", Toast.LENGTH_SHORT).show();
                    // An HTTP error has no body to read a message from.
                    if (response.body() != null) {
                        AppUtils.showMessageToast(response.body().getMessage(), ECartActivity.this);
                    }
                    AppUtils.removeCustomProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable th) {
                AppLogger.handleException("PAYMENT_ACTIVITY", th);
                // The cash alert's confirm button unchecks cash and moves the slider to 3, which
                // also clears cashOrderSlid through onProgressChanged.
                showCashAlert();
                AppUtils.removeCustomProgressDialog();
            }
        });
    }

    /**
     * Posts a wallet payment with the dialog's phone, the chosen payment name and the PIN read at
     * confirm time. When it is paid and the cart is pending, the cart is cleared and the orders
     * screen opened, and createOrder3 runs in either case. Its callback can later open tracking as
     * well.
     */
    private void placeWaafiOrder() {
        AppUtils.showCustomProgressDialog(this, false);
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("cart_unique_token", preferences.getCartUniqueToken());
            jSONObject.put("cart_id", cart.getCartId());
            jSONObject.put("phone", currentPhoneEdit.getText().toString());
            jSONObject.put("country_code", preferences.getCountryPhoneCode());
            jSONObject.put("server_token", preferences.getSessionToken());
            jSONObject.put("user_id", preferences.getUserId());
            jSONObject.put("is_payment_mode_cash", false);
            jSONObject.put("is_brafo_payment_mode", true);
            jSONObject.put("payment_id", 1);
            jSONObject.put("payment_name", selectedPaymentName);
            jSONObject.put("order_payment_id", cart.getOrderPaymentId());
            jSONObject.put("pin", enteredPin);
            jSONObject.put("country_id", cart.getCountryId());
            jSONObject.put("order_type", 7);
            jSONObject.put("order_Kitchen_detail", leaveOrderEdit.getText().toString());
            jSONObject.put("last_address", lastAddressEdit.getText().toString());
            jSONObject.put("normal_address", normalAddressEdit.getText().toString());
            jSONObject.put("type", paymentType);
        } catch (JSONException e) {
            AppLogger.handleException("Const.Tag.PAYMENT_ACTIVITY", e);
        }
        RetrofitClient.getRetrofit().create(ApiInterface.class).pay_order_payment_waafi(RetrofitClient.jsonObjectBody(jSONObject)).enqueue(new Callback<IsSuccessWaafiResponse>() {
            @Override
            public void onResponse(Call<IsSuccessWaafiResponse> call, Response<IsSuccessWaafiResponse> response) {
                if (tracker.isSuccessful(response)) {
                    AppUtils.removeCustomProgressDialog();
                    if (response.body().isSuccess() && response.body().isPaymentPaid()) {
                        if (preferences.isCartPending()) {
                            preferences.setLastOrderTime(AppUtils.getCurrentTime());
                            preferences.setCartPending(false);
                            cart.clearCart();
                            cart.setSchedule(null);
                            openOrders();
                        }
                        createOrder3(false);
                        return;
                    }
                    // Reached when the call succeeded but the payment is not both successful and
                    // paid.
                    AppUtils.showToast(getResources().getString(R.string.msg_payment_flied), ECartActivity.this);
                } else if (response.body() != null) {
                    AppUtils.showErrorMessage(response.body().getMessage(), ECartActivity.this);
                }
            }

            @Override
            public void onFailure(Call<IsSuccessWaafiResponse> call, Throwable th) {
                AppLogger.handleException("Const.Tag.PAYMENT_ACTIVITY", th);
                AppUtils.removeCustomProgressDialog();
            }
        });
    }

    /**
     * Sends the trimmed code with the cart's promo order-payment id; a successful reply re-renders
     * the invoice through applyOrderPayments, otherwise the server error code is shown as a toast.
     */
    private void applyPromoCode(String promoCode) {
        AppUtils.showCustomProgressDialog(this, false);
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("server_token", preferences.getSessionToken());
            jSONObject.put("user_id", preferences.getLoggedInUserId());
            jSONObject.put("order_payment_id", cart.getPromoOrderPaymentId());
            jSONObject.put("promo_code_name", promoCode);
        } catch (Exception e) {
            AppLogger.handleException("Const.Tag.CHECKOUT_ACTIVITY", e);
        }
        RetrofitClient.getRetrofit().create(ApiInterface.class).applyPromoCode(RetrofitClient.jsonObjectBody(jSONObject)).enqueue(new Callback<InvoiceResponse>() {
            @Override
            public void onResponse(Call<InvoiceResponse> call, Response<InvoiceResponse> response) {
                if (tracker.isSuccessful(response)) {

                    AppUtils.removeCustomProgressDialog();
                    if (response.body().isSuccess()) {
                        applyOrderPayments(response);
                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(), ECartActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<InvoiceResponse> call, Throwable th) {
                AppLogger.handleException("Const.Tag.CHECKOUT_ACTIVITY", th);
                AppUtils.removeCustomProgressDialog();
            }
        });
    }

    /**
     * Sends the item with the cart token and session to the removal endpoint. Both a success and a
     * network failure reload the whole cart, so the list matches the server, and that reload ends
     * in a new invoice request.
     */
    private void removeCartItem(ItemtoAddCart itemtoAddCart) {
        AppUtils.showCustomProgressDialog(this, false);
        CartOrderNew cartOrder = new CartOrderNew();
        cartOrder.setCart_unique_token(preferences.getCartUniqueToken());
        cartOrder.setServerToken(preferences.getSessionToken());
        cartOrder.setItem(itemtoAddCart);
        RetrofitClient.getRetrofit().create(ApiInterface.class).new_remove_item_from_cart(RetrofitClient.gsonBody(cartOrder)).enqueue(new Callback<AddCartResponse>() {
            @Override
            public void onResponse(Call<AddCartResponse> call, Response<AddCartResponse> response) {
                if (response.body() != null && response.body().isSuccess()) {
                    AppLogger.log("REMOVe_ITEM_CART_ERROR", String.valueOf(response.body().getMessage()));
                    AppUtils.removeCustomProgressDialog();
                    loadCart();
                }
                AppUtils.removeCustomProgressDialog();
            }

            @Override
            public void onFailure(Call<AddCartResponse> call, Throwable th) {
                AppLogger.handleException("PRODUCT_SPE_ACTIVITY", th);
                loadCart();
            }
        });
    }

    /**
     * The first payment's total fills both total labels; the invoice rows come from
     * tracker.parseInvoice. The four running totals are then reset and summed over every payment.
     * Example: two payments with totals 10 and 5 give totalOrderPrice 15, while the labels still
     * show 10.
     */
    private void applyOrderPayments(Response<InvoiceResponse> response) {
        ArrayList orderPayment = response.body().getOrderPayment();
        cart.getCurrency();
        invoiceRecycler.setLayoutManager(new LinearLayoutManager(this));
        invoiceRecycler.setNestedScrollingEnabled(false);
        // The size check guards get(0); an empty list leaves the labels unchanged but still
        // installs an adapter with no rows.
        if (orderPayment.size() != 0) {
            tracker.parseInvoice(orderPayment, preferences.getCurrencySign(), true);
            totalView.setText(preferences.getCurrencySign() + " " + AppUtils.formatDecimal(((OrderPayment) orderPayment.get(0)).getTotal()));
            cashTotalView.setText(preferences.getCurrencySign() + " " + AppUtils.formatDecimal(((OrderPayment) orderPayment.get(0)).getTotal()));
        }
        invoiceRecycler.setAdapter(new InvoiceAdapter(tracker.parseInvoice(orderPayment, preferences.getCurrencySign(), true)));
        Iterator it = orderPayment.iterator();
        totalUserPay = 0.0d;
        totalOrderPrice = 0.0d;
        totalDeliveryPrice = 0.0d;
        totalTip = 0.0d;
        while (it.hasNext()) {
            OrderPayment next = (OrderPayment) it.next();
            totalUserPay += next.getUserPayPayment();
            totalOrderPrice += next.getTotal();
            totalDeliveryPrice += next.getTotalDeliveryPrice();
            totalTip += next.getTip_payment();
        }
    }

    /**
     * The first fix adds a marker centred on the point; every later fix animates that same marker
     * with linear interpolation instead of adding another.
     */
    private void moveMapToLocation(LatLng latLng) {
        if (myLocationMarker == null) {
            Marker marker = mapController.addMarker(
                new MarkerOptions().position(latLng).title(getResources().getString(R.string.text_my_location))
            );
            myLocationMarker = marker;
            marker.setAnchor(0.5f, 0.5f);
            return;
        }
        animateMarkerTo(myLocationMarker, latLng, new LatLngInterpolator.Linear());
    }

    /**
     * Enables the my-location button, hides the compass and uses the normal map type; called once
     * from onMapReady.
     */
    private void configureMap() {
        mapController.getUiSettings().setMyLocationButtonEnabled(true);
        mapController.getUiSettings().setCompassEnabled(false);
        mapController.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * Keeps the current tilt, sets the given bearing and target at zoom 16 over 3000 ms. Clearing
     * cameraReady first makes calls that arrive during the animation return without effect, and
     * both finish and cancel reopen the gate.
     */
    private void animateCamera(float bearing, LatLng targetLatLng) {
        if (cameraReady) {
            cameraReady = false;
            CameraPosition position = CameraPosition.builder(mapController.getCameraPosition())
                .bearing(bearing)
                .target(targetLatLng)
                .zoom(16.0f)
                .build();
            mapController.animateCamera(CameraUpdateFactory.newCameraPosition(position), 3000, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    cameraReady = true;
                    AppLogger.log("CAMERA12", "FINISH12");
                }

                @Override
                public void onCancel() {
                    cameraReady = true;
                    AppLogger.log("CAMERA", "cancelling camera");
                }
            });
        }
    }

    /**
     * The minutes are added before the int cast, so a running total of 7 plus 2.4 minutes becomes
     * 9, and the fraction is dropped at each step.
     */
    private void addDistance(double minutes, double distanceKm, Distances distance) {
        totalDistance += distanceKm;
        totalTimeMinutes = (int) (totalTimeMinutes + minutes);
        distances.add(distance);
    }

    /**
     * A closed store hides the pay button and shows the reopen time in its place; an open store
     * reverses both.
     */
    private void showStoreClosedState(StoreClosedResult storeClosedResult) {
        if (storeClosedResult.isStoreClosed()) {
            proceedToPayView.setVisibility(View.GONE);
            reopenAtView.setVisibility(View.VISIBLE);
            reopenAtView.setText(storeClosedResult.getReOpenAt());
            return;
        }
        proceedToPayView.setVisibility(View.VISIBLE);
        reopenAtView.setVisibility(View.GONE);
    }

    /**
     * Shown when a cash payment fails on the network. Its confirm button unchecks cash, so the
     * next slide past 95 opens the payment dialog instead, and it sets the slider to 3.
     */
    private void showCashAlert() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_cash_allert);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cashAlertYesView = (TextView) dialog.findViewById(R.id.btnYes);
        cashAlertYesView.setTypeface(typeface);
        dialogMessageView = (TextView) dialog.findViewById(R.id.tvDialogMessage);
        dialogMessageView.setTypeface(typeface);
        cashAlertYesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cashPaymentCheckBox.setChecked(false);
                slideSeekBar.setProgress(3);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * An empty cart resets the stored cart count and pending flag and shows the empty layout.
     * Otherwise the list and address block are shown and the adapter is rebuilt with the new
     * products.
     */
    private void refreshCartView() {
        if (cart.getCartProductList().isEmpty()) {
            preferences.setCartCount(0);
            emptyLayout.setVisibility(View.VISIBLE);
            bagsRecycler.setVisibility(View.GONE);
            addressInfoLayout.setVisibility(View.GONE);
            preferences.setCartCount(0);
            preferences.setCartPending(false);
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        bagsRecycler.setVisibility(View.VISIBLE);
        updateAddressVisibility();
        setupCartRecycler();
    }

    /**
     * Keeps the ASAP and schedule check boxes opposite each other. The true branch reads
     * cart.getSchedule(), so callers pass true only while the cart holds a schedule; the false
     * branch removes the schedule from the cart.
     */
    private void setScheduleMode(boolean isTaking) {
        if (isTaking) {
            scheduleOrderCheckBox.setChecked(true);
            scheduleDateLayout.setVisibility(View.VISIBLE);
            aspsCheckBox.setChecked(false);
            // Empty date or time text shows the placeholder labels instead.
            if (!TextUtils.isEmpty(cart.getSchedule().getDateText())) {
                scheduleDateView.setText(cart.getSchedule().getDateText());
            } else {
                scheduleDateView.setText(getResources().getString(R.string.text_schedule_a_date));
            }
            if (!TextUtils.isEmpty(cart.getSchedule().getTimeText())) {
                scheduleTimeView.setText(cart.getSchedule().getTimeText());
            } else {
                scheduleTimeView.setText(getResources().getString(R.string.text_set_time));
            }
        } else {
            aspsCheckBox.setChecked(true);
            scheduleOrderCheckBox.setChecked(false);
            scheduleDateLayout.setVisibility(View.GONE);
            cart.setSchedule(null);
        }

    }

    /**
     * Sends the item, whose quantity and price the caller has already changed locally, to the
     * quantity endpoint. On success it stores the returned cart id and reloads the cart, which
     * also requests a new invoice.
     */
    private void updateCartItemQuantity(ItemtoAddCart itemtoAddCart, boolean z) {
        AppUtils.showCustomProgressDialog(this, false);
        CartOrderNew cartOrder = new CartOrderNew();
        cartOrder.setCart_unique_token(preferences.getCartUniqueToken());
        cartOrder.setServerToken(preferences.getSessionToken());
        cartOrder.setItem(itemtoAddCart);
        RetrofitClient.getRetrofit().create(ApiInterface.class).new_update_item_quantity(RetrofitClient.gsonBody(cartOrder)).enqueue(new Callback<AddCartResponse>() {
            @Override
            public void onResponse(Call<AddCartResponse> call, Response<AddCartResponse> response) {
                if (response.body() != null && response.body().isSuccess()) {
                    AppUtils.removeCustomProgressDialog();
                    cart.setCartId(response.body().getCartId());
                    loadCart();
                }
                AppUtils.removeCustomProgressDialog();
            }

            @Override
            public void onFailure(Call<AddCartResponse> call, Throwable th) {
                AppLogger.handleException("PRODUCT_SPE_ACTIVITY", th);
                AppUtils.removeCustomProgressDialog();
            }
        });
    }

    /**
     * Builds the destination from the AppState pickup note. Latitude comes from nearby location 0
     * and longitude from nearby location 1, both replaced by the current location when one exists.
     * Any exception while building, such as fewer than two nearby locations, is swallowed and the
     * request is still sent with the fields set so far.
     */
    private void updateUserInfoInCart() {
        UserUpdate user = new UserUpdate();
        try {
            AppUtils.showCustomProgressDialog(this, false);
            Destination destination = new Destination();
            destination.setAddress(AppState.getInstance().getPickupNote());
            BrafoLocation brafoLocation = new BrafoLocation();
            brafoLocation.setLat(((BrafoLocation) AppState.getInstance().getNearbyLocations().get(0)).getLat());
            brafoLocation.setLng(((BrafoLocation) AppState.getInstance().getNearbyLocations().get(1)).getLng());
            if (AppState.getInstance().getCurrentLocation() != null) {
                brafoLocation.setLat(AppState.getInstance().getCurrentLocation().latitude);
                brafoLocation.setLng(AppState.getInstance().getCurrentLocation().longitude);
            }
            destination.setLocation(brafoLocation);
            user.setDestination(destination);
            user.setCart_unique_token(preferences.getCartUniqueToken());
            user.setUser_id(preferences.getUserId());
        } catch (Exception e) {
        }
        RetrofitClient.getRetrofit().create(ApiInterface.class).update_user_info_in_cart(RetrofitClient.gsonBody(user)).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (response.body() != null && response.body().isSuccess()) {
                    AppUtils.removeCustomProgressDialog();
                    return;
                }
                AppUtils.removeCustomProgressDialog();
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable th) {
            }
        });
    }

    /**
     * Runs a 3000 ms linear 0-to-1 animation. Each frame moves the marker to the interpolated
     * point between its start and the target, and when start and target are more than 5 m apart it
     * asks for a camera move toward that frame's point. Any exception inside a frame is swallowed.
     */
    private void animateMarkerTo(Marker marker, LatLng latLng, LatLngInterpolator latLngInterpolator) {
        if (marker != null) {
            final LatLng latLng2 = marker.getPosition();
            final LatLng latLng3 = new LatLng(latLng.latitude, latLng.longitude);
            marker.hideInfoWindow();
            new LatLngInterpolator.Spherical();
            ValueAnimator markerAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f}).setDuration(3000);
            markerAnimator.setInterpolator(new LinearInterpolator());
            markerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    try {
                        LatLng position = latLngInterpolator.interpolate(valueAnimator.getAnimatedFraction(), latLng2, latLng3);
                        marker.setPosition(position);
                        marker.setAnchor(0.5f, 0.5f);
                        // Falls back to 0 when the bearing is NaN, which happens when start and
                        // target are the same point, since 0/0 reaches atan.
                        float bearing = 0.0f;
                        float targetBearing = computeBearing(latLng2, new LatLng(latLng.latitude, latLng.longitude));
                        if (!Float.isNaN(targetBearing)) {
                            bearing = targetBearing;
                        }
                        // Measured from the animation's start to the target, so a 3 m move leaves
                        // the camera still for the whole animation.
                        if (computeDistanceMeters(latLng2, latLng) > 5.0d) {
                            animateCamera(bearing, position);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            markerAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                }
            });
            markerAnimator.start();
        }
    }

    /**
     * Pickup clears and hides the delivery note and disables the location button. Delivery with
     * saved delivery locations measures them, which triggers the invoice after the last one; any
     * other case requests an invoice with zero time and distance.
     */
    private void refreshDeliveryMode(boolean isSelfDelivery) {
        if (isSelfDelivery) {
            deliveryNoteEdit.getText().clear();
        }
        int noteVisibility = isSelfDelivery ? View.GONE : View.VISIBLE;
        deliveryNoteEdit.setVisibility(noteVisibility);
        // The location button is usable only for delivery and only while the customer-name field
        // is enabled.
        deliveryLocationButton.setEnabled(!isSelfDelivery && customerNameEdit.isEnabled());
        if (!cart.getDeliveryLocations().isEmpty() && !isSelfDelivery) {
            computeDistancesToBags();
        } else {
            distances = new ArrayList<>();
            fetchDeliveryInvoice(0.0, 0.0, distances);
        }
    }

    private void checkLocationPermission() {
        // Permission is requested only when both coarse and fine are denied. The request code is
        // matched in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        } else {
            // At least one location permission is held, so the client connects and the flow
            // continues in onConnected.
            locationHelper.connectLocationClient();
        }
    }

    /**
     * Posts the order with the user's "first last" name and phone, is_user_pick_up_order taken
     * from cart.isFutureOrder(), and order_start_at 0. On success it saves the store name, clears
     * the cart and its schedule, and opens tracking for the returned order.
     */
    private void createOrder3(boolean isCashPayment) {
        AppUtils.showCustomProgressDialog(this, false);
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("server_token", preferences.getSessionToken());
            jSONObject.put("user_id", preferences.getUserId());
            jSONObject.put("cart_id", cart.getCartId());
            jSONObject.put("cart_unique_token", preferences.getCartUniqueToken());
            jSONObject.put("delivery_user_name", preferences.getFirstName() + " " + preferences.getLastName());
            jSONObject.put("delivery_user_phone", preferences.getPhone());
            jSONObject.put("is_user_pick_up_order", cart.isFutureOrder());
            jSONObject.put("order_start_at", 0);
        } catch (Exception e) {
            AppLogger.logError("PaymentActivity.class.getName()", e);
        }
        RetrofitClient.getRetrofit().create(ApiInterface.class).createOrder(RetrofitClient.jsonObjectBody(jSONObject)).enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                if (tracker.isSuccessful(response)) {
                    AppUtils.removeCustomProgressDialog();
                    if (response.body().isSuccess()) {
                        AppUtils.showMessageToast(response.body().getMessage(), ECartActivity.this);
                        preferences.setStoreName(response.body().getOrder().getStoreName());
                        preferences.setCartPending(false);
                        cart.clearCart();
                        cart.setSchedule(null);
                        openOrderTrack(response.body().getOrder());
                        return;
                    }
                    AppUtils.showErrorToast(response.body().getErrorCode(), ECartActivity.this);
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable th) {
                AppLogger.handleException("Const.Tag.PAYMENT_ACTIVITY", th);
            }
        });
    }

    /**
     * Compass bearing in degrees from north, worked out per quadrant from the absolute latitude
     * and longitude gaps on a flat plane. Examples with 1 degree gaps: north-east gives
     * atan(1)=45, south-east 90-45+90=135, south-west 45+180=225, north-west 90-45+270=315; due
     * east with no latitude gap gives 90.
     */
    private float computeBearing(LatLng from, LatLng to) {
        double deltaLat = Math.abs(from.latitude - to.latitude);
        double deltaLng = Math.abs(from.longitude - to.longitude);
        if (from.latitude < to.latitude && from.longitude < to.longitude) {
            return (float) Math.toDegrees(Math.atan(deltaLng / deltaLat));
        } else if (from.latitude >= to.latitude && from.longitude < to.longitude) {
            return (float) ((90.0d - Math.toDegrees(Math.atan(deltaLng / deltaLat))) + 90.0d);
        } else if (from.latitude >= to.latitude && from.longitude >= to.longitude) {
            return (float) (Math.toDegrees(Math.atan(deltaLng / deltaLat)) + 180.0d);
        } else {
            if (from.latitude < to.latitude && from.longitude >= to.longitude) {
                return (float) ((90.0d - Math.toDegrees(Math.atan(deltaLng / deltaLat))) + 270.0d);
            }
            return -1.0f;
        }
    }

    /**
     * Counts item rows, not units: two stores with 2 and 3 items give 5 whatever their quantities.
     */
    private int countCartItems() {
        int i = 0;
        for (CartProducts products : cart.getCartProducts()) {
            i += products.getItems().size();
        }
        return i;
    }

    /**
     * Requests the invoice for the current cart, tip and vehicle with the given time and distance,
     * and stores the pickup choice on the cart first. The successful branch rebuilds every
     * invoice-driven section of the screen.
     */
    private void fetchDeliveryInvoice(double totalMinutes, double totalDistanceKm, ArrayList<Distances> arrayList) {
        // The submit handler has already copied this field into tipOtherAmount before calling, so
        // clearing it here loses nothing.
        othersDescrEdit.getText().clear();
        JSONObject jSONObject = new JSONObject();
        try {
            cart.setUserPickup(selfDeliveryCheckBox.isChecked());
            jSONObject.put("is_user_pick_up_order", selfDeliveryCheckBox.isChecked());
            jSONObject.put("server_token", preferences.getSessionToken());
            jSONObject.put("order_type", 7);
            jSONObject.put("total_distance", totalDistanceKm);
            jSONObject.put("total_time", totalMinutes);
            jSONObject.put("cart_id", cart.getCartId());
            jSONObject.put("cart_unique_token", preferences.getCartUniqueToken());
            jSONObject.put("user_id", preferences.getUserId());
            jSONObject.put("vehicle_id", vehicleId);
            jSONObject.put("tip_payment_id", tipPaymentId);
            jSONObject.put("tipPaymeny_other_amount", tipOtherAmount);
        } catch (Exception e) {
            AppLogger.handleException("Const.Tag.CHECKOUT_ACTIVITY", e);
        }
        AppUtils.showCustomProgressDialog(this, false);
        RetrofitClient.getRetrofit().create(ApiInterface.class).getDeliveryInvoice(RetrofitClient.jsonObjectBody(jSONObject)).enqueue(new Callback<InvoiceResponse>() {
            @Override
            public void onResponse(Call<InvoiceResponse> call, Response<InvoiceResponse> response) {
                if (tracker.isSuccessful(response)) {
                    // Any exception thrown while applying the reply, for example an empty store
                    // list, lands in the catch below. That catch only removes the progress dialog,
                    // so the sections after the failing step keep their old state.
                    try {
                        AppUtils.removeCustomProgressDialog();
                        if (response.body().isSuccess()) {
                            // The lists are cleared and refilled in place rather than replaced, so
                            // adapters already holding them, such as an open payment-list dialog,
                            // see the new contents.
                            paymentOptionsCache.clear();
                            paymentOptionsList.clear();
                            paymentOptionsBackup.clear();
                            services.clear();
                            tipPayments.clear();
                            paymentOptionsList.addAll(response.body().getPayment_options());
                            preferences.setPaymentOptions(response.body().getPayment_options().toString());
                            services.addAll(response.body().getService());
                            applyOrderPayments(response);
                            if (services.size() > 0) {
                                // Rebuilt with selectedServiceIndex so the service chosen before
                                // the reload stays highlighted.
                                deliveryServiceAdapter = new VehicleAdapter(ECartActivity.this, services, services.size() > 0 ? selectedServiceIndex : 0);
                                deliveryServicesRecycler.setAdapter(deliveryServiceAdapter);
                            }
                            tipPayments.addAll(response.body().getTip_payemnts());
                            // The first server tip's type becomes the default tipType. An empty
                            // tip list keeps the previous tipType.
                            if (!response.body().getTip_payemnts().isEmpty()) {
                                tipType = ((TipPayemnts) response.body().getTip_payemnts().get(0)).getTipPaymentType();
                            }
                            // Because this entry is appended after every successful invoice, the
                            // tip list always has at least one element here, and the tip row is
                            // shown.
                            otherTip.setId("Other");
                            otherTip.settipPaymentStatus(true);
                            otherTip.setTipPaymentValue(0.0d);
                            otherTip.setTipPaymentType("Other");
                            tipPayments.add(otherTip);
                            // Store name from the first store; the invoice reply must carry at
                            // least one store for the rest of this block to run.
                            preferences.setStoreName(((Store) response.body().getStore().get(0)).getName());
                            if (tipPayments.size() > 0) {
                                tipAdapter = new TipPaymentAdapter(ECartActivity.this, tipPayments, preferences.getCurrencySign(), tipPayments.size() > 0 ? selectedTipIndex : -1);
                                tipLayout.setVisibility(View.VISIBLE);
                                tipRecycler.setVisibility(View.VISIBLE);
                                tipRecycler.setAdapter(tipAdapter);
                            } else {
                                tipLayout.setVisibility(View.GONE);
                                tipRecycler.setVisibility(View.GONE);
                            }
                            if (response.body().isIs_order_refer()) {
                                referLayout.setVisibility(View.VISIBLE);
                            } else {
                                referLayout.setVisibility(View.GONE);
                            }
                            List<Vehicle> vehicleList = response.body().getVehicleList();

                            if (vehicleList == null || vehicleList.isEmpty()) {
                                // Empty when the reply has no vehicles; otherwise the confirmation
                                // text is formatted with the first vehicle's name.
                                deliveryPriceMessage = "";
                            } else {
                                deliveryPriceMessage = getResources().getString(R.string.msg_delivery_price_confrim, vehicleList.get(0).getVehicleName());
                            }
                            // Rebuilt from every store's hours so that the closed check covers all
                            // stores in the cart.
                            storeTimes.clear();
                            for (Store store : response.body().getStore()) {
                                storeTimes.addAll(store.getStoreTime());
                            }
                            serverTime = response.body().getServerTime();
                            // Each payment overwrites the icon state, so only the last one counts:
                            // if the first store pays delivery and the second does not, the icon
                            // is hidden.
                            for (OrderPayment payment : response.body().getOrderPayment()) {
                                if (payment.isStorePayDeliveryFees()) {
                                    freeShippingIcon.setVisibility(View.VISIBLE);
                                } else {
                                    freeShippingIcon.setVisibility(View.GONE);
                                }
                            }
                            ArrayList store2 = response.body().getStore();
                            // The first store decides scheduling. If it does not take scheduled
                            // orders, any schedule is dropped, the schedule row is hidden and the
                            // closed check uses the present time.
                            if (((Store) store2.get(0)).isTakingScheduleOrder()) {
                                setScheduleMode(cart.isFutureOrder());
                                showStoreClosedState(AppUtils.checkStoreClosed(ECartActivity.this, storeTimes, serverTime, cart.getTimeZone(), cart.isFutureOrder(), cart.isFutureOrder() ? cart.getSchedule().getCalendar() : null));
                            } else {
                                setScheduleMode(false);
                                cart.setSchedule(null);
                                scheduleOrderLayout.setVisibility(View.GONE);
                                showStoreClosedState(AppUtils.checkStoreClosed(ECartActivity.this, storeTimes, serverTime, cart.getTimeZone(), false, null));
                            }
                            // The radius warning appears only for delivery from a store without
                            // delivery-anywhere, when the straight-line distance from the store's
                            // [lat, lng] to the cart's delivery point exceeds its radius. The
                            // distance uses the first payment's mile flag as its unit. Example:
                            // radius 5 and distance 7.2 give the warning.
                            if (!((Store) store2.get(0)).isProvideDeliveryAnywhere() && !selfDeliveryCheckBox.isChecked() && ((Store) store2.get(0)).getDeliveryRadius() < AppUtils.getDistance(new LatLng(((Double) ((Store) store2.get(0)).getLocation().get(0)).doubleValue(), ((Double) ((Store) store2.get(0)).getLocation().get(1)).doubleValue()), cart.getDeliveryLatLng(), ((OrderPayment) response.body().getOrderPayment().get(0)).isDistanceUnitMile())) {
                                String string = getResources().getString(R.string.msg_delivery_within_radius, String.valueOf(((Store) store2.get(0)).getDeliveryRadius()));

                                TwoButtonAlertDialog radiusDialog = new TwoButtonAlertDialog(ECartActivity.this, ECartActivity.this.getResources().getString(R.string.text_attention), string, ECartActivity.this.getResources().getString(R.string.text_change_address), ECartActivity.this.getResources().getString(R.string.text_i_ll_pickup)) {
                                    @Override
                                    public void onLeftClick() {
                                        dismiss();
                                        ECartActivity.this.confirmDetailIcon.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(ECartActivity.this, R.drawable.ic_check_black_24dp));
                                    }

                                    @Override
                                    public void onRightClick() {
                                        dismiss();
                                        ECartActivity.this.selfDeliveryCheckBox.setChecked(true);
                                    }
                                };
                                radiusDialog.show();
                                radiusDialog.rightButton.setVisibility(((Store) store2.get(0)).isProvidePickupDelivery() ? View.VISIBLE : View.GONE);
                            }
                        } else if (999 == response.body().getErrorCode()) {
                            // This error code makes the screen reload the user's details through
                            // the inherited fetchUserDetail.
                            fetchUserDetail();
                        } else {
                            // Any other failure hides the pay button. Error 557 also shows the
                            // minimum order as text, currency, a tab and the minimum price, and
                            // its OK button leaves the screen.
                            proceedToPayView.setVisibility(View.GONE);
                            if (557 == response.body().getErrorCode()) {
                                new TwoButtonAlertDialog(ECartActivity.this, ECartActivity.this.getResources().getString(R.string.text_alert), ECartActivity.this.getResources().getString(R.string.msg_minimum_order_amount) + " " + cart.getCurrency() + "\t" + response.body().getMinOrderPrice(), "", ECartActivity.this.getResources().getString(R.string.text_ok)) {
                                    @Override
                                    public void onLeftClick() {
                                    }

                                    @Override
                                    public void onRightClick() {
                                        dismiss();
                                        ECartActivity.this.onBackPressed();
                                    }
                                }.show();
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.removeCustomProgressDialog();
                    }
                } else {
                    // The tracker check has already shown the HTTP error and removed the progress
                    // dialog; this path only logs.
                    AppLogger.log("Const.Tag.CHECKOUT_ACTIVITY", "invoice HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<InvoiceResponse> call, Throwable th) {
                AppUtils.removeCustomProgressDialog();
                AppLogger.handleException("Const.Tag.CHECKOUT_ACTIVITY", th);
            }
        });
    }


    /**
     * Straight-line distance in metres between the two points, as computed by
     * android.location.Location.distanceTo.
     */
    private float computeDistanceMeters(LatLng latLng, LatLng latLng2) {
        Location location = new Location("start");
        Location location2 = new Location("end");
        location2.setLatitude(latLng2.latitude);
        location2.setLongitude(latLng2.longitude);
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location.distanceTo(location2);
    }

    /**
     * Measures each delivery location from LocationStore's current point and sums the results
     * through addDistance. The invoice is requested only when the counter reaches the list size,
     * so after the last location; if that one throws, for example with no current point, no
     * invoice is requested from here.
     */
    private void computeDistancesToBags() {
        int size = cart.getDeliveryLocations().size();
        distances = new ArrayList<>();
        int i = 0;
        totalTimeMinutes = 0;
        totalDistance = 0.0d;
        AppLogger.log("vvvvvvvvvvvvvvvvvvv1", "" + size);
        for (BrafoLocation location : cart.getDeliveryLocations()) {
            i++;
            try {
                double dLat = Math.toRadians(LocationStore.getInstance().getLatLng().latitude - location.getLat());
                double dLng = Math.toRadians(LocationStore.getInstance().getLatLng().longitude - location.getLng());
                double haversine = (Math.sin(dLat / 2.0d) * Math.sin(dLat / 2.0d)) + (Math.cos(Math.toRadians(location.getLat())) * Math.cos(Math.toRadians(LocationStore.getInstance().getLatLng().latitude)) * Math.sin(dLng / 2.0d) * Math.sin(dLng / 2.0d));
                // Haversine distance in km using an earth radius of 6371 km
                double distanceKm = ((float) (Math.atan2(Math.sqrt(haversine), Math.sqrt(1.0d - haversine)) * 2.0d * 6371000.0d)) / 1000.0f;
                // The fields are filled crosswise: the duration slot holds kilometres labelled
                // "km", and the value slot holds minutes labelled "min".
                Distances distance = new Distances();
                distance.setDurationText("km");
                distance.setDuration(distanceKm);
                // Assumes 25 km/h, so 10 km gives 24 minutes and 5 km gives 12.
                double minutes = 60.0d * (distanceKm / 25);
                distance.setValue(minutes);
                distance.setText("min");

                addDistance(minutes, distanceKm, distance);
                AppLogger.log("vvvvvvvvvvvvvvvvvvv2", "" + i);
                if (i == size) {
                    fetchDeliveryInvoice((double) totalTimeMinutes, totalDistance, distances);
                }
            } catch (Exception e) {
                AppLogger.log("catch", "" + e);
            }
        }
    }

    private void refreshTotals() {
        countCartItems();
    }

    /**
     * Passes the created order as the "order" extra, finishes this screen and slides the new one
     * in from the right.
     */
    private void openOrderTrack(Order order) {
        Intent intent = new Intent(this, OrderTrackActivity.class);
        // The tracking screen starts a fresh task, so back does not return to the cart.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("order", order);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Must run after setContentView, and after typeface is created, because several fields get
     * that typeface here; onCreate keeps both orders.
     */
    protected void bindViews() {
        bagsRecycler = (RecyclerView) findViewById(R.id.rcvBags);
        loginToProceedButton = (Button) findViewById(R.id.btnLoginToProceed);
        startShoppingButton = (MyFontButton) findViewById(R.id.btnStartShopping);
        proceedToPayView = (TextView) findViewById(R.id.btnProceedToPay);
        lastAddressEdit = (EditText) findViewById(R.id.last_address);
        lastAddressEdit.setTypeface(typeface);
        normalAddressEdit = (EditText) findViewById(R.id.normal_address);
        normalAddressEdit.setTypeface(typeface);
        cartLayout2 = (RelativeLayout) findViewById(R.id.cartLayout);
        changeArrowView = (MyFontTextView) findViewById(R.id.btnChangeArrow);
        selectAddressButton = (MyFontButton) findViewById(R.id.btnSelectAddress);
        emptyLayout = (LinearLayout) findViewById(R.id.llEmpty);
        addressInfoLayout = (LinearLayout) findViewById(R.id.llAddress);
        addItemLayout = (LinearLayout) findViewById(R.id.LayoutAddItem);
        emptyTextView = (MyFontTextView) findViewById(R.id.tvEmpty);
        addItemView = (MyFontTextView) findViewById(R.id.btnAddItem);
        addItemView.setTypeface(typeface);
        cartTotalView = (MyAppTitleFontTextView) findViewById(R.id.tvCartTotal);
        customerNameView = (MyFontTextView) findViewById(R.id.tvCustomerFullName);
        cityStateView = (MyFontTextView) findViewById(R.id.tvCustomerCityState);
        customerAreaView = (MyFontTextView) findViewById(R.id.tvCustomerArea);
        customerPhoneView = (MyFontTextView) findViewById(R.id.tvCustomerPhone);
        changeAddressView = (MyFontTextView) findViewById(R.id.tvChangeAddress);
        deliveryColorLayout = (LinearLayout) findViewById(R.id.deliverycolorbg);
        slideTextView = (TextView) findViewById(R.id.slideText);
        slideTextView.setText(getResources().getString(R.string.place_order));
        deliveryServicesLayout = (LinearLayout) findViewById(R.id.llDeliveryServices);
        okView = (TextView) findViewById(R.id.ok);
        addressLayout = (LinearLayout) findViewById(R.id.lladresss);
        tipLayout = (LinearLayout) findViewById(R.id.lay_header);
        otherDescriptionLayout = (LinearLayout) findViewById(R.id.iD_otherDESCR);
        tipAmountView = (TextView) findViewById(R.id.lblTipAmount);
        cashPaymentCheckBox = (CustomFontCheckBox) findViewById(R.id.CHECKcashPayment);
        customerNameEdit = (EditText) findViewById(R.id.etCustomerName);
        leaveOrderEdit = (EditText) findViewById(R.id.leave_order);
        leaveOrderEdit.setTypeface(typeface);
        customerMobileEdit = (EditText) findViewById(R.id.etCustomerMobile);
        deliveryAddressEdit = (EditText) findViewById(R.id.etCustomerDeliveryAddress);
        deliveryAddressEdit.setTypeface(typeface);
        deliveryTimeView = (TextView) findViewById(R.id.deliveryTime);
        totalView = (TextView) findViewById(R.id.txtTotal);
        totalView.setTypeface(typeface);
        cashDescriptionView = (MyFontTextView) findViewById(R.id.txcashdescription);
        cashDescriptionView.setTypeface(typeface);
        cashTotalView = (MyFontTextView) findViewById(R.id.cashtotal);
        cashTotalView.setTypeface(typeface);
        deliveryNoteEdit = (EditText) findViewById(R.id.etDeliveryAddressNote);
        deliveryServicesView = (MyAppTitleFontTextView) findViewById(R.id.deliveryservices);
        pickupSelfView = (MyAppTitleFontTextView) findViewById(R.id.Pickupself);
        invoiceTotalView = (MyAppTitleFontTextView) findViewById(R.id.tvInvoiceOderTotal);
        invoiceRecycler = (RecyclerView) findViewById(R.id.rcvInvoice);
        promoCodeEdit = (EditText) findViewById(R.id.etPromoCode);
        promoApplyView = (MyFontTextView) findViewById(R.id.tvPromoCodeApply);
        // The referral-phone row the invoice shows when is_order_refer (as in CheckoutActivity).
        referLayout = (LinearLayout) findViewById(R.id.lay_order_referphone);
        deliveryLocationButton = (ImageView) findViewById(R.id.ivDeliveryLocation);
        reopenAtView = (MyFontTextView) findViewById(R.id.tvReopenAt);
        freeShippingIcon = (ImageView) findViewById(R.id.ivFreeShipping);
        selfDeliveryCheckBox = (CustomFontCheckBox) findViewById(R.id.cbSelfDelivery);
        aspsLayout = (LinearLayout) findViewById(R.id.llAsps);
        scheduleDateLayout = (LinearLayout) findViewById(R.id.llScheduleDate);
        scheduleOrderLayout = (LinearLayout) findViewById(R.id.llScheduleOrder);
        scheduleDateView = (MyAppTitleFontTextView) findViewById(R.id.tvScheduleDate);
        scheduleTimeView = (MyAppTitleFontTextView) findViewById(R.id.tvScheduleTime);
        countryCodeEdit = (EditText) findViewById(R.id.etCustomerCountryCode);
        confirmDetailIcon = (ImageView) findViewById(R.id.ivConfirmDetail);
        confirmDetailView = (MyFontTextView) findViewById(R.id.tvConfirmDetail);
        paymentMessageView = (MyFontTextView) findViewById(R.id.tvPaymentMessage);
        scheduleOrderCheckBox = (CustomFontCheckBox) findViewById(R.id.cbScheduleOrder);
        aspsCheckBox = (CustomFontCheckBox) findViewById(R.id.cbAsps);
        // The mobile field accepts at most 15 characters.
        customerMobileEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        selfPickupLayout = (LinearLayout) findViewById(R.id.llSelfPickupDelivery);
        deliveryDetailView = (TextView) findViewById(R.id.detailDelivery);
        deliveryServicesRecycler = (RecyclerView) findViewById(R.id.rcvDeliveryServices);
        tipRecycler = (RecyclerView) findViewById(R.id.rcvTippayment);
        submitButton = (Button) findViewById(R.id.submiting);
        deliveryServicesLayout = (LinearLayout) findViewById(R.id.llDeliveryServices);
        othersDescrEdit = (EditText) findViewById(R.id.othersDescr);
        restaurantNameView = (MyFontTextView) findViewById(R.id.tvRestaurantname);
        paymentTypeView = (MyFontTextView) findViewById(R.id.Ebbir);
        paymentChooseView = (MyFontTextView) findViewById(R.id.optionpaymentchoose);
        slideSeekBar = (SeekBar) findViewById(R.id.myseek);
        // Releasing the thumb at 98 or below sends it back to 0 and restores the arrow icon. The
        // payment step itself has already run in onProgressChanged once progress passed 95.
        slideSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar.getProgress() <= 98) {
                    seekBar.setProgress(0);
                    seekBar.setThumb(getResources().getDrawable(R.drawable.ic_arrowrightslidebtn));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Every progress value above 95 calls this branch, so a single drag can cross it
                // several times. showPaymentDialog returns early while its dialog is showing, and
                // a cash order is placed once until the slider goes back to 95 or below.
                if (i > 95) {
                    seekBar.setThumb(getResources().getDrawable(R.drawable.ic_checkconfirm));
                    if (cashPaymentCheckBox.isChecked()) {
                        if (!cashOrderSlid) {
                            placeCashOrder();
                        }
                        cashOrderSlid = true;
                    } else {
                        showPaymentDialog();
                    }

                } else {
                    cashOrderSlid = false;
                }

            }

        });

        // Separate horizontal managers, since a RecyclerView cannot share a layout manager with
        // another one.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
        linearLayoutManager2.setOrientation(RecyclerView.HORIZONTAL);

        deliveryServicesRecycler.setLayoutManager(linearLayoutManager);
        tipRecycler.setLayoutManager(linearLayoutManager2);
    }

    /**
     * Always false in this class, so the address-save step in the confirm-detail click and the
     * address restore for result code 2 in onActivityResult do not run here.
     */
    protected boolean isDeliveryAddressEditable() {
        return false;
    }

    /**
     * Reads the cart total, writes it back and shows it times the currency rate: a total of 20 at
     * rate 1.5 is formatted as 30 after the currency sign. cartTotal keeps the unconverted 20 for
     * the summary dialog.
     */
    public void updateCartTotal() {
        double total = cartTotal = cart.getTotalCartAmount();
        cart.setTotalCartAmount(total);
        cartTotalView.setText(this.preferences.getCurrencySign() + tracker.decimalFormat.format(AppPreferences.getInstance(this).getCurrencyRate() * cartTotal));
        refreshTotals();
    }

    /**
     * Moves the camera straight to the last known fix at zoom 16, places or animates the marker,
     * and then opens the cameraReady gate so that later fixes may animate the camera. The
     * settings-dialog flag is reset whether or not a fix was found.
     */
    public void centerOnCurrentLocation() {
        locationHelper.getLastLocation(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                ECartActivity.this.lastLocation = location;
                Location currentLocation = lastLocation;
                if (currentLocation != null) {

                    currentLatLng = new LatLng(currentLocation.getLatitude(), lastLocation.getLongitude());
                    mapController.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(currentLatLng).zoom(16.0f).build()));
                    cameraReady = false;
                    moveMapToLocation(currentLatLng);
                    cameraReady = true;
                    locationHelper.setSettingsDialogShown(false);
                }
                locationHelper.setSettingsDialogShown(false);
            }
        });
    }

    @Override
    protected void onBackClicked() {
        // Uses the base back handling with a slide to the right, the same result as onBackPressed.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Entry point for the cart rows; the removal itself runs in removeCartItem.
     */
    public void removeItem(ItemtoAddCart itemtoAddCart) {
        removeCartItem(itemtoAddCart);
    }

    /**
     * Keeps the callback that ProvidersChangedReceiver calls and registers this activity with the
     * default EventBus, handing it connectionListener.
     */
    public void registerLocationListener(LocationStateListener locationStateListener) {
        locationCallback = locationStateListener;
        EventBus eventBus = EventBus.getDefault();
        eventBus.register(this);
        eventBus.setNetworkListener(connectionListener);
    }

    /**
     * Every view here routes to onClick below, which dispatches on the view id.
     */
    protected void setClickListeners() {
        selectAddressButton.setOnClickListener(this);
        proceedToPayView.setOnClickListener(this);
        loginToProceedButton.setOnClickListener(this);
        startShoppingButton.setOnClickListener(this);
        changeArrowView.setOnClickListener(this);
        changeAddressView.setOnClickListener(this);
        addItemView.setOnClickListener(this);
        deliveryServicesView.setOnClickListener(this);
        pickupSelfView.setOnClickListener(this);
        okView.setOnClickListener(this);
        deliveryDetailView.setOnClickListener(this);
        paymentChooseView.setOnClickListener(this);
        // The promo, schedule and address-confirm views onClick handles, as CheckoutActivity wires them.
        promoApplyView.setOnClickListener(this);
        scheduleDateView.setOnClickListener(this);
        scheduleTimeView.setOnClickListener(this);
        aspsCheckBox.setOnClickListener(this);
        scheduleOrderCheckBox.setOnClickListener(this);
        confirmDetailView.setOnClickListener(this);
    }

    /**
     * Bottom sheet in which the bag amount, the second amount and the total all show cartTotal in
     * the cart currency. Logged-in users see the proceed button and others the login button. Width
     * and gravity are set on the attributes object early but applied only by the final
     * setAttributes after show.
     */
    public void showSummaryDialog() {
        final Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.payment_summary);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM | Gravity.END;
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.llCloseDialog);
        TextView textView = (MyFontTextView) dialog.findViewById(R.id.tvBagAmount);
        TextView textView2 = (MyFontTextView) dialog.findViewById(R.id.tvAPAmount);
        TextView textView3 = (MyFontTextView) dialog.findViewById(R.id.tvTotal);
        View findViewById = dialog.findViewById(R.id.btnProceedToPay);
        View findViewById2 = (MyFontButton) dialog.findViewById(R.id.btnLoginToProceed);
        View findViewById3 = (MyFontTextView) dialog.findViewById(R.id.btnChangeArrow);
        textView.setText(cart.getCartCurrency() + "\t" + tracker.decimalFormat.format(cartTotal));
        textView2.setText(cart.getCartCurrency() + "\t" + tracker.decimalFormat.format(cartTotal));
        textView3.setText(getResources().getString(R.string.text_total) + " " + cart.getCartCurrency() + "\t" + tracker.decimalFormat.format(cartTotal));
        if (!hasServerToken()) {
            findViewById.setVisibility(View.GONE);
            findViewById2.setVisibility(View.VISIBLE);
        } else {
            findViewById.setVisibility(View.VISIBLE);
            findViewById2.setVisibility(View.GONE);
        }
        findViewById3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        findViewById2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setAttributes(attributes);
    }

    /**
     * GPS state changes show or dismiss the shared confirm dialog.
     */
    @Override
    public void onLocationStateChanged(boolean isConnected) {
        if (isConnected) {
            dismissConfirmDialog();
        } else {
            showConfirmDialog();
        }
    }

    /**
     * Connectivity changes use the same confirm dialog as location changes.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            dismissConfirmDialog();
        } else {
            showConfirmDialog();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mapController is null until this runs, and configureMap, the marker and the camera
        // methods all use it.
        mapController = googleMap;
        configureMap();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 32 is the request code passed to checkLocationSettings. RESULT_OK starts location
        // updates; RESULT_CANCELED drops the last fix.
        if (requestCode == 32) {
            if (resultCode != RESULT_OK) {
                if (resultCode != RESULT_CANCELED) {
                    // Result code 2 restores the saved delivery address only when the address is
                    // editable and the cart holds saved addresses; every other code returns
                    // unchanged.
                    if (resultCode == 2 && isDeliveryAddressEditable() && !cart.getDeliveryAddressList().isEmpty()) {
                        deliveryAddressEdit.setText(cart.getDeliveryAddress());
                        return;
                    }
                    return;
                }
                lastLocation = null;
                return;
            }
            AppUtils.showCustomProgressDialog(this, false);
            locationHelper.startLocationUpdates();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Pickup highlights its tab, ticks self-delivery and requests a zero-distance invoice
            // before falling through.
            case R.id.Pickupself:
                deliveryServicesView.setBackground(null);
                deliveryServicesView.setTextColor(getResources().getColor(R.color.color_gray11));
                pickupSelfView.setBackground(getResources().getDrawable(R.drawable.textboxbg));
                pickupSelfView.setTextColor(getResources().getColor(R.color.new_green));
                selfDeliveryCheckBox.setChecked(true);
                fetchDeliveryInvoice(0.0, 0.0, distances);
                // falls through: picking up hides the address layout as well
            case R.id.ok:
                addressLayout.setVisibility(View.GONE);
                return;
            case R.id.btnChangeArrow:
                showSummaryDialog();
                return;
            case R.id.btnLoginToProceed: {
                // commit writes synchronously, so "Page" = "ECartActivity" is stored before the
                // login screen opens.
                SharedPreferences.Editor edit = getSharedPreferences("Page", 0).edit();
                edit.putString("Page", "ECartActivity");
                edit.commit();
                openLoginActivity(this);
                return;
            }
            case R.id.btnStartShopping:
                // Saves "FMAP" as the current screen before opening the main drawer.
                preferences.setCurrentScreen("FMAP");
                openMainDrawer();
                return;
            case R.id.cbAsps:
                setScheduleMode(false);
                // The closed check runs only once an invoice has supplied serverTime and the cart
                // has a time zone.
                if (!TextUtils.isEmpty(serverTime) && !TextUtils.isEmpty(cart.getTimeZone())) {
                    showStoreClosedState(AppUtils.checkStoreClosed(this, this.storeTimes, this.serverTime, cart.getTimeZone(), false, null));
                    return;
                }
                return;
            case R.id.cbScheduleOrder: {
                // A new OrderState in AppState's time zone becomes the cart's schedule, and the
                // check boxes then follow cart.isFutureOrder().
                OrderState orderState = new OrderState(AppState.getInstance().getTimeZone());
                cart.setSchedule(orderState);
                setScheduleMode(cart.isFutureOrder());
                return;
            }
            case R.id.deliveryservices:
                pickupSelfView.setBackground(null);
                pickupSelfView.setTextColor(getResources().getColor(R.color.color_gray11));
                deliveryServicesView.setBackground(getResources().getDrawable(R.drawable.textboxbg));
                deliveryServicesView.setTextColor(getResources().getColor(R.color.new_green));
                // Switching back to delivery requests an invoice with the stops' last measured time
                // and distance (zero until a delivery reload has measured them).
                selfDeliveryCheckBox.setChecked(false);
                fetchDeliveryInvoice(totalTimeMinutes, totalDistance, distances);
                return;
            case R.id.detailDelivery:
                // Opens the system share chooser with a plain-text store link built from this
                // app's package name.
                ShareCompat.IntentBuilder
                        .from(this)
                        .setType("text/plain")
                        .setChooserTitle("Chooser title")
                        .setText("http://play.google.com/store/apps/details?id=" + getPackageName())
                        .startChooser();
                return;
            case R.id.ivToolbarBack:
                onBackClicked();
                return;
            case R.id.optionpaymentchoose: {
                // Toggles the label between cash and card; the cash check box and its description
                // are visible only in cash mode.
                boolean isCash = paymentTypeView.getText().equals(getResources().getText(R.string.text_cash));
                try {
                    if (isCash) {
                        paymentTypeView.setText(getResources().getText(R.string.text_card));
                        cashDescriptionView.setVisibility(View.GONE);
                        cashPaymentCheckBox.setVisibility(View.GONE);
                    } else {
                        paymentTypeView.setText(getResources().getText(R.string.text_cash));
                        cashPaymentCheckBox.setVisibility(View.VISIBLE);
                        cashDescriptionView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
                return;
            }
            case R.id.tvConfirmDetail:
                // With the name field enabled, an editable address would be saved to the cart;
                // with it disabled the label only changes to "save address".
                if (customerNameEdit.isEnabled()) {
                    if (isDeliveryAddressEditable()) {
                        confirmDetailView.setText(getResources().getString(R.string.text_change_address));
                        updateUserInfoInCart();
                        return;
                    }
                    return;
                }
                confirmDetailView.setText(getResources().getString(R.string.text_save_address));
                return;
            case R.id.tvPromoCodeApply:
                // The code is trimmed before the empty check and before it is sent, so "  " counts
                // as empty.
                if (TextUtils.isEmpty(promoCodeEdit.getText().toString().trim())) {
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid_promo_code), this);
                    return;
                } else {
                    applyPromoCode(promoCodeEdit.getText().toString().trim());
                    return;
                }
            case R.id.tvScheduleDate:
                showScheduleDatePicker();
                return;
            case R.id.tvScheduleTime:
                showScheduleTimePicker();
                return;
            default:
                return;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Location updates start on every connection, but the map is centred only if a fix arrived
        // earlier; otherwise onLocationChanged places the marker.
        locationHelper.startLocationUpdates();
        if (lastLocation != null) {
            centerOnCurrentLocation();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        AppLogger.log(ECartActivity.class.getSimpleName(), "GoogleClientFlied");
    }

    @Override
    public void onConnectionSuspended(int i) {
        AppLogger.log(ECartActivity.class.getSimpleName(), "GoogleClientSuspended");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The map view's own onCreate must get the saved state and later the resume, pause and
        // destroy calls, which the lifecycle methods below forward.
        setContentView(R.layout.activity_ecart);
        mapView = (MapView) findViewById(R.id.mapview);
        mapView.onCreate(bundle);
        mapView.getMapAsync(this);
        this.typeface = Typeface.createFromAsset(getAssets(), "fonts/inter.ttf");
        initToolbar();
        setTitleVisible(true);
        backButton.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_backarrow));
        pendingJsonItems = new ArrayList<>();
        jsonItemsBuffer = new ArrayList<>();
        jsonItemsCache = new ArrayList<>();
        stores = new ArrayList<>();
        cartJson = new JsonObject();
        paymentOptionsCache = new ArrayList<>();
        // Replaces the static option lists, so a new instance does not show options left by an
        // earlier one.
        paymentOptionsList = new ArrayList<>();
        paymentOptionsBackup = new ArrayList<>();
        services = new ArrayList<>();
        tipPayments = new ArrayList<>();

        if (!AppUtils.isGpsEnabled(this)) {
            showConfirmDialog();
        }
        // Runs before bindViews; the cart reply is handled only after onCreate returns.
        loadStoreFromIntent();
        bindViews();
        setClickListeners();
        initLocationHelper();
        refreshTotals();
        populateCartSummary();
        cartLayout2.setVisibility(View.GONE);
        deliveryServiceAdapter = new VehicleAdapter(this, services, this.selectedTipIndex);
        deliveryServicesRecycler.setAdapter(deliveryServiceAdapter);
        final RecyclerView recyclerView = deliveryServicesRecycler;
        // Tapping a service rebuilds its adapter with the new highlight, stores the vehicle id and
        // reloads the cart, whose invoice request then carries the new vehicle_id.
        deliveryServicesRecycler.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new ItemClickListener() {
            @Override
            public void onClick(View view, int i) {
                deliveryServiceAdapter = new VehicleAdapter(ECartActivity.this, services, i);
                deliveryServicesRecycler.setAdapter(deliveryServiceAdapter);
                selectedServiceIndex = i;
                vehicleId = services.get(i).getVehicle_id();
                loadCart();
            }

            @Override
            public void onLongClick(View view, int i) {
            }
        }));
        deliveryServicesView.setBackground(getResources().getDrawable(R.drawable.textboxbg));
        deliveryServicesView.setTextColor(getResources().getColor(R.color.new_green));
        tipAdapter = new TipPaymentAdapter(this, tipPayments, this.preferences.getCurrencySign(), 0);
        tipRecycler.setAdapter(tipAdapter);
        final RecyclerView recyclerView2 = tipRecycler;
        tipRecycler.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView2, new ItemClickListener() {
            @Override
            public void onClick(View view, int i) {
                // The tapped value is shown through Double.toString, so a percentage of 10 reads
                // "10.0%" and a fixed 5 reads as the currency sign, a tab and "5.0".
                tipAdapter = new TipPaymentAdapter(ECartActivity.this, tipPayments, preferences.getCurrencySign(), i);
                tipRecycler.setAdapter(tipAdapter);
                selectedTipIndex = i;
                tipValue = tipPayments.get(i).getTipPaymentValue();
                tipPaymentId = tipPayments.get(i).getId();
                tipType = ((TipPayemnts) tipPayments.get(i)).getTipPaymentType();
                otherDescriptionLayout.setVisibility(View.GONE);
                if (Objects.equals(tipType, "Percentage")) {
                    tipAmountView.setText(tipPayments.get(i).getTipPaymentValue().toString() + "%");
                    tipDisplayText = tipPayments.get(i).getTipPaymentValue().toString() + "%";
                } else {
                    tipAmountView.setText(preferences.getCurrencySign() + "\t" + tipPayments.get(i).getTipPaymentValue().toString());
                    tipDisplayText = preferences.getCurrencySign() + "\t" + tipPayments.get(i).getTipPaymentValue().toString();
                }
                // The invoice is refreshed with the tapped tip, and for delivery with the stops'
                // measured time and distance. For "Other" the label is overwritten afterwards, and
                // the amount is sent only after the submit button sets tipOtherAmount.
                fetchDeliveryInvoice(selfDeliveryCheckBox.isChecked() ? 0.0d : totalTimeMinutes, selfDeliveryCheckBox.isChecked() ? 0.0d : totalDistance, distances);
                if (Objects.equals(tipType, "Other")) {
                    tipAmountView.setText("Other");
                    otherDescriptionLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLongClick(View view, int i) {
            }
        }));
        // setError only marks the field; the handler goes on to label the tip, store the text as
        // tipOtherAmount and request an invoice, and fetchDeliveryInvoice clears the field first.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(othersDescrEdit.getText().toString())) {
                    String string = getString(R.string.text_enter_tip_hint);
                    othersDescrEdit.setError(string);
                }
                if (othersDescrEdit.getText().toString().equals("0")) {
                    String string2 = getString(R.string.text_0);
                    othersDescrEdit.setError(string2);
                }
                if (Objects.equals(tipType, "Percentage")) {
                    tipAmountView.setText(othersDescrEdit.getText().toString() + "%");
                } else {
                    tipAmountView.setText(preferences.getCurrencySign() + "\t" + othersDescrEdit.getText().toString());
                }
                tipOtherAmount = othersDescrEdit.getText().toString();
                fetchDeliveryInvoice(selfDeliveryCheckBox.isChecked() ? 0.0d : totalTimeMinutes, selfDeliveryCheckBox.isChecked() ? 0.0d : totalDistance, distances);
                othersDescrEdit.getText().clear();
            }
        });
        // When GPS turns off and no settings prompt is open, it marks the prompt shown and asks
        // for location settings with request code 32; both success and denial re-centre the map if
        // a fix exists.
        registerLocationListener(new LocationStateListener() {
            @Override
            public void onLocationStateChanged(boolean enabled) {
                if (!enabled && !locationHelper.isSettingsDialogShown()) {
                    locationHelper.setSettingsDialogShown(true);
                    locationHelper.checkLocationSettings(ECartActivity.this, 32, new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            if (lastLocation != null) {
                                centerOnCurrentLocation();
                            }
                        }
                    }, new LocationHelper.PermissionDeniedListener() {
                        @Override
                        public void onPermissionDenied() {
                            if (lastLocation != null) {
                                centerOnCurrentLocation();
                            }
                        }
                    });
                }
            }
        });
        // Provider changes reach ProvidersChangedReceiver, which reports the current GPS state to
        // the listener registered just above.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.location.PROVIDERS_CHANGED");
        EventBus eventBus = EventBus.getDefault();
        eventBus.register(this);
        eventBus.register(this);
        registerReceiver(providersReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Balances the registerReceiver in onCreate, then ends the map view's lifecycle.
        unregisterReceiver(providersReceiver);
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix moves the marker and is saved as the stored latitude and longitude.
        AppLogger.log("HOME_FRAGMENT", "GoogleClientLocationChanged");
        lastLocation = location;
        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        moveMapToLocation(currentLatLng);
        preferences.setLongitude(location.getLongitude());
        preferences.setLatitude(location.getLatitude());
    }

    @Override
    public void onPause() {
        // The map view is paused before the activity itself.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length <= 0) {
            return;
        }
        // Only the first result is checked, which belongs to fine location, the first permission
        // in the request.
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationHelper.setupLocationClient();
            locationHelper.connectLocationClient();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Each return to the screen refreshes the total, re-checks the permission (which connects
        // the location client) and the address block.
        super.onResume();
        mapView.onResume();
        updateCartTotal();
        checkLocationPermission();
        updateAddressVisibility();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs before onResume, which shows the address block again.
        updateAddressVisibility();
    }

    public void decrementItem(ItemtoAddCart itemtoAddCart) {
        int quantity = itemtoAddCart.getQuantity();
        // Quantity never drops below 1 here; removing an item goes through removeItem.
        // total_item_price is recomputed as in incrementItem.
        if (quantity > 1) {
            itemtoAddCart.setQuantity(quantity - 1);
            itemtoAddCart.setTotal_item_price(itemtoAddCart.getQuantity() * itemtoAddCart.getPrice());
            if (itemtoAddCart.isIs_promotion_available() && itemtoAddCart.getPromotion() > 0) {
                // With a promotion the unit price is reduced by that percentage: price 10,
                // promotion 20 and quantity 2 give (10 - 10 x 20 x 0.01) x 2 = 16.
                itemtoAddCart.setTotal_item_price((itemtoAddCart.getPrice() - itemtoAddCart.getPrice() * itemtoAddCart.getPromotion() * 0.01d)
                        * itemtoAddCart.getQuantity());
            }
            cartAdapter.notifyDataSetChanged();
            updateCartItemQuantity(itemtoAddCart, false);
            updateCartTotal();
        }
    }

    public void loadCart() {
        AppUtils.showCustomProgressDialog(this, false);
        // The request body is the inherited getCartTokenJson; a network failure only logs and
        // removes the progress dialog, so no invoice follows.
        RetrofitClient.getRetrofit().create(ApiInterface.class).getCart(RetrofitClient.jsonObjectBody(getCartTokenJson())).enqueue(new Callback<NewCartResponse>() {
            @Override
            public void onResponse(Call<NewCartResponse> call, Response<NewCartResponse> response) {
                // On success the cart is rebuilt from the response, and the first store supplies
                // storeId, the closed flag and the origin city. Both branches fall through to
                // refreshDeliveryMode, so every reload ends with a new invoice request. An HTTP
                // error has no body and takes the second branch, where parseCart shows the error.
                if (response.body() != null && response.body().isSuccess()) {
                    AppUtils.removeCustomProgressDialog();
                    cart.clearCart();
                    AppState.getInstance().setOrigin("");
                    tracker.parseCart(response);
                    stores = response.body().getCart().getStores();
                    // The first store must exist here, since its id, closed flag and city are read
                    // by index 0.
                    storeId = ((Stores) response.body().getCart().getStores().get(0)).get_id();
                    storeClosed = ((Stores) response.body().getCart().getStores().get(0)).isStoreClosed();
                    AppState.getInstance().setOrigin(((Stores) response.body().getCart().getStores().get(0)).getCity_id());
                    refreshCartView();
                } else {
                    AppUtils.removeCustomProgressDialog();
                    cart.clearCart();
                    tracker.parseCart(response);
                    refreshCartView();
                }
                refreshDeliveryMode(ECartActivity.this.selfDeliveryCheckBox.isChecked());
            }

            @Override
            public void onFailure(Call<NewCartResponse> call, Throwable th) {
                AppLogger.log("ADD_NewCart", th + "11");
                AppUtils.removeCustomProgressDialog();
            }
        });
    }

    /**
     * Clears the task so that back cannot return to the cart, then finishes this screen.
     */
    public void openOrders() {
        Intent intent = new Intent(this, OrdersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Raises the quantity by one, records the item's store and recomputes its total: price 4 going
     * from quantity 2 to 3 gives 12, or the promotion-reduced price times 3.
     */
    public void incrementItem(ItemtoAddCart itemtoAddCart, Stores stores) {
        itemtoAddCart.setQuantity(itemtoAddCart.getQuantity() + 1);
        storeId = itemtoAddCart.getStoreId();
        itemtoAddCart.setTotal_item_price(itemtoAddCart.getQuantity() * itemtoAddCart.getPrice());
        if (itemtoAddCart.isIs_promotion_available() && itemtoAddCart.getPromotion() > 0) {
            itemtoAddCart.setTotal_item_price((itemtoAddCart.getPrice() - itemtoAddCart.getPrice() * itemtoAddCart.getPromotion() * 0.01d)
                    * itemtoAddCart.getQuantity());
        }
        updateCartItemQuantity(itemtoAddCart, false);
        updateCartTotal();
    }

    /**
     * Inner receiver, so it reaches the activity's locationCallback; a null intent or a missing
     * callback is ignored.
     */
    public class ProvidersChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                action.hashCode();
                if (action.equals("android.location.PROVIDERS_CHANGED") && locationCallback != null) {
                    locationCallback.onLocationStateChanged(AppUtils.isGpsEnabled(context));
                }
            }
        }
    }

    /**
     * Renders the payment options in the list dialog. It holds the list passed in, not a copy, so
     * selection flags set here are the ones showPaymentDialog reset and read.
     */
    public class PaymentOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ECartActivity activity;
        private ArrayList<payment_options> items;

        public PaymentOptionsAdapter(ECartActivity activity, ArrayList<payment_options> arrayList) {
            this.activity = activity;
            this.items = arrayList;
        }

        @Override
        public PaymentOptionViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            PaymentOptionViewHolder holder = new PaymentOptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dailog_list, parent, false));
            return holder;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * Writes the option name and ticks the row when its option is marked selected; exceptions
         * during binding are printed and the row is left as it was.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            try {
                payment_options option = items.get(i);
                PaymentOptionViewHolder holder = (PaymentOptionViewHolder) viewHolder;
                holder.itemCheckBox.setText(option.getName());

                if (option.getSelected()) {
                    holder.itemCheckBox.setChecked(true);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A row tap marks only the tapped option as selected, stores its id and name in the
         * activity and AppState, and shows the name in the payment dialog. It hides the PIN field
         * when is_ussd is 1, so the confirm button skips the PIN check, then closes the list and
         * redraws it.
         */
        protected class PaymentOptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            CheckedTextView itemCheckBox;
            LinearLayout itemLayout;

            public PaymentOptionViewHolder(View view) {
                super(view);
                itemCheckBox = (CheckedTextView) view.findViewById(R.id.tvDialogItem);
                itemLayout = (LinearLayout) view.findViewById(R.id.llDailogItem);
                itemLayout.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int pos;
                if (view.getId() == R.id.llDailogItem) {


                    // Position in the adapter at tap time, used to find the tapped option in the
                    // same list that the dialog preselected from.
                    pos = getBindingAdapterPosition();
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setSelected(false);
                    }
                    items.get(pos).setSelected(true);
                    selectedPaymentId = items.get(pos).getId();
                    AppState.getInstance().setPaymentReference(selectedPaymentId);
                    selectedPaymentName = items.get(pos).getName();
                    paymentTypeEdit.setText(selectedPaymentName);
                    if (items.get(pos).getIs_ussd() == 1) {
                        pinInputLayout.setVisibility(View.GONE);
                    } else {
                        pinInputLayout.setVisibility(View.VISIBLE);
                    }

                    if (listDialog != null && listDialog.isShowing()) {
                        listDialog.dismiss();
                    }

                    PaymentOptionsAdapter.this.notifyDataSetChanged();


                }
            }


        }
    }
}
