package models;

/**
 * One entry of the side drawer menu, built from the server's app_menus (AppUtils.buildMenuItems).
 */
public class DrawerItem {
    private String id;
    private String title;
    /** Icon name; the drawer adapter maps it to a drawable */
    private String icon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    /** Same value as {@link #getIcon()}. */
    public String getIconName() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
