/*
 * Shows a list of payment gateways by name, one row per entry of the supplied list. The list is
 * held by reference, so getCount, getItem and getView read its current size and names on each
 * call. Rows are recycled through a view holder kept in each row's tag.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.feres.user.R;

import java.util.ArrayList;

import models.PaymentGateway2;

public class PaymentListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Assigned from the constructor argument without copying, so changes to the caller's list
     * appear at the next redraw.
     */
    private ArrayList<PaymentGateway2> items;

    public PaymentListAdapter(Context context, ArrayList<PaymentGateway2> paymentGateways) {
        this.context = context;
        this.items = paymentGateways;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public String getItem(int position) {
        return items.get(position).getName();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private PaymentViewHolder holder;

    private class PaymentViewHolder {

        MyAppTitleFontTextView nameText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no row to reuse, so one is inflated and its name view
        // is cached in the tag; otherwise the cached holder is read back and the view lookup is
        // skipped.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_trip_payment_list, parent, false);

            holder = new PaymentViewHolder();
            holder.nameText = (MyAppTitleFontTextView) convertView.findViewById(R.id.tvPaymentName);
            convertView.setTag(holder);
        } else {
            holder = (PaymentViewHolder) convertView.getTag();
        }

        holder.nameText.setText(items.get(position).getName());

        return convertView;
    }

}
