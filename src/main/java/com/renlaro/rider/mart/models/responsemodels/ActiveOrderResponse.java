/*
 * Holds the live state of one order as returned by the server, parsed by Gson and handed between
 * screens as a Parcelable. The current order and delivery states are single ints, while
 * orderStatusDetails and deliveryStatusDetails keep the dated history of steps as Status entries.
 * Courier data arrives as flat provider_* fields rather than a nested User. writeToParcel and
 * CREATOR pass the whole reply as one JSON string, so the receiver gets every field, lists
 * included.
 */
package com.renlaro.rider.mart.models.responsemodels;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.Status;
import java.util.List;

/**
 * Reply of getActiveOrderStatus: the live state of an order and its courier.
 */
public class ActiveOrderResponse implements Parcelable {

    /**
     * success and errorCode come from the same reply; errorCode stays 0 when its key is absent.
     */
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("unique_id")
    private int uniqueId;

    private String currency;

    @SerializedName("order_status")
    private int orderStatus;

    @SerializedName("delivery_status")
    private int deliveryStatus;

    /**
     * Either history list is null if its key is missing, so check for null before iterating.
     */
    @SerializedName("order_status_details")
    private List<Status> orderStatusDetails;

    @SerializedName("delivery_status_details")
    private List<Status> deliveryStatusDetails;

    @SerializedName("provider_first_name")
    private String providerFirstName;

    @SerializedName("provider_last_name")
    private String providerLastName;

    @SerializedName("provider_image")
    private String providerImage;

    @SerializedName("provider_phone")
    private String providerPhone;

    @SerializedName("provider_rate")
    private double providerRate;

    @SerializedName("is_user_pick_up_order")
    private boolean isUserPickUpOrder;

    /**
     * This flag and confirmationCode are independent fields; nothing here checks that a code is
     * present when the flag is true.
     */
    @SerializedName("is_confirmation_code_required_at_complete_delivery")
    private boolean isConfirmationCodeRequiredAtCompleteDelivery;

    @SerializedName("confirmation_code")
    private String confirmationCode;

    /**
     * A bare double with no currency of its own; pair it with currency when showing it.
     */
    @SerializedName("order_cancellation_charge")
    private double orderCancellationCharge;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public String getCurrency() {
        return currency;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public List<Status> getOrderStatusDetails() {
        return orderStatusDetails;
    }

    public List<Status> getDeliveryStatusDetails() {
        return deliveryStatusDetails;
    }

    public String getProviderFirstName() {
        return providerFirstName;
    }

    public String getProviderLastName() {
        return providerLastName;
    }

    public String getProviderImage() {
        return providerImage;
    }

    public String getProviderPhone() {
        return providerPhone;
    }

    public double getProviderRate() {
        return providerRate;
    }

    public boolean isUserPickUpOrder() {
        return isUserPickUpOrder;
    }

    public boolean isConfirmationCodeRequiredAtCompleteDelivery() {
        return isConfirmationCodeRequiredAtCompleteDelivery;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public double getOrderCancellationCharge() {
        return orderCancellationCharge;
    }


    /** Parcelled as its own JSON (the same keys the server sends), so nested objects travel too. */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson omits null fields by default, so a missing provider phone or image comes back null,
        // not as an empty string.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<ActiveOrderResponse> CREATOR = new Creator<ActiveOrderResponse>() {
        @Override
        public ActiveOrderResponse createFromParcel(Parcel in) {
            // Reading the string back builds a separate object, so changes to it do not reach the
            // sender's instance.
            return new Gson().fromJson(in.readString(), ActiveOrderResponse.class);
        }

        @Override
        public ActiveOrderResponse[] newArray(int size) {
            return new ActiveOrderResponse[size];
        }
    };
}
