/*
 * Holds one offer entry read through getters only. redirect_to is a string target whose meaning
 * depends on the int offer_for.
 */
package com.renlaro.rider.mart.models.datamodels;



/**
 * One offer: opens an item list (offer_for 0) or an item (offer_for 1).
 */
public class OffersList {

    private String _id;

    private String featured_image;

    private String offer_detail;

    /**
     * An int, so a missing offer_for reads as 0, exactly like an explicit 0.
     */
    private int offer_for;

    private String redirect_to;

    public String get_id() {
        return _id;
    }

    public String getFeatured_image() {
        return featured_image;
    }

    public String getOffer_detail() {
        return offer_detail;
    }

    public int getOffer_for() {
        return offer_for;
    }

    public String getRedirect_to() {
        return redirect_to;
    }
}
