/*
 * Holds one product card as text fields plus an int fav flag and a sharing URL. Being
 * Serializable, a card can be passed in an Intent extra. AddedProduct, MyFavItem and MyScan extend
 * it without adding fields.
 */
package com.bridevel.android.bean;

import java.io.Serializable;

/**
 * One product card. Counts are kept as text; fav is 1 for a favourite.
 */
public class ProductItem implements Serializable {

    String id;
    String name;
    String positive_count;
    String negative_count;
    String image_url;
    int fav;
    /**
     * Not in either constructor: it stays null until setSharingUrl is called, and it has no
     * getter.
     */
    String sharingUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPositive_count() {
        return positive_count;
    }

    public String getNegative_count() {
        return negative_count;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public int getFav() {
        return fav;
    }

    public void setFav(int fav) {
        this.fav = fav;
    }

    public void setSharingUrl(String sharingUrl) {
        this.sharingUrl = sharingUrl;
    }

    /**
     * Leaves every field null and fav at 0, so a card can be built field by field with the
     * setters; the counts have no setters and stay null.
     */
    public ProductItem() {
    }

    public ProductItem(String id, String name, String positive_count, String negative_count, String image_url, int fav) {
        this.id = id;
        this.name = name;
        this.positive_count = positive_count;
        this.negative_count = negative_count;
        this.image_url = image_url;
        this.fav = fav;
    }
}
