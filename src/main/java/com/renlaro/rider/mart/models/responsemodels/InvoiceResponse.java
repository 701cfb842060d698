/*
 * Gson target for the invoice reply: a minimum order price, the payment gateway name, and
 * currency, timezone and server time as raw strings. It also holds lists of Service, OrderPayment,
 * Store, Vehicle and TipPayemnts, a referral flag, and a numeric message and error code. Getters
 * return the stored list objects themselves, so a caller that changes one changes the response.
 * Only the fields with @SerializedName are tied to fixed JSON keys; under Gson's default naming,
 * payments and payment_options take their key from the field name.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.OrderPayment;
import com.renlaro.rider.mart.models.datamodels.PaymentOptions;
import com.renlaro.rider.mart.models.datamodels.Service;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.datamodels.TipPayemnts;
import com.renlaro.rider.mart.models.datamodels.Vehicle;
import com.renlaro.rider.mart.models.datamodels.payment_options;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

@Keep
public class InvoiceResponse {

    @SerializedName("min_order_price")
    private double minOrderPrice;

    /**
     * The price is a double, and it reads 0.0 when min_order_price is missing, the same as a real
     * minimum of zero.
     */
    public double getMinOrderPrice() {
        return minOrderPrice;
    }

    public void setMinOrderPrice(double minOrderPrice) {
        this.minOrderPrice = minOrderPrice;
    }

    @SerializedName("payment_gateway_name")
    private String payment;

    @Expose
    @SerializedName("success")
    private boolean success;

    @Expose
    @SerializedName("currency")
    private String currency;



    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    @Expose
    @SerializedName("timezone")
    private String timezone;

    public ArrayList<Service> getService() {
        return service;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    @Expose
    @SerializedName("server_time")
    private String serverTime;

    public void setService(ArrayList<Service> service) {
        this.service = service;
    }

    /**
     * Here service is a list, while InvoiceResponseNew maps the same key to a single Service, so
     * the reply's shape must match the class that parses it.
     */
    @Expose
    @SerializedName("service")
    private ArrayList<Service> service;

    /**
     * isIs_order_refer reads this flag, which is false when the key is missing.
     */
    @Expose
    @SerializedName("is_order_refer")
    private boolean is_order_refer;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isIs_order_refer() {
        return is_order_refer;
    }

    public void setIs_order_refer(boolean is_order_refer) {
        this.is_order_refer = is_order_refer;
    }



    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Expose
    @SerializedName("error_code")
    private int errorCode;


    public ArrayList<OrderPayment> getOrderPayment() {
        return orderPayment;
    }

    /**
     * order_payment arrives as an array of OrderPayment and is null when the key is missing.
     */
    @Expose
    @SerializedName("order_payment")
    private ArrayList<OrderPayment> orderPayment;



    /**
     * Has no @SerializedName or @Expose, unlike the neighbouring fields. It holds PaymentOptions, a
     * different type from payment_options below.
     */
    private ArrayList<PaymentOptions> payments;

    /**
     * Under Gson's default naming this list is null unless a key spelled like the field, or a call
     * to setPayments, fills it.
     */
    public ArrayList<PaymentOptions> getPayments() {
        return payments;
    }

    public void setPayments(ArrayList<PaymentOptions> payments) {
        this.payments = payments;
    }

    public void setOrderPayment(ArrayList<OrderPayment> orderPayment) {
        this.orderPayment = orderPayment;
    }




    public ArrayList<Store> getStore() {
        return store;
    }

    @Expose
    @SerializedName("store")
    private ArrayList<Store> store;

    public void setStore(ArrayList<Store> store) {
        this.store = store;
    }



    public ArrayList<payment_options> getPayment_options() {
        return payment_options;
    }

    /**
     * Typed by the class payment_options and given the same name, with no @SerializedName.
     * getPayment_options and setPayment_options read and write it.
     */
    private ArrayList<payment_options> payment_options;

    public List<Vehicle> getVehicleList() {
        return vehicleList;
    }

    public void setVehicleList(List<Vehicle> vehicleList) {
        this.vehicleList = vehicleList;
    }

    @SerializedName("vehicles")
    private List<Vehicle> vehicleList;



    /**
     * message is an int code, not text, so the reply must carry a number under this key.
     */
    @Expose
    @SerializedName("message")
    private int message;

    public ArrayList<TipPayemnts> getTip_payemnts() {
        return tip_payemnts;
    }

    public void setTip_payemnts(ArrayList<TipPayemnts> tip_payemnts) {
        this.tip_payemnts = tip_payemnts;
    }

    /**
     * The JSON key tips_list fills tip_payemnts, and the accessors keep that spelling.
     */
    @Expose
    @SerializedName("tips_list")
    private ArrayList<TipPayemnts> tip_payemnts;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setPayment_options(ArrayList<payment_options> payment_options) {
        this.payment_options = payment_options;
    }


    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }


}
