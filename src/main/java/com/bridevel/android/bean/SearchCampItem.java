/*
 * Holds one campaign search result as four text fields, set by the constructor and read through
 * getters.
 */
package com.bridevel.android.bean;

/**
 * A campaign found by a campaign search.
 */
public class SearchCampItem {

    String id;
    String title;
    /**
     * Text, so a value such as "1200" must be parsed before it is compared or formatted as a
     * number.
     */
    String member_count;
    String campaign_image_url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMember_count() {
        return member_count;
    }

    public String getCampaign_image_url() {
        return campaign_image_url;
    }

    public SearchCampItem(String id, String title, String member_count, String campaign_image_url) {
        this.id = id;
        this.title = title;
        this.member_count = member_count;
        this.campaign_image_url = campaign_image_url;
    }
}
