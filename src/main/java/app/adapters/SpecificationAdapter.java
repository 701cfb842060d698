/*
 * Lists one cart item's specification sub-items as a grouped RecyclerView with a single group,
 * where each sub-item is a child row showing its name and, when positive, its price. CartAdapter
 * creates one on each bind with the item's specifications and currency symbol. Prices go through
 * the shared ResponseProcessor priceFormat. The group header row is inflated from its own layout,
 * but binding it sets nothing, so its views keep the layout's defaults.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.SpecificationSubItem;
import com.feres.user.R;

import app.network.ResponseProcessor;
import sectioned.GroupedAdapter;

import java.util.List;

public class SpecificationAdapter extends GroupedAdapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<SpecificationSubItem> subItems;
    private String currencySymbol;

    /**
     * The constructor is package-private, so instances are made from within this package, as
     * CartAdapter does.
     */
    SpecificationAdapter(Context context, List<SpecificationSubItem> subItems, String currencySymbol) {
        this.context = context;
        this.subItems = subItems;
        this.currencySymbol = currencySymbol;
    }


    @Override
    public int getChildCount(int groupPosition) {
        // The child count follows the sub-item list, so an empty list yields no child rows.
        return subItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // a header row is a section, an item row a specification
        switch (viewType) {

            case VIEW_TYPE_HEADER:
                return new SectionSpecificationViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_order_specification_section, parent, false));
            case VIEW_TYPE_ITEM:
                return new SpecificationViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_order_specification_item, parent, false));
            default:
                return null;
        }

    }

    @Override
    public int getGroupCount() {
        // All sub-items sit in this one group.
        return 1;
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder1, final int position) {

    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, final int groupPosition, final int childPosition, int position) {
        // The cast holds because item rows are created as SpecificationViewHolder.
        final SpecificationAdapter.SpecificationViewHolder viewHolder = (SpecificationAdapter.SpecificationViewHolder) holder;

        // With a single group, childPosition indexes subItems directly.
        SpecificationSubItem specification = subItems.get(childPosition);

        // With a price of zero or below, specPrice is cleared, so free options show no amount.
        if (specification.getPrice() > 0) {
            viewHolder.specPrice.setText(currencySymbol + ResponseProcessor.getInstance().priceFormat.format(specification.getPrice()));
        } else {
            viewHolder.specPrice.setText("");
        }

        viewHolder.specName.setText(specification.getName());
    }

    /**
     * Holder for a specification row, caching its name and price views.
     */
    private class SpecificationViewHolder extends RecyclerView.ViewHolder {

        MyFontTextView specName;
        MyFontTextView specPrice;

        public SpecificationViewHolder(View view) {
            super(view);

            specName = view.findViewById(R.id.tvSpecification);
            specPrice = view.findViewById(R.id.tvSubSpeciPrice);

        }
    }


    protected class SectionSpecificationViewHolder extends RecyclerView.ViewHolder {

        MyAppTitleFontTextView sectionName;
        MyAppTitleFontTextView sectionPrice;

        public SectionSpecificationViewHolder(View view) {
            super(view);

            sectionName = view.findViewById(R.id.tvSectionSpeci);
            sectionPrice = view.findViewById(R.id.tvSectionSpeciPrice);


        }
    }
}
