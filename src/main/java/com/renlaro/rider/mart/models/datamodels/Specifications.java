/*
 * Holds an option group of an item with its choices in list. Gson fills it from the server, and
 * selectedCount and chooseMessage also have setters, so the device can track how many choices are
 * picked and what prompt to show.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * An option group of an item: type 1 = one choice, 2 = several within range..maxRange.
 */
public class Specifications {

    @SerializedName("_id")
    private String id;

    private String name;

    private List<SpecificationSubItem> list;

    private int type;

    /**
     * range and maxRange are plain ints, so Gson leaves them at 0 when their keys are absent.
     */
    private int range;

    @SerializedName("max_range")
    private int maxRange;

    @SerializedName("is_required")
    private boolean isRequired;

    /**
     * Starts at the server value, or 0 if absent, and is afterwards kept current through
     * setSelectedCount.
     */
    @SerializedName("selected_count")
    private int selectedCount;

    @SerializedName("choose_message")
    private String chooseMessage;

    public String getName() {
        return name;
    }

    public List<SpecificationSubItem> getList() {
        return list;
    }

    public int getType() {
        return type;
    }

    public int getRange() {
        return range;
    }

    public int getMaxRange() {
        return maxRange;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public String getChooseMessage() {
        return chooseMessage;
    }

    public void setChooseMessage(String chooseMessage) {
        this.chooseMessage = chooseMessage;
    }
}
