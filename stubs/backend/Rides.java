package backend;

/*
 * Part of the stand-in for the app's backend server (see BackendServer): rides. The city's service
 * types and rates, nearby drivers, the fare from the haversine distance of the route and the type's
 * rates, booking now or later, deliveries, weekly goals, and the trip through its states with driver
 * info and position, destination and payment changes, promo codes, SOS, chat, tip, invoice, rating
 * and history. The driver's side is the outside world: the control_driver_* endpoints act as the
 * driver (accept, come, move, arrive, start, end, ask a tip, cancel, chat), and each event queues the
 * push the server would send (control_pushes hands them out).
 */

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Rides {

    private final State state;

    private Rides(State state) {
        this.state = state;
    }

    static void register(BackendServer server, State state) {
        Rides x = new Rides(state);
        server.register("typelist_selectedcountrycity", state.wrap(x::cityTypes));
        server.register("getnearbyprovider", state.wrap(x::nearby));
        server.register("calculate_trip_fares", state.wrap(x::fares));
        server.register("createtrip", state.wrap(x::createTrip));
        server.register("createfuturetrip", state.wrap(x::createFutureTrip));
        server.register("getfuturetrip", state.wrap(x::futureTrips));
        server.register("pay_pending_payment", state.wrap(x::payPending));
        server.register("canceltrip", state.wrap(x::cancelTrip));
        server.register("usergettripstatus", state.wrap(x::tripStatus));
        server.register("get_provider_info", state.wrap(x::providerInfo));
        server.register("getproviderlatlong", state.wrap(x::providerLocation));
        server.register("usersetdestination", state.wrap(x::setDestination));
        server.register("confirm_trip_destination_change", state.wrap(x::confirmDestination));
        server.register("userchangepaymenttype", state.wrap(x::changePayment));
        server.register("apply_promo_code", state.wrap(x::applyPromo));
        server.register("pay_payment", state.wrap(x::payTip));
        server.register("request_sos_help", state.wrap(x::sos));
        server.register("getuserinvoice", state.wrap(x::invoice));
        server.register("add_favourite_provider", state.wrap(x::favourite));
        server.register("user_submit_invoice", state.wrap(x::submitInvoice));
        server.register("usergiverating", state.wrap(x::rate));
        server.register("resend_receipt", state.wrap(x::resendReceipt));
        server.register("user_get_chats", state.wrap(x::chats));
        server.register("user_save_chat", state.wrap(x::saveChat));
        server.register("type_delivery_driver", state.wrap(x::deliveryTypes));
        server.register("create_delivery", state.wrap(x::createDelivery));
        server.register("user_set_weekly_goal", state.wrap(x::setGoal));
        server.register("user_unset_weekly_goal", state.wrap(x::unsetGoal));
        server.register("userhistory", state.wrap(x::history));
        // the driver's side (outside world) and test controls
        server.register("control_driver_add", state.wrap(x::controlDriverAdd));
        server.register("control_driver_accept", state.wrap(x::controlAccept));
        server.register("control_driver_coming", state.wrap(r -> x.controlStep(r, State.COMING, "203")));
        server.register("control_driver_arrive", state.wrap(r -> x.controlStep(r, State.ARRIVED, "204")));
        server.register("control_driver_start", state.wrap(r -> x.controlStep(r, State.STARTED, "206")));
        server.register("control_driver_end", state.wrap(x::controlEnd));
        server.register("control_driver_ask_tip", state.wrap(x::controlAskTip));
        server.register("control_driver_move", state.wrap(x::controlMove));
        server.register("control_driver_cancel", state.wrap(x::controlDriverCancel));
        server.register("control_driver_forward", state.wrap(x::controlForward));
        server.register("control_no_provider", state.wrap(x::controlNoProvider));
        server.register("control_city_type", state.wrap(x::controlCityType));
        server.register("control_driver_chat", state.wrap(x::controlChat));
        server.register("control_scheduled_start", state.wrap(x::controlScheduledStart));
        server.register("control_trip", state.wrap(x::controlTrip));
        server.register("control_pushes", state.wrap(x::controlPushes));
        server.register("control_promo_code", state.wrap(x::controlPromoCode));
    }

    // ---- fares ---------------------------------------------------------------------------------

    /** One priced route: the parts of the fare for a type, a distance and a time. */
    static final class Fare {
        double base;
        double distanceCost;
        double timeCost;
        double subtotal;
        double tax;
        double discount;
        double total;
        double full;
        boolean minFareUsed;
    }

    static Fare price(State.CityType t, double km, double minutes, int discountPercent, double maxDiscount) {
        Fare f = new Fare();
        f.base = t.basePrice;
        f.distanceCost = Json.round2(Math.max(0, km - t.basePriceDistance) * t.perKm);
        f.timeCost = Json.round2(minutes * t.perMin);
        f.subtotal = f.base + f.distanceCost + f.timeCost;
        if (f.subtotal < t.minFare) {
            f.subtotal = t.minFare;
            f.minFareUsed = true;
        }
        f.tax = Json.round2(f.subtotal * t.taxPercent / 100.0);
        f.full = Json.round2(f.subtotal + f.tax);
        f.discount = Json.round2(Math.min(f.full * discountPercent / 100.0, maxDiscount));
        f.total = Json.round2(f.full - f.discount);
        return f;
    }

    /** Route stops in order: pickup, stop 1, stop 2, destination (those that are set). */
    private static List<double[]> stops(double srcLat, double srcLng, Double s1Lat, Double s1Lng, Double s2Lat,
                                        Double s2Lng, Double dLat, Double dLng) {
        List<double[]> out = new ArrayList<>();
        out.add(new double[]{srcLat, srcLng});
        if (s1Lat != null && s1Lng != null) {
            out.add(new double[]{s1Lat, s1Lng});
        }
        if (s2Lat != null && s2Lng != null) {
            out.add(new double[]{s2Lat, s2Lng});
        }
        if (dLat != null && dLng != null) {
            out.add(new double[]{dLat, dLng});
        }
        return out;
    }

    private static double routeKm(List<double[]> stops) {
        double km = 0;
        for (int i = 1; i < stops.size(); i++) {
            km += Json.km(stops.get(i - 1)[0], stops.get(i - 1)[1], stops.get(i)[0], stops.get(i)[1]);
        }
        return km;
    }

    /** Travel minutes at 25 km/h, the speed the app uses for its own estimates. */
    private static double minutes(double km) {
        return km / 25.0 * 60.0;
    }

    private List<double[]> tripStops(State.Trip t) {
        return stops(t.srcLat, t.srcLng, t.s1Lat, t.s1Lng, t.s2Lat, t.s2Lng, t.dstLat, t.dstLng);
    }

    private int discountPercent(State.Trip t, State.City c) {
        return t.promoCode != null ? t.promoPercent : c.discountPercent;
    }

    private double maxDiscount(State.Trip t, State.City c) {
        return t.promoCode != null ? t.promoMax : c.maxDiscount;
    }

    private void estimate(State.Trip t) {
        State.City c = state.cityById(t.cityId);
        State.CityType type = c.type(t.typeId);
        List<double[]> st = tripStops(t);
        t.estKm = Json.round2(routeKm(st));
        t.estMin = Math.round(minutes(t.estKm));
        t.estFare = t.fixedFare ? t.fixedPrice : price(type, t.estKm, t.estMin, discountPercent(t, c), maxDiscount(t, c)).total;
    }

    // ---- home map: city types, nearby drivers, fare estimate ------------------------------------

    private State.City requestCity(BackendServer.Request r, String latKey, String lngKey) {
        State.City c = state.cityAt(Json.dbl(r, latKey), Json.dbl(r, lngKey));
        if (c == null && Json.has(r, "city_id")) {
            c = state.cityById(Json.str(r, "city_id"));
        }
        if (c == null) {
            c = state.cityByName(Json.str(r, "city"));
        }
        if (c == null) {
            c = state.cityByName(Json.str(r, "subAdminCity"));
        }
        return c;
    }

    private Map<String, Object> cityDetail(State.City c, State.User u) {
        List<Object> visited = new ArrayList<>();
        for (State.Trip t : state.trips.values()) {
            if (t.userId.equals(u.id) && t.cityId.equals(c.id) && t.ended && t.dstLat != null && visited.size() < 3) {
                visited.add(Json.map("latitude", String.valueOf(t.dstLat), "longitude", String.valueOf(t.dstLng),
                        "destination_address", t.destinationAddress,
                        "featured_destination_address", t.destinationAddress.split(",")[0]));
            }
        }
        return Json.map("_id", c.id, "cityname", c.name, "countryname", c.country, "country_code", c.iso2,
                "city_currency", c.currency, "city_exchange_rate", 1, "unit", 1, "timezone", c.timezone,
                "is_payment_mode_card", c.paymentCard, "is_payment_mode_cash", c.paymentCash,
                "isPromoApplyForCard", 1, "isPromoApplyForCash", 1, "hqcallcenter", c.callCenter,
                "skip_destination", 0, "is_ask_user_for_fixed_fare", false, // a destination is required
                "isService", 1, "isFood", 1, "isMart", 1,
                "payment_gateway", Json.list(1, 2), "cityLatLong", Json.list(c.lat, c.lng),
                "visited_areas", visited);
    }

    private Map<String, Object> typeJson(State.CityType t) {
        return Json.map("_id", t.id, "is_delivery", t.isDelivery, "base_price", t.basePrice,
                "base_price_distance", t.basePriceDistance, "price_per_unit_distance", t.perKm,
                "price_for_total_time", t.perMin, "price_for_waiting_time", t.perWaitMin,
                "max_space", t.maxSpace, "cancellation_fee", t.cancellationFee, "tax", t.taxPercent,
                "provider_profit", 80, "min_fare", t.minFare, "is_surge_hours", 0,
                "surge_start_hour", "", "surge_end_hour", "", "surge_multiplier", 1, "is_corporate", 0,
                "type_details", Json.map("typename", t.typename, "description", t.description,
                        "type_image_url", t.typename.toLowerCase(Locale.ROOT) + ".png",
                        "map_pin_image_url", t.typename.toLowerCase(Locale.ROOT) + "_pin.png"));
    }

    /** POST typelist_selectedcountrycity {country, city, latitude, longitude, subAdminCity, user_id, token} (11). */
    private Object cityTypes(BackendServer.Request r) {
        State.User u = state.auth(r);
        State.City c = requestCity(r, "latitude", "longitude");
        if (c == null) {
            throw Json.fail(State.E_NO_CITY);
        }
        List<Object> types = new ArrayList<>();
        for (State.CityType t : c.types) {
            if (!t.offered) {
                continue;
            }
            types.add(typeJson(t));
        }
        List<Object> promotions = new ArrayList<>();
        for (Map<String, Object> p : state.promoCodes.values()) {
            if (p.get("city_id") == null || c.id.equals(p.get("city_id"))) {
                promotions.add(Json.map("_id", p.get("code"), "promo_code", p.get("code"),
                        "discount_percentage", p.get("percent"), "maximum_discount", p.get("max"),
                        "description", p.get("percent") + "% off up to " + c.currency + " " + p.get("max")));
            }
        }
        Map<String, Object> reply = Json.ok("server_time", Json.iso(System.currentTimeMillis()),
                "currency", c.currency, "countryname", c.country,
                "is_promo_voucher_active", state.settings.get("is_promo_voucher_active"),
                "user_weekly_goals", state.settings.get("user_weekly_goals"),
                "completed_trips", u.completedTrips,
                "user_weekly_options", Seed.listSetting(state, "weekly_goals"),
                "city_detail", cityDetail(c, u),
                "citytypes", types,
                "services", Json.list(
                        Json.map("Title", "Taxi", "isReady", 1), Json.map("Title", "Food", "isReady", 1),
                        Json.map("Title", "Mart", "isReady", 1), Json.map("Title", "Delivery", "isReady", 1),
                        Json.map("Title", "Reward", "isReady", 1), Json.map("Title", "Bus", "isReady", 0)),
                "user_points", Json.round2(u.points),
                "promotions", promotions,
                "offers", Json.list(),
                "discount_percentage", c.discountPercent,
                "payment_gateway", paymentGateways());
        if (u.weeklyGoalId != null) {
            reply.put("weekly_goal_id", u.weeklyGoalId);
        }
        return reply;
    }

    private static List<Object> paymentGateways() {
        return Json.list(Json.map("id", 1, "name", "Cash"), Json.map("id", 2, "name", "Wallet"));
    }

    /** POST getnearbyprovider {user_id, token, latitude, longitude, service_type_id} (24). */
    private Object nearby(BackendServer.Request r) {
        state.auth(r);
        Double lat = Json.dbl(r, "latitude");
        Double lng = Json.dbl(r, "longitude");
        if (lat == null || lng == null) {
            throw Json.fail(State.E_INVALID);
        }
        String type = Json.str(r, "service_type_id");
        double radius = ((Number) state.settings.get("nearby_radius_km")).doubleValue();
        List<State.Driver> found = new ArrayList<>();
        for (State.Driver d : state.drivers.values()) {
            if (d.online && d.tripId == null && (type.isEmpty() || type.equals(d.typeId))
                    && Json.km(lat, lng, d.lat, d.lng) <= radius) {
                found.add(d);
            }
        }
        if (found.isEmpty()) {
            throw Json.fail(State.E_NO_PROVIDER, "providers", Json.list());
        }
        found.sort((a, b) -> Double.compare(Json.km(lat, lng, a.lat, a.lng), Json.km(lat, lng, b.lat, b.lng)));
        List<Object> providers = new ArrayList<>();
        for (State.Driver d : found) {
            providers.add(Json.map("_id", d.id, "providerLocation", Json.point(d.lat, d.lng),
                    "providerPreviousLocation", Json.point(d.prevLat, d.prevLng), "bearing", d.bearing,
                    "service_type", d.typeId, "distance", Json.round2(Json.km(lat, lng, d.lat, d.lng))));
        }
        return Json.ok("providers", providers);
    }

    /** POST calculate_trip_fares {city_id, pickup_*, destination_*, stop1_*, stop2_*, index, is_stops_updated} (494). */
    private Object fares(BackendServer.Request r) {
        State.User u = state.auth(r);
        Double pLat = Json.dbl(r, "pickup_latitude");
        Double pLng = Json.dbl(r, "pickup_longitude");
        Double dLat = Json.dbl(r, "destination_latitude");
        Double dLng = Json.dbl(r, "destination_longitude");
        if (pLat == null || pLng == null) {
            throw Json.fail(State.E_INVALID);
        }
        if (dLat == null || dLng == null) {
            throw Json.fail(State.E_NO_DESTINATION);
        }
        State.City c = Json.has(r, "city_id") ? state.cityById(Json.str(r, "city_id")) : null;
        if (c == null) {
            c = state.cityAt(pLat, pLng);
        }
        if (c == null) {
            throw Json.fail(State.E_ESTIMATE);
        }
        List<double[]> st = stops(pLat, pLng, Json.dbl(r, "stop1_latitude"), Json.dbl(r, "stop1_longitude"),
                Json.dbl(r, "stop2_latitude"), Json.dbl(r, "stop2_longitude"), dLat, dLng);
        double km = Json.round2(routeKm(st));
        double min = Math.round(minutes(km));
        List<Object> prices = new ArrayList<>();
        for (State.CityType t : c.types) {
            if (!t.offered) {
                continue;
            }
            if (t.isDelivery == 1) {
                continue;
            }
            Fare f = price(t, km, min, c.discountPercent, c.maxDiscount);
            prices.add(Json.map("_id", t.id, "typename", t.typename,
                    "type_image_url", t.typename.toLowerCase(Locale.ROOT) + ".png",
                    "map_pin_image_url", t.typename.toLowerCase(Locale.ROOT) + "_pin.png",
                    "base_price", t.basePrice, "price_per_unit_distance", t.perKm,
                    "price_for_total_time", t.perMin, "price_for_waiting_time", t.perWaitMin,
                    "min_fare", t.minFare, "max_space", t.maxSpace, "total", f.total, "old_fare", f.full,
                    "city_currency", c.currency, "tax_fee", f.tax, "unit", 1));
        }
        if (prices.isEmpty()) {
            throw Json.fail(State.E_ESTIMATE);
        }
        u.city = c.name;
        return Json.ok("minimum_trip_distance_allowed", 300,
                "estimation_result", Json.map("est_time", min, "est_km", km, "index", Json.integer(r, "index", 0),
                        "estimated_path", Json.path(st, 8)),
                "prices", prices);
    }

    // ---- booking ---------------------------------------------------------------------------------

    private State.Trip newTrip(State.User u, BackendServer.Request r) {
        Double pLat = Json.dbl(r, "latitude");
        Double pLng = Json.dbl(r, "longitude");
        if (pLat == null || pLng == null) {
            throw Json.fail(State.E_INVALID);
        }
        State.City c = state.cityAt(pLat, pLng);
        if (c == null) {
            throw Json.fail(State.E_NO_CITY);
        }
        State.CityType type = c.type(Json.str(r, "service_type_id"));
        if (type == null && Json.has(r, "typename")) {
            type = c.type(Json.str(r, "typename"));
        }
        if (type == null) {
            throw Json.fail(State.E_INVALID);
        }
        if (u.pendingPaymentTrip != null) {
            throw Json.fail(State.E_PENDING_PAYMENT, "trip_id", u.pendingPaymentTrip,
                    "pending_amount", u.pendingPaymentAmount);
        }
        State.Trip t = new State.Trip();
        t.id = state.newId();
        t.uniqueId = String.valueOf(1000 + state.trips.size() + 1);
        t.userId = u.id;
        t.cityId = c.id;
        t.typeId = type.id;
        t.srcLat = pLat;
        t.srcLng = pLng;
        t.sourceAddress = Json.str(r, "source_address");
        t.dstLat = Json.dbl(r, "d_latitude");
        t.dstLng = Json.dbl(r, "d_longitude");
        t.destinationAddress = t.dstLat == null ? "" : Json.str(r, "destination_address");
        t.s1Lat = Json.dbl(r, "stop1_latitude");
        t.s1Lng = Json.dbl(r, "stop1_longitude");
        t.stop1Address = t.s1Lat == null ? "" : Json.str(r, "stop1_address");
        t.s2Lat = Json.dbl(r, "stop2_latitude");
        t.s2Lng = Json.dbl(r, "stop2_longitude");
        t.stop2Address = t.s2Lat == null ? "" : Json.str(r, "stop2_address");
        t.paymentMode = Json.integer(r, "payment_mode", 1);
        t.timezone = Json.has(r, "timezone") ? Json.str(r, "timezone") : c.timezone;
        t.fixedFare = Json.truth(r.get("is_fixed_fare"));
        t.fixedPrice = Json.dbl(r, "fixed_price", 0);
        t.createdAt = System.currentTimeMillis();
        t.tripToken = 1000 + state.random.nextInt(9000);
        estimate(t);
        return t;
    }

    /** POST createtrip {user_id, token, latitude, longitude, source_address, d_*, stop*, service_type_id, payment_mode, delivery_id, ...} (10). */
    private Object createTrip(BackendServer.Request r) {
        State.User u = state.auth(r);
        if (state.runningTrip(u) != null) {
            throw Json.fail(State.E_TRIP_RUNNING, "trip_id", u.currentTripId);
        }
        State.Trip t = newTrip(u, r);
        if (Json.has(r, "delivery_id")) {
            Map<String, Object> d = state.deliveries.get(Json.str(r, "delivery_id"));
            if (d == null || !u.id.equals(d.get("user_id"))) {
                throw Json.fail(State.E_INVALID);
            }
            t.deliveryId = Json.str(r, "delivery_id");
            t.deliveryTypeId = Json.str(r, "delivery_type_id");
            d.put("trip_id", t.id);
        }
        state.trips.put(t.id, t);
        u.currentTripId = t.id;
        State.LOG.info("trip " + t.id + " requested by " + u.id + " (" + t.estKm + " km, " + t.estFare + ")");
        return Json.ok("message", "requested", "trip_id", t.id,
                "trip", Json.map("_id", t.id, "unique_id", t.uniqueId, "estimated_fare", t.estFare,
                        "is_provider_status", 0, "is_provider_accepted", 0));
    }

    /**
     * POST createfuturetrip {... as createtrip, start_time, typename, provider_id, is_user_favourite_provider} (29).
     * start_time is what the app sends: the milliseconds from now until the pickup (the delay it works
     * out from the picked time); allowed from about an hour to a day ahead.
     */
    private Object createFutureTrip(BackendServer.Request r) {
        State.User u = state.auth(r);
        Double start = Json.dbl(r, "start_time");
        long now = System.currentTimeMillis();
        if (start == null || start < 50 * 60_000L || start > 24 * 3600_000L + 10 * 60_000L) {
            throw Json.fail(State.E_SCHEDULE);
        }
        State.Trip t = newTrip(u, r);
        t.scheduled = true;
        t.startTime = now + start.longValue();
        if (Json.truth(r.get("is_user_favourite_provider")) && state.drivers.containsKey(Json.str(r, "provider_id"))) {
            t.favouriteProvider = Json.str(r, "provider_id");
        }
        state.trips.put(t.id, t);
        State.City c = state.cityById(t.cityId);
        state.notify(u, "Ride scheduled", "Your ride from " + t.sourceAddress + " is scheduled for "
                + Json.local(t.startTime, c.timezone) + ".", "1");
        return Json.ok("message", "scheduled", "trip_id", t.id, "start_time", Json.iso(t.startTime),
                "server_start_time", Json.iso(t.startTime), "timezone", c.timezone);
    }

    /** POST getfuturetrip {user_id, token} (30): the user's booked trips still to start, soonest first (parseScheduledTrips' shape). */
    private Object futureTrips(BackendServer.Request r) {
        State.User u = state.auth(r);
        List<State.Trip> booked = new ArrayList<>();
        for (State.Trip t : state.trips.values()) {
            if (t.userId.equals(u.id) && t.scheduled && t.running()) {
                booked.add(t);
            }
        }
        booked.sort((a, b) -> Long.compare(a.startTime, b.startTime));
        List<Object> out = new ArrayList<>();
        for (State.Trip t : booked) {
            Map<String, Object> trip = Json.map("_id", t.id, "typename", state.cityById(t.cityId).type(t.typeId).typename,
                    "source_address", t.sourceAddress, "destination_address", t.destinationAddress,
                    "server_start_time", Json.iso(t.startTime), "timezone", state.cityById(t.cityId).timezone,
                    "sourceLocation", Json.point(t.srcLat, t.srcLng));
            if (t.dstLat != null) {
                trip.put("destinationLocation", Json.point(t.dstLat, t.dstLng));
            }
            out.add(trip);
        }
        return Json.ok("scheduledtrip", out);
    }

    /** POST pay_pending_payment {user_id, token, trip_id} (55): the unpaid charge is taken from the wallet. */
    private Object payPending(BackendServer.Request r) {
        State.User u = state.auth(r);
        if (u.pendingPaymentTrip == null) {
            throw Json.fail(State.E_INVALID);
        }
        if (u.wallet < u.pendingPaymentAmount) {
            throw Json.fail(State.E_BALANCE, "pending_amount", u.pendingPaymentAmount);
        }
        u.wallet = Json.round2(u.wallet - u.pendingPaymentAmount);
        State.Trip t = state.trips.get(u.pendingPaymentTrip);
        if (t != null) {
            t.walletPayment = t.cancellationFee;
        }
        u.pendingPaymentTrip = null;
        u.pendingPaymentAmount = 0;
        return Json.ok("message", "paid", "wallet", u.wallet);
    }

    /** POST canceltrip {trip_id, user_id, token, cancel_reason} (15). */
    private Object cancelTrip(BackendServer.Request r) {
        State.User u = state.auth(r);
        State.Trip t = state.tripOf(u, r);
        if (Json.str(r, "cancel_reason").isEmpty()) {
            throw Json.fail(State.E_INVALID);
        }
        if (!t.running() || t.status >= State.STARTED) {
            throw Json.fail(State.E_TRIP_STATE);
        }
        t.cancelled = true;
        t.cancelledByUser = true;
        t.cancelReason = Json.str(r, "cancel_reason");
        t.endedAt = System.currentTimeMillis();
        State.City c = state.cityById(t.cityId);
        if (t.status >= State.ARRIVED) {
            // the driver came: the type's cancellation charge, from the wallet or left pending
            t.cancellationFee = c.type(t.typeId).cancellationFee;
            if (u.useWallet && u.wallet >= t.cancellationFee) {
                u.wallet = Json.round2(u.wallet - t.cancellationFee);
                t.walletPayment = t.cancellationFee;
            } else {
                u.pendingPaymentTrip = t.id;
                u.pendingPaymentAmount = t.cancellationFee;
            }
        }
        releaseDriver(t, false);
        if (t.id.equals(u.currentTripId)) {
            u.currentTripId = null;
        }
        return Json.ok("message", State.M_CANCELLED, "cancellation_fee", t.cancellationFee);
    }

    private void releaseDriver(State.Trip t, boolean completed) {
        State.Driver d = t.providerId == null ? null : state.drivers.get(t.providerId);
        if (d != null && t.id.equals(d.tripId)) {
            d.tripId = null;
            if (completed) {
                d.completed++;
            }
        }
    }

    // ---- the running trip -------------------------------------------------------------------------

    /** POST usergettripstatus {user_id, token} (17): the user's running trip, or success false. */
    private Object tripStatus(BackendServer.Request r) {
        State.User u = state.auth(r);
        State.Trip t = state.runningTrip(u);
        if (t == null) {
            throw Json.fail(State.E_NO_TRIP);
        }
        return statusReply(t, u);
    }

    private Map<String, Object> statusReply(State.Trip t, State.User u) {
        State.City c = state.cityById(t.cityId);
        State.CityType type = c.type(t.typeId);
        State.Driver d = t.providerId == null ? null : state.drivers.get(t.providerId);
        long now = System.currentTimeMillis();
        long elapsed = t.startedAt == 0 ? 0 : ((t.endedAt == 0 ? now : t.endedAt) - t.startedAt) / 1000;
        Map<String, Object> trip = Json.map("_id", t.id, "unique_id", t.uniqueId, "user_id", t.userId,
                "current_provider", d == null ? "" : d.id, "provider_id", d == null ? "" : d.id,
                "is_provider_accepted", t.accepted ? 1 : 0, "is_provider_status", t.status,
                "is_trip_end", t.ended ? 1 : 0, "is_trip_completed", t.ended ? 1 : 0,
                "is_trip_cancelled", t.cancelled ? 1 : 0, "is_provider_rated", 0, "is_user_rated", t.userRated ? 1 : 0,
                "payment_mode", t.paymentMode, "total", t.ended ? t.total : t.estFare,
                "estimated_fare", t.estFare, "total_time", (int) (elapsed / 60), "total_sec", (int) (elapsed % 60),
                "promo_payment", t.promoPayment, "referral_payment", 0, "total_after_surge_fees", t.ended ? t.total : t.estFare,
                "is_fixed_fare", t.fixedFare, "fixed_price", t.fixedPrice,
                "source_address", t.sourceAddress, "destination_address", t.destinationAddress,
                "sourceLocation", Json.point(t.srcLat, t.srcLng), "destinationLocation", Json.point(t.dstLat, t.dstLng),
                "unit", 1, "currency", c.currency, "trip_type", 0, "trip_type_amount", 0,
                "trip_token", t.tripToken, "estimated_path", Json.path(tripStops(t), 8),
                "user_create_time", Json.iso(t.createdAt), "is_tip", t.askTip, "tip_status", t.tipStatus,
                "tip_amount", t.tipAmount, "isPromoUsed", t.promoCode == null ? 0 : 1,
                "promo_code", t.promoCode == null ? "" : t.promoCode,
                "service_type_id", t.typeId, "typename", type.typename, "stop_status", 0,
                "total_distance", Json.round2(t.ended ? t.travelledKm : t.estKm),
                "delivery_id", t.deliveryId, "trip_status", t.status);
        if (t.s1Lat != null) {
            trip.put("stop1_address", t.stop1Address);
            trip.put("stop1Location", Json.point(t.s1Lat, t.s1Lng));
        }
        if (t.s2Lat != null) {
            trip.put("stop2_address", t.stop2Address);
            trip.put("stop2Location", Json.point(t.s2Lat, t.s2Lng));
        }
        if (t.acceptedAt != 0) {
            trip.put("accepted_time", Json.iso(t.acceptedAt));
        }
        if (t.startedAt != 0) {
            trip.put("provider_trip_start_time", Json.iso(t.startedAt));
        }
        if (t.endedAt != 0) {
            trip.put("provider_trip_end_time", Json.iso(t.endedAt));
        }
        if (d != null && t.status < State.ARRIVED) {
            List<double[]> leg = new ArrayList<>();
            leg.add(new double[]{d.lat, d.lng});
            leg.add(new double[]{t.srcLat, t.srcLng});
            trip.put("provider_to_user_path", Json.path(leg, 4));
        }
        Map<String, Object> reply = Json.ok("message", "trip", "trip", trip,
                "city_detail", cityDetail(c, u), "payment_gateway", paymentGateways(),
                "favourite_providers", new ArrayList<>(u.favouriteProviders),
                "cancellation_fee", type.cancellationFee, "price_for_waiting_time", type.perWaitMin,
                "waiting_time_start_after_minute", "2", "total_wait_time", 0,
                "type_image_url", type.typename.toLowerCase(Locale.ROOT) + ".png",
                "map_pin_image_url", type.typename.toLowerCase(Locale.ROOT) + "_pin.png",
                "server_time", Json.iso(now), "point_value", state.settings.get("point_value"));
        if (d != null) {
            reply.put("providerLocation", locationJson(t, d));
            reply.put("provider", providerJson(d));
        }
        return reply;
    }

    private Map<String, Object> locationJson(State.Trip t, State.Driver d) {
        int arrival;
        if (t.status < State.ARRIVED) {
            arrival = (int) Math.ceil(minutes(Json.km(d.lat, d.lng, t.srcLat, t.srcLng)));
        } else {
            arrival = -1;
        }
        return Json.map("bearing", d.bearing, "providerLocation", Json.point(d.lat, d.lng),
                "providerPreviousLocation", Json.point(d.prevLat, d.prevLng), "provider_arrival_time", arrival,
                "total_distance", (int) Math.round(t.travelledKm * 1000));
    }

    private Map<String, Object> providerJson(State.Driver d) {
        return Json.map("_id", d.id, "first_name", d.firstName, "middle_name", d.middleName, "last_name", d.lastName,
                "rate", String.valueOf(d.rate()), "car_model", d.carModel, "car_number", d.carNumber,
                "picture", d.picture, "phone", d.phone, "country_phone_code", d.dialCode,
                "providerLocation", Json.point(d.lat, d.lng), "completed_request", d.completed,
                "service_type", d.typeId,
                "vehicle_detail", Json.list(Json.map("is_selected", true, "name", d.carModel, "color", d.carColor,
                        "plate_no", d.carNumber, "model", d.carModel)));
    }

    /** POST get_provider_info {provider_id, user_id, token} (21). */
    private Object providerInfo(BackendServer.Request r) {
        state.auth(r);
        State.Driver d = state.drivers.get(Json.str(r, "provider_id"));
        if (d == null) {
            throw Json.fail(State.E_NO_PROVIDER);
        }
        return Json.ok("provider", providerJson(d));
    }

    /** POST getproviderlatlong {provider_id, trip_id, user_id, token} (25). */
    private Object providerLocation(BackendServer.Request r) {
        State.User u = state.auth(r);
        State.Trip t = state.tripOf(u, r);
        State.Driver d = t.providerId == null ? null : state.drivers.get(t.providerId);
        if (d == null || (Json.has(r, "provider_id") && !d.id.equals(Json.str(r, "provider_id")))) {
            throw Json.fail(State.E_NO_PROVIDER);
        }
        Map<String, Object> reply = Json.ok();
        reply.putAll(locationJson(t, d));
        return reply;
    }

    private State.Trip changeableTrip(State.User u, BackendServer.Request r) {
        State.Trip t = state.tripOf(u, r);
        if (!t.running() || t.ended) {
            throw Json.fail(State.E_TRIP_STATE);
        }
        return t;
    }

    /** POST usersetdestination {trip_id, user_id, token, destination_address, d_*, stop1_*, stop2_*, latitude, longitude} (33). */
    private Object setDestination(BackendServer.Request r) {
        State.User u = state.auth(r);
        State.Trip t = changeableTrip(u, r);
        Double dLat = Json.dbl(r, "d_latitude");
        Double dLng = Json.dbl(r, "d_longitude");
        if (dLat == null || dLng == null) {
            throw Json.fail(State.E_NO_DESTINATION);
        }
        Map<String, Object> change = Json.map("destination_address", Json.str(r, "destination_address"),
                "d_latitude", dLat, "d_longitude", dLng,
                "stop1_address", Json.str(r, "stop1_address"), "stop1_latitude", Json.dbl(r, "stop1_latitude"),
                "stop1_longitude", Json.dbl(r, "stop1_longitude"),
                "stop2_address", Json.str(r, "stop2_address"), "stop2_latitude", Json.dbl(r, "stop2_latitude"),
                "stop2_longitude", Json.dbl(r, "stop2_longitude"));
        double oldFare = t.estFare;
        boolean hadDestination = t.dstLat != null;
        State.Trip probe = new State.Trip();
        probe.cityId = t.cityId;
        probe.typeId = t.typeId;
        probe.srcLat = t.srcLat;
        probe.srcLng = t.srcLng;
        probe.promoCode = t.promoCode;
        probe.promoPercent = t.promoPercent;
        probe.promoMax = t.promoMax;
        probe.fixedFare = false;
        applyChange(probe, change);
        estimate(probe);
        if (!hadDestination || Math.abs(probe.estFare - oldFare) >= 1) {
            t.pendingChange = change;
            t.pendingChange.put("estimated_fare", probe.estFare);
            return Json.ok("estimated_fare", (int) Math.round(probe.estFare), "old_fare", oldFare);
        }
        applyChange(t, change);
        estimate(t);
        return Json.ok("message", State.M_DESTINATION);
    }

    private static void applyChange(State.Trip t, Map<String, Object> c) {
        t.destinationAddress = (String) c.get("destination_address");
        t.dstLat = (Double) c.get("d_latitude");
        t.dstLng = (Double) c.get("d_longitude");
        t.s1Lat = (Double) c.get("stop1_latitude");
        t.s1Lng = (Double) c.get("stop1_longitude");
        t.stop1Address = t.s1Lat == null ? "" : (String) c.get("stop1_address");
        t.s2Lat = (Double) c.get("stop2_latitude");
        t.s2Lng = (Double) c.get("stop2_longitude");
        t.stop2Address = t.s2Lat == null ? "" : (String) c.get("stop2_address");
    }

    /** POST confirm_trip_destination_change {trip_id, user_id, token} (77): applies the change usersetdestination priced. */
    private Object confirmDestination(BackendServer.Request r) {
        State.User u = state.auth(r);
        State.Trip t = changeableTrip(u, r);
        if (t.pendingChange == null || !t.pendingChange.containsKey("d_latitude")) {
            throw Json.fail(State.E_TRIP_STATE);
        }
        applyChange(t, t.pendingChange);
        t.fixedFare = false;
        t.pendingChange = null;
        estimate(t);
        return Json.ok("message", State.M_DESTINATION, "estimated_fare", t.estFare);
    }

    /** POST userchangepaymenttype {trip_id, user_id, token, payment_type 0 card/wallet, 1 cash} (34). */
    private Object changePayment(BackendServer.Request r) {
        State.User u = state.auth(r);
        State.Trip t = changeableTrip(u, r);
        int mode = Json.integer(r, "payment_type", -1);
        State.City c = state.cityById(t.cityId);
        if (mode == 1) {
            if (c.paymentCash != 1) {
                throw Json.fail(State.E_INVALID);
            }
        } else if (mode == 0) {
            if (c.paymentCard != 1) {
                throw Json.fail(State.E_INVALID);
            }
            if (u.wallet < t.estFare) {
                throw Json.fail(State.E_BALANCE, "wallet", u.wallet, "estimated_fare", t.estFare);
            }
        } else {
            throw Json.fail(State.E_INVALID);
        }
        t.paymentMode = mode;
        return Json.ok("message", State.M_PAYMENT_TYPE, "payment_mode", mode);
    }

    /** POST apply_promo_code {promocode, user_id, token, country, city, trip_id} (27). */
    private Object applyPromo(BackendServer.Request r) {
        State.User u = state.auth(r);
        State.Trip t = changeableTrip(u, r);
        String code = Json.str(r, "promocode").toUpperCase(Locale.ROOT);
        Map<String, Object> promo = state.promoCodes.get(code);
        if (promo == null || t.promoCode != null || u.usedPromoCodes.contains(code)
                || (promo.get("city_id") != null && !t.cityId.equals(promo.get("city_id")))) {
            throw Json.fail(State.E_PROMO);
        }
        t.promoCode = code;
        t.promoPercent = ((Number) promo.get("percent")).intValue();
        t.promoMax = ((Number) promo.get("max")).doubleValue();
        u.usedPromoCodes.add(code);
        estimate(t);
        return Json.ok("message", State.M_PROMO, "promo_percentage", t.promoPercent, "estimated_fare", t.estFare);
    }

    /** POST pay_payment {user_id, token, trip_id, tip_amount} (50): the tip the driver asked for (0 = none). */
    private Object payTip(BackendServer.Request r) {
        State.User u = state.auth(r);
        State.Trip t = state.tripOf(u, r);
        if (!t.ended || t.closed) {
            throw Json.fail(State.E_TRIP_STATE);
        }
        double tip = Json.dbl(r, "tip_amount", -1);
        if (tip < 0) {
            throw Json.fail(State.E_INVALID);
        }
        if (tip > 0 && t.paymentMode == 0) {
            if (u.wallet < tip) {
                throw Json.fail(State.E_BALANCE);
            }
            u.wallet = Json.round2(u.wallet - tip);
            t.walletPayment = Json.round2(t.walletPayment + tip);
        } else if (tip > 0) {
            t.cashPayment = Json.round2(t.cashPayment + tip);
        }
        t.tipAmount = Json.round2(t.tipAmount + tip);
        t.total = Json.round2(t.total + tip);
        t.tipStatus = 1;
        return Json.ok("message", "paid", "tip_amount", t.tipAmount);
    }

    /** POST api/request_sos_help {user_id, token, latitude, longitude} (792). */
    private Object sos(BackendServer.Request r) {
        State.User u = state.auth(r);
        Double lat = Json.dbl(r, "latitude");
        Double lng = Json.dbl(r, "longitude");
        if (lat == null || lng == null) {
            throw Json.fail(State.E_INVALID);
        }
        State.Trip t = state.runningTrip(u);
        Map<String, Object> alert = Json.map("user_id", u.id, "trip_id", t == null ? "" : t.id,
                "latitude", lat, "longitude", lng, "time", Json.iso(System.currentTimeMillis()));
        if (t != null) {
            t.sos.add(alert);
        }
        State.LOG.info("SOS to the operations desk: " + alert);
        return Json.ok("message", "sos_sent");
    }

    // ---- after the trip -------------------------------------------------------------------------

    /** POST getuserinvoice {trip_id, user_id, token} (28). */
    private Object invoice(BackendServer.Request r) {
        State.User u = state.auth(r);
        State.Trip t = state.tripOf(u, r);
        if (!t.ended) {
            throw Json.fail(State.E_TRIP_STATE);
        }
        return invoiceReply(t, u);
    }

    private Map<String, Object> invoiceReply(State.Trip t, State.User u) {
        State.City c = state.cityById(t.cityId);
        State.CityType type = c.type(t.typeId);
        State.Driver d = state.drivers.get(t.providerId);
        List<Object> tips = new ArrayList<>();
        for (Object v : Seed.listSetting(state, "tip_values")) {
            tips.add(Json.map("tip_payment_value", v));
        }
        double minutes = t.startedAt == 0 ? 0 : Json.round2((t.endedAt - t.startedAt) / 60000.0);
        Map<String, Object> trip = Json.map("_id", t.id, "unique_id", t.uniqueId, "user_phone", u.phone,
                "distance_cost", t.distanceCost, "time_cost", t.timeCost, "base_price", t.baseCost,
                "surge_fee", 0, "referral_payment", 0, "promo_payment", t.promoPayment,
                "total_distance", Json.round2(t.travelledKm), "total", t.total, "total_time", minutes,
                "total_waiting_time", 0, "currency", c.currency, "unit", 1, "tax_fee", t.taxFee,
                "total_after_tax_fees", t.total, "payment_mode", t.paymentMode, "invoice_number", t.invoiceNumber,
                "waiting_time_cost", 0, "wallet_payment", t.walletPayment, "remaining_payment", 0,
                "card_payment", t.cardPayment, "cash_payment", t.cashPayment, "tip_amount", t.tipAmount,
                "toll_amount", 0, "user_miscellaneous_fee", 0, "user_tax_fee", 0,
                "provider_miscellaneous_fee", 0, "provider_tax_fee", 0, "trip_type", 0, "trip_type_amount", 0,
                "is_min_fare_used", 0, "is_pending_payments", 0,
                "discount_percentage", discountPercent(t, c), "is_points_used", 0, "points_amount", 0,
                "admin_currency", c.currency, "first_ride_discount_value", 0, "city_currency", c.currency,
                "city_exchange_rate", 1, "destination_address", t.destinationAddress,
                "source_address", t.sourceAddress, "points_awarded", t.pointsAwarded, "is_corporate", 0,
                "user_create_time", Json.iso(t.createdAt), "is_trip_cancelled", t.cancelled ? 1 : 0,
                "is_trip_cancelled_by_user", t.cancelledByUser ? 1 : 0,
                "is_trip_cancelled_by_provider", t.cancelledByProvider ? 1 : 0,
                "is_trip_completed", t.ended ? 1 : 0, "is_user_rated", t.userRated ? 1 : 0,
                "is_provider_rated", 0, "sourceLocation", Json.point(t.srcLat, t.srcLng),
                "destinationLocation", Json.point(t.dstLat, t.dstLng), "price_factor", 1, "feedback_type", 0);
        if (t.startedAt != 0) {
            trip.put("provider_trip_start_time", Json.iso(t.startedAt));
        }
        if (t.endedAt != 0) {
            trip.put("provider_trip_end_time", Json.iso(t.endedAt));
        }
        Map<String, Object> provider = d == null ? Json.map() : Json.map("_id", d.id, "first_name", d.firstName,
                "middle_name", d.middleName, "last_name", d.lastName, "picture", d.picture,
                "phone", d.phone, "country_phone_code", d.dialCode,
                "vehicle_detail", Json.list(Json.map("plate_no", d.carNumber, "color", d.carColor, "name", d.carModel)));
        return Json.ok("trip", trip, "provider", provider,
                "tripservice", Json.map("typename", type.typename, "base_price", type.basePrice,
                        "base_price_distance", type.basePriceDistance, "price_per_unit_distance", type.perKm,
                        "price_for_total_time", type.perMin, "price_for_waiting_time", type.perWaitMin,
                        "tax", type.taxPercent, "surge_multiplier", 1, "user_tax", 0, "provider_tax", 0,
                        "min_fare", type.minFare),
                "review", Json.map("userRating", String.valueOf(t.rating), "userReview", t.review),
                "point_value", state.settings.get("point_value"), "tip_values", tips,
                "price_factor", 1, "feedback_type", 0, "points_awarded", t.pointsAwarded, "map", "");
    }

    /** POST add_favourite_provider {user_id, provider_id, is_provider_favourite} (66). */
    private Object favourite(BackendServer.Request r) {
        State.User u = state.userById(r);
        String provider = Json.str(r, "provider_id");
        if (!state.drivers.containsKey(provider)) {
            throw Json.fail(State.E_NO_PROVIDER);
        }
        if (Json.truth(r.get("is_provider_favourite"))) {
            u.favouriteProviders.add(provider);
        } else {
            u.favouriteProviders.remove(provider);
        }
        return Json.ok("is_provider_favourite", u.favouriteProviders.contains(provider) ? 1 : 0);
    }

    /** POST user_submit_invoice {user_id, token, trip_id, tip_payment_value, phone, type, status} (56). */
    private Object submitInvoice(BackendServer.Request r) {
        State.User u = state.auth(r);
        State.Trip t = state.tripOf(u, r);
        if (!t.ended) {
            throw Json.fail(State.E_TRIP_STATE);
        }
        double tip = Json.dbl(r, "tip_payment_value", 0);
        if (tip < 0) {
            throw Json.fail(State.E_INVALID);
        }
        if (tip > 0) {
            t.tipAmount = Json.round2(t.tipAmount + tip);
            t.total = Json.round2(t.total + tip);
            t.cashPayment = Json.round2(t.cashPayment + tip);
        }
        return Json.ok("message", "submitted", "tip_amount", t.tipAmount);
    }

    /** POST usergiverating {user_id, trip_id, review, rating, token} (20): closes the trip for the user. */
    private Object rate(BackendServer.Request r) {
        State.User u = state.auth(r);
        State.Trip t = state.tripOf(u, r);
        if (!t.ended) {
            throw Json.fail(State.E_TRIP_STATE);
        }
        if (t.userRated) {
            throw Json.fail(State.E_RATED);
        }
        double rating = Json.dbl(r, "rating", -1);
        if (rating < 0 || rating > 5) {
            throw Json.fail(State.E_INVALID);
        }
        t.rating = rating;
        t.review = Json.str(r, "review");
        t.userRated = true;
        t.closed = true;
        State.Driver d = state.drivers.get(t.providerId);
        if (d != null && rating > 0) {
            d.rateSum += rating;
            d.rateCount++;
        }
        if (t.id.equals(u.currentTripId)) {
            u.currentTripId = null;
        }
        return Json.ok("message", "rated");
    }

    /** POST resend_receipt {user_id, token, trip_id} (88): the receipt goes out by e-mail (logged). */
    private Object resendReceipt(BackendServer.Request r) {
        State.User u = state.auth(r);
        State.Trip t = state.tripOf(u, r);
        if (!t.ended) {
            throw Json.fail(State.E_TRIP_STATE);
        }
        if (u.email.isEmpty()) {
            throw Json.fail(State.E_INVALID);
        }
        State.LOG.info("e-mail receipt " + t.invoiceNumber + " (" + t.total + ") to " + u.email);
        return Json.ok("message", "sent", "email", u.email);
    }

    // ---- chat -------------------------------------------------------------------------------------

    /** POST user_get_chats {user_id, token, trip_id} (4444). */
    private Object chats(BackendServer.Request r) {
        State.User u = state.auth(r);
        State.Trip t = state.tripOf(u, r);
        return Json.ok("chat_data", new ArrayList<Object>(t.chats));
    }

    /** POST user_save_chat {user_id, token, trip_id, message} (4445): answers the whole chat. */
    private Object saveChat(BackendServer.Request r) {
        State.User u = state.auth(r);
        State.Trip t = state.tripOf(u, r);
        String text = Json.str(r, "message");
        if (text.isEmpty()) {
            throw Json.fail(State.E_INVALID);
        }
        if (!t.running() || t.providerId == null) {
            throw Json.fail(State.E_TRIP_STATE);
        }
        State.City c = state.cityById(t.cityId);
        t.chats.add(Json.map("_id", state.newId(), "sender_id", u.id, "sender_type", 1, "receiver_id", t.providerId,
                "message", text, "time", Json.local(System.currentTimeMillis(), c.timezone)));
        State.LOG.info("chat to driver " + t.providerId + ": " + text);
        return Json.ok("chat_data", new ArrayList<Object>(t.chats));
    }

    // ---- delivery and goals ---------------------------------------------------------------------

    /** POST type_delivery_driver {typename} (89). */
    private Object deliveryTypes(BackendServer.Request r) {
        return Json.ok("typename", Json.str(r, "typename"), "type_delivery", Seed.listSetting(state, "delivery_types"));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> deliveryType(String id) {
        for (Object o : Seed.listSetting(state, "delivery_types")) {
            Map<String, Object> m = (Map<String, Object>) o;
            if (id.equals(m.get("_id"))) {
                return m;
            }
        }
        return null;
    }

    /** POST create_delivery {source_address, latitude, longitude, destination_*, reciever_name, reciever_phone, description, typename, delivery_type_id, ...} (88). */
    private Object createDelivery(BackendServer.Request r) {
        State.User u = state.auth(r);
        String name = Json.str(r, "reciever_name");
        String phone = Json.str(r, "reciever_phone").replaceAll("[^0-9]", "");
        Map<String, Object> type = deliveryType(Json.str(r, "delivery_type_id"));
        if (name.length() < 3 || phone.length() != 9 || type == null) {
            throw Json.fail(State.E_INVALID);
        }
        if (((Number) type.get("is_need_description")).intValue() == 1 && Json.str(r, "description").isEmpty()) {
            throw Json.fail(State.E_INVALID);
        }
        if (state.cityAt(Json.dbl(r, "latitude"), Json.dbl(r, "longitude")) == null) {
            throw Json.fail(State.E_NO_CITY);
        }
        String id = state.newId();
        state.deliveries.put(id, Json.map("_id", id, "user_id", u.id, "sender_name", Json.str(r, "fullname"),
                "sender_phone", Json.str(r, "phone"), "receiver_name", name, "receiver_phone", phone,
                "description", Json.str(r, "description"), "delivery_type_id", type.get("_id"),
                "typename", type.get("typename"), "source_address", Json.str(r, "source_address"),
                "destination_address", Json.str(r, "destination_address"),
                "destination_location_details", Json.str(r, "destination_location_details"),
                "status", 1, "created_at", Json.iso(System.currentTimeMillis())));
        return Json.ok("_id", id, "delivery_type_id", type.get("_id"), "message", "created");
    }

    /** POST user_set_weekly_goal {user_id, token, goal_id} (795). */
    @SuppressWarnings("unchecked")
    private Object setGoal(BackendServer.Request r) {
        State.User u = state.auth(r);
        String goal = Json.str(r, "goal_id");
        for (Object o : Seed.listSetting(state, "weekly_goals")) {
            if (goal.equals(((Map<String, Object>) o).get("target_id"))) {
                u.weeklyGoalId = goal;
                return Json.ok("weekly_goal_id", goal, "message", "goal set");
            }
        }
        throw Json.fail(State.E_INVALID);
    }

    /** POST user_unset_weekly_goal {user_id, token} (796). */
    private Object unsetGoal(BackendServer.Request r) {
        State.User u = state.auth(r);
        if (u.weeklyGoalId == null) {
            throw Json.fail(State.E_INVALID);
        }
        u.weeklyGoalId = null;
        return Json.ok("message", "goal removed");
    }

    /** POST userhistory {user_id, token}: the user's past trips, newest first (parseTripHistory's shape). */
    private Object history(BackendServer.Request r) {
        State.User u = state.auth(r);
        List<Object> out = new ArrayList<>();
        List<State.Trip> all = new ArrayList<>(state.trips.values());
        java.util.Collections.reverse(all);
        for (State.Trip t : all) {
            if (!t.userId.equals(u.id) || (!t.ended && !t.cancelled)) {
                continue;
            }
            State.City c = state.cityById(t.cityId);
            State.Driver d = t.providerId == null ? null : state.drivers.get(t.providerId);
            out.add(Json.map("trip_id", t.id, "unique_id", t.uniqueId,
                    "picture", d == null ? "" : d.picture, "first_name", d == null ? "" : d.firstName,
                    "middle_name", d == null ? "" : d.middleName, "last_name", d == null ? "" : d.lastName,
                    "total", t.total, "is_provider_rated", 0, "is_user_rated", t.userRated ? 1 : 0,
                    "is_trip_cancelled_by_user", t.cancelledByUser ? 1 : 0,
                    "is_trip_cancelled_by_provider", t.cancelledByProvider ? 1 : 0,
                    "user_create_time", Json.iso(t.createdAt),
                    "time", t.startedAt == 0 ? "0" : String.valueOf((t.endedAt - t.startedAt) / 60000),
                    "currency", c.currency, "admin_currency", c.currency, "unit", 1, "city_currency", c.currency,
                    "city_exchange_rate", 1, "source_address", t.sourceAddress,
                    "destination_address", t.destinationAddress));
        }
        return Json.ok("trips", out);
    }

    // ---- the driver's side (outside world) -------------------------------------------------------

    private State.Trip controlTripArg(BackendServer.Request r) {
        State.Trip t = state.trips.get(Json.str(r, "trip_id"));
        if (t == null) {
            throw Json.fail(State.E_TRIP);
        }
        return t;
    }

    private State.User owner(State.Trip t) {
        return state.users.get(t.userId);
    }

    /** control_driver_add {latitude, longitude, service_type_id | typename, first_name, last_name}: a driver comes online. */
    private Object controlDriverAdd(BackendServer.Request r) {
        Double lat = Json.dbl(r, "latitude");
        Double lng = Json.dbl(r, "longitude");
        State.City c = state.cityAt(lat, lng);
        if (c == null) {
            throw Json.fail(State.E_NO_CITY);
        }
        State.CityType t = c.type(Json.has(r, "service_type_id") ? Json.str(r, "service_type_id")
                : Json.has(r, "typename") ? Json.str(r, "typename") : c.types.get(0).id);
        if (t == null) {
            throw Json.fail(State.E_INVALID);
        }
        String[] who = {Json.has(r, "first_name") ? Json.str(r, "first_name") : "Kebede",
                Json.has(r, "last_name") ? Json.str(r, "last_name") : "Tadesse", "Toyota Yaris", "Grey"};
        State.Driver d = Seed.addDriver(state, c, t, lat, lng, who);
        return Json.ok("provider", providerJson(d));
    }

    /** control_driver_accept {trip_id [, provider_id]}: a driver takes the request (push 200). */
    private Object controlAccept(BackendServer.Request r) {
        State.Trip t = controlTripArg(r);
        if (!t.running() || t.accepted) {
            throw Json.fail(State.E_TRIP_STATE);
        }
        State.Driver d = Json.has(r, "provider_id") ? state.drivers.get(Json.str(r, "provider_id"))
                : t.favouriteProvider != null && state.drivers.get(t.favouriteProvider).tripId == null
                ? state.drivers.get(t.favouriteProvider) : nearestFree(t);
        if (d == null) {
            State.City c = state.cityById(t.cityId);
            d = Seed.addDriver(state, c, c.type(t.typeId), t.srcLat + 0.006, t.srcLng + 0.004,
                    new String[]{"Tesfaye", "Mulugeta", "Toyota Vitz", "White"});
        }
        if (d.tripId != null) {
            throw Json.fail(State.E_NO_PROVIDER);
        }
        d.tripId = t.id;
        t.providerId = d.id;
        t.accepted = true;
        t.status = State.ACCEPTED;
        t.acceptedAt = System.currentTimeMillis();
        state.push(owner(t), "200", "", null, t.id);
        return statusReply(t, owner(t));
    }

    private State.Driver nearestFree(State.Trip t) {
        State.Driver best = null;
        double bestKm = Double.MAX_VALUE;
        for (State.Driver d : state.drivers.values()) {
            if (d.online && d.tripId == null && d.typeId.equals(t.typeId) && !t.refusedBy.contains(d.id)) {
                double km = Json.km(d.lat, d.lng, t.srcLat, t.srcLng);
                if (km < bestKm) {
                    bestKm = km;
                    best = d;
                }
            }
        }
        return best;
    }

    /** control_driver_coming / _arrive / _start {trip_id}: the driver moves the trip on (pushes 203 / 204 / 206). */
    private Object controlStep(BackendServer.Request r, int status, String push) {
        State.Trip t = controlTripArg(r);
        if (!t.running() || !t.accepted || t.ended || t.status >= status) {
            throw Json.fail(State.E_TRIP_STATE);
        }
        State.Driver d = state.drivers.get(t.providerId);
        long now = System.currentTimeMillis();
        if (status == State.ARRIVED) {
            d.moveTo(t.srcLat, t.srcLng);
            t.arrivedAt = now;
        }
        if (status == State.STARTED) {
            if (d.lat != t.srcLat || d.lng != t.srcLng) {
                d.moveTo(t.srcLat, t.srcLng);
            }
            t.startedAt = now;
            t.travelledKm = 0;
        }
        t.status = status;
        state.push(owner(t), push, "", null, t.id);
        return statusReply(t, owner(t));
    }

    /** control_driver_move {trip_id | provider_id, latitude, longitude}: the driver's position; counted as trip distance once started. */
    private Object controlMove(BackendServer.Request r) {
        State.Driver d;
        State.Trip t = null;
        if (Json.has(r, "trip_id")) {
            t = controlTripArg(r);
            d = t.providerId == null ? null : state.drivers.get(t.providerId);
        } else {
            d = state.drivers.get(Json.str(r, "provider_id"));
        }
        Double lat = Json.dbl(r, "latitude");
        Double lng = Json.dbl(r, "longitude");
        if (d == null || lat == null || lng == null) {
            throw Json.fail(State.E_INVALID);
        }
        if (t == null && d.tripId != null) {
            t = state.trips.get(d.tripId);
        }
        if (t != null && t.status == State.STARTED) {
            t.travelledKm += Json.km(d.lat, d.lng, lat, lng);
        }
        d.moveTo(lat, lng);
        return Json.ok("provider", providerJson(d), "bearing", d.bearing);
    }

    /** control_driver_end {trip_id [, ask_tip]}: the driver ends the trip; the fare is priced (push 209, and 240 when asking a tip). */
    private Object controlEnd(BackendServer.Request r) {
        State.Trip t = controlTripArg(r);
        if (!t.running() || t.status != State.STARTED) {
            throw Json.fail(State.E_TRIP_STATE);
        }
        State.User u = owner(t);
        State.City c = state.cityById(t.cityId);
        State.CityType type = c.type(t.typeId);
        State.Driver d = state.drivers.get(t.providerId);
        t.endedAt = System.currentTimeMillis();
        if (t.travelledKm <= 0) {
            // no positions reported on the way: the planned route, ending where the driver is now
            List<double[]> st = tripStops(t);
            if (t.dstLat == null) {
                st.add(new double[]{d.lat, d.lng});
            }
            t.travelledKm = routeKm(st);
        }
        t.travelledKm = Json.round2(t.travelledKm);
        double minutes = (t.endedAt - t.startedAt) / 60000.0;
        Fare f = price(type, t.travelledKm, minutes, discountPercent(t, c), maxDiscount(t, c));
        t.baseCost = f.base;
        t.distanceCost = f.distanceCost;
        t.timeCost = f.timeCost;
        t.taxFee = f.tax;
        t.promoPayment = f.discount;
        t.total = t.fixedFare ? t.fixedPrice : f.total;
        if (t.paymentMode == 0 && u.wallet >= t.total) {
            u.wallet = Json.round2(u.wallet - t.total);
            t.walletPayment = t.total;
        } else if (t.paymentMode == 1 && u.useWallet && u.wallet > 0) {
            t.walletPayment = Json.round2(Math.min(u.wallet, t.total));
            u.wallet = Json.round2(u.wallet - t.walletPayment);
            t.cashPayment = Json.round2(t.total - t.walletPayment);
        } else {
            t.paymentMode = 1;
            t.cashPayment = t.total;
        }
        t.invoiceNumber = "INV-" + t.uniqueId;
        t.ended = true;
        t.status = State.ENDED;
        t.askTip = Json.truth(r.get("ask_tip"));
        t.tipStatus = t.askTip ? 0 : 1;
        // points: a share of the fare, and the registration miles unlock after enough trips
        double percent = state.settings.get("trip_points_percent") instanceof Number
                ? ((Number) state.settings.get("trip_points_percent")).doubleValue() : 10.0;
        t.pointsAwarded = Math.floor(t.total * percent / 100.0);
        u.points += t.pointsAwarded;
        u.completedTrips++;
        if (u.pendingPoints > 0 && u.completedTrips >= ((Number) state.settings.get("trips_to_unlock_miles")).intValue()) {
            u.points += u.pendingPoints;
            u.pendingPoints = 0;
        }
        if (u.completedTrips == 1 && u.referredBy != null) {
            State.User referrer = state.users.get(u.referredBy);
            double bonus = ((Number) state.settings.get("bonus_to_userreferral")).doubleValue();
            if (referrer != null && referrer.pendingReferralPoints >= bonus) {
                referrer.pendingReferralPoints -= bonus;
                referrer.points += bonus;
                state.notify(referrer, "Referral bonus", "You received " + (int) bonus + " miles: " + u.firstName
                        + " finished a first ride.", "1");
            }
        }
        releaseDriver(t, true);
        state.notify(u, "Trip completed", "Your trip " + t.invoiceNumber + " cost " + c.currency + " " + t.total
                + ". You earned " + (int) t.pointsAwarded + " miles.", "1");
        state.push(u, "209", "", null, t.id);
        if (t.askTip) {
            state.push(u, "240", "", null, t.id);
        }
        return statusReply(t, u);
    }

    /** control_driver_ask_tip {trip_id}: after the end, the driver asks for a tip (push 240). */
    private Object controlAskTip(BackendServer.Request r) {
        State.Trip t = controlTripArg(r);
        if (!t.ended || t.closed || t.tipAmount > 0) {
            throw Json.fail(State.E_TRIP_STATE);
        }
        t.askTip = true;
        t.tipStatus = 0;
        state.push(owner(t), "240", "", null, t.id);
        return statusReply(t, owner(t));
    }

    /** control_driver_cancel {trip_id}: the driver cancels before the start (push 214). */
    private Object controlDriverCancel(BackendServer.Request r) {
        State.Trip t = controlTripArg(r);
        if (!t.running() || !t.accepted || t.status >= State.STARTED) {
            throw Json.fail(State.E_TRIP_STATE);
        }
        releaseDriver(t, false);
        t.cancelled = true;
        t.cancelledByProvider = true;
        State.User u = owner(t);
        if (t.id.equals(u.currentTripId)) {
            u.currentTripId = null;
        }
        state.push(u, "214", "", null, t.id);
        return Json.ok("trip_id", t.id, "cancelled", true);
    }

    /** control_driver_forward {trip_id}: the accepted driver drops the request; it waits for another (push 217). */
    private Object controlForward(BackendServer.Request r) {
        State.Trip t = controlTripArg(r);
        if (!t.running() || !t.accepted || t.status >= State.STARTED) {
            throw Json.fail(State.E_TRIP_STATE);
        }
        releaseDriver(t, false);
        t.refusedBy.add(t.providerId);
        t.providerId = null;
        t.accepted = false;
        t.status = 0;
        t.acceptedAt = 0;
        state.push(owner(t), "217", "", null, t.id);
        return statusReply(t, owner(t));
    }

    /** control_city_type {city, typename, offered}: the operator stops (or again starts) offering a type in a city. */
    private Object controlCityType(BackendServer.Request r) {
        State.City c = state.cityByName(Json.str(r, "city"));
        State.CityType t = c == null ? null : c.type(Json.str(r, "typename"));
        if (t == null) {
            throw Json.fail(State.E_INVALID);
        }
        t.offered = Json.truth(r.get("offered"));
        return Json.ok("typename", t.typename, "offered", t.offered);
    }

    /** control_no_provider {trip_id}: no driver took the request; the server closes it (push 213). */
    private Object controlNoProvider(BackendServer.Request r) {
        State.Trip t = controlTripArg(r);
        if (!t.running() || t.accepted) {
            throw Json.fail(State.E_TRIP_STATE);
        }
        t.cancelled = true;
        State.User u = owner(t);
        if (t.id.equals(u.currentTripId)) {
            u.currentTripId = null;
        }
        state.push(u, "213", "", null, t.id);
        return Json.ok("trip_id", t.id, "cancelled", true);
    }

    /** control_driver_chat {trip_id, message}: the driver writes in the trip chat (push 556). */
    private Object controlChat(BackendServer.Request r) {
        State.Trip t = controlTripArg(r);
        String text = Json.str(r, "message");
        if (text.isEmpty() || t.providerId == null) {
            throw Json.fail(State.E_INVALID);
        }
        State.City c = state.cityById(t.cityId);
        t.chats.add(Json.map("_id", state.newId(), "sender_id", t.providerId, "sender_type", 2, "receiver_id", t.userId,
                "message", text, "time", Json.local(System.currentTimeMillis(), c.timezone)));
        state.push(owner(t), "556", "", null, t.id);
        return Json.ok("chat_data", new ArrayList<Object>(t.chats));
    }

    /** control_scheduled_start {trip_id}: a ride booked for later becomes the user's running request. */
    private Object controlScheduledStart(BackendServer.Request r) {
        State.Trip t = controlTripArg(r);
        State.User u = owner(t);
        if (!t.scheduled || !t.running() || state.runningTrip(u) != null) {
            throw Json.fail(State.E_TRIP_STATE);
        }
        t.scheduled = false;
        u.currentTripId = t.id;
        return statusReply(t, u);
    }

    /** control_trip {trip_id}: the trip as the status reply shows it, plus its chat and SOS alerts. */
    private Object controlTrip(BackendServer.Request r) {
        State.Trip t = controlTripArg(r);
        Map<String, Object> reply = statusReply(t, owner(t));
        reply.put("chats", t.chats);
        reply.put("sos", t.sos);
        reply.put("scheduled", t.scheduled);
        reply.put("pending_change", t.pendingChange);
        return reply;
    }

    /** control_pushes {device_token | user_id}: the pushes queued for the device, oldest first; the queue empties. */
    private Object controlPushes(BackendServer.Request r) {
        List<Object> out = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        if (Json.has(r, "device_token")) {
            keys.add(Json.str(r, "device_token"));
        }
        if (Json.has(r, "user_id")) {
            State.User u = state.users.get(Json.str(r, "user_id"));
            keys.add("user:" + Json.str(r, "user_id"));
            if (u != null && !u.deviceToken.isEmpty()) {
                keys.add(u.deviceToken);
            }
        }
        if (keys.isEmpty()) {
            keys.addAll(state.pushes.keySet());
        }
        for (String k : keys) {
            Deque<Map<String, String>> q = state.pushes.remove(k);
            if (q != null) {
                out.addAll(q);
            }
        }
        return Json.ok("pushes", out);
    }

    /** control_promo_code {code, percent, max [, city_id]}: adds a promo code. */
    private Object controlPromoCode(BackendServer.Request r) {
        String code = Json.str(r, "code");
        if (code.isEmpty()) {
            throw Json.fail(State.E_INVALID);
        }
        Seed.promoCode(state, code, Json.integer(r, "percent", 10), Json.dbl(r, "max", 100),
                Json.has(r, "city_id") ? Json.str(r, "city_id") : null);
        return Json.ok("promo", state.promoCodes.get(code.toUpperCase(Locale.ROOT)));
    }
}
