/*
 * Shows a pageable, filterable list of products as rows with price, offer percentage, sold-out
 * marker and in-cart quantity controls, and turns taps into cart requests sent with Retrofit.
 * Every add, quantity change or removal posts to the server and then re-fetches the whole cart
 * through refreshCart, which rebuilds the shared AppState cart and redraws the rows and the
 * activity's counters. Tapping a row's image fetches the full item and opens a dialog with an
 * image pager, colour and size pickers and quantity buttons. Two fields decide which product an
 * add refers to: a row add sets selectedProduct and clears item, and opening a detail item does
 * the reverse. When the cart already belongs to another store, or the store is locked, a
 * confirmation can clear the cart and then add the pending product again.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.BaseActivity;
import com.renlaro.rider.mart.EProductActivity;
import com.renlaro.rider.mart.ProductSpecificationActivity;
import com.renlaro.rider.mart.component.AutoScrollViewPager;
import com.renlaro.rider.mart.models.datamodels.Ads;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.CartOrderNew;
import com.renlaro.rider.mart.models.datamodels.CartProducts;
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

import app.dialog.YesNoDialog;
import location.LocationStore;
import app.network.ResponseProcessor;
import app.network.RetrofitClient;
import state.AppState;
import app.listeners.OnLoadMoreListener;
import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.models.ColorOption;
import app.models.SizeOption;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public abstract class ProductItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * The same object as context; the cart callbacks call updateCartCount and refreshCartCount on
     * it so its cart badge follows the server cart.
     */
    private EProductActivity activity;
    private ResponseProcessor apiHelper;
    private ArrayList<ProductItem> filteredItems;
    private Typeface exoTypeface;
    private Typeface interTypeface;
    /**
     * The list the rows are bound to; setItems and the filter's publishResults both replace it, so
     * positions always refer to the latest list.
     */
    private ArrayList<ProductItem> items;
    /**
     * Only its size is read, as the upper bound that stops the scroll listener from asking for
     * more pages.
     */
    private ArrayList<ProductItem> allItems;
    /**
     * getItemViewType returns this value for non-null entries and 0 for null ones, and
     * onCreateViewHolder inflates the loading row for anything other than this value.
     */
    private final int viewTypeItem = 1;
    private final int viewTypeLoading = 2;
    private Context context;
    /**
     * Set once the load-more listener has been called and cleared only by resetLoading, so
     * scrolling asks for one page at a time.
     */
    private boolean isLoading;
    private OnLoadMoreListener loadMoreListener;
    private int lastVisiblePosition;
    private int totalItemCount;
    public int minQuantity = 1;
    private String filterMode;
    private long lastUpdateTime;
    public AppPreferences preferences;
    private String storeId;
    /**
     * App-wide AppState singleton holding the cart items, cart id, store id and currency that
     * every cart method reads and refreshCart rebuilds.
     */
    public AppState cartManager;
    private double grandTotal;
    /**
     * Holds the last cart entry that getCartQuantity looked at, which is the matching entry when
     * one was found.
     */
    private ItemtoAddCart tempCartItem;
    private ProductFilter filter;
    private Handler slideHandler;
    private List<Ads> ads;
    private TextView[] dots;
    private RecyclerView recyclerView;
    /**
     * Index of the advertisement slide shown by slideHandler; it wraps back to 0 after the last
     * advertisement.
     */
    private int slideIndex = 0;
    /**
     * With 20 items loaded and the last visible position at 14, 20 <= 14 + 6 holds, so the next
     * page is requested.
     */
    private int loadMoreThreshold = 6;
    private int loadedPages = 0;
    /**
     * The item fetched by loadItemDetail for the detail dialog; a row add sets it to null so
     * clearCart re-adds only the row product.
     */
    private Item item;
    private Dialog productDialog;
    private String quantityText;
    private double totalPrice;
    private final int defaultOffset = 0;
    private boolean discountEnabled;
    private int discountPercent;
    /**
     * Set to true at the start of each add, and again when an add request fails.
     */
    boolean cartSyncPending = false;
    /**
     * Set by applyDiscount to the price before discount; the checkAndAdd methods only add a
     * product when it is above zero.
     */
    double itemPrice = 0;
    ProductItem selectedProduct = null;
    /**
     * Options of the product being added; calculateTotalPrice and the add methods sum the selected
     * sub-items, and the add methods change their prices for the length of one request.
     */
    private List<Specifications> specifications;
    private ArrayList<ColorOption> colors;
    private ColorAdapter colorAdapter;
    private ArrayList<SizeOption> sizes;
    private SizeAdapter sizeAdapter;
    private boolean isScheduled;
    private ScheduledExecutorService scheduler;

    /**
     * Builds one bullet per image, all gray, and then colours the bullet at selectedDot; a count
     * of 0 leaves the container as it was.
     */
    private void showDots(LinearLayout llDealsOfTheDayAdsDots, int dotsCount) {
        if (dotsCount > 0) {

            dots = new TextView[dotsCount];
            // Old bullets are removed first, so opening the dialog again does not append a second
            // row of dots.
            llDealsOfTheDayAdsDots.removeAllViews();

            for (int i = 0; i < dots.length; i++) {
                dots[i] = new TextView(context);
                dots[i].setText(Html.fromHtml("&#8226;"));
                dots[i].setTextSize(35);
                int gray = R.color.color_app_gray_trans;
                dots[i].setTextColor(androidx.core.content.res.ResourcesCompat.getColor(context.getResources(), gray, null));
                llDealsOfTheDayAdsDots.addView(dots[i]);
            }

            if (dots.length > 0) {
                dots[selectedDot].setTextColor(androidx.core.content.res.ResourcesCompat.getColor(context.getResources(), R.color.color_white, null));
            }
        }
    }

    /**
     * Posts the whole cart entry with its new quantity and total. On success the returned cart id
     * is stored; on success and on failure the cart is fetched again so local quantities match the
     * server.
     */
    private void updateCartItemQuantity(ItemtoAddCart cartItem, boolean addToRvCart) {
        AppUtils.showProgressDialog(context, false);
        CartOrderNew cart = new CartOrderNew();

        cart.setCart_unique_token(preferences.getCartUniqueToken());

        cart.setServerToken(preferences.getServerToken());
        cart.setItem(cartItem);
        Retrofit retrofit = RetrofitClient.getRetrofit();

        ApiInterface api_service = retrofit.create(ApiInterface.class);

        api_service.new_update_item_quantity(RetrofitClient.gsonBody(cart)).enqueue(new Callback<AddCartResponse>() {
            @Override
            public void onFailure(@NonNull Call<AddCartResponse> call, @NonNull Throwable t) {

                AppLogger.logError("PRODUCT_SPE_ACTIVITY", t);
                refreshCart();
            }

            @Override
            public void onResponse(@NonNull Call<AddCartResponse> call, @NonNull Response<AddCartResponse> response) {

                if (response.body() != null && response.body().isSuccess()) {
                    AppUtils.dismissProgressDialog();
                    // The server's cart id is stored through setCartId; clearCart later reads it
                    // back with getCartId as "cart_id".
                    cartManager.setCartId(response.body().getCartId());
                    refreshCart();
                }

                // Runs for every response, so the progress dialog also closes when the body is
                // null or reports failure.
                AppUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Wraps one new cart entry with the user id, cart token, server token, device type and
     * delivery destination, and posts it as a new cart line.
     */
    private void addItemToCart(ItemtoAddCart item) {
        AppUtils.showProgressDialog(context, false);
        CartOrderNew cart = new CartOrderNew();
        Destination destination = new Destination();
        // Coordinates are sent only when a location has been selected; the address on the next
        // lines is always sent.
        if (LocationStore.getInstance().getSelectedLocation() != null) {
            BrafoLocation brafoLocation = new BrafoLocation();
            brafoLocation.setLat(LocationStore.getInstance().getSelectedLocation().latitude);
            brafoLocation.setLng(LocationStore.getInstance().getSelectedLocation().longitude);
            destination.setLocation(brafoLocation);
        }
        cart.setUser_id(preferences.getUserId());
        destination.setAddress(LocationStore.getInstance().getAddress());
        cart.setCart_unique_token(preferences.getCartUniqueToken());

        cart.setServerToken(preferences.getServerToken());
        cart.setDestination(destination);
        cart.setDevice_type("android");
        cart.setItem(item);


        Retrofit retrofit = RetrofitClient.getRetrofit();

        ApiInterface api_service = retrofit.create(ApiInterface.class);

        api_service.addItemInCartNew(RetrofitClient.gsonBody(cart)).enqueue(new Callback<AddCartResponse>() {
            @Override
            public void onFailure(@NonNull Call<AddCartResponse> call, @NonNull Throwable t) {

                AppLogger.logError("PRODUCT_SPE_ACTIVITY", t);
                refreshCart();
                cartSyncPending = true;
            }

            @Override
            public void onResponse(@NonNull Call<AddCartResponse> call, @NonNull Response<AddCartResponse> response) {

                // A null body only closes the progress dialog; nothing is refreshed and no error
                // is shown.
                if (response.body() == null) {
                    AppUtils.dismissProgressDialog();
                    return;
                }
                if (response.body().isSuccess()) {
                    AppLogger.log(" checkValidCartItem11x", "163");
                    // A successful add marks the local cart as no longer dirty and stores the
                    // server's cart id before fetching the cart again.
                    preferences.setCartDirty(false);
                    cartManager.setCartId(response.body().getCartId());
                    AppUtils.dismissProgressDialog();
                    refreshCart();
                    activity.updateCartCount();

                } else {
                    AppUtils.dismissProgressDialog();
                    // A body that reports failure shows a toast for its error code and leaves the
                    // cart unchanged.
                    AppUtils.showErrorCodeToast(response.body().getErrorCode(), context);
                }
            }
        });
    }

    /**
     * Each selected sub-item's price is overwritten with price × qty while the request is built
     * and restored once it is sent, so price 5 and qty 2 add 10 on every pass.
     */
    private void addSelectedProductToCart() {
        // Records a cart change in progress, and the selected location and address go into the
        // shared cart before the request is built.
        cartSyncPending = true;
        if (LocationStore.getInstance().getSelectedLocation() != null) {
            cartManager.setLocation(LocationStore.getInstance().getSelectedLocation());
        }
        cartManager.setPickupNote(LocationStore.getInstance().getAddress());

        double itemTotalPriceWithoutQty = 0;
        // selectedSpecifications and originalPrices are filled in the same order, so index i of
        // one matches index i of the other when prices are restored.
        ArrayList<SpecificationSubItem> selectedSpecifications = new ArrayList<>();
        ArrayList<Double> originalPrices = new ArrayList<>();
        if (specifications != null) {
            for (Specifications specification : specifications) {
                List<SpecificationSubItem> items = specification.getList();
                for (SpecificationSubItem item : items) {
                    if (item.isIsDefaultSelected()) {
                        // An option priced 5 with quantity 2 adds 10 to the running total of all
                        // selected options.
                        itemTotalPriceWithoutQty = itemTotalPriceWithoutQty + (item.getPrice() * item.getQty());
                        originalPrices.add(item.getPrice());
                        item.setPrice(item.getPrice() * item.getQty());
                        selectedSpecifications.add(item);
                    }
                }

            }
        }


        ItemtoAddCart item = new ItemtoAddCart();
        item.setId(selectedProduct.getId());
        item.setUniqueId(selectedProduct.getUniqueId());
        item.setName(selectedProduct.getName());
        item.setQuantity(selectedQuantity);
        // An empty image list sends an empty image URL; otherwise only the first image is sent.
        if (selectedProduct.getImageUrl().isEmpty()) {
            item.setImageUrl("");

        } else {
            item.setImageUrl(selectedProduct.getImageUrl().get(0));
        }

        item.setSpecifications(selectedSpecifications);
        item.setPrice(selectedProduct.getPrice());
        item.setStoreId(selectedProduct.getStoreId());
        item.setProductId(selectedProduct.getProductId());
        item.setTotal_quantity(selectedProduct.getMaxItemQuantity());
        // The line total is the base price plus the options, without the item quantity: price 20
        // with options worth 10 gives 30.
        item.setTotal_item_price(selectedProduct.getPrice() + itemTotalPriceWithoutQty);
        item.setOrder_item_description("empty");
        item.setColor(preferences.getColor());
        item.setSize(preferences.getSize());
        addItemToCart(item);
        // Puts back the per-unit price of each option once addItemToCart has returned, so a later
        // pass multiplies from the original price again.
        for (int i = 0; i < selectedSpecifications.size(); i++) {
            selectedSpecifications.get(i).setPrice(originalPrices.get(i));
        }
    }

    /**
     * Does the same as addSelectedProductToCart but reads the product from the detail item that
     * loadItemDetail stored.
     */
    private void addDetailItemToCart() {

        cartSyncPending = true;
        if (LocationStore.getInstance().getSelectedLocation() != null) {
            cartManager.setLocation(LocationStore.getInstance().getSelectedLocation());
        }
        cartManager.setPickupNote(LocationStore.getInstance().getAddress());

        double itemTotalPriceWithoutQty = 0;
        ArrayList<SpecificationSubItem> selectedSpecifications = new ArrayList<>();
        ArrayList<Double> originalPrices = new ArrayList<>();
        if (specifications != null) {
            for (Specifications specification : specifications) {
                List<SpecificationSubItem> items = specification.getList();
                for (SpecificationSubItem item : items) {
                    if (item.isIsDefaultSelected()) {
                        itemTotalPriceWithoutQty = itemTotalPriceWithoutQty + (item.getPrice() * item.getQty());
                        originalPrices.add(item.getPrice());
                        item.setPrice(item.getPrice() * item.getQty());
                        selectedSpecifications.add(item);
                    }
                }

            }
        }


        // The local item is the new cart entry; this.item is the field holding the detail product
        // it is copied from.
        ItemtoAddCart item = new ItemtoAddCart();
        item.setId(this.item.getId());
        item.setUniqueId(this.item.getUniqueId());
        item.setName(this.item.getName());
        item.setQuantity(selectedQuantity);
        if (this.item.getImageUrl().isEmpty()) {
            item.setImageUrl("");

        } else {
            item.setImageUrl(this.item.getImageUrl().get(0));
        }

        item.setSpecifications(selectedSpecifications);
        item.setPrice(this.item.getPrice());
        item.setStoreId(this.item.getStoreId());
        item.setProductId(this.item.getProductId());
        item.setTotal_quantity(this.item.getMaxItemQuantity());
        // Detail product priced 40 with one option at 3 × 2 gives a line total of 46.
        item.setTotal_item_price(this.item.getPrice() + itemTotalPriceWithoutQty);
        item.setOrder_item_description("empty");
        item.setColor(preferences.getColor());
        item.setSize(preferences.getSize());
        addItemToCart(item);
        for (int i = 0; i < selectedSpecifications.size(); i++) {
            selectedSpecifications.get(i).setPrice(originalPrices.get(i));
        }
    }

    /**
     * With no store in the cart, the product is added when its price is above zero. With a store,
     * it is added only when the store is not locked and has the product's store id; every other
     * case shows the other-store dialog.
     */
    private void checkAndAddSelected() {
        if (TextUtils.isEmpty(cartManager.getCartStoreId())) {
            if (itemPrice > 0) {
                AppUtils.showProgressDialog(context, false);
                addSelectedProductToCart();
            }

        } else {

            if (!preferences.isStoreLocked()) {
                // TextUtils.equals also treats two null store ids as equal, which counts as the
                // same store here.
                if (TextUtils.equals(cartManager.getCartStoreId(), selectedProduct.getStoreId())) {
                    if (itemPrice > 0) {
                        addSelectedProductToCart();
                    }
                } else {
                    showOtherStoreDialog();
                }
            } else {
                showOtherStoreDialog();
            }
        }
    }

    /**
     * Same store check as checkAndAddSelected, but it compares against the detail item's store id
     * and adds through addDetailItemToCart.
     */
    private void checkAndAddDetailItem() {
        if (TextUtils.isEmpty(cartManager.getCartStoreId())) {
            if (itemPrice > 0) {
                AppUtils.showProgressDialog(context, false);
                addDetailItemToCart();
            }

        } else {

            if (!preferences.isStoreLocked()) {
                if (TextUtils.equals(cartManager.getCartStoreId(), item.getStoreId())) {
                    if (itemPrice > 0) {

                        addDetailItemToCart();
                    }
                } else {
                    showOtherStoreDialog();
                }
            } else {
                showOtherStoreDialog();
            }
        }
    }

    /**
     * Holds the progress bar for rows that stand for null entries while another page is loading.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar3);
        }
    }

    /**
     * Subclasses get whole-row taps with the adapter position of the row.
     */
    public abstract void onItemClick(View view, int position);

    /**
     * Finds the row views once per inflated row and applies the two fonts. The row itself is the
     * click listener that forwards to onItemClick.
     */
    protected class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView storeImage;

        ImageView soldOutImage;
        ImageView addImage;
        TextView nameText;
        TextView oldPriceText;
        TextView newPriceText;


        TextView percentageText;

        LinearLayout cartItemsLayout;

        MyFontTextView quantityView;
        MyFontTextView decreaseButton;
        MyFontTextView quantityAltView;
        MyFontTextView increaseButton;

        public ItemViewHolder(View view) {
            super(view);
            this.storeImage = (ImageView) view.findViewById(R.id.ivStoreImage);
            this.soldOutImage = (ImageView) view.findViewById(R.id.ivSoldOut);
            this.addImage = (ImageView) view.findViewById(R.id.img_btnAddItem);
            view.setOnClickListener(this);
            this.nameText = (TextView) view.findViewById(R.id.tvName);
            nameText.setTypeface(exoTypeface);
            this.quantityView = view.findViewById(R.id.tvItemQuantity);
            this.decreaseButton = (MyFontTextView) view.findViewById(R.id.btnDecrease_banaanka);
            this.quantityAltView = (MyFontTextView) view.findViewById(R.id.tvItemQuantity_banaanka);
            this.increaseButton = (MyFontTextView) view.findViewById(R.id.btnIncrease_banaanka);


            this.newPriceText = (TextView) view.findViewById(R.id.tvNewPrice);
            newPriceText.setTypeface(interTypeface);
            this.oldPriceText = (TextView) view.findViewById(R.id.tvOldPrice);
            oldPriceText.setTypeface(interTypeface);
            this.percentageText = view.findViewById(R.id.tvPercentage);
            this.cartItemsLayout = (LinearLayout) view.findViewById(R.id.layout_items_in_cart);
        }

        @Override
        public void onClick(View view) {
            // A click coming from the favourites view is not forwarded to onItemClick.
            if (view.getId() != R.id.ivFavourites)
                onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Reads the shared response helper, cart state and preferences singletons, loads both fonts
     * from assets and attaches the load-more scroll listener.
     */
    public ProductItemAdapter(EProductActivity activity, ArrayList<ProductItem> itemS, ArrayList<ProductItem> allItems, RecyclerView recyclerView) {

        this.context = activity;
        this.activity = activity;
        this.items = itemS;
        this.allItems = allItems;
        apiHelper = ResponseProcessor.getInstance();
        cartManager = AppState.getInstance();
        this.preferences = AppPreferences.getInstance(activity);


        // Formatting the current time and parsing it back gives a timestamp cut down to the fields
        // the clock format keeps.
        String dateString = apiHelper.clockTimeFormat.format(System.currentTimeMillis());


        this.exoTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Exo2-Light.ttf");
        interTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/inter.ttf");
        try {
            lastUpdateTime = apiHelper.clockTimeFormat.parse(dateString).getTime();
        } catch (ParseException e) {
            AppLogger.logException(ProductItemAdapter.class.getName(), e);
        }
        filteredItems = new ArrayList<>();
        initSlideHandler();

        // The listener is attached only for a LinearLayoutManager, or a subclass of it, because it
        // needs findLastVisibleItemPosition.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();

                    // Ask for the next page when the end of the list comes near
                    if (!isLoading && (totalItemCount <= lastVisiblePosition + loadMoreThreshold)) {
                        // A page is requested only when a listener is set and fewer rows are shown
                        // than allItems holds. isLoading stays true until the owner calls
                        // resetLoading.
                        if (loadMoreListener != null && totalItemCount < allItems.size()) {
                            loadMoreListener.onLoadMore();
                            isLoading = true;
                        }

                    }
                }
            });
        }
    }

    /**
     * Item rows use the items_list layout and every other view type uses the loading layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        if (viewType == viewTypeItem) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_list, parent, false);
            viewHolder = new ItemViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading2, parent, false);
            viewHolder = new LoadingViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Fetches the full cart for this cart token. On a response it clears the shared cart, lets the
     * response helper handle the reply, and redraws every row so quantities are read again.
     */
    private void refreshCart() {
        JSONObject jsonObject = createBaseRequest();
        Retrofit retrofit = RetrofitClient.getRetrofit();
        ApiInterface api_service = retrofit.create(ApiInterface.class);
        Call<NewCartResponse> call = api_service.getCart(RetrofitClient.jsonObjectBody(jsonObject));
        call.enqueue(new Callback<NewCartResponse>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onResponse(@NonNull Call<NewCartResponse> call, @NonNull Response<NewCartResponse> response) {
                AppUtils.dismissProgressDialog();
                // reset runs before handleCartResponse, so the shared cart afterwards comes only
                // from this response.
                cartManager.reset();
                apiHelper.handleCartResponse(response);
                AppLogger.log(" checkValidCartItem11x", "166");
                notifyDataSetChanged();

                activity.refreshCartCount();

            }

            @Override
            public void onFailure(@NonNull Call<NewCartResponse> call, @NonNull Throwable t) {

                AppLogger.logError("HOME_FRAGMENT", t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * The filter is rebuilt with the new list, because ProductFilter keeps its own copy taken when
     * it is created.
     */
    public void setItems(ArrayList<ProductItem> item) {
        this.items = item;
        this.filter = new ProductFilter(items);
    }

    private void updateCartCount() {

        countCartItems();
    }

    /**
     * Counts cart lines, not units: two product groups with 3 and 1 items give 4, whatever their
     * quantities are.
     */
    private int countCartItems() {
        int totalProducts = 0;
        for (CartProducts cartProducts : cartManager.getCartProducts()) {
            totalProducts = totalProducts + cartProducts.getItems().size();

        }
        return totalProducts;
    }

    /**
     * Each message moves slideIndex one step and scrolls to it; with 3 advertisements the index
     * goes 0, 1, 2 and then back to 0.
     */
    private void initSlideHandler() {
        slideHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (slideIndex == ads.size() - 1) {
                    slideIndex = 0;
                } else {
                    slideIndex++;
                }
                recyclerView.scrollToPosition(slideIndex);
            }
        };
    }

    public static final String TAG = ProductItemAdapter.class.getName();

    private YesNoDialog confirmDialog;

    /**
     * Shows at most one attention dialog at a time. OK clears the server cart, and clearCart then
     * adds the pending product; Cancel only closes the dialog.
     */
    private void showOtherStoreDialog() {
        if ((confirmDialog != null && confirmDialog.isShowing())) {
            return;
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        } else {
            confirmDialog = new YesNoDialog(context,
                            context.getResources().getString(R.string.text_attention),
                            context.getResources().getString(R.string.msg_other_store_item_in_cart1),
                            context.getResources().getString(R.string.text_ok),
                            context.getResources().getString(R.string.text_cancel)) {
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
            if (!confirmDialog.isShowing()) {
                confirmDialog.show();
            }
        }
    }

    /**
     * Builds a new dialog on each call from the current item: image pager with dots, colour and
     * size lists, name, quantity, price and description, and wires its buttons to the cart
     * methods.
     */
    private void showItemDetailDialog() {

        productDialog = new Dialog(context);

        productDialog.setContentView(R.layout.dialog_choss_cart_item);
        MyFontTextView btnIncrease = (MyFontTextView) productDialog.findViewById(R.id.btnIncrease);
        MyFontTextView btnDecrease = (MyFontTextView) productDialog.findViewById(R.id.btnDecrease);
        MyFontTextView tvItemQuantity = (MyFontTextView) productDialog.findViewById(R.id.tvItemQuantity);


        ImageView ivProductImage = (ImageView) productDialog.findViewById(R.id.ivProductImageD);
        MyAppTitleFontTextView tvProductName = (MyAppTitleFontTextView) productDialog.findViewById(R.id.tvProductName);

        ImageView cancelAction = productDialog.findViewById(R.id.cancel_action);

        TextView tvDescriptions = productDialog.findViewById(R.id.tvDescriptions);

        EditText etAddNote = productDialog.findViewById(R.id.etAddNote);
        etAddNote.setTypeface(exoTypeface);
        TextView tvNote = productDialog.findViewById(R.id.txnotestore);
        tvNote.setTypeface(interTypeface);

        tvProductName.setTypeface(exoTypeface);
        tvDescriptions.setTypeface(interTypeface);
        final AutoScrollViewPager pagerDealsOfTheDayAds = productDialog.findViewById(R.id.vwPagerDealsOfTheDayAds);

        final LinearLayout llDealsOfTheDayAdsDots = productDialog.findViewById(R.id.llDealsOfTheDayAdsDots);
        WebView simpleWebView = productDialog.findViewById(R.id.simpleWebView);
        LinearLayout layout_size = productDialog.findViewById(R.id.layout_size);

        RecyclerView rcvVariations = productDialog.findViewById(R.id.rcvVariations);
        RecyclerView rcvsize = productDialog.findViewById(R.id.rcvsize);
        LinearLayout layout_Colors = productDialog.findViewById(R.id.layout_Colors);


        MyAppTitleFontTextView tvProductPricing = (MyAppTitleFontTextView) productDialog.findViewById(R.id.tvProductPricingd);
        MyFontTextView btnAddItem = (MyFontTextView) productDialog.findViewById(R.id.btnAddItem);


        // New lists are made on each opening, so colours and sizes from an earlier item are not
        // carried over.
        colors = new ArrayList<>();
        sizes = new ArrayList<>();

        if (item != null) {


            try {

                if (item.getColors() != null) {

                    // The colour row and list are made visible only when the item has at least one
                    // colour; the first opening creates a horizontal ColorAdapter.
                    if (item.getColors().size() != 0) {

                        colors.addAll(item.getColors());
                        if (colors.size() > 0) {
                            layout_Colors.setVisibility(View.VISIBLE);
                            rcvVariations.setVisibility(View.VISIBLE);

                        }
                        // When an adapter already exists from an earlier opening, only
                        // notifyDataSetChanged is called on it.
                        if (colorAdapter != null) {
                            colorAdapter.notifyDataSetChanged();

                        } else {
                            rcvVariations.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                            rcvVariations.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                            colorAdapter = new ColorAdapter(colors, context);
                            rcvVariations.setAdapter(colorAdapter);
                        }

                    }
                }

                if (item.getSizes() != null) {


                    // Sizes follow the same rule as colours: the section is shown only when the
                    // item has sizes, and the first opening creates a horizontal SizeAdapter.
                    if (item.getSizes().size() != 0) {
                        sizes.addAll(item.getSizes());
                        if (sizes.size() > 0) {
                            layout_size.setVisibility(View.VISIBLE);
                            rcvsize.setVisibility(View.VISIBLE);

                        }
                        if (sizeAdapter != null) {

                            sizeAdapter.notifyDataSetChanged();

                        } else {
                            rcvsize.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                            rcvsize.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                            sizeAdapter = new SizeAdapter(sizes, context);
                            rcvsize.setAdapter(sizeAdapter);
                        }


                    }
                }


            } catch (Exception e) {

            }

            if (item.getImageUrl().size() > 0) {

                try {
                    // One dot is drawn per image before the pager gets its adapter, so
                    // highlightDot has a child for each page index.
                    showDots(llDealsOfTheDayAdsDots, item.getImageUrl().size());
                    ImagePagerAdapter adapter = new ImagePagerAdapter(context, item.getImageUrl());

                    pagerDealsOfTheDayAds.setAdapter(adapter);
                    pagerDealsOfTheDayAds.startAutoScroll();/*This line enable to auto scroll for imagepager view*/
                    pagerDealsOfTheDayAds.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            // The dot for the current page is coloured while the pages move, and
                            // the other dots go back to gray.
                            highlightDot(llDealsOfTheDayAdsDots, position);
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // When selectedDot passes the number of top advertisements in the cart
                            // state, it is reset. Dot 0 is highlighted, selectedDot ends at 1
                            // because of the post-increment, and the pager jumps back to its first
                            // page.
                            if (selectedDot > cartManager.getTopAds().size()) {
                                selectedDot = 0;
                                highlightDot(llDealsOfTheDayAdsDots, selectedDot++);
                                pagerDealsOfTheDayAds.setCurrentItem(0, true);
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });

                } catch (RuntimeException e) {

                }

            }


            tvProductName.setText(item.getName());
            // The quantity label changes only when the item is already in the cart; otherwise the
            // layout's own text stays.
            quantityText = getCartQuantity(item.getName());


            if (quantityText.equals("0")) {

            } else {
                tvItemQuantity.setText(String.valueOf(quantityText));
            }

            // When the shared cart has no currency yet, the stored currency symbol is used for it.
            if (cartManager.getCurrency().isEmpty())
                cartManager.setCurrency(preferences.getCurrencySymbol());
            // Called for its effect on itemPrice, which checkAndAddDetailItem requires to be above
            // zero; the discounted value it returns is not used.
            applyDiscount(item.getPrice());


            tvProductPricing.setText(cartManager.getCurrency() + "\t" + AppUtils.formatTwoDecimalsFloor(item.getPrice()));
            // The description uses details when present and otherwise detailsSo, turned from HTML
            // into plain text.
            if (!TextUtils.isEmpty(item.getDetails()) || !TextUtils.isEmpty(item.getDetailsSo())) {
                tvDescriptions.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(item.getDetails())) {
                    tvDescriptions.setText(Html.fromHtml(item.getDetails()).toString());
                } else if (!TextUtils.isEmpty(item.getDetailsSo())) {
                    tvDescriptions.setText(Html.fromHtml(item.getDetailsSo()).toString());
                }
            }
            if (item.getImageUrl().size() != 0) {

                Glide.with(context).load(item.getImageUrl().get(0)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).centerCrop().apply(new RequestOptions().placeholder(R.drawable.ic_no_image).fallback(R.drawable.ic_no_image)).into(ivProductImage);

            }


            // Updates the totalPrice field from the item price, selectedQuantity and the selected
            // options.
            calculateTotalPrice();
        }

        productDialog.setCancelable(true);

        // The window size is set after setContentView so the dialog fills the width and wraps its
        // content height.
        productDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        productDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // An item already in the cart is incremented locally and on the server; an item not yet in
        // the cart goes through the store check and is added with selectedQuantity.
        btnIncrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                quantityText = getCartQuantity(item.getName());
                if (!quantityText.equals("0")) {
                    increaseItemQuantity(cartManager.getItemsToAddToCart(), item.getId());
                } else {
                    checkAndAddDetailItem();
                }
                // increaseItemQuantity changes the local quantity before its request returns, so
                // the label shows the new count at once; a first add shows up only after the cart
                // is fetched again.
                quantityText = getCartQuantity(item.getName());
                if (quantityText.equals("0")) {
                } else {
                    tvItemQuantity.setText(String.valueOf(quantityText));
                }

                activity.refreshCartCount();

            }
        });

        // Redraws the list before closing, so rows show quantities changed inside the dialog.
        cancelAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                notifyDataSetChanged();
                productDialog.dismiss();

            }
        });

        btnDecrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // At quantity 1 this removes the cart line; above 1 it lowers the quantity by one.
                decreaseItemQuantity(cartManager.getItemsToAddToCart(), item.getId());
                quantityText = getCartQuantity(item.getName());
                if (quantityText.equals("0")) {

                } else {
                    tvItemQuantity.setText(String.valueOf(quantityText));
                }

                activity.refreshCartCount();


            }
        });

        // Adds the item through the store check, updates the label and counters, and closes the
        // dialog.
        btnAddItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                checkAndAddDetailItem();
                quantityText = getCartQuantity(item.getName());
                if (quantityText.equals("0")) {

                } else {
                    tvItemQuantity.setText(String.valueOf(quantityText));
                }

                refreshTotals();
                productDialog.dismiss();

            }
        });

        if (!productDialog.isShowing())
            productDialog.show();

    }

    /**
     * Always stores the undiscounted price in itemPrice. With the discount on and 10 percent, a
     * price of 200 returns 200 − 20 = 180; otherwise the price comes back unchanged.
     */
    private Double applyDiscount(Double itemPrice) {
        this.itemPrice = itemPrice;
        if (discountEnabled && discountPercent > 0) {
            double discount = (0.01 * discountPercent) * itemPrice;
            return itemPrice - discount;
        } else {
            return itemPrice;
        }
    }

    /**
     * Posts the cart entry to be removed. On success the cart is fetched again, the counters are
     * redrawn and the rows are redrawn; a failure fetches the cart again too.
     */
    private void removeItemFromCart(ItemtoAddCart cartItem) {
        AppUtils.showProgressDialog(context, false);
        CartOrderNew cart = new CartOrderNew();

        cart.setCart_unique_token(preferences.getCartUniqueToken());

        cart.setServerToken(preferences.getServerToken());
        cart.setItem(cartItem);
        Retrofit retrofit = RetrofitClient.getRetrofit();

        ApiInterface api_service = retrofit.create(ApiInterface.class);

        api_service.new_remove_item_from_cart(RetrofitClient.gsonBody(cart)).enqueue(new Callback<AddCartResponse>() {
            @Override
            public void onFailure(@NonNull Call<AddCartResponse> call, @NonNull Throwable t) {

                AppLogger.logError("PRODUCT_SPE_ACTIVITY", t);
                refreshCart();
            }

            @Override
            public void onResponse(@NonNull Call<AddCartResponse> call, @NonNull Response<AddCartResponse> response) {

                if (response.body() != null && response.body().isSuccess()) {
                    AppLogger.log("REMOVe_ITEM_CART_ERROR", String.valueOf(response.body().getMessage()));
                    AppUtils.dismissProgressDialog();
                    refreshCart();
                    activity.refreshCartCount();

                    notifyDataSetChanged();

                }

                AppUtils.dismissProgressDialog();
            }
        });

    }

    /**
     * Sends the cart id kept by setCartId. On success the local cart is reset and the pending
     * products are added again. A row add clears item and opening a detail item clears
     * selectedProduct, so only the product last chosen is added.
     */
    protected void clearCart() {
        AppUtils.showProgressDialog(context, false);
        Retrofit retrofit = RetrofitClient.getRetrofit();
        ApiInterface api_service = retrofit.create(ApiInterface.class);
        JSONObject obj = createBaseRequest();
        try {
            // The cart id sent is the one stored by the last successful add or quantity update.
            obj.put("cart_id", cartManager.getCartId());

            api_service.clearCart(RetrofitClient.jsonObjectBody(obj)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onFailure(@NonNull Call<IsSuccessResponse> call, @NonNull Throwable t) {
                    AppLogger.logError("PRODUCT_SPE_ACTIVITY", t);
                    AppUtils.dismissProgressDialog();
                }

                @Override
                public void onResponse(@NonNull Call<IsSuccessResponse> call, @NonNull Response<IsSuccessResponse> response) {
                    // Only a response accepted by the response helper is read further. A success
                    // resets the shared cart and counters before the pending product is added.
                    if (apiHelper.checkResponse(response)) {
                        AppUtils.dismissProgressDialog();
                        if (response.body().isSuccess()) {
                            cartManager.reset();
                            activity.updateCartCount();
                            activity.refreshCartCount();


                            if (selectedProduct != null) {
                                addSelectedProductToCart();
                            }
                            if (item != null) {
                                addDetailItemToCart();
                            }

                        } else {
                            AppUtils.showErrorCodeToast(response.body().getErrorCode(), context);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLogger.logException(ProductSpecificationActivity.class.getSimpleName(), e);
        }
    }

    // Quantity in the cart of the item with this name, as text; "0" when it is not in the cart
    private String getCartQuantity(String title) {
        int quantity = 0;
        for (int i = 0; i < cartManager.getItemsToAddToCart().size(); i++) {
            tempCartItem = cartManager.getItemsToAddToCart().get(i);
            // Names are compared ignoring case and the first match wins, so two cart lines with
            // the same name report the first line's quantity.
            if (tempCartItem.getName().equalsIgnoreCase(title)) {
                quantity = tempCartItem.getQuantity();
                break;
            }
        }
        return quantity + "";
    }

    /**
     * Works on a copy of the list taken at construction. A blank query returns the whole copy; any
     * other query fills a new list on each run.
     */
    private class ProductFilter extends Filter {
        private ArrayList<ProductItem> items;

        ProductFilter(ArrayList<ProductItem> items) {

            this.items = new ArrayList<>();
            // The copy is made once here, so later changes to the adapter's list do not reach the
            // filter until setItems builds a new one.
            synchronized (this) {
                this.items.addAll(items);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence s) {
            String str = s.toString();
            FilterResults filterResults = new FilterResults();
            // A blank query returns the stored copy itself, so publishing it puts the unfiltered
            // list back in the rows.
            if (str == null || str.trim().length() <= 0) {
                synchronized (this) {
                    filterResults.values = this.items;
                    filterResults.count = this.items.size();
                }
            } else {
                str = str.trim();
                ArrayList<ProductItem> filteredItems = new ArrayList<>();


                if (TextUtils.equals(filterMode, context.getResources().getString(R.string.text_item))) {
                    for (ProductItem itemObj : this.items) {
                    }
                } else if (!TextUtils.equals(filterMode, context.getResources().getString(R.string.text_tag))) {
                    // When filterMode is null, both TextUtils.equals checks fail and this branch
                    // runs. Matching ignores case, so query "chi" keeps a product named "Chips".
                    for (ProductItem itemObj : this.items) {

                        if (itemObj.getName().toUpperCase().contains(str.toUpperCase())) {
                            filteredItems.add(itemObj);
                        }
                    }
                }
                filterResults.count = filteredItems.size();
                filterResults.values = filteredItems;
            }
            return filterResults;
        }


        @Override
        protected void publishResults(CharSequence str, FilterResults filterResults) {
            // With a non-blank query this is the list built by that filtering run.
            ProductItemAdapter.this.items = (ArrayList) filterResults.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Finds the first cart line with this id, raises its quantity by one, works out its new line
     * total and posts it. It also records the line's store id.
     */
    public void increaseItemQuantity(ArrayList<ItemtoAddCart> cartItems, String id) {
        ItemtoAddCart temp = new ItemtoAddCart();
        for (int i = 0; i < cartItems.size(); i++) {
            temp = cartItems.get(i);
            if (temp.getId().equals(id)) {
                int count = temp.getQuantity() + 1;
                storeId = temp.getStoreId();
                // In the promotion branch the total uses the promoted price. Price 100,
                // promotion 10 and quantity 2 give 90 × 2 = 180.
                if (temp.isIs_promotion_available() && temp.getPromotion() > 0) {

                    double totalItemPrice = temp.getPrice() - (temp.getPrice() * temp.getPromotion() * 0.01);


                    temp.setQuantity(count);
                    temp.setTotal_item_price(totalItemPrice * temp.getQuantity());
                    updateCartItemQuantity(temp, false);
                } else {
                    // Without a promotion the total is quantity × price, so price 100 at quantity
                    // 3 gives 300.
                    temp.setQuantity(count);
                    temp.setTotal_item_price(temp.getQuantity() * temp.getPrice());
                    updateCartItemQuantity(temp, false);
                }
                break;
            }
        }
        // Runs even when no line matched, so the counters are always redrawn.
        refreshTotals();
    }

    /**
     * Lowers the quantity of each cart line with this id by one, or removes the line when its
     * quantity is 1. The loop has no break, so every line with the id is handled.
     */
    public void decreaseItemQuantity(ArrayList<ItemtoAddCart> cartItems, String id) {
        ItemtoAddCart temp = new ItemtoAddCart();
        for (int i = 0; i < cartItems.size(); i++) {
            temp = cartItems.get(i);
            if (temp.getId().equals(id)) {

                int count = temp.getQuantity();

                if (count > 1) {
                    temp.setQuantity(count - 1);
                    if (temp.isIs_promotion_available() && temp.getPromotion() > 0) {
                        // With a 20 percent promotion, price 50 and quantity going from 3 to 2,
                        // the total is (50 − 10) × 2 = 80.
                        temp.setTotal_item_price((temp.getPrice() - (temp.getPrice() * temp.getPromotion() * 0.01)) * temp.getQuantity());
                    } else {
                        temp.setTotal_item_price(temp.getQuantity() * temp.getPrice());
                    }
                    updateCartItemQuantity(temp, false);
                } else {

                    removeCartItem(temp);

                }
            }
        }
        refreshTotals();
    }

    /**
     * Called after quantity changes so the activity's cart count is redrawn from the shared cart.
     */
    public void refreshTotals() {
        grandTotal = cartManager.getDiscount();

        activity.refreshCartCount();

        updateCartCount();
    }

    /**
     * The owner calls this after a new page is added; until then the scroll listener sends no
     * further load-more calls.
     */
    public void resetLoading() {
        isLoading = false;
    }

    public ArrayList<ProductItem> getItems() {
        return items;
    }

    /**
     * The filter is created on first use with a copy of the rows as they are then; setItems
     * replaces it later.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ProductFilter(items);
        }
        return (Filter) this.filter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int i) {
        // Null entries get view type 0, which onCreateViewHolder turns into a loading row.
        return items.get(i) != null ? viewTypeItem : 0;
    }

    /**
     * Quantity given to every new cart entry built by the add methods.
     */
    private int selectedQuantity = 1;

    /**
     * Index of the highlighted image dot, read by showDots and changed by the pager listener.
     */
    int selectedDot = 0;

    /**
     * A null specifications list leaves the total at price × quantity. Price 50 × quantity 1
     * plus one selected option at 5 × 2 gives 60.
     */
    public void calculateTotalPrice() {
        totalPrice = item.getPrice() * selectedQuantity;
        if (specifications == null) return;

        for (Specifications spec : specifications) {
            for (SpecificationSubItem subItem : spec.getList()) {
                if (subItem.isIsDefaultSelected())
                    totalPrice += subItem.getPrice() * subItem.getQty();
            }
            if (spec.isRequired()) {
                if (spec.getSelectedCount() >= spec.getRange()) {
                    if (spec.getMaxRange() == 0 || spec.getSelectedCount() <= spec.getMaxRange()) {
                        spec.getSelectedCount();
                    }
                }
            }
        }

    }

    /**
     * Starts each cart request with only the cart token; refreshCart sends it as it is and
     * clearCart adds the cart id.
     */
    public JSONObject createBaseRequest() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cart_unique_token", preferences.getCartUniqueToken());

        } catch (JSONException e) {
            AppLogger.logError(BaseActivity.class.getName(), e);
        }
        return obj;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        new DecimalFormat("##");

        if (viewHolder instanceof ItemViewHolder) {
            final ItemViewHolder holder = (ItemViewHolder) viewHolder;

            ProductItem product = items.get(i);

            // When there is more than one image, the row shows the second image; otherwise it
            // shows the first. Nothing loads when images are turned off in preferences.
            if (!product.getImageUrl().isEmpty()) {
                AppLogger.log("STORE_IMG1", product.getImageUrl().get(0));
                if (product.getImageUrl().size() > 1) {
                    if (AppPreferences.getInstance(context).isImagesEnabled()) {
                        Glide.with(context).load(product.getImageUrl().get(1)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).centerCrop().apply(new RequestOptions().placeholder(R.drawable.notfound_cat).fallback(R.drawable.notfound_cat)).into(holder.storeImage);
                    }

                } else {
                    if (AppPreferences.getInstance(context).isImagesEnabled()) {
                        Glide.with(context).load(product.getImageUrl().get(0)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).centerCrop().apply(new RequestOptions().placeholder(R.drawable.notfound_cat).fallback(R.drawable.notfound_cat)).into(holder.storeImage);
                    }
                }
            }

            // A total quantity below 1, including 0, marks the product as sold out.
            if (product.getTotal_quantity() < 1) {
                holder.soldOutImage.setVisibility(View.VISIBLE);
                holder.soldOutImage.setImageResource(R.drawable.sold);
            } else {
                holder.soldOutImage.setVisibility(View.GONE);
            }
            // The offer percentage is taken from the two base prices: 80 without offer and 60 now
            // give (80 − 60) / 80 × 100 = 25% off. Only the displayed prices are multiplied by the
            // currency rate.
            if (product.getItemPriceWithoutOffer() > product.getPrice()) {
                holder.newPriceText.setVisibility(View.VISIBLE);
                holder.oldPriceText.setVisibility(View.VISIBLE);
                holder.percentageText.setVisibility(View.VISIBLE);
                float discount = (float) ((product.getItemPriceWithoutOffer() - product.getPrice()) / product.getItemPriceWithoutOffer() * 100);//calculate percentage here
                holder.oldPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.newPriceText.setText(
                    AppPreferences.getInstance(context).getCurrencySymbol() + "\t" + AppUtils.formatTwoDecimalsFloor(product.getPrice() *
                        AppPreferences.getInstance(context).getCurrencyRate()));
                holder.oldPriceText.setText(
                    AppPreferences.getInstance(context).getCurrencySymbol() + "\t" + AppUtils.formatTwoDecimalsFloor(product.getItemPriceWithoutOffer() *
                        AppPreferences.getInstance(context).getCurrencyRate()));
                holder.percentageText.setText(AppUtils.formatTwoDecimalsFloor(discount) + "% " + context.getResources().getString(R.string.text_off));
            } else {
                // Without an offer, only the current price is shown, converted with the currency
                // rate.
                holder.newPriceText.setVisibility(View.VISIBLE);

                holder.newPriceText.setText(
                    AppPreferences.getInstance(context).getCurrencySymbol() + "\t" + AppUtils.formatTwoDecimalsFloor(product.getPrice() *
                        AppPreferences.getInstance(context).getCurrencyRate()));
                holder.oldPriceText.setVisibility(View.GONE);
                holder.percentageText.setVisibility(View.GONE);
            }

            holder.nameText.setText(product.getName());


            quantityText = getCartQuantity(product.getName());


            // Makes this row's product the pending one, clears any detail item, sets itemPrice and
            // the options, and then runs the store check before adding.
            holder.addImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedProduct = product;
                    item = null;
                    applyDiscount(selectedProduct.getPrice());
                    specifications = product.getSpecifications();
                    checkAndAddSelected();

                }
            });
            // A tap on the image fetches the full item and, on success, opens the detail dialog.
            holder.storeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    loadItemDetail(product.getId());

                }
            });
            holder.decreaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The row label is updated only while a quantity is found; a line being
                    // removed keeps its last label until the cart is fetched again and the rows
                    // are redrawn.
                    decreaseItemQuantity(cartManager.getItemsToAddToCart(), product.getId());

                    quantityText = getCartQuantity(product.getName());

                    if (quantityText.equals("0")) {

                    } else {
                        holder.quantityAltView.setText(String.valueOf(quantityText));
                    }
                }
            });

            holder.increaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    increaseItemQuantity(cartManager.getItemsToAddToCart(), product.getId());
                    quantityText = getCartQuantity(product.getName());

                    if (quantityText.equals("0")) {

                    } else {
                        holder.quantityAltView.setText(String.valueOf(quantityText));
                    }
                }
            });

            quantityText = getCartQuantity(product.getName());

            // The in-cart controls are hidden for products that are not in the cart and show the
            // quantity for those that are.
            if (quantityText.equals("0")) {
                holder.cartItemsLayout.setVisibility(View.GONE);

            } else {
                holder.cartItemsLayout.setVisibility(View.VISIBLE);
                holder.quantityAltView.setText(String.valueOf(quantityText));
            }
        } else {

            ((LoadingViewHolder) viewHolder).progressBar.setIndeterminate(true);

        }


    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Fetches one item by id. Only a successful HTTP reply with success set and an item stores
     * that item, clears selectedProduct and opens the dialog; the progress dialog is closed in
     * every case.
     */
    public void loadItemDetail(String id) {

        AppUtils.showProgressDialog(context, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("item_id", id);
            AppLogger.log(" item_idx", id);
        } catch (JSONException e) {
            AppLogger.logError("STORES_ACTIVITY", e);
        }

        Retrofit retrofit = RetrofitClient.getRetrofit();
        ApiInterface api_service = retrofit.create(ApiInterface.class);
        Call<EItemsDetailResponse> call = api_service.getEItemsListDetail(RetrofitClient.jsonObjectBody(jsonObject));
        call.enqueue(new Callback<EItemsDetailResponse>() {
            @Override
            public void onResponse(Call<EItemsDetailResponse> call, Response<EItemsDetailResponse> response) {
                if (response.isSuccessful()) {

                    if (response.body().getSuccess()) {
                        if (response.body().getItem() != null) {
                            item = response.body().getItem();
                            selectedProduct = null;
                            specifications = item.getSpecifications();
                            showItemDetailDialog();

                        }
                    }
                }

                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<EItemsDetailResponse> call, Throwable t) {

                AppUtils.dismissProgressDialog();


            }
        });

    }

    /**
     * Public entry point that removes the cart line on the server and then fetches the cart again.
     */
    public void removeCartItem(ItemtoAddCart tempCartItem) {
        removeItemFromCart(tempCartItem);
    }

    /**
     * Grays every dot and then colours the one at position: with 3 dots and position 1, only the
     * middle dot gets the logo colour.
     */
    private void highlightDot(LinearLayout llDealsOfTheDayAdsDots, int position) {


        if (llDealsOfTheDayAdsDots.getChildCount() > 0) {
            int gray = R.color.color_app_gray_trans;
            for (int i = 0; i < llDealsOfTheDayAdsDots.getChildCount(); i++) {
                ((TextView) llDealsOfTheDayAdsDots.getChildAt(i)).setTextColor(androidx.core.content.res.ResourcesCompat.getColor(context.getResources(), gray, null));
            }

            TextView childTextView = ((TextView) llDealsOfTheDayAdsDots.getChildAt(position));
            // getChildAt returns null for a position past the last dot, so no dot is coloured in
            // that case.
            if (childTextView != null) {
                int logoRed = R.color.color_logo;
                childTextView.setTextColor(androidx.core.content.res.ResourcesCompat.getColor(context.getResources(), logoRed, null));
            }
        }
    }

    /**
     * Does nothing unless a schedule is running. Otherwise it asks the scheduler to stop and waits
     * up to 60 seconds, then forces it to stop and waits up to 60 more, so the calling thread can
     * block for up to two minutes.
     */
    public void stopScheduler() {
        if (isScheduled) {
            AppLogger.log(TAG, "Schedule Stop");
            scheduler.shutdown();
            try {
                if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow(); // Cancel currently executing tasks
                    // Wait a while for tasks to respond to being cancelled
                    if (!scheduler.awaitTermination(60, TimeUnit.SECONDS))
                        AppLogger.log(TAG, "Pool did not terminate");
                }
            } catch (InterruptedException ie) {
                AppLogger.logException(ProductItemAdapter.TAG, ie);
                // Cancel again if the current thread was interrupted
                scheduler.shutdownNow();
                // Preserve interrupt status
                Thread.currentThread().interrupt();
            }
            // Cleared after shutdown, so a second call does nothing.
            isScheduled = false;
        }
    }

}
