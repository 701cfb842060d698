/*
 * Renders a full-screen trip receipt and lets the rider dial the company or ask the server to send
 * the receipt again. The data comes from the CurrentTrip and DriverInfo singletons when opened
 * from drawer navigation, otherwise from TripHistoryDetailActivity.selectedTrip. The resend flow
 * runs showResendConfirmDialog, then resendReceipt, which posts the user id, session token and
 * trip id with request code 88 and shows a progress view. onResponse2 then closes the progress
 * view and opens either a receipt-sent or a check-inbox dialog, depending on the success flag.
 * Closing and main-layout taps are delegated to abstract callbacks.
 */
package com.renlaro.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.rider.TripHistoryDetailActivity;
import com.feres.user.R;

import org.json.JSONException;
import org.json.JSONObject;

import listener.ResponseListener;
import app.models.CurrentTrip;
import data.DriverInfo;
import app.models.Trip;
import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.AppUtils;

public abstract class InvoiceDetailDialog extends Dialog implements View.OnClickListener, ResponseListener {

    private Typeface typeface;
    private ImageView fareBackImage;
    MyFontTextView calculationText, tripTimeDistanceText, companyDescText, driverDescText, serviceTypeText, dropOffDescText, pickupDescText, companyNameText;
    private ImageView callCompanyIcon;
    private MyFontButton resendReceiptButton;
    private TextView startTimeText;
    MyFontTextView pickupAddressText;
    private TextView dropOffTimeText;
    MyFontTextView dropOffAddressText, driverNameText, monthText, tripTotalCostText;
    private TextView totalCostText;
    MyFontTextView invoiceTripTimeText, invoiceDistanceText;
    private Context context;
    private LinearLayout mainLayout;
    /**
     * currency and countryId are copied from whichever trip source the constructor uses. countryId
     * selects the distance unit label.
     */
    private String currency;
    private int countryId;
    private ConfirmDialog confirmDialog;
    private ReceiptSentDialog receiptSentDialog;
    private WaitingDialog waitingDialog;
    public AppPreferences prefs;
    private ImageView backIcon;
    private LinearLayout callCompanyLayout;
    /**
     * Starts as the shared Trip singleton. The history branch replaces it with the selected trip,
     * and resendReceipt reads its trip id, so in the drawer branch the id comes from
     * Trip.getInstance().
     */
    Trip trip = Trip.getInstance();

    public InvoiceDetailDialog(Context context, boolean isFromDrawerNavigation) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_new_invoice_detail);

        this.context = context;
        prefs = AppPreferences.getInstance(context);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Exo2-Light.ttf");
        fareBackImage = findViewById(R.id.ivFareBack);
        calculationText = findViewById(R.id.tvCalculation);
        tripTimeDistanceText = findViewById(R.id.tvInvoiceTripTimeandDistance);

        companyDescText = findViewById(R.id.tvCompanyDescr);
        driverDescText = findViewById(R.id.tvDriverDescr);
        serviceTypeText = findViewById(R.id.tvServiceType);
        dropOffDescText = findViewById(R.id.tvDropOffDescr);
        pickupDescText = findViewById(R.id.tvPickupDescr);
        companyNameText = findViewById(R.id.tvCompanyName);

        callCompanyIcon = findViewById(R.id.ivCallCompany);
        resendReceiptButton = findViewById(R.id.tvResendReceipt);
        startTimeText = findViewById(R.id.tvStartTime);
        pickupAddressText = findViewById(R.id.tvPickupAddress);
        dropOffTimeText = findViewById(R.id.tvDropOffTime);
        dropOffAddressText = findViewById(R.id.tvDropOffAddress);
        driverNameText = findViewById(R.id.tvDriverFullName);
        monthText = findViewById(R.id.tvMonth);
        tripTotalCostText = findViewById(R.id.tvTripTotalCost);


        totalCostText = findViewById(R.id.tvTotalCost);
        invoiceTripTimeText = findViewById(R.id.tvInvoiceTripTime);
        invoiceDistanceText = findViewById(R.id.tvInvoiceDistance);
        mainLayout = findViewById(R.id.llMainLayout);
        callCompanyLayout = findViewById(R.id.llCallCompany);
        backIcon = findViewById(R.id.ivBackIcon);
        callCompanyLayout.setOnClickListener(this);
        companyNameText.setOnClickListener(this);
        resendReceiptButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
// In the drawer case, amounts are multiplied by the trip's currency rate, and the trip total also
// adds the extra cost. Example: total 100, extra 20 and rate 0.5 give 50 for totalCostText and
// (100+20)*0.5 = 60 for tripTotalCostText, each prefixed by the currency and a space.
if (isFromDrawerNavigation){
    companyDescText.setText(context.getResources().getString(R.string.text_company));
    DriverInfo driverInfo = DriverInfo.getInstance();
    CurrentTrip currentTrip = CurrentTrip.getInstance();
    currency = currentTrip.getCurrency();
    countryId = currentTrip.getCountryId();
    totalCostText.setText(currency + " " + AppUtils.formatOptionalOneDecimal((currentTrip.getTotal() * currentTrip.getCurrencyRate())));
    tripTotalCostText.setText(currency + " " + AppUtils.formatOptionalOneDecimal((currentTrip.getTotal() + currentTrip.getExtraCost()) * currentTrip.getCurrencyRate()));
    tripTimeDistanceText.setText(currentTrip.getTime() + " " + context.getResources().getString(R.string.text_unit_mins) + " - " + currentTrip.getDistance() + " "
            + AppUtils.getUnitName(context, countryId));
    pickupAddressText.setText(currentTrip.getSourceAddress());
    dropOffAddressText.setText(currentTrip.getDestinationAddress());
    startTimeText.setText(currentTrip.getStartTime());
    dropOffTimeText.setText(currentTrip.getEndTime());
    monthText.setText(currentTrip.getMonth());
    serviceTypeText.setText(currentTrip.getServiceType());
    // Name parts are joined with single spaces, so an empty middle name leaves two spaces between
    // the first and last names.
    driverNameText.setText(driverInfo.getFirstName() + " " + driverInfo.getMiddleName() + " " + driverInfo.getLastName());

}
else
{
    // In the history case, the static selected trip is read at construction time, so it must be
    // set before this dialog is created. A null value throws on the first getter.
    trip = TripHistoryDetailActivity.selectedTrip;
    companyDescText.setText(context.getResources().getString(R.string.text_company));

    currency=trip.getCurrency();
    countryId = trip.getCountryId();

    // Unlike the drawer case, both cost labels show total times currency rate with no extra cost
    // added. For example, total 100 at rate 0.5 shows 50 in both.
    totalCostText.setText(currency + " " + AppUtils.formatOptionalOneDecimal((trip.getTotal() * trip.getCurrencyRate())));
    tripTotalCostText.setText(currency + " " + AppUtils.formatOptionalOneDecimal((trip.getTotal() * trip.getCurrencyRate())));
    tripTimeDistanceText.setText(trip.getTime()+ " " + context.getResources().getString(R.string.text_unit_mins) + " - " + trip.getDistance() + " "
            + AppUtils.getUnitName(context, countryId));
    pickupAddressText.setText(trip.getSourceAddress());
    dropOffAddressText.setText(trip.getDestinationAddress());
    startTimeText.setText(trip.getStartTime());
    dropOffTimeText.setText(trip.getEndTime());
    monthText.setText(trip.getMonth());
    serviceTypeText.setText(trip.getServiceType());
    driverNameText.setText(trip.getDriverFirstName()+ " " + trip.getDriverMiddleName() + " " + trip.getDriverLastName());

}
        // Both dimensions fill the screen, so the dialog acts as a full page.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public abstract void onCloseRequested();
    public abstract void onMainLayoutClick();

    /**
     * Handles the reply to resendReceipt, matched by the request code 88 passed there. Other codes
     * are left untouched.
     */
    @Override
    public void onResponse2(String response, int requestCode) {
        // An empty response only dismisses the progress view and is dropped.
        if (TextUtils.isEmpty(response)) { AppUtils.dismissProgressDialog(); return; }
        if (requestCode == 88) {
            AppLogger.log("resend_receipt", response);
            try {
                JSONObject resultObject = new JSONObject(response);
                // getBoolean throws JSONException when success is missing or not a boolean. That
                // lands in the catch, which closes the progress view and logs.
                boolean isSuccess = resultObject.getBoolean("success");
                if (isSuccess) {
                    AppUtils.dismissProgressDialog();
                    showReceiptSentDialog();
                }
                else
                {
                    AppUtils.dismissProgressDialog();
                    showCheckInboxDialog();
                }

            } catch (JSONException e) {
                AppUtils.dismissProgressDialog();
                AppLogger.handleException("MainDrawerActivity", e);
            }
        }
    }

    /**
     * Closes and forgets the check-inbox dialog, so the next showCheckInboxDialog call builds a
     * fresh one.
     */
    protected void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    /**
     * A JSONException from accumulate is logged, and the request is still sent with whatever
     * fields were added before it.
     */
    public void resendReceipt() {
        JSONObject data = new JSONObject();
        try {
            data.accumulate("user_id", prefs.getUserId());
            data.accumulate("token", prefs.getSessionToken());
            data.accumulate("trip_id", trip.getTripId());
        } catch (JSONException e) {
           AppLogger.handleException("MainDrawerActivity", e);
        }
        // Constructing ApiRequest2 starts the POST, and the reply arrives in onResponse2 with code
        // 88. The progress view shown next is dismissed in onResponse2.
        new ApiRequest2(context, "https://api.ridehail.example/resend_receipt", data, 88, this, "POST");
        AppUtils.showProgressView(context, context.getResources().getString(R.string.msg_waiting_for_log_out), false, null);

    }


    public void showCheckInboxDialog() {
        // Guards against stacking a second check-inbox dialog while one is visible.
        if (waitingDialog != null && waitingDialog.isShowing()) return;
        waitingDialog = new WaitingDialog(context, context.getResources().getString(R.string.text_check_inbox)) {

            @Override
            public void cancel() {
                dismissWaitingDialog();
            }
        };
        waitingDialog.show();

    }

    public void showReceiptSentDialog() {
        if (receiptSentDialog != null && receiptSentDialog.isShowing())
            return;

        // Created as an anonymous subclass with no overrides. The guard above prevents two from
        // showing at once.
        receiptSentDialog = new ReceiptSentDialog(context) {

        };
        receiptSentDialog.show();
    }

    /**
     * Each call builds a new ConfirmDialog and keeps it in confirmDialog so its callbacks can
     * dismiss it. Yes dismisses and then calls resendReceipt; No only dismisses.
     */
    protected void showResendConfirmDialog() {
        confirmDialog = new ConfirmDialog(context, context.getString(R.string.text_resend_recept), context.getString(R.string.msg_are_you_sure_resend_email),
                context.getString(R.string.text_yes), context.getString(R.string.text_no), false) {
            @Override
            public void onYesClicked() {
                confirmDialog.dismiss();
                resendReceipt();

            }

            @Override
            public void onNoClicked() {
                confirmDialog.dismiss();

            }
        };

        confirmDialog.show();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The company row falls through into the name's case, so tapping either one opens the
            // dialer prefilled with the stored company phone without placing a call.
            case R.id.llCallCompany:

            case R.id.tvCompanyName:
            case R.id.ivCallCompany:
                Intent i = new Intent(android.content.Intent.ACTION_DIAL);
                i.setData(Uri.parse("tel:" + prefs.getCompanyPhone()));
                context.startActivity(i);
                break;
            
            case R.id.ivFareBack:

            // The back icon delegates closing to the subclass; the dialog does not dismiss itself.
            case R.id.ivBackIcon:
                onCloseRequested();
                break;
                
            case R.id.tvResendReceipt:
                showResendConfirmDialog();
                break;
                
            case R.id.llMainLayout:
                onMainLayoutClick();
                break;
        }
    }
}
