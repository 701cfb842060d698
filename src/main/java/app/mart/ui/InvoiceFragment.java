/*
 * Shows the payment summary of a finished order and lets the user start a mobile payment for it.
 * Every value is read from the hosting activity's historyDetailResponse, but only in
 * onActivityCreated, after onCreateView has bound the views. There, parseInvoice builds the list
 * rows, fillDistanceRows and fillPaymentRows write into rows held by two containers, and
 * showDeliveryFeeMessage picks one of four texts. The submit button is made visible only for cash
 * orders and calls submitPayment, which posts a JSON body through Retrofit and reports the outcome
 * in paymentMessage.
 */
package app.mart.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.Invoice;
import com.renlaro.rider.mart.models.datamodels.InvoicePayment;
import com.renlaro.rider.mart.models.responsemodels.IsSuccessWaafiResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;

import app.adapters.InvoiceAdapter;
import app.network.RetrofitClient;
import app.util.AppLogger;
import app.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no order data of its own beyond the parsed invoices; every other value is read from
 * activity each time it is needed, so it reflects whatever the activity holds at that moment.
 */
public class InvoiceFragment extends BaseOrderFragment {
    private LinearLayout distanceContainer, paymentContainer;
    private MyFontButton submitButton;
    private RecyclerView invoiceList;
    private MyFontTextView paymentMessage, totalText, deliveryMessage;
    /**
     * Rows for the RecyclerView; null until onActivityCreated assigns it just before
     * setupInvoiceList builds the adapter from it.
     */
    private ArrayList<Invoice> invoices;

    /**
     * Overrides the base handler with a no-op; clicks on the submit button go through the
     * anonymous listener set in onCreateView instead.
     */
    @Override
    public void onClick(View view) {

    }















    //<editor-fold desc="Private Functions">
    private String formatAmountWithSuffix(Double amount, String suffix){
        // The unit goes straight after the number with no space, so a distance and the km text
        // come out as the formatted number followed directly by that text; both amount helpers
        // share the tracker's decimalFormat.
        return activity.tracker.decimalFormat.format(amount)+suffix;
    }

    private String formatAmountWithPrefix(String prefix, Double amount){
        // The currency goes in front with no separator; the total in fillPaymentRows is built the
        // same way inline.
        return prefix+activity.tracker.decimalFormat.format(amount);
    }

    /**
     * Bundles one label, value and icon; the fill methods keep these only in a temporary list
     * whose index i maps to the i-th child row of a container.
     */
    private InvoicePayment createInvoiceItem(String title, String value, int drawableId){
        InvoicePayment invoiceItem = new InvoicePayment();
        invoiceItem.setTitle(title);
        invoiceItem.setValue(value);
        invoiceItem.setImageId(drawableId);
        return  invoiceItem;
    }

    /**
     * The check-your-phone hint is shown before the request so the user knows to confirm on the
     * handset, and the progress dialog opened here is dismissed by whichever callback runs.
     */
    private void submitPayment(){
        paymentMessage.setVisibility(View.VISIBLE);
        paymentMessage.setText(getResources().getString(R.string.text_check_your_phone_for_confirmation));
        AppUtils.showProgressDialog(getActivity(), false);
        JSONObject jsonObject = new JSONObject();
        // Cart and payment ids come from the loaded order, identity and session from stored
        // preferences; payment_id and order_type are fixed values sent as they are, with cash mode
        // off.
        try {
            jsonObject.put("cart_unique_token", activity.preferences.getCartUniqueToken());
            jsonObject.put("cart_id", activity.historyDetailResponse.getOrderHistoryDetail().getCartDetail().get_id());
            jsonObject.put("phone", activity.preferences.getPhoneNumber());
            jsonObject.put("country_code", activity.preferences.getCountryPhoneCode());
            jsonObject.put("server_token", activity.preferences.getSessionToken());
            jsonObject.put("user_id", activity.preferences.getPaymentUserId());
            jsonObject.put("is_payment_mode_cash", false);
            jsonObject.put("is_brafo_payment_mode", true);
            jsonObject.put("payment_id", "1");
            jsonObject.put("order_payment_id", activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentId());
            jsonObject.put("country_id", activity.cart.getCountryId());
            jsonObject.put("order_type", 7);
        } catch (JSONException e) {
            // A failed put is only logged; the request below still goes out with whatever keys
            // were added before the failure.
            AppLogger.logException("Const.Tag.PAYMENT_ACTIVITY", e);
        }
        // enqueue returns at once and Retrofit delivers the callback later on the main thread, so
        // submitPayment ends with the dialog still showing.
        RetrofitClient.getRetrofit().create(ApiInterface.class).pay_order_payment_waafi(RetrofitClient.jsonObjectBody(jsonObject)).enqueue(new Callback<IsSuccessWaafiResponse>() {
            @Override
            public void onResponse(@NonNull Call<IsSuccessWaafiResponse> call, @NonNull Response<IsSuccessWaafiResponse> response) {
                // Every reply dismisses the progress dialog and replaces the hint. The success text
                // needs a 2xx status with both isSuccess and isPaymentPaid. Anything else shows the
                // invalid-payment text. The view's own resources still answer after the user left.
                AppUtils.dismissProgressDialog();
                if (response.isSuccessful() && response.body().isSuccess() && response.body().isPaymentPaid()) {
                    paymentMessage.setText(R.string.text_success);
                } else {
                    paymentMessage.setText(R.string.text_invalid_renlaro_pay_msg);
                }
            }

            @Override
            public void onFailure(@NonNull Call<IsSuccessWaafiResponse> call, @NonNull Throwable t) {
                // A transport or parsing failure shows the same text as a rejected payment, so on
                // screen both cases look alike; only the log tells them apart.
                AppUtils.dismissProgressDialog();
                paymentMessage.setText(R.string.text_invalid_renlaro_pay_msg);
                AppLogger.logException("Const.Tag.PAYMENT_ACTIVITY", t);
            }
        });
    }

    /**
     * Must run after invoices is assigned, because the adapter is built from whatever that field
     * holds at this moment.
     */
    private void setupInvoiceList(){
        invoiceList.setLayoutManager(new LinearLayoutManager(activity));
        InvoiceAdapter iConfirmationAdapter = new InvoiceAdapter(invoices);
        invoiceList.setAdapter(iConfirmationAdapter);
    }

    /**
     * Writes time, distance and payment method into the first three child rows of
     * distanceContainer; no rows are inflated here, so the layout has to supply at least three.
     */
    private void fillDistanceRows(){
        String suffix;
        // The distance unit follows the order's own mile flag, not a device setting.
        if (activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail().isDistanceUnitMile()){
            suffix = getResources().getString(R.string.unit_mile);
        } else {
            suffix = getResources().getString(R.string.unit_km);
        }
        ArrayList<InvoicePayment> invoicePayments = new ArrayList<>();

        invoicePayments.add(createInvoiceItem(getResources().getString(R.string.text_time),
                AppUtils.formatHoursMinutes(activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail().getTotalTime()),
                R.drawable.ic_wall_clock));
        invoicePayments.add(createInvoiceItem(getResources().getString(R.string.text_distance),
                formatAmountWithSuffix(activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail().getTotalDistance(), suffix), R.drawable.ic_route));
        // The payment row shows the response's payment text unchanged; only its icon depends on
        // whether the order is cash or card.
        invoicePayments.add(createInvoiceItem(getResources().getString(R.string.text_payment), activity.historyDetailResponse.getPayment(),
                (activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail().isPaymentModeCash()) ? R.drawable.ic_cash : R.drawable.ic_credit_card_2));

        // Each row is a LinearLayout whose child 0 holds the icon and label and whose child 1
        // holds the value text as its first child; changing the row layout breaks these index
        // lookups.
        for (int i = 0; i < invoicePayments.size(); i++) {
            LinearLayout linearLayout = (LinearLayout) distanceContainer.getChildAt(i);
            View layoutImage = linearLayout.getChildAt(0);
            ImageView imageView = layoutImage.findViewById(R.id.ivImageInvoice);
            imageView.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, invoicePayments.get(i).getImageId()));
            LinearLayout layoutValue = (LinearLayout) linearLayout.getChildAt(1);
            MyFontTextView title = layoutImage.findViewById(R.id.tvInvoiceLabel);
            title.setText(invoicePayments.get(i).getTitle());
            MyFontTextView value = (MyFontTextView) layoutValue.getChildAt(0);
            value.setText(invoicePayments.get(i).getValue());
        }
    }

    /**
     * Two flags give four texts: store pays delivery with cash, store pays delivery with another
     * method, customer pays cash, customer pays otherwise. For example store-pays false and cash
     * true falls through to the third branch, msg_pay_cash.
     */
    private void showDeliveryFeeMessage(){
        if (activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail().isStorePayDeliveryFees()
                && activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail().isPaymentModeCash()){
            deliveryMessage.setText(getResources().getString(R.string.msg_delivery_fee_free_and_cash_pay));
        } else if (activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail().isStorePayDeliveryFees()
                && !activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail().isPaymentModeCash()){
            deliveryMessage.setText(getResources().getString(R.string.msg_delivery_fee_free_and_other_pay));
        } else if (activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail().isPaymentModeCash()){
            deliveryMessage.setText(getResources().getString(R.string.msg_pay_cash));
        } else {
            deliveryMessage.setText(getResources().getString(R.string.msg_pay_other));
        }
    }

    /**
     * Builds two or three rows: the wallet amount, then cash or card by payment mode, then promo
     * only when the promo amount is above zero.
     */
    private void fillPaymentRows(){
        ArrayList<InvoicePayment> invoicePayments = new ArrayList<>();
        invoicePayments.add(createInvoiceItem(getResources().getString(R.string.text_wallet),
                formatAmountWithPrefix(activity.historyDetailResponse.getCurrency(),
                        activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail().getWalletPayment()),
                R.drawable.ic_wallet));
        if (activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail().isPaymentModeCash()){
            invoicePayments.add(createInvoiceItem(getResources().getString(R.string.text_cash),
                    formatAmountWithPrefix(activity.historyDetailResponse.getCurrency(),
                            activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail().getCashPayment()),
                    R.drawable.ic_cash));
        } else {
            invoicePayments.add(createInvoiceItem(getResources().getString(R.string.text_card),
                    formatAmountWithPrefix(activity.historyDetailResponse.getCurrency(),
                            activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail().getCardPayment()),
                    R.drawable.ic_credit_card_2));
        }
        // A promo of exactly 0 adds no row. For a positive promo one more layout_invoice_item is
        // appended to paymentContainer first, so a child exists at the third index before the loop
        // below reads it.
        if (activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail().getPromoPayment()>0){
            View v = LayoutInflater.from(activity).inflate(R.layout.layout_invoice_item, null);
            paymentContainer.addView(v);
            invoicePayments.add(createInvoiceItem(getResources().getString(R.string.text_promo),
                    formatAmountWithPrefix(activity.historyDetailResponse.getCurrency(),
                            activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail().getPromoPayment()),
                    R.drawable.ic_promo_code));
        }

        for (int i = 0; i < invoicePayments.size(); i++) {
            LinearLayout linearLayout = (LinearLayout) paymentContainer.getChildAt(i);
            View layoutImage = linearLayout.getChildAt(0);
            ImageView imageView = layoutImage.findViewById(R.id.ivImageInvoice);
            imageView.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, invoicePayments.get(i).getImageId()));
            LinearLayout layoutValue = (LinearLayout) linearLayout.getChildAt(1);
            MyFontTextView title = layoutImage.findViewById(R.id.tvInvoiceLabel);
            title.setText(invoicePayments.get(i).getTitle());
            MyFontTextView value = (MyFontTextView) layoutValue.getChildAt(0);
            value.setText(invoicePayments.get(i).getValue());
        }
        // The total uses the same currency-prefix rule as formatAmountWithPrefix, taken from the
        // order's total field rather than summed from the rows shown.
        totalText.setText(activity.historyDetailResponse.getCurrency() + activity.tracker.decimalFormat.format(activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail().getTotal()));
    }
    //</editor-fold>














    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only binds views and the submit listener; no order data is read here, that happens in
        // onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_order_invoice_mart, container, false);

        distanceContainer = view.findViewById(R.id.llInvoiceDistance);
        paymentContainer = view.findViewById(R.id.llInvoicePayment);
        submitButton = view.findViewById(R.id.btnInvoiceSubmit);
        paymentMessage = view.findViewById(R.id.tvPaymentMessage);
        totalText = view.findViewById(R.id.tvOderTotal);
        invoiceList = view.findViewById(R.id.rcvInvoice);
        deliveryMessage = view.findViewById(R.id.tvInvoiceMsg);

        // The listener itself has no check, so whether a payment can be started depends only on
        // the button being visible.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPayment();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The button is only ever made visible here, never hidden, so for non-cash orders its
        // visibility is whatever the layout sets.
        if (activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail().isPaymentModeCash()){
            submitButton.setVisibility(View.VISIBLE);
        }

        // Order matters: invoices must be set before setupInvoiceList, and the three fill calls
        // that follow read the same payment detail again; the false argument is passed to
        // parseInvoice unchanged.
        invoices = activity.tracker.parseInvoice(activity.historyDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail(), activity.historyDetailResponse.getCurrency(), false);
        setupInvoiceList();
        fillDistanceRows();
        fillPaymentRows();
        showDeliveryFeeMessage();
    }
}
