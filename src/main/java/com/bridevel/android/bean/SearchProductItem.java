package com.bridevel.android.bean;

/**
 * A product search result: a SearchTopItem whose constructor takes type before subtitle.
 */
public class SearchProductItem extends SearchTopItem {

    public SearchProductItem(String id, String name, String image_url, String type, String subtitle) {
        super(id, name, image_url, subtitle, type);
    }
}
