/*
 * Shows the rider's points balance and the ways to spend it: onCreate posts a points request and
 * builds a two-column menu, and every server reply comes back through onResponse2, which uses the
 * request code to pick a handler. Exchanging goes through several steps in order: the offers reply
 * fills exchangeOffers, ExchangeDialog turns it into selectable cards, a tap stores
 * selectedAmount, a confirm dialog calls exchangeToCash, exchangeToVoucher or exchangeToAirtime,
 * and the matching handler shows the result or a USSD dial prompt. Transfers are checked in
 * TransferPointsDialog, confirmed, and then posted. Voucher history fills vouchers, which
 * VoucherListDialog and VoucherCardsAdapter read. Fields such as userPoints, transferablePoints,
 * selectedAmount, voucherPin and shortCode are shared, so each must be set by an earlier reply or
 * tap before a later step reads it.
 */
package com.renlaro.rider;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.MyFontTextViewMedium;
import com.renlaro.rider.components.NotificationDialog;
import com.renlaro.rider.components.TransferPointsDialog;
import com.feres.user.R;

import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h>PointsDisplayActivtiy</h>
 * <p>
 * User points display activtiy.
 * </p>
 */
public class PointsDisplayActivtiy extends BaseActivity {
    /**
     * These views are filled by the GET_USER_POINTS branch of onResponse2. They are looked up in
     * onCreate, after fetchPoints has already been called.
     */
    private MyAppTitleFontTextView userPointsText;
    private MyAppTitleFontTextView pendingMilesText;
    private MyAppTitleFontTextView referralCreditText;
    private MyFontTextView activatePendingText;
    private MyFontButton exchangeButton, transferButton;
    /**
     * The pending-miles layout and divider are shown only when the points reply has a
     * pending_point key. The referral layout and divider are hidden when the reply has a positive
     * pending_referral_point.
     */
    private LinearLayout pendingMilesLayout, pendingReferralLayout;
    private View pendingMilesDivider, pendingReferralDivider;
    /**
     * These are static, so their values outlive one activity instance. A reply that lacks
     * trips_to_unlock_miles or completed_app_request leaves the old value in place. tripsRemaining
     * is derived from the other two in the points handler.
     */
    public static int tripsToUnlockMiles, pendingPoints, completedRequests, tripsRemaining;
    /**
     * Holds the balance after AppUtils.formatInteger, and stays null until the first successful
     * points reply. The menu reads it back with Integer.parseInt and the exchange methods with
     * Double.parseDouble, so it has to stay a plain number string.
     */
    public static String userPoints;
    /**
     * Every request URL is this base with an endpoint name or "points" appended, for example
     * BASE_URL + "trans_points" for transfers.
     */
    private static final String BASE_URL = "https://api.rider.example/";
    /**
     * These endpoint paths are joined onto BASE_URL and paired with the request codes below when
     * an ApiRequest2 is made.
     */
    private static final String EXCHANGE_AIRTIME_ENDPOINT = "exchange_points_to_airtime";
    private static final String EXCHANGE_VOUCHER_ENDPOINT = "exchange_points_to_voucher";
    private static final String GET_VOUCHER_HISTORY_ENDPOINT = "voucher_history_for_user";
    private static final String GET_VOUCHER_ATTEMPTS_FOR_USER_ENDPOINT = "voucher_attempt_for_user";
    private static final String EXCHANGE_CASH_ENDPOINT = "exchange_points_to_cash";
    private static final String TRANSFER_ENDPOINT = "trans_points";
    private static final String EXCHANGE_OFFERS_ENDPOINT = "get_points_exchange_offers";
    /**
     * Set by the transfer dialog's checks and read later by showTransferConfirm and
     * sendPointsTransfer. The phone is stored with a single leading 0 removed.
     */
    String transferPhone, transferAmount;
    /**
     * showMessage reuses this dialog while it is showing. Closing it runs
     * dismissExchangeOfferDialog, which reopens the points display.
     */
    private NotificationDialog messageDialog;
    /**
     * The offerValue of the tapped offer card; 0 means nothing is chosen. ExchangeDialog refuses
     * to confirm while it is 0, and it goes back to 0 when the dialog is cancelled or a voucher
     * exchange succeeds.
     */
    int selectedAmount = 0;
    /**
     * Each request passes one of these codes to ApiRequest2 and gets it back as the from argument
     * of onResponse2. The codes must stay distinct, or a reply would reach the wrong handler.
     */
    private static final int GET_USER_POINTS = 67 ;
    private static final int EXCHANGE_POINTS_FOR_AIRTIME = 710;
    private static final int EXCHANGE_POINTS_FOR_CASH = 720;
    private static final int EXCHANGE_POINTS_FOR_VOUCHER = 740;
    /**
     * This code is sent with the exchange-offers request, so handleVoucherOffersResponse receives
     * that reply.
     */
    private static final int POINTS_VOUCHER_EXHANGE = 741;
    private static final int GET_VOUCHER_HISTORY = 750;
    private static final int GET_VOUCHER_ATTEMPTS_FOR_USER = 760;
    private static final int TRANSFER_POINTS = 74;
    /**
     * The adapters and dialogs are kept in fields so that view holders and callbacks can refresh
     * or dismiss them later.
     */
    private VoucherCardsAdapter cardsAdapter;
    private AirtimeOfferAdapter airtimeAdapter;
    private ExchangeDialog exchangeOfferDialog;
    private ConfirmDialog confirmDialog, transferConfirmDialog;
    public ConfirmDialog voucherDialog;
    private TransferPointsDialog transferDialog;
    private MilesMenuAdapter menuAdapter;
    /**
     * cardsRecyclerView is assigned by VoucherListDialog and airtimeRecyclerView by
     * ExchangeDialog. Each is reassigned every time its dialog is built.
     */
    private RecyclerView milesRecyclerView, cardsRecyclerView, airtimeRecyclerView;
    private ArrayList<String> menuIconNames, menuTitles;
    /**
     * Rebuilt from exchangeOffers each time an ExchangeDialog is built. Each entry holds offer,
     * offerValue and an isSelected flag that the adapter toggles.
     */
    private ArrayList<JSONObject>airtimeOffers;
    /**
     * exchangeOffers is the data array of the offers reply and vouchers is the data array of the
     * history reply. The dialogs read these, so each must be set before its dialog is constructed.
     */
    private JSONArray exchangeOffers,vouchers;
    private VoucherListDialog voucherListDialog;
    /**
     * Last voucher PIN and USSD short code, set by a successful voucher exchange or a voucher card
     * tap. shortCode changes only when the source carries short_code; an empty value makes the
     * dial use the ussd_short_code resource.
     */
    private String voucherPin = "";
    private String shortCode="";
    private LinearLayout noCardsLayout,mobileCardsLayout;
    /**
     * Read only by handleVoucherOffersResponse, where it picks the dialog title and the
     * isCashExchange mode.
     */
    private boolean cashExchange=false;
    /**
     * Length bounds checked after one leading 0 is removed. For example, typing "0123456789"
     * leaves "123456789", 9 digits, which passes.
     */
    private int maxPhoneLength=10, minPhoneLength=9;
    /**
     * Comes from the points reply. It is the upper limit for a transfer amount and is passed to
     * CharityActivity.
     */
    public int transferablePoints;

    /**
     * Tapping the toolbar navigation icon acts like back, including the slide animation.
     */
    @Override
    public void onNavigationIconClicked() {
        onBackPressed();
    }

    /**
     * Hides the map dialog when location comes back on and shows it when location is turned off.
     */
    @Override
    public void onLocationStateChanged(boolean state) {
        if (state) {
            dismissMapDialog();
        } else {
            showMapDialog();
        }
    }

    /**
     * Both callbacks hand off to BaseActivity helpers: retry shows the admin alert again, and
     * cancel switches to the drawer.
     */
    @Override
    public void onRetryRequested() {
        showAdminAlertAfterReset();
    }

    @Override
    public void onCancelRequested() {
        switchToDrawer();
    }

    /**
     * Shows the settings dialog while there is no connection and hides it once the connection
     * returns.
     */
    @Override
    public void onConnectivityChanged(boolean state) {
        if (state){
            dismissSettingsDialog();
        }else {
            showSettingsDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // The transition override runs after super.onBackPressed so that the closing activity
        // slides out to the right.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onResponse2(String response, int from) {
        // Empty replies dismiss any progress dialog and are ignored for every request code.
        if (TextUtils.isEmpty(response)) {
            AppUtils.dismissProgressDialog();
            return;
        }
        // A code with no matching case is ignored. GET_USER_POINTS is parsed here; every other
        // code is passed to its own handler, which dismisses the progress dialog itself.
        switch (from) {
            case GET_USER_POINTS:
                AppLogger.log("GET_USER_POINTS", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // When success is false, the only action is to dismiss the progress dialog;
                    // the views keep whatever they showed before.
                    if (jsonObject.getBoolean("success")) {
                        JSONObject userObject = jsonObject.getJSONObject("user");
                        // getInt throws JSONException when transferable_points is missing, which
                        // skips the rest of this branch and lands in the catch, where the spinner
                        // is dismissed.
                        transferablePoints = jsonObject.getInt("transferable_points");
                        if (jsonObject.has("trips_to_unlock_miles")) {
                            tripsToUnlockMiles = jsonObject.getInt("trips_to_unlock_miles");
                        }
                        // point may arrive with decimals, so it is parsed as a double and then
                        // formatted. The same value is parsed again below to store in userPoints.
                        userPointsText.setText(""+ AppUtils.formatInteger(Double.parseDouble(jsonObject.getString("point"))));
                        if (userObject.has("completed_app_request")) {
                                completedRequests = userObject.getInt("completed_app_request");
                        }
                        // For example, with tripsToUnlockMiles 5 and completedRequests 2,
                        // tripsRemaining is 3. With 7 completed, it becomes 1 instead of zero or a
                        // negative number.
                        if(completedRequests >= tripsToUnlockMiles ) {
                            tripsRemaining = 1;
                        } else {
                            tripsRemaining = tripsToUnlockMiles - completedRequests;
                        }
                        userPoints = AppUtils.formatInteger(Double.parseDouble(jsonObject.getString("point")));
                        // The pending layout shows whenever the key is present, even with a value
                        // of 0. The activation hint appears only when there is a positive pending
                        // amount.
                        if (jsonObject.has("pending_point")) {
                            pendingMilesLayout.setVisibility(View.VISIBLE);
                            pendingMilesDivider.setVisibility(View.VISIBLE);
                            pendingPoints = jsonObject.getInt("pending_point");
                            pendingMilesText.setText(pendingPoints + "");
                            if (pendingPoints > 0) {
                                activatePendingText.setVisibility(View.VISIBLE);
                                // The last format argument adds a plural "s" only when more than
                                // one trip remains, for example "3 trips" but "1 trip".
                                activatePendingText.setText(getString(R.string.msg_to_active_miles_ride_first, tripsRemaining, tripsRemaining > 1 ? "s" : ""));
                            } else {
                                activatePendingText.setText("");
                                activatePendingText.setVisibility(View.GONE);
                            }
                        }
                        // A zero or missing pending_referral_point leaves the credit text and the
                        // layouts as they are.
                        if (jsonObject.has("pending_referral_point")) {
                            if (jsonObject.getInt("pending_referral_point") > 0) {
                                // Credit is the currency prefix plus pointValue multiplied by the
                                // pending referral points. For example, a point value of 0.5 and
                                // 40 points give the currency followed by the formatted 20.
                                referralCreditText.setText(
                                        preferenceManager.getCurrency() + AppUtils.formatInteger(preferenceManager.getPointValue() *
                                                Float.parseFloat(jsonObject.getString("pending_referral_point"))));
                                pendingReferralLayout.setVisibility(View.GONE);
                                pendingReferralDivider.setVisibility(View.GONE);
                            }
                        }
                        // The spinner is dismissed on both the success and failure paths because
                        // fetchPoints showed it unconditionally.
                        AppUtils.dismissProgressDialog();
                    } else {
                        AppUtils.dismissProgressDialog();
                    }
                } catch (JSONException e) {
                    AppLogger.logException("PointsDisplayActivity", e);
                    AppUtils.dismissProgressDialog();
                }
                break;
            // Each remaining case logs the raw reply and then delegates to its handler.
            case TRANSFER_POINTS:
                AppLogger.log("POINTS_TRANSFER", response);
                handleTransferResponse(response);
                break;
            case EXCHANGE_POINTS_FOR_AIRTIME:
                AppLogger.log("POINTS_AIR_EXHANGE", response);
                handleAirtimeExchangeResponse(response);
                break;
            case EXCHANGE_POINTS_FOR_CASH:
                AppLogger.log("POINTS_CASH_EXHANGE", response);
                handleCashExchangeResponse(response);
                break;
            case EXCHANGE_POINTS_FOR_VOUCHER:
                AppLogger.log("POINTS_VOUCHER_EXHANGE", response);
                handleVoucherExchangeResponse(response);
                break;
            // This code is used by fetchExchangeOffers, so this case handles the list of offers.
            case POINTS_VOUCHER_EXHANGE:
                AppLogger.log("POINTS_VOUCHER_EXHANGE", response);
                handleVoucherOffersResponse(response);
                break;
            case GET_VOUCHER_HISTORY:
                AppLogger.log("GET_VOUCHER_HISTORY", response);
                handleVoucherHistoryResponse(response);
                break;
            case GET_VOUCHER_ATTEMPTS_FOR_USER:
                AppLogger.log("GET_VOUCHER_ATTEMPTS_FOR_USER", response);
                handleVoucherAttemptResponse(response);
                break;
        }
    }


    /**
     * fetchPoints runs first, then the toolbar and views are set up, then the menu grid is built
     * from the country code, the language and preference flags.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_display);
        fetchPoints();
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_feres_miles));

        userPointsText = (MyAppTitleFontTextView) findViewById(R.id.tvUserpoints);
        referralCreditText = (MyAppTitleFontTextView) findViewById(R.id.tvUserPointsCredit);
        pendingMilesText = (MyAppTitleFontTextView) findViewById(R.id.tvPendingMiles);
        activatePendingText = (MyFontTextView) findViewById(R.id.tvUserActivatePendingPoints);
        exchangeButton = (MyFontButton) findViewById(R.id.btnpointsExchange);
        // The activity is the click listener for both buttons; onClick tells them apart by view
        // id.
        exchangeButton.setOnClickListener(this);
        transferButton = (MyFontButton) findViewById(R.id.btnTransferPoints);
        pendingMilesLayout = (LinearLayout) findViewById(R.id.llPendingMiles);
        pendingReferralLayout = (LinearLayout) findViewById(R.id.llPendingReferral);
        pendingMilesDivider = (View) findViewById(R.id.vwDividerPendingMiles);
        pendingReferralDivider = (View) findViewById(R.id.vwPendingReferral);
        transferButton.setOnClickListener(this);

        menuIconNames = new ArrayList<>();
        menuTitles = new ArrayList<>();
        menuIconNames.clear();
        menuTitles.clear();

        // The branches are tested in order. Country code +254 with English is checked first, then
        // AppUtils.isSupported, then +254 without English. So a +254 non-English user gets the
        // second list whenever isSupported returns true.
        if (preferenceManager.getCountryCode().equals("+254") && TextUtils.equals(preferenceManager.getLanguage(),"en")) {
            menuIconNames.add("points_to_bundle");
            menuIconNames.add("points_mobilecard");
            menuIconNames.add("points_withdraw");
            menuIconNames.add("points_transfer");
            menuIconNames.add("points_donate");
            menuIconNames.add("points_history");
        } else if (AppUtils.isSupported()){
            menuIconNames.add("points_mobilecard");
            menuIconNames.add("ivmileshistory_feres");
            menuIconNames.add("ivcashout_feres");
            menuIconNames.add("ivtransfer_feres");
            menuIconNames.add("charity_icon_feres");
            menuIconNames.add("points_freetrips");
        } else if (preferenceManager.getCountryCode().equals("+254") && !TextUtils.equals(preferenceManager.getLanguage(),"en")) {
            menuIconNames.add("points_to_bundle_arabi");
            menuIconNames.add("points_mobilecard_arabi");
            // When cash-out is enabled, the third icon is the cash-out one; otherwise the
            // free-trips icon takes its place.
            if(preferenceManager.isCashOutEnabled()){
                menuIconNames.add("points_cashout_arabi");
            } else {
                menuIconNames.add("points_freetrips_arabi");
            }
            menuIconNames.add("points_transfer_arabi");
            menuIconNames.add("points_donate_arabi");
            menuIconNames.add("points_history_arabi");
        } else {
            if(TextUtils.equals(preferenceManager.getLanguage(),"en")) {
                menuIconNames.add("points_mobilecard");
                menuIconNames.add("points_history");
                menuIconNames.add("points_withdraw");
                menuIconNames.add("points_transfer");
                menuIconNames.add("points_donate");
                menuIconNames.add("points_freetrips");
            } else {
                menuIconNames.add("points_mobilecard_arabi");
                menuIconNames.add("points_history_arabi");
                menuIconNames.add("points_cashout_arabi");
                menuIconNames.add("points_transfer_arabi");
                menuIconNames.add("points_donate_arabi");
                menuIconNames.add("points_freetrips_arabi");
            }

        }
        // Titles are added in one fixed order for every branch above. The adapter pairs icon and
        // title by index, so each branch must add exactly six icons in an order that fits these
        // titles, or getItemCount and titles.get disagree.
        // In the order the taps are dispatched by country (MilesMenuViewHolder.onClick).
        boolean kenya = preferenceManager.getCountryCode().equals("+254");
        // Worked lists: with +254 the titles are bundle, mobile cards, cash out, transfer, donate,
        // history; otherwise they are mobile cards, history, cash out, transfer, donate, free
        // trip. Six titles in both cases.
        if (kenya) menuTitles.add(getResources().getString(R.string.text_data_bundle));
        menuTitles.add(getResources().getString(R.string.mobilecards));
        if (!kenya) menuTitles.add(getResources().getString(R.string.text_history));
        menuTitles.add(getResources().getString(R.string.cashout_text));
        menuTitles.add(getResources().getString(R.string.text_transfer));
        menuTitles.add(getResources().getString(R.string.text_donate));
        menuTitles.add(getResources().getString(kenya ? R.string.text_history : R.string.free_trip_text));
        // The adapter keeps references to both lists, and the grid shows two items per row.
        menuAdapter = new MilesMenuAdapter(menuIconNames, menuTitles, this);
        milesRecyclerView = (RecyclerView) findViewById(R.id.miles_recycler_view);
        milesRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        milesRecyclerView.setAdapter(menuAdapter);
    }

    /**
     * The exchange button starts by fetching offers; the offers dialog opens only when that reply
     * arrives. The transfer button does nothing when transfers are disabled in preferences.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnpointsExchange:
                fetchExchangeOffers();
                break;
            case R.id.btnTransferPoints:
                if (preferenceManager.isTransferEnabled()) {
                    showTransferDialog();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listeners are registered again on every resume, so callbacks reach this instance
        // after it comes back to the foreground.
        setAdminApprovedListener(this);
        setConnectivityListener(this);
    }

    /**
     * Fetch user account points.
     */
    private void fetchPoints() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", preferenceManager.getUserId());
            jsonObject.accumulate("token", preferenceManager.getSessionToken());
            new ApiRequest2(this, BASE_URL + "points", jsonObject, GET_USER_POINTS, this, "POST");
        } catch (JSONException e) {
            AppLogger.logException("PointsDisplayActivity", e);
        }
        AppUtils.showProgressView(this, getResources().getString(R.string.msg_loading), false, null);
    }


    /**
     * Fetch the exchange offers; the reply opens the offers dialog.
     */
    private void fetchExchangeOffers() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", preferenceManager.getUserId());
            jsonObject.accumulate("token", preferenceManager.getSessionToken());
            new ApiRequest2(this, BASE_URL + EXCHANGE_OFFERS_ENDPOINT, jsonObject, POINTS_VOUCHER_EXHANGE, this, "POST");
            AppUtils.showProgressView(this, getResources().getString(R.string.msg_loading), false, null);
        } catch (JSONException e) {
            AppLogger.logException("PointsDisplayActivity", e);
        }
    }

    /**
     * Transfers the user points to other phone number.
     *
     * @param amount transfer points
     * @param phone  transfer phone number
     */
    private void sendPointsTransfer(String amount, String phone, int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", preferenceManager.getUserId());
            jsonObject.accumulate("token", preferenceManager.getSessionToken());
            jsonObject.accumulate("points_amount", amount);
            jsonObject.accumulate("phone", phone);
            jsonObject.accumulate("type", type);
            jsonObject.accumulate("status", 1);
            new ApiRequest2(this, BASE_URL + TRANSFER_ENDPOINT, jsonObject, TRANSFER_POINTS, this, "POST");
            AppUtils.showProgressView(this, getResources().getString(R.string.text_transfer), false, null);
        } catch (JSONException e) {
            AppLogger.logException("ViewPaymentActivity", e);
        }
    }


    /**
     * The parameter hides the field of the same name. The action is decided when Yes is pressed:
     * cash when the flag is true, otherwise a voucher when exchange mode is 0 and airtime for any
     * other mode. All three read selectedAmount at that moment.
     */
    protected void showConfirmDialog(boolean cashExchange,String message) {
        confirmDialog = new ConfirmDialog(this, message, getString(R.string.msg_are_you_sure), getString(R.string.text_yes), getString(R.string.text_no), false) {
            @Override
            public void onNoClicked() {
                confirmDialog.dismiss();
            }

            @Override
            public void onYesClicked() {
                confirmDialog.dismiss();
                if (cashExchange){
                    exchangeToCash(selectedAmount);
                } else {
                    if(preferenceManager.getExchangeMode() == 0) {
                        exchangeToVoucher(selectedAmount);
                    } else {
                        exchangeToAirtime(selectedAmount);
                    }
                }
            }
        };
        confirmDialog.show();
    }



    /**
     * Grid adapter that pairs iconNames and titles by position. The item count comes from
     * iconNames only, so titles must have at least as many entries.
     */
    public class MilesMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<String> iconNames, titles;
        private PointsDisplayActivtiy activity;

        public MilesMenuAdapter(ArrayList<String> iconNames, ArrayList<String> titles, PointsDisplayActivtiy activity) {
            this.iconNames = iconNames;
            this.titles = titles;
            this.activity = activity;
        }

        /**
         * Looks up a drawable by its resource name at runtime. getIdentifier returns 0 when no
         * drawable with that name exists in the package.
         */
        public int getMenuIconId(String iconName) {
            int menuIconId = getResources().getIdentifier(iconName, "drawable", getPackageName());
            return menuIconId;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_miles_list, parent, false);
            return new MilesMenuViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return iconNames.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MilesMenuViewHolder viewHolder = (MilesMenuViewHolder) holder;
            // Glide loads the resource id into the icon, and the title is set from the same
            // position.
            Glide.with(PointsDisplayActivtiy.this).load(getMenuIconId(iconNames.get(position))).into(viewHolder.iconView);
            viewHolder.titleText.setText(titles.get(position));
        }

        private class MilesMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView iconView;
            LinearLayout itemLayout;
            MyFontTextView titleText;


            public MilesMenuViewHolder(@NonNull View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.ivmiles);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.llmilesList);
                titleText = (MyFontTextView) itemView.findViewById(R.id.tv_title_name);
                itemLayout.setOnClickListener(this);
            }

            /**
             * What a tap does depends on the adapter position and on whether the country code is
             * +254; the two switches below are separate tables. Integer.parseInt(userPoints) needs
             * a prior points reply that left a plain integer string.
             */
            @Override
            public void onClick(View view) {
                try {
                    int position = getAdapterPosition();
                    if(preferenceManager.getCountryCode().equals("+254")){
                        switch (position){
                            // Position 0 for +254 is the bundle exchange, which needs the bundle
                            // flag. It opens ExchangeToAirtimeActivity with miles_exchange_type 2.
                            case 0:
                                if (preferenceManager.isBundleExchangeEnabled()){
                                    Intent exchangeToAirtimeActivityIntent = new Intent(activity , ExchangeToAirtimeActivity.class);
                                    exchangeToAirtimeActivityIntent.putExtra("point", Integer.parseInt(userPoints));
                                    exchangeToAirtimeActivityIntent.putExtra("miles_exchange_type", 2);
                                    // CLEAR_TOP together with NEW_TASK is used for every screen
                                    // this menu opens.
                                    exchangeToAirtimeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    exchangeToAirtimeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(exchangeToAirtimeActivityIntent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                } else {
                                    // When a feature is disabled, the user sees a toast with the
                                    // http_error_408 string resource.
                                    AppUtils.showToast(activity.getResources().getString(R.string.http_error_408), activity);
                                }
                                break;
                            // Mobile cards opens the same activity as the bundle entry, but with
                            // miles_exchange_type 1.
                            case 1:
                                Intent exchangeToAirtimeActivityIntent = new Intent(activity , ExchangeToAirtimeActivity.class);
                                exchangeToAirtimeActivityIntent.putExtra("point", Integer.parseInt(userPoints));
                                exchangeToAirtimeActivityIntent.putExtra("miles_exchange_type", 1);
                                exchangeToAirtimeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                exchangeToAirtimeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(exchangeToAirtimeActivityIntent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                break;
                            case 2:
                                if(preferenceManager.isCashOutEnabled()){
                                    // Cash-out opens with the current balance string and a second
                                    // argument of 0.
                                    openExchangePointsToCash(userPoints,0);
                                } else {
                                    AppUtils.showToast(activity.getResources().getString(R.string.http_error_408), activity);
                                }
                                break;
                            case 3:
                                if(preferenceManager.isTransferEnabled()) {
                                    showTransferDialog();
                                } else {
                                    AppUtils.showToast(activity.getResources().getString(R.string.http_error_408), activity);
                                }
                                break;
                            case 4:
                                Intent easyFundRequestIntent = new Intent(activity, CharityActivity.class);
                                // The extra key is spelled "transferable_pints", and
                                // CharityActivity must read that exact key.
                                easyFundRequestIntent.putExtra("transferable_pints", transferablePoints);
                                easyFundRequestIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                easyFundRequestIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(easyFundRequestIntent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                break;
                            // For +254 the last slot opens voucher history; for other countries
                            // history sits in slot 1.
                            case 5:
                                fetchVoucherHistory();
                                break;
                        }
                    } else {
                        // For other countries, slot 0 opens mobile cards with type 1, and slot 3
                        // does nothing when transfers are disabled.
                        switch (position) {
                            case 0:
                                Intent exchangeToAirtimeActivityIntent = new Intent(activity , ExchangeToAirtimeActivity.class);
                                exchangeToAirtimeActivityIntent.putExtra("point", Integer.parseInt(userPoints));
                                exchangeToAirtimeActivityIntent.putExtra("miles_exchange_type", 1);
                                exchangeToAirtimeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                exchangeToAirtimeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(exchangeToAirtimeActivityIntent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                break;
                            case 1:
                                fetchVoucherHistory();
                                break;
                            case 2:
                                if(preferenceManager.isCashOutEnabled()){
                                    openExchangePointsToCash(userPoints,0);
                                }else {
                                    AppUtils.showToast(activity.getResources().getString(R.string.http_error_408),activity);
                                }
                                break;
                            case 3:
                                if(preferenceManager.isTransferEnabled()) {
                                    showTransferDialog();
                                }
                                break;
                            case 4:
                                Intent easyFundRequestIntent = new Intent(activity, CharityActivity.class);
                                easyFundRequestIntent.putExtra("transferable_pints", transferablePoints);
                                easyFundRequestIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                easyFundRequestIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(easyFundRequestIntent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                break;
                            case 5:
                                // Slot 5 outside +254 only shows the unavailable toast.
                                AppUtils.showToast(activity.getResources().getString(R.string.http_error_408), activity);
                                break;
                        }
                    }
                } catch (RuntimeException e) {
                    // Failures while opening a menu entry are ignored.
                }
            }
        }
    }

    /**
     * Dismisses the exchange dialog.
     */
    public void dismissExchangeDialog() {
        if (exchangeOfferDialog != null && exchangeOfferDialog.isShowing()) {
            exchangeOfferDialog.dismiss();
            exchangeOfferDialog = null;
        }
    }

    /**
     * Exchange dialog.
     */
    public abstract class ExchangeDialog extends Dialog implements View.OnClickListener {
        private MyFontButton yesButton, noButton;
        private MyAppTitleFontTextView titleText;

        public ExchangeDialog(Context context,String title, boolean showShortCode) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.layout_mobile_cards);
            titleText = (MyAppTitleFontTextView) findViewById(R.id.tvDialogLabel);
            titleText.setText(title);
            yesButton = (MyFontButton) findViewById(R.id.btnYes);
            noButton = (MyFontButton) findViewById(R.id.btnNo);
            noButton.setOnClickListener(this);
            yesButton.setOnClickListener(this);

            airtimeOffers = new ArrayList<>();
            airtimeOffers.clear();

            try {
                // Each offer's miles value becomes both the label and the value. For example, data
                // [{miles:100},{miles:200}] gives two unselected cards, and tapping the second
                // sets selectedAmount to 200.
                if (exchangeOffers.length() > 0) {
                    for (int i = 0; i < exchangeOffers.length(); i++) {
                        JSONObject keyValues = exchangeOffers.getJSONObject(i);
                        JSONObject json = new JSONObject();
                        json.put("offer", keyValues.get("miles"));
                        json.put("offerValue", keyValues.get("miles"));
                        json.put("isSelected", false);
                        airtimeOffers.add(json);

                    }
                }
            } catch (JSONException e) {
                // A malformed offer stops the loop; offers added before it are still shown.
                AppLogger.logException(className, e);
            }

            // The adapter goes into the outer field because its view holders call
            // airtimeAdapter.notifyDataSetChanged after a selection.
            airtimeAdapter = new AirtimeOfferAdapter(PointsDisplayActivtiy.this, airtimeOffers);
            airtimeRecyclerView = (RecyclerView) findViewById(R.id.rcvAirExchange);
            airtimeRecyclerView.setLayoutManager(new GridLayoutManager(context,2));
            airtimeRecyclerView.setAdapter(airtimeAdapter);



            // The dialog is full width with a transparent window background, and it is not
            // cancelable, so only the Yes and No buttons close it.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(params);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCancelable(false);
        }

        /**
         * No calls the overridden cancel, which resets selectedAmount and dismisses the dialog.
         * Yes calls onConfirm.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btnNo:
                    cancel();
                    break;
                case R.id.btnYes:
                    onConfirm();
                    break;
            }
        }

        /**
         * On dialog confirm listener.
         */
        public abstract void onConfirm();

        /**
         * On dialog cancel listener.
         */
        @Override
        public abstract void cancel();
    }

    /**
     * Display exchange dialog.
     */
    public void showExchangeOfferDialog(Context context, String title, boolean isCashExchange){
        if (exchangeOfferDialog == null || !exchangeOfferDialog.isShowing()) {
            exchangeOfferDialog = new ExchangeDialog(context, title, isCashExchange) {
                @Override
                public void onConfirm() {
                  // With no offer selected, a toast asks the user to choose one. Otherwise a
                  // confirm dialog opens on top of this one, which stays visible.
                  if (selectedAmount > 0){
                            if (isCashExchange){
                                showConfirmDialog(isCashExchange, getString(R.string.text_exchange_to_cash));
                            } else {
                                showConfirmDialog(isCashExchange, getString(R.string.text_exchange_to_airtime));
                            }
                        }else {
                            AppUtils.showToast(getString(R.string.text_select_exchange_amout),PointsDisplayActivtiy.this);
                        }
                }
                @Override
                public void cancel() {
                    selectedAmount = 0;
                    dismissExchangeDialog();
                }
            };
            // The dialog is not shown if the activity is already finishing.
            if (!isFinishing()) {
                exchangeOfferDialog.show();
            }
        }
    }

    /**
     * Keeps a single selection by storing an isSelected flag inside each offer's JSONObject. The
     * same objects live in airtimeOffers, so the selection lasts until the dialog is rebuilt.
     */
    public class AirtimeOfferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<JSONObject> offers;
        private PointsDisplayActivtiy activity;
        
        public AirtimeOfferAdapter(PointsDisplayActivtiy activity, ArrayList<JSONObject> offers) {
            this.offers = offers;
            this.activity = activity;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_airtime_exchange, parent, false);
            return new AirtimeOfferViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return offers.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            AirtimeOfferViewHolder viewHolder = (AirtimeOfferViewHolder) holder;
            try {
                JSONObject jsonObject = offers.get(position);
                // All whitespace is removed from the miles label before it is appended, so a
                // multi-word title becomes one word after the number.
                viewHolder.offerText.setText(getResources().getString(R.string.text_you_have_miles)+" "+jsonObject.getString("offer")+" "+getResources().getString(R.string.text_feres_miles).replaceAll("\\s+",""));
                viewHolder.valueText.setText(getResources().getString(R.string.text_you_will_get)+"\n "+ preferenceManager.getCurrency() +" "+jsonObject.getString("offerValue"));
                // Selected cards get the blue path background with white value text, and the
                // others get white with black text. Both branches are needed because recycled
                // holders keep their old colors.
                if (jsonObject.getBoolean("isSelected")) {
                    ((AirtimeOfferViewHolder) holder).offerBackground.setBackgroundColor(activity.getResources().getColor(R.color.color_app_blue_path));
                    ((AirtimeOfferViewHolder) holder).valueText.setTextColor(activity.getResources().getColor(R.color.color_white));
                } else {
                    ((AirtimeOfferViewHolder) holder).offerBackground.setBackgroundColor(activity.getResources().getColor(R.color.color_white));
                    ((AirtimeOfferViewHolder) holder).valueText.setTextColor(activity.getResources().getColor(R.color.color_black));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        private class AirtimeOfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            MyFontTextViewMedium offerText, valueText;
            LinearLayout offerCard;
            LinearLayout offerBackground;

            public AirtimeOfferViewHolder(@NonNull View itemView) {
                super(itemView);
                offerText = (MyFontTextViewMedium) itemView.findViewById(R.id.tvAirExchangeOffer);
                valueText = (MyFontTextViewMedium) itemView.findViewById(R.id.tvAirExchangeValue);
                offerCard = (LinearLayout) itemView.findViewById(R.id.llAirExchange);
                offerBackground = (LinearLayout) itemView.findViewById(R.id.llAirValue);
                offerCard.setOnClickListener(this);
            }

            /**
             * Clears every flag, marks the tapped offer, redraws the whole list, and then stores
             * its offerValue as selectedAmount for onConfirm.
             */
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.llAirExchange:
                        int position = getAdapterPosition();
                        try {
                            int count = offers.size();
                            for (int i = 0; i < count; i++) {
                                JSONObject jsonObject = offers.get(i);
                                jsonObject.put("isSelected", false);
                            }
                            JSONObject jsonObject = offers.get(position);
                            jsonObject.put("isSelected", true);
                            airtimeAdapter.notifyDataSetChanged();
                            selectedAmount = jsonObject.getInt("offerValue");
                        } catch (JSONException e) {
                            AppLogger.log("isSelectedJSONException", e.getMessage());
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Whether success is true or false, the server's state text is shown. Closing that message
     * reopens the points display through dismissExchangeOfferDialog.
     */
    private void handleAirtimeExchangeResponse(String response) {
        try {
            AppUtils.dismissProgressDialog();
            JSONObject jsonObject = new JSONObject(response);
            String message = jsonObject.getString("state");
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                showMessage(message);
            } else {
                showMessage(message);
            }

        } catch (JSONException e) {
            AppLogger.logException("POINTS_EXHANGE", e);
        }
    }

    /**
     * Cash exchange replies are handled the same way as airtime: the state text is shown for
     * either outcome.
     */
    private void handleCashExchangeResponse(String response) {
        try {
            AppUtils.dismissProgressDialog();
            JSONObject jsonObject = new JSONObject(response);
            String message = jsonObject.getString("state");
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                showMessage(message);
            } else {
                showMessage(message);
            }

        } catch (JSONException e) {
            AppLogger.logException("POINTS_EXHANGE", e);
        }
    }

    /**
     * On success, card_number becomes voucherPin and short_code, if present, replaces shortCode.
     * Then the USSD dial prompt opens, the exchange dialog closes, and the selection is reset. On
     * failure only the state text is shown.
     */
    private void handleVoucherExchangeResponse(String response) {
        try {
            AppUtils.dismissProgressDialog();
            JSONObject jsonObject = new JSONObject(response);
            String message = jsonObject.getString("state");
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                voucherPin = jsonObject.getString("card_number");
                if(jsonObject.has("short_code")) {
                    shortCode = jsonObject.getString("short_code");
                }
                showUssdDialog(shortCode,voucherPin);
                dismissExchangeDialog();
                selectedAmount = 0;
            } else {
                showMessage(message);
            }

        } catch (JSONException e) {
            AppLogger.logException("POINTS_EXHANGE", e);
        }
    }

    /**
     * The parameter hides the selectedAmount field. The balance is checked here before any
     * request: for example, userPoints "150" with amount 200 shows error_code_78 and sends
     * nothing.
     */
    private void exchangeToAirtime(int selectedAmount) {
        JSONObject jsonObject = new JSONObject();
        try {
            Double points = Double.parseDouble(userPoints);
            if (points >= selectedAmount) {
                jsonObject.accumulate("user_id", preferenceManager.getUserId());
                jsonObject.accumulate("amount", String.valueOf(selectedAmount));
                jsonObject.accumulate("token", preferenceManager.getSessionToken());
                // The spinner is shown before the request and dismissed by
                // handleAirtimeExchangeResponse.
                AppUtils.showProgressView(this, getResources().getString(R.string.msg_loading), false, null);
                new ApiRequest2(this, BASE_URL + EXCHANGE_AIRTIME_ENDPOINT, jsonObject, EXCHANGE_POINTS_FOR_AIRTIME, this, "POST");
            } else {
                AppUtils.dismissProgressDialog();
                showMessage(getString(R.string.error_code_78));
            }
        } catch (JSONException e) {
            AppLogger.logException("PointsExchange", e);
        }
    }


    /**
     * The reply goes to handleVoucherHistoryResponse, which stores the data array and opens the
     * voucher list.
     */
    private void fetchVoucherHistory(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", preferenceManager.getUserId());
            jsonObject.accumulate("token", preferenceManager.getSessionToken());
            new ApiRequest2(this, BASE_URL + GET_VOUCHER_HISTORY_ENDPOINT, jsonObject, GET_VOUCHER_HISTORY, this, "POST");
            AppUtils.showProgressView(this, getResources().getString(R.string.text_transfer), false, null);
        } catch (JSONException e) {
            AppLogger.logException("ViewPaymentActivity", e);
        }
    }

    /**
     * Posts the PIN to the voucher-attempt endpoint. A successful reply closes the voucher list
     * dialog.
     */
    private void attemptVoucher(String voucherPin){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", preferenceManager.getUserId());
            jsonObject.accumulate("token", preferenceManager.getSessionToken());
            jsonObject.accumulate("voucherPin",voucherPin);
            new ApiRequest2(this, BASE_URL + GET_VOUCHER_ATTEMPTS_FOR_USER_ENDPOINT, jsonObject, GET_VOUCHER_ATTEMPTS_FOR_USER, this, "POST");
            AppUtils.showProgressView(this, getResources().getString(R.string.text_transfer), false, null);
        } catch (JSONException e) {
            AppLogger.logException("ViewPaymentActivity", e);
        }
    }

    /**
     * On success the data array replaces vouchers before the list dialog is built, because the
     * dialog reads it in its constructor. On failure the spinner is just dismissed.
     */
    private void handleVoucherHistoryResponse(String response) {
        try {
            AppUtils.dismissProgressDialog();
            JSONObject jsonObject = new JSONObject(response);
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                vouchers = jsonObject.getJSONArray("data");
                showVoucherListDialog();
            }
        } catch (JSONException e) {
            AppLogger.logException("POINTS_EXHANGE", e);
        }
    }
    /**
     * When the attempt is recorded successfully, the voucher list is closed; otherwise it stays
     * open.
     */
    private void handleVoucherAttemptResponse(String response) {
        try {
            AppUtils.dismissProgressDialog();
            JSONObject jsonObject = new JSONObject(response);
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                dismissVoucherListDialog();
            }
        } catch (JSONException e) {
            AppLogger.logException("POINTS_EXHANGE", e);
        }
    }


    /**
     * The onClose override and the dismiss helper both clear the reference, so each opening builds
     * a new dialog from the current vouchers.
     */
    private void showVoucherListDialog(){
        if (voucherListDialog == null || !voucherListDialog.isShowing()) {
            voucherListDialog = new VoucherListDialog(this) {
                @Override
                public void onClose() {
                    dismissVoucherListDialog();
                }
            };
            if (!isFinishing()) {
                voucherListDialog.show();
            }
        }
    }
    public void dismissVoucherListDialog() {
        if (voucherListDialog != null && voucherListDialog.isShowing()) {
            voucherListDialog.dismiss();
            voucherListDialog = null;
        }
    }

    /**
     * The constructor assigns the outer layout and recycler fields and reads the outer vouchers
     * array. An empty array shows the no-cards layout instead of the list.
     */
    public abstract class VoucherListDialog extends Dialog implements View.OnClickListener {
        private MyFontButton cancelButton;

        public VoucherListDialog(Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.last_voucher_used);
            cancelButton = (MyFontButton) findViewById(R.id.btnCancel);
            noCardsLayout = (LinearLayout) findViewById(R.id.llNoMobileCards);
            mobileCardsLayout = (LinearLayout) findViewById(R.id.llMobileCards);
            cardsRecyclerView = (RecyclerView) findViewById(R.id.rcvListCards);
            cancelButton.setOnClickListener(this);
            if (vouchers.length() > 0) {
                mobileCardsLayout.setVisibility(View.VISIBLE);
                noCardsLayout.setVisibility(View.GONE);
                cardsAdapter = new VoucherCardsAdapter(PointsDisplayActivtiy.this, vouchers);
                cardsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                cardsRecyclerView.setAdapter(cardsAdapter);
            }else {
                mobileCardsLayout.setVisibility(View.GONE);
                noCardsLayout.setVisibility(View.VISIBLE);
            }

            // Full width, transparent background and not cancelable, so only the cancel button,
            // through onClose, closes the list.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(params);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCancelable(false);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btnCancel:
                    onClose();
                    break;
            }
        }

        /**
         * On close dialog.
         */
        public abstract void onClose();
    }

    /**
     * Lists voucher cards from the array it was given. Its vouchers field hides the activity's
     * field of the same name, though the dialog passes in that same array.
     */
    public class VoucherCardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private JSONArray vouchers;
        private PointsDisplayActivtiy activity;
        private boolean selectionFlag = false;

        public VoucherCardsAdapter(PointsDisplayActivtiy activity,JSONArray vouchers) {
            this.vouchers = vouchers;
            this.activity = activity;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.last_cards_layout, parent, false);
            return new VoucherCardViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return vouchers.length();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            VoucherCardViewHolder viewHolder = (VoucherCardViewHolder) holder;
            try {
                JSONObject jsonPoints = vouchers.getJSONObject(position);
                viewHolder.milesText.setText(jsonPoints.getInt("batchValue")+" "+getResources().getString(R.string.text_feres_miles));
                // Once total_attempt reaches 3, the retry button is disabled and gets the disabled
                // drawable. Otherwise the saved original background goes back on, which recycled
                // holders need.
                if(jsonPoints.getInt("total_attempt") >= 3) {
                    viewHolder.retryButton.setEnabled(false);
                    viewHolder.retryButton.setBackground(getResources().getDrawable(R.drawable.selector_rect_shape_disabled));
                } else {
                    viewHolder.retryButton.setEnabled(true);
                    viewHolder.retryButton.setBackground(viewHolder.retryBackground);
                }
                // Until the card is marked isSelected, only the first seven characters are shown,
                // followed by seven asterisks. For example, "ABCDEFGHIJ" appears as
                // "ABCDEFG*******".
                String voucherCode = jsonPoints.getString("voucherPin");
                if (jsonPoints.has("isSelected")) {
                    if (jsonPoints.getBoolean("isSelected")) {
                        viewHolder.pinText.setText(voucherCode);
                    } else {
                        viewHolder.pinText.setText(voucherCode.substring(0, 7) + "*******");
                    }
                } else {
                    viewHolder.pinText.setText(voucherCode.substring(0, 7) + "*******");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private class VoucherCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            MyFontTextViewMedium milesText, pinText;
            MyFontButton showCardButton, retryButton;
            /**
             * The button's original background is saved when the holder is built, so it can be
             * restored after it was swapped for the disabled one.
             */
            Drawable retryBackground;

            public VoucherCardViewHolder(@NonNull View itemView) {
                super(itemView);

                milesText = (MyFontTextViewMedium) itemView.findViewById(R.id.tvMiles);
                pinText = (MyFontTextViewMedium) itemView.findViewById(R.id.tvVoucherPin);
                retryButton = (MyFontButton) itemView.findViewById(R.id.btnRetry);
                retryBackground = retryButton.getBackground();
                showCardButton = (MyFontButton) itemView.findViewById(R.id.btnShowCard);
                showCardButton.setOnClickListener(this);
                retryButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Retry stores the card's PIN and short code, posts an attempt, and opens the dial
                // prompt right away with those fields, without waiting for the attempt reply.
                int position = getAdapterPosition();
                int id = v.getId();
                switch (id) {
                    case R.id.btnRetry:
                        try {
                            voucherPin = vouchers.getJSONObject(position).getString("voucherPin");
                             if(vouchers.getJSONObject(position).has("short_code")) {
                                shortCode = vouchers.getJSONObject(position).getString("short_code");
                            }
                            attemptVoucher(vouchers.getJSONObject(position).getString("voucherPin"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showUssdDialog(shortCode,voucherPin);
                        break;
                    // Show card marks the entry isSelected so the next bind shows the full PIN,
                    // then dials the USSD string directly and redraws the list.
                    case R.id.btnShowCard:
                        try {
                            JSONObject jsonPoints = vouchers.getJSONObject(position);
                            jsonPoints.put("isSelected", true);
                            if(vouchers.getJSONObject(position).has("short_code")) {
                                shortCode = vouchers.getJSONObject(position).getString("short_code");
                            }
                            if (!shortCode.equals("")) {
                                // For example, short code "123" and PIN "ABC" give "*123*ABC#".
                                // Uri.encode turns '#' into %23 and keeps '*' as it is.
                                callPhone(Uri.encode("*"+shortCode+ "*" + vouchers.getJSONObject(position).getString("voucherPin") + "#"));
                            } else {
                                callPhone(Uri.encode(getString(R.string.ussd_short_code)+ vouchers.getJSONObject(position).getString("voucherPin") + "#"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        cardsAdapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    }

    /**
     * Shows dialog based on condition for miles bought by user.
     * @param shortCode USSD short code, empty to use the default one
     * @param cardNumber voucher card number
     */
    public void showUssdDialog(String shortCode,String cardNumber){
        if (voucherDialog == null || !voucherDialog.isShowing()) {
            voucherDialog = new ConfirmDialog(this, getString(R.string.text_exchange_to_airtime), getString(R.string.text_miles_message),  getString(R.string.text_ok), getString(R.string.text_no), true) {
                @Override
                public void onNoClicked() {
                    voucherDialog.dismiss();
                }

                @Override
                public void onYesClicked() {
                    voucherDialog.dismiss();
                    // An empty short code falls back to the ussd_short_code string resource, with
                    // the card number and '#' appended to it.
                    if (!shortCode.equals("")) {
                        callPhone(Uri.encode("*"+shortCode+ "*" + cardNumber + "#"));
                    } else {
                        callPhone(Uri.encode(getString(R.string.ussd_short_code) + cardNumber + "#"));
                    }
                }
            };
            if (!isFinishing()) {
                voucherDialog.show();
            }
        }
    }


    /**
     * On success the offers are stored before the dialog is built, since ExchangeDialog reads
     * them. When success is false the spinner is dismissed and no dialog opens.
     */
    private void handleVoucherOffersResponse(String response) {
        try {
            AppUtils.dismissProgressDialog();
            JSONObject jsonObject = new JSONObject(response);
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                exchangeOffers = jsonObject.getJSONArray("data");
                if (cashExchange){
                    showExchangeOfferDialog(this,getResources().getString(R.string.text_exchange_to_cash),true);
                }else {
                    showExchangeOfferDialog(this, getResources().getString(R.string.text_exchange_to_airtime), false);
                }
            }

        } catch (JSONException e) {
            AppLogger.logException("POINTS_EXHANGE", e);
        }
    }

    /**
     * Exchange points to voucher.
     */
    private void exchangeToVoucher(int selectedAmount) {
        JSONObject jsonObject = new JSONObject();
        try {
            Double points = Double.parseDouble(userPoints);
            if (points >= selectedAmount) {
                jsonObject.accumulate("user_id", preferenceManager.getUserId());
                jsonObject.accumulate("amount", String.valueOf(selectedAmount));
                jsonObject.accumulate("token", preferenceManager.getSessionToken());
                AppUtils.showProgressView(this, getResources().getString(R.string.msg_loading), false, null);
                new ApiRequest2(this, BASE_URL + EXCHANGE_VOUCHER_ENDPOINT, jsonObject, EXCHANGE_POINTS_FOR_VOUCHER, this, "POST");
            } else {
                AppUtils.dismissProgressDialog();
                showMessage(getString(R.string.error_code_78));
            }
        } catch (JSONException e) {
            AppLogger.logException("PointsExchange", e);
        }
    }

    /**
     * Exchange points to cash
     */
    private void exchangeToCash(int selectedAmount) {
        JSONObject jsonObject = new JSONObject();
        try {
            Double points = Double.parseDouble(userPoints);
            if (points >= selectedAmount) {
                jsonObject.accumulate("user_id", preferenceManager.getUserId());
                jsonObject.accumulate("amount", String.valueOf(selectedAmount));
                jsonObject.accumulate("token", preferenceManager.getSessionToken());
                AppUtils.showProgressView(this, getResources().getString(R.string.msg_loading), false, null);
                new ApiRequest2(this, BASE_URL + EXCHANGE_CASH_ENDPOINT, jsonObject, EXCHANGE_POINTS_FOR_CASH, this, "POST");
            } else {
                AppUtils.dismissProgressDialog();
                showMessage(getString(R.string.error_code_78));
            }
        } catch (JSONException e) {
            AppLogger.logException("PointsExchange", e);
        }
    }

    /**
     * Shows a message dialog.
     *
     * @param message message to be shown in the notification.
     */
    private void showMessage(String message) {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.setMessage(message);
        } else {
            messageDialog = new NotificationDialog(this, message, getResources().getString(R.string.done_text)) {
                @Override
                public void onCloseClicked() {
                    dismissExchangeOfferDialog();
                }
            };
            messageDialog.show();
        }
    }

    /**
     * Dismisses the message dialog and reopens the points display.
     */
    private void dismissExchangeOfferDialog()  {
        if ( messageDialog != null &&  messageDialog.isShowing()) {
            messageDialog.dismiss();
            messageDialog = null;
            startPointsDisplay();
        }
    }

    /**
     * Show a transfer dialog with validation.
     */
    private void showTransferDialog() {
        transferDialog = new TransferPointsDialog(this, getResources().getString(R.string.text_transfer), getResources().getString(R.string.confirm), getResources().getString(R.string.text_cancel), getResources().getString(R.string.text_phone_no_hint), getResources().getString(R.string.text_feres_miles), false, preferenceManager.getTransferType()) {
            @Override
            public void onForgotPassword() {
                dismiss();
            }

            @Override
            public void onDisableClicked() {
                dismiss();
            }

            @Override
            public void onEnableClicked(EditText phoneEditText, EditText pointsEditText, int type) {
                transferPhone = phoneEditText.getText().toString();
                if (!TextUtils.isEmpty(transferPhone)) {
                    // Only the first character is checked, so just one leading 0 is removed;
                    // "00123" becomes "0123".
                    String firstChar = String.valueOf(phoneEditText.getText().toString().charAt(0));
                    if (TextUtils.equals(firstChar, "0")) {
                        transferPhone = phoneEditText.getText().toString().substring(1);
                    } else {
                        transferPhone = phoneEditText.getText().toString();
                    }
                }
                transferAmount = pointsEditText.getText().toString();
                if (TextUtils.isEmpty(transferPhone)) {
                    AppUtils.showToast(getResources().getString(R.string.msg_enter_number), PointsDisplayActivtiy.this);
                    phoneEditText.requestFocus();
                    return;
                } else if (TextUtils.isEmpty(transferAmount)) {
                    AppUtils.showToast(getResources().getString(R.string.text_points_error), PointsDisplayActivtiy.this);
                    pointsEditText.requestFocus();
                    return;
                } else if (transferPhone.equals(preferenceManager.getPhoneNumber())) {
                    AppUtils.showToast(getResources().getString(R.string.text_transfer_self_error), PointsDisplayActivtiy.this);
                    phoneEditText.requestFocus();
                    return;
                } else if (!TextUtils.isEmpty(transferPhone)) {
                    int phoneNoLength = transferPhone.length();
                    if (phoneNoLength > maxPhoneLength || phoneNoLength < minPhoneLength) {
                        AppUtils.showToast(getResources().getString(R.string.msg_enter_valid_number), PointsDisplayActivtiy.this);
                        phoneEditText.requestFocus();
                        return;
                    } else if(Integer.parseInt(transferAmount) > transferablePoints) {
                        AppUtils.showToast(getResources().getString(R.string.text_transfareble_amount)+" "+transferablePoints+" "+getResources().getString(R.string.text_points),PointsDisplayActivtiy.this);
                        pointsEditText.requestFocus();
                        return;
                    }
                    // The input dialog closes before the confirm dialog opens, and the type chosen
                    // in the input dialog is passed on.
                    transferDialog.dismiss();
                    showTransferConfirm(type);
                }
            }
        };
        transferDialog.show();
    }

    /**
     * Shows the confirm dialog for transfer points
     */
    protected void showTransferConfirm(int type) {
        transferConfirmDialog = new ConfirmDialog(this, getString(R.string.text_transfer), getResources().getString(R.string.msg_are_you_sure_transfer_miles, transferAmount, "0"+transferPhone), getString(R.string.text_yes), getString(R.string.text_no), false) {
            @Override
            public void onNoClicked() {
                transferConfirmDialog.dismiss();
            }

            @Override
            public void onYesClicked() {
                transferConfirmDialog.dismiss();
                sendPointsTransfer(transferAmount, transferPhone, type);
            }
        };
        transferConfirmDialog.show();
    }

    /**
     * Handles the response of points transfer request.
     */
    private void handleTransferResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                AppUtils.showToast(jsonObject.getString("error_code"), PointsDisplayActivtiy.this);
                AppUtils.dismissProgressDialog();
                openPointsDisplayFromDrawer();
            } else {
                AppUtils.showToast(jsonObject.getString("error_code"), PointsDisplayActivtiy.this);
                AppUtils.dismissProgressDialog();

            }
        } catch (JSONException e) {
            AppLogger.logException("ReferralEnterActivity", e);
        }
    }
}
