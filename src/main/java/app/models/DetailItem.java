package app.models;

/**
 * One labelled line of the map's driver-detail list (MapFragment.detailItems): a title and its
 * value.
 */
public class DetailItem {

    private String title;
    private String value;

    public DetailItem(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
