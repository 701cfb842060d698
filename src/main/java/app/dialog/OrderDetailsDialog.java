/*
 * Shows one delivery order's details in a full-width, title-less dialog, filled once in the
 * constructor from a Gson JsonObject. The constructor binds the layout's views and writes the
 * sender, receiver, currency-prefixed amount, item and provider text. It toggles the reorder and
 * delivered-by rows from the numeric status, turns that status into a label through statusText,
 * and reformats the UTC created_at timestamp. Each member it reads must be present, since
 * JsonObject.get returns null for a missing one. The close image routes through onClick to
 * onBackClick, which each subclass implements, and the class itself never calls dismiss.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.renlaro.rider.components.MyFontTextView;
import com.feres.user.R;
import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.util.AppPreferences;

public abstract class OrderDetailsDialog extends Dialog implements View.OnClickListener {
   /**
    * Package-visible so subclasses in this package can read or restyle the bound views after
    * construction.
    */
   MyFontTextView      senderView,receiverView ,itemView,amountView,statusView,dateView,providerView;
   private LinearLayout reorderLayout;
   private ImageView closeButton;
   /**
    * Used by statusText to look up the status labels.
    */
   private Context context;

    public OrderDetailsDialog(Context context, JsonObject data){
        super(context);
        // Must run before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.deg_deg_orders_layout);
        this.context=context;
        closeButton = (ImageView)this.findViewById(R.id.ivFareBack);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this);
        this.findViewById(R.id.viewDivDrawer).setVisibility(View.GONE);
        senderView=(MyFontTextView)this.findViewById(R.id.tvSender);
        receiverView=(MyFontTextView)this.findViewById(R.id.tvReceiver);
        itemView=(MyFontTextView)this.findViewById(R.id.tvDeliveredItem);
        amountView=(MyFontTextView)this.findViewById(R.id.tvAmount);
        statusView=(MyFontTextView)this.findViewById(R.id.tvStatus);
        dateView=(MyFontTextView)this.findViewById(R.id.tvOrder_date);
        providerView=(MyFontTextView)this.findViewById(R.id.tvProviderName);
        this.findViewById(R.id.llSender).setVisibility(View.VISIBLE);
        this.findViewById(R.id.llReceiver).setVisibility(View.VISIBLE);
        reorderLayout=( LinearLayout )this.findViewById(R.id.reorderdegdeg);
        senderView.setText(data.get("sender_name").getAsString());
        receiverView.setText(data.get("receiver_name").getAsString());
        // The currency is joined to the amount with no separator, so currency "$" and amount
        // "12.50" display as "$12.50".
        amountView.setText(AppPreferences.getInstance(context).getCurrency()+data.get("amount").getAsString());
        // A non-empty description marks a custom item, shown as "Other (description)"; an empty
        // one falls back to the delivery member's text.
        if(!TextUtils.isEmpty(data.get("description").getAsString())){
            itemView.setText("Other ("+data.get("description").getAsString()+")");
        }else {
            itemView.setText(data.get("delivery").getAsString());
        }

        // Status sets the rows: 5 shows reorder only, while any code above 2 except 5 (3, 4 and
        // 105) shows the delivered-by row with the provider name.
        if(data.get("status").getAsInt()==5){
            this.findViewById(R.id.reorderdegdeg).setVisibility(View.VISIBLE);
        }

        if ((data.get("status").getAsInt())>2 &&
                (data.get("status").getAsInt())!=5 ) {
            this.findViewById(R.id.llDeliveredBy).setVisibility(View.VISIBLE);
            providerView.setText(data.get("provider").getAsString());
        }
        // This runs after the status-5 check, so a completed order (4) always ends with the
        // reorder row hidden.
        if(data.get("status").getAsInt()==4){
            this.findViewById(R.id.reorderdegdeg).setVisibility(View.GONE);
        }
        // statusText returns an empty string for codes it does not map, such as 5, which blanks
        // the status view.
        statusView.setText(statusText(data.get("status").getAsInt()));
        // Only cancelled orders (105) change the status colour; every other code keeps the colour
        // from the layout.
        if(data.get("status").getAsInt()==105){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                statusView.setTextColor(ContextCompat.getColor(context, R.color.red_color));
            } else {
                statusView.setTextColor(ContextCompat.getColor(context, R.color.red_color));
            }
        }

        TimeZone tz = TimeZone.getTimeZone("UTC");
        // The 'Z' is matched only as a literal, so the timestamp is read in UTC explicitly and
        // shown in the device's default time zone. Both formats use the default locale for parsing and month names.
        DateFormat dateFormatInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        DateFormat dateFormatOutput = new SimpleDateFormat("MMM dd,yyyy, HH:mm:ss");
        dateFormatInput.setTimeZone(tz);
        // Stays null when parsing fails, so the date view keeps whatever text the layout gave it.
        Date date=null;
        try {
            date = dateFormatInput.parse(data.get("created_at").getAsString());
        } catch (ParseException e) {
            e.printStackTrace();
        }


        if (date != null) {
            dateView.setText(dateFormatOutput.format(date));
        }

        // Widens the window to the screen width and clears the default background so only the
        // layout's own drawing shows; the changed attributes are written back with setAttributes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        getWindow().setAttributes(lp);
    }
    /**
     * Maps a status code to a localized label: 0 and 1 share the not-picked-up message, and any
     * other unlisted code yields an empty string.
     */
    private String statusText(int key)
    {
        String value ="";
        switch (key)
        {
            case 0:
                value=context.getResources().getString(R.string.msg_order_not_pickup_at);
                break;
            case 1:
                value=context.getResources().getString(R.string.msg_order_not_pickup_at);
                break;
            case 2:
                value=context.getResources().getString(R.string.msg_delivery_man_started_delivery);
                break;
            case 3:
                value=context.getResources().getString(R.string.msg_delivery_man_arrived_at_destination);
                break;
            case 4:
                value=context.getResources().getString(R.string.completed);
                break;
            case 105:
                value=context.getResources().getString(R.string.text_canceled);
                break;

        }

        return value;
    }
    @Override
    public void onClick(View v) {
        // Only the close image registers this listener, so no other view id reaches this switch.
        switch (v.getId()){
            case R.id.ivFareBack : onBackClick();
                break;
        }
    }

    /**
     * Called when the close image is tapped; the implementation decides whether to dismiss.
     */
    public abstract void onBackClick();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
