/*
 * Shows product attributes as rows in one of two layouts chosen by layoutMode. In mode 0 only
 * values are shown and the name and divider are hidden. In this mode the row count is half the
 * list, so only the first half is bound. Any other mode shows name and value for every attribute
 * and hides the dots view. Row taps go to the abstract onItemClick, which subclasses implement.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.ItemAttributes;
import com.feres.user.R;

import java.util.ArrayList;

public abstract class ProductDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ItemAttributes> attributes;
    private Context context;
    private int layoutMode;

    public ProductDetailAdapter(ArrayList<ItemAttributes> attributes, Context context, int layoutMode) {
        this.attributes = attributes;
        this.context = context;
        this.layoutMode = layoutMode;
    }

    @Override
    public int getItemCount() {
        // Integer division: 6 attributes in mode 0 give 3 rows bound to positions 0 to 2, 5
        // attributes give 2 rows, and in mode 1 all 6 are shown.
        return layoutMode == 0 ? attributes.size() / 2 : attributes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AttributeViewHolder) {
            AttributeViewHolder attributeViewHolder = (AttributeViewHolder) holder;
            ItemAttributes itemAttributes = attributes.get(position);
            if (layoutMode == 0) {
                attributeViewHolder.nameText.setVisibility(View.GONE);
                attributeViewHolder.dividerText.setVisibility(View.GONE);
                attributeViewHolder.valueText.setText(itemAttributes.getValue());
                // setPadding takes pixels, so this adds 10px above and below, and only in the
                // value-only mode.
                attributeViewHolder.valueText.setPadding(0, 10, 0, 10);
            } else {
                attributeViewHolder.dotsText.setVisibility(View.GONE);
                attributeViewHolder.nameText.setVisibility(View.VISIBLE);
                attributeViewHolder.nameText.setText(itemAttributes.getName());
                attributeViewHolder.valueText.setText(itemAttributes.getValue());
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent
                .getContext()).inflate(R.layout.product_detail_layout, parent, false);
        return new AttributeViewHolder(view);

    }

    public abstract void onItemClick(View view, int adapterPosition);

    protected class AttributeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        MyFontTextView nameText, valueText, dotsText, dividerText;

        public AttributeViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvName);
            valueText = itemView.findViewById(R.id.tvValue);
            dotsText = itemView.findViewById(R.id.tvDotes);
            dividerText = itemView.findViewById(R.id.tvDivider);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener is attached to the whole row, so the id checked is the row's own.
            // getAdapterPosition can return NO_POSITION while a row is being removed.
            if (view.getId() != R.id.ivFavourites) onItemClick(view, getAdapterPosition());
        }
    }
}
