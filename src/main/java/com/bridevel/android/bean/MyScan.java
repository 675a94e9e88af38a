package com.bridevel.android.bean;

/**
 * A scanned product card (not the tab5.MyScan screen). Same fields as ProductItem.
 */
public class MyScan extends ProductItem {

    public MyScan(String id, String name, String positive_count, String negative_count, String image_url, int x) {
        super(id, name, positive_count, negative_count, image_url, x);
    }
}
