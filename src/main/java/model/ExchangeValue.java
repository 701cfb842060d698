package model;

/**
 * One option of the miles-exchange list: so many miles for so much value.
 */
public class ExchangeValue {
    private String id;
    /** Amount received (airtime or money) */
    private int value;
    /** Miles (points) it costs */
    private int miles;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getMiles() {
        return miles;
    }

    public void setMiles(int miles) {
        this.miles = miles;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
