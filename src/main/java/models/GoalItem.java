package models;

/**
 * One weekly goal option (ResponseParser.parseCityDetails: user_weekly_options[]{target_id,
 * target_name, main_target, main_value, plus_target, plus_value}). The map screen reads the
 * targets as trips and the values as miles.
 */
public class GoalItem {
    /** target_id */
    private String targetId;
    /** target_name */
    private String targetName;
    /** city_detail.city_currency */
    private String cityCurrency;
    /** main_target: trips needed for the goal */
    private String mainTarget;
    /** main_value: miles the goal gives */
    private String mainValue;
    /** plus_target: extra trips of the bonus step */
    private String plusTarget;
    /** plus_value: extra miles of the bonus step */
    private String plusValue;
    /** Whether this goal is the one the user switched on */
    private boolean active;

    public String getTargetId() {
        return targetId;
    }

    /** Same value as {@link #getTargetId()}. */
    public String getId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getCityCurrency() {
        return cityCurrency;
    }

    public void setCityCurrency(String cityCurrency) {
        this.cityCurrency = cityCurrency;
    }

    public String getMainTarget() {
        return mainTarget;
    }

    /** Same value as {@link #getMainTarget()}. */
    public String getTrips() {
        return mainTarget;
    }

    public void setMainTarget(String mainTarget) {
        this.mainTarget = mainTarget;
    }

    public String getMainValue() {
        return mainValue;
    }

    /** Same value as {@link #getMainValue()}. */
    public String getMiles() {
        return mainValue;
    }

    public void setMainValue(String mainValue) {
        this.mainValue = mainValue;
    }

    public String getPlusTarget() {
        return plusTarget;
    }

    /** Same value as {@link #getPlusTarget()}. */
    public String getExtraTrips() {
        return plusTarget;
    }

    public void setPlusTarget(String plusTarget) {
        this.plusTarget = plusTarget;
    }

    public String getPlusValue() {
        return plusValue;
    }

    /** Same value as {@link #getPlusValue()}. */
    public String getExtraMiles() {
        return plusValue;
    }

    public void setPlusValue(String plusValue) {
        this.plusValue = plusValue;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
