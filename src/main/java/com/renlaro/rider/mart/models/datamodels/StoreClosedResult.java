/*
 * Plain holder with no JSON keys: the caller fills both fields through setters, and reOpenAt stays
 * null if it is never set, whatever the closed flag says.
 */
package com.renlaro.rider.mart.models.datamodels;



/**
 * Result of AppUtils.getStoreClosedStatus.
 */
public class StoreClosedResult {

    private boolean isStoreClosed;

    private String reOpenAt;

    public boolean isStoreClosed() {
        return isStoreClosed;
    }

    public void setStoreClosed(boolean isStoreClosed) {
        this.isStoreClosed = isStoreClosed;
    }

    public String getReOpenAt() {
        return reOpenAt;
    }

    public void setReOpenAt(String reOpenAt) {
        this.reOpenAt = reOpenAt;
    }
}
