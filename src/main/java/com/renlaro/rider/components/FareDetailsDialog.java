/*
 * Shows the ride summary as a non-cancelable bottom sheet and reports the user's choice through
 * three abstract callbacks. setDetails may be called again after construction. Each call rewrites
 * every text and decides afresh whether the coupon and notes rows show, so nothing from an earlier
 * call lingers. Numbers are formatted by AppUtils, the currency comes from AppPreferences, and
 * units and labels come from string resources.
 */
package com.renlaro.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.feres.user.R;
import com.google.android.gms.maps.model.LatLng;

import app.util.AppPreferences;
import app.util.AppUtils;

/**
 * Bottom sheet with the fare of the ride being booked: pickup, drop-off, distance, the estimated
 * (or fixed) fare, payment method, coupon and notes. Confirm goes to onResult(true), "change" to
 * onUpdate and the close icon to onClose. setDetails fills (or refreshes) the sheet.
 */
public abstract class FareDetailsDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for the string and preference lookups in setDetails.
     */
    private final Context context;
    private MyFontTextView pickupText, dropoffText, distanceText, paymentText, couponText, notesText, rideTimeText;
    private MyFontTextViewSemiBold fareText;
    private MyFontTextView fareLabelText;
    private LinearLayout couponLayout, notesLayout;
    private MyFontButton confirmButton;
    private MyFontTextView changeText;
    private ImageView closeImage;


    public FareDetailsDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_fare_details);
        pickupText = findViewById(R.id.tvFarePickup);
        dropoffText = findViewById(R.id.tvFareDropoff);
        distanceText = findViewById(R.id.tvFareDistance);
        fareText = findViewById(R.id.tvFareAmount);
        fareLabelText = findViewById(R.id.tvFareLabel);
        paymentText = findViewById(R.id.tvFarePayment);
        couponText = findViewById(R.id.tvFareCoupon);
        couponLayout = findViewById(R.id.llFareCoupon);
        notesText = findViewById(R.id.tvFareNotes);
        notesLayout = findViewById(R.id.llFareNotes);
        rideTimeText = findViewById(R.id.tvFareRideTime);
        confirmButton = findViewById(R.id.btnConfirm);
        changeText = findViewById(R.id.tvFareChange);
        closeImage = findViewById(R.id.ivClose);
        confirmButton.setOnClickListener(this);
        changeText.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Full width at bottom-centre gives the bottom-sheet placement. The transparent window
        // background lets the layout draw its own edges.
        wlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(wlp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    /**
     * Fills the sheet. The display labels win over the full addresses when given; the amount is
     * shown in the stored currency.
     */
    public void setDetails(String dropoffAddress, String dropoffLabel, int vehicleTypeId, String pickupLabel,
                           String destinationAddress, String dropoffCity, String notes, String paymentMethod,
                           String destinationCity, LatLng pickupLatLng, LatLng destinationLatLng,
                           String pickupAddress, double distanceKm, double estimatedAmount, String couponLabel,
                           double storeLongitude, String lastCity, boolean rideNow, String couponCode,
                           boolean isFixedFare, int routeIndex) {
        // Falls back from the short label to the full pickup address.
        pickupText.setText(firstNonEmpty(pickupLabel, pickupAddress));
        // Tries the drop-off label, then the drop-off address, then the destination address.
        // firstNonEmpty never returns null, so the contains call below always has a string to work
        // on.
        String dropoff = firstNonEmpty(dropoffLabel, firstNonEmpty(dropoffAddress, destinationAddress));
        String city = firstNonEmpty(dropoffCity, destinationCity);
        // The city is appended only when the text does not already name it. The label "Central
        // Station" with city "Springfield" becomes "Central Station, Springfield", while "12 Main
        // St, Springfield" stays as it is.
        if (!TextUtils.isEmpty(city) && !dropoff.contains(city)) dropoff = dropoff + ", " + city;
        dropoffText.setText(dropoff);
        distanceText.setText(AppUtils.formatOptionalOneDecimal(distanceKm) + " " + context.getString(R.string.text_unit_km));
        // Only the label changes between fixed and estimated fare; the amount is formatted the
        // same way in both cases.
        fareLabelText.setText(context.getString(isFixedFare ? R.string.text_fixed_fare : R.string.text_estimated_fare));
        // The currency stored in AppPreferences prefixes the amount, separated by a space.
        fareText.setText(AppPreferences.getInstance(context).getCurrency() + " " + AppUtils.formatOptionalTwoDecimals(estimatedAmount));
        paymentText.setText(paymentMethod);
        rideTimeText.setText(context.getString(rideNow ? R.string.text_ride_now : R.string.text_ride_later));
        // A null or empty coupon hides the whole row, so no stale label from an earlier call
        // remains visible.
        if (TextUtils.isEmpty(couponLabel)) {
            couponLayout.setVisibility(View.GONE);
        } else {
            couponLayout.setVisibility(View.VISIBLE);
            couponText.setText(couponLabel);
        }
        if (TextUtils.isEmpty(notes)) {
            notesLayout.setVisibility(View.GONE);
        } else {
            notesLayout.setVisibility(View.VISIBLE);
            notesText.setText(notes);
        }
    }

    /**
     * Returns first when it has text, otherwise second, turning a null second into an empty string
     * so the result is never null.
     */
    private static String firstNonEmpty(String first, String second) {
        if (!TextUtils.isEmpty(first)) return first;
        return second == null ? "" : second;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConfirm:
                // This is the only place that calls onResult, and it always passes true.
                onResult(true);
                break;
            case R.id.tvFareChange:
                onUpdate();
                break;
            case R.id.ivClose:
                onClose();
                break;
        }
    }

    public abstract void onClose();

    public abstract void onResult(boolean status);

    public abstract void onUpdate();
}
