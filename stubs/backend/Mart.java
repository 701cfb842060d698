package backend;

/*
 * Part of the stand-in for the app's backend server (see BackendServer): the shop ("mart") side, every
 * path of the Retrofit interface com.renlaro.rider.mart.parser.ApiInterface. Stores (MartSeed) listed
 * by type with their opening hours judged on the server clock, distance and an optional search and
 * page; a store's menu by category, item search and detail, favourites; a cart per cart token (and
 * user); the delivery invoice priced from the cart, the distance, the store's rates, vehicle, tip and
 * promo code, with the minimum order (557) and the radius rules; cash and Waafi payment; orders from
 * the cart, their steps, cancellation, history and ratings; store reviews; courier ("deg-deg")
 * deliveries priced from the city's delivery rates. Users, sessions, cities, drivers (the couriers)
 * and the push queue are those of State. Waafi and eBirr payments are billing: declined unless a
 * test's own control_payment call (Wallet) set the user to paid.
 *
 * The store's and courier's actions and the store operator are the outside world, acted by control
 * calls: control_order_step {order_id, status [, confirmation_code, provider_id]} (store steps 3, 5,
 * 7, 103, 104; courier steps 9 ... 25; deg-deg steps 2, 3, 4, 5, 105), control_store, control_mart_clock,
 * control_mart_orders, control_mart_promo. Each order step queues the order-status push (2001 ...
 * 2087, push_data1 = {"order_id", "store_name"}) for the user's device, as the ride side does.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class Mart {

    // ---- error codes (the app shows string error_code_<code>; 557 and 999 it also handles itself) ----
    static final String E_SESSION = "999";        // user id / server token do not match a session
    static final String E_STORE = "551";          // unknown store
    static final String E_ITEM = "552";           // unknown item, or not in this store / cart
    static final String E_CART_EMPTY = "553";     // no cart, or the cart is empty
    static final String E_CLOSED = "554";         // the store is closed now
    static final String E_RADIUS = "555";         // the delivery address is outside the store's radius
    static final String E_MIN_ORDER = "557";      // below the store's minimum order
    static final String E_SPEC = "558";           // a required choice is missing, or too many chosen
    static final String E_QTY = "559";            // quantity below 1 or above the item's maximum
    static final String E_STOCK = "560";          // item out of stock
    static final String E_PROMO = "561";          // promo code unknown, used, or below its minimum
    static final String E_NOT_PAID = "562";       // no paid invoice for this cart
    static final String E_DECLINED = "563";       // the payment provider declined (billing)
    static final String E_ORDER = "564";          // unknown order, or not the user's
    static final String E_ORDER_STATE = "565";    // the order's state does not allow this
    static final String E_SCHEDULE = "566";       // scheduled time in the past or outside store hours
    static final String E_RATED = "567";          // already rated
    static final String E_PHONE = "568";          // phone number not 8 to 10 digits
    static final String E_DESCRIPTION = "569";    // "Other" delivery without a description
    static final String E_BUSY = "570";           // the store takes no orders right now
    static final String E_NO_COURIER = "571";     // no courier available (control calls)
    static final String E_INVOICE = "572";        // invoice unknown, or the cart changed since
    static final String E_NO_STORES = "573";      // no store of this kind here
    static final String E_NO_PICKUP = "574";      // the store offers no pick-up
    static final String E_OTHER_STORE = "6780";   // the cart holds another store's items

    // ---- message codes (the app shows string message_code_<code>) -----------------------------
    static final int M_ADDED = 130;
    static final int M_CART_UPDATED = 131;
    static final int M_REMOVED = 132;
    static final int M_CLEARED = 133;
    static final int M_PAID = 134;
    static final int M_ORDER_CREATED = 135;
    static final int M_ORDER_CANCELLED = 136;
    static final int M_FEEDBACK = 137;
    static final int M_FAVOURITE = 138;
    static final int M_PROMO = 139;
    static final int M_COURIER_ORDER = 140;

    static final String FOOD = "food", SUPERMARKET = "supermarket", GAS = "gas";

    // ---- order states: the store's steps (order_status), the courier's (delivery_status) ----------
    static final int PLACED = 1, ACCEPTED = 3, PREPARING = 5, READY = 7;
    static final int COURIER_ASSIGNED = 9, COURIER_ACCEPTED = 11, COURIER_TO_STORE = 13, COURIER_AT_STORE = 15,
            PICKED_UP = 17, ON_THE_WAY = 19, AT_DESTINATION = 21, DELIVERED = 25;
    static final int CANCELLED_BY_USER = 101, REJECTED_BY_STORE = 103, CANCELLED_BY_STORE = 104;

    // ---- models ------------------------------------------------------------------------------

    static final class Store {
        String id;
        String cityId;
        String name;
        String kind;
        double lat;
        double lng;
        String address = "";
        String slogan = "";
        String description = "";
        String dial = "";
        String phone = "";
        String image = "";
        String cover = "";
        List<String> tags = new ArrayList<>();
        int priceRating = 1;
        int[][] hours = new int[7][];     // per day (0 = Sunday): null closed, else {open, close} minutes
        double minOrder;
        double radiusKm = 5;
        boolean anywhere;
        boolean pickup = true;
        boolean schedule = true;
        boolean busy;
        double basePrice;
        double baseKm;
        double perKm;
        double minFare;
        double deliveryDiscount;          // percent off the delivery fee
        double freeDeliveryAbove;         // the store pays the delivery from this cart price (0 = never)
        double taxPercent;
        double cancelCharge;
        int deliveryTime = 30;
        int deliveryTimeMax = 45;
        int kitchenTime = 15;
        int adminDeliveryTime = 10;
        double rateSum;
        int rateCount;
        final List<Category> categories = new ArrayList<>();

        double rate() {
            return rateCount == 0 ? 0 : Json.round2(rateSum / rateCount);
        }
    }

    static final class Category {
        String id;
        String name;
        Store store;
        final List<Item> items = new ArrayList<>();
    }

    static final class Item {
        String id;
        int uniqueId;
        String name;
        String details = "";
        String detailsSo = "";
        List<String> images = new ArrayList<>();
        double price;
        int promotion;                    // percent off while > 0
        boolean inStock = true;
        int maxQty = 10;
        Category category;
        final List<Spec> specs = new ArrayList<>();

        double unitPrice() {
            return promotion > 0 ? price - price * promotion * 0.01 : price;
        }
    }

    static final class Spec {
        String id;
        String name;
        int type;                         // 1 one of, 2 several
        int range;                        // at least
        int maxRange;                     // at most (0 = any)
        boolean required;
        final List<Sub> list = new ArrayList<>();
    }

    static final class Sub {
        String id;
        String name;
        double price;
        boolean byDefault;
    }

    /** One chosen option of a cart line with its count. */
    static final class Choice {
        Spec spec;
        Sub sub;
        int qty;
    }

    static final class Line {
        Item item;
        int qty;
        final List<Choice> choices = new ArrayList<>();
        String note = "";
        String color = "";
        String size = "";

        double unit() {
            double u = item.unitPrice();
            for (Choice c : choices) {
                u += c.sub.price * c.qty;
            }
            return u;
        }

        /** Before item promotions: the app takes the promotions off the cart total itself. */
        double gross() {
            double u = item.price;
            for (Choice c : choices) {
                u += c.sub.price * c.qty;
            }
            return u * qty;
        }

        double total() {
            return Json.round2(unit() * qty);
        }

        String signature() {
            List<String> parts = new ArrayList<>();
            for (Choice c : choices) {
                parts.add(c.sub.id + "x" + c.qty);
            }
            parts.sort(null);
            return item.id + "|" + String.join(",", parts) + "|" + color + "|" + size;
        }
    }

    static final class Cart {
        String id;
        String key;
        String userId;
        Store store;
        final List<Line> lines = new ArrayList<>();
        String destAddress = "";
        Double destLat;
        Double destLng;
        String invoiceId;
        int version;
        String kitchenNote = "";
        String lastAddress = "";
        String normalAddress = "";
    }

    static final class Invoice {
        String id;
        String cartId;
        int cartVersion;
        Store store;
        boolean pickup;
        double km;
        double minutes;
        String vehicleId;
        String tipId = "";
        double tipOther;
        String promoCode;
        double promoPercent;
        double promoMax;
        // computed
        double cartPrice;
        int itemCount;
        double basePrice;
        double totalBase;
        double distancePrice;
        double delivery;
        boolean storePays;
        double tax;
        double tip;
        double totalOrder;
        double promo;
        double total;
        // payment
        String mode;                      // null, "cash", "waafi"
        boolean paid;
        String orderId;
    }

    static final class Order {
        String id;
        int uniqueId;
        String userId;
        Store store;
        String cartId;
        final List<Line> lines = new ArrayList<>();
        Invoice invoice;
        int orderStatus = PLACED;
        int deliveryStatus;
        final List<Object[]> orderSteps = new ArrayList<>();
        final List<Object[]> deliverySteps = new ArrayList<>();
        String courierId;
        String confirmationCode;
        long createdAt;
        long startAt;
        String destAddress = "";
        Double destLat;
        Double destLng;
        String deliveryUserName = "";
        String deliveryUserPhone = "";
        String kitchenNote = "";
        String cancelReason = "";
        double cancelCharge;
        double refund;
        boolean ratedStore;
        boolean ratedProvider;

        boolean finished() {
            return orderStatus == DELIVERED || orderStatus == CANCELLED_BY_USER
                    || orderStatus == REJECTED_BY_STORE || orderStatus == CANCELLED_BY_STORE;
        }

        int itemCount() {
            int n = 0;
            for (Line l : lines) {
                n += l.qty;
            }
            return n;
        }
    }

    static final class Review {
        String id;
        Store store;
        String orderId;
        String userId;
        double rating;
        String text = "";
        long createdAt;
        final Set<String> likes = new LinkedHashSet<>();
        final Set<String> dislikes = new LinkedHashSet<>();
    }

    /** Deg-deg states as the deliveries list reads them. */
    static final int DD_WAITING = 1, DD_STARTED = 2, DD_ARRIVED = 3, DD_COMPLETED = 4, DD_NO_COURIER = 5,
            DD_CANCELLED = 105;

    static final class Delivery {
        String id;
        int uniqueId;
        String userId;
        String cityId;
        String senderName = "";
        String senderPhone = "";
        String senderFloor = "";
        String senderNote = "";
        String receiverName = "";
        String receiverPhone = "";
        String receiverFloor = "";
        String receiverNote = "";
        String sourceAddress = "";
        double srcLat;
        double srcLng;
        String destinationAddress = "";
        double dstLat;
        double dstLng;
        String deliveryId;
        String deliveryName;
        String description = "";
        double km;
        double amount;
        int paymentType;
        String paymentName = "";
        int status = DD_WAITING;
        String courierId;
        long createdAt;
    }

    // ---- the memory ------------------------------------------------------------------------

    private final State state;
    final List<Store> stores = new ArrayList<>();
    final Map<String, Cart> carts = new LinkedHashMap<>();
    final Map<String, Invoice> invoices = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Review> reviews = new ArrayList<>();
    final Map<String, Delivery> deliveries = new LinkedHashMap<>();
    final Map<String, Set<String>> favourites = new HashMap<>();
    final Map<String, Map<String, Object>> promos = new LinkedHashMap<>();
    final Map<String, Set<String>> usedPromos = new HashMap<>();
    final List<Map<String, Object>> ads = new ArrayList<>();
    private Long clock;
    private int orderSequence = 1000;
    private int deliverySequence = 500;
    private int itemSequence = 100;

    private static final String[][] VEHICLES = {{"vh-bike", "Motorbike", "1"}, {"vh-car", "Car", "1.5"}};
    private static final String[][] PAYMENT_OPTIONS = {{"po-waafi", "Waafi", "0"}, {"po-ebirr", "eBirr", "0"},
            {"po-evc", "EVC Plus", "1"}};

    private Mart(State state) {
        this.state = state;
    }

    int nextItemNumber() {
        return ++itemSequence;
    }

    static void register(BackendServer server, State state) {
        Mart m = new Mart(state);
        MartSeed.fill(m, state);
        m.registerHome(server);
        Object[][] endpoints = {
                {"get_user_detail", (BackendServer.Endpoint) m::userDetail},
                {"update_user_info_in_cart", (BackendServer.Endpoint) m::updateUserInfoInCart},
                {"get_store_list", (BackendServer.Endpoint) m::storeList},
                {"getGasStores", (BackendServer.Endpoint) m::gasStores},
                {"getSelectedStoreList", (BackendServer.Endpoint) r -> m.storesByType(r, false)},
                {"getSelectedStoreListTopRated", (BackendServer.Endpoint) r -> m.storesByType(r, true)},
                {"get_ecommerce_stores_list", (BackendServer.Endpoint) m::ecommerceStores},
                {"get_offers", (BackendServer.Endpoint) m::offers},
                {"getEads", (BackendServer.Endpoint) m::eads},
                {"get_items_by_store_id", (BackendServer.Endpoint) r -> m.storeItems(r, false)},
                {"get_items_by_store_and_product_id", (BackendServer.Endpoint) r -> m.storeItems(r, true)},
                {"search_item_by_store", (BackendServer.Endpoint) m::searchItemByStore},
                {"search_food_items_by_name", (BackendServer.Endpoint) m::searchItemsByName},
                {"getEItemsListDetail", (BackendServer.Endpoint) m::itemDetail},
                {"products_in_category_mobile", (BackendServer.Endpoint) m::productsInCategory},
                {"get_similar_products", (BackendServer.Endpoint) m::similarProducts},
                {"get_offer_items", (BackendServer.Endpoint) m::offerItems},
                {"get_offer_categories", (BackendServer.Endpoint) m::offerCategories},
                {"setFavouriteStore", (BackendServer.Endpoint) m::setFavourite},
                {"removeAsFavouriteStore", (BackendServer.Endpoint) m::removeFavourite},
                {"getStoreReview", (BackendServer.Endpoint) m::storeReviews},
                {"setUserReviewLikeAndDislike", (BackendServer.Endpoint) m::likeReview},
                {"getCart", (BackendServer.Endpoint) m::getCart},
                {"addItemInCartNew", (BackendServer.Endpoint) m::addItem},
                {"new_update_item_quantity", (BackendServer.Endpoint) m::updateQuantity},
                {"new_remove_item_from_cart", (BackendServer.Endpoint) m::removeItem},
                {"clearCart", (BackendServer.Endpoint) m::clearCart},
                {"getDeliveryInvoice", (BackendServer.Endpoint) m::deliveryInvoice},
                {"applyPromoCode", (BackendServer.Endpoint) m::applyPromoCode},
                {"GetPaymentOptions", (BackendServer.Endpoint) m::paymentOptionsReply},
                {"payOrderPayment", (BackendServer.Endpoint) m::payCash},
                {"pay_order_payment_waafi", (BackendServer.Endpoint) m::payWaafi},
                {"createOrder", (BackendServer.Endpoint) m::createOrder},
                {"getOrders", (BackendServer.Endpoint) m::currentOrders},
                {"getOrdersHistory", (BackendServer.Endpoint) m::ordersHistory},
                {"getOrderHistoryDetail", (BackendServer.Endpoint) m::orderHistoryDetail},
                {"getOrderDetail", (BackendServer.Endpoint) m::orderDetail},
                {"getActiveOrderStatus", (BackendServer.Endpoint) m::activeOrderStatus},
                {"getInvoice", (BackendServer.Endpoint) m::orderInvoice},
                {"cancelOrder", (BackendServer.Endpoint) m::cancelOrder},
                {"setFeedbackProvider", (BackendServer.Endpoint) m::feedbackProvider},
                {"setFeedbackStore", (BackendServer.Endpoint) m::feedbackStore},
                {"getOrderChats", (BackendServer.Endpoint) m::orderChats},
                {"sendOrderChat", (BackendServer.Endpoint) m::sendOrderChat},
                {"control_order_chat", (BackendServer.Endpoint) m::controlOrderChat},
                {"getDegDegCategory", (BackendServer.Endpoint) m::degDegCategory},
                {"create_deg_deg_order", (BackendServer.Endpoint) m::createDegDegOrder},
                {"getDeliveryOrders", (BackendServer.Endpoint) m::deliveryOrders},
                {"Re_assignPrivider", (BackendServer.Endpoint) m::reassignProvider},
                {"control_order_step", (BackendServer.Endpoint) m::controlOrderStep},
                {"control_store", (BackendServer.Endpoint) m::controlStore},
                {"control_mart_clock", (BackendServer.Endpoint) m::controlClock},
                {"control_mart_orders", (BackendServer.Endpoint) m::controlOrders},
                {"control_mart_promo", (BackendServer.Endpoint) m::controlPromo},
        };
        for (Object[] e : endpoints) {
            BackendServer.Endpoint handler = (BackendServer.Endpoint) e[1];
            server.register((String) e[0], state.wrap(r -> handler.handle(normalize(r))));
        }
    }

    // ---- request helpers -----------------------------------------------------------------------

    /**
     * The two deg-deg calls hand an org.json.JSONObject to Retrofit's Gson converter, which writes it
     * by reflection as {"nameValuePairs": {...}}; Re_assignPrivider does the same through gsonBody.
     * Such a body is unwrapped here so every endpoint reads plain fields.
     */
    static BackendServer.Request normalize(BackendServer.Request r) {
        JsonObject unwrapped = unwrap(r.json);
        if (unwrapped != r.json) {
            r.json = unwrapped;
            r.fields.remove("nameValuePairs");
            for (Map.Entry<String, JsonElement> e : unwrapped.entrySet()) {
                JsonElement v = e.getValue();
                if (!v.isJsonNull()) {
                    r.fields.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        }
        return r;
    }

    private static JsonObject unwrap(JsonObject o) {
        if (o == null || !o.has("nameValuePairs") || !o.get("nameValuePairs").isJsonObject()) {
            return o;
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("nameValuePairs").entrySet()) {
            JsonElement v = e.getValue();
            out.add(e.getKey(), v.isJsonObject() ? unwrap(v.getAsJsonObject()) : v);
        }
        return out;
    }

    private static JsonObject obj(JsonObject o, String name) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            return unwrap(e.getAsJsonObject());
        }
        if (e.isJsonPrimitive()) {
            try {
                JsonElement parsed = com.google.gson.JsonParser.parseString(e.getAsString());
                return parsed.isJsonObject() ? unwrap(parsed.getAsJsonObject()) : null;
            } catch (RuntimeException ex) {
                return null;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    private static Double dbl(JsonObject o, String name) {
        return Json.dbl(str(o, name));
    }

    /** A {lat, lng} (or {latitude, longitude}) object; null when absent or zero. */
    private static double[] point(JsonObject o) {
        if (o == null) {
            return null;
        }
        Double lat = o.has("lat") ? dbl(o, "lat") : dbl(o, "latitude");
        Double lng = o.has("lng") ? dbl(o, "lng") : dbl(o, "longitude");
        if (lat == null || lng == null || (lat == 0 && lng == 0)) {
            return null;
        }
        return new double[]{lat, lng};
    }

    long now() {
        return clock != null ? clock : System.currentTimeMillis();
    }

    /** The user the request's user_id and server_token (or token) name; refused with 999 otherwise. */
    private State.User auth(BackendServer.Request r) {
        State.User u = optionalUser(r);
        if (u == null) {
            throw Json.fail(E_SESSION);
        }
        return u;
    }

    /** The signed-in user when the request names one (refused with 999 when it names a wrong one), else null. */
    private State.User optionalUser(BackendServer.Request r) {
        String id = Json.str(r, "user_id");
        String token = Json.has(r, "server_token") ? Json.str(r, "server_token") : Json.str(r, "token");
        if ("null".equals(id)) {
            id = "";
        }
        if (id.isEmpty() && token.isEmpty()) {
            return null;
        }
        State.User u = id.isEmpty() ? state.userByToken(token) : state.users.get(id);
        if (u == null || u.token == null || !u.token.equals(token)) {
            if (id.isEmpty()) {
                return null;
            }
            throw Json.fail(E_SESSION);
        }
        return u;
    }

    private State.City cityOfRequest(BackendServer.Request r) {
        State.City c = state.cityAt(Json.dbl(r, "latitude"), Json.dbl(r, "longitude"));
        if (c == null) {
            c = state.cityByName(Json.str(r, "city"));
        }
        return c;
    }

    private State.City cityOf(Store st) {
        return state.cityById(st.cityId);
    }

    private Store store(String id) {
        for (Store st : stores) {
            if (st.id.equals(id)) {
                return st;
            }
        }
        throw Json.fail(E_STORE);
    }

    private Item item(String id) {
        for (Store st : stores) {
            for (Category c : st.categories) {
                for (Item it : c.items) {
                    if (it.id.equals(id)) {
                        return it;
                    }
                }
            }
        }
        throw Json.fail(E_ITEM);
    }

    // ---- hours -----------------------------------------------------------------------------------

    /** "07:00-22:00" gives {420, 1320}; "24h" the whole day; "closed" null. */
    static int[] parseHours(String h) {
        String t = h == null ? "closed" : h.trim().toLowerCase(Locale.ROOT);
        if (t.equals("closed") || t.isEmpty()) {
            return null;
        }
        if (t.equals("24h")) {
            return new int[]{0, 1440};
        }
        String[] p = t.split("-");
        if (p.length != 2) {
            throw Json.fail(State.E_INVALID);
        }
        int open = minutes(p[0]);
        int close = minutes(p[1]);
        if (open < 0 || close > 1440 || close <= open) {
            throw Json.fail(State.E_INVALID);
        }
        return new int[]{open, close};
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.trim().split(":");
        try {
            return Integer.parseInt(p[0]) * 60 + (p.length > 1 ? Integer.parseInt(p[1]) : 0);
        } catch (NumberFormatException e) {
            throw Json.fail(State.E_INVALID);
        }
    }

    private static String hhmm(int min) {
        return String.format(Locale.ROOT, "%02d:%02d", min / 60, min % 60);
    }

    private Calendar localTime(Store st, long millis) {
        State.City c = cityOf(st);
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(c == null ? "UTC" : c.timezone), Locale.US);
        cal.setTimeInMillis(millis);
        return cal;
    }

    /** Open at that moment in the store's city time: open <= time < close on that weekday. */
    boolean isOpen(Store st, long millis) {
        Calendar cal = localTime(st, millis);
        int[] h = st.hours[cal.get(Calendar.DAY_OF_WEEK) - 1];
        int min = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        return h != null && min >= h[0] && min < h[1];
    }

    private String reopenText(Store st, long millis) {
        if (isOpen(st, millis)) {
            return "Open";
        }
        Calendar cal = localTime(st, millis);
        int[] h = st.hours[cal.get(Calendar.DAY_OF_WEEK) - 1];
        int min = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        if (h != null && min < h[0]) {
            return "Reopen at " + hhmm(h[0]);
        }
        return "Closed today";
    }

    // ---- JSON of stores and items ------------------------------------------------------------------

    private static String deliveryId(Store st) {
        return "dl-" + st.kind;
    }

    private static String typeName(Store st) {
        switch (st.kind) {
            case FOOD:
                return "Restaurants";
            case SUPERMARKET:
                return "Supermarkets";
            default:
                return "Gas stations";
        }
    }

    private List<Object> storeTime(Store st) {
        List<Object> out = new ArrayList<>();
        for (int d = 0; d < 7; d++) {
            int[] h = st.hours[d];
            boolean full = h != null && h[0] == 0 && h[1] >= 1440;
            List<Object> times = new ArrayList<>();
            if (h != null && !full) {
                times.add(Json.map("store_open_time", hhmm(h[0]), "store_close_time", hhmm(h[1])));
            }
            out.add(Json.map("day", d, "is_store_open", h != null, "is_store_open_full_time", full, "day_time", times));
        }
        return out;
    }

    private boolean isFavourite(State.User u, Store st) {
        return u != null && favourites.getOrDefault(u.id, Set.of()).contains(st.id);
    }

    Map<String, Object> storeJson(Store st, Double lat, Double lng, State.User u) {
        State.City c = cityOf(st);
        long now = now();
        Map<String, Object> m = Json.map("_id", st.id, "name", st.name, "image_url", st.image,
                "location", Json.point(st.lat, st.lng), "store_time", storeTime(st), "famous_products_tags", st.tags,
                "price_rating", st.priceRating, "delivery_time", st.deliveryTime, "delivery_time_max", st.deliveryTimeMax,
                "delivery_radius", st.radiusKm, "base_price", st.basePrice, "base_price_distance", st.baseKm,
                "price_per_unit_distance", st.perKm, "min_fare", st.minFare, "delivery_discounts", st.deliveryDiscount,
                "delivery_is_discount", st.deliveryDiscount > 0 ? 1 : 0, "user_rate", st.rate(),
                "user_rate_count", st.rateCount, "discount", 0, "is_discount", 0, "Description", st.description,
                "kitchen_time", st.kitchenTime, "admin_delivery_time", st.adminDeliveryTime, "address", st.address,
                "slogan", st.slogan, "website_url", "", "country_phone_code", st.dial, "phone", st.phone,
                "is_busy", st.busy, "is_provide_delivery_anywhere", st.anywhere, "is_provide_pickup_delivery", st.pickup,
                "is_taking_schedule_order", st.schedule, "is_favourite", isFavourite(u, st),
                "is_store_closed", !isOpen(st, now), "re_open_time", reopenText(st, now),
                "currency", c == null ? "" : c.currency, "min_order_price", st.minOrder, "city_id", st.cityId,
                "is_food_store", FOOD.equals(st.kind), "store_type", st.kind, "store_delivery_id", deliveryId(st),
                "main_categories", Json.map("_id", deliveryId(st), "category_name", typeName(st)),
                "free_delivery_above", st.freeDeliveryAbove, "tax_percent", st.taxPercent,
                "cancellation_charge", st.cancelCharge);
        if (lat != null && lng != null) {
            m.put("distance", Json.round2(Json.km(lat, lng, st.lat, st.lng)));
        }
        return m;
    }

    private List<Object> specsJson(List<Spec> specs) {
        List<Object> out = new ArrayList<>();
        for (Spec sp : specs) {
            List<Object> subs = new ArrayList<>();
            int defaults = 0;
            for (Sub x : sp.list) {
                subs.add(Json.map("_id", x.id, "name", x.name, "price", x.price, "qty", 1, "is_default_selected", x.byDefault));
                defaults += x.byDefault ? 1 : 0;
            }
            out.add(Json.map("_id", sp.id, "name", sp.name, "list", subs, "type", sp.type, "range", sp.range,
                    "max_range", sp.maxRange, "is_required", sp.required, "selected_count", defaults,
                    "choose_message", ""));
        }
        return out;
    }

    Map<String, Object> itemJson(Item it) {
        Store st = it.category.store;
        return Json.map("_id", it.id, "unique_id", it.uniqueId, "name", it.name, "details", it.details,
                "details_so", it.detailsSo, "detailsSo", it.detailsSo, "image_url", new ArrayList<>(it.images),
                "price", it.price, "item_price_without_offer", 0, "is_promotion_available", it.promotion > 0,
                "promotion", it.promotion, "is_item_in_stock", it.inStock, "max_item_quantity", it.maxQty,
                "total_quantity", it.inStock ? it.maxQty : 0, "product_id", it.category.id, "store_id", st.id, "store_name", st.name,
                "specifications", specsJson(it.specs), "colors", Json.list(), "sizes", Json.list());
    }

    private Map<String, Object> categoryJson(Category c, String query) {
        List<Object> items = new ArrayList<>();
        for (Item it : c.items) {
            if (query.isEmpty() || matches(it, query)) {
                items.add(itemJson(it));
            }
        }
        return Json.map("_id", c.id, "name", c.name, "items", items, "start_time", "", "end_time", "");
    }

    private static boolean matches(Item it, String query) {
        String q = query.toLowerCase(Locale.ROOT);
        return it.name.toLowerCase(Locale.ROOT).contains(q) || it.details.toLowerCase(Locale.ROOT).contains(q)
                || it.category.name.toLowerCase(Locale.ROOT).contains(q);
    }

    // ---- account -----------------------------------------------------------------------------

    private Map<String, Object> userJson(State.User u) {
        return Json.map("_id", u.id, "first_name", u.firstName, "last_name", u.lastName, "image_url", u.picture,
                "phone", u.phone, "email", u.email, "country_phone_code", u.dialCode);
    }

    private static Map<String, Object> courierJson(State.Driver d) {
        if (d == null) {
            return Json.map("_id", "", "first_name", "", "last_name", "", "image_url", "", "phone", "", "email", "");
        }
        return Json.map("_id", d.id, "first_name", d.firstName, "last_name", d.lastName, "image_url", d.picture,
                "phone", d.dialCode + d.phone, "email", "");
    }

    /** get_user_detail {phone, server_token, first_name, last_name, city, country_code, app_version, device_type, device_token, address}. */
    private Object userDetail(BackendServer.Request r) {
        State.User u = state.userByToken(Json.str(r, "server_token"));
        if (u == null || (Json.has(r, "phone") && !Json.phone(Json.str(r, "phone")).equals(u.phone))) {
            throw Json.fail(E_SESSION);
        }
        if (Json.has(r, "device_token")) {
            u.deviceToken = Json.str(r, "device_token");
        }
        if (Json.has(r, "app_version")) {
            u.appVersion = Json.str(r, "app_version");
        }
        return Json.ok("user", userJson(u), "minimum_phone_number_length", 9, "maximum_phone_number_length", 10);
    }

    /** update_user_info_in_cart UserUpdate {cart_unique_token, user_id, destination {address, location {lat, lng}}}. */
    private Object updateUserInfoInCart(BackendServer.Request r) {
        State.User u = Json.has(r, "user_id") ? state.users.get(Json.str(r, "user_id")) : null;
        if (Json.has(r, "user_id") && u == null) {
            throw Json.fail(E_SESSION);
        }
        Cart c = cartOf(r, true, u);
        JsonObject dest = obj(r.json, "destination");
        if (dest == null) {
            throw Json.fail(State.E_INVALID);
        }
        setDestination(c, dest);
        if (u != null) {
            c.userId = u.id;
        }
        c.version++;
        return Json.ok("user_id", c.userId == null ? "" : c.userId, "cart_id", c.id);
    }

    // ---- store lists ----------------------------------------------------------------------------

    private List<Store> storesOf(State.City c, String kind) {
        List<Store> out = new ArrayList<>();
        for (Store st : stores) {
            if ((c == null || st.cityId.equals(c.id)) && (kind == null || st.kind.equals(kind))) {
                out.add(st);
            }
        }
        return out;
    }

    /** Optional name search (search | store_name) and paging (page from 1, per_page) the app may send. */
    private List<Store> searchAndPage(BackendServer.Request r, List<Store> list) {
        String q = Json.has(r, "search") ? Json.str(r, "search") : Json.str(r, "store_name");
        List<Store> out = new ArrayList<>();
        for (Store st : list) {
            if (q.isEmpty() || st.name.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))
                    || String.join(" ", st.tags).toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) {
                out.add(st);
            }
        }
        int page = Json.integer(r, "page", 0);
        int per = Json.integer(r, "per_page", 0);
        if (page > 0 && per > 0) {
            int from = Math.min(out.size(), (page - 1) * per);
            out = new ArrayList<>(out.subList(from, Math.min(out.size(), from + per)));
        }
        return out;
    }

    private void sortByDistance(List<Store> list, Double lat, Double lng) {
        if (lat != null && lng != null) {
            list.sort(Comparator.comparingDouble(st -> Json.km(lat, lng, st.lat, st.lng)));
        }
    }

    private Map<String, Object> storesReply(BackendServer.Request r, List<Store> list) {
        Double lat = Json.dbl(r, "latitude");
        Double lng = Json.dbl(r, "longitude");
        State.User u = optionalUser(r);
        sortByDistance(list, lat, lng);
        List<Object> out = new ArrayList<>();
        for (Store st : searchAndPage(r, list)) {
            out.add(storeJson(st, lat, lng, u));
        }
        return Json.ok("server_time", Json.iso(now()), "stores", out);
    }

    /** get_store_list {city, store_delivery_id, cart_unique_token, latitude, longitude}: the shops (not gas) of the city, one delivery category if named. */
    private Object storeList(BackendServer.Request r) {
        State.City c = cityOfRequest(r);
        if (c == null) {
            throw Json.fail(State.E_NO_CITY);
        }
        String delivery = Json.str(r, "store_delivery_id");
        List<Store> list = new ArrayList<>();
        for (Store st : storesOf(c, null)) {
            boolean named = !delivery.isEmpty() && !delivery.equals("null");
            if (named ? deliveryId(st).equals(delivery) : !GAS.equals(st.kind)) {
                list.add(st);
            }
        }
        if (list.isEmpty()) {
            throw Json.fail(E_NO_STORES);
        }
        return storesReply(r, list);
    }

    /** getGasStores {country, latitude, longitude, city}. */
    private Object gasStores(BackendServer.Request r) {
        State.City c = cityOfRequest(r);
        if (c == null) {
            throw Json.fail(State.E_NO_CITY);
        }
        List<Store> list = storesOf(c, GAS);
        if (list.isEmpty()) {
            throw Json.fail(E_NO_STORES);
        }
        return storesReply(r, list);
    }

    /**
     * getSelectedStoreList / getSelectedStoreListTopRated {country, latitude, longitude, city, type}:
     * type 1 restaurants, 2 supermarkets, 3 (or any other) all, grouped {types, stores} by kind. The
     * top-rated list keeps rated stores, best first.
     */
    private Object storesByType(BackendServer.Request r, boolean topRated) {
        State.City c = cityOfRequest(r);
        if (c == null) {
            throw Json.fail(State.E_NO_CITY);
        }
        int type = Json.integer(r, "type", 3);
        String kind = type == 1 ? FOOD : type == 2 ? SUPERMARKET : null;
        List<Store> list = storesOf(c, kind);
        Double lat = Json.dbl(r, "latitude");
        Double lng = Json.dbl(r, "longitude");
        sortByDistance(list, lat, lng);
        if (topRated) {
            list.removeIf(st -> st.rateCount == 0);
            list.sort((a, b) -> Double.compare(b.rate(), a.rate()));
        }
        list = searchAndPage(r, list);
        if (list.isEmpty()) {
            throw Json.fail(E_NO_STORES);
        }
        State.User u = optionalUser(r);
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        for (Store st : list) {
            groups.computeIfAbsent(topRated ? "Top rated" : typeName(st), k -> new ArrayList<>())
                    .add(storeJson(st, lat, lng, u));
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, List<Object>> g : groups.entrySet()) {
            out.add(Json.map("types", g.getKey(), "stores", g.getValue()));
        }
        return Json.ok("server_time", Json.iso(now()), "stores", out);
    }

    /** get_ecommerce_stores_list {category_id}: the shops that are neither restaurants nor gas, or those of the category named. */
    private Object ecommerceStores(BackendServer.Request r) {
        String category = Json.str(r, "category_id");
        JsonArray out = new JsonArray();
        com.google.gson.Gson gson = new com.google.gson.Gson();
        for (Store st : stores) {
            boolean take = category.isEmpty() ? SUPERMARKET.equals(st.kind) : deliveryId(st).equals(category);
            if (take) {
                Map<String, Object> m = storeJson(st, null, null, null);
                m.put("category_id", deliveryId(st));
                out.add(gson.toJsonTree(m));
            }
        }
        if (out.size() == 0) {
            throw Json.fail(E_NO_STORES);
        }
        return Json.ok("e_stores", out, "e_service_list", Json.map("category_id", category, "store_count", out.size()));
    }

    /** get_offers {is_visible, city}: the city's item promotions and delivery discounts as offer tiles. */
    private Object offers(BackendServer.Request r) {
        State.City c = state.cityByName(Json.str(r, "city"));
        List<Object> items = new ArrayList<>();
        List<Object> delivery = new ArrayList<>();
        for (Store st : storesOf(c, null)) {
            for (Category cat : st.categories) {
                for (Item it : cat.items) {
                    if (it.promotion > 0) {
                        items.add(Json.map("_id", it.id, "featured_image", it.images.isEmpty() ? st.image : it.images.get(0),
                                "offer_detail", it.promotion + "% off " + it.name + " at " + st.name, "offer_for", 1,
                                "redirect_to", st.id));
                    }
                }
            }
            if (st.deliveryDiscount > 0 || st.freeDeliveryAbove > 0) {
                String text = st.deliveryDiscount > 0 ? (int) st.deliveryDiscount + "% off delivery at " + st.name
                        : "Free delivery above " + money(st.freeDeliveryAbove) + " at " + st.name;
                delivery.add(Json.map("_id", st.id, "featured_image", st.image, "offer_detail", text, "offer_for", 2,
                        "redirect_to", st.id));
            }
        }
        List<Object> out = new ArrayList<>();
        if (!items.isEmpty()) {
            out.add(Json.map("title", "Deals of the day", "show_by", 1, "offers_list", items));
        }
        if (!delivery.isEmpty()) {
            out.add(Json.map("title", "Delivery offers", "show_by", 2, "offers_list", delivery));
        }
        Map<String, Object> byCategory = categoryOffers(c);
        if (byCategory != null) {
            out.add(byCategory);
        }
        if (out.isEmpty() || (r.get("is_visible") != null && !Json.truth(r.get("is_visible")))) {
            throw Json.fail(E_NO_STORES);
        }
        return Json.ok("offers", out);
    }

    /** getEads {is_ads_visible, ads_type, ads_for}: the ads with those flags. */
    private Object eads(BackendServer.Request r) {
        boolean visible = r.get("is_ads_visible") == null || Json.truth(r.get("is_ads_visible"));
        int type = Json.integer(r, "ads_type", -1);
        int adsFor = Json.integer(r, "ads_for", -1);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> ad : ads) {
            if (ad.get("is_ads_visible").equals(visible) && (type < 0 || ad.get("ads_type").equals(type))
                    && (adsFor < 0 || ad.get("ads_for").equals(adsFor))) {
                out.add(Json.map("_id", ad.get("_id"), "image_for_mobile", ad.get("image_for_mobile"),
                        "image_url", ad.get("image_url"), "title", ad.get("title"), "store_id", ad.get("store_id")));
            }
        }
        return Json.ok("images", out);
    }

    // ---- the shop's home (HomeActivity): store kinds, categories, ad strips, flash sale ----------------

    private void registerHome(BackendServer server) {
        Object[][] endpoints = {
                {"get_delivery_store_list", (BackendServer.Endpoint) this::deliveryStores},
                {"get_category_list", (BackendServer.Endpoint) this::categoryList},
                {"getBestOfBrands", (BackendServer.Endpoint) this::bestOfBrands},
                {"getFlashSaleItems", (BackendServer.Endpoint) this::flashSaleItems},
                {"get_home_sections", (BackendServer.Endpoint) this::homeSections},
        };
        for (Object[] e : endpoints) {
            BackendServer.Endpoint handler = (BackendServer.Endpoint) e[1];
            server.register((String) e[0], state.wrap(r -> handler.handle(normalize(r))));
        }
    }

    /** The shop's city of the request: the fix's served city, else the named one; 407 outside, 573 when it has no store. */
    private State.City shopCity(BackendServer.Request r) {
        State.City c = cityOfRequest(r);
        if (c == null) {
            throw Json.fail(State.E_NO_CITY);
        }
        if (storesOf(c, null).isEmpty()) {
            throw Json.fail(E_NO_STORES);
        }
        return c;
    }

    /**
     * get_delivery_store_list {city, country, latitude, longitude}: the store kinds the city's stores
     * make up (restaurants, supermarkets, gas), its visible ads and the city as geocoded.
     */
    private Object deliveryStores(BackendServer.Request r) {
        State.City c = shopCity(r);
        List<Object> kinds = new ArrayList<>();
        for (String kind : new String[]{FOOD, SUPERMARKET, GAS}) {
            List<Store> of = storesOf(c, kind);
            if (!of.isEmpty()) {
                String name = kind.equals(FOOD) ? "Restaurants" : kind.equals(SUPERMARKET) ? "Supermarkets" : "Gas";
                kinds.add(Json.map("_id", deliveryId(of.get(0)), "delivery_name", name, "image_url", "mart/" + kind + ".png"));
            }
        }
        List<Object> shown = new ArrayList<>();
        for (Map<String, Object> ad : ads) {
            if (Boolean.TRUE.equals(ad.get("is_ads_visible"))) {
                shown.add(Json.map("_id", ad.get("_id"), "image_url", ad.get("image_url")));
            }
        }
        return Json.ok("city", cityJson(c), "deliveries", kinds, "ads", shown, "city_data", Json.map("city1", c.name,
                "city2", c.admin, "city3", c.country, "city_code", c.iso2, "country", c.country, "country_code", c.iso2,
                "country_code_2", c.iso2, "latitude", c.lat, "longitude", c.lng));
    }

    /** get_category_list {city, latitude, longitude}: the city's menu categories by name, each with its first image. */
    private Object categoryList(BackendServer.Request r) {
        Map<String, Map<String, Object>> byName = new LinkedHashMap<>();
        for (Store st : storesOf(shopCity(r), null)) {
            for (Category cat : st.categories) {
                String image = !cat.items.isEmpty() && !cat.items.get(0).images.isEmpty() ? cat.items.get(0).images.get(0) : st.image;
                byName.putIfAbsent(cat.name, Json.map("_id", cat.id, "category_name", cat.name, "featured_image", image, "selected", 0));
            }
        }
        return Json.ok("categories", new ArrayList<>(byName.values()));
    }

    /** getBestOfBrands {}: the visible ads grouped by their type (group 1 the top strip, 3 the middle one). */
    private Object bestOfBrands(BackendServer.Request r) {
        Map<Object, List<Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> ad : ads) {
            if (Boolean.TRUE.equals(ad.get("is_ads_visible"))) {
                groups.computeIfAbsent(ad.get("ads_type"), k -> new ArrayList<>()).add(Json.map("_id", ad.get("_id"),
                        "image_for_mobile", ad.get("image_for_mobile"), "image_url", ad.get("image_url"), "title", ad.get("title")));
            }
        }
        List<Object> out = new ArrayList<>();
        groups.forEach((type, list) -> out.add(Json.map("_id", type, "ads", list)));
        return Json.ok("images", out);
    }

    /** getFlashSaleItems {city, latitude, longitude}: the city's items on promotion, priced after it. */
    private Object flashSaleItems(BackendServer.Request r) {
        List<Object> out = new ArrayList<>();
        for (Store st : storesOf(shopCity(r), null)) {
            for (Category cat : st.categories) {
                for (Item it : cat.items) {
                    if (it.promotion > 0) {
                        Map<String, Object> m = itemJson(it);
                        m.put("price", Json.round2(it.price * (100 - it.promotion) / 100));
                        m.put("item_price_without_offer", it.price);
                        m.put("total_quantity", it.inStock ? it.maxQty : 0);
                        out.add(m);
                    }
                }
            }
        }
        return Json.ok("items", out);
    }

    /** get_home_sections {city, latitude, longitude}: the city's menu categories by name, each with its items. */
    private Object homeSections(BackendServer.Request r) {
        Map<String, List<Object>> byName = new LinkedHashMap<>();
        for (Store st : storesOf(shopCity(r), null)) {
            for (Category cat : st.categories) {
                for (Item it : cat.items) {
                    byName.computeIfAbsent(cat.name, k -> new ArrayList<>()).add(Json.map("_id", it.id, "name", it.name,
                            "image_url", it.images.isEmpty() ? st.image : it.images.get(0), "price", it.price,
                            "item_price_without_offer", 0, "total_quantity", it.inStock ? it.maxQty : 0));
                }
            }
        }
        List<Object> out = new ArrayList<>();
        byName.forEach((title, items) -> out.add(Json.map("title", title, "items", items)));
        return Json.ok("sections", out);
    }

    // ---- a store's menu -----------------------------------------------------------------------

    private Map<String, Object> storeItemsJson(Store st, List<Object> products, State.User u) {
        long now = now();
        return Json.map("_id", st.id, "name", st.name, "slogan", st.slogan, "location", Json.point(st.lat, st.lng),
                "products", products, "delivery_time", st.deliveryTime, "delivery_time_max", st.deliveryTimeMax,
                "user_rate", st.rate(), "user_rate_count", st.rateCount, "provider_rate", st.rate(), "discount", 0,
                "is_discount_available", false, "image_url", st.image, "cover_image_url", st.cover,
                "is_busy", st.busy, "is_favourite", isFavourite(u, st), "is_store_closed", !isOpen(st, now),
                "re_open_time", reopenText(st, now), "store_time", storeTime(st), "min_order_price", st.minOrder);
    }

    /** UTC "HH:mm" of the server clock: the app adds the location's offset itself. */
    private String utcTime() {
        SimpleDateFormat f = new SimpleDateFormat("HH:mm", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(now()));
    }

    /** get_items_by_store_id {store_id, city_id, city}; get_items_by_store_and_product_id {store_id, product_id}: one category. */
    private Object storeItems(BackendServer.Request r, boolean oneCategory) {
        Store st = store(Json.str(r, "store_id"));
        String productId = Json.str(r, "product_id");
        if (oneCategory && productId.isEmpty()) {
            throw Json.fail(State.E_INVALID);
        }
        List<Object> products = new ArrayList<>();
        for (Category c : st.categories) {
            if (!oneCategory || c.id.equals(productId)) {
                products.add(categoryJson(c, ""));
            }
        }
        if (oneCategory && products.isEmpty()) {
            throw Json.fail(E_ITEM);
        }
        return Json.ok("store", storeItemsJson(st, products, optionalUser(r)), "time", utcTime());
    }

    /** search_item_by_store {store_id [, search | name]}: the store's categories with the matching items. */
    private Object searchItemByStore(BackendServer.Request r) {
        Store st = store(Json.str(r, "store_id"));
        String q = Json.has(r, "search") ? Json.str(r, "search") : Json.str(r, "name");
        List<Object> products = new ArrayList<>();
        for (Category c : st.categories) {
            Map<String, Object> cj = categoryJson(c, q);
            if (!((List<?>) cj.get("items")).isEmpty()) {
                products.add(cj);
            }
        }
        return Json.ok("store", storeItemsJson(st, products, optionalUser(r)), "time", utcTime());
    }

    /** search_food_items_by_name {store_id [, name | search]}: matching items as flat rows with their store name. */
    private Object searchItemsByName(BackendServer.Request r) {
        String storeId = Json.str(r, "store_id");
        String q = Json.has(r, "name") ? Json.str(r, "name") : Json.str(r, "search");
        if (storeId.isEmpty() && q.isEmpty()) {
            throw Json.fail(State.E_INVALID);
        }
        JsonArray found = new JsonArray();
        com.google.gson.Gson gson = new com.google.gson.Gson();
        for (Store st : storeId.isEmpty() ? stores : List.of(store(storeId))) {
            if (storeId.isEmpty() && !FOOD.equals(st.kind)) {
                continue;
            }
            for (Category c : st.categories) {
                for (Item it : c.items) {
                    if (q.isEmpty() || matches(it, q)) {
                        found.add(gson.toJsonTree(itemJson(it)));
                    }
                }
            }
        }
        return Json.ok("foundItems", found);
    }

    /** getEItemsListDetail {item_id}: the item with its specifications, its category and store. */
    private Object itemDetail(BackendServer.Request r) {
        Item it = item(Json.str(r, "item_id"));
        Store st = it.category.store;
        return Json.ok("item", itemJson(it), "product", Json.map("_id", it.category.id, "name", it.category.name),
                "store", storeJson(st, null, null, null));
    }

    // ---- an e-store's products, an item's similar items, a category offer's items ----------------

    /** products_in_category_mobile {store_id, category_id}: the store's categories with their items, if it is of that category. */
    private Object productsInCategory(BackendServer.Request r) {
        Store st = store(Json.str(r, "store_id"));
        String category = Json.str(r, "category_id");
        if (!category.isEmpty() && !deliveryId(st).equals(category)) {
            throw Json.fail(E_NO_STORES);
        }
        List<Object> products = new ArrayList<>();
        for (Category c : st.categories) {
            List<Object> items = new ArrayList<>();
            for (Item it : c.items) {
                items.add(itemJson(it));
            }
            products.add(Json.map("_id", c.id, "name", c.name, "product_image", st.image, "item_count", items.size(), "items", items));
        }
        return Json.ok("message", 0, "products", products);
    }

    /** get_similar_products {item_id}: the other items of the item's store, its own category first. */
    private Object similarProducts(BackendServer.Request r) {
        Item it = item(Json.str(r, "item_id"));
        List<Object> same = new ArrayList<>();
        List<Object> other = new ArrayList<>();
        for (Category c : it.category.store.categories) {
            for (Item x : c.items) {
                if (x != it) {
                    (c == it.category ? same : other).add(itemJson(x));
                }
            }
        }
        same.addAll(other);
        State.City city = cityOf(it.category.store);
        return Json.ok("message", 0, "currency", city == null ? "" : city.currency, "items", same);
    }

    /** get_offers' "Shop by category" tiles: one per category of the city's supermarkets (offer_for 0, redirect_to the store). */
    private Map<String, Object> categoryOffers(State.City c) {
        List<Object> tiles = new ArrayList<>();
        for (Store st : storesOf(c, SUPERMARKET)) {
            for (Category cat : st.categories) {
                tiles.add(Json.map("_id", cat.id, "featured_image", st.image, "offer_detail", cat.name + " at " + st.name,
                        "offer_for", 0, "redirect_to", st.id));
            }
        }
        return tiles.isEmpty() ? null : Json.map("title", "Shop by category", "show_by", 0, "offers_list", tiles);
    }

    /**
     * The categories an offer lists, grouped by name: the store's (product_id), or, for a category
     * tile of the shop's home (no product_id), every store'state.
     */
    private Map<String, List<Category>> offerCategoryGroups(BackendServer.Request r) {
        Map<String, List<Category>> byName = new LinkedHashMap<>();
        for (Store st : Json.has(r, "product_id") ? List.of(store(Json.str(r, "product_id"))) : stores) {
            for (Category c : st.categories) {
                byName.computeIfAbsent(c.name, k -> new ArrayList<>()).add(c);
            }
        }
        return byName;
    }

    /** get_offer_items {product_id, category_id}: the items of that category (of every store without product_id). */
    private Object offerItems(BackendServer.Request r) {
        String category = Json.str(r, "category_id");
        for (List<Category> named : offerCategoryGroups(r).values()) {
            if (named.stream().anyMatch(c -> c.id.equals(category))) {
                List<Object> items = new ArrayList<>();
                for (Category c : named) {
                    for (Item it : c.items) {
                        items.add(itemJson(it));
                    }
                }
                return Json.ok("items", items);
            }
        }
        throw Json.fail(E_ITEM);
    }

    /** get_offer_categories {product_id}: the categories with their item counts (every store's without product_id). */
    private Object offerCategories(BackendServer.Request r) {
        List<Object> out = new ArrayList<>();
        for (List<Category> named : offerCategoryGroups(r).values()) {
            out.add(Json.map("_id", named.get(0).id, "name", named.get(0).name,
                    "numOfItems", named.stream().mapToInt(c -> c.items.size()).sum()));
        }
        return Json.ok("categories", out);
    }

    /** setFavouriteStore {user_id, server_token, store_id}. */
    private Object setFavourite(BackendServer.Request r) {
        State.User u = auth(r);
        Store st = store(Json.str(r, "store_id"));
        Set<String> set = favourites.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
        set.add(st.id);
        return Json.ok("message", M_FAVOURITE, "favourite_stores", new ArrayList<>(set));
    }

    /** removeAsFavouriteStore RemoveFavourite {server_token, language, store_ids[]}: the user is found by the token. */
    private Object removeFavourite(BackendServer.Request r) {
        State.User u = state.userByToken(Json.str(r, "server_token"));
        if (u == null) {
            throw Json.fail(E_SESSION);
        }
        JsonElement ids = r.json.get("store_ids");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            throw Json.fail(State.E_INVALID);
        }
        Set<String> set = favourites.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
        for (JsonElement e : ids.getAsJsonArray()) {
            set.remove(e.getAsString());
        }
        return Json.ok("message", M_FAVOURITE, "favourite_stores", new ArrayList<>(set));
    }

    // ---- reviews -------------------------------------------------------------------------------

    private Map<String, Object> reviewJson(Review v) {
        State.User author = state.users.get(v.userId);
        return Json.map("_id", v.id, "user_rating_to_store", v.rating, "user_review_to_store", v.text,
                "created_at", Json.iso(v.createdAt), "id_of_users_like_store_comment", new ArrayList<>(v.likes),
                "id_of_users_dislike_store_comment", new ArrayList<>(v.dislikes), "order_id", v.orderId,
                "user_detail", author == null ? courierJson(null) : userJson(author));
    }

    /** getStoreReview {store_id [, user_id, server_token]}: reviews, newest first, and the user's delivered orders not yet rated. */
    private Object storeReviews(BackendServer.Request r) {
        Store st = store(Json.str(r, "store_id"));
        State.User u = optionalUser(r);
        List<Object> list = new ArrayList<>();
        for (int i = reviews.size() - 1; i >= 0; i--) {
            if (reviews.get(i).store == st) {
                list.add(reviewJson(reviews.get(i)));
            }
        }
        List<Object> remaining = new ArrayList<>();
        if (u != null) {
            for (Order o : orders.values()) {
                if (o.userId.equals(u.id) && o.store == st && o.orderStatus == DELIVERED && !o.ratedStore) {
                    remaining.add(Json.map("order_id", o.id, "order_unique_id", o.uniqueId));
                }
            }
        }
        return Json.ok("store_review_list", list, "remaining_review_list", remaining,
                "user_rate", st.rate(), "user_rate_count", st.rateCount);
    }

    /** setUserReviewLikeAndDislike {user_id, server_token, review_id, is_user_clicked_like_store_review, is_user_clicked_dislike_store_review}. */
    private Object likeReview(BackendServer.Request r) {
        State.User u = auth(r);
        Review v = null;
        for (Review x : reviews) {
            if (x.id.equals(Json.str(r, "review_id"))) {
                v = x;
            }
        }
        if (v == null) {
            throw Json.fail(State.E_INVALID);
        }
        boolean like = Json.truth(r.get("is_user_clicked_like_store_review"));
        boolean dislike = Json.truth(r.get("is_user_clicked_dislike_store_review"));
        if (like && dislike) {
            throw Json.fail(State.E_INVALID);
        }
        v.likes.remove(u.id);
        v.dislikes.remove(u.id);
        if (like) {
            v.likes.add(u.id);
        }
        if (dislike) {
            v.dislikes.add(u.id);
        }
        return Json.ok("review", reviewJson(v));
    }

    // ---- cart ----------------------------------------------------------------------------------

    /** The cart of the request: by cart_unique_token, else cart_id, else the signed-in user'state. */
    private Cart cartOf(BackendServer.Request r, boolean create, State.User u) {
        String token = Json.str(r, "cart_unique_token");
        if (token.equals("null")) {
            token = "";
        }
        String key = !token.isEmpty() ? token : u != null ? "user:" + u.id : null;
        Cart c = key == null ? null : carts.get(key);
        if (c == null && Json.has(r, "cart_id")) {
            for (Cart x : carts.values()) {
                if (x.id.equals(Json.str(r, "cart_id"))) {
                    c = x;
                }
            }
        }
        if (c == null && create) {
            if (key == null) {
                throw Json.fail(State.E_INVALID);
            }
            c = new Cart();
            c.id = state.newId();
            c.key = key;
            carts.put(key, c);
        }
        if (c != null && u != null && c.userId != null && !c.userId.equals(u.id)) {
            throw Json.fail(E_CART_EMPTY);
        }
        return c;
    }

    private static void setDestination(Cart c, JsonObject dest) {
        if (dest == null) {
            return;
        }
        if (dest.has("address")) {
            c.destAddress = str(dest, "address");
        }
        double[] p = point(obj(dest, "location"));
        if (p != null) {
            c.destLat = p[0];
            c.destLng = p[1];
        }
    }

    private Map<String, Object> lineJson(Line l) {
        List<Object> specs = new ArrayList<>();
        for (Choice ch : l.choices) {
            specs.add(Json.map("_id", ch.sub.id, "name", ch.sub.name, "price", Json.round2(ch.sub.price * ch.qty),
                    "qty", ch.qty, "is_default_selected", true, "specification_id", ch.spec.id,
                    "specification_name", ch.spec.name));
        }
        Item it = l.item;
        return Json.map("_id", it.id, "unique_id", it.uniqueId, "product_id", it.category.id,
                "store_id", it.category.store.id, "name", it.name,
                "image_url", it.images.isEmpty() ? "" : it.images.get(0), "quantity", l.qty, "price", it.price,
                "item_price", Json.round2(l.unit()), "total_item_price", l.total(), "total_quantity", it.maxQty,
                "max_item_quantity", it.maxQty, "order_item_description", l.note, "specifications", specs,
                "promotion", it.promotion, "is_promotion_available", it.promotion > 0, "color", l.color, "size", l.size);
    }

    private Map<String, Object> cartStoreJson(Store st, List<Line> lines) {
        State.City c = cityOf(st);
        List<Object> items = new ArrayList<>();
        for (Line l : lines) {
            items.add(lineJson(l));
        }
        return Json.map("_id", st.id, "name", st.name, "city_id", st.cityId, "country_id", c == null ? "" : c.iso2,
                "location", Json.map("lat", st.lat, "lng", st.lng), "is_store_closed", !isOpen(st, now()),
                "is_food_store", FOOD.equals(st.kind), "image_url", st.image, "items", items);
    }

    private static Map<String, Object> destinationJson(String address, Double lat, Double lng) {
        Map<String, Object> d = Json.map("address", address == null ? "" : address);
        if (lat != null && lng != null) {
            d.put("location", Json.map("lat", lat, "lng", lng));
        }
        return d;
    }

    private Map<String, Object> userInfo(String userId) {
        State.User u = userId == null ? null : state.users.get(userId);
        return u == null ? Json.map("first_name", "", "last_name", "", "phone", "")
                : Json.map("first_name", u.firstName, "last_name", u.lastName, "phone", u.phone);
    }

    private Map<String, Object> cartJson(Cart c) {
        double gross = 0;
        int count = 0;
        for (Line l : c.lines) {
            gross += l.gross();
            count += l.qty;
        }
        return Json.map("_id", c.id, "stores", Json.list(cartStoreJson(c.store, c.lines)), "total_cart_price", Json.round2(gross),
                "total_item_count", count, "destination", destinationJson(c.destAddress, c.destLat, c.destLng),
                "user_info", userInfo(c.userId), "cart_unique_token", c.key);
    }

    /** getCart {cart_unique_token}: the cart with its store and lines; an empty cart is success false (553). */
    private Object getCart(BackendServer.Request r) {
        Cart c = cartOf(r, false, optionalUser(r));
        if (c == null || c.lines.isEmpty()) {
            throw Json.fail(E_CART_EMPTY);
        }
        return Json.ok("cart", cartJson(c));
    }

    /**
     * The options the item JSON names (specifications: sub-items {_id, qty}, or groups whose
     * list holds the chosen ones), checked against the item's groups.
     */
    private List<Choice> choices(Item it, JsonObject item) {
        List<Choice> out = new ArrayList<>();
        JsonElement specs = item.get("specifications");
        List<JsonObject> picked = new ArrayList<>();
        if (specs != null && specs.isJsonArray()) {
            for (JsonElement e : specs.getAsJsonArray()) {
                if (!e.isJsonObject()) {
                    continue;
                }
                JsonObject o = e.getAsJsonObject();
                if (o.has("list") && o.get("list").isJsonArray()) {
                    for (JsonElement x : o.getAsJsonArray("list")) {
                        if (x.isJsonObject() && "true".equals(str(x.getAsJsonObject(), "is_default_selected"))) {
                            picked.add(x.getAsJsonObject());
                        }
                    }
                } else {
                    picked.add(o);
                }
            }
        }
        for (JsonObject o : picked) {
            String id = str(o, "_id");
            Choice ch = null;
            for (Spec sp : it.specs) {
                for (Sub x : sp.list) {
                    if (x.id.equals(id)) {
                        ch = new Choice();
                        ch.spec = sp;
                        ch.sub = x;
                    }
                }
            }
            if (ch == null) {
                throw Json.fail(E_SPEC);
            }
            Double q = dbl(o, "qty");
            ch.qty = q == null ? 1 : (int) Math.round(q);
            if (ch.qty < 1) {
                throw Json.fail(E_SPEC);
            }
            out.add(ch);
        }
        for (Spec sp : it.specs) {
            int n = 0;
            for (Choice ch : out) {
                n += ch.spec == sp ? 1 : 0;
            }
            int least = sp.required ? Math.max(1, sp.range) : sp.range;
            int most = sp.type == 1 ? 1 : sp.maxRange;
            if ((n > 0 || sp.required) && n < least || most > 0 && n > most) {
                throw Json.fail(E_SPEC, "specification", sp.name);
            }
        }
        return out;
    }

    private Line findLine(Cart c, JsonObject item, Item it) {
        JsonElement specs = item.get("specifications");
        if (specs != null && specs.isJsonArray() && specs.getAsJsonArray().size() > 0) {
            Line probe = new Line();
            probe.item = it;
            probe.choices.addAll(choices(it, item));
            probe.color = str(item, "color");
            probe.size = str(item, "size");
            for (Line l : c.lines) {
                if (l.signature().equals(probe.signature())) {
                    return l;
                }
            }
        }
        for (Line l : c.lines) {
            if (l.item == it) {
                return l;
            }
        }
        throw Json.fail(E_ITEM);
    }

    /** addItemInCartNew CartOrderNew {cart_unique_token, server_token, user_id, device_type, destination, item}. */
    private Object addItem(BackendServer.Request r) {
        JsonObject item = obj(r.json, "item");
        if (item == null) {
            throw Json.fail(State.E_INVALID);
        }
        State.User u = optionalUser(r);
        Item it = item(str(item, "_id"));
        Store st = it.category.store;
        Cart c = cartOf(r, true, u);
        if (c.store != null && !c.lines.isEmpty() && c.store != st) {
            throw Json.fail(E_OTHER_STORE);
        }
        if (!it.inStock) {
            throw Json.fail(E_STOCK);
        }
        Double q = dbl(item, "quantity");
        int qty = q == null ? 1 : (int) Math.round(q);
        Line line = new Line();
        line.item = it;
        line.qty = qty;
        line.choices.addAll(choices(it, item));
        line.note = str(item, "order_item_description");
        line.color = str(item, "color");
        line.size = str(item, "size");
        Line same = null;
        for (Line l : c.lines) {
            if (l.signature().equals(line.signature())) {
                same = l;
            }
        }
        int total = qty + (same == null ? 0 : same.qty);
        if (qty < 1 || it.maxQty > 0 && total > it.maxQty) {
            throw Json.fail(E_QTY, "max_item_quantity", it.maxQty);
        }
        if (same != null) {
            same.qty = total;
            if (!line.note.isEmpty()) {
                same.note = line.note;
            }
        } else {
            c.lines.add(line);
        }
        c.store = st;
        if (u != null) {
            c.userId = u.id;
        }
        setDestination(c, obj(r.json, "destination"));
        c.version++;
        return Json.ok("message", M_ADDED, "cart_id", c.id);
    }

    /** new_update_item_quantity CartOrderNew {cart_unique_token, server_token, item {_id, quantity, specifications}}. */
    private Object updateQuantity(BackendServer.Request r) {
        JsonObject item = obj(r.json, "item");
        if (item == null) {
            throw Json.fail(State.E_INVALID);
        }
        Cart c = cartOf(r, false, optionalUser(r));
        if (c == null || c.lines.isEmpty()) {
            throw Json.fail(E_CART_EMPTY);
        }
        Item it = item(str(item, "_id"));
        Line l = findLine(c, item, it);
        Double q = dbl(item, "quantity");
        int qty = q == null ? 0 : (int) Math.round(q);
        if (qty < 1 || it.maxQty > 0 && qty > it.maxQty) {
            throw Json.fail(E_QTY, "max_item_quantity", it.maxQty);
        }
        l.qty = qty;
        c.version++;
        return Json.ok("message", M_CART_UPDATED, "cart_id", c.id);
    }

    /** new_remove_item_from_cart CartOrderNew {cart_unique_token, server_token, item {_id, specifications}}. */
    private Object removeItem(BackendServer.Request r) {
        JsonObject item = obj(r.json, "item");
        if (item == null) {
            throw Json.fail(State.E_INVALID);
        }
        Cart c = cartOf(r, false, optionalUser(r));
        if (c == null || c.lines.isEmpty()) {
            throw Json.fail(E_CART_EMPTY);
        }
        c.lines.remove(findLine(c, item, item(str(item, "_id"))));
        if (c.lines.isEmpty()) {
            c.store = null;
            c.invoiceId = null;
        }
        c.version++;
        return Json.ok("message", M_REMOVED, "cart_id", c.id);
    }

    /** clearCart {cart_unique_token, cart_id}. */
    private Object clearCart(BackendServer.Request r) {
        Cart c = cartOf(r, false, optionalUser(r));
        if (c != null) {
            c.lines.clear();
            c.store = null;
            c.invoiceId = null;
            c.version++;
        }
        return Json.ok("message", M_CLEARED);
    }

    // ---- invoice ------------------------------------------------------------------------------

    private static double vehicleFactor(String id) {
        for (String[] v : VEHICLES) {
            if (v[0].equals(id)) {
                return Double.parseDouble(v[2]);
            }
        }
        return 1;
    }

    private static String vehicleName(String id) {
        for (String[] v : VEHICLES) {
            if (v[0].equals(id)) {
                return v[1];
            }
        }
        return VEHICLES[0][1];
    }

    private static List<Object> tips(Store st) {
        return Json.list(Json.map("_id", "tip-5", "tip_payment_type", "Percentage", "tip_payment_value", 5.0),
                Json.map("_id", "tip-10", "tip_payment_type", "Percentage", "tip_payment_value", 10.0),
                Json.map("_id", "tip-fixed", "tip_payment_type", "Fixed", "tip_payment_value", st.minFare));
    }

    /** Prices the invoice from the cart lines, the distance, the store's rates, vehicle, tip and promo. */
    private void compute(Invoice inv, Cart c) {
        Store st = inv.store;
        double net = 0;
        int count = 0;
        for (Line l : c.lines) {
            net += l.total();
            count += l.qty;
        }
        inv.cartPrice = Json.round2(net);
        inv.itemCount = count;
        inv.basePrice = 0;
        inv.totalBase = 0;
        inv.distancePrice = 0;
        inv.delivery = 0;
        inv.storePays = false;
        if (!inv.pickup) {
            if (st.freeDeliveryAbove > 0 && net >= st.freeDeliveryAbove) {
                inv.storePays = true;
            } else {
                double factor = vehicleFactor(inv.vehicleId);
                if (inv.km <= st.baseKm) {
                    inv.basePrice = st.minFare * factor;
                } else {
                    inv.basePrice = st.basePrice * factor;
                    inv.distancePrice = Json.round2((inv.km - st.baseKm) * st.perKm * factor);
                }
                inv.totalBase = Json.round2(inv.basePrice);
                double fee = inv.totalBase + inv.distancePrice;
                inv.delivery = Json.round2(fee - fee * st.deliveryDiscount * 0.01);
            }
        }
        inv.tax = Json.round2(net * st.taxPercent * 0.01);
        switch (inv.tipId) {
            case "tip-5":
                inv.tip = Json.round2(net * 0.05);
                break;
            case "tip-10":
                inv.tip = Json.round2(net * 0.10);
                break;
            case "tip-fixed":
                inv.tip = st.minFare;
                break;
            case "Other":
                inv.tip = Json.round2(Math.max(0, inv.tipOther));
                break;
            default:
                inv.tip = 0;
        }
        inv.totalOrder = Json.round2(net + inv.tax + inv.delivery + inv.tip);
        inv.promo = inv.promoCode == null ? 0 : Json.round2(Math.min(inv.promoMax, net * inv.promoPercent * 0.01));
        inv.total = Json.round2(Math.max(0, inv.totalOrder - inv.promo));
    }

    private Map<String, Object> invoiceJson(Invoice inv) {
        boolean cash = "cash".equals(inv.mode);
        boolean waafi = "waafi".equals(inv.mode);
        return Json.map("_id", inv.id, "base_price", Json.round2(inv.basePrice), "base_price_distance", inv.store.baseKm,
                "distance_price", inv.distancePrice, "price_per_unit_distance", inv.pickup || inv.storePays ? 0 : inv.store.perKm,
                "price_per_unit_time", 0, "promo_payment", inv.promo, "promo_code", inv.promoCode == null ? "" : inv.promoCode,
                "service_tax", inv.store.taxPercent, "surge_charges", 0, "tip_payment", inv.tip, "total", inv.total,
                "total_admin_tax_price", 0, "total_base_price", inv.totalBase, "total_cart_price", inv.cartPrice,
                "total_delivery_price", inv.delivery, "total_item", inv.itemCount, "total_order_price", inv.totalOrder,
                "total_service_price", inv.delivery, "total_store_tax_price", inv.tax, "total_surge_price", 0,
                "total_time_price", 0, "total_time", Json.round2(inv.minutes), "total_distance", Json.round2(inv.km),
                "user_pay_payment", inv.total, "cash_payment", cash && inv.paid ? inv.total : 0,
                "card_payment", waafi && inv.paid ? inv.total : 0, "wallet_payment", 0, "quantity", inv.itemCount,
                "is_store_pay_delivery_fees", inv.storePays, "is_distance_unit_mile", false,
                "is_payment_mode_cash", cash, "is_user_pick_up_order", inv.pickup, "is_paid", inv.paid,
                "vehicle_id", inv.vehicleId, "tip_payment_id", inv.tipId);
    }

    private static List<Object> paymentOptions() {
        List<Object> out = new ArrayList<>();
        for (String[] p : PAYMENT_OPTIONS) {
            out.add(Json.map("_id", p[0], "name", p[1], "is_ussd", Integer.parseInt(p[2]), "selected", false));
        }
        return out;
    }

    private static String[] paymentOption(String idOrName) {
        for (String[] p : PAYMENT_OPTIONS) {
            if (p[0].equals(idOrName) || p[1].equalsIgnoreCase(idOrName)) {
                return p;
            }
        }
        return null;
    }

    private static String gatewayName(Invoice inv) {
        return "waafi".equals(inv.mode) ? "Waafi" : "Cash";
    }

    private Map<String, Object> invoiceReply(Invoice inv) {
        Store st = inv.store;
        State.City city = cityOf(st);
        List<Object> services = new ArrayList<>();
        for (String[] v : VEHICLES) {
            services.add(Json.map("vehicle_id", v[0], "vehicle_name", v[1]));
        }
        return Json.ok("currency", city == null ? "" : city.currency, "timezone", city == null ? "UTC" : city.timezone,
                "server_time", Json.iso(now()), "min_order_price", st.minOrder, "service", services,
                "vehicles", Json.list(Json.map("_id", inv.vehicleId, "vehicle_name", vehicleName(inv.vehicleId))),
                "tips_list", tips(st), "is_order_refer", false,
                "store", Json.list(storeJson(st, null, null, null)), "order_payment", Json.list(invoiceJson(inv)),
                "payment_options", paymentOptions(),
                "payments", Json.list(Json.map("name", "Cash", "url", "", "selected", !"waafi".equals(inv.mode)),
                        Json.map("name", "Waafi", "url", "", "selected", "waafi".equals(inv.mode))),
                "payment_gateway_name", gatewayName(inv), "message", 0);
    }

    /**
     * getDeliveryInvoice {is_user_pick_up_order, server_token, user_id, order_type, total_distance (km),
     * total_time (min), cart_id, cart_unique_token, vehicle_id, tip_payment_id, tipPaymeny_other_amount}.
     * Below the store's minimum: 557 with min_order_price. A new invoice voids an earlier payment choice.
     */
    private Object deliveryInvoice(BackendServer.Request r) {
        State.User u = optionalUser(r);
        Cart c = cartOf(r, false, u);
        if (c == null || c.lines.isEmpty()) {
            throw Json.fail(E_CART_EMPTY);
        }
        Invoice inv = c.invoiceId == null ? null : invoices.get(c.invoiceId);
        if (inv == null || inv.orderId != null) {
            inv = new Invoice();
            inv.id = state.newId();
            inv.cartId = c.id;
            invoices.put(inv.id, inv);
        }
        inv.store = c.store;
        inv.pickup = Json.truth(r.get("is_user_pick_up_order"));
        if (inv.pickup && !c.store.pickup) {
            throw Json.fail(E_NO_PICKUP);
        }
        inv.km = Math.max(0, Json.dbl(r, "total_distance", 0));
        inv.minutes = Math.max(0, Json.dbl(r, "total_time", 0));
        String vehicle = Json.str(r, "vehicle_id");
        inv.vehicleId = VEHICLES[0][0];
        for (String[] v : VEHICLES) {
            if (v[0].equals(vehicle)) {
                inv.vehicleId = vehicle;
            }
        }
        inv.tipId = Json.str(r, "tip_payment_id");
        inv.tipOther = Json.dbl(r, "tipPaymeny_other_amount", 0);
        compute(inv, c);
        if (inv.cartPrice < c.store.minOrder) {
            State.City city = cityOf(c.store);
            throw Json.fail(E_MIN_ORDER, "min_order_price", c.store.minOrder, "currency", city == null ? "" : city.currency,
                    "total_cart_price", inv.cartPrice);
        }
        inv.cartVersion = c.version;
        inv.mode = null;
        inv.paid = false;
        c.invoiceId = inv.id;
        return invoiceReply(inv);
    }

    /** applyPromoCode {server_token, user_id, order_payment_id, promo_code_name}. */
    private Object applyPromoCode(BackendServer.Request r) {
        State.User u = auth(r);
        Invoice inv = invoices.get(Json.str(r, "order_payment_id"));
        if (inv == null || inv.orderId != null || inv.paid) {
            throw Json.fail(E_INVOICE);
        }
        Cart c = cartById(inv.cartId);
        if (c == null || !inv.id.equals(c.invoiceId) || inv.cartVersion != c.version) {
            throw Json.fail(E_INVOICE);
        }
        String code = Json.str(r, "promo_code_name").toUpperCase(Locale.ROOT);
        Map<String, Object> promo = promos.get(code);
        if (promo == null || usedPromos.getOrDefault(u.id, Set.of()).contains(code)
                || inv.cartPrice < ((Number) promo.get("min_order")).doubleValue()) {
            throw Json.fail(E_PROMO);
        }
        inv.promoCode = code;
        inv.promoPercent = ((Number) promo.get("percent")).doubleValue();
        inv.promoMax = ((Number) promo.get("max")).doubleValue();
        compute(inv, c);
        Map<String, Object> reply = invoiceReply(inv);
        reply.put("message", M_PROMO);
        return reply;
    }

    private Cart cartById(String id) {
        for (Cart c : carts.values()) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** GetPaymentOptions {}: the wallet providers the app offers (is_ussd 1: confirmed on the phone, no PIN). */
    private Object paymentOptionsReply(BackendServer.Request r) {
        return Json.ok("payment_options", paymentOptions());
    }

    /** The invoice a payment names, which must be the cart's current one (or an unpaid order's). */
    private Invoice payableInvoice(BackendServer.Request r, State.User u) {
        Invoice inv = invoices.get(Json.str(r, "order_payment_id"));
        if (inv == null) {
            throw Json.fail(E_INVOICE);
        }
        if (inv.orderId != null) {
            Order o = orders.get(inv.orderId);
            if (!o.userId.equals(u.id) || o.finished()) {
                throw Json.fail(E_ORDER_STATE);
            }
            return inv;
        }
        Cart c = cartById(inv.cartId);
        if (c == null || !inv.id.equals(c.invoiceId) || inv.cartVersion != c.version || c.lines.isEmpty()
                || (c.userId != null && !c.userId.equals(u.id))) {
            throw Json.fail(E_INVOICE);
        }
        return inv;
    }

    /** payOrderPayment {cart_unique_token, cart_id, order_payment_id, is_payment_mode_cash true, payment_id 0, ...}: cash on delivery. */
    private Object payCash(BackendServer.Request r) {
        State.User u = auth(r);
        if (!Json.truth(r.get("is_payment_mode_cash"))) {
            throw Json.fail(State.E_INVALID);
        }
        Invoice inv = payableInvoice(r, u);
        State.City city = cityOf(inv.store);
        if (city != null && city.paymentCash != 1) {
            throw Json.fail(E_DECLINED);
        }
        if (inv.orderId != null && inv.paid) {
            throw Json.fail(E_ORDER_STATE);
        }
        inv.mode = "cash";
        inv.paid = true;
        Cart c = cartById(inv.cartId);
        if (c != null && inv.orderId == null) {
            c.userId = u.id;
            c.kitchenNote = Json.str(r, "order_Kitchen_detail");
            c.lastAddress = Json.str(r, "last_address");
            c.normalAddress = Json.str(r, "normal_address");
        }
        return Json.ok("is_payment_paid", true, "message", M_PAID, "order_payment_id", inv.id, "total", inv.total);
    }

    /**
     * pay_order_payment_waafi {cart_unique_token, cart_id, phone, order_payment_id, payment_id, payment_name,
     * pin, type, ...}: billing. Declined (success false, is_payment_paid false) unless a test's own
     * control_payment set this user to paid (and, when it set a PIN, the PIN matches).
     */
    private Object payWaafi(BackendServer.Request r) {
        State.User u = auth(r);
        Invoice inv = payableInvoice(r, u);
        if (inv.paid && "waafi".equals(inv.mode)) {
            throw Json.fail(E_ORDER_STATE);
        }
        String[] option = paymentOption(Json.has(r, "payment_name") ? Json.str(r, "payment_name") : Json.str(r, "payment_id"));
        boolean ussd = option != null && option[2].equals("1");
        String pin = Json.str(r, "pin");
        String phone = Json.phone(Json.has(r, "phone") ? Json.str(r, "phone") : u.phone);
        if (phone.length() < 8 || phone.length() > 10) {
            throw Json.fail(E_PHONE, "message", "Enter the wallet's phone number.", "is_payment_paid", false);
        }
        if (!ussd && !pin.matches("\\d{4}")) {
            throw Json.fail(State.E_INVALID, "message", "Enter your 4-digit PIN.", "is_payment_paid", false);
        }
        if (!u.paid || (!ussd && u.ebirrPin != null && !u.ebirrPin.equals(pin))) {
            State.LOG.info("Waafi payment of " + inv.total + " for " + u.id + " declined (unpaid)");
            throw Json.fail(E_DECLINED, "message", "The payment was declined.", "is_payment_paid", false);
        }
        inv.mode = "waafi";
        inv.paid = true;
        Cart c = cartById(inv.cartId);
        if (c != null && inv.orderId == null) {
            c.userId = u.id;
            c.kitchenNote = Json.str(r, "order_Kitchen_detail");
            c.lastAddress = Json.str(r, "last_address");
            c.normalAddress = Json.str(r, "normal_address");
        }
        return Json.ok("is_payment_paid", true, "message", "Payment received.", "order_payment_id", inv.id,
                "total", inv.total);
    }

    /** order_start_at as epoch milliseconds or an ISO time; 0 or empty means now. */
    private long startAt(BackendServer.Request r) {
        String v = Json.str(r, "order_start_at");
        if (v.isEmpty() || v.equals("0") || v.equals("null")) {
            return 0;
        }
        Double d = Json.dbl(v);
        if (d != null) {
            return d.longValue();
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(v).getTime();
        } catch (ParseException e) {
            throw Json.fail(E_SCHEDULE);
        }
    }

    /**
     * createOrder {server_token, user_id, cart_id, cart_unique_token, delivery_user_name, delivery_user_phone,
     * is_user_pick_up_order, order_start_at}: the paid invoice of the unchanged cart becomes an order
     * (pick-up or delivery as the invoice priced it); the store must be open now, or at the scheduled
     * time; a delivery address must lie inside the store's radius. The cart starts anew.
     */
    private Object createOrder(BackendServer.Request r) {
        State.User u = auth(r);
        Cart c = cartOf(r, false, u);
        if (c == null || c.lines.isEmpty()) {
            throw Json.fail(E_CART_EMPTY);
        }
        Invoice inv = c.invoiceId == null ? null : invoices.get(c.invoiceId);
        if (inv == null || !inv.paid) {
            throw Json.fail(E_NOT_PAID);
        }
        if (inv.cartVersion != c.version) {
            throw Json.fail(E_INVOICE);
        }
        Store st = c.store;
        if (st.busy) {
            throw Json.fail(E_BUSY);
        }
        if (inv.cartPrice < st.minOrder) {
            throw Json.fail(E_MIN_ORDER, "min_order_price", st.minOrder);
        }
        long now = now();
        long start = startAt(r);
        if (start > 0) {
            if (!st.schedule || start <= now || !isOpen(st, start)) {
                throw Json.fail(E_SCHEDULE);
            }
        } else if (!isOpen(st, now)) {
            throw Json.fail(E_CLOSED, "re_open_time", reopenText(st, now));
        }
        if (!inv.pickup) {
            // Without a chosen destination the order goes where the invoice was priced to (the
            // app measures total_distance from the user's position), so that distance is checked.
            double km = c.destLat == null ? inv.km : Json.km(st.lat, st.lng, c.destLat, c.destLng);
            if (!st.anywhere && km > st.radiusKm) {
                throw Json.fail(E_RADIUS, "delivery_radius", st.radiusKm, "distance", Json.round2(km));
            }
        }
        Order o = new Order();
        o.id = state.newId();
        o.uniqueId = ++orderSequence;
        o.userId = u.id;
        o.store = st;
        o.cartId = c.id;
        o.lines.addAll(c.lines);
        o.invoice = inv;
        o.createdAt = now;
        o.startAt = start;
        o.destAddress = c.destAddress;
        o.destLat = c.destLat;
        o.destLng = c.destLng;
        String name = Json.str(r, "delivery_user_name");
        o.deliveryUserName = name.isEmpty() || name.equals("null null") ? u.fullName() : name;
        o.deliveryUserPhone = Json.has(r, "delivery_user_phone") ? Json.str(r, "delivery_user_phone") : u.phone;
        o.kitchenNote = c.kitchenNote;
        o.confirmationCode = inv.pickup ? "" : state.digits(4);
        o.orderSteps.add(new Object[]{PLACED, now});
        inv.orderId = o.id;
        if (inv.promoCode != null) {
            usedPromos.computeIfAbsent(u.id, k -> new LinkedHashSet<>()).add(inv.promoCode);
        }
        orders.put(o.id, o);
        // The cart starts anew under the same token.
        c.id = state.newId();
        c.lines.clear();
        c.store = null;
        c.invoiceId = null;
        c.version++;
        pushOrder(o, "2001");
        return Json.ok("message", M_ORDER_CREATED, "order", orderJson(o));
    }

    // ---- orders --------------------------------------------------------------------------------

    private Map<String, Object> cityJson(State.City c) {
        if (c == null) {
            return Json.map("_id", "", "city_name", "", "country_id", "", "city_currency", "", "timezone", "UTC");
        }
        return Json.map("_id", c.id, "city_name", c.name, "country_id", c.iso2, "city_currency", c.currency,
                "timezone", c.timezone, "is_cash_payment_mode", c.paymentCash == 1,
                "is_other_payment_mode", c.paymentCard == 1, "is_promo_apply_for_cash", true,
                "is_promo_apply_for_other", true);
    }

    private Map<String, Object> orderCartJson(Order o) {
        double gross = 0;
        for (Line l : o.lines) {
            gross += l.gross();
        }
        return Json.map("_id", o.cartId, "stores", Json.list(cartStoreJson(o.store, o.lines)), "total_cart_price", Json.round2(gross),
                "total_item_count", o.itemCount(), "destination", destinationJson(o.destAddress, o.destLat, o.destLng),
                "user_info", userInfo(o.userId));
    }

    private Map<String, Object> orderJson(Order o) {
        State.City c = cityOf(o.store);
        return Json.map("_id", o.id, "unique_id", o.uniqueId, "store_name", o.store.name, "store_image", o.store.image,
                "store_id", o.store.id, "currency", c == null ? "" : c.currency, "city", cityJson(c),
                "cart_detail", orderCartJson(o), "created_at", Json.iso(o.createdAt), "order_total_price", o.invoice.total,
                "order_status", o.orderStatus, "delivery_status", o.deliveryStatus, "quantity", o.itemCount(),
                "is_user_show_invoice", o.orderStatus == DELIVERED, "is_user_pick_up_order", o.invoice.pickup,
                "order_payment_id", o.invoice.id, "payment_gateway_name", gatewayName(o.invoice),
                "is_payment_paid", o.invoice.paid, "schedule_order_start_at", o.startAt == 0 ? "" : Json.iso(o.startAt));
    }

    private Order orderOf(BackendServer.Request r, State.User u) {
        Order o = orders.get(Json.str(r, "order_id"));
        if (o == null || !o.userId.equals(u.id)) {
            throw Json.fail(E_ORDER);
        }
        return o;
    }

    private static List<Object> stepsJson(List<Object[]> steps) {
        List<Object> out = new ArrayList<>();
        for (Object[] st : steps) {
            out.add(Json.map("status", st[0], "date", Json.iso((Long) st[1])));
        }
        return out;
    }

    private Map<String, Object> activeJson(Order o) {
        State.City c = cityOf(o.store);
        State.Driver d = o.courierId == null ? null : state.drivers.get(o.courierId);
        return Json.map("_id", o.id, "unique_id", o.uniqueId, "currency", c == null ? "" : c.currency,
                "order_status", o.orderStatus, "delivery_status", o.deliveryStatus,
                "order_status_details", stepsJson(o.orderSteps), "delivery_status_details", stepsJson(o.deliverySteps),
                "provider_first_name", d == null ? "" : d.firstName, "provider_last_name", d == null ? "" : d.lastName,
                "provider_image", d == null ? "" : d.picture, "provider_phone", d == null ? "" : d.dialCode + d.phone,
                "provider_rate", d == null ? 0 : d.rate(), "is_user_pick_up_order", o.invoice.pickup,
                "is_confirmation_code_required_at_complete_delivery", !o.invoice.pickup,
                "confirmation_code", o.confirmationCode, "order_cancellation_charge", cancelCharge(o),
                "store_name", o.store.name, "total", o.invoice.total);
    }

    private double cancelCharge(Order o) {
        return o.finished() ? o.cancelCharge : o.orderStatus >= ACCEPTED ? o.store.cancelCharge : 0;
    }

    private boolean typeMatches(BackendServer.Request r, Order o) {
        int type = Json.integer(r, "type", 0);
        return type == 0 || (type == 1) == FOOD.equals(o.store.kind);
    }

    private List<Order> ordersOf(State.User u) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.userId.equals(u.id)) {
                out.add(o);
            }
        }
        out.sort((a, b) -> Long.compare(b.createdAt, a.createdAt));
        return out;
    }

    /** getOrders {server_token, user_id, type (1 restaurants, 2 other stores)}: the running orders, newest first. */
    private Object currentOrders(BackendServer.Request r) {
        State.User u = auth(r);
        List<Object> out = new ArrayList<>();
        for (Order o : ordersOf(u)) {
            if (!o.finished() && typeMatches(r, o)) {
                out.add(orderJson(o));
            }
        }
        return Json.ok("order_list", out);
    }

    private long dayStart(String date, String zone, boolean end) {
        for (String pattern : new String[]{"MM-dd-yyyy", "yyyy-MM-dd", "dd/MM/yyyy"}) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setLenient(false);
            f.setTimeZone(TimeZone.getTimeZone(zone));
            try {
                long t = f.parse(date).getTime();
                return end ? t + 24L * 3600 * 1000 : t;
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        throw Json.fail(State.E_INVALID);
    }

    /** getOrdersHistory {start_date, end_date (MM-dd-yyyy, empty = any), user_id, server_token [, type]}: finished orders, newest first. */
    private Object ordersHistory(BackendServer.Request r) {
        State.User u = auth(r);
        List<Object> out = new ArrayList<>();
        for (Order o : ordersOf(u)) {
            if (!o.finished() || !typeMatches(r, o)) {
                continue;
            }
            State.City c = cityOf(o.store);
            String zone = c == null ? "UTC" : c.timezone;
            if (Json.has(r, "start_date") && o.createdAt < dayStart(Json.str(r, "start_date"), zone, false)) {
                continue;
            }
            if (Json.has(r, "end_date") && o.createdAt >= dayStart(Json.str(r, "end_date"), zone, true)) {
                continue;
            }
            out.add(Json.map("_id", o.id, "unique_id", o.uniqueId, "created_at", Json.iso(o.createdAt),
                    "order_status", o.orderStatus, "delivery_status", o.deliveryStatus, "refund_amount", o.refund,
                    "currency", c == null ? "" : c.currency, "total", o.invoice.total,
                    "total_order_price", o.invoice.totalOrder, "quantity", o.itemCount(),
                    "store_detail", storeJson(o.store, null, null, u)));
        }
        return Json.ok("order_list", out);
    }

    /** getOrderHistoryDetail {order_id, user_id, server_token}. */
    private Object orderHistoryDetail(BackendServer.Request r) {
        State.User u = auth(r);
        Order o = orderOf(r, u);
        State.City c = cityOf(o.store);
        State.Driver d = o.courierId == null ? null : state.drivers.get(o.courierId);
        Map<String, Object> detail = Json.map("_id", o.id, "unique_id", o.uniqueId, "created_at", Json.iso(o.createdAt),
                "order_status", o.orderStatus, "delivery_status", o.deliveryStatus,
                "total_order_price", o.invoice.total, "order_payment_id", o.invoice.id,
                "is_user_rated_to_store", o.ratedStore, "is_user_rated_to_provider", o.ratedProvider,
                "cart_detail", orderCartJson(o), "order_payment_detail", invoiceJson(o.invoice),
                "cancel_reason", o.cancelReason, "refund_amount", o.refund);
        return Json.ok("currency", c == null ? "" : c.currency, "payment_gateway_name", gatewayName(o.invoice),
                "order_list", detail, "store_detail", storeJson(o.store, null, null, u), "provider_detail", courierJson(d));
    }

    /** getOrderDetail {user_id, server_token, order_id}. */
    private Object orderDetail(BackendServer.Request r) {
        State.User u = auth(r);
        return Json.ok("order", orderJson(orderOf(r, u)));
    }

    /** getActiveOrderStatus {server_token, user_id, order_id}: the steps with their times, the courier, the charge a cancel costs now. */
    private Object activeOrderStatus(BackendServer.Request r) {
        State.User u = auth(r);
        Map<String, Object> reply = activeJson(orderOf(r, u));
        reply.put("success", true);
        return reply;
    }

    /** getInvoice {server_token, user_id, order_id}: the order's payment (a single order_payment object). */
    private Object orderInvoice(BackendServer.Request r) {
        State.User u = auth(r);
        Order o = orderOf(r, u);
        State.City c = cityOf(o.store);
        Invoice inv = o.invoice;
        return Json.ok("payment_gateway_name", gatewayName(inv), "currency", c == null ? "" : c.currency,
                "timezone", c == null ? "UTC" : c.timezone, "server_time", Json.iso(now()),
                "min_order_price", o.store.minOrder, "order_payment", invoiceJson(inv),
                "store", Json.list(storeJson(o.store, null, null, u)),
                "service", Json.map("vehicle_id", inv.vehicleId, "vehicle_name", vehicleName(inv.vehicleId)),
                "vehicles", Json.list(Json.map("_id", inv.vehicleId, "vehicle_name", vehicleName(inv.vehicleId))), "message", 0);
    }

    /** cancelOrder {server_token, user_id, order_id, order_status 101, cancel_reason}: until the courier picked it up; after the store accepted, its charge applies. */
    private Object cancelOrder(BackendServer.Request r) {
        State.User u = auth(r);
        Order o = orderOf(r, u);
        if (Json.integer(r, "order_status", CANCELLED_BY_USER) != CANCELLED_BY_USER) {
            throw Json.fail(State.E_INVALID);
        }
        if (o.finished() || o.deliveryStatus >= PICKED_UP) {
            throw Json.fail(E_ORDER_STATE);
        }
        o.cancelCharge = cancelCharge(o);
        o.refund = o.invoice.paid && "waafi".equals(o.invoice.mode) ? Json.round2(Math.max(0, o.invoice.total - o.cancelCharge)) : 0;
        o.cancelReason = Json.str(r, "cancel_reason");
        o.orderStatus = CANCELLED_BY_USER;
        o.orderSteps.add(new Object[]{CANCELLED_BY_USER, now()});
        pushOrder(o, "2005");
        return Json.ok("message", M_ORDER_CANCELLED, "order_cancellation_charge", o.cancelCharge, "refund_amount", o.refund);
    }

    private static int rating(BackendServer.Request r, String name) {
        Double v = Json.dbl(r, name);
        if (v == null || v < 1 || v > 5) {
            throw Json.fail(State.E_INVALID);
        }
        return (int) Math.round(v);
    }

    /** setFeedbackStore {server_token, user_id, order_id, user_rating_to_store 1-5, user_review_to_store}. */
    private Object feedbackStore(BackendServer.Request r) {
        State.User u = auth(r);
        Order o = orderOf(r, u);
        if (o.orderStatus != DELIVERED) {
            throw Json.fail(E_ORDER_STATE);
        }
        if (o.ratedStore) {
            throw Json.fail(E_RATED);
        }
        int rate = rating(r, "user_rating_to_store");
        Review v = new Review();
        v.id = state.newId();
        v.store = o.store;
        v.orderId = o.id;
        v.userId = u.id;
        v.rating = rate;
        v.text = Json.str(r, "user_review_to_store");
        v.createdAt = now();
        reviews.add(v);
        o.store.rateSum += rate;
        o.store.rateCount++;
        o.ratedStore = true;
        return Json.ok("message", M_FEEDBACK, "user_rate", o.store.rate());
    }

    /** setFeedbackProvider {server_token, user_id, order_id, user_rating_to_provider 1-5, user_review_to_provider}: the courier's rating. */
    private Object feedbackProvider(BackendServer.Request r) {
        State.User u = auth(r);
        Order o = orderOf(r, u);
        if (o.orderStatus != DELIVERED || o.invoice.pickup) {
            throw Json.fail(E_ORDER_STATE);
        }
        if (o.ratedProvider) {
            throw Json.fail(E_RATED);
        }
        int rate = rating(r, "user_rating_to_provider");
        State.Driver d = state.drivers.get(o.courierId == null ? "" : o.courierId);
        if (d == null) {
            throw Json.fail(E_ORDER_STATE);
        }
        d.rateSum += rate;
        d.rateCount++;
        o.ratedProvider = true;
        return Json.ok("message", M_FEEDBACK, "provider_rate", d.rate());
    }

    // ---- order chat (the help chat of an order) -------------------------------------------------------

    /** Each order's chat, oldest first: {sender "user" or "admin" (the shop's support), text, timestamp, hotel_name}. */
    final Map<String, List<Object>> chats = new HashMap<>();

    private Object chatReply(Order o) {
        return Json.ok("chats", new ArrayList<>(chats.computeIfAbsent(o.id, k -> new ArrayList<>())));
    }

    private void addChat(Order o, String sender, String text) {
        if (text.isEmpty()) {
            throw Json.fail(State.E_INVALID);
        }
        chats.computeIfAbsent(o.id, k -> new ArrayList<>()).add(Json.map("_id", state.newId(), "sender", sender,
                "text", text, "timestamp", Json.iso(now()), "hotel_name", o.store.name));
    }

    /** getOrderChats {user_id, server_token, order_id}. */
    private Object orderChats(BackendServer.Request r) {
        return chatReply(orderOf(r, auth(r)));
    }

    /** sendOrderChat {user_id, server_token, order_id, text}: answers the whole chat. */
    private Object sendOrderChat(BackendServer.Request r) {
        Order o = orderOf(r, auth(r));
        addChat(o, "user", Json.str(r, "text"));
        State.LOG.info("order chat to support, order " + o.uniqueId + ": " + Json.str(r, "text"));
        return chatReply(o);
    }

    /** control_order_chat {order_id, text}: the shop's support writes in the order's chat. */
    private Object controlOrderChat(BackendServer.Request r) {
        Order o = orders.get(Json.str(r, "order_id"));
        if (o == null) {
            throw Json.fail(E_ORDER);
        }
        addChat(o, "admin", Json.str(r, "text"));
        return chatReply(o);
    }

    // ---- pushes --------------------------------------------------------------------------------

    private void pushOrder(Order o, String code) {
        State.User u = state.users.get(o.userId);
        if (u != null) {
            String data = new com.google.gson.Gson().toJson(Json.map("order_id", o.id, "store_name", o.store.name));
            state.push(u, code, "", null, data);
        }
    }

    private static String pushCode(int status) {
        switch (status) {
            case ACCEPTED:
                return "2002";
            case PREPARING:
                return "2003";
            case READY:
                return "2004";
            case COURIER_ASSIGNED:
            case COURIER_ACCEPTED:
                return "2081";
            case COURIER_TO_STORE:
            case COURIER_AT_STORE:
                return "2082";
            case PICKED_UP:
                return "2083";
            case ON_THE_WAY:
                return "2084";
            case AT_DESTINATION:
                return "2085";
            case DELIVERED:
                return "2086";
            default:
                return "2005";
        }
    }

    // ---- courier (deg-deg) deliveries ---------------------------------------------------------------

    private static State.CityType deliveryType(State.City c) {
        for (State.CityType t : c.types) {
            if (t.isDelivery == 1) {
                return t;
            }
        }
        return c.types.get(0);
    }

    private static double courierPrice(State.City c, double km) {
        State.CityType t = deliveryType(c);
        double fare = t.basePrice + Math.max(0, km - t.basePriceDistance) * t.perKm;
        return Json.round2(Math.max(t.minFare, fare));
    }

    private List<Object> deliveryTypes() {
        List<Object> out = new ArrayList<>();
        int n = 0;
        for (Object o : Seed.listSetting(state, "delivery_types")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> t = (Map<String, Object>) o;
            out.add(Json.map("_id", t.get("_id"), "deliveries_name", t.get("typename"),
                    "featured_image", t.get("type_image_url"), "type", String.valueOf(t.get("is_need_description")),
                    "unique_id", ++n));
        }
        return out;
    }

    private Map<String, Object> deliveryTypeById(String id) {
        for (Object o : Seed.listSetting(state, "delivery_types")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> t = (Map<String, Object>) o;
            if (t.get("_id").equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** The pickup and drop-off points of a deg-deg request, in a served city. */
    private double[][] route(BackendServer.Request r) {
        double[] src = point(obj(r.json, "sourceLocation"));
        double[] dst = point(obj(r.json, "destinationLocation"));
        if (src == null || dst == null) {
            throw Json.fail(State.E_INVALID);
        }
        return new double[][]{src, dst};
    }

    /** getDegDegCategory {user_id, server_token, source_address, sourceLocation, destination_addresses, destinationLocation}. */
    private Object degDegCategory(BackendServer.Request r) {
        auth(r);
        double[][] p = route(r);
        State.City c = state.cityAt(p[0][0], p[0][1]);
        if (c == null) {
            throw Json.fail(State.E_NO_CITY);
        }
        double km = Json.km(p[0][0], p[0][1], p[1][0], p[1][1]);
        return Json.ok("degdeg_category_and_deliveries", Json.list(Json.map("_id", c.id, "city_name", c.name,
                        "d_type", deliveryTypes())), "amount", courierPrice(c, km), "distance", Json.round2(km),
                "currency", c.currency);
    }

    /**
     * create_deg_deg_order {user_id, server_token, payment_id, payment_name, pin, type (1 cash on delivery,
     * 2 cash at pick-up, 3 wallet), description, sender_*, receiver_*, source_address, sourceLocation,
     * destination_addresses, destinationLocation, delivery_id (absent = "Other": description needed)}.
     * The wallet is billing: declined unless the test set the user to paid.
     */
    private Object createDegDegOrder(BackendServer.Request r) {
        State.User u = auth(r);
        double[][] p = route(r);
        State.City c = state.cityAt(p[0][0], p[0][1]);
        if (c == null) {
            throw Json.fail(State.E_NO_CITY);
        }
        if (Json.str(r, "receiver_name").isEmpty()) {
            throw Json.fail(State.E_INVALID);
        }
        String receiverPhone = Json.str(r, "receiver_phone").replaceAll("[^0-9]", "");
        if (receiverPhone.length() < 8 || receiverPhone.length() > 10) {
            throw Json.fail(E_PHONE);
        }
        String deliveryId = Json.str(r, "delivery_id");
        String deliveryName = "Other";
        if (!deliveryId.isEmpty() && !deliveryId.equals("null")) {
            Map<String, Object> t = deliveryTypeById(deliveryId);
            if (t == null) {
                throw Json.fail(State.E_INVALID);
            }
            deliveryName = String.valueOf(t.get("typename"));
        } else {
            deliveryId = null;
            if (Json.str(r, "description").isEmpty()) {
                throw Json.fail(E_DESCRIPTION);
            }
        }
        int type = Json.integer(r, "type", 0);
        if (type < 1 || type > 3) {
            throw Json.fail(State.E_INVALID);
        }
        double km = Json.km(p[0][0], p[0][1], p[1][0], p[1][1]);
        double amount = courierPrice(c, km);
        String paymentName = "Cash";
        if (type == 3) {
            String[] option = paymentOption(Json.has(r, "payment_id") ? Json.str(r, "payment_id") : Json.str(r, "payment_name"));
            if (option == null) {
                throw Json.fail(State.E_INVALID);
            }
            boolean ussd = option[2].equals("1");
            String pin = Json.str(r, "pin");
            if (!ussd && !pin.matches("\\d{4}")) {
                throw Json.fail(State.E_INVALID);
            }
            if (!u.paid || (!ussd && u.ebirrPin != null && !u.ebirrPin.equals(pin))) {
                State.LOG.info("courier payment of " + amount + " for " + u.id + " declined (unpaid)");
                throw Json.fail(E_DECLINED);
            }
            paymentName = option[1];
        }
        Delivery d = new Delivery();
        d.id = state.newId();
        d.uniqueId = ++deliverySequence;
        d.userId = u.id;
        d.cityId = c.id;
        d.senderName = Json.has(r, "sender_name") ? Json.str(r, "sender_name") : u.fullName();
        d.senderPhone = Json.has(r, "sender_phone") ? Json.str(r, "sender_phone") : u.phone;
        d.senderFloor = Json.str(r, "sender_floor");
        d.senderNote = Json.str(r, "sender_note_driver");
        d.receiverName = Json.str(r, "receiver_name");
        d.receiverPhone = receiverPhone;
        d.receiverFloor = Json.str(r, "receiver_floor");
        d.receiverNote = Json.str(r, "receiver_note_driver");
        d.sourceAddress = Json.str(r, "source_address");
        d.srcLat = p[0][0];
        d.srcLng = p[0][1];
        d.destinationAddress = Json.str(r, "destination_addresses");
        d.dstLat = p[1][0];
        d.dstLng = p[1][1];
        d.deliveryId = deliveryId;
        d.deliveryName = deliveryName;
        d.description = Json.str(r, "description");
        d.km = km;
        d.amount = amount;
        d.paymentType = type;
        d.paymentName = paymentName;
        d.createdAt = now();
        deliveries.put(d.id, d);
        return Json.ok("message", M_COURIER_ORDER, "order_id", d.id, "unique_id", d.uniqueId, "amount", amount,
                "currency", c.currency);
    }

    private Map<String, Object> deliveryJson(Delivery d) {
        State.Driver courier = d.courierId == null ? null : state.drivers.get(d.courierId);
        State.City c = state.cityById(d.cityId);
        return Json.map("_id", d.id, "unique_id", d.uniqueId, "created_at", Json.iso(d.createdAt),
                "sender_name", d.senderName, "sender_phone", d.senderPhone, "receiver_name", d.receiverName,
                "receiver_phone", d.receiverPhone, "amount", d.amount, "currency", c == null ? "" : c.currency,
                "description", d.description, "delivery", d.deliveryName, "delivery_id", d.deliveryId == null ? "" : d.deliveryId,
                "status", d.status, "provider", courier == null ? "" : (courier.firstName + " " + courier.lastName).trim(),
                "source_address", d.sourceAddress, "destination_addresses", d.destinationAddress,
                "distance", Json.round2(d.km), "payment_type", d.paymentType, "payment_name", d.paymentName);
    }

    /** getDeliveryOrders {server_token, user_id}: the user's courier deliveries, newest first. */
    private Object deliveryOrders(BackendServer.Request r) {
        State.User u = auth(r);
        List<Object> out = new ArrayList<>();
        List<Delivery> list = new ArrayList<>(deliveries.values());
        list.sort((a, b) -> Long.compare(b.createdAt, a.createdAt));
        for (Delivery d : list) {
            if (d.userId.equals(u.id)) {
                out.add(deliveryJson(d));
            }
        }
        return Json.ok("orderHistory", out);
    }

    /** Re_assignPrivider {order_id}: a delivery no courier took (status 5) looks for one again. */
    private Object reassignProvider(BackendServer.Request r) {
        Delivery d = deliveries.get(Json.str(r, "order_id"));
        if (d == null) {
            throw Json.fail(E_ORDER);
        }
        if (d.status != DD_NO_COURIER) {
            throw Json.fail(E_ORDER_STATE);
        }
        d.status = DD_WAITING;
        d.courierId = null;
        return Json.ok("order", deliveryJson(d));
    }

    // ---- couriers -----------------------------------------------------------------------------

    private boolean courierBusy(State.Driver d) {
        if (d.tripId != null || !d.online) {
            return true;
        }
        for (Order o : orders.values()) {
            if (!o.finished() && d.id.equals(o.courierId)) {
                return true;
            }
        }
        for (Delivery x : deliveries.values()) {
            if ((x.status == DD_STARTED || x.status == DD_ARRIVED) && d.id.equals(x.courierId)) {
                return true;
            }
        }
        return false;
    }

    /** The named driver, else the nearest free courier of the city (its delivery type first). */
    private State.Driver courier(BackendServer.Request r, String cityId, double lat, double lng) {
        if (Json.has(r, "provider_id")) {
            State.Driver d = state.drivers.get(Json.str(r, "provider_id"));
            if (d == null || courierBusy(d)) {
                throw Json.fail(E_NO_COURIER);
            }
            return d;
        }
        State.City c = state.cityById(cityId);
        String typeId = c == null ? null : deliveryType(c).id;
        State.Driver best = null;
        double bestScore = Double.MAX_VALUE;
        for (State.Driver d : state.drivers.values()) {
            if (!d.cityId.equals(cityId) || courierBusy(d)) {
                continue;
            }
            double score = Json.km(lat, lng, d.lat, d.lng) + (d.typeId.equals(typeId) ? 0 : 1000);
            if (score < bestScore) {
                best = d;
                bestScore = score;
            }
        }
        if (best == null) {
            throw Json.fail(E_NO_COURIER);
        }
        return best;
    }

    // ---- control calls (the store, the courier, the operator) ------------------------------------------

    /**
     * control_order_step {order_id, status [, confirmation_code, provider_id]}. Shop orders: the store
     * accepts (3), prepares (5), has it ready (7), rejects a new order (103) or cancels (104); the
     * courier (delivery orders, once the store accepted) is assigned (9), accepts (11), heads to the
     * store (13), arrives there (15), picks up a ready order (17), starts (19), arrives (21) and
     * completes with the user's confirmation code (25); a pick-up order is collected (25) once ready.
     * Steps only move forward. Deg-deg deliveries: 2 a courier started, 3 arrived, 4 completed,
     * 5 no courier found, 105 cancelled.
     */
    private Object controlOrderStep(BackendServer.Request r) {
        String id = Json.str(r, "order_id");
        int status = Json.integer(r, "status", -1);
        Order o = orders.get(id);
        if (o == null) {
            Delivery d = deliveries.get(id);
            if (d == null) {
                throw Json.fail(E_ORDER);
            }
            return controlDeliveryStep(r, d, status);
        }
        if (o.finished()) {
            throw Json.fail(E_ORDER_STATE);
        }
        long now = now();
        boolean pickup = o.invoice.pickup;
        switch (status) {
            case ACCEPTED:
            case PREPARING:
            case READY:
                if (status <= o.orderStatus) {
                    throw Json.fail(E_ORDER_STATE);
                }
                o.orderStatus = status;
                o.orderSteps.add(new Object[]{status, now});
                break;
            case REJECTED_BY_STORE:
                if (o.orderStatus != PLACED) {
                    throw Json.fail(E_ORDER_STATE);
                }
                finishCancelled(o, status, now);
                break;
            case CANCELLED_BY_STORE:
                if (o.orderStatus < ACCEPTED || o.deliveryStatus >= PICKED_UP) {
                    throw Json.fail(E_ORDER_STATE);
                }
                finishCancelled(o, status, now);
                break;
            case COURIER_ASSIGNED:
            case COURIER_ACCEPTED:
            case COURIER_TO_STORE:
            case COURIER_AT_STORE:
            case PICKED_UP:
            case ON_THE_WAY:
            case AT_DESTINATION:
            case DELIVERED:
                if (pickup) {
                    if (status != DELIVERED || o.orderStatus != READY) {
                        throw Json.fail(E_ORDER_STATE);
                    }
                    o.orderStatus = DELIVERED;
                    o.orderSteps.add(new Object[]{DELIVERED, now});
                    break;
                }
                if (o.orderStatus < ACCEPTED || status <= o.deliveryStatus
                        || (status >= PICKED_UP && o.orderStatus != READY)) {
                    throw Json.fail(E_ORDER_STATE);
                }
                if (status == DELIVERED && !Json.str(r, "confirmation_code").equals(o.confirmationCode)) {
                    throw Json.fail(E_ORDER_STATE, "message", "The confirmation code does not match.");
                }
                if (o.courierId == null) {
                    State.Driver d = courier(r, o.store.cityId, o.store.lat, o.store.lng);
                    o.courierId = d.id;
                }
                State.Driver d = state.drivers.get(o.courierId);
                if (status == COURIER_AT_STORE || status == PICKED_UP) {
                    d.moveTo(o.store.lat, o.store.lng);
                }
                if ((status == AT_DESTINATION || status == DELIVERED) && o.destLat != null) {
                    d.moveTo(o.destLat, o.destLng);
                }
                o.deliveryStatus = status;
                o.deliverySteps.add(new Object[]{status, now});
                if (status == DELIVERED) {
                    o.orderStatus = DELIVERED;
                    o.orderSteps.add(new Object[]{DELIVERED, now});
                    d.completed++;
                }
                break;
            default:
                throw Json.fail(State.E_INVALID);
        }
        pushOrder(o, pushCode(status));
        Map<String, Object> reply = activeJson(o);
        reply.put("success", true);
        return reply;
    }

    private void finishCancelled(Order o, int status, long now) {
        o.orderStatus = status;
        o.orderSteps.add(new Object[]{status, now});
        o.cancelCharge = 0;
        o.refund = o.invoice.paid && "waafi".equals(o.invoice.mode) ? o.invoice.total : 0;
    }

    private Object controlDeliveryStep(BackendServer.Request r, Delivery d, int status) {
        switch (status) {
            case DD_STARTED:
                if (d.status != DD_WAITING) {
                    throw Json.fail(E_ORDER_STATE);
                }
                State.Driver courier = courier(r, d.cityId, d.srcLat, d.srcLng);
                d.courierId = courier.id;
                courier.moveTo(d.srcLat, d.srcLng);
                break;
            case DD_ARRIVED:
            case DD_COMPLETED:
                if (d.status != status - 1) {
                    throw Json.fail(E_ORDER_STATE);
                }
                state.drivers.get(d.courierId).moveTo(d.dstLat, d.dstLng);
                if (status == DD_COMPLETED) {
                    state.drivers.get(d.courierId).completed++;
                }
                break;
            case DD_NO_COURIER:
                if (d.status != DD_WAITING) {
                    throw Json.fail(E_ORDER_STATE);
                }
                break;
            case DD_CANCELLED:
                if (d.status != DD_WAITING && d.status != DD_NO_COURIER) {
                    throw Json.fail(E_ORDER_STATE);
                }
                break;
            default:
                throw Json.fail(State.E_INVALID);
        }
        d.status = status;
        return Json.ok("order", deliveryJson(d));
    }

    /**
     * control_store {store_id [, hours "07:00-22:00" | "24h" | "closed", day 0-6 (Sunday 0; else every day),
     * is_busy, min_order_price, delivery_radius, is_provide_delivery_anywhere, is_provide_pickup_delivery,
     * is_taking_schedule_order]}: the operator edits a store.
     */
    private Object controlStore(BackendServer.Request r) {
        Store st = store(Json.str(r, "store_id"));
        if (Json.has(r, "hours")) {
            int[] h = parseHours(Json.str(r, "hours"));
            int day = Json.integer(r, "day", -1);
            if (day > 6) {
                throw Json.fail(State.E_INVALID);
            }
            for (int d = 0; d < 7; d++) {
                if (day < 0 || d == day) {
                    st.hours[d] = h;
                }
            }
        }
        if (r.get("is_busy") != null) {
            st.busy = Json.truth(r.get("is_busy"));
        }
        if (Json.has(r, "min_order_price")) {
            st.minOrder = Json.dbl(r, "min_order_price", st.minOrder);
        }
        if (Json.has(r, "delivery_radius")) {
            st.radiusKm = Json.dbl(r, "delivery_radius", st.radiusKm);
        }
        if (r.get("is_provide_delivery_anywhere") != null) {
            st.anywhere = Json.truth(r.get("is_provide_delivery_anywhere"));
        }
        if (r.get("is_provide_pickup_delivery") != null) {
            st.pickup = Json.truth(r.get("is_provide_pickup_delivery"));
        }
        if (r.get("is_taking_schedule_order") != null) {
            st.schedule = Json.truth(r.get("is_taking_schedule_order"));
        }
        return Json.ok("store", storeJson(st, null, null, null));
    }

    /** control_mart_clock {time: ISO UTC or epoch ms; empty = the real clock}: the shop's server time (hours, server_time). */
    private Object controlClock(BackendServer.Request r) {
        String t = Json.str(r, "time");
        if (t.isEmpty() || t.equals("now")) {
            clock = null;
        } else {
            Double d = Json.dbl(t);
            if (d != null) {
                clock = d.longValue();
            } else {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    clock = f.parse(t).getTime();
                } catch (ParseException e) {
                    throw Json.fail(State.E_INVALID);
                }
            }
        }
        return Json.ok("server_time", Json.iso(now()), "fixed", clock != null);
    }

    /** control_mart_orders {[user_id]}: the shop orders (status, courier, confirmation code) and courier deliveries. */
    private Object controlOrders(BackendServer.Request r) {
        String userId = Json.str(r, "user_id");
        List<Object> out = new ArrayList<>();
        for (Order o : orders.values()) {
            if (userId.isEmpty() || o.userId.equals(userId)) {
                Map<String, Object> m = activeJson(o);
                m.put("user_id", o.userId);
                m.put("store_id", o.store.id);
                m.put("courier_id", o.courierId == null ? "" : o.courierId);
                m.put("order_payment", invoiceJson(o.invoice));
                out.add(m);
            }
        }
        List<Object> dd = new ArrayList<>();
        for (Delivery d : deliveries.values()) {
            if (userId.isEmpty() || d.userId.equals(userId)) {
                Map<String, Object> m = deliveryJson(d);
                m.put("user_id", d.userId);
                dd.add(m);
            }
        }
        List<Object> cartList = new ArrayList<>();
        for (Iterator<Cart> it = carts.values().iterator(); it.hasNext(); ) {
            Cart c = it.next();
            if ((userId.isEmpty() || userId.equals(c.userId)) && !c.lines.isEmpty()) {
                cartList.add(cartJson(c));
            }
        }
        return Json.ok("orders", out, "deliveries", dd, "carts", cartList);
    }

    /** control_mart_promo {code, percent, max [, min_order]}: adds a shop promo code. */
    private Object controlPromo(BackendServer.Request r) {
        String code = Json.str(r, "code").toUpperCase(Locale.ROOT);
        double percent = Json.dbl(r, "percent", 0);
        if (code.isEmpty() || percent <= 0 || percent > 100) {
            throw Json.fail(State.E_INVALID);
        }
        promos.put(code, Json.map("code", code, "percent", percent, "max", Json.dbl(r, "max", Double.MAX_VALUE),
                "min_order", Json.dbl(r, "min_order", 0)));
        return Json.ok("promo", promos.get(code));
    }

    /** Money without trailing zeros, for offer texts: 2000.0 gives "2000". */
    private static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Json.round2(v));
    }
}
