/*
 * Read-only Gson model of a city. Four flags say which payment modes the city takes and whether
 * promotions apply to each mode. The is-prefixed getters return them unchanged, and a missing key
 * reads as false.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * The city of an order or of the delivery area, with its currency, time zone and payment flags.
 */
public class City {

    @SerializedName("_id")
    private String id;

    @SerializedName("city_name")
    private String cityName;

    @SerializedName("country_id")
    private String countryId;

    private String city_currency;

    /**
     * Kept as the raw string that is sent, not parsed into a time zone object.
     */
    private String timezone;

    @SerializedName("is_cash_payment_mode")
    private boolean isCashPaymentMode;

    @SerializedName("is_other_payment_mode")
    private boolean isOtherPaymentMode;

    /**
     * The promo flags are split by payment mode: one for cash and one for the other modes.
     */
    @SerializedName("is_promo_apply_for_cash")
    private boolean isPromoApplyForCash;

    @SerializedName("is_promo_apply_for_other")
    private boolean isPromoApplyForOther;

    public String getId() {
        return id;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getCity_currency() {
        return city_currency;
    }

    public String getTimezone() {
        return timezone;
    }

    public boolean isIsCashPaymentMode() {
        return isCashPaymentMode;
    }

    public boolean isIsOtherPaymentMode() {
        return isOtherPaymentMode;
    }

    public boolean isIsPromoApplyForCash() {
        return isPromoApplyForCash;
    }

    public boolean isIsPromoApplyForOther() {
        return isPromoApplyForOther;
    }
}
