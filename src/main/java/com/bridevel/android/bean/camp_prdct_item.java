/*
 * Holds a product category's id, name and color as text; the constructor sets color, but it has no
 * getter.
 */
package com.bridevel.android.bean;

/**
 * A product category.
 */
public class camp_prdct_item {

    String id;
    String name;
    String color;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public camp_prdct_item(String id, String name, String color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }
}
