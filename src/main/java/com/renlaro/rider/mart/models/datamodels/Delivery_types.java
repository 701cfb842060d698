/*
 * Holds one courier delivery type as private fields written and read through plain accessors, with
 * no parsing logic of its own. type and unique_id can be set here but have no getter in this
 * class. is_selected starts false and changes only through setIs_selected.
 */
package com.renlaro.rider.mart.models.datamodels;



/**
 * A courier ("deg-deg") delivery type, parsed by ResponseProcessor.parseDeliveryTypes.
 */
public class Delivery_types {

    private String _id;

    private String deliveries_name;

    private String featured_image;

    private String type;

    /**
     * A primitive int, so an unset value reads as 0, never null.
     */
    private int unique_id;

    private boolean is_selected;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getDeliveries_name() {
        return deliveries_name;
    }

    public void setDeliveries_name(String deliveries_name) {
        this.deliveries_name = deliveries_name;
    }

    public String getFeatured_image() {
        return featured_image;
    }

    public void setFeatured_image(String featured_image) {
        this.featured_image = featured_image;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnique_id(int unique_id) {
        this.unique_id = unique_id;
    }

    public boolean isIs_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }
}
