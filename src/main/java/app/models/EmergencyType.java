package app.models;

/**
 * A kind of emergency the rider can report (ResponseParser.parseEmergencyTypes:
 * emergencytypes[].type_details{_id, is_need_destination, typename, type_image_url}).
 */
public class EmergencyType {
    /** _id */
    private String id;
    /** is_need_destination */
    private int isNeedDestination;
    /** typename */
    private String typeName;
    /** type_image_url, with the uploads base URL */
    private String typeImageUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsNeedDestination() {
        return isNeedDestination;
    }

    public void setIsNeedDestination(int isNeedDestination) {
        this.isNeedDestination = isNeedDestination;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeImageUrl() {
        return typeImageUrl;
    }

    public void setTypeImageUrl(String typeImageUrl) {
        this.typeImageUrl = typeImageUrl;
    }
}
