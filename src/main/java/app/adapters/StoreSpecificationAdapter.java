/*
 * Lists a product's specification groups and their options for StoreProductActivity, as header
 * rows followed by option rows, with a quantity for each option. Each option row shows a name, a
 * price and a quantity that starts at 1. The + and − buttons change the quantity only while the
 * option is selected, and then show price × quantity. Type 1 groups select through the radio
 * button, which a tap on the whole row also triggers; other groups toggle through canToggle, which
 * keeps each group's selected count in step with its options' flags. Deselecting through a radio
 * or checkbox resets the quantity to 1, and every change asks the activity to refresh its counts.
 */
package app.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.StoreProductActivity;
import com.renlaro.rider.mart.component.CustomFontCheckBox;
import com.renlaro.rider.mart.component.CustomFontRadioButton;
import com.renlaro.rider.mart.models.datamodels.SpecificationSubItem;
import com.renlaro.rider.mart.models.datamodels.Specifications;
import com.feres.user.R;

import sectioned.GroupedAdapter;
import app.network.ResponseProcessor;
import app.util.AppUtils;

import java.util.ArrayList;

public class StoreSpecificationAdapter extends GroupedAdapter<RecyclerView.ViewHolder> {

    private ArrayList<Specifications> specifications;
    private StoreProductActivity activity;
    private ResponseProcessor formatter;
    /**
     * Font for each option's description and price, loaded once from assets through the Facebook
     * SDK's application context.
     */
    private Typeface typeface;

    public StoreSpecificationAdapter(StoreProductActivity activity, ArrayList<Specifications> specifications) {
        this.activity = activity;
        this.specifications = specifications;
        this.formatter = ResponseProcessor.getInstance();
        this.typeface = Typeface.createFromAsset(FacebookSdk.getApplicationContext().getAssets(), "fonts/Exo2-Light.ttf");
    }

    /**
     * Decides an option's new selected state from the group's range, maxRange and selected count.
     * With both limits 0 it toggles. With maxRange 0 and count ≤ range, it selects only below
     * range. Otherwise, with count ≤ maxRange, it selects only below maxRange. A selected option
     * is cleared in these cases, and in any other case nothing changes. For example, range 0,
     * maxRange 2, count 1 and unselected gives true; with count 2 it gives false.
     */
    private boolean canToggle(final int range, final int maxRange, final int selectedItems, boolean optionIsSelected) {
        if (range == 0 && maxRange == 0) {
            return !optionIsSelected;
        } else {
            if (selectedItems <= range && maxRange == 0) {
                return range != selectedItems && !optionIsSelected;
            } else {
                if (range >= 0 && selectedItems <= maxRange) {
                    return maxRange != selectedItems && !optionIsSelected;
                } else {
                    return optionIsSelected;
                }
            }
        }
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Each option in a group's list becomes one child row.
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
        if (specification.isRequired()) {
            holder.requiredView.setVisibility(View.VISIBLE);
        } else {
            holder.requiredView.setVisibility(View.GONE);
        }

        // The choose-up-to text is hidden for every group, whatever its limits.
        holder.chooseUpToView.setVisibility(View.GONE);
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder viewHolder, int groupPosition, int childPosition, final int absolutePosition) {
        final ItemViewHolder holder = (ItemViewHolder) viewHolder;
        final Specifications specification = specifications.get(groupPosition);
        final SpecificationSubItem subItem = specification.getList().get(childPosition);

        // At bind time the unit price is shown, as the currency symbol, a tab, then
        // AppUtils.formatTwoDecimalsFloor of the price. The quantity buttons later replace it with
        // price × quantity.
        if (subItem.getPrice() > 0) {
            holder.priceView.setText(activity.preferences.getCurrencySymbol() + "\t" + AppUtils.formatTwoDecimalsFloor(subItem.getPrice()));
            holder.priceView.setVisibility(View.VISIBLE);
        } else {
            holder.priceView.setVisibility(View.GONE);
        }
        holder.descriptionView.setText(subItem.getName());
        // A quantity below 1 starts at 1; a count raised with the + button is kept and shown
        // when the row is bound again.
        if (subItem.getQty() < 1) {
            subItem.setQty(1);
        }
        holder.quantityView.setText(String.valueOf(subItem.getQty()));

        // Reset on every bind, so it captures this bind's option, group and holder.
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In a single-choice group, tapping the row acts as a tap on its radio button.
                if (specification.getType() == 1) {
                    // This relies on the radio listener set by the type-1 branch further down
                    // during the same bind.
                    holder.radioButton.performClick();
                    return;
                }
                // Otherwise tapping the row applies the checkbox rules, and shows
                // the checkbox in place of the radio button.
                holder.radioButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(subItem.isIsDefaultSelected());
                // canToggle decides the new state, the count moves by one only when the flag
                // flips, and the checkbox shows the result. This path leaves the quantity as it is
                // when the option is cleared.
                boolean toggle = canToggle(
                        specification.getRange(),
                        specification.getMaxRange(),
                        specification.getSelectedCount(),
                        subItem.isIsDefaultSelected());

                if (!subItem.isIsDefaultSelected() && toggle) {
                    specification.setSelectedCount(specification.getSelectedCount() + 1);
                } else if (subItem.isIsDefaultSelected() && !toggle) {
                    specification.setSelectedCount(specification.getSelectedCount() - 1);
                }


                subItem.setIsDefaultSelected(toggle);
                holder.checkBox.setChecked(toggle);

                // Asks the activity to refresh after the model has changed.
                activity.refreshProductCounts();
            }
        });

        holder.increaseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a selected option can gain quantity. The price text becomes unit price ×
                // new quantity, so 1.50 at quantity 3 shows 4.50.
                if (subItem.isIsDefaultSelected()) {
                    subItem.setQty(subItem.getQty() + 1);
                    holder.quantityView.setText(String.valueOf(subItem.getQty()));
                    holder.priceView.setText(activity.preferences.getCurrencySymbol() + "\t" + AppUtils.formatTwoDecimalsFloor(subItem.getPrice() * subItem.getQty()));
                    activity.refreshProductCounts();
                }
            }
        });

        holder.decreaseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Quantity changes only while the option is selected, and stops at 1.
                if (subItem.isIsDefaultSelected() && subItem.getQty() > 1) {
                    subItem.setQty(subItem.getQty() - 1);
                    holder.quantityView.setText(String.valueOf(subItem.getQty()));
                    holder.priceView.setText(activity.preferences.getCurrencySymbol() + "\t" + AppUtils.formatTwoDecimalsFloor(subItem.getPrice() * subItem.getQty()));
                    activity.refreshProductCounts();
                }
            }
        });

        // Runs after the row listeners are set. Types other than 1 and 2 keep whichever control
        // the recycled row last showed.
        switch (specifications.get(groupPosition).getType()) {
            case 1:
                holder.radioButton.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                holder.radioButton.setChecked(subItem.isIsDefaultSelected());
                holder.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The option is marked before the activity call, and its flag is checked
                        // again afterwards. If the activity cleared it, the quantity and price go
                        // back to 1 × unit price.
                        subItem.setIsDefaultSelected(true);
                        activity.selectSpecificationItem(groupPosition, childPosition, absolutePosition);
                        if (!subItem.isIsDefaultSelected()) {
                            subItem.setQty(1);
                            holder.quantityView.setText(String.valueOf(subItem.getQty()));
                            holder.priceView.setText(activity.preferences.getCurrencySymbol() + "\t" + AppUtils.formatTwoDecimalsFloor(subItem.getPrice()));
                        }
                        activity.refreshProductCounts();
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
                                subItem.isIsDefaultSelected());

                        // The count changes only when the flag actually flips, so the group's
                        // selected count matches the number of flagged options.
                        if (!subItem.isIsDefaultSelected() && toggle) {
                            specification.setSelectedCount(specification.getSelectedCount() + 1);
                        } else if (subItem.isIsDefaultSelected() && !toggle) {
                            specification.setSelectedCount(specification.getSelectedCount() - 1);
                        }

                        subItem.setIsDefaultSelected(toggle);
                        holder.checkBox.setChecked(toggle);
                        // A cleared option returns to quantity 1 and unit price, so selecting it
                        // again starts from 1.
                        if (!subItem.isIsDefaultSelected()) {
                            subItem.setQty(1);
                            holder.quantityView.setText(String.valueOf(subItem.getQty()));
                            holder.priceView.setText(activity.preferences.getCurrencySymbol() + "\t" + AppUtils.formatTwoDecimalsFloor(subItem.getPrice()));
                        }
                        activity.refreshProductCounts();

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

    /**
     * Holds one option row. Description and price get the adapter's typeface once, when the holder
     * is created, not on every bind.
     */
    protected class ItemViewHolder extends RecyclerView.ViewHolder {

        CustomFontRadioButton radioButton;
        LinearLayout itemContainer;
        CustomFontCheckBox checkBox;
        MyFontTextView decreaseButton;
        MyFontTextView increaseButton;
        TextView descriptionView;
        TextView priceView;
        MyFontTextView quantityView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.rbSingleSpecification);
            itemContainer = itemView.findViewById(R.id.itemSpecificationItem);
            checkBox = itemView.findViewById(R.id.rbMultipleSpecification);
            descriptionView = itemView.findViewById(R.id.tvSpecificationItemDescription);
            descriptionView.setTypeface(typeface);
            priceView = itemView.findViewById(R.id.tvSpecificationItemPrice);
            priceView.setTypeface(typeface);
            decreaseButton = itemView.findViewById(R.id.btnDecrease);
            increaseButton = itemView.findViewById(R.id.btnIncrease);
            quantityView = itemView.findViewById(R.id.tvItemQuantityx);

        }
    }

    protected class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView chooseUpToView;
        TextView requiredView;
        View dividerView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvSpecificationName);
            requiredView = itemView.findViewById(R.id.tvRequired);
            dividerView = itemView.findViewById(R.id.divProductSpecification);
            chooseUpToView = itemView.findViewById(R.id.tvChooseUpTo);
        }
    }
}
