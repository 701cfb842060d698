/*
 * Post-trip rating screen: on view creation it requests the trip invoice, and the reply fills
 * distance, time, cost and points, plus either a tip chip row or a complaint box. All network
 * replies arrive in onResponse2, which routes them by service code (28 invoice, 56 invoice submit,
 * 20 rating, 66 favourite) to a handler. Submitting is a two-step chain: the done button or the
 * toolbar cancel icon posts the invoice with the chosen tipValue, a successful reply then posts
 * the rating and review, and an accepted rating sets trip status 2 and swaps in MapFragment. The
 * favourite toggle flips isFavourite before its request and restores it if the server refuses.
 */
package app.map;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.TipPaymentAdapter;
import listeners.ItemClickListener;
import listeners.RecyclerTouchListener;
import app.models.CurrentTrip;
import data.DriverInfo;
import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppUtils;
import com.bumptech.glide.Glide;
import app.util.LocationDb;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.MyFontTextViewSemiBold;
import com.renlaro.rider.mart.models.datamodels.TipPayemnts;
import com.feres.user.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseFragment, so activity is the MainDrawerActivity stored in onCreate, and this
 * fragment is the ResponseListener passed to every ApiRequest2 it creates.
 */
public class FeedbackFragment extends BaseFragment {
    MyFontTextViewSemiBold belongsText;
    private LinearLayout tipLayout;
    TipPaymentAdapter tipAdapter;
    private MyFontTextView awardedMilesText;
    private ImageView cardPaymentIcon;
    private ImageView cashPaymentIcon;
    private WebView webView;
    /**
     * Tip choices parsed from the invoice reply; each item's isSelected flag drives the chip
     * highlight and the clear-on-second-tap test.
     */
    ArrayList<TipPayemnts> tipPayments = new ArrayList<>();
    private RecyclerView tipRecyclerView;
    private ImageView closeWebViewIcon;
    private MyFontTextView driverNameText;
    private MyFontButton doneButton;
    private ImageView driverImage;
    private MyFontEdittextView commentEdit;
    private MyFontTextView distanceText;
    private MyFontTextView invoiceNoText;
    private MyFontButton moreDetailButton;
    private MyFontEdittextView complaintEdit;
    private ImageView favouriteIcon;
    /**
     * Either 0 or 1 and sent as is_provider_favourite; it is flipped with 1 - value, so a refused
     * request can undo the toggle.
     */
    private int isFavourite = 0;
    private MyFontTextView pointsEarnedText;
    private RatingBar ratingBar;
    private DriverInfo session;
    private MyFontTextView timeText;
    public LocationDb helper;
    private MyFontTextView totalCostText;
    /**
     * Trip total truncated to int without the price factor, e.g. 120.7 becomes 120.
     */
    int totalPrice;
    private String currency;
    /**
     * Chosen tip amount, sent as tip_payment_value. A value of 0.00 means no tip, and it is also
     * what decides whether a second tap on a chip clears it.
     */
    double tipValue = 0.00;

    /**
     * Posts the isFavourite value that onClick has already flipped, under service code 66, and
     * shows a blocking progress view until handleFavouriteResult dismisses it.
     */
    private void addFavouriteProvider() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", this.activity.preferenceManager.getUserId());
            jsonObject.accumulate("provider_id", this.activity.preferenceManager.getProviderId());
            jsonObject.accumulate("is_provider_favourite", this.isFavourite);
            new ApiRequest2(this.activity, "https://rides.example/add_favourite_provider", jsonObject, 66, this, "POST");
            AppUtils.showProgressView(this.activity, this.activity.getResources().getString(R.string.msg_waiting_for_ratting), false, null);
        } catch (JSONException e) {
            AppLogger.error("FeedbackFragment", e);
        }
    }

    /**
     * Any reply dismisses the progress view. Only a success reply changes the icon and toast;
     * otherwise isFavourite goes back to the value it had before onClick flipped it.
     */
    private void handleFavouriteResult(String response) {
        AppUtils.dismissProgressDialog();
        try {
            if (new JSONObject(response).getBoolean("success")) {
                if (this.isFavourite == 1) {
                    this.favouriteIcon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.select));
                    AppUtils.showToast(this.activity.getResources().getString(R.string.msg_add_fav), this.activity);
                } else {
                    this.favouriteIcon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.not_select));
                    AppUtils.showToast(this.activity.getResources().getString(R.string.msg_remove_fav), this.activity);
                }
            } else {
                this.isFavourite = 1 - this.isFavourite;
            }
        } catch (JSONException e) {
            // A reply that can't be parsed is undone the same way as a refusal.
            this.isFavourite = 1 - this.isFavourite;
            AppLogger.error("FeedbackFragment", e);
        }
    }

    /**
     * Asks for the invoice under service code 28; showInvoice dismisses the progress view shown
     * here.
     */
    private void requestInvoice() {
        AppUtils.showProgressView(this.activity, "", false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("trip_id", this.activity.preferenceManager.getTripId());
            jsonObject.accumulate("token", this.activity.preferenceManager.getSessionToken());
            jsonObject.accumulate("user_id", this.activity.preferenceManager.getUserId());
            new ApiRequest2(this.activity, "https://rides.example/getuserinvoice", jsonObject, 28, this, "POST");
        } catch (JSONException e) {
            AppLogger.error("InvoiceFragment", e);
        }
    }

    private void showInvoice(String response) {
        boolean showReward = true;
        AppUtils.dismissProgressDialog();
        // Fills the screen only when parsing returns the Trip singleton; the values shown are then
        // read from the CurrentTrip singleton.
        if (this.activity.apiClient.parseTripInvoice(response) == app.models.Trip.getInstance()) {
            // Tip choices start from an empty list on each invoice reply.
            tipPayments = new ArrayList<>();
            tipPayments.clear();
            this.activity.apiClient.parseTipPayments(response, tipPayments);
            CurrentTrip tripEst = CurrentTrip.getInstance();
            this.timeText.setText(tripEst.getTotalTime() + " " + this.activity.getResources().getString(R.string.text_unit_mins));
            this.distanceText.setText(tripEst.getTotalDistance() + " " + AppUtils.getUnitName(this.activity, tripEst.getUnit()));
            this.moreDetailButton.setEnabled(true);
            this.currency = tripEst.getCurrency();
            // When no points were earned, the points text and its label keep their layout
            // visibility.
            if (tripEst.getPointsEarned() > 0.0d) {
                this.pointsEarnedText.setText("+" + AppUtils.formatOptionalOneDecimal(tripEst.getPointsEarned()));
                this.pointsEarnedText.setVisibility(View.VISIBLE);
                this.awardedMilesText.setVisibility(View.VISIBLE);
            }
            MyFontTextView myFontTextView = this.totalCostText;
            StringBuilder stringBuilder = new StringBuilder();
            // The displayed total is total times price factor, e.g. a total of 120 with a factor
            // of 1.5 shows 180 after the currency.
            stringBuilder.append(this.currency).append(" ").append(AppUtils.formatOptionalOneDecimal(tripEst.getTotal() * tripEst.getPriceFactor()));
            myFontTextView.setText(stringBuilder.toString());
            this.totalPrice = (int) tripEst.getTotal();
            this.invoiceNoText.setText(String.valueOf(tripEst.getInvoiceNumber()));
            // Without support only the invoice fields are filled; the done button and the tip or
            // complaint widgets stay as laid out.
            if (AppUtils.isSupported()) {
                this.doneButton.setVisibility(View.VISIBLE);
                // Tips are offered only when choices exist and the feedback type is 0. Otherwise
                // type 1 shows the complaint box in place of the tips, and any other type changes
                // nothing here.
                if (this.tipPayments.size() <= 0 || tripEst.getFeedbackType() != 0) {
                    if (tripEst.getFeedbackType() != 1) {
                        showReward = false;
                    }
                    if (showReward) {
                        this.tipLayout.setVisibility(View.GONE);
                        this.complaintEdit.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                this.complaintEdit.setVisibility(View.GONE);
                // 100 means no tip is preselected
                this.tipAdapter = new TipPaymentAdapter(this.activity, this.tipPayments, this.currency, 100);
                this.tipRecyclerView.setAdapter(this.tipAdapter);
                // The first tap on a chip selects it: the adapter is rebuilt with that position
                // preselected and tipValue takes the chip's value.
                this.tipRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(this.activity, this.tipRecyclerView, new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        FeedbackFragment.this.tipAdapter = new TipPaymentAdapter(FeedbackFragment.this.activity, FeedbackFragment.this.tipPayments, FeedbackFragment.this.currency, position);
                        // A second tap on the chip already chosen clears the tip: the adapter goes
                        // back to no preselection and tipValue to 0.
                        if (FeedbackFragment.this.tipPayments.get(position).isSelected && FeedbackFragment.this.tipValue != 0.00) {
                            FeedbackFragment.this.tipAdapter = new TipPaymentAdapter(FeedbackFragment.this.activity, FeedbackFragment.this.tipPayments, FeedbackFragment.this.currency, 100);
                            FeedbackFragment.this.tipValue = 0.00;
                            FeedbackFragment.this.tipPayments.get(position).isSelected = false;
                        } else {
                            FeedbackFragment.this.tipValue = FeedbackFragment.this.tipPayments.get(position).getTipPaymentValue();
                        }
                        // Only the tapped item keeps isSelected true, even after a clearing tap,
                        // so a third tap on it chooses it again because tipValue is then 0.
                        for (int j = 0; j < FeedbackFragment.this.tipPayments.size(); j++) {
                            FeedbackFragment.this.tipPayments.get(j).isSelected = false;
                        }
                        FeedbackFragment.this.tipPayments.get(position).isSelected = true;
                        // Setting the new adapter redraws the row with the new highlight.
                        FeedbackFragment.this.tipRecyclerView.setAdapter(FeedbackFragment.this.tipAdapter);
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                }));
            }
        }
    }

    /**
     * An accepted rating marks trip status 2 and replaces the contents of contain_frame with a new
     * MapFragment; a refusal shows the server error code and the screen stays as it is.
     */
    private void handleRatingResult(String response) {
        FragmentTransaction transaction;
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                this.activity.cacheManager.setTripStatus(2);
                AppUtils.dismissProgressDialog();
                MapFragment fragment = new MapFragment();
                transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.fade_in_out, R.anim.slide_out_left, R.anim.fade_in_out, R.anim.slide_out_right);
                transaction.replace(R.id.contain_frame, fragment, "MapFragment");
            } else {
                AppUtils.showErrorCodeStringToast(jsonObject.getString("error_code"), this.activity);
                AppUtils.dismissProgressDialog();
                return;
            }
        } catch (JSONException e) {
            AppLogger.error("FeedbackFragment", e);
            return;
        }
        try {
            // Committed at once, allowing state loss, so the swap still runs after the state has
            // been saved; a failure here is only logged.
            transaction.commitNowAllowingStateLoss();
        } catch (Exception e2) {
            AppLogger.error("MainDrawerActivity", e2);
        }
    }

    /**
     * Second link of the chain: only a successful invoice submit goes on to submitRating.
     */
    private void handleInvoiceSubmitted(String response) {
        AppUtils.dismissProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                submitRating();
            } else {
                AppUtils.showErrorCodeStringToast(jsonObject.getString("error_code"), this.activity);
            }
        } catch (JSONException e) {
            AppLogger.error("InvoiceFragment", e);
        }
    }

    /**
     * First step of submission, service code 56: sends the current tipValue (0.00 when none is
     * chosen) and the phone from session, which onCreateView sets, with type and status fixed at
     * 0.
     */
    private void submitInvoice() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", this.activity.preferenceManager.getUserId());
            jsonObject.accumulate("token", this.activity.preferenceManager.getSessionToken());
            jsonObject.accumulate("trip_id", this.activity.preferenceManager.getTripId());
            jsonObject.accumulate("tip_payment_value", this.tipValue);
            jsonObject.accumulate("phone", this.session.getPhone());
            jsonObject.accumulate("type", 0);
            jsonObject.accumulate("status", 0);
            // handleInvoiceSubmitted dismisses this view whatever the outcome, and submitRating
            // then opens its own.
            AppUtils.showProgressView(this.activity, "Submit invoice", false, null);
            new ApiRequest2(this.activity, "https://rides.example/user_submit_invoice", jsonObject, 56, this, "POST");
        } catch (JSONException e) {
            AppLogger.error("InvoiceFragment", e);
        }
    }

    /**
     * Routes each reply by the service code its ApiRequest2 was created with; an empty reply or an
     * unknown code is ignored.
     */
    @Override
    public void onResponse2(String response, int serviceCode) {
        if (!TextUtils.isEmpty(response)) {
            switch (serviceCode) {
                case 20:
                    AppLogger.debug("USER_GIVE_RATING", response);
                    handleRatingResult(response);
                    return;
                case 28:
                    AppLogger.debug("GET_USER_INVOICE", response);
                    showInvoice(response);
                    return;
                case 56:
                    AppLogger.debug("USER_SUBMIT_INVOICE", response);
                    handleInvoiceSubmitted(response);
                    return;
                case 66:
                    AppLogger.debug("ADD_FAVOURITE_PROVIDER", response);
                    handleFavouriteResult(response);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity.onNavigationIconClicked();
        this.activity.preferenceManager.setInFeedback(true);
        this.activity.setToolbarTitle(this.activity.getResources().getString(R.string.text_rate));
        this.activity.setDefaultToolbarColor();
        this.activity.appToolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        this.activity.appToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View param1) {
                activity.onNavigationIconClicked();
            }
        });
        // The cancel icon forces the rating to 0 and submits, so the chain sends rating 0.
        // setRating also goes through the listener set below, which, with support on, tips present
        // and a feedback type other than 1, resets tipValue to 0 first.
        this.activity.setToolbarIcon(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.cancel_trip_feedback, null), new View.OnClickListener() {
            @Override
            public void onClick(View param1) {
                ratingBar.setRating(0.0f);
                submitInvoice();
            }
        });
        CurrentTrip currentTrip = CurrentTrip.getInstance();
        this.doneButton.setOnClickListener(this);
        this.moreDetailButton.setOnClickListener(this);
        this.favouriteIcon.setOnClickListener(this);
        this.cardPaymentIcon.setOnClickListener(this);
        this.cashPaymentIcon.setOnClickListener(this);
        this.closeWebViewIcon.setOnClickListener(this);
        // The driver photo loads at 200×200, with the ellipse drawable shown while loading and on
        // failure.
        Glide.with(this.activity).load(this.activity.cacheManager.getDriverImage()).override(200, 200).placeholder(R.drawable.ellipse).error(R.drawable.ellipse).dontAnimate().into(this.driverImage);
        this.driverNameText.setText(this.activity.cacheManager.getDriverName());
        this.helper = new LocationDb(this.activity);
        // Matches the stored provider id against the session's favourites. The loop stops at the
        // first match with the filled icon and isFavourite 1, any pass without a match sets the
        // empty icon and 0, and an empty list leaves both as they are. Any exception is swallowed,
        // which keeps the current values.
        try {
            int size = this.session.getFavouriteProviders().size();
            for (int i = 0; i < size; i++) {
                if (this.session.getFavouriteProviders().get(i).equals(this.activity.preferenceManager.getProviderId())) {
                    this.favouriteIcon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.select));
                    this.isFavourite = 1;
                    break;
                } else {
                    this.favouriteIcon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.not_select));
                    this.isFavourite = 0;
                }
            }
        } catch (Exception e) {
        }
        // STATE_HIDDEN only takes effect on a hideable sheet, so setHideable comes first.
        if (this.activity.preferenceManager.isBottomSheetHidden()) {
            this.activity.bottomSheetLayout.setVisibility(View.GONE);
            this.activity.bottomSheetBehavior.setHideable(true);
            this.activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        // Shows the map dialog when location is off and the prompt preference allows it.
        if (!AppUtils.isLocationEnabled(this.activity) && this.activity.preferenceManager.isLocationPromptEnabled()) {
            this.activity.showMapDialog();
        }
        // With support on, the rating chooses between the tip row and the complaint box. For
        // example, 4 stars with feedback type 0 and three tip choices shows the tips; dropping to
        // 2 then hides them, resets the adapter to no selection and clears tipValue. Feedback type
        // 1 always shows the complaint box. Without support, any nonzero rating submits at once
        // and 0 asks for a rating.
        this.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (AppUtils.isSupported()) {
                    ratingBar.setRating(rating);
                    if (rating >= 3.0f && currentTrip.getFeedbackType() == 0 && FeedbackFragment.this.tipPayments.size() > 0) {
                        FeedbackFragment.this.tipLayout.setVisibility(View.VISIBLE);
                        FeedbackFragment.this.complaintEdit.setVisibility(View.GONE);
                    } else if (currentTrip.getFeedbackType() == 1) {
                        FeedbackFragment.this.tipLayout.setVisibility(View.GONE);
                        FeedbackFragment.this.complaintEdit.setVisibility(View.VISIBLE);
                    } else {
                        FeedbackFragment.this.tipLayout.setVisibility(View.GONE);
                        if (FeedbackFragment.this.tipPayments.size() > 0) {
                            FeedbackFragment.this.tipAdapter = new TipPaymentAdapter(FeedbackFragment.this.activity, FeedbackFragment.this.tipPayments, FeedbackFragment.this.currency, 100);
                            FeedbackFragment.this.tipRecyclerView.setAdapter(FeedbackFragment.this.tipAdapter);
                            FeedbackFragment.this.tipValue = 0.00;
                        }
                    }
                } else if (ratingBar.getRating() != 0.0f) {
                    FeedbackFragment.this.submitInvoice();
                } else {
                    AppUtils.showToast(FeedbackFragment.this.activity.getResources().getString(R.string.msg_give_ratting), FeedbackFragment.this.activity);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnFeedBackDone:
                // Done needs a nonzero rating before the submit chain starts.
                if (this.ratingBar.getRating() != 0.0f) {
                    submitInvoice();
                    return;
                } else {
                    AppUtils.showToast(this.activity.getResources().getString(R.string.msg_give_ratting), this.activity);
                    return;
                }
            case R.id.btnTripMoreDetail:
                this.activity.showInvoiceDetailDialog(this.activity, true);
                return;
            case R.id.ivAddDriverFav:
                // isFavourite is flipped before the request so that the request carries the new
                // state; handleFavouriteResult reverts it if the server refuses.
                if (this.isFavourite == 0) {
                    this.isFavourite = 1;
                    addFavouriteProvider();
                    return;
                }
                this.isFavourite = 0;
                addFavouriteProvider();
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The invoice request goes out before the views are bound; its reply is handled by
        // showInvoice, which writes to the view fields assigned below.
        requestInvoice();
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        this.distanceText = (MyFontTextView) rootView.findViewById(R.id.tvTripDistance);
        this.timeText = (MyFontTextView) rootView.findViewById(R.id.tvTripTime);
        this.totalCostText = (MyFontTextView) rootView.findViewById(R.id.tvTripTotalCost);
        this.pointsEarnedText = (MyFontTextView) rootView.findViewById(R.id.tvTripPointsEarned);
        this.awardedMilesText = (MyFontTextView) rootView.findViewById(R.id.awardedMiles);
        this.invoiceNoText = (MyFontTextView) rootView.findViewById(R.id.tvTripInvouceNo);
        this.cardPaymentIcon = (ImageView) rootView.findViewById(R.id.ivCardPayment);
        this.cashPaymentIcon = (ImageView) rootView.findViewById(R.id.ivCashPayment);
        this.timeText = (MyFontTextView) rootView.findViewById(R.id.tvTripTime);
        this.driverImage = (ImageView) rootView.findViewById(R.id.ivDriverImage);
        this.commentEdit = (MyFontEdittextView) rootView.findViewById(R.id.etComment);
        this.complaintEdit = (MyFontEdittextView) rootView.findViewById(R.id.etComplainceComment);
        this.ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
        this.complaintEdit.setTypeface(Typeface.createFromAsset(this.activity.getAssets(), "fonts/sf-pro-display.ttf"));
        this.tipLayout = (LinearLayout) rootView.findViewById(R.id.llTip);
        this.tipRecyclerView = (RecyclerView) rootView.findViewById(R.id.rcvTippayment);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity);
        // Tip choices scroll horizontally.
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        this.tipRecyclerView.setLayoutManager(linearLayoutManager);
        this.driverNameText = (MyFontTextView) rootView.findViewById(R.id.tvDriverFullName);
        this.doneButton = (MyFontButton) rootView.findViewById(R.id.btnFeedBackDone);
        this.moreDetailButton = (MyFontButton) rootView.findViewById(R.id.btnTripMoreDetail);
        this.favouriteIcon = (ImageView) rootView.findViewById(R.id.ivAddDriverFav);
        this.webView = (WebView) rootView.findViewById(R.id.webViewSafari);
        this.closeWebViewIcon = (ImageView) rootView.findViewById(R.id.ivcloseWebView);
        this.belongsText = (MyFontTextViewSemiBold) rootView.findViewById(R.id.tvBelongs);
        this.belongsText.setTypeface(Typeface.createFromAsset(this.activity.getAssets(), "fonts/Poppins-Bold.ttf"));
        // session is read later by onActivityCreated and by submitInvoice.
        this.session = DriverInfo.getInstance();
        return rootView;
    }

    /**
     * Second step, service code 20: sends the complaint box text as the review and the current
     * star rating, even when the box is hidden.
     */
    public void submitRating() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", this.activity.preferenceManager.getUserId());
            jsonObject.accumulate("trip_id", this.activity.preferenceManager.getTripId());
            jsonObject.accumulate("review", this.complaintEdit.getText().toString());
            jsonObject.accumulate("rating", this.ratingBar.getRating());
            jsonObject.accumulate("token", this.activity.preferenceManager.getSessionToken());
            new ApiRequest2(this.activity, "https://rides.example/usergiverating", jsonObject, 20, this, "POST");
            AppUtils.showProgressView(this.activity, this.activity.getResources().getString(R.string.msg_waiting_for_ratting), false, null);
        } catch (JSONException e) {
            AppLogger.error("FeedbackFragment", e);
        }
    }
}
