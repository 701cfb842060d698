/*
 * Turns Retrofit replies from the shop backend into values in the AppState singleton, and builds
 * formatted invoice lines from order payments. One eagerly created instance is shared through
 * getInstance. init must give it a Context first, because error toasts, resource strings,
 * preferences and the rate lookup all read that context. Every handler first calls checkResponse.
 * Then, when the body reports success, it copies lists and fields into AppState and returns true;
 * on a failure flag it clears the matching state. The invoice builders pass each nonzero amount
 * through createInvoice, which applies the preference rate and formats to two decimals.
 */
package app.network;

import android.content.Context;
import android.text.TextUtils;

import state.AppState;
import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.AppUtils;

import com.renlaro.rider.mart.models.datamodels.BestOfBrandsList;
import com.renlaro.rider.mart.models.datamodels.CategoryLists;
import com.renlaro.rider.mart.models.datamodels.City;
import com.renlaro.rider.mart.models.datamodels.Delivery_types;
import com.renlaro.rider.mart.models.datamodels.Invoice;
import com.renlaro.rider.mart.models.datamodels.ItemtoAddCart;
import com.renlaro.rider.mart.models.datamodels.OrderPayment;
import com.renlaro.rider.mart.models.datamodels.Stores;
import com.renlaro.rider.mart.models.responsemodels.CategoryListsResponse;
import com.renlaro.rider.mart.models.responsemodels.DeliveryStoreResponse;
import com.renlaro.rider.mart.models.responsemodels.EAdsResponse;
import com.renlaro.rider.mart.models.responsemodels.EItemsResponse;
import com.renlaro.rider.mart.models.responsemodels.NewCartResponse;
import com.renlaro.rider.mart.models.responsemodels.products_in_category_mobile;
import com.renlaro.rider.mart.models.responsemodels.similarProductsResponse;
import com.feres.user.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Response;

public class ResponseProcessor {
    /**
     * Formatters are built once in the constructor and exposed publicly so callers can reuse them
     * instead of building their own.
     */
    public SimpleDateFormat dayFormat;
    public DecimalFormat decimalFormat;
    public SimpleDateFormat usDateFormat;
    public SimpleDateFormat timeFormat;
    public SimpleDateFormat isoUtcFormat;
    public SimpleDateFormat clockTimeFormat;
    public SimpleDateFormat hourMinuteFormat;
    public SimpleDateFormat monthYearFormat;
    public SimpleDateFormat shortDateFormat;
    public SimpleDateFormat dateTimeAmPmFormat;
    public SimpleDateFormat timeAmPmFormat;
    public SimpleDateFormat dateTimeFormat;
    public SimpleDateFormat shortDateTimeFormat;
    public SimpleDateFormat dateFormat;
    public DecimalFormat integerFormat;
    public DecimalFormat priceFormat;
    public DecimalFormat distanceFormat;
    /**
     * Created when the class loads, so getInstance always returns this one object, and the context
     * and prefs set by init are shared by every caller.
     */
    private static ResponseProcessor instance = new ResponseProcessor();
    /**
     * prefs and context stay null until init or setActivity runs; any path that dereferences them
     * before then throws NullPointerException.
     */
    private AppPreferences prefs;
    private Context context;

    private ResponseProcessor() {
        // The zone is fixed to UTC so that the literal 'Z' in the pattern matches the zone the
        // text is actually parsed or printed in.
        isoUtcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        isoUtcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        monthYearFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        shortDateTimeFormat = new SimpleDateFormat("dd/MM/yy hh:mm:ss");
        dayFormat = new SimpleDateFormat("d", Locale.US);
        // Prints at most two decimals and drops trailing zeros: 3.5 prints as 3.5, 3.456 as 3.46,
        // and 2.0 as 2.
        decimalFormat = new DecimalFormat("#.##");
        // Prints whole numbers only, rounding half-even: 2.5 prints as 2 and 3.5 as 4.
        integerFormat = new DecimalFormat("#");
        timeAmPmFormat = new SimpleDateFormat("h:mm a", Locale.US);
        usDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        shortDateFormat = new SimpleDateFormat("dd/MM/yy", Locale.US);
        clockTimeFormat = new SimpleDateFormat("h:mm a", Locale.US);
        hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.US);

        // US symbols keep the decimal separator a dot whatever the device locale is. The pattern
        // 0.00 always shows two decimals, so 5 prints as 5.00 and 12.5 as 12.50.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        priceFormat = new DecimalFormat("0.00", symbols);
        dateTimeAmPmFormat = new SimpleDateFormat("yyyy-MM-dd h:mm a", Locale.US);
        // Distances show like other plain numbers: at most two decimals.
        distanceFormat = decimalFormat;
    }

    /**
     * Builds a subtitle from the leading text, the price, then a slash, the unit count and the
     * unit label. Leading "$", price 1.5, unit 3 and label "km" give "$1.50/3.00km". A unit of 1
     * or less drops the count, giving "$1.50/km". A price of zero drops the amount. An empty or
     * null label drops the whole slash part, so "x", 1.5, 0 and "" give "x1.50".
     */
    private String buildSubtitle(String quantity, Double price, Double unit, String unitLabel) {
        StringBuilder builder = new StringBuilder();
        builder.append(quantity);
        if (price > 0) {
            builder.append(priceFormat.format(price));
        }
        if (!TextUtils.isEmpty(unitLabel)) {
            builder.append("/");
            if (unit > 1) {
                builder.append(priceFormat.format(unit));
            }
            builder.append(unitLabel);
        }
        return builder.toString();
    }

    public static ResponseProcessor getInstance() {
        return instance;
    }

    /**
     * The price text is the currency symbol plus value times the preference rate, at two decimals:
     * rate 2 and value 3.25 give "$6.50". Only the price is scaled by the rate; the unit price in
     * the subtitle is shown as passed. The rate is read anew on every call through
     * AppPreferences.getInstance(context).
     */
    private Invoice createInvoice(String title, double value, String currencySymbol, double unitPrice, String quantity, double distance, String unitLabel) {
        Invoice invoice = new Invoice();
        invoice.setPrice(currencySymbol + priceFormat.format(AppPreferences.getInstance(context).getRate() * value));
        invoice.setSubTitle(buildSubtitle(quantity, unitPrice, distance, unitLabel));
        invoice.setTitle(title);
        return invoice;
    }

    /**
     * Returns true for any status from 200 to 299. Otherwise it shows a toast for the HTTP code
     * and dismisses the progress dialog before returning false, so callers only deal with the body
     * on the true path.
     */
    public boolean checkResponse(Response<?> response) {
        if (response.isSuccessful()) {
            return true;
        }
        AppUtils.showHttpErrorToast(response.code(), context);
        AppUtils.dismissProgressDialog();
        return false;
    }

    public void handleCartResponse(Response<NewCartResponse> response) {
        if (checkResponse(response)) {
            AppState state = AppState.getInstance();
            // reset runs before the success flag is read, so it happens on failure replies as well
            // as on successful ones.
            state.reset();
            if (response.body().isSuccess()) {
                try {
                    state.setCart(response.body().getCart());
                    ArrayList<ItemtoAddCart> processedItems = new ArrayList<>();
                    // Discount first holds the raw cart total. When stores are present, the loop
                    // below replaces it with the total minus promotions.
                    state.setDiscount(response.body().getCart().getTotal_cart_price());
                    state.setCartCount(response.body().getCart().getTotal_item_count());
                    state.setCartId(response.body().getCart().get_id());

                    // With no stores, discount stays at the raw total and the saved item list is
                    // empty, so the cart count preference becomes "0".
                    if (state.getCart().getStores() != null && !state.getCart().getStores().isEmpty()) {
                        // The first store's city id becomes the delivery address.
                        state.setDeliveryAddress(state.getCart().getStores().get(0).getCity_id());
                        AppLogger.log("CART_RESPONSEError44", "" + state.getCart().getStores().size());

                        // Items from all stores are collected into one list in store order.
                        // Destination and order note are overwritten for each store, so the last
                        // store's values remain.
                        // Sum of active item promotions, subtracted from the cart total
                        float totalDiscount = 0;
                        for (Stores store : state.getCart().getStores()) {
                            state.setDestination(store.getCountry_id());
                            // Like the destination, the cart store id ends as the last store's id.
                            // addLocation is called once per store.
                            state.setCartStoreId(store.get_id());
                            state.addLocation(store.getLocation());
                            for (ItemtoAddCart item : store.getItems()) {
                                if (item.isIs_promotion_available() && item.getPromotion() > 0) {
                                    // The promotion is a percentage of the unit price times
                                    // quantity: price 20, promotion 15 and quantity 3 add 20 * 15
                                    // * 0.01 * 3 = 9. The double product is narrowed into the
                                    // float total by +=.
                                    totalDiscount += item.getPrice() * item.getPromotion() * 0.01 * item.getQuantity();
                                }
                                processedItems.add(item);
                            }
                            // totalDiscount accumulates across stores, and this line runs once
                            // per store. The value left is therefore the whole cart total minus
                            // the promotions of all stores.
                            state.setDiscount(response.body().getCart().getTotal_cart_price() - totalDiscount);
                        }
                    }
                    // The cart count preference stores the number of item entries across all
                    // stores, not their summed quantities; the AppState cart count set above comes
                    // from the server's total instead.
                    state.setItemsToAddToCart(processedItems);
                    prefs.setCartCount("" + processedItems.size());
                } catch (RuntimeException err) {
                    AppLogger.log("mmmmmmmmmmmmmmmmmm", err.getMessage());
                }
            } else {
                // A reply whose success flag is false still resets state above and sets the stored
                // cart count to zero.
                prefs.setCartCount("0");
                AppLogger.log("CART_RESPONSEError", String.valueOf(response.body().getCart()));
            }
        }
    }

    public boolean handleCategoryResponse(Response<CategoryListsResponse> response, boolean showViewAll) {
        if (checkResponse(response)) {
            if (response.body().isSuccess()) {
                try {
                    AppState state = AppState.getInstance();
                    state.getCategories().clear();
                    ArrayList<CategoryLists> list = response.body().getCatLists();
                    // When requested and more than eight categories arrive, the entry at index 8
                    // becomes the View all tile. Its real name is saved as the search keyword, and
                    // then its label is replaced with the localized text in the same list that
                    // goes to state.
                    if (showViewAll && showViewAll && list.size() > 8) {
                        state.setSearchKeyword(response.body().getCatLists().get(8).getCategoryName());
                        list.get(8).setCategoryName(context.getResources().getString(R.string.text_view_all));
                    }
                    state.setCategories(list);
                    // Currency is fixed to a dollar sign here, while handleDeliveryStoreResponse
                    // takes it from preferences.
                    state.setCurrency("$");
                    return true;
                } catch (Exception err) {
                    AppLogger.log("Error", "" + err);
                }
            } else {
                AppState.getInstance().getCategories().clear();
                AppUtils.dismissProgressDialog();
            }
        }
        // Reached on an HTTP failure, a failure flag or an exception, so every false return
        // dismisses the dialog; on the failure-flag path it is dismissed twice.
        AppUtils.dismissProgressDialog();
        return false;
    }

    public boolean handleBestOfBrandsResponse(Response<BestOfBrandsList> response) {
        if (checkResponse(response)) {
            if (response.body().getSuccess()) {
                AppUtils.dismissProgressDialog();
                AppState state = AppState.getInstance();
                state.getTopAds().clear();
                state.getMiddleAds().clear();
                // Image groups are chosen by id: id 1 fills the top ads and id 3 the middle ads,
                // and other ids are ignored. A repeated id calls the setter again with the later
                // group.
                if (response.body().getImages() != null && !response.body().getImages().isEmpty()) {
                    for (int i = 0; i < response.body().getImages().size(); i++) {
                        if (response.body().getImages().get(i).get_id() == 1) {
                            // The raw cast needs getAds to return an ArrayList, or a
                            // ClassCastException is thrown.
                            state.setTopAds((ArrayList) response.body().getImages().get(i).getAds());
                        } else if (response.body().getImages().get(i).get_id() == 3) {
                            state.setMiddleAds((ArrayList) response.body().getImages().get(i).getAds());
                        }
                    }
                }
                return true;
            } else {
                AppState.getInstance().getTopAds().clear();
                AppState.getInstance().getMiddleAds().clear();
                AppUtils.dismissProgressDialog();
            }
        }
        AppUtils.dismissProgressDialog();
        return false;
    }

    public boolean handleDeliveryStoreResponse(Response<DeliveryStoreResponse> response) {
        if (checkResponse(response)) {
            if (response.body().isSuccess()) {
                AppState state = AppState.getInstance();
                state.getDeliveries().clear();
                City city = response.body().getCity();
                // City fields go to differently named state setters. Id becomes origin, country id
                // becomes destination, and the four payment and promo flags become the checkout,
                // guest, price-lock and seller flags. The city name becomes the payment method.
                state.setOrigin(city.getId());
                state.setDestination(city.getCountryId());
                state.setCheckoutReady(city.isIsCashPaymentMode());
                state.setGuestCheckout(city.isIsOtherPaymentMode());
                state.setPriceLocked(city.isIsPromoApplyForCash());
                state.setSellerOnly(city.isIsPromoApplyForOther());
                state.setPaymentMethod(city.getCityName());
                state.addDeliveries((ArrayList) response.body().getDeliveries());
                // Reads prefs, so init must have run before this call.
                state.setCurrency(prefs.getCurrency());
                // City data is mapped the same way. The three city strings, city code, country and
                // two country codes feed the receiver, instruction, pickup, promo, reference and
                // tracking fields; longitude becomes max order and latitude min order.
                state.setReceiverName(response.body().getCityData().getCity1());
                state.setReceiverPhone(response.body().getCityData().getCity2());
                state.setDeliveryInstructions(response.body().getCityData().getCity3());
                state.setPickupAddress(response.body().getCityData().getCityCode());
                state.setPromoCode(response.body().getCityData().getCountry());
                state.setPaymentReference(response.body().getCityData().getCountryCode());
                state.setTrackingNumber(response.body().getCityData().getCountryCode2());
                state.setMaxOrder(response.body().getCityData().getLongitude());
                state.setMinOrder(response.body().getCityData().getLatitude());
                state.setTimeZone(response.body().getCity().getTimezone());
                // Ads are cleared every time. With a null ads list they stay empty and promoted
                // ads keep their earlier value.
                state.getAds().clear();
                if (response.body().getAds() != null) {
                    state.addAds(response.body().getAds());
                    state.setPromotedAds(response.body().getAds());
                }
                return true;
            } else {
                // On a failure flag, origin becomes an empty string, deliveries and ads are
                // cleared, and the server's error code is shown and logged.
                AppState.getInstance().setOrigin("");
                AppState.getInstance().getDeliveries().clear();
                AppState.getInstance().getAds().clear();
                AppUtils.showErrorCodeToast(response.body().getErrorCode(), context);
                AppUtils.dismissProgressDialog();
                AppLogger.log("ErrorCode", "/" + response.body().getErrorCode());
            }
        }
        // An HTTP failure returns here with no second dismiss, because checkResponse already
        // dismissed the dialog.
        return false;
    }

    public boolean handleItemsResponse(Response<EItemsResponse> response) {
        if (checkResponse(response)) {
            if (response.body().getSuccess()) {
                AppUtils.dismissProgressDialog();
                AppState state = AppState.getInstance();
                state.getFlashSaleItems().clear();
                // Deals of the day are cleared here but not refilled.
                state.getDealsOfTheDay().clear();
                state.setFlashSaleItems((ArrayList) response.body().getItems());
                // The AppState cart count is replaced by the size of this item list.
                state.setCartCount(response.body().getItems().size());
                return true;
            } else {
                AppState.getInstance().getFlashSaleItems().clear();
                AppUtils.dismissProgressDialog();
                return false;
            }
        }
        AppUtils.dismissProgressDialog();
        return false;
    }

    public boolean handleProductsResponse(Response<products_in_category_mobile> response) {
        if (checkResponse(response)) {
            if (response.body().isSuccess()) {
                AppUtils.dismissProgressDialog();
                AppState state = AppState.getInstance();
                state.getEProducts().clear();
                state.setEProducts((ArrayList) response.body().getProducts());
                // As in handleItemsResponse, the AppState cart count becomes the size of the
                // product list.
                state.setCartCount(response.body().getProducts().size());
                return true;
            } else {
                AppState.getInstance().getEProducts().clear();
                AppUtils.dismissProgressDialog();
            }
        }
        AppUtils.dismissProgressDialog();
        return false;
    }

    public boolean handleAdsResponse(Response<EAdsResponse> response) {
        if (checkResponse(response)) {
            if (response.body().isSuccess()) {
                AppUtils.dismissProgressDialog();
                AppState state = AppState.getInstance();
                state.getTopAds().clear();
                state.setTopAds((ArrayList) response.body().getImages());
                return true;
            } else {
                AppState.getInstance().getTopAds().clear();
                AppUtils.dismissProgressDialog();
                return false;
            }
        }
        // An HTTP failure reaches here after checkResponse has already shown the error and
        // dismissed the dialog.
        return false;
    }

    /**
     * Combines the payments into one invoice list. Each line is added only when its amount is
     * above zero, and the order of adds is the display order. Service tax rate, unit label and
     * coupon code take the last payment's values rather than a sum. An empty list gives no invoices and stores
     * empty id lists.
     */
    public ArrayList<Invoice> buildOrderInvoices(ArrayList<OrderPayment> payments, String currencySymbol, boolean includePromo) {
        // Collects each payment id in input order; after the loop the same list object is stored
        // by two state setters.
        ArrayList<String> paymentIds = new ArrayList<>();
        AppLogger.log("ggggggggggggggg0", "" + payments.size());
        String unitLabel = "";
        double totalBasePrice = 0.0;
        double basePrice = 0.0;
        double basePriceDistance = 0.0;
        int totalItems = 0;
        double serviceTax = 0.0;
        double deliveryFee = 0.0;
        double distancePrice = 0.0;
        double timePrice = 0.0;
        double adminTaxPrice = 0.0;
        double surgePrice = 0.0;
        double storeTaxPrice = 0.0;
        double orderTotal = 0.0;
        double promoPayment = 0.0;
        double tip = 0.0;
        double pricePerUnitDistance = 0.0;
        double pricePerUnitTime = 0.0;
        double surgeCharges = 0.0;
        double cartTotal = 0.0;

        // Amounts are summed across payments, and so are the per-unit prices, so two payments at
        // 1.5 per km show a subtitle of 3.00 per km. The order payment id ends as the last
        // payment's id.
        for (OrderPayment entry : payments) {
            AppLogger.log("ggggggggggggggg1", "" + entry.getTotalDeliveryPrice());
            paymentIds.add(entry.getId());
            entry.getBasePrice();
            totalBasePrice += entry.getTotalBasePrice();
            basePrice += entry.getBasePrice();
            cartTotal += entry.getTotalCartPrice();
            basePriceDistance += entry.getBasePriceDistance();
            distancePrice += entry.getDistancePrice();
            pricePerUnitDistance += entry.getPricePerUnitDistance();
            timePrice += entry.getTotalTimePrice();
            pricePerUnitTime += entry.getPricePerUnitTime();
            entry.getTotalServicePrice();
            adminTaxPrice += entry.getTotalAdminTaxPrice();
            serviceTax = entry.getServiceTax();
            surgePrice += entry.getTotalSurgePrice();
            surgeCharges += entry.getSurgeCharges();
            deliveryFee += entry.getTotalDeliveryPrice();
            totalItems += entry.getTotalItem();
            storeTaxPrice += entry.getTotalStoreTaxPrice();
            orderTotal += entry.getTotalOrderPrice();
            promoPayment += entry.getPromoPayment();
            unitLabel = entry.isDistanceUnitMile()
                    ? context.getResources().getString(R.string.unit_mile)
                    : context.getResources().getString(R.string.unit_km);
            AppState.getInstance().setOrderPaymentId(entry.getId());
            tip += entry.getTip_payment();
        }

        AppLogger.log("ggggggggggggggg2", deliveryFee + " -- ");
        AppState.getInstance().setSelectedOptions(paymentIds);
        AppState.getInstance().setRecentSearches(paymentIds);

        ArrayList<Invoice> invoices = new ArrayList<>();
        // The base line's subtitle is the currency, the summed base price, and the summed base
        // distance if it exceeds 1, then the unit: for example "$2.00/3.00km".
        if (totalBasePrice > 0.0) {
            invoices.add(createInvoice(context.getResources().getString(R.string.text_base_price), totalBasePrice,
                    currencySymbol, basePrice, currencySymbol, basePriceDistance, unitLabel));
        }
        // A unit count of 0 keeps the subtitle to the currency, the price per unit and the label,
        // such as "$1.50/km".
        if (distancePrice > 0.0) {
            invoices.add(createInvoice(context.getResources().getString(R.string.text_distance_price), distancePrice,
                    currencySymbol, pricePerUnitDistance, currencySymbol, 0.0, unitLabel));
        }
        // The minutes label takes the place of the distance unit.
        if (timePrice > 0.0) {
            invoices.add(createInvoice(context.getResources().getString(R.string.text_time_price), timePrice,
                    currencySymbol, pricePerUnitTime, currencySymbol, 0.0,
                    context.getResources().getString(R.string.unit_mins)));
        }
        if (adminTaxPrice > 0.0) {
            // The subtitle is the last payment's rate followed by "%": two payments at 5 show "5.0%".
            invoices.add(createInvoice(context.getResources().getString(R.string.text_service_tax), adminTaxPrice,
                    currencySymbol, 0.0, serviceTax + "%", 0.0, ""));
        }
        // The subtitle is "x" followed by the summed surge charges: charges of 1.5 give "x1.50".
        if (surgePrice > 0.0) {
            invoices.add(createInvoice(context.getResources().getString(R.string.text_surge_price), surgePrice,
                    currencySymbol, surgeCharges, "x", 0.0, ""));
        }
        // The line is shown when the summed cart price is positive, but its amount comes from
        // order totals: order 30, delivery 5 and tip 2 give 23. The subtitle is the item count and
        // the localized word, such as "4 " plus that text.
        if (cartTotal > 0.0) {
            // Item price is the order total without delivery fee and tip
            invoices.add(createInvoice(context.getResources().getString(R.string.text_item_price),
                    orderTotal - deliveryFee - tip, currencySymbol, 0.0, totalItems + " "
                            + context.getResources().getString(R.string.text_items), 0.0, ""));
        }
        if (storeTaxPrice > 0.0) {
            invoices.add(createInvoice(context.getResources().getString(R.string.text_tax), storeTaxPrice,
                    currencySymbol, 0.0, "", 0.0, ""));
        }
        if (deliveryFee > 0.0) {
            invoices.add(createInvoice(context.getResources().getString(R.string.delivery_fee), deliveryFee,
                    currencySymbol, 0.0, "", 0.0, ""));
        }
        if (tip > 0.0) {
            invoices.add(createInvoice(context.getResources().getString(R.string.text_tip_payment),
                    tip, currencySymbol, 0.0, "", 0.0, ""));
        }
        if (orderTotal > 0.0) {
            invoices.add(createInvoice(context.getResources().getString(R.string.text_total_item_cost),
                    orderTotal, currencySymbol, 0.0, "", 0.0, ""));
        }
        // The promo line comes last and only when includePromo is true; the total line above is
        // shown as summed and is not reduced by the promo.
        if (promoPayment > 0.0 && includePromo) {
            invoices.add(createInvoice(context.getResources().getString(R.string.text_promo), promoPayment,
                    currencySymbol, 0.0, "", 0.0, ""));
        }
        return invoices;
    }


    /**
     * Builds the same lines in the same order, under the same conditions, from one payment. There
     * are two differences: the item price line shows the payment's cart price as it is, and the
     * only state written is the order payment id, with no id lists.
     */
    public ArrayList<Invoice> buildPaymentInvoices(OrderPayment payment, String currencySymbol, boolean includePromo) {
        AppState.getInstance().setOrderPaymentId(payment.getId());

        String unitLabel = payment.isDistanceUnitMile()
                ? context.getResources().getString(R.string.unit_mile)
                : context.getResources().getString(R.string.unit_km);

        ArrayList<Invoice> invoices = new ArrayList<>();
        if (payment.getTotalBasePrice() > 0.0) {
            invoices.add(createInvoice(context.getResources().getString(R.string.text_base_price),
                    payment.getTotalBasePrice(), currencySymbol, payment.getBasePrice(),
                    currencySymbol, payment.getBasePriceDistance(), unitLabel));
        }
        if (payment.getDistancePrice() > 0.0) {
            invoices.add(createInvoice(context.getResources().getString(R.string.text_distance_price),
                    payment.getDistancePrice(), currencySymbol, payment.getPricePerUnitDistance(),
                    currencySymbol, 0.0, unitLabel));
        }
        if (payment.getTotalTimePrice() > 0.0) {
            invoices.add(createInvoice(context.getResources().getString(R.string.text_time_price),
                    payment.getTotalTimePrice(), currencySymbol, payment.getPricePerUnitTime(),
                    currencySymbol, 0.0, context.getResources().getString(R.string.unit_mins)));
        }
        if (payment.getTotalAdminTaxPrice() > 0.0) {
            invoices.add(createInvoice(context.getResources().getString(R.string.text_service_tax),
                    payment.getTotalAdminTaxPrice(), currencySymbol, 0.0, payment.getServiceTax() + "%", 0.0, ""));
        }
        if (payment.getTotalSurgePrice() > 0.0) {
            invoices.add(createInvoice(context.getResources().getString(R.string.text_surge_price),
                    payment.getTotalSurgePrice(), currencySymbol, payment.getSurgeCharges(), "x", 0.0, ""));
        }
        if (payment.getTotalCartPrice() > 0.0) {
            invoices.add(createInvoice(context.getResources().getString(R.string.text_item_price),
                    payment.getTotalCartPrice(), currencySymbol, 0.0, payment.getTotalItem() + " "
                            + context.getResources().getString(R.string.text_items), 0.0, ""));
        }
        if (payment.getTotalStoreTaxPrice() > 0.0) {
            invoices.add(createInvoice(context.getResources().getString(R.string.text_tax),
                    payment.getTotalStoreTaxPrice(), currencySymbol, 0.0, "", 0.0, ""));
        }
        if (payment.getTotalDeliveryPrice() > 0.0) {
            invoices.add(createInvoice(context.getResources().getString(R.string.delivery_fee),
                    payment.getTotalDeliveryPrice(), currencySymbol, 0.0, "", 0.0, ""));
        }
        if (payment.getTip_payment() > 0.0) {
            invoices.add(createInvoice(context.getResources().getString(R.string.text_tip_payment),
                    payment.getTip_payment(), currencySymbol, 0.0, "", 0.0, ""));
        }
        if (payment.getTotalOrderPrice() > 0.0) {
            invoices.add(createInvoice(context.getResources().getString(R.string.text_total_item_cost),
                    payment.getTotalOrderPrice(), currencySymbol, 0.0, "", 0.0, ""));
        }
        if (payment.getPromoPayment() > 0.0 && includePromo) {
            invoices.add(createInvoice(context.getResources().getString(R.string.text_promo),
                    payment.getPromoPayment(), currencySymbol, 0.0, "", 0.0, ""));
        }
        return invoices;
    }

    /**
     * Reads only the d_type array of the first element, so an empty outer array throws
     * IndexOutOfBoundsException. Each entry needs all five keys, because a missing key makes get
     * return null and the getAs call throw. Parsed entries are appended to options without
     * clearing it, so a second call repeats them and adds another Other entry.
     */
    public void parseDeliveryTypes(JsonArray array, ArrayList<Delivery_types> options) {
        JsonArray typesArray = array.get(0).getAsJsonObject().getAsJsonArray("d_type");
        for (int i = 0; i < typesArray.size(); i++) {
            JsonObject obj = typesArray.get(i).getAsJsonObject();
            Delivery_types item = new Delivery_types();
            item.set_id(obj.get("_id").getAsString());
            item.setDeliveries_name(obj.get("deliveries_name").getAsString());
            item.setFeatured_image(obj.get("featured_image").getAsString());
            item.setType(obj.get("type").getAsString());
            item.setUnique_id(obj.get("unique_id").getAsInt());
            options.add(item);
        }
        // Trailing catch-all entry
        Delivery_types other = new Delivery_types();
        // This entry always comes after the parsed ones. Its id, image and type are null and its
        // unique id is 0, so code that reads the list must accept those nulls.
        other.set_id(null);
        other.setDeliveries_name("Other");
        other.setFeatured_image(null);
        other.setType(null);
        other.setUnique_id(0);
        options.add(other);
    }

    public boolean handleSimilarProductsResponse(Response<similarProductsResponse> response) {
        if (checkResponse(response)) {
            if (response.body().getSuccess()) {
                AppUtils.dismissProgressDialog();
                AppState state = AppState.getInstance();
                state.getRecommendedProducts().clear();
                state.setRecommendedProducts((ArrayList) response.body().getItems());
                return true;
            } else {
                AppState.getInstance().getRecommendedProducts().clear();
                AppUtils.dismissProgressDialog();
                return false;
            }
        }
        AppUtils.dismissProgressDialog();
        return false;
    }

    /**
     * The given Context is kept until the next init or setActivity call and is shared with every
     * user of the singleton.
     */
    public void init(Context context) {
        prefs = AppPreferences.getInstance(context);
        this.context = context;
    }

    // ---- the same work under the names other callers use -------------------------------------

    public boolean isResponseValid(Response<?> response) {
        return checkResponse(response);
    }

    public boolean isSuccessful(Response<?> response) {
        return checkResponse(response);
    }

    public boolean isValid(Response<?> response) {
        return checkResponse(response);
    }

    /**
     * The four cart methods here each run handleCartResponse unchanged.
     */
    public void parseCart(Response<NewCartResponse> response) {
        handleCartResponse(response);
    }

    public void processCartResponse(Response<NewCartResponse> response) {
        handleCartResponse(response);
    }

    public void updateCart(Response<NewCartResponse> response) {
        handleCartResponse(response);
    }

    public void handleResponse(Response<NewCartResponse> response) {
        handleCartResponse(response);
    }

    /**
     * The overload is chosen by argument type: a single OrderPayment builds lines from that
     * payment alone, and a list sums its payments first.
     */
    public ArrayList<Invoice> parseInvoice(OrderPayment payment, String currencySymbol, boolean includePromo) {
        return buildPaymentInvoices(payment, currencySymbol, includePromo);
    }

    public ArrayList<Invoice> parseInvoice(ArrayList<OrderPayment> payments, String currencySymbol, boolean includePromo) {
        return buildOrderInvoices(payments, currencySymbol, includePromo);
    }

    public ArrayList<Invoice> buildInvoiceItems(ArrayList<OrderPayment> payments, String currencySymbol, boolean includePromo) {
        return buildOrderInvoices(payments, currencySymbol, includePromo);
    }

    /** Same as init(context). */
    public void setActivity(Context context) {
        init(context);
    }
}
