package backend;

/*
 * Part of the stand-in for the app's backend server (see BackendServer): points ("miles") and
 * rewards. Each user's points move on every exchange (to wallet credit, cash-out, airtime, voucher
 * or data bundle), transfer and draw; the vouchers the server issues can be retried three times;
 * the shake-and-win draw picks among the options it sent; promo vouchers can be scanned once.
 * Airtime, vouchers and cash-outs are recorded for the user (the telecom and the bank are outside);
 * each country's telecom operators are listed with the airtime and data the miles buy. Miles can
 * be given to the charities the operator listed; each charity keeps the miles given.
 */

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Rewards {

    private final State state;
    private Integer nextDraw;

    private Rewards(State state) {
        this.state = state;
    }

    static void register(BackendServer server, State state) {
        Rewards x = new Rewards(state);
        server.register("points", state.wrap(x::points));
        server.register("trans_points", state.wrap(x::transfer));
        server.register("get_charity_list", state.wrap(x::charities));
        server.register("donate_points_to_charity", state.wrap(x::donate));
        server.register("pointsExchange", state.wrap(x::exchangeToWallet));
        server.register("getuser_cashout_packages", state.wrap(x::cashoutPackages));
        server.register("get_atm_info", state.wrap(x::atmInfo));
        server.register("exchange_points_to_cash", state.wrap(x::toCash));
        server.register("exchange_points_to_airtime", state.wrap(r -> x.toTelecom(r, "airtime")));
        server.register("exchange_miles_to_internet_data", state.wrap(r -> x.toTelecom(r, "data")));
        server.register("exchange_points_to_voucher", state.wrap(x::toVoucher));
        server.register("get_points_exchange_offers", state.wrap(x::exchangeOffers));
        server.register("get_telecom_companies", state.wrap(x::telecomCompanies));
        server.register("voucher_history_for_user", state.wrap(x::voucherHistory));
        server.register("voucher_attempt_for_user", state.wrap(x::voucherAttempt));
        server.register("user_promo_voucher_scan", state.wrap(x::scan));
        server.register("get_lottery_options", state.wrap(x::lotteryOptions));
        server.register("user_get_lottery", state.wrap(x::draw));
        server.register("get_shake_and_win_history", state.wrap(x::lotteryHistory));
        server.register("control_lottery", state.wrap(x::controlLottery));
        server.register("control_promo_voucher", state.wrap(x::controlPromoVoucher));
        server.register("control_points", state.wrap(x::controlPoints));
    }

    private int tripsToUnlock(State.User u) {
        int need = ((Number) state.settings.get("trips_to_unlock_miles")).intValue();
        return u.pendingPoints > 0 ? Math.max(0, need - u.completedTrips) : 0;
    }

    /** POST points {user_id, token} (67): points, pending and referral miles, wallet and flags. */
    private Object points(BackendServer.Request r) {
        State.User u = state.auth(r);
        State.City c = state.cityOf(u);
        return Json.ok("point", Json.round2(u.points), "pending_point", (int) Math.round(u.pendingPoints),
                "pending_referral_point", (int) Math.round(u.pendingReferralPoints),
                "transferable_points", (int) Math.floor(u.points),
                "trips_to_unlock_miles", tripsToUnlock(u),
                "wallet_on_off", Boolean.TRUE.equals(state.settings.get("wallet_on_off")),
                "currency", c.currency,
                "user", Json.map("_id", u.id, "first_name", u.firstName, "last_name", u.lastName,
                        "wallet", String.valueOf(Json.round2(u.wallet)), "wallet_currency", c.currency,
                        "is_use_wallet", u.useWallet ? 1 : 0, "is_ebirr_user", u.isEbirrUser,
                        "is_student", u.isStudent, "completed_app_request", u.completedTrips,
                        "point", Json.round2(u.points)));
    }

    private void spend(State.User u, double miles) {
        if (miles <= 0) {
            throw Json.fail(State.E_INVALID, "state", "Choose an amount of miles.");
        }
        if (u.points < miles) {
            throw Json.fail(State.E_POINTS, "state", "You do not have enough miles.");
        }
        u.points = Json.round2(u.points - miles);
    }

    /** POST trans_points {user_id, token, points_amount, phone, type 1 user / 0 driver, status} (74). The app shows error_code as text. */
    private Object transfer(BackendServer.Request r) {
        State.User u = state.auth(r);
        double amount = Json.dbl(r, "points_amount", 0);
        String phone = Json.phone(Json.str(r, "phone"));
        int type = Json.integer(r, "type", 1);
        if (phone.length() < 9 || phone.length() > 10) {
            throw Json.fail("The phone number is not valid.", "code", State.E_INVALID);
        }
        if (phone.equals(u.phone)) {
            throw Json.fail("You cannot transfer miles to yourself.", "code", State.E_RECIPIENT);
        }
        if (amount <= 0 || amount > Math.floor(u.points)) {
            throw Json.fail("You do not have enough miles.", "code", State.E_POINTS);
        }
        String name;
        if (type == 0) {
            State.Driver d = null;
            for (State.Driver x : state.drivers.values()) {
                if (x.phone.equals(phone)) {
                    d = x;
                }
            }
            if (d == null || !Boolean.TRUE.equals(state.settings.get("user_transfer_miles_to_driver"))) {
                throw Json.fail("No driver has this phone number.", "code", State.E_RECIPIENT);
            }
            name = d.firstName + " " + d.lastName;
            State.LOG.info("driver " + d.id + " credited " + amount + " miles by " + u.id);
        } else {
            State.User to = state.userByPhone(u.dialCode, phone);
            if (to == null) {
                to = state.userByPhone("", phone);
            }
            if (to == null) {
                throw Json.fail("No rider has this phone number.", "code", State.E_RECIPIENT);
            }
            to.points = Json.round2(to.points + amount);
            name = to.fullName();
            state.notify(to, "Miles received", u.fullName() + " sent you " + (int) amount + " miles.", "1");
        }
        u.points = Json.round2(u.points - amount);
        u.exchanges.add(Json.map("kind", "transfer", "miles", amount, "to", phone, "type", type,
                "time", Json.iso(System.currentTimeMillis())));
        return Json.ok("error_code", "You sent " + (int) amount + " miles to " + name + ".",
                "message", State.M_TRANSFERRED, "point", u.points);
    }

    /** POST get_charity_list {user_id, token} (730): the charities with the miles given to each. */
    private Object charities(BackendServer.Request r) {
        state.auth(r);
        return Json.ok("charities", new ArrayList<>(state.charities.values()));
    }

    /** POST donate_points_to_charity {user_id, token, charity_id, points} (731): the miles go to the charity. */
    private Object donate(BackendServer.Request r) {
        State.User u = state.auth(r);
        Map<String, Object> charity = state.charities.get(Json.str(r, "charity_id"));
        double miles = Json.dbl(r, "points", 0);
        if (charity == null || miles != Math.floor(miles)) {
            throw Json.fail(State.E_INVALID);
        }
        spend(u, miles);
        charity.put("miles", ((Number) charity.get("miles")).doubleValue() + miles);
        u.exchanges.add(Json.map("kind", "donation", "miles", miles, "to", charity.get("_id"),
                "time", Json.iso(System.currentTimeMillis())));
        return Json.ok("error_code", State.M_DONATED, "point", u.points);
    }

    private double milesPerCurrency() {
        Object v = state.settings.get("miles_per_currency");
        return v instanceof Number && ((Number) v).doubleValue() > 0 ? ((Number) v).doubleValue() : 10;
    }

    /** POST pointsExchange {user_id, point, token} (71): miles become wallet credit. */
    private Object exchangeToWallet(BackendServer.Request r) {
        State.User u = state.auth(r);
        double miles = Json.dbl(r, "point", 0);
        spend(u, miles);
        double credit = Json.round2(miles / milesPerCurrency());
        u.wallet = Json.round2(u.wallet + credit);
        u.exchanges.add(Json.map("kind", "wallet", "miles", miles, "value", credit, "time", Json.iso(System.currentTimeMillis())));
        return Json.ok("error_code", State.M_EXCHANGED, "wallet", u.wallet, "point", u.points);
    }

    /** POST getuser_cashout_packages {user_id, token} (78). */
    private Object cashoutPackages(BackendServer.Request r) {
        State.User u = state.auth(r);
        if (!Boolean.TRUE.equals(state.settings.get("allow_cash_out"))) {
            throw Json.fail(State.E_INVALID);
        }
        return Json.ok("data", Seed.listSetting(state, "cashout_packages"), "currency", state.cityOf(u).currency);
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        boolean twice = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    private static String validCard(BackendServer.Request r) {
        String card = Json.str(r, "atm_number").replaceAll("[\\s-]", "");
        if (!card.matches("\\d{16,19}") || !luhn(card)) {
            throw Json.fail(State.E_INVALID, "state", "The card number is not valid.");
        }
        return card;
    }

    /** POST get_atm_info {user_id, token, atm_number} (790): the card's holder as the bank registry knows it. */
    private Object atmInfo(BackendServer.Request r) {
        State.User u = state.auth(r);
        String card = validCard(r);
        String bank = card.startsWith("4") ? "Bank of Khartoum" : card.startsWith("5") ? "Faisal Islamic Bank" : "National Bank";
        return Json.ok("state", "Card found", "data", Json.map("customer_name", u.fullName(), "card_owner", bank,
                "atm_number", card));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> cashPackage(String id, double miles) {
        for (Object o : Seed.listSetting(state, "cashout_packages")) {
            Map<String, Object> p = (Map<String, Object>) o;
            if (id.equals(p.get("_id")) || (id.isEmpty() && ((Number) p.get("miles")).doubleValue() == miles)) {
                return p;
            }
        }
        return null;
    }

    /** POST exchange_points_to_cash {user_id, token, amount (miles), _id (package), atm_number} (720). */
    private Object toCash(BackendServer.Request r) {
        State.User u = state.auth(r);
        double miles = Json.dbl(r, "amount", 0);
        Map<String, Object> pack = cashPackage(Json.str(r, "_id"), miles);
        double value = pack != null ? ((Number) pack.get("value")).doubleValue() : Json.round2(miles / milesPerCurrency());
        if (pack != null && ((Number) pack.get("miles")).doubleValue() != miles) {
            throw Json.fail(State.E_INVALID, "state", "The package does not match the amount.");
        }
        String card = Json.has(r, "atm_number") ? validCard(r) : "";
        spend(u, miles);
        String currency = state.cityOf(u).currency;
        u.exchanges.add(Json.map("kind", "cash", "miles", miles, "value", value, "atm_number", card,
                "status", "pending transfer", "time", Json.iso(System.currentTimeMillis())));
        State.LOG.info("cash-out " + currency + " " + value + " for " + u.id + " to card " + card);
        return Json.ok("state", "<b>" + currency + " " + value + "</b> will be sent to your account.", "point", u.points);
    }

    /** The telecom operators of each country (by dial code) whose airtime, vouchers and data the miles buy. */
    private static final Map<String, List<String>> TELECOMS = Map.of(
            "+251", List.of("Ethio telecom", "Safaricom Ethiopia"),
            "+249", List.of("Zain/زين", "Sudani/سوداني", "MTN/ام تي ان"),
            "+254", List.of("Safaricom", "Airtel Kenya"),
            "+252", List.of("Hormuud", "Somtel"));
    /** The miles amounts offered for airtime and data, and the megabytes a mile buys. */
    private static final int[] TELECOM_MILES = {50, 100, 200, 500};
    private static final int MB_PER_MILE = 10;

    private List<String> telecomsOf(State.User u) {
        return TELECOMS.getOrDefault(u.dialCode, List.of());
    }

    /** What the miles buy: airtime in the city's currency, data in megabytes. */
    private double telecomValue(String kind, double miles) {
        return kind.equals("data") ? miles * MB_PER_MILE : Json.round2(miles / milesPerCurrency());
    }

    /** POST get_telecom_companies {user_id, token, type 1 airtime / 2 data} (711): the user's country's operators and their options. */
    private Object telecomCompanies(BackendServer.Request r) {
        State.User u = state.auth(r);
        String kind = Json.integer(r, "type", 1) == 2 ? "data" : "airtime";
        String unit = kind.equals("data") ? "MB" : state.cityOf(u).currency;
        List<Object> companies = new ArrayList<>();
        for (String name : telecomsOf(u)) {
            List<Object> options = new ArrayList<>();
            for (int miles : TELECOM_MILES) {
                double value = telecomValue(kind, miles);
                options.add(Json.map("miles", miles, "value", value == Math.floor(value) ? (Object) (long) value : value, "unit", unit));
            }
            companies.add(Json.map("name", name, "unit", unit, "options", options));
        }
        if (companies.isEmpty()) {
            throw Json.fail(State.E_INVALID, "data", Json.list(), "state", "No telecom operator is served in your country.");
        }
        return Json.ok("data", companies);
    }

    private String telecomOf(State.User u, BackendServer.Request r) {
        String company = Json.has(r, "telecom_company") ? Json.str(r, "telecom_company") : "default";
        if (Json.has(r, "telecom_company") && !telecomsOf(u).contains(company)) {
            throw Json.fail(State.E_INVALID, "state", "Choose a telecom operator of your country.");
        }
        return company;
    }

    /** POST exchange_points_to_airtime / exchange_miles_to_internet_data {user_id, token, amount, telecom_company} (710 / 76). */
    private Object toTelecom(BackendServer.Request r, String kind) {
        State.User u = state.auth(r);
        double miles = Json.dbl(r, "amount", 0);
        String company = telecomOf(u, r);
        spend(u, miles);
        double value = telecomValue(kind, miles);
        String amount = kind.equals("data") ? (long) value + " MB"
                : state.cityOf(u).currency + " " + (value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value));
        u.exchanges.add(Json.map("kind", kind, "miles", miles, "value", value, "telecom_company", company,
                "phone", u.dialCode + u.phone, "time", Json.iso(System.currentTimeMillis())));
        State.LOG.info(kind + " top-up of " + amount + " to " + u.dialCode + u.phone + " (" + company + ")");
        return Json.ok("state", (kind.equals("data") ? "Your data bundle" : "Your airtime") + " of " + amount
                + " is on its way to " + u.dialCode + u.phone + ".", "point", u.points);
    }

    /** POST exchange_points_to_voucher {user_id, token, amount [, telecom_company]} (740): the server issues a voucher PIN. */
    private Object toVoucher(BackendServer.Request r) {
        State.User u = state.auth(r);
        double miles = Json.dbl(r, "amount", 0);
        String company = telecomOf(u, r);
        spend(u, miles);
        String pin = state.digits(14);
        String shortCode = "123";
        u.vouchers.add(0, Json.map("_id", state.newId(), "voucherPin", pin, "batchValue", (int) miles,
                "total_attempt", 0, "short_code", shortCode, "telecom_company", company,
                "created_at", Json.iso(System.currentTimeMillis())));
        return Json.ok("state", "Voucher issued", "card_number", pin, "telecom_company", company,
                "short_code", shortCode, "point", u.points);
    }

    /** POST get_points_exchange_offers {user_id, token} (741): the miles amounts offered for airtime or a voucher. */
    private Object exchangeOffers(BackendServer.Request r) {
        state.auth(r);
        List<Object> offers = new ArrayList<>();
        for (int miles : TELECOM_MILES) {
            offers.add(Json.map("miles", miles));
        }
        return Json.ok("data", offers);
    }

    /** POST voucher_history_for_user {user_id, token} (750). */
    private Object voucherHistory(BackendServer.Request r) {
        State.User u = state.auth(r);
        return Json.ok("data", new ArrayList<Object>(u.vouchers));
    }

    /** POST voucher_attempt_for_user {user_id, token, voucherPin} (760): refused after three attempts. */
    private Object voucherAttempt(BackendServer.Request r) {
        State.User u = state.auth(r);
        String pin = Json.str(r, "voucherPin");
        for (Map<String, Object> v : u.vouchers) {
            if (pin.equals(v.get("voucherPin"))) {
                int attempts = ((Number) v.get("total_attempt")).intValue();
                if (attempts >= 3) {
                    throw Json.fail(State.E_VOUCHER_ATTEMPTS, "state", "This voucher was retried three times already.");
                }
                v.put("total_attempt", attempts + 1);
                return Json.ok("state", "Attempt recorded", "total_attempt", attempts + 1);
            }
        }
        throw Json.fail(State.E_INVALID, "state", "Unknown voucher.");
    }

    /** POST user_promo_voucher_scan {user_id, token, promo_voucher_id} (791): a promo voucher's miles, once per user. */
    private Object scan(BackendServer.Request r) {
        State.User u = state.auth(r);
        String id = Json.str(r, "promo_voucher_id");
        Map<String, Object> v = state.promoVouchers.get(id);
        if (v == null || !Boolean.TRUE.equals(state.settings.get("is_promo_voucher_active"))) {
            throw Json.fail(State.E_PROMO, "state", "This voucher is not valid.");
        }
        if (u.scannedVouchers.contains(id)) {
            throw Json.fail(State.E_PROMO, "state", "You already used this voucher.");
        }
        double miles = ((Number) v.get("miles")).doubleValue();
        u.scannedVouchers.add(id);
        u.points = Json.round2(u.points + miles);
        state.notify(u, "Voucher", "You received " + (int) miles + " miles from a promo voucher.", "1");
        return Json.ok("state", "You received " + (int) miles + " miles.", "point", u.points);
    }

    // ---- shake and win -------------------------------------------------------------------------

    /** POST get_lottery_options {user_id, token} (789). */
    private Object lotteryOptions(BackendServer.Request r) {
        state.auth(r);
        if (!Boolean.TRUE.equals(state.settings.get("is_lottery"))) {
            throw Json.fail(State.E_INVALID);
        }
        return Json.ok("options", Seed.listSetting(state, "lottery_options"));
    }

    /** POST user_get_lottery {user_id, token, latitude, longitude} (344): one draw a day among the options. */
    @SuppressWarnings("unchecked")
    private Object draw(BackendServer.Request r) {
        State.User u = state.auth(r);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (today.equals(u.lastLotteryDay)) {
            throw Json.fail(State.E_LOTTERY_PLAYED, "lottery_value", "0", "message", "You already played today. Come back tomorrow!");
        }
        List<Object> options = Seed.listSetting(state, "lottery_options");
        if (options.isEmpty()) {
            throw Json.fail(State.E_INVALID, "lottery_value", "0", "message", "No draw today.");
        }
        int index = nextDraw != null ? Math.floorMod(nextDraw, options.size()) : state.random.nextInt(options.size());
        nextDraw = null;
        Map<String, Object> option = (Map<String, Object>) options.get(index);
        u.lastLotteryDay = today;
        int value = ((Number) option.get("value")).intValue();
        String type = String.valueOf(option.get("value_type"));
        boolean food = "Food".equals(type);
        boolean win = food || value > 0;
        String number = state.digits(6);
        String pic = option.get("pic") == null ? "" : String.valueOf(option.get("pic"));
        u.lotteries.add(0, Json.map("value", value, "value_type", type, "is_winnable", win ? 1 : 0,
                "category", option.get("category") == null ? "" : option.get("category"),
                "lottery_number", number, "pic", pic, "option_index", index,
                "updated_at", Json.iso(System.currentTimeMillis())));
        if (!win) {
            return Json.map("success", false, "error_code", "0", "lottery_value", "0",
                    "message", "No win this time (draw " + number + "). Try again tomorrow!");
        }
        if (!food) {
            if (tripsToUnlock(u) > 0) {
                u.pendingPoints += value;
            } else {
                u.points += value;
            }
        }
        String text = food ? "You won a " + option.get("category") + "!" : "You won " + value + " miles!";
        return Json.ok("error_code", text, "lottery_value", food ? String.valueOf(option.get("category")) : String.valueOf(value),
                "type", type, "picture", pic, "trips_to_unlock_miles", tripsToUnlock(u), "option_index", index);
    }

    /** POST get_shake_and_win_history {user_id, token} (788). */
    private Object lotteryHistory(BackendServer.Request r) {
        State.User u = state.auth(r);
        return Json.ok("lotteries", new ArrayList<Object>(u.lotteries), "trips_to_unlock_miles", tripsToUnlock(u),
                "message", "Play shake and win every day.");
    }

    /** control_lottery {next (option index), reset (user_id)}: fixes the next draw and/or lets a user play again today. */
    private Object controlLottery(BackendServer.Request r) {
        if (Json.has(r, "next")) {
            nextDraw = Json.integer(r, "next", 0);
        }
        if (Json.has(r, "user_id")) {
            State.User u = state.users.get(Json.str(r, "user_id"));
            if (u == null) {
                throw Json.fail(State.E_NOT_REGISTERED);
            }
            u.lastLotteryDay = null;
        }
        return Json.ok("next", nextDraw);
    }

    /** control_promo_voucher {promo_voucher_id, miles}: a promo voucher the scanner can read. */
    private Object controlPromoVoucher(BackendServer.Request r) {
        String id = Json.str(r, "promo_voucher_id");
        if (id.isEmpty()) {
            throw Json.fail(State.E_INVALID);
        }
        Seed.promoVoucher(state, id, Json.integer(r, "miles", 100));
        return Json.ok("voucher", state.promoVouchers.get(id));
    }

    /** control_points {user_id, points [, pending_point, pending_referral_point]}: sets a user's miles (as earned outside the tested flow). */
    private Object controlPoints(BackendServer.Request r) {
        State.User u = state.users.get(Json.str(r, "user_id"));
        if (u == null) {
            throw Json.fail(State.E_NOT_REGISTERED);
        }
        if (Json.has(r, "points")) {
            u.points = Json.dbl(r, "points", 0);
        }
        if (Json.has(r, "pending_point")) {
            u.pendingPoints = Json.dbl(r, "pending_point", 0);
        }
        if (Json.has(r, "pending_referral_point")) {
            u.pendingReferralPoints = Json.dbl(r, "pending_referral_point", 0);
        }
        return Json.ok("point", u.points, "pending_point", u.pendingPoints, "pending_referral_point", u.pendingReferralPoints);
    }
}
