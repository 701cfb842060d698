/*
 * Shows product search hits as JSON rows and lets the user add one to the server cart from a
 * detail dialog. Tapping a row with a positive price opens the dialog, which shows name, price,
 * HTML details and image, and tracks quantity in adapter fields. The add button goes through
 * handleAddClick, which may warn that the cart holds another store's items; confirming clears the
 * server cart and then resends the add. A successful add stores the returned cart id, fetches the
 * cart, dismisses the dialog and opens ECartActivity. Dialog views, product and quantity are
 * adapter fields, so only one dialog's state is held at a time.
 */
package app.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.BaseActivity;
import com.renlaro.rider.mart.ECartActivity;
import com.renlaro.rider.mart.HomeActivity;
import com.renlaro.rider.mart.ProductSpecificationActivity;
import com.renlaro.rider.mart.StoreProductActivity;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.CartOrderNew;
import com.renlaro.rider.mart.models.datamodels.Destination;
import com.renlaro.rider.mart.models.datamodels.Item;
import com.renlaro.rider.mart.models.datamodels.ItemtoAddCart;
import com.renlaro.rider.mart.models.datamodels.ProductItem;
import com.renlaro.rider.mart.models.datamodels.SpecificationSubItem;
import com.renlaro.rider.mart.models.datamodels.Specifications;
import com.renlaro.rider.mart.models.responsemodels.AddCartResponse;
import com.renlaro.rider.mart.models.responsemodels.IsSuccessResponse;
import com.renlaro.rider.mart.models.responsemodels.NewCartResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import app.dialog.YesNoDialog;
import location.LocationStore;
import app.network.ResponseProcessor;
import app.network.RetrofitClient;
import state.AppState;
import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchItemsAdapter2 extends RecyclerView.Adapter<SearchItemsAdapter2.ItemViewHolder> {

    /**
     * Each entry is one search hit. onBindViewHolder reads name, store_name, price and image_url
     * from it, and skips any key that is absent.
     */
    private ArrayList<JsonObject> items;
    private StoreProductActivity activity;
    private Context context;
    private ResponseProcessor responseHandler;
    /**
     * Shared app-wide state that holds the cart id, the cart's store id, the currency and the
     * local cart items read and written below.
     */
    public AppState session;
    AppPreferences userPrefs;

    public SearchItemsAdapter2(ArrayList<JsonObject> searchItemsDataModel,
                              StoreProductActivity storeProductActivity) {
        items = searchItemsDataModel;
        // context and activity hold the same StoreProductActivity. The typed field is needed for
        // the dialogs and for starting activities with a transition.
        context = storeProductActivity;
        activity = storeProductActivity;
        responseHandler = ResponseProcessor.getInstance();
        session = AppState.getInstance();
        userPrefs = AppPreferences.getInstance(activity);
    }
    /**
     * Returns early while the warning is already on screen, so repeated taps do not stack dialogs.
     * Yes calls clearCart, whose success path rebuilds and resends the pending add; No only
     * dismisses.
     */
    private void showOtherStoreWarning() {
        if (confirmDialog != null && confirmDialog.isShowing())
            return;

        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new YesNoDialog(activity,
                    activity.getResources().getString(R.string.text_attention),
                    activity.getResources().getString(R.string.msg_other_store_item_in_cart1),
                    activity.getResources().getString(R.string.text_ok),
                    activity.getResources().getString(R.string.text_cancel)) {
                @Override
                public void onNoClick() {
                    confirmDialog.dismiss();
                }

                @Override
                public void onYesClick() {
                    clearCart();
                    confirmDialog.dismiss();
                }
            };
            if (!confirmDialog.isShowing())
                confirmDialog.show();
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.search_items_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // json is final so that the click listener below keeps this row's object.
        final JsonObject json = items.get(position).getAsJsonObject();

        if (json.has("name")) {
            holder.nameText.setText(json.get("name").getAsString());
        }

                if (json.has("store_name")) {
                    holder.storeNameText.setText(json.get("store_name").getAsString());
                }

                // With a price of "10" and a currency rate of 2, the label shows the currency, a
                // tab and formatPrice(20.0). An empty price string leaves the label's text
                // unchanged.
                if (json.has("price")) {
                    if (!json.get("price").getAsString().isEmpty())
                        holder.priceText.setText(AppPreferences.getInstance(context).getCurrency()+"\t"+AppUtils.formatPrice(AppPreferences.getInstance(context).getCurrencyRate() * Double.parseDouble(json.get("price").getAsString())));
        }

        // Only the first URL of image_url is shown, and an empty array skips loading.
        if (json.has("image_url") && json.get("image_url").getAsJsonArray().size() != 0) {
            Glide.with(context).load(json.get("image_url").getAsJsonArray().get(0).getAsString())
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(R.drawable.ic_no_image)
                    .into(holder.productImage);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Rows with a missing, empty, zero or negative price show only a toast.
                    // cartQuantity must be set before showItemDialog, which reads it; this path
                    // needs a name key.
                    if (json.has("price") && !json.get("price").getAsString().isEmpty()
                            && Double.parseDouble(json.get("price").getAsString())
                            > 0) {
                        cartQuantity = getCartQuantity(json.get("name").getAsString());
                        showItemDialog(json);
                    } else {
                        AppUtils.showToast("Invalid", context);
                    }

            }
        });
    }

    /**
     * Replaced by each showItemDialog call; refreshCart dismisses whichever dialog is current.
     */
    private Dialog detailDialog;
    /**
     * Left by getCartQuantity pointing at the last cart item it examined.
     */
    private ItemtoAddCart matchedCartItem;

    private void showItemDialog(final JsonObject json) {
        // Each dialog starts at quantity 1, and the shared view fields are rebound to this new
        // dialog, so the quantity and add handlers act on it.
        quantity = 1;
        detailDialog = new Dialog(activity);
        detailDialog.setContentView(R.layout.dialog_choss_cart_item);
        increaseButton = (MyFontTextView) detailDialog.findViewById(R.id.btnIncrease);
        decreaseButton = (MyFontTextView) detailDialog.findViewById(R.id.btnDecrease);
        quantityText = (MyFontTextView) detailDialog.findViewById(R.id.tvItemQuantity);
        final ImageView itemImage = (ImageView) detailDialog.findViewById(R.id.ivProductImageD);
        final TextView itemName = (MyAppTitleFontTextView) detailDialog.findViewById(R.id.tvProductName);
        View closeAction = (ImageView) detailDialog.findViewById(R.id.cancel_action);

        final TextView descText = (TextView) detailDialog.findViewById(R.id.tvDescriptions);

        final WebView itemDesc = (WebView) detailDialog.findViewById(R.id.simpleWebView);
        final TextView tvPrice = (MyAppTitleFontTextView) detailDialog.findViewById(R.id.tvProductPricingd);
        addItemButton = (MyFontTextView) detailDialog.findViewById(R.id.btnAddItem);
        noteInput = (EditText) detailDialog.findViewById(R.id.etAddNote);

        if (json != null) {
            // specifications falls back to an empty list, so buildAndAddToCart and
            // recalculateTotal can loop without a null check.
            product = new Gson().fromJson(json, Item.class);
            specifications = product.getSpecifications() != null ? product.getSpecifications() : new ArrayList<Specifications>();
            itemName.setText(json.get("name").getAsString());
            // A nonzero cart count for this item is shown in the quantity label only; the quantity
            // field used for the add stays 1.
            if (!cartQuantity.equals("0"))
                quantityText.setText(String.valueOf(cartQuantity));

            // When the session has no currency yet, the stored one is copied in so the price label
            // has a currency.
            if(session.getCurrency().isEmpty()){
                session.setCurrency(userPrefs.getCurrency());
            }
            basePrice = json.get("price").getAsString();
            // Besides the label, this sets unitPrice, which handleAddClick requires to be above
            // zero.
            updateAddButton(Double.valueOf(json.get("price").getAsString()));

            tvPrice.setText(session.getCurrency() + "\t" + AppUtils.formatPrice(userPrefs.getCurrencyRate() * Double.parseDouble(json.get("price").getAsString())));
            // details is read without a has check, so this path needs that key in the JSON.
            // details wins over detailsSo when both are non-empty.
            if (!TextUtils.isEmpty(json.get("details").getAsString()) || (json.has("detailsSo") && !TextUtils.isEmpty(json.get("detailsSo").getAsString()))) {
                itemDesc.setVisibility(View.VISIBLE);


                if(!TextUtils.isEmpty(json.get("details").getAsString())) {
                    itemDesc.loadData(json.get("details").getAsString(), "text/html", null);
                }

                else  if(json.has("detailsSo") && !TextUtils.isEmpty(json.get("detailsSo").getAsString())) {
                    itemDesc.loadData(json.get("detailsSo").getAsString(), "text/html", null);

                }

            }
            // image_url is read without a has check here; an empty array keeps the layout's own
            // image.
            if (json.get("image_url").getAsJsonArray().size() != 0) {

                Glide.with(activity)
                        .load(json.get("image_url").getAsJsonArray().get(0)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).centerCrop()
                        .apply(new RequestOptions().placeholder(R.drawable.ic_no_image).fallback(R.drawable.ic_no_image))
                        .into(itemImage);
            }

            // Sets totalPrice from basePrice and the current quantity, so basePrice must be
            // assigned first.
            recalculateTotal();

        }
        detailDialog.setCancelable(true);
        // Full width and content height, with a transparent window background instead of the
        // default dialog frame.
        detailDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        detailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseQuantity();
            }
        });
        closeAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailDialog.dismiss();
            }
        });
        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                decreaseQuantity();
            }
        });

        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleAddClick();
            }
        });


        if (!detailDialog.isShowing()) detailDialog.show();
    }
    /**
     * Stays 0 until updateAddButton runs, and while it is 0 no add request is built.
     */
    double unitPrice = 0;


    // Adds the item directly, or warns first when the cart belongs to another store
    private void handleAddClick() {
        // With an empty getCartStoreId value, no store comparison is made. The addingToCart guard
        // blocks a second request while one is in flight.
        if (TextUtils.isEmpty(session.getCartStoreId())) {
            if (!addingToCart && unitPrice > 0) {
                buildAndAddToCart();
            }
        } else if (userPrefs.isStoreCheckEnabled() && !HomeActivity.skipStoreCheck) {
            // For example, a cart from store "A" and a product from store "B" give the warning,
            // while equal ids add directly.
            if (!TextUtils.equals(
                    session.getCartStoreId(),
                    product.getStoreId())) {
                // show a dialog on duplicate order from another store
                showOtherStoreWarning();
            } else if (!addingToCart && unitPrice > 0) {
                buildAndAddToCart();
            }
        } else if (HomeActivity.skipStoreCheck) {
            if (!addingToCart && unitPrice > 0) {
                buildAndAddToCart();
            }
        } else {
            // With a non-empty getCartStoreId and the check disabled but not skipped, the warning is
            // always shown.
            showOtherStoreWarning();
        }
    }




    /**
     * Sets addingToCart first so that handleAddClick ignores further taps until a response clears
     * it. Location is stored only when a current position is known, while the address is always
     * copied.
     */
    private void buildAndAddToCart() {

        addingToCart = true;
        AppLogger.logDebug(" item_idx1", "16");

        if (LocationStore.getInstance().getCurrentLatLng() != null) {
            session.setCartLocation(LocationStore.getInstance().getCurrentLatLng());
        }
        session.setCartAddress(LocationStore.getInstance().getCurrentAddress());


        ArrayList<SpecificationSubItem> selectedSubSpecs = new ArrayList<>();
        ArrayList<Double> unitPrices = new ArrayList<>();

        double specPrice = 0.0;

        // Walks every specification group and keeps only the sub-items marked as selected, in
        // iteration order.
        for (Iterator<Specifications> specIterator = specifications.iterator();
             specIterator.hasNext(); ) {
            Specifications spec = specIterator.next();
            for (Iterator<SpecificationSubItem> subItemIterator = spec.getList().iterator();
                 subItemIterator.hasNext(); ) {
                SpecificationSubItem subItem = subItemIterator.next();
                // Order matters: unitPrices and selectedSubSpecs grow in step, so index i in one
                // matches index i in the other for the restore loop below.
                if (subItem.isIsDefaultSelected()) {
                    specPrice =
                            specPrice + (subItem.getPrice()
                                    *
                                    subItem.getQty());
                    // The cart item is sent with line prices: price 2 and qty 3 add 6 to
                    // specPrice and send 6. The unit price is put back once the item is sent.
                    unitPrices.add(subItem.getPrice());
                    subItem.setPrice(subItem.getPrice() *
                            subItem.getQty());
                    selectedSubSpecs.add(subItem);
                }
            }
        }

        ItemtoAddCart itemToAdd = new ItemtoAddCart();
        itemToAdd.setId(product.getId());
        itemToAdd.setUniqueId(product.getUniqueId());
        itemToAdd.setName(product.getName());
        itemToAdd.setQuantity(quantity);
        // An empty image list sends an empty URL; otherwise only the first URL is sent.
        if (product.getImageUrl().isEmpty()) {
            itemToAdd.setImageUrl("");
        } else {
            itemToAdd.setImageUrl(product.getImageUrl().get(0));
        }
        itemToAdd.setSpecifications(selectedSubSpecs);
        itemToAdd.setPrice(product.getPrice());
        itemToAdd.setStoreId(product.getStoreId());
        itemToAdd.setProductId(product.getProductId());
        // The product's maximum item quantity is sent as total_quantity.
        itemToAdd.setTotal_quantity(product.getMaxItemQuantity());
        // Base price plus the selected option line prices: base 10 with one option at 2 x 3 gives
        // 16. Quantity goes separately in setQuantity.
        itemToAdd.setTotal_item_price(product.getPrice() + specPrice);
        itemToAdd.setOrder_item_description(noteInput.getText().toString());

        addItemToCart(itemToAdd);
        // addItemToCart builds the request body with RetrofitClient.toJson before returning, so
        // the line prices are already in it. Restoring the unit prices leaves the specifications
        // ready for recalculateTotal and later adds.
        for (int i = 0; i < selectedSubSpecs.size(); i++) {
            selectedSubSpecs.get(i).setPrice(unitPrices.get(i));
        }
    }

    /**
     * Views of the current detail dialog, rebound on every showItemDialog call.
     */
    MyFontTextView quantityText;
    MyFontTextView increaseButton;
    MyFontTextView decreaseButton;
    MyFontTextView addItemButton;
    EditText noteInput;

    /**
     * Caches the four row views so that binding a row does no view lookups.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView productImage;
        public MyFontTextView nameText;
        public MyFontTextView storeNameText;

        public MyFontTextView priceText;

        public ItemViewHolder(View view) {
            super(view);
            productImage = (ImageView) view.findViewById(R.id.searchImage);
            nameText = (MyFontTextView) view.findViewById(R.id.tvItemName);
            storeNameText = (MyFontTextView) view.findViewById(R.id.store_name);
            priceText = (MyFontTextView) view.findViewById(R.id.tvIprice);
        }
    }


    @Override
    public int getItemCount() {
        // items must be non-null; the constructor does not check it.
        return items.size();
    }

    /**
     * Reused warning dialog; a new instance is made only when none is showing.
     */
    private YesNoDialog confirmDialog;

    /**
     * Sends the cart id kept in session.getCartId(), which addItemToCart stores from the add
     * response. On success the local items are cleared, the list is refreshed and the pending add
     * is rebuilt and sent. The progress dialog is hidden only when checkResponse accepts the
     * response.
     */
    protected void clearCart() {
        AppUtils.showProgressDialog(activity, false);
        ApiInterface api = RetrofitClient.getClient().create(ApiInterface.class);
        // The body carries the cart token, plus the cart id added below.
        JSONObject json = createTokenPayload();

        try {
            json.put("cart_id", session.getCartId());
            api.clearCart(RetrofitClient.toRequestBody(json))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            if (responseHandler.checkResponse(response)) {
                                AppUtils.hideProgressDialog();
                                // Clears the local items before the add is rebuilt, so the session
                                // then holds only what the server returns.
                                if (response.body().isSuccess()) {
                                    session.clearCartItems();
                                    onCartReset();
                                    refreshCartTotal();
                                    buildAndAddToCart();
                                } else {
                                    AppUtils.showErrorMessage(response.body().getErrorCode(), activity);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            AppLogger.logError("PRODUCT_SPE_ACTIVITY", t);
                            AppUtils.hideProgressDialog();
                        }
                    });
        } catch (JSONException e) {
            // A JSONException from put skips sending the request.
            AppLogger.logException(ProductSpecificationActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Does nothing here; a subclass can override it to react when the cart is reset.
     */
    public void onCartReset() {

    }

    /**
     * Base body for the cart calls. If put fails the error is logged and an empty object is
     * returned.
     */
    public JSONObject createTokenPayload() {
        JSONObject json = new JSONObject();
        try {
            json.put("cart_unique_token", userPrefs.getCartUniqueToken());
        } catch (JSONException ex) {
            AppLogger.logError(BaseActivity.class.getName(), ex);
        }

        return json;
    }

    private double cartTotal;
    boolean addingToCart = false;

    /**
     * Copies the session discount into cartTotal and, for a non-empty list, calls the reset hook
     * and redraws every row.
     */
    public void refreshCartTotal() {
        cartTotal = session.getDiscount();
        int cartSize = session.getItemsToAddToCart().size();
        if (items.size() > 0) {
            onCartReset();
            notifyDataSetChanged();
        }
    }

    /**
     * Shows the progress dialog, which each response path or refreshCart later hides.
     */
    private void addItemToCart(ItemtoAddCart item) {
        AppUtils.showProgressDialog(activity, false);

        CartOrderNew cartOrder = new CartOrderNew();
        Destination destination = new Destination();
        if (LocationStore.getInstance().getCurrentLatLng() != null) {
            BrafoLocation location = new BrafoLocation();
            location.setLat(LocationStore.getInstance().getCurrentLatLng().latitude);
            location.setLng(LocationStore.getInstance().getCurrentLatLng().longitude);
            destination.setLocation(location);
        }

        // The request carries user id, cart token, server token, destination, device type and the
        // item. The destination has a location only when a current position is known.
        cartOrder.setUser_id(userPrefs.getUserId());
        destination.setAddress(LocationStore.getInstance().getCurrentAddress());
        cartOrder.setCart_unique_token(userPrefs.getCartUniqueToken());
        cartOrder.setServerToken(userPrefs.getServerToken());
        cartOrder.setDestination(destination);
        cartOrder.setDevice_type("android");
        cartOrder.setItem(item);


        ApiInterface api = RetrofitClient.getClient().create(ApiInterface.class);


        api.addItemInCartNew(RetrofitClient.toJson(cartOrder))
                .enqueue(new Callback<AddCartResponse>() {
                    @Override
                    public void onResponse(Call<AddCartResponse> call, Response<AddCartResponse> response) {
                        // A missing body ends the add without a message and allows new adds.
                        if (response.body() == null) {
                            addingToCart = false;
                            AppUtils.hideProgressDialog();
                            return;
                        }
                        if (response.body().isSuccess()) {
                            AppLogger.logDebug(" item_idx1", "163");
                            userPrefs.setCartEmpty(false);
                            // The stored cart id is the one clearCart later sends.
                            session.setCartId(response.body().getCartId());
                            AppUtils.hideProgressDialog();


                            refreshCart();
                        } else {
                            addingToCart = false;
                            AppUtils.hideProgressDialog();

                            AppUtils.showErrorMessage(response.body().getErrorCode(), activity);
                        }
                    }

                    @Override
                    public void onFailure(Call<AddCartResponse> call, Throwable t) {
                        AppLogger.logError("PRODUCT_SPE_ACTIVITY", t);
                        // Even when the add fails the cart is fetched; a successful fetch
                        // dismisses the dialog and opens the cart.
                        refreshCart();
                        addingToCart = true;
                    }
                });
    }

    /**
     * Case-insensitive name match over the session cart that returns the first match's quantity as
     * a string, or "0" when nothing matches. Example: a cart holding "Milk" x2 and a row named
     * "milk" give "2".
     */
    private String getCartQuantity(String itemName) {
        int quantity = 0;
        for (int i = 0; i < session.getItemsToAddToCart().size(); i++) {
            matchedCartItem = session.getItemsToAddToCart().get(i);
            if (matchedCartItem.getName().equalsIgnoreCase(itemName)) {
                quantity = matchedCartItem.getQuantity();
                break;
            }
        }

        return "" + quantity;
    }

    /**
     * Whatever the status, a response is passed to handleCartResponse, then the dialog is closed,
     * addingToCart cleared and the cart screen opened. On failure only the progress dialog is
     * hidden.
     */
    private void refreshCart() {
        ApiInterface api = RetrofitClient.getClient().create(ApiInterface.class);
        JSONObject json = createTokenPayload();
        api.getCart(RetrofitClient.toRequestBody(json))
                .enqueue(new Callback<NewCartResponse>() {
                    @Override
                    public void onResponse(Call<NewCartResponse> call, Response<NewCartResponse> response) {
                        AppUtils.hideProgressDialog();
                        responseHandler.handleCartResponse(response);
                        AppLogger.logDebug(" item_idx1", "166");
                        if (detailDialog.isShowing()) {
                            AppLogger.logDebug(" item_idx1", "167");
                            detailDialog.dismiss();
                        }
                        addingToCart = false;
                        openCart();
                    }

                    @Override
                    public void onFailure(Call<NewCartResponse> call, Throwable t) {
                        AppLogger.logError("HOME_FRAGMENT", t);
                        AppUtils.hideProgressDialog();
                    }
                });
    }

    protected void openCart() {
        Intent i = new Intent(activity, ECartActivity.class);
        // CLEAR_TOP brings an existing ECartActivity in this task forward and closes the
        // activities above it, instead of stacking a second copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Quantity for the open dialog; it starts at 1 and decreaseQuantity keeps it from going below
     * 1.
     */
    private int quantity = 1;
    private int itemCount = 0;
    private double totalPrice = 0;
    private ProductItem productItem;
    private Item product;
    private List<Specifications> specifications = new ArrayList<>();
    private String basePrice;
    private int discountPercent;
    private boolean hasDiscount;
    /**
     * Kept as a string because getCartQuantity returns one and showItemDialog compares it with
     * "0".
     */
    private String cartQuantity = "0";

    private void setQuantityText(int quantity) {
        quantityText.setText(String.valueOf(quantity));
    }
    /**
     * Does nothing at 1, so the label never shows 0 or less.
     */
    private void decreaseQuantity() {
        if (quantity > 1) {
            --quantity;
            setQuantityText(quantity);
            recalculateTotal();
        }
    }
    private void increaseQuantity() {

        ++quantity;
        setQuantityText(quantity);
        recalculateTotal();
    }

    /**
     * Stores tPrice as unitPrice even when a discount changes the shown amount.
     */
    private void updateAddButton(Double tPrice) {
        unitPrice = tPrice;
        if (hasDiscount && discountPercent > 0) {

            // Discount as a percentage: 100 with discountPercent 10 gives 100 - 0.1 * 100 = 90.0,
            // shown unformatted after the currency.
            Double newPrice = tPrice - ((0.01 * discountPercent) * tPrice);
            addItemButton.setText("Add cart" + " \t" + AppPreferences.getInstance(context).getCurrency() +
                    "\t" + newPrice);
        } else {
            addItemButton.setText("Add cart" + " \t" + AppPreferences.getInstance(context).getCurrency() +
                    "\t" + tPrice);
        }
    }

    /**
     * totalPrice is base price times quantity, plus each selected option's price times its own
     * qty. Example: base 5, quantity 2 and one option at 1.5 x 2 give 13.0. basePrice must parse
     * as a double.
     */
    public void recalculateTotal() {
        totalPrice = Double.parseDouble(basePrice) * quantity;

        for (Specifications spec :
                specifications
        ) {
            for (SpecificationSubItem subItem : spec.getList()) {
                if (subItem.isIsDefaultSelected()) {

                    // Option prices are not multiplied by the item quantity, only by their own
                    // qty.
                    totalPrice += subItem.getPrice() * subItem.getQty();

                }
            }


            if (spec.isRequired() &&
                    spec.getSelectedCount() >= spec.getRange()) {

                if ((spec.getMaxRange()==0) ||
                        (spec.getSelectedCount() <= spec.getMaxRange())) {
                    spec.getSelectedCount();

                }
            }
        }


    }


}
