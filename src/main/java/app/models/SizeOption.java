package app.models;

import java.io.Serializable;

/**
 * A size a product is offered in (part of a store item's variants).
 */
public class SizeOption implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
