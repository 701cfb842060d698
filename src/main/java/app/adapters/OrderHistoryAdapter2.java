/*
 * Binds a list of past orders into a RecyclerView in which some positions are date headers and the
 * rest are order rows. The caller supplies the order list and a set of header positions. That one
 * set drives the view type, the divider decoration's isHeader query and divider hiding. Each
 * header position still has its own OrderHistory entry, and that entry's creation date becomes the
 * header label. Order rows load the store image, mark orders whose status isn't 25 with an overlay
 * and an optional refund line, format the price, date and time, and forward taps to the owning
 * fragment. The context field is filled in onCreateViewHolder, so binding and header construction
 * depend on a holder having been created first.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.mart.ui.OrderHistoryFragment2;
import app.network.ResponseProcessor;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.OrderDividerDecoration;

import com.bumptech.glide.Glide;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.OrderHistory;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.feres.user.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;

public class OrderHistoryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OrderDividerDecoration.HeaderLookup {
    private ArrayList<OrderHistory> orders;
    /**
     * Adapter positions shown as headers; they index straight into orders, so every header
     * position needs a matching OrderHistory entry.
     */
    private TreeSet<Integer> headerPositions;
    /**
     * Null until onCreateViewHolder runs; it is taken from the parent view rather than passed to
     * the constructor.
     */
    private Context context;
    private ResponseProcessor responseProcessor;
    private OrderHistoryFragment2 orderCallback;

    public OrderHistoryAdapter2(OrderHistoryFragment2 orderCallback, TreeSet<Integer> headerPositions, ArrayList<OrderHistory> orders) {
        this.orders = orders;
        this.headerPositions = headerPositions;
        responseProcessor = ResponseProcessor.getInstance();
        this.orderCallback = orderCallback;
    }

    /**
     * Lets OrderDividerDecoration pick out header rows from the same set that decides the view
     * type.
     */
    @Override
    public boolean isHeader(int position) {
        return headerPositions.contains(position);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 means header and 2 means order row; onCreateViewHolder checks only for 1, so any other
        // value inflates an order row.
        return headerPositions.contains(position) ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int listPosition) {
        try {
            OrderHistory order = orders.get(listPosition);
            // Header rows compare this raw string with dateFormat output, so a header entry's
            // createdAt must be in that same format for Today or Yesterday to appear.
            final String orderDate = order.getCreatedAt();
            String todayDay = responseProcessor.dateFormat.format(new Date());


            if (viewHolder instanceof HeaderViewHolder) {
                final HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;

                if (orderDate.equals(todayDay)) {
                    headerViewHolder.productNameText.setText(context.getString(R.string.text_today));
                } else if (orderDate.equals(getYesterdayDate())) {
                    headerViewHolder.productNameText.setText(context.getString(R.string.text_yesterday));
                } else {
                    // Older dates are parsed with dateFormat and shown as the ordinal day followed
                    // by month and year. A ParseException here jumps to the outer catch and leaves
                    // the holder's previous text in place.
                    Date dateParse = responseProcessor.dateFormat.parse(order.getCreatedAt());
                    final String humanReadableDate = AppUtils.ordinalSuffix(Integer.valueOf(responseProcessor.dayFormat.format(dateParse))) + " " + responseProcessor.monthYearFormat.format(dateParse);
                    headerViewHolder.productNameText.setText(humanReadableDate);
                }
            } else {

                OrderViewHolder orderViewtHolder = (OrderViewHolder) viewHolder;
                Store store = order.getStoreDetail();
                Glide.with(context).load(store.getImageUrl()).dontAnimate().placeholder(androidx.core.content.res.ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_no_image, null)).error(androidx.core.content.res.ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_no_image, null)).into(orderViewtHolder.storeImage);

                // Every status other than 25 gets the canceled overlay and a faded store image;
                // the refund line appears only when the refund amount is above zero.
                if (order.getOrderStatus() != 25) {
                    orderViewtHolder.canceledImage.setVisibility(View.VISIBLE);
                    orderViewtHolder.storeImage.setColorFilter(androidx.core.content.res.ResourcesCompat.getColor(context.getResources(), R.color.color_app_transparent_white, null));
                    if (order.getRefundAmount() > 0) {
                        orderViewtHolder.refundText.setVisibility(View.VISIBLE);

                        orderViewtHolder.refundText.setText(context.getResources().getString(R.string.text_refund) + " " + responseProcessor.priceFormat.format(order.getRefundAmount()));

                    } else {
                        orderViewtHolder.refundText.setVisibility(View.GONE);
                    }

                } else {
                    // Status 25 clears the overlay, the refund line and the tint, which a recycled
                    // holder may still carry from another order.
                    orderViewtHolder.canceledImage.setVisibility(View.GONE);
                    orderViewtHolder.refundText.setVisibility(View.GONE);
                    orderViewtHolder.storeImage.setColorFilter(androidx.core.content.res.ResourcesCompat.getColor(context.getResources(), android.R.color.transparent, null));
                }

                // The currency string is prefixed directly to the formatted total, with no
                // separator.
                orderViewtHolder.orderPriceText.setText(order.getCurrency() + responseProcessor.priceFormat.format(orders.get(listPosition).getTotal()));
                TimeZone tz = TimeZone.getTimeZone("UTC");
                // Order rows read createdAt as ISO-8601 UTC with milliseconds and show it with
                // English month names and 24-hour time in the device's default zone, because df
                // has no time zone set.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                SimpleDateFormat df = new SimpleDateFormat("MMM dd,yyyy, HH:mm:ss", new Locale("en"));
                sdf.setTimeZone(tz);
                Date date = null;
                try {
                    date = sdf.parse(order.getCreatedAt());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String createdD = df.format(date);
                orderViewtHolder.storeNameText.setText(createdD);
                String orderNumber = context.getResources().getString(R.string.text_order_number) + " #" + order.getUniqueId();
                orderViewtHolder.orderNumberText.setText(orderNumber);
                // Parsing the date

                String timeAmpm = responseProcessor.timeAmPmFormat.format(responseProcessor.isoUtcFormat.parse(order.getCreatedAt()));


                // The AM/PM time comes from a second parse of the same string with isoUtcFormat,
                // and it is upper-cased before display.
                orderViewtHolder.orderTimeText.setText(timeAmpm.toUpperCase());
                // The divider hides on the last row and above a header. For example, with headers
                // {0,3} and six orders, rows 2 and 5 hide it and row 1 shows it.
                if (orders.size() - 1 == listPosition || headerPositions.contains(listPosition + 1)) {
                    orderViewtHolder.dividerView.setVisibility(View.GONE);
                } else {
                    orderViewtHolder.dividerView.setVisibility(View.VISIBLE);
                }
            }
        } catch (ParseException e) {
            AppLogger.error(OrderHistoryAdapter2.class.getName(), e);
        }
    }

    /**
     * Applies the same dateFormat to the current time minus one calendar day, so the result can be
     * compared as a string with createdAt.
     */
    private String getYesterdayDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        return responseProcessor.dateFormat.format(calendar.getTime());
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must be assigned before HeaderViewHolder is built, because its constructor passes
        // context to setDirectionalBackground.
        context = parent.getContext();
        return viewType == 1
                ? new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_product_header, parent, false))
                : new OrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ordres_mart, parent, false));
    }

    protected class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView storeImage;
        ImageView canceledImage;
        MyFontTextView refundText;
        MyAppTitleFontTextView orderPriceText;
        MyFontTextView orderNumberText;
        MyAppTitleFontTextView storeNameText;
        MyFontTextView orderTimeText;
        View dividerView;

        public OrderViewHolder(View view) {
            super(view);
            storeImage = view.findViewById(R.id.ivHistoryStoreImage);
            storeNameText = view.findViewById(R.id.tvHistoryStoreName);
            orderTimeText = view.findViewById(R.id.tvHistoryOrderTime);
            orderPriceText = view.findViewById(R.id.tvHistoryOrderPrice);
            orderNumberText = view.findViewById(R.id.tvHistoryOrderNumber);
            dividerView = view.findViewById(R.id.viewDivProductItem);
            canceledImage = view.findViewById(R.id.ivCanceled);
            refundText = view.findViewById(R.id.tvRefundAmount);


            // Only the llProduct container takes taps, not the whole row.
            view.findViewById(R.id.llProduct).setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llProduct:
                    Toast.makeText(context, "current", Toast.LENGTH_SHORT).show();
                    // Reads the order at the holder's current adapter position and passes its id
                    // to the fragment to open the detail screen.
                    orderCallback.openOrderDetail(orders.get(getAdapterPosition()).getId());
                    break;
            }
        }
    }

    protected class HeaderViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView productNameText;

        public HeaderViewHolder(View view) {
            super(view);
            productNameText = view.findViewById(R.id.tvStoreProductName);
            AppUtils.setDirectionalBackground(context, productNameText);
        }
    }
}
