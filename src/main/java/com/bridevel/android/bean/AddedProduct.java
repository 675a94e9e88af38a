package com.bridevel.android.bean;

/**
 * A product the user added. Same fields as ProductItem.
 */
public class AddedProduct extends ProductItem {

    public AddedProduct(String id, String name, String positive_count, String negative_count, String image_url, int x) {
        super(id, name, positive_count, negative_count, image_url, x);
    }
}
