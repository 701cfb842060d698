/*
 * Fills a Mart with its starting stores through fill, which uses the first city of State.cities
 * for the Addis Ababa stores and adds the Mogadishu stores only when cityByName finds that city.
 * Each builder (store, category, item, spec, sub) draws a fresh id from state.newId and appends
 * the new object to its parent's list, so the order of the calls sets the list order. The promo
 * codes and ads go in last, and the ads point at stores by the ids set earlier.
 */
package backend;

/*
 * Part of the stand-in for the app's backend server (see BackendServer): the shop ("mart") data the
 * server holds before the first request, as a store operator would have entered it. A few stores in
 * Addis Ababa and Mogadishu (the served cities of Seed) with their opening hours, delivery rates,
 * minimum order, delivery radius, categories and items (sizes and extras as specifications), the
 * shop promo codes and the home-page ads. Prices are in the city's currency. Coordinates lie a few
 * hundred metres to a few kilometres from the city centres of Seed.
 */

import java.util.ArrayList;
import java.util.List;

final class MartSeed {

    private MartSeed() {
    }

    /** Opening hours for all seven days: "07:00-22:00", "24h" or "closed". */
    private static int[][] week(String hours) {
        int[][] w = new int[7][];
        for (int d = 0; d < 7; d++) {
            w[d] = Mart.parseHours(hours);
        }
        return w;
    }

    static void fill(Mart m, State state) {
        State.City addis = state.cities.get(0);
        State.City mogadishu = state.cityByName("Mogadishu");

        // ---- Addis Ababa ---------------------------------------------------------------------
        Mart.Store habesha = store(m, state, addis, "Habesha Kitchen", Mart.FOOD, 9.0150, 38.7650,
                "Bole Road, near Edna Mall", "Home-style Ethiopian dishes", "+251911100200");
        habesha.tags = list("Ethiopian", "Injera", "Coffee");
        habesha.priceRating = 2;
        habesha.hours = week("07:00-22:00");
        habesha.minOrder = 150;
        habesha.radiusKm = 8;
        habesha.basePrice = 40;
        habesha.baseKm = 2;
        habesha.perKm = 12;
        habesha.minFare = 40;
        habesha.deliveryTime = 25;
        habesha.deliveryTimeMax = 40;
        habesha.kitchenTime = 20;
        habesha.cancelCharge = 30;
        habesha.rateSum = 43;
        habesha.rateCount = 10;
        Mart.Category traditional = category(m, state, habesha, "Traditional");
        Mart.Item doro = item(m, state, traditional, "Doro Wat", "Chicken stew with egg, served with injera", 320);
        doro.images = list("mart/doro_wat_1.jpg", "mart/doro_wat_2.jpg");
        Mart.Item tibs = item(m, state, traditional, "Beef Tibs", "Sauteed beef with onion and rosemary", 280);
        tibs.images = list("mart/beef_tibs.jpg");
        Mart.Spec spice = spec(m, state, tibs, "Spice level", 1, 1, 1, true);
        sub(m, state, spice, "Mild", 0, true);
        sub(m, state, spice, "Hot", 0, false);
        Mart.Spec extras = spec(m, state, tibs, "Extras", 2, 0, 2, false);
        sub(m, state, extras, "Extra injera", 20, false);
        sub(m, state, extras, "Awaze sauce", 15, false);
        item(m, state, traditional, "Shiro", "Chickpea stew", 150).images = list("mart/shiro.jpg");
        Mart.Category drinks = category(m, state, habesha, "Drinks");
        item(m, state, drinks, "Buna (coffee)", "Traditional coffee, one cup", 40);
        Mart.Item juice = item(m, state, drinks, "Fresh juice", "Avocado, mango or papaya", 60);
        juice.promotion = 10;
        Mart.Spec fruit = spec(m, state, juice, "Fruit", 1, 1, 1, true);
        sub(m, state, fruit, "Avocado", 0, true);
        sub(m, state, fruit, "Mango", 0, false);
        sub(m, state, fruit, "Papaya", 5, false);
        juice.images = list("mart/fresh_juice_1.jpg", "mart/fresh_juice_2.jpg");
        Mart.Spec toppings = spec(m, state, juice, "Toppings", 2, 0, 2, false);
        sub(m, state, toppings, "Honey", 10, false);
        sub(m, state, toppings, "Lime", 5, false);
        sub(m, state, toppings, "Chia seeds", 15, false);

        Mart.Store burger = store(m, state, addis, "Burger Hub", Mart.FOOD, 9.0050, 38.7700,
                "Kazanchis, opposite the UNECA gate", "Grilled to order", "+251911100300");
        burger.tags = list("Burgers", "Fries");
        burger.priceRating = 3;
        burger.hours = week("10:00-23:00");
        burger.minOrder = 200;
        burger.radiusKm = 5;
        burger.pickup = true;
        burger.schedule = false;
        burger.basePrice = 50;
        burger.baseKm = 2;
        burger.perKm = 15;
        burger.minFare = 50;
        burger.deliveryDiscount = 20;
        burger.deliveryTime = 20;
        burger.deliveryTimeMax = 35;
        burger.kitchenTime = 15;
        burger.cancelCharge = 40;
        burger.rateSum = 38;
        burger.rateCount = 9;
        Mart.Category burgers = category(m, state, burger, "Burgers");
        item(m, state, burgers, "Classic burger", "Beef patty, lettuce, tomato", 350);
        Mart.Item cheese = item(m, state, burgers, "Cheese burger", "Beef patty with cheddar", 390);
        Mart.Spec size = spec(m, state, cheese, "Size", 1, 1, 1, true);
        sub(m, state, size, "Single", 0, true);
        sub(m, state, size, "Double", 120, false);
        Mart.Category sides = category(m, state, burger, "Sides");
        Mart.Item fries = item(m, state, sides, "French fries", "Crispy potato fries", 120);
        fries.maxQty = 5;

        Mart.Store shoa = store(m, state, addis, "Shoa Supermarket", Mart.SUPERMARKET, 9.0200, 38.7500,
                "Piassa, Churchill Avenue", "Groceries and household goods", "+251911100400");
        shoa.tags = list("Groceries", "Household");
        shoa.priceRating = 1;
        shoa.hours = week("08:00-21:00");
        shoa.hours[0] = null; // closed on Sunday
        shoa.minOrder = 300;
        shoa.radiusKm = 10;
        shoa.basePrice = 60;
        shoa.baseKm = 3;
        shoa.perKm = 10;
        shoa.minFare = 60;
        shoa.freeDeliveryAbove = 2000;
        shoa.deliveryTime = 40;
        shoa.deliveryTimeMax = 60;
        shoa.kitchenTime = 10;
        shoa.cancelCharge = 0;
        shoa.rateSum = 21;
        shoa.rateCount = 5;
        Mart.Category groceries = category(m, state, shoa, "Groceries");
        item(m, state, groceries, "Rice 5 kg", "Long grain rice", 650);
        item(m, state, groceries, "Teff flour 1 kg", "White teff", 180);
        Mart.Item oil = item(m, state, groceries, "Cooking oil 1 L", "Sunflower oil", 420);
        oil.inStock = false;
        Mart.Category household = category(m, state, shoa, "Household");
        item(m, state, household, "Bar soap", "Laundry soap, 200 g", 45);
        item(m, state, household, "Detergent 1 kg", "Washing powder", 210);

        Mart.Store total = store(m, state, addis, "Bole Total Station", Mart.GAS, 8.9950, 38.7850,
                "Bole, Africa Avenue", "Fuel, gas and lubricants", "+251911100500");
        total.tags = list("Gas", "Oil");
        total.priceRating = 2;
        total.hours = week("24h");
        total.minOrder = 0;
        total.radiusKm = 12;
        total.schedule = false;
        total.basePrice = 80;
        total.baseKm = 3;
        total.perKm = 15;
        total.minFare = 80;
        total.deliveryTime = 30;
        total.deliveryTimeMax = 50;
        total.kitchenTime = 5;
        total.rateSum = 0;
        total.rateCount = 0;
        Mart.Category gas = category(m, state, total, "Gas and oil");
        Mart.Item cylinder = item(m, state, gas, "Gas cylinder refill 12.5 kg", "Butane refill, swap your empty cylinder", 1350);
        cylinder.maxQty = 2;
        item(m, state, gas, "Engine oil 1 L", "10W-40", 700);

        // Four more restaurants a few kilometres out, so the restaurant list runs past one page.
        String[][] more = {{"Yod Abyssinia", "9.0000", "38.7800", "Bole Medhanialem", "Tej and tibs"},
                {"Kategna", "8.9950", "38.7900", "Bole Atlas", "Kitfo and firfir"},
                {"Tomoca Coffee", "9.0330", "38.7500", "Piassa, Wavel Street", "Coffee since 1953"},
                {"Lucy Lounge", "9.0300", "38.7630", "Arat Kilo, near the museum", "Grill and salads"}};
        for (String[] x : more) {
            Mart.Store st = store(m, state, addis, x[0], Mart.FOOD, Double.parseDouble(x[1]), Double.parseDouble(x[2]),
                    x[3], x[4], "+251911100600");
            st.tags = list("Ethiopian");
            st.hours = week("07:00-23:00");
            st.minOrder = 100;
            st.radiusKm = 8;
            st.basePrice = 40;
            st.baseKm = 2;
            st.perKm = 12;
            st.minFare = 40;
            item(m, state, category(m, state, st, "Mains"), "House special", x[4], 250);
        }

        // ---- Mogadishu -----------------------------------------------------------------------
        if (mogadishu != null) {
            Mart.Store xamar = store(m, state, mogadishu, "Xamar Cafe", Mart.FOOD, 2.0420, 45.3400,
                    "Hamarweyne, Lido road", "Somali breakfast and tea", "+252611200300");
            xamar.tags = list("Somali", "Tea");
            xamar.priceRating = 1;
            xamar.hours = week("06:00-22:00");
            xamar.minOrder = 5;
            xamar.radiusKm = 6;
            xamar.basePrice = 1;
            xamar.baseKm = 2;
            xamar.perKm = 0.5;
            xamar.minFare = 1;
            xamar.taxPercent = 5;
            xamar.deliveryTime = 20;
            xamar.deliveryTimeMax = 35;
            xamar.cancelCharge = 1;
            xamar.rateSum = 18;
            xamar.rateCount = 4;
            Mart.Category breakfast = category(m, state, xamar, "Breakfast");
            item(m, state, breakfast, "Canjeero with liver", "Somali pancake with beef liver", 4);
            item(m, state, breakfast, "Shaah (tea)", "Spiced tea", 0.5);

            Mart.Store hodan = store(m, state, mogadishu, "Hodan Market", Mart.SUPERMARKET, 2.0300, 45.3100,
                    "Hodan, Maka Al Mukarama road", "Everyday groceries", "+252611200400");
            hodan.tags = list("Groceries");
            hodan.priceRating = 1;
            hodan.hours = week("07:00-21:00");
            hodan.hours[5] = null; // closed on Friday
            hodan.minOrder = 10;
            hodan.radiusKm = 8;
            hodan.basePrice = 1.5;
            hodan.baseKm = 3;
            hodan.perKm = 0.5;
            hodan.minFare = 1.5;
            hodan.taxPercent = 5;
            hodan.deliveryTime = 35;
            hodan.deliveryTimeMax = 55;
            hodan.rateSum = 8;
            hodan.rateCount = 2;
            Mart.Category staples = category(m, state, hodan, "Staples");
            item(m, state, staples, "Pasta 1 kg", "Spaghetti", 2);
            item(m, state, staples, "Sugar 2 kg", "White sugar", 3);
        }

        // ---- promo codes for the shop and the home-page ads ----------------------------------------
        m.promos.put("MART10", Json.map("code", "MART10", "percent", 10, "max", 100.0, "min_order", 0.0));
        m.promos.put("FOOD20", Json.map("code", "FOOD20", "percent", 20, "max", 150.0, "min_order", 500.0));
        m.ads.add(Json.map("_id", state.newId(), "title", "Fresh juice 10% off at " + habesha.name,
                "image_for_mobile", "mart/ad_juice_mobile.jpg", "image_url", "mart/ad_juice.jpg",
                "ads_type", 3, "ads_for", 1, "is_ads_visible", true, "store_id", habesha.id));
        m.ads.add(Json.map("_id", state.newId(), "title", "Free delivery above 2000 at " + shoa.name,
                "image_for_mobile", "mart/ad_shoa_mobile.jpg", "image_url", "mart/ad_shoa.jpg",
                "ads_type", 3, "ads_for", 1, "is_ads_visible", true, "store_id", shoa.id));
        m.ads.add(Json.map("_id", state.newId(), "title", "Gas refill delivered",
                "image_for_mobile", "mart/ad_gas_mobile.jpg", "image_url", "mart/ad_gas.jpg",
                "ads_type", 2, "ads_for", 1, "is_ads_visible", false, "store_id", total.id));
    }

    // ---- small builders ---------------------------------------------------------------------

    private static List<String> list(String... values) {
        List<String> l = new ArrayList<>();
        for (String v : values) {
            l.add(v);
        }
        return l;
    }

    private static Mart.Store store(Mart m, State state, State.City city, String name, String kind, double lat, double lng,
                                    String address, String slogan, String phone) {
        Mart.Store st = new Mart.Store();
        st.id = state.newId();
        st.cityId = city.id;
        st.name = name;
        st.kind = kind;
        st.lat = lat;
        st.lng = lng;
        st.address = address;
        st.slogan = slogan;
        st.description = slogan;
        st.dial = city.dial;
        st.phone = phone.substring(city.dial.length());
        st.image = "mart/" + name.toLowerCase().replaceAll("[^a-z0-9]+", "_") + ".jpg";
        st.cover = "mart/" + name.toLowerCase().replaceAll("[^a-z0-9]+", "_") + "_cover.jpg";
        m.stores.add(st);
        return st;
    }

    private static Mart.Category category(Mart m, State state, Mart.Store st, String name) {
        Mart.Category c = new Mart.Category();
        c.id = state.newId();
        c.name = name;
        c.store = st;
        st.categories.add(c);
        return c;
    }

    private static Mart.Item item(Mart m, State state, Mart.Category c, String name, String details, double price) {
        Mart.Item it = new Mart.Item();
        it.id = state.newId();
        it.uniqueId = m.nextItemNumber();
        it.name = name;
        it.details = details;
        it.price = price;
        it.category = c;
        c.items.add(it);
        return it;
    }

    private static Mart.Spec spec(Mart m, State state, Mart.Item it, String name, int type, int range, int maxRange,
                                  boolean required) {
        Mart.Spec sp = new Mart.Spec();
        sp.id = state.newId();
        sp.name = name;
        sp.type = type;
        sp.range = range;
        sp.maxRange = maxRange;
        sp.required = required;
        it.specs.add(sp);
        return sp;
    }

    private static void sub(Mart m, State state, Mart.Spec sp, String name, double price, boolean byDefault) {
        Mart.Sub x = new Mart.Sub();
        x.id = state.newId();
        x.name = name;
        x.price = price;
        x.byDefault = byDefault;
        sp.list.add(x);
    }
}
