/*
 * Holds a campaign category; only id and name have getters, while image and color are stored
 * without one.
 */
package com.bridevel.android.bean;

/**
 * A campaign category.
 */
public class camp_cat_item {

    String id;
    String name;
    String image;
    String color;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public camp_cat_item(String id, String name, String image, String color) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.color = color;
    }
}
