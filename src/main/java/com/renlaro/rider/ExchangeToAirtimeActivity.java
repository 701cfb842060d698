package com.renlaro.rider;

import android.os.Bundle;
import android.view.View;

import org.json.JSONArray;

import com.feres.user.R;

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

    private int points;
    /** 1 airtime, 2 data bundle. */
    private int exchangeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_to_airtime);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_exchange_to_airtime));
        points = getIntent().getIntExtra("point", 0);
        exchangeType = getIntent().getIntExtra("miles_exchange_type", 1);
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
