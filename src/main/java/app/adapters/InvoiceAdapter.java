/*
 * Binds a list of invoice lines into rows showing title, subtitle and price. The context is
 * captured from the parent in onCreateViewHolder, so binding relies on that call having run first.
 * Rows whose title matches one of four summary string resources (total item cost, total service
 * cost, item price, promo) are painted black. Other rows go back to the colors each holder
 * recorded from its inflated layout. Only the total item cost row shows the total view.
 */
package app.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.Invoice;
import com.feres.user.R;

import java.util.ArrayList;

import androidx.core.content.res.ResourcesCompat;

public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.InvoiceViewHolder> {

    private ArrayList<Invoice> invoices;
    private Context context;
    private Typeface typeface;

    public InvoiceAdapter(ArrayList<Invoice> invoices) {
        this.invoices = invoices;
    }

    @Override
    public void onBindViewHolder(InvoiceAdapter.InvoiceViewHolder holder, int position) {
        // The font is loaded from assets on every bind and kept in the field that the holder
        // constructor also reads.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/inter.ttf");

        holder.titleText.setText(invoices.get(position).getTitle());
        holder.titleText.setTypeface(typeface);

        holder.subtitleText.setText(invoices.get(position).getSubTitle());
        holder.subtitleText.setTypeface(typeface);

        // The price is shown exactly as the model gives it, prefixed with one space; no number
        // formatting happens here.
        holder.priceText.setText(" " + invoices.get(position).getPrice());

        // Titles are compared as text against localized resource strings, so a row counts as a
        // summary row only when the model title matches the current locale's wording exactly;
        // TextUtils.equals treats a null title as unequal to any of these strings.
        if (TextUtils.equals(context.getResources().getString(R.string.text_total_item_cost), invoices.get(position).getTitle()) || TextUtils.equals(context.getResources().getString(R.string.text_total_service_cost), invoices.get(position).getTitle())
                || TextUtils.equals(context.getResources().getString(R.string.text_item_price), invoices.get(position).getTitle()) || TextUtils.equals(context.getResources().getString(R.string.text_promo), invoices.get(position).getTitle())) {
            holder.priceText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));
            holder.subtitleText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));
            holder.priceText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));
            holder.priceText.setTypeface(typeface);
            holder.titleText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));
            holder.titleText.setTypeface(typeface);
        } else {
            // A recycled holder may still carry the black of a summary row, so non-summary rows
            // restore the colors captured at construction.
            holder.titleText.setTextColor(holder.defaultTitleColors);
            holder.subtitleText.setTextColor(holder.defaultSubtitleColors);
            holder.priceText.setTextColor(holder.defaultPriceColors);
        }
        // Only the total item cost row gets this view; every other row sets it GONE so it takes no
        // space.
        if (TextUtils.equals(context.getResources().getString(R.string.text_total_item_cost), invoices.get(position).getTitle())) {
            holder.totalView.setVisibility(View.VISIBLE);
        } else {
            holder.totalView.setVisibility(View.GONE);
        }
    }

    @Override
    public InvoiceAdapter.InvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent
                .getContext()).inflate(R.layout.layout_invoice_row_item, parent, false);
        return new InvoiceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }

    protected class InvoiceViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView titleText, subtitleText, priceText;
        View totalView;
        ColorStateList defaultTitleColors, defaultSubtitleColors, defaultPriceColors;

        public InvoiceViewHolder(View itemView) {
            super(itemView);
            priceText = itemView.findViewById(R.id.tvInvoicePrice);
            priceText.setTypeface(typeface);
            totalView = itemView.findViewById(R.id.total_view);
            titleText = itemView.findViewById(R.id.tvInvoiceTitle);
            titleText.setTypeface(typeface);
            subtitleText = itemView.findViewById(R.id.tvSubInvoiceTitle);
            subtitleText.setTypeface(typeface);
            // The layout's original colors are saved once per holder so binding can undo the
            // summary-row styling when the holder is reused.
            defaultTitleColors = titleText.getTextColors();
            defaultSubtitleColors = subtitleText.getTextColors();
            defaultPriceColors = priceText.getTextColors();
        }
    }
}
