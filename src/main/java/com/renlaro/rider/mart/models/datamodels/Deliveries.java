package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A delivery category (food, supermarket, ...) of the city; its id is sent as store_delivery_id.
 */
public class Deliveries implements Parcelable {

    @SerializedName("_id")
    private String id;

    @SerializedName("delivery_name")
    private String deliveryName;

    @SerializedName("image_url")
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getDeliveryName() {
        return deliveryName;
    }

    public String getImageUrl() {
        return imageUrl;
    }


    /** Parcelled as its own JSON (the same keys the server sends), so nested objects travel too. */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Deliveries> CREATOR = new Creator<Deliveries>() {
        @Override
        public Deliveries createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Deliveries.class);
        }

        @Override
        public Deliveries[] newArray(int size) {
            return new Deliveries[size];
        }
    };
}
