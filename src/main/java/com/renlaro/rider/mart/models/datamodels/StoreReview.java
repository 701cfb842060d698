/*
 * A store review parsed by Gson, with the reviewer as a nested User and two id lists of users who
 * liked or disliked it. isLike and isDislike carry no annotation and have setters, so they can be
 * set on the device separately from the two lists; nothing here keeps them consistent with those
 * lists or with each other.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A review of a store, with the ids of the users that liked or disliked it.
 */
public class StoreReview {

    @SerializedName("_id")
    private String id;

    @SerializedName("user_rating_to_store")
    private double userRatingToStore;

    @SerializedName("user_review_to_store")
    private String userReviewToStore;

    @SerializedName("created_at")
    private String createdAt;

    /**
     * Either id list is null when its key is missing, so check for null before calling contains or
     * size.
     */
    @SerializedName("id_of_users_like_store_comment")
    private List<String> idOfUsersLikeStoreComment;

    @SerializedName("id_of_users_dislike_store_comment")
    private List<String> idOfUsersDislikeStoreComment;

    @SerializedName("user_detail")
    private User userDetail;

    private boolean isLike;

    private boolean isDislike;

    public String getId() {
        return id;
    }

    public double getUserRatingToStore() {
        return userRatingToStore;
    }

    public String getUserReviewToStore() {
        return userReviewToStore;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public List<String> getIdOfUsersLikeStoreComment() {
        return idOfUsersLikeStoreComment;
    }

    public List<String> getIdOfUsersDislikeStoreComment() {
        return idOfUsersDislikeStoreComment;
    }

    public User getUserDetail() {
        return userDetail;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean isLike) {
        this.isLike = isLike;
    }

    public boolean isDislike() {
        return isDislike;
    }

    public void setDislike(boolean isDislike) {
        this.isDislike = isDislike;
    }
}
