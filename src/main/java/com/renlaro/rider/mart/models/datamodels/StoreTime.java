/*
 * Holds one weekday's opening data: two flags plus the time slots in dayTime, all filled by Gson
 * and read-only here.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The hours of a store on one day (day 0 = Sunday).
 */
public class StoreTime {

    private int day;

    @SerializedName("is_store_open")
    private boolean isStoreOpen;

    /**
     * isStoreOpenFullTime and isStoreOpen are separate flags; nothing here ties them together or
     * checks dayTime against them.
     */
    @SerializedName("is_store_open_full_time")
    private boolean isStoreOpenFullTime;

    @SerializedName("day_time")
    private List<DayTime> dayTime;

    public int getDay() {
        return day;
    }

    public boolean isStoreOpen() {
        return isStoreOpen;
    }

    public boolean isStoreOpenFullTime() {
        return isStoreOpenFullTime;
    }

    public List<DayTime> getDayTime() {
        return dayTime;
    }
}
