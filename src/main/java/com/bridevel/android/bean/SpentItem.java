package com.bridevel.android.bean;

/**
 * Money spent in support of a product. Same fields as DivertedItem.
 */
public class SpentItem extends DivertedItem {

    public SpentItem(String price, String product_id, String product_name, String product_image_url, String user_id, String username, String avatar_url, String decision, String created_at) {
        super(price, product_id, product_name, product_image_url, user_id, username, avatar_url, decision, created_at);
    }
}
