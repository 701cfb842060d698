package location;

import com.google.android.gms.maps.model.LatLng;
import java.util.TimeZone;

/**
 * Where the rider is and where the trip goes: pickup, destination, two stops, saved home and
 * work places, the current city and country. One instance for the app (BaseActivity.localCache,
 * the map screens, the places search and the store screens).
 */
public class LocationStore {
    private static LocationStore instance;

    public static synchronized LocationStore getInstance() {
        if (instance == null) {
            instance = new LocationStore();
        }
        return instance;
    }

    private LocationStore() {
    }

    private LatLng pickupLatLng;
    /** Pickup address; the store screens deliver to it */
    private String pickupAddress;
    /** Pickup address shortened for display */
    private String pickupDisplayAddress;
    private LatLng destinationLatLng;
    private String destinationAddress;
    /** Destination address shortened for display */
    private String destinationDisplayAddress;
    /** Name of the place at the destination, when the search gave one */
    private String destinationFeatureName;
    private LatLng stop1LatLng;
    private String stop1Address;
    private String stop1DisplayAddress;
    private LatLng stop2LatLng;
    private String stop2Address;
    private String stop2DisplayAddress;
    /** The device's last known position (the store screens measure distances and deliver to it) */
    private LatLng currentLatLng;
    private String homeAddress;
    private String homeDisplayAddress;
    private double homeLatitude;
    private double homeLongitude;
    private String workAddress;
    private String workDisplayAddress;
    private double workLatitude;
    private double workLongitude;
    /** City of the current position */
    private String cityName;
    private String countryName;
    /** District (sub-administrative area) of the current position */
    private String districtName;
    /** ISO code of the current country; place search is limited to it */
    private String countryCode;
    /** Time zone of the current city; the device zone until set */
    private String timeZone = TimeZone.getDefault().getID();
    private String cityId;
    private String countryId;
    /** Position the city types were last fetched for */
    private LatLng cityLocation;
    /** Time a scheduled trip is booked for; empty for a ride now */
    private String scheduledTime = "";
    /** Id of the trip being booked or driven; null when there is none */
    private String currentTrip;

    public LatLng getPickupLatLng() {
        return pickupLatLng;
    }

    /** Same value as {@link #getPickupLatLng()}. */
    public LatLng getSourceLocation() {
        return pickupLatLng;
    }

    /** Same value as {@link #getPickupLatLng()}. */
    public LatLng getPickupLocation() {
        return pickupLatLng;
    }

    public void setPickupLatLng(LatLng pickupLatLng) {
        this.pickupLatLng = pickupLatLng;
    }

    /** Same field as {@link #setPickupLatLng}. */
    public void setSourceLatLng(LatLng pickupLatLng) {
        this.pickupLatLng = pickupLatLng;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    /** Same value as {@link #getPickupAddress()}. */
    public String getSourceAddress() {
        return pickupAddress;
    }

    /** Same value as {@link #getPickupAddress()}. */
    public String getPickupName() {
        return pickupAddress;
    }

    /** Same value as {@link #getPickupAddress()}. */
    public String getAddress() {
        return pickupAddress;
    }

    /** Same value as {@link #getPickupAddress()}. */
    public String getCurrentAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public String getPickupDisplayAddress() {
        return pickupDisplayAddress;
    }

    /** Same value as {@link #getPickupDisplayAddress()}. */
    public String getPickupShortAddress() {
        return pickupDisplayAddress;
    }

    /** Same value as {@link #getPickupDisplayAddress()}. */
    public String getDisplayAddress() {
        return pickupDisplayAddress;
    }

    public void setPickupDisplayAddress(String pickupDisplayAddress) {
        this.pickupDisplayAddress = pickupDisplayAddress;
    }

    /** Same field as {@link #setPickupDisplayAddress}. */
    public void setPickupShortAddress(String pickupDisplayAddress) {
        this.pickupDisplayAddress = pickupDisplayAddress;
    }

    /** Same field as {@link #setPickupDisplayAddress}. */
    public void setPickupTitle(String pickupDisplayAddress) {
        this.pickupDisplayAddress = pickupDisplayAddress;
    }

    public LatLng getDestinationLatLng() {
        return destinationLatLng;
    }

    /** Same value as {@link #getDestinationLatLng()}. */
    public LatLng getDestLatLng() {
        return destinationLatLng;
    }

    /** Same value as {@link #getDestinationLatLng()}. */
    public LatLng getDestinationLocation() {
        return destinationLatLng;
    }

    public void setDestinationLatLng(LatLng destinationLatLng) {
        this.destinationLatLng = destinationLatLng;
    }

    /** Same field as {@link #setDestinationLatLng}. */
    public void setDestLatLng(LatLng destinationLatLng) {
        this.destinationLatLng = destinationLatLng;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    /** Same value as {@link #getDestinationAddress()}. */
    public String getDestinationName() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    /** Same field as {@link #setDestinationAddress}. */
    public void setDestAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public String getDestinationDisplayAddress() {
        return destinationDisplayAddress;
    }

    /** Same value as {@link #getDestinationDisplayAddress()}. */
    public String getDestinationShortAddress() {
        return destinationDisplayAddress;
    }

    public void setDestinationDisplayAddress(String destinationDisplayAddress) {
        this.destinationDisplayAddress = destinationDisplayAddress;
    }

    /** Same field as {@link #setDestinationDisplayAddress}. */
    public void setDestinationShortAddress(String destinationDisplayAddress) {
        this.destinationDisplayAddress = destinationDisplayAddress;
    }

    /** Same field as {@link #setDestinationDisplayAddress}. */
    public void setDestTitle(String destinationDisplayAddress) {
        this.destinationDisplayAddress = destinationDisplayAddress;
    }

    /** Same field as {@link #setDestinationDisplayAddress}. */
    public void setDestinationTitle(String destinationDisplayAddress) {
        this.destinationDisplayAddress = destinationDisplayAddress;
    }

    public String getDestinationFeatureName() {
        return destinationFeatureName;
    }

    public void setDestinationFeatureName(String destinationFeatureName) {
        this.destinationFeatureName = destinationFeatureName;
    }

    public LatLng getStop1LatLng() {
        return stop1LatLng;
    }

    /** Same value as {@link #getStop1LatLng()}. */
    public LatLng getFirstStop() {
        return stop1LatLng;
    }

    /** Same value as {@link #getStop1LatLng()}. */
    public LatLng getStopOneLatLng() {
        return stop1LatLng;
    }

    public void setStop1LatLng(LatLng stop1LatLng) {
        this.stop1LatLng = stop1LatLng;
    }

    public String getStop1Address() {
        return stop1Address;
    }

    public void setStop1Address(String stop1Address) {
        this.stop1Address = stop1Address;
    }

    public String getStop1DisplayAddress() {
        return stop1DisplayAddress;
    }

    public void setStop1DisplayAddress(String stop1DisplayAddress) {
        this.stop1DisplayAddress = stop1DisplayAddress;
    }

    /** Same field as {@link #setStop1DisplayAddress}. */
    public void setStop1Title(String stop1DisplayAddress) {
        this.stop1DisplayAddress = stop1DisplayAddress;
    }

    public LatLng getStop2LatLng() {
        return stop2LatLng;
    }

    /** Same value as {@link #getStop2LatLng()}. */
    public LatLng getSecondStop() {
        return stop2LatLng;
    }

    /** Same value as {@link #getStop2LatLng()}. */
    public LatLng getStopTwoLatLng() {
        return stop2LatLng;
    }

    public void setStop2LatLng(LatLng stop2LatLng) {
        this.stop2LatLng = stop2LatLng;
    }

    public String getStop2Address() {
        return stop2Address;
    }

    public void setStop2Address(String stop2Address) {
        this.stop2Address = stop2Address;
    }

    public String getStop2DisplayAddress() {
        return stop2DisplayAddress;
    }

    public void setStop2DisplayAddress(String stop2DisplayAddress) {
        this.stop2DisplayAddress = stop2DisplayAddress;
    }

    /** Same field as {@link #setStop2DisplayAddress}. */
    public void setStop2Title(String stop2DisplayAddress) {
        this.stop2DisplayAddress = stop2DisplayAddress;
    }

    public LatLng getCurrentLatLng() {
        return currentLatLng;
    }

    /** Same value as {@link #getCurrentLatLng()}. */
    public LatLng getCurrentLocation() {
        return currentLatLng;
    }

    /** Same value as {@link #getCurrentLatLng()}. */
    public LatLng getLatLng() {
        return currentLatLng;
    }

    /** Same value as {@link #getCurrentLatLng()}. */
    public LatLng getLastLatLng() {
        return currentLatLng;
    }

    /** Same value as {@link #getCurrentLatLng()}. */
    public LatLng getLocation() {
        return currentLatLng;
    }

    /** Same value as {@link #getCurrentLatLng()}. */
    public LatLng getSelectedLocation() {
        return currentLatLng;
    }

    public void setCurrentLatLng(LatLng currentLatLng) {
        this.currentLatLng = currentLatLng;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    /** Same value as {@link #getHomeAddress()}. */
    public String getSavedHome() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getHomeDisplayAddress() {
        return homeDisplayAddress;
    }

    public void setHomeDisplayAddress(String homeDisplayAddress) {
        this.homeDisplayAddress = homeDisplayAddress;
    }

    public double getHomeLatitude() {
        return homeLatitude;
    }

    public void setHomeLatitude(double homeLatitude) {
        this.homeLatitude = homeLatitude;
    }

    public double getHomeLongitude() {
        return homeLongitude;
    }

    public void setHomeLongitude(double homeLongitude) {
        this.homeLongitude = homeLongitude;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    /** Same value as {@link #getWorkAddress()}. */
    public String getSavedWork() {
        return workAddress;
    }

    public void setWorkAddress(String workAddress) {
        this.workAddress = workAddress;
    }

    public String getWorkDisplayAddress() {
        return workDisplayAddress;
    }

    public void setWorkDisplayAddress(String workDisplayAddress) {
        this.workDisplayAddress = workDisplayAddress;
    }

    public double getWorkLatitude() {
        return workLatitude;
    }

    public void setWorkLatitude(double workLatitude) {
        this.workLatitude = workLatitude;
    }

    public double getWorkLongitude() {
        return workLongitude;
    }

    public void setWorkLongitude(double workLongitude) {
        this.workLongitude = workLongitude;
    }

    public String getCityName() {
        return cityName;
    }

    /** Same value as {@link #getCityName()}. */
    public String getCity() {
        return cityName;
    }

    /** Same value as {@link #getCityName()}. */
    public String getPickupCity() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    /** Same value as {@link #getCountryName()}. */
    public String getCountry() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getDistrictName() {
        return districtName;
    }

    /** Same value as {@link #getDistrictName()}. */
    public String getSubAdminCity() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /** Same value as {@link #getCountryCode()}. */
    public String getSearchCountry() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /** The trip's time zone; the device's own zone when none is stored (as AppPreferences answers). */
    public String getTimeZone() {
        return timeZone != null ? timeZone : java.util.TimeZone.getDefault().getID();
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public LatLng getCityLocation() {
        return cityLocation;
    }

    public void setCityLocation(LatLng cityLocation) {
        this.cityLocation = cityLocation;
    }

    public String getScheduledTime() {
        return scheduledTime;
    }

    public void setScheduledTime(String scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    public String getCurrentTrip() {
        return currentTrip;
    }

    /** Same value as {@link #getCurrentTrip()}. */
    public String getTripId() {
        return currentTrip;
    }

    public void setCurrentTrip(String currentTrip) {
        this.currentTrip = currentTrip;
    }

    /** Same field as {@link #setCurrentTrip}. */
    public void setTripId(String currentTrip) {
        this.currentTrip = currentTrip;
    }


    /** Forgets the destination (the first stop usually moves up by the caller). */
    public void clearDestination() {
        destinationLatLng = null;
        destinationAddress = null;
        destinationDisplayAddress = null;
        destinationFeatureName = null;
    }

    /** Forgets the first stop. */
    public void clearStop1() {
        stop1LatLng = null;
        stop1Address = null;
        stop1DisplayAddress = null;
    }

    /** Forgets the second stop. */
    public void clearStop2() {
        stop2LatLng = null;
        stop2Address = null;
        stop2DisplayAddress = null;
    }

    /** Forgets the planned route: destination and both stops. The pickup stays. */
    public void resetRoute() {
        clearDestination();
        clearStop1();
        clearStop2();
    }

    /** Back to the home layout: the planned route is dropped. */
    public void resetMenu() {
        resetRoute();
    }

    /** Forgets the trip being booked or driven: its id, destination and stops. */
    public void clearTrip() {
        currentTrip = null;
        resetRoute();
    }

    /** Same as {@link #clearTrip()}: drops the cached trip before a fresh trip status is read. */
    public void clearTripCache() {
        clearTrip();
    }

    /** Takes the device's position as the pickup when no pickup is set yet. */
    public void refresh() {
        if (pickupLatLng == null && currentLatLng != null) {
            pickupLatLng = currentLatLng;
        }
    }

    /**
     * Another service was picked: the booking's destination, stops and trip are dropped. The
     * pickup (the source) stays, since the map's service taps read it right after clearing.
     */
    public void clear() {
        clearTrip();
    }
}
