/*
 * Shows product search results, each a JSON object with name, store_name, price, image_url and
 * _id, as rows in a RecyclerView. Tapping a row with a positive price fetches that item's details
 * from the server and opens a dialog with an image pager, description, quantity stepper, price and
 * note field. Adding from the dialog posts the item and its selected specification sub-items to
 * the cart endpoint, then refetches the cart and opens the cart screen. If the cart belongs to
 * another store, a yes/no dialog offers to clear it, and on success the same item is added again.
 * The dialog views, the loaded item, quantity, unitPrice and isAddingToCart are adapter fields
 * shared by all these steps, so one item dialog is handled at a time.
 */
package app.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.BaseActivity;
import com.renlaro.rider.mart.ECartActivity;
import com.renlaro.rider.mart.HomeActivity;
import com.renlaro.rider.mart.ProductSpecificationActivity;
import com.renlaro.rider.mart.Searchctivity;
import com.renlaro.rider.mart.component.AutoScrollViewPager;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.CartOrderNew;
import com.renlaro.rider.mart.models.datamodels.Destination;
import com.renlaro.rider.mart.models.datamodels.Item;
import com.renlaro.rider.mart.models.datamodels.ItemtoAddCart;
import com.renlaro.rider.mart.models.datamodels.ProductItem;
import com.renlaro.rider.mart.models.datamodels.SpecificationSubItem;
import com.renlaro.rider.mart.models.datamodels.Specifications;
import com.renlaro.rider.mart.models.responsemodels.AddCartResponse;
import com.renlaro.rider.mart.models.responsemodels.EItemsDetailResponse;
import com.renlaro.rider.mart.models.responsemodels.IsSuccessResponse;
import com.renlaro.rider.mart.models.responsemodels.NewCartResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;

import androidx.core.content.res.ResourcesCompat;
import app.dialog.YesNoDialog;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import location.LocationStore;
import app.network.ResponseProcessor;
import app.network.RetrofitClient;
import state.AppState;
import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.AppUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchItemsAdapter extends RecyclerView.Adapter<SearchItemsAdapter.ItemViewHolder> {

    /**
     * Dialog views, bound by showItemDialog each time it opens; updateAddButton and showQuantity
     * write to them, so they must be bound before those run.
     */
    MyFontTextView quantityText;
    MyFontTextView addToCartButton;
    MyFontTextView decreaseButton;
    MyFontTextView increaseButton;
    EditText noteInput;
    public AppState session;
    /**
     * Item loaded by loadItemDetails; recalculateTotal, addItemWithSpecs and handleAddToCart read
     * it without a null check, so they run only after a successful detail load.
     */
    private Item item;
    private Typeface lightFont;
    private Typeface regularFont;
    private ArrayList<JsonObject> items;
    private Context context;
    private Searchctivity activity;
    private TextView[] dotViews;
    /**
     * Specification groups of the loaded item; their sub-items marked default-selected are the
     * ones priced and sent to the cart.
     */
    private List<Specifications> specifications;
    private ItemtoAddCart cartItem;
    private YesNoDialog clearCartDialog;
    private ResponseProcessor cartHandler;
    AppPreferences prefs;
    private Dialog itemDialog;
    /**
     * Set by refreshCart from the session's discount value.
     */
    private double cartSubtotal;
    /**
     * Read by updateAddButton; the discount applies only when hasDiscount is true and
     * discountPercent is above 0.
     */
    private boolean hasDiscount;
    private int discountPercent;
    /**
     * Units of the open item; showItemDialog resets it to 1 and decreaseQuantity keeps it at 1 or
     * more.
     */
    private int quantity = 1;
    private int pageIndex = 0;
    private double itemTotal = 0;
    private ProductItem selectedProduct;
    /**
     * Base price of the open item, 0 until a detail load; handleAddToCart adds only when it is
     * above 0.
     */
    double unitPrice = 0.0;
    JsonObject product;
    JsonObject store;
    /**
     * Quantity of the tapped item already in the session cart, as text; "0" means no match was
     * found.
     */
    private String cartQuantity = "0";
    /**
     * Guard against repeated add taps; set by addItemWithSpecs and cleared when the add or cart
     * fetch finishes.
     */
    boolean isAddingToCart = false;
    /**
     * Index of the dot that createDots draws in white; it must stay below the number of images.
     */
    int selectedDot = 0;

    /**
     * The context and activity are the same search screen. Both fonts are loaded from assets once
     * here and reused by every view holder.
     */
    public SearchItemsAdapter(ArrayList<JsonObject> data, Searchctivity context) {
        this.items = data;
        this.context = context;
        activity = context;
        cartHandler = ResponseProcessor.getInstance();
        session = AppState.getInstance();
        prefs = AppPreferences.getInstance(context);
        lightFont = Typeface.createFromAsset(context.getAssets(), "fonts/Exo2-Light.ttf");
        regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/inter.ttf");
    }

    /**
     * Greys every dot, then colors the one at position. getChildAt returns null for an index past
     * the end, so the null check skips an out-of-range position.
     */
    private void highlightDot(LinearLayout dotsLayout, int position) {
        if (dotsLayout.getChildCount() > 0) {
            for (int i = 0; i < dotsLayout.getChildCount(); i++) {
                TextView dot1 = (TextView) dotsLayout.getChildAt(i);
                dot1.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_gray_trans, null));
            }
            TextView dot = (TextView) dotsLayout.getChildAt(position);
            if (dot != null) {
                dot.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_logo, null));
            }
        }
    }

    /**
     * Scans the session cart in order and returns the first entry whose name matches ignoring
     * case. For example, "Milk" matches "milk"; with no match the result is "0". The loop also
     * leaves the cartItem field pointing at the last entry it checked.
     */
    private String getCartQuantity(String name) {
        int quantities = 0;
        for (int i = 0; i < session.getItemsToAddToCart().size(); i++) {
            cartItem = session.getItemsToAddToCart().get(i);
            if (cartItem.getName().equalsIgnoreCase(name)) {
                quantities = cartItem.getQuantity();
                break;
            }
        }
        return quantities + "";
    }

    /**
     * Posts the cart token to load the server cart. A response is passed to cartHandler, then the
     * item dialog is closed, the guard cleared and the cart screen opened; a failure only logs and
     * clears the guard.
     */
    private void fetchCart() {
        ApiInterface service = RetrofitClient.getRetrofit().create(ApiInterface.class);
        JSONObject js = buildCartTokenJson();
        service.getCart(RetrofitClient.jsonObjectBody(js)).enqueue(new Callback<NewCartResponse>() {
            @Override
            public void onFailure(Call<NewCartResponse> call, Throwable t) {
                AppLogger.error("HOME_FRAGMENT", t);
                AppUtils.dismissProgressDialog();
                isAddingToCart = false;
            }

            @Override
            public void onResponse(Call<NewCartResponse> call, Response<NewCartResponse> response) {
                AppUtils.dismissProgressDialog();
                cartHandler.handleCartResponse(response);
                AppLogger.debug(" item_idx1", "166");
                // itemDialog is set by showItemDialog, which always runs before any add, so it is
                // non-null here.
                if (itemDialog.isShowing()) {
                    AppLogger.debug(" item_idx1", "167");
                    itemDialog.dismiss();
                }
                isAddingToCart = false;
                openCart();
            }
        });
    }

    private void increaseQuantity() {
        showQuantity(++quantity);
        recalculateTotal();
    }

    /**
     * Returns early while a clear-cart dialog is already showing, so repeated taps do not stack
     * dialogs. Yes starts clearCart, which adds the pending item after the cart is emptied.
     */
    private void showClearCartDialog() {
        if (clearCartDialog != null && clearCartDialog.isShowing()) {
            return;
        }
        if (clearCartDialog != null && clearCartDialog.isShowing()) {
            return;
        }
        clearCartDialog = new YesNoDialog(activity, activity.getResources().getString(R.string.text_attention),
                activity.getResources().getString(R.string.msg_other_store_item_in_cart1),
                activity.getResources().getString(R.string.text_ok), activity.getResources().getString(R.string.text_cancel)) {

            @Override
            public void onYesClick() {
                clearCart();
                clearCartDialog.dismiss();
            }

            @Override
            public void onNoClick() {
                clearCartDialog.dismiss();
            }
        };
        if (!clearCartDialog.isShowing())
            clearCartDialog.show();
    }

    /**
     * A new Dialog is built on every call and quantity goes back to 1. All view fields are bound
     * before any price method runs, since updateAddButton writes to addToCartButton.
     */
    private void showItemDialog() {
        itemDialog = new Dialog(activity);
        quantity = 1;
        itemDialog.setContentView(R.layout.dialog_choss_cart_item);
        increaseButton = itemDialog.findViewById(R.id.btnIncrease);
        decreaseButton = itemDialog.findViewById(R.id.btnDecrease);
        quantityText = itemDialog.findViewById(R.id.tvItemQuantity);
        ImageView imgPrduct = itemDialog.findViewById(R.id.ivProductImageD);
        MyAppTitleFontTextView tvProductName = itemDialog.findViewById(R.id.tvProductName);
        ImageView disMiss = itemDialog.findViewById(R.id.cancel_action);
        TextView tvDescriptions = itemDialog.findViewById(R.id.tvDescriptions);
        WebView simpleWebView = itemDialog.findViewById(R.id.simpleWebView);
        AutoScrollViewPager vwPagerDealsOfTheDayAds = itemDialog.findViewById(R.id.vwPagerDealsOfTheDayAds);
        LinearLayout llDealsOfTheDayAdsDots = itemDialog.findViewById(R.id.llDealsOfTheDayAdsDots);
        MyAppTitleFontTextView tvProductPricingd = itemDialog.findViewById(R.id.tvProductPricingd);
        addToCartButton = itemDialog.findViewById(R.id.btnAddItem);
        noteInput = itemDialog.findViewById(R.id.etAddNote);

        if (item != null) {
            // Display images
            if (item.getImageUrl().size() > 0) {
                try {
                    // One dot is created per image, so dot positions line up with pager pages.
                    createDots(llDealsOfTheDayAdsDots, item.getImageUrl().size());
                    vwPagerDealsOfTheDayAds.setAdapter(new ImagePagerAdapter(context, item.getImageUrl()));
                    vwPagerDealsOfTheDayAds.startAutoScroll();
                    vwPagerDealsOfTheDayAds.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            // Dots follow the scroll, using the page that is scrolling out of view
                            // as the position.
                            highlightDot(llDealsOfTheDayAdsDots, position);
                        }

                        @Override
                        public void onPageSelected(int position) {
                            if (selectedDot > session.getTopAds().size()) {
                                selectedDot = 0 + 1;
                                highlightDot(llDealsOfTheDayAdsDots, 0);
                                vwPagerDealsOfTheDayAds.setCurrentItem(0, true);
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                } catch (RuntimeException re) {
                    Log.d("sss2", re.getMessage());
                }

            }
            tvProductName.setText(item.getName());
            // Shows the quantity already in the cart, but the quantity field used for totals and
            // the add request still starts at 1.
            if (!cartQuantity.equals("0")) {
                quantityText.setText(String.valueOf(cartQuantity));
            }
            // Falls back to the stored currency symbol when the session has none yet.
            if (session.getCurrency().isEmpty()) {
                session.setCurrency(prefs.getCurrencySymbol());
            }
            // Sets unitPrice to the base price; recalculateTotal below then relabels the button
            // with the full total.
            updateAddButton(item.getPrice());

            tvProductPricingd.setText(session.getCurrency() + "	" + AppUtils.formatTwoDecimalsFloor(item.getPrice()));

            // Details are preferred; detailsSo is loaded only when details is empty. Both are
            // loaded into the WebView as HTML.
            if (!TextUtils.isEmpty(item.getDetails()) || !TextUtils.isEmpty(item.getDetailsSo())) {
                simpleWebView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.getDetails())) {
                    simpleWebView.loadData(item.getDetails(), "text/html", null);
                } else if (!TextUtils.isEmpty(item.getDetailsSo())) {
                    simpleWebView.loadData(item.getDetailsSo(), "text/html", null);
                }
            }
            // The first image URL also fills the header image, with a placeholder shown while
            // loading and on error.
            if (item.getImageUrl().size() != 0) {
                Glide.with(activity)
                        .load(item.getImageUrl().get(0))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions().placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image))
                        .into(imgPrduct);
            }
            recalculateTotal();
        }

        itemDialog.setCancelable(true);
        itemDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseQuantity();
            }
        });
        disMiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemDialog.dismiss();
            }
        });
        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseQuantity();
            }
        });
        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAddToCart();
            }
        });
        // Shown only if not already visible.
        if(!itemDialog.isShowing())
            itemDialog.show();
    }

    /**
     * Stores the undiscounted price in unitPrice, then writes the label. With a discount the shown
     * price is reduced; for example, 20 percent of 10 gives 10 - 20 * 0.01 * 10 = 8. The value is
     * appended as a raw double, not formatted.
     */
    private void updateAddButton(Double price) {
        unitPrice = price;
        if (hasDiscount && discountPercent > 0) {
            price -= discountPercent * 0.01 * price;
            addToCartButton.setText("Add cart \t" + AppPreferences.getInstance(context).getCurrencySymbol() + "\t" + price);
        } else {
            addToCartButton.setText("Add cart \t" + AppPreferences.getInstance(context).getCurrencySymbol() + "\t" + price);
        }
    }

    private void showQuantity(int quantity) {
        quantityText.setText(String.valueOf(quantity));
    }

    /**
     * Clears old dots before adding new ones, so reopening the dialog does not double them.
     * Nothing changes when size is 0.
     */
    private void createDots(LinearLayout llDealsOfTheDayAdsDots, int size) {
        if (size > 0) {
            dotViews = new TextView[size];
            llDealsOfTheDayAdsDots.removeAllViews();

            for (int i = 0; i < dotViews.length; i++) {
                dotViews[i] = new TextView(context);
                dotViews[i].setText(Html.fromHtml("&#8226;"));
                dotViews[i].setTextSize(35);
                dotViews[i].setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_gray_trans, null));
                llDealsOfTheDayAdsDots.addView(dotViews[i]);
            }
            if (dotViews.length > 0)
                dotViews[selectedDot].setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_white, null));
        }
    }

    /**
     * Builds the add request with user id, cart token, server token, device type and destination.
     * The coordinates go in only when a location is known; the address is always set.
     */
    private void addItemToCart(ItemtoAddCart cartItem) {
        AppUtils.showProgressDialog(activity, false);

        CartOrderNew cart = new CartOrderNew();
        Destination destination = new Destination();
        if (LocationStore.getInstance().getLocation() != null) {
            BrafoLocation brafoLocation = new BrafoLocation();
            brafoLocation.setLat(LocationStore.getInstance().getLocation().latitude);
            brafoLocation.setLng(LocationStore.getInstance().getLocation().longitude);
            destination.setLocation(brafoLocation);
        }
        cart.setUser_id(prefs.getUserId());
        destination.setAddress(LocationStore.getInstance().getAddress());
        cart.setCart_unique_token(prefs.getCartToken());
        cart.setServerToken(prefs.getServerToken());
        cart.setDestination(destination);
        cart.setDevice_type("android");
        cart.setItem(cartItem);

        ApiInterface service = RetrofitClient.getRetrofit().create(ApiInterface.class);
        service.addItemInCartNew(RetrofitClient.gsonBody(cart)).enqueue(new Callback<AddCartResponse>() {
            @Override
            public void onFailure(Call<AddCartResponse> call, Throwable t) {
                AppLogger.error("PRODUCT_SPE_ACTIVITY", t);
                fetchCart();
                isAddingToCart = true;
            }

            @Override
            public void onResponse(Call<AddCartResponse> call, Response<AddCartResponse> response) {
                // A missing body or an unsuccessful result ends the add: the guard is cleared, the
                // progress dialog closed, and an error toast shown when a body exists.
                if (response.body() == null || !response.body().isSuccess()) {
                    isAddingToCart = false;
                    AppUtils.dismissProgressDialog();
                    if (response.body() != null) {
                        AppUtils.showErrorCodeToast(response.body().getErrorCode(), activity);
                    }
                    return;
                }
                AppLogger.debug(" item_idx1", "163");
                // On success the cart is marked unsynced and the returned cart id is kept in the
                // session; clearCart later sends that id.
                prefs.setCartSynced(false);
                session.setCartId(response.body().getCartId());
                AppUtils.dismissProgressDialog();
                fetchCart();
            }
        });
    }

    /**
     * Sets isAddingToCart before anything else, so further add taps are ignored until a response
     * arrives. Each selected sub-item is sent as a copy whose price is price times qty.
     * For example, price 2 with qty 3 is sent as 6 and adds 6 to specTotal. The objects held
     * in specifications, which recalculateTotal also reads, keep their own prices.
     */
    private void addItemWithSpecs() {
        isAddingToCart = true;
        AppLogger.debug(" item_idx1", "16");
        // The session location is updated only when one is known; otherwise it keeps its previous
        // value.
        if (LocationStore.getInstance().getLocation() != null) {
            session.setLocation(LocationStore.getInstance().getLocation());
        }
        session.setPickupNote(LocationStore.getInstance().getAddress());
        ArrayList<SpecificationSubItem> selectedItems = new ArrayList<>();
        double specTotal = 0;
        for (Specifications spec : specifications) {
            List<SpecificationSubItem> items = spec.getList();
            for (SpecificationSubItem subItem : items) {
                if (subItem.isIsDefaultSelected()) {
                    specTotal += subItem.getPrice() * subItem.getQty();
                    SpecificationSubItem selected = new Gson().fromJson(new Gson().toJson(subItem), SpecificationSubItem.class);
                    selected.setPrice(subItem.getPrice() * subItem.getQty());
                    selectedItems.add(selected);
                }
            }
        }
        // Sub-item prices are not multiplied by quantity. For example, price 10, specTotal 6 and
        // quantity 2 send a total_item_price of 16 with quantity 2.
        ItemtoAddCart itemToAdd = new ItemtoAddCart();
        itemToAdd.setId(item.getId());
        itemToAdd.setUniqueId(item.getUniqueId());
        itemToAdd.setName(item.getName());
        itemToAdd.setQuantity(quantity);
        // Sends the first image URL, or an empty string when the item has none.
        if (item.getImageUrl().isEmpty())
            itemToAdd.setImageUrl("");
        else
            itemToAdd.setImageUrl(item.getImageUrl().get(0));
        itemToAdd.setSpecifications(selectedItems);
        itemToAdd.setPrice(item.getPrice());
        itemToAdd.setStoreId(item.getStoreId());
        itemToAdd.setProductId(item.getProductId());
        itemToAdd.setTotal_quantity(item.getMaxItemQuantity());
        itemToAdd.setTotal_item_price(item.getPrice() + specTotal);
        itemToAdd.setOrder_item_description(noteInput.getText().toString());
        addItemToCart(itemToAdd);
    }  
    /**
     * getCartStoreId is compared with the item's store id, so it holds the store of the current
     * cart. An empty note, or online mode, adds directly. A logged-in offline user adds only for
     * the same store. Any other case asks to clear the cart first. Every add path also needs no
     * add in progress and unitPrice above 0.
     */
    private void handleAddToCart() {
        if (TextUtils.isEmpty(session.getCartStoreId())) {
            if (!isAddingToCart && unitPrice > 0) {
                addItemWithSpecs();
            }
        } else if (prefs.isLoggedIn() && !HomeActivity.isOnlineMode) {
            if (TextUtils.equals(session.getCartStoreId(), item.getStoreId())) {
                if (!isAddingToCart && unitPrice > 0) {
                    addItemWithSpecs();
                }
            } else {
                showClearCartDialog();
            }
        } else if (HomeActivity.isOnlineMode) {
            if (!isAddingToCart && unitPrice > 0) {
                addItemWithSpecs();
            }
        } else {
            showClearCartDialog();
        }
    }

    /**
     * Ignores taps at 1, so quantity never drops below 1.
     */
    private void decreaseQuantity() {
        if (quantity > 1) {
            showQuantity(--quantity);
            recalculateTotal();
        }
    }

    /**
     * Returns {"cart_unique_token": token}; a JSONException is logged and the object is returned
     * as built so far.
     */
    public JSONObject buildCartTokenJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("cart_unique_token", prefs.getCartToken());
        } catch (JSONException e) {
            AppLogger.error(BaseActivity.class.getName(), e);
        }
        return json;
    }

    /**
     * Rebinds the list only when it has rows.
     */
    public void refreshCart() {
        cartSubtotal = session.getDiscount();
        session.getItemsToAddToCart().size();
        if (items.size() > 0) {
            resetSelections();
            notifyDataSetChanged();
        }
    }

    /**
     * CLEAR_TOP brings an existing cart screen forward and closes the screens above it, instead of
     * stacking a second one.
     */
    protected void openCart() {
        Intent intent = new Intent(activity, ECartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Posts the item id for details. Only a successful HTTP response with success true and an item
     * fills the fields and opens the dialog; the progress dialog is closed in every outcome.
     */
    public void loadItemDetails(String data) {
        AppUtils.showProgressDialog(activity, false);

        JSONObject js = new JSONObject();

        try {
            js.put("item_id", data);
            AppLogger.debug(" item_idx", data);

        } catch (JSONException e) {
            AppLogger.error("STORES_ACTIVITY", e);
        }
        ApiInterface service = RetrofitClient.getRetrofit().create(ApiInterface.class);
        service.getEItemsListDetail(RetrofitClient.jsonObjectBody(js)).enqueue(new Callback<EItemsDetailResponse>() {
            @Override
            public void onFailure(Call<EItemsDetailResponse> call, Throwable t) {
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onResponse(Call<EItemsDetailResponse> call, Response<EItemsDetailResponse> response) {

                if (response.isSuccessful()) {
                    // A successful HTTP response with success false or no item shows the server
                    // error code instead.
                    if (!response.body().getSuccess() || response.body().getItem() == null) {
                        AppUtils.showErrorCodeToast(response.body().getErrorCode(), activity);
                    } else {

                        item = response.body().getItem();
                        store = response.body().getStore();
                        product = response.body().getProduct();
                        specifications = item.getSpecifications();
                        showItemDialog();

                    }

                }
                AppUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * The total is the base price times quantity plus each selected sub-item's price times its own
     * qty, not multiplied by item quantity. For example, price 10, quantity 2 and one sub-item of
     * 2 with qty 3 give 20 + 6 = 26.
     */
    public void recalculateTotal() {
        itemTotal = item.getPrice() * quantity;
        for (Specifications spec : specifications) {
            List<SpecificationSubItem> items = spec.getList();

            for (SpecificationSubItem subItem : items) {
                if (subItem.isIsDefaultSelected()) {
                    itemTotal += subItem.getPrice() * subItem.getQty();
                }
            }

            if (spec.isRequired()) {
                if (spec.getSelectedCount() >= spec.getRange()) {
                    if (spec.getMaxRange() != 0 && spec.getSelectedCount() > spec.getMaxRange()) {
                        continue;
                    }
                    spec.getSelectedCount();
                }
            }
        }
        // updateAddButton overwrites unitPrice with the total it is given, so the base price is
        // saved and restored to keep unitPrice as the single-unit price.
        double price = unitPrice;
        updateAddButton(itemTotal);
        unitPrice = price;

    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Each key is read only when present, so rows from sparse results show only the fields
        // they have.
        JsonObject obj = items.get(position).getAsJsonObject();
        if (obj.has("name")) {
            holder.nameText.setText(obj.get("name").getAsString());
        }
        if (obj.has("store_name")) {
            holder.storeNameText.setText(obj.get("store_name").getAsString());
        }
        // The shown price is the stored currency rate times the raw price. For example, rate 2 and
        // price "3.5" give 7.0 before two-decimal formatting. An empty price string leaves the
        // text unchanged.
        if (obj.has("price")) {
            if (!obj.get("price").getAsString().isEmpty())
                holder.priceText.setText(AppPreferences.getInstance(context).getCurrencySymbol() + "	" +
                        AppUtils.formatTwoDecimalsFloor(AppPreferences.getInstance(context).getCurrencyRate() * Double.parseDouble(obj.get("price").getAsString())));
        }
        if (obj.has("image_url")) {
            // Loads only the first image URL, center-cropped, with a placeholder while loading.
            if (obj.get("image_url").getAsJsonArray().size() != 0) {
                Glide.with(context).load(obj.get("image_url").getAsJsonArray().get(0).getAsString())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .centerCrop().placeholder(R.drawable.ic_no_image)
                        .into(holder.productImage);
            }
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a non-empty price above 0 opens details; a price of "0" shows the "Invalid"
                // toast. The row's JSON object is captured, so the listener uses the data bound at
                // this position.
                if (!obj.get("price").getAsString().isEmpty() && Double.parseDouble(obj.get("price").getAsString()) > 0) {
                    // Records the cart quantity by name before the detail request, so the dialog
                    // can show it once details arrive.
                    cartQuantity = getCartQuantity(obj.get("name").getAsString());
                    loadItemDetails(obj.get("_id").getAsString());
                } else {
                    AppUtils.showMessageCodeStringToast("Invalid", context);
                }
            }
        });

    }
    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached; RecyclerView attaches it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_items_list, parent, false);
        return new ItemViewHolder(view);
    }
    public void resetSelections() {
    }



    @Override
    public int getItemCount() {

        return items.size();
    }

    /**
     * Sends the cart token plus the cart id that addItemToCart stored via setCartId. On success
     * the session is reset, the list is refreshed, and the pending item is added again through
     * addItemWithSpecs.
     */
    protected void clearCart() {

        AppUtils.showProgressDialog(activity, false);
        ApiInterface service = RetrofitClient.getRetrofit().create(ApiInterface.class);
        JSONObject json = buildCartTokenJson();
        try {
            // Adds the session cart id to the token JSON. A JSONException from put skips the
            // request and is only logged, leaving the progress dialog shown.
            json.put("cart_id", session.getCartId());

            service.clearCart(RetrofitClient.jsonObjectBody(json)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.error("PRODUCT_SPE_ACTIVITY", t);
                    AppUtils.dismissProgressDialog();
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    if (cartHandler.checkResponse(response)) {
                        AppUtils.dismissProgressDialog();
                        if (response.body().isSuccess()) {
                            // The session is reset before refreshCart, so the refresh reads the
                            // cleared discount. addItemWithSpecs then reuses the item, quantity,
                            // specifications and note still held in the adapter fields.
                            session.reset();
                            resetSelections();
                            refreshCart();
                            addItemWithSpecs();
                        } else {
                            AppUtils.showErrorCodeToast(response.body().getErrorCode(), activity);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLogger.warn(ProductSpecificationActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Inner class, so it can use the fonts loaded by the outer adapter's constructor: the light
     * font for the name and the regular one for store name and price.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public MyFontTextView nameText, storeNameText, priceText;
        public ImageView productImage;

        public ItemViewHolder(View view) {
            super(view);
            productImage = view.findViewById(R.id.searchImage);
            nameText = view.findViewById(R.id.tvItemName);
            nameText.setTypeface(lightFont);
            storeNameText = view.findViewById(R.id.store_name);
            storeNameText.setTypeface(regularFont);
            priceText = view.findViewById(R.id.tvIprice);
            priceText.setTypeface(regularFont);
        }
    }
}
