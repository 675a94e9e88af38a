package com.bridevel.android.bean;

/**
 * A product search result. Note the constructor takes type before subtitle.
 */
public class SearchProductItem {

    String id;
    String name;
    String image_url;
    String type;
    String subtitle;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getType() {
        return type;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public SearchProductItem(String id, String name, String image_url, String type, String subtitle) {
        this.id = id;
        this.name = name;
        this.image_url = image_url;
        this.type = type;
        this.subtitle = subtitle;
    }
}
