/*
 * Holds one history scan, linking the scan's own activity_id to the scanned product's id, name,
 * counts and image, all as text set by the constructor.
 */
package com.bridevel.android.bean;

/**
 * One scan in the user's scan history.
 */
public class MyScanItem {

    String activity_id;
    String product_id;
    String product_name;
    /**
     * positive_count and negative_count are stored but have no getter.
     */
    String positive_count;
    String negative_count;
    String image_url;
    String created_at;

    public String getActivity_id() {
        return activity_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getCreated_at() {
        return created_at;
    }

    /**
     * activity_id comes first and product_id second; both are strings, so swapping them compiles
     * without warning.
     */
    public MyScanItem(String activity_id, String product_id, String product_name, String positive_count, String negative_count, String image_url, String created_at) {
        this.activity_id = activity_id;
        this.product_id = product_id;
        this.product_name = product_name;
        this.positive_count = positive_count;
        this.negative_count = negative_count;
        this.image_url = image_url;
        this.created_at = created_at;
    }
}
