package com.bridevel.android.bean;

/**
 * A subsidiary of a company. Same fields as BraItem.
 */
public class SubItem extends BraItem {

    public SubItem(String id, String name, String image_url) {
        super(id, name, image_url);
    }
}
