package app.models;

import java.io.Serializable;

/**
 * A colour a product is offered in (part of a store item's variants).
 */
public class ColorOption implements Serializable {
    /** The colour as text, e.g. "#FF0000" */
    private String color;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
