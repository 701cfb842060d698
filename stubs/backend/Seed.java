package backend;

/*
 * Part of the stand-in for the app's backend server (see BackendServer): what the server holds
 * before the first request, as an operator would have set it up. The app-wide settings
 * (control_settings changes them), the served cities with their service types and rates, a few
 * online drivers per city, promo codes, promo vouchers and charities. Coordinates are real city
 * centres.
 */

import java.util.List;

final class Seed {

    private Seed() {
    }

    static void fill(State state) {
        settings(state);
        city(state, "Addis Ababa", "Addis Ababa", "Ethiopia", "ET", "+251", "ETB", "Africa/Addis_Ababa",
                9.0108, 38.7613, 40, "+251911000000", "251911000000", "https://www.facebook.example/rider.et",
                new double[][]{
                        // base, base km, per km, per min, per wait min, min fare, cancel fee, tax %
                        {60, 2, 17, 1.5, 2, 80, 50, 0},
                        {90, 2, 24, 2.0, 3, 120, 70, 0},
                        {40, 2, 12, 1.0, 1, 50, 30, 0},
                });
        city(state, "Khartoum", "Khartoum", "Sudan", "SD", "+249", "SDG", "Africa/Khartoum",
                15.5007, 32.5599, 40, "+249912000000", "249912000000", "https://www.facebook.example/rider.sd",
                new double[][]{
                        {1500, 2, 400, 30, 40, 2000, 1000, 0},
                        {2200, 2, 600, 45, 60, 3000, 1500, 0},
                        {900, 2, 250, 20, 25, 1200, 600, 0},
                });
        city(state, "Nairobi", "Nairobi County", "Kenya", "KE", "+254", "KES", "Africa/Nairobi",
                -1.2921, 36.8219, 40, "+254711000000", "254711000000", "https://www.facebook.example/rider.ke",
                new double[][]{
                        {100, 2, 40, 3, 4, 200, 100, 16},
                        {150, 2, 55, 4, 5, 300, 150, 16},
                        {70, 2, 28, 2, 3, 150, 80, 16},
                });
        city(state, "Mogadishu", "Banaadir", "Somalia", "SO", "+252", "USD", "Africa/Mogadishu",
                2.0469, 45.3182, 30, "+252611000000", "252611000000", "https://www.facebook.example/rider.so",
                new double[][]{
                        {1.5, 2, 0.6, 0.05, 0.05, 2, 1, 0},
                        {2.0, 2, 0.8, 0.07, 0.07, 3, 1.5, 0},
                        {1.0, 2, 0.4, 0.03, 0.03, 1.5, 0.5, 0},
                });
        for (State.City c : state.cities) {
            drivers(state, c);
        }
        promoCode(state, "RIDE10", 10, 100, null);
        promoCode(state, "WELCOME20", 20, 200, null);
        promoVoucher(state, "PV-100-2024", 100);
        promoVoucher(state, "PV-250-2024", 250);
        charity(state, "CH-1", "Mekedonia Elderly Care", "Shelter and care for the elderly and disabled.");
        charity(state, "CH-2", "School Meals Fund", "A daily meal for pupils in city schools.");
    }

    static void charity(State state, String id, String name, String description) {
        state.charities.put(id, Json.map("_id", id, "name", name, "description", description, "miles", 0));
    }

    static void settings(State state) {
        state.settings.put("userSms", true);
        state.settings.put("otp_length", 6);
        state.settings.put("contactUsEmail", "support@rider.example");
        state.settings.put("android_user_app_google_key", "stand-in-google-key");
        state.settings.put("android_user_app_version_code", "1.0");
        state.settings.put("android_user_app_force_update", false);
        state.settings.put("android_user_app_version_message", "A new version of the app is available.");
        state.settings.put("scheduledRequestPreStartMinute", 15);
        state.settings.put("user_miles_on_registration", 50);
        state.settings.put("trips_to_unlock_miles", 1);
        state.settings.put("is_user_miles_on_registration", true);
        state.settings.put("maps_use_from", 0);
        state.settings.put("is_points", true);
        state.settings.put("point_value", 1);
        state.settings.put("miles_per_currency", 10);
        state.settings.put("mobile_card_from", 0);
        state.settings.put("autocomplete_map_from", 1);
        state.settings.put("autocomplete_switch_to_google", true);
        state.settings.put("location_save_allowed", true);
        state.settings.put("is_lottery", true);
        state.settings.put("referral_bonus_to_user", 20);
        state.settings.put("bonus_to_userreferral", 30);
        state.settings.put("user_schedule_trip", true);
        state.settings.put("allow_cash_out", true);
        state.settings.put("user_bundle_conversion", true);
        state.settings.put("user_transfer_miles", true);
        state.settings.put("user_transfer_miles_to_driver", true);
        state.settings.put("use_in_app_call", false);
        state.settings.put("in_app_call_duration", 120);
        state.settings.put("user_emergency_help", true);
        state.settings.put("type_sense_query_limit", 5);
        state.settings.put("auto_complete_filter_length", 3);
        state.settings.put("user_weekly_goals", true);
        state.settings.put("is_promo_voucher_active", true);
        state.settings.put("wallet_on_off", true);
        state.settings.put("emergency_contact_limit", 2);
        state.settings.put("nearby_radius_km", 10);
        state.settings.put("app_link", "https://play.google.com/store/apps/details?id=com.feres.user");
        state.settings.put("app_menus", Json.list(
                Json.map("title", "Pre-orders", "icon", "ic_preorders"),
                Json.map("title", "Ebirr", "icon", "ic_credit_card"),
                Json.map("title", "Miles", "icon", "wallet_miles"),
                Json.map("title", "History", "icon", "history"),
                Json.map("title", "Referral", "icon", "referral"),
                Json.map("title", "Notifications", "icon", "megaphone"),
                Json.map("title", "Promotions", "icon", "gift_referrals"),
                Json.map("title", "Emergency contacts", "icon", "emergency_contact"),
                Json.map("title", "My spins", "icon", "my_spins"),
                Json.map("title", "Help", "icon", "help")));
        state.settings.put("ebirr_options", Json.list(
                Json.map("name", "eBirr", "code", "https://ebirr.example/api/")));
        state.settings.put("tip_values", Json.list(5, 10, 20));
        state.settings.put("lottery_options", Json.list(
                Json.map("value", 50, "value_type", "Miles", "pic", ""),
                Json.map("value", 0, "value_type", "", "pic", ""),
                Json.map("value", 100, "value_type", "Miles", "pic", ""),
                Json.map("value", 1, "value_type", "Food", "pic", "burger.png", "category", "Burger"),
                Json.map("value", 0, "value_type", "", "pic", ""),
                Json.map("value", 20, "value_type", "Miles", "pic", "")));
        state.settings.put("cashout_packages", Json.list(
                Json.map("_id", "cash-100", "miles", 100, "value", 10),
                Json.map("_id", "cash-250", "miles", 250, "value", 25),
                Json.map("_id", "cash-500", "miles", 500, "value", 50)));
        state.settings.put("weekly_goals", Json.list(
                Json.map("target_id", "goal-5", "target_name", "5 rides this week", "main_target", "5",
                        "main_value", "50", "plus_target", "8", "plus_value", "100"),
                Json.map("target_id", "goal-10", "target_name", "10 rides this week", "main_target", "10",
                        "main_value", "120", "plus_target", "15", "plus_value", "200")));
        state.settings.put("delivery_types", Json.list(
                Json.map("_id", "dt-document", "typename", "Document", "type_image_url", "document.png",
                        "is_need_description", 0, "url_array", Json.list()),
                Json.map("_id", "dt-parcel", "typename", "Parcel", "type_image_url", "parcel.png",
                        "is_need_description", 1, "url_array", Json.list()),
                Json.map("_id", "dt-food", "typename", "Food", "type_image_url", "food.png",
                        "is_need_description", 1, "url_array", Json.list())));
    }

    private static final String[][] TYPE_NAMES = {
            {"Economy", "Affordable everyday rides", "0"},
            {"Comfort", "Newer cars with extra room", "0"},
            {"Delivery", "Motorbike courier", "1"},
    };

    private static void city(State state, String name, String admin, String country, String iso2, String dial,
                             String currency, String zone, double lat, double lng, double radius,
                             String callCenter, String whatsapp, String facebook, double[][] rates) {
        State.City c = new State.City();
        c.id = state.newId();
        c.name = name;
        c.admin = admin;
        c.country = country;
        c.iso2 = iso2;
        c.dial = dial;
        c.currency = currency;
        c.timezone = zone;
        c.lat = lat;
        c.lng = lng;
        c.radiusKm = radius;
        c.discountPercent = 10;
        c.maxDiscount = (int) Math.max(1, Math.round(rates[0][5]));
        c.callCenter = callCenter;
        c.whatsapp = whatsapp;
        c.facebook = facebook;
        for (int i = 0; i < rates.length; i++) {
            State.CityType t = new State.CityType();
            t.id = state.newId();
            t.typename = TYPE_NAMES[i][0];
            t.description = TYPE_NAMES[i][1];
            t.isDelivery = Integer.parseInt(TYPE_NAMES[i][2]);
            double[] r = rates[i];
            t.basePrice = r[0];
            t.basePriceDistance = (int) r[1];
            t.perKm = r[2];
            t.perMin = r[3];
            t.perWaitMin = r[4];
            t.minFare = r[5];
            t.cancellationFee = r[6];
            t.taxPercent = r[7];
            t.maxSpace = t.isDelivery == 1 ? 1 : (i == 1 ? 4 : 4);
            c.types.add(t);
        }
        state.cities.add(c);
    }

    private static final String[][] DRIVERS = {
            {"Abebe", "Kebede", "Toyota Vitz", "White"},
            {"Sara", "Tesfaye", "Toyota Corolla", "Silver"},
            {"Yonas", "Alemu", "Suzuki Dzire", "Blue"},
            {"Hana", "Girma", "Hyundai Atos", "Red"},
            {"Dawit", "Bekele", "Bajaj Boxer", "Black"},
    };

    private static void drivers(State state, State.City c) {
        // Two drivers per taxi type and one courier, a few hundred metres around the centre.
        double[][] offsets = {{0.004, 0.003}, {-0.006, 0.005}, {0.008, -0.004}, {-0.003, -0.007}, {0.005, 0.009}};
        int[] typeIndex = {0, 0, 1, 1, 2};
        for (int i = 0; i < offsets.length; i++) {
            addDriver(state, c, c.types.get(typeIndex[i]), c.lat + offsets[i][0], c.lng + offsets[i][1], DRIVERS[i]);
        }
    }

    static State.Driver addDriver(State state, State.City c, State.CityType t, double lat, double lng, String[] who) {
        State.Driver d = new State.Driver();
        d.id = state.newId();
        d.firstName = who[0];
        d.lastName = who[1];
        d.carModel = who[2];
        d.carColor = who[3];
        d.carNumber = c.iso2 + "-" + (2 + state.random.nextInt(3)) + "-" + state.digits(5);
        d.dialCode = c.dial;
        d.phone = (c.dial.equals("+254") ? "7" : "9") + state.digits(8);
        d.typeId = t.id;
        d.cityId = c.id;
        d.lat = lat;
        d.lng = lng;
        d.prevLat = lat;
        d.prevLng = lng;
        d.completed = 20 + state.random.nextInt(300);
        state.drivers.put(d.id, d);
        return d;
    }

    static void promoCode(State state, String code, int percent, double max, String cityId) {
        state.promoCodes.put(code.toUpperCase(), Json.map("code", code.toUpperCase(), "percent", percent, "max", max,
                "city_id", cityId));
    }

    static void promoVoucher(State state, String id, int miles) {
        state.promoVouchers.put(id, Json.map("_id", id, "miles", miles));
    }

    @SuppressWarnings("unchecked")
    static List<Object> listSetting(State state, String key) {
        Object v = state.settings.get(key);
        return v instanceof List ? (List<Object>) v : Json.list();
    }
}
