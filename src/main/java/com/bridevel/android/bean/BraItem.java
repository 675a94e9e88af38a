/*
 * Holds a brand's id, name and image URL as text; the constructor sets all three, and SubItem
 * extends it with the same read-only shape.
 */
package com.bridevel.android.bean;

/**
 * A brand of a company.
 */
public class BraItem {

    String id;
    String name;
    String image_url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public BraItem(String id, String name, String image_url) {
        this.id = id;
        this.name = name;
        this.image_url = image_url;
    }
}
