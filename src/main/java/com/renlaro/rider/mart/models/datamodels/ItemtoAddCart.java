/*
 * Holds one cart line. Some fields are write-only here (productId, total_quantity,
 * order_item_description, color, size), and promotion and is_promotion_available are read-only.
 * Unannotated fields such as total_item_price use their own names as JSON keys under default Gson
 * naming, so renaming them changes the key that is sent.
 */
package com.renlaro.rider.mart.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A cart line: sent inside CartOrderNew and read back in the cart's stores[].items[].
 */
public class ItemtoAddCart {

    @SerializedName("_id")
    private String id;

    @SerializedName("unique_id")
    private String uniqueId;

    @SerializedName("product_id")
    private String productId;

    @SerializedName("store_id")
    private String storeId;

    private String name;

    @SerializedName("image_url")
    private String imageUrl;

    /**
     * quantity and total_quantity are separate ints, each set on its own, and nothing in this
     * class keeps them equal.
     */
    private int quantity;

    private double price;

    /**
     * Stored as given, because the class never multiplies price by quantity. For example, price
     * 2.5 with quantity 4 needs setTotal_item_price(10.0) from the caller.
     */
    private double total_item_price;

    private int total_quantity;

    private String order_item_description;

    /**
     * The setter stores the passed list by reference without copying it, so later changes to that
     * list show up in this line.
     */
    private List<SpecificationSubItem> specifications;

    /**
     * promotion and is_promotion_available have getters but no setters, so only deserialization
     * fills them. On a line built through setters they stay 0 and false.
     */
    private double promotion;

    private boolean is_promotion_available;

    /**
     * color and size are single Strings with setters only.
     */
    private String color;

    private String size;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getTotal_item_price() {
        return total_item_price;
    }

    public void setTotal_item_price(double total_item_price) {
        this.total_item_price = total_item_price;
    }

    public void setTotal_quantity(int total_quantity) {
        this.total_quantity = total_quantity;
    }

    public void setOrder_item_description(String order_item_description) {
        this.order_item_description = order_item_description;
    }

    public List<SpecificationSubItem> getSpecifications() {
        return specifications;
    }

    public void setSpecifications(List<SpecificationSubItem> specifications) {
        this.specifications = specifications;
    }

    public double getPromotion() {
        return promotion;
    }

    public boolean isIs_promotion_available() {
        return is_promotion_available;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
