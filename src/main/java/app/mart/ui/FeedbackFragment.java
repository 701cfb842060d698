/*
 * Shows a rating screen for a finished order, with a smiley rating and a text review, and sends
 * them to the server. Lifecycle order matters: onCreate takes the host OrderCompleteActivity and
 * the shared preferences, onCreateView fills the order summary from those preferences, and
 * onActivityCreated wires the listeners and shows who is being rated. A button tap or the
 * keyboard's Done key goes through validateAndSubmit to submitFeedback. The host's store field
 * picks the target: a non-null store means the store is rated, otherwise the provider is. A
 * successful reply sets RESULT_OK on the host and goes back.
 */
package app.mart.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.network.RetrofitClient;
import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.AppUtils;
import com.bumptech.glide.Glide;

import com.bumptech.glide.request.RequestOptions;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.OrderCompleteActivity;
import com.renlaro.rider.mart.models.responsemodels.IsSuccessResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;
import com.hsalf.smilerating.SmileRating;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements both listener interfaces itself, so the submit button and the review field's Done
 * action share one validation path.
 */
public class FeedbackFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {


    private MyFontTextView providerName, orderDateText, restaurantNameText, priceText;
    private ImageView providerImage;
    private ImageView orderImage;
    private SmileRating ratingBar;
    private MyFontEdittextView reviewInput;
    private MyFontButton submitButton;
    /**
     * Host activity, cast in onCreate; it supplies the order id, the session preferences, the
     * response tracker and the provider, store and active-order objects that decide what is rated.
     */
    private OrderCompleteActivity orderActivity;
    AppPreferences preferences;

    /**
     * Builds one JSON body with session and order ids plus the rating and review, picks the store
     * or provider endpoint, and posts it asynchronously; only validateAndSubmit calls it, so the
     * rating is non-zero here.
     */
    private void submitFeedback() {
        // Shown before the request; each callback dismisses it.
        AppUtils.showProgressDialog(orderActivity, false);


        ApiInterface apiService;
        apiService = RetrofitClient.getRetrofit().create(ApiInterface.class);
        JSONObject params = new JSONObject();
        try {

            params.put("server_token", orderActivity.preferences.getServerToken());
            params.put("user_id", orderActivity.preferences.getUserId());
            params.put("order_id", orderActivity.orderId);

            Call<IsSuccessResponse> response;
            // A null store means the rating goes to the provider, so keys and endpoint both switch
            // to the provider variants; the rating and review values are the same in either
            // branch.
            if (orderActivity.store == null) {
                params.put("user_rating_to_provider", ratingBar.getRating());
                params.put("user_review_to_provider", reviewInput.getText().toString());
                response = apiService.setFeedbackProvider(RetrofitClient.jsonObjectBody(params));


            } else {
                params.put("user_rating_to_store", ratingBar.getRating());
                params.put("user_review_to_store", reviewInput.getText().toString());
                response = apiService.setFeedbackStore(RetrofitClient.jsonObjectBody(params));

            }
            AppLogger.logDebug("FEED_BACK_PARAM", params.toString());

            // enqueue returns at once; the callbacks later touch orderActivity and its tracker.
            response.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> rawResponse) {
                    AppUtils.dismissProgressDialog();
                    // The body is read only after the host's tracker accepts the response, so a
                    // rejected response shows nothing further here.
                    if (orderActivity.tracker.checkResponse(rawResponse)) {
                        if (rawResponse.body().isSuccess()) {
                            AppUtils.showMessageCodeToast(rawResponse.body().getMessage(), orderActivity);
                            // The result is set before going back, so if the back press finishes
                            // the activity the caller receives RESULT_OK.
                            orderActivity.setResult(Activity.RESULT_OK);
                            orderActivity.onBackPressed();
                        } else {
                            // Server refused the feedback; the screen stays open so the user can
                            // retry.
                            AppUtils.showErrorCodeToast(rawResponse.body().getErrorCode(), orderActivity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    // Network or conversion failure: the dialog is closed and the error only
                    // logged, so the user stays on the form.
                    AppUtils.dismissProgressDialog();
                    AppLogger.logThrowable(OrderCompleteActivity.class.getName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.logException(OrderCompleteActivity.class.getName(), e);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_food_feedback, container, false);
        providerImage = (ImageView) view.findViewById(R.id.ivProviderImageFeedback);
        providerName = (MyFontTextView) view.findViewById(R.id.tvProviderNameFeedback);
        ratingBar = (SmileRating) view.findViewById(R.id.ratingBarFeedback);
        reviewInput = (MyFontEdittextView) view.findViewById(R.id.etFeedbackReview);
        submitButton = (MyFontButton) view.findViewById(R.id.btnSubmitFeedback);
        orderDateText = (MyFontTextView) view.findViewById(R.id.tvOrder_date);
        priceText = (MyFontTextView) view.findViewById(R.id.txt_price);

        orderDateText.setText(preferences.getOrderDate());
        restaurantNameText = (MyFontTextView) view.findViewById(R.id.tvRestaurantname);
        restaurantNameText.setText(preferences.getRestaurantName());
        priceText.setText(preferences.getOrderPrice());
        orderImage = (ImageView) view.findViewById(R.id.img_order);

        // With an empty saved image URL no Glide request is made and the view keeps its layout
        // drawable; otherwise ic_no_image shows while loading or when the model is null.
        if (!preferences.getOrderImage().isEmpty()) {

            Glide.with(this)
                    .load(preferences.getOrderImage()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_no_image)
                            .fallback(R.drawable.ic_no_image))
                    .into(orderImage);
        }

        // Also changes the host's toolbar each time the view is created, so returning to this
        // fragment restores its title.
        orderActivity.setCartVisible(true);
        orderActivity.setTitleText("Rate your order");
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        submitButton.setOnClickListener(this);
        reviewInput.setOnEditorActionListener(this);
        ratingBar.setOnSmileySelectionListener(new SmileRating.OnSmileySelectionListener() {
            @Override
            public void onSmileySelected(int smiley, boolean reselected) {
                // Writes the chosen smiley back as the selection; the reselected flag is ignored,
                // so tapping the same face keeps it selected.
                ratingBar.setSelectedSmile(smiley);
            }
        });
        loadProviderDetails();


    }

    /**
     * Three cases, tested in order: only an active-order response is present, so its provider is
     * shown; only a provider is present; otherwise the store's image and name are shown.
     */
    private void loadProviderDetails() {
        if (orderActivity.activeOrderResponse != null&&orderActivity.provider == null&&orderActivity.store==null) {
            // Only this branch closes the progress dialog.
            AppUtils.dismissProgressDialog();
            Glide.with(getActivity())
                    .load(orderActivity.activeOrderResponse.getProviderImage())
                    .dontAnimate()
                    .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_no_image, null))
                    .error(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_no_image, null))
                    .into(providerImage);
            // First and last name joined by one space, e.g. "Ana" and "Lee" give "Ana Lee".
            providerName.setText(orderActivity.activeOrderResponse.getProviderFirstName() + " " + orderActivity.activeOrderResponse.getProviderLastName());

        } else if (orderActivity.provider != null&&orderActivity.activeOrderResponse == null&&orderActivity.store==null) {

            Glide.with(getActivity())
                    .load(orderActivity.provider.getImageUrl())
                    .dontAnimate()
                    .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_no_image, null))
                    .error(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_no_image, null))
                    .into(providerImage);
            providerName.setText(orderActivity.provider.getFirstName() + " " + orderActivity.provider.getLastName());
        } else {
            Glide.with(getActivity())
                    .load(orderActivity.store.getImageUrl())
                    .dontAnimate()
                    .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_no_image, null))
                    .error(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_no_image, null))
                    .into(providerImage);
            providerName.setText(orderActivity.store.getName());
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.ic_no_image)
                    .fallback(R.drawable.ic_no_image);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderActivity = (OrderCompleteActivity) getActivity();
        getActivity().getIntent();
        preferences = AppPreferences.getInstance(getContext());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmitFeedback:
                validateAndSubmit();
                break;
        }
    }

    /**
     * A rating of 0 is treated as no smiley chosen: a toast asks for a rating and nothing is sent.
     */
    private void validateAndSubmit() {
        if (ratingBar.getRating() == 0) {
            AppUtils.showToast(getResources().getString(R.string.msg_plz_give_rating), orderActivity);
        } else {
            submitFeedback();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (v.getId()) {
            case R.id.etFeedbackReview:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateAndSubmit();
                    return true;
                }
                break;
        }
        return false;
    }


}
