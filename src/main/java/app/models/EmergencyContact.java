package app.models;

/**
 * An emergency contact of the user (ResponseParser.parseEmergencyContacts:
 * emergency_contact_data[]{_id, name, phone, is_always_share_ride_detail}).
 */
public class EmergencyContact {
    /** _id */
    private String id;
    private String name;
    private String phone;
    /** is_always_share_ride_detail: 1 when every ride is shared with the contact */
    private int isAlwaysShareRideDetail;

    public String getId() {
        return id;
    }

    /** Same value as {@link #getId()}. */
    public String getDetailId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getIsAlwaysShareRideDetail() {
        return isAlwaysShareRideDetail;
    }

    /** Same value as {@link #getIsAlwaysShareRideDetail()}. */
    public int getShareDetails() {
        return isAlwaysShareRideDetail;
    }

    public void setIsAlwaysShareRideDetail(int isAlwaysShareRideDetail) {
        this.isAlwaysShareRideDetail = isAlwaysShareRideDetail;
    }
}
