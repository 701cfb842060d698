/*
 * Holds the full price breakdown of an order as Gson-mapped fields: unit rates, per-part totals,
 * the split of the amount paid by cash, card and wallet, and flags for who pays delivery, the
 * distance unit, cash mode and user pick-up. Every value is read through a getter, and none is
 * computed or checked here, so totals such as totalOrderPrice are taken as sent rather than summed
 * from the parts. It is Parcelable through the same one-JSON-string scheme that Order uses.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The payment of an order or an invoice: every price line, the totals and how it is paid.
 */
public class OrderPayment implements Parcelable {

    @SerializedName("_id")
    private String id;

    /**
     * The rate fields are basePrice with basePriceDistance, then pricePerUnitDistance and
     * pricePerUnitTime. The totals below are stored separately, and nothing here recomputes them
     * from these rates.
     */
    @SerializedName("base_price")
    private double basePrice;

    @SerializedName("base_price_distance")
    private double basePriceDistance;

    @SerializedName("distance_price")
    private double distancePrice;

    @SerializedName("price_per_unit_distance")
    private double pricePerUnitDistance;

    @SerializedName("price_per_unit_time")
    private double pricePerUnitTime;

    @SerializedName("promo_payment")
    private double promoPayment;

    @SerializedName("service_tax")
    private double serviceTax;

    @SerializedName("surge_charges")
    private double surgeCharges;

    private double tip_payment;

    /**
     * total and totalOrderPrice are distinct keys, both kept as doubles, and no code here relates
     * one to the other.
     */
    private double total;

    @SerializedName("total_admin_tax_price")
    private double totalAdminTaxPrice;

    @SerializedName("total_base_price")
    private double totalBasePrice;

    @SerializedName("total_cart_price")
    private double totalCartPrice;

    @SerializedName("total_delivery_price")
    private double totalDeliveryPrice;

    /**
     * totalItem and quantity are two separate ints, and both default to 0 when absent.
     */
    @SerializedName("total_item")
    private int totalItem;

    @SerializedName("total_order_price")
    private double totalOrderPrice;

    @SerializedName("total_service_price")
    private double totalServicePrice;

    @SerializedName("total_store_tax_price")
    private double totalStoreTaxPrice;

    @SerializedName("total_surge_price")
    private double totalSurgePrice;

    @SerializedName("total_time_price")
    private double totalTimePrice;

    /**
     * totalTime and totalDistance are raw numbers, and the distance unit is given only by the
     * isDistanceUnitMile flag.
     */
    @SerializedName("total_time")
    private double totalTime;

    @SerializedName("total_distance")
    private double totalDistance;

    /**
     * Payment split: userPayPayment, cashPayment, cardPayment and walletPayment are each read as
     * sent, and the class does not check that they add up to any total.
     */
    @SerializedName("user_pay_payment")
    private double userPayPayment;

    @SerializedName("cash_payment")
    private double cashPayment;

    @SerializedName("card_payment")
    private double cardPayment;

    @SerializedName("wallet_payment")
    private double walletPayment;

    private int quantity;

    /**
     * These flags default to false when missing, so a payload without is_payment_mode_cash reads
     * as non-cash and one without is_user_pick_up_order reads as not picked up.
     */
    @SerializedName("is_store_pay_delivery_fees")
    private boolean isStorePayDeliveryFees;

    @SerializedName("is_distance_unit_mile")
    private boolean isDistanceUnitMile;

    @SerializedName("is_payment_mode_cash")
    private boolean isPaymentModeCash;

    @SerializedName("is_user_pick_up_order")
    private boolean isUserPickUpOrder;

    public String getId() {
        return id;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public double getBasePriceDistance() {
        return basePriceDistance;
    }

    public double getDistancePrice() {
        return distancePrice;
    }

    public double getPricePerUnitDistance() {
        return pricePerUnitDistance;
    }

    public double getPricePerUnitTime() {
        return pricePerUnitTime;
    }

    public double getPromoPayment() {
        return promoPayment;
    }

    public double getServiceTax() {
        return serviceTax;
    }

    public double getSurgeCharges() {
        return surgeCharges;
    }

    public double getTip_payment() {
        return tip_payment;
    }

    public double getTotal() {
        return total;
    }

    public double getTotalAdminTaxPrice() {
        return totalAdminTaxPrice;
    }

    public double getTotalBasePrice() {
        return totalBasePrice;
    }

    public double getTotalCartPrice() {
        return totalCartPrice;
    }

    public double getTotalDeliveryPrice() {
        return totalDeliveryPrice;
    }

    public int getTotalItem() {
        return totalItem;
    }

    public double getTotalOrderPrice() {
        return totalOrderPrice;
    }

    public double getTotalServicePrice() {
        return totalServicePrice;
    }

    public double getTotalStoreTaxPrice() {
        return totalStoreTaxPrice;
    }

    public double getTotalSurgePrice() {
        return totalSurgePrice;
    }

    public double getTotalTimePrice() {
        return totalTimePrice;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getUserPayPayment() {
        return userPayPayment;
    }

    public double getCashPayment() {
        return cashPayment;
    }

    public double getCardPayment() {
        return cardPayment;
    }

    public double getWalletPayment() {
        return walletPayment;
    }

    /**
     * Returns the quantity field under this getter name. Gson maps fields, not getters, so the
     * JSON key stays quantity.
     */
    public int getquantityt() {
        return quantity;
    }

    public boolean isStorePayDeliveryFees() {
        return isStorePayDeliveryFees;
    }

    public boolean isDistanceUnitMile() {
        return isDistanceUnitMile;
    }

    public boolean isPaymentModeCash() {
        return isPaymentModeCash;
    }

    public boolean isUserPickUpOrder() {
        return isUserPickUpOrder;
    }


    /** Parcelled as its own JSON (the same keys the server sends), so nested objects travel too. */
    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object as one JSON string through a fresh default Gson, so every field
        // above is written under its mapped key.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<OrderPayment> CREATOR = new Creator<OrderPayment>() {
        @Override
        public OrderPayment createFromParcel(Parcel in) {
            // Reverses writeToParcel by reading that single string, so the parcel must hold
            // exactly what writeToParcel wrote at this position.
            return new Gson().fromJson(in.readString(), OrderPayment.class);
        }

        @Override
        public OrderPayment[] newArray(int size) {
            return new OrderPayment[size];
        }
    };
}
