package backend;

/*
 * Part of the stand-in for the app's backend server (see BackendServer): the wallet, and the
 * stand-in for the eBirr payment provider. The app backend's own part is real: the user's wallet
 * balance, the use-wallet switch, eBirr registration flags. The provider's part is billing, so it
 * answers unpaid: a top-up (handle_ebirr_payment_user) is declined and the eBirr PIN login refused,
 * unless a test's own control_payment call set that user to paid (then the top-up credits the
 * wallet and login/balanceQuery/miniStatement answer as the provider does, resultCode 2001; the
 * statement lists the top-ups).
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

final class Wallet {

    private final State state;

    private Wallet(State state) {
        this.state = state;
    }

    static void register(BackendServer server, State state) {
        Wallet w = new Wallet(state);
        server.register("change_user_wallet_status", state.wrap(w::walletStatus));
        server.register("register_ebirr_user", state.wrap(w::registerEbirr));
        server.register("handle_ebirr_payment_user", state.wrap(w::topUp));
        server.register("login", state.wrap(w::ebirrLogin));
        server.register("balanceQuery", state.wrap(w::ebirrBalance));
        server.register("miniStatement", state.wrap(w::ebirrStatement));
        server.register("control_payment", state.wrap(w::controlPayment));
    }

    /** POST change_user_wallet_status {user_id, token, is_use_wallet} (49). */
    private Object walletStatus(BackendServer.Request r) {
        State.User u = state.auth(r);
        String v = r.get("is_use_wallet");
        if (v == null || !(v.trim().equals("0") || v.trim().equals("1"))) {
            throw Json.fail(State.E_INVALID);
        }
        boolean use = Json.truth(v);
        if (use && !Boolean.TRUE.equals(state.settings.get("wallet_on_off")) && u.isStudent != 1) {
            throw Json.fail(State.E_INVALID);
        }
        u.useWallet = use;
        return Json.ok("is_use_wallet", use ? 1 : 0, "wallet", u.wallet);
    }

    /** POST register_ebirr_user {user_id, token, first_name, middle_name, last_name} (93). */
    private Object registerEbirr(BackendServer.Request r) {
        State.User u = state.auth(r);
        String first = Json.str(r, "first_name");
        String last = Json.str(r, "last_name");
        if (first.isEmpty() || last.isEmpty()) {
            throw Json.fail(State.E_INVALID, "state", "First and last names are required.");
        }
        if (u.isEbirrUser == 1) {
            throw Json.fail(State.E_REGISTERED, "state", "You are already registered with eBirr.");
        }
        u.isEbirrUser = 1;
        u.firstName = first;
        u.middleName = Json.str(r, "middle_name");
        u.lastName = last;
        return Json.ok("state", "Registered with eBirr", "message", State.M_EBIRR_REGISTERED, "is_ebirr_user", 1);
    }

    /** POST handle_ebirr_payment_user {user_id, pin, amount} (73): a top-up through the provider; declined unless the test set paid. */
    private Object topUp(BackendServer.Request r) {
        State.User u = state.userById(r);
        String pin = Json.str(r, "pin");
        double amount = Json.dbl(r, "amount", 0);
        if (!pin.matches("\\d{4}") || amount <= 0) {
            throw Json.fail(State.E_INVALID, "state", "Enter your 4-digit PIN and an amount.");
        }
        if (u.isEbirrUser != 1) {
            throw Json.fail(State.E_INVALID, "state", "Register with eBirr first.");
        }
        if (!u.paid || (u.ebirrPin != null && !u.ebirrPin.equals(pin))) {
            State.LOG.info("eBirr top-up of " + amount + " for " + u.id + " declined (unpaid)");
            throw Json.fail(State.E_DECLINED, "state", "eBirr declined the payment.");
        }
        if (amount > u.ebirrBalance) {
            throw Json.fail(State.E_DECLINED, "state", "Your eBirr balance is too low.");
        }
        u.wallet = Json.round2(u.wallet + amount);
        u.ebirrBalance = Json.round2(u.ebirrBalance - amount);
        java.text.SimpleDateFormat when = new java.text.SimpleDateFormat("dd/MM/yy HH:mm:ss", java.util.Locale.US);
        u.ebirrStatement.add(Json.map("tranDate", when.format(new java.util.Date()), "tranID", "T" + System.nanoTime(),
                "sender", "251" + u.phone, "receiver", "Rider wallet", "description", "Wallet top-up",
                "credit", "0.00", "debit", money(amount), "balance", money(u.ebirrBalance)));
        return Json.ok("state", "Wallet recharged", "wallet", u.wallet);
    }

    // ---- the eBirr provider's own API (login, balanceQuery): nested envelope ------------------------

    private static JsonObject attributes(BackendServer.Request r) {
        try {
            return r.json.getAsJsonObject("serviceInfo").getAsJsonObject("requestAttributes");
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String attr(JsonObject a, String name) {
        JsonElement e = a.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, Object> envelope(BackendServer.Request r, String code, String name,
                                                Map<String, Object> responseAttributes) {
        JsonElement id = r.json.get("requestId");
        return Json.map("schemaVersion", "1.0", "timestamp", String.valueOf(System.currentTimeMillis()),
                "requestId", id == null ? "" : id.getAsString(), "responseId", "E" + System.nanoTime(),
                "serviceInfo", Json.map("serviceCode", code, "serviceName", name,
                        "responseAttributes", responseAttributes));
    }

    private State.User ebirrUser(String username) {
        String digits = username.replaceAll("[^0-9]", "");
        String phone = digits.startsWith("251") ? digits.substring(3) : digits;
        for (State.User u : state.users.values()) {
            if (u.phone.equals(Json.phone(phone))) {
                return u;
            }
        }
        return null;
    }

    /** POST <eBirr base>login (934): PIN login; refused unless the test set the user to paid. */
    private Object ebirrLogin(BackendServer.Request r) {
        JsonObject a = attributes(r);
        State.User u = ebirrUser(attr(a, "username"));
        String pin = attr(a, "userPassword");
        if (u == null || !u.paid || !pin.matches("\\d{4}") || (u.ebirrPin != null && !u.ebirrPin.equals(pin))) {
            return envelope(r, "0101", "CustomerLogin", Json.map("resultCode", "5001",
                    "replyMessage", "Login refused by eBirr."));
        }
        u.ebirrSession = "MOBILEAPP;" + state.newToken();
        return envelope(r, "0101", "CustomerLogin", Json.map("resultCode", "2001", "replyMessage", "Success",
                "name", u.fullName(), "subscriptionId", "251" + u.phone, "sessionId", u.ebirrSession,
                "customerId", "C" + u.id.substring(u.id.length() - 8),
                "accountInformation", Json.list(Json.map("accountId", "A" + u.id.substring(u.id.length() - 10),
                        "accountType", "WALLET", "currency", "ETB"))));
    }

    /** POST <eBirr base>balanceQuery (940): the balance for a live session; 4005 when the session is unknown. */
    private Object ebirrBalance(BackendServer.Request r) {
        JsonObject a = attributes(r);
        String session = attr(a, "sessionId");
        State.User found = null;
        for (State.User u : state.users.values()) {
            if (session.length() > 0 && session.equals(u.ebirrSession)) {
                found = u;
            }
        }
        if (found == null || !found.paid) {
            return envelope(r, "0004", "BalanceQuery", Json.map("resultCode", "4005",
                    "replyMessage", "Session expired, please log in again."));
        }
        return envelope(r, "0004", "BalanceQuery", Json.map("resultCode", "2001", "replyMessage", "Success",
                "currentBalance", String.format(java.util.Locale.US, "%.2f", found.ebirrBalance),
                "shadowDebit", "0.00"));
    }

    private static String money(double amount) {
        return String.format(java.util.Locale.US, "%.2f", amount);
    }

    /** The user of a live eBirr session, or null. */
    private State.User sessionUser(BackendServer.Request r) {
        String session = attr(attributes(r), "sessionId");
        for (State.User u : state.users.values()) {
            if (session.length() > 0 && session.equals(u.ebirrSession) && u.paid) {
                return u;
            }
        }
        return null;
    }

    /** POST <eBirr base>miniStatement: the account's movements, newest first, for a live session; 4005 otherwise. */
    private Object ebirrStatement(BackendServer.Request r) {
        State.User u = sessionUser(r);
        if (u == null) {
            return envelope(r, "0005", "MiniStatement", Json.map("resultCode", "4005",
                    "replyMessage", "Session expired, please log in again.", "transactionInfo", Json.list()));
        }
        List<Object> rows = new java.util.ArrayList<>(u.ebirrStatement);
        java.util.Collections.reverse(rows);
        return envelope(r, "0005", "MiniStatement", Json.map("resultCode", "2001", "replyMessage", "Success",
                "transactionInfo", rows));
    }

    /** control_payment {user_id | phone, paid, pin, balance}: a test's own call makes the provider pay for this user. */
    private Object controlPayment(BackendServer.Request r) {
        State.User u = Json.has(r, "user_id") ? state.users.get(Json.str(r, "user_id"))
                : state.userByPhone(Json.str(r, "country_phone_code"), Json.str(r, "phone"));
        if (u == null) {
            throw Json.fail(State.E_NOT_REGISTERED);
        }
        u.paid = r.get("paid") == null || Json.truth(r.get("paid"));
        if (Json.has(r, "pin")) {
            u.ebirrPin = Json.str(r, "pin");
        }
        if (Json.has(r, "balance")) {
            u.ebirrBalance = Json.dbl(r, "balance", 0);
        } else if (u.paid && u.ebirrBalance == 0) {
            u.ebirrBalance = 1000;
        }
        if (!u.paid) {
            u.ebirrSession = null;
        }
        return Json.ok("paid", u.paid, "balance", u.ebirrBalance);
    }
}
