/*
 * Holds the figures of the trip that just ended in one lazily created instance, so every screen
 * that calls getInstance reads the same object. A parser fills it field by field through the
 * setters, and screens read it back, some through alias getters that return the same field as
 * another getter. Nothing is cleared between trips: a field not set again keeps the previous
 * trip's value, and a field never set keeps Java's default of 0, 0.0 or null. Field access is not
 * synchronized.
 */
package app.models;

/**
 * The invoice of the trip that just ended (ResponseParser.parseInvoiceData: tripservice{...},
 * trip{...}, point_value). One instance for the app. Setters are named after the JSON keys;
 * screens read some fields under other names, noted on each.
 */
public class CurrentTrip {
    /**
     * Created on the first getInstance call and never replaced afterwards; the class has no reset
     * method.
     */
    private static CurrentTrip instance;

    public static synchronized CurrentTrip getInstance() {
        // getInstance is synchronized so that two threads calling it at once cannot each create an
        // instance; after the first call, that same instance is always returned.
        if (instance == null) {
            instance = new CurrentTrip();
        }
        return instance;
    }

    /**
     * The constructor is private, so getInstance is the only way to obtain an instance.
     */
    private CurrentTrip() {
    }

    /** tripservice.typename */
    private String typeName;
    /**
     * Money amounts are doubles and are not rounded here, so 0.1 + 0.2 comes back as
     * 0.30000000000000004; any rounding happens outside this class.
     */
    private double tax;
    /**
     * Stored as an int, unlike the other price fields, so a fractional value cannot be kept here.
     */
    private int basePriceDistance;
    private double basePrice;
    private double pricePerUnitDistance;
    private double priceForTotalTime;
    private double priceForWaitingTime;
    /**
     * No relation between surgeMultiplier and surgeFee is enforced; each holds whatever its own
     * setter was given.
     */
    private double surgeMultiplier;
    private double userTax;
    private double providerTax;
    /**
     * isMinFareUsed is stored separately and is not derived from comparing total with minFare.
     */
    private double minFare;
    private double distanceCost;
    private double timeCost;
    private double surgeFee;
    private double referralPayment;
    private double promoPayment;
    private double totalDistance;
    /**
     * total, totalAfterTaxFees and the payment split (wallet, card, cash, remaining) are each set
     * on their own; nothing checks that the parts add up to the total.
     */
    private double total;
    /** total_time, in minutes */
    private double totalTime;
    private double totalWaitingTime;
    /**
     * currency, adminCurrency and cityCurrency are three separate strings, and none is derived
     * from another here.
     */
    private String currency;
    /** Distance unit code (callers turn it into a unit name) */
    private int unit;
    private double taxFee;
    private double totalAfterTaxFees;
    /**
     * An integer code kept as given; this class defines no names for its values.
     */
    private int paymentMode;
    /**
     * Kept as text, so leading zeros or letters in the invoice number are preserved.
     */
    private String invoiceNumber;
    private double waitingTimeCost;
    private double walletPayment;
    private double remainingPayment;
    private double cardPayment;
    private double cashPayment;
    /**
     * tipAmount and tollAmount are the two inputs to getExtraCost.
     */
    private double tipAmount;
    private double tollAmount;
    private double userMiscellaneousFee;
    private double userTaxFee;
    private double providerMiscellaneousFee;
    private double providerTaxFee;
    /**
     * tripType is an integer code and tripTypeAmount a separate amount; the class does not link
     * the two.
     */
    private int tripType;
    private double tripTypeAmount;
    /**
     * The is... fields are ints rather than booleans, so any integer is kept as given; the class
     * itself does not limit them to 0 and 1.
     */
    private int isMinFareUsed;
    private int isPendingPayments;
    private double discountPercentage;
    private int isPointsUsed;
    /**
     * Points appear in three fields: pointsAmount and pointsAwarded are doubles and pointValue is
     * an int. None of them is computed from another here.
     */
    private double pointsAmount;
    private String adminCurrency;
    /** point_value (top level of the reply) */
    private int pointValue;
    /**
     * Kept alongside discountPercentage and promoPayment, and none of the three is derived from
     * the others in this class.
     */
    private double firstRideDiscountValue;
    private String cityCurrency;
    /** city_exchange_rate: multiplies the total for display */
    private double cityExchangeRate;
    /**
     * Addresses are plain text as set, and stay null until a setter is called.
     */
    private String destinationAddress;
    private String sourceAddress;
    /** points_awarded: miles earned with the trip */
    private double pointsAwarded;
    private int isCorporate;
    /**
     * Start and end times are stored as whatever strings the setters receive; there is no parsing
     * here and no check that the end comes after the start.
     */
    private String startTime;
    private String startDateTime;
    /** provider_trip_start_time, as a full date */
    private String startDate;
    private String endTime;
    private String endDateTime;
    /** What the feedback screen offers after the trip: 0 rating with tip, 1 rating only */
    private int feedbackType;

    public String getTypeName() {
        return typeName;
    }

    /** Same value as {@link #getTypeName()}. */
    public String getServiceType() {
        // Reads the same typeName field, so one setTypeName call changes what both getTypeName and
        // getServiceType return.
        return typeName;
    }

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

    public double getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(double basePrice) {
        this.basePrice = basePrice;
    }

    public double getPricePerUnitDistance() {
        return pricePerUnitDistance;
    }

    public void setPricePerUnitDistance(double pricePerUnitDistance) {
        this.pricePerUnitDistance = pricePerUnitDistance;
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

    public double getDistanceCost() {
        return distanceCost;
    }

    public void setDistanceCost(double distanceCost) {
        this.distanceCost = distanceCost;
    }

    public double getTimeCost() {
        return timeCost;
    }

    public void setTimeCost(double timeCost) {
        this.timeCost = timeCost;
    }

    public double getSurgeFee() {
        return surgeFee;
    }

    public void setSurgeFee(double surgeFee) {
        this.surgeFee = surgeFee;
    }

    public double getReferralPayment() {
        return referralPayment;
    }

    public void setReferralPayment(double referralPayment) {
        this.referralPayment = referralPayment;
    }

    public double getPromoPayment() {
        return promoPayment;
    }

    public void setPromoPayment(double promoPayment) {
        this.promoPayment = promoPayment;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    /** Same value as {@link #getTotalDistance()}. */
    public double getDistance() {
        // Reads totalDistance, in whatever unit the unit code names.
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getTotalTime() {
        return totalTime;
    }

    /** Same value as {@link #getTotalTime()}. */
    public double getTime() {
        // Returns totalTime still in minutes; for example, a 90-minute trip gives 90.0, not 1.5.
        return totalTime;
    }

    public void setTotalTime(double totalTime) {
        this.totalTime = totalTime;
    }

    public double getTotalWaitingTime() {
        return totalWaitingTime;
    }

    public void setTotalWaitingTime(double totalWaitingTime) {
        this.totalWaitingTime = totalWaitingTime;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getUnit() {
        return unit;
    }

    /** Same value as {@link #getUnit()}. */
    public int getCountryId() {
        // Returns the unit field; no separate value is stored for this getter.
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public double getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(double taxFee) {
        this.taxFee = taxFee;
    }

    public double getTotalAfterTaxFees() {
        return totalAfterTaxFees;
    }

    public void setTotalAfterTaxFees(double totalAfterTaxFees) {
        this.totalAfterTaxFees = totalAfterTaxFees;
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

    public double getWaitingTimeCost() {
        return waitingTimeCost;
    }

    public void setWaitingTimeCost(double waitingTimeCost) {
        this.waitingTimeCost = waitingTimeCost;
    }

    public double getWalletPayment() {
        return walletPayment;
    }

    public void setWalletPayment(double walletPayment) {
        this.walletPayment = walletPayment;
    }

    public double getRemainingPayment() {
        return remainingPayment;
    }

    public void setRemainingPayment(double remainingPayment) {
        this.remainingPayment = remainingPayment;
    }

    public double getCardPayment() {
        return cardPayment;
    }

    public void setCardPayment(double cardPayment) {
        this.cardPayment = cardPayment;
    }

    public double getCashPayment() {
        return cashPayment;
    }

    public void setCashPayment(double cashPayment) {
        this.cashPayment = cashPayment;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(double tipAmount) {
        this.tipAmount = tipAmount;
    }

    public double getTollAmount() {
        return tollAmount;
    }

    public void setTollAmount(double tollAmount) {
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

    public int getTripType() {
        return tripType;
    }

    public void setTripType(int tripType) {
        this.tripType = tripType;
    }

    public double getTripTypeAmount() {
        return tripTypeAmount;
    }

    public void setTripTypeAmount(double tripTypeAmount) {
        this.tripTypeAmount = tripTypeAmount;
    }

    public int getIsMinFareUsed() {
        return isMinFareUsed;
    }

    public void setIsMinFareUsed(int isMinFareUsed) {
        this.isMinFareUsed = isMinFareUsed;
    }

    public int getIsPendingPayments() {
        return isPendingPayments;
    }

    public void setIsPendingPayments(int isPendingPayments) {
        this.isPendingPayments = isPendingPayments;
    }

    public double getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(double discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public int getIsPointsUsed() {
        return isPointsUsed;
    }

    public void setIsPointsUsed(int isPointsUsed) {
        this.isPointsUsed = isPointsUsed;
    }

    public double getPointsAmount() {
        return pointsAmount;
    }

    public void setPointsAmount(double pointsAmount) {
        this.pointsAmount = pointsAmount;
    }

    public String getAdminCurrency() {
        return adminCurrency;
    }

    public void setAdminCurrency(String adminCurrency) {
        this.adminCurrency = adminCurrency;
    }

    public int getPointValue() {
        return pointValue;
    }

    public void setPointValue(int pointValue) {
        this.pointValue = pointValue;
    }

    public double getFirstRideDiscountValue() {
        return firstRideDiscountValue;
    }

    public void setFirstRideDiscountValue(double firstRideDiscountValue) {
        this.firstRideDiscountValue = firstRideDiscountValue;
    }

    public String getCityCurrency() {
        return cityCurrency;
    }

    public void setCityCurrency(String cityCurrency) {
        this.cityCurrency = cityCurrency;
    }

    public double getCityExchangeRate() {
        // The rate stays 0.0 until setCityExchangeRate is called, so a total multiplied by it
        // before then shows as 0.
        return cityExchangeRate;
    }

    /** Same value as {@link #getCityExchangeRate()}. */
    public double getCurrencyRate() {
        // For example, with a rate of 3.0, a total of 12.5 multiplied as noted on the field gives
        // 37.5.
        return cityExchangeRate;
    }

    /** Same value as {@link #getCityExchangeRate()}. */
    public double getPriceFactor() {
        // Reads the same cityExchangeRate field, so it always matches getCurrencyRate.
        return cityExchangeRate;
    }

    public void setCityExchangeRate(double cityExchangeRate) {
        this.cityExchangeRate = cityExchangeRate;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public double getPointsAwarded() {
        return pointsAwarded;
    }

    /** Same value as {@link #getPointsAwarded()}. */
    public double getPointsEarned() {
        // Returns pointsAwarded unchanged, fractions included.
        return pointsAwarded;
    }

    public void setPointsAwarded(double pointsAwarded) {
        this.pointsAwarded = pointsAwarded;
    }

    public int getIsCorporate() {
        return isCorporate;
    }

    public void setIsCorporate(int isCorporate) {
        this.isCorporate = isCorporate;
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
        // Returns the whole startDate string, not just a month part; extracting the month is left
        // to the caller.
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

    public int getFeedbackType() {
        // Values other than 0 and 1 are kept as given.
        return feedbackType;
    }

    public void setFeedbackType(int feedbackType) {
        this.feedbackType = feedbackType;
    }


    /** What was paid on top of the fare: tip plus toll. */
    public double getExtraCost() {
        // Computed on every call from the two stored fields; for example, a tip of 2.5 and a toll
        // of 1.0 give 3.5. Neither value is checked for sign, so a negative toll lowers the
        // result.
        return tipAmount + tollAmount;
    }
}
