/*
 * Gson target for an invoice reply shaped like InvoiceResponse, but with service and order_payment
 * as single objects rather than lists. It has no payment options, tips or referral flag. Strings
 * such as currency, timezone and server_time stay unparsed, and the primitives read 0, 0.0 or
 * false when their keys are missing. The accessors pass values straight through, so the Store list
 * they return is the stored instance.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.OrderPayment;
import com.renlaro.rider.mart.models.datamodels.Service;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.datamodels.Vehicle;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

@Keep
public class InvoiceResponseNew {

    @SerializedName("min_order_price")
    private double minOrderPrice;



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

    public Service getService() {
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

    public void setService(Service service) {
        this.service = service;
    }

    /**
     * This is a single Service object, so a reply that sends an array under service fails to parse
     * into this class and fits InvoiceResponse instead.
     */
    @Expose
    @SerializedName("service")
    private Service service;



    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }


    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * error_code reads 0 when missing, so a 0 here cannot tell a missing code from a code of 0.
     */
    @Expose
    @SerializedName("error_code")
    private int errorCode;


    public OrderPayment getOrderPayment() {
        return orderPayment;
    }

    /**
     * This is a single OrderPayment, unlike the list InvoiceResponse holds under the same key.
     */
    @Expose
    @SerializedName("order_payment")
    private OrderPayment orderPayment;



    public void setOrderPayment(OrderPayment orderPayment) {
        this.orderPayment = orderPayment;
    }




    public ArrayList<Store> getStore() {
        return store;
    }

    /**
     * This is still a list of Store, the same shape as in InvoiceResponse.
     */
    @Expose
    @SerializedName("store")
    private ArrayList<Store> store;

    public void setStore(ArrayList<Store> store) {
        this.store = store;
    }



    public List<Vehicle> getVehicleList() {
        return vehicleList;
    }

    public void setVehicleList(List<Vehicle> vehicleList) {
        this.vehicleList = vehicleList;
    }

    /**
     * The vehicles key maps here. It carries no @Expose, unlike most fields in this class.
     */
    @SerializedName("vehicles")
    private List<Vehicle> vehicleList;



    /**
     * This is a numeric code, so the reply must hold a number under message.
     */
    @Expose
    @SerializedName("message")
    private int message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }


    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }


}
