package app.models;

/**
 * A driver the user marked as favourite (ResponseParser.parseFavouriteProviders:
 * favourite_providers[]{provider_id, provider_name, distance, picture, provider_rating}).
 */
public class FavouriteDriver2 {
    /** provider_id */
    private String providerId;
    /** provider_name */
    private String providerName;
    /** distance, formatted with at most two decimals */
    private String distance;
    /** picture, with the uploads base URL */
    private String picture;
    /** provider_rating */
    private String rating;

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getProviderName() {
        return providerName;
    }

    /** Same value as {@link #getProviderName()}. */
    public String getName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getRating() {
        return rating;
    }

    /** Same value as {@link #getRating()}. */
    public String getRate() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
