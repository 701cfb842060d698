package models;

/**
 * A vehicle (service) type offered in the current city (ResponseParser.parseCityDetails:
 * citytypes[]{_id, base_price, price_per_unit_distance, max_space, cancellation_fee,
 * price_for_total_time, base_price_distance, tax, provider_profit, min_fare, surge_start_hour,
 * surge_end_hour, surge_multiplier, is_surge_hours, is_corporate, type_details{typename,
 * description, type_image_url, map_pin_image_url}}), plus the fare estimate the map screen adds.
 * The map screen reads several of these under other getter names; each such name returns the
 * field noted on it. The list the screen shows marks its chosen type through {@code selected}.
 */
public class CityType {
    public boolean selected;

    /** _id of the city type (the id a trip request names) */
    private String id;
    /** type_details.typename */
    private String typeName;
    /** type_details.description */
    private String description;
    /** type_details.type_image_url, with the uploads base URL */
    private String typeImageUrl;
    /** type_details.map_pin_image_url, with the uploads base URL (the car marker) */
    private String mapPinImageUrl;
    /** base_price */
    private double basePrice;
    /** base_price_distance: distance the base price covers */
    private int basePriceDistance;
    /** price_per_unit_distance */
    private double pricePerUnitDistance;
    /** price_for_total_time */
    private double priceForTotalTime;
    /** price_for_waiting_time */
    private double priceForWaitingTime;
    /** max_space: seats */
    private int maxSpace;
    /** cancellation_fee */
    private double cancellationFee;
    /** tax */
    private double tax;
    /** provider_profit */
    private double providerProfit;
    /** min_fare */
    private double minFare;
    /** currency (top level of the reply) */
    private String currency;
    /** city_detail.city_currency */
    private String cityCurrency;
    /** city_detail.city_exchange_rate */
    private double cityExchangeRate;
    /** city_detail.unit: distance unit code */
    private int unit;
    /** surge_start_hour */
    private String surgeStartHour;
    /** surge_end_hour */
    private String surgeEndHour;
    /** is_surge_hours == 1 */
    private boolean surgeHours;
    /** surge_multiplier */
    private double surgeMultiplier;
    /** is_corporate */
    private int isCorporate;
    /** Estimated fare of a trip with this type (fare estimate reply) */
    private double total;
    /** Fare before a discount (fare estimate reply) */
    private double oldFare;
    /** Tax part of the estimated fare */
    private double taxFee;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTypeImageUrl() {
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

    public double getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(double basePrice) {
        this.basePrice = basePrice;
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

    public int getMaxSpace() {
        return maxSpace;
    }

    public void setMaxSpace(int maxSpace) {
        this.maxSpace = maxSpace;
    }

    public double getCancellationFee() {
        return cancellationFee;
    }

    public void setCancellationFee(double cancellationFee) {
        this.cancellationFee = cancellationFee;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public double getProviderProfit() {
        return providerProfit;
    }

    public void setProviderProfit(double providerProfit) {
        this.providerProfit = providerProfit;
    }

    public double getMinFare() {
        return minFare;
    }

    public void setMinFare(double minFare) {
        this.minFare = minFare;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCityCurrency() {
        return cityCurrency;
    }

    public void setCityCurrency(String cityCurrency) {
        this.cityCurrency = cityCurrency;
    }

    public double getCityExchangeRate() {
        return cityExchangeRate;
    }

    public void setCityExchangeRate(double cityExchangeRate) {
        this.cityExchangeRate = cityExchangeRate;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public String getSurgeStartHour() {
        return surgeStartHour;
    }

    public void setSurgeStartHour(String surgeStartHour) {
        this.surgeStartHour = surgeStartHour;
    }

    public String getSurgeEndHour() {
        return surgeEndHour;
    }

    public void setSurgeEndHour(String surgeEndHour) {
        this.surgeEndHour = surgeEndHour;
    }

    public boolean isSurgeHours() {
        return surgeHours;
    }

    public void setSurgeHours(boolean surgeHours) {
        this.surgeHours = surgeHours;
    }

    public double getSurgeMultiplier() {
        return surgeMultiplier;
    }

    public void setSurgeMultiplier(double surgeMultiplier) {
        this.surgeMultiplier = surgeMultiplier;
    }

    public int getIsCorporate() {
        return isCorporate;
    }

    public void setIsCorporate(int isCorporate) {
        this.isCorporate = isCorporate;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getOldFare() {
        return oldFare;
    }

    public void setOldFare(double oldFare) {
        this.oldFare = oldFare;
    }

    public double getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(double taxFee) {
        this.taxFee = taxFee;
    }
}
