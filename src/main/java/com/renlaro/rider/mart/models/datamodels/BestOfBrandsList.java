package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Reply of the brand ad groups: each image group holds the ads of one slot (1 = top, 3 = middle).
 */
public class BestOfBrandsList {

    private boolean success;

    private List<BestOfBrandsList.ImageGroup> images;

    public boolean getSuccess() {
        return success;
    }

    public List<BestOfBrandsList.ImageGroup> getImages() {
        return images;
    }


    public static class ImageGroup {
        @SerializedName("_id")
        private int id;

        /** The ad strips show these with TopAdsAdapter (AppState top and middle ads). */
        private List<Eadvertises_detail> ads;

        public int get_id() {
            return id;
        }

        public List<Eadvertises_detail> getAds() {
            return ads;
        }
    }
}
