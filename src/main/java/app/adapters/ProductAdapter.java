/*
 * Lists the items of one product section of a store in a RecyclerView, binds each row from its
 * JSON fields, and narrows the list by a case-insensitive name search. Tapping an available row
 * opens a bottom dialog built by showItemDialog, whose add, plus and minus buttons send add,
 * update, remove and clear-cart requests through Retrofit. Each successful cart change ends in
 * refreshCart, which resets the shared AppState session, hands the server cart to
 * ResponseProcessor, closes the dialog and updates the activity's cart count and summary. The
 * isAdding and isDialogOpen flags stop a second add or a second dialog from starting while one is
 * in progress.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.BaseActivity;
import com.renlaro.rider.mart.HomeActivity;
import com.renlaro.rider.mart.ProductSpecificationActivity;
import com.renlaro.rider.mart.StoreProductActivity;
import com.renlaro.rider.mart.component.AutoScrollViewPager;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.CartOrderNew;
import com.renlaro.rider.mart.models.datamodels.Destination;
import com.renlaro.rider.mart.models.datamodels.ItemtoAddCart;
import com.renlaro.rider.mart.models.datamodels.ProductDetail;
import com.renlaro.rider.mart.models.datamodels.ProductItem;
import com.renlaro.rider.mart.models.datamodels.SpecificationSubItem;
import com.renlaro.rider.mart.models.datamodels.Specifications;
import com.renlaro.rider.mart.models.datamodels.Store_Items;
import com.renlaro.rider.mart.models.datamodels.Store_Products;
import com.renlaro.rider.mart.models.responsemodels.AddCartResponse;
import com.renlaro.rider.mart.models.responsemodels.IsSuccessResponse;
import com.renlaro.rider.mart.models.responsemodels.NewCartResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.dialog.YesNoDialog;
import location.LocationStore;
import app.network.RetrofitClient;
import app.network.ResponseProcessor;
import state.AppState;
import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.AppUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Keeps two lists of the section's items: allItems, which the filter searches, and displayItems,
 * which is bound and counted. Dialog state (itemDialog, specifications, noteEditText, currentPrice
 * and the quantity views) is set by showItemDialog and read later by the click handlers and
 * network callbacks. Those handlers therefore assume a dialog has already been built.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> implements Filterable {
    private Context context;

    /**
     * Full item list of the section. performFiltering reads from this array for both empty and
     * non-empty queries, so narrowing the list never drops items from it.
     */
    private JsonArray allItems;
    /**
     * Items currently shown. publishResults replaces this array, and getItemCount,
     * onBindViewHolder and the row click handlers all index into it.
     */
    private JsonArray displayItems;
    /**
     * Shared AppState singleton. It holds the cart id, the cart's store id and the local cart list
     * that getItemQuantity, increaseItem and decreaseItem read and change.
     */
    public AppState cartSession;
    public JsonObject currentItem;
    private JsonObject currentJson;
    private StoreProductActivity activity;
    private final AppPreferences prefs;
    /**
     * Quantity that addWithSpecifications sends and recalculateTotal multiplies by. It starts at
     * 1.
     */
    private int quantity = 1;
    private double totalPrice = 0D;
    private StoreSpecificationAdapter specsAdapter;
    public List<Specifications> specifications;
    double unitPrice;
    /**
     * Price of the item in the open dialog, written by setTotalPrice. handleAddToCart adds only
     * when this is above zero, so an item priced 0 is never added from the dialog.
     */
    double currentPrice = 0;
    /**
     * True while an add is in flight. addWithSpecifications sets it, and it is cleared when the
     * server rejects the add or when refreshCart gets either outcome.
     */
    boolean isAdding = false;
    /**
     * Created by showItemDialog. refreshCart calls isShowing on it, so refreshCart has to run
     * after a dialog has been built.
     */
    private Dialog itemDialog = null;
    private TextView[] priceDots;
    /**
     * Index of the highlighted pager dot. createPriceDots colors priceDots[dotIndex], so this
     * value has to stay below the image count.
     */
    int dotIndex = 0;
    private MyFontTextView addButton;
    /**
     * Number of required specification groups, incremented by initSpecifications.
     */
    private int requiredCount = 0;
    /**
     * JSON of the update indexes, written by the row click handler before the dialog opens.
     */
    String lastRequestJson = "";
    private ResponseProcessor responseHandler;

    private Store_Items storeItems;
    /**
     * Blocks the row click from opening a second dialog. It is cleared by the cancel button, by
     * the add button, by the add response and by refreshCart when it dismisses the dialog.
     */
    private boolean isDialogOpen = false;
    private Typeface itemsLabelUnused;
    private Typeface nameTypeface;
    private Typeface priceTypeface;

    private YesNoDialog confirmDialog;
    private ItemtoAddCart lastCartItem;
    /**
     * Item last passed to handleAddToCart. The other-store dialog's Yes button clears the cart and
     * adds this item again.
     */
    public ProductItem selectedItem;
    private String selectedQuantity;
    private MyFontTextView increaseButton;
    private MyFontTextView decreaseButton;
    private MyFontTextView quantityText;
    EditText noteEditText;
    private boolean isGas;
    private Store_Products storeProduct;
    /**
     * When true, every bound row shows the unavailable text in red, overriding the opening-hours
     * check. Because the row click compares against the available text, this also blocks taps.
     */
    private boolean isUnavailable;
    // Current time as minutes since midnight
    private int currentMinutes;
    private List<Store_Products> productList;
    /**
     * Index in productList of the section this adapter shows.
     */
    private final int position;
    /**
     * Promotion flag and percent of the last clicked item. They are copied from its JSON before
     * the dialog opens and read by setTotalPrice.
     */
    private boolean isPromotion;
    private int promotionPercent;

    /**
     * currentTime is split at its last colon into hours and minutes, so "09:30" gives 9 * 60 + 30
     * = 570. A string with no colon makes substring(0, -1) throw StringIndexOutOfBoundsException,
     * and a non-numeric part throws NumberFormatException. The section shown is
     * productsList.get(product_position), and both item arrays start from its getItems().
     */
    public ProductAdapter(StoreProductActivity context,
                          @NonNull List<Store_Products> productsList,
                          boolean isUnavailable, String currentTime, Store_Items storeItems, int product_position) {
        this.storeItems = storeItems;
        this.productList = productsList;
        this.context = context;
        // The same StoreProductActivity is kept both as a Context and as activity. The dialog and
        // network code calls activity methods such as updateCartSummary and updateCartCount.
        this.context = this.activity = context;
        int currentHour = Integer.parseInt(currentTime.substring( 0, currentTime.lastIndexOf( ":" ) ));
        int currentMin = Integer.parseInt(currentTime.substring(currentTime.lastIndexOf(":") + 1));
        position = product_position;
        this.currentMinutes = currentHour * 60 + currentMin;
        // Singleton that turns cart responses into session state. refreshCart and clearCartAndAdd
        // use it.
        this.responseHandler = ResponseProcessor.getInstance();
        this.isUnavailable = isUnavailable;
        this.storeProduct = productsList.get( product_position );
        this.displayItems = storeProduct.getItems( );
        this.allItems = storeProduct.getItems( );
        this.cartSession = AppState.getInstance();
        this.prefs = AppPreferences.getInstance( context );
        // Fonts are loaded once here and reused by every view holder and by the dialog.
        itemsLabelUnused = Typeface.createFromAsset( context.getAssets(), "fonts/Exo2-Light.ttf" );
        nameTypeface = Typeface.createFromAsset( context.getAssets(), "fonts/inter.ttf" );
        priceTypeface = Typeface.createFromAsset( context.getAssets(), "fonts/inter_medium.ttf" );
    }


    /**
     * Builds one grey bullet TextView per image in the pager dot row, then turns the dot at
     * dotIndex white. For 3 images and dotIndex 0, the row holds three bullets and the first is
     * white. A len of 0 leaves the row untouched.
     */
    private void createPriceDots(LinearLayout linearLayout, int len) {
        if (len > 0) {
            priceDots = new TextView[len];
            // Removing the old children first means calling this twice on one row does not double
            // the dots.
            linearLayout.removeAllViews();

            for (int i = 0; i < priceDots.length; i++) {
                priceDots[i] = new TextView(this.activity);
                priceDots[i].setText(Html.fromHtml("&#8226;"));
                priceDots[i].setTextSize(35);
                priceDots[i].setTextColor(ResourcesCompat.getColor(this.activity.getResources(), R.color.color_app_gray_trans, null));
                linearLayout.addView(priceDots[i]);
            }

            if (priceDots.length > 0)
                priceDots[dotIndex].setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.color_white, null));
        }
    }

    /**
     * Sends the line with its new quantity. On success the returned cart id is stored through
     * setCartId and the cart is reloaded. The progress dialog is dismissed whatever the result.
     */
    private void updateCartItem(ItemtoAddCart cartItem, boolean showItemDialog) {
        AppUtils.showProgressDialog(this.activity, false);
        CartOrderNew cartOrder = new CartOrderNew();
        cartOrder.setCart_unique_token(prefs.getCartUniqueToken());
        cartOrder.setServerToken(prefs.getServerToken());
        cartOrder.setItem(cartItem);
        Retrofit retrofit = RetrofitClient.getRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<AddCartResponse> call = apiInterface.new_update_item_quantity(RetrofitClient.gsonBody(cartOrder));
        call.enqueue(new Callback<AddCartResponse>() {
            @Override
            public void onResponse(Call<AddCartResponse> call, Response<AddCartResponse> response) {
                // If the body is null or isSuccess is false, the session stays as it was. The
                // caller has already changed the local entry's quantity before this request.
                if (response.body() != null && response.body().isSuccess()) {
                    AppUtils.dismissProgressDialog();
                    cartSession.setCartId(response.body().getCartId());
                    refreshCart();
                }
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<AddCartResponse> call, Throwable t) {
                AppLogger.handleThrowable("PRODUCT_SPE_ACTIVITY", t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Wraps the cart line in a CartOrderNew together with the user id, the cart token, the server
     * token, the device type and a destination built from LocationStore, then posts it. On success
     * the cart id is stored and refreshCart runs. On rejection isAdding is cleared so the user can
     * tap again.
     */
    private void addItemToCart(ItemtoAddCart cartItem) {

        AppUtils.showProgressDialog(this.activity, false);

        CartOrderNew cartOrder = new CartOrderNew();
        Destination destination = new Destination();

        // Coordinates are set only when a destination location exists. The address is set in
        // either case.
        if (LocationStore.getInstance().getDestinationLocation() != null) {
            BrafoLocation location = new BrafoLocation();
            location.setLat(LocationStore.getInstance().getDestinationLocation().latitude);
            location.setLng(LocationStore.getInstance().getDestinationLocation().longitude);
            destination.setLocation(location);
        }

        cartOrder.setUser_id(prefs.getUserId());
        destination.setAddress(LocationStore.getInstance().getDestinationAddress());
        cartOrder.setCart_unique_token(prefs.getCartUniqueToken());
        cartOrder.setServerToken(prefs.getServerToken());
        cartOrder.setDestination(destination);
        cartOrder.setDevice_type("android");

        cartOrder.setItem(cartItem);

        Retrofit retrofit = RetrofitClient.getRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<AddCartResponse> call = apiInterface.addItemInCartNew(RetrofitClient.gsonBody(cartOrder));
        call.enqueue(new Callback<AddCartResponse>() {
            @Override
            public void onResponse(Call<AddCartResponse> call, Response<AddCartResponse> response) {
                isDialogOpen = false;
                if (response.body() == null) {
                    isAdding = false;
                    AppUtils.dismissProgressDialog();
                    return;
                }
                if (response.body().isSuccess()) {
                    // In single-store mode, a successful add marks the cart as single-store.
                    // handleAddToCart checks that mark on later adds from other stores.
                    if (!HomeActivity.isMultiStoreCart)
                        prefs.setSingleStoreCart(true);
                    cartSession.setCartId(response.body().getCartId());
                    refreshCart();
                } else {
                    isAdding = false;
                    // Error code 6780 opens the other-store dialog so the user can clear the cart.
                    // Any other code is shown as a toast.
                    if (response.body().getErrorCode() == 6780) {
                        AppUtils.dismissProgressDialog();
                        showOtherStoreDialog();
                    } else {
                        AppUtils.dismissProgressDialog();
                        AppUtils.showErrorCodeToast(response.body().getErrorCode(), activity);
                    }
                }
            }

            @Override
            public void onFailure(Call<AddCartResponse> call, Throwable t) {
                AppLogger.handleThrowable("PRODUCT_SPE_ACTIVITY", t);
                // isAdding is set true here and stays so until the cart refresh below returns or
                // fails, because refreshCart clears it on both outcomes. Adds are blocked
                // meanwhile.
                isAdding = true;
                refreshCart();
            }
        });
    }

    /**
     * isAdding is set first so a second tap cannot start a parallel add. Only default-selected
     * sub-items are sent, each as a copy whose price is its line total. For
     * example, price 2.5 with qty 2 adds 5.0 to specsTotal and the sent copy carries price
     * 5.0.
     */
    private void addWithSpecifications(ProductItem item) {
        isAdding = true;
        // The destination location and address are copied into the session before the request is
        // built.
        if (LocationStore.getInstance().getDestinationLocation() != null) {
            cartSession.setLocation(LocationStore.getInstance().getDestinationLocation());
        }
        cartSession.setPickupNote(LocationStore.getInstance().getDestinationAddress());

        ArrayList<SpecificationSubItem> selectedSpecs = new ArrayList<>();
        double specsTotal = 0D;
        for (Specifications spec : this.specifications) {
            for (SpecificationSubItem subItem : spec.getList()) {
                if (subItem.isIsDefaultSelected()) {
                    specsTotal += subItem.getPrice() * subItem.getQty();
                    // The Gson round trip produces a separate object. Setting the line-total price
                    // on it therefore leaves the sub-item that the specification list still holds
                    // unchanged.
                    SpecificationSubItem sentItem = new Gson().fromJson(new Gson().toJson(subItem), SpecificationSubItem.class);
                    sentItem.setPrice(subItem.getPrice() * subItem.getQty());
                    selectedSpecs.add(sentItem);
                }
            }
        }

        ItemtoAddCart cartItem = new ItemtoAddCart();
        cartItem.setId(item.getId());
        cartItem.setUniqueId(item.getUniqueId());
        cartItem.setName(item.getName());
        cartItem.setQuantity(quantity);

        // Only the first image URL is sent. An empty list sends an empty string.
        if (item.getImageUrl().isEmpty()) {
            cartItem.setImageUrl("");
        } else {
            cartItem.setImageUrl(item.getImageUrl().get(0));
        }

        cartItem.setSpecifications(selectedSpecs);
        cartItem.setPrice(item.getPrice());
        cartItem.setStoreId(item.getStoreId());
        cartItem.setProductId(item.getProductId());
        cartItem.setTotal_quantity(item.getMaxItemQuantity());
        // total_item_price is the item price plus specsTotal, and quantity travels separately. For
        // example, price 10.0 with specsTotal 5.0 gives 15.0.
        cartItem.setTotal_item_price(item.getPrice() + specsTotal);
        // noteEditText comes from the dialog, so this line needs showItemDialog to have run first.
        cartItem.setOrder_item_description(this.noteEditText.getText().toString());

        addItemToCart(cartItem);
    }

    /**
     * Chooses between adding and asking to clear the cart. With no cart store id yet, it adds. In
     * single-store mode it adds only when the item's store id equals the cart's, and otherwise
     * shows the other-store dialog. In any other case it adds if multi-store carts are on, and
     * otherwise shows the dialog. Every add branch also needs isAdding false and currentPrice
     * above zero; if either fails, nothing happens.
     */
    private void handleAddToCart(ProductItem item) {
        // Stored before any branch is taken, so the dialog's Yes button adds this same item again.
        selectedItem = item;
        if (TextUtils.isEmpty(cartSession.getCartStoreId())) {
            if (!isAdding && currentPrice > 0)
                addWithSpecifications(item);
            return;
        }

        if (prefs.isSingleStoreCart() && !HomeActivity.isMultiStoreCart) {
            if (TextUtils.equals(cartSession.getCartStoreId(), item.getStoreId())) {
                if (!isAdding && currentPrice > 0)
                    addWithSpecifications(item);
            } else {
                showOtherStoreDialog();
            }
            return;
        }

        if (HomeActivity.isMultiStoreCart) {
            if (!isAdding && currentPrice > 0)
                addWithSpecifications(item);
        } else {
            showOtherStoreDialog();
        }
    }

    @NonNull
    @Override
    public ProductAdapter.ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int pos) {
        View view = LayoutInflater.from( parent.getContext() ).inflate(R.layout.item_list_data, parent, false);
        return new ProductViewHolder( view );
    }


    /**
     * For each group, counts required groups into requiredCount, adds the group's default-selected
     * sub-items to its selectedCount, and sets its choose message from range and maxRange. It
     * reads specifications, so showItemDialog sets that field first.
     */
    private void initSpecifications() {
        for (Specifications spec : specifications) {
            if (spec.isRequired()) requiredCount++;
            for (SpecificationSubItem sub : spec.getList()) {
                boolean selected = sub.isIsDefaultSelected();
                if (selected) spec.setSelectedCount(spec.getSelectedCount() + 1);
            }
            spec.setChooseMessage(buildChooseMessage(spec.getRange(), spec.getMaxRange()));
        }
    }

    /**
     * Greys every dot, then colors the one at index. getChildAt returns null for an index past the
     * last dot, so an out-of-range page leaves all dots grey.
     */
    private void highlightDot(LinearLayout layout, int index) {
        if (layout.getChildCount() > 0) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                TextView dot = (TextView) layout.getChildAt(i);
                dot.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.color_app_gray_trans, null));
            }
            TextView activeDot = (TextView) layout.getChildAt(index);
            if (activeDot != null) {
                activeDot.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.color_logo, null));
            }
        }
    }

    /**
     * Looks up the item in the session's cart list by name, ignoring case, and returns the first
     * match's quantity as a string, or "0" when nothing matches. Callers compare the result with
     * "0" to decide between adding and changing a quantity. The last entry checked is left in
     * lastCartItem.
     */
    private String getItemQuantity(String itemName) {
        int qty = 0;
        for (int i = 0; i < cartSession.getItemsToAddToCart().size(); i++) {
            lastCartItem = cartSession.getItemsToAddToCart().get(i);
            if (lastCartItem.getName().equalsIgnoreCase(itemName)) {
                qty = lastCartItem.getQuantity();
                break;
            }
        }
        return String.valueOf(qty);
    }

    /**
     * Fetches the cart by its unique token. Both outcomes reset the session before
     * ResponseProcessor handles the response, and success also clears the origin. It then closes
     * the item dialog if it is open, clears isAdding, and updates the activity's cart count and
     * summary. On network failure only the progress dialog and isAdding are cleared, and the
     * dialog stays open.
     */
    private void refreshCart() {
        Retrofit retrofit = RetrofitClient.getRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<NewCartResponse> call = apiInterface.getCart(RetrofitClient.jsonObjectBody(buildCartRequest()));
        call.enqueue(new Callback<NewCartResponse>() {
            @Override
            public void onResponse(Call<NewCartResponse> call, Response<NewCartResponse> response) {
                AppUtils.dismissProgressDialog();
                if (response.body() != null && response.body().isSuccess()) {
                    cartSession.reset();
                    AppState.getInstance().setOrigin("");
                    responseHandler.handleCartResponse(response);
                } else {
                    cartSession.reset();
                    responseHandler.handleCartResponse(response);
                }
                // Only dismiss dialog if it's showing
                if (itemDialog.isShowing()) {
                    activity.updateCartSummary();
                    itemDialog.dismiss();
                    isDialogOpen = false;
                }
                isAdding = false;
                refreshActivity();
                refreshAfterChange();
            }

            @Override
            public void onFailure(Call<NewCartResponse> call, Throwable t) {
                AppLogger.handleThrowable("HOME_FRAGMENT", t);
                AppUtils.dismissProgressDialog();
                isAdding = false;
            }
        });
    }

    /**
     * Builds the hint shown under a specification group. Range 2 with maxRange 0 gives text_choose
     * with 2. Range 1 with maxRange 3 gives text_choose_to with 1 and 3. Range 0 with maxRange 2
     * gives text_choose_up_to with 2. Both 0, or any negative range, gives an empty string.
     */
    @SuppressLint("StringFormatInvalid")
    private String buildChooseMessage(int range, int maxRange) {
        if (maxRange == 0 && range > 0)
            return activity.getResources().getString(R.string.text_choose, range);
        if (range > 0 && maxRange > 0)
            return activity.getResources().getString(R.string.text_choose_to, range, maxRange);
        if (range == 0 && maxRange > 0)
            return activity.getResources().getString(R.string.text_choose_up_to, maxRange);
        return "";
    }

    /**
     * Asks whether to replace a cart that holds another store's items. It returns early while one
     * is already showing, so repeated taps do not stack dialogs. Yes clears the cart and adds
     * selectedItem again through clearCartAndAdd; No only dismisses.
     */
    private void showOtherStoreDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }

        confirmDialog = new YesNoDialog(this.activity, this.activity.getResources().getString(R.string.text_attention),
                this.activity.getResources().getString(R.string.msg_other_store_item_in_cart1),
                this.activity.getResources().getString(R.string.text_ok),
                this.activity.getResources().getString(R.string.text_cancel)) {
            @Override
            public void onYesClick() {
                clearCartAndAdd(selectedItem);
                confirmDialog.dismiss();
            }

            @Override
            public void onNoClick() {
                confirmDialog.dismiss();
            }
        };

        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * Builds a full-width, non-cancelable dialog at the bottom of the screen and parses the item
     * and store JSON. It fills in the current cart quantity, price, description and images, and
     * wires the buttons. It also sets specifications, unitPrice and currentPrice, which the add
     * path needs, and shares the specification adapter and list with the activity.
     */
    private void showItemDialog(JsonElement itemElement, String storeJson) {
        // Set first so the row click cannot open a second dialog while this one is being built or
        // shown.
        isDialogOpen = true;
        itemDialog = new Dialog( this.activity );
        itemDialog.setContentView( R.layout.dialog_choss_cart_item );
        // Because the dialog is not cancelable, it closes only through the cancel button or
        // through refreshCart, and both clear isDialogOpen.
        itemDialog.setCancelable( false );
        itemDialog.getWindow().setLayout( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        itemDialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
        itemDialog.getWindow().setGravity( Gravity.BOTTOM );

        increaseButton = itemDialog.findViewById(R.id.btnIncrease);
        decreaseButton = itemDialog.findViewById(R.id.btnDecrease);
        quantityText = itemDialog.findViewById(R.id.tvItemQuantity);
        final ImageView productImage = itemDialog.findViewById( R.id.ivProductImageD );
        final TextView nameText = (MyAppTitleFontTextView) itemDialog.findViewById( R.id.tvProductName );
        final View cancelButton = itemDialog.findViewById( R.id.cancel_action );
        final TextView descriptionText = itemDialog.findViewById( R.id.tvDescriptions );
        descriptionText.setTypeface( itemsLabelUnused );
        final TextView priceText = (MyAppTitleFontTextView) itemDialog.findViewById( R.id.tvProductPricingd );
        addButton = itemDialog.findViewById(R.id.btnAddItem);
        noteEditText = itemDialog.findViewById( R.id.etAddNote );
        final RecyclerView specsRecycler = itemDialog.findViewById( R.id.rcvSpecificationItem );
        final AutoScrollViewPager imagePager = itemDialog.findViewById( R.id.vwPagerDealsOfTheDayAds );
        final LinearLayout pagerDots = itemDialog.findViewById( R.id.llDealsOfTheDayAdsDots );

        Gson gson = new Gson();
        final ProductDetail storeDetail = gson.fromJson(storeJson, ProductDetail.class);
        final ProductItem item = gson.fromJson(itemElement, ProductItem.class);


        // The quantity text is set only when the item is already in the cart. Otherwise the
        // layout's own text stays.
        selectedQuantity = getItemQuantity(item.getName());
        if (!selectedQuantity.equals("0"))
            showQuantity(Integer.parseInt(selectedQuantity));

        // The shown price is the item price times the stored currency rate, passed to
        // formatTwoDecimalsFloor. For example, price 10 at rate 1.5 passes 15.0.
        priceText.setText(AppPreferences.getInstance(activity).getCurrencySymbol() + "\t" + AppUtils.formatTwoDecimalsFloor(AppPreferences.getInstance(activity).getCurrencyRate() * item.getPrice()));
        nameText.setText(item.getName().toString());
        if (item.getDetails().isEmpty()) {
            descriptionText.setVisibility(View.GONE);
        } else {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(item.getDetails().toString());
        }

        // When images exist, the static image is hidden, and a self-scrolling pager with one dot
        // per image is shown. Any RuntimeException from this setup is caught so the dialog still
        // opens.
        if (item.getImageUrl().size() > 0) {
            try {
                createPriceDots(pagerDots, item.getImageUrl().size());
                productImage.setVisibility(View.GONE);
                ImagePagerAdapter promoAdapter = new ImagePagerAdapter(this.activity, item.getImageUrl());
                imagePager.setAdapter(promoAdapter);
                imagePager.startAutoScroll();
                imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // The highlighted dot follows the page index while scrolling.
                        highlightDot(pagerDots, position);
                    }

                    @Override
                    public void onPageSelected(int position) {
                        if (dotIndex > cartSession.getTopAds().size()) {
                            highlightDot(pagerDots, dotIndex = 0);
                            ++dotIndex;
                            imagePager.setCurrentItem(0, true);
                        }
                    }
                });
            } catch (RuntimeException ex) {
                // ignore
            }
        }
        if (item.getImageUrl().size() > 0) {
            // Loads the first URL into the static image view, with full disk caching and a
            // no-image placeholder and fallback.
            RequestBuilder<Drawable> request = Glide.with(this.activity).load(item.getImageUrl().get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop();
            request.apply(new RequestOptions().placeholder(R.drawable.ic_no_image).fallback(R.drawable.ic_no_image)).into(productImage);
        }

        // Plus button. If the item is already in the cart, increaseItem raises and sends its local
        // quantity, and the text is read back from the session. If not, the tap goes through the
        // normal add path. The cart lookup matches by name but increaseItem matches by id, so both
        // must refer to the same entry for the change to apply.
        increaseButton.setOnClickListener(view -> {
            selectedQuantity = getItemQuantity(item.getName());
            if (!selectedQuantity.equals("0")) {
                increaseItem(cartSession.getItemsToAddToCart(), item.getId());
                selectedQuantity = getItemQuantity(item.getName());
            } else {
                handleAddToCart(item);
            }

            if(!selectedQuantity.equals("0")){
                showQuantity(Integer.parseInt(selectedQuantity));
            }
        });

        // Minus button. decreaseItem lowers or removes the entry, and the quantity text is read
        // back from the local session right away, before the server replies.
        decreaseButton.setOnClickListener(view -> {
            decreaseItem(cartSession.getItemsToAddToCart(), item.getId());
            selectedQuantity = getItemQuantity(item.getName());
            if (!selectedQuantity.equals("0"))
                showQuantity(Integer.parseInt(selectedQuantity));
        });

        // Cancel closes the dialog and rebinds all rows so their quantity badges match the
        // session. Clearing isDialogOpen lets rows open a dialog again.
        cancelButton.setOnClickListener(view -> {
            AppLogger.log("total11000--12-","1");
            itemDialog.dismiss();
            notifyDataSetChanged();
            isDialogOpen = false;
        });

        // Add goes through handleAddToCart. isDialogOpen is cleared at once, not when the response
        // arrives.
        addButton.setOnClickListener(view -> {

            handleAddToCart(item);
            isDialogOpen = false;
        });

        // Specifications and price are set before initSpecifications and setTotalPrice because
        // both read them. setTotalPrice stores currentPrice, which handleAddToCart needs to be
        // above zero.
        specifications = item.getSpecifications();
        unitPrice = item.getPrice();
        initSpecifications();
        setTotalPrice(unitPrice);
        // The cast needs the item's specification list to be an ArrayList; any other List type
        // throws ClassCastException.
        specsAdapter = new StoreSpecificationAdapter(this.activity, (ArrayList<Specifications>) specifications);
        specsRecycler.setLayoutManager(new LinearLayoutManager(this.activity));
        specsRecycler.setNestedScrollingEnabled(false);
        specsRecycler.setAdapter( specsAdapter );
        // selectSpecificationItem keeps one choice per one-of group on the activity's copies.
        activity.specificationAdapter = specsAdapter;
        activity.specifications = specifications;
        itemDialog.show();
    }

    /**
     * Stores the value as currentPrice, the figure handleAddToCart checks before adding, and logs
     * it.
     */
    private void setTotalPrice(Double value) {
        currentPrice = value;
        AppLogger.log("total11000x", String.valueOf(value));
        if (isPromotion && promotionPercent > 0) {
            double discounted = value.doubleValue() - value.doubleValue() * promotionPercent * 0.01D;
        }
    }

    /**
     * Posts the line to the remove endpoint. Success refreshes the cart, and failure logs the
     * error and still refreshes, so the session is reloaded from the server either way.
     * refreshCart dismisses the progress dialog on both of its outcomes.
     */
    private void removeItemFromCart(ItemtoAddCart cartItem) {
        AppUtils.showProgressDialog(this.activity, false);
        CartOrderNew cartOrder = new CartOrderNew();
        cartOrder.setCart_unique_token(prefs.getCartUniqueToken());
        cartOrder.setServerToken(prefs.getServerToken());
        cartOrder.setItem( cartItem );
        Retrofit retrofit = RetrofitClient.getRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<AddCartResponse> call = apiInterface.new_remove_item_from_cart(RetrofitClient.gsonBody(cartOrder));
        call.enqueue(new Callback<AddCartResponse>() {
            @Override
            public void onResponse(Call<AddCartResponse> call, Response<AddCartResponse> response) {
                if (response.body() != null && response.body().isSuccess()) {
                    AppLogger.log("REMOVe_ITEM_CART_ERROR", String.valueOf(response.body().getMessage()));
                    AppUtils.dismissProgressDialog();
                    refreshCart();
                }
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<AddCartResponse> call, Throwable t) {
                AppLogger.handleThrowable("PRODUCT_SPE_ACTIVITY", t);
                refreshCart();
            }
        });
    }
    /**
     * Writes to the dialog's quantity view, so showItemDialog must have found that view first.
     */
    private void showQuantity(int qty) {
        quantityText.setText(String.valueOf(qty));
    }

    /**
     * The clear request carries the cart token plus cart_id, the id stored through setCartId on
     * the last successful add or update. Only after the server confirms is the local session
     * reset, the cart marked checked out and the item added again with its specifications.
     */
    protected void clearCartAndAdd(final ProductItem item) {
        AppUtils.showProgressDialog(this.activity, false);
        ApiInterface apiInterface = RetrofitClient.getRetrofit().create(ApiInterface.class);
        JSONObject request = buildCartRequest();
        try {
            request.put("cart_id", cartSession.getCartId());
            Call<IsSuccessResponse> call = apiInterface.clearCart(RetrofitClient.jsonObjectBody(request));
            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    // The body is read only after checkResponse accepts the response.
                    if (responseHandler.checkResponse(response)) {
                        AppUtils.dismissProgressDialog();
                        if (response.body().isSuccess()) {
                            cartSession.reset();
                            refreshActivity();
                            // The checked-out mark is set after the reset and before the add, so
                            // the item is added to an emptied session.
                            cartSession.setCheckedOut(true);
                            addWithSpecifications(item);
                        } else {
                            AppUtils.showErrorCodeToast(response.body().getErrorCode(), activity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.handleThrowable("PRODUCT_SPE_ACTIVITY", t);
                    AppUtils.dismissProgressDialog();
                }
            });
        } catch (JSONException e) {
            AppLogger.logException(ProductSpecificationActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Scans the list for entries with the given id, and each matching entry is handled, not only
     * the first. A quantity above 1 is lowered locally and sent as an update, so 3 becomes 2. A
     * quantity of 1 or less makes the server remove the line.
     */
    public
    void decreaseItem(ArrayList<ItemtoAddCart> list, String itemId) {
        ItemtoAddCart temp = new ItemtoAddCart();
        for (int i = 0; i < list.size(); i++) {
            temp = list.get(i);
            if (temp.getId().equals(itemId)) {
                int qty = temp.getQuantity();
                if (qty > 1) {
                    temp.setQuantity(--qty);
                    updateCartItem(temp, false);
                } else {
                    removeItemFromCart(temp);
                }
            }
        }
    }

    /**
     * Returns a JSON object holding only cart_unique_token. refreshCart sends it as it is, and
     * clearCartAndAdd adds cart_id to it. A JSONException is logged, and the object is returned
     * without the token.
     */
    public JSONObject buildCartRequest() {
        JSONObject req = new JSONObject();
        try {
            req.put("cart_unique_token", prefs.getCartUniqueToken());
        } catch (JSONException e) {
            AppLogger.handleThrowable(BaseActivity.class.getName(), e);
        }
        return req;
    }
    /**
     * Raises the first entry with this id by one and recomputes its line total before sending the
     * update. With a promotion the unit price is discounted first: price 10.0, promotion 20 and a
     * new quantity of 3 give (10 - 10 * 20 * 0.01) * 3 = 24.0. Without a promotion the same case
     * gives 3 * 10.0 = 30.0. The local entry changes before the server replies, and an id with no
     * match changes nothing.
     */
    public void increaseItem(ArrayList<ItemtoAddCart> list, String itemId) {
        ItemtoAddCart temp = new ItemtoAddCart();
        for (int i = 0; i < list.size(); i++) {
            temp = list.get(i);
            if (temp.getId().equals(itemId)) {
                int newQty = temp.getQuantity() + 1;
                String storeId = temp.getStoreId();
                if (temp.isIs_promotion_available() && temp.getPromotion() > 0) {
                    temp.setQuantity(newQty);
                    double discountedPrice = temp.getPrice() - temp.getPrice() * temp.getPromotion() * 0.01D;
                    temp.setTotal_item_price(discountedPrice * temp.getQuantity());
                    updateCartItem(temp, false);
                } else {
                    temp.setQuantity(newQty);
                    temp.setTotal_item_price(temp.getQuantity() * temp.getPrice());
                    updateCartItem(temp, false);
                }
                break;
            }
        }
    }
    /**
     * Runs after a cart refresh. It calls getDiscount on the session and redraws the activity's
     * cart summary.
     */
    public void refreshAfterChange() {
        cartSession.getDiscount();
        activity.updateCartSummary();
    }

    /**
     * Recomputes the dialog total as unit price times quantity, plus each default-selected
     * sub-item's price times its qty, and stores the result through setTotalPrice. For example,
     * unit 8.0, quantity 2 and one sub-item at 1.5 with qty 2 give 16.0 + 3.0 = 19.0.
     */
    public void recalculateTotal() {
        totalPrice = unitPrice * quantity;
        for (Specifications spec : specifications) {
            for (SpecificationSubItem sub : spec.getList()) {
                if (sub.isIsDefaultSelected()) totalPrice += sub.getPrice() * sub.getQty();
            }

            if (spec.isRequired() && (spec.getSelectedCount() >= spec.getRange())) {
                if (spec.getMaxRange() == 0 || (spec.getSelectedCount() <= spec.getMaxRange()))
                    spec.getSelectedCount();
            }
        }

        setTotalPrice(totalPrice);
    }

    /**
     * Binds one row from the JSON at position in displayItems: first image, name, description,
     * cart quantity badge, price with any struck-through old price, provider rating and
     * availability. It also sets the click that opens the item dialog. A position past the end of
     * displayItems leaves the row as it was.
     */
    @Override
    public void onBindViewHolder(@NonNull final ProductAdapter.ProductViewHolder holder, final int position) {
        if(position < displayItems.size() ) {
            currentJson = displayItems.get(position).getAsJsonObject();
            currentItem = currentJson;
            // US symbols guarantee a dot as the decimal separator, which Float.parseFloat needs.
            // For example, 4.36 formats as 4.4.
            NumberFormat formatter = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));

            JsonArray imagesArray = displayItems.get(position).getAsJsonObject().getAsJsonArray("image_url");
            // Each item JSON must carry image_url as an array, because the check calls a method on
            // the result of getAsJsonArray.
            if (!imagesArray.isJsonNull() && imagesArray.size() > 0) {
                String imageUrl = imagesArray.get(0).getAsString();
                holder.productImage.setVisibility(View.VISIBLE);
                Glide.with(activity).load(imageUrl).centerCrop()
                        .placeholder(R.drawable.notfound_cat).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(holder.productImage );
            } else {
                holder.productImage.setVisibility(View.GONE);
            }

            holder.nameText.setText(currentJson.get("name").getAsString());
            String descText = currentJson.get("details").getAsString();
            if (!descText.isEmpty()) {
                holder.descriptionText.setVisibility(View.VISIBLE);
                holder.descriptionText.setText(currentJson.get("details").getAsString());
            } else {
                holder.descriptionText.setVisibility(View.GONE);
            }

            // The badge shows the session quantity for this item's name and is hidden at 0.
            String itemQty = getItemQuantity(currentJson.get("name").getAsString());
            if (!itemQty.equals("0")) {
                holder.addText.setText(getItemQuantity(currentJson.get("name").getAsString()));
                holder.addText.setVisibility(View.VISIBLE);
            } else {
                holder.addText.setVisibility(View.GONE);
            }

            if (currentJson.has("price")) {
                holder.priceText.setText(AppPreferences.getInstance(this.activity).getCurrencySymbol() + "\t " + AppUtils.formatTwoDecimalsFloor(AppPreferences.getInstance(this.activity).getCurrencyRate() * Double.parseDouble(currentJson.get("price").getAsString())));
                holder.ratingBar.setRating(Float.parseFloat(formatter.format(storeItems.getProvider_rate())));

                holder.oldPriceText.setVisibility(View.GONE);
                // With an active promotion, the price shows discounted and the full price is
                // struck through. For example, price 20 with promotion 15 gives 20 - 20 * 15 *
                // 0.01 = 17.0 before the currency rate. Without one, a non-null
                // item_price_without_offer above 0 is shown struck through beside the normal
                // price.
                if (currentJson.get("is_promotion_available").getAsBoolean() && currentJson.get("promotion").getAsInt() > 0) {
                    double discountedPrice = currentJson.get("price").getAsDouble() - currentJson.get("price").getAsDouble() * currentJson.get("promotion").getAsInt() * 0.01D;
                    holder.oldPriceText.setVisibility(View.VISIBLE);
                    holder.oldPriceText.setText(AppPreferences.getInstance(this.activity).getCurrencySymbol() + "\t" + AppUtils.formatTwoDecimalsFloor(AppPreferences.getInstance(this.activity).getCurrencyRate() * Double.parseDouble(currentJson.get("price").getAsString())));
                    holder.oldPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.priceText.setText(AppPreferences.getInstance(this.activity).getCurrencySymbol() + "\t" + AppUtils.formatTwoDecimalsFloor(AppPreferences.getInstance(this.activity).getCurrencyRate() * discountedPrice));
                } else if (currentJson.get("item_price_without_offer").isJsonNull()) {
                    holder.priceText.setText(AppPreferences.getInstance(this.activity).getCurrencySymbol() + "\t" + AppUtils.formatTwoDecimalsFloor(AppPreferences.getInstance(this.activity).getCurrencyRate() * Double.parseDouble(currentJson.get("price").getAsString())));
                } else if (Double.parseDouble(currentJson.get("item_price_without_offer").getAsString()) > 0.0D) {
                    holder.oldPriceText.setVisibility(View.VISIBLE);
                    holder.oldPriceText.setText(AppPreferences.getInstance(this.activity).getCurrencySymbol() + "\t" + AppUtils.formatTwoDecimalsFloor(AppPreferences.getInstance(this.activity).getCurrencyRate() * Double.parseDouble(currentJson.get("item_price_without_offer").getAsString())));
                    holder.oldPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }

            Boolean.getBoolean("isStoreClosed");
            // Opening hours are checked only for items in stock. An out-of-stock item gets an
            // empty availability text, which also blocks its click.
            if (currentJson.get("is_item_in_stock").getAsBoolean()) {
                holder.outOfStockText.setVisibility(View.GONE);
                holder.availabilityText.setVisibility(View.VISIBLE);
                holder.availabilityText.setTextColor(holder.defaultAvailabilityColor);
                // A missing or empty start time means always available. Otherwise the start and
                // end times are parsed at their last colon, the same way as the constructor's
                // time.
                if (TextUtils.equals(this.storeProduct.getStart_time(), null) || this.storeProduct.getStart_time().isEmpty()) {
                    holder.availabilityText.setText(R.string.text_available);
                } else {
                    int storeOpenTimeHour = Integer.parseInt(storeProduct.getStart_time().substring(0, storeProduct.getStart_time().lastIndexOf(":")));
                    int storeOpenTimeMin = Integer.parseInt(storeProduct.getStart_time().substring(storeProduct.getStart_time().lastIndexOf(":") + 1));
                    int storeCloseTimeHour = Integer.parseInt(storeProduct.getEnd_time().substring(0, storeProduct.getEnd_time().lastIndexOf(":")));
                    int storeCloseTimeMin = Integer.parseInt(storeProduct.getEnd_time().substring(storeProduct.getEnd_time().lastIndexOf(":") + 1));

                    int storeOpenTimeInMin = storeOpenTimeHour * 60 + storeOpenTimeMin;
                    int storeCloseTimeInMin = storeCloseTimeHour * 60 + storeCloseTimeMin;

                    // Both ends are inclusive: open 09:00 and close 21:30 give 540 to 1290, so a
                    // current time of 1290 still counts as available. When the close time is
                    // earlier than the open time, as with 22:00 to 02:00, no minute fits and the
                    // row shows unavailable.
                    if (currentMinutes >= storeOpenTimeInMin && currentMinutes <= storeCloseTimeInMin) {
                        holder.availabilityText.setText(R.string.text_available);
                    } else {
                        holder.availabilityText.setText(R.string.text_un_available);
                        holder.availabilityText.setTextColor(ResourcesCompat.getColor(this.activity.getResources(), R.color.grab_red, null));
                    }
                }
            } else {
                holder.availabilityText.setVisibility(View.GONE);
                holder.availabilityText.setText("");
                holder.outOfStockText.setVisibility(View.VISIBLE);
                holder.outOfStockText.setText(R.string.text_out_of_stock);
                holder.outOfStockText.setTextColor(ResourcesCompat.getColor(this.activity.getResources(), R.color.grab_red, null));
            }

            if (this.isUnavailable) {
                holder.availabilityText.setText(R.string.text_un_available);
                holder.availabilityText.setTextColor(ResourcesCompat.getColor(this.activity.getResources(), R.color.grab_red, null));
            }

            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click proceeds only when the shown text equals the available string.
                    // Rows that are outside opening hours, out of stock or flagged unavailable
                    // therefore ignore taps.
                    if (!holder.availabilityText.getText().equals(activity.getResources().getString(R.string.text_available))) {
                        return;
                    } else {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("update_item_index", -1);
                        jsonObject.addProperty("update_item_index_section", -1);
                        jsonObject.addProperty("isfood", true);

                        Intent intent = new Intent(v.getContext(), ProductSpecificationActivity.class);
                        lastRequestJson = jsonObject.toString();
                        Gson gson = new Gson();
                        // The intent extras carry the section JSON, the item JSON and the gas
                        // flag.
                        intent.putExtra("product_detail", gson.toJson(storeProduct));
                        intent.putExtra("product_item", gson.toJson(displayItems.get(position)));
                        intent.putExtra("is_gas", isGas);
                        ActivityOptions.makeCustomAnimation(activity, R.anim.slide_in_left, R.anim.slide_out_right);
                        // The promotion flag and percent are copied before showItemDialog runs.
                        // The position captured at bind time indexes displayItems as it is when
                        // the click happens.
                        isPromotion = displayItems.get(position).getAsJsonObject().get("is_promotion_available").getAsBoolean();
                        promotionPercent = displayItems.get(position).getAsJsonObject().get("promotion").getAsInt();

                        // isDialogOpen stops a second tap from stacking another dialog.
                        if (!isDialogOpen) {
                            showItemDialog(displayItems.get(position), gson.toJson(storeProduct));
                        }
                    }
                }
            });
        }
    }

    /**
     * Updates the activity's cart count badge.
     */
    public void refreshActivity() {
        activity.updateCartCount();
    }

    /**
     * Keeps items whose name contains the query, ignoring case, so "piz" keeps "Pizza". An empty
     * query restores allItems. The results replace displayItems and all rows are rebound.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String query = charSequence.toString();
                JsonArray matched;
                if (query.isEmpty()) {
                    matched = allItems;
                } else {
                    JsonArray filtered = new JsonArray();
                    for (int i = 0; i < allItems.size(); i++) {
                        JsonObject obj = allItems.get(i).getAsJsonObject();
                        if (obj.get("name").getAsString().toLowerCase().contains(query.toLowerCase())) {
                            filtered.add(obj);
                        }
                    }
                    matched = filtered;
                }
                FilterResults results = new FilterResults();
                results.values = matched;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                displayItems = (JsonArray) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // The row count follows displayItems, so it changes with each filter result.
        return displayItems.size();
    }

    /**
     * Declared as an inner class so it can use the adapter's typefaces.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView addText;
        ImageView productImage;
        TextView nameText;
        TextView priceText;
        TextView oldPriceText;
        MyFontTextView availabilityText;
        MyFontTextView outOfStockText;
        int defaultAvailabilityColor;
        RatingBar ratingBar;
        MyFontTextView descriptionText;
        LinearLayout itemContainer;

        public ProductViewHolder(@NonNull View v) {
            super( v );
            productImage = v.findViewById( R.id.ivProductImage );
            nameText = v.findViewById( R.id.tvProductName );
            nameText.setTypeface( nameTypeface );
            addText = v.findViewById(R.id.itemadd);

            priceText = v.findViewById(R.id.tvProductPricing);
            priceText.setTypeface(nameTypeface);
            oldPriceText = v.findViewById(R.id.tvitem_oldprice);
            oldPriceText.setTypeface(nameTypeface);
            availabilityText = v.findViewById(R.id.product_availability);
            // The layout's original availability color is saved so that rebinding can restore it
            // after the row was colored red.
            defaultAvailabilityColor = availabilityText.getCurrentTextColor();
            outOfStockText = v.findViewById(R.id.tvProductInIstock);
            descriptionText = v.findViewById(R.id.descriptionitem);
            descriptionText.setTypeface(itemsLabelUnused);
            // Strike-through is added here on top of the existing flags. onBindViewHolder sets it
            // again as the only flag whenever it shows an old price.
            oldPriceText.setPaintFlags(oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            ratingBar = v.findViewById(R.id.ratingBar);
            itemContainer = v.findViewById(R.id.product_lay_view);
        }
    }
}
