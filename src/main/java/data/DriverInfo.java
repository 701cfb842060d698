package data;

import java.util.ArrayList;
import java.util.List;

/**
 * The trip in progress: driver, car, route and fare, filled by ResponseParser (parseDriverInfo,
 * parseCurrentTrip, parseProviderInfo, parseCityDetails, parseInvoiceData). One instance for the
 * app (BaseActivity.cacheManager). Setters are named after the JSON keys; screens read several
 * fields under other names, noted on each.
 */
public class DriverInfo {
    private static DriverInfo instance;

    public static synchronized DriverInfo getInstance() {
        if (instance == null) {
            instance = new DriverInfo();
        }
        return instance;
    }

    private DriverInfo() {
    }

    /** Driver id (provider_id / current_provider / provider._id); also the id an in-app call goes to */
    private String providerId;
    private String userId;
    private String providerFirstName;
    private String providerMiddleName;
    private String providerLastName;
    /** picture, with the uploads base URL (or a bundled image when empty) */
    private String providerPicture;
    private String providerPhone;
    private String providerCountryPhoneCode;
    /** user_phone: the rider's phone */
    private String userPhone;
    private String carModel;
    /** car_number: plate number */
    private String carNumber;
    /** vehicle_detail[selected].name */
    private String vehicleName;
    /** vehicle_detail[selected].color */
    private String vehicleColor;
    private String providerLatitude;
    private String providerLongitude;
    /** rate: driver rating, "0" when absent */
    private String rate;
    /** completed_request: trips the driver finished */
    private int completedRequests;
    private String waitingTimeStartAfterMinute;
    private double priceForWaitingTime;
    private int totalWaitTime;
    /** trip.total: what the rider pays */
    private double total;
    /** trip.total_time in minutes; the trip timer keeps it current */
    private int totalTime;
    /** trip.total_sec */
    private int totalSeconds;
    private double promoPayment;
    private double referralPayment;
    /** trip.total_after_surge_fees */
    private double totalAfterSurgeFees;
    /** is_fixed_fare (trip) / is_ask_user_for_fixed_fare (city) */
    private boolean fixedFare;
    /** trip.fixed_price: the agreed fare of a fixed-fare trip */
    private double fixedPrice;
    private int isTripEnd;
    /** is_tip: the rider may add a tip */
    private boolean tip;
    /** 0 until the rider answered the tip dialog, 1 after */
    private int tipStatus;
    /** 1 when the finished trip opens the summary, otherwise the rating screen */
    private int tripCompletionType;
    /** trip.payment_mode */
    private int paymentMode;
    /** Payment the rider picked on the trip screen: 0 cash, 1 other */
    private int paymentType;
    /** Card payment chosen (1) or not (0) on the map screen */
    private int cardMode;
    private String sourceAddress;
    /** destination_address (also the place saved as recent after the trip) */
    private String destinationAddress;
    private String stop1Address;
    private String stop2Address;
    /** stop1Location[0], as text ("null" when unset by the server) */
    private String stop1Latitude;
    private String stop1Longitude;
    private String stop2Latitude;
    private String stop2Longitude;
    /** is_provider_accepted: 1 once a driver took the trip */
    private int isProviderAccepted;
    /** is_provider_status: the trip phase (1 accepted, 2 coming, 4 arrived, 6 started, 9 ended) */
    private int isProviderStatus;
    private int isProviderRated;
    /** Distance unit code */
    private int unit;
    private String currency;
    /** trip.unique_id; also the token of the shared-trip link */
    private String uniqueId;
    private double tripTypeAmount;
    /** trip.trip_type */
    private int tripType;
    private double cancellationFee;
    /** trip.sourceLocation[0] */
    private double sourceLatitude;
    /** trip.sourceLocation[1] */
    private double sourceLongitude;
    /** trip.destinationLocation[0], as text */
    private String destinationLatitude;
    private String destinationLongitude;
    /** type_image_url, with the uploads base URL (the car picture) */
    private String typeImageUrl;
    private String mapPinImageUrl;
    /** trip.trip_token: code the rider tells the driver */
    private int tripToken;
    private int stopStatus;
    private String startTime;
    private String startDateTime;
    private String startDate;
    private String endTime;
    private String endDateTime;
    /** trip.accepted_time (ISO) */
    private String acceptedTime;
    /** server_time: the server clock at the last reply */
    private String serverTime;
    /** city_detail.timezone */
    private String timezone;
    /** trip.estimated_path: [lat, lng] points of the trip route */
    private List<double[]> estimatedPath = new ArrayList<>();
    /** trip.provider_to_user_path: [lat, lng] points of the driver's way to the pickup */
    private List<double[]> providerToUserPath = new ArrayList<>();
    private int isPromoUsed;
    /** user_call_token: the rider's identity for in-app calls */
    private String userCallToken;
    /** sendbird_app_id */
    private String sendbirdAppId;
    /** favourite_providers: ids of the rider's favourite drivers */
    private ArrayList<String> favouriteProviders = new ArrayList<>();
    /** City type the rider picked on the map screen */
    private String selectedTypeId;
    /** 2 after a scheduled trip was booked */
    private int scheduleType;
    /** Title the map screen shows while a request waits for a driver */
    private String headerTitle;

    public String getProviderId() {
        return providerId;
    }

    /** Same value as {@link #getProviderId()}. */
    public String getCalleeId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProviderFirstName() {
        return providerFirstName;
    }

    /** Same value as {@link #getProviderFirstName()}. */
    public String getFirstName() {
        return providerFirstName;
    }

    public void setProviderFirstName(String providerFirstName) {
        this.providerFirstName = providerFirstName;
    }

    public String getProviderMiddleName() {
        return providerMiddleName;
    }

    /** Same value as {@link #getProviderMiddleName()}. */
    public String getMiddleName() {
        return providerMiddleName;
    }

    public void setProviderMiddleName(String providerMiddleName) {
        this.providerMiddleName = providerMiddleName;
    }

    public String getProviderLastName() {
        return providerLastName;
    }

    /** Same value as {@link #getProviderLastName()}. */
    public String getLastName() {
        return providerLastName;
    }

    public void setProviderLastName(String providerLastName) {
        this.providerLastName = providerLastName;
    }

    public String getProviderPicture() {
        return providerPicture;
    }

    /** Same value as {@link #getProviderPicture()}. */
    public String getProviderPhoto() {
        return providerPicture;
    }

    /** Same value as {@link #getProviderPicture()}. */
    public String getDriverImage() {
        return providerPicture;
    }

    /** Same value as {@link #getProviderPicture()}. */
    public String getDriverPhotoUrl() {
        return providerPicture;
    }

    public void setProviderPicture(String providerPicture) {
        this.providerPicture = providerPicture;
    }

    public String getProviderPhone() {
        return providerPhone;
    }

    /** Same value as {@link #getProviderPhone()}. */
    public String getDriverPhone() {
        return providerPhone;
    }

    public void setProviderPhone(String providerPhone) {
        this.providerPhone = providerPhone;
    }

    public String getProviderCountryPhoneCode() {
        return providerCountryPhoneCode;
    }

    public void setProviderCountryPhoneCode(String providerCountryPhoneCode) {
        this.providerCountryPhoneCode = providerCountryPhoneCode;
    }

    public String getUserPhone() {
        return userPhone;
    }

    /** Same value as {@link #getUserPhone()}. */
    public String getPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getCarNumber() {
        return carNumber;
    }

    /** Same value as {@link #getCarNumber()}. */
    public String getCarPlateNumber() {
        return carNumber;
    }

    /** Same value as {@link #getCarNumber()}. */
    public String getPlateNo() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    /** Same value as {@link #getVehicleName()}. */
    public String getCarName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    /** Same value as {@link #getVehicleColor()}. */
    public String getCarColor() {
        return vehicleColor;
    }

    public void setVehicleColor(String vehicleColor) {
        this.vehicleColor = vehicleColor;
    }

    public String getProviderLatitude() {
        return providerLatitude;
    }

    public void setProviderLatitude(String providerLatitude) {
        this.providerLatitude = providerLatitude;
    }

    public String getProviderLongitude() {
        return providerLongitude;
    }

    public void setProviderLongitude(String providerLongitude) {
        this.providerLongitude = providerLongitude;
    }

    public String getRate() {
        return rate;
    }

    /** Same value as {@link #getRate()}. */
    public String getRating() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public int getCompletedRequests() {
        return completedRequests;
    }

    public void setCompletedRequests(int completedRequests) {
        this.completedRequests = completedRequests;
    }

    public String getWaitingTimeStartAfterMinute() {
        return waitingTimeStartAfterMinute;
    }

    public void setWaitingTimeStartAfterMinute(String waitingTimeStartAfterMinute) {
        this.waitingTimeStartAfterMinute = waitingTimeStartAfterMinute;
    }

    public double getPriceForWaitingTime() {
        return priceForWaitingTime;
    }

    public void setPriceForWaitingTime(double priceForWaitingTime) {
        this.priceForWaitingTime = priceForWaitingTime;
    }

    public int getTotalWaitTime() {
        return totalWaitTime;
    }

    public void setTotalWaitTime(int totalWaitTime) {
        this.totalWaitTime = totalWaitTime;
    }

    public double getTotal() {
        return total;
    }

    /** Same value as {@link #getTotal()}. */
    public double getTipTotal() {
        return total;
    }

    /** Same value as {@link #getTotal()}. */
    public double getTipPayments() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public int getTotalTime() {
        return totalTime;
    }

    /** Same value as {@link #getTotalTime()}. */
    public int getTripMinutes() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    /** Same field as {@link #setTotalTime}. */
    public void setTripMinutes(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getTotalSeconds() {
        return totalSeconds;
    }

    /** Same value as {@link #getTotalSeconds()}. */
    public int getTripSeconds() {
        return totalSeconds;
    }

    public void setTotalSeconds(int totalSeconds) {
        this.totalSeconds = totalSeconds;
    }

    public double getPromoPayment() {
        return promoPayment;
    }

    /** Same value as {@link #getPromoPayment()}. */
    public double getPromoBonus() {
        return promoPayment;
    }

    public void setPromoPayment(double promoPayment) {
        this.promoPayment = promoPayment;
    }

    public double getReferralPayment() {
        return referralPayment;
    }

    /** Same value as {@link #getReferralPayment()}. */
    public double getReferralBonus() {
        return referralPayment;
    }

    public void setReferralPayment(double referralPayment) {
        this.referralPayment = referralPayment;
    }

    public double getTotalAfterSurgeFees() {
        return totalAfterSurgeFees;
    }

    /** Same value as {@link #getTotalAfterSurgeFees()}. */
    public double getAdjustedTip() {
        return totalAfterSurgeFees;
    }

    public void setTotalAfterSurgeFees(double totalAfterSurgeFees) {
        this.totalAfterSurgeFees = totalAfterSurgeFees;
    }

    public boolean isFixedFare() {
        return fixedFare;
    }

    /** Same value as {@link #isFixedFare()}. */
    public boolean hasFare() {
        return fixedFare;
    }

    public void setFixedFare(boolean fixedFare) {
        this.fixedFare = fixedFare;
    }

    public double getFixedPrice() {
        return fixedPrice;
    }

    /** Same value as {@link #getFixedPrice()}. */
    public double getTotalCost() {
        return fixedPrice;
    }

    public void setFixedPrice(double fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    public int getIsTripEnd() {
        return isTripEnd;
    }

    /** Same value as {@link #getIsTripEnd()}. */
    public int getTripEnded() {
        return isTripEnd;
    }

    public void setIsTripEnd(int isTripEnd) {
        this.isTripEnd = isTripEnd;
    }

    public boolean isTip() {
        return tip;
    }

    /** Same value as {@link #isTip()}. */
    public boolean isTipAvailable() {
        return tip;
    }

    public void setTip(boolean tip) {
        this.tip = tip;
    }

    public int getTipStatus() {
        return tipStatus;
    }

    public void setTipStatus(int tipStatus) {
        this.tipStatus = tipStatus;
    }

    public int getTripCompletionType() {
        return tripCompletionType;
    }

    public void setTripCompletionType(int tripCompletionType) {
        this.tripCompletionType = tripCompletionType;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(int paymentMode) {
        this.paymentMode = paymentMode;
    }

    /** Same value as {@link #getPaymentMode()}: 0 card, 1 cash. */
    public int getPaymentType() {
        return paymentMode;
    }

    /** Same field as {@link #setPaymentMode}. */
    public void setPaymentType(int paymentType) {
        this.paymentMode = paymentType;
    }

    public int getCardMode() {
        return cardMode;
    }

    public void setCardMode(int cardMode) {
        this.cardMode = cardMode;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    /** Same value as {@link #getSourceAddress()}. */
    public String getPickupAddress() {
        return sourceAddress;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    /** Same value as {@link #getDestinationAddress()}. */
    public String getCity() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public String getStop1Address() {
        return stop1Address;
    }

    public void setStop1Address(String stop1Address) {
        this.stop1Address = stop1Address;
    }

    public String getStop2Address() {
        return stop2Address;
    }

    public void setStop2Address(String stop2Address) {
        this.stop2Address = stop2Address;
    }

    public String getStop1Latitude() {
        return stop1Latitude;
    }

    /** Same value as {@link #getStop1Latitude()}. */
    public String getStop1Lat() {
        return stop1Latitude;
    }

    public void setStop1Latitude(String stop1Latitude) {
        this.stop1Latitude = stop1Latitude;
    }

    public String getStop1Longitude() {
        return stop1Longitude;
    }

    /** Same value as {@link #getStop1Longitude()}. */
    public String getStop1Lng() {
        return stop1Longitude;
    }

    public void setStop1Longitude(String stop1Longitude) {
        this.stop1Longitude = stop1Longitude;
    }

    public String getStop2Latitude() {
        return stop2Latitude;
    }

    /** Same value as {@link #getStop2Latitude()}. */
    public String getStop2Lat() {
        return stop2Latitude;
    }

    public void setStop2Latitude(String stop2Latitude) {
        this.stop2Latitude = stop2Latitude;
    }

    public String getStop2Longitude() {
        return stop2Longitude;
    }

    /** Same value as {@link #getStop2Longitude()}. */
    public String getStop2Lng() {
        return stop2Longitude;
    }

    public void setStop2Longitude(String stop2Longitude) {
        this.stop2Longitude = stop2Longitude;
    }

    public int getIsProviderAccepted() {
        return isProviderAccepted;
    }

    /** Same value as {@link #getIsProviderAccepted()}. */
    public int getTripRunning() {
        return isProviderAccepted;
    }

    public void setIsProviderAccepted(int isProviderAccepted) {
        this.isProviderAccepted = isProviderAccepted;
    }

    public int getIsProviderStatus() {
        return isProviderStatus;
    }

    /** Same value as {@link #getIsProviderStatus()}. */
    public int getTripStatus() {
        return isProviderStatus;
    }

    /** Same value as {@link #getIsProviderStatus()}. */
    public int getTripPhase() {
        return isProviderStatus;
    }

    public void setIsProviderStatus(int isProviderStatus) {
        this.isProviderStatus = isProviderStatus;
    }

    /** Same field as {@link #setIsProviderStatus}. */
    public void setTripStatus(int isProviderStatus) {
        this.isProviderStatus = isProviderStatus;
    }

    /** Same field as {@link #setIsProviderStatus}. */
    public void setTripState(int isProviderStatus) {
        this.isProviderStatus = isProviderStatus;
    }

    public int getIsProviderRated() {
        return isProviderRated;
    }

    public void setIsProviderRated(int isProviderRated) {
        this.isProviderRated = isProviderRated;
    }

    public int getUnit() {
        return unit;
    }

    /** Same value as {@link #getUnit()}. */
    public int getDistanceUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /** Same value as {@link #getUniqueId()}. */
    public String getShareToken() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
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

    /** Same value as {@link #getTripType()}. */
    public int getServiceType() {
        return tripType;
    }

    public void setTripType(int tripType) {
        this.tripType = tripType;
    }

    public double getCancellationFee() {
        return cancellationFee;
    }

    /** Same value as {@link #getCancellationFee()}. */
    public double getCancellationCharge() {
        return cancellationFee;
    }

    public void setCancellationFee(double cancellationFee) {
        this.cancellationFee = cancellationFee;
    }

    public double getSourceLatitude() {
        return sourceLatitude;
    }

    /** Same value as {@link #getSourceLatitude()}. */
    public double getPickupLatitude() {
        return sourceLatitude;
    }

    public void setSourceLatitude(double sourceLatitude) {
        this.sourceLatitude = sourceLatitude;
    }

    public double getSourceLongitude() {
        return sourceLongitude;
    }

    /** Same value as {@link #getSourceLongitude()}. */
    public double getPickupLongitude() {
        return sourceLongitude;
    }

    public void setSourceLongitude(double sourceLongitude) {
        this.sourceLongitude = sourceLongitude;
    }

    public String getDestinationLatitude() {
        return destinationLatitude;
    }

    /** Same value as {@link #getDestinationLatitude()}. */
    public String getDestLatitude() {
        return destinationLatitude;
    }

    public void setDestinationLatitude(String destinationLatitude) {
        this.destinationLatitude = destinationLatitude;
    }

    public String getDestinationLongitude() {
        return destinationLongitude;
    }

    /** Same value as {@link #getDestinationLongitude()}. */
    public String getDestLongitude() {
        return destinationLongitude;
    }

    public void setDestinationLongitude(String destinationLongitude) {
        this.destinationLongitude = destinationLongitude;
    }

    public String getTypeImageUrl() {
        return typeImageUrl;
    }

    /** Same value as {@link #getTypeImageUrl()}. */
    public String getDriverCarImageUrl() {
        return typeImageUrl;
    }

    public void setTypeImageUrl(String typeImageUrl) {
        this.typeImageUrl = typeImageUrl;
    }

    public String getMapPinImageUrl() {
        return mapPinImageUrl;
    }

    public void setMapPinImageUrl(String mapPinImageUrl) {
        this.mapPinImageUrl = mapPinImageUrl;
    }

    public int getTripToken() {
        return tripToken;
    }

    public void setTripToken(int tripToken) {
        this.tripToken = tripToken;
    }

    public int getStopStatus() {
        return stopStatus;
    }

    public void setStopStatus(int stopStatus) {
        this.stopStatus = stopStatus;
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

    public String getAcceptedTime() {
        return acceptedTime;
    }

    /** Same value as {@link #getAcceptedTime()}. */
    public String getPickupTime() {
        return acceptedTime;
    }

    public void setAcceptedTime(String acceptedTime) {
        this.acceptedTime = acceptedTime;
    }

    public String getServerTime() {
        return serverTime;
    }

    /** Same value as {@link #getServerTime()}. */
    public String getCurrentTime() {
        return serverTime;
    }

    /** Same value as {@link #getServerTime()}. */
    public String getRequestTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getTimezone() {
        return timezone;
    }

    /** Same value as {@link #getTimezone()}. */
    public String getTimeZone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public List<double[]> getEstimatedPath() {
        return estimatedPath;
    }

    /** Same value as {@link #getEstimatedPath()}. */
    public List<double[]> getRoutePoints() {
        return estimatedPath;
    }

    public void setEstimatedPath(List<double[]> estimatedPath) {
        this.estimatedPath = estimatedPath;
    }

    public List<double[]> getProviderToUserPath() {
        return providerToUserPath;
    }

    /** Same value as {@link #getProviderToUserPath()}. */
    public List<double[]> getPathPoints() {
        return providerToUserPath;
    }

    public void setProviderToUserPath(List<double[]> providerToUserPath) {
        this.providerToUserPath = providerToUserPath;
    }

    public int getIsPromoUsed() {
        return isPromoUsed;
    }

    /** Same value as {@link #getIsPromoUsed()}. */
    public int getPromoStatus() {
        return isPromoUsed;
    }

    public void setIsPromoUsed(int isPromoUsed) {
        this.isPromoUsed = isPromoUsed;
    }

    public String getUserCallToken() {
        return userCallToken;
    }

    /** Same value as {@link #getUserCallToken()}. */
    public String getCallerId() {
        return userCallToken;
    }

    public void setUserCallToken(String userCallToken) {
        this.userCallToken = userCallToken;
    }

    public String getSendbirdAppId() {
        return sendbirdAppId;
    }

    /** Same value as {@link #getSendbirdAppId()}. */
    public String getSendBirdId() {
        return sendbirdAppId;
    }

    public void setSendbirdAppId(String sendbirdAppId) {
        this.sendbirdAppId = sendbirdAppId;
    }

    public ArrayList<String> getFavouriteProviders() {
        return favouriteProviders;
    }

    public void setFavouriteProviders(ArrayList<String> favouriteProviders) {
        this.favouriteProviders = favouriteProviders;
    }

    public String getSelectedTypeId() {
        return selectedTypeId;
    }

    public void setSelectedTypeId(String selectedTypeId) {
        this.selectedTypeId = selectedTypeId;
    }

    public int getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(int scheduleType) {
        this.scheduleType = scheduleType;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }


    /** First and last name of the driver. */
    public String getProviderName() {
        return joinNames(providerFirstName, providerLastName);
    }

    /** Same value as {@link #getProviderName()}. */
    public String getDriverName() {
        return getProviderName();
    }

    /** First, middle and last name of the driver. */
    public String getDriverFullName() {
        return joinNames(providerFirstName, providerMiddleName, providerLastName);
    }

    /** Number of route points held (trip route and the driver's way to the pickup). */
    public int getCount() {
        return estimatedPath.size() + providerToUserPath.size();
    }

    /** Forgets the driver's way to the pickup (once the driver has arrived). */
    public void clearProviderRoute() {
        providerToUserPath = new ArrayList<>();
    }

    private static String joinNames(String... parts) {
        StringBuilder name = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.trim().isEmpty()) {
                continue;
            }
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(part.trim());
        }
        return name.toString();
    }
}
