/*
 * Creates one Accounts over the shared State and registers each of its handlers under an endpoint
 * name, each wrapped by state.wrap. Phone sign-up runs in this order, but only when the userSms
 * setting is true. First, verification stores an OTP keyed by dial code plus phone and logs its
 * SMS. Next, check_user_otp marks that OTP verified. Then userregister or userslogin removes it in
 * requireVerified, which also accepts the code itself sent as number. signIn gives the user a new
 * token from state.newToken and copies the device fields that the request carries. The control_
 * handlers read or change State directly, including settings parsed from JSON or from form
 * strings.
 */
package backend;

/*
 * Part of the stand-in for the app's backend server (see BackendServer): accounts. Phone
 * verification with an OTP the server makes and "sends" by SMS (the SMS is the outside world: the
 * stand-in logs it, and control_otp shows it), registration, sign-in with a session token, the
 * settings per user, profile update, logout, device token, and the account screens' data: contact
 * info, complaints, notifications, promotions, referral, emergency contacts, home/work address.
 */

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Accounts {

    private final State state;

    private Accounts(State state) {
        this.state = state;
    }

    static void register(BackendServer server, State state) {
        Accounts a = new Accounts(state);
        server.register("verification", state.wrap(a::verification));
        server.register("check_user_otp", state.wrap(a::checkOtp));
        server.register("userregister", state.wrap(a::register));
        server.register("userslogin", state.wrap(a::login));
        server.register("userupdate", state.wrap(a::update));
        server.register("logout", state.wrap(a::logout));
        server.register("getsettingdetailuser", state.wrap(a::settings));
        server.register("updateuserdevicetoken", state.wrap(a::deviceToken));
        server.register("get_contact_info", state.wrap(a::contactInfo));
        server.register("add_complaince", state.wrap(a::complaint));
        server.register("getusernotifications", state.wrap(a::notifications));
        server.register("getuserpromotions", state.wrap(a::promotions));
        server.register("getuser_referalcredit", state.wrap(a::referralCredit));
        server.register("apply_referral_code", state.wrap(a::applyReferral));
        server.register("add_emergency_contact", state.wrap(a::addContact));
        server.register("update_emergency_contact", state.wrap(a::updateContact));
        server.register("get_emergency_contact_list", state.wrap(a::contacts));
        server.register("send_sms_to_emergency_contact", state.wrap(a::smsContacts));
        server.register("set_home_address", state.wrap(a::homeAddress));
        // the outside world and test controls
        server.register("control_otp", state.wrap(a::controlOtp));
        server.register("control_settings", state.wrap(a::controlSettings));
        server.register("control_user", state.wrap(a::controlUser));
        server.register("control_admin_approval", state.wrap(a::controlApproval));
        server.register("control_notify", state.wrap(a::controlNotify));
        server.register("control_restart", state.wrap(a::controlRestart));
    }

    // ---- phone and OTP ----------------------------------------------------------------------

    private static String otpKey(String dial, String phone) {
        return Json.dialCode(dial) + Json.phone(phone);
    }

    private static void checkPhone(String phone) {
        String p = Json.phone(phone);
        if (p.length() < 9 || p.length() > 10) {
            throw Json.fail(State.E_INVALID);
        }
    }

    /** POST verification {phone, country_phone_code, type} (401): success true for a new number, false for a registered one. */
    private Object verification(BackendServer.Request r) {
        String phone = Json.str(r, "phone");
        String dial = Json.str(r, "country_phone_code");
        checkPhone(phone);
        if (Json.dialCode(dial).isEmpty()) {
            throw Json.fail(State.E_INVALID);
        }
        boolean registered = state.userByPhone(dial, phone) != null;
        if (Boolean.TRUE.equals(state.settings.get("userSms"))) {
            State.Otp otp = new State.Otp();
            otp.code = state.digits(((Number) state.settings.get("otp_length")).intValue());
            otp.expires = System.currentTimeMillis() + 10 * 60_000L;
            state.otps.put(otpKey(dial, phone), otp);
            String sms = "<#> Your verification code is " + otp.code;
            state.smsLog.add(Json.map("to", Json.dialCode(dial) + Json.phone(phone), "text", sms));
            State.LOG.info("SMS to " + Json.dialCode(dial) + Json.phone(phone) + ": " + sms);
        }
        if (registered) {
            throw Json.fail(State.E_REGISTERED, "message", "registered");
        }
        return Json.ok("message", "new");
    }

    /** POST check_user_otp {phone, country_phone_code, otp, type} (333). */
    private Object checkOtp(BackendServer.Request r) {
        State.Otp otp = state.otps.get(otpKey(Json.str(r, "country_phone_code"), Json.str(r, "phone")));
        if (otp == null || otp.expires < System.currentTimeMillis()) {
            throw Json.fail(State.E_OTP_MISSING);
        }
        if (!otp.code.equals(Json.str(r, "otp"))) {
            throw Json.fail(State.E_OTP_WRONG);
        }
        otp.verified = true;
        return Json.ok("message", "verified");
    }

    /** With SMS verification on, the phone must have passed check_user_otp; the OTP is then used up. */
    private void requireVerified(String dial, String phone, String number) {
        if (!Boolean.TRUE.equals(state.settings.get("userSms"))) {
            return;
        }
        String key = otpKey(dial, phone);
        State.Otp otp = state.otps.get(key);
        boolean ok = otp != null && otp.expires >= System.currentTimeMillis()
                && (otp.verified || otp.code.equals(number));
        if (!ok) {
            throw Json.fail(State.E_OTP_MISSING);
        }
        state.otps.remove(key);
    }

    // ---- register, sign in, profile ------------------------------------------------------------

    /** POST form userregister {first_name, last_name, email, phone, country_phone_code, number, device_token, ...} (2). */
    private Object register(BackendServer.Request r) {
        String phone = Json.str(r, "phone");
        String dial = Json.str(r, "country_phone_code");
        checkPhone(phone);
        if (Json.dialCode(dial).isEmpty() || Json.str(r, "first_name").isEmpty()) {
            throw Json.fail(State.E_INVALID);
        }
        String email = Json.str(r, "email");
        if (!email.isEmpty() && !Json.validEmail(email)) {
            throw Json.fail(State.E_INVALID);
        }
        if (state.userByPhone(dial, phone) != null) {
            throw Json.fail(State.E_REGISTERED);
        }
        requireVerified(dial, phone, Json.str(r, "number"));
        State.User u = new State.User();
        u.id = state.newId();
        u.phone = Json.phone(phone);
        u.dialCode = Json.dialCode(dial);
        u.firstName = Json.str(r, "first_name");
        u.lastName = Json.str(r, "last_name");
        u.email = email;
        u.city = Json.str(r, "city");
        State.City home = state.cityOf(u);
        u.country = Json.str(r, "country").isEmpty() ? home.country : Json.str(r, "country");
        if (u.city.isEmpty()) {
            u.city = home.name;
        }
        u.referralCode = u.phone;
        u.createdAt = System.currentTimeMillis();
        signIn(u, r);
        if (Boolean.TRUE.equals(state.settings.get("is_user_miles_on_registration"))) {
            u.pendingPoints = ((Number) state.settings.get("user_miles_on_registration")).doubleValue();
        }
        state.users.put(u.id, u);
        state.notify(u, "Welcome", "Welcome, " + u.firstName + "! Your account is ready.", "1");
        State.LOG.info("registered user " + u.id + " " + u.dialCode + u.phone);
        return userRecord(u, State.M_REGISTERED);
    }

    /** POST userslogin {phone, country_phone_code, number, device_type, device_token, login_by, app_version, device_id} (3). */
    private Object login(BackendServer.Request r) {
        String phone = Json.str(r, "phone");
        String dial = Json.str(r, "country_phone_code");
        State.User u = state.userByPhone(dial, phone);
        if (u == null) {
            throw Json.fail(State.E_NOT_REGISTERED);
        }
        requireVerified(dial, phone, Json.str(r, "number"));
        signIn(u, r);
        return userRecord(u, State.M_LOGGED_IN);
    }

    private void signIn(State.User u, BackendServer.Request r) {
        u.token = state.newToken();
        if (Json.has(r, "device_token")) {
            setDeviceToken(u, Json.str(r, "device_token"));
        }
        if (Json.has(r, "device_type")) {
            u.deviceType = Json.str(r, "device_type");
        }
        if (Json.has(r, "device_id")) {
            u.deviceId = Json.str(r, "device_id");
        }
        if (Json.has(r, "login_by")) {
            u.loginBy = Json.str(r, "login_by");
        }
        if (Json.has(r, "app_version")) {
            u.appVersion = Json.str(r, "app_version");
        }
        if (Json.has(r, "device_timezone")) {
            u.timezone = Json.str(r, "device_timezone");
        }
    }

    /** Moves pushes queued for the user without a device onto the new device token. */
    private void setDeviceToken(State.User u, String token) {
        String old = u.deviceToken == null || u.deviceToken.isEmpty() ? "user:" + u.id : u.deviceToken;
        u.deviceToken = token;
        if (!old.equals(token) && state.pushes.containsKey(old)) {
            state.pushes.computeIfAbsent(token, k -> new java.util.ArrayDeque<>()).addAll(state.pushes.remove(old));
        }
    }

    /** The user as the app's login parser reads it (parseLogin). */
    Map<String, Object> userRecord(State.User u, String message) {
        State.City c = state.cityOf(u);
        return Json.ok("message", message,
                "user_id", u.id, "_id", u.id,
                "phone", u.phone, "country_phone_code", u.dialCode,
                "first_name", u.firstName, "middle_name", u.middleName, "last_name", u.lastName,
                "email", u.email, "city", u.city, "country", u.country,
                "picture", u.picture, "token", u.token,
                "referral_code", u.referralCode,
                "is_approved", u.approved,
                "is_referral", u.referralDecided ? 1 : 0,
                "is_ebirr_user", u.isEbirrUser,
                "wallet", Json.round2(u.wallet),
                "wallet_currency", c.currency,
                "login_by", u.loginBy,
                "device_token", u.deviceToken,
                "country_detail", Json.map("countryname", c.country, "countrycode", c.iso2,
                        "countryphonecode", c.dial, "currencysign", c.currency,
                        "is_referral", Boolean.TRUE.equals(state.settings.get("is_points"))));
    }

    /** POST form userupdate {user_id, token, first_name, middle_name, last_name, email, phone, country_phone_code} (12). */
    private Object update(BackendServer.Request r) {
        State.User u = state.auth(r);
        String first = Json.str(r, "first_name");
        String email = Json.str(r, "email");
        if (first.isEmpty() || (!email.isEmpty() && !Json.validEmail(email))) {
            throw Json.fail(State.E_INVALID);
        }
        if (Json.has(r, "phone")) {
            State.User other = state.userByPhone(Json.has(r, "country_phone_code") ? Json.str(r, "country_phone_code") : u.dialCode,
                    Json.str(r, "phone"));
            if (other != null && other != u) {
                throw Json.fail(State.E_REGISTERED);
            }
        }
        u.firstName = first;
        u.lastName = Json.str(r, "last_name");
        if (r.get("middle_name") != null) {
            u.middleName = Json.str(r, "middle_name");
        }
        u.email = email;
        return userRecord(u, State.M_PROFILE);
    }

    /** POST logout {user_id, token} (8): the session ends. */
    private Object logout(BackendServer.Request r) {
        State.User u = state.auth(r);
        u.token = null;
        u.deviceToken = "";
        u.ebirrSession = null;
        return Json.ok("message", State.M_LOGGED_OUT);
    }

    /** POST updateuserdevicetoken {token, provider_id, device_token} (35): the session names the user. */
    private Object deviceToken(BackendServer.Request r) {
        State.User u = state.userByToken(Json.str(r, "token"));
        if (u == null) {
            throw Json.fail(State.E_SESSION);
        }
        if (!Json.has(r, "device_token")) {
            throw Json.fail(State.E_INVALID);
        }
        setDeviceToken(u, Json.str(r, "device_token"));
        return Json.ok("message", State.M_TOKEN);
    }

    // ---- settings -------------------------------------------------------------------------------

    /** POST getsettingdetailuser {type, user_id, token} (40): the app settings for this user. */
    private Object settings(BackendServer.Request r) {
        State.User u = state.auth(r);
        State.City c = state.cityOf(u);
        Map<String, Object> reply = Json.ok();
        reply.putAll(state.settings);
        reply.remove("lottery_options");
        reply.remove("cashout_packages");
        reply.remove("weekly_goals");
        reply.remove("delivery_types");
        reply.remove("tip_values");
        reply.put("currency", c.currency);
        reply.put("currency_code", c.currency);
        reply.put("country_phone_code", u.dialCode);
        reply.put("countryname", c.country);
        reply.put("cityname", c.name);
        reply.put("contact_number", c.callCenter);
        reply.put("admin_phone", c.callCenter);
        reply.put("city_exchange_rate", 1);
        reply.put("is_approved", u.approved);
        return reply;
    }

    // ---- contact, complaints, notifications, promotions -----------------------------------------

    /** POST get_contact_info {user_id, token, type} (97). */
    private Object contactInfo(BackendServer.Request r) {
        State.User u = state.auth(r);
        State.City c = state.cityOf(u);
        return Json.ok("data", Json.map("whatsapp_no", c.whatsapp, "fb_link", c.facebook,
                "phone", c.callCenter, "email", state.settings.get("contactUsEmail")));
    }

    /** POST add_complaince {user_id, token, issue_title, issue_text} (70). */
    private Object complaint(BackendServer.Request r) {
        State.User u = state.auth(r);
        String title = Json.str(r, "issue_title");
        String text = Json.str(r, "issue_text");
        if (title.isEmpty() || text.isEmpty()) {
            throw Json.fail(State.E_INVALID);
        }
        State.Trip t = state.runningTrip(u);
        u.complaints.add(Json.map("_id", state.newId(), "issue_title", title, "issue_text", text,
                "trip_id", t == null ? "" : t.id, "created_at", Json.iso(System.currentTimeMillis())));
        State.LOG.info("complaint from " + u.id + ": " + title + " / " + text);
        return Json.ok("message", State.M_COMPLAINT);
    }

    /** POST getusernotifications {user_id, token} (4446). */
    private Object notifications(BackendServer.Request r) {
        State.User u = state.auth(r);
        return Json.ok("data", new ArrayList<Object>(u.notifications));
    }

    /** POST getuserpromotions {country, city, latitude, longitude, subAdminCity, user_id, token} (37). */
    private Object promotions(BackendServer.Request r) {
        state.auth(r);
        State.City c = state.cityAt(Json.dbl(r, "latitude"), Json.dbl(r, "longitude"));
        if (c == null) {
            c = state.cityByName(Json.str(r, "city"));
        }
        if (c == null) {
            c = state.cityByName(Json.str(r, "subAdminCity"));
        }
        if (c == null) {
            throw Json.fail(State.E_NO_CITY);
        }
        return Json.ok("discount_percentage", c.discountPercent, "maximum_discount_value", c.maxDiscount,
                "currency", c.currency, "is_referral", Boolean.TRUE.equals(state.settings.get("is_points")),
                "bonus_to_userreferral", String.valueOf(state.settings.get("bonus_to_userreferral")));
    }

    // ---- referral -------------------------------------------------------------------------------

    /** POST getuser_referalcredit {user_id, token} (36). */
    private Object referralCredit(BackendServer.Request r) {
        State.User u = state.auth(r);
        double credited = 0;
        for (State.User other : state.users.values()) {
            if (u.id.equals(other.referredBy) && other.completedTrips > 0) {
                credited += ((Number) state.settings.get("bonus_to_userreferral")).doubleValue();
            }
        }
        return Json.ok("is_points", Boolean.TRUE.equals(state.settings.get("is_points")),
                "app_link", state.settings.get("app_link"),
                "user_miles_on_registration", state.settings.get("user_miles_on_registration"),
                "point_value", state.settings.get("point_value"),
                "is_referral", Boolean.TRUE.equals(state.settings.get("is_points")),
                "bonus_to_userreferral", String.valueOf(state.settings.get("bonus_to_userreferral")),
                "referral_credit", String.valueOf(Json.round2(credited)),
                "pending_referral_point", (int) Math.round(u.pendingReferralPoints),
                "referral_code", u.referralCode,
                "is_referred", u.referralDecided ? 1 : 0);
    }

    /** POST apply_referral_code {user_id, token, referral_code, is_skip} (16). */
    private Object applyReferral(BackendServer.Request r) {
        State.User u = state.auth(r);
        if (Json.truth(r.get("is_skip"))) {
            u.referralDecided = true;
            return Json.ok("is_referral", 1, "message", State.M_REFERRAL);
        }
        if (u.referredBy != null) {
            throw Json.fail(State.E_REFERRAL_USED);
        }
        String code = Json.phone(Json.str(r, "referral_code"));
        State.User referrer = null;
        for (State.User other : state.users.values()) {
            if (code.equals(other.referralCode)) {
                referrer = other;
            }
        }
        if (code.isEmpty() || referrer == null || referrer == u) {
            throw Json.fail(State.E_REFERRAL);
        }
        u.referredBy = referrer.id;
        u.referralDecided = true;
        double bonus = ((Number) state.settings.get("referral_bonus_to_user")).doubleValue();
        u.points += bonus;
        referrer.pendingReferralPoints += ((Number) state.settings.get("bonus_to_userreferral")).doubleValue();
        state.notify(u, "Referral", "You received " + (int) bonus + " miles for joining with a referral code.", "1");
        state.notify(referrer, "Referral", u.firstName + " joined with your code. Your bonus is credited after their first ride.", "1");
        return Json.ok("is_referral", 1, "message", State.M_REFERRAL);
    }

    // ---- emergency contacts ---------------------------------------------------------------------

    /** POST add_emergency_contact {user_id, token, name, phone, is_always_share_ride_detail, type} (42). */
    private Object addContact(BackendServer.Request r) {
        State.User u = state.auth(r);
        String name = Json.str(r, "name");
        String phone = Json.str(r, "phone").replaceAll("[\\s-]", "");
        if (name.isEmpty() || phone.replaceAll("[^0-9]", "").length() < 6) {
            throw Json.fail(State.E_INVALID);
        }
        int limit = ((Number) state.settings.get("emergency_contact_limit")).intValue();
        if (u.contacts.size() >= limit) {
            throw Json.fail(State.E_CONTACT_LIMIT);
        }
        for (Map<String, Object> c : u.contacts) {
            if (phone.equals(c.get("phone"))) {
                throw Json.fail(State.E_INVALID);
            }
        }
        Map<String, Object> contact = Json.map("_id", state.newId(), "name", name, "phone", phone,
                "is_always_share_ride_detail", Json.integer(r, "is_always_share_ride_detail", 1));
        u.contacts.add(contact);
        return Json.ok("message", "saved", "contact", contact);
    }

    /** POST update_emergency_contact {emergency_contact_detail_id, name, phone, is_always_share_ride_detail | status 0} (43). */
    private Object updateContact(BackendServer.Request r) {
        State.User u = state.auth(r);
        String id = Json.str(r, "emergency_contact_detail_id");
        Map<String, Object> contact = null;
        for (Map<String, Object> c : u.contacts) {
            if (id.equals(c.get("_id"))) {
                contact = c;
            }
        }
        if (contact == null) {
            throw Json.fail(State.E_INVALID);
        }
        if (r.get("status") != null && Json.integer(r, "status", 1) == 0) {
            u.contacts.remove(contact);
            return Json.ok("message", "deleted");
        }
        if (Json.has(r, "name")) {
            contact.put("name", Json.str(r, "name"));
        }
        if (Json.has(r, "phone")) {
            contact.put("phone", Json.str(r, "phone").replaceAll("[\\s-]", ""));
        }
        if (r.get("is_always_share_ride_detail") != null) {
            contact.put("is_always_share_ride_detail", Json.integer(r, "is_always_share_ride_detail", 0));
        }
        return Json.ok("message", "updated");
    }

    /** POST get_emergency_contact_list {user_id, token} (45): success false when there are none. */
    private Object contacts(BackendServer.Request r) {
        State.User u = state.auth(r);
        List<Object> data = new ArrayList<>(u.contacts);
        if (data.isEmpty()) {
            throw Json.fail(State.E_NO_CONTACTS, "emergency_contact_data", data);
        }
        return Json.ok("emergency_contact_data", data);
    }

    /** POST send_sms_to_emergency_contact {user_id, token, map, issue_text} (46): the SMS go to the outside world (logged). */
    private Object smsContacts(BackendServer.Request r) {
        State.User u = state.auth(r);
        if (u.contacts.isEmpty()) {
            throw Json.fail(State.E_NO_CONTACTS);
        }
        String text = Json.str(r, "issue_text");
        if (text.isEmpty()) {
            text = u.fullName() + " asks for help: " + Json.str(r, "map");
        }
        for (Map<String, Object> c : u.contacts) {
            state.smsLog.add(Json.map("to", c.get("phone"), "text", text));
            State.LOG.info("SMS to " + c.get("phone") + ": " + text);
        }
        return Json.ok("message", "sent", "sent_to", u.contacts.size());
    }

    /** POST set_home_address {user_id, token, home_address, home_latitude, home_longitude | work_*} (59). */
    private Object homeAddress(BackendServer.Request r) {
        State.User u = state.auth(r);
        boolean any = false;
        if (r.get("home_address") != null) {
            u.homeAddress = Json.str(r, "home_address");
            u.homeLat = Json.dbl(r, "home_latitude", 0);
            u.homeLng = Json.dbl(r, "home_longitude", 0);
            any = true;
        }
        if (r.get("work_address") != null) {
            u.workAddress = Json.str(r, "work_address");
            u.workLat = Json.dbl(r, "work_latitude", 0);
            u.workLng = Json.dbl(r, "work_longitude", 0);
            any = true;
        }
        if (!any) {
            throw Json.fail(State.E_INVALID);
        }
        return Json.ok("home_address", u.homeAddress, "work_address", u.workAddress);
    }

    // ---- controls (the outside world and tests) -------------------------------------------------

    /** control_otp {phone, country_phone_code}: the OTP last "sent" by SMS, and the SMS text. */
    private Object controlOtp(BackendServer.Request r) {
        State.Otp otp = state.otps.get(otpKey(Json.str(r, "country_phone_code"), Json.str(r, "phone")));
        if (otp == null) {
            throw Json.fail(State.E_OTP_MISSING);
        }
        return Json.ok("otp", otp.code, "sms", "<#> Your verification code is " + otp.code, "verified", otp.verified);
    }

    /** control_settings {key: value, ...}: changes app-wide settings; answers them all. */
    private Object controlSettings(BackendServer.Request r) {
        if (r.json != null && r.json.size() > 0) {
            for (Map.Entry<String, com.google.gson.JsonElement> e : r.json.entrySet()) {
                state.settings.put(e.getKey(), plain(e.getValue()));
            }
        } else {
            for (Map.Entry<String, String> e : r.fields.entrySet()) {
                String v = e.getValue();
                Object value = v;
                if ("true".equalsIgnoreCase(v) || "false".equalsIgnoreCase(v)) {
                    value = Boolean.valueOf(v);
                } else if (v.matches("-?\\d+")) {
                    value = Long.valueOf(v).intValue();
                } else if (v.matches("-?\\d+\\.\\d+")) {
                    value = Double.valueOf(v);
                }
                state.settings.put(e.getKey(), value);
            }
        }
        return Json.ok("settings", state.settings);
    }

    private static Object plain(com.google.gson.JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonPrimitive()) {
            com.google.gson.JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) {
                return p.getAsBoolean();
            }
            if (p.isNumber()) {
                double d = p.getAsDouble();
                return d == Math.rint(d) ? (Object) (int) d : (Object) d;
            }
            return p.getAsString();
        }
        return new com.google.gson.Gson().fromJson(e, Object.class);
    }

    State.User controlTarget(BackendServer.Request r) {
        State.User u = Json.has(r, "user_id") ? state.users.get(Json.str(r, "user_id"))
                : state.userByPhone(Json.str(r, "country_phone_code"), Json.str(r, "phone"));
        if (u == null) {
            throw Json.fail(State.E_NOT_REGISTERED);
        }
        return u;
    }

    /** control_user {user_id | phone [, country_phone_code]}: what the server holds for the user. */
    private Object controlUser(BackendServer.Request r) {
        State.User u = controlTarget(r);
        return Json.ok("user_id", u.id, "token", u.token, "device_token", u.deviceToken, "phone", u.phone,
                "country_phone_code", u.dialCode, "first_name", u.firstName, "last_name", u.lastName,
                "email", u.email, "points", u.points, "pending_point", u.pendingPoints,
                "pending_referral_point", u.pendingReferralPoints, "wallet", u.wallet,
                "is_use_wallet", u.useWallet ? 1 : 0, "is_ebirr_user", u.isEbirrUser, "paid", u.paid,
                "current_trip_id", u.currentTripId, "completed_trips", u.completedTrips,
                "contacts", u.contacts, "complaints", u.complaints, "notifications", u.notifications,
                "vouchers", u.vouchers, "exchanges", u.exchanges, "home_address", u.homeAddress,
                "work_address", u.workAddress, "pending_payment_trip", u.pendingPaymentTrip,
                "pending_payment_amount", u.pendingPaymentAmount, "referred_by", u.referredBy,
                "weekly_goal_id", u.weeklyGoalId,
                "favourite_providers", new ArrayList<>(u.favouriteProviders), "sms", state.smsLog);
    }

    /** control_admin_approval {user_id, approved}: the admin approves (215) or declines (216) the user. */
    private Object controlApproval(BackendServer.Request r) {
        State.User u = controlTarget(r);
        boolean approved = Json.truth(r.get("approved"));
        u.approved = approved ? 1 : 0;
        state.push(u, approved ? "215" : "216", "", null, null);
        return Json.ok("is_approved", u.approved);
    }

    /** control_notify {user_id, title, message, image}: an admin notification (stored and pushed). */
    private Object controlNotify(BackendServer.Request r) {
        State.User u = controlTarget(r);
        String text = Json.str(r, "message");
        if (text.isEmpty()) {
            throw Json.fail(State.E_INVALID);
        }
        String title = Json.str(r, "title");
        String image = Json.str(r, "image");
        u.notifications.add(0, Json.map("_id", state.newId(), "title", title, "message_content", text, "type", "0",
                "image", image, "action_date", Json.iso(System.currentTimeMillis())));
        state.push(u, text, title, image.isEmpty() ? null : image, null);
        return Json.ok();
    }

    /** control_restart {user_id}: the server asks the app to restart (220). */
    private Object controlRestart(BackendServer.Request r) {
        State.User u = controlTarget(r);
        state.push(u, "220", "", null, null);
        return Json.ok();
    }
}
