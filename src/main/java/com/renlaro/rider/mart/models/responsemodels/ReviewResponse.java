/*
 * Holds the review reply: success, error_code and two independent lists. The store's reviews come
 * under store_review_list and the orders the user still has to review under remaining_review_list.
 */
package com.renlaro.rider.mart.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.RemainingReview;
import com.renlaro.rider.mart.models.datamodels.StoreReview;
import java.util.List;

/**
 * Reply of getStoreReview: the store's reviews and the user's orders still to review.
 */
public class ReviewResponse {

    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("store_review_list")
    private List<StoreReview> storeReviewList;

    /**
     * Either list is null when its key is missing, so check each one before reading it.
     */
    @SerializedName("remaining_review_list")
    private List<RemainingReview> remainingReviewList;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<StoreReview> getStoreReviewList() {
        return storeReviewList;
    }

    public List<RemainingReview> getRemainingReviewList() {
        return remainingReviewList;
    }
}
