/*
 * Lists orders that still await a review. Each row shows "Order number #<unique id>" and has a
 * rating bar with a write-review button. Pressing the button hands the row position and the rating
 * bar's current value to the abstract onRatingSubmitted, which the hosting code implements. Text
 * resources come from the given StoreReviewFragment, so that fragment must be attached when rows
 * bind.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import app.mart.ui.StoreReviewFragment;

import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.RemainingReview;
import com.feres.user.R;

import java.util.List;

public abstract class RemainingReviewAdapter extends RecyclerView.Adapter<RemainingReviewAdapter.RemainingReviewHolder> {
    private List<RemainingReview> reviews;
    private StoreReviewFragment host;
    public RemainingReviewAdapter(List<RemainingReview> reviews, StoreReviewFragment mart) {
        this.reviews = reviews;
        this.host = mart;
    }

    @Override
    public void onBindViewHolder(final RemainingReviewHolder holder, final int position) {
        // The label is the localized order-number text, then " #", then the order's unique id, for
        // example "Order number #1024".
        holder.orderIdText.setText(host.getResources().getString(R.string.text_order_number) + " #" + reviews.get(position).getOrderUniqueId());
        holder.writeReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured at bind time. After the list changes, rows need
                // rebinding (for example through a notify call) for the callback to receive the
                // current index. The rating is read at click time, not at bind time.
                onRatingSubmitted(position, holder.ratingBar.getRating());
            }
        });

    }

    @Override
    public RemainingReviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review_1, parent, false);
        return new RemainingReviewHolder(v);
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    /**
     * Receives the adapter position of the row and the star value chosen on its rating bar.
     */
    public abstract void onRatingSubmitted(int position, float rating);

    protected class RemainingReviewHolder extends RecyclerView.ViewHolder {
        MyFontTextView writeReviewButton;
        RatingBar ratingBar;
        MyFontTextView orderIdText;

        public RemainingReviewHolder(View v) {
            super(v);
            writeReviewButton = (MyFontTextView) v.findViewById(R.id.btnWriteReview);
            ratingBar = (RatingBar) v.findViewById(R.id.ratingBarReview);
            orderIdText = (MyFontTextView) v.findViewById(R.id.tvOrderId);
        }
    }
}
