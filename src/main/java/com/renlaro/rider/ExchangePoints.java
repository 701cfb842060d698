/*
 * Shows point-exchange offers built from intent extras and lets the rider trade points for ride
 * credit. onCreate turns each exchange value into an offer worth the value times the multiplier
 * extra. Tapping a row opens a confirmation dialog, and Yes calls exchangePoints, which posts the
 * request only when the balance extra covers the value. The reply returns to onResponse2 under
 * code 71. Success shows the server's message and opens PointsDisplayActivtiy; failure shows an
 * error toast.
 */
package com.renlaro.rider;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppUtils;

import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.MyFontTextViewMedium;
import com.renlaro.rider.components.NotificationDialog;
import com.feres.user.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangePoints extends BaseActivity {
    /**
     * The balance from the "Points" extra, kept as a string and parsed to a double on each
     * exchange attempt.
     */
    private String pointsBalance;
    private OffersAdapter offersAdapter;
    private RecyclerView offersRecycler;
    /**
     * Holds one JSONObject per offer: offer is the value times the multiplier, stored as a Double,
     * and offerValue is the raw value string.
     */
    private ArrayList<JSONObject> offers;
    /**
     * Reused by showMessage while it is showing. It is set back to null on dismissal so the next
     * message builds a new dialog.
     */
    private NotificationDialog messageDialog;
    private ConfirmDialog confirmDialog;

    private void dismissMessageDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    /**
     * If the dialog is already visible only its text changes, so repeated messages never stack
     * dialogs.
     */
    private void showMessage(String message) {
        if (messageDialog == null || !messageDialog.isShowing()) {
            messageDialog = new NotificationDialog(this, message, getResources().getString(R.string.done_text)) {
                @Override
                public void onCloseClicked() {
                    dismissMessageDialog();
                }
            };
            messageDialog.show();
        } else {
            messageDialog.setMessage(message);
        }
    }

    /**
     * The guard compares as doubles: a balance of "150" with value "100" sends the request, while
     * value "200" shows the insufficient-points message instead. The raw value string, not the
     * multiplied offer, is sent as point.
     */
    private void exchangePoints(String value) {

        JSONObject jsonObject = new JSONObject();
        try {
            if (Double.parseDouble(pointsBalance) >= Double.parseDouble(value)) {
                jsonObject.accumulate("user_id", preferenceManager.getUserId());
                jsonObject.accumulate("point", value);
                jsonObject.accumulate("token", preferenceManager.getToken());
                AppUtils.showProgressView(this, getResources().getString(R.string.msg_loading), false, null);
                new ApiRequest2(this, "https://api.rideapp.example/pointsExchange", jsonObject, 71, this, "POST");
            } else {
                AppUtils.dismissProgressDialog();
                showMessage(getString(R.string.error_code_78));
            }
        } catch (JSONException e) {
            AppLogger.logError("PointsExchange", e);
        }
    }

    /**
     * On success the server's error_code is shown as a message toast, and PointsDisplayActivtiy
     * starts with CLEAR_TOP and NEW_TASK. If that activity already exists in the task, CLEAR_TOP
     * finishes the activities above it, this one included. A JSON error only dismisses the
     * progress view.
     */
    private void handleExchangeResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                String errorCode = jsonObject.getString("error_code");
                AppUtils.showMessageCodeStringToast(errorCode, this);
                AppUtils.dismissProgressDialog();

                Intent intent = new Intent(ExchangePoints.this, PointsDisplayActivtiy.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                AppUtils.showErrorCodeStringToast(jsonObject.getString("error_code"), this);
                AppUtils.dismissProgressDialog();
            }
        } catch (JSONException e) {
            AppUtils.dismissProgressDialog();
            AppLogger.logError("POINTS_EXHANGE", e);
        }

    }

    /**
     * Asks for confirmation before points are spent. Yes dismisses the dialog first and then
     * starts the exchange for the given value.
     */
    protected void confirmExchange(String offer) {
        confirmDialog = new ConfirmDialog(this, getString(R.string.text_exchange_to_free_rides),
                getString(R.string.msg_are_you_sure), getString(R.string.text_yes), getString(R.string.text_no), false) {

            @Override
            public void onNoClicked() {
                confirmDialog.dismiss();

            }

            @Override
            public void onYesClicked() {
                confirmDialog.dismiss();
                exchangePoints(offer);

            }
        };
        confirmDialog.show();
    }

    @Override
    public void onNavigationIconClicked() {
        onBackPressed();
    }

    @Override
    public void onLocationStateChanged(boolean isEnabled) {

        if (isEnabled) {
            dismissMapDialog();
        } else {
            showMapDialog();
        }
    }

    /**
     * Only code 71 is handled; an empty or null body just clears the progress view.
     */
    @Override
    public void onResponse2(String response, int code) {
        if (TextUtils.isEmpty(response)) {
            AppUtils.dismissProgressDialog();
            return;
        }

        switch (code) {
            case 71:
                AppLogger.logInfo("POINTS_EXHANGE", response);
                handleExchangeResponse(response);
                break;
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            dismissSettingsDialog();
        } else {
            showSettingsDialog();
        }
    }

    @Override
    public void onRetryRequested() {

    }

    @Override
    public void onCancelRequested() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_points);

        // Initialize the toolbar
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_exchange));

        // The Points, exchange_values and multiplier extras are read here. The multiplier and each
        // exchange value are parsed as doubles.
        pointsBalance = getIntent().getStringExtra("Points");
        offers = new ArrayList<>();
        offers.clear();
        ArrayList<String> exchangeValues = getIntent().getStringArrayListExtra("exchange_values");
        double exchangeRate = Double.valueOf(getIntent().getStringExtra("multiplier"));
        try {
            for (int i = 0; i < exchangeValues.size(); i++) {
                JSONObject offer = new JSONObject();
                // For example, value "100" with multiplier "0.5" gives offer 50.0 and offerValue
                // "100".
                offer.put("offer", Double.valueOf(exchangeValues.get(i)) * exchangeRate);
                offer.put("offerValue", exchangeValues.get(i));
                offers.add(offer);
            }

        } catch (JSONException e) {
            AppLogger.logError(className, e);
        }

        offersAdapter = new OffersAdapter(offers);
        offersRecycler = findViewById(R.id.points_Exchange_recycler_view);

        offersRecycler.setLayoutManager(new LinearLayoutManager(this));
        offersRecycler.setAdapter(offersAdapter);

    }

    /**
     * A non-static inner class, so binding and clicks can use the activity's resources,
     * preferenceManager and confirmExchange.
     */
    public class OffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<JSONObject> offers;

        public OffersAdapter(ArrayList<JSONObject> offers) {
            this.offers = offers;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_points_exchange, parent, false);

            return new OfferViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OfferViewHolder offerViewHolder = (OfferViewHolder) holder;
            try {
                JSONObject offer = offers.get(position);
                // The Double stored under offer is read back as a string, parsed again and passed
                // to AppUtils.formatInteger. It is shown after the label and the user's currency.
                offerViewHolder.offerText.setText(getResources().getString(R.string.text_you_wilget) + " " + preferenceManager.getCurrency() +
                        AppUtils.formatInteger(Double.parseDouble(offer.getString("offer"))));
                offerViewHolder.valueText.setText(offer.getString("offerValue"));
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        @Override
        public int getItemCount() {
            return offers.size();
        }

        private class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            MyFontTextViewMedium offerText;
            MyFontTextViewMedium valueText;
            ImageView offerPhoto;
            ImageView giftIcon;
            LinearLayout offerContainer;

            public OfferViewHolder(View itemView) {
                super(itemView);
                offerText = itemView.findViewById(R.id.tvExchangeOffer);
                valueText = itemView.findViewById(R.id.tvExchangeValue);
                offerPhoto = itemView.findViewById(R.id.ivOfferPhoto);
                giftIcon = itemView.findViewById(R.id.ivGift);
                offerContainer = itemView.findViewById(R.id.llExchangePoints);
                // Only the row container gets the click listener, and onClick checks for its id
                // before acting.
                offerContainer.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.llExchangePoints) {
                    // The adapter position selects the offer. Its raw offerValue, not the
                    // multiplied amount, is confirmed and then sent.
                    int position = getAdapterPosition();
                    try {
                        ExchangePoints.this.confirmExchange(offers.get(position).getString("offerValue"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }
}
