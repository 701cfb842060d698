/*
 * Turns JSON replies from the ride server, and from geocoding and distance lookups, into app
 * state. Each parse method reads one reply shape and writes the result to one of three places:
 * shared singletons (DriverInfo, Trip, CurrentTrip, AppState), AppPreferences, or a list the
 * caller passes in. It reports the outcome as a boolean or a returned object. One eagerly built
 * instance holds shared date and number formatters, two reusable route lists, and the preferences,
 * location database and context that initialize must supply before any instance method that
 * touches them runs. Most methods require success true, read optional keys behind has checks and
 * required keys with get calls, and on a JSON or date parse exception log it and return a failure
 * value, keeping whatever they had already written. checkResponseError screens replies for
 * session-ending error codes, and the methods after the divider forward to the main parsers under
 * other names.
 */
package app.network2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.renlaro.rider.MainActivity;
import com.renlaro.rider.mart.models.datamodels.PaymentOptions;
import com.renlaro.rider.mart.models.datamodels.TipPayemnts;
import com.renlaro.rider.mart.models.responsemodels.EAdsResponse;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import app.models.AppNotification;
import models.CityType;
import app.models.CurrentTrip;
import models.DeliveryType;
import data.DriverInfo;
import app.models.EmergencyContact;
import app.models.EmergencyType;
import app.models.FavouriteDriver2;
import models.GoalItem;
import models.PaymentGateway2;
import models.Offer;
import models.Promotion;
import app.models.RecentLocation;
import app.models.ServiceItem;
import app.models.Trip;
import app.model.WalletTransaction;

import app.map.MapFragment;
import state.AppState;
import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.LocationDb;

public class ResponseParser {
    /**
     * Built when the class loads, so getInstance never returns null. Its prefs, context and
     * locationDb stay null until initialize runs. The static helpers isSuccess(String,int),
     * parseChats and parseContacts also work through this same object, so they need initialize
     * too.
     */
    private static ResponseParser instance = new ResponseParser();
    /**
     * Reused by every parseCurrentTrip call whose trip carries estimated_path: the list is
     * cleared, refilled with two-element arrays of latitude then longitude, and this same list
     * object is passed to DriverInfo. A reply without the key leaves the previous contents in
     * place.
     */
    private List<double[]> estimatedPath = new ArrayList<>();
    /**
     * Handled the same way as estimatedPath, but filled from provider_to_user_path.
     */
    private List<double[]> providerToUserPath = new ArrayList<>();
    /**
     * The pattern quotes Z as literal text, so no zone is read from the string. The parsers set
     * this formatter to UTC before parsing so that a reply time ending in Z is read as UTC.
     * Because the object is shared, that zone setting stays on it after the call returns.
     */
    public SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Output formats like this one never get a zone set here, so they render in the device's
     * default zone. For example, a time parsed as 10:30 UTC shows as 13:30:00 on a device at
     * UTC+3.
     */
    public SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Used only to parse the time part of wallet tranDate strings, which hourMinuteFormat then
     * renders.
     */
    public SimpleDateFormat shortDateTimeFormat = new SimpleDateFormat("dd/MM/yy hh:mm:ss");
    public SimpleDateFormat dayDateFormat = new SimpleDateFormat("E,dd MMM yyyy");
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public SimpleDateFormat usDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
    /**
     * Pinned to the US locale, so wallet dates parse and format with the same digits whatever the
     * device language. The same object both parses tranDate and formats the stored date.
     */
    public SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd/MM/yy", Locale.US);
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    public SimpleDateFormat amPmFormat = new SimpleDateFormat("h:mm a");
    public SimpleDateFormat time12Format = new SimpleDateFormat("hh:mm:ss");
    /**
     * This is the formatter the parsers use for display times. h:mm a renders 13:05 as 1:05 PM in
     * an English locale, and the AM/PM text follows the device locale.
     */
    public SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("h:mm a");
    /**
     * Rounds to at most two decimals and drops trailing zeros, using the default locale's decimal
     * separator: 3.456 gives 3.46 and 2.0 gives 2. parseFavouriteProviders uses it for driver
     * distances.
     */
    public DecimalFormat decimalFormat = new DecimalFormat("#.##");
    /**
     * Rounds to a whole number with DecimalFormat's default half-even rule, so 2.5 gives 2 and 3.5
     * gives 4.
     */
    public DecimalFormat wholeNumberFormat = new DecimalFormat("#");
    public SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMMM yyyy");
    public SimpleDateFormat fullDateFormat = new SimpleDateFormat("EEEE MMMM dd yyyy");
    public SimpleDateFormat monthDayYearFormat = new SimpleDateFormat("MMMM dd yyyy");
    public SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat("d");
    public SimpleDateFormat shortWeekdayFormat = new SimpleDateFormat("EE, dd MMM");
    /**
     * Always prints two decimals with a dot, because the symbols are pinned to US whatever the
     * device locale: 5 gives 5.00 and 4.567 gives 4.57.
     */
    public DecimalFormat priceFormat = new DecimalFormat("0.00",new DecimalFormatSymbols(Locale.US));
    public SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd MMM");
    public SimpleDateFormat weekdayDateFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
    /**
     * prefs and context are both null until initialize runs. Any parse method that writes
     * preferences or shows a toast needs them.
     */
    private AppPreferences prefs;
    private Context context;

    /**
     * Opened by initialize and read by parseRecentLocations. It is public, so other code can also
     * reach the database through the singleton.
     */
    public LocationDb locationDb;

    public static ResponseParser getInstance(){
        return instance;
    }
    private ResponseParser(){
        weekdayDateFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
    }
    /**
     * Relaunches MainActivity with CLEAR_TASK and NEW_TASK so the current back stack is dropped.
     * NEW_TASK is required by Android when the stored context is not an Activity. Only
     * checkResponseError calls this, and only after it has cleared the session.
     */
    private void restartMainActivity(){
        Intent intent = new Intent(context, MainActivity.class);
        // set the new task and clear flags
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
    /**
     * Fills the DriverInfo singleton from a flat reply about the assigned driver. It returns true
     * only when success is true and every required key is present. trip_id, first_name, last_name,
     * picture, phone, user_phone, car_model, car_number and a two-element sourceLocation are read
     * with get calls. If one is missing the call throws, the exception is logged and false is
     * returned, with every field set before that point left in place.
     */
    public boolean parseDriverInfo(String content){
        AppLogger.log("ParseContent",content);
        try {
            JSONObject jsonObject = new JSONObject(content);
            if(jsonObject.getBoolean("success")){
                DriverInfo driverInfo = DriverInfo.getInstance();
                // Stored before any other field, so the trip id stays in preferences even if a
                // later required key is missing and the method returns false.
                prefs.setTripId(jsonObject.getString("trip_id"));
                driverInfo.setProviderFirstName(jsonObject.getString("first_name"));
                driverInfo.setProviderLastName(jsonObject.getString("last_name"));
                // An empty picture name maps to a local android.resource URI. Any other name is
                // appended to the upload base path, so a picture value of a.jpg becomes that path
                // followed by a.jpg.
                if (jsonObject.getString("picture").equals("")) {
                    Uri imgUri = Uri.parse("android.resource://com.example.rider/2131231043");
                    driverInfo.setProviderPicture(String.valueOf(imgUri));
                } else {
                    driverInfo.setProviderPicture("https://uploads.ridehail.example/ride/" + jsonObject.getString("picture"));
                }

                driverInfo.setProviderPhone(jsonObject.getString("phone"));
                driverInfo.setUserPhone(jsonObject.getString("user_phone"));
                // provider_id and user_id are optional. When either is absent, DriverInfo keeps
                // whatever value the previous reply left.
                if(jsonObject.has("provider_id")) {
                    driverInfo.setProviderId(jsonObject.getString("provider_id"));
                    prefs.setProviderId(jsonObject.getString("provider_id"));
                }
                    if(jsonObject.has("user_id")) {
                        driverInfo.setUserId(jsonObject.getString("user_id"));
                    }
                driverInfo.setCarModel(jsonObject.getString("car_model"));
                driverInfo.setCarNumber(jsonObject.getString("car_number"));
                // Index 0 is stored as the provider latitude and index 1 as the longitude, both as
                // strings. An array with fewer than two entries throws and the method returns
                // false.
                JSONArray userLocations = jsonObject.getJSONArray("sourceLocation");
                driverInfo.setProviderLatitude(userLocations.getString(0));
                driverInfo.setProviderLongitude(userLocations.getString(1));

                // A missing rate resets the stored rate to the string 0 instead of keeping the
                // previous driver's value.
                if(jsonObject.has("rate")){
                    driverInfo.setRate(jsonObject.getString("rate"));
                }else{
                    driverInfo.setRate("0");
                }

                return true;
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent",e);
        }
        return false;
    }

    /**
     * Builds the finished-trip invoice in the Trip singleton from the nested objects tripservice,
     * trip and provider, plus review when the trip was not cancelled. It then runs
     * parseInvoiceData on the same content to fill CurrentTrip as well. On success it returns the
     * singleton. On success false it shows the error-code toast, and on a parse exception it logs;
     * both paths return a new empty Trip, so the result is never null.
     */
    public Trip parseTripInvoice(String content){
        try {
            JSONObject jsonObject = new JSONObject(content);
            if(jsonObject.getBoolean("success")){
                // The singleton is updated one field at a time, so any field whose key this reply
                // lacks keeps the value from an earlier invoice.
                Trip currentInvoice = Trip.getInstance();

                // tripservice must exist, but every key inside it is optional and is copied only
                // when present.
                JSONObject service = jsonObject.getJSONObject("tripservice");

                if(service.has("tax")){
                    currentInvoice.setTax(service.getDouble("tax"));
                }
                if(service.has("base_price_distance")){
                    currentInvoice.setBasePriceDistance(service.getInt("base_price_distance"));
                }
                if(service.has("price_per_unit_distance")){
                    currentInvoice.setPricePerUnitDistance(service.getDouble("price_per_unit_distance"));
                }
                if(service.has("base_price")){
                    currentInvoice.setBasePrice(service.getDouble("base_price"));
                }
                if(service.has("price_for_total_time")){
                    currentInvoice.setPriceForTotalTime(service.getDouble("price_for_total_time"));
                }
                if(service.has("price_for_waiting_time")){
                    currentInvoice.setPriceForWaitingTime(service.getDouble("price_for_waiting_time"));
                }
                if(service.has("surge_multiplier")){
                    currentInvoice.setSurgeMultiplier(service.getDouble("surge_multiplier"));
                }
                if(service.has("user_tax")){
                    // user_tax, provider_tax and min_fare use optDouble, which gives NaN when the
                    // value is not a number. The neighbouring keys use getDouble, which throws and
                    // ends the parse instead.
                    currentInvoice.setUserTax(service.optDouble("user_tax"));
                }
                if(service.has("provider_tax")){
                    currentInvoice.setProviderTax(service.optDouble("provider_tax"));
                }
                if(service.has("min_fare")){
                    currentInvoice.setMinFare(service.optDouble("min_fare"));
                }
                if(service.has("typename")){
                    currentInvoice.setTypeName(service.getString("typename"));
                }

                // trip is required; without it the call throws and the method returns an empty
                // Trip.
                JSONObject trip = jsonObject.getJSONObject("trip");
                if(trip.has("waiting_time_cost")){
                    currentInvoice.setWaitingTimeCost(trip.optDouble("waiting_time_cost"));
                }
                if(trip.has("surge_fee")){
                    currentInvoice.setSurgeFee(trip.getDouble("surge_fee"));
                }
                if(trip.has("trip_type_amount")){
                    currentInvoice.setTripTypeAmount(trip.optDouble("trip_type_amount"));
                }
                if(trip.has("trip_type")){
                    currentInvoice.setTripType(trip.optInt("trip_type"));
                }
                if(trip.has("promo_payment")){
                    currentInvoice.setPromoPayment(trip.getDouble("promo_payment"));
                }
                if(trip.has("referral_payment")){
                    currentInvoice.setReferralPayment(trip.getDouble("referral_payment"));
                }
                if(trip.has("points_amount")){
                    currentInvoice.setPointsAmount(trip.getDouble("points_amount"));
                }
                if(trip.has("first_ride_discount_value")){
                    currentInvoice.setFirstRideDiscountValue(trip.getDouble("first_ride_discount_value"));
                }
                if(trip.has("is_min_fare_used")){
                    currentInvoice.setIsMinFareUsed(trip.optInt("is_min_fare_used"));
                }
                if(trip.has("payment_mode")){
                    currentInvoice.setPaymentMode(trip.getInt("payment_mode"));
                }
                if(trip.has("invoice_number")){
                    currentInvoice.setInvoiceNumber(trip.getString("invoice_number"));
                }
                if(trip.has("wallet_payment")){
                    currentInvoice.setWalletPayment(trip.optDouble("wallet_payment"));
                }
                if(trip.has("tip_amount")){
                    currentInvoice.setTipAmount(trip.getDouble("tip_amount"));
                }
                if(trip.has("toll_amount")){
                    currentInvoice.setTollAmount(trip.getDouble("toll_amount"));
                }
                if(trip.has("user_miscellaneous_fee")) {
                    currentInvoice.setUserMiscellaneousFee(trip.getDouble("user_miscellaneous_fee"));
                }
                if(trip.has("user_tax_fee")) {
                    currentInvoice.setUserTaxFee(trip.getDouble("user_tax_fee"));
                }
                if(trip.has("provider_miscellaneous_fee")) {
                    currentInvoice.setProviderMiscellaneousFee(trip.getDouble("provider_miscellaneous_fee"));
                }
                if(trip.has("provider_tax_fee")){
                    currentInvoice.setProviderTaxFee(trip.getDouble("provider_tax_fee"));
                }
                if(trip.has("discount_percentage")){
                    currentInvoice.setDiscountPercentage(trip.getDouble("discount_percentage"));
                }
                if(trip.has("currency")){
                    currentInvoice.setCurrency(trip.getString("currency"));
                }
                if(trip.has("unit")){
                    currentInvoice.setUnit(trip.getInt("unit"));
                }
                if(trip.has("tax_fee")){
                    currentInvoice.setTaxFee(trip.getDouble("tax_fee"));
                }
                if(trip.has("time_cost")){
                    currentInvoice.setTimeCost(trip.getDouble("time_cost"));
                }
                if(trip.has("distance_cost")){
                    currentInvoice.setDistanceCost(trip.getDouble("distance_cost"));
                }
                if(trip.has("source_address")){
                    currentInvoice.setSourceAddress(trip.getString("source_address"));
                }
                if(trip.has("destination_address")){
                    currentInvoice.setDestinationAddress(trip.getString("destination_address"));
                }
                if(trip.has("_id")){
                    currentInvoice.setTripId(trip.getString("_id"));
                }
                if(trip.has("total_distance")){
                    currentInvoice.setTotalDistance(trip.getString("total_distance"));
                }
                if(trip.has("total")){
                    currentInvoice.setTotal(trip.getDouble("total"));
                }
                if(trip.has("user_create_time")){
                    isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                // user_create_time is read whether or not the key exists, so a reply without it
                // throws and yields an empty Trip. The created date is stored as yyyy-MM-dd and
                // the time as h:mm a, both in the device zone.
                Date date = isoDateFormat.parse(trip.getString("user_create_time"));
                currentInvoice.setCreatedDate(dateFormat.format(date));
                currentInvoice.setCreatedTime(hourMinuteFormat.format(date));
                isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Start and end times are optional and may be JSON null; the isNull check keeps a
                // null from reaching the parser. The start time is kept in three forms: h:mm a,
                // yyyy-MM-dd HH:mm:ss and the long weekday-month-day-year form.
                if(trip.has("provider_trip_start_time") && !trip.isNull("provider_trip_start_time")){
                    date = isoDateFormat.parse(trip.getString("provider_trip_start_time"));
                    currentInvoice.setStartTime(hourMinuteFormat.format(date));
                    currentInvoice.setStartDateTime(dateTimeFormat.format(date));

                    currentInvoice.setStartDate(fullDateFormat.format(date));
                }
                if(trip.has("provider_trip_end_time") && !trip.isNull("provider_trip_end_time")){
                    date = isoDateFormat.parse(trip.getString("provider_trip_end_time"));
                    currentInvoice.setEndTime(hourMinuteFormat.format(date));
                    currentInvoice.setEndDateTime(dateTimeFormat.format(date));
                }

                if(trip.has("total_time")){
                    currentInvoice.setTotalTime(trip.getString("total_time"));
                }
                if(trip.has("is_trip_cancelled_by_user")){
                    currentInvoice.setIsCancelledByUser(trip.optInt("is_trip_cancelled_by_user"));
                }
                if(trip.has("is_trip_cancelled_by_provider")){
                    currentInvoice.setIsCancelledByProvider(trip.getInt("is_trip_cancelled_by_provider"));
                }
                if(trip.has("unique_id")){
                    currentInvoice.setUniqueId(trip.optString("unique_id"));
                }
                if(trip.has("is_cancellation_fee")){
                    currentInvoice.setIsCancellationFee(trip.optInt("is_cancellation_fee"));
                }
                if(trip.has("is_trip_completed")){
                    currentInvoice.setIsTripCompleted(trip.optInt("is_trip_completed"));
                }
                if(trip.has("is_provider_rated")){
                    currentInvoice.setIsProviderRated(trip.optInt("is_provider_rated"));
                }
                if(trip.has("is_user_rated")){
                    currentInvoice.setIsUserRated(trip.optInt("is_user_rated"));
                }
                if(trip.has("is_trip_cancelled")){
                    currentInvoice.setIsTripCancelled(trip.optInt("is_trip_cancelled"));
                }
                // provider is required, but each of its keys is optional. vehicle_detail must be
                // an array and only its first entry is used, so an empty array throws and the
                // whole invoice fails.
                JSONObject provider = jsonObject.getJSONObject("provider");
                if(provider.has("first_name")){
                    currentInvoice.setProviderFirstName(provider.getString("first_name"));
                }
                if(provider.has("middle_name")){
                    currentInvoice.setProviderMiddleName(provider.getString("middle_name"));
                }
                if(provider.has("last_name")){
                    currentInvoice.setProviderLastName(provider.getString("last_name"));
                }
                if(provider.has("picture")){
                    currentInvoice.setProviderPicture("https://uploads.ridehail.example/ride/" + provider.getString("picture"));
                }
                if(provider.has("vehicle_detail")){
                    JSONObject vehicleDetails = provider.getJSONArray("vehicle_detail").getJSONObject(0);
                    currentInvoice.setVehiclePlateNo(vehicleDetails.getString("plate_no"));
                    currentInvoice.setVehicleColor(vehicleDetails.getString("color"));
                    currentInvoice.setVehicleName(vehicleDetails.getString("name"));
                }
                if(provider.has("country_phone_code")){
                    currentInvoice.setProviderCountryPhoneCode(provider.getString("country_phone_code"));
                }
                if(provider.has("phone")){
                    currentInvoice.setProviderPhone(provider.getString("phone"));
                }
                // map is read from the top level of the reply, not from trip.
                if(jsonObject.has("map")){
                    currentInvoice.setMapImage(jsonObject.getString("map"));
                }
                if(trip.has("city_currency")){
                    currentInvoice.setCityCurrency(trip.getString("city_currency"));
                }
                if(trip.has("city_exchange_rate")){
                    currentInvoice.setCityExchangeRate(trip.getDouble("city_exchange_rate"));
                }
                // optInt returns 0 when is_trip_cancelled is missing, so a reply without the flag
                // counts as not cancelled and must then carry a review object. A cancelled trip
                // gets rating 0 and an empty review instead, and no review object is read.
                int cancelled = trip.optInt("is_trip_cancelled");
                if (cancelled == 0){
                    JSONObject reviews = jsonObject.getJSONObject("review");
                    if(reviews.has("userRating")){
                        currentInvoice.setUserRating(reviews.getString("userRating"));
                    }
                    if(reviews.has("userReview")){
                        currentInvoice.setUserReview(reviews.getString("userReview"));
                    }
                }else {
                    currentInvoice.setUserRating("0");
                    currentInvoice.setUserReview("");
                }
                // Locations arrive as [latitude, longitude] arrays and are stored as map LatLng
                // values. A present array with fewer than two numbers throws.
                if(trip.has("sourceLocation")){
                    JSONArray sourceArray = trip.getJSONArray("sourceLocation");
                    LatLng source = new LatLng(sourceArray.getDouble(0), sourceArray.getDouble(1));
                    currentInvoice.setSourceLatLng(source);
                }
                if(trip.has("destinationLocation")){
                    JSONArray destinationArray = trip.getJSONArray("destinationLocation");
                    LatLng destination = new LatLng(destinationArray.getDouble(0), destinationArray.getDouble(1));
                    currentInvoice.setDestinationLatLng(destination);
                }
                // unique_id is written twice: through setUniqueId above with optString, and
                // through setTripUniqueId here with getString.
                if(trip.has("unique_id")){
                    currentInvoice.setTripUniqueId(trip.getString("unique_id"));
                }
                // Parses the same reply again into CurrentTrip and DriverInfo. That parser
                // requires many more keys, and if it fails this method still returns the filled
                // Trip, because its result is ignored.
                parseInvoiceData(content);
                return currentInvoice;
            }else {
                AppUtils.showErrorCodeStringToast(jsonObject.getString("error_code"),context);
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent",e);
        } catch (ParseException e) {
            AppLogger.logException("ParseContent",e);
        }
        return new Trip();
    }


    /**
     * Appends one new Trip per entry of trips to the caller's list. These are separate objects,
     * not the Trip singleton. A bad or missing user_create_time in any entry stops the loop:
     * entries before it stay in the list and the method returns false.
     */
    public boolean parseTripHistory(String content,ArrayList<Trip> tripHistory){
        AppLogger.log("ParseContent",content);
        try {
            JSONObject jsonObject = new JSONObject(content);
            if(jsonObject.getBoolean("success")){
                JSONArray trips = jsonObject.getJSONArray("trips");
                int tripsCount = trips.length();
                for(int i = 0; i < tripsCount ; i++){
                    JSONObject object = trips.getJSONObject(i);
                    Trip tripHistoryItem = new Trip();
                    if(object.has("trip_id")){
                        tripHistoryItem.setTripId(object.getString("trip_id"));
                    }
                    // The picture name is appended to the upload base path without the empty-name
                    // check used in parseDriverInfo.
                    if(object.has("picture")){
                        tripHistoryItem.setProviderPicture("https://uploads.ridehail.example/ride/" + object.getString("picture"));
                    }
                    if(object.has("first_name")){
                        tripHistoryItem.setProviderFirstName(object.getString("first_name"));
                    }
                    if(object.has("middle_name")){
                        tripHistoryItem.setProviderMiddleName(object.getString("middle_name"));
                    }
                    if(object.has("last_name")){
                        tripHistoryItem.setProviderLastName(object.getString("last_name"));
                    }
                    if(object.has("total")){
                        tripHistoryItem.setTotal(object.getDouble("total"));
                    }
                    if(object.has("is_provider_rated")){
                        tripHistoryItem.setIsProviderRated(object.optInt("is_provider_rated"));
                    }
                    if(object.has("is_user_rated")){
                        tripHistoryItem.setIsUserRated(object.optInt("is_user_rated"));
                    }
                    if(object.has("is_trip_cancelled_by_user")){
                        tripHistoryItem.setIsCancelledByUser(object.getInt("is_trip_cancelled_by_user"));
                    }
                    if(object.has("is_trip_cancelled_by_provider")){
                        tripHistoryItem.setIsCancelledByProvider(object.getInt("is_trip_cancelled_by_provider"));
                    }
                    if(object.has("user_create_time")){
                        isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    }
                    // The date is parsed even when the key is absent, so a missing key throws. The
                    // history keeps the full yyyy-MM-dd HH:mm:ss form as its created date, while
                    // parseTripInvoice keeps only yyyy-MM-dd.
                    Date date = isoDateFormat.parse(object.getString("user_create_time"));
                    tripHistoryItem.setCreatedDate(dateTimeFormat.format(date));
                    tripHistoryItem.setCreatedTime(hourMinuteFormat.format(date));

                    // optString stores an empty string when time is not a usable value, so this
                    // field never throws.
                    if(object.has("time")){
                        tripHistoryItem.setTotalTime(object.optString("time"));
                    }
                    if(object.has("currency")){
                        tripHistoryItem.setCurrency(object.getString("currency"));
                    }
                    if(object.has("admin_currency")){
                        tripHistoryItem.setAdminCurrency(object.getString("admin_currency"));
                    }
                    if(object.has("unit")){
                        tripHistoryItem.setUnit(object.getInt("unit"));
                    }
                    if(object.has("city_currency")){
                        tripHistoryItem.setCityCurrency(object.getString("city_currency"));
                    }
                    if(object.has("city_exchange_rate")){
                        tripHistoryItem.setCityExchangeRate(object.getDouble("city_exchange_rate"));
                    }
                    if(object.has("source_address")){
                        tripHistoryItem.setSourceAddress(object.optString("source_address"));
                    }
                    // Added only after all of its fields are read, so a failing entry is never
                    // half-added.
                    tripHistory.add(tripHistoryItem);
                }
                return true;
            }else {
                AppUtils.showErrorCodeStringToast(jsonObject.getString("error_code"),context);
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent",e);
        } catch (ParseException e) {
            AppLogger.logException("ParseContent",e);
        }
        return false;
    }
    /**
     * Refreshes the live trip in DriverInfo and a few preferences from the trip status reply. The
     * sources are: waiting-time data from the top level; fare, status, stops, addresses and times
     * from trip; payment flags from city_detail; the two route lists; call and chat identifiers;
     * and the favourite driver ids. fixed_price, sourceLocation, destinationLocation, city_detail
     * and favourite_providers are required. If any is missing the call throws and returns false,
     * keeping everything written before it.
     */
    public boolean parseCurrentTrip(String content){
        AppLogger.log("ParseContent",content);
        try {
            JSONObject jsonObject = new JSONObject(content);
            if(jsonObject.getBoolean("success")){
                DriverInfo driverInfo = DriverInfo.getInstance();
                // The waiting-time values use opt calls, so a value of the wrong type becomes an
                // empty string, NaN or 0 instead of failing the parse.
                if(jsonObject.has("waiting_time_start_after_minute")){
                    driverInfo.setWaitingTimeStartAfterMinute(jsonObject.optString("waiting_time_start_after_minute"));
                }
                if(jsonObject.has("price_for_waiting_time")){
                    driverInfo.setPriceForWaitingTime(jsonObject.optDouble("price_for_waiting_time"));
                }
                if(jsonObject.has("total_wait_time")){
                    driverInfo.setTotalWaitTime(jsonObject.optInt("total_wait_time"));
                }
                // trip is required; every key read from it below is optional unless read outside a
                // has check.
                JSONObject tripObject = jsonObject.getJSONObject("trip");
                if(tripObject.has("total")){
                    driverInfo.setTotal(tripObject.getDouble("total"));
                }
                if(tripObject.has("total_time")){
                    driverInfo.setTotalTime(tripObject.getInt("total_time"));
                }
                if(tripObject.has("total_sec")){
                    driverInfo.setTotalSeconds(tripObject.getInt("total_sec"));
                }
                if(tripObject.has("promo_payment")){
                    driverInfo.setPromoPayment(tripObject.getDouble("promo_payment"));
                }
                if(tripObject.has("referral_payment")){
                    driverInfo.setReferralPayment(tripObject.getDouble("referral_payment"));
                }
                if(tripObject.has("total_after_surge_fees")){
                    driverInfo.setTotalAfterSurgeFees(tripObject.getDouble("total_after_surge_fees")) ;
                }

                if (tripObject.has("is_fixed_fare")){
                    driverInfo.setFixedFare(tripObject.getBoolean("is_fixed_fare"));
                }
                // fixed_price is read unconditionally, so it must be present even when
                // is_fixed_fare is absent or false.
                driverInfo.setFixedPrice(tripObject.getDouble("fixed_price"));

                if (tripObject.has("is_trip_end")){
                    driverInfo.setIsTripEnd(tripObject.getInt("is_trip_end"));
                }

                if (tripObject.has("is_tip")){
                    driverInfo.setTip(tripObject.getBoolean("is_tip"));
                }
                if (tripObject.has("tip_status")){
                    driverInfo.setTipStatus(tripObject.getInt("tip_status"));
                }

                // The trip id goes to preferences, not to DriverInfo. The provider id comes from
                // two keys: current_provider sets DriverInfo's value and provider_id sets the
                // stored preference.
                if(tripObject.has("_id")){
                    prefs.setTripId(tripObject.getString("_id"));
                }
                if(tripObject.has("payment_mode")){
                    driverInfo.setPaymentMode(tripObject.getInt("payment_mode"));
                }
                if(tripObject.has("current_provider")){
                    driverInfo.setProviderId(tripObject.getString("current_provider"));
                }
                if(tripObject.has("provider_id")){
                    prefs.setProviderId(tripObject.getString("provider_id"));
                }
                if(tripObject.has("user_id")) {
                    driverInfo.setUserId(tripObject.getString("user_id"));
                }

                if(tripObject.has("source_address")){
                    driverInfo.setSourceAddress(tripObject.getString("source_address"));
                }
                if(tripObject.has("destination_address")){
                    driverInfo.setDestinationAddress(tripObject.getString("destination_address"));
                }
                if(tripObject.has("stop1_address")){
                    driverInfo.setStop1Address(tripObject.getString("stop1_address"));
                }

                // Stop coordinates are stored as strings, index 0 as latitude and index 1 as
                // longitude. Each stop is written only when its key is present, so stop data from
                // an earlier trip can remain.
                if(tripObject.has("stop1Location")){
                    JSONArray stop1Array = tripObject.getJSONArray("stop1Location");
                    driverInfo.setStop1Latitude(stop1Array.getString(0));
                    driverInfo.setStop1Longitude(stop1Array.getString(1));
                }

                if(tripObject.has("stop2_address")){
                    driverInfo.setStop2Address(tripObject.getString("stop2_address"));
                }
                if(tripObject.has("stop2Location")){
                    JSONArray stop2Array = tripObject.getJSONArray("stop2Location");
                    driverInfo.setStop2Latitude(stop2Array.getString(0));
                    driverInfo.setStop2Longitude(stop2Array.getString(1));
                }

                if(tripObject.has("is_provider_accepted")){
                    driverInfo.setIsProviderAccepted(tripObject.getInt("is_provider_accepted"));
                }
                if(tripObject.has("is_provider_status")){
                    driverInfo.setIsProviderStatus(tripObject.getInt("is_provider_status"));
                }
                if(tripObject.has("is_provider_rated")){
                    driverInfo.setIsProviderRated(tripObject.getInt("is_provider_rated"));
                }
                if(tripObject.has("unit")){
                    driverInfo.setUnit(tripObject.getInt("unit"));
                }
                if(tripObject.has("currency")){
                    driverInfo.setCurrency(tripObject.getString("currency"));
                }
                if(tripObject.has("unique_id")){
                    driverInfo.setUniqueId(tripObject.getString("unique_id"));
                }
                if(tripObject.has("trip_type_amount")){
                    driverInfo.setTripTypeAmount(tripObject.optDouble("trip_type_amount"));
                }
                if(tripObject.has("trip_type")){
                    driverInfo.setTripType(tripObject.optInt("trip_type"));
                }
                if(jsonObject.has("cancellation_fee")){
                    driverInfo.setCancellationFee(jsonObject.optDouble("cancellation_fee"));
                }
                // Source coordinates are stored as doubles; destination coordinates are stored as
                // strings further down.
                JSONArray sourceLocationArray = tripObject.getJSONArray("sourceLocation");
                driverInfo.setSourceLatitude(sourceLocationArray.getDouble(0));
                driverInfo.setSourceLongitude(sourceLocationArray.getDouble(1));
                // Read here but written to DriverInfo only after the time fields. A bad time
                // string therefore throws before the new destination is stored, and the previous
                // destination stays.
                JSONArray destinationLocationArray = tripObject.getJSONArray("destinationLocation");
                if(jsonObject.has("type_image_url")){
                    driverInfo.setTypeImageUrl("https://uploads.ridehail.example/ride/" + jsonObject.optString("type_image_url"));
                }
                if(tripObject.has("trip_token")){
                    driverInfo.setTripToken(tripObject.getInt("trip_token"));
                }
                if(tripObject.has("stop_status")){
                    driverInfo.setStopStatus(tripObject.getInt("stop_status"));
                }
                // Set once here for both time parses below, so each Z-suffixed time is read as
                // UTC.
                isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                // The start time is stored as h:mm a, as yyyy-MM-dd HH:mm:ss and as dd MMM, all in
                // the device zone; the end time gets the first two forms only.
                if(tripObject.has("provider_trip_start_time") && !tripObject.isNull("provider_trip_start_time")){
                    Date date = isoDateFormat.parse(tripObject.getString("provider_trip_start_time"));
                    driverInfo.setStartTime(hourMinuteFormat.format(date));
                    driverInfo.setStartDateTime(dateTimeFormat.format(date));
                    driverInfo.setStartDate(dayMonthFormat.format(date));
                }
                if(tripObject.has("provider_trip_end_time") && !tripObject.isNull("provider_trip_end_time")){
                    Date date = isoDateFormat.parse(tripObject.getString("provider_trip_end_time"));
                    driverInfo.setEndTime(hourMinuteFormat.format(date));
                    driverInfo.setEndDateTime(dateTimeFormat.format(date));
                }
                // accepted_time is stored as the raw reply string without date parsing.
                if(tripObject.has("accepted_time") && !tripObject.isNull("accepted_time")){
                    driverInfo.setAcceptedTime(tripObject.getString("accepted_time"));
                }

                if (jsonObject.has("server_time")){
                    driverInfo.setServerTime(jsonObject.getString("server_time"));
                }

                driverInfo.setDestinationLatitude(destinationLocationArray.getString(0));
                driverInfo.setDestinationLongitude(destinationLocationArray.getString(1));
                // city_detail is required. Its payment flags are written in two groups, one before
                // and one after the route lists, so a bad route entry leaves the second group
                // unwritten.
                JSONObject cityDetail = jsonObject.getJSONObject("city_detail");
                if(cityDetail.has("is_payment_mode_card")){
                    prefs.setPaymentModeCard(cityDetail.getInt("is_payment_mode_card"));
                }

                // The shared list is cleared and filled in reply order with [lat, lng] pairs; an
                // entry with fewer than two numbers throws and stops the parse partway through the
                // list.
                if(tripObject.has("estimated_path")){
                    estimatedPath.clear();
                    JSONArray coordinatesArray = tripObject.getJSONArray("estimated_path");
                    for(int i=0;i<coordinatesArray.length();i++){
                        JSONArray tempJSON = coordinatesArray.getJSONArray(i);
                        double lat = tempJSON.getDouble(0);
                        double lng = tempJSON.getDouble(1);
                        double[] point = {lat,lng};
                        estimatedPath.add(point);
                    }
                    driverInfo.setEstimatedPath(estimatedPath);
                }
                if(tripObject.has("provider_to_user_path")){
                    providerToUserPath.clear();
                    JSONArray coordiannesarray = tripObject.getJSONArray("provider_to_user_path");
                    for(int i=0;i<coordiannesarray.length();i++){
                        JSONArray tempJSON = coordiannesarray.getJSONArray(i);
                        double lat = tempJSON.getDouble(0);
                        double lng = tempJSON.getDouble(1);
                        double[] point ={lat,lng};
                        providerToUserPath.add(point);
                    }
                    driverInfo.setProviderToUserPath(providerToUserPath);
                }

                if(cityDetail.has("is_payment_mode_cash")){
                    prefs.setPaymentModeCash(cityDetail.getInt("is_payment_mode_cash"));
                }

                if(cityDetail.has("isPromoApplyForCard")){
                    prefs.setPromoApplyForCard(cityDetail.getInt("isPromoApplyForCard"));
                }

                if(cityDetail.has("isPromoApplyForCash")){
                    prefs.setPromoApplyForCash(cityDetail.getInt("isPromoApplyForCash"));
                }

                if(tripObject.has("isPromoUsed")){
                    driverInfo.setIsPromoUsed(tripObject.optInt("isPromoUsed"));
                }

                // Set whenever trip_token exists. map_pin_image_url is read from the top-level
                // object, not from trip, and appended to the upload base path.
                if(tripObject.has("trip_token")){
                    driverInfo.setMapPinImageUrl("https://uploads.ridehail.example/ride/" + jsonObject.optString("map_pin_image_url"));
                }

                if(jsonObject.has("user_call_token")){
                    driverInfo.setUserCallToken(jsonObject.getString("user_call_token"));
                }
                if(jsonObject.has("sendbird_app_id")){
                    driverInfo.setSendbirdAppId(jsonObject.getString("sendbird_app_id"));
                }

                // favourite_providers must be an array; each element is stored as a string id in
                // reply order. An empty array stores an empty list.
                JSONArray favouriteArray = jsonObject.getJSONArray("favourite_providers");
                ArrayList<String> driverIDS= new ArrayList<>();
                for(int i=0;i < favouriteArray.length();i++){
                    driverIDS.add(favouriteArray.getString(i));
                }
                driverInfo.setFavouriteProviders(driverIDS);
                return true;


            }
        } catch (JSONException  |ParseException e) {
            AppLogger.logException("TAGTAFAT",e);
        }
        return false;
    }

    /**
     * Reads the city settings reply. It stores city-wide options in preferences and DriverInfo,
     * may collect weekly goal items, and appends to cityTypes only the vehicle types that match
     * the selected service. Both caller lists are appended to, never cleared. On success false it
     * resets completed trips to 0 and turns the promo voucher and weekly goal flags off before
     * returning false.
     */
    public boolean parseCityDetails(String content,ArrayList<CityType> cityTypes,ArrayList<GoalItem> goalItems){
        AppLogger.log("ParseContent",content);
        try {
            JSONObject jsonObject = new JSONObject(content);
            if(jsonObject.getBoolean("success")){
                // city_detail is read before anything is stored, so a reply without it changes
                // nothing and returns false.
                JSONObject cityDetails = jsonObject.getJSONObject("city_detail");
                if(jsonObject.has("is_promo_voucher_active")){
                    prefs.setPromoVoucherActive(jsonObject.getBoolean("is_promo_voucher_active"));
                }
                if (jsonObject.has("user_weekly_goals")){
                    prefs.setUserWeeklyGoals(jsonObject.getBoolean("user_weekly_goals"));
                }
                if (jsonObject.has("completed_trips")){
                    prefs.setCompletedTrips(jsonObject.getInt("completed_trips"));
                }
                // Goal items are collected only when the preferences report weekly goals as on.
                // This check runs after user_weekly_goals from this same reply has been stored
                // just above.
                if (prefs.isWeeklyGoalsEnabled()) {
                    if (jsonObject.has("user_weekly_options")) {

                        if (jsonObject.getJSONArray("user_weekly_options").length() > 0) {

                            JSONArray weeklyArray = jsonObject.getJSONArray("user_weekly_options");

                            for (int i = 0; i < weeklyArray.length(); i++) {

                                JSONObject jsonObject1 = weeklyArray.getJSONObject(i);

                                GoalItem goalItem = new GoalItem();

                                if (jsonObject1.has("target_id"))
                                    goalItem.setTargetId(jsonObject1.getString("target_id"));

                                if (jsonObject1.has("target_name"))
                                    goalItem.setTargetName(jsonObject1.getString("target_name"));

                                // Every goal item gets the city currency from city_detail, not
                                // from its own entry.
                                if (cityDetails.has("city_currency"))
                                    goalItem.setCityCurrency(cityDetails.getString("city_currency"));

                                // The four target and value fields skip keys that are present but
                                // JSON null, so those fields keep GoalItem's defaults.
                                if (jsonObject1.has("main_target") && !jsonObject1.isNull("main_target"))
                                    goalItem.setMainTarget(jsonObject1.getString("main_target"));

                                if (jsonObject1.has("main_value") && !jsonObject1.isNull("main_value"))
                                    goalItem.setMainValue(jsonObject1.getString("main_value"));

                                if (jsonObject1.has("plus_target") && !jsonObject1.isNull("plus_target"))
                                    goalItem.setPlusTarget(jsonObject1.getString("plus_target"));

                                if (jsonObject1.has("plus_value") && !jsonObject1.isNull("plus_value"))
                                    goalItem.setPlusValue(jsonObject1.getString("plus_value"));

                                goalItems.add(goalItem);
                            }
                        }
                    }
                }

                if (jsonObject.has("weekly_goal_id")){
                    prefs.setWeeklyGoalId(jsonObject.getString("weekly_goal_id"));
                }
                DriverInfo driverInfo = DriverInfo.getInstance();
                // server_time is required at the top level, even though most other top-level keys
                // here are optional.
                driverInfo.setServerTime(jsonObject.getString("server_time"));
                if(cityDetails.has("_id"))
                    prefs.setCityId(cityDetails.getString("_id"));
                if (cityDetails.has("city_currency")){
                    prefs.setCityCurrency(cityDetails.getString("city_currency"));
                }
                if(cityDetails.has("city_exchange_rate")){
                    prefs.setCityExchangeRate(cityDetails.getDouble("city_exchange_rate"));
                }
                if(cityDetails.has("is_payment_mode_card")){
                    prefs.setPaymentModeCard(cityDetails.getInt("is_payment_mode_card"));
                }
                if (cityDetails.has("is_payment_mode_cash")){
                    prefs.setPaymentModeCash(cityDetails.getInt("is_payment_mode_cash"));
                }
                if (cityDetails.has("isPromoApplyForCard")){
                    prefs.setPromoApplyForCard(cityDetails.getInt("isPromoApplyForCard"));
                }
                if (cityDetails.has("isPromoApplyForCash")){
                    prefs.setPromoApplyForCash(cityDetails.getInt("isPromoApplyForCash"));
                }
                if(cityDetails.has("timezone"))
                    driverInfo.setTimezone( cityDetails.getString("timezone"));
                if(cityDetails.has("hqcallcenter")){
                    prefs.setHqCallCenter(cityDetails.getString("hqcallcenter"));
                }
                if(cityDetails.has("skip_destination")){
                    prefs.setSkipDestination(cityDetails.getInt("skip_destination"));
                }
                if(cityDetails.has("cityname")){
                    prefs.setCityName(cityDetails.getString("cityname"));
                }
                if (jsonObject.has("countryname")){
                    prefs.setCountryName(jsonObject.getString("countryname"));
                }
                // is_ask_user_for_fixed_fare is required in city_detail; without it the call
                // throws after the earlier preferences were saved, and no city types are added.
                driverInfo.setFixedFare(cityDetails.getBoolean("is_ask_user_for_fixed_fare"));



                // citytypes is required. A failure inside the loop keeps the types already
                // appended and returns false.
                JSONArray cityCityTypes = jsonObject.getJSONArray("citytypes");
                int cityTypesCount = cityCityTypes.length();
                for(int i = 0 ; i < cityTypesCount ; i++){
                    CityType cityType = new CityType();
                    JSONObject cityTypeObject = cityCityTypes.getJSONObject(i);

                    // With Delivery selected, only types whose is_delivery is 1 are kept. With any
                    // other selection, only types whose is_delivery is 0 are kept, so a type with
                    // any other value is dropped in both cases. is_delivery is required on every
                    // entry, including entries that end up skipped. The two branches copy the same
                    // fields.
                    if (prefs.getSelectedService().equals("Delivery")){
                        int isDelivery = cityTypeObject.getInt("is_delivery");
                        if (isDelivery == 1){
                            if (cityTypeObject.has("base_price")) {
                                cityType.setBasePrice(cityTypeObject.getDouble("base_price"));
                            }
                            if (cityTypeObject.has("_id")) {
                                cityType.setId(cityTypeObject.getString("_id"));
                            }

                            if (cityTypeObject.has("price_per_unit_distance")) {
                                cityType.setPricePerUnitDistance(cityTypeObject.getDouble("price_per_unit_distance"));
                            }
                            if (cityTypeObject.has("max_space")) {
                                cityType.setMaxSpace(cityTypeObject.getInt("max_space"));
                            }
                            if (cityTypeObject.has("cancellation_fee")) {
                                cityType.setCancellationFee(cityTypeObject.getDouble("cancellation_fee"));
                            }
                            if (cityTypeObject.has("price_for_total_time")) {
                                cityType.setPriceForTotalTime(cityTypeObject.getDouble("price_for_total_time"));
                            }
                            if (cityTypeObject.has("base_price_distance")) {
                                cityType.setBasePriceDistance(cityTypeObject.getInt("base_price_distance"));
                            }
                            if (cityTypeObject.has("tax")) {
                                cityType.setTax(cityTypeObject.getDouble("tax"));
                            }
                            if (cityTypeObject.has("provider_profit")) {
                                cityType.setProviderProfit(cityTypeObject.getDouble("provider_profit"));
                            }
                            if (cityTypeObject.has("min_fare")) {
                                cityType.setMinFare(cityTypeObject.getDouble("min_fare"));
                            }
                            // Top-level currency, plus city currency, exchange rate and unit from
                            // city_detail, are copied onto every kept type, so all types share
                            // these values.
                            if (jsonObject.has("currency")) {
                                cityType.setCurrency(jsonObject.getString("currency"));
                            }
                            if(cityDetails.has("city_currency")){
                                cityType.setCityCurrency(cityDetails.getString("city_currency"));
                            }
                            if(cityDetails.has("city_exchange_rate")){
                                cityType.setCityExchangeRate(cityDetails.getDouble("city_exchange_rate"));
                            }
                            if(cityDetails.has("unit")){
                                cityType.setUnit(cityDetails.getInt("unit"));
                            }
                            if (cityTypeObject.has("surge_start_hour")){
                                cityType.setSurgeStartHour(cityTypeObject.optString("surge_start_hour"));
                            }
                            if (cityTypeObject.has("surge_multiplier")){
                                cityType.setSurgeMultiplier(cityTypeObject.getDouble("surge_multiplier"));
                            }
                            if (cityTypeObject.has("is_surge_hours")){
                                // Surge hours count as on only when is_surge_hours is exactly 1;
                                // any other number gives false.
                                cityType.setSurgeHours(cityTypeObject.optInt("is_surge_hours") == 1);
                            }

                            if (cityTypeObject.has("surge_end_hour")){
                                cityType.setSurgeEndHour(cityTypeObject.optString("surge_end_hour"));
                            }

                            if (cityTypeObject.has("is_corporate"))
                                cityType.setIsCorporate(cityTypeObject.getInt("is_corporate"));


                            // type_details is required for every kept type. Both image names are
                            // appended to the upload base path.
                            JSONObject typeDetails = cityTypeObject.getJSONObject("type_details");
                            if (typeDetails.has("typename"))
                                cityType.setTypeName(typeDetails.optString("typename"));
                            if (typeDetails.has("description"))
                                cityType.setDescription(typeDetails.getString("description"));
                            if (typeDetails.has("type_image_url")) {
                                cityType.setTypeImageUrl("https://uploads.ridehail.example/ride/" + typeDetails.getString("type_image_url"));
                            }
                            if (typeDetails.has("map_pin_image_url"))
                                cityType.setMapPinImageUrl("https://uploads.ridehail.example/ride/" + typeDetails.getString("map_pin_image_url"));
                            cityTypes.add(cityType);
                        }
                    }else {
                        // Non-delivery branch: same field copying as above, gated on is_delivery
                        // 0.
                        int isDelivery = cityTypeObject.getInt("is_delivery");
                        if (isDelivery == 0){
                            if (cityTypeObject.has("base_price")) {
                                cityType.setBasePrice(cityTypeObject.getDouble("base_price"));
                            }
                            if (cityTypeObject.has("_id")) {
                                cityType.setId(cityTypeObject.getString("_id"));
                            }

                            if (cityTypeObject.has("price_per_unit_distance")) {
                                cityType.setPricePerUnitDistance(cityTypeObject.getDouble("price_per_unit_distance"));
                            }
                            if (cityTypeObject.has("max_space")) {
                                cityType.setMaxSpace(cityTypeObject.getInt("max_space"));
                            }
                            if (cityTypeObject.has("cancellation_fee")) {
                                cityType.setCancellationFee(cityTypeObject.getDouble("cancellation_fee"));
                            }
                            if (cityTypeObject.has("price_for_total_time")) {
                                cityType.setPriceForTotalTime(cityTypeObject.getDouble("price_for_total_time"));
                            }
                            if (cityTypeObject.has("base_price_distance")) {
                                cityType.setBasePriceDistance(cityTypeObject.getInt("base_price_distance"));
                            }
                            if (cityTypeObject.has("tax")) {
                                cityType.setTax(cityTypeObject.getDouble("tax"));
                            }
                            if (cityTypeObject.has("provider_profit")) {
                                cityType.setProviderProfit(cityTypeObject.getDouble("provider_profit"));
                            }
                            if (cityTypeObject.has("min_fare")) {
                                cityType.setMinFare(cityTypeObject.getDouble("min_fare"));
                            }
                            if (jsonObject.has("currency")) {
                                cityType.setCurrency(jsonObject.getString("currency"));
                            }
                            if(cityDetails.has("city_currency")){
                                cityType.setCityCurrency(cityDetails.getString("city_currency"));
                            }
                            if(cityDetails.has("city_exchange_rate")){
                                cityType.setCityExchangeRate(cityDetails.getDouble("city_exchange_rate"));
                            }
                            if(cityDetails.has("unit")){
                                cityType.setUnit(cityDetails.getInt("unit"));
                            }

                            if (cityTypeObject.has("surge_start_hour")){
                                cityType.setSurgeStartHour(cityTypeObject.optString("surge_start_hour"));
                            }
                            if (cityTypeObject.has("surge_multiplier")){
                                cityType.setSurgeMultiplier(cityTypeObject.getDouble("surge_multiplier"));
                            }
                            if (cityTypeObject.has("is_surge_hours")){
                                cityType.setSurgeHours(cityTypeObject.optInt("is_surge_hours") == 1);
                            }

                            if (cityTypeObject.has("surge_end_hour")){
                                cityType.setSurgeEndHour(cityTypeObject.optString("surge_end_hour"));
                            }

                            if (cityTypeObject.has("is_corporate"))
                                cityType.setIsCorporate(cityTypeObject.getInt("is_corporate"));


                            JSONObject typeDetails = cityTypeObject.getJSONObject("type_details");
                            if (typeDetails.has("typename"))
                                cityType.setTypeName(typeDetails.optString("typename"));
                            if (typeDetails.has("description"))
                                cityType.setDescription(typeDetails.getString("description"));
                            if (typeDetails.has("type_image_url")) {
                                cityType.setTypeImageUrl("https://uploads.ridehail.example/ride/" + typeDetails.getString("type_image_url"));
                            }
                            if (typeDetails.has("map_pin_image_url"))
                                cityType.setMapPinImageUrl("https://uploads.ridehail.example/ride/" + typeDetails.getString("map_pin_image_url"));
                            cityTypes.add(cityType);
                        }

                    }




                }
                return true;
            }else {
                // These resets run only for a reply that parses with success false. A reply that
                // fails to parse leaves the previous values untouched.
                prefs.setCompletedTrips(0);
                prefs.setPromoVoucherActive(false);
                prefs.setUserWeeklyGoals(false);
                jsonObject.getString("error_code");
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent",e);
        }
        return false;
    }

    /**
     * Must run before any instance method that uses preferences, the location database or toasts.
     * Calling it again replaces all three with objects built from the new context.
     */
    public void initialize(Context context){
        this.prefs = AppPreferences.getInstance(context);
        this.locationDb = new LocationDb(context);
        this.context = context;
    }
    /**
     * Stores the signed-in user's profile in preferences and shows the server's message as a
     * toast. When loginBy is 12, the token, referral code, approval flag and country referral data
     * are not read, so a reply without them still succeeds and the stored session token stays as
     * it was. Any exception, not only JSON ones, is logged and returns false, and earlier writes
     * remain.
     */
    public boolean parseLogin(String content ,int loginBy){
        try {
            JSONObject jsonObject = new JSONObject(content);
            if(jsonObject.getBoolean("success")){
                prefs.setUserId(jsonObject.getString("user_id"));
                prefs.setPhone(jsonObject.getString("phone"));
                // Names are trimmed before storing, so a value with surrounding spaces is saved
                // without them.
                prefs.setFirstName(jsonObject.getString("first_name").trim());
                prefs.setLastName(jsonObject.getString("last_name").trim());
                prefs.setEmail(jsonObject.getString("email"));
                prefs.setUserCity(jsonObject.optString("city"));
                if(jsonObject.has("is_ebirr_user")){
                    prefs.setEbirrUser(jsonObject.getInt("is_ebirr_user"));
                }
                // An empty picture name stores a local android.resource URI; any other name is
                // appended to the upload base path.
                if (jsonObject.getString("picture").equals("")) {
                    Uri imgUri = Uri.parse("android.resource://com.example.rider/2131231043");
                    prefs.setProfileImage(String.valueOf(imgUri));
                } else {
                    prefs.setProfileImage("https://uploads.ridehail.example/ride/" + jsonObject.getString("picture"));
                }
                prefs.setCountryPhoneCode(jsonObject.getString("country_phone_code"));


                if(loginBy != 12){
                    prefs.setSessionToken(jsonObject.getString("token"));
                    prefs.setReferralCode(jsonObject.getString("referral_code"));
                    prefs.setApproved(jsonObject.getInt("is_approved"));

                    // country_detail is required whenever loginBy is not 12; without it the call
                    // returns false after the profile fields above were already saved.
                    JSONObject country_detail = jsonObject.getJSONObject("country_detail");
                    prefs.setCountryReferralEnabled(country_detail.getBoolean("is_referral"));
                    prefs.setReferral(jsonObject.getInt("is_referral"));
                }

                // The message value is passed to the toast helper as a message code string, as the
                // helper's name states.
                AppUtils.showMessageCodeStringToast(jsonObject.getString("message"),context);
                return true;
            }else {
                AppUtils.showErrorCodeStringToast(jsonObject.getString("error_code"),context);
                return false;
            }
        }catch (Exception e) {
            AppLogger.logException("ParseContent", e);
        }
        return false;
    }

    /**
     * Reflects only the HTTP status as Retrofit reports it, true for a 2xx code. The body's own
     * success flag is not checked.
     */
    public boolean isResponseSuccessful(Response<?> response) {
        if(response.isSuccessful()) {
            return true;
        }
        return false;
    }

    /**
     * Reads a distance-matrix style reply: the first origin address, the first destination
     * address, and the first element of the first row. distance and duration hold the numeric
     * value fields as strings and text holds the readable duration. Any JSON problem, such as an
     * empty rows array, returns null instead of a map, so callers must check for null.
     */
    public HashMap<String, String> parseEtaResponse(String content) {
        AppLogger.log("ParseContent",content);
        HashMap<String, String> etaresponse = new HashMap<>();
        try {
            JSONObject entry = new JSONObject(content);

            String destination_address = entry.getJSONArray("destination_addresses").getString(0);
            String origin_addresses = entry.getJSONArray("origin_addresses").getString(0);
            JSONObject driver_record_current = entry.getJSONArray("rows").getJSONObject(0).getJSONArray("elements").getJSONObject(0);
            String distance = driver_record_current.getJSONObject("distance").getString("value");

            String duration = driver_record_current.getJSONObject("duration").getString("value");
            String duration_text = driver_record_current.getJSONObject("duration").getString("text");

            etaresponse.put("destination_addresses", destination_address);
            etaresponse.put("distance", distance);
            etaresponse.put("duration", duration);
            etaresponse.put("origin_addresses", origin_addresses);
            etaresponse.put("text", duration_text);

            return etaresponse;
        } catch (JSONException e) {
            AppLogger.logException("ParsingEta",e);
        }
        return null;
    }
    /**
     * Static and independent of instance state, so it works before initialize. Only status OK is
     * parsed; any other status or any error gives an empty map, never null. lat and lng are stored
     * as strings. Only the first entry in each component's types decides its key, and a later
     * component with the same first type overwrites an earlier one; for example, types [locality,
     * political] sets locality.
     */
    public static HashMap<String, Object> parseGeocodeAddress(String content) {
        AppLogger.log("ParseContent",content);
        HashMap<String, Object> addr =  new HashMap<>();

        try {
            JSONObject entry = new JSONObject(content);
            String status = entry.getString("status");
            if(status.equals("OK")){
                JSONObject result = entry.getJSONArray("results").getJSONObject(0);
                JSONArray addr_components = result.getJSONArray("address_components");
                JSONObject geometry = result.getJSONObject("geometry");
                addr.put("lat", geometry.getJSONObject("location").getString("lat"));
                addr.put("lng", geometry.getJSONObject("location").getString("lng"));
                int count = addr_components.length();
                JSONObject tempJSONObject;
                JSONArray tempJSONArray;
                for(int i = 0; i < count; i++){
                    tempJSONObject = addr_components.getJSONObject(i);
                    tempJSONArray = tempJSONObject.getJSONArray("types");
                    // Components with an empty types array are skipped instead of throwing.
                    if (tempJSONArray.length() > 0) {
                        if ("locality".equals(tempJSONArray.get(0).toString())) {
                            addr.put("locality", tempJSONObject.getString("long_name"));
                        } else if ("administrative_area_level_2".equals(tempJSONArray.get(0).toString())) {
                            addr.put("administrative_area_level_2", tempJSONObject.getString("long_name"));
                        } else if ("administrative_area_level_1".equals(tempJSONArray.get(0).toString())) {
                            addr.put("administrative_area_level_1", tempJSONObject.getString("long_name"));
                        } else if ("country".equals(tempJSONArray.get(0).toString())) {
                            // country is the only component that also stores its short name, under
                            // country_code.
                            addr.put("country", tempJSONObject.getString("long_name"));
                            addr.put("country_code", tempJSONObject.getString("short_name"));
                        }
                    }
                }
                return addr;
            }
        }catch (JSONException e){
            AppLogger.logException("ParseContent",e);
        } catch(RuntimeException e){
            AppLogger.logException("ParseContent",e);
        }
        return new HashMap<>();
    }
    /**
     * Appends one Trip per scheduled trip. An empty scheduledtrip array returns false with nothing
     * added, the same result as a failure. _id, server_start_time and timezone are required on
     * every entry, and an entry that fails keeps the earlier entries in the list.
     */
    public boolean parseScheduledTrips(String content, ArrayList<Trip> scheduledTrips){
        AppLogger.log("ParseContent",content);
        try {
            JSONObject jsonObject = new JSONObject(content);
            if(jsonObject.getBoolean("success")){
                JSONArray scheduledTripsJSONArray = jsonObject.getJSONArray("scheduledtrip");
                int scheduledTripsCount = scheduledTripsJSONArray.length();
                if(scheduledTripsCount == 0 ){
                    return false;
                }
                for(int i = 0; i < scheduledTripsCount ; i++){
                    Trip scheduledTripsObject = new Trip();
                    JSONObject object = scheduledTripsJSONArray.getJSONObject(i);
                    scheduledTripsObject.setTripId(object.getString("_id"));
                    if(object.has("typename")){
                        scheduledTripsObject.setTypeName(object.getString("typename"));
                    }

                    if(object.has("source_address")){
                        scheduledTripsObject.setSourceAddress(object.getString("source_address"));
                    }
                    if(object.has("destination_address")){
                        scheduledTripsObject.setDestinationAddress(object.getString("destination_address"));
                    }
                    // The start time ends in a literal Z, so the parser is set to UTC before
                    // reading it.
                    isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date date = isoDateFormat.parse(object.getString("server_start_time"));
                    // hourMinuteFormat is shared by every parser, so the trip's zone is set on a
                    // copy and the shared formatter keeps its own zone.
                    SimpleDateFormat tripTimeFormat = (SimpleDateFormat) hourMinuteFormat.clone();
                    // TimeZone.getTimeZone falls back to GMT for an id it does not recognise, so
                    // an unknown timezone value shows the time in GMT instead of failing.
                    tripTimeFormat.setTimeZone(TimeZone.getTimeZone(object.getString("timezone")));
                    scheduledTripsObject.setScheduledTime(tripTimeFormat.format(date));


                    AppUtils.ordinalSuffixLocalized(context,Integer.valueOf(dayOfMonthFormat.format(date)));
                    // The date uses the shared fullDateFormat and therefore the device's default
                    // zone, while the time above uses the trip's own zone.
                    scheduledTripsObject.setScheduledDate(fullDateFormat.format(date));

                    if(object.has("sourceLocation")){
                        JSONArray sourceArray = object.getJSONArray("sourceLocation");
                        LatLng source = new LatLng(sourceArray.getDouble(0), sourceArray.getDouble(1));
                        scheduledTripsObject.setSourceLatLng(source);
                    }
                    if(object.has("destinationLocation")){
                        JSONArray destinationArray = object.getJSONArray("destinationLocation");
                        LatLng destination = new LatLng(destinationArray.getDouble(0), destinationArray.getDouble(1));
                        scheduledTripsObject.setDestinationLatLng(destination);
                    }

                    scheduledTrips.add(scheduledTripsObject);
                }
                return true;
            }else {
                jsonObject.getString("error_code");
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent",e);
        } catch (ParseException e) {
            AppLogger.logException("ParseContent",e);
        }
        return false;
    }

    /**
     * Appends each chat entry to the caller's list as a raw JSONObject without reading its fields.
     * On success false it shows the error-code toast.
     */
    public boolean parseChatMessages(String content,ArrayList<JSONObject> chatArray){
        AppLogger.log("ParseContent",content);
        try {
            JSONObject jsonObject = new JSONObject(content);
            if(jsonObject.getBoolean("success")){
                JSONArray chatdata = jsonObject.getJSONArray("chat_data");
                int chatDataCount = chatdata.length();
                for(int i = 0; i < chatDataCount ; i++){
                    JSONObject chat = chatdata.getJSONObject(i);
                    chatArray.add(chat);
                }
                return true;
            }else {
                AppUtils.showErrorCodeStringToast(jsonObject.getString("error_code"),context);
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent",e);
        }
        return false;
    }

    /**
     * Reads type_delivery without checking success. A reply without that array is logged and
     * leaves the list unchanged. Unlike the other parsers, type_image_url is stored as given,
     * without the upload base path. Entries read before a failure stay in the list.
     */
    public void parseDeliveryTypes(String content, ArrayList<DeliveryType> delivertTypes){

        try {
            JSONArray jSONArray = new JSONObject(content).getJSONArray("type_delivery");
            int deliveryTypeCount = jSONArray.length();
            for(int j=0;j< deliveryTypeCount;j++){
                JSONObject dataObj = jSONArray.getJSONObject(j);
                DeliveryType type = new DeliveryType();
                if(dataObj.has("typename"))
                    type.setTypeName(dataObj.getString("typename"));
                if(dataObj.has("_id"))
                    type.setId(dataObj.getString("_id"));
                if(dataObj.has("type_image_url"))
                    type.setTypeImageUrl(dataObj.getString("type_image_url"));
                if(dataObj.has("is_need_description"))
                    type.setIsNeedDescription(dataObj.getInt("is_need_description"));

                // url_array is passed on as the JSONArray itself; its entries are not read here.
                if(dataObj.has("url_array"))
                    type.setUrlArray(dataObj.getJSONArray("url_array"));
                delivertTypes.add(type);
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent",e);
        }
    }
    /**
     * Works on a Retrofit response rather than text. On HTTP success with a successful body,
     * AppState's top ads are cleared and then replaced with the body's images. With an
     * unsuccessful body they are only cleared. Both of those cases dismiss the progress dialog; an
     * HTTP failure does neither and leaves the ads untouched.
     */
    public boolean parseAds(Response<EAdsResponse> response){
        if(isResponseSuccessful(response)){
            if(response.body().isSuccess()){
                AppUtils.dismissProgressDialog();
                AppState appState = AppState.getInstance();
                appState.getTopAds().clear();
                appState.setTopAds((ArrayList) response.body().getImages());
                return true;
            }else{
                AppState appState = AppState.getInstance();
                appState.getTopAds().clear();
                AppUtils.dismissProgressDialog();
            }
        }
        return false;
    }

    /**
     * Expects a top-level JSON array with no success flag. Each entry's name and code are copied,
     * with code stored through setUrl.
     */
    public void parsePaymentOptions(String content, ArrayList<PaymentOptions> paymentOptions) {
        try {
            JSONArray paymentArray = new JSONArray(content);
            int paymentCount = paymentArray.length();
            for(int j=0;j<paymentCount;j++){
                JSONObject data = paymentArray.getJSONObject(j);
                PaymentOptions type = new PaymentOptions();
                if(data.has("name"))
                    type.setName(data.getString("name"));
                if(data.has("code"))
                    type.setUrl(data.getString("code"));
                paymentOptions.add(type);
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent",e);
        }
    }

    /**
     * Reads a wallet history reply nested as serviceInfo, then responseAttributes, then
     * transactionInfo. transactionInfo is read before resultCode is compared, so a reply without
     * it fails with a logged exception whatever its code. Only the single resultCode value tested
     * below fills the list; any other value dismisses the progress dialog and returns false.
     */
    public boolean parseWalletTransactions(String content, ArrayList<WalletTransaction> transactions) {
        try {
            JSONObject data = new JSONObject(content);
            JSONObject serviceInfo = data.getJSONObject("serviceInfo");
            JSONObject responseAttr = serviceInfo.getJSONObject("responseAttributes");
            JSONArray transactionInfo = responseAttr.getJSONArray("transactionInfo");
            String result =  responseAttr.getString("resultCode");
            if(result.equals("2001")) {
                int transactionsCount = transactionInfo.length();
                for (int j = 0; j < transactionsCount; j++) {
                    JSONObject transaction = transactionInfo.getJSONObject(j);
                    WalletTransaction walletTransaction = new WalletTransaction();

                    // tranDate is parsed twice from the same string. The date-only pattern reads
                    // the leading day/month/year and ignores the rest. The date-time pattern then
                    // reads the time, which is stored as h:mm a.
                    Date date = shortDateFormat.parse(transaction.getString("tranDate"));
                    walletTransaction.setDate(shortDateFormat.format(date));
                    date = shortDateTimeFormat.parse(transaction.getString("tranDate"));
                    walletTransaction.setTime(hourMinuteFormat.format(date));
                    // All seven transaction strings are required; one missing value ends the loop
                    // with earlier transactions kept.
                    walletTransaction.setTransactionId(transaction.getString("tranID"));
                    walletTransaction.setSender(transaction.getString("sender"));
                    walletTransaction.setReceiver(transaction.getString("receiver"));
                    walletTransaction.setDescription(transaction.getString("description"));
                    walletTransaction.setCredit(transaction.getString("credit"));
                    walletTransaction.setDebit(transaction.getString("debit"));
                    walletTransaction.setBalance(transaction.getString("balance"));

                    transactions.add(walletTransaction);
                }
                return true;
            } else{
                AppUtils.dismissProgressDialog();
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent",e);
        } catch (ParseException e) {
            AppLogger.logException("ParseContent",e);
        }
        return false;
    }

    /**
     * Adds nothing when success is false. Each entry's fields come from its nested type_details
     * object, which must exist, and the image name is appended to the upload base path.
     */
    public void parseEmergencyTypes(String content, ArrayList<EmergencyType> types){
        try {
            JSONObject jsonObject = new JSONObject(content);
            if(jsonObject.getBoolean("success")){
                JSONArray emergencyTypesArray = jsonObject.getJSONArray("emergencytypes");
                int typesCount =  emergencyTypesArray.length();
                for(int i = 0;i< typesCount ; i++){
                    EmergencyType emergencyType = new EmergencyType();
                    JSONObject emergencyTypeObject = emergencyTypesArray.getJSONObject(i).getJSONObject("type_details");
                    if(emergencyTypeObject.has("_id"))
                        emergencyType.setId(emergencyTypeObject.getString("_id"));
                    if(emergencyTypeObject.has("is_need_destination"))
                        emergencyType.setIsNeedDestination(emergencyTypeObject.getInt("is_need_destination"));
                    if(emergencyTypeObject.has("typename"))
                        emergencyType.setTypeName(emergencyTypeObject.getString("typename"));
                    if(emergencyTypeObject.has("type_image_url"))
                        emergencyType.setTypeImageUrl("https://uploads.ridehail.example/ride/" + emergencyTypeObject.getString("type_image_url"));
                    types.add(emergencyType);
                }
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent",e);
        }
    }

    /**
     * _id, name, phone and is_always_share_ride_detail are all required. A missing one stops the
     * loop with earlier contacts kept and returns false.
     */
    public boolean parseEmergencyContacts(String content, ArrayList<EmergencyContact> contacts ){
        AppLogger.log("ParseContent",content);
        try {
            JSONObject jsonObject = new JSONObject(content);
            if(jsonObject.getBoolean("success")){
                JSONArray contactsArray = jsonObject.getJSONArray("emergency_contact_data");
                int contactsCount = contactsArray.length();
                for(int i = 0; i < contactsCount ; i++){
                    EmergencyContact contact = new EmergencyContact();
                    JSONObject object = contactsArray.getJSONObject(i);
                    contact.setId(object.getString("_id"));
                    contact.setName(object.getString("name"));
                    contact.setPhone(object.getString("phone"));
                    contact.setIsAlwaysShareRideDetail(object.getInt("is_always_share_ride_detail"));
                    contacts.add(contact);
                }
                return true;
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent",e);
        }
        return false;
    }

    /**
     * Appends one favourite driver per entry. The distance string is converted to a number and
     * formatted with at most two decimals, so 3.456 becomes 3.46. On success false it shows the
     * error-code toast.
     */
    public boolean parseFavouriteProviders(String content,ArrayList<FavouriteDriver2> favouriteDrivers){
        AppLogger.log("ParseContent",content);
        try {
            JSONObject jsonObject = new JSONObject(content);
            if(jsonObject.getBoolean("success")){
                JSONArray providersArray = jsonObject.getJSONArray("favourite_providers");
                int providersCount = providersArray.length();
                for(int i = 0; i < providersCount ; i++){
                    FavouriteDriver2 favourite = new FavouriteDriver2();
                    JSONObject object = providersArray.getJSONObject(i);
                    favourite.setProviderId(object.getString("provider_id"));
                    favourite.setProviderName(object.getString("provider_name"));
                    // A distance string that is not a number throws NumberFormatException. This
                    // method catches only JSONException, so that exception reaches the caller.
                    Double distance = Double.valueOf(object.getString("distance"));
                    favourite.setDistance(decimalFormat.format(distance));
                    favourite.setPicture("https://uploads.ridehail.example/ride/" + object.getString("picture"));
                    favourite.setRating(object.getString("provider_rating"));
                    favouriteDrivers.add(favourite);
                }
                return true;
            }else {
                AppUtils.showErrorCodeStringToast(jsonObject.getString("error_code"),context);
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent",e);
        }
        return false;
    }

    /**
     * Like parseGeocodeAddress, but it also stores formatted_address and does not store
     * country_code. It returns null instead of an empty map when status is not OK or parsing
     * fails. types is read at index 0 without a length check, so a component with an empty types
     * array makes the whole call return null.
     */
    public static HashMap<String,Object> parseReverseGeocode(String content){
        AppLogger.log("ParseContent",content);
        HashMap<String,Object> address = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(content);
            String status =jsonObject.getString("status");
            if(status.equals("OK")){
                JSONObject result = jsonObject.getJSONArray("results").getJSONObject(0);
                JSONArray addressComponents = result.getJSONArray("address_components");
                JSONObject geometry = result.getJSONObject("geometry");
                JSONObject location = geometry.getJSONObject("location");
                address.put("lat",location.getString("lat"));
                address.put("lng",location.getString("lng"));
                address.put("formatted_address",result.getString("formatted_address"));
                int addressComponentsCount = addressComponents.length();
                JSONObject addressComponent;
                JSONArray temp;
                for(int i = 0; i < addressComponentsCount ; i++){
                addressComponent =  addressComponents.getJSONObject(i);
                temp= addressComponent.getJSONArray("types");
                    if ("locality".equals(temp.get(0).toString())) {
                        address.put("locality", addressComponent.getString("long_name"));
                    } else if ("administrative_area_level_2".equals(temp.get(0).toString())) {
                        address.put("administrative_area_level_2", addressComponent.getString("long_name"));
                    } else if ("administrative_area_level_1".equals(temp.get(0).toString())) {
                        address.put("administrative_area_level_1", addressComponent.getString("long_name"));
                    } else if ("country".equals(temp.get(0).toString())) {
                        address.put("country", addressComponent.getString("long_name"));
                    }
                }
                return address;
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent",e);
        } catch(RuntimeException e){
            AppLogger.logException("ParseContent",e);
        }
        return null;
    }

    /**
     * Fills the CurrentTrip singleton, and the user phone in DriverInfo, from the invoice reply
     * that parseTripInvoice also reads. Almost every trip key is required here, unlike in
     * parseTripInvoice. A missing key such as remaining_payment or points_awarded throws and
     * returns false after the fields before it were set. Keys read with optDouble become NaN when
     * missing, and optInt keys become 0.
     */
    public boolean parseInvoiceData(String content){
        AppLogger.log("ParseContent",content);
        try {
            CurrentTrip invoice = CurrentTrip.getInstance();
            DriverInfo driverInfo = DriverInfo.getInstance();
            JSONObject jsonObject = new JSONObject(content);
            if(jsonObject.getBoolean("success")){
                // tripservice keys stay optional, as in parseTripInvoice; only the trip keys below
                // are strict.
                JSONObject service = jsonObject.getJSONObject("tripservice");

                if(service.has("tax")){
                    invoice.setTax(service.getDouble("tax"));
                }
                if(service.has("base_price_distance")){
                    invoice.setBasePriceDistance(service.getInt("base_price_distance"));
                }
                if(service.has("base_price")){
                    invoice.setBasePrice(service.getDouble("base_price"));
                }
                if(service.has("price_per_unit_distance")){
                    invoice.setPricePerUnitDistance(service.getDouble("price_per_unit_distance"));
                }
                if(service.has("price_for_total_time")){
                    invoice.setPriceForTotalTime(service.getDouble("price_for_total_time"));
                }
                if(service.has("price_for_waiting_time")){
                    invoice.setPriceForWaitingTime(service.getDouble("price_for_waiting_time"));
                }
                if(service.has("surge_multiplier")){
                    invoice.setSurgeMultiplier(service.getDouble("surge_multiplier"));
                }
                if(service.has("user_tax")){
                    invoice.setUserTax(service.optDouble("user_tax"));
                }
                if(service.has("provider_tax")){
                    invoice.setProviderTax(service.optDouble("provider_tax"));
                }
                if(service.has("min_fare")){
                    invoice.setMinFare(service.optDouble("min_fare"));
                }
                if(service.has("typename")){
                    invoice.setTypeName(service.getString("typename"));
                }

                JSONObject tripDetails = jsonObject.getJSONObject("trip");
                // Written to DriverInfo first, so the user phone is updated even when a later
                // invoice key is missing.
                driverInfo.setUserPhone(tripDetails.getString("user_phone"));
                invoice.setDistanceCost(tripDetails.getDouble("distance_cost"));
                invoice.setTimeCost(tripDetails.getDouble("time_cost"));
                invoice.setSurgeFee(tripDetails.getDouble("surge_fee"));
                invoice.setReferralPayment(tripDetails.getDouble("referral_payment"));
                invoice.setPromoPayment(tripDetails.getDouble("promo_payment"));
                invoice.setTotalDistance(tripDetails.getDouble("total_distance"));
                invoice.setTotal(tripDetails.getDouble("total"));
                invoice.setTotalTime(tripDetails.getDouble("total_time"));
                invoice.setTotalWaitingTime(tripDetails.getDouble("total_waiting_time"));
                invoice.setCurrency(tripDetails.getString("currency"));
                invoice.setUnit(tripDetails.getInt("unit"));
                invoice.setTaxFee(tripDetails.getDouble("tax_fee"));
                invoice.setTotalAfterTaxFees(tripDetails.getDouble("total_after_tax_fees"));
                invoice.setPaymentMode(tripDetails.getInt("payment_mode"));
                invoice.setInvoiceNumber(tripDetails.getString("invoice_number"));
                invoice.setWaitingTimeCost(tripDetails.optDouble("waiting_time_cost"));
                invoice.setWalletPayment(tripDetails.optDouble("wallet_payment"));
                invoice.setRemainingPayment(tripDetails.getDouble("remaining_payment"));
                invoice.setCardPayment(tripDetails.getDouble("card_payment"));
                invoice.setCashPayment(tripDetails.getDouble("cash_payment"));
                invoice.setTipAmount(tripDetails.getDouble("tip_amount"));
                invoice.setTollAmount(tripDetails.getDouble("toll_amount"));
                invoice.setUserMiscellaneousFee(tripDetails.getDouble("user_miscellaneous_fee"));
                invoice.setUserTaxFee(tripDetails.getDouble("user_tax_fee"));
                invoice.setProviderMiscellaneousFee(tripDetails.getDouble("provider_miscellaneous_fee"));
                invoice.setProviderTaxFee(tripDetails.getDouble("provider_tax_fee"));
                invoice.setTripType(tripDetails.optInt("trip_type"));
                invoice.setTripTypeAmount(tripDetails.optDouble("trip_type_amount"));
                invoice.setIsMinFareUsed(tripDetails.optInt("is_min_fare_used"));
                invoice.setIsPendingPayments(tripDetails.optInt("is_pending_payments"));
                invoice.setDiscountPercentage(tripDetails.getDouble("discount_percentage"));
                invoice.setIsPointsUsed(tripDetails.getInt("is_points_used"));
                invoice.setPointsAmount(tripDetails.getDouble("points_amount"));
                invoice.setAdminCurrency(tripDetails.getString("admin_currency"));
                // point_value comes from the top level of the reply, not from trip.
                invoice.setPointValue(jsonObject.getInt("point_value"));
                invoice.setFirstRideDiscountValue(tripDetails.getDouble("first_ride_discount_value"));
                invoice.setCityCurrency(tripDetails.getString("city_currency"));
                invoice.setCityExchangeRate(tripDetails.getDouble("city_exchange_rate"));
                invoice.setDestinationAddress(tripDetails.getString("destination_address"));
                invoice.setSourceAddress(tripDetails.getString("source_address"));
                invoice.setPointsAwarded(tripDetails.getDouble("points_awarded"));
                if (tripDetails.has("is_corporate")){
                    invoice.setIsCorporate(tripDetails.getInt("is_corporate"));
                }
                // Start and end times end in a literal Z, so parsing is switched to UTC; the
                // stored renderings are in the device zone.
                isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                if(tripDetails.has("provider_trip_start_time") && !tripDetails.isNull("provider_trip_start_time")){
                    Date date = isoDateFormat.parse(tripDetails.getString("provider_trip_start_time"));
                    invoice.setStartTime(hourMinuteFormat.format(date));
                    invoice.setStartDateTime(dateTimeFormat.format(date));
                    invoice.setStartDate(fullDateFormat.format(date));
                }
                if(tripDetails.has("provider_trip_end_time") && !tripDetails.isNull("provider_trip_end_time")){
                    Date date = isoDateFormat.parse(tripDetails.getString("provider_trip_end_time"));
                    invoice.setEndTime(hourMinuteFormat.format(date));
                    invoice.setEndDateTime(dateTimeFormat.format(date));
                }
                return true;
            }else {
                AppUtils.showErrorCodeStringToast(jsonObject.getString("error_code"),context);
            }
        } catch (JSONException  |ParseException e) {
            // Logs the message text and then the full exception under a second tag.
            AppLogger.log("PARSEINVOERR",e.getMessage());
            AppLogger.logException("InvoiceFragment",e);
        }
        return false;
    }
    /**
     * Appends one notification per entry of data. title and image are optional; message_content,
     * type and action_date are required. action_date is read as UTC and stored as MMMM dd yyyy and
     * h:mm a in the device zone. Success false only dismisses the progress dialog.
     */
    public boolean parseNotifications(String content, ArrayList<AppNotification> notifications){
        try {
            JSONObject jsonObject = new JSONObject(content);
            if(jsonObject.getBoolean("success")){
                JSONArray notificationsArray = jsonObject.getJSONArray("data");
                int notificationsCount = notificationsArray.length();
                for(int i = 0; i < notificationsCount ; i++){
                    JSONObject object = notificationsArray.getJSONObject(i);
                    AppNotification notification = new AppNotification();
                    if(object.has("title"))
                        notification.setTitle(object.getString("title"));
                    if(object.has("image"))
                        notification.setImage(object.getString("image"));
                    notification.setMessage(object.getString("message_content"));
                    notification.setType(object.getString("type"));
                    isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date date = isoDateFormat.parse(object.getString("action_date"));
                    notification.setDate(monthDayYearFormat.format(date));
                    notification.setTime(hourMinuteFormat.format(date));
                    notifications.add(notification);
                }
                return true;
            }else {
                AppUtils.dismissProgressDialog();
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent",e);
        } catch (ParseException e) {
            AppLogger.logException("ParseContent",e);
        }
        return false;
    }

    /**
     * Keeps only the gateways the city enables. The outer loop walks city_detail.payment_gateway,
     * a list of ids, and the inner loop finds matching entries in the full payment_gateway list.
     * Output follows the city's order, an id repeated there appears twice, and an id with no match
     * is skipped. Example: full list [10 A, 20 B] and city list [20, 10] give B then A.
     */
    public void parsePaymentGateways(String s, ArrayList<PaymentGateway2> paymentGateways) {
        try {
           JSONObject jsonObject = new JSONObject(s);
            JSONArray paymentGateway = jsonObject.getJSONArray("payment_gateway");
            JSONObject cityDetails =jsonObject.getJSONObject("city_detail");
            JSONArray cityPaymentGateway = cityDetails.getJSONArray("payment_gateway");
            int s1 = paymentGateway.length();
            int j = cityPaymentGateway.length();

            for(int i=0;i<j;i++){
                for(int x = 0; x<s1;x++){
                    JSONObject object = paymentGateway.getJSONObject(x);
                    if(object.getInt("id") == cityPaymentGateway.getInt(i)){
                        PaymentGateway2 paymentGateway2 = new PaymentGateway2();
                        paymentGateway2.setId(object.getInt("id"));
                        paymentGateway2.setName(object.getString("name"));
                        paymentGateways.add(paymentGateway2);
                    }
                }
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent",e);
        }
    }

    /**
     * Fills DriverInfo from the provider object of the provider info reply. first_name, last_name,
     * middle_name, _id, car_model, car_number, picture, phone, country_phone_code, a two-element
     * providerLocation and completed_request are all required. rate falls back to 0. A missing key
     * returns false with earlier fields already stored.
     */
    public boolean parseProviderInfo(String content) {
        AppLogger.log("ParseContent",content);
        try {
            JSONObject jsonObject =  new JSONObject(content);
            if(jsonObject.getBoolean("success")){
                DriverInfo driverInfo = DriverInfo.getInstance();
                JSONObject providerObject = jsonObject.getJSONObject("provider");
                driverInfo.setProviderFirstName(providerObject.getString("first_name"));
                driverInfo.setProviderLastName(providerObject.getString("last_name"));
                driverInfo.setProviderMiddleName(providerObject.getString("middle_name"));
                driverInfo.setProviderId(providerObject.getString("_id"));
                if(providerObject.has("rate")){
                    driverInfo.setRate(providerObject.getString("rate"));
                }else{
                    driverInfo.setRate("0");
                }
                prefs.setProviderId(providerObject.getString("_id"));
                driverInfo.setCarModel(providerObject.getString("car_model"));
                driverInfo.setCarNumber(providerObject.getString("car_number"));
                if (providerObject.getString("picture").equals("")) {
                    Uri imgUri = Uri.parse("android.resource://com.example.rider/2131231043");
                    driverInfo.setProviderPicture(String.valueOf(imgUri));
                } else {
                    driverInfo.setProviderPicture("https://uploads.ridehail.example/ride/" + providerObject.getString("picture"));
                }
                driverInfo.setProviderPhone(providerObject.getString("phone"));
                driverInfo.setProviderCountryPhoneCode(providerObject.getString("country_phone_code"));
                JSONArray userLocations = providerObject.getJSONArray("providerLocation");
                driverInfo.setProviderLatitude(userLocations.getString(0));
                driverInfo.setProviderLongitude(userLocations.getString(1));

                JSONArray vehicle = providerObject.optJSONArray("vehicle_detail");
                driverInfo.setCompletedRequests(providerObject.getInt("completed_request"));

                // vehicle_detail is optional
                if (vehicle != null) {
                    for(int i = 0 ; i < vehicle.length(); i++){
                        JSONObject vehData = vehicle.getJSONObject(i);
                        // Each selected vehicle overwrites name and color, so with several
                        // selected the last one wins. With none selected, the previous vehicle
                        // values stay.
                        if(vehData.getBoolean("is_selected")==true){
                             driverInfo.setVehicleName(vehData.getString("name"));
                             driverInfo.setVehicleColor(vehData.getString("color"));
                         }
                    }
                }

                return true;
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent",e);
        }

        return false;
    }


    /**
     * Collects at most three recent locations into the caller's list, counting anything already in
     * it. Local database rows come first, kept only when index 4 equals the stored recent location
     * key; city visited_areas fill any places left. Example: two matching local rows and five
     * visited areas give the two rows and the first visited area. city_detail is read first, so a
     * reply without it adds nothing, not even local rows.
     */
    public void parseRecentLocations(String content, ArrayList<RecentLocation> locations){

        try {
            JSONObject jsonObject =  new JSONObject(content);
            JSONObject cityDetail = jsonObject.getJSONObject("city_detail");

            // recent locations stored in the local database
            if (locationDb.getRecentLocations().length() > 0) {
                // getRecentLocations is called again on every access. Each row is an array of
                // latitude, longitude, address, featured address and key, in that order.
                for(int k = 0; k < locationDb.getRecentLocations().length(); k++){
                    // The inner try makes a malformed local row get logged and skipped instead of
                    // ending the whole method.
                    try {
                        if(locationDb.getRecentLocations().getJSONArray(k).get(4).toString().equals(prefs.getRecentLocationKey())){
                            RecentLocation entry = new RecentLocation();
                            entry.setLatitude(locationDb.getRecentLocations().getJSONArray(k).get(0).toString());
                            entry.setLongitude(locationDb.getRecentLocations().getJSONArray(k).get(1).toString());
                            entry.setAddress(locationDb.getRecentLocations().getJSONArray(k).get(2).toString());
                            entry.setFeaturedAddress(locationDb.getRecentLocations().getJSONArray(k).get(3).toString());
                            // The loop keeps running after three entries; the size check only
                            // stops further additions.
                            if(locations.size() < 3) {
                                locations.add(entry);
                            }
                        }
                    } catch (JSONException e) {
                        AppLogger.logException("RecentLocationsFromSQLite",e);
                    }
                }
            }


            if(cityDetail.has("visited_areas")){

                JSONArray visitedLocationsArray =cityDetail.getJSONArray("visited_areas");
                for(int i = 0; i < visitedLocationsArray.length(); i++){
                    RecentLocation location = new RecentLocation();
                    JSONObject temp = visitedLocationsArray.getJSONObject(i);
                    location.setLatitude(temp.getString("latitude"));
                    location.setLongitude(temp.getString("longitude"));
                    location.setAddress(temp.getString("destination_address"));
                    location.setFeaturedAddress(temp.getString("featured_destination_address"));
                    if(locations.size() < 3) {
                        locations.add(location);
                    }
                }
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent",e);
        }
    }

    /**
     * Sets the service preference and three MapFragment fields from city_detail, then appends the
     * services that are ready. The two MapFragment flags are only ever set to true here. A city
     * without isFood or isMart at 1 therefore leaves them as an earlier call left them.
     */
    public void parseServices(String content, ArrayList<ServiceItem> services) {

        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONArray servicesArray = jsonObject.getJSONArray("services");

            int servicesCount = servicesArray.length();
            JSONObject city_detail = jsonObject.getJSONObject("city_detail");
            // The service preference is true only when isService is present and exactly 1;
            // otherwise it is set to false, including when the key is absent.
            if(city_detail.has("isService") && city_detail.getInt("isService")==1) {
                prefs.setServiceEnabled(true);
            }else{
                prefs.setServiceEnabled(false);
            }
                if (city_detail.has("isFood") && city_detail.getInt("isFood") == 1) {
                    MapFragment.getInstance().detailsVisible = true;
                } if (city_detail.has("isMart") && city_detail.getInt("isMart") == 1) {
                    MapFragment.getInstance().nearbyEnabled = true;
                }
                if (jsonObject.has("user_points")){
                    // user_points is formatted by AppUtils and stored on MapFragment as its
                    // display text.
                    MapFragment.getInstance().currentDistance = AppUtils.formatOptionalTwoDecimals(jsonObject.getDouble("user_points"));
                }



            for(int i = 0; i < servicesCount ; i++){
                JSONObject serviceObject = servicesArray.getJSONObject(i);
                ServiceItem item = new ServiceItem();
                // An entry is kept only when isReady is 1 and Title is not Service. Both keys are
                // read unconditionally, so an entry missing either ends the loop with the earlier
                // services kept.
                if (serviceObject.getInt("isReady") == 1 && !serviceObject.getString("Title").equals("Service")) {
                    if(serviceObject.has("Title")){
                        item.setTitle(serviceObject.getString("Title"));
                    }
                    if(serviceObject.has("isReady")){
                        item.setIsReady(serviceObject.getInt("isReady"));
                    }
                    services.add(item);
                }
            }
        } catch (JSONException e) {
            Log.e("parseSeces"," exp " + e.getMessage());
            AppLogger.logException("ParseContent",e);
        }
    }

    /**
     * Returns false only for empty content, or for a failed reply whose error_code is one of the
     * two codes listed. In that case it shows the toast, clears the session token and auth data,
     * and restarts MainActivity. Successful replies, other error codes and content that is not
     * JSON all return true, so callers still have to check success themselves.
     */
    public boolean checkResponseError(String content){
        if(TextUtils.isEmpty(content)){
            AppLogger.log("HTTP_RESPONSE",content);
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            if(!jsonObject.optBoolean("success")){
                String errorCode = jsonObject.optString("error_code");
                // these error codes end the session
                if(TextUtils.equals(errorCode, "451") || TextUtils.equals(errorCode, "474")){
                    AppUtils.showErrorCodeStringToast(errorCode,context);
                    prefs.setSessionToken(null);
                    prefs.setAuthData(null);
                    restartMainActivity();
                    return false;
                }
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent",e);
        }
        return true;
    }

    /**
     * Dismisses the progress dialog before parsing, so it closes even when the reply fails.
     * userSms, contactUsEmail and android_user_app_google_key are required. Most other settings
     * are written only when present, and numeric ones only when not null. A failure stops at the
     * bad key with the earlier settings already saved.
     */
    public boolean parseSettings(String content){
        AppUtils.dismissProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(content);
            if(jsonObject.getBoolean("success")){
                prefs.setUserSms(jsonObject.getBoolean("userSms"));
                prefs.setContactUsEmail(jsonObject.getString("contactUsEmail"));
                // optInt stores 0 when scheduledRequestPreStartMinute is missing, instead of
                // keeping the previous value.
                prefs.setScheduledRequestPreStartMinute(jsonObject.optInt("scheduledRequestPreStartMinute"));
                prefs.setGoogleKey(jsonObject.getString("android_user_app_google_key"));

                if(jsonObject.has("user_miles_on_registration") && !jsonObject.isNull("user_miles_on_registration")){
                    prefs.setUserMilesOnRegistration(jsonObject.getInt("user_miles_on_registration"));
                }
                if(jsonObject.has("trips_to_unlock_miles") && !jsonObject.isNull("trips_to_unlock_miles")){
                    prefs.setTripsToUnlockMiles(jsonObject.getInt("trips_to_unlock_miles"));
                }
                if(jsonObject.has("is_user_miles_on_registration")){
                    prefs.setIsUserMilesOnRegistration(jsonObject.getBoolean("is_user_miles_on_registration"));
                }
                if(jsonObject.has("maps_use_from") && !jsonObject.isNull("maps_use_from")){
                    prefs.setMapsUseFrom(jsonObject.getInt("maps_use_from"));
                }

                // point_value is read only inside the is_points block, so a reply with point_value
                // but no is_points leaves the stored point value unchanged.
                if(jsonObject.has("is_points")){
                    prefs.setPointsEnabled(jsonObject.getBoolean("is_points"));
                    if (jsonObject.has("point_value")){
                        prefs.setPointValue(jsonObject.getInt("point_value"));
                    }
                }
                if(jsonObject.has("mobile_card_from") && !jsonObject.isNull("mobile_card_from")){
                    prefs.setMobileCardFrom(jsonObject.getInt("mobile_card_from"));
                }
                if(jsonObject.has("autocomplete_map_from") && !jsonObject.isNull("autocomplete_map_from")){
                    prefs.setAutocompleteMapFrom(jsonObject.getInt("autocomplete_map_from"));
                }
                if(jsonObject.has("autocomplete_switch_to_google")){
                    prefs.setAutocompleteSwitchToGoogle(jsonObject.getBoolean("autocomplete_switch_to_google"));
                }
                if(jsonObject.has("location_save_allowed")){
                    prefs.setLocationSaveAllowed(jsonObject.getBoolean("location_save_allowed"));
                }
                if(jsonObject.has("is_lottery")){
                    prefs.setLottery(jsonObject.optBoolean("is_lottery"));
                }
                if(jsonObject.has("referral_bonus_to_user") && !jsonObject.isNull("referral_bonus_to_user")){
                    prefs.setReferralBonusToUser(jsonObject.getInt("referral_bonus_to_user"));
                }
                jsonObject.has("stop_other_services");
                if(jsonObject.has("user_schedule_trip")){
                    prefs.setUserScheduleTrip(jsonObject.getBoolean("user_schedule_trip"));
                }
                if(jsonObject.has("allow_cash_out")){
                    prefs.setAllowCashOut(jsonObject.getBoolean("allow_cash_out"));
                }
                if(jsonObject.has("user_bundle_conversion")){
                    prefs.setUserBundleConversion(jsonObject.getBoolean("user_bundle_conversion"));
                }
                if(jsonObject.has("user_transfer_miles")){
                    prefs.setUserTransferMiles(jsonObject.getBoolean("user_transfer_miles"));
                }
                if(jsonObject.has("user_transfer_miles_to_driver")){
                    prefs.setUserTransferMilesToDriver(jsonObject.getBoolean("user_transfer_miles_to_driver"));
                }

                if(jsonObject.has("use_in_app_call")){
                    prefs.setUseInAppCall(jsonObject.optBoolean("use_in_app_call"));
                }

                if(jsonObject.has("user_emergency_help")){
                    prefs.setUserEmergencyHelp(jsonObject.optBoolean("user_emergency_help"));
                }

                if (jsonObject.has("type_sense_query_limit"))
                    prefs.setTypeSenseQueryLimit(jsonObject.getInt("type_sense_query_limit"));

                if (jsonObject.has("auto_complete_filter_length"))
                    prefs.setAutoCompleteFilterLength(jsonObject.getInt("auto_complete_filter_length"));

                if (jsonObject.has("app_menus"))
                    prefs.setAppMenus(jsonObject.getString("app_menus"));
                if(jsonObject.has("in_app_call_duration") && !jsonObject.isNull("in_app_call_duration"))
                    prefs.setInAppCallDuration(jsonObject.getInt("in_app_call_duration"));
                if (jsonObject.has("ebirr_options"))
                    prefs.setEbirrOptions(jsonObject.getString("ebirr_options"));
                return true;
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent",e);
        }
        return false;
    }

    /**
     * Appends one tip option per tip_values entry, each marked as an absolute amount. A reply
     * without tip_values, or with success false, adds nothing. A missing tip_payment_value stops
     * the loop with earlier options kept.
     */
    public void parseTipValues(String content, ArrayList<TipPayemnts> tipAmounts) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            if(jsonObject.getBoolean("success")){
                if(jsonObject.has("tip_values")){
                    JSONArray tipsArray = jsonObject.getJSONArray("tip_values");
                    int tipsCount = tipsArray.length();
                    for(int i = 0;i < tipsCount ; i++){
                        JSONObject tip = tipsArray.getJSONObject(i);
                        TipPayemnts tipAmout = new TipPayemnts();
                        tipAmout.setTipPaymentValue(tip.getDouble("tip_payment_value"));
                        tipAmout.setTipPaymentType("absolute");
                        tipAmounts.add(tipAmout);
                    }
                }
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent",e);
        }
    }

    // ---- the same parsing under the names other callers use ---------------------------------

    /**
     * The same objects as isoDateFormat, dayDateFormat and timeFormat, under the names some
     * screens read them by.
     */
    public SimpleDateFormat webDateFormat = isoDateFormat;
    public SimpleDateFormat dateParser = isoDateFormat;
    public SimpleDateFormat displayDateFormat = dayDateFormat;
    public SimpleDateFormat timeFormatter = timeFormat;

    /** Same as initialize(context). */
    public void init(Context context) {
        initialize(context);
    }

    /**
     * True when the reply reports success; false for an empty or unreadable reply, one with
     * success false, or a session-ending error (which checkResponseError handles).
     */
    public boolean isSuccess(String content) {
        // checkResponseError runs first, so a session-ending code shows its toast and restarts the
        // app before this returns false. Content that is not JSON passes that check and then fails
        // here.
        if (!checkResponseError(content)) {
            return false;
        }
        try {
            return new JSONObject(content).optBoolean("success");
        } catch (JSONException e) {
            AppLogger.logException("ParseContent", e);
        }
        return false;
    }

    /**
     * The reply to a login (request code 3), registration (2) or profile update (12): stores the
     * user as parseLogin does and tells whether it succeeded.
     */
    public static boolean isSuccess(String content, int requestCode) {
        // Static, so it works through the singleton and still needs initialize to have run for
        // preferences and toasts.
        return instance.parseLogin(content, requestCode);
    }

    public boolean isSuccessful(String content, int requestCode) {
        return parseLogin(content, requestCode);
    }

    public boolean isSuccessful(Response<?> response) {
        return isResponseSuccessful(response);
    }

    /** The trip status reply: fills the trip (DriverInfo) as parseCurrentTrip does. */
    public boolean isValidResponse(String content) {
        return parseCurrentTrip(content);
    }

    public boolean parseTripStatus(String content) {
        return parseCurrentTrip(content);
    }

    /** The provider info reply: fills the driver's details as parseProviderInfo does. */
    public boolean isDriverInfoValid(String content) {
        return parseProviderInfo(content);
    }

    /**
     * Static wrapper around the singleton. Its error path shows a toast through the singleton's
     * context, so initialize must have run.
     */
    public static boolean parseChats(String content, ArrayList<JSONObject> chatArray) {
        return instance.parseChatMessages(content, chatArray);
    }

    public static boolean parseContacts(String content, ArrayList<EmergencyContact> contacts) {
        return instance.parseEmergencyContacts(content, contacts);
    }

    public boolean parseCityTypes(String content, ArrayList<CityType> cityTypes, ArrayList<GoalItem> goalItems) {
        return parseCityDetails(content, cityTypes, goalItems);
    }

    public void parseServiceCategories(String content, ArrayList<ServiceItem> services) {
        parseServices(content, services);
    }

    /** One Promotion for each entry of the reply's "promotions" array; nothing when it has none. */
    public void parsePromotions(String content, ArrayList<Promotion> promotions) {
        try {
            JSONArray promotionArray = new JSONObject(content).optJSONArray("promotions");
            if (promotionArray != null) {
                for (int i = 0; i < promotionArray.length(); i++) {
                    promotions.add(new Promotion());
                }
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent", e);
        }
    }

    /** One Offer for each entry of the reply's "offers" array; nothing when it has none. */
    public void parseOffers(String content, ArrayList<Offer> offers) {
        try {
            JSONArray offerArray = new JSONObject(content).optJSONArray("offers");
            if (offerArray != null) {
                for (int i = 0; i < offerArray.length(); i++) {
                    offers.add(new Offer());
                }
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent", e);
        }
    }

    public void parsePaymentMethods(String content, ArrayList<PaymentGateway2> paymentGateways) {
        parsePaymentGateways(content, paymentGateways);
    }

    public void parseTipPayments(String content, ArrayList<TipPayemnts> tipAmounts) {
        parseTipValues(content, tipAmounts);
    }

    public void loadPaymentOptions(String content, ArrayList<PaymentOptions> paymentOptions) {
        parsePaymentOptions(content, paymentOptions);
    }

    /** Distance Matrix reply: as parseEtaResponse. */
    public HashMap<String, String> parseDistanceMatrix(String content) {
        return parseEtaResponse(content);
    }

    /** Reverse geocoding (address of a point): as parseReverseGeocode. */
    public static HashMap<String, Object> parseGeocode(String content) {
        return parseReverseGeocode(content);
    }

    public HashMap<String, Object> parseGeocodeResponse(String content) {
        return parseReverseGeocode(content);
    }

    public HashMap<String, Object> parseAddress(String content) {
        return parseReverseGeocode(content);
    }

    /** Forward geocoding (point of an address): as parseGeocodeAddress. */
    public static HashMap<String, Object> parseForwardGeocode(String content) {
        return parseGeocodeAddress(content);
    }

    public HashMap<String, Object> parseGeocodeLatLng(String content) {
        return parseGeocodeAddress(content);
    }
}
