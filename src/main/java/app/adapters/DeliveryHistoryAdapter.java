/*
 * Shows delivery history rows built straight from a Gson JsonArray, with one JSON object per row.
 * Each bind reads fixed keys from the object, reformats the creation time, maps the numeric status
 * to text and sets the reorder area and status color. Some rows change the reorder visibility or
 * the status color. The holder records their defaults when it is created, and every other row has
 * them set back, so recycled rows carry nothing over.
 */
package app.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyFontTextView;
import com.feres.user.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.util.AppPreferences;

public class DeliveryHistoryAdapter extends RecyclerView.Adapter<DeliveryHistoryAdapter.DeliveryHistoryViewHolder> {
    private Context context;

    /**
     * Each element must be a JsonObject with created_at, sender_name, receiver_name, amount,
     * description, delivery and status. A missing key makes get return null and the later call
     * throw.
     */
    private com.google.gson.JsonArray data;

    public DeliveryHistoryAdapter(Context context, com.google.gson.JsonArray data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public DeliveryHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.deg_deg_orders_layout, parent, false);
        return new DeliveryHistoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DeliveryHistoryViewHolder holder, int position) {
        com.google.gson.JsonObject obj = data.get(position).getAsJsonObject();

        // created_at is read as UTC with a literal trailing 'Z'. The output format has no zone
        // set, so it prints in the device's default zone.
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy, HH:mm:ss");
        df.setTimeZone(tz);

        Date date = null;
        try {
            date = df.parse(obj.get("created_at").getAsString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String formattedDate = sdf.format(date);

        holder.dateText.setText(formattedDate);
        holder.senderText.setText(obj.get("sender_name").getAsString());
        holder.receiverText.setText(obj.get("receiver_name").getAsString());
        // The currency string is put straight in front of the amount, with no space between them.
        holder.amountText.setText(AppPreferences.getInstance(context).getCurrency() + obj.get("amount").getAsString());

        // A non-empty description is shown in the form Other (description) instead of the delivery
        // name.
        if (!TextUtils.isEmpty(obj.get("description").getAsString())) {
            holder.itemText.setText("Other (" + obj.get("description").getAsString() + ")");
        } else {
            holder.itemText.setText(obj.get("delivery").getAsString());
        }

        holder.statusText.setText(getStatusText(obj.get("status").getAsInt()));
        // Status 5 has no case in getStatusText, so the blank text is replaced here and the
        // reorder area is shown.
        if(obj.get("status").getAsInt()==5)
        {
            holder.statusText.setText("Not Found DeliveryMan");
            holder.reorderLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            // Puts back the visibility the layout had when the holder was created, in case this
            // holder last showed a status 5 row.
            holder.reorderLayout.setVisibility(holder.defaultReorderVisibility);
        }
        // Only cancelled rows (105) turn red; every other status gets back the text colors
        // captured at holder creation.
        if (obj.get("status").getAsInt() == 105) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.statusText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.red_color));
            } else {
                holder.statusText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.red_color));
            }
        } else {
            holder.statusText.setTextColor(holder.defaultStatusColors);
        }
    }

    /**
     * Statuses 0 and 1 share one message, and any status without a case, including 5, gives an
     * empty string.
     */
    private String getStatusText(int status) {
        String statusText = "";
        switch (status) {
            case 0:
            case 1:
                statusText = context.getResources().getString(R.string.msg_order_not_pickup_at);
                break;
            case 2:
                statusText = context.getResources().getString(R.string.msg_delivery_man_started_delivery);
                break;
            case 3:
                statusText = context.getResources().getString(R.string.msg_delivery_man_arrived_at_destination);
                break;
            case 4:
                statusText = context.getResources().getString(R.string.completed);
                break;
            case 105:
                statusText = context.getResources().getString(R.string.text_canceled);
                break;
            default:
                statusText = "";
        }

        return statusText;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    protected class DeliveryHistoryViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView statusText;
        MyFontTextView senderText;
        MyFontTextView receiverText;
        MyFontTextView itemText;
        MyFontTextView amountText;
        MyFontTextView dateText;
        private LinearLayout reorderLayout;
        private ColorStateList defaultStatusColors;
        private int defaultReorderVisibility;
        public DeliveryHistoryViewHolder(View itemView) {
            super(itemView);
            senderText    = itemView.findViewById(R.id.tvSender);
            receiverText    = itemView.findViewById(R.id.tvReceiver);
            itemText    = itemView.findViewById(R.id.tvDeliveredItem);
            amountText = itemView.findViewById(R.id.tvAmount);
            statusText   = itemView.findViewById(R.id.tvStatus);
            dateText = itemView.findViewById(R.id.tvOrder_date);
            reorderLayout=itemView.findViewById(R.id.reorderdegdeg);
            // Captured before any bind changes them, so onBindViewHolder can later undo the red
            // color and the forced visibility.
            defaultStatusColors = statusText.getTextColors();
            defaultReorderVisibility = reorderLayout.getVisibility();
        }
    }
}
