package com.bridevel.android.bean;

/**
 * A top search result; type is the result's class (Brand, Company, Campaign, Category, Product, People).
 */
public class SearchTopItem {

    String id;
    String name;
    String image_url;
    String subtitle;
    String type;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getType() {
        return type;
    }

    public SearchTopItem(String id, String name, String image_url, String subtitle, String type) {
        this.id = id;
        this.name = name;
        this.image_url = image_url;
        this.subtitle = subtitle;
        this.type = type;
    }
}
