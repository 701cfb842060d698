package app.models;

/**
 * A recently visited place (ResponseParser.parseRecentLocations: city_detail.visited_areas[]{latitude,
 * longitude, destination_address, featured_destination_address}, or a LocationDb row).
 * Coordinates are kept as the text the server or the database gave.
 */
public class RecentLocation {
    /** destination_address */
    private String address;
    /** featured_destination_address */
    private String featuredAddress;
    private String latitude;
    private String longitude;
    private String countryCode;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFeaturedAddress() {
        return featuredAddress;
    }

    public void setFeaturedAddress(String featuredAddress) {
        this.featuredAddress = featuredAddress;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
