/*
 * Lists past orders; each row shows the store image and name, total, quantity, order number and
 * creation time. Orders whose status is not 25 get a cancelled look. Tapping a row first copies
 * its date, total, store name and store image into AppPreferences, then opens
 * HistoryDetailActivity with the order id as an extra, so the detail screen can read both. Price
 * and AM/PM time formats come from the shared ResponseProcessor instance, while the full date
 * shown in orderStatus is parsed with a local ISO pattern in UTC.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.HistoryDetailActivity;
import com.renlaro.rider.mart.models.datamodels.OrderHistory;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.feres.user.R;

import app.network.ResponseProcessor;
import app.util.AppLogger;
import app.util.AppPreferences;
import com.bumptech.glide.Glide;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.OrderHistoryViewHolder> {
    AppPreferences preferences;
    private ArrayList<OrderHistory> orders;
    private Context context;
    private ResponseProcessor responseProcessor;

    public OrderHistoryAdapter(ArrayList<OrderHistory> orders, Context con) {
        this.orders =orders;
        this.context = con;
        this.responseProcessor = ResponseProcessor.getInstance();
        preferences= AppPreferences.getInstance(context);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the activity start from a Context that may not be an Activity,
     * such as an application context.
     */
    public void openOrderDetail(View view, String id) {
        Intent intent = new Intent(this.context, HistoryDetailActivity.class);
        intent.putExtra("order_id", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(OrderHistoryViewHolder holder, final int position) {
        try {

            OrderHistory order = orders.get(position);
            order.getCreatedAt();
            Store store = order.getStoreDetail();

            Glide.with(context).load(store.getImageUrl()).
                    dontAnimate().placeholder(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.ic_no_image, null)).
                    error(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.ic_no_image, null)).into(holder.storeImage);



            // Any status other than 25 gets the cancelled icon and a translucent white tint over
            // the store image. The else branch clears both, which matters because recycled holders
            // keep the previous row's tint.
            if (order.getOrderStatus() != 25) {

                holder.canceledIcon.setVisibility(View.VISIBLE);

                holder.storeImage.setColorFilter(ResourcesCompat.getColor(this.context.getResources(),
                        R.color.color_app_transparent_white, null));

                // On those orders, the refund view shows only for a positive refund amount.
                if (order.getRefundAmount() > 0) {
                    holder.refundAmount.setVisibility(View.VISIBLE);
                } else {
                    holder.refundAmount.setVisibility(View.GONE);
                }
            } else {
                holder.canceledIcon.setVisibility(View.GONE);
                holder.refundAmount.setVisibility(View.GONE);
                holder.storeImage.setColorFilter(ResourcesCompat.getColor(this.context.getResources(), android.R.color.transparent, null));
            }

            // The price is prefixed with the order's own currency string rather than a shared
            // symbol.
            holder.orderPrice.setText(order.getCurrency()+responseProcessor.priceFormat.format(orders.get(position).getTotal()));

            TimeZone tmz = TimeZone.getTimeZone("UTC");
            // The 'Z' is matched as a literal character, so the zone is set to UTC explicitly.
            // The timestamp is therefore read as UTC and shown in the device's local time.
            final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            // Output uses the device's default zone and the 24-hour HH field.
            DateFormat timeFormat = new SimpleDateFormat("MMM dd,yyyy, HH:mm:ss");

            Date orderDate = null;
            dateFormat.setTimeZone(tmz);

            try {
                orderDate = dateFormat.parse(order.getCreatedAt());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // orderStatus shows the full creation date and time, not a status value.
            holder.orderStatus.setText(timeFormat.format(orderDate));

            holder.storeName.setText(order.getStoreDetail().getName());

            // The quantity line reads as the localized qty label, a colon, then the count.
            holder.orderPriceQuantity.setText(context.getResources().getString(R.string.text_qty) + ":" + order.getQuantity());

            // The order number text is the localized label, then '#', then the unique id.
            String text = context.getResources().getString(R.string.text_order_number) + "#" + order.getUniqueId();
            holder.orderNumber.setText(text);

            // The same creation time is parsed again with the shared isoUtcFormat and rendered by
            // timeAmPmFormat. It is upper-cased so the AM/PM marker shows in capitals.
            holder.orderTime.setText(responseProcessor.timeAmPmFormat.format(responseProcessor.isoUtcFormat.parse(order.getCreatedAt())).toUpperCase());

        } catch (ParseException e) {
            AppLogger.logException(OrderHistoryAdapter2.class.getName(), e);
        }


        // The listener is set outside the try, so a row stays tappable even after a ParseException
        // was caught above.
        holder.productLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The listener captures the bind-time position and reads orders at that index
                    // when tapped. The date is parsed and reformatted with the shared dateFormat
                    // before it is stored.
                    Date date = OrderHistoryAdapter.this.responseProcessor.dateFormat.parse(OrderHistoryAdapter.this.orders.get(position).getCreatedAt());

                    OrderHistoryAdapter.this.preferences.setOrderDate(OrderHistoryAdapter.this.responseProcessor.dateFormat.format(date));

                    OrderHistoryAdapter.this.preferences.setOrderTotal(String.valueOf( OrderHistoryAdapter.this.orders.get(position).getTotalOrderPrice()));

                    OrderHistoryAdapter.this.preferences.setStoreName(OrderHistoryAdapter.this.orders.get(position).getStoreDetail().getName());

                    OrderHistoryAdapter.this.preferences.setStoreImage(String.valueOf(OrderHistoryAdapter.this.orders.get(position).getStoreDetail().getImageUrl()));


                    // Preferences are written before the activity starts, so the detail screen
                    // finds them already in place.
                    OrderHistoryAdapter.this.openOrderDetail(v, orders.get(position).getId());
                } catch (Exception e) {

                    // Any exception in this handler is only logged, and the detail screen is not
                    // opened.
                    Log.d("getTotalOrderPrice",e.getMessage());

                }
            }
        });


    }

    @Override
    public OrderHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_order_hsitory_mart, parent, false);
        return new OrderHistoryViewHolder(v);

    }

    @Override
    public int getItemCount() {
        return orders.size();
    }


    /**
     * Holder caching every view of the order row; the views are looked up once when the row is
     * created.
     */
    class OrderHistoryViewHolder extends RecyclerView.ViewHolder {

        ImageView storeImage;
        MyAppTitleFontTextView storeName;
        MyFontTextView orderTime;
        MyAppTitleFontTextView orderPrice;
        MyAppTitleFontTextView orderNumber;

        View divider;
        ImageView canceledIcon;
        MyFontTextView refundAmount;
        LinearLayout productLayout;
        MyFontTextView orderStatus;
        MyAppTitleFontTextView orderPriceQuantity;

        public OrderHistoryViewHolder(View itemView) {
            super(itemView);
            storeImage = (ImageView) itemView.findViewById(R.id.ivHistoryStoreImage);
            storeName = (MyAppTitleFontTextView) itemView.findViewById(R.id.tvHistoryStoreName);
            orderTime = (MyFontTextView) itemView.findViewById(R.id.tvHistoryOrderTime);
            orderPrice = (MyAppTitleFontTextView) itemView.findViewById(R.id.tvHistoryOrderPrice);
            orderNumber = (MyAppTitleFontTextView) itemView.findViewById(R.id.tvHistoryOrderNumber);
            divider = (View) itemView.findViewById(R.id.viewDivProductItem);
            canceledIcon = (ImageView) itemView.findViewById(R.id.ivCanceled);
            refundAmount = (MyFontTextView) itemView.findViewById(R.id.tvRefundAmount);
            productLayout = (LinearLayout) itemView.findViewById(R.id.llProduct);
            orderStatus = (MyFontTextView) itemView.findViewById(R.id.tvOrderStatus);
            orderPriceQuantity = (MyAppTitleFontTextView) itemView.findViewById(R.id.tvHistoryOrderPriceQ);

        }
    }
}
