/*
 * Shows order history rows: formatted creation time, quantity, total price, a status message, the
 * order number and the store image. The status shown is the greater of the order status and the
 * delivery status, and getStatusText maps that number to a string resource. Prices are formatted
 * with the shared price format held by the ResponseProcessor singleton.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.Order;
import com.feres.user.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import androidx.core.content.res.ResourcesCompat;
import app.network.ResponseProcessor;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {
    private ArrayList<Order> orders;
    private Context context;

    public OrderAdapter(Context context, ArrayList<Order> orders) {
        this.orders = orders;
        this.context = context;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ordres_mart, parent, false);
        return new OrderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        Order order = orders.get(position);
        // The device's default zone, used for the displayed time.
        TimeZone tz = TimeZone.getDefault();
        // The trailing 'Z' is matched as a literal, so the input zone is set to UTC explicitly. The
        // output format uses the device default zone.
        DateFormat dfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy, HH:mm:ss");
        dfInput.setTimeZone(TimeZone.getTimeZone("UTC"));
        sdf.setTimeZone(tz);
        Date result = null;
        try {
            result = dfInput.parse(order.getCreatedAt());
        } catch (ParseException e) {
            e.printStackTrace();

        }
        // The creation time is shown in the view named for the store name.
        holder.storeNameText.setText(sdf.format(result));
        holder.quantityText.setText(context.getResources().getString(R.string.text_qty)
                + ":" + order.getQuantity());

        // Currency and formatted total are joined with no space; String.valueOf adds nothing,
        // since the joined value is already a String.
        holder.pricingText.setText(String.valueOf(order.getCurrency() + ResponseProcessor.getInstance().priceFormat.format(order.getOrderTotalPrice())));

        // Shows whichever status is greater. For example order 7 and delivery 19 give 19, the
        // delivery started message, while order 103 and delivery 0 give 103, store rejected. Equal
        // values give the delivery status, which is the same number.
        int status = order.getOrderStatus();
        if (order.getDeliveryStatus() < order.getOrderStatus())
            status = order.getOrderStatus();
        else
            status = order.getDeliveryStatus();
        holder.statusText.setText(getStatusText(status));

        String unique = (context.getResources().getString(R.string.text_order_number)) + " #" + order.getUniqueId();
        holder.orderNumberText.setText(unique);

        // Placeholder and error both use the no-image drawable, and dontAnimate skips the fade
        // when rows are recycled.
        com.bumptech.glide.Glide.with(context).load(order.getStoreImage()).dontAnimate().placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_no_image, null)).
                error(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_no_image, null)).into(holder.storeImage);

    }

    /**
     * Several statuses share one message: 7, 9, 105, 109, 111 and 112 all read as order ready, and
     * 11, 13, 15 and 17 as picked up. Any number without a case gives the unknown text.
     */
    private String getStatusText(int status) {
        String statusText = "";
        switch (status) {
            case 1:
                statusText = context.getResources().getString(R.string.msg_wait_for_accept_order_by_store);
                break;
            case 3:
                statusText = context.getResources().getString(R.string.msg_store_accepted);
                break;
            case 5:
                statusText = context.getResources().getString(R.string.msg_store_prepare_order);
                break;
            case 7:
            case 9:
            case 105:
            case 109:
            case 111:
            case 112:
                statusText = context.getResources().getString(R.string.msg_store_ready_order);
                break;
            case 11:
            case 13:
            case 15:
            case 17:
                statusText = context.getResources().getString(R.string.msg_delivery_man_picked_order);
                break;
            case 19:
                statusText = context.getResources().getString(R.string.msg_delivery_man_started_delivery);
                break;
            case 21:
                statusText = context.getResources().getString(R.string.msg_delivery_man_arrived_at_destination);
                break;
            case 25:
                statusText = context.getResources().getString(R.string.msg_delivery_man_complete_delivery);
                break;
            case 103:
                statusText = context.getResources().getString(R.string.msg_store_rejected);
                break;
            default:
                statusText = context.getResources().getString(R.string.text_unknown);
        }
        return statusText;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    protected class OrderViewHolder extends RecyclerView.ViewHolder {

        ImageView storeImage;
        MyAppTitleFontTextView storeNameText;
        MyAppTitleFontTextView quantityText;
        MyAppTitleFontTextView pricingText;

        MyFontTextView statusText;
        MyAppTitleFontTextView orderNumberText;

        public OrderViewHolder(View itemView) {
            super(itemView);
            storeNameText   = (MyAppTitleFontTextView) itemView.findViewById(R.id.tvOrderStoreName);
            statusText      = (MyFontTextView) itemView.findViewById(R.id.tvOrderStatus);
            pricingText     = (MyAppTitleFontTextView) itemView.findViewById(R.id.tvOrderPricing);

            storeImage      = (ImageView) itemView.findViewById(R.id.ivOrderStoreImage);

            orderNumberText = (MyAppTitleFontTextView) itemView.findViewById(R.id.tvOrderNumber);
            quantityText    = (MyAppTitleFontTextView) itemView.findViewById(R.id.tvHistoryOrderPriceQ);

        }
    }
}
