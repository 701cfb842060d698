package com.renlaro.rider;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.feres.user.R;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontTextView;

import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppUtils;

/**
 * Miles to airtime (type 1) or data bundle (type 2) exchange, started from the miles screen with
 * the extras "point" (the miles balance) and "miles_exchange_type". The operator picked here and
 * the options offered for it are kept in the static fields, which ExchangePointsToCashActivity
 * reads when it lists the options and sends the exchange.
 */
public class ExchangeToAirtimeActivity extends BaseActivity {
    /** The telecom operator picked for the exchange; "" while none is picked. */
    public static String selectedTelecomCompany = "";
    /** The exchange options offered for the picked operator: rows of miles, value and unit. */
    public static JSONArray exchangeOptions = new JSONArray();
    /** The currency unit the option values are shown in. */
    public static String currencyUnit = "";

    private static final int GET_TELECOM_COMPANIES = 711;
    private int points;
    /** 1 airtime, 2 data bundle. */
    private int exchangeType;
    private LinearLayout companiesLayout;
    private MyFontTextView noItemText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_to_airtime);
        setupToolbar();
        points = getIntent().getIntExtra("point", 0);
        exchangeType = getIntent().getIntExtra("miles_exchange_type", 1);
        setToolbarTitle(getResources().getString(exchangeType == 2 ? R.string.text_data_bundle : R.string.text_airtime_title));
        companiesLayout = findViewById(R.id.llTelecomCompanies);
        noItemText = findViewById(R.id.tvNoItem);
        selectedTelecomCompany = "";
        fetchTelecomCompanies();
    }

    /** The operators of the user's country with the options each offers for this exchange type. */
    private void fetchTelecomCompanies() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", preferenceManager.getUserId());
            jsonObject.accumulate("token", preferenceManager.getSessionToken());
            jsonObject.accumulate("type", exchangeType);
            AppUtils.showProgressView(this, getResources().getString(R.string.msg_loading), false, null);
            new ApiRequest2(this, "https://api.rideshare.example/get_telecom_companies", jsonObject, GET_TELECOM_COMPANIES, this, "POST");
        } catch (JSONException e) {
            AppLogger.logException("ExchangeToAirtime", e);
        }
    }

    private void showTelecomCompanies(String response) {
        AppUtils.dismissProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray companies = jsonObject.optJSONArray("data");
            if (jsonObject.getBoolean("success") && companies != null && companies.length() > 0) {
                companiesLayout.removeAllViews();
                for (int i = 0; i < companies.length(); i++) {
                    final JSONObject company = companies.getJSONObject(i);
                    MyFontButton row = (MyFontButton) LayoutInflater.from(this).inflate(R.layout.layout_telecom_company, companiesLayout, false);
                    row.setText(company.getString("name"));
                    row.setOnClickListener(v -> selectTelecomCompany(company));
                    companiesLayout.addView(row);
                }
            } else {
                noItemText.setText(jsonObject.optString("state"));
                noItemText.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            AppLogger.logException("ExchangeToAirtime", e);
        }
    }

    /** Keeps the operator and its options for ExchangePointsToCashActivity and opens it with this exchange type. */
    private void selectTelecomCompany(JSONObject company) {
        try {
            selectedTelecomCompany = company.getString("name");
            exchangeOptions = company.getJSONArray("options");
            currencyUnit = company.optString("unit");
            openExchangePointsToCash(String.valueOf(points), exchangeType);
        } catch (JSONException e) {
            AppLogger.logException("ExchangeToAirtime", e);
        }
    }

    @Override
    public void onResponse2(String response, int requestCode) {
        if (TextUtils.isEmpty(response)) {
            AppUtils.dismissProgressDialog();
            return;
        }
        if (requestCode == GET_TELECOM_COMPANIES) {
            AppLogger.log("GET_TELECOM_COMPANIES", response);
            showTelecomCompanies(response);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAdminApprovedListener(this);
        setConnectivityListener(this);
    }

    @Override
    public void onNavigationIconClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onLocationStateChanged(boolean enabled) {
        if (enabled) {
            dismissMapDialog();
        } else {
            showMapDialog();
        }
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        if (connected) {
            dismissSettingsDialog();
        } else {
            showSettingsDialog();
        }
    }

    @Override
    public void onRetryRequested() {
        showAdminAlertAfterReset();
    }

    @Override
    public void onCancelRequested() {
        switchToDrawer();
    }
}
