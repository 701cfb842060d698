/*
 * Lists cart items in a grouped RecyclerView where each item forms a group with exactly one child
 * row. The group row shows the item's name, line total, quantity and optional image. The child row
 * holds a nested RecyclerView that SpecificationAdapter fills with that item's specifications.
 * Both levels get the same currency symbol and format amounts with the priceFormat of the
 * ResponseProcessor singleton, so prices look the same in both. The cartItems list is kept by
 * reference, so the caller's list decides the group count.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.MyTitleFontTextView;
import com.renlaro.rider.mart.models.datamodels.ItemtoAddCart;
import com.feres.user.R;

import app.network.ResponseProcessor;
import app.util.AppPreferences;
import sectioned.GroupedAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CartAdapter extends GroupedAdapter<RecyclerView.ViewHolder> {

    /**
     * Backing list with one group per entry; both bind methods index it by group position.
     */
    List<ItemtoAddCart> cartItems;
    private Context context;
    /**
     * Caller's image switch; an image is loaded only when this and the app-wide images preference
     * are both on.
     */
    private boolean showImages;
    private String currencySymbol;

    public CartAdapter(Context context, List<ItemtoAddCart> cartItems, String currencySymbol, boolean showImages) {
        this.context = context;
        this.cartItems = cartItems;
        this.currencySymbol = currencySymbol;
        this.showImages = showImages;
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Each cart item has a single child row, the specification block.
        return 1;
    }

    @Override
    public int getGroupCount() {
        // Group count equals the number of cart items, so an empty list yields no rows.
        return cartItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // a header row is the cart item, an item row one of its specifications
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                return new CartItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_oreder_detail_section_mart, parent, false));
            case VIEW_TYPE_ITEM:
                return new CartSpecificationsViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_order_detail_items, parent, false));
            default:
                // Any view type other than the two handled above yields null.
                return null;
        }
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        final CartAdapter.CartItemViewHolder holder = (CartAdapter.CartItemViewHolder) holder1;

        // Here position is the group index into cartItems.
        ItemtoAddCart cart = cartItems.get(position);

        holder.itemName.setText(cart.getName());


        // With a price of zero or below, itemPrice is cleared.
        if (cart.getPrice() > 0) {

            // The line total is unit price times quantity; for example, 2.5 with quantity 3 shows
            // the currency symbol followed by priceFormat's rendering of 7.5.
            double prices = cart.getPrice() * cart.getQuantity();

            holder.itemPrice.setText(currencySymbol + ResponseProcessor.getInstance().priceFormat.format(prices));
        } else {
            holder.itemPrice.setText("");
        }

        // An image needs a non-null, non-empty URL and both image switches on; otherwise the view
        // is set to GONE so the row reserves no space for it.
        if (cart.getImageUrl() != null && !cart.getImageUrl().isEmpty() && showImages && AppPreferences.getInstance(context).isImagesEnabled()) {

            // The same no-image drawable serves as the placeholder while loading and as the error
            // image if the load fails; dontAnimate turns off Glide's transition.
            Glide.with(context).load(cart.getImageUrl()).
                    dontAnimate().placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_no_image, null)).
                    error(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_no_image, null)).into(holder.itemImage);
            // Visibility is reset on every bind because holders are recycled; a holder last used
            // for an item without an image would otherwise stay hidden.
            holder.itemImage.setVisibility(View.VISIBLE);

        } else {
            holder.itemImage.setVisibility(View.GONE);
        }

        if (cart.getPrice() > 0) {
            holder.itemCount.setText(String.valueOf(cart.getQuantity()));

        } else {
            holder.itemCount.setText(String.valueOf(cart.getQuantity()));
        }
        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder1, int groupPosition, int childPosition, int payloads) {
        // The cast holds because onCreateViewHolder builds this holder type for item rows.
        final CartAdapter.CartSpecificationsViewHolder holder = (CartAdapter.CartSpecificationsViewHolder) holder1;

        // A new layout manager and SpecificationAdapter are made on each bind, replacing both the
        // manager set in the holder constructor and whatever the recycled holder showed before.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        // groupPosition picks the cart item, whose specifications feed the nested list together
        // with the same currency symbol.
        SpecificationAdapter adapter = new SpecificationAdapter(context, cartItems.get(groupPosition).getSpecifications(), currencySymbol);

        holder.specsList.setLayoutManager(layoutManager);

        holder.specsList.setAdapter(adapter);

        if (TextUtils.isEmpty("")) {
            holder.note.setVisibility(View.GONE);
            holder.noteHeading.setVisibility(View.GONE);

        } else {
            holder.note.setVisibility(View.VISIBLE);
            holder.noteHeading.setVisibility(View.VISIBLE);
            holder.note.setText("");
        }


    }


    /**
     * Holder for the group row; its views are looked up once at creation and reused across binds.
     */
    protected class CartItemViewHolder extends RecyclerView.ViewHolder {

        View divider;
        CircleImageView itemImage;
        MyAppTitleFontTextView itemName;
        MyFontTextView itemCount;
        MyAppTitleFontTextView itemPrice;

        public CartItemViewHolder(View view) {
            super(view);
            itemImage = view.findViewById(R.id.ivItems);
            itemName = view.findViewById(R.id.tvItemName);
            itemCount = view.findViewById(R.id.tvItemCounts);
            itemPrice = view.findViewById(R.id.tvItemsPrice);
            divider = view.findViewById(R.id.ivListDivider);
        }
    }

    /**
     * Holder for the child row; its nested list gets a LinearLayoutManager at creation so it can
     * lay out before a bind sets another one.
     */
    protected class CartSpecificationsViewHolder extends RecyclerView.ViewHolder {


        RecyclerView specsList;
        MyFontTextView note;
        MyTitleFontTextView noteHeading;

        public CartSpecificationsViewHolder(View view) {
            super(view);

            specsList = view.findViewById(R.id.root_recycler);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            specsList.setLayoutManager(manager);

            note = view.findViewById(R.id.tvItemNote);
            noteHeading = view.findViewById(R.id.tvItemNoteHeading);

        }
    }
}
