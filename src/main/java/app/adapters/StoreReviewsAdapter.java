/*
 * Shows a store's reviews as a single group in a GroupedAdapter. The group has a header row with a
 * horizontal list of orders still waiting for a rating, followed by one child row per StoreReview.
 * Ratings given in the header list go to the host fragment's openFeedback together with the order
 * id. Like and dislike taps update the review object and are reported through the abstract
 * onLikeClicked and onDislikeClicked for a subclass to handle. Both lists and the host are kept by
 * reference, so each row shows whatever the lists hold at the moment it is bound.
 */
package app.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mart.ui.StoreReviewFragment;
import app.network.ResponseProcessor;
import sectioned.GroupedAdapter;
import app.util.AppLogger;
import app.util.AppPreferences;
import com.bumptech.glide.Glide;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.RemainingReview;
import com.renlaro.rider.mart.models.datamodels.StoreReview;
import com.feres.user.R;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public abstract class StoreReviewsAdapter extends GroupedAdapter<RecyclerView.ViewHolder> {

    private List<StoreReview> storeReviews;
    private List<RemainingReview> remainingReviews;
    private StoreReviewFragment host;

    public StoreReviewsAdapter(List<RemainingReview> remainingReviews, List<StoreReview> storeReviews, StoreReviewFragment host) {
        this.storeReviews = storeReviews;
        this.host = host;
        this.remainingReviews = remainingReviews;
    }

    @Override
    public int getChildCount(int section) {
        // The single group holds every review, so the section index is not used.
        return storeReviews.size();
    }

    @Override
    public int getGroupCount() {
        // Exactly one group: one header followed by all reviews.
        return 1;
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int section) {
        OrderReviewHeaderViewHolder orderReviewHeaderViewHolder = (OrderReviewHeaderViewHolder) holder;
        // With no pending orders, the header is hidden and its height forced to 0 so it leaves no
        // gap. The visible branch restores WRAP_CONTENT because a recycled holder may still carry
        // the 0 height.
        if (remainingReviews.isEmpty()) {
            orderReviewHeaderViewHolder.itemView.setVisibility(View.GONE);
            orderReviewHeaderViewHolder.itemView.getLayoutParams().height=0;
        } else {
            orderReviewHeaderViewHolder.itemView.setVisibility(View.VISIBLE);
            orderReviewHeaderViewHolder.itemView.getLayoutParams().height= ViewGroup.LayoutParams.WRAP_CONTENT;
            orderReviewHeaderViewHolder.orderReviewList.setLayoutManager(new LinearLayoutManager(host.getContext(), RecyclerView.HORIZONTAL, false));
            // A new inner adapter is created on each bind. Its rating callback looks up the order
            // by position in the same remainingReviews list the inner adapter displays.
            RemainingReviewAdapter remainingReviewAdapter = new RemainingReviewAdapter(remainingReviews, host) {
                @Override
                public void onRatingSubmitted(int position, float rating) {
                    StoreReviewsAdapter.this.host.openFeedback(StoreReviewsAdapter.this.remainingReviews.get(position).getOrderId(),rating);
                }
            };
            orderReviewHeaderViewHolder.orderReviewList.setAdapter(remainingReviewAdapter);
        }
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int section, int position, int viewType) {
        // Child rows always use ReviewViewHolder, which onCreateViewHolder builds for view type
        // -1.
        ReviewViewHolder reviewViewHolder = (ReviewViewHolder) holder;
        StoreReview storeReview = storeReviews.get(position);

        // ic_no_image shows while the image loads and when the load fails.
        Glide.with(host.getContext())
                .load(storeReview.getUserDetail().getImageUrl())
                .dontAnimate()
                .placeholder(ResourcesCompat.getDrawable(host.getContext().getResources(), R.drawable.ic_no_image, null))
                .error(ResourcesCompat.getDrawable(host.getContext().getResources(), R.drawable.ic_no_image, null))
                .into(reviewViewHolder.userImage);
        reviewViewHolder.userName.setText(storeReview.getUserDetail().getFirstName() + " " + storeReview.getUserDetail().getLastName());
        reviewViewHolder.rate.setText(String.valueOf(storeReview.getUserRatingToStore()));

        // Without a written comment, both the text and the like/dislike controls are hidden.
        if (TextUtils.isEmpty(storeReview.getUserReviewToStore())) {
            reviewViewHolder.likeLayout.setVisibility(View.GONE);
            reviewViewHolder.comment.setVisibility(View.GONE);
        } else {
            reviewViewHolder.comment.setText(storeReview.getUserReviewToStore());
            reviewViewHolder.comment.setVisibility(View.VISIBLE);
            reviewViewHolder.likeLayout.setVisibility(View.VISIBLE);
            // Both thumbs are reset to unselected first because holders are recycled; only the
            // current user's own vote is highlighted afterwards.
            reviewViewHolder.likeView.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(host.getContext(), R.drawable.ic_thumbs_up_01_unselect), null, null, null);
            reviewViewHolder.dislikeView.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(host.getContext(), R.drawable.ic_thumbs_down_01_unselect), null, null, null);

            // Tapping like clears any dislike and toggles like, then passes the position to the
            // subclass. The counts and icons here change only after the review's id lists are
            // updated and the row is bound again.
            reviewViewHolder.likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    storeReview.setDislike(false);
                    storeReview.setLike(!storeReview.isLike());
                    onLikeClicked(position);
                }
            });
            reviewViewHolder.dislikeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    storeReview.setLike(false);
                    storeReview.setDislike(!storeReview.isDislike());
                    onDislikeClicked(position);
                }
            });
            // The local flags are rebuilt from the id lists on every bind. The user's id in the
            // like list marks a like; otherwise its presence in the dislike list marks a dislike,
            // so a like wins if the id is in both.
            storeReview.setDislike(false);
            storeReview.setLike(false);
            if (storeReview.getIdOfUsersLikeStoreComment().contains(AppPreferences.getInstance(host.getContext()).getUserId())) {
                reviewViewHolder.likeView.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(host.getContext(), R.drawable.ic_thumbs_up_01), null, null, null);
                storeReview.setLike(true);
            } else {
                if (storeReview.getIdOfUsersDislikeStoreComment().contains(AppPreferences.getInstance(host.getContext()).getUserId())) {
                    reviewViewHolder.dislikeView.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(host.getContext(), R.drawable.ic_thumbs_down_01), null, null, null);
                    storeReview.setDislike(true);
                }
            }
        }
        // Counts are the sizes of the id lists; three ids in the like list show "3".
        reviewViewHolder.likeView.setText(String.valueOf(storeReview.getIdOfUsersLikeStoreComment().size()));
        reviewViewHolder.dislikeView.setText(String.valueOf(storeReview.getIdOfUsersDislikeStoreComment().size()));

        try {
            // createdAt is parsed as ISO UTC and shown in the short date format. If parsing fails,
            // the error is logged and the date view keeps its previous text.
            Date date = ResponseProcessor.getInstance().isoUtcFormat.parse(storeReview.getCreatedAt());
            reviewViewHolder.date.setText(ResponseProcessor.getInstance().shortDateFormat.format(date));
        } catch (ParseException e) {
            AppLogger.handleException(StoreReviewsAdapter.class.getName(), e);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;
        // -1 selects a review row; every other view type builds the header.
        if (-1 == viewType) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review_2, parent, false);
            viewHolder = new ReviewViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review_2_header, parent, false);
            viewHolder = new OrderReviewHeaderViewHolder(v);
        }
        return viewHolder;
    }

    /**
     * Called after the review's like flag has been toggled, with the review's position in
     * storeReviews.
     */
    public abstract void onLikeClicked(int position);

    public abstract void onDislikeClicked(int position);

    protected class ReviewViewHolder extends RecyclerView.ViewHolder {
        MyAppTitleFontTextView userName;
        MyFontTextView rate;
        MyFontTextView date;
        MyFontTextView comment;
        MyFontTextView likeView;
        MyFontTextView dislikeView;
        ImageView userImage;
        LinearLayout likeLayout;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.tvUserName);
            rate = itemView.findViewById(R.id.tvRate);
            date = itemView.findViewById(R.id.tvDate);
            comment = itemView.findViewById(R.id.tvUserComment);
            likeView = itemView.findViewById(R.id.tvLike);
            dislikeView = itemView.findViewById(R.id.tvDisLike);
            userImage = itemView.findViewById(R.id.ivUserImage);
            likeLayout = itemView.findViewById(R.id.llLike);
        }
    }

    protected class OrderReviewHeaderViewHolder extends RecyclerView.ViewHolder {
        RecyclerView orderReviewList;

        public OrderReviewHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            orderReviewList = itemView.findViewById(R.id.rcvOrderReview);
            // A fling in the horizontal list settles with one pending-order card snapped to the
            // centre.
            new androidx.recyclerview.widget.LinearSnapHelper().attachToRecyclerView(orderReviewList);
        }
    }
}
