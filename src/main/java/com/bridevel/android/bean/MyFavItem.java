package com.bridevel.android.bean;

/**
 * A favourite product card. Same fields as ProductItem.
 */
public class MyFavItem extends ProductItem {

    public MyFavItem(String id, String name, String positive_count, String negative_count, String image_url, int x) {
        super(id, name, positive_count, negative_count, image_url, x);
    }
}
