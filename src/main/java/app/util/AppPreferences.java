/*
 * Holds the app's persistent values in one SharedPreferences file behind a process-wide singleton,
 * reached through getInstance or from. Each public method reads or writes one key through a small
 * set of typed helpers (string, bool, integer, number, decimal and the put overloads), and each
 * helper supplies a default when the key is absent. Many public methods are aliases that call a
 * sibling getter or setter, so all names in a group share one key and one default. Doubles are
 * stored as text and parsed back by decimal. Writes use apply(), so a value can be read back at
 * once in this process while the disk write happens later.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

/**
 * The app's one preference store: the session, the user's profile, the server's settings and the
 * screen and cart flags, kept in SharedPreferences so they outlive the process. One instance per
 * process (getInstance / from).
 *
 * The code reads and writes several values under more than one method name (getToken and
 * getSessionToken, getPhone and getPhoneNumber, setMapMode and setCurrentScreen, ...). Each such
 * group reads and writes one key, so a value written under one name is read under the others.
 */
public class AppPreferences {

    /**
     * The name of the SharedPreferences file. Changing it opens a different, empty file, and
     * everything stored under the old name stops being read.
     */
    private static final String FILE = "rider_preferences";

    // session and user
    private static final String USER_ID = "user_id";
    /**
     * The string values, not the constant names, are the keys stored on disk. Editing a string
     * orphans the value kept under the old text, and two constants with the same text would share
     * one value.
     */
    private static final String SESSION_TOKEN = "session_token";
    private static final String AUTH_DATA = "auth_data";
    private static final String SESSION_ACTIVE = "session_active";
    private static final String DEVICE_TOKEN = "device_token";
    /**
     * Also the fallback value of getCartUniqueToken when no cart token has been stored.
     */
    private static final String DEVICE_ID = "device_id";
    private static final String FIRST_NAME = "first_name";
    /**
     * The key for the middle name: setMiddleName writes it and getFamilyName reads it.
     */
    private static final String MIDDLE_NAME = "middle_name";
    private static final String LAST_NAME = "last_name";
    /**
     * May be absent. getUserName then builds the name from FIRST_NAME and LAST_NAME.
     */
    private static final String USER_NAME = "user_name";
    private static final String EMAIL = "email";
    private static final String PHONE = "phone";
    private static final String COUNTRY_PHONE_CODE = "country_phone_code";
    private static final String PROFILE_IMAGE = "profile_image";
    private static final String ADDRESS = "address";
    private static final String REFERRAL_CODE = "referral_code";
    private static final String REFERRAL = "referral";
    private static final String PENDING_REFERRAL_CODE = "pending_referral_code";
    private static final String PENDING_VOUCHER = "pending_voucher";
    private static final String VOUCHER_SCANNED = "voucher_scanned";
    private static final String APPROVED = "approved";
    private static final String EBIRR_USER = "ebirr_user";
    private static final String NEW_REGISTRATION = "new_registration";
    private static final String LANGUAGE = "language";

    // server settings (getsettingdetailuser)
    private static final String USER_SMS = "user_sms";
    private static final String CONTACT_US_EMAIL = "contact_us_email";
    private static final String SCHEDULED_PRE_START_MINUTE = "scheduled_request_pre_start_minute";
    private static final String GOOGLE_KEY = "google_key";
    private static final String USER_MILES_ON_REGISTRATION = "user_miles_on_registration";
    private static final String TRIPS_TO_UNLOCK_MILES = "trips_to_unlock_miles";
    private static final String IS_USER_MILES_ON_REGISTRATION = "is_user_miles_on_registration";
    private static final String MAPS_USE_FROM = "maps_use_from";
    /**
     * The stored key text ("is_points") differs from the constant name, so look up on-disk data by
     * the string.
     */
    private static final String POINTS_ENABLED = "is_points";
    /**
     * Always written as a float, even though setPointValue takes an int, so that getPointValue's
     * getFloat reads a matching type. Reading it with getInt would throw ClassCastException.
     */
    private static final String POINT_VALUE = "point_value";
    private static final String MOBILE_CARD_FROM = "mobile_card_from";
    private static final String AUTOCOMPLETE_MAP_FROM = "autocomplete_map_from";
    private static final String AUTOCOMPLETE_SWITCH_TO_GOOGLE = "autocomplete_switch_to_google";
    private static final String LOCATION_SAVE_ALLOWED = "location_save_allowed";
    private static final String LOTTERY = "is_lottery";
    private static final String REFERRAL_BONUS_TO_USER = "referral_bonus_to_user";
    private static final String USER_SCHEDULE_TRIP = "user_schedule_trip";
    private static final String ALLOW_CASH_OUT = "allow_cash_out";
    private static final String USER_BUNDLE_CONVERSION = "user_bundle_conversion";
    private static final String USER_TRANSFER_MILES = "user_transfer_miles";
    private static final String USER_TRANSFER_MILES_TO_DRIVER = "user_transfer_miles_to_driver";
    private static final String USE_IN_APP_CALL = "use_in_app_call";
    private static final String USER_EMERGENCY_HELP = "user_emergency_help";
    private static final String TYPE_SENSE_QUERY_LIMIT = "type_sense_query_limit";
    private static final String AUTO_COMPLETE_FILTER_LENGTH = "auto_complete_filter_length";
    private static final String APP_MENUS = "app_menus";
    private static final String IN_APP_CALL_DURATION = "in_app_call_duration";
    private static final String EBIRR_OPTIONS = "ebirr_options";
    private static final String PRE_ORDERS_AVAILABLE = "pre_orders_available";
    private static final String EMERGENCY_CONTACT_AVAILABLE = "emergency_contact_available";

    // city (typelist_selectedcountrycity)
    private static final String CITY_ID = "city_id";
    private static final String CITY_NAME = "city_name";
    private static final String COUNTRY_NAME = "country_name";
    private static final String CITY_CURRENCY = "city_currency";
    /**
     * Written as a float by setCityExchangeRate and read with getFloat by getCurrencyRate.
     */
    private static final String CITY_EXCHANGE_RATE = "city_exchange_rate";
    private static final String PAYMENT_MODE_CARD = "is_payment_mode_card";
    private static final String PAYMENT_MODE_CASH = "is_payment_mode_cash";
    private static final String PROMO_APPLY_FOR_CARD = "is_promo_apply_for_card";
    private static final String PROMO_APPLY_FOR_CASH = "is_promo_apply_for_cash";
    private static final String HQ_CALL_CENTER = "hq_call_center";
    private static final String SKIP_DESTINATION = "skip_destination";
    private static final String PROMO_VOUCHER_ACTIVE = "is_promo_voucher_active";
    private static final String USER_WEEKLY_GOALS = "user_weekly_goals";
    private static final String COMPLETED_TRIPS = "completed_trips";
    private static final String WEEKLY_GOAL_ID = "weekly_goal_id";
    private static final String COUNTRY_REFERRAL = "country_referral";
    private static final String SERVICE_ENABLED = "service_enabled";
    private static final String TYPE_LIST_RESPONSE = "type_list_response";
    private static final String TIME_ZONE = "time_zone";

    // trip
    private static final String TRIP_ID = "trip_id";
    private static final String REQUEST_ID = "request_id";
    private static final String SCHEDULE_TRIP_ID = "schedule_trip_id";
    private static final String PROVIDER_ID = "provider_id";
    private static final String FAVOURITE_PROVIDER_ID = "favourite_provider_id";
    /**
     * An int, 0 or 1: markTripStarted sets it to 1, and setTripId resets it to 0 when the trip id
     * is cleared.
     */
    private static final String TRIP_RUNNING = "trip_running";
    private static final String TRIP_DATA = "trip_data";
    private static final String ESTIMATION_INDEX = "estimation_index";
    /**
     * The fares are doubles kept as text through put(String, double), so they must be read with
     * decimal, not getFloat.
     */
    private static final String ESTIMATED_FARE = "estimated_fare";
    private static final String DISCOUNT_FARE = "discount_fare";
    private static final String CARD_MODE = "card_mode";
    private static final String GOAL = "goal";
    private static final String AUTO_ANSWER = "auto_answer";
    private static final String CALL_IN_PROGRESS = "call_in_progress";
    private static final String IN_FEEDBACK = "in_feedback";

    // screens and services
    private static final String CURRENT_SCREEN = "current_screen";
    private static final String SELECTED_SERVICE = "selected_service";
    private static final String SERVICE_TITLE = "service_title";
    private static final String FROM_SERVICE = "from_service";
    private static final String STORE_SELECTED = "store_selected";
    private static final String MILES_DIALOG_SHOWN = "miles_dialog_shown";
    private static final String SELECTED_POSITION = "selected_position";
    private static final String FIRST_TIME = "first_time";
    private static final String SPLASH_SHOWN = "splash_shown";
    private static final String REQUEST_PENDING = "request_pending";
    private static final String MAP_ACTIVE = "map_active";
    private static final String LOCATION_DIALOG_ENABLED = "location_dialog_enabled";
    private static final String NOTIFICATION_PERMISSION_ASKED = "notification_permission_asked";
    private static final String PROMOTIONS_OPENED = "promotions_opened";
    private static final String CHAT_SCREEN_STATE = "chat_screen_state";
    private static final String USE_CURRENT_LOCATION = "use_current_location";
    private static final String BOTTOM_SHEET_ENABLED = "bottom_sheet_enabled";
    private static final String BOTTOM_SHEET_HIDDEN = "bottom_sheet_hidden";
    private static final String DRIVER_MODE = "driver_mode";
    private static final String INFO_SHEET_ENABLED = "info_sheet_enabled";
    private static final String INFO_TITLE = "info_title";
    private static final String INFO_SUBTITLE = "info_subtitle";
    private static final String SHOW_TUTORIAL = "show_tutorial";
    private static final String LOTTERY_IN_PROGRESS = "lottery_in_progress";
    /**
     * Latitude and longitude are kept as text so that getSavedLocation can parse them back to full
     * double precision.
     */
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String HOME_ADDRESS = "home_address";
    private static final String WORK_ADDRESS = "work_address";

    // sounds and notifications
    private static final String TRIP_STATUS_SOUND = "trip_status_sound";
    private static final String DRIVER_ARRIVED_SOUND = "driver_arrived_sound";
    private static final String PUSH_NOTIFICATION_SOUND = "push_notification_sound";

    // points exchange
    private static final String ATM_SAVED = "atm_saved";
    private static final String ATM_NUMBER = "atm_number";

    // eBirr wallet
    private static final String EBIRR_BASE_URL = "ebirr_base_url";
    private static final String EBIRR_SESSION_ID = "ebirr_session_id";
    private static final String EBIRR_SUBSCRIPTION_ID = "ebirr_subscription_id";
    private static final String EBIRR_CUSTOMER_ID = "ebirr_customer_id";
    private static final String EBIRR_ACCOUNT_ID = "ebirr_account_id";
    private static final String EBIRR_REGISTRATION_STATUS = "ebirr_registration_status";
    /**
     * When present, this key overrides EBIRR_BASE_URL in getBaseUrl.
     */
    private static final String PAYMENT_URL = "payment_url";
    private static final String PAYMENT_NAME = "payment_name";

    // mart (store orders)
    private static final String CART_UNIQUE_TOKEN = "cart_unique_token";
    /**
     * Always stored as a String. The int overload of setCartCount converts before writing, so
     * getCartCount's getString never meets an int.
     */
    private static final String CART_COUNT = "cart_count";
    private static final String CART_PENDING = "cart_pending";
    private static final String CART_EMPTY = "cart_empty";
    private static final String CHECKOUT_PENDING = "checkout_pending";
    private static final String SINGLE_STORE_CART = "single_store_cart";
    private static final String STORE_LOCKED = "store_locked";
    private static final String LAST_ORDER_TIME = "last_order_time";
    private static final String MART_PAYMENT_OPTIONS = "mart_payment_options";
    private static final String MART_PAYMENT_MODE = "mart_payment_mode";
    private static final String FOOD_STORE = "food_store";
    private static final String ORIGINAL_FARE = "original_fare";
    private static final String FINAL_FARE = "final_fare";
    private static final String ORDER_DATE = "order_date";
    private static final String ORDER_TOTAL = "order_total";
    private static final String ORDER_QUANTITY = "order_quantity";
    private static final String STORE_NAME = "store_name";
    private static final String STORE_IMAGE = "store_image";
    private static final String SELECTED_COLOR = "selected_color";
    private static final String SELECTED_SIZE = "selected_size";
    private static final String PENDING_VALUE = "pending_value";
    private static final String LOAD_IMAGES = "load_images";

    /**
     * eBirr's gateway address when none is stored: nothing in the app stores one, so the eBirr
     * calls go here (and, with AppConfig's server setting, to the server's /ebirr/ paths).
     */
    private static final String DEFAULT_EBIRR_BASE_URL = "https://api.example/ebirr/";

    /**
     * Created on the first getInstance call and kept for the life of the process. Access goes only
     * through the synchronized getInstance.
     */
    private static AppPreferences instance;

    /**
     * Holds every value. Each put opens its own editor, so one setter call is one apply().
     */
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to an activity. The caller's context is used only if getApplicationContext() returns
        // null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // MODE_PRIVATE keeps the file readable only by this app's user id.
        preferences = appContext.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * The lock stops two threads from each building an instance. After the first call, the context
     * argument is ignored.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    /** Same as getInstance(context). */
    public static AppPreferences from(Context context) {
        return getInstance(context);
    }

    // ---- storage helpers -------------------------------------------------------------------

    private String string(String key, String defaultValue) {
        // getString throws ClassCastException if the key holds another type. Keep each key to one
        // type, as all the setters here do.
        return preferences.getString(key, defaultValue);
    }

    private void put(String key, String value) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // getter called right after this sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    private boolean bool(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    private void put(String key, boolean value) {
        // Passing null to the String put removes the key, so the getters then return their
        // defaults.
        preferences.edit().putBoolean(key, value).apply();
    }

    private int integer(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    private void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private float number(String key, float defaultValue) {
        // A float keeps about 7 significant digits. Values that need more go through the double
        // overload instead.
        return preferences.getFloat(key, defaultValue);
    }

    private void put(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    /** A double kept as text, so no precision is lost. */
    private double decimal(String key, double defaultValue) {
        // The value is read as a String because put(String, double) stores text. A key written
        // with putFloat here would throw ClassCastException.
        String value = preferences.getString(key, null);
        // Both a missing key and "" fall back to defaultValue.
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            // For example, "9.0245" parses to 9.0245 and "abc" falls to the catch, giving
            // defaultValue.
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private void put(String key, double value) {
        // String.valueOf gives the shortest text that round-trips, for example 12.5 gives "12.5",
        // so decimal reads back exactly the stored double.
        put(key, String.valueOf(value));
    }

    // ---- session ---------------------------------------------------------------------------

    /** The user's id; null when nobody is logged in. */
    public String getUserId() {
        // The null default lets callers tell "never logged in" from an empty id.
        return string(USER_ID, null);
    }

    public void setUserId(String userId) {
        put(USER_ID, userId);
    }

    public String getLoggedInUserId() {
        return getUserId();
    }

    public String getPaymentUserId() {
        return getUserId();
    }

    public void putMartUserId(String userId) {
        setUserId(userId);
    }

    /** The session token the server handed out at login; null when logged out. */
    public String getSessionToken() {
        // Null when absent, like getUserId. isLoggedIn needs both values to be non-empty.
        return string(SESSION_TOKEN, null);
    }

    public void setSessionToken(String token) {
        put(SESSION_TOKEN, token);
    }

    public String getToken() {
        return getSessionToken();
    }

    public void setToken(String token) {
        setSessionToken(token);
    }

    public String getServerToken() {
        return getSessionToken();
    }

    public void putMartSessionToken(String token) {
        setSessionToken(token);
    }

    public void setAuthData(String authData) {
        put(AUTH_DATA, authData);
    }

    /** Logged in: a user id and a session token are stored. */
    public boolean isLoggedIn() {
        // TextUtils.isEmpty treats null and "" alike. For example, user id "42" with a null token
        // gives false. SESSION_ACTIVE is not consulted, so the two notions can disagree.
        return !TextUtils.isEmpty(getUserId()) && !TextUtils.isEmpty(getSessionToken());
    }

    public boolean isSessionActive() {
        // Defaults to false. This flag is kept separately from the token and user id that
        // isLoggedIn checks.
        return bool(SESSION_ACTIVE, false);
    }

    public void setSessionActive(boolean active) {
        put(SESSION_ACTIVE, active);
    }

    public void putSessionFlag(boolean active) {
        setSessionActive(active);
    }

    public boolean isActive() {
        return isSessionActive();
    }

    /** The push (FCM) token of this device; null until one was received. */
    public String getDeviceToken() {
        // Null until setDeviceToken has stored a token.
        return string(DEVICE_TOKEN, null);
    }

    public void setDeviceToken(String token) {
        put(DEVICE_TOKEN, token);
    }

    /** A random id the app generates once for this install. */
    public String getDeviceId() {
        // Null until setDeviceId is called. getCartUniqueToken falls back to this value.
        return string(DEVICE_ID, null);
    }

    public void setDeviceId(String deviceId) {
        put(DEVICE_ID, deviceId);
    }

    /** The key recent places are stored under for this account (the user id). */
    public String getRecentLocationKey() {
        // The same value as getUserId, so it is null when logged out. Callers building a key from
        // it must handle null.
        return getUserId();
    }

    public String getLoginIdentifier() {
        return getRecentLocationKey();
    }

    public String getAccountKey() {
        return getRecentLocationKey();
    }

    // ---- profile ---------------------------------------------------------------------------

    public String getFirstName() {
        // First and last name default to "", so getUserName's join never contains the word "null".
        return string(FIRST_NAME, "");
    }

    public void setFirstName(String firstName) {
        put(FIRST_NAME, firstName);
    }

    /** The middle (family) name; null when none is stored. */
    public String getFamilyName() {
        // Unlike first and last name, this defaults to null, so callers must check for null before
        // using the text.
        return string(MIDDLE_NAME, null);
    }

    public String getLastNameSuffix() {
        return getFamilyName();
    }

    public void setMiddleName(String middleName) {
        put(MIDDLE_NAME, middleName);
    }

    public String getLastName() {
        return string(LAST_NAME, "");
    }

    public void setLastName(String lastName) {
        put(LAST_NAME, lastName);
    }

    /** The full name as last stored with setUserName, else first and last name joined. */
    public String getUserName() {
        // A stored, non-empty name wins. null or "" falls through to the join.
        String name = string(USER_NAME, null);
        if (TextUtils.isEmpty(name)) {
            // trim removes the space left when one part is empty: first "Ann" and last "" give
            // "Ann". Both empty give "".
            name = (getFirstName() + " " + getLastName()).trim();
        }
        return name;
    }

    public void setUserName(String userName) {
        put(USER_NAME, userName);
    }

    public String getFullName() {
        return getUserName();
    }

    public String getAccountName() {
        return getUserName();
    }

    public String getEmail() {
        return string(EMAIL, "");
    }

    public void setEmail(String email) {
        put(EMAIL, email);
    }

    public String getPhone() {
        return string(PHONE, "");
    }

    public void setPhone(String phone) {
        put(PHONE, phone);
    }

    public String getPhoneNumber() {
        return getPhone();
    }

    /** The phone country code with its plus sign, for example "+251". */
    public String getCountryPhoneCode() {
        return string(COUNTRY_PHONE_CODE, "");
    }

    public void setCountryPhoneCode(String code) {
        put(COUNTRY_PHONE_CODE, code);
    }

    public String getCountryCode() {
        return getCountryPhoneCode();
    }

    public String getProfileImage() {
        return string(PROFILE_IMAGE, "");
    }

    public void setProfileImage(String url) {
        put(PROFILE_IMAGE, url);
    }

    public String getProfileImageUrl() {
        return getProfileImage();
    }

    public String getProfilePicture() {
        return getProfileImage();
    }

    public String getAddress() {
        return string(ADDRESS, "");
    }

    public String getReferralCode() {
        return string(REFERRAL_CODE, "");
    }

    public void setReferralCode(String code) {
        put(REFERRAL_CODE, code);
    }

    /** The user's referral state from the server (is_referral). */
    public void setReferral(int referral) {
        // Stored as an int exactly as passed. This class gives no meaning to its values.
        put(REFERRAL, referral);
    }

    public void setReferralStatus(int referral) {
        setReferral(referral);
    }

    public void setPendingReferralCode(String code) {
        put(PENDING_REFERRAL_CODE, code);
    }

    public void setPendingVoucher(String voucher) {
        put(PENDING_VOUCHER, voucher);
    }

    public void setVoucherScanned(boolean scanned) {
        put(VOUCHER_SCANNED, scanned);
    }

    /** The admin's approval of the account (is_approved, 1 = approved). */
    public void setApproved(int approved) {
        put(APPROVED, approved);
    }

    public void setApprovalStatus(int approved) {
        setApproved(approved);
    }

    public void setEbirrUser(int ebirrUser) {
        put(EBIRR_USER, ebirrUser);
    }

    public void setNewRegistration(boolean newRegistration) {
        put(NEW_REGISTRATION, newRegistration);
    }

    /** The app language code ("en", "am", "ar", ...), "en" until one is chosen. */
    public String getLanguage() {
        // "en" when no language has been chosen.
        return string(LANGUAGE, "en");
    }

    public void setLanguage(String language) {
        put(LANGUAGE, language);
    }

    public String getLanguageCode() {
        return getLanguage();
    }

    public void setLanguageCode(String language) {
        setLanguage(language);
    }

    public void putLanguageCode(String language) {
        setLanguage(language);
    }

    // ---- server settings -------------------------------------------------------------------

    /** Whether logging in sends an OTP by SMS (userSms). */
    public void setUserSms(boolean userSms) {
        put(USER_SMS, userSms);
    }

    public boolean isOtpEnabled() {
        // Defaults to true, so OTP by SMS counts as on until the server's settings have been
        // stored with setUserSms.
        return bool(USER_SMS, true);
    }

    public void setContactUsEmail(String email) {
        put(CONTACT_US_EMAIL, email);
    }

    public String getAdminEmail() {
        // Reads the key written by setContactUsEmail.
        return string(CONTACT_US_EMAIL, "");
    }

    public void setScheduledRequestPreStartMinute(int minutes) {
        put(SCHEDULED_PRE_START_MINUTE, minutes);
    }

    /** The Google API key the server hands out (android_user_app_google_key). */
    public void setGoogleKey(String key) {
        put(GOOGLE_KEY, key);
    }

    public String getGoogleServerKey() {
        // "" until the server's key has been stored. Every Google key alias below reads this one
        // value.
        return string(GOOGLE_KEY, "");
    }

    public String getGoogleMapsKey() {
        return getGoogleServerKey();
    }

    public String getGoogleMapKey() {
        return getGoogleServerKey();
    }

    public String getGoogleApiKey() {
        return getGoogleServerKey();
    }

    public String getApiKey() {
        return getGoogleServerKey();
    }

    public void setUserMilesOnRegistration(int miles) {
        put(USER_MILES_ON_REGISTRATION, miles);
    }

    public int getMilesCount() {
        // This getter and getUnlockMiles default to 0 when the server has sent nothing.
        return integer(USER_MILES_ON_REGISTRATION, 0);
    }

    public void setTripsToUnlockMiles(int trips) {
        put(TRIPS_TO_UNLOCK_MILES, trips);
    }

    public int getUnlockMiles() {
        return integer(TRIPS_TO_UNLOCK_MILES, 0);
    }

    public void setIsUserMilesOnRegistration(boolean enabled) {
        put(IS_USER_MILES_ON_REGISTRATION, enabled);
    }

    public boolean isMilesEnabled() {
        return bool(IS_USER_MILES_ON_REGISTRATION, false);
    }

    public void setMapsUseFrom(int mapsUseFrom) {
        put(MAPS_USE_FROM, mapsUseFrom);
    }

    public void setPointsEnabled(boolean enabled) {
        put(POINTS_ENABLED, enabled);
    }

    public boolean isPointsEnabled() {
        return bool(POINTS_ENABLED, false);
    }

    /** The money value of one point (mile). */
    public void setPointValue(int value) {
        // The int is widened to a float. This is exact for magnitudes up to 16,777,216, beyond
        // which nearby ints collapse to one float.
        put(POINT_VALUE, (float) value);
    }

    public float getPointValue() {
        // Returns 0 when unset, so any amount multiplied by it is 0 until settings arrive.
        return number(POINT_VALUE, 0f);
    }

    public float getPointRate() {
        return getPointValue();
    }

    public float getMilesMultiplier() {
        return getPointValue();
    }

    /** Where mobile cards come from: 0 vouchers, otherwise direct airtime top-up. */
    public void setMobileCardFrom(int from) {
        put(MOBILE_CARD_FROM, from);
    }

    public int getAirtimeTopUpMode() {
        // The default 0 selects the voucher mode described on setMobileCardFrom.
        return integer(MOBILE_CARD_FROM, 0);
    }

    public int getExchangeMode() {
        return getAirtimeTopUpMode();
    }

    /** The place search to use: 1 or 2 (autocomplete_map_from). */
    public void setAutocompleteMapFrom(int from) {
        put(AUTOCOMPLETE_MAP_FROM, from);
    }

    public int getAutocompleteType() {
        // Defaults to 1, the first of the two documented choices.
        return integer(AUTOCOMPLETE_MAP_FROM, 1);
    }

    public int getSearchType() {
        return getAutocompleteType();
    }

    public void setAutocompleteSwitchToGoogle(boolean switchToGoogle) {
        put(AUTOCOMPLETE_SWITCH_TO_GOOGLE, switchToGoogle);
    }

    public boolean isGoogleSearchEnabled() {
        return bool(AUTOCOMPLETE_SWITCH_TO_GOOGLE, false);
    }

    public void setLocationSaveAllowed(boolean allowed) {
        put(LOCATION_SAVE_ALLOWED, allowed);
    }

    public boolean isLocationSavingEnabled() {
        return bool(LOCATION_SAVE_ALLOWED, false);
    }

    /** The shake-and-win lottery (is_lottery). */
    public void setLottery(boolean lottery) {
        put(LOTTERY, lottery);
    }

    public boolean isShakeEnabled() {
        return bool(LOTTERY, false);
    }

    public boolean isShakeVisible() {
        return isShakeEnabled();
    }

    public void setReferralBonusToUser(int bonus) {
        put(REFERRAL_BONUS_TO_USER, bonus);
    }

    /** Whether trips can be scheduled for later (user_schedule_trip). */
    public void setUserScheduleTrip(boolean enabled) {
        put(USER_SCHEDULE_TRIP, enabled);
    }

    public boolean isRideLaterEnabled() {
        return bool(USER_SCHEDULE_TRIP, false);
    }

    /**
     * Returns the ride-later flag; the name does not match what it reads.
     */
    public boolean getMenuSettings() {
        return isRideLaterEnabled();
    }

    public void setAllowCashOut(boolean allowed) {
        put(ALLOW_CASH_OUT, allowed);
    }

    public boolean isCashOutEnabled() {
        return bool(ALLOW_CASH_OUT, false);
    }

    public void setUserBundleConversion(boolean enabled) {
        put(USER_BUNDLE_CONVERSION, enabled);
    }

    public boolean isBundleExchangeEnabled() {
        return bool(USER_BUNDLE_CONVERSION, false);
    }

    public void setUserTransferMiles(boolean enabled) {
        put(USER_TRANSFER_MILES, enabled);
    }

    public boolean isTransferEnabled() {
        return bool(USER_TRANSFER_MILES, false);
    }

    public void setUserTransferMilesToDriver(boolean enabled) {
        put(USER_TRANSFER_MILES_TO_DRIVER, enabled);
    }

    /**
     * Reads whether miles may be transferred to a driver, as a boolean.
     */
    public boolean getTransferType() {
        return bool(USER_TRANSFER_MILES_TO_DRIVER, false);
    }

    public void setUseInAppCall(boolean enabled) {
        put(USE_IN_APP_CALL, enabled);
    }

    public boolean isCallEnabled() {
        return bool(USE_IN_APP_CALL, false);
    }

    public void setUserEmergencyHelp(boolean enabled) {
        put(USER_EMERGENCY_HELP, enabled);
    }

    public boolean isSosAllowed() {
        return bool(USER_EMERGENCY_HELP, false);
    }

    public boolean getMenuFlags() {
        // Returns the emergency-help flag, the same value as isSosAllowed.
        return isSosAllowed();
    }

    /** Whether the emergency-contacts option is offered (the menu lists it; see AppUtils.buildMenuItems). */
    public boolean getEmergencyMessage() {
        // Reads the key written by setEmergencyContactAvailable, false until that is called.
        return bool(EMERGENCY_CONTACT_AVAILABLE, false);
    }

    public void setTypeSenseQueryLimit(int limit) {
        put(TYPE_SENSE_QUERY_LIMIT, limit);
    }

    public int getSearchResultLimit() {
        // Defaults to 10 results and 3 characters (getMinSearchLength) until the server sends its
        // own values.
        return integer(TYPE_SENSE_QUERY_LIMIT, 10);
    }

    public void setAutoCompleteFilterLength(int length) {
        put(AUTO_COMPLETE_FILTER_LENGTH, length);
    }

    public int getMinSearchLength() {
        return integer(AUTO_COMPLETE_FILTER_LENGTH, 3);
    }

    /** The drawer menu as the server sends it (app_menus, a JSON array's text). */
    public void setAppMenus(String menus) {
        put(APP_MENUS, menus);
    }

    public String getMenuItemsJson() {
        // Defaults to "[]", so parsing an unset value gives an empty array rather than failing on
        // null.
        return string(APP_MENUS, "[]");
    }

    public void setInAppCallDuration(int duration) {
        put(IN_APP_CALL_DURATION, duration);
    }

    /** The eBirr payment options (ebirr_options, a JSON array's text of {name, code}). */
    public void setEbirrOptions(String options) {
        put(EBIRR_OPTIONS, options);
    }

    public String getPaymentOptionsJson() {
        // Also defaults to "[]", an empty option list.
        return string(EBIRR_OPTIONS, "[]");
    }

    public void setPreOrdersAvailable(boolean available) {
        put(PRE_ORDERS_AVAILABLE, available);
    }

    public void setEmergencyContactAvailable(boolean available) {
        put(EMERGENCY_CONTACT_AVAILABLE, available);
    }

    // ---- city --------------------------------------------------------------------------------

    public void setCityId(String cityId) {
        put(CITY_ID, cityId);
    }

    public String getCityId() {
        return string(CITY_ID, "");
    }

    public void setCityName(String cityName) {
        put(CITY_NAME, cityName);
    }

    public void setUserCity(String city) {
        setCityName(city);
    }

    public String getCityName() {
        return string(CITY_NAME, "");
    }

    public String getCity() {
        return getCityName();
    }

    public void setCountryName(String countryName) {
        put(COUNTRY_NAME, countryName);
    }

    /** The place-search collection, one per country. */
    public String getCollectionName() {
        // Reads the country name stored by setCountryName; the country name is the collection
        // name.
        return string(COUNTRY_NAME, "");
    }

    /** The city's currency (city_currency). */
    public void setCityCurrency(String currency) {
        put(CITY_CURRENCY, currency);
    }

    public String getCurrency() {
        // Every currency alias below returns this one text, "" until a city has been stored.
        return string(CITY_CURRENCY, "");
    }

    public String getCurrencyCode() {
        return getCurrency();
    }

    public String getWalletCurrency() {
        return getCurrency();
    }

    public String getCurrencySymbol() {
        return getCurrency();
    }

    public String getCurrencySign() {
        return getCurrency();
    }

    /** The city's exchange rate: prices are multiplied by it; 1 until the city sends one. */
    public void setCityExchangeRate(double rate) {
        // The double is narrowed to a float. For example, 1.1 is stored as the nearest float, and
        // getRate then returns 1.100000023841858.
        put(CITY_EXCHANGE_RATE, (float) rate);
    }

    public float getCurrencyRate() {
        // The default 1 leaves prices unchanged until a city rate is stored.
        return number(CITY_EXCHANGE_RATE, 1f);
    }

    public double getRate() {
        return getCurrencyRate();
    }

    public double getExchangeRate() {
        return getCurrencyRate();
    }

    public void setPaymentModeCard(int mode) {
        put(PAYMENT_MODE_CARD, mode);
    }

    public int getCardStatus() {
        // Cash and card modes both default to 0 until the city sends them.
        return integer(PAYMENT_MODE_CARD, 0);
    }

    public int getPaymentCardCount() {
        return getCardStatus();
    }

    public void setPaymentModeCash(int mode) {
        put(PAYMENT_MODE_CASH, mode);
    }

    public int getCashStatus() {
        return integer(PAYMENT_MODE_CASH, 0);
    }

    public int getPaymentCashCount() {
        return getCashStatus();
    }

    public void setPromoApplyForCard(int apply) {
        put(PROMO_APPLY_FOR_CARD, apply);
    }

    public void setPromoApplyForCash(int apply) {
        put(PROMO_APPLY_FOR_CASH, apply);
    }

    /** The city's call centre (hqcallcenter), the number every support call dials. */
    public void setHqCallCenter(String number) {
        put(HQ_CALL_CENTER, number);
    }

    public String getCallCenterNumber() {
        // "" until a city is stored. All four support-number aliases read this key.
        return string(HQ_CALL_CENTER, "");
    }

    public String getContactNumber() {
        return getCallCenterNumber();
    }

    public String getCompanyPhone() {
        return getCallCenterNumber();
    }

    public String getSosNumber() {
        return getCallCenterNumber();
    }

    /** 1 when a trip may be requested without a destination (skip_destination). */
    public void setSkipDestination(int skip) {
        put(SKIP_DESTINATION, skip);
    }

    public int getDropOffOptional() {
        // Defaults to 0, so a destination is needed until the city sends 1.
        return integer(SKIP_DESTINATION, 0);
    }

    public int getDestinationLaterSetting() {
        return getDropOffOptional();
    }

    /** Promo vouchers (scanned QR codes) are active in the city. */
    public void setPromoVoucherActive(boolean active) {
        put(PROMO_VOUCHER_ACTIVE, active);
    }

    public boolean isScanEnabled() {
        return bool(PROMO_VOUCHER_ACTIVE, false);
    }

    public void setUserWeeklyGoals(boolean enabled) {
        put(USER_WEEKLY_GOALS, enabled);
    }

    public boolean isWeeklyGoalsEnabled() {
        return bool(USER_WEEKLY_GOALS, false);
    }

    public boolean isShowGoals() {
        return isWeeklyGoalsEnabled();
    }

    public boolean isOffersEnabled() {
        return isWeeklyGoalsEnabled();
    }

    public boolean isOfferEnabled() {
        return isWeeklyGoalsEnabled();
    }

    public void setCompletedTrips(int trips) {
        put(COMPLETED_TRIPS, trips);
    }

    public int getCompletedTrips() {
        // Defaults to 0. getTripCount reads the same value.
        return integer(COMPLETED_TRIPS, 0);
    }

    public int getTripCount() {
        return getCompletedTrips();
    }

    public void setWeeklyGoalId(String goalId) {
        put(WEEKLY_GOAL_ID, goalId);
    }

    public String getWeeklyGoalId() {
        return string(WEEKLY_GOAL_ID, "");
    }

    public void putGoal(String goal) {
        setWeeklyGoalId(goal);
    }

    /** Referral is open in the user's country (country_detail.is_referral). */
    public void setCountryReferralEnabled(boolean enabled) {
        put(COUNTRY_REFERRAL, enabled);
    }

    public boolean isReferralEnabled() {
        // Country-level referral (a boolean) is kept apart from the user's int referral state
        // under REFERRAL.
        return bool(COUNTRY_REFERRAL, false);
    }

    /** Whether the city offers the extra services (a service is ready). */
    public void setServiceEnabled(boolean enabled) {
        put(SERVICE_ENABLED, enabled);
    }

    public boolean isServicesEnabled() {
        return bool(SERVICE_ENABLED, false);
    }

    public boolean isServiceListEnabled() {
        return isServicesEnabled();
    }

    /** The city's time zone id; the device's own zone when none is stored. */
    public String getTimeZone() {
        // The fallback is looked up on each call, so a device zone change shows up at once when
        // nothing is stored.
        return string(TIME_ZONE, java.util.TimeZone.getDefault().getID());
    }

    public void setTypeListResponse(String response) {
        put(TYPE_LIST_RESPONSE, response);
    }

    // ---- trip --------------------------------------------------------------------------------

    /** The running trip's id; null when there is none. */
    public String getTripId() {
        return string(TRIP_ID, null);
    }

    /**
     * Stores the id even when it is null or empty. A null id removes the key.
     */
    public void setTripId(String tripId) {
        put(TRIP_ID, tripId);
        // Clearing the id also resets the running flag to 0, so isTripActive turns false together
        // with it. A non-empty id leaves the flag as it was.
        if (TextUtils.isEmpty(tripId)) {
            put(TRIP_RUNNING, 0);
        }
    }

    public String getCurrentTripId() {
        return getTripId();
    }

    public void setCurrentTripId(String tripId) {
        setTripId(tripId);
    }

    public void setCurrentTrip(String tripId) {
        setTripId(tripId);
    }

    /** The pending trip request's id. */
    public void setRequestId(String requestId) {
        put(REQUEST_ID, requestId);
    }

    public void setTripRequestId(String requestId) {
        setRequestId(requestId);
    }

    public void setCurrentRequest(String requestId) {
        setRequestId(requestId);
    }

    public void setScheduleTripId(String tripId) {
        put(SCHEDULE_TRIP_ID, tripId);
    }

    public String getProviderId() {
        return string(PROVIDER_ID, null);
    }

    public void setProviderId(String providerId) {
        put(PROVIDER_ID, providerId);
    }

    public String getFavouriteProviderId() {
        return string(FAVOURITE_PROVIDER_ID, "");
    }

    /** 1 while a trip runs (set when the trip starts). */
    public void markTripStarted() {
        // Writes 1, the only value isTripActive treats as running.
        put(TRIP_RUNNING, 1);
    }

    public int getIsTripRunning() {
        return integer(TRIP_RUNNING, 0);
    }

    public boolean isTripActive() {
        // Compares with 1 exactly, so 0, or any other stored number, reads as not running.
        return getIsTripRunning() == 1;
    }

    public boolean isRideEnabled() {
        return isTripActive();
    }

    public String getTripData() {
        return string(TRIP_DATA, "");
    }

    /** The index of the fare estimate the user picked. */
    public void setEstimationIndex(int index) {
        put(ESTIMATION_INDEX, index);
    }

    public int getIndex() {
        // Defaults to 0, the first estimate.
        return integer(ESTIMATION_INDEX, 0);
    }

    public void putEstimatedFare(double fare) {
        // Kept as text, so the double round-trips through decimal without loss.
        put(ESTIMATED_FARE, fare);
    }

    public void setDeliveryPrice(double fare) {
        putEstimatedFare(fare);
    }

    public void putDiscountFare(double fare) {
        put(DISCOUNT_FARE, fare);
    }

    public void setDiscountPrice(double fare) {
        putDiscountFare(fare);
    }

    public int getCardMode() {
        return integer(CARD_MODE, 0);
    }

    public void putCardMode(int mode) {
        put(CARD_MODE, mode);
    }

    public void setAutoAnswer(boolean autoAnswer) {
        put(AUTO_ANSWER, autoAnswer);
    }

    public boolean isCallInProgress() {
        // Defaults to false when nothing is stored.
        return bool(CALL_IN_PROGRESS, false);
    }

    public void setInFeedback(boolean inFeedback) {
        put(IN_FEEDBACK, inFeedback);
    }

    // ---- screens and services ----------------------------------------------------------------

    /**
     * The screen the app is on: "FMAP" (the map), "TMAP" (a trip on the map), "OTHER", "MAIN",
     * "SPLASH".
     */
    public String getCurrentScreen() {
        // "" until a screen is stored. The many screen, page and mode aliases below all read and
        // write this key.
        return string(CURRENT_SCREEN, "");
    }

    public void setCurrentScreen(String screen) {
        put(CURRENT_SCREEN, screen);
    }

    public void putCurrentScreen(String screen) {
        setCurrentScreen(screen);
    }

    public void setActiveScreen(String screen) {
        setCurrentScreen(screen);
    }

    public void setLastScreen(String screen) {
        setCurrentScreen(screen);
    }

    public void setNextScreen(String screen) {
        setCurrentScreen(screen);
    }

    public void putCurrentPage(String screen) {
        setCurrentScreen(screen);
    }

    public String getFromPage() {
        return getCurrentScreen();
    }

    public String getFrompage() {
        return getCurrentScreen();
    }

    public void putFromPage(String screen) {
        setCurrentScreen(screen);
    }

    public String getMapMode() {
        return getCurrentScreen();
    }

    public void setMapMode(String screen) {
        setCurrentScreen(screen);
    }

    public String getHomeMode() {
        return getCurrentScreen();
    }

    public void setMapType(String screen) {
        setCurrentScreen(screen);
    }

    public void setScreenMode(String screen) {
        setCurrentScreen(screen);
    }

    public void setLoginMethod(String screen) {
        // setLoginMethod also writes the current-screen key, so it replaces whatever screen was
        // stored.
        setCurrentScreen(screen);
    }

    /** The service picked on the map: "Taxi", "Delivery", "Food", "Service", ... */
    public String getSelectedService() {
        // "" until a service is picked. getServiceType reads the same key.
        return string(SELECTED_SERVICE, "");
    }

    public void putSelectedService(String service) {
        put(SELECTED_SERVICE, service);
    }

    public void setSelectedServiceType(String service) {
        putSelectedService(service);
    }

    public String getServiceType() {
        return getSelectedService();
    }

    public void setServiceTitle(String title) {
        put(SERVICE_TITLE, title);
    }

    /** A service (not the plain taxi) was opened from the map. */
    public void putFromService(boolean fromService) {
        put(FROM_SERVICE, fromService);
    }

    public boolean isServiceSelected() {
        // Defaults to false, meaning the plain taxi flow.
        return bool(FROM_SERVICE, false);
    }

    public boolean isServiceMode() {
        return isServiceSelected();
    }

    public void setStoreSelected(boolean selected) {
        put(STORE_SELECTED, selected);
    }

    public int getMilesDialogShown() {
        // An int counter or flag with default 0.
        return integer(MILES_DIALOG_SHOWN, 0);
    }

    public void setMilesDialogShown(int shown) {
        put(MILES_DIALOG_SHOWN, shown);
    }

    public void setSelectedPosition(int position) {
        put(SELECTED_POSITION, position);
    }

    public void setFirstTime(boolean firstTime) {
        put(FIRST_TIME, firstTime);
    }

    public void setSplashShown(boolean shown) {
        put(SPLASH_SHOWN, shown);
    }

    public void setRequestPending(boolean pending) {
        put(REQUEST_PENDING, pending);
    }

    public void setMapActive(boolean active) {
        put(MAP_ACTIVE, active);
    }

    /** Whether the app asks the user to switch location on; on until the user declines. */
    public boolean isLocationDialogEnabled() {
        // Defaults to true, so the prompt is shown until setLocationDialogEnabled(false) is
        // stored.
        return bool(LOCATION_DIALOG_ENABLED, true);
    }

    public void setLocationDialogEnabled(boolean enabled) {
        put(LOCATION_DIALOG_ENABLED, enabled);
    }

    public boolean isLocationPromptEnabled() {
        return isLocationDialogEnabled();
    }

    public boolean isLocationRequired() {
        return isLocationDialogEnabled();
    }

    public boolean isUserLocationRequired() {
        return isLocationDialogEnabled();
    }

    public void putNotificationPermissionAsked(boolean asked) {
        put(NOTIFICATION_PERMISSION_ASKED, asked);
    }

    public boolean isHandled() {
        // Reads whether notification permission was already asked, default false.
        return bool(NOTIFICATION_PERMISSION_ASKED, false);
    }

    public void putPromotionsOpened(boolean opened) {
        put(PROMOTIONS_OPENED, opened);
    }

    /** 1 while the chat screen is open, 0 otherwise (chat pushes then notify). */
    public void setChatScreenState(int state) {
        put(CHAT_SCREEN_STATE, state);
    }

    public int getChatWindowState() {
        // Defaults to 0, the chat-closed state.
        return integer(CHAT_SCREEN_STATE, 0);
    }

    public void setUseCurrentLocation(boolean use) {
        put(USE_CURRENT_LOCATION, use);
    }

    public boolean isBottomSheetEnabled() {
        // Defaults to true, unlike the other sheet flags, which default to false.
        return bool(BOTTOM_SHEET_ENABLED, true);
    }

    public boolean isBottomSheetHidden() {
        return bool(BOTTOM_SHEET_HIDDEN, false);
    }

    public boolean isDriverMode() {
        return bool(DRIVER_MODE, false);
    }

    public boolean isInfoSheetEnabled() {
        return bool(INFO_SHEET_ENABLED, false);
    }

    public String getInfoTitle() {
        return string(INFO_TITLE, "");
    }

    public String getInfoSubtitle() {
        return string(INFO_SUBTITLE, "");
    }

    public boolean shouldShowTutorial() {
        return bool(SHOW_TUTORIAL, false);
    }

    public void setLotteryInProgress(boolean inProgress) {
        put(LOTTERY_IN_PROGRESS, inProgress);
    }

    // ---- last known location and saved places ----------------------------------------------

    public void setLatitude(double latitude) {
        // Written as text, the same way put(String, double) writes, so decimal and getLatitude can
        // both read it.
        put(LATITUDE, String.valueOf(latitude));
    }

    public void setLongitude(double longitude) {
        put(LONGITUDE, String.valueOf(longitude));
    }

    public String getLatitude() {
        // Returns the raw stored text, "0" when absent. Callers parse it themselves.
        return string(LATITUDE, "0");
    }

    public String getLongitude() {
        return string(LONGITUDE, "0");
    }

    /** The last stored location, or null when none was stored. */
    public LatLng getSavedLocation() {
        // Both keys must exist. A lone latitude gives null, not a half-filled location.
        if (!preferences.contains(LATITUDE) || !preferences.contains(LONGITUDE)) {
            return null;
        }
        // Text that does not parse falls back to 0 for that coordinate only.
        return new LatLng(decimal(LATITUDE, 0), decimal(LONGITUDE, 0));
    }

    /** The last stored location, or (0, 0) when none was stored (never null: callers read its fields). */
    public LatLng getLastLocation() {
        LatLng saved = getSavedLocation();
        // (0, 0) is returned both when nothing is stored and when a stored (0, 0) is read back, so
        // callers cannot tell the two apart.
        return saved != null ? saved : new LatLng(0, 0);
    }

    public String getHomeAddress() {
        return string(HOME_ADDRESS, "");
    }

    public void setHomeAddress(String address) {
        put(HOME_ADDRESS, address);
    }

    /** The saved home place as shown in the settings (the stored address). */
    public String getHomeDisplayName() {
        return getHomeAddress();
    }

    public String getWorkAddress() {
        return string(WORK_ADDRESS, "");
    }

    public void setWorkAddress(String address) {
        put(WORK_ADDRESS, address);
    }

    /** The saved work place as shown in the settings (the stored address). */
    public String getWorkDisplayName() {
        return getWorkAddress();
    }

    // ---- sounds and notifications -----------------------------------------------------------

    public boolean isTripStatusSoundOn() {
        // All three sound settings default to on.
        return bool(TRIP_STATUS_SOUND, true);
    }

    public void setTripStatusSound(boolean on) {
        put(TRIP_STATUS_SOUND, on);
    }

    public boolean isBulletinSoundEnabled() {
        return isTripStatusSoundOn();
    }

    public boolean isDriverArrivedSoundOn() {
        return bool(DRIVER_ARRIVED_SOUND, true);
    }

    public void setDriverArrivedSound(boolean on) {
        put(DRIVER_ARRIVED_SOUND, on);
    }

    public boolean isArrivedSoundEnabled() {
        return isDriverArrivedSoundOn();
    }

    public boolean isPushNotificationSoundOn() {
        return bool(PUSH_NOTIFICATION_SOUND, true);
    }

    public void setPushNotificationSound(boolean on) {
        put(PUSH_NOTIFICATION_SOUND, on);
    }

    public boolean isNotificationAlertEnabled() {
        return isPushNotificationSoundOn();
    }

    // ---- points exchange ---------------------------------------------------------------------

    public boolean isAtmSaved() {
        // Defaults to false until putAtmSaved(true) is stored.
        return bool(ATM_SAVED, false);
    }

    public void putAtmSaved(boolean saved) {
        put(ATM_SAVED, saved);
    }

    public void putAtmNumber(String number) {
        put(ATM_NUMBER, number);
    }

    public String getAtmNumber() {
        return string(ATM_NUMBER, "");
    }

    // ---- eBirr wallet ------------------------------------------------------------------------

    /** The eBirr gateway's base address, ending with "/": the chosen payment option's (setPaymentUrl). */
    public String getBaseUrl() {
        // Lookup order: the payment option's URL, then EBIRR_BASE_URL, then
        // DEFAULT_EBIRR_BASE_URL. With nothing stored, the default is returned. After
        // setPaymentUrl(u), u is returned whatever else is stored.
        return string(PAYMENT_URL, string(EBIRR_BASE_URL, DEFAULT_EBIRR_BASE_URL));
    }

    public String getSessionId() {
        // The eBirr ids all default to "" when unset.
        return string(EBIRR_SESSION_ID, "");
    }

    public void setSessionId(String sessionId) {
        put(EBIRR_SESSION_ID, sessionId);
    }

    public String getSubscriptionId() {
        return string(EBIRR_SUBSCRIPTION_ID, "");
    }

    public void setSubscriptionId(String subscriptionId) {
        put(EBIRR_SUBSCRIPTION_ID, subscriptionId);
    }

    public String getCustomerId() {
        return string(EBIRR_CUSTOMER_ID, "");
    }

    public void setCustomerId(String customerId) {
        put(EBIRR_CUSTOMER_ID, customerId);
    }

    public String getAccountId() {
        return string(EBIRR_ACCOUNT_ID, "");
    }

    public void setAccountId(String accountId) {
        put(EBIRR_ACCOUNT_ID, accountId);
    }

    /** 1 once the user is registered with eBirr. */
    public int getRegistrationStatus() {
        // Defaults to 0, not registered.
        return integer(EBIRR_REGISTRATION_STATUS, 0);
    }

    public void setRegistrationStatus(int status) {
        put(EBIRR_REGISTRATION_STATUS, status);
    }

    public void setPaymentUrl(String url) {
        put(PAYMENT_URL, url);
    }

    public void setPaymentName(String name) {
        put(PAYMENT_NAME, name);
    }

    // ---- mart --------------------------------------------------------------------------------

    /**
     * The token that names the user's store cart on the server: the random device id the stores
     * screen stores once, until a placed order starts a new cart with a new token.
     */
    public String getCartUniqueToken() {
        // A stored cart token wins. Otherwise the device id is used, and "" if that is absent too.
        // Clearing the device id therefore changes the token of a cart that never had its own.
        return string(CART_UNIQUE_TOKEN, string(DEVICE_ID, ""));
    }

    public void setCartUniqueToken(String token) {
        put(CART_UNIQUE_TOKEN, token);
    }

    public String getCartToken() {
        return getCartUniqueToken();
    }

    /** The number of lines in the store cart, as the text the cart badge shows. */
    public void setCartCount(String count) {
        put(CART_COUNT, count);
    }

    public void setCartCount(int count) {
        // For example, 3 is stored as "3", keeping CART_COUNT a String for getCartCount.
        setCartCount(String.valueOf(count));
    }

    public String getCartCount() {
        // "0" when no count has been stored.
        return string(CART_COUNT, "0");
    }

    public boolean isCartPending() {
        return bool(CART_PENDING, false);
    }

    public void setCartPending(boolean pending) {
        put(CART_PENDING, pending);
    }

    public void setCartEmpty(boolean empty) {
        put(CART_EMPTY, empty);
    }

    /**
     * setCartDirty and setCartSynced write the same boolean to CART_EMPTY.
     */
    public void setCartDirty(boolean empty) {
        setCartEmpty(empty);
    }

    public void setCartSynced(boolean empty) {
        setCartEmpty(empty);
    }

    /** An order was created from the cart and its payment is not through yet. */
    public boolean isOrderCreated() {
        // Reads the key written by setCheckoutPending.
        return bool(CHECKOUT_PENDING, false);
    }

    public void setCheckoutPending(boolean pending) {
        put(CHECKOUT_PENDING, pending);
    }

    /** The cart holds items of one store only. */
    public boolean isSingleStoreCart() {
        return bool(SINGLE_STORE_CART, false);
    }

    public void setSingleStoreCart(boolean single) {
        put(SINGLE_STORE_CART, single);
    }

    public boolean isStoreCheckEnabled() {
        return isSingleStoreCart();
    }

    public boolean isStoreLocked() {
        return bool(STORE_LOCKED, false);
    }

    public void setLastOrderTime(String time) {
        put(LAST_ORDER_TIME, time);
    }

    public void setPaymentOptions(String options) {
        put(MART_PAYMENT_OPTIONS, options);
    }

    public int getPaymentMode() {
        // Defaults to 0 when no payment mode is stored.
        return integer(MART_PAYMENT_MODE, 0);
    }

    public boolean isFoodMode() {
        return bool(FOOD_STORE, false);
    }

    public void setFoodStore(boolean food) {
        put(FOOD_STORE, food);
    }

    public void setFoodStore(Boolean food) {
        // A null Boolean is stored as false.
        setFoodStore(food != null && food.booleanValue());
    }

    /** The picked store's delivery fare before its discount; 0 when no discount applies. */
    public void setOriginalFare(double fare) {
        put(ORIGINAL_FARE, fare);
    }

    public String getOriginalPrice() {
        // Returns the double's text, for example 45.5 gives "45.5", and "0.0" when unset or
        // unparsable.
        return String.valueOf(decimal(ORIGINAL_FARE, 0));
    }

    /** The picked store's delivery fare. */
    public void setFinalFare(double fare) {
        put(FINAL_FARE, fare);
    }

    public String getPrice() {
        // Same format as getOriginalPrice: 0 gives "0.0".
        return String.valueOf(decimal(FINAL_FARE, 0));
    }

    /** The order last opened from the history, shown on the feedback screen. */
    public void setOrderDate(String date) {
        put(ORDER_DATE, date);
    }

    public String getOrderDate() {
        return string(ORDER_DATE, "");
    }

    public void setOrderTotal(String total) {
        put(ORDER_TOTAL, total);
    }

    public String getOrderPrice() {
        // Reads the key written by setOrderTotal and setOrderTotalPrice.
        return string(ORDER_TOTAL, "");
    }

    public void setOrderTotalPrice(String total) {
        setOrderTotal(total);
    }

    public void putOrderQuantity(String quantity) {
        put(ORDER_QUANTITY, quantity);
    }

    public void setStoreName(String name) {
        put(STORE_NAME, name);
    }

    public void putStoreName(String name) {
        setStoreName(name);
    }

    public String getStoreName() {
        // "" until a store name is stored. getRestaurantName reads the same key.
        return string(STORE_NAME, "");
    }

    public String getRestaurantName() {
        return getStoreName();
    }

    public void setStoreImage(String url) {
        put(STORE_IMAGE, url);
    }

    public String getOrderImage() {
        // Reads the store image key, so it returns the picked store's image.
        return string(STORE_IMAGE, "");
    }

    public void setSelectedColor(String color) {
        put(SELECTED_COLOR, color);
    }

    public String getColor() {
        return string(SELECTED_COLOR, "");
    }

    public void setSelectedSize(String size) {
        put(SELECTED_SIZE, size);
    }

    public String getSize() {
        return string(SELECTED_SIZE, "");
    }

    public void setPendingValue(String value) {
        put(PENDING_VALUE, value);
    }

    /** Whether images (products, stores) are loaded; on unless switched off. */
    public boolean isImagesEnabled() {
        // Defaults to true. Every image alias below reads this one key.
        return bool(LOAD_IMAGES, true);
    }

    public boolean isImageLoadingEnabled() {
        return isImagesEnabled();
    }

    public boolean isLoadImages() {
        return isImagesEnabled();
    }

    public boolean isLoadImagesEnabled() {
        return isImagesEnabled();
    }

    public boolean shouldLoadImages() {
        return isImagesEnabled();
    }

    public boolean isShowImage() {
        return isImagesEnabled();
    }

    public boolean isShowProductImages() {
        return isImagesEnabled();
    }

    public boolean isShowDeliveryImages() {
        // Same value as isImagesEnabled.
        return isImagesEnabled();
    }
}
