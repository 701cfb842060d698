package com.renlaro.rider.mart.models.datamodels;

import java.util.List;

/**
 * An offer section: title, how it is shown and its offers.
 */
public class offers {

    private String title;

    private int show_by;

    private List<OffersList> offers_list;

    public String getTitle() {
        return title;
    }

    public int getShow_by() {
        return show_by;
    }

    public List<OffersList> getOffers_list() {
        return offers_list;
    }
}
