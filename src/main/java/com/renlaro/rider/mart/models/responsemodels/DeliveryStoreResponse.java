/*
 * Holds a city's delivery reply parsed by Gson: a success flag with an error code, the City, its
 * Deliveries and Ads lists, and a nested CityData under "city_data". All members are read-only,
 * and any list or object whose key is missing stays null.
 */
package com.renlaro.rider.mart.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.Ads;
import com.renlaro.rider.mart.models.datamodels.City;
import com.renlaro.rider.mart.models.datamodels.Deliveries;
import java.util.List;

/**
 * Reply of the city's delivery categories: the city, its categories, its ads and the geocoded city data.
 */
public class DeliveryStoreResponse {

    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    private City city;

    private List<Deliveries> deliveries;

    private List<Ads> ads;

    /**
     * CityData is a static nested class, so Gson can build it without an enclosing
     * DeliveryStoreResponse instance.
     */
    @SerializedName("city_data")
    private DeliveryStoreResponse.CityData cityData;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public City getCity() {
        return city;
    }

    public List<Deliveries> getDeliveries() {
        return deliveries;
    }

    public List<Ads> getAds() {
        return ads;
    }

    public DeliveryStoreResponse.CityData getCityData() {
        return cityData;
    }


    /** The city as geocoded on the server. */
    public static class CityData {
        /**
         * city1 to city3 are three separate name strings; nothing here sets an order or a fallback
         * between them.
         */
        private String city1;
        private String city2;
        private String city3;
        @SerializedName("city_code")
        private String cityCode;
        private String country;
        @SerializedName("country_code")
        private String countryCode;
        @SerializedName("country_code_2")
        private String countryCode2;
        /**
         * latitude and longitude are primitives, so a missing key reads as 0.0, which is a real
         * point, rather than as absent.
         */
        private double latitude;
        private double longitude;

        public String getCity1() {
            return city1;
        }

        public String getCity2() {
            return city2;
        }

        public String getCity3() {
            return city3;
        }

        public String getCityCode() {
            return cityCode;
        }

        public String getCountry() {
            return country;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getCountryCode2() {
            return countryCode2;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
