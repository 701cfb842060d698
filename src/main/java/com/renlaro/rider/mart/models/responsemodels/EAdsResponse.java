/*
 * Holds the getEads reply, read from the JSON keys success and images; a key the reply lacks
 * leaves false or null.
 */
package com.renlaro.rider.mart.models.responsemodels;

import com.renlaro.rider.mart.models.datamodels.Eadvertises_detail;
import java.util.List;

/**
 * Reply of getEads.
 */
public class EAdsResponse {

    private boolean success;

    private List<Eadvertises_detail> images;

    public boolean isSuccess() {
        return success;
    }

    public List<Eadvertises_detail> getImages() {
        return images;
    }
}
