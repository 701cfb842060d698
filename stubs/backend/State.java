package backend;

/*
 * Part of the stand-in for the app's backend server (see BackendServer): the server's memory. Users
 * with their sessions, OTPs, cities with their service types and rates, drivers, trips, the push
 * queue per device, promo codes and vouchers. One State per started server (Backend.start), so each
 * test starts clean. Every endpoint runs under this object's lock (wrap).
 */

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.logging.Logger;

final class State {

    static final Logger LOG = Logger.getLogger("backend");

    // ---- error codes the stand-in answers with (the app shows string error_code_<code>) --------
    static final String E_SESSION = "451";          // user id / token do not match a session
    static final String E_NOT_REGISTERED = "402";   // no user with this phone
    static final String E_REGISTERED = "403";       // phone already registered
    static final String E_OTP_WRONG = "404";        // OTP does not match
    static final String E_OTP_MISSING = "405";      // no OTP requested / expired / not verified
    static final String E_INVALID = "406";          // a required field is missing or invalid
    static final String E_NO_CITY = "407";          // the point is in no served city
    static final String E_NO_TRIP = "408";          // the user has no running trip
    static final String E_TRIP = "409";             // unknown trip, or not the user's
    static final String E_TRIP_STATE = "410";       // the trip's state does not allow this
    static final String E_POINTS = "411";           // not enough points
    static final String E_BALANCE = "412";          // not enough wallet balance
    static final String E_DECLINED = "413";         // payment provider declined (billing)
    static final String E_PROMO = "414";            // promo code unknown, expired or used
    static final String E_REFERRAL = "415";         // referral code unknown or own
    static final String E_REFERRAL_USED = "416";    // a referral code was already applied
    static final String E_VOUCHER_ATTEMPTS = "417"; // voucher retried three times already
    static final String E_RECIPIENT = "418";        // transfer to oneself or to no one
    static final String E_NO_PROVIDER = "419";      // no driver available / no provider info
    static final String E_CONTACT_LIMIT = "420";    // emergency contacts at the limit
    static final String E_NO_CONTACTS = "421";      // no emergency contacts
    static final String E_RATED = "422";            // trip already rated
    static final String E_LOTTERY_PLAYED = "423";   // shake and win already played today
    static final String E_SCHEDULE = "424";         // ride-later time outside the allowed window
    static final String E_NO_DESTINATION = "445";   // the trip has no destination
    static final String E_PENDING_PAYMENT = "464";  // an unpaid cancellation charge blocks booking
    static final String E_TRIP_RUNNING = "889";     // a trip is already running
    static final String E_ESTIMATE = "904";         // no fare for this request (no types / no city)

    // ---- message codes (the app shows string message_code_<code>) -----------------------------
    static final String M_LOGGED_IN = "102";
    static final String M_REGISTERED = "103";
    static final String M_PROFILE = "104";
    static final String M_LOGGED_OUT = "105";
    /** The complaint screens show the reply's message as it stands: words, not a code. */
    static final String M_COMPLAINT = "Your complaint was sent.";
    static final String M_CANCELLED = "107";
    static final String M_DESTINATION = "108";
    static final String M_PAYMENT_TYPE = "109";
    static final String M_PROMO = "110";
    static final String M_REFERRAL = "111";
    static final String M_TOKEN = "112";
    static final String M_EXCHANGED = "113";
    static final String M_TRANSFERRED = "114";
    static final String M_DONATED = "115";
    static final String M_EBIRR_REGISTERED = "101";

    // ---- models -----------------------------------------------------------------------------

    static final class User {
        String id;
        String phone;
        String dialCode;
        String firstName = "";
        String middleName = "";
        String lastName = "";
        String email = "";
        String city = "";
        String country = "";
        String picture = "";
        String token;
        String deviceToken = "";
        String deviceType = "android";
        String deviceId = "";
        String loginBy = "manual";
        String appVersion = "";
        String timezone = "";
        String referralCode;
        String referredBy;
        boolean referralDecided;
        int approved = 1;
        double points;
        double pendingPoints;
        double pendingReferralPoints;
        int completedTrips;
        double wallet;
        boolean useWallet;
        int isEbirrUser;
        int isStudent;
        final Set<String> favouriteProviders = new LinkedHashSet<>();
        String homeAddress = "";
        double homeLat;
        double homeLng;
        String workAddress = "";
        double workLat;
        double workLng;
        String weeklyGoalId;
        String currentTripId;
        String pendingPaymentTrip;
        double pendingPaymentAmount;
        final List<Map<String, Object>> contacts = new ArrayList<>();
        final List<Map<String, Object>> notifications = new ArrayList<>();
        final List<Map<String, Object>> complaints = new ArrayList<>();
        final List<Map<String, Object>> savedPlaces = new ArrayList<>();
        final List<Map<String, Object>> vouchers = new ArrayList<>();
        final List<Map<String, Object>> exchanges = new ArrayList<>();
        final List<Map<String, Object>> lotteries = new ArrayList<>();
        final Set<String> scannedVouchers = new LinkedHashSet<>();
        final Set<String> usedPromoCodes = new LinkedHashSet<>();
        String lastLotteryDay;
        boolean paid;          // set only by a test's control_payment: the provider pays
        String ebirrPin;       // optional PIN the provider accepts, set by control_payment
        double ebirrBalance;
        String ebirrSession;
        /** The eBirr account's movements (miniStatement), oldest first. */
        final List<Map<String, Object>> ebirrStatement = new ArrayList<>();
        long createdAt;

        String fullName() {
            return (firstName + " " + lastName).trim();
        }
    }

    static final class Otp {
        String code;
        long expires;
        boolean verified;
    }

    static final class CityType {
        String id;
        String typename;
        String description;
        int isDelivery;
        double basePrice;
        int basePriceDistance;
        double perKm;
        double perMin;
        double perWaitMin;
        double minFare;
        int maxSpace;
        double cancellationFee;
        double taxPercent;
        /** The operator offers the type in its city (control_city_type); an unoffered one is neither listed nor priced. */
        boolean offered = true;
    }

    static final class City {
        String id;
        String name;
        String admin;
        String country;
        String iso2;
        String dial;
        String currency;
        String timezone;
        double lat;
        double lng;
        double radiusKm;
        int paymentCard = 1;
        int paymentCash = 1;
        int discountPercent;
        int maxDiscount;
        String callCenter;
        String whatsapp;
        String facebook;
        final List<CityType> types = new ArrayList<>();

        CityType type(String id) {
            for (CityType t : types) {
                if (t.id.equals(id) || t.typename.equalsIgnoreCase(id)) {
                    return t;
                }
            }
            return null;
        }
    }

    static final class Driver {
        String id;
        String firstName;
        String lastName;
        String middleName = "";
        String phone;
        String dialCode;
        String picture = "";
        double rateSum = 45;
        int rateCount = 10;
        String carModel;
        String carNumber;
        String carColor;
        String typeId;
        String cityId;
        double lat;
        double lng;
        double prevLat;
        double prevLng;
        double bearing;
        boolean online = true;
        String tripId;
        int completed;

        double rate() {
            return rateCount == 0 ? 0 : Json.round2(rateSum / rateCount);
        }

        void moveTo(double newLat, double newLng) {
            prevLat = lat;
            prevLng = lng;
            if (newLat != lat || newLng != lng) {
                bearing = Json.bearing(lat, lng, newLat, newLng);
            }
            lat = newLat;
            lng = newLng;
        }
    }

    /** Trip states as the app reads is_provider_status: 0 waiting for a driver, then these. */
    static final int ACCEPTED = 1, COMING = 2, ARRIVED = 4, STARTED = 6, ENDED = 9;

    static final class Trip {
        String id;
        String uniqueId;
        String userId;
        String cityId;
        String typeId;
        String providerId;
        final Set<String> refusedBy = new LinkedHashSet<>();
        int status;
        boolean accepted;
        boolean cancelled;
        boolean cancelledByUser;
        boolean cancelledByProvider;
        String cancelReason = "";
        boolean ended;
        boolean closed;
        String sourceAddress = "";
        double srcLat;
        double srcLng;
        String destinationAddress = "";
        Double dstLat;
        Double dstLng;
        String stop1Address = "";
        Double s1Lat;
        Double s1Lng;
        String stop2Address = "";
        Double s2Lat;
        Double s2Lng;
        int paymentMode = 1;
        String timezone;
        String deliveryId = "";
        String deliveryTypeId = "";
        boolean scheduled;
        long startTime;
        boolean fixedFare;
        double fixedPrice;
        String favouriteProvider;
        double estKm;
        double estMin;
        double estFare;
        Map<String, Object> pendingChange;
        long createdAt;
        long acceptedAt;
        long arrivedAt;
        long startedAt;
        long endedAt;
        double travelledKm;
        String promoCode;
        int promoPercent;
        double promoMax;
        double distanceCost;
        double timeCost;
        double baseCost;
        double taxFee;
        double promoPayment;
        double walletPayment;
        double cashPayment;
        double cardPayment;
        double total;
        double pointsAwarded;
        String invoiceNumber = "";
        boolean askTip;
        int tipStatus;
        double tipAmount;
        double cancellationFee;
        double rating;
        String review = "";
        boolean userRated;
        int tripToken;
        final List<Map<String, Object>> chats = new ArrayList<>();
        final List<Map<String, Object>> sos = new ArrayList<>();

        boolean running() {
            return !cancelled && !closed;
        }
    }

    // ---- the memory -----------------------------------------------------------------------

    final Map<String, Object> settings = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Otp> otps = new LinkedHashMap<>();
    final List<City> cities = new ArrayList<>();
    final Map<String, Driver> drivers = new LinkedHashMap<>();
    final Map<String, Trip> trips = new LinkedHashMap<>();
    final Map<String, Deque<Map<String, String>>> pushes = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> promoCodes = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> promoVouchers = new LinkedHashMap<>();
    /** Charities the riders' miles can go to (get_charity_list, donate_points_to_charity), with the miles given. */
    final Map<String, Map<String, Object>> charities = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> deliveries = new LinkedHashMap<>();
    final List<Map<String, Object>> smsLog = new ArrayList<>();
    final Random random = new Random();
    private long sequence = 0x5f3a00;

    State() {
        Seed.fill(this);
    }

    /** A 24-hex id like the server's object ids. */
    String newId() {
        sequence++;
        return String.format(Locale.ROOT, "%08x%016x", (int) (System.currentTimeMillis() / 1000), sequence);
    }

    String newToken() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            b.append(Integer.toHexString(random.nextInt(16)));
        }
        return b.toString();
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(random.nextInt(10));
        }
        return b.toString();
    }

    /** Runs the handler under the lock; a refusal (Json.Fail) becomes its reply body. */
    BackendServer.Endpoint wrap(BackendServer.Endpoint handler) {
        return request -> {
            synchronized (State.this) {
                try {
                    return handler.handle(request);
                } catch (Json.Fail f) {
                    return f.body;
                }
            }
        };
    }

    // ---- users and sessions -------------------------------------------------------------------

    User userByPhone(String dial, String phone) {
        String p = Json.phone(phone);
        String d = Json.dialCode(dial);
        for (User u : users.values()) {
            if (u.phone.equals(p) && (d.isEmpty() || u.dialCode.equals(d))) {
                return u;
            }
        }
        return null;
    }

    /** The user the request's user_id and token name; refused with 451 otherwise. */
    User auth(BackendServer.Request r) {
        String id = Json.str(r, "user_id");
        String token = Json.str(r, "token");
        User u = id.isEmpty() ? userByToken(token) : users.get(id);
        if (u == null || u.token == null || !u.token.equals(token)) {
            throw Json.fail(E_SESSION);
        }
        return u;
    }

    /** For the few requests the app sends without a token: the user named by user_id. */
    User userById(BackendServer.Request r) {
        User u = users.get(Json.str(r, "user_id"));
        if (u == null) {
            throw Json.fail(E_SESSION);
        }
        return u;
    }

    User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    // ---- cities -----------------------------------------------------------------------------

    /** The served city the point lies in (within its radius), nearest first; null if none. */
    City cityAt(Double lat, Double lng) {
        if (lat == null || lng == null) {
            return null;
        }
        City best = null;
        double bestKm = Double.MAX_VALUE;
        for (City c : cities) {
            double d = Json.km(lat, lng, c.lat, c.lng);
            if (d <= c.radiusKm && d < bestKm) {
                best = c;
                bestKm = d;
            }
        }
        return best;
    }

    City cityByName(String name) {
        if (name == null) {
            return null;
        }
        String n = name.trim().toLowerCase(Locale.ROOT);
        for (City c : cities) {
            if (!n.isEmpty() && (c.name.toLowerCase(Locale.ROOT).equals(n) || c.admin.toLowerCase(Locale.ROOT).equals(n))) {
                return c;
            }
        }
        return null;
    }

    City cityById(String id) {
        for (City c : cities) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The user's home city: by the dial code of the phone, else the first city. */
    City cityOf(User u) {
        for (City c : cities) {
            if (c.dial.equals(u.dialCode)) {
                return c;
            }
        }
        return cities.get(0);
    }

    // ---- pushes and notifications ---------------------------------------------------------

    /** Queues a push as the data map FcmMessagingService reads, for the user's device. */
    void push(User u, String message, String title, String imageUrl, String data1) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("message", message);
        data.put("title", title == null ? "" : title);
        if (imageUrl != null) {
            data.put("imageurl", imageUrl);
        }
        if (data1 != null) {
            data.put("push_data1", data1);
        }
        String key = u.deviceToken == null || u.deviceToken.isEmpty() ? "user:" + u.id : u.deviceToken;
        pushes.computeIfAbsent(key, k -> new ArrayDeque<>()).add(data);
        LOG.info("push to " + key + ": " + data);
    }

    /** Stores a notification for the user's list (getusernotifications). */
    void notify(User u, String title, String text, String type) {
        u.notifications.add(0, Json.map("_id", newId(), "title", title, "message_content", text, "type", type,
                "image", "", "action_date", Json.iso(System.currentTimeMillis())));
    }

    /** The user's trip that is still running (not cancelled, not closed), or null. */
    Trip runningTrip(User u) {
        Trip t = u.currentTripId == null ? null : trips.get(u.currentTripId);
        return t != null && t.running() ? t : null;
    }

    /** The trip the request names (trip_id), which must be the user's; else its running trip. */
    Trip tripOf(User u, BackendServer.Request r) {
        String id = Json.str(r, "trip_id");
        Trip t = id.isEmpty() ? runningTrip(u) : trips.get(id);
        if (t == null || !t.userId.equals(u.id)) {
            throw Json.fail(E_TRIP);
        }
        return t;
    }
}
