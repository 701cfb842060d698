package app.models;

/**
 * A service tile (Taxi, Food, Mart, Delivery, ...) (ResponseParser.parseServices: services[]{Title,
 * isReady}); the e-wallet screen builds its own list of these.
 */
public class ServiceItem {
    public boolean selected;

    /** Title */
    private String title;
    /** isReady: 1 when the service is offered */
    private int isReady;
    /** Name of the icon drawable (screens that build their own service lists) */
    private String iconName;

    public String getTitle() {
        return title;
    }

    /** Same value as {@link #getTitle()}. */
    public String getName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIsReady() {
        return isReady;
    }

    public void setIsReady(int isReady) {
        this.isReady = isReady;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
