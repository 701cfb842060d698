/*
 * Holds one trip's fare breakdown, addresses, times, cancellation and rating flags, driver and
 * vehicle details and coordinates as plain fields behind getters and setters. One shared instance
 * is created lazily through getInstance, while the implicit public constructor lets callers build
 * as many separate instances as they need. No method computes, converts or checks anything: each
 * setter stores its argument as given, and each getter, including the alias getters, returns one
 * field unchanged. Numeric fields start at zero and object fields at null until a setter runs, and
 * nothing here resets them afterwards.
 */
package app.models;

import com.google.android.gms.maps.model.LatLng;

/**
 * A finished or scheduled trip. The singleton holds the invoice of the last trip
 * (ResponseParser.parseTripInvoice: tripservice{...}, trip{...}, provider{...}, review{...}); trip
 * history entries and scheduled trips are separate instances (parseTripHistory: trips[]{...},
 * parseScheduledTrips: scheduledtrip[]{...}). Setters are named after the JSON keys; screens read some fields
 * under other names, noted on each.
 */
public class Trip {
    /**
     * The shared instance; it is created on the first getInstance call and never replaced or
     * cleared here, so every caller of getInstance reads and writes the same object for as long as
     * the class stays loaded.
     */
    private static Trip instance;

    /**
     * Synchronized so that two threads making the first call at the same time still get one
     * object; the lock covers only this check and creation, and the getters and setters take no
     * lock.
     */
    public static synchronized Trip getInstance() {
        // Null only before the first call; every later call skips creation and returns the same
        // object.
        if (instance == null) {
            // A fresh object has every double at 0.0, every int at 0 and every String and LatLng
            // at null.
            instance = new Trip();
        }
        // Because the object is reused, a field that a later parse does not set keeps the value it
        // had for the previous trip.
        return instance;
    }

    /** trip._id, or trip_id in the history list */
    private String tripId;
    /** trip.unique_id */
    private String uniqueId;
    /** trip.unique_id (set a second time by the invoice parser) */
    private String tripUniqueId;
    /** tripservice.typename */
    private String typeName;
    /**
     * The amounts from here down hold exactly what their setters were given; nothing rounds,
     * converts or sums them, so total is not derived from the parts: after setBasePrice(5) and
     * setDistanceCost(3) alone, getTotal still returns 0.0.
     */
    private double tax;
    /**
     * An int, unlike the price fields around it, so the value must already be whole when it is
     * set.
     */
    private int basePriceDistance;
    private double pricePerUnitDistance;
    private double basePrice;
    private double priceForTotalTime;
    private double priceForWaitingTime;
    /**
     * Starts at 0.0, not 1.0, until a setter runs, so a reader that multiplies by it before it is
     * set gets zero.
     */
    private double surgeMultiplier;
    private double userTax;
    private double providerTax;
    private double minFare;
    private double waitingTimeCost;
    private double surgeFee;
    private double tripTypeAmount;
    /**
     * A plain int code with no named constants here; an unset trip reads as type 0.
     */
    private int tripType;
    private double promoPayment;
    private double referralPayment;
    private double pointsAmount;
    private double firstRideDiscountValue;
    /**
     * Stored as the int the caller passes, not as a boolean, so readers compare the number
     * themselves; it is 0 until set.
     */
    private int isMinFareUsed;
    /**
     * An int code with no constants in this class; 0 until set.
     */
    private int paymentMode;
    private String invoiceNumber;
    private double walletPayment;
    private double tipAmount;
    private double tollAmount;
    private double userMiscellaneousFee;
    private double userTaxFee;
    private double providerMiscellaneousFee;
    private double providerTaxFee;
    /**
     * Kept as given; nothing here applies it to any other amount.
     */
    private double discountPercentage;
    /**
     * A separate field from adminCurrency and cityCurrency; getCurrencySign and getCurrencySymbol
     * read cityCurrency, not this one.
     */
    private String currency;
    /** admin_currency */
    private String adminCurrency;
    /** city_currency: the currency amounts are shown in after conversion */
    private String cityCurrency;
    /** city_exchange_rate: multiplies the total for display */
    private double cityExchangeRate;
    /** Distance unit code (callers turn it into a unit name) */
    private int unit;
    /**
     * Independent of tax, userTaxFee and providerTaxFee: each has its own setter and none is
     * worked out from another.
     */
    private double taxFee;
    private double timeCost;
    private double distanceCost;
    private String sourceAddress;
    private String destinationAddress;
    /**
     * Kept as text, so no unit conversion or number formatting happens here; getDistance returns
     * this same string.
     */
    private String totalDistance;
    /**
     * Stored as given; nothing in this class checks it against the fare parts or the discounts.
     */
    private double total;
    /** total_time (invoice) or time (history), in minutes */
    private String totalTime;
    /** user_create_time, as a date (history: date and time) */
    private String createdDate;
    /** user_create_time, as a clock time */
    private String createdTime;
    /** provider_trip_start_time, clock time */
    private String startTime;
    /**
     * A field of its own: setStartDate and setStartTime leave it unchanged, and getMonth reads
     * startDate rather than this.
     */
    private String startDateTime;
    /** provider_trip_start_time, as a full date */
    private String startDate;
    /**
     * endTime and endDateTime are set separately, and nothing keeps them in step with each other.
     */
    private String endTime;
    private String endDateTime;
    /** is_trip_cancelled_by_user */
    private int isCancelledByUser;
    /** is_trip_cancelled_by_provider */
    private int isCancelledByProvider;
    /**
     * These flags are independent ints: isTripCancelled is not worked out from isCancelledByUser
     * or isCancelledByProvider, so they only agree when the caller sets each of them.
     */
    private int isCancellationFee;
    private int isTripCompleted;
    private int isProviderRated;
    private int isUserRated;
    private int isTripCancelled;
    /**
     * The name parts stay in three fields and are never joined here; a part that is never set
     * reads as null.
     */
    private String providerFirstName;
    private String providerMiddleName;
    private String providerLastName;
    /** picture, with the uploads base URL */
    private String providerPicture;
    /**
     * Plate, color and name are stored and returned as separate strings.
     */
    private String vehiclePlateNo;
    private String vehicleColor;
    private String vehicleName;
    /**
     * The country phone code is held apart from providerPhone; nothing here joins the two into one
     * number.
     */
    private String providerCountryPhoneCode;
    private String providerPhone;
    /** map: image of the driven route */
    private String mapImage;
    /**
     * Kept as text, so the rating is not parsed or range-checked here.
     */
    private String userRating;
    private String userReview;
    /**
     * Both coordinates stay null until set, so callers placing map markers get null for a trip
     * that never received them.
     */
    private LatLng sourceLatLng;
    private LatLng destinationLatLng;
    /** server_start_time of a scheduled trip, clock time in the trip zone */
    private String scheduledTime;
    /** server_start_time of a scheduled trip, as a full date */
    private String scheduledDate;

    public String getTripId() {
        return tripId;
    }

    /**
     * On the shared instance this overwrites the id that every other holder of getInstance sees.
     */
    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getTripUniqueId() {
        return tripUniqueId;
    }

    /**
     * Writes only tripUniqueId; getUniqueId keeps its own field, so the two differ when only one
     * of the setters is called.
     */
    public void setTripUniqueId(String tripUniqueId) {
        this.tripUniqueId = tripUniqueId;
    }

    public String getTypeName() {
        return typeName;
    }

    /** Same value as {@link #getTypeName()}. */
    public String getServiceType() {
        return typeName;
    }

    /**
     * Also changes what getServiceType returns, since both read typeName.
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public int getBasePriceDistance() {
        return basePriceDistance;
    }

    public void setBasePriceDistance(int basePriceDistance) {
        this.basePriceDistance = basePriceDistance;
    }

    public double getPricePerUnitDistance() {
        return pricePerUnitDistance;
    }

    public void setPricePerUnitDistance(double pricePerUnitDistance) {
        this.pricePerUnitDistance = pricePerUnitDistance;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(double basePrice) {
        // Only this field changes; total and the other cost fields stay as they were.
        this.basePrice = basePrice;
    }

    public double getPriceForTotalTime() {
        return priceForTotalTime;
    }

    public void setPriceForTotalTime(double priceForTotalTime) {
        this.priceForTotalTime = priceForTotalTime;
    }

    public double getPriceForWaitingTime() {
        return priceForWaitingTime;
    }

    public void setPriceForWaitingTime(double priceForWaitingTime) {
        this.priceForWaitingTime = priceForWaitingTime;
    }

    public double getSurgeMultiplier() {
        return surgeMultiplier;
    }

    public void setSurgeMultiplier(double surgeMultiplier) {
        // A value of 0 is stored as given; no default of 1 is put back.
        this.surgeMultiplier = surgeMultiplier;
    }

    public double getUserTax() {
        return userTax;
    }

    public void setUserTax(double userTax) {
        this.userTax = userTax;
    }

    public double getProviderTax() {
        return providerTax;
    }

    public void setProviderTax(double providerTax) {
        this.providerTax = providerTax;
    }

    public double getMinFare() {
        return minFare;
    }

    public void setMinFare(double minFare) {
        this.minFare = minFare;
    }

    public double getWaitingTimeCost() {
        return waitingTimeCost;
    }

    public void setWaitingTimeCost(double waitingTimeCost) {
        this.waitingTimeCost = waitingTimeCost;
    }

    public double getSurgeFee() {
        return surgeFee;
    }

    public void setSurgeFee(double surgeFee) {
        this.surgeFee = surgeFee;
    }

    public double getTripTypeAmount() {
        return tripTypeAmount;
    }

    public void setTripTypeAmount(double tripTypeAmount) {
        this.tripTypeAmount = tripTypeAmount;
    }

    public int getTripType() {
        return tripType;
    }

    public void setTripType(int tripType) {
        this.tripType = tripType;
    }

    public double getPromoPayment() {
        return promoPayment;
    }

    public void setPromoPayment(double promoPayment) {
        this.promoPayment = promoPayment;
    }

    public double getReferralPayment() {
        return referralPayment;
    }

    public void setReferralPayment(double referralPayment) {
        this.referralPayment = referralPayment;
    }

    public double getPointsAmount() {
        return pointsAmount;
    }

    public void setPointsAmount(double pointsAmount) {
        this.pointsAmount = pointsAmount;
    }

    public double getFirstRideDiscountValue() {
        return firstRideDiscountValue;
    }

    public void setFirstRideDiscountValue(double firstRideDiscountValue) {
        this.firstRideDiscountValue = firstRideDiscountValue;
    }

    public int getIsMinFareUsed() {
        return isMinFareUsed;
    }

    public void setIsMinFareUsed(int isMinFareUsed) {
        this.isMinFareUsed = isMinFareUsed;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(int paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public double getWalletPayment() {
        return walletPayment;
    }

    public void setWalletPayment(double walletPayment) {
        this.walletPayment = walletPayment;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(double tipAmount) {
        // Only tipAmount changes; the class does not add the tip into total.
        this.tipAmount = tipAmount;
    }

    public double getTollAmount() {
        return tollAmount;
    }

    public void setTollAmount(double tollAmount) {
        // Only tollAmount changes; the class does not add the toll into total.
        this.tollAmount = tollAmount;
    }

    public double getUserMiscellaneousFee() {
        return userMiscellaneousFee;
    }

    public void setUserMiscellaneousFee(double userMiscellaneousFee) {
        this.userMiscellaneousFee = userMiscellaneousFee;
    }

    public double getUserTaxFee() {
        return userTaxFee;
    }

    public void setUserTaxFee(double userTaxFee) {
        this.userTaxFee = userTaxFee;
    }

    public double getProviderMiscellaneousFee() {
        return providerMiscellaneousFee;
    }

    public void setProviderMiscellaneousFee(double providerMiscellaneousFee) {
        this.providerMiscellaneousFee = providerMiscellaneousFee;
    }

    public double getProviderTaxFee() {
        return providerTaxFee;
    }

    public void setProviderTaxFee(double providerTaxFee) {
        this.providerTaxFee = providerTaxFee;
    }

    public double getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(double discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAdminCurrency() {
        return adminCurrency;
    }

    public void setAdminCurrency(String adminCurrency) {
        this.adminCurrency = adminCurrency;
    }

    public String getCityCurrency() {
        return cityCurrency;
    }

    /** Same value as {@link #getCityCurrency()}. */
    public String getCurrencySign() {
        return cityCurrency;
    }

    /** Same value as {@link #getCityCurrency()}. */
    public String getCurrencySymbol() {
        return cityCurrency;
    }

    /**
     * Also changes getCurrencySign and getCurrencySymbol, which both return this field.
     */
    public void setCityCurrency(String cityCurrency) {
        this.cityCurrency = cityCurrency;
    }

    public double getCityExchangeRate() {
        return cityExchangeRate;
    }

    /** Same value as {@link #getCityExchangeRate()}. */
    public double getCurrencyRate() {
        return cityExchangeRate;
    }

    /**
     * Also changes getCurrencyRate; no other amount in the object is recomputed when the rate
     * changes.
     */
    public void setCityExchangeRate(double cityExchangeRate) {
        this.cityExchangeRate = cityExchangeRate;
    }

    public int getUnit() {
        return unit;
    }

    /** Same value as {@link #getUnit()}. */
    public int getCountryId() {
        return unit;
    }

    /**
     * Also changes what getCountryId returns, since that getter reads this same unit field.
     */
    public void setUnit(int unit) {
        this.unit = unit;
    }

    public double getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(double taxFee) {
        this.taxFee = taxFee;
    }

    public double getTimeCost() {
        return timeCost;
    }

    public void setTimeCost(double timeCost) {
        this.timeCost = timeCost;
    }

    public double getDistanceCost() {
        return distanceCost;
    }

    public void setDistanceCost(double distanceCost) {
        this.distanceCost = distanceCost;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    /** Same value as {@link #getSourceAddress()}. */
    public String getPickupAddress() {
        return sourceAddress;
    }

    /**
     * Also changes getPickupAddress, which returns the same field.
     */
    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    /** Same value as {@link #getTotalDistance()}. */
    public String getDistance() {
        return totalDistance;
    }

    /**
     * Also changes getDistance, which returns the same string.
     */
    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getTotalTime() {
        return totalTime;
    }

    /** Same value as {@link #getTotalTime()}. */
    public String getTime() {
        return totalTime;
    }

    /**
     * Also changes getTime; history and invoice parsers write this same field.
     */
    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    /** Same value as {@link #getCreatedDate()}. */
    public String getDate() {
        return createdDate;
    }

    /** Same value as {@link #getCreatedDate()}. */
    public String getTripDate() {
        return createdDate;
    }

    /**
     * Also changes getDate and getTripDate, which both return this field.
     */
    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    /** Same value as {@link #getCreatedTime()}. */
    public String getTripTime() {
        return createdTime;
    }

    /**
     * Also changes getTripTime, which returns the same field.
     */
    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getStartDate() {
        return startDate;
    }

    /** Same value as {@link #getStartDate()}. */
    public String getMonth() {
        return startDate;
    }

    /**
     * Also changes getMonth, which returns this full date rather than a month on its own.
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public int getIsCancelledByUser() {
        return isCancelledByUser;
    }

    /** Same value as {@link #getIsCancelledByUser()}. */
    public int getCancelledByUser() {
        return isCancelledByUser;
    }

    /**
     * Also changes getCancelledByUser; isTripCancelled is left as it was.
     */
    public void setIsCancelledByUser(int isCancelledByUser) {
        this.isCancelledByUser = isCancelledByUser;
    }

    public int getIsCancelledByProvider() {
        return isCancelledByProvider;
    }

    /** Same value as {@link #getIsCancelledByProvider()}. */
    public int getCancelledByDriver() {
        return isCancelledByProvider;
    }

    /**
     * Also changes getCancelledByDriver; isTripCancelled is left as it was.
     */
    public void setIsCancelledByProvider(int isCancelledByProvider) {
        this.isCancelledByProvider = isCancelledByProvider;
    }

    public int getIsCancellationFee() {
        return isCancellationFee;
    }

    public void setIsCancellationFee(int isCancellationFee) {
        this.isCancellationFee = isCancellationFee;
    }

    public int getIsTripCompleted() {
        return isTripCompleted;
    }

    public void setIsTripCompleted(int isTripCompleted) {
        this.isTripCompleted = isTripCompleted;
    }

    public int getIsProviderRated() {
        return isProviderRated;
    }

    public void setIsProviderRated(int isProviderRated) {
        this.isProviderRated = isProviderRated;
    }

    public int getIsUserRated() {
        return isUserRated;
    }

    public void setIsUserRated(int isUserRated) {
        this.isUserRated = isUserRated;
    }

    public int getIsTripCancelled() {
        return isTripCancelled;
    }

    public void setIsTripCancelled(int isTripCancelled) {
        this.isTripCancelled = isTripCancelled;
    }

    public String getProviderFirstName() {
        return providerFirstName;
    }

    /** Same value as {@link #getProviderFirstName()}. */
    public String getDriverFirstName() {
        return providerFirstName;
    }

    /**
     * Also changes getDriverFirstName, which reads the same field.
     */
    public void setProviderFirstName(String providerFirstName) {
        this.providerFirstName = providerFirstName;
    }

    public String getProviderMiddleName() {
        return providerMiddleName;
    }

    /** Same value as {@link #getProviderMiddleName()}. */
    public String getDriverMiddleName() {
        return providerMiddleName;
    }

    /**
     * Also changes getDriverMiddleName, which reads the same field.
     */
    public void setProviderMiddleName(String providerMiddleName) {
        this.providerMiddleName = providerMiddleName;
    }

    public String getProviderLastName() {
        return providerLastName;
    }

    /** Same value as {@link #getProviderLastName()}. */
    public String getDriverLastName() {
        return providerLastName;
    }

    /**
     * Also changes getDriverLastName, which reads the same field.
     */
    public void setProviderLastName(String providerLastName) {
        this.providerLastName = providerLastName;
    }

    public String getProviderPicture() {
        return providerPicture;
    }

    /** Same value as {@link #getProviderPicture()}. */
    public String getDriverPicture() {
        return providerPicture;
    }

    /** Same value as {@link #getProviderPicture()}. */
    public String getDriverPhoto() {
        return providerPicture;
    }

    /**
     * Also changes getDriverPicture and getDriverPhoto, which both return this field.
     */
    public void setProviderPicture(String providerPicture) {
        this.providerPicture = providerPicture;
    }

    public String getVehiclePlateNo() {
        return vehiclePlateNo;
    }

    public void setVehiclePlateNo(String vehiclePlateNo) {
        this.vehiclePlateNo = vehiclePlateNo;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public void setVehicleColor(String vehicleColor) {
        this.vehicleColor = vehicleColor;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getProviderCountryPhoneCode() {
        return providerCountryPhoneCode;
    }

    public void setProviderCountryPhoneCode(String providerCountryPhoneCode) {
        this.providerCountryPhoneCode = providerCountryPhoneCode;
    }

    public String getProviderPhone() {
        return providerPhone;
    }

    public void setProviderPhone(String providerPhone) {
        this.providerPhone = providerPhone;
    }

    public String getMapImage() {
        return mapImage;
    }

    /**
     * Stored as the string given; nothing here loads or checks the image.
     */
    public void setMapImage(String mapImage) {
        this.mapImage = mapImage;
    }

    public String getUserRating() {
        return userRating;
    }

    public void setUserRating(String userRating) {
        this.userRating = userRating;
    }

    public String getUserReview() {
        return userReview;
    }

    public void setUserReview(String userReview) {
        this.userReview = userReview;
    }

    public LatLng getSourceLatLng() {
        return sourceLatLng;
    }

    /**
     * Only the reference is stored; sourceAddress is not updated from it.
     */
    public void setSourceLatLng(LatLng sourceLatLng) {
        this.sourceLatLng = sourceLatLng;
    }

    public LatLng getDestinationLatLng() {
        return destinationLatLng;
    }

    /**
     * Only the reference is stored; destinationAddress is not updated from it.
     */
    public void setDestinationLatLng(LatLng destinationLatLng) {
        this.destinationLatLng = destinationLatLng;
    }

    public String getScheduledTime() {
        return scheduledTime;
    }

    /** Same value as {@link #getScheduledTime()}. */
    public String getBookingTime() {
        return scheduledTime;
    }

    /**
     * Also changes getBookingTime, which returns the same field.
     */
    public void setScheduledTime(String scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    public String getScheduledDate() {
        return scheduledDate;
    }

    /** Same value as {@link #getScheduledDate()}. */
    public String getBookingDate() {
        return scheduledDate;
    }

    /**
     * Also changes getBookingDate, which returns the same field.
     */
    public void setScheduledDate(String scheduledDate) {
        this.scheduledDate = scheduledDate;
    }
}
