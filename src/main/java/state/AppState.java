/*
 * Holds the app's shared shopping state in one eagerly created object reached through getInstance:
 * cart contents, catalogue and ad lists, checkout details, addresses and delivery locations.
 * Callers work through plain getters and setters, and the list getters return the field itself
 * rather than a copy, so a change one caller makes is seen by every other holder of the instance.
 * Many methods are aliases over a single field, such as the several names for the delivery point,
 * the cart address and the order schedule, so writing through one name changes what all the others
 * return. reset and its aliases clear the cart and location data and restore the default address
 * and location.
 */
package state;

import com.renlaro.rider.mart.models.datamodels.Addresses;
import com.renlaro.rider.mart.models.datamodels.Ads;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.Cart;
import com.renlaro.rider.mart.models.datamodels.CartProducts;
import com.renlaro.rider.mart.models.datamodels.CategoryLists;
import com.renlaro.rider.mart.models.datamodels.Deals;
import com.renlaro.rider.mart.models.datamodels.Deliveries;
import com.renlaro.rider.mart.models.datamodels.Distances;
import com.renlaro.rider.mart.models.datamodels.EItemsDetail;
import com.renlaro.rider.mart.models.datamodels.EProducts;
import com.renlaro.rider.mart.models.datamodels.EShopOnMobiles;
import com.renlaro.rider.mart.models.datamodels.Eadvertises_detail;
import com.renlaro.rider.mart.models.datamodels.Eadvertises_detail_page2;
import com.renlaro.rider.mart.models.datamodels.EdealsOftheDay;
import com.renlaro.rider.mart.models.datamodels.EmobileDeals;
import com.renlaro.rider.mart.models.datamodels.FeaturedBrandtItems;
import com.renlaro.rider.mart.models.datamodels.ItemtoAddCart;
import com.renlaro.rider.mart.models.datamodels.OffersList;
import com.renlaro.rider.mart.models.datamodels.ProductItem;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import order.OrderState;

public class AppState {

    /**
     * Assigned once when the class loads and never reassigned; with the private constructor,
     * getInstance returns this same object on every call.
     */
    private static AppState instance = new AppState();

    /**
     * getCartProducts returns this list itself, and reset clears it in place, so a reference taken
     * earlier is emptied too.
     */
    private ArrayList<CartProducts> cartProducts = new ArrayList<>();
    private ArrayList<CartProducts> pendingCartProducts = new ArrayList<>();
      /**
       * Unlike most lists here, reset swaps in a new list instead of clearing this one, so a
       * reference taken earlier through getItemsToAddToCart, getCartProductList or getItems keeps
       * its old items after a reset.
       */
      private ArrayList<ItemtoAddCart> itemsToAddToCart = new ArrayList<>();
    private Cart cart;
    private ArrayList<CartProducts> cartSnapshot = new ArrayList<>();

    private ArrayList<Deliveries> deliveries = new ArrayList<>();
    public ArrayList<Deliveries> deliveryOptions = new ArrayList<>();
    public ArrayList<Deliveries> getDeliveries() {
        return deliveries;
    }
    /**
     * Appends rather than replaces, so repeated calls keep duplicates, and passing null throws a
     * NullPointerException from addAll.
     */
    public void addDeliveries(ArrayList<Deliveries> deliveries) {
        this.deliveries.addAll(deliveries);
    }
    private ArrayList<CategoryLists> categoryList = new ArrayList<>();
    /**
     * Stores the caller's list itself, so later changes the caller makes show up in getCategories;
     * a null argument is kept as is.
     */
    public void setCategories(ArrayList<CategoryLists> categoryList) {
        this.categoryList = categoryList;
    }
    public ArrayList<CategoryLists> getCategories() {
        return categoryList;
    }
    private ArrayList<Eadvertises_detail> middleAdsList = new ArrayList<>();
    private ArrayList<EdealsOftheDay> dealsOfTheDay = new ArrayList<>();  public ArrayList<EdealsOftheDay> getDealsOfTheDay() { return dealsOfTheDay; }
    private ArrayList<EmobileDeals> mobileDeals = new ArrayList<>();
    private ArrayList<Deals> deals = new ArrayList<>();
    private ArrayList<ProductItem> products = new ArrayList<>();
    private ArrayList<ProductItem> searchResults = new ArrayList<>();
    /**
     * The setter stores the given reference as is, so a null here makes getRecommendedProducts
     * return null.
     */
    private ArrayList<ProductItem> recommendedProducts = new ArrayList<>();    public void setRecommendedProducts(ArrayList<ProductItem> recommendedProducts) {     this.recommendedProducts = recommendedProducts; }     public ArrayList<ProductItem> getRecommendedProducts() { return recommendedProducts; }
    private ArrayList<EmobileDeals> mobileDealsList = new ArrayList<>(); 
    /**
     * setJsonItems keeps the caller's list and does not copy it, unlike setFoundItems further
     * down, which also turns null into an empty list.
     */
    private ArrayList<ProductItem> favoriteProducts = new ArrayList<>();         private ArrayList<ProductItem> newArrivals = new ArrayList<>();         private ArrayList<ProductItem> bestSellers = new ArrayList<>();         private ArrayList<ProductItem> topRated = new ArrayList<>();         private ArrayList<ProductItem> onSale = new ArrayList<>();         private ArrayList<FeaturedBrandtItems> featuredBrands = new ArrayList<>();         private ArrayList<JsonObject> jsonItems = new ArrayList<>();        public void setJsonItems(ArrayList<JsonObject> jsonItems) { this.jsonItems = jsonItems; }        public ArrayList<JsonObject> getJsonItems() { return jsonItems; }
    private ArrayList<EProducts> eProducts = new ArrayList<>();      public void setEProducts(ArrayList<EProducts> eProducts) { this.eProducts = eProducts; }     public ArrayList<EProducts> getEProducts() { return eProducts; }
    private ArrayList<ProductItem> flashSaleItems = new ArrayList<>();      public void setFlashSaleItems(ArrayList<ProductItem> flashSaleItems) { this.flashSaleItems = flashSaleItems; }     public ArrayList<ProductItem> getFlashSaleItems() { return flashSaleItems; }
    /**
     * Top and bottom ads are kept in separate fields from the middle ads, and each setter replaces
     * its list whole.
     */
    private ArrayList<Eadvertises_detail> topAds = new ArrayList<>();        public void setTopAds(ArrayList<Eadvertises_detail> topAds) { this.topAds = topAds; }   public ArrayList<Eadvertises_detail> getTopAds() { return topAds; }
    private ArrayList<Eadvertises_detail_page2> pageTwoAds = new ArrayList<>();     
    private ArrayList<Eadvertises_detail> bottomAds = new ArrayList<>();   public void setBottomAds(ArrayList<Eadvertises_detail> ads) { this.bottomAds = ads; }    public ArrayList<Eadvertises_detail> getBottomAds() { return bottomAds; }
    ArrayList<String> recentSearches = new ArrayList<>();   
     private ArrayList<EShopOnMobiles> shopOnMobiles = new ArrayList<>();
    private EItemsDetail itemDetail = new EItemsDetail();  
    private ArrayList<OffersList> offers = new ArrayList<>();
    private ArrayList<OffersList> activeOffers = new ArrayList<>();  
    private ArrayList<OffersList> expiredOffers = new ArrayList<>(); 
    private JsonObject jsonObject = new JsonObject();
    private OrderState orderState;      
     private String note = "";
     private double maxOrder = 0.0;
     private int quantity;
     private int pageIndex = 0;
     private boolean checkedOut;
     private ArrayList<String> selectedOptions;
     private double subtotal;
        private boolean loaded = false;
    private boolean checkoutReady;   private LatLng currentLocation;
    private boolean guestCheckout;
    public double walletBalance = 0.0;    private boolean loading;    private String paymentMethod;    private String shippingMethod;    private String deliveryAddress;    private String pickupAddress;    private double minOrder = 0.0;    private String cartStoreId;    private double discount;    private double tax;    private boolean sellerOnly;
    private String deliveryNote;    private String promoCode = "";    private String orderPaymentId;    private String paymentReference = "";    private String trackingNumber = "";    private String deliveryStatus;    private String receiverName = "";    private String receiverPhone = "";    private String deliveryInstructions = "";     private String cartId;   private String sessionId;
    /**
     * Public and also reachable through getCartCount and setCartCount, so a direct write and the
     * setter change the same value; reset sets it back to 0.
     */
    public int cartCount = 0;
    private List<Ads> categoryAds = new ArrayList<>();
    private List<String> tags = new ArrayList<>();
    private ArrayList<Addresses> addresses = new ArrayList<>();
    private ArrayList<Addresses> savedAddresses = new ArrayList<>();
    private List<Ads> adsList = new ArrayList<>();
    private String searchKeyword;
    private BrafoLocation selectedLocation = new BrafoLocation();
    private ArrayList<BrafoLocation> locations = new ArrayList<>();
 private ArrayList<BrafoLocation> nearbyLocations = new ArrayList<>();
        private boolean priceLocked;    private String currency = "";    private double serviceFee;    private double maxDistance = 0;    private String defaultValue = "";    private int minCount = 0;    private ArrayList<Distances> distances = new ArrayList<>();    private boolean autoRefresh = true;    private LatLng defaultLocation;
    private String defaultAddress = "";
    private String memo = "";
    private JsonArray gson = new JsonArray();
    /**
     * Private so that the single static instance is the only AppState.
     */
    private AppState() {}

    public static AppState getInstance() { return instance; }

    /**
     * hasOrderState is true exactly when an OrderState has been set, and the schedule aliases
     * further down read the same field.
     */
    public OrderState getOrderState() { return orderState; }    public void setOrderState(OrderState orderState) { this.orderState = orderState; }    public boolean hasOrderState() { return orderState != null; }

    public void setOrderPaymentId(String orderPaymentId) { this.orderPaymentId = orderPaymentId; }    public String getOrderPaymentId() { return orderPaymentId; }

    /**
     * Only stored here; nothing in this class works the subtotal out from the cart.
     */
    public void setSubtotal(double subtotal) { this.subtotal = subtotal; }    public double getSubtotal() { return subtotal; }

    public void setPriceLocked(boolean priceLocked) { this.priceLocked = priceLocked; }

    public String getSessionId() { return sessionId; }    public void setSessionId(String sessionId) { this.sessionId = sessionId; }

    public double getDiscount() { return discount; }    public void setDiscount(double discount) { this.discount = discount; }

    public int getCartCount() { return cartCount; }    public void setCartCount(int cartCount) { this.cartCount = cartCount; }

    public void setLoaded(boolean loaded) { this.loaded = loaded; }

    /**
     * Appends to the same list that getAds returns; categoryAds is a separate field and is not
     * touched.
     */
    public void addAds(List<Ads> ads) { adsList.addAll(ads); }    public List<Ads> getAdsList() { return adsList; }

    public void setCategoryAds(List<Ads> categoryAds) { this.categoryAds = categoryAds; }

    public void setAutoRefresh(boolean autoRefresh) { this.autoRefresh = autoRefresh; }

    public void setPaymentMethod(String paymentMethod) { this.paymentMethod = paymentMethod; }    public String getPaymentMethod() { return paymentMethod; }

    public void setShippingMethod(String shippingMethod) { this.shippingMethod = shippingMethod; }    public String getShippingMethod() { return shippingMethod; }

    public void setDeliveryNote(String deliveryNote) { this.deliveryNote = deliveryNote; }

    public void setPickupAddress(String pickupAddress) { this.pickupAddress = pickupAddress; }    public String getPickupAddress() { return pickupAddress; }

    public void setCartId(String cartId) { this.cartId = cartId; }    public String getCartId() { return cartId; }

    /**
     * The Cart object is kept as given and reset leaves it unchanged.
     */
    public void setCart(Cart cart) { this.cart = cart; }    public Cart getCart() { return cart; }

    public void setCheckedOut(boolean checkedOut) { this.checkedOut = checkedOut; }

    public void setDeliveryStatus(String deliveryStatus) { this.deliveryStatus = deliveryStatus; }    public String getDeliveryStatus() { return deliveryStatus; }

    public void setPromoCode(String promoCode) { this.promoCode = promoCode; }    public void setPaymentReference(String paymentReference) { this.paymentReference = paymentReference; }    public void setTrackingNumber(String trackingNumber) { this.trackingNumber = trackingNumber; }    public void setMemo(String memo) { this.memo = memo; }

    public void setReceiverName(String receiverName) { this.receiverName = receiverName; }    public void setReceiverPhone(String receiverPhone) { this.receiverPhone = receiverPhone; }    public void setDeliveryInstructions(String deliveryInstructions) { this.deliveryInstructions = deliveryInstructions; }

    // The currency is always ETB, whatever is passed in
    public void setCurrency(String currency) { this.currency = "ETB"; }    public String getCurrency() { return currency; }

    public void setCartStoreId(String cartStoreId) { this.cartStoreId = cartStoreId; }

    public ArrayList<CartProducts> getCartProducts() { return cartProducts; }

    public void setDeliveryAddress(String deliveryAddress) { this.deliveryAddress = deliveryAddress; }    public String getDeliveryAddress() { return deliveryAddress; }

    public void setCurrentLocation(LatLng currentLocation) { this.currentLocation = currentLocation; }    public LatLng getCurrentLocation() { return currentLocation; }

    public LatLng getDefaultLocation() { return defaultLocation; }

    /**
     * Tags only grow: addTags appends and reset does not clear them.
     */
    public void addTags(List<String> tags) { this.tags.addAll(tags); }    public List<String> getTags() { return tags; }

    public void setSelectedLocation(BrafoLocation selectedLocation) { this.selectedLocation = selectedLocation; }

    public void setLoading(boolean loading) { this.loading = loading; }

    public void setItemsToAddToCart(ArrayList<ItemtoAddCart> itemsToAddToCart) { this.itemsToAddToCart = itemsToAddToCart; }    public ArrayList<ItemtoAddCart> getItemsToAddToCart() { return itemsToAddToCart; }

    /**
     * addLocation appends to the same list that setDeliveryLocation empties and refills.
     */
    public void addLocation(BrafoLocation location) { locations.add(location); }    public ArrayList<BrafoLocation> getLocations() { return locations; }

    public ArrayList<BrafoLocation> getNearbyLocations() { return nearbyLocations; }

    public void setRecentSearches(ArrayList<String> recentSearches) { this.recentSearches = recentSearches; }

    public void setSelectedOptions(ArrayList<String> selectedOptions) { this.selectedOptions = selectedOptions; }    public ArrayList<String> getSelectedOptions() { return selectedOptions; }

    public ArrayList<Addresses> getAddresses() { return addresses; }

    public void setSearchKeyword(String searchKeyword) { this.searchKeyword = searchKeyword; }    public String getSearchKeyword() { return searchKeyword; }

    public void setGuestCheckout(boolean guestCheckout) { this.guestCheckout = guestCheckout; }

    public void setMinOrder(double minOrder) { this.minOrder = minOrder; }    public void setMaxDistance(double maxDistance) { this.maxDistance = maxDistance; }

    public void setCheckoutReady(boolean checkoutReady) { this.checkoutReady = checkoutReady; }

    public void setSellerOnly(boolean sellerOnly) { this.sellerOnly = sellerOnly; }

    public void setTax(double tax) { this.tax = tax; }    public double getTax() { return tax; }

    // Clears the cart, addresses and locations and puts the delivery address and location back to their defaults
    public void reset() {
        // Only the fields below change: the cart object, cartId, orderState, cartAddress, the
        // payment, promo and receiver fields, tags and every catalogue and ad list except products
        // keep their values.
        products.clear();
        cartProducts.clear();
        addresses.clear();
        savedAddresses.clear();
        locations.clear();
        nearbyLocations.clear();
        // A new list rather than clear(), so callers holding the previous list still see its
        // items.
        itemsToAddToCart = new ArrayList<>();
        // The order payment id becomes an empty string rather than null.
        setOrderPaymentId("");
        // discount is also the field read by getTotalCartAmount, so this zeroes the cart total as
        // well.
        setDiscount(0.0);
        note = "";
        // defaultAddress starts as an empty string and no method here assigns it, so the delivery
        // address becomes an empty string rather than null.
        deliveryAddress = defaultAddress;
        // defaultLocation is never assigned in this class, so currentLocation becomes null and
        // getLocation, getDeliveryLatLng and getDestinationLatLng all return null until a location
        // setter runs again.
        currentLocation = defaultLocation;
        serviceFee = 0.0;
        quantity = 0;
        cartCount = 0;
    }

    // ---- values callers read or write under other names --------------------------------------

    /** The store country id of the cart (country_id). */
    private String countryId;
    /** The store city id of the cart (city_id). */
    private String cityId;
    /** The time zone of the delivery city. */
    private String timeZone;
    /** The address the cart is delivered to. */
    private String cartAddress;
    /** The user collects the order at the store. */
    private boolean userPickup;

    /**
     * Writes countryId, which only getCountryId reads back.
     */
    public void setDestination(String countryId) { this.countryId = countryId; }
    public String getCountryId() { return countryId; }

    /**
     * Writes cityId, read back through getCityId.
     */
    public void setOrigin(String cityId) { this.cityId = cityId; }

    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
    public String getTimeZone() { return timeZone; }

    /**
     * Both setters write cartAddress, the field behind getPickupNote and getDestinationAddress, so
     * whichever ran last wins; deliveryAddress is a separate field and is untouched.
     */
    public void setPickupNote(String address) { this.cartAddress = address; }
    public void setCartAddress(String address) { this.cartAddress = address; }
    public String getPickupNote() { return cartAddress; }
    public String getDestinationAddress() { return cartAddress; }

    /**
     * Two setters and one reader over the same userPickup flag.
     */
    public void setUserPickUpOrder(boolean userPickup) { this.userPickup = userPickup; }
    public void setUserPickup(boolean userPickup) { this.userPickup = userPickup; }
    public boolean isPickUpOrder() { return userPickup; }

    /** The order payment id of the checkout (see ResponseProcessor). */
    public String getInvoiceOrderPaymentId() { return orderPaymentId; }
    /**
     * Returns the same orderPaymentId as getOrderPaymentId and getInvoiceOrderPaymentId: null
     * before any set, and an empty string after reset.
     */
    public String getPromoOrderPaymentId() { return orderPaymentId; }

    public String getCartStoreId() { return cartStoreId; }

    /**
     * Both return currency, which is an empty string until setCurrency runs and ETB from then on,
     * whatever argument it received.
     */
    public String getCartCurrency() { return currency; }
    public String getCurrencySign() { return currency; }

    /** The cart's total after promotions, kept in discount (see ResponseProcessor). */
    public double getTotalCartAmount() { return discount; }
    /**
     * Shares the discount field with setDiscount, so either call overwrites the other and
     * getDiscount returns the same number as getTotalCartAmount.
     */
    public void setTotalCartAmount(double total) { this.discount = total; }

    /**
     * Both return itemsToAddToCart, not cartProducts; after a reset they return the new empty
     * list.
     */
    public ArrayList<ItemtoAddCart> getCartProductList() { return itemsToAddToCart; }
    public ArrayList<ItemtoAddCart> getItems() { return itemsToAddToCart; }

    /**
     * Both return the addresses list itself, which reset clears in place.
     */
    public ArrayList<Addresses> getDeliveryAddressList() { return addresses; }
    public ArrayList<Addresses> getDestinationAddressList() { return addresses; }

    /** The stores' locations of the cart. */
    public ArrayList<BrafoLocation> getDeliveryLocations() { return locations; }
    /**
     * Same list as getLocations and getDeliveryLocations, so appending through addLocation or
     * replacing through setDeliveryLocation shows up in all three.
     */
    public ArrayList<BrafoLocation> getDestinationLocations() { return locations; }

    /** The point the cart is delivered to. */
    public void setLocation(LatLng location) { this.currentLocation = location; }
    /**
     * setLocation, setCartLocation and setCurrentLocation all write currentLocation, which the
     * three getters below and getCurrentLocation read.
     */
    public void setCartLocation(LatLng location) { this.currentLocation = location; }
    public LatLng getLocation() { return currentLocation; }
    public LatLng getDeliveryLatLng() { return currentLocation; }
    public LatLng getDestinationLatLng() { return currentLocation; }

    /** The delivery schedule the user picked; null for an order now. */
    public OrderState getSchedule() { return orderState; }
    /**
     * Writes orderState, so setOrderState and setSchedule replace each other, and reset leaves the
     * schedule in place.
     */
    public void setSchedule(OrderState schedule) { this.orderState = schedule; }
    /**
     * All three give the same answer as hasOrderState: true whenever any OrderState, including one
     * set through setOrderState, is stored.
     */
    public boolean isFutureOrder() { return hasOrderState(); }
    public boolean isScheduleOrder() { return hasOrderState(); }
    public boolean isScheduledOrder() { return hasOrderState(); }

    public void setNote(String note) { this.note = note; }

    public void setMaxOrder(double maxOrder) { this.maxOrder = maxOrder; }

    public List<Ads> getAds() { return adsList; }
    /**
     * Writes categoryAds like setCategoryAds; getAds reads adsList, so ads set here are not what
     * getAds returns.
     */
    public void setPromotedAds(List<Ads> ads) { this.categoryAds = ads; }

    public ArrayList<Eadvertises_detail> getMiddleAds() { return middleAdsList; }
    /**
     * Stores the given list itself; getMiddleAds hands that same list back.
     */
    public void setMiddleAds(ArrayList<Eadvertises_detail> ads) { this.middleAdsList = ads; }

    /** Same as reset(). */
    public void clear() { reset(); }
    /**
     * Both run the full reset, so addresses and locations are cleared along with the cart.
     */
    public void clearCart() { reset(); }
    public void clearCartItems() { reset(); }

    /** The city of the cart's store (set through setOrigin). */
    public String getCityId() { return cityId; }

    /** Ids of the user's favourite stores, as the server last returned them. */
    private ArrayList<String> favouriteStores = new ArrayList<>();
    public ArrayList<String> getFavouriteStores() { return favouriteStores; }
    /**
     * A null argument becomes a new empty list, so getFavouriteStores never returns null.
     */
    public void setFavouriteStores(ArrayList<String> favouriteStores) { this.favouriteStores = favouriteStores != null ? favouriteStores : new ArrayList<String>(); }

    /** The items the last search of a store's menu found. */
    private ArrayList<JsonObject> foundItems = new ArrayList<>();
    public ArrayList<JsonObject> getFoundItems() { return foundItems; }
    /**
     * Null becomes an empty list here too, so getFoundItems can be iterated without a null check.
     */
    public void setFoundItems(ArrayList<JsonObject> foundItems) { this.foundItems = foundItems != null ? foundItems : new ArrayList<JsonObject>(); }

    /** Whether a shop screen is in front. */
    private boolean inForeground;
    /**
     * Only stored and read back; nothing else in this class reads the flag.
     */
    public void setInForeground(boolean inForeground) { this.inForeground = inForeground; }
    public boolean isInForeground() { return inForeground; }

    /** Whether the store picked last was closed when it was picked. */
    private boolean storeClosed;
    /**
     * Kept separately from any store data; setting another store does not reset it.
     */
    public void setStoreClosed(boolean storeClosed) { this.storeClosed = storeClosed; }
    public boolean isStoreClosed() { return storeClosed; }

    /** The picked store's location becomes the one delivery location (getLocations / getDeliveryLocations). */
    public void setDeliveryLocation(BrafoLocation location) {
        // Clears in place and then adds, so references from getLocations see the change and the
        // list holds exactly one element, which is null when null is passed; nearbyLocations is
        // not affected.
        locations.clear();
        locations.add(location);
    }
}
