/*
 * Shows a store's reviews, each with a rounded star rating, date, text and a report link. The
 * viewMode value picks between two setups. Mode 0 uses the plain Context, shows at most three
 * reviews and adds a "Read N Reviews" link on the last row. Other modes use the Activity and show
 * every review. getItemCount stores the row count in displayCount, and onBindViewHolder reads it
 * to find the last row. Tapping report opens a bottom dialog built from report_review_layout.
 */
package app.adapters;

import android.graphics.Color;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.Reviews;
import com.feres.user.R;

import android.app.Activity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class ReviewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private Activity dialogHost;
    private ArrayList<Reviews> reviews;
    /**
     * 0 is the short preview, capped at three rows, that resolves resources through context. Any
     * other value lists every review and resolves resources through dialogHost.
     */
    private int viewMode;
    /**
     * Row count from the last getItemCount call. RecyclerView calls getItemCount before binding,
     * so onBindViewHolder can compare positions against it.
     */
    private int displayCount = 0;

    /**
     * Leaves dialogHost null, so this constructor pairs with viewMode 0, the only path that reads
     * context.
     */
    public ReviewsAdapter(Context context, ArrayList<Reviews> reviews, int viewMode) {
        this.context = context;
        this.reviews = reviews;
        this.viewMode = viewMode;
    }

    /**
     * Leaves context null, so this constructor pairs with a non-zero viewMode, which reads only
     * dialogHost.
     */
    public ReviewsAdapter(Activity dialogHost, ArrayList<Reviews> reviews, int viewMode) {
        this.dialogHost = dialogHost;
        this.reviews = reviews;
        this.viewMode = viewMode;
    }

    @Override
    public int getItemCount() {
        // With 7 reviews, mode 0 returns 3 and mode 1 returns 7. An empty list returns 0 in both
        // modes.
        displayCount = reviews.size();
        if (viewMode == 0) {
            if (displayCount > 3) {
                displayCount = 3;
            }
        }
        return displayCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReviewViewHolder reviewViewHolder = (ReviewViewHolder) holder;
        Reviews reviews = this.reviews.get(position);
        // US symbols force '.' as the decimal separator, so the formatted text can be parsed back
        // with Float.parseFloat in any device locale.
        DecimalFormat numOfStars = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        if (viewMode == 0) {
            Drawable starDrawable = context.getResources().getDrawable(R.drawable.star);
            // The review rate string is rounded to one decimal, for example "4.26" becomes 4.3,
            // and shown as "4.3". A rate string that does not parse throws NumberFormatException.
            Float rate = Float.parseFloat(numOfStars.format(Float.parseFloat(reviews.getReviewRate())));
            reviewViewHolder.starsText.setText(rate + "");
            reviewViewHolder.reviewDateText.setText(reviews.getReviewDate());
            reviewViewHolder.reviewInfoText.setText(reviews.getReviewInfo());
            reviewViewHolder.viewMoreText.setVisibility(View.GONE);
            // In mode 0 with 7 reviews, row 2 is the last shown and gets "Read 7 Reviews". Every
            // other row hides the link.
            if (position == (displayCount - 1)) {
                reviewViewHolder.viewMoreText.setVisibility(View.VISIBLE);
                reviewViewHolder.viewMoreText.setText("Read " + this.reviews.size() + " Reviews");
            }
            if (viewMode == 1) {
                reviewViewHolder.viewMoreText.setVisibility(View.GONE);
            }


            // Rates below 3, for example 2.9, get the pink background. Higher rates restore the
            // layout's original background, so a recycled row does not keep the pink one.
            if (rate < 3) {
                reviewViewHolder.ratesLayout.setBackground(context.getResources().getDrawable(R.drawable.rating_star_pink));
            } else {
                reviewViewHolder.ratesLayout.setBackground(reviewViewHolder.defaultRatesBackground);
            }
            reviewViewHolder.viewMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            // Same binding as mode 0, but resources come from dialogHost. The view-more link gets
            // no click listener in this branch.
            Drawable starDrawable = dialogHost.getResources().getDrawable(R.drawable.star);
            Float rate = Float.parseFloat(numOfStars.format(Float.parseFloat(reviews.getReviewRate())));
            reviewViewHolder.starsText.setText(rate + "");
            reviewViewHolder.reviewDateText.setText(reviews.getReviewDate());
            reviewViewHolder.reviewInfoText.setText(reviews.getReviewInfo());
            reviewViewHolder.viewMoreText.setVisibility(View.GONE);
            if (position == (displayCount - 1)) {
                reviewViewHolder.viewMoreText.setVisibility(View.VISIBLE);
                reviewViewHolder.viewMoreText.setText("Read " + this.reviews.size() + " Reviews");
            }
            if (viewMode == 1) {
                reviewViewHolder.viewMoreText.setVisibility(View.GONE);
            }
            if (rate < 3) {
                reviewViewHolder.ratesLayout.setBackground(dialogHost.getResources().getDrawable(R.drawable.rating_star_pink));
            } else {
                reviewViewHolder.ratesLayout.setBackground(reviewViewHolder.defaultRatesBackground);
            }
        }
        // Builds a new dialog on each tap, using dialogHost in mode 1 and context otherwise.
        reviewViewHolder.reportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog;
                if (viewMode == 1) {
                    dialog = new Dialog(dialogHost);
                } else {
                    dialog = new Dialog(context);
                }
                Window window = dialog.getWindow();
                // The no-title feature has to be requested before setContentView, or Android
                // throws an exception.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.report_review_layout);
                // The layout params are edited here for full width, content height and anchoring
                // to the bottom end corner. They only take effect through setAttributes after
                // show().
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.BOTTOM | Gravity.END;
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                // The close view dismisses the dialog. Both views are looked up after show(), from
                // the content set above.
                LinearLayout llCloseDialog = (LinearLayout) dialog.findViewById(R.id.llCloseDialog);
                final MyFontTextView tvReport = (MyFontTextView) dialog.findViewById(R.id.tvReport);
                llCloseDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_list_layout, parent, false);
        return new ReviewViewHolder(v);
    }

    protected class ReviewViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView starsText;
        MyFontTextView reviewInfoText;
        MyFontTextView reviewDateText;
        TextView reportText;
        TextView viewMoreText;
        LinearLayout ratesLayout;
        Drawable defaultRatesBackground;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            starsText = (MyFontTextView) itemView.findViewById(R.id.tvNumOfStars);
            reviewInfoText = (MyFontTextView) itemView.findViewById(R.id.tvReviewInfo);
            reviewDateText = (MyFontTextView) itemView.findViewById(R.id.tvReviewDate);
            reportText = (TextView) itemView.findViewById(R.id.tvReprt);
            viewMoreText = (TextView) itemView.findViewById(R.id.tvViewMore);
            ratesLayout = (LinearLayout) itemView.findViewById(R.id.llRates);
            // Saves the inflated layout's own background before any binding changes it. The binder
            // uses it to undo the pink highlight on recycled rows.
            defaultRatesBackground = ratesLayout.getBackground();
        }
    }
}
