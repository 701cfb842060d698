/*
 * Shows the promotions available to the rider at a location passed in through the launching
 * intent. onCreate reads the country, city, subAdminCity, latitude and longitude extras, and
 * fetchPromotions posts them with the user's id and token as request code 37. onResponse2 parses
 * the reply into a ride-discount row, bonus and maximum-discount lines, and a referral row whose
 * bonus is converted by the point rate. The progress view shown with the request is dismissed on
 * success, on failure, on an empty reply and on a JSON error; the submit button only goes back.
 */
package com.renlaro.rider;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontTextView;
import com.feres.user.R;

import org.json.JSONException;
import org.json.JSONObject;

import data.DriverInfo;
import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppUtils;

public class PromotionsActivtiy extends
        BaseActivity {

   
    private MyFontTextView mRideDiscountValue,mRenlaroMilesValue,mDiscountApplied,mMaxDiscount,mreferValue;
    private MyFontButton mSubmitButton;
    private LinearLayout mRenlaroMiles,mRideDiscount,mRefer;
    private View mDivider;

    @Override
    public void onNavigationIconClicked() {
        onBackPressed();
    }

    @Override
    public void onLocationStateChanged(
            boolean statusCode) {
        // True means location is available, so the map prompt is closed; false shows it again.
        if (statusCode) {
            dismissMapDialog();

        } else {
            showMapDialog();

        }
    }

    @Override
    public void onResponse2(
            String response,
            int statusCode) {
        // Empty replies end the wait without touching any promotion views.
        if (TextUtils
                .isEmpty(response)) {
            AppUtils.dismissProgressDialog();
            return;
        }
        // Only code 37, the one fetchPromotions sends, is handled here.
        switch (statusCode) {
            case 37:
                AppLogger.logInfo(
                        "GET_USER_PROMOTIONS",
                        response);
                 try {
                    JSONObject rsp = new JSONObject
                            (response);
                    if (rsp
                            .getBoolean(
                                    "success"))
                    {
                    	
                        // Both this and rideDiscountPer read "discount_percentage", so the
                        // ride-discount row and the bonus lines always appear or hide together.
                        // Any missing key makes getInt throw, and the catch dismisses the progress
                        // dialog.
                        int promotionPer =rsp.getInt("discount_percentage");

                        // maxDiscount and the currency are read even when no promotion applies, so
                        // the reply must carry both keys for anything to be shown.
                        int maxDiscount =rsp.getInt("maximum_discount_value");
                        String currencySign =rsp.getString("currency");
                        int rideDiscountPer =rsp.getInt("discount_percentage");
                       // Example: 15 shows "15%" and makes the row visible; 0 or less hides it.
                       if(rideDiscountPer>0){
                           mRideDiscountValue.setText(rideDiscountPer+"%");
                           mRideDiscount.setVisibility(View.VISIBLE);
                       }
                       else
                           {
                               mRideDiscount.setVisibility(View.GONE);
                           }
                        
                
                        // Example: promotionPer 10, currency "$" and maxDiscount 50 fill
                        // text_bonus with "10%" and text_max_promotions with "$ 50". Otherwise
                        // both lines and the divider are hidden.
                        if(promotionPer>0){//promotions are available
                            mDiscountApplied.setText(getString(
                                    R.string.text_bonus,
                                    promotionPer + "%"));
                            mMaxDiscount.setText(
                                    getString(
                                            R.string.text_max_promotions,
                                            currencySign
                                                    + " " + maxDiscount));//promotions are available

                        }
                        else{
                            mDiscountApplied.setVisibility(View.GONE);
                            mMaxDiscount.setVisibility(View.GONE);
                            mDivider.setVisibility(View.GONE);


                        }
                  

                        // The referral bonus is shown as money: bonus_to_userreferral "20" times a
                        // point rate of 0.5 gives 10.0, which formatOptionalTwoDecimals formats
                        // and the currency and a space prefix.
                        if (rsp.getBoolean("is_referral"))
                        {
                            mRefer.setVisibility(View.VISIBLE);
                            mreferValue.setText(getString(R.string.text_invite_message2,
                                    currencySign + " " + AppUtils.formatOptionalTwoDecimals((Float.parseFloat(
                            rsp.getString("bonus_to_userreferral")) * preferenceManager.getPointRate())
                            )));}
                        else
                        {
                            // Hidden and emptied together so no earlier referral value stays on
                            // screen.
                            mRefer.setVisibility(View.GONE);
                            mreferValue.setText("");

                        }

                        AppUtils.dismissProgressDialog();

                    } else {
                        AppUtils.dismissProgressDialog();

                        // A reply with success false hides the ride-discount row and the maximum
                        // line and writes zero values into the bonus and invite texts.
                        mRideDiscount.setVisibility(View.GONE);
                        mMaxDiscount.setVisibility(View.GONE);
                        mDiscountApplied.setText(getString(
                                R.string.text_bonus,
                              "0"+"%"));
                        mreferValue.setText(getString(R.string.text_invite_message2,
                                "0"));


                    }
                } catch (JSONException e) {
                    AppUtils.dismissProgressDialog();
                    AppLogger.logError(
                            "PROMOTIONS_Activity",
                            e);
                }
              
        }
    }

    @Override
    public void onConnectivityChanged(
            boolean state) {
        if (state) {
            dismissSettingsDialog();
        } else {
            showSettingsDialog();
        }
    }

    @Override
    public void onRetryRequested() {
        // Shows the admin alert again when a retry is requested.
        showAdminAlertAfterReset();
    }

    @Override
    public void onCancelRequested() {
        // Cancelling leaves this screen for the drawer.
        switchToDrawer();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse slide, so the screen leaves to the right.
        overridePendingTransition(
                R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The submit button only closes the screen; it sends nothing.
            case R.id.btnSubmit:
                onBackPressed();
                break;

        }
    }

    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(
                savedInstanceState);
        setContentView(
                R.layout.activity_promotions);
        cacheManager = DriverInfo.getInstance();
        setupToolbar();
        setToolbarTitle(
                getResources().getString(
                        R.string.text_promotions));
        mDiscountApplied = findViewById(R.id.tvDiscountApplied);
        mMaxDiscount = findViewById(R.id.tvMaxDiscount);
        mRenlaroMilesValue = findViewById(R.id.tvRenlaroMilesValue);
        mRideDiscountValue = findViewById(R.id.tvRideDiscountValue);
        mreferValue = findViewById(R.id.tvreferValue);
        mSubmitButton = findViewById(R.id.btnSubmit);
        mDivider = findViewById(R.id.vwDivider);


        // Only the three value labels get the bold display font.
        Typeface typeFace1 = Typeface.createFromAsset(getAssets(),
                        "fonts/sf-ui-display-bold.otf");
        mDiscountApplied.setTypeface(typeFace1);
        mRideDiscountValue.setTypeface(typeFace1);
        mRenlaroMilesValue.setTypeface(typeFace1);
        mRenlaroMiles = findViewById(R.id.llRenlaroMiles);
        mRideDiscount = findViewById(R.id.llRideDiscount);
        mRefer = findViewById(R.id.llRefer);
        mSubmitButton.setOnClickListener(this);
        // Double.valueOf throws on a missing or non-numeric latitude or longitude; the
        // RuntimeException catch only logs it, so no request is sent and no loading view is shown.
        try {
            String country =getIntent().getStringExtra("country");
            String city =getIntent().getStringExtra("city");
            String subAdminCity =getIntent().getStringExtra("subAdminCity");
            double lat = Double.valueOf(getIntent().getStringExtra("latitude"));
            double lng = Double.valueOf(getIntent().getStringExtra("longitude"));
            fetchPromotions(
                    country,
                    city,lat,lng,subAdminCity);


        } catch
        (RuntimeException r) {
            AppLogger.logInfo(
                    "PROMO_EXCEPTION",
                    r.getMessage());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity for admin-approval and connectivity callbacks on each resume.
        setAdminApprovedListener(
                this);
        setConnectivityListener(
                this);

    }


    /**
     * Coordinates go out as strings, e.g. 9.03 becomes "9.03". The loading view is shown after the
     * try, so it appears even when building the params fails and no request is sent.
     */
    private void fetchPromotions(String country,String city,double lat,double lng,String subAdminCity)
    {
        JSONObject params = new JSONObject();
        try {
            params.accumulate("country", country);
            params.accumulate("city", city);
            params.accumulate("latitude", String.valueOf(lat));
            params.accumulate("longitude", String.valueOf(lng));
            params.accumulate("subAdminCity", subAdminCity);
            params.accumulate("user_id",
                    preferenceManager.getUserId());
            params.accumulate("token",
                    preferenceManager.getToken());
            new ApiRequest2(
                    this,
                    "https://api.ridehail.example/getuserpromotions",
                    params,
                    37,
                    this,
                    "POST");
        } catch (JSONException e) {
            AppLogger.logError("PromotionsDisplayActivity",
                    e);
        }
        AppUtils.showProgressView(this,
                getResources().getString(
                        R.string.msg_loading),
                false,
                null);

    }
}
