/*
 * Shows one past order on the history detail screen. Every value comes from the host
 * HistoryDetailActivity's historyDetailResponse and its parser formats, and is written into views
 * found once in onCreateView. Android calls onCreate, onCreateView and onActivityCreated in that
 * order, so the host is cast and the views are bound before bindOrderDetails fills them. The two
 * rating links open OrderCompleteActivity with request code 44 for the store or 45 for the
 * provider. onActivityResult matches those codes, hides the link and marks the loaded order as
 * rated.
 */
package app.mart.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.MyTitleFontTextView;
import com.renlaro.rider.mart.HistoryDetailActivity;
import com.renlaro.rider.mart.OrderCompleteActivity;
import com.renlaro.rider.mart.models.datamodels.OrderPayment;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.datamodels.User;
import com.feres.user.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import app.util.AppLogger;
import app.util.AppUtils;
import androidx.core.content.res.ResourcesCompat;

public class HistoryDetailFragment extends BaseOrderFragment {

    private MyFontTextView totalText;
    private MyFontTextView estTimeText;
    private MyFontTextView estDistanceText;
    private MyFontTextView storeRatingsText;
    private MyFontTextView ratingsText;
    private MyFontTextView addressOneText;
    private MyFontTextView addressTwoText;
    private MyAppTitleFontTextView orderNameText;
    private MyAppTitleFontTextView dateText;
    private MyAppTitleFontTextView tag2Text;
    private MyAppTitleFontTextView tag1Text;
    private MyTitleFontTextView providerNameText;
    private ImageView storeImage;
    private ImageView providerImage;
    /**
     * The driver, delivery-time and driver-info blocks are shown or hidden as whole groups by
     * bindOrderDetails.
     */
    private LinearLayout driverDetailLayout;
    private LinearLayout deliveryTimeLayout;
    private LinearLayout driverInfoLayout;
    private MyFontTextView orderReceiverNameText;
    private LinearLayout orderReceiverLayout;

    /**
     * Formats the day before now with the same dateFormat used for order dates, so
     * bindOrderDetails can compare both as plain strings. Calendar.add rolls the month and year,
     * so the 1st of March yields the last day of February.
     */
    private String getYesterdayDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return activity.parser.dateFormat.format(cal.getTime());
    }

    /**
     * Starts OrderCompleteActivity for a result with the payment, the payment id, and either a
     * provider or a store (onClick leaves the other null), plus the order id read from the loaded
     * response. request_code is the value onActivityResult later switches on.
     */
    private void openOrderComplete(OrderPayment order, String payment_id, User provider, Store store, boolean makeRating, boolean isPickup, int request_code) {
        Intent i = new Intent(activity, OrderCompleteActivity.class);
        i.putExtra("order", order);
        i.putExtra("payment_id", payment_id);
        i.putExtra("PROVIDER_DETAIL", provider);
        i.putExtra("STORE_DETAIL", store);
        // makeRating travels under the "GO_TO_INVOICE" key, and both callers pass false.
        i.putExtra("GO_TO_INVOICE", makeRating);
        i.putExtra("order_id", activity.historyDetailResponse.getOrderHistoryDetail().getId());
        i.putExtra("GO_TO_HOME", false);
        startActivityForResult(i, request_code);
        // Plays the slide-in-from-right transition for the new screen.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Fills every view from activity.historyDetailResponse and is called once from
     * onActivityCreated. currency_code is prefixed to the formatted total with no space, so "USD"
     * and a formatted "12.50" show as "USD12.50".
     */
    private void bindOrderDetails(String currency_code) {
        totalText.setText(currency_code + activity.parser.priceFormat.format(activity.historyDetailResponse.getOrderHistoryDetail().getTotalOrderPrice()));

        // An empty provider first name hides the driver info block. The same test further down
        // shows the signed-in user's own name instead.
        if (activity.historyDetailResponse.getUser().getFirstName().isEmpty())
            driverInfoLayout.setVisibility(View.GONE);

        // An empty address shows a fixed "Unknown location" text instead of a blank line. The first
        // line is the store, where the order is picked up; the second is the destination.
        if (TextUtils.isEmpty(activity.historyDetailResponse.getStore().getAddress()))
            addressOneText.setText("Unknown location");
        else
            addressOneText.setText(activity.historyDetailResponse.getStore().getAddress());

        // The second address comes from the cart's destination, not from the store.
        if (activity.historyDetailResponse.getOrderHistoryDetail().getCartDetail().getDestination().getAddress().isEmpty())
            addressTwoText.setText("Unknown location");
        else
            addressTwoText.setText(activity.historyDetailResponse.getOrderHistoryDetail().getCartDetail().getDestination().getAddress());

        try {
            // createdAt is read as an ISO UTC timestamp and then reduced to a dateFormat string
            // for the day comparisons below.
            Date date = activity.parser.isoUtcFormat.parse(activity.historyDetailResponse.getOrderHistoryDetail().getCreatedAt());
            String fdate = activity.parser.dateFormat.format(date);
            // Today and yesterday are matched by comparing formatted strings, so two instants on
            // the same formatted day count as equal whatever their times.
            if (fdate.equals(activity.parser.dateFormat.format(new Date()))) {
                dateText.setText(getString(R.string.text_today));
            } else if (fdate.equals(getYesterdayDate())) {
                dateText.setText(getString(R.string.text_yesterday));
            } else {
                // Older dates show an ordinal day followed by month and year. The dayFormat output
                // is parsed back to an int for AppUtils.ordinalSuffix, so it has to hold digits
                // only, or Integer.parseInt throws.
                String day = activity.parser.dayFormat.format(date);
                dateText.setText(AppUtils.ordinalSuffix(Integer.parseInt(day)) + " " + activity.parser.monthYearFormat.format(date));
            }

        } catch (ParseException e) {
            // On a ParseException the date view keeps the layout's text and binding carries on
            // with the store name.
            AppLogger.logException(OrderHistoryFragment2.class.getName(), e);
        }
        orderNameText.setText(activity.historyDetailResponse.getStore().getName());

        // Falls back to the signed-in user's name from preferences when the response user has no
        // first name.
        if (activity.historyDetailResponse.getUser().getFirstName().isEmpty()) {
            providerNameText.setText(activity.preferences.getFirstName() + " " + activity.preferences.getLastName());
        } else {
            providerNameText.setText(activity.historyDetailResponse.getUser().getFirstName() + " " + activity.historyDetailResponse.getUser().getLastName());
        }
        // Store and provider images load through Glide without animation and show ic_no_image both
        // while loading and on failure.
        Glide.with(getActivity())
                .load(activity.historyDetailResponse.getStore().getImageUrl())
                .dontAnimate()
                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_no_image, null))
                .error(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_no_image, null))
                .into(storeImage);
        Glide.with(getActivity())
                .load(activity.historyDetailResponse.getUser().getImageUrl())
                .dontAnimate()
                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_no_image, null))
                .error(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_no_image, null))
                .into(providerImage);

        // Time and distance come from the payment detail. The distance reuses priceFormat and
        // appends the unit_km string.
        estTimeText.setText(AppUtils.formatHoursMinutes(activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail().getTotalTime()));
        estDistanceText.setText(activity.parser.priceFormat.format(activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail().getTotalDistance()) + getResources().getString(R.string.unit_km));

        // Pickup orders and statuses 101, 103 and 104 hide the driver details, delivery time and
        // tag2. Any other case shows them, and both branches set all three views explicitly.
        if (activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail().isUserPickUpOrder() || activity.historyDetailResponse.getOrderHistoryDetail().getOrderStatus() == 101 || activity.historyDetailResponse.getOrderHistoryDetail().getOrderStatus() == 104 || activity.historyDetailResponse.getOrderHistoryDetail().getOrderStatus() == 103) {
            driverDetailLayout.setVisibility(View.GONE);
            deliveryTimeLayout.setVisibility(View.GONE);
            tag2Text.setVisibility(View.GONE);
        } else {
            driverDetailLayout.setVisibility(View.VISIBLE);
            deliveryTimeLayout.setVisibility(View.VISIBLE);
            tag2Text.setVisibility(View.VISIBLE);
        }

        // The store rating link shows only when the status is exactly 25 and the store has not yet
        // been rated.
        if (activity.historyDetailResponse.getOrderHistoryDetail().isUserRatedToStore() || activity.historyDetailResponse.getOrderHistoryDetail().getOrderStatus() != 25) {
            storeRatingsText.setVisibility(View.GONE);
        } else {
            storeRatingsText.setVisibility(View.VISIBLE);
        }

        // The provider rating link needs the same status 25 and no prior provider rating, and it
        // is also hidden for pickup orders.
        if (activity.historyDetailResponse.getOrderHistoryDetail().isUserRatedToProvider() || activity.historyDetailResponse.getOrderHistoryDetail().getOrderStatus() != 25 || activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail().isUserPickUpOrder()) {
            ratingsText.setVisibility(View.GONE);
        } else {
            ratingsText.setVisibility(View.VISIBLE);
        }

        // Joining the first and last names with a space and then trimming makes two empty names
        // count as empty. For example, "" + " " + "" gives " ", which trims to "" and hides the
        // receiver row. The shown text is the untrimmed join.
        if (TextUtils.isEmpty((activity.historyDetailResponse.getOrderHistoryDetail().getCartDetail().getUserInfo().getFirst_name() + " " + activity.historyDetailResponse.getOrderHistoryDetail().getCartDetail().getUserInfo().getLast_name()).trim())) {
            orderReceiverLayout.setVisibility(View.GONE);
        } else {
            orderReceiverLayout.setVisibility(View.VISIBLE);
            orderReceiverNameText.setText(activity.historyDetailResponse.getOrderHistoryDetail().getCartDetail().getUserInfo().getFirst_name() + " " + activity.historyDetailResponse.getOrderHistoryDetail().getCartDetail().getUserInfo().getLast_name());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // dateText is made visible whether or not the date later parses.
        dateText.setVisibility(View.VISIBLE);
        // Both rating links are handled by this fragment's onClick.
        ratingsText.setOnClickListener(this);
        storeRatingsText.setOnClickListener(this);
        // This runs only after onCreate has set activity and onCreateView has found the views, and
        // bindOrderDetails needs both.
        bindOrderDetails(activity.historyDetailResponse.getCurrency());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK changes anything, so a cancelled rating screen leaves its link visible.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 44:
                    storeRatingsText.setVisibility(View.GONE);
                    // Setting the flag on the shared response keeps the link hidden if
                    // bindOrderDetails runs again from the same data.
                    activity.historyDetailResponse.getOrderHistoryDetail().setUserRatedToStore(true);
                    break;
                case 45:
                    ratingsText.setVisibility(View.GONE);
                    activity.historyDetailResponse.getOrderHistoryDetail().setUserRatedToProvider(true);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvStoreRatings:
                // Store rating passes the store and a null provider, with request code 44.
                openOrderComplete(activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail(), activity.historyDetailResponse.getPayment(), null, activity.historyDetailResponse.getStore(), false, false, 44);
                break;
            case R.id.tvRatings:
                // Provider rating passes the response user and a null store, with request code 45.
                openOrderComplete(activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail(), activity.historyDetailResponse.getPayment(), activity.historyDetailResponse.getUser(), null, false, false, 45);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException if any other activity hosts this fragment.
        activity = (HistoryDetailActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment manager attaches the
        // returned view itself.
        View v = inflater.inflate(R.layout.fragment_detail_history_mart, container, false);

        totalText = (MyFontTextView) v.findViewById(R.id.tvHistoryOderTotal);
        orderNameText = (MyAppTitleFontTextView) v.findViewById(R.id.tvHistoryOrderName);
        providerNameText = (MyTitleFontTextView) v.findViewById(R.id.tvProviderName);
        addressOneText = (MyFontTextView) v.findViewById(R.id.tvAddressOne);
        addressTwoText = (MyFontTextView) v.findViewById(R.id.tvAddressTwo);
        dateText = (MyAppTitleFontTextView) v.findViewById(R.id.tvDetailDate);
        storeImage = (ImageView) v.findViewById(R.id.ivHistoryStoreImage);
        providerImage = (ImageView) v.findViewById(R.id.ivProviderImage);
        estDistanceText = (MyFontTextView) v.findViewById(R.id.tvEstDistance);
        estTimeText = (MyFontTextView) v.findViewById(R.id.tvEstTime);
        storeRatingsText = (MyFontTextView) v.findViewById(R.id.tvStoreRatings);
        ratingsText = (MyFontTextView) v.findViewById(R.id.tvRatings);
        tag2Text = (MyAppTitleFontTextView) v.findViewById(R.id.tag2);
        tag1Text = (MyAppTitleFontTextView) v.findViewById(R.id.tag1);
        driverDetailLayout = (LinearLayout) v.findViewById(R.id.llDriverDetail);
        deliveryTimeLayout = (LinearLayout) v.findViewById(R.id.llDeliveryTime);
        driverInfoLayout = (LinearLayout) v.findViewById(R.id.deriver_info_layout);
        orderReceiverNameText = (MyFontTextView) v.findViewById(R.id.tvOrderReceiverName);
        orderReceiverLayout = (LinearLayout) v.findViewById(R.id.llOrderReceiveBy);
        return v;
    }
}
