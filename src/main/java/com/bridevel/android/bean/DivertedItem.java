/*
 * Holds one record of money moved from a product, all as text set by the constructor. SpentItem
 * extends it without adding fields, so both kinds share this shape and these getters.
 */
package com.bridevel.android.bean;

/**
 * Money diverted from a product; price may be the text "null".
 */
public class DivertedItem {

    /**
     * May be the four-letter text "null" rather than a Java null, so test it with equals before
     * parsing it as a number.
     */
    String price;
    String product_id;
    String product_name;
    String product_image_url;
    /**
     * user_id, username, avatar_url and decision are stored but have no getter.
     */
    String user_id;
    String username;
    String avatar_url;
    String decision;
    String created_at;

    public String getPrice() {
        return price;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_image_url() {
        return product_image_url;
    }

    public String getCreated_at() {
        return created_at;
    }

    /**
     * Nine positional strings; the order must match the field order above.
     */
    public DivertedItem(String price, String product_id, String product_name, String product_image_url, String user_id, String username, String avatar_url, String decision, String created_at) {
        this.price = price;
        this.product_id = product_id;
        this.product_name = product_name;
        this.product_image_url = product_image_url;
        this.user_id = user_id;
        this.username = username;
        this.avatar_url = avatar_url;
        this.decision = decision;
        this.created_at = created_at;
    }
}
