/*
 * Lists a product's specification groups and their options for ItemDetailActivitynew. Through
 * GroupedAdapter, each Specifications entry becomes a header row followed by one row per
 * SpecificationSubItem. Type 1 groups are single choice: tapping a radio button marks the option
 * and passes its group, child and absolute positions to the activity. Type 2 groups are multiple
 * choice: tapping a checkbox asks canToggle whether the option may change, updates the group's
 * selected count and the option's flag together, then has the activity refresh the price.
 * Selection lives in the model objects, so a rebound row shows it again.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.ItemDetailActivitynew;
import com.renlaro.rider.mart.component.CustomFontCheckBox;
import com.renlaro.rider.mart.component.CustomFontRadioButton;
import com.renlaro.rider.mart.models.datamodels.SpecificationSubItem;
import com.renlaro.rider.mart.models.datamodels.Specifications;
import com.feres.user.R;

import sectioned.GroupedAdapter;
import app.network.ResponseProcessor;

import java.util.ArrayList;

public class ItemSpecificationAdapter extends GroupedAdapter<RecyclerView.ViewHolder> {

    private ArrayList<Specifications> specifications;
    private ItemDetailActivitynew activity;
    private ResponseProcessor formatter;

    public ItemSpecificationAdapter(ItemDetailActivitynew activity, ArrayList<Specifications> specifications) {
        this.activity = activity;
        this.specifications = specifications;
        this.formatter = ResponseProcessor.getInstance();
    }

    /**
     * Returns the option's new selected state after a checkbox tap. With both limits 0 it simply
     * toggles. With maxRange 0 and count ≤ range, it selects only while count < range. Otherwise,
     * with count ≤ maxRange, it selects only while count < maxRange. In each of these cases a
     * selected option is cleared, and in any remaining case the state is left unchanged. For
     * example, range 2, maxRange 0, count 2 and unselected stays false.
     */
    private boolean canToggle( final int range, final int maxRange, final int selectedItems, boolean isSelected )
    {
        if( range == 0 && maxRange == 0 )
        {
             return !isSelected;
        }
        else if( selectedItems <= range && maxRange == 0 )
        {
             return range != selectedItems && !isSelected;
        }
        else if( range >= 0 && selectedItems <= maxRange )
        {
             return maxRange != selectedItems && !isSelected;
        }
        else
            {
                return isSelected;
            }
        }

    /**
     * A group's children are its option list, one row per option.
     */
    @Override
    public int getChildCount(int groupPosition) {
        return specifications.get(groupPosition).getList().size();
    }

    @Override
    public int getGroupCount() {
        return specifications.size();
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
        holder.nameView.setText(specifications.get(i).getName());
        Specifications specification = specifications.get(i);
        // The required label shows only for required groups; setting GONE otherwise clears it on
        // recycled headers.
        if ( specification.isRequired()) {
            holder.requiredView.setVisibility(View.VISIBLE);
        } else {
            holder.requiredView.setVisibility(View.GONE);
        }
        holder.chooseMessageView.setText(specification.getChooseMessage());
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder viewHolder, int groupPosition, int childPosition, final int absolutePosition) {
        final ItemViewHolder holder = (ItemViewHolder) viewHolder;
        final Specifications specification = specifications.get(groupPosition);
        final SpecificationSubItem subItem = specification.getList().get(childPosition);

        // Price shows with a fixed "$" only when above 0; free options hide the price view.
        if ( subItem.getPrice() > 0 ) {
            holder.priceView.setText("$" + formatter.priceFormat.format(subItem.getPrice()));
            holder.priceView.setVisibility(View.VISIBLE);
        } else {
            holder.priceView.setVisibility(View.GONE);
        }
        holder.descriptionView.setText(subItem.getName());

        // Types other than 1 and 2 set neither control's visibility nor its listener.
        switch (specifications.get(groupPosition).getType()) {
            case 1:
                holder.radioButton.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                holder.radioButton.setChecked(subItem.isIsDefaultSelected());
                holder.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped option is marked selected before the activity call; any
                        // change to other options is left to that call.
                        subItem.setIsDefaultSelected(true);
                        activity.selectSpecificationItem(groupPosition,childPosition,absolutePosition);
                    }
                });
                break;
            case 2:
                holder.radioButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(subItem.isIsDefaultSelected());
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean toggle = canToggle(
                                specification.getRange(),
                                specification.getMaxRange(),
                                specification.getSelectedCount(),
                                subItem.isIsDefaultSelected()
                        );


                        // The count moves by one only when the flag actually flips: +1 when an
                        // unselected option becomes selected, −1 when a selected one is cleared.
                        // For example, with range 1, maxRange 3 and count 3, tapping an unselected
                        // option returns false and nothing changes.
                        if ( !subItem.isIsDefaultSelected() && toggle  ) {
                            specification.setSelectedCount(specification.getSelectedCount() + 1);
                        }

                        else if ( subItem.isIsDefaultSelected() && !toggle ) {
                            specification.setSelectedCount(specification.getSelectedCount() - 1);
                        }

                        subItem.setIsDefaultSelected(toggle);
                        // Sets the checkbox to the decided state, overriding the check it toggled
                        // on its own when the tap is refused.
                        holder.checkBox.setChecked(toggle);
                        activity.refreshPrice();


                    }
                });
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // VIEW_TYPE_ITEM and VIEW_TYPE_HEADER come from GroupedAdapter; any other type returns
        // null.
        switch (i) {
            case VIEW_TYPE_ITEM:
                return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_specification_item_mart, viewGroup, false));
            case VIEW_TYPE_HEADER:
                return new HeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_specification_header_mart, viewGroup, false));
        }
        return null;
    }

    protected class ItemViewHolder extends RecyclerView.ViewHolder {

        CustomFontRadioButton radioButton;
        CustomFontCheckBox checkBox;
        MyFontTextView descriptionView;
        MyFontTextView priceView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.rbSingleSpecification);
            checkBox = itemView.findViewById(R.id.rbMultipleSpecification);
            descriptionView = itemView.findViewById(R.id.tvSpecificationItemDescription);
            priceView = itemView.findViewById(R.id.tvSpecificationItemPrice);
        }
    }

    protected class HeaderViewHolder extends RecyclerView.ViewHolder {
        MyAppTitleFontTextView nameView;
        MyFontTextView chooseMessageView;
        MyFontTextView requiredView;
        View dividerView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvSpecificationName);
            requiredView = itemView.findViewById(R.id.tvRequired);
            dividerView = itemView.findViewById(R.id.divProductSpecification);
            chooseMessageView = itemView.findViewById(R.id.tvChooseUpTo);
        }
    }
}
