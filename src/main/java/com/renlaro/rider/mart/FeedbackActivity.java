/*
 * Collects a star rating and a written review for one order's store and posts them to the server.
 * onCreate reads the store, order id and starting rating from the intent, fills the bar, and makes
 * the activity the submit button's listener. A tap runs validateAndSubmit, which blocks a zero
 * rating. submitFeedback then builds the JSON body from the saved token and user id, the order id
 * and the widgets' current values. The reply either closes the screen with RESULT_OK or keeps it
 * open with an error toast.
 */
package com.renlaro.rider.mart;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import app.network.RetrofitClient;
import app.util.AppLogger;
import app.util.AppUtils;
import com.feres.user.R;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.responsemodels.IsSuccessResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Writes a review of an order's store. StoreReviewFragment starts it for result (request 18) with
 * the extras "selected_store" (Store), "order_id" and "rating" (float), which the rating bar starts
 * from. The review goes to setFeedbackStore as the order's FeedbackFragment sends it; RESULT_OK makes
 * the fragment reload the reviews.
 */
public class FeedbackActivity extends BaseActivity {

    /**
     * Parcelled store from the "selected_store" extra; it stays null when the intent carries no
     * extras, and then the toolbar title is left unset.
     */
    public Store store;
    public String orderId;
    /**
     * From the "rating" extra, 0f when missing, which leaves the bar empty so validation fails
     * until a star is picked.
     */
    public float rating;
    private RatingBar ratingBar;
    private MyFontEdittextView reviewInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_mart);
        initToolbar();
        // Without extras, store and orderId stay null and rating stays 0.
        if (getIntent().getExtras() != null) {
            store = getIntent().getParcelableExtra("selected_store");
            orderId = getIntent().getStringExtra("order_id");
            rating = getIntent().getFloatExtra("rating", 0f);
        }
        if (store != null) {
            setTitleText(store.getName());
        }
        setCartVisible(true);
        ratingBar = findViewById(R.id.ratingBarFeedback);
        reviewInput = findViewById(R.id.etFeedbackReview);
        // The bar starts at the passed rating, so a rating picked on the previous screen carries
        // over and can still be changed here.
        ratingBar.setRating(rating);
        // The activity is the listener, and onClick picks out this button by its id.
        findViewById(R.id.btnSubmitFeedback).setOnClickListener(this);
    }

    private void validateAndSubmit() {
        // A rating of 0 means no star was picked, so the toast is shown and nothing is sent.
        if (ratingBar.getRating() == 0) {
            AppUtils.showToast(getResources().getString(R.string.msg_plz_give_rating), this);
        } else {
            submitFeedback();
        }
    }

    /**
     * On success, returns RESULT_OK to StoreReviewFragment and leaves through onBackPressed.
     */
    private void submitFeedback() {
        // Whichever callback runs dismisses this dialog again.
        AppUtils.showProgressDialog(this, false);
        JSONObject params = new JSONObject();
        try {
            // A JSONException on any put is only logged, and the request still goes out with the
            // fields added before it.
            params.put("server_token", preferences.getServerToken());
            params.put("user_id", preferences.getUserId());
            params.put("order_id", orderId);
            // Read from the bar at send time, not from the rating field, so any change made on
            // this screen is what gets sent.
            params.put("user_rating_to_store", ratingBar.getRating());
            params.put("user_review_to_store", reviewInput.getText().toString());
        } catch (JSONException e) {
            AppLogger.logException(FeedbackActivity.class.getName(), e);
        }
        RetrofitClient.getRetrofit().create(ApiInterface.class).setFeedbackStore(RetrofitClient.jsonObjectBody(params))
                .enqueue(new Callback<IsSuccessResponse>() {
                    @Override
                    public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                        AppUtils.dismissProgressDialog();
                        // Only a reply accepted by tracker.checkResponse is read further;
                        // otherwise nothing here reacts beyond closing the dialog.
                        if (tracker.checkResponse(response)) {
                            if (response.body().isSuccess()) {
                                AppUtils.showMessageCodeToast(response.body().getMessage(), FeedbackActivity.this);
                                // The result is set before onBackPressed finishes the activity, so
                                // the caller receives RESULT_OK rather than the default result.
                                setResult(Activity.RESULT_OK);
                                onBackPressed();
                            } else {
                                // The screen stays open with the typed review, so the user can
                                // send it again.
                                AppUtils.showErrorCodeToast(response.body().getErrorCode(), FeedbackActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                        AppUtils.dismissProgressDialog();
                        // A transport failure is only logged, so the user sees the dialog close
                        // and nothing more.
                        AppLogger.logThrowable(FeedbackActivity.class.getName(), t);
                    }
                });
    }

    @Override
    protected void onBackClicked() {
        // The toolbar back button behaves like the system back button.
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Taps on any other view are ignored.
        if (view.getId() == R.id.btnSubmitFeedback) {
            validateAndSubmit();
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Losing the connection shows the base activity's internet dialog, and regaining it
        // dismisses that dialog.
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog(this);
        }
    }

    @Override
    public void onLocationStateChanged(boolean isEnabled) {
        // Location being turned off shows the confirm dialog, and turning it back on dismisses it.
        if (isEnabled) {
            dismissConfirmDialog();
        } else {
            showConfirmDialog();
        }
    }
}
