/*
 * Lists a store's reviews and rating breakdown inside ReviewActivity and lets a user with a server
 * token like or dislike reviews. onCreate creates the two lists, setupReviewList wraps them in a
 * sectioned adapter, and loadStoreReviews refills them in place from the server, after which
 * updateRatingStats derives per-star counts, percentage bars and the average from storeReviews
 * only. Like and dislike taps go to sendLikeDislike, which on success edits the review's id lists
 * locally instead of reloading. Returning from the feedback screen with RESULT_OK on request code
 * 18 reloads everything.
 */
package app.mart.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.FeedbackActivity;
import com.renlaro.rider.mart.ReviewActivity;
import com.renlaro.rider.mart.models.datamodels.RemainingReview;
import com.renlaro.rider.mart.models.datamodels.StoreReview;
import com.renlaro.rider.mart.models.responsemodels.IsSuccessResponse;
import com.renlaro.rider.mart.models.responsemodels.ReviewResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;

import app.adapters.StoreReviewsAdapter;
import app.network.RetrofitClient;
import app.util.AppLogger;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoreReviewFragment extends Fragment {
    private MyFontTextView averageText, fiveStarCountText, fourStarCountText, threeStarCountText,
            twoStarCountText, oneStarCountText;
    private RecyclerView reviewList;
    private ProgressBar bar5Star, bar4Star, bar3Star, bar2Star, bar1Star;
    private RatingBar ratingBar;
    private StoreReviewsAdapter reviewAdapter;
    private ReviewActivity reviewActivity;
    /**
     * Both lists are created in onCreate and handed to the adapter; later loads clear and refill
     * them rather than reassigning the fields.
     */
    private List<RemainingReview> remainingReviews;
    private List<StoreReview> storeReviews;








    //<editor-fold desc="Private Functions">
    private void loadStoreReviews(String storeId){
        // Session fields are added only when the activity has a server token, so a user without
        // one still gets the reviews for store_id.
        AppUtils.showProgressDialog(reviewActivity, false);
        JSONObject jsonObject = new JSONObject();
        try {
            if (reviewActivity.hasServerToken()){
                jsonObject.put("user_id", reviewActivity.preferences.getUserId());
                jsonObject.put("server_token", reviewActivity.preferences.getSessionToken());
            }
            jsonObject.put("store_id", storeId);
        } catch (JSONException ex){
            AppLogger.logException("STORES_ACTIVITY", ex);
        }
        RetrofitClient.getRetrofit().create(ApiInterface.class).getStoreReview(
                RetrofitClient.jsonObjectBody(jsonObject)).enqueue(new Callback<ReviewResponse>() {
            @Override
            public void onResponse(@NonNull Call<ReviewResponse> call, @NonNull Response<ReviewResponse> response) {
                AppUtils.dismissProgressDialog();
                // tracker.isSuccessful decides whether the body is read; if it says no, only the
                // dialog is dismissed. A success flag of false shows a toast for the server's
                // error code and leaves the lists as they were.
                if (reviewActivity.tracker.isSuccessful(response)) {
                    if (response.body().isSuccess()) {
                        // Clearing then adding keeps the same list objects the adapter was built
                        // with; notifyDataSetChanged redraws and the stats are recomputed from the
                        // new storeReviews, ignoring remainingReviews.
                        remainingReviews.clear();
                        storeReviews.clear();
                        remainingReviews.addAll(response.body().getRemainingReviewList());
                        storeReviews.addAll(response.body().getStoreReviewList());
                        reviewAdapter.notifyDataSetChanged();
                        updateRatingStats(storeReviews);
                    } else {
                        AppUtils.showErrorCodeToast(response.body().getErrorCode(), reviewActivity);
                    }
                }
            }
            @Override
            public void onFailure(@NonNull Call<ReviewResponse> call, @NonNull Throwable t) {
                AppUtils.dismissProgressDialog();
                AppLogger.logException("STORES_ACTIVITY", t);
            }
        });
    }

    /**
     * Called once from onActivityCreated before the first load, so reviewAdapter exists when any
     * callback calls notifyDataSetChanged on it.
     */
    private void setupReviewList() {
        reviewList.setLayoutManager(new LinearLayoutManager(reviewActivity));
        reviewAdapter = new StoreReviewsAdapter(remainingReviews, storeReviews, this) {
            @Override
            public void onLikeClicked(int pos) {
                // Sends the review's current isLike state as it is, with dislike set to false; pos
                // is used as an index into storeReviews.
                sendLikeDislike(pos, storeReviews.get(pos).isLike(), false);
            }

            @Override
            public void onDislikeClicked(int pos) {
                // Mirror of the like case: like is sent as false and dislike carries the review's
                // isDislike state.
                sendLikeDislike(pos, false, storeReviews.get(pos).isDislike());
            }
        };
        reviewAdapter.shouldShowHeadersForEmptySections(true);
        reviewList.setAdapter(reviewAdapter);

        reviewList.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(reviewActivity, androidx.recyclerview.widget.DividerItemDecoration.VERTICAL));
    }

    /**
     * Each rating is rounded to the nearest star for bucketing, while the average sums the
     * unrounded values. For ratings 4.6, 4.4 and 2.0 the five, four and two buckets each get 1,
     * each of those bars gets 1*100/3 = 33, and the average 11.0/3 ≈ 3.67 rounds to 4, shown as
     * 4.0 with four stars.
     */
    private void updateRatingStats(List<StoreReview> reviews) {
        int oneStar = 0, twoStar = 0, threeStar = 0, fourStar = 0, fiveStar = 0;
        float average = 0;
        for (StoreReview review : reviews) {
            int rating = (int) Math.round(review.getUserRatingToStore());
            average += review.getUserRatingToStore();

            // A rounded value outside 1 to 5, such as 0 from a 0.3 rating, matches no case, so it
            // still counts toward the average and the total but toward no bar.
            switch (rating) {
                case 1:
                    oneStar++;
                    break;
                case 2:
                    twoStar++;
                    break;
                case 3:
                    threeStar++;
                    break;
                case 4:
                    fourStar++;
                    break;
                case 5:
                    fiveStar++;
                    break;
            }
        }
        oneStarCountText.setText(String.valueOf(oneStar));
        twoStarCountText.setText(String.valueOf(twoStar));
        threeStarCountText.setText(String.valueOf(threeStar));
        fourStarCountText.setText(String.valueOf(fourStar));
        fiveStarCountText.setText(String.valueOf(fiveStar));

        // Percentages use integer division, so they truncate and need not add up to 100. With no
        // reviews the bars are not touched and keep their earlier progress, while the counts show
        // 0 and the average 0.0.
        int totalRating = reviews.size();
        if (totalRating > 0) {
            oneStar = oneStar * 100 / totalRating;
            twoStar = twoStar * 100 / totalRating;
            threeStar = threeStar * 100 / totalRating;
            fourStar = fourStar * 100 / totalRating;
            fiveStar = fiveStar * 100 / totalRating;

            bar5Star.setProgress(fiveStar);
            bar4Star.setProgress(fourStar);
            bar3Star.setProgress(threeStar);
            bar2Star.setProgress(twoStar);
            bar1Star.setProgress(oneStar);

            average = average / totalRating;
        }

        averageText.setText(String.valueOf((float) Math.round(average)));

        ratingBar.setRating(Math.round(average));
    }

    /**
     * Does nothing without a server token, so such taps send no request. On success the local id
     * lists follow the review's own isLike and isDislike, not the arguments passed in.
     */
    private void sendLikeDislike(int position, boolean isLiked, boolean isDisliked) {
        if (reviewActivity.hasServerToken()) {
            AppUtils.showProgressDialog(reviewActivity, false);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", reviewActivity.preferences.getUserId());
                jsonObject.put("server_token", reviewActivity.preferences.getSessionToken());
                jsonObject.put("is_user_clicked_like_store_review", isLiked);
                jsonObject.put("is_user_clicked_dislike_store_review", isDisliked);
                jsonObject.put("review_id", storeReviews.get(position).getId());
            } catch (JSONException ex) {
                AppLogger.logException("STORES_ACTIVITY", ex);
            }
            RetrofitClient.getRetrofit().create(ApiInterface.class).setUserReviewLikeAndDislike(RetrofitClient.jsonObjectBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<IsSuccessResponse> call, @NonNull Response<IsSuccessResponse> response) {
                            if (reviewActivity.tracker.isSuccessful(response)) {
                                if (response.body().isSuccess()) {
                                    // Edits only the current user's id: a like moves it from the
                                    // dislike list to the like list, a dislike does the reverse,
                                    // and neither flag removes it from both.
                                    StoreReview storeReview = storeReviews.get(position);
                                    if (storeReview.isLike()) {
                                        if (storeReview.getIdOfUsersDislikeStoreComment().contains(reviewActivity.preferences.getUserId())) {
                                            storeReview.getIdOfUsersDislikeStoreComment().remove(reviewActivity.preferences.getUserId());
                                        }
                                        storeReview.getIdOfUsersLikeStoreComment().add(reviewActivity.preferences.getUserId());
                                    } else if (storeReview.isDislike()) {
                                        if (storeReview.getIdOfUsersLikeStoreComment().contains(reviewActivity.preferences.getUserId())) {
                                            storeReview.getIdOfUsersLikeStoreComment().remove(reviewActivity.preferences.getUserId());
                                        }
                                        storeReview.getIdOfUsersDislikeStoreComment().add(reviewActivity.preferences.getUserId());
                                    } else {
                                        if (storeReview.getIdOfUsersLikeStoreComment().contains(reviewActivity.preferences.getUserId())) {
                                            storeReview.getIdOfUsersLikeStoreComment().remove(reviewActivity.preferences.getUserId());
                                        }
                                        if (storeReview.getIdOfUsersDislikeStoreComment().contains(reviewActivity.preferences.getUserId())) {
                                            storeReview.getIdOfUsersDislikeStoreComment().remove(reviewActivity.preferences.getUserId());
                                        }
                                    }
                                    reviewAdapter.notifyDataSetChanged();

                                } else {
                                    AppUtils.showErrorCodeToast(response.body().getErrorCode(), reviewActivity);
                                }
                            }
                            // Dismissed after the response is handled, on every onResponse path
                            // including a rejected status.
                            AppUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(@NonNull Call<IsSuccessResponse> call, @NonNull Throwable t) {
                            AppUtils.dismissProgressDialog();
                            AppLogger.logException("STORES_ACTIVITY", t);
                        }
                    });
        }
    }
    //</editor-fold>











    @Override
    public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_review,container,false);

        reviewList = view.findViewById(R.id.rcvPublicReview);
        averageText = view.findViewById(R.id.tvReviewAverage);
        fiveStarCountText = view.findViewById(R.id.tv5StarCount);
        fourStarCountText = view.findViewById(R.id.tv4StarCount);
        threeStarCountText = view.findViewById(R.id.tv3StarCount);
        twoStarCountText = view.findViewById(R.id.tv2StarCount);
        oneStarCountText = view.findViewById(R.id.tv1StarCount);
        ratingBar = view.findViewById(R.id.ratingBar);
        bar5Star = view.findViewById(R.id.bar5Star);
        bar4Star = view.findViewById(R.id.bar4Star);
        bar3Star = view.findViewById(R.id.bar3Star);
        bar2Star = view.findViewById(R.id.bar2Star);
        bar1Star = view.findViewById(R.id.bar1Star);

        return view;
    }

    /**
     * Launched for a result with request code 18, the code onActivityResult checks before
     * reloading; the store, order id and rating travel as extras, and the slide animation is
     * applied on the host activity right after launch.
     */
    public void openFeedback(String orderId, float rating) {
        Intent intent = new Intent(reviewActivity, FeedbackActivity.class);
        intent.putExtra("selected_store", reviewActivity.store);
        intent.putExtra("order_id", orderId);
        intent.putExtra("rating", rating);
        startActivityForResult(intent, 18);
        reviewActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the feedback request reloads; a cancelled feedback leaves the
        // shown reviews unchanged.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == 18){
                loadStoreReviews(reviewActivity.store.getId());
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before loadStoreReviews, because its callback calls
        // notifyDataSetChanged on it.
        setupReviewList();
        loadStoreReviews(reviewActivity.store.getId());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reviewActivity = (ReviewActivity) getActivity();
        // Both lists are created here, before onActivityCreated hands them to the adapter in
        // setupReviewList.
        synchronized (this) {
            storeReviews = new ArrayList<>();
        }
        remainingReviews = new ArrayList<>();
    }
}
