/*
 * Shows each cart line as a RecyclerView row with its image, name, converted and possibly
 * discounted total, and quantity, and passes quantity changes to the ECartActivity. The activity
 * owns the items and stores lists given to the constructor. The adapter reads those lists by row
 * index when binding, and again when a row's button is clicked. The + button calls incrementItem
 * with the row's store; the − button calls decrementItem, or removeItem at quantity 1. Each row
 * can also open a return-policy dialog from the bottom of the screen.
 */
package app.adapters;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.ECartActivity;
import com.renlaro.rider.mart.models.datamodels.ItemtoAddCart;
import com.renlaro.rider.mart.models.datamodels.ProductDetail;
import com.renlaro.rider.mart.models.datamodels.Stores;
import com.feres.user.R;

import app.network.ResponseProcessor;
import app.util.AppLogger;
import app.util.AppPreferences;

import java.util.ArrayList;

public class CartAdapter2 extends RecyclerView.Adapter<CartAdapter2.CartViewHolder> {

    /**
     * Cart lines, indexed the same as the rows; getItemCount is its size.
     */
    private ArrayList<ItemtoAddCart> items;
    /**
     * Stores matched to cart lines by position; a row with no store at its index falls back to the
     * first store.
     */
    private ArrayList<Stores> stores;
    private ECartActivity activity;

    /**
     * Shared ResponseProcessor instance, used here only for its priceFormat when rendering
     * amounts.
     */
    private ResponseProcessor formatter;

    public CartAdapter2(ECartActivity activity, ArrayList<ItemtoAddCart> items, ArrayList<Stores> stores) {
        this.activity = activity;
        this.items = items;
        this.stores = stores;
        this.formatter = ResponseProcessor.getInstance();
    }

    @Override
    public void onBindViewHolder(CartViewHolder holder, final int position) {
        activity.getResources().getDrawable(R.drawable.rem_icon);

        final ItemtoAddCart cart = items.get(position);

        // The first element is read before the bounds check, so stores must hold at least one
        // entry. For example, with 3 items and 1 store, rows 1 and 2 both use store 0.
        Stores store = stores.get(0);
        if (position < stores.size()) {
            store = stores.get(position);
        }


        // getImageUrl() must not be null. The image loads only for a non-empty URL, and Glide
        // shows the placeholder until it arrives. An exception while starting the load is logged,
        // not rethrown.
        if (!cart.getImageUrl().isEmpty()) {
            try {
                AppLogger.log("getImageUrl11", "" + cart.getImageUrl());
                Glide.with(activity)
                        .load(cart.getImageUrl())
                        .placeholder(R.drawable.ic_no_image)
                        .into(holder.imageView);
            } catch (Exception e) {
                AppLogger.log("getImageUrl11", "" + e);
            }
        }

        holder.nameView.setText(cart.getName());
        // Row total is exchange rate × unit price × quantity, prefixed with the currency symbol.
        // For example, rate 1.5, price 10 and quantity 2 give 30 before formatting.
        String price = AppPreferences.from(activity).getCurrencySymbol() + formatter.priceFormat.format(AppPreferences.from(activity).getExchangeRate() * cart.getTotal_item_price() * cart.getQuantity());
        String dis_price;
        // With a promotion above 0 percent, the total is replaced by price − price × promotion /
        // 100, times quantity and rate. For example, price 10, promotion 20, quantity 2 and rate 1
        // give (10 − 2) × 2 = 16.
        if (cart.isIs_promotion_available() && cart.getPromotion() > 0) {
            dis_price = AppPreferences.from(activity).getCurrencySymbol() + formatter.priceFormat.format(AppPreferences.from(activity).getExchangeRate() * (cart.getTotal_item_price() - ((cart.getTotal_item_price() * cart.getPromotion()) * (0.01))) * cart.getQuantity());
            price = dis_price;
        }
        holder.priceView.setText(price);
        // Discount badge and old price are hidden on every bind, so only the final amount is
        // shown.
        holder.discountView.setVisibility(View.GONE);
        holder.oldPriceView.setVisibility(View.GONE);
        holder.quantityView.setText("" + cart.getQuantity());
        holder.quantityTextView.setText(String.valueOf(cart.getQuantity()));

        Integer.parseInt(holder.quantityView.getText().toString());

        // Copied into a final local so the increase listener can capture the store chosen for this
        // row.
        final Stores itemStore = store;
        // Listeners look up items at the position captured at bind time, so a click acts on
        // whatever line sits at that index then.
        holder.increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.incrementItem(items.get(position), itemStore);
            }
        });
        holder.decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quantity never drops below 1 from this button: at 1 the line is removed instead
                // of decremented.
                if (items.get(position).getQuantity() > 1) {
                    activity.decrementItem(items.get(position));
                } else {
                    activity.removeItem(items.get(position));
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductDetail searchProductDetail = new ProductDetail();
                searchProductDetail.setName(items.get(position).getName());
                searchProductDetail.setUniqueId(items.get(position).getUniqueId());

            }
        });
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ecommercebags, parent, false);
        return new CartViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds one row's views. As an inner class it can reach the adapter's activity to build the
     * dialog.
     */
    protected class CartViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView ratingsView;
        MyAppTitleFontTextView nameView;
        MyAppTitleFontTextView priceView;
        MyFontTextView oldPriceView;
        MyFontTextView discountView;
        MyFontTextView sizeView;
        LinearLayout quantityLayout;
        TextView returnButton;
        MyFontTextView decreaseButton;
        MyFontTextView increaseButton;
        MyFontTextView quantityView;
        MyFontTextView quantityTextView;


        public CartViewHolder(View itemView) {
            super(itemView);
            ratingsView = itemView.findViewById(R.id.tvRatings);
            nameView = itemView.findViewById(R.id.tvItemName);
            priceView = itemView.findViewById(R.id.tvItemPrice);
            oldPriceView = itemView.findViewById(R.id.tvOldItemPrice);
            discountView = itemView.findViewById(R.id.tvDiscountPercentage);
            sizeView = itemView.findViewById(R.id.tvItemSize);
            quantityLayout = itemView.findViewById(R.id.llQtyUpdation);
            returnButton = itemView.findViewById(R.id.tvReturn);
            increaseButton = itemView.findViewById(R.id.btnIncrease);
            decreaseButton = itemView.findViewById(R.id.btnDecrease);
            quantityView = itemView.findViewById(R.id.tvItemQuantity);
            quantityTextView = itemView.findViewById(R.id.tvItemQuantityx);
            imageView = itemView.findViewById(R.id.ivItem);

            // Set once per holder rather than per bind, since the dialog does not depend on the
            // bound item.
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(activity);
                    Window dialogWindow = dialog.getWindow();
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.return_policy_layout);

                    // Params are read from the window before show and applied after it, which
                    // gives a full-width, content-high dialog anchored at the bottom end.
                    WindowManager.LayoutParams params = dialogWindow.getAttributes();
                    params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.BOTTOM | Gravity.END;

                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
                    // A transparent window background leaves the dialog layout to draw its own
                    // background.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                    LinearLayout closeDialog = dialog.findViewById(R.id.llCloseDialog);
                    // Tapping the close area dismisses the dialog.
                    closeDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.getWindow().setAttributes(params);
                }
            });
        }
    }
}
