package models;

import org.json.JSONArray;

/**
 * A delivery (parcel) type (ResponseParser.parseDeliveryTypes: type_delivery[]{typename, _id,
 * type_image_url, is_need_description, url_array}).
 * The adapter marks the chosen entry through {@code selected}; the map screen through
 * {@code isSelected}.
 */
public class DeliveryType {
    public boolean selected;
    public boolean isSelected;

    /** typename */
    private String typeName;
    /** _id */
    private String id;
    /** type_image_url (file name; callers prepend the media base URL) */
    private String typeImageUrl;
    /** is_need_description: 1 when the sender must describe the parcel */
    private int isNeedDescription;
    /** url_array: the items offered for this delivery type */
    private JSONArray urlArray;

    public String getTypeName() {
        return typeName;
    }

    /** Same value as {@link #getTypeName()}. */
    public String getName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeImageUrl() {
        return typeImageUrl;
    }

    /** Same value as {@link #getTypeImageUrl()}. */
    public String getImage() {
        return typeImageUrl;
    }

    public void setTypeImageUrl(String typeImageUrl) {
        this.typeImageUrl = typeImageUrl;
    }

    public int getIsNeedDescription() {
        return isNeedDescription;
    }

    /** Same value as {@link #getIsNeedDescription()}. */
    public int getType() {
        return isNeedDescription;
    }

    public void setIsNeedDescription(int isNeedDescription) {
        this.isNeedDescription = isNeedDescription;
    }

    public JSONArray getUrlArray() {
        return urlArray;
    }

    /** Same value as {@link #getUrlArray()}. */
    public JSONArray getItems() {
        return urlArray;
    }

    public void setUrlArray(JSONArray urlArray) {
        this.urlArray = urlArray;
    }
}
