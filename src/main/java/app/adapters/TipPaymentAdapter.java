/*
 * Shows tip options as selectable chips. The chip at selectedIndex gets a dark text color and a
 * green rounded background, and every other chip gets back the defaults its holder captured. The
 * label depends on the option's type string: "Percentage" appends a percent sign, "Other" shows
 * the word Other, and any other type is prefixed by the currency and a tab. selectedIndex is set
 * at construction and nothing in this adapter changes it.
 */
package app.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.mart.models.datamodels.TipPayemnts;
import com.feres.user.R;

import java.util.List;
import java.util.Objects;

public class TipPaymentAdapter extends RecyclerView.Adapter<TipPaymentAdapter.TipViewHolder>{

    private List<TipPayemnts> tipPayments;
    private Context context;
    private Typeface typeface;
    private int selectedIndex;

    String currency = "";
    public TipPaymentAdapter(Context context, List<TipPayemnts> tipPayments, String currency, int selectedIndex) {
        this.tipPayments = tipPayments;
        this.context = context;
        this.selectedIndex = selectedIndex;
        this.currency = currency;
        // Loading the font here lets holders created before any bind get it, since the
        // TipViewHolder constructor reads this field.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/inter.ttf");
    }

    @Override
    public void onBindViewHolder(TipViewHolder holder, int position) {
        TipPayemnts tipPayemnts = tipPayments.get(position);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/inter.ttf");

        // Positions are compared directly: with selectedIndex 1 only the second chip is
        // highlighted, and an index outside the list highlights none.
        if (selectedIndex == position)
        {
            holder.tipText.setTextColor(context.getResources().getColor(R.color.btn_dark_color));
            holder.tipContainer.setBackground(context.getResources().getDrawable(R.drawable.selector_round_shape_green_tip));

        }
        else
        {
            // Restoring the saved defaults matters because a recycled holder may last have shown
            // the selected style.
            holder.tipText.setTextColor(holder.defaultTextColors);
            holder.tipContainer.setBackground(holder.defaultBackground);
        }

        // toString needs a non-null type, and the matches are case-sensitive, so "percentage"
        // falls through to the currency form.
        String type = tipPayments.get(position).getTipPaymentType().toString();
        if (Objects.equals(type, "Percentage"))
        {
            holder.tipText.setText(tipPayemnts.getTipPaymentValue().toString()+"%");

        }else if (Objects.equals(type, "Other")) {
            holder.tipText.setText("Other");
        } else
        {
            // A value of 5 with currency "$" renders as "$", a tab, a space, then 5.
            holder.tipText.setText(currency + "\t " +tipPayemnts.getTipPaymentValue().toString());

        }
    }

    @Override
    public TipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent
                .getContext()).inflate(R.layout.tip_payment_layout, parent, false);
        return new TipViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return tipPayments.size();
    }

    public class TipViewHolder extends RecyclerView.ViewHolder {
        MyAppTitleFontTextView tipText;
        LinearLayout tipContainer;
        ColorStateList defaultTextColors;
        Drawable defaultBackground;

        public TipViewHolder(View itemView) {
            super(itemView);
            tipText = itemView.findViewById(R.id.tvTip_payment);
            tipText.setTypeface(typeface);
            tipContainer = itemView.findViewById(R.id.llTip_payment);
            defaultTextColors = tipText.getTextColors();
            defaultBackground = tipContainer.getBackground();
        }
    }
}
